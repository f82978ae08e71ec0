package com.zaltatro.dto.sing.main;

/**
 * The setting of one list entrance of the ktv home page (nearby, contest or live): its id, text,
 * background image, how many works it shows and whether it is shown (isShow 1).
 */
public class KtvListEntranceInfo {
    private int id;
    private String content;
    private String backImg;
    private int opusNum;
    private int isShow;

    public int getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public String getBackImg() {
        return backImg;
    }

    public int getOpusNum() {
        return opusNum;
    }

    public int getIsShow() {
        return isShow;
    }
}
