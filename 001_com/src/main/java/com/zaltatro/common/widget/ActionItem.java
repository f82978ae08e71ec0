package com.zaltatro.common.widget;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.MenuItem;

import com.zaltatro.common.ResourceIds;

/**
 * One row of a quick-action menu window, made from a menu item: its title, icon and the item that
 * a click hands back. A menu item without a title is a dividing row.
 */
public class ActionItem {

    private final MenuItem menuItem;

    public ActionItem(MenuItem menuItem) {
        this.menuItem = menuItem;
    }

    public MenuItem getMenuItem() {
        return menuItem;
    }

    public CharSequence getTitle() {
        return menuItem.getTitle();
    }

    public Drawable getIcon() {
        return menuItem.getIcon();
    }

    /** The layout of the row: the dividing row's for a menu item without a title. */
    public int getLayoutId() {
        return TextUtils.isEmpty(menuItem.getTitle())
                ? ResourceIds.Layout2.action_dividing_item : ResourceIds.Layout2.action_item;
    }
}
