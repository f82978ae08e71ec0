/*
 * Extends the card contract with a callback that reports invite results per id.
 */
package com.zaltatro.android.userCenter.recommend.view;

public interface RecommendInviteView extends RecFollowCardContract {
    void updateInviteList(long[] idList, long[] interestedIds, long[] uninterestedIds);
}
