/*
 * Extends the chart bounds with a transformer per y-axis side, the chart data, the window of
 * visible x indexes and a cap on how many entries are visible.
 */
package app.chart;

import com.github.mikephil.charting.components.YAxis;

import com.github.mikephil.charting.data.ChartData;

import com.github.mikephil.charting.utils.Transformer;

public interface ChartDataProvider extends ChartBounds {
    public Transformer getTransformer(YAxis.AxisDependency yAxis);

    public ChartData getData();

    public int getLowestVisibleXIndex();

    public int getHighestVisibleXIndex();

    public int getMaxVisibleCount();
}
