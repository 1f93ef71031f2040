/*
 * A RadioButton that, when inflated from layout XML, takes the same shared Interstate typeface
 * that LamborghiniTextView loads once and caches.
 */
package com.dorrabex.lamborghinieye.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class LamborghiniRadioButtonView extends RadioButton {

    public LamborghiniRadioButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(LamborghiniTextView.getInterstate(context));
    }
}
