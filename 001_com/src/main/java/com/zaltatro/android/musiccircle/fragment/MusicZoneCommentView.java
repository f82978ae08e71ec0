/*
 * View contract for a comment screen on one music-zone post: the implementer supplies the comment
 * adapter and receives loaded comments, post and user updates, and empty, error and refreshing
 * states.
 */
package com.zaltatro.android.musiccircle.fragment;

import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.musiccircle.adapter.CommentAdapter;
import com.zaltatro.android.musiccircle.bean.MusicZoneBean;
import com.zaltatro.android.userCenter.newest.entity.MusicZoneUserInfo;

public interface MusicZoneCommentView extends LoadingState {
    CommentAdapter getAdapter();

    void setEmptyState(int state);

    void onBeanChanged(MusicZoneBean bean);

    void onUserInfoChanged(MusicZoneUserInfo musicZoneUserInfo);

    void setRefreshing(boolean refreshing);

    /**
     * defaultCommentCount is passed alongside the loaded entity; refreshing tells the view whether
     * the page replaces the list or adds to it.
     */
    void onCommentLoaded(boolean refreshing, CommentEntity entity, int defaultCommentCount);

    MusicZoneBean getCurrentBean();

    void setErrorState(int errorCode);
}
