package com.zaltatro.common.userCenter;

import com.zaltatro.common.userCenter.protocol.WelfareSetTaskProtocol;
import com.zaltatro.common.utils.ThreadUtil2;

/**
 * Submits the user's welfare tasks as they are done: a share (task 4), a song list played from a
 * page that a welfare task opened, a task that the web page finishes.
 */
public class UserCenterManager {
    private static volatile UserCenterManager instance;

    public static UserCenterManager getInstance() {
        if (instance == null) {
            synchronized (UserCenterManager.class) {
                if (instance == null) {
                    instance = new UserCenterManager();
                }
            }
        }
        return instance;
    }

    /** Submits the finished task on a background thread; the caller does not wait for the answer. */
    public void completeTask(final int taskId) {
        ThreadUtil2.runOnBackground(new Runnable() {
            @Override
            public void run() {
                new WelfareSetTaskProtocol().submitTask(taskId);
            }
        });
    }
}
