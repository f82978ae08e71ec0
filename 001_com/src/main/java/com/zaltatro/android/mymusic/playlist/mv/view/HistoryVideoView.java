package com.zaltatro.android.mymusic.playlist.mv.view;

import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.subscription.RequestManager;

/**
 * View side of the history-video screen: exposes the fragment, adapter and presenter, and handles
 * scrolling and list refresh.
 */
public interface HistoryVideoView {

    HistoryVideoFragment getFragment();

    AbsBaseActivity getContext();

    HistoryVideoAdapter getAdapter();

    void scrollToPosition(int position);

    /** The list's data changed. */
    void onDataChanged();

    /** Loading is over: the loading bar goes. */
    void hideLoadingState();

    RequestManager getPresenter();

    void waitForFragmentFirstStart();
}
