package com.zaltatro.framework.lyric4;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 固定行数的歌词(桌面歌词、播放页迷你歌词): 一行或两行, 不能拖动。
 */
public class FixLineLyricView extends BaseLyricView {

    public FixLineLyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCanSlide(false);
        setSingleLine(false);
    }
}
