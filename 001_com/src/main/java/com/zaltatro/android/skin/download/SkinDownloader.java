/*
 * Downloads skin files over HTTP on one thread per task, tracks their percent progress and reports
 * start, progress, success and errors to registered listeners. download() checks network, storage
 * and URL, registers the task path in the ProgressStore, and starts a DownloadThread. That thread
 * runs SkinDownloadProtocol through a RequestExecutor2 and retries once with the backup URL.
 * handleStream() writes the body to the temp file, then renames it to the final path and writes
 * the info JSON. The task path is the key shared by the progress store, the thread table and
 * cancelAll(). Streaming threads read the volatile cancelled flag to stop writing and to skip
 * listener calls.
 */
package com.zaltatro.android.skin.download;

import android.text.TextUtils;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.bytecounter.TrafficCounter;
import com.zaltatro.android.skin.entity.SkinDownloadTask;
import com.zaltatro.android.skin.utils.ThemeJsonParser;
import com.zaltatro.common.network.BaseRequestClient;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.BaseProtocol;
import com.zaltatro.common.statistics.request.ErrorClassifier;
import com.zaltatro.common.utils.CursorUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileHelper2;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.TaskExecutor;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Hashtable;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

public class SkinDownloader {

    /**
     * Volatile so the double-checked creation in getInstance() publishes a fully built object to
     * other threads.
     */
    private static volatile SkinDownloader instance;
    /**
     * Zero-length array used only as the monitor that guards the listener list in add, remove and
     * every notify loop.
     */
    private byte[] lock = new byte[0];
    private volatile boolean cancelled;// 是否取消
    private ArrayList<DownloadListener2> listeners = null;// 监听器列表
    private ProgressStore progressStore;
    /**
     * Holds running download threads keyed by task path. handleStream removes its own entry when
     * it finishes, and cancelAll walks the keys.
     */
    private Hashtable<String, DownloadThread> downloadThreads;

    public static SkinDownloader getInstance() {
        if (instance == null) {
            synchronized (SkinDownloader.class) {
                if (instance == null) {
                    instance = new SkinDownloader(new ProgressStore());
                }
            }
        }
        return instance;
    }

    public SkinDownloader(ProgressStore progressStore) {
        downloadThreads = new Hashtable<>();
        listeners = new ArrayList<>(0);
        this.progressStore = progressStore;
    }

