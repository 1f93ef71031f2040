/*
 * Looks up six metric text views by id once in the constructor and exposes each through its own
 * getter. Callers can then fill the metrics without repeated findViewById calls. The getters just
 * return the cached references.
 */
package app.ui;

import android.view.View;

import com.dorrabex.lamborghinieye.R;
import com.dorrabex.lamborghinieye.view.LamborghiniTextView;

public class MetricsViewHolder {

    private final LamborghiniTextView metricOne;
    private final LamborghiniTextView metricTwo;
    private final LamborghiniTextView metricThree;
    private final LamborghiniTextView metricFour;
    private final LamborghiniTextView metricFive;
    private final LamborghiniTextView metricSix;

    /**
     * If an id is missing from the inflated view, the matching field stays null and its getter
     * returns null rather than failing here.
     */
    public MetricsViewHolder(View view) {
        this.metricOne = view.findViewById(R.id.metric_one);
        this.metricTwo = view.findViewById(R.id.metric_two);
        this.metricThree = view.findViewById(R.id.metric_three);
        this.metricFour = view.findViewById(R.id.metric_four);
        this.metricFive = view.findViewById(R.id.metric_five);
        this.metricSix = view.findViewById(R.id.metric_six);

    }

    public LamborghiniTextView getMetricOne() {
        return metricOne;
    }

    public LamborghiniTextView getMetricFive() {
        return metricFive;
    }

    public LamborghiniTextView getMetricSix() {
        return metricSix;
    }

    public LamborghiniTextView getMetricTwo() {
        return metricTwo;
    }

    public LamborghiniTextView getMetricThree() {
        return metricThree;
    }

    public LamborghiniTextView getMetricFour() {
        return metricFour;
    }

}
