package com.zaltatro.android.friend;

import android.widget.ListView;

import com.zaltatro.android.common.delegate.DelegateFragment;

/**
 * A page of the user's friend lists (friends, follows, fans, the share-to-friend list). The hooks
 * below are the page's side of the paged host: which page is shown, a refresh, the list to scroll
 * and the room the playing bar takes; a page overrides those it serves.
 */
public abstract class MyFriendSubFragmentBase extends DelegateFragment {

    /** The page is shown: index of total pages; permanent when it stays selected. */
    public void onPageChanged(int index, int total, boolean permanent) {
    }

    /** Where the page's list starts, below what the host shows above it. */
    public int getPageOffset() {
        return 0;
    }

    /** Reloads the page's data; currentPage tells whether it is the page shown. */
    public void onRefresh(boolean currentPage, long refreshTime) {
    }

    /** The page's selection was cleared by the host. */
    public void onSelectionCleared() {
    }

    /** The page's list, for the host to scroll. */
    public ListView getListView() {
        return null;
    }

    /** The height the playing bar takes at the bottom of the page. */
    public int getPlayingBarHeight() {
        return 0;
    }
}
