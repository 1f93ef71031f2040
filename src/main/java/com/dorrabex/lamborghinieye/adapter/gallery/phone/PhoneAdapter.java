/*
 * Builds a two-level checklist from the given groups: each group becomes a section header and each
 * of its items a file row filled from a RemoteFileItem. Headers and rows are inflated from
 * separate layouts. A tap on a file row flips that item's checked flag and then redraws the whole
 * list.
 */
package com.dorrabex.lamborghinieye.adapter.gallery.phone;

import checkadapter.ExpandableRecyclerAdapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorrabex.lamborghinieye.R;
import com.dorrabex.lamborghinieye.adapter.gallery.GalleryViewHolder;
import com.dorrabex.lamborghinieye.adapter.gallery.SectionViewHolder;

import checkmodel.ItemGroup;
import model.ExpandableGroup;
import app.model.RemoteFileItem;

import java.util.List;

public class PhoneAdapter extends ExpandableRecyclerAdapter<SectionViewHolder, GalleryViewHolder> {

    public PhoneAdapter(List<? extends ItemGroup> expandableGroups) {
        super(expandableGroups);
    }

    /**
     * Only groups that are not open are toggled, so groups that are already open stay open.
     */
    public void expandAll() {
        for (int i = 0; i < getItemCount(); i++) {
            if (!isGroupExpanded(i))
                toggleGroup(i);
        }
    }

    @Override
    public GalleryViewHolder onCreateCheckChildViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.listview_gallery_item_layout, parent, false);
        return new GalleryViewHolder(view);
    }

    @Override
    public void onBindCheckChildViewHolder(GalleryViewHolder holder, int flatPosition, ItemGroup group, int childIndex) {
        // The cast requires every item in a group to be a RemoteFileItem, and any other type
        // throws ClassCastException when its row is bound.
        final RemoteFileItem item = (RemoteFileItem) group.getItems().get(childIndex);
        holder.setFileName(item.getName());
        holder.mTvCheck.setChecked(item.isChecked());

        // Each bind replaces the listener with one that captures the current item, so a recycled
        // view only ever flips the item it now shows.
        holder.itemView.setOnClickListener(v -> {
            if (item.isChecked()) {
                item.setChecked(false);
            } else {
                item.setChecked(true);
            }

            // Rebinding every row redraws the check mark from the item's new flag.
            notifyDataSetChanged();
        });
    }

    @Override
    public SectionViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.listview_gallery_section_layout, parent, false);
        return new SectionViewHolder(view);
    }

    @Override
    public void onBindGroupViewHolder(SectionViewHolder holder, int flatPosition, ExpandableGroup group) {
        holder.setSection(group.getTitle());
    }
}
