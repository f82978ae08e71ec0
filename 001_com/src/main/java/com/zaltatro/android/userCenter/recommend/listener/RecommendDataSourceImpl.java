/*
 * Implements the data source by creating a fresh API object for each call and returning its
 * response directly, so every method blocks on its request and must run off the main thread.
 */
package com.zaltatro.android.userCenter.recommend.listener;

import com.zaltatro.android.userCenter.invite.FollowAllContactApi;
import com.zaltatro.android.userCenter.recommend.RecFollowApi;
import com.zaltatro.common.userCenter.FollowResult2;
import com.zaltatro.common.userCenter.protocol.UserRelationApi;

public class RecommendDataSourceImpl implements RecommendDataSource{

    @Override
    public RecFollowApi.RecResult getRecommendList(int page, int num) {
        RecFollowApi api = new RecFollowApi();
        return api.requestRecommend(page, num);
    }

    @Override
    public FollowResult2 getUserRelation(int type, long userId) {
        UserRelationApi api = new UserRelationApi();
        FollowResult2 result = api.requestFollowState(type, userId);

        return result;
    }

    @Override
    public FollowAllContactApi.FollowAllResult getInviteInfo(String userId) {
        FollowAllContactApi api = new FollowAllContactApi();
        // Here userId is the comma-joined id string that the presenter builds, not a single id.
        return api.followAll(userId);
    }
}
