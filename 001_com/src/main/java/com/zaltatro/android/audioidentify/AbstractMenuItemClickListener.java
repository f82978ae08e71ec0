package com.zaltatro.android.audioidentify;

import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.zaltatro.android.common.adapter.MenuAdapter2;
import com.zaltatro.android.common.adapter.MenuItemActionListener;

/**
 * A click on an entry of a row's menu grid: the entry goes to the menu's callback together with the
 * position of the row the menu belongs to, then the menu closes (afterClick).
 */
public abstract class AbstractMenuItemClickListener implements AdapterView.OnItemClickListener {

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
        MenuItemActionListener callback = getCallback();
        MenuAdapter2 adapter = getAdapter();
        if (callback != null && adapter != null) {
            Object item = adapter.getItem(index);
            if (item instanceof MenuItem) {
                callback.onMenuItemClick((MenuItem) item, getPosition(), view);
            }
        }
        afterClick();
    }

    /** The position of the row whose menu is open. */
    public abstract int getPosition();

    public abstract MenuItemActionListener getCallback();

    public abstract MenuAdapter2 getAdapter();

    public abstract void afterClick();
}
