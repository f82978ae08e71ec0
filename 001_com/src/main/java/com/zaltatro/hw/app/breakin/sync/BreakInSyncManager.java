/*
 * Queues break-in sync requests onto one background HandlerThread and passes results to registered
 * listeners. requestSync records the listener, lazily starts the thread and handler, keeps the
 * models in a static field and posts a single 1001 message. The handler turns that message into a
 * BreakInSyncThread and submits it to SyncDispatcher. The task later calls notifySyncStart and
 * notifySyncDone, and notifySyncDone empties the listener list, so each registration hears one
 * completion. All state is static; the instance from getInstance is only needed for isOtherUser.
 */
package com.zaltatro.hw.app.breakin.sync;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.database.breakin.BreakInDeviceEntity;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class BreakInSyncManager {
    /**
     * Volatile so that the double-checked creation in getInstance gives other threads a fully
     * built object.
     */
    private static volatile BreakInSyncManager instance;
    private static SyncHandler handler;
    private static HandlerThread handlerThread;
    /**
     * Guarded by the class monitor wherever it is touched; a listener added before a sync finishes
     * receives that sync's done callback.
     */
    private static List<SyncListener> listeners = new LinkedList<SyncListener>();
    /**
     * A zero-length array used only as the monitor for creating handlerThread.
     */
    static final Byte[] lock = new Byte[0];
    static boolean debug = false;
    /**
     * Models from the latest requestSync, read on the handler thread when the task is built;
     * because queued requests are removed before each send, the newest models win.
     */
    private static ArrayList<BreakInDeviceEntity.Model> pendingModels = null;

    public static BreakInSyncManager getInstance() {
        if (instance == null) {
            synchronized (BreakInSyncManager.class) {
                if (instance == null) {
                    instance = new BreakInSyncManager();
                }
            }
        }
        return instance;
    }

    private static void log(String message) {
        if (DebugLog.isDebug && debug) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("BreakInSyncManager-->log,");
            stringBuilder.append(message);
            DebugLog.log("BreakInSyncManager", stringBuilder.toString());
        }
    }

    /**
     * asyncCall is inverted into arg1 here and inverted back in handleMessage: asyncCall true
     * gives arg1 0, which the handler reads as true. While a message is being handled, the
     * listener instead gets an immediate onSyncStart and stays registered for the next
     * notifySyncDone.
     */
    public static void requestSync(SyncListener syncListener,
            boolean asyncCall, boolean isFullSync, int syncType,
            ArrayList<BreakInDeviceEntity.Model> models) {
        if (syncListener != null) {
            synchronized (BreakInSyncManager.class) {
                listeners.add(syncListener);
            }
        }
        ensureHandler();
        SyncHandler syncHandler = handler;
        if (syncHandler != null && !syncHandler.syncing) {
            pendingModels = models;
            Message msg = syncHandler.obtainMessage();
            msg.arg1 = !asyncCall ? 1 : 0;
            msg.what = 1001;
            Bundle bundle = new Bundle();
            bundle.putInt("option", syncType);
            bundle.putBoolean("isSyncAll", isFullSync);
            msg.setData(bundle);
            // Dropping earlier queued 1001 messages collapses a burst of requests into one pending
            // sync.
            handler.removeMessages(1001);
            handler.sendMessage(msg);
        } else if (syncListener != null) {
            syncListener.onSyncStart();
        }
    }

    /**
     * Calls every listener under the class lock, then clears the list, so a listener must register
     * again to hear the next result.
     */
    public static void notifySyncDone(int resultCode, boolean isFullSync) {
        synchronized (BreakInSyncManager.class) {
            log(new StringBuilder().append("notifySyncDone ").append(resultCode)
                    .append("\tmOnUpdateBreakInListenersSize")
                    .append(listeners.size()).toString());
            for (SyncListener syncListener : listeners) {
                if (syncListener != null) {
                    syncListener.onSyncDone(resultCode, isFullSync);
                }
            }
            listeners.clear();
            return;
        }
    }

    /**
     * Unlike notifySyncDone, this keeps the listeners registered so they still get the done
     * callback.
     */
    public static void notifySyncStart() {
        synchronized (BreakInSyncManager.class) {
            log(new StringBuilder().append("notifySyncStart ")
                    .append(listeners.size()).toString());
            for (SyncListener syncListener : listeners) {
                if (syncListener != null) {
                    syncListener.onSyncStart();
                }
            }
            return;
        }
    }

    /**
     * Creates the HandlerThread once under lock, then the handler on its looper; getLooper waits
     * until the started thread has prepared its looper. Exceptions are printed and swallowed,
     * which leaves handler null, and requestSync then skips posting.
     */
    private static void ensureHandler() {
        if (handlerThread == null) {
            synchronized (lock) {
                if (handlerThread == null) {
                    handlerThread = new HandlerThread(
                            "BreakInSyncManager-updateBreakIn");
                    handlerThread.start();
                }
            }
        }
        try {
            if (!handlerThread.isAlive())
                handlerThread.run();

            if (handler == null) {
                handler = new SyncHandler(handlerThread.getLooper());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True when userId differs from the current login; BreakInSyncThread uses this to drop tasks
     * created under an earlier login.
     */
    boolean isOtherUser(long userId) {
        return userId != UserVipHelper.getLoginUserId();
    }

    /**
     * Runs on handlerThread; syncing is true only while a request is turned into a task and
     * submitted, not while the task itself runs.
     */
    private static class SyncHandler extends Handler {
        private final Object syncLock = new Object();
        public boolean syncing = false;

        public SyncHandler(Looper looper) {
            super(looper);
        }

        public void handleMessage(Message message) {
            synchronized (syncLock) {
                if (message.what == 1001) {
                    syncing = true;
                    boolean isSyncAll = false;
                    // These defaults apply when the message carries no bundle: type 1 and not a
                    // full sync.
                    int syncType = 1;
                    Bundle bundle = message.getData();
                    if (bundle != null) {
                        syncType = bundle.getInt("option");
                        isSyncAll = bundle.getBoolean("isSyncAll");
                    }

                    // arg1 0 means the caller asked for asyncCall, so the task sends start and
                    // done callbacks.
                    BreakInSyncThread sync = new BreakInSyncThread(
                            message.arg1 == 0, isSyncAll, syncType,
                            pendingModels);
                    SyncDispatcher.getInstance().submit(1, sync);
                    syncing = false;
                }
            }
        }
    }

    /**
     * Both callbacks run on whichever thread calls notifySyncStart or notifySyncDone, while the
     * class lock is held.
     */
    public interface SyncListener {
        public abstract void onSyncDone(int resultCode, boolean isFullSync);

        public abstract void onSyncStart();
    }
}
