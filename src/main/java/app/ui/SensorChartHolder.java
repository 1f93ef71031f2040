/*
 * Draws three-axis sensor samples as a line chart inside a LineLayout. setupChart styles the axes
 * and attaches data built from the shared label and data-set lists. showData repeats that styling,
 * decodes each byte-array sample into X, Y and Z values through DeviceUtils, and replaces the
 * chart data with three colored lines. The label, entry and data-set lists are fields reused
 * across calls and cleared before each refill. hide clears the chart and hides the surrounding
 * layout.
 */
package app.ui;

import app.device.DeviceUtils;
import app.device.LogUtil;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.dorrabex.lamborghinieye.R;
import com.dorrabex.lamborghinieye.view.LineLayout;

import java.util.ArrayList;
import java.util.List;

public class SensorChartHolder {
    private final Context context;
    private final LineChart chart;
    private final LineLayout layout;
    /**
     * X-axis label strings; their positions line up with the entry x indices that showData builds.
     */
    private final List<String> labels;
    private final List<Entry> xEntries,yEntries,zEntries;
    /**
     * Raw list of LineDataSet objects handed to LineData; showData empties and refills it on every
     * successful call.
     */
    private final List dataSets;

    public SensorChartHolder(View view){
        this.chart = view.findViewById(R.id.chart);
        this.layout = view.findViewById(R.id.chart_layout);
        this.context = view.getContext();
        dataSets = new ArrayList<>();
        xEntries = new ArrayList<>();
        yEntries = new ArrayList<>();
        zEntries = new ArrayList<>();
        labels = new ArrayList<>();
        // An empty no-data text keeps a chart without data blank instead of showing the library's
        // default message.
        this.chart.setNoDataText("");

    }
    public void hide(){
        // Clearing drops the current data before the container is hidden, so a later showData
        // starts from an empty chart.
        chart.clear();
        layout.setVisible(false);
    }
    public void setupChart() {
        chart.setTouchEnabled(false);
        chart.setDragEnabled(false);
        chart.setScaleEnabled(false);
        chart.setDoubleTapToZoomEnabled(false);
        chart.setDrawGridBackground(false);
        chart.setDescription("");
        chart.getLegend().setEnabled(false);
        XAxis xAxis = chart.getXAxis();
        xAxis.removeAllLimitLines();
        xAxis.enableGridDashedLine(10f, 10f, 0f);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);
        xAxis.setTextColor(ContextCompat.getColor(context, R.color.light_gray));
        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.removeAllLimitLines();
        leftAxis.enableGridDashedLine(10f, 10f, 0f);
        leftAxis.setDrawGridLines(false);
        // Both Y axes use a fixed range from -2.3 to 2.3, so the scale stays the same across
        // samples instead of following the data.
        leftAxis.setAxisMaxValue(2.3f);
        leftAxis.setAxisMinValue(-2.3f);
        // Five labels are requested without forcing, so the library may adjust where they fall
        // within the fixed range.
        leftAxis.setLabelCount(5,false);
        leftAxis.setAxisLineColor(ContextCompat.getColor(context, R.color.light_gray));
        leftAxis.setTextColor(ContextCompat.getColor(context, R.color.light_gray));
        YAxis rightAxis = chart.getAxisRight();
        rightAxis.removeAllLimitLines();
        rightAxis.enableGridDashedLine(10f, 10f, 0f);
        rightAxis.setDrawGridLines(false);
        rightAxis.setAxisMaxValue(2.3f);
        rightAxis.setAxisMinValue(-2.3f);
        rightAxis.setLabelCount(5,false);
        rightAxis.setAxisLineColor(ContextCompat.getColor(context, R.color.light_gray));
        rightAxis.setTextColor(ContextCompat.getColor(context, R.color.light_gray));
        // On a first call labels and dataSets are still empty, so the chart starts with no lines.
        // After a showData it reuses those lists' current contents.
        LineData data = new LineData(labels, dataSets);
        // Color 0 is fully transparent, which hides the per-point value text.
        data.setValueTextColor(0);
        chart.setData(data);
        chart.invalidate();
    }
    public void showData(List<byte[]> data) {
        chart.setTouchEnabled(false);
        chart.setDragEnabled(false);
        chart.setScaleEnabled(false);
        chart.setDoubleTapToZoomEnabled(false);
        chart.setDrawGridBackground(false);
        chart.setDescription("");
        chart.getLegend().setEnabled(false);
        XAxis xAxis = chart.getXAxis();
        xAxis.removeAllLimitLines();
        xAxis.enableGridDashedLine(10f, 10f, 0f);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);
        xAxis.setTextColor(ContextCompat.getColor(context, R.color.light_gray));
        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.removeAllLimitLines();
        leftAxis.enableGridDashedLine(10f, 10f, 0f);
        leftAxis.setDrawGridLines(false);
        leftAxis.setAxisMaxValue(2.3f);
        leftAxis.setAxisMinValue(-2.3f);
        leftAxis.setLabelCount(5,false);
        leftAxis.setAxisLineColor(ContextCompat.getColor(context, R.color.light_gray));
        leftAxis.setTextColor(ContextCompat.getColor(context, R.color.light_gray));
        YAxis rightAxis = chart.getAxisRight();
        rightAxis.removeAllLimitLines();
        rightAxis.enableGridDashedLine(10f, 10f, 0f);
        rightAxis.setDrawGridLines(false);
        rightAxis.setAxisMaxValue(2.3f);
        rightAxis.setAxisMinValue(-2.3f);
        rightAxis.setLabelCount(5,false);
        rightAxis.setAxisLineColor(ContextCompat.getColor(context, R.color.light_gray));
        rightAxis.setTextColor(ContextCompat.getColor(context, R.color.light_gray));
        // At least two samples are needed because the short path below reads indices 0 and 1. With
        // zero or one sample the chart is hidden instead.
        if (data.size() > 1){
            labels.clear();
            // Above 41 samples, only indices divisible by 20 get labels. For example, 100 samples
            // give labels 0, 20, 40, 60 and 80.
            if (data.size() > 41) {
                // only every 20th sample is shown
                for (int i = 0; i < data.size(); i++) {
                    if (i%20==0){
                        labels.add(String.valueOf(i));
                    }
                }
            } else {
                // For 2 to 41 samples only the first two are plotted, at x 0 and 1. For example,
                // 30 samples still yield two points.
                labels.add("0");
                labels.add("1");
            }
            xEntries.clear();
            yEntries.clear();
            zEntries.clear();
            if(data.size() > 41){
                // tmp counts the kept samples, so the x positions stay consecutive while the label
                // shows the original index. For example, sample 40 sits at x 2, labeled "40".
                int tmp = 0;
                for (int i = 0; i < data.size(); i++) {
                    if (i%20==0){
                        xEntries.add(new Entry(DeviceUtils.getSensorX(data.get(i)), tmp));
                        yEntries.add(new Entry(DeviceUtils.getSensorY(data.get(i)), tmp));
                        zEntries.add(new Entry(DeviceUtils.getSensorZ(data.get(i)), tmp));
                        tmp += 1;
                    }
                }

            } else {
                xEntries.add(new Entry(DeviceUtils.getSensorX(data.get(0)), 0));
                yEntries.add(new Entry(DeviceUtils.getSensorY(data.get(0)), 0));
                zEntries.add(new Entry(DeviceUtils.getSensorZ(data.get(0)), 0));
                xEntries.add(new Entry(DeviceUtils.getSensorX(data.get(1)), 1));
                yEntries.add(new Entry(DeviceUtils.getSensorY(data.get(1)), 1));
                zEntries.add(new Entry(DeviceUtils.getSensorZ(data.get(1)), 1));
            }
            LineDataSet xDataSet = new LineDataSet(xEntries, "X-Sensor");
            // All three lines use the left axis; the right axis only repeats the same range.
            xDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
            xDataSet.setColor(Color.BLUE);
            // Circle color 0 and radius 0 hide the point markers, so only thin lines are drawn.
            xDataSet.setCircleColor(0);
            xDataSet.setLineWidth(0.5f);
            xDataSet.setCircleRadius(0f);
            xDataSet.setFillAlpha(65);
            xDataSet.setFillColor(ColorTemplate.getHoloBlue());
            xDataSet.setHighLightColor(Color.rgb(244, 117, 117));
            xDataSet.setDrawCircleHole(false);

            LineDataSet yDataSet = new LineDataSet(yEntries, "Y-Sensor");
            yDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
            yDataSet.setColor(Color.RED);
            yDataSet.setCircleColor(0);
            yDataSet.setLineWidth(0.5f);
            yDataSet.setCircleRadius(0f);
            yDataSet.setFillAlpha(65);
            yDataSet.setFillColor(ColorTemplate.getHoloBlue());
            yDataSet.setHighLightColor(Color.rgb(244, 117, 117));
            yDataSet.setDrawCircleHole(false);

            LineDataSet zDataSet = new LineDataSet(zEntries, "Z-Sensor");
            zDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
            zDataSet.setColor(Color.GREEN);
            zDataSet.setCircleColor(0);
            zDataSet.setLineWidth(0.5f);
            zDataSet.setCircleRadius(0f);
            zDataSet.setFillAlpha(65);
            zDataSet.setFillColor(ColorTemplate.getHoloBlue());
            zDataSet.setHighLightColor(Color.rgb(244, 117, 117));
            zDataSet.setDrawCircleHole(false);

            // Emptying the list before adding keeps repeated calls from stacking extra lines on
            // the chart.
            dataSets.clear();
            dataSets.add(xDataSet);
            dataSets.add(yDataSet);
            dataSets.add(zDataSet);
            LineData chartData = new LineData(labels, dataSets);
            chartData.setValueTextColor(0);
            chart.setData(chartData);
            chart.invalidate();
        } else {
            // Fewer than two samples: the event is logged and the container hidden, and the chart
            // data is left as it was.
            LogUtil.logTaggedEvent("Chart","Can not get Data");
            layout.setVisible(false);
        }

    }
}
