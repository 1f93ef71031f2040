package app.ui;

import app.device.DeviceUtils;
import app.device.LogUtil;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.LineChart;
import com.dorrabex.lamborghinieye.R;
import com.dorrabex.lamborghinieye.view.LineLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The label, entry and dataset lists are created once and reused. Each showData call clears and
 * refills them.
 */
public class SensorChartHolder {
    private final Context context;
    private final LineChart chart;
    private final LineLayout layout;
    private final List<String> labels;
    private final List<m0.f_2> xEntries,yEntries,zEntries;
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
        // An empty no-data text keeps a chart without data blank.
        this.chart.setNoDataText("");

    }
    public void hide(){
        chart.d();
        layout.setVisible(false);
    }
    /**
     * Sets empty ChartData over the shared lists, so the chart has data before the first showData.
     */
    public void setupChart() {
        chart.setTouchEnabled(false);
        chart.setDragEnabled(false);
        chart.setScaleEnabled(false);
        chart.setDoubleTapToZoomEnabled(false);
        chart.setDrawGridBackground(false);
        chart.setDescription("");
        chart.getLegend().g(false);
        l0.a_2 xAxis = chart.getXAxis();
        xAxis.t();
        xAxis.i(10f, 10f, 0f);
        xAxis.w(false);
        xAxis.x(false);
        xAxis.y(ContextCompat.getColor(context, R.color.light_gray));
        l0.f_2 leftAxis = chart.getAxisLeft();
        leftAxis.t();
        leftAxis.i(10f, 10f, 0f);
        leftAxis.w(false);
        // Axis settings are repeated in showData; change both places together.
        leftAxis.u(2.3f);
        leftAxis.v(-2.3f);
        leftAxis.V(5,false);
        leftAxis.h(ContextCompat.getColor(context, R.color.light_gray));
        leftAxis.y(ContextCompat.getColor(context, R.color.light_gray));
        l0.f_2 rightAxis = chart.getAxisRight();
        rightAxis.t();
        rightAxis.i(10f, 10f, 0f);
        rightAxis.w(false);
        rightAxis.u(2.3f);
        rightAxis.v(-2.3f);
        rightAxis.V(5,false);
        rightAxis.h(ContextCompat.getColor(context, R.color.light_gray));
        rightAxis.y(ContextCompat.getColor(context, R.color.light_gray));
        m0.d_2 data = new m0.g_2(labels, dataSets);
        data.u(0);
        chart.setData(data);
        chart.invalidate();
    }
    /**
     * Needs at least two samples. With fewer, it only logs and hides the layout, and the chart
     * keeps whatever data it had.
     */
    public void showData(List<byte[]> data) {
        chart.setTouchEnabled(false);
        chart.setDragEnabled(false);
        chart.setScaleEnabled(false);
        chart.setDoubleTapToZoomEnabled(false);
        chart.setDrawGridBackground(false);
        chart.setDescription("");
        chart.getLegend().g(false);
        l0.a_2 xAxis = chart.getXAxis();
        xAxis.t();
        xAxis.i(10f, 10f, 0f);
        xAxis.w(false);
        xAxis.x(false);
        xAxis.y(ContextCompat.getColor(context, R.color.light_gray));
        l0.f_2 leftAxis = chart.getAxisLeft();
        leftAxis.t();
        leftAxis.i(10f, 10f, 0f);
        leftAxis.w(false);
        leftAxis.u(2.3f);
        leftAxis.v(-2.3f);
        leftAxis.V(5,false);
        leftAxis.h(ContextCompat.getColor(context, R.color.light_gray));
        leftAxis.y(ContextCompat.getColor(context, R.color.light_gray));
        l0.f_2 rightAxis = chart.getAxisRight();
        rightAxis.t();
        rightAxis.i(10f, 10f, 0f);
        rightAxis.w(false);
        rightAxis.u(2.3f);
        rightAxis.v(-2.3f);
        rightAxis.V(5,false);
        rightAxis.h(ContextCompat.getColor(context, R.color.light_gray));
        rightAxis.y(ContextCompat.getColor(context, R.color.light_gray));
        if (data.size() > 1){
            labels.clear();
            // The threshold and step must match the entry loop below, so labels and points stay in
            // step. Example: 100 samples keep indices 0, 20, 40, 60 and 80, giving 5 labels and 5
            // points per axis.
            if (data.size() > 41) {
                // only every 20th sample is shown
                for (int i = 0; i < data.size(); i++) {
                    if (i%20==0){
                        labels.add(String.valueOf(data.get(i)));
                    }
                }
            } else {
                labels.add(String.valueOf(data.get(0)));
                labels.add(String.valueOf(data.get(1)));
            }
            xEntries.clear();
            yEntries.clear();
            zEntries.clear();
            if(data.size() > 41){
                // tmp counts kept samples, so points sit at consecutive x positions 0, 1, 2 and
                // not at sample indices.
                int tmp = 0;
                for (int i = 0; i < data.size(); i++) {
                    if (i%20==0){
                        xEntries.add(new m0.f_2(DeviceUtils.getSensorX(data.get(i)), tmp));
                        yEntries.add(new m0.f_2(DeviceUtils.getSensorY(data.get(i)), tmp));
                        zEntries.add(new m0.f_2(DeviceUtils.getSensorZ(data.get(i)), tmp));
                        tmp += 1;
                    }
                }

            } else {
                // With 2 to 41 samples, exactly two points are plotted per axis, at x 0 and 1,
                // matching the two labels.
                xEntries.add(new m0.f_2(DeviceUtils.getSensorX(data.get(0)), 0));
                yEntries.add(new m0.f_2(DeviceUtils.getSensorY(data.get(0)), 0));
                zEntries.add(new m0.f_2(DeviceUtils.getSensorZ(data.get(0)), 0));
                xEntries.add(new m0.f_2(DeviceUtils.getSensorX(data.get(0)), 1));
                yEntries.add(new m0.f_2(DeviceUtils.getSensorY(data.get(0)), 1));
                zEntries.add(new m0.f_2(DeviceUtils.getSensorZ(data.get(0)), 1));
            }
            m0.h_2 xDataSet = new m0.h_2(xEntries, "X-Sensor");
            // All three datasets are plotted against the LEFT axis.
            xDataSet.S(l0.f_2.a_2.LEFT);
            xDataSet.T(Color.BLUE);
            xDataSet.b0(0);
            xDataSet.Z(0.5f);
            xDataSet.c0(0f);
            xDataSet.X(65);
            xDataSet.Y(t0.a_2.a());
            xDataSet.W(Color.rgb(244, 117, 117));
            xDataSet.d0(false);

            m0.h_2 yDataSet = new m0.h_2(yEntries, "Y-Sensor");
            yDataSet.S(l0.f_2.a_2.LEFT);
            yDataSet.T(Color.RED);
            yDataSet.b0(0);
            yDataSet.Z(0.5f);
            yDataSet.c0(0f);
            yDataSet.X(65);
            yDataSet.Y(t0.a_2.a());
            yDataSet.W(Color.rgb(244, 117, 117));
            yDataSet.d0(false);

            m0.h_2 zDataSet = new m0.h_2(zEntries, "Z-Sensor");
            zDataSet.S(l0.f_2.a_2.LEFT);
            zDataSet.T(Color.GREEN);
            zDataSet.b0(0);
            zDataSet.Z(0.5f);
            zDataSet.c0(0f);
            zDataSet.X(65);
            zDataSet.Y(t0.a_2.a());
            zDataSet.W(Color.rgb(244, 117, 117));
            zDataSet.d0(false);

            // Cleared first so the chart holds exactly these three datasets.
            dataSets.clear();
            dataSets.add(xDataSet);
            dataSets.add(yDataSet);
            dataSets.add(zDataSet);
            m0.d_2 chartData = new m0.g_2(labels, dataSets);
            chartData.u(0);
            chart.setData(chartData);
            chart.invalidate();
        } else {
            LogUtil.logTaggedEvent("Chart","Can not get Data");
            layout.setVisible(false);
        }

    }
}
