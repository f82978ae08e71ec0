/*
 * Keeps one DownloadWorker per task key in a map guarded by its own lock, and builds every worker
 * with the same executor, callback and ProxyProvider. submit, cancel and cancelAll all work inside
 * that lock. submit calls the synchronized worker start while holding it, so the lock order is map
 * first, then worker.
 */
package com.zaltatro.common.filemanager.downloadengine.http;

import com.zaltatro.common.filemanager.downloadengine.DownloadFileInfo;
import com.zaltatro.common.filemanager.downloadengine.Engine;

import java.util.HashMap;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.http.Header;
import org.apache.http.HttpHost;

public class DownloadManager {
    private final HashMap<String, DownloadWorker> tasks = new HashMap<String, DownloadWorker>();
    private ThreadPoolExecutor executor;
    private Engine.TaskCallback callback;
    private ProxyProvider proxyProvider;

    public DownloadManager(ThreadPoolExecutor executor, Engine.TaskCallback callback, ProxyProvider proxyProvider) {
        this.executor = executor;
        this.callback = callback;
        this.proxyProvider = proxyProvider;
    }

    public boolean submit(DownloadFileInfo fileInfo) {
        String key = fileInfo.getKey();
        synchronized (tasks) {
            DownloadWorker worker;
            // A second submit for a known key reuses its worker, whose start stops the earlier run
            // first. Workers stay mapped after finishing until cancel or cancelAll removes them.
            if (tasks.containsKey(key)) {
                worker = tasks.get(key);
            } else {
                worker = new DownloadWorker(executor, key, callback, proxyProvider);
                tasks.put(key, worker);
            }
            return worker.start(fileInfo);
        }
    }

    public void cancel(String key) {
        synchronized (tasks) {
            if (tasks.containsKey(key)) {
                DownloadWorker worker = tasks.get(key);
                worker.stop();
                tasks.remove(key);
            }
        }
    }

    public void cancelAll() {
        synchronized (tasks) {
            for (DownloadWorker worker : tasks.values()) {
                worker.stop();
            }
            tasks.clear();
        }
    }

    /**
     * Per-url hooks read by HttpFetcher: a null proxy means a direct connection, and null headers
     * add none.
     */
    public interface ProxyProvider {
        HttpHost getProxy(String url);

        Header[] getHeaders(String url);
    }
}
