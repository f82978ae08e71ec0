package com.zaltatro.framework.mymusic.cloudtool;

import com.zaltatro.common.utils.DebugLog;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Runs the cloud playlist tasks one after another on a worker thread, in the order they came.
 * A task given with a playlist id replaces a waiting task of the same type for that playlist, so
 * only the latest change of a list is sent. Clearing drops the tasks that have not started.
 */
public class CloudTaskDispatcher {

    private static final CloudTaskDispatcher instance = new CloudTaskDispatcher();

    private final LinkedList<Entry> pending = new LinkedList<>();
    private Thread worker;

    private static class Entry {
        final int type;
        final long playlistId;
        final Runnable task;

        Entry(int type, long playlistId, Runnable task) {
            this.type = type;
            this.playlistId = playlistId;
            this.task = task;
        }
    }

    public static CloudTaskDispatcher getInstance() {
        return instance;
    }

    public void dispatch(int type, Runnable task) {
        enqueue(new Entry(type, -1, task));
    }

    public void dispatch(int type, long playlistId, Runnable task) {
        synchronized (pending) {
            Iterator<Entry> iterator = pending.iterator();
            while (iterator.hasNext()) {
                Entry entry = iterator.next();
                if (entry.type == type && entry.playlistId == playlistId) {
                    iterator.remove();
                }
            }
        }
        enqueue(new Entry(type, playlistId, task));
    }

    public void submit(int type, Runnable task) {
        dispatch(type, task);
    }

    /** Drops the tasks that have not started. */
    public void clear() {
        synchronized (pending) {
            pending.clear();
        }
    }

    public void reset() {
        clear();
    }

    /** Drops the waiting tasks, as on logout; the one running finishes. */
    public void stop() {
        clear();
    }

    private void enqueue(Entry entry) {
        if (entry.task == null) {
            return;
        }
        synchronized (pending) {
            pending.add(entry);
            if (worker == null) {
                worker = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        runPending();
                    }
                }, "CloudTaskDispatcher");
                worker.start();
            }
        }
    }

    private void runPending() {
        while (true) {
            Entry entry;
            synchronized (pending) {
                entry = pending.poll();
                if (entry == null) {
                    worker = null;
                    return;
                }
            }
            try {
                entry.task.run();
            } catch (Exception e) {
                if (DebugLog.isDebug) {
                    e.printStackTrace();
                }
            }
        }
    }
}
