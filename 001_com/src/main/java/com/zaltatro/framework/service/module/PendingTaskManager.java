package com.zaltatro.framework.service.module;

import java.util.ArrayList;
import java.util.List;

/**
 * Tasks the playback service holds back until a client asks it to run them (executePendingTask).
 */
public class PendingTaskManager {

    private final List<Runnable> pending = new ArrayList<Runnable>();

    /** Runs every held task once, in the order held, and forgets them. */
    public void execute() {
        List<Runnable> tasks;
        synchronized (pending) {
            tasks = new ArrayList<Runnable>(pending);
            pending.clear();
        }
        for (Runnable task : tasks) {
            task.run();
        }
    }
}
