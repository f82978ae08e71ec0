package com.zaltatro.android.userCenter.newest.entity;

/**
 * One row of a user's video or article list (ProfileListRequester).
 */
public class UCenterItemEntity {
    public int id;
    public String title;
    public String imageUrl;
    /** Publish time as the server gives it. */
    public String time;
    /** Video: seconds. */
    public int duration;
    /** Video: the MV hash it plays. */
    public String hash;
    /** Article: the page it opens. */
    public String webUrl;
}
