package com.zaltatro.android.netmusic.album.hbshare.entity;

/**
 * A red packet to share, as a web page hands it over (share type "5"): the link, picture, text and
 * title of the share, the singer and work it is for, and the name and picture of the entry that
 * shares it inside the app.
 */
public class RedPacketShareEntity {
    public String linkUrl;
    public String picUrl;
    public String content;
    public String title;
    public String singerName;
    public String mediaName;
    public String singerPic;
    public String redPacketId;
    public int grantNum;
    public String shareName;
    public int topicId;
}
