package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PriorityThreadTest {
    @Test
    public void runsItsRunnableUnderItsName() throws InterruptedException {
        AtomicReference<String> ranAs = new AtomicReference<>();
        PriorityThread thread = new PriorityThread(() -> ranAs.set(Thread.currentThread().getName()));
        thread.start();
        thread.join(5000);
        assertEquals("fonts-androidx", ranAs.get());
    }
}
