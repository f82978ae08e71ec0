/*
 * Enumerates player kinds, each pairing a numeric code with a Chinese display label.
 */
package com.zaltatro.hw.app.util;

/**
 * 播放器
 */
public enum PlayerType {
    PHONE(1, "手机"),//手机播放器
    P2(2, "P2播放器"),
    D1(3, "D1播放器"),
    D2(4, "D2播放器");


    private int code = -1;
    private String label;

    PlayerType(int code, String label) {
        this.code = code;
        this.label = label;
    }

}
