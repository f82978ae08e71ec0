package com.zaltatro.framework.lyric2.render.util;

import android.graphics.Paint;

/**
 * 歌词绘制的尺寸计算。
 */
public class LyricMeasureUtils {

    /**
     * @return the height of one line of text drawn with paint
     */
    public static float getTextHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return fm.descent - fm.ascent;
    }
}
