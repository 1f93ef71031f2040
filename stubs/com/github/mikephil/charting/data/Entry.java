package com.github.mikephil.charting.data;

/**
 * Stand-in for MPAndroidChart 2.x (no registry serves it): one point: a value at an x index.
 */
public class Entry {
    private final float val;
    private final int xIndex;

    public Entry(float val, int xIndex) {
        this.val = val;
        this.xIndex = xIndex;
    }

    public float getVal() {
        return val;
    }

    public int getXIndex() {
        return xIndex;
    }
}
