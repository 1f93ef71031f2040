/*
 * An EditText that, when inflated from layout XML, takes the shared Interstate typeface that
 * LamborghiniTextView loads once and caches.
 */
package com.dorrabex.lamborghinieye.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class LamborghiniEditTextView extends EditText {

    public LamborghiniEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(LamborghiniTextView.getInterstate(context));
    }
}
