/*
 * Pulls push messages for the current user on a timer and hands each pulled item to the listener
 * registered for its PushRegistration type, while the realtime methods only forward to
 * RealtimeClient. Work flows through messages on a dedicated "push" handler thread: a user change
 * posts a first status check, a status of 1 queues a pull, and each periodic pull schedules the
 * next one pullInterval later. The status checks and pulls run their network work on TaskExecutor
 * and post results back as messages. Every handler step and every message sender first compares
 * the user id it carries with userId under lock, so work queued for an earlier user is dropped.
 * Scheduling fields are read and written under lock, and the listener map is guarded by its own
 * monitor.
 */
package com.zaltatro.common.push;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.push.entity.PushMessage;
import com.zaltatro.common.push.protocol.entity.RealtimeMessage;
import com.zaltatro.common.push.task.PullResult;
import com.zaltatro.common.push.task.PullTask;
import com.zaltatro.common.push.task.PushStatusChecker;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.TaskExecutor;

import java.util.ArrayList;
import java.util.HashMap;

public class MessagePusher {
    /**
     * Volatile so the double-checked null test in getInstance sees a fully constructed object.
     */
    private static volatile MessagePusher instance = null;
    /**
     * Filled once in the constructor from every PushRegistration and only read afterwards, which
     * is why lookups take no lock.
     */
    private HashMap<String, PushRegistration> typesByName = new HashMap();
    /**
     * Holds one listener per type, so a second registration for the same type replaces the first;
     * every access synchronizes on this map.
     */
    private HashMap<PushRegistration, IMessageListener> callbacks = new HashMap();
    /**
     * A zero-length array used only as the monitor for the scheduling state.
     */
    private byte[] lock = new byte[0];
    /**
     * -1 means no user has been set yet, which updateUserId always treats as a change.
     */
    private long userId = -1;
    private long pullInterval = 600000;
    /**
     * Budget of extra pulls allowed when the server reports more data; it is reset to 5 by each
     * first status check and spent one per hasMore response.
     */
    private int retryCount = 0;
    private int customInterval = 0;
    /**
     * Stays true until the first periodic pull completes; setCustomPullInterval reschedules only
     * after that point.
     */
    private boolean nextPullPending = true;
    private String deviceUuid = CommonSettingPrefs.getInstance().getUuid();

    private MessagePusher() {
        // The thread must be started before getLooper, which waits for its looper; nothing here
        // quits it, so it runs for the life of the singleton.
        HandlerThread th = new HandlerThread("push");
        th.start();
        for (PushRegistration t : PushRegistration.values()) {
            typesByName.put(t.getKey(), t);
        }
        pushHandler = new PushHandler(th.getLooper());

        // The configured value is in seconds and is clamped to at least 300; for example 120
        // becomes 300 and gives 300000 ms, and the 1000L keeps the product in long arithmetic.
        int interval = ConfigManager2.getInstance().getInt(ListenConfigKeys.commonMessagePullinterval);
        if (interval < 300) {
            interval = 300;
        }
        pullInterval = interval * 1000L;
    }

    /**
     * Creates the singleton lazily on first call, which starts the handler thread and reads the
     * pull interval from config.
     */
    public static synchronized MessagePusher getInstance() {
        if (instance == null) {
            synchronized(MessagePusher.class) {
                if (instance == null) {
                    instance = new MessagePusher();
                }
            }
        }
        return instance;
    }

    /**
     * Does nothing when the value is unchanged. A positive value replaces pullInterval as given
     * and is then used directly as the millisecond delay, while zero or a negative value keeps the
     * current interval. A queued pull is replaced only when a user is set and the first periodic
     * pull has finished.
     */
    public void setCustomPullInterval(int interval) {
        synchronized (lock) {
            if (customInterval == interval) {
                return;
            }
            customInterval = interval;
            if (customInterval > 0) {
                pullInterval = customInterval;
            }
            if (userId <= 0) {
                return;
            }
            if (!nextPullPending) {
                // Removes every queued pull, including a follow-up pull, before one new periodic
                // pull is posted with the new delay.
                pushHandler.removeMessages(3);
                scheduleNextPull(userId);
            }
        }
    }

    /**
     * Type strings with no matching PushRegistration are ignored.
     */
    public void registerCallback(String type, IMessageListener callback) {
        if (typesByName.containsKey(type)) {
            registerCallback((PushRegistration) typesByName.get(type), callback);
        }
    }

