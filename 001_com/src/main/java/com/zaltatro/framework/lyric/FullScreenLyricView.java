package com.zaltatro.framework.lyric;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 全屏歌词: 填满控件高度的多行歌词。
 */
public class FullScreenLyricView extends LyricView {

    public FullScreenLyricView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
