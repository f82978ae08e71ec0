package com.zaltatro.hw.app.breakin.sync;

import java.util.LinkedList;

/**
 * Runs the sync tasks one at a time, in the order they came, each on its own worker thread. A
 * task asks for the next one when it is done (SyncTask.run); the next submit also starts the queue
 * again after a task that did not ask.
 */
public class SyncDispatcher {

    private static final SyncDispatcher instance = new SyncDispatcher();

    private final LinkedList<SyncTask> pending = new LinkedList<>();
    private boolean running;
    private boolean nextRequested;

    public static SyncDispatcher getInstance() {
        return instance;
    }

    /** type: the kind of sync (1: the break-in data). */
    public void submit(int type, SyncTask task) {
        if (task == null) {
            return;
        }
        synchronized (pending) {
            pending.add(task);
        }
        runNext();
    }

    public void runNext() {
        final SyncTask next;
        synchronized (pending) {
            if (running) {
                nextRequested = true;
                return;
            }
            next = pending.poll();
            if (next == null) {
                return;
            }
            running = true;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean again;
                try {
                    next.run();
                } finally {
                    synchronized (pending) {
                        running = false;
                        again = nextRequested;
                        nextRequested = false;
                    }
                }
                if (again) {
                    runNext();
                }
            }
        }, "SyncDispatcher").start();
    }
}
