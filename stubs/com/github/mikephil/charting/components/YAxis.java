package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart 2.x (no registry serves it): a y axis of the chart, with a fixed
 * range when one is set.
 */
public class YAxis extends AxisBase {
    private float axisMaxValue = Float.NaN;
    private float axisMinValue = Float.NaN;
    private int labelCount = 6;

    public void setAxisMaxValue(float max) {
        axisMaxValue = max;
    }

    public void setAxisMinValue(float min) {
        axisMinValue = min;
    }

    public float getAxisMaxValue() {
        return axisMaxValue;
    }

    public float getAxisMinValue() {
        return axisMinValue;
    }

    public void setLabelCount(int count, boolean force) {
        labelCount = count;
    }

    public enum AxisDependency {
        LEFT, RIGHT
    }
}
