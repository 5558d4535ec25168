/*
 * Captures the text paint, direction, break strategy and hyphenation frequency of a
 * PrecomputedText.Params so that two parameter sets can be compared and hashed, for example as a
 * map key. equals compares the paint's text attributes rather than the paint object itself.
 * hashCode hashes only fields that equals also compares, so equal keys hash alike.
 */
package unnamed;

import android.graphics.Paint;
import android.text.PrecomputedText;
import android.text.TextDirectionHeuristic;
import android.text.TextPaint;
import android.text.TextUtils;

import java.util.Objects;

public final class TextParamsKey {
  public final TextPaint paint;
  public final TextDirectionHeuristic direction;

  public final int breakStrategy;
  public final int hyphenFrequency;

  public TextParamsKey(PrecomputedText.Params params) {
    paint = params.getTextPaint();
    direction = params.getTextDirection();
    breakStrategy = params.getBreakStrategy();
    hyphenFrequency = params.getHyphenationFrequency();
  }

  @Override
  public final boolean equals(Object other) {
    // Returns true at once for the same instance; instanceof also rejects null.
    if (other == this) return true;

    if (other instanceof TextParamsKey) {
      TextParamsKey otherKey = (TextParamsKey) other;
      int otherBreakStrategy = otherKey.breakStrategy;
      Paint otherPaint = otherKey.paint;

      // The two int fields are checked first, and the paint attributes only when both match.
      if (breakStrategy == otherBreakStrategy
          && hyphenFrequency == otherKey.hyphenFrequency) {
        Paint paint1 = paint;
        // Font feature settings are compared null-safely with TextUtils.equals and typeface with
        // equals behind a null check. direction is compared by reference, so two distinct
        // heuristic objects never match.
        return paint1.getTextSize() == otherPaint.getTextSize()
          && paint1.getTextScaleX() == otherPaint.getTextScaleX()
          && paint1.getTextSkewX() == otherPaint.getTextSkewX()
          && paint1.getLetterSpacing() == otherPaint.getLetterSpacing()
          && TextUtils.equals(paint1.getFontFeatureSettings(), otherPaint.getFontFeatureSettings())
          && paint1.getFlags() == otherPaint.getFlags()
          && paint1.isElegantTextHeight() == otherPaint.isElegantTextHeight()
          && paint1.getTextLocales().equals(otherPaint.getTextLocales())
          && (paint1.getTypeface() == null
            ? otherPaint.getTypeface() == null
            : paint1.getTypeface().equals(otherPaint.getTypeface()))
          && direction == otherKey.direction;
      }
    }
    return false;
  }

  @Override
  public final int hashCode() {
      Paint paint1 = paint;
      // Boxed for Objects.hash. Font feature settings, which equals compares, are left out; equal
      // keys still hash alike, but keys that differ only there share a hash.
      Integer breakStrategy1 = breakStrategy;
      Integer hyphenFrequency1 = hyphenFrequency;
      TextDirectionHeuristic direction1 = direction;
      return Objects.hash(paint1.getTextSize(), paint1.getTextScaleX(), paint1.getTextSkewX(), paint1.getLetterSpacing(), paint1.getFlags(), paint1.getTextLocales(), paint1.getTypeface(), paint1.isElegantTextHeight(), direction1, breakStrategy1, hyphenFrequency1);
  }

  @Override
  public final String toString() {
    // Prints the paint attributes, then direction and the two ints; font feature settings and
    // flags, which equals compares, are not printed.
    final StringBuilder builder = new StringBuilder();
    builder.append("{");

    Paint paint = this.paint;

    // Also prints variationSettings, which equals does not compare.
    builder.append("textSize=").append(paint.getTextSize());
    builder.append(", textScaleX=").append(paint.getTextScaleX());
    builder.append(", textSkewX=").append(paint.getTextSkewX());
    builder.append(", letterSpacing=").append(paint.getLetterSpacing());
    builder.append(", elegantTextHeight=").append(paint.isElegantTextHeight());
    builder.append(", textLocale=").append(paint.getTextLocales());
    builder.append(", typeface=").append(paint.getTypeface());
    builder.append(", variationSettings=").append(paint.getFontVariationSettings());
    builder.append(", textDir=").append(direction);
    builder.append(", breakStrategy=").append(breakStrategy);
    builder.append(", hyphenationFrequency=").append(hyphenFrequency);

    builder.append("}");

    return builder.toString();
  }
}
