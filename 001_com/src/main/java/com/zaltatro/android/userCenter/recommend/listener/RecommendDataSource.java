/*
 * Declares the blocking calls the recommend presenter runs off the main thread: a paged
 * recommendation list, one user's follow relation, and a follow-all request.
 */
package com.zaltatro.android.userCenter.recommend.listener;

import com.zaltatro.android.userCenter.invite.FollowAllContactApi;
import com.zaltatro.android.userCenter.recommend.RecFollowApi;
import com.zaltatro.common.userCenter.FollowResult2;

public interface RecommendDataSource {

    RecFollowApi.RecResult getRecommendList(int page, int num);
    FollowResult2 getUserRelation(int type, long userId);
    FollowAllContactApi.FollowAllResult getInviteInfo(String userId);
}
