package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart 2.x (no registry serves it): an axis of the chart, with its line,
 * grid and labels.
 */
public abstract class AxisBase extends ComponentBase {
    protected boolean drawGridLines = true;
    protected boolean drawAxisLine = true;
    protected boolean gridDashed;
    protected int axisLineColor = 0xFF808080;
    protected int limitLines;

    public void removeAllLimitLines() {
        limitLines = 0;
    }

    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
        gridDashed = lineLength > 0;
    }

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public void setDrawAxisLine(boolean enabled) {
        drawAxisLine = enabled;
    }

    public boolean isDrawAxisLineEnabled() {
        return drawAxisLine;
    }

    public void setAxisLineColor(int color) {
        axisLineColor = color;
    }

    public int getAxisLineColor() {
        return axisLineColor;
    }
}
