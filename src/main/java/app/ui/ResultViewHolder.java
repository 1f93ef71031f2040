/*
 * Caches a header, two label/value text pairs and two side panels of a result view. setPanelState
 * maps a mode number to the visibility of the left and right panels. The other views are simply
 * exposed through getters for callers to fill.
 */
package app.ui;

import android.view.View;

import com.dorrabex.lamborghinieye.R;
import com.dorrabex.lamborghinieye.view.LamborghiniTextView;

public class ResultViewHolder {

    private final LamborghiniTextView valueTop;
    private final LamborghiniTextView valueBottom;
    private final LamborghiniTextView labelTop;
    private final LamborghiniTextView labelBottom;
    private final View header;
    private final View leftPanel;
    private final View rightPanel;

    public ResultViewHolder(View view) {
        this.header = view.findViewById(R.id.player_header);
        this.labelTop = view.findViewById(R.id.label_top);
        this.labelBottom = view.findViewById(R.id.label_bottom);
        this.valueTop = view.findViewById(R.id.value_top);
        this.valueBottom = view.findViewById(R.id.value_bottom);
        this.leftPanel = view.findViewById(R.id.left_panel);
        this.rightPanel = view.findViewById(R.id.right_panel);
    }

    public LamborghiniTextView getValueTop() {
        return valueTop;
    }

    public LamborghiniTextView getValueBottom() {
        return valueBottom;
    }

    public LamborghiniTextView getLabelTop() {
        return labelTop;
    }

    public LamborghiniTextView getLabelBottom() {
        return labelBottom;
    }

    public View getHeader() {
        return header;
    }

    /**
     * Modes 1 and 2 hide both panels, 3 shows only the left one and 4 shows both. Any other value
     * changes nothing because there is no default branch; for example, mode 0 leaves whatever
     * visibility was set before.
     */
    public void setPanelState(int mode) {
        switch (mode) {
            case 1:
            case 2:
                leftPanel.setVisibility(View.GONE);
                rightPanel.setVisibility(View.GONE);
                break;
            case 3:
                leftPanel.setVisibility(View.VISIBLE);
                rightPanel.setVisibility(View.GONE);
                break;
            case 4:
                leftPanel.setVisibility(View.VISIBLE);
                rightPanel.setVisibility(View.VISIBLE);
                break;
        }
    }
}
