package com.dorrabex.lamborghinieye.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView in the app's Interstate font. The font is read from the assets once and shared by
 * every text widget.
 */
public class LamborghiniTextView extends TextView {
    private static Typeface interstate;

    public LamborghiniTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(getInterstate(context));
    }

    static synchronized Typeface getInterstate(Context context) {
        if (interstate == null) {
            interstate = Typeface.createFromAsset(context.getAssets(), "fonts/Interstate-regular.ttf");
        }
        return interstate;
    }
}
