/*
 * Declares the calls a recommend card makes: loading, follow-state and invite updates, and
 * teardown.
 */
package com.zaltatro.android.userCenter.recommend.presenter;

public interface RecommendPresenter {

    void loadRecommendList(int page, int num);
    void updateFollowState(int type, long userId);
    void updateInviteStatus(int type, long[] userId);
    void unsubscribeAll();

}
