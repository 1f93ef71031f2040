/*
 * A TypefaceSpan that draws and measures text with a given Typeface object. It fakes bold and
 * italic when the paint's current style has them and the new typeface lacks them.
 */
package app.dialog;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

import androidx.annotation.NonNull;

public class StyledTypefaceSpan extends TypefaceSpan {

    private final Typeface typeface;

    public StyledTypefaceSpan(@NonNull String family, @NonNull Typeface type) {
        super(family);
        this.typeface = type;
    }

    private static void applyTypeface(@NonNull Paint paint, @NonNull Typeface tf) {
        int now = 0;
        if (paint.getTypeface() != null) {
            now = paint.getTypeface().getStyle();
        }
        // These are the style bits the paint had that tf lacks. With BOLD_ITALIC (3) on the paint
        // and a NORMAL (0) typeface, missing is 3, so fake bold and a -0.25 skew are both applied.
        int missing = now & ~tf.getStyle();
        if ((missing & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }
        if ((missing & Typeface.ITALIC) != 0) {
            paint.setTextSkewX(-0.25f);
        }
        paint.setTypeface(tf);
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        applyTypeface(ds, typeface);
    }

    @Override
    public void updateMeasureState(@NonNull TextPaint paint) {
        applyTypeface(paint, typeface);
    }
}
