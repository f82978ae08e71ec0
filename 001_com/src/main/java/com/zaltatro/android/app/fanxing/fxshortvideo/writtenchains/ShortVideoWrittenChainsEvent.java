package com.zaltatro.android.app.fanxing.fxshortvideo.writtenchains;

/**
 * Tells the page registered under currentKey whether to show its hot message layout.
 */
public class ShortVideoWrittenChainsEvent {

    public final String currentKey;

    public final boolean disPlay;

    public ShortVideoWrittenChainsEvent(String currentKey, boolean disPlay) {
        this.currentKey = currentKey;
        this.disPlay = disPlay;
    }
}
