/*
 * View contract for a topic comment list backed by MsgCommentAdapter, with refresh and load
 * states.
 */
package com.zaltatro.android.musiccircle.fragment;

import com.zaltatro.android.musiccircle.adapter.MsgCommentAdapter;

public interface MusicZoneTopicView extends LoadingState {
    MsgCommentAdapter getAdapter();

    void setRefreshing(boolean isRefreshing);

    void setLoadStatus(int state);

}
