package com.zaltatro.common.utils;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zaltatro.common.constant.CommonConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Downloads single files (update packages, recommended apps) over HTTP in the background. A file
 * name that is an absolute path is written there, any other name into the download folder. When
 * an MD5 is given the finished file must match it. The callback hears, on the main thread, the
 * start, the progress in percent, and then exactly one of complete (with the file's path), error
 * (with a code) or stop (cancelled). Its key is "type_name".
 */
public final class DownloadManager {

    public static final int ERROR_NETWORK = 1;
    public static final int ERROR_HTTP = 2;
    public static final int ERROR_STORAGE = 3;
    public static final int ERROR_HASH = 4;

    /** Told how a download goes; every call comes on the main thread. */
    public interface DownloadCallback {
        void onStart(String key);

        void onProgress(String key, int progress);

        void onError(String key, int errorCode);

        void onStop(String key);

        void onComplete(String key, String filePath);
    }

    private static final DownloadManager INSTANCE = new DownloadManager();

    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final AtomicLong nextId = new AtomicLong(1);
    private final Map<Long, Task> tasks = new ConcurrentHashMap<Long, Task>();

    private DownloadManager() {
    }

    public static DownloadManager getInstance() {
        return INSTANCE;
    }

    /**
     * Starts downloading url into name; the task's id (for cancel) is returned, -1 when nothing
     * could be started.
     */
    public long download(int type, String name, String md5, String url, DownloadCallback callback) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(name)) {
            return -1;
        }
        File target = name.startsWith("/") ? new File(name) : new File(CommonConstants.DOWNLOAD_DIR, name);
        Task task = new Task(nextId.getAndIncrement(), type + "_" + name, url, md5, target, callback);
        tasks.put(task.id, task);
        executor.execute(task);
        return task.id;
    }

    /** Stops the task; its partial file is deleted and its callback hears onStop. */
    public void cancel(long taskId) {
        Task task = tasks.get(taskId);
        if (task != null) {
            task.cancelled = true;
        }
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    private final class Task implements Runnable {
        final long id;
        final String key;
        final String url;
        final String md5;
        final File target;
        final DownloadCallback callback;
        volatile boolean cancelled;

        Task(long id, String key, String url, String md5, File target, DownloadCallback callback) {
            this.id = id;
            this.key = key;
            this.url = url;
            this.md5 = md5;
            this.target = target;
            this.callback = callback;
        }

        @Override
        public void run() {
            try {
                notifyStart();
                File temp = new File(target.getPath() + ".tmp");
                int error = fetch(temp);
                if (cancelled) {
                    temp.delete();
                    notifyStop();
                } else if (error != 0) {
                    temp.delete();
                    notifyError(error);
                } else if (!TextUtils.isEmpty(md5) && !md5.equalsIgnoreCase(Md5Helper.md5(temp))) {
                    temp.delete();
                    notifyError(ERROR_HASH);
                } else {
                    target.delete();
                    if (!temp.renameTo(target)) {
                        temp.delete();
                        notifyError(ERROR_STORAGE);
                    } else {
                        notifyComplete();
                    }
                }
            } finally {
                tasks.remove(id);
            }
        }

        /** 0 when the whole body was written, else the error code. */
        private int fetch(File temp) {
            File dir = temp.getParentFile();
            if (dir != null && !dir.exists() && !dir.mkdirs()) {
                return ERROR_STORAGE;
            }
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(30000);
                int status = connection.getResponseCode();
                if (status / 100 != 2) {
                    return ERROR_HTTP;
                }
                long total = connection.getContentLength();
                InputStream in = connection.getInputStream();
                OutputStream out;
                try {
                    out = new FileOutputStream(temp);
                } catch (Exception e) {
                    in.close();
                    return ERROR_STORAGE;
                }
                try {
                    byte[] buf = new byte[16 * 1024];
                    long done = 0;
                    int lastPercent = -1;
                    int n;
                    while (!cancelled && (n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                        done += n;
                        if (total > 0) {
                            int percent = (int) (done * 100 / total);
                            if (percent != lastPercent) {
                                lastPercent = percent;
                                notifyProgress(percent);
                            }
                        }
                    }
                } finally {
                    out.close();
                    in.close();
                }
                return 0;
            } catch (java.io.IOException e) {
                return ERROR_NETWORK;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        private void notifyStart() {
            if (callback != null) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onStart(key);
                    }
                });
            }
        }

        private void notifyProgress(final int percent) {
            if (callback != null) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onProgress(key, percent);
                    }
                });
            }
        }

        private void notifyError(final int code) {
            if (callback != null) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(key, code);
                    }
                });
            }
        }

        private void notifyStop() {
            if (callback != null) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onStop(key);
                    }
                });
            }
        }

        private void notifyComplete() {
            if (callback != null) {
                final String path = target.getAbsolutePath();
                post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onComplete(key, path);
                    }
                });
            }
        }
    }
}
