package com.github.mikephil.charting.utils;

/**
 * Stand-in for MPAndroidChart 2.x (no registry serves it): maps chart values to pixels; named by
 * app.chart.ChartDataProvider, which nothing in the app calls.
 */
public class Transformer {
}