    public void registerCallback(PushRegistration type, IMessageListener callback) {
        synchronized (callbacks) {
            callbacks.put(type, callback);
        }
    }

    /**
     * The realtime methods below look up RealtimeClient from the application context on each call
     * and delegate to it, adding only debug logging.
     */
    public void registerRealtimePush(PushListener listener) {
        if (DebugLog.isDebug) {
            DebugLog.info("MessagePusher", "register realtime push");
        }
        RealtimeClient.getInstance(KGCommonApplication.getContext()).register(listener);
    }

    public void startRealtimePush(boolean longPoll) {
        if (DebugLog.isDebug) {
            DebugLog.info("MessagePusher", "start realtime push (establish websocket)");
        }
        RealtimeClient.getInstance(KGCommonApplication.getContext()).start(longPoll);
    }

    public void startRealtimePushDelayed(long delay, boolean longPoll) {
        if (DebugLog.isDebug) {
            DebugLog.info("MessagePusher", "start realtime push (establish websocket) delay");
        }
        RealtimeClient.getInstance(KGCommonApplication.getContext()).startDelayed(delay, longPoll);
    }

    public void connectRealtimePush(int ver, boolean longPoll, long delay) {
        RealtimeClient.getInstance(KGCommonApplication.getContext()).connect(ver, longPoll, delay);
    }

    public void stopRealtimePush() {
        if (DebugLog.isDebug) {
            DebugLog.info("MessagePusher", "stop realtime push (close websocket)");
        }
        RealtimeClient.getInstance(KGCommonApplication.getContext()).stop();
    }

    public void stopRealtimePushDelayed(long delay) {
        if (DebugLog.isDebug) {
            DebugLog.info("MessagePusher", "stop realtime push (close websocket) delay");
        }
        RealtimeClient.getInstance(KGCommonApplication.getContext()).stopDelayed(delay);
    }

    public int getRealtimeState() {
        return RealtimeClient.getInstance(KGCommonApplication.getContext()).getState();
    }

    public int getRealtimeMode() {
        return RealtimeClient.getInstance(KGCommonApplication.getContext()).getMode();
    }

    public void sendRealtimeMessage(RealtimeMessage msg) {
        RealtimeClient.getInstance(KGCommonApplication.getContext()).send(msg);
    }

    /**
     * A RemoteException from the client reaches the caller unchanged.
     */
    public void addTag(String tag, ITagOperationCallBack2 opCallback) throws RemoteException {
        RealtimeClient.getInstance(KGCommonApplication.getContext()).addTag(tag, opCallback);
    }

    public void removeTag(String tag, ITagOperationCallBack2 opCallback) throws RemoteException {
        RealtimeClient.getInstance(KGCommonApplication.getContext()).removeTag(tag, opCallback);
    }

    public void setAlias(String alias, ITagOperationCallBack2 opCallback) {
        RealtimeClient.getInstance(KGCommonApplication.getContext()).setAlias(alias, opCallback);
    }

    public void unsetAlias(String alias, ITagOperationCallBack2 opCallback) {
        RealtimeClient.getInstance(KGCommonApplication.getContext()).unsetAlias(alias, opCallback);
    }

    public String getRealtimeClientId() {
        return RealtimeClient.getInstance(KGCommonApplication.getContext()).getClientId();
    }

    /**
     * Unknown type strings are ignored, as in registerCallback.
     */
    public void unregisterCallback(String type) {
        if (typesByName.containsKey(type)) {
            unregisterCallback((PushRegistration) typesByName.get(type));
        }
    }

    public void unregisterCallback(PushRegistration type) {
        synchronized (callbacks) {
            callbacks.remove(type);
        }
    }

    /**
     * The call is ignored entirely while RealtimeClient.isRealtimeActive is set, and the new id is
     * not stored. Repeating the current id does nothing. On a change, every queued check and pull
     * is removed so nothing for the old id runs, and a first status check is posted 5 s later.
     */
    public void updateUserId(long uid) {
        synchronized (lock) {
            if (RealtimeClient.isRealtimeActive) {
                return;
            }
            if (userId == -1 || userId != uid) {
                if (DebugLog.isDebug) {
                    String tag = "MessagePush";
                    String content = "userID changed from " + userId + " to " + uid;
                    DebugLog.debug(tag, content);
                }
                userId = uid;
                pushHandler.removeMessages(2);
                pushHandler.removeMessages(1);
                pushHandler.removeMessages(3);
                Message message = new Message();
                message.what = 1;
                message.obj = Long.valueOf(uid);
                message.arg2 = 0;
                pushHandler.sendMessageDelayed(message, 5000L);
            }
        }
    }

