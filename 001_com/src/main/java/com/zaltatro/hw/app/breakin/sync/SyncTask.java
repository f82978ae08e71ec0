/*
 * Base for dispatcher tasks. run skips the work if the thread was interrupted or the login changed
 * since the task was made; otherwise it calls execute and, unless finished is set, asks
 * SyncDispatcher for the next task.
 */
package com.zaltatro.hw.app.breakin.sync;

import com.zaltatro.common.environment.UserVipHelper;

import java.util.Timer;
import java.util.TimerTask;

public abstract class SyncTask implements Runnable {
    boolean finished;
    protected long userId;
    protected boolean enabled = true;

    public SyncTask() {
        finished = false;
    }

    public void run() {
        // Thread.interrupted also clears the flag; an early return here or on a user change
        // schedules no runNext.
        boolean bl = Thread.interrupted();
        if (bl)
            return;

        if (userId != UserVipHelper.getLoginUserId()) {
            return;
        }

        execute();
        if (finished)
            return;

        // let the dispatcher continue with its next task shortly after this one
        final Timer timer = new Timer();
        // A one-shot Timer that fires after 10 ms and cancels itself, ending its own thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                SyncDispatcher dispatcher = SyncDispatcher.getInstance();
                dispatcher.runNext();
            }
        }, 10);
    }

    public abstract void execute();
}
