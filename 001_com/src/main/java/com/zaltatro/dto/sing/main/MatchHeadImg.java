package com.zaltatro.dto.sing.main;

/**
 * The head image of one contest player on the ktv home page; filled by Gson.
 */
public class MatchHeadImg {
    private String headImg;

    public String getHeadImg() {
        return headImg;
    }
}
