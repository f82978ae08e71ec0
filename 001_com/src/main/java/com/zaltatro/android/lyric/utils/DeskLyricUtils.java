package com.zaltatro.android.lyric.utils;

import com.zaltatro.framework.lyric.LyricData;
import com.zaltatro.framework.lyric.LyricManager;

/**
 * 桌面歌词的数据和时间: LyricRefreshManager 把播放位置和 VariableStore 中的歌词交给这里,
 * 这里再交给 LyricManager 登记的歌词控件(桌面歌词、播放条、播放页)。
 */
public class DeskLyricUtils {

    /**
     * @param pos the player's position in ms
     */
    public static void refresh(long pos) {
        LyricManager.getInstance().syncTime(pos);
    }

    /**
     * Takes the lyric that was published; the manager's own lyric is not set again.
     */
    public static void setLyricData(LyricData data) {
        LyricManager manager = LyricManager.getInstance();
        if (data != manager.getLyricData()) {
            manager.setLyricData(data);
        }
    }

    /**
     * The lyric setting (text size) changed: the views are handed the lyric and the time again, so
     * they draw with the settings they read.
     */
    public static void applySetting(float textSize) {
        LyricManager.getInstance().refresh();
    }

    /**
     * Back to the start, before the lyric is taken away.
     */
    public static void reset() {
        LyricManager.getInstance().syncTime(0);
    }
}
