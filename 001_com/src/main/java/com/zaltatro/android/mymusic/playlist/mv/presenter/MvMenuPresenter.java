/*
 * Tracks which list row has its quick menu open, toggles that menu as rows are selected, and
 * collapses it before a chosen menu action runs. The host supplies the data list, the recycler
 * view and the listener that finally handles the action. The presenter itself keeps only the
 * selected data index and the expanded flag.
 */
package com.zaltatro.android.mymusic.playlist.mv.presenter;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;

import com.zaltatro.android.common.utils.QuickMenuHelper;
import com.zaltatro.android.mymusic.playlist.mv.entity.HistoryItem;
import com.zaltatro.android.mymusic.playlist.mv.view.HistoryVideoHost;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.viper.R;

import java.util.ArrayList;

public class MvMenuPresenter {
    private HistoryVideoHost view;
    private Menu menu;

    /**
     * Data index of the last selected row, with header rows already excluded by the caller. It is
     * -1 until a row is selected and is kept after a collapse, so runMenuAction and hideMenu still
     * know the row.
     */
    public int selectedPosition = -1;
    
    private float menuItemHeight;

    public boolean expanded = false;

    public MvMenuPresenter(HistoryVideoHost view) {
        this.view = view;
        menu = QuickMenuHelper.createLikeMenu(view.getContext());
        menuItemHeight = view.getContext().getResources().getDimension(R.dimen.list_menu_item_height);
    }

    public void select(int position) {
        updateSelection(position);
    }

    /**
     * Returns without touching the selection or the flag when the data list is null, the position
     * is outside 0..size-1, or the host has no recycler view yet.
     */
    private void updateSelection(int position) {
        ArrayList<HistoryItem> items = view.getAdapter().getDatas();
        if (items == null) {
            return;
        }

        if (position < 0 || position >= items.size()) {
            return;
        }

        KGRecyclerView listView = view.getRecyclerView();
    	if(listView ==null){
    		return;
    	}
        
        // Captured before the flag changes so QuickMenuHelper can collapse the row that was open;
        // -1 means none was open.
        int lastExpandedPosition = expanded ? selectedPosition : -1;
        // logic to expand/collapse menu
        if (selectedPosition == position) {
            expanded = !expanded;
        } else {
            expanded = true;
        }
        
        selectedPosition = position;
        // Menus with more than five items get a height of twice the list item dimension before
        // expanding.
        if(menu.size()>5){
        	QuickMenuHelper.setMenuHeight(expanded?selectedPosition:-1, lastExpandedPosition, listView, menuItemHeight*2);
        }
        QuickMenuHelper.setMenuExpandedImmediately(expanded?selectedPosition:-1, lastExpandedPosition, listView);
    }

    /**
     * The click is deferred. When the collapse animation ends, the listener runs the host's
     * onMenuItemClick with the then-current selectedPosition, and it reports the item id as the
     * menu id.
     */
    public void runMenuAction(final MenuItem item, final View anchor) {
        final QuickMenuHelper.MenuAnimationListener listener = new QuickMenuHelper.MenuAnimationListener() {
            @Override
            public void onMenuAnimationEnd(Animation animation) {
                view.getListAdapter().onMenuItemClick(item, selectedPosition, anchor);
            }

            @Override
            public int getMenuId() {
                return item.getItemId();
            }
        };

        hideMenu(listener, true);
    }

    /**
     * The listener reaches QuickMenuHelper only through animateMenuExpand, so it is not used when
     * no menu is expanded. The flag is cleared and the selected row redrawn in every case.
     */
    public void hideMenu(QuickMenuHelper.MenuAnimationListener listener, boolean immediately) {
        if (expanded) {

            if (selectedPosition >= 0) {
                KGRecyclerView listView = view.getRecyclerView();
                QuickMenuHelper.animateMenuExpand(-1, selectedPosition, listView, false, immediately, listener);
            }
        }

        expanded = false;

        view.getAdapter().refreshItem(selectedPosition, false);
    }
}