    /**
     * Runs on the handler thread; it refills the retry budget and runs the check as a first check.
     */
    private void handleCheckStart(long uid) {
        synchronized (lock) {
            if (userId != uid) {
                return;
            }
            retryCount = 5;
            checkPushStatus(true);
        }
    }

    private void handleCheckRetry(long uid) {
        synchronized (lock) {
            if (userId != uid) {
                return;
            }
            checkPushStatus(false);
        }
    }

    private void handlePull(long uid, boolean once) {
        synchronized (lock) {
            if (userId != uid) {
                return;
            }
            pullPushMessages(uid, once);
        }
    }

    /**
     * Captures userId at call time and runs the status check on TaskExecutor. A status of 1 queues
     * a periodic pull. A status of -1 on a first check posts one repeat check, and a -1 on that
     * repeat ends the chain; any other status queues nothing.
     */
    private void checkPushStatus(final boolean preCheck) {
        final long uid = userId;
        try {
            TaskExecutor.getInstance().execute(new Runnable() {
                public void run() {
                    String tag;
                    String content;
                    if (DebugLog.isDebug) {
                        tag = "dev_fb";
                        content = "pStartCheckReport";
                        DebugLog.debug(tag, content);
                    }
                    PushStatusChecker task = new PushStatusChecker(MessagePusher.this.getDeviceUuid(), uid);
                    int status = task.check();
                    if (DebugLog.isDebug) {
                        tag = "dev_fb";
                        content = "status: " + status;
                        DebugLog.debug(tag, content);
                    }
                    if (status == 1) {
                        MessagePusher.this.requestPull(uid);
                    } else if (status == -1) {
                        if (preCheck) {
                            MessagePusher.this.sendStopMessage(uid);
                        }
                    }
                }
            });
        } catch (Error e) {
            // When submitting the task throws an Error, the same kind of check (1 for a first
            // check, 2 for a repeat) is posted again 10 s later for the current userId.
            Message message = new Message();
            message.what = preCheck ? 1 : 2;
            message.obj = Long.valueOf(userId);
            pushHandler.sendMessageDelayed(message, 10000L);
        }
    }

    private String getDeviceUuid() {
        return deviceUuid;
    }

    /**
     * arg2 0 makes the handler treat this as a periodic pull that schedules the next one.
     */
    private void requestPull(long uid) {
        sendPullMessage(uid, 0);
    }

    /**
     * arg2 1 marks a single follow-up pull that schedules nothing further.
     */
    private void requestPullRetry(long uid) {
        sendPullMessage(uid, 1);
    }

    /**
     * The message is dropped when the user changed while the network task ran; otherwise it is
     * posted without delay.
     */
    private void sendPullMessage(long uid, int ver) {
        synchronized (lock) {
            if (userId != uid) {
                return;
            }
            Message message = new Message();
            message.what = 3;
            message.obj = Long.valueOf(userId);
            message.arg2 = ver;
            pushHandler.sendMessage(message);
        }
    }

    private void sendStopMessage(long uid) {
        synchronized (lock) {
            if (userId != uid) {
                return;
            }
            Message message = new Message();
            message.what = 2;
            message.obj = Long.valueOf(userId);
            pushHandler.sendMessage(message);
        }
    }

