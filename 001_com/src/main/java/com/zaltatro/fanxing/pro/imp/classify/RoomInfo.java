package com.zaltatro.fanxing.pro.imp.classify;

import java.io.Serializable;

/**
 * Entity that holds and hands back its fields.
 */
public class RoomInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private long lastOnlineTime;
    private boolean livingMobile;
    private boolean livingPc;
    public long userId;
    public String songName;
    public int roomId;
    public int source;
    public boolean isMobileLive;
    public String liveTopic;
    public boolean isMyFocus;
    public boolean isSongSquare;
    public int liveStatus;
    public long kugouId;
    public int position;
    public int userLogo;
    public int topicPosition;
    public String activityPic;
    public String nickName;
    public int viewerNum;
    public String liveTitle;
    public boolean isSing;
    public boolean isPk;
    public boolean isTopicUnion;
    public String imgPath;
    public String tagsName;
    public boolean isInterviewRoom;
    public int status;
    public String photoPath;
    public long cityId;
    public String cityName;
    public String title;
    public boolean isHourRank;
    public int tagsColor;
    public boolean isHifi;
    public boolean isHasSubscribe;
    public boolean isCurrRoom;
    public int starLevel;
    public int richLevel;
    public int company;
    public boolean isOriginal;
    public int distance;
    public boolean isSinger;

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

    public boolean isLivingMobile() {
        return livingMobile;
    }

    public boolean isLivingPc() {
        return livingPc;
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
