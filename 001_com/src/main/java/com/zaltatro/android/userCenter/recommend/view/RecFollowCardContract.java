package com.zaltatro.android.userCenter.recommend.view;

import com.zaltatro.android.userCenter.recommend.RecFollowApi.RecUserInfo;

import java.util.List;

/**
 * A card of recommended users to follow, as RecommendPresenterImpl drives it: the title and users
 * it loaded, the outcome of a follow it sent, and follow changes made elsewhere.
 */
public interface RecFollowCardContract {

    void setTitle(String title);

    void showList(List<RecUserInfo> userList);

    /** Redraws the card in the current skin. */
    void refresh();

    void onFollowResult(boolean isSuccess, long userId);

    /** state: the follow change's action (1 followed, 2 unfollowed). */
    void updateFollowState(long userId, int state);
}
