package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart 2.x (no registry serves it): what the chart's parts share.
 */
public abstract class ComponentBase {
    protected boolean enabled = true;
    protected int textColor = 0xFF000000;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setTextColor(int color) {
        textColor = color;
    }
}
