/*
 * Feeds SensorChartHolder synthetic samples of fixed bytes and checks the LineChart it fills:
 * three data sets, thinned to every twentieth sample for 100 samples, and one point per sample for
 * 2.
 */
package app.ui;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.FrameLayout;

import com.dorrabex.lamborghinieye.R;
import com.dorrabex.lamborghinieye.view.LineLayout;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineDataSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SensorChartHolderTest {

    private static List<byte[]> samples(int count) {
        List<byte[]> samples = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Bytes 5 and 6 stay at 128 and 160, while byte 4 rises by one per sample; from 128 up
            // they are stored as negative Java bytes.
            samples.add(new byte[]{0x4d, 0, 0, 0, (byte) (128 + i), (byte) 128, (byte) 160});
        }
        return samples;
    }

    /**
     * Builds the smallest view tree SensorChartHolder needs: a LineChart under R.id.chart and a
     * LineLayout under R.id.chart_layout.
     */
    private static LineChart chartShowing(List<byte[]> samples) {
        Context context = RuntimeEnvironment.getApplication();
        FrameLayout view = new FrameLayout(context);
        LineChart chart = new LineChart(context);
        chart.setId(R.id.chart);
        view.addView(chart);
        LineLayout layout = new LineLayout(context, null);
        layout.setId(R.id.chart_layout);
        view.addView(layout);
        new SensorChartHolder(view).showData(samples);
        return chart;
    }

    @Test
    public void plotsEveryTwentiethSampleOfEachAxis() {
        LineChart chart = chartShowing(samples(100));

        List<LineDataSet> sets = chart.getData().getDataSets();
        assertEquals(3, sets.size());
        // 100 samples taken every twentieth give the 5 points for samples 0, 20, 40, 60 and 80.
        assertEquals(5, sets.get(0).getEntries().size());
        // The expectations follow (byte − 128) × 0.032. Sample 40's byte is 168, so the third
        // point is 40 × 0.032 = 1.28.
        assertEquals(40 * 0.032f, sets.get(0).getEntries().get(2).getVal(), 0.0001f);
        // The third axis's byte is 160 in every sample, so every point is 32 × 0.032 = 1.024.
        assertEquals(1.024f, sets.get(2).getEntries().get(4).getVal(), 0.0001f);
        assertEquals(List.of("0", "20", "40", "60", "80"), chart.getData().getXVals());
    }

    @Test
    public void plotsEachOfAFewSamplesOnceUnderItsNumber() {
        LineChart chart = chartShowing(samples(2));

        // With only 2 samples there is no thinning, and each point is labelled by its sample
        // number.
        assertEquals(List.of("0", "1"), chart.getData().getXVals());
        List<LineDataSet> sets = chart.getData().getDataSets();
        assertEquals(0f, sets.get(0).getEntries().get(0).getVal(), 0.0001f);
        // The second sample's byte is 129, giving 1 × 0.032.
        assertEquals(0.032f, sets.get(0).getEntries().get(1).getVal(), 0.0001f);
    }
}
