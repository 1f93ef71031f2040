package checkviewholder;

import android.view.View;
import android.widget.Checkable;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for the expandable check-list adapter library (no registry serves it): the row of a
 * child, which shows its check mark in getCheckable().
 */
public abstract class ChildViewHolder extends RecyclerView.ViewHolder {
    public ChildViewHolder(View itemView) {
        super(itemView);
    }

    public abstract Checkable getCheckable();
}
