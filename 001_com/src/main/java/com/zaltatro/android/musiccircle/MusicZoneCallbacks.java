package com.zaltatro.android.musiccircle;

import android.widget.AbsListView;

/**
 * Hears the scrolling of a music-zone tab's list, with the tab (page) it belongs to, so the host can
 * move its header along with the tab in view.
 */
public interface MusicZoneCallbacks {
    void onListScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int page);
}
