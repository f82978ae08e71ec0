package com.zaltatro.android.userCenter.newest.entity;

import java.util.ArrayList;

/**
 * One page of a user's profile feed: the statuses (StatusListRequester) or the video or article
 * items (ProfileListRequester), with the server status and the cursor of the next page.
 */
public class MusicZoneUserInfo {
    /** 1 when the server answered the page, 0 on a server error. */
    public int status;
    public int errorCode;
    /** What the page tells the user when a request on the feed (deleting a status) failed. */
    public String message;
    /** The next page's cursor; 0 when this is the last page. */
    public int next;
    public String nextInfo;
    public ArrayList<UCenterStatusEntity> statusList;
    public ArrayList<UCenterItemEntity> list;
}
