package com.zaltatro.android.lyric.utils;

import android.content.Context;

import com.zaltatro.common.utils.DisplayUtils;

/**
 * 歌词搜索结果页的尺寸。
 */
public class LyricUiUtils {

    /** 每页左右留出的宽度, 让相邻的页露出一点 */
    private static final float PAGER_MARGIN_DP = 20.0f;

    /**
     * @return the side margin of the result pager in px
     */
    public static int getPagerMargin(Context context) {
        return DisplayUtils.dip2px(context, PAGER_MARGIN_DP);
    }
}
