package checkadapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import checkmodel.ItemGroup;
import checkviewholder.ChildViewHolder;
import model.ExpandableGroup;
import viewholder.GroupViewHolder;

import java.util.List;

/**
 * Stand-in for the expandable check-list adapter library (no registry serves it): lays groups and
 * the children of the expanded ones out as one flat list of adapter positions (a group row, then
 * its children), and expands or collapses a group when its row is tapped or toggleGroup is called.
 */
public abstract class ExpandableRecyclerAdapter<GVH extends GroupViewHolder, CVH extends ChildViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_GROUP = 2;
    private static final int TYPE_CHILD = 1;
    private final List<? extends ItemGroup> groups;
    private final boolean[] expanded;

    public ExpandableRecyclerAdapter(List<? extends ItemGroup> groups) {
        this.groups = groups;
        this.expanded = new boolean[groups.size()];
    }

    public abstract GVH onCreateGroupViewHolder(ViewGroup parent, int viewType);

    public abstract CVH onCreateCheckChildViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindGroupViewHolder(GVH holder, int flatPosition, ExpandableGroup group);

    public abstract void onBindCheckChildViewHolder(CVH holder, int flatPosition, ItemGroup group, int childIndex);

    public List<? extends ItemGroup> getGroups() {
        return groups;
    }

    @Override
    public int getItemCount() {
        return flatPositionOf(groups.size());
    }

    /**
     * The group of a flat position, and the child's index in it (-1 for the group's own row).
     */
    private int[] locate(int flatPosition) {
        int position = flatPosition;
        for (int i = 0; i < groups.size(); i++) {
            if (position == 0) {
                return new int[]{i, -1};
            }
            position--;
            int children = expanded[i] ? groups.get(i).getItemCount() : 0;
            if (position < children) {
                return new int[]{i, position};
            }
            position -= children;
        }
        throw new IndexOutOfBoundsException("no item at " + flatPosition);
    }

    private int flatPositionOf(int groupIndex) {
        int position = 0;
        for (int i = 0; i < groupIndex; i++) {
            position += 1 + (expanded[i] ? groups.get(i).getItemCount() : 0);
        }
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return locate(position)[1] < 0 ? TYPE_GROUP : TYPE_CHILD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == TYPE_GROUP ? onCreateGroupViewHolder(parent, viewType) : onCreateCheckChildViewHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int[] location = locate(position);
        ItemGroup group = groups.get(location[0]);
        if (location[1] < 0) {
            holder.itemView.setOnClickListener(v -> toggleGroup(holder.getAdapterPosition()));
            onBindGroupViewHolder((GVH) holder, position, group);
        } else {
            onBindCheckChildViewHolder((CVH) holder, position, group, location[1]);
        }
    }

    /**
     * For a child's position, whether its group is expanded: always true.
     */
    public boolean isGroupExpanded(int flatPosition) {
        return expanded[locate(flatPosition)[0]];
    }

    public boolean isGroupExpanded(ExpandableGroup group) {
        return expanded[groups.indexOf(group)];
    }

    /**
     * Expands or collapses the group of a flat position; returns whether it is expanded now.
     */
    public boolean toggleGroup(int flatPosition) {
        return toggle(locate(flatPosition)[0]);
    }

    public boolean toggleGroup(ExpandableGroup group) {
        return toggle(groups.indexOf(group));
    }

    private boolean toggle(int groupIndex) {
        int groupPosition = flatPositionOf(groupIndex);
        int children = groups.get(groupIndex).getItemCount();
        expanded[groupIndex] = !expanded[groupIndex];
        if (expanded[groupIndex]) {
            notifyItemRangeInserted(groupPosition + 1, children);
        } else {
            notifyItemRangeRemoved(groupPosition + 1, children);
        }
        return expanded[groupIndex];
    }
}
