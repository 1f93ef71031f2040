package menu.wrapper;

import android.content.Context;
import android.view.MenuItem;
import android.view.SubMenu;

import o.g_2;
import u.b_2;

abstract class BaseMenuWrapper {
    final Context context;
    private g_2 itemWrappers;
    private g_2 subMenuWrappers;

    BaseMenuWrapper(Context context) {
        this.context = context;
    }

    /**
     * Only b_2 items are wrapped; others come back unchanged. The map is created on first use and
     * keeps one wrapper per item, so repeated calls return the same wrapper.
     */
    final MenuItem wrapMenuItem(MenuItem menuItem) {
        if (menuItem instanceof b_2) {
            b_2 supportMenuItem = (b_2) menuItem;
            if (this.itemWrappers == null) {
                this.itemWrappers = new g_2();
            }
            menuItem = (MenuItem) this.itemWrappers.get(menuItem);
            if (menuItem == null) {
                menuItem = new MenuItemWrapper(this.context, supportMenuItem);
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
     * i is stepped back after each j(i) so the same index is checked again, and every entry in the
     * group is handled.
     */
    final void removeItemsByGroup(int groupId) {
        if (itemWrappers != null) {
            for (int i = 0; i < this.itemWrappers.size(); i++) {
                if (((b_2) itemWrappers.i(i)).getGroupId() == groupId) {
                    itemWrappers.j(i);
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
                if (((b_2) itemWrappers.i(i)).getItemId() == id) {
                    itemWrappers.j(i);
                    return;
                }
            }
        }
    }
}
