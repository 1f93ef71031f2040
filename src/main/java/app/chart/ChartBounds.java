/*
 * Declares a chart's vertical range and its horizontal maximum as floats.
 */
package app.chart;

public interface ChartBounds {
    public float getYChartMax();;

    public float getYChartMin();

    public float getXChartMax();
}
