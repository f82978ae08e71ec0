/*
 * Keeps a single shared map of computed lyric highlight tasks, keyed by the strings
 * LyricCalculateTask.buildKey builds. Tasks add themselves after computing, LyricLineInfo reads
 * the map to skip work and fetch results, and markAllDirty makes every cached task recompute on
 * its next getResult.
 */
package com.zaltatro.common.userCenter;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 歌词计算管理器
 *
 */
public class LyricCalculateManager {
    /**
     * An empty array used only as the monitor for creating the singleton.
     */
    private static byte[] lock = {};
    private static volatile LyricCalculateManager instance;
    /**
     * Static, so every caller shares this one map. addTask, clearTasks and markAllDirty lock on
     * the singleton while changing it.
     */
    private static HashMap<String, LyricCalculateTask> tasks = new HashMap<String, LyricCalculateTask>();

    private LyricCalculateManager() {
    }

    public static LyricCalculateManager getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new LyricCalculateManager();
                }
            }
        }
        return instance;
    }

    public void addTask(String key, LyricCalculateTask task) {
        synchronized (this) {
            // Only tasks with a non-empty result are stored. A task whose highlighted text is
            // empty is never cached, so LyricLineInfo.startHighlighting computes it again on every
            // call. Calling getResult here may recompute a dirty task, and that re-enters this
            // method under the same reentrant lock.
            if (task != null && (!TextUtils.isEmpty(task.getResult()))) {
                tasks.put(key, task);
            }
        }
    }

    /**
     * Returns the live map itself, not a copy.
     */
    public HashMap<String, LyricCalculateTask> getTasks() {
        return tasks;
    }

    public void clearTasks() {
        synchronized (this) {
            if (null != tasks) {
                tasks.clear();
            }
        }
    }

    /**
     * 设置所有的任务dirty状态
     */
    public void markAllDirty() {
        // Only sets flags; no work is done here. Each task recomputes on its next getResult, which
        // reads the skin colour again.
        synchronized (this) {
            Iterator<Map.Entry<String, LyricCalculateTask>> iterator = tasks.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, LyricCalculateTask> entry = iterator.next();
                LyricCalculateTask task = entry.getValue();
                task.setDirty(true);
            }
        }
    }


}
