/*
 * Keeps one manager per queue key, created by getInstance and cached for the life of the process.
 * The constructor registers a ProgressRelay under that key with DownloadListenerRegistry.
 * createTask creates ResourceDownloadTasks bound to the key, makes this manager their permission
 * checker, and holds them weakly so the relay can forward callbacks to them. canDownload combines
 * a per-key result, cached until clearPickCache, with a live check that DownloadFacade's task
 * queue is empty.
 */
package com.zaltatro.common.filemanager.download;

import android.os.IBinder;
import android.os.RemoteException;

import com.zaltatro.common.app.AppFloatUtils;
import com.zaltatro.common.filemanager.DownloadListener2;
import com.zaltatro.common.filemanager.entity.KGDownloadingInfo;
import com.zaltatro.common.filemanager.service.util.DownloadFacade;
import com.zaltatro.common.utils.DebugLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class KeyedDownloadManager implements ResourceDownloadTask.PermissionChecker {
    public static final String TAG = "c";
    /**
     * Filled lazily. Entries are never removed, so each key keeps its manager and its
     * registration.
     */
    private static HashMap<String, KeyedDownloadManager> instances;
    /**
     * Shared by all managers, keyed by manager key, and guarded by its own monitor.
     */
    private static HashMap<String, Boolean> pickCache = new HashMap<>();
    private ProgressRelay listener;
    private String key;
    /**
     * Tasks the caller drops can be garbage-collected, and the relay then removes their
     * references.
     */
    private ArrayList<WeakReference<ResourceDownloadTask>> tasks;
    private NetworkTypeSource resourceTask = null;

    public interface NetworkTypeSource {
        int getNetworkType();
    }

    private KeyedDownloadManager(String str) {
        this.key = str;
        this.tasks = new ArrayList<>();
        this.listener = new ProgressRelay();
        // The constructor is private and only getInstance calls it, so each key registers its
        // relay once.
        DownloadListenerRegistry.registerDownloadListener(str, this.listener);
    }

    /**
     * Synchronized, so concurrent callers with the same key get the same instance.
     */
    public static synchronized KeyedDownloadManager getInstance(String str) {
        if (instances == null) {
            instances = new HashMap<>();
        }
        if (instances.containsKey(str)) {
            return instances.get(str);
        }
        KeyedDownloadManager keyedDownloadManager = new KeyedDownloadManager(str);
        instances.put(str, keyedDownloadManager);
        return keyedDownloadManager;
    }

    public ResourceDownloadTask createTask(String str) {
        ResourceDownloadTask create = ResourceDownloadTask.create(str, this.key);
        create.setPermissionChecker(this);
        WeakReference weakReference = new WeakReference(create);
        // Uses the same lock as the relay's iteration, so adding a task cannot disturb a callback
        // in progress.
        synchronized (this.tasks) {
            this.tasks.add(weakReference);
        }
        return create;
    }

    public void setTaskPriority(int i) {
        // Passes the value through to DownloadFacade.setHolderExtra together with this manager's
        // key.
        DownloadFacade.setHolderExtra(i, this.key);
    }

    /** Forwards download callbacks to the tasks still alive and drops collected ones. */
    class ProgressRelay implements DownloadListener2 {
        ProgressRelay() {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void onProgressChanged(long j, KGDownloadingInfo kGDownloadingInfo) throws RemoteException {
            synchronized (KeyedDownloadManager.this.tasks) {
                Iterator it = KeyedDownloadManager.this.tasks.iterator();
                while (it.hasNext()) {
                    WeakReference weakReference = (WeakReference) it.next();
                    ResourceDownloadTask resourceDownloadTask = (ResourceDownloadTask) weakReference.get();
                    if (resourceDownloadTask != null) {
                        resourceDownloadTask.onProgress(j, kGDownloadingInfo);
                    } else {
                        it.remove();
                    }
                }
            }
        }

        @Override
        public void onStateChanged(long j, KGDownloadingInfo kGDownloadingInfo, int i) throws RemoteException {
            synchronized (KeyedDownloadManager.this.tasks) {
                Iterator it = KeyedDownloadManager.this.tasks.iterator();
                while (it.hasNext()) {
                    WeakReference weakReference = (WeakReference) it.next();
                    ResourceDownloadTask resourceDownloadTask = (ResourceDownloadTask) weakReference.get();
                    if (resourceDownloadTask != null) {
                        resourceDownloadTask.onState(j, kGDownloadingInfo, i);
                    } else {
                        it.remove();
                    }
                }
            }
        }
    }

    /**
     * Only the first non-null source is kept, and later calls are ignored.
     */
    public void setResourceTask(NetworkTypeSource networkTypeSource) {
        if (this.resourceTask == null) {
            this.resourceTask = networkTypeSource;
        }
    }

    /**
     * The next canDownload call for any key computes its result again.
     */
    public static void clearPickCache() {
        synchronized (pickCache) {
            pickCache.clear();
        }
    }

    @Override
    public boolean canDownload() {
        synchronized (pickCache) {
            if (this.resourceTask != null && !pickCache.containsKey(this.key)) {
                pickCache.put(this.key, Boolean.valueOf(AppFloatUtils.checkFloat(this.resourceTask.getNetworkType())));
                if (DebugLog.isDebug) {
                    DebugLog.debug(TAG, this.key + " pick: " + String.valueOf(pickCache.get(this.key)));
                }
            }
            Boolean bool = pickCache.get(this.key);
            // With no cached entry (no source set), only the queue check decides. Queue emptiness
            // is checked fresh on every call and never cached.
            return (bool == null || bool.booleanValue()) && DownloadFacade.isTaskQueueEmpty();
        }
    }
}
