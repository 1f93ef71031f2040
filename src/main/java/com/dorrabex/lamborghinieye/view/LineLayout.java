/*
 * A LinearLayout with a boolean setVisible that maps true to VISIBLE and false to GONE, so a
 * hidden line takes no space.
 */
package com.dorrabex.lamborghinieye.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class LineLayout extends LinearLayout {

    public LineLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVisible(boolean visible) {
        setVisibility(visible ? VISIBLE : GONE);
    }
}
