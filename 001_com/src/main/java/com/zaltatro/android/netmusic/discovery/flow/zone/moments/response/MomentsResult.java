package com.zaltatro.android.netmusic.discovery.flow.zone.moments.response;

/** Base of the dynamics service's answers: status 1 is a success, errorCode says why not. */
public class MomentsResult {

    public int status;
    public int errorCode;
}
