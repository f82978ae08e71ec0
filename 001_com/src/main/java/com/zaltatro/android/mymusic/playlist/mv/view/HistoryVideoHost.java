/*
 * Declares what a host of the history-video list must supply: its video adapter, a menu-item
 * action listener, a Context and the KGRecyclerView it shows.
 */
package com.zaltatro.android.mymusic.playlist.mv.view;

import android.content.Context;

import com.zaltatro.android.common.adapter.MenuItemActionListener;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

public interface HistoryVideoHost {
    HistoryVideoAdapter getAdapter();

    MenuItemActionListener getListAdapter();

    Context getContext();

    KGRecyclerView getRecyclerView();
}
