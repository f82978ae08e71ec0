package com.zaltatro.common.msgcenter.manager;

import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.msgcenter.MsgManager;
import com.zaltatro.common.msgcenter.prefs.UnreadCountPrefs;
import com.zaltatro.common.utils.TaskExecutor;

/**
 * The message center's "notification" messages (the pushes the center lists): work on them runs
 * off the main thread through execute, and updateMsgState keeps their read state.
 */
public class MsgCenterManager {

    /** The tag under which the message center keeps its notifications. */
    private static final String TAG_NOTIFICATION = "notification";

    private static volatile MsgCenterManager instance;

    public interface Callback {
        void onExecute();
    }

    public static MsgCenterManager getInstance() {
        if (instance == null) {
            synchronized (MsgCenterManager.class) {
                if (instance == null) {
                    instance = new MsgCenterManager();
                }
            }
        }
        return instance;
    }

    /** Runs the callback on the background executor. */
    public void execute(final Callback callback) {
        if (callback == null) {
            return;
        }
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                callback.onExecute();
            }
        });
    }

    /**
     * Marks the notifications read up to msgId for the logged-in user (told to the server, in the
     * background when async) and leaves unreadCount of them counted as unread.
     */
    public boolean updateMsgState(boolean async, long msgId, int unreadCount) {
        boolean result = MsgManager.getInstance().markRead(UserVipHelper.getLoginUserId(), TAG_NOTIFICATION, msgId, async, true);
        UnreadCountPrefs.getInstance().setCount(TAG_NOTIFICATION, unreadCount);
        return result;
    }
}
