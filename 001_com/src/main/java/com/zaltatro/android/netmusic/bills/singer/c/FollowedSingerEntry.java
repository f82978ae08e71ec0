/*
 * Describes a followed singer for a list: name, image URL, description, a verified flag and a sort
 * position, plus the FollowedSingerInfo attached through setFollowedInfo.
 */
package com.zaltatro.android.netmusic.bills.singer.c;

import com.zaltatro.common.userCenter.FollowedSingerInfo;

public class FollowedSingerEntry implements FollowedSingerItem {

    private FollowedSingerInfo followedInfo;

    public int sortIndex;
    public String singerName;
    public String imageUrl;

    public String description;

    public int verifiedFlag;

    @Override
    public int getSortIndex() {
        return sortIndex;
    }

    public String getSingerName() {
        return singerName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Only a flag of exactly 1 counts as verified; 0 or any other value does not.
     */
    public boolean isVerified() {
        return verifiedFlag == 1;
    }

    @Override
    public FollowedSingerInfo getFollowedInfo() {
        return followedInfo;
    }

    @Override
    public void setFollowedInfo(FollowedSingerInfo followedInfo) {
        this.followedInfo = followedInfo;
    }

    /**
     * Fixed view type 3, distinct from SingerBillItem's 5.
     */
    @Override
    public int getViewType() {
        return 3;
    }

}
