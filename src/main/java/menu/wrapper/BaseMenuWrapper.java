package menu.wrapper;

import android.content.Context;
import android.view.MenuItem;
import android.view.SubMenu;

import androidx.appcompat.view.menu.MenuItemWrapperICS;
import androidx.collection.SimpleArrayMap;
import androidx.core.internal.view.SupportMenuItem;

abstract class BaseMenuWrapper {
    final Context context;
    private SimpleArrayMap itemWrappers;
    private SimpleArrayMap subMenuWrappers;

    BaseMenuWrapper(Context context) {
        this.context = context;
    }

    /**
     * Only SupportMenuItems are wrapped; others come back unchanged. The map is made on first use
     * and keeps one wrapper per item, so repeated calls return the same wrapper.
     */
    final MenuItem wrapMenuItem(MenuItem menuItem) {
        if (menuItem instanceof SupportMenuItem) {
            SupportMenuItem supportMenuItem = (SupportMenuItem) menuItem;
            if (this.itemWrappers == null) {
                this.itemWrappers = new SimpleArrayMap();
            }
            menuItem = (MenuItem) this.itemWrappers.get(menuItem);
            if (menuItem == null) {
                menuItem = new MenuItemWrapperICS(this.context, supportMenuItem);
                this.itemWrappers.put(supportMenuItem, menuItem);
            }
        }
        return menuItem;
    }

    final SubMenu wrapSubMenu(SubMenu subMenu) {
        return subMenu;
    }

    /**
     * The null checks cover maps that were never created.
     */
    final void clearWrappers() {
        if (this.itemWrappers != null) {
            this.itemWrappers.clear();
        }
        if (this.subMenuWrappers != null) {
            this.subMenuWrappers.clear();
        }
    }

    /**
     * i is stepped back after each removeAt(i) so the same index is checked again; every entry in
     * the group is handled.
     */
    final void removeItemsByGroup(int groupId) {
        if (itemWrappers != null) {
            for (int i = 0; i < this.itemWrappers.size(); i++) {
                if (((SupportMenuItem) itemWrappers.keyAt(i)).getGroupId() == groupId) {
                    itemWrappers.removeAt(i);
                    i--;
                }
            }
        }
    }

    /**
     * Stops at the first match, so at most one entry is affected.
     */
    final void removeItemById(int id) {
        if (itemWrappers != null) {
            for (int i = 0; i < this.itemWrappers.size(); i++) {
                if (((SupportMenuItem) itemWrappers.keyAt(i)).getItemId() == id) {
                    itemWrappers.removeAt(i);
                    return;
                }
            }
        }
    }
}
