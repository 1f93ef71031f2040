package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart 2.x (no registry serves it): the chart's legend.
 */
public class Legend extends ComponentBase {
}
