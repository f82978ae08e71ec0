/*
 * Maps integer codes to playback-quality states and back. Decoding never returns null.
 */
package com.zaltatro.common.entity;

//播放状态
public enum PlayQuality {
    //低质量播放
    PLAY_LOW_QUALITY(0),
    //播放下一首
    PLAY_NEXT_SONG(1),
    //无损quality
    PLAY_LOSSLESS_QUALITY(2),
    //HIRES音质
    PLAY_LOSSLESS_HIRES_QUALITY(3),
    ;

    private int code;

    PlayQuality(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public static PlayQuality fromCode(int code) {
        switch (code) {
            case 0:
                return PLAY_LOW_QUALITY;
            case 1:
                return PLAY_NEXT_SONG;
            case 2:
                return PLAY_LOSSLESS_QUALITY;
            case 3:
                return PLAY_LOSSLESS_HIRES_QUALITY;
            default:
                // Unknown codes fall back to PLAY_LOW_QUALITY, so a bad code cannot be told apart
                // from a real 0.
                return PLAY_LOW_QUALITY;
        }
    }
}
