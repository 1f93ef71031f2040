/*
 * Stores a display name and a checked flag for a phone entry. Both can be changed after
 * construction, and the no-argument constructor leaves the name null and the flag false.
 */
package com.dorrabex.lamborghinieye.adapter.gallery.phone;

public class PhoneItem {
    private String mItemName;
    private boolean mIsChecked;

    public PhoneItem() {
    }

    public PhoneItem(String mItemName) {
        this.mItemName = mItemName;
    }

    public String getItemName() {
        return mItemName;
    }

    public boolean isChecked() {
        return mIsChecked;
    }

    public void setChecked(boolean mIsChecked) {
        this.mIsChecked = mIsChecked;
    }

    public void setItemName(String mItemName) {
        this.mItemName = mItemName;
    }
}