    public void addListener(DownloadListener2 listener) {
        synchronized (lock) {
            // Duplicates are ignored, so a listener registered twice is still called once per
            // event.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeListener(DownloadListener2 listener) {
        synchronized (lock) {
            listeners.remove(listener);
        }
    }

    public void download(final SkinDownloadTask task) {
        // A path still in the progress store marks a download in flight, so a second request for
        // it is ignored without any listener call.
        if (progressStore.contains(task.getPath())) {
            return;
        }

        // onStart fires before the checks, so listeners may get onError right after it: status 2
        // for no network, 1 for SD card, 3 for no usable URL.
        notifyStart(task);
        if (!DisplayUtils.isNetworkAvailable()) {
            notifyError(task, 2, 0);//网络不可用
            return;
        }

        if (!DisplayUtils.hasSDCard()) {
            notifyError(task, 1, 0);//SDCard状态异常
            return;
        }

        // The URL must end with ".ks". If it does not, the backup URL is
        // used instead; if neither qualifies, status 3 is sent.
        if (isInvalidName(task.getUrl())) {
            if (isInvalidName(task.getBackupUrl())) {
                notifyError(task, 3, 0);
                return;
            } else {
                // Replacing the URL on the task also changes what SkinDownloadProtocol requests,
                // because it reads the task's URL on each call.
                task.setUrl(task.getBackupUrl());
            }
        }

        // The temp file is created before the request. handleStream opens it with append off, so
        // any earlier contents are replaced.
        FileUtils.createFile(task.getTempPath(), 1);

        final RequestExecutor2
                requestExecutor = RequestExecutor2.create();
        // The path is registered only after all checks pass, so an early error leaves no entry
        // that would block a later download() of the same path.
        progressStore.register(task.getPath());
        DownloadThread thread = new DownloadThread(new Runnable() {
            @Override
            public void run() {
                SkinDownloadProtocol protocol = new SkinDownloadProtocol(task);
                SkinDownloadProtocol protocol_2 = null;
                try {
                    // The protocol serves as both the request description and the stream handler,
                    // so a successful call finishes inside handleStream.
                    requestExecutor.execute(protocol, protocol);
                } catch (Exception e) {
                    e.printStackTrace();
                    int errType = ErrorClassifier.classify(e);
                    // After a first failure, the download is retried once with the backup URL.
                    // Without a backup URL it fails at once.
                    if (!TextUtils.isEmpty(task.getBackupUrl())) {
                        task.setUrl(task.getBackupUrl());
                        protocol_2 = new SkinDownloadProtocol(task);
                    } else {
                        handleFailure(protocol.getSkinId(), task.getTempPath(), errType);
                    }
                }
                // protocol_2 is non-null only when the first attempt threw and a backup URL
                // exists; otherwise the thread ends here.
                if (protocol_2 != null) {
                    try {
                        if (DebugLog.isDebug)
                            DebugLog.error("SkinBgDownloader", "retry to download skin file!");
                        FileUtils.createFile(task.getTempPath(), 1);
                        requestExecutor.execute(protocol_2, protocol_2);
                    } catch (Exception e) {
                        e.printStackTrace();
                        int errType = ErrorClassifier.classify(e);
                        // protocol and protocol_2 wrap the same task, so this id is the task path
                        // either way.
                        handleFailure(protocol.getSkinId(), task.getTempPath(), errType);
                    }
                }
            }

            // Drops the progress entry and the temp file. onError is sent only when
            // task.isNotifyListeners() is true and cancelAll has not run.
            private void handleFailure(String id, String tempFile, int errType) {
                progressStore.remove(id);
                FileUtils.deleteFile(tempFile);
                if (task.isNotifyListeners() && !cancelled) {
                    notifyError(task, 1, errType);
                }
            }
        }, requestExecutor);
        // Stored under the task path so cancelAll() can reach the thread and, through it, the
        // request executor.
        downloadThreads.put(task.getPath(), thread);
        thread.start();
    }

    /**
     * 判断文件名是否无效
     * 有效的文件名格式为：（.ks）
     */
    private boolean isInvalidName(String filename) {
        if (TextUtils.isEmpty(filename))
            return true;

        return !filename.endsWith(".ks");
    }

    public void clearProgress() {
        if (this.progressStore != null)
            this.progressStore.clear();
    }

    /**
     * Only drops the static reference. Running threads and listeners on the old object are
     * untouched, and the next getInstance() builds a new one with an empty ProgressStore.
     */
    public static void releaseInstance() {
        if (instance != null) {
            instance = null;
        }
    }

    /**
     * Adapts a SkinDownloadTask to the request client: a GET on the task URL where any 2xx is
     * accepted and the body goes to handleStream.
     */
    class SkinDownloadProtocol extends BaseProtocol implements BaseRequestClient.ResponseHandler,
            BaseRequestClient.StreamHandler {
        private SkinDownloadTask skin;

        public SkinDownloadProtocol(SkinDownloadTask skin1) {
            this.skin = skin1;
        }

        /**
         * Every content type and header set is accepted, and any 2xx response body is
         * streamed to the temp file.
         */
        @Override
        public boolean checkResponse(String arg1) {
            return true;
        }

        @Override
        public boolean checkHeaders(Header[] arg1) {
            return true;
        }

        @Override
        public boolean checkStatusCode(int arg1) {
            return arg1 >= 200 && arg1 < 300;
        }

        @Override
        public String getMethod() {
            return "GET";
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            return null;
        }

        @Override
        public String getUrl() {
            return this.skin.getUrl();
        }

        @Override
        public String getGetRequestParams() {
            // The task's URL is returned from its "?" on, e.g. "a.ks?v=2" gives "?v=2", and ""
            // when there is no "?".
            String arg1 = this.skin.getUrl();
            if (!TextUtils.isEmpty(arg1)) {
                int position = arg1.indexOf("?");
                return position >= 0 ? arg1.substring(position) : "";
            }
            return "";
        }

        public String getSkinId() {
            return this.skin.getPath();
        }

        @Override
        public String getRequestModuleName() {
            return "Skin";
        }

        /**
         * @param is:           服务器返回的输入流
         * @param serverLen     服务器返回的数据大小
         * @param callBack      读取进度回调
         * @throws Exception
         */
        @Override
        public void handleStream(InputStream is, long serverLen,
                                 BaseRequestClient.ProgressCallback callBack) throws Exception {

            // Without a server length, progress is measured against 30 KiB and capped at 100. For
            // example, 15360 bytes read gives 50, and anything from 30720 up gives 100.
            long len = serverLen;
            if (len <= 0)
                len = 30 * 1024;

            FileHelper2 file = new FileHelper2(this.skin.getTempPath());
            FileOutputStream fos = null;
            try {
                byte[] bytes = new byte[4096];
                fos = new FileOutputStream(file, false);
                int readLen = 0;
                int nRead;
                while ((nRead = is.read(bytes)) != -1) {
                    readLen += nRead;
                    if (callBack != null)
                        callBack.onProgress(nRead);
                    if (DebugLog.isDebug)
                        DebugLog.log("PanBC-handlerStream", "haveRead:" + readLen + ",tempSize:" + len);
                    // Bytes are written only while the temp file exists. Once cancelAll() has set
                    // the flag, the partial file is deleted and reading stops.
                    if (file.exists()) {
                        if (cancelled) {
                            FileUtils.delete(file);
                            break;
                        } else {
                            fos.write(bytes, 0, nRead);
                            // readLen * 100L multiplies in long so the product cannot overflow
                            // int, e.g. 2048 of 8192 bytes gives 25.
                            int progress = (int) Math.min(readLen * 100L / len, 100);
                            TrafficCounter.add(nRead);
                            progressStore.setProgress(this.skin.getPath(), progress);
                            if (this.skin.isNotifyListeners())
                                notifyRefresh();
                        }
                    }
                }
                fos.flush();
                // 服务器未返回大小时不校验长度
                if (!cancelled && (serverLen <= 0 || readLen == len)) {
                    // Any earlier file at the final path is removed before the temp file is
                    // renamed onto it, then the info JSON is written to the task's info path.
                    FileUtils.deleteFile(this.skin.getPath());
                    FileUtils.renameFile(skin.getTempPath(), this.skin.getPath());
                    ThemeJsonParser.writeTextFile(this.skin.getInfoJson(), this.skin.getInfoFilePath());
                    if (this.skin.isNotifyListeners() && !cancelled) {
                        notifyRefresh();
                        notifySuccess(skin);
                    }
                } else {
                    FileUtils.deleteFile(skin.getTempPath());
                    if (this.skin.isNotifyListeners() && !cancelled) {
                        notifyError(skin, 3, 0);
                    }
                }
                // Both entries are cleared on success, mismatch and cancel alike, which lets
                // download() accept the same path again.
                progressStore.remove(this.skin.getPath());
                downloadThreads.remove(this.skin.getPath());

                return;
            } catch (Exception e) {
                // Rethrown so the download thread sees the failure and either retries with the
                // backup URL or reports it.
                throw e;
            } finally {
                // Both streams are closed on every exit, including the early return and a rethrow.
                CursorUtils.closeQuietly(is);
                CursorUtils.closeQuietly(fos);
            }

        }

    }

    /**
     * Status values used here: 1 for SD card or failed download, 2 for no network, 3 for bad URL
     * or length mismatch.
     */
    public interface DownloadListener2 {
        void onStart(SkinDownloadTask task);

        void refresh();

        void onError(SkinDownloadTask task, int status, int errType);

        void notifySuccess(SkinDownloadTask item);
    }

    public void onDestroy() {

    }

    public ProgressStore getProgressStore() {
        return progressStore;
    }

    /**
     * Every notify method calls listeners while holding lock, on the thread that raised the event.
     * That is the caller of download() for onStart and the early errors, and a download thread for
     * the rest.
     */
    private void notifyRefresh() {
        synchronized (lock) {
            for (int i = 0; i < listeners.size(); i++) {
                if (listeners.get(i) != null) {
                    listeners.get(i).refresh();
                }
            }
        }
    }

    private void notifySuccess(SkinDownloadTask task1) {
        synchronized (lock) {
            for (int i = 0; i < listeners.size(); i++) {
                if (listeners.get(i) != null) {
                    listeners.get(i).notifySuccess(task1);
                }
            }
        }
    }

    private void notifyStart(SkinDownloadTask item) {
        synchronized (lock) {
            for (int i = 0; i < listeners.size(); i++) {
                if (listeners.get(i) != null)
                    listeners.get(i).onStart(item);
            }
        }
    }

    private void notifyError(SkinDownloadTask task, int status, int errTypeRes) {
        synchronized (lock) {
            for (int i = 0; i < listeners.size(); i++) {
                if (listeners.get(i) != null) {
                    listeners.get(i).onError(task, status, errTypeRes);
                }
            }
        }
    }

    /**
     * Sets cancelled first so streaming threads stop writing at their next read. Then, for each
     * tracked path, it deletes the path's ".tmp" file, drops its progress and releases its request
     * executor on a TaskExecutor thread. The key set is copied first because handleStream may
     * remove entries while this loop runs.
     */
    public void cancelAll() {
        cancelled = true;
        if (!downloadThreads.isEmpty()) {
            try {
                for (final String key : new ArrayList<String>(downloadThreads.keySet())) {
                    final DownloadThread thread = downloadThreads.get(key);
                    if (thread == null) {
                        continue;
                    }
                    TaskExecutor.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            FileUtils.deleteFile(key + ".tmp");
                            progressStore.remove(key);
                            thread.cancel();
                        }
                    });
                }
            } catch (ConcurrentModificationException e) {
                e.printStackTrace();
            }
        }
    }
}
