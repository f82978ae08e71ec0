package com.zaltatro.android.app.fanxing.entity;

/**
 * The first entry of the song square (read with Gson): who asked for which song with what reward,
 * and its picture, cover text and animation.
 */
public class FirstSongSquare {
    private String nickName;
    private String songName;
    private int rewardAmount;
    private String imgPath;
    private String subCoverTxt;
    public String animationPath;
    public String kgAnimationPath;

    public String getNickName() {
        return nickName;
    }

    public String getSongName() {
        return songName;
    }

    public int getRewardAmount() {
        return rewardAmount;
    }

    public String getImgPath() {
        return imgPath;
    }

    public String getSubCoverTxt() {
        return subCoverTxt;
    }

    public String getAnimationPath() {
        return animationPath;
    }
}
