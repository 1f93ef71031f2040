/*
 * Exposes two text views of a summary row. The label comes from the label_top id and the value
 * from label_bottom, the same ids ResultViewHolder uses for its labels.
 */
package app.ui;

import android.view.View;

import com.dorrabex.lamborghinieye.R;
import com.dorrabex.lamborghinieye.view.LamborghiniTextView;

public class SummaryViewHolder {

    private final LamborghiniTextView label;
    private final LamborghiniTextView value;

    public SummaryViewHolder(View view) {
        this.label = (LamborghiniTextView) view.findViewById(R.id.label_top);
        this.value = (LamborghiniTextView) view.findViewById(R.id.label_bottom);
    }

    public LamborghiniTextView getLabel() {
        return label;
    }

    public LamborghiniTextView getValue() {
        return value;
    }
}
