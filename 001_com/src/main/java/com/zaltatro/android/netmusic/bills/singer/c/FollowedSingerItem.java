/*
 * List item with a view type, a sort position and an attachable FollowedSingerInfo.
 */
package com.zaltatro.android.netmusic.bills.singer.c;

import com.zaltatro.common.userCenter.FollowedSingerInfo;

public interface FollowedSingerItem extends ViewTyped {

    int getSortIndex();

    void setFollowedInfo(FollowedSingerInfo info);

    FollowedSingerInfo getFollowedInfo();
}
