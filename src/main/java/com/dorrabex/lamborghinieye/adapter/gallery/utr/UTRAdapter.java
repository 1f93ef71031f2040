/*
 * Builds the same two-level checklist as the phone gallery, except that file rows take their name
 * from the wrapped ICatchFile. It also adds helpers that read and restore which groups are open.
 * getExpendGroup and getCollapsedGroup return the groups in the adapter's own order. Because
 * expandAll(List) matches groups by title and not by object, a list saved from getCollapsedGroup
 * still works after the groups are rebuilt as new objects with the same titles.
 */
package com.dorrabex.lamborghinieye.adapter.gallery.utr;

import checkadapter.ExpandableRecyclerAdapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorrabex.lamborghinieye.R;
import com.dorrabex.lamborghinieye.adapter.gallery.GalleryViewHolder;
import com.dorrabex.lamborghinieye.adapter.gallery.SectionViewHolder;

import app.log.AppLogger;
import checkmodel.ItemGroup;
import model.ExpandableGroup;
import app.model.RemoteFileItem;

import java.util.ArrayList;
import java.util.List;

public class UTRAdapter extends ExpandableRecyclerAdapter<SectionViewHolder, GalleryViewHolder> {

    public UTRAdapter(List<? extends ItemGroup> expandableGroups) {
        super(expandableGroups);
    }

    /**
     * Only groups that are closed get toggled, so groups that are already open stay open.
     */
    public void expandAll() {
        for (int i = 0; i < getItemCount(); i++) {
            if (!isGroupExpanded(i))
                toggleGroup(i);
        }
    }

    // Expands every group, then collapses again those whose title appears in the given list.
    public void expandAll(List<ExpandableGroup> groups) {
        // Once expandAll has run, every group is open, so toggling a matched group closes it. A
        // group whose title is null makes equals throw a NullPointerException.
        expandAll();
        // A null list leaves every group expanded.
        if (groups != null) {
            for (ExpandableGroup expandableGroup : getGroups()) {
                for (ExpandableGroup expandableGroup1 : groups) {
                    if (expandableGroup.getTitle()
                            .equals(expandableGroup1.getTitle())) {
                        // The break stops the search after the first match, so a title listed
                        // twice is still toggled only once and is not reopened.
                        toggleGroup(expandableGroup);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Collects the open groups and logs each title; the list is empty when no group is open.
     */
    public List<ExpandableGroup> getExpendGroup() {
        List<ExpandableGroup> isExpanded = new ArrayList<>();
        for (ExpandableGroup group : getGroups()) {
            if (isGroupExpanded(group)) {
                isExpanded.add(group);
                AppLogger.debug("isExpanded group : " + group.getTitle());
            }
        }
        return isExpanded;
    }

    /**
     * Works as the mirror of getExpendGroup, and its result can be passed to expandAll(List) to
     * close exactly these titles again.
     */
    public List<ExpandableGroup> getCollapsedGroup() {
        List<ExpandableGroup> collapsedGroups = new ArrayList<>();
        for (ExpandableGroup group : getGroups()) {
            if (!isGroupExpanded(group)) {
                collapsedGroups.add(group);
                AppLogger.debug("collapsedGroups group : " + group.getTitle());
            }
        }
        return collapsedGroups;
    }

    @Override
    public GalleryViewHolder onCreateCheckChildViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.listview_gallery_item_layout, parent, false);
        return new GalleryViewHolder(view);
    }

    @Override
    public void onBindCheckChildViewHolder(GalleryViewHolder holder, int flatPosition, ItemGroup group, int childIndex) {
        final RemoteFileItem item = (RemoteFileItem) group.getItems().get(childIndex);
        // Unlike the phone adapter, the name comes from the wrapped file, so every RemoteFileItem
        // here must carry a non-null one.
        holder.setFileName(item.getiCatchFile().getFileName());
        holder.mTvCheck.setChecked(item.isChecked());

        // The tap flips the captured item's flag, and notifyDataSetChanged then rebinds every row
        // so that its check mark matches.
        holder.itemView.setOnClickListener(v -> {
            if (item.isChecked()) {
                item.setChecked(false);
            } else {
                item.setChecked(true);
            }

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
