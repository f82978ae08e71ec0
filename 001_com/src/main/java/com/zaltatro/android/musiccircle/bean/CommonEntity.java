package com.zaltatro.android.musiccircle.bean;

/**
 * The plain answer of a music-zone request: 1 when it went through.
 */
public class CommonEntity {
    public int status;
}
