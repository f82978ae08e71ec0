package com.zaltatro.android.app.fanxing.shortvideo.view;

import com.zaltatro.android.app.fanxing.shortvideo.entity.ShortVideoItem;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.MV;

import java.util.ArrayList;
import java.util.List;

/**
 * The page of one user's short videos, as its presenter drives it: the user's avatar, name,
 * description and video count, the list with its loading, empty and no-more states, and playing
 * the videos.
 */
public interface ShortVideoView {

    DelegateFragment getFragment();

    void waitForStart();

    void showRefresh();

    void showContent();

    void showEmpty();

    void hideLoading();

    void showFooter();

    void hideFooter();

    void setLoadingMore(boolean isLoadingMore);

    void showNoMoreData();

    void setItems(List<ShortVideoItem> items);

    void showUserAvatar(String avatarUrl);

    void showUserName(String userName);

    void showUserDescription(String description);

    void showCount(long count);

    void playMvs(ArrayList<MV> mvs, int index, String sid);

    void reportPlay(boolean isImmersive);
}
