/*
 * Checks that PhoneAdapter shows one header row per collapsed section and one row per file once
 * expanded, and that tapping a file row marks that file item as checked, which the row then shows
 * when bound again.
 */
package com.dorrabex.lamborghinieye.adapter.gallery.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.model.RemoteFileItem;

import com.dorrabex.lamborghinieye.adapter.gallery.GalleryViewHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PhoneAdapterTest {

    /**
     * Only the name is set, because that is all the row's file-name label reads in this test.
     */
    private static RemoteFileItem file(String name) {
        RemoteFileItem item = new RemoteFileItem();
        item.setName(name);
        return item;
    }

    @Test
    public void expandsGroupsAndChecksATappedFile() {
        Context context = RuntimeEnvironment.getApplication();
        RemoteFileItem first = file("20240101_080000_N.avi");
        PhoneAdapter adapter = new PhoneAdapter(Arrays.asList(
                new PhoneSection("2024/01/01", Arrays.asList(first, file("20240101_090000_E.avi"))),
                new PhoneSection("2024/01/02", Arrays.asList(file("20240102_080000_N.avi")))));
        // Both sections start collapsed, so only their two header rows count.
        assertEquals(2, adapter.getItemCount());

        adapter.expandAll();
        // Two headers plus three files gives 5 rows.
        assertEquals(5, adapter.getItemCount());

        FrameLayout parent = new FrameLayout(context);
        // Position 0 is the first header, so position 1 is the first file of 2024/01/01.
        RecyclerView.ViewHolder row = adapter.createViewHolder(parent, adapter.getItemViewType(1));
        adapter.bindViewHolder(row, 1);
        assertEquals("20240101_080000_N.avi", ((GalleryViewHolder) row).mTvFileName.getText().toString());
        assertFalse(((GalleryViewHolder) row).mTvCheck.isChecked());

        row.itemView.performClick();
        // The click changes the file item; binding the row again makes the checkbox show the
        // item's new checked state.
        adapter.bindViewHolder(row, 1);

        assertTrue(first.isChecked());
        assertTrue(((GalleryViewHolder) row).mTvCheck.isChecked());
    }
}
