package com.zaltatro.framework.lyric;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 桌面歌词和锁屏迷你歌词: 只显示当前一行。
 */
public class DeskLyricView extends LyricView {

    public DeskLyricView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        maxRows = 1;
    }
}
