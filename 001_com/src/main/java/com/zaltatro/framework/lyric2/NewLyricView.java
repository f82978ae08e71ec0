package com.zaltatro.framework.lyric2;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.framework.lyric.LyricData;

/**
 * 新版歌词控件, 歌词到了会告诉 OnLyricDataLoadListener。
 */
public class NewLyricView extends BaseLyricView {

    /**
     * Told when the view gets a lyric.
     */
    public interface OnLyricDataLoadListener {
        void onLyricDataLoaded(LyricData lyricData);
    }

    private OnLyricDataLoadListener onLyricDataLoadListener;

    public NewLyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnLyricDataLoadListener(OnLyricDataLoadListener listener) {
        onLyricDataLoadListener = listener;
    }

    @Override
    public void setLyricData(LyricData data) {
        super.setLyricData(data);
        if (data != null && onLyricDataLoadListener != null) {
            onLyricDataLoadListener.onLyricDataLoaded(data);
        }
    }
}
