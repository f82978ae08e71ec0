package com.zaltatro.android.netmusic.discovery.flow.zone.moments.response;

/** A user's fan count. */
public class FansCountResult extends MomentsResult {

    public int fansCount;
}