    /**
     * The pull runs on TaskExecutor, and every listener is told whether a result came back. A
     * periodic pull schedules the next pull even when the result is null.
     */
    private void pullPushMessages(final long uid, final boolean once) {
        try {
            TaskExecutor.getInstance().execute(new Runnable() {
                public void run() {
                    PullTask task = new PullTask(MessagePusher.this.getDeviceUuid());
                    PullResult result = task.execute();
                    MessagePusher.this.notifyPushStatus(result != null);
                    if (result != null) {
                        MessagePusher.this.handlePullResult(result, once);
                    }
                    if (!once) {
                        MessagePusher.this.checkNextPull(uid);
                    }
                }
            });
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    /**
     * Results for a user other than the current one are dropped. When hasMore is set, a follow-up
     * pull is queued while the budget lasts, and otherwise only after a periodic pull. For
     * example, after a first check the budget is 5, so a run of hasMore replies gets five
     * follow-up pulls (5→0); the sixth follow-up with hasMore queues none.
     */
    private void handlePullResult(PullResult result, boolean once) {
        if (result == null) {
            return;
        }
        if (result.getData() == null) {
            return;
        }
        ArrayList<PendingMessage> items;
        synchronized (lock) {
            if (result.getData().userId != userId) {
                return;
            }
            if (result.hasMore()) {
                boolean retry = false;
                if (retryCount > 0) {
                    retryCount -= 1;
                    retry = true;
                } else if (!once) {
                    retry = true;
                }

                if (retry) {
                    requestPullRetry(userId);
                }
            }
        }
        // Delivery happens after the scheduling lock is released.
        if (!result.hasMessages()) {
            return;
        }
        items = new ArrayList();

        HashMap<PushRegistration,ArrayList<PushMessage>> pushMessageHashMap = new HashMap();
        // Items with an unknown type or with no registered listener are skipped. They are
        // collected under the callbacks monitor and grouped per type so listeners are only called
        // after it is released.
        for (PullResult.PullItem item : result.getData().items) {
            synchronized (callbacks) {
                if (!typesByName.containsKey(item.type)) {
                    continue;
                }
                PushRegistration t = (PushRegistration) typesByName.get(item.type);
                if (!callbacks.containsKey(t)) {
                    continue;
                }
                items.add(new PendingMessage(callbacks.get(t), item));
                if (!pushMessageHashMap.containsKey(t)) {
                    pushMessageHashMap.put(t,new ArrayList<PushMessage>());
                }
                pushMessageHashMap.get(t).add(new PushMessage(item.messageId, item.content));
            }
        }

        // Each item first goes to its listener one by one, in server order, through the listener
        // captured during collection. A RemoteException is printed and the remaining items are
        // still delivered.
        for (PendingMessage pending : items) {
            try {
                pending.callback.onPushEvent(pending.item.messageId, pending.item.content);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // Each type's batch then goes to the listener registered now, so a type unregistered in
        // between receives single items but no batch.
        for (PushRegistration regis: pushMessageHashMap.keySet()) {
            IMessageListener callback;
            synchronized (callbacks) {
                if (!callbacks.containsKey(regis)) {
                    continue;
                }
                callback = callbacks.get(regis);
            }
            PushMessage[] events = pushMessageHashMap.get(regis).toArray(new PushMessage[0]);
            try {
                callback.onMessagesReceived(events);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clearing nextPullPending here lets later setCustomPullInterval calls reschedule.
     */
    private void checkNextPull(long uid) {
        if (DebugLog.isDebug) {
            DebugLog.debug("dev_fb", "checkNextPull");
        }
        synchronized (lock) {
            nextPullPending = false;
            scheduleNextPull(uid);
        }
    }

    /**
     * Callers hold lock; it does nothing when the user changed.
     */
    private void scheduleNextPull(long uid) {
        if (userId != uid) {
            return;
        }
        Message message = new Message();
        message.what = 3;
        message.obj = Long.valueOf(userId);
        message.arg2 = 0;
        pushHandler.sendMessageDelayed(message, pullInterval);
    }

    /**
     * Listeners are copied under the monitor and called outside it; a listener registered for
     * several types is called once per type.
     */
    private void notifyPushStatus(boolean success) {
        ArrayList<IMessageListener> callbacks1 = new ArrayList();
        synchronized (callbacks) {
            callbacks1.addAll(callbacks.values());
        }
        for (IMessageListener callback : callbacks1) {
            try {
                callback.onPushSwitch(success);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Pairs an item with the listener found at collection time, so later unregistration does not
     * affect single-item delivery.
     */
    private static class PendingMessage {
        IMessageListener callback;
        PullResult.PullItem item;

        PendingMessage(IMessageListener callback, PullResult.PullItem item) {
            this.callback = callback;
            this.item = item;
        }
    }

    /**
     * Assigned in the constructor; every method that posts or removes messages depends on it.
     */
    private PushHandler pushHandler;

    private class PushHandler extends Handler {
        public PushHandler(Looper looper) {
            super(looper);
        }

        // 1: first status check, 2: repeated status check, 3: pull; obj carries the user id
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    handleCheckStart((Long) msg.obj);
                    break;
                case 2:
                    handleCheckRetry((Long) msg.obj);
                    break;
                case 3:
                    // A non-zero arg2 marks a single follow-up pull; codes other than 1 to 3 are
                    // ignored.
                    boolean once = msg.arg2 != 0;
                    handlePull((Long) msg.obj, once);
                    break;
                default:
            }
        }
    }
}
