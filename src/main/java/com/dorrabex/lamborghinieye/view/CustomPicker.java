package com.dorrabex.lamborghinieye.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.lang.reflect.Field;

/**
 * A NumberPicker whose wheel paint is reachable as the field SelectorWheelPaint, so the screens can
 * tint the wheel. It is the paint NumberPicker draws the wheel with.
 */
public class CustomPicker extends NumberPicker {
    private Paint SelectorWheelPaint;

    public CustomPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        try {
            Field paintField = NumberPicker.class.getDeclaredField("mSelectorWheelPaint");
            paintField.setAccessible(true);
            SelectorWheelPaint = (Paint) paintField.get(this);
        } catch (ReflectiveOperationException ignored) {
        }
    }
}
