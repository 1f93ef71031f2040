/*
 * Narrows the chart data provider to charts that also supply line data.
 */
package app.chart;

import com.github.mikephil.charting.data.LineData;

public interface LineChartDataProvider extends ChartDataProvider {
    public LineData getLineData();
}
