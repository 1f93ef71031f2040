/*
 * Finds a row container by the id passed in, then looks up its text and icon children inside that
 * row. This lets several rows that share child ids each get their own holder.
 */
package app.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrabex.lamborghinieye.R;
import com.dorrabex.lamborghinieye.view.LamborghiniTextView;

public class ItemViewHolder {

    private final LinearLayout row;

    private final LamborghiniTextView text;

    private final ImageView icon;

    public ItemViewHolder(View view, int layout) {
        // The layout argument is a view id. If it is not found, row is null and the next two
        // lookups throw NullPointerException.
        this.row = view.findViewById(layout);
        this.text = row.findViewById(R.id.text);
        this.icon = row.findViewById(R.id.icon);
    }

    public LinearLayout getRow() {
        return row;
    }

    public ImageView getIcon() {
        return icon;
    }

    public TextView getText() {
        return text;
    }
}
