/*
 * Holds one file row of the gallery list: the constructor looks up the check mark view and the
 * file-name view once, getCheckable hands the check mark to the base holder, and the adapters set
 * the name text and its color through the two setters.
 */
package com.dorrabex.lamborghinieye.adapter.gallery;

import checkviewholder.ChildViewHolder;

import android.graphics.Color;
import android.view.View;
import android.widget.Checkable;
import android.widget.CheckedTextView;

import com.dorrabex.lamborghinieye.R;
import com.dorrabex.lamborghinieye.view.LamborghiniTextView;

public class GalleryViewHolder extends ChildViewHolder {
    public final CheckedTextView mTvCheck;
    public final LamborghiniTextView mTvFileName;

    public GalleryViewHolder(View itemView) {
        super(itemView);
        mTvCheck = itemView.findViewById(R.id.gallery_check_checktext);
        mTvFileName = itemView.findViewById(R.id.gallery_check_filename_tv);
    }

    @Override
    public Checkable getCheckable() {
        return mTvCheck;
    }

    /**
     * A null name is skipped, so a reused row keeps showing the text it last displayed.
     */
    public void setFileName(String fileName) {
        if (fileName != null)
            mTvFileName.setText(fileName);
    }

    /**
     * Delete mode draws the name in black, and any other mode draws it in a gray shade.
     */
    public void setTextColor(boolean isDeleteMode){
        if (isDeleteMode)
            mTvFileName.setTextColor(Color.parseColor("#000000"));
        else
            mTvFileName.setTextColor(Color.parseColor("#97999b"));
    }
}
