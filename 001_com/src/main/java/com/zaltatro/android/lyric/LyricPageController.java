package com.zaltatro.android.lyric;

import android.util.SparseArray;

import com.zaltatro.framework.lyric.LyricManager;

/**
 * 按页保存歌词(听歌识曲的结果页), 只有当前页跟着时间走。
 */
public class LyricPageController {

    private static LyricPageController instance;

    private final SparseArray<LyricManager> managers = new SparseArray<>();
    private int currentPage = -1;
    private long time;

    public static synchronized LyricPageController getInstance() {
        if (instance == null) {
            instance = new LyricPageController();
        }
        return instance;
    }

    public synchronized void putLyricManager(int page, LyricManager manager) {
        managers.put(page, manager);
    }

    /**
     * Selects the page whose lyric follows the time; it is shown at the time set last.
     */
    public synchronized void setCurrentPage(int page) {
        currentPage = page;
        refresh();
    }

    /**
     * @param time ms of the song playing on the current page
     */
    public synchronized void setTime(long time) {
        this.time = time;
    }

    /**
     * Shows the time on the current page's lyric.
     */
    public synchronized void refresh() {
        LyricManager manager = managers.get(currentPage);
        if (manager != null) {
            manager.syncTime(time);
        }
    }

    public synchronized void release() {
        managers.clear();
        currentPage = -1;
        time = 0;
    }
}
