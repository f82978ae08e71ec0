/*
 * Fans download callbacks out to listeners grouped by queue key. In the foreground process,
 * registerDownloadListener wraps the listener in a ListenerProxy binder stub and gives it to
 * DownloadFacade, with nothing stored locally. In every other case, one shared CallbackDispatcher
 * is registered with FileManager for the key, and the listener joins one of two static maps. The
 * dispatcher looks up both maps by the info's queue key and forwards each event to each listener.
 * All map access holds the class lock, while the list iteration runs outside it.
 */
package com.zaltatro.common.filemanager.download;

import android.os.IBinder;
import android.os.RemoteException;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.filemanager.DownloadListener2;
import com.zaltatro.common.filemanager.FileManager;
import com.zaltatro.common.filemanager.entity.KGDownloadingInfo;
import com.zaltatro.common.filemanager.service.util.DownloadFacade;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DownloadListenerRegistry {
    private static final String TAG = "a";
    /**
     * Created lazily in ensureCallbackRegistered and shared by all keys.
     */
    private static DownloadListener2 sharedCallback;
    /**
     * Both maps get both kinds of event, because each dispatcher callback forwards to both. The
     * split only records which method registered the listener.
     */
    private static HashMap<String, List<DownloadListener2>> progressListeners = new HashMap<>();
    private static HashMap<String, List<DownloadListener2>> stateListeners = new HashMap<>();

    /**
     * Runs under the class lock, the same lock the dispatcher takes for its map lookups. A
     * listener already in the key's list is not added again, so a repeated registration is
     * delivered once.
     */
    private static synchronized void addListener(HashMap<String, List<DownloadListener2>> listenersByKey, String key, DownloadListener2 listener) {
        List<DownloadListener2> list;
        if (!listenersByKey.containsKey(key)) {
            // CopyOnWriteArrayList lets the dispatcher iterate a snapshot after releasing the lock
            // while other threads keep adding listeners.
            list = new CopyOnWriteArrayList<>();
            list.add(listener);
            listenersByKey.put(key, list);
            return;
        }
        List<DownloadListener2> listeners = listenersByKey.get(key);
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void registerDownloadListener(String key, DownloadListener2 listener) {
        if (KGCommonApplication.isForeProcess()) {
            DownloadFacade.registerPathCallback(key, new ListenerProxy(listener));
            return;
        }
        ensureCallbackRegistered(key);
        addListener(progressListeners, key, listener);
    }

    /**
     * Unlike registerDownloadListener, this has no foreground-process branch.
     */
    public static void registerTaskListener(String key, DownloadListener2 listener) {
        ensureCallbackRegistered(key);
        addListener(stateListeners, key, listener);
    }

    private static synchronized void ensureCallbackRegistered(String key) {
        if (sharedCallback == null) {
            sharedCallback = new CallbackDispatcher();
        }
        // Called on every registration, including keys that are already registered, always with
        // the same dispatcher instance.
        FileManager.getInstance().registerCallbackByQueue(key, sharedCallback, false);
    }

    private static class CallbackDispatcher implements DownloadListener2 {
        /**
         * Only the map lookup is locked. Null listeners are skipped, and a RemoteException from
         * one listener ends the loop and reaches the caller.
         */
        public void dispatchProgress(HashMap<String, List<DownloadListener2>> listenersByKey, long j, KGDownloadingInfo info) throws RemoteException {
            if (listenersByKey == null || info == null) {
                return;
            }
            List<DownloadListener2> list;
            synchronized (DownloadListenerRegistry.class) {
                list = listenersByKey.get(info.getQueueKey());
            }
            if (list == null) {
                return;
            }
            for (DownloadListener2 listener : list) {
                if (listener != null) {
                    listener.onProgressChanged(j, info);
                }
            }
        }

        public void dispatchState(HashMap<String, List<DownloadListener2>> listenersByKey, long j, KGDownloadingInfo info, int i) throws RemoteException {
            if (listenersByKey == null || info == null) {
                return;
            }
            List<DownloadListener2> list;
            synchronized (DownloadListenerRegistry.class) {
                list = listenersByKey.get(info.getQueueKey());
            }
            if (list == null) {
                return;
            }
            for (DownloadListener2 listener : list) {
                if (listener != null) {
                    listener.onStateChanged(j, info, i);
                }
            }
        }

        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void onProgressChanged(long j, KGDownloadingInfo kGDownloadingInfo) throws RemoteException {
            // A listener registered for the same key through both methods is called twice for each
            // event.
            dispatchProgress(DownloadListenerRegistry.progressListeners, j, kGDownloadingInfo);
            dispatchProgress(DownloadListenerRegistry.stateListeners, j, kGDownloadingInfo);
        }

        @Override
        public void onStateChanged(long j, KGDownloadingInfo kGDownloadingInfo, int i) throws RemoteException {
            dispatchState(DownloadListenerRegistry.progressListeners, j, kGDownloadingInfo, i);
            dispatchState(DownloadListenerRegistry.stateListeners, j, kGDownloadingInfo, i);
        }
    }

    /**
     * Wraps a plain DownloadListener2 in DownloadListenerStub so it can be given to
     * DownloadFacade. Calls are ignored when the delegate is null.
     */
    private static class ListenerProxy extends DownloadListener2.DownloadListenerStub {
        DownloadListener2 delegate;

        ListenerProxy(DownloadListener2 listener) {
            this.delegate = listener;
        }

        @Override
        public void onProgressChanged(long j, KGDownloadingInfo kGDownloadingInfo) throws RemoteException {
            if (this.delegate != null) {
                this.delegate.onProgressChanged(j, kGDownloadingInfo);
            }
        }

        @Override
        public void onStateChanged(long j, KGDownloadingInfo kGDownloadingInfo, int i) throws RemoteException {
            if (this.delegate != null) {
                this.delegate.onStateChanged(j, kGDownloadingInfo, i);
            }
        }
    }
}
