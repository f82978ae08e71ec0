package com.zaltatro.android.ugc;

import com.zaltatro.android.ugc.task.UgcTask;
import com.zaltatro.android.ugc.task.UgcTaskType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the user's upload tasks for the playback service, which the UGC screens reach through its
 * binder: each added task gets an id, in the order of adding, that removes or deletes it later;
 * a page asks for the tasks of its kind. The screens' callbacks are held until they are removed or
 * the manager is released.
 */
public class UgcManager {

    private static volatile UgcManager instance;

    private final Map<Long, UgcTask> tasks = new LinkedHashMap<Long, UgcTask>();
    private final List<UgcCallback> callbacks = new ArrayList<UgcCallback>();
    private long lastId;

    public static UgcManager getInstance() {
        if (instance == null) {
            synchronized (UgcManager.class) {
                if (instance == null) {
                    instance = new UgcManager();
                }
            }
        }
        return instance;
    }

    /** Adds the task and returns the id it is kept under. */
    public synchronized long addTask(UgcTask task) {
        if (task == null) {
            return -1;
        }
        long id = ++lastId;
        tasks.put(id, task);
        return id;
    }

    /** Takes the task out of the list (an upload that is given up). */
    public synchronized void removeTask(long taskId) {
        tasks.remove(taskId);
    }

    /** Deletes the task, as the user does from a history page. */
    public synchronized void deleteTask(long taskId) {
        tasks.remove(taskId);
    }

    public synchronized void removeTasks(long[] taskIds) {
        if (taskIds == null) {
            return;
        }
        for (long taskId : taskIds) {
            tasks.remove(taskId);
        }
    }

    /** The tasks of one kind, in the order they were added. */
    public synchronized List<UgcTask> getTasks(UgcTaskType type) {
        List<UgcTask> result = new ArrayList<UgcTask>();
        for (UgcTask task : tasks.values()) {
            if (task.getType() == type) {
                result.add(task);
            }
        }
        return result;
    }

    public synchronized void clearTasks() {
        tasks.clear();
    }

    public synchronized void addCallback(UgcCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public synchronized void removeCallback(UgcCallback callback) {
        callbacks.remove(callback);
    }

    /** Drops the tasks and the callbacks. */
    public synchronized void release() {
        tasks.clear();
        callbacks.clear();
    }
}
