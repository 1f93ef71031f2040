/*
 * Holds one section header row, looking up its title view once so that adapters can set the group
 * title each time the row is bound.
 */
package com.dorrabex.lamborghinieye.adapter.gallery;

import viewholder.GroupViewHolder;

import android.view.View;

import com.dorrabex.lamborghinieye.R;
import com.dorrabex.lamborghinieye.view.LamborghiniTextView;

public class SectionViewHolder extends GroupViewHolder {
    private final LamborghiniTextView mTvSection;

    public SectionViewHolder(View itemView) {
        super(itemView);
        mTvSection = itemView.findViewById(R.id.gallery_section_tv);
    }

    /**
     * A null title is ignored, so a reused header keeps its previous text.
     */
    public void setSection(String section) {
        if (section != null)
            mTvSection.setText(section);
    }
}
