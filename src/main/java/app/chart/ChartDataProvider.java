package app.chart;

import app.chart.axis.ChartAxis;

import app.chart.data.ChartData;

import app.chart.transform.ChartTransformer;

/**
 * Exposes the chart data, a transformer for each y-axis dependency, and the visible x-index range.
 */
public interface ChartDataProvider extends ChartBounds {
    public ChartTransformer getTransformer(ChartAxis.AxisDependency yAxis);

    public ChartData getData();

    public int getLowestVisibleXIndex();

    public int getHighestVisibleXIndex();

    public int getMaxVisibleCount();
}
