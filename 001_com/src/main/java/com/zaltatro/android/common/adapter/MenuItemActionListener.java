package com.zaltatro.android.common.adapter;

import android.view.MenuItem;
import android.view.View;

/**
 * Receives the menu item picked from a list row's menu, with the row's position and the view that
 * opened the menu.
 */
public interface MenuItemActionListener {
    void onMenuItemClick(MenuItem item, int position, View view);
}
