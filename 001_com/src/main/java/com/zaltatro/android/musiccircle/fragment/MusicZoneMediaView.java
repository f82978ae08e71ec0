/*
 * Contract between the music-zone feed presenters and a feed page: it exposes the page's adapter
 * and parent delegate, and it receives lists, empty-state codes, comments, errors, refresh state
 * and update-tip counts.
 */
package com.zaltatro.android.musiccircle.fragment;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.msgcenter.entity.MsgCommentEntity;
import com.zaltatro.android.musiccircle.adapter.MusicZoneMediaAdapter;
import com.zaltatro.android.musiccircle.bean.MusicZoneBean;

import java.util.ArrayList;
import java.util.List;

public interface MusicZoneMediaView extends LoadingState {
    MusicZoneMediaAdapter getAdapter();

    /**
     * In MusicZoneMediaBaseFragment, 0 means loading, 1 empty, 2 error and 3 loaded.
     */
    void updateEmptyState(int missState);

    void setZoneList(List<MusicZoneBean> beans);

    void setRefreshing(boolean isRefreshing);

    void onCommentsLoaded(boolean isSuccess, ArrayList<MsgCommentEntity> response, int page);

    void notifyDataChanged();

    void showErrorState(int errorCode);

    void checkGuideVisible();

    void updateTabs();

    DelegateFragment getParentDelegate();

    /**
     * Sets the login-driven load state back to 0, which lets the recommend page load more again.
     */
    void resetLoadState();

    int getLoadState();

    /**
     * count is formatted into the tip text.
     */
    void showUpdateTips(int count);

}
