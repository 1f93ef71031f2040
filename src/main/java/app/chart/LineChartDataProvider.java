package app.chart;

import app.chart.data.LineChartData;

/**
 * Chart provider that also returns its data typed as line data.
 */
public interface LineChartDataProvider extends ChartDataProvider {
    public LineChartData getLineData();
}
