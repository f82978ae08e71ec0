package com.zaltatro.framework.lyric4;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 多行歌词(播放页): 平滑滚动, 可拖动选时间。
 */
public class MultipleLineLyricView extends BaseLyricView {

    /**
     * Told of a slide: its start, the time slid to, its end.
     */
    public interface OnSlidingListener {
        void onSlideStart();

        void onSlideTo(long time);

        void onSlideEnd();
    }

    public MultipleLineLyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
        smoothMode = 1;
        initView();
    }
}
