package com.zaltatro.fanxing.pro.imp.classify;

import java.io.Serializable;

/**
 * Entity that holds and hands back its fields.
 */
public class RoomInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private long lastOnlineTime;
    public long userId;
    public String songName;
    public int roomId;
    public int source;
    public int isMobileLive;
    public String liveTopic;
    public boolean isMyFocus;
    public boolean isSongSquare;
    public int liveStatus;
    public long kugouId;
    public int position;
    public String userLogo;
    public int topicPosition;
    public String activityPic;
    public String nickName;
    public int viewerNum;
    public String liveTitle;
    public int isSing;
    public int isPk;
    public boolean isTopicUnion;
    public String imgPath;
    public String tagsName;
    public int isInterviewRoom;
    public int status;
    public String photoPath;
    public long cityId;
    public String cityName;
    public String title;
    public boolean isHourRank;
    public String tagsColor;
    public int isHifi;
    public boolean isHasSubscribe;
    public boolean isCurrRoom;
    public int starLevel;
    public int richLevel;
    public String company;
    public int isOriginal;
    public double distance;
    public int isSinger;

    public int getRoomId() {
        return roomId;
    }

    public String getImgPath() {
        return imgPath;
    }

    public String getSongName() {
        return songName;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public int getStatus() {
        return status;
    }

    /** liveStatus 2 is a live show from the phone, 1 one from the PC. */
    public boolean isLivingMobile() {
        return liveStatus == 2;
    }

    public boolean isLivingPc() {
        return liveStatus == 1;
    }

    public long getUserId() {
        return userId;
    }

    public long getKugouId() {
        return kugouId;
    }

    public int getViewerNum() {
        return viewerNum;
    }

    public String getNickName() {
        return nickName;
    }

    public void setLastOnlineTime(long value) {
        this.lastOnlineTime = value;
    }
}
