package com.zaltatro.android.lyric.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.framework.lyric2.EventLyricView;

/**
 * 播放页、私人FM和歌词搜索用的歌词控件: 多行, 平滑滚动, 逐字高亮。
 */
public class KGNewLyricView extends EventLyricView {

    public KGNewLyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
        smoothMode = 1;
        maxRows = 8;
        initView();
    }
}
