/*
 * Holds one singer in a ranked bill: rank; counts of albums, songs, plays, fans and listens; tags,
 * location, image and description. It also has a public FollowedSingerInfo slot that the
 * FollowedSingerItem interface exposes.
 */
package com.zaltatro.android.netmusic.bills.singer.c;

import com.zaltatro.common.userCenter.FollowedSingerInfo;

public class SingerBillItem implements FollowedSingerItem {

    public int albumCount;

    public int rank;

    public String singerName;

    public String tags;

    public String imageUrl;

    public String description;

    public int songCount;

    public int playCount;

    public int fansCount;

    public String location;

    public int verifiedFlag;
    public int listenCount;

    public FollowedSingerInfo followedInfo;

    /**
     * Sort position returned by getSortIndex, kept separate from rank.
     */
    public int sortIndex;

    public String getLocation() {
        return location;
    }

    @Override
    public int getSortIndex() {
        return sortIndex;
    }

    public String getSingerName() {
        return singerName;
    }

    public String getDescription() {
        return description;
    }

    public String getTags() {
        return tags;
    }

    @Override
    public FollowedSingerInfo getFollowedInfo() {
        return followedInfo;
    }

    @Override
    public void setFollowedInfo(FollowedSingerInfo followedInfo) {
        this.followedInfo = followedInfo;
    }

    @Override
    public int getViewType() {
        return 5;
    }

    /**
     * Verified only when verifiedFlag is exactly 1.
     */
    public boolean isVerified() {
        return verifiedFlag == 1;
    }
}
