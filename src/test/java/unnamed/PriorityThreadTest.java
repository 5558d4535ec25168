/*
 * Checks that PriorityThread runs the given runnable on its own thread, named "fonts-androidx", at
 * thread priority 10.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.os.Process;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PriorityThreadTest {
    @Test
    public void runsItsRunnableUnderItsNameAtItsPriority() throws InterruptedException {
        AtomicReference<String> ranAs = new AtomicReference<>();
        PriorityThread thread = new PriorityThread(() -> ranAs.set(Thread.currentThread().getName() + " "
                + Process.getThreadPriority(Process.myTid())));
        thread.start();
        // join waits at most 5 s; if the runnable has not run by then, ranAs is still null and the
        // assertion fails.
        thread.join(5000);
        assertEquals("fonts-androidx 10", ranAs.get());
    }
}
