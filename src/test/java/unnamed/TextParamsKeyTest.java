/*
 * Checks that TextParamsKey compares PrecomputedText parameters by value. Keys from separate
 * paints with the same size and LTR direction are equal and hash alike, while a different text
 * size makes them unequal.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.text.PrecomputedText;
import android.text.TextDirectionHeuristics;
import android.text.TextPaint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TextParamsKeyTest {
    /**
     * A fresh TextPaint per key, so equality can't come from sharing one paint object.
     */
    private static TextParamsKey key(float textSize) {
        TextPaint paint = new TextPaint();
        paint.setTextSize(textSize);
        return new TextParamsKey(new PrecomputedText.Params.Builder(paint)
                .setTextDirection(TextDirectionHeuristics.LTR).build());
    }

    @Test
    public void keysOfEqualSettingsAreEqualAndHashAlikeAndADifferentSettingDiffers() {
        TextParamsKey a = key(12f);
        TextParamsKey b = key(12f);
        assertEquals(a, b);
        assertEquals(a.hashCode(), b.hashCode());
        assertNotEquals(a, key(14f));
    }
}
