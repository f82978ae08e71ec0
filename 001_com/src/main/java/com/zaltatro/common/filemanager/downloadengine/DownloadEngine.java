package com.zaltatro.common.filemanager.downloadengine;

import android.text.TextUtils;

import com.zaltatro.common.filemanager.downloadengine.b.MediaStoreWriter;
import com.zaltatro.common.filemanager.downloadengine.d.EngineInputStream;
import com.zaltatro.common.filemanager.downloadengine.entity.DownloadState;
import com.zaltatro.common.filemanager.downloadengine.http.DownloadManager;
import com.zaltatro.common.utils.FileUtils;

import org.apache.http.Header;
import org.apache.http.HttpHost;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The download engine behind the file jobs. Each file, keyed by its file id, is fetched over HTTP
 * by the http DownloadManager into its tmp path; on success it is moved to the target that its
 * option names. Progress and state reach the jobs' callback keyed the same way. This engine has
 * no P2P transport, so it never reports P2P as enabled. A file can also be read while it is
 * fetched, through the stream that openStream gives.
 */
public class DownloadEngine implements Engine {
    private static final int THREADS = 3;

    private final HashMap<String, Task> tasks = new HashMap<>();
    private final HashMap<Long, String> streams = new HashMap<>();
    private long lastStreamHandle;
    private final ThreadPoolExecutor executor;
    private final DownloadManager manager;
    private final Engine.TaskCallback callback;
    private volatile boolean running = true;

    private String downloadDir;
    private boolean proxyEnabled;
    private String defaultProxyHost;
    private int defaultProxyPort;
    private String unicomProxyHost;
    private int unicomProxyPort;

    private static class Task {
        DownloadFileInfo info;
        DownloadOption option;
        DownloadState state = DownloadState.FILE_DOWNLOAD_STATE_STOP;
        /** Where the finished file was moved to; null while it is at its tmp path. */
        String movedTo;
    }

    public DownloadEngine(Engine.TaskCallback callback) {
        this.callback = callback;
        executor = new ThreadPoolExecutor(THREADS, THREADS, 60, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
        executor.allowCoreThreadTimeOut(true);
        manager = new DownloadManager(executor, new WorkerCallback(), new ProxySelector());
    }

    /** Registers or refreshes a file without starting it. */
    public void addFile(DownloadFileInfo info) {
        synchronized (tasks) {
            obtain(info.getKey()).info = info;
        }
    }

    /**
     * Starts the file. A file whose tmp copy is already complete (prefetch) is only moved to its
     * target. False when the engine is shut down.
     */
    public boolean start(DownloadFileInfo info, DownloadOption option) {
        if (!running) {
            return false;
        }
        final String key = info.getKey();
        synchronized (tasks) {
            Task task = obtain(key);
            task.info = info;
            task.option = option;
            task.state = DownloadState.FILE_DOWNLOAD_STATE_WAITING;
            task.movedTo = null;
        }
        if (info.isPrefetch()) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    DownloadStateInfo state = new DownloadStateInfo();
                    state.setKey(key);
                    state.setState(DownloadState.FILE_DOWNLOAD_STATE_SUCCEEDED.ordinal());
                    state.setError(0);
                    finish(key, state);
                }
            });
            return true;
        }
        return manager.submit(info);
    }

    public void updateOption(DownloadOption option, String key) {
        synchronized (tasks) {
            Task task = tasks.get(key);
            if (task != null) {
                task.option = option;
            }
        }
    }

    /**
     * Takes the file's new info. When its urls changed while it runs, the fetch restarts on them.
     */
    public void updateFile(DownloadFileInfo info, boolean urlChanged) {
        boolean restart;
        synchronized (tasks) {
            Task task = obtain(info.getKey());
            task.info = info;
            restart = urlChanged && isActive(task.state);
        }
        if (restart && running) {
            manager.submit(info);
        }
    }

    /** Stops the file's fetch; the error code is the job's reason and needs no report back. */
    public void stop(String key, int errorCode) {
        manager.cancel(key);
        synchronized (tasks) {
            Task task = tasks.get(key);
            if (task != null) {
                task.state = DownloadState.FILE_DOWNLOAD_STATE_STOP;
            }
        }
    }

    public void stopTask(String key) {
        stop(key, 0);
    }

    /** Stops the file of this id and forgets it. */
    public void cancel(long id) {
        String key = String.valueOf(id);
        manager.cancel(key);
        synchronized (tasks) {
            tasks.remove(key);
        }
    }

    public boolean isP2PEnabled() {
        return false;
    }

    public void setBitrate(String key, int bitrate) {
        synchronized (tasks) {
            Task task = tasks.get(key);
            if (task != null && task.info != null) {
                task.info.setBitrate(bitrate);
            }
        }
    }

    /** Sets the file's expected size in bytes, as a stream's reader learned it. */
    public void setTaskSize(String key, long size) {
        synchronized (tasks) {
            Task task = tasks.get(key);
            if (task != null && task.info != null) {
                task.info.setFileSize(size);
            }
        }
    }

    /**
     * The byte ranges of the file that are on disk, as {start, end} pairs. The http workers write
     * from the start on, so there is at most one, {0, bytes written}; a file this engine does not
     * know is measured at path.
     */
    public long[] getTaskRanges(String key, String path) {
        long size = getDownloadedSize(key);
        if (size == 0 && !TextUtils.isEmpty(path)) {
            File file = new File(path);
            size = file.isFile() ? file.length() : 0;
        }
        return size > 0 ? new long[]{0, size} : new long[0];
    }

    /** The bytes of the file that are on disk at its tmp path, or where it was moved to. */
    public long getDownloadedSize(String key) {
        String path = null;
        synchronized (tasks) {
            Task task = tasks.get(key);
            if (task != null && task.info != null) {
                path = task.movedTo != null ? task.movedTo : task.info.getFilePath();
            }
        }
        if (TextUtils.isEmpty(path)) {
            return 0;
        }
        File file = new File(path);
        return file.isFile() ? file.length() : 0;
    }

    /** A one-line description of the file's task for the job's logs. */
    public String getInfo(String key) {
        synchronized (tasks) {
            Task task = tasks.get(key);
            if (task == null || task.info == null) {
                return "";
            }
            String[] urls = task.info.getUrls();
            return "key=" + key + ", state=" + task.state + ", size=" + task.info.getFileSize()
                    + ", path=" + task.info.getFilePath()
                    + ", url=" + (urls != null && urls.length > 0 ? urls[0] : "")
                    + ", target=" + (task.option != null ? task.option.getTargetPath() : null);
        }
    }

    /** The id of the file kept at path, as tmp or target path; 0 when none is. */
    public long findIdByPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return 0;
        }
        synchronized (tasks) {
            for (Task task : tasks.values()) {
                if (task.info == null) {
                    continue;
                }
                if (path.equals(task.info.getFilePath())
                        || (task.option != null && path.equals(task.option.getTargetPath()))) {
                    try {
                        return Long.parseLong(task.info.getKey());
                    } catch (NumberFormatException e) {
                        return 0;
                    }
                }
            }
        }
        return 0;
    }

    /** The DownloadState ordinal of the file fetched from url; -1 when no file uses it. */
    public int queryState(String key, String url) {
        synchronized (tasks) {
            if (!TextUtils.isEmpty(key) && tasks.containsKey(key)) {
                return tasks.get(key).state.ordinal();
            }
            if (TextUtils.isEmpty(url)) {
                return -1;
            }
            for (Task task : tasks.values()) {
                String[] urls = task.info != null ? task.info.getUrls() : null;
                if (urls != null) {
                    for (String u : urls) {
                        if (url.equals(u)) {
                            return task.state.ordinal();
                        }
                    }
                }
            }
        }
        return -1;
    }

    /** A file path in the download directory for key, e.g. "dir/key.mp3"; "" without a directory. */
    public String getCachePath(String key, String url, long size, String ext) {
        if (TextUtils.isEmpty(downloadDir) || TextUtils.isEmpty(key)) {
            return "";
        }
        String name = TextUtils.isEmpty(ext) ? key : key + "." + ext;
        return new File(downloadDir, name).getAbsolutePath();
    }

    /**
     * A stream over the file of key, readable while it is still being fetched; null when the
     * engine knows no such file.
     */
    public EngineInputStream openStream(String key) throws IOException {
        synchronized (tasks) {
            if (!tasks.containsKey(key)) {
                return null;
            }
            long handle = ++lastStreamHandle;
            streams.put(handle, key);
            return new EngineInputStream(handle, this);
        }
    }

    /**
     * Waits while the fetch has not yet reached position; 0 once the file ended there, -1 when the
     * stream is released, the file is gone or its fetch failed or stopped short of position.
     */
    @Override
    public int readStream(long handle, long position, byte[] buffer) {
        while (true) {
            String path;
            DownloadState state;
            synchronized (tasks) {
                String key = streams.get(handle);
                Task task = key != null ? tasks.get(key) : null;
                if (task == null || task.info == null) {
                    return -1;
                }
                path = task.movedTo != null ? task.movedTo : task.info.getFilePath();
                state = task.state;
            }
            File file = new File(path);
            long length = file.isFile() ? file.length() : 0;
            if (length > position) {
                try {
                    RandomAccessFile in = new RandomAccessFile(file, "r");
                    try {
                        in.seek(position);
                        return Math.max(0, in.read(buffer, 0, (int) Math.min(buffer.length, length - position)));
                    } finally {
                        in.close();
                    }
                } catch (IOException e) {
                    DownloadLog.debugThrowable(e);
                    return -1;
                }
            }
            if (state == DownloadState.FILE_DOWNLOAD_STATE_SUCCEEDED) {
                return 0;
            }
            if (!isActive(state)) {
                return -1;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return -1;
            }
        }
    }

    @Override
    public void releaseStream(long handle) {
        synchronized (tasks) {
            streams.remove(handle);
        }
    }

    public boolean isRunning() {
        return running;
    }

    public boolean isReady() {
        return running;
    }

    /**
     * Stops every fetch; each file that was waiting or downloading is reported stopped, so that
     * its job can start it again.
     */
    public void reset() {
        manager.cancelAll();
        ArrayList<String> stopped = new ArrayList<>();
        synchronized (tasks) {
            for (Map.Entry<String, Task> entry : tasks.entrySet()) {
                if (isActive(entry.getValue().state)) {
                    entry.getValue().state = DownloadState.FILE_DOWNLOAD_STATE_STOP;
                    stopped.add(entry.getKey());
                }
            }
        }
        for (String key : stopped) {
            DownloadStateInfo state = new DownloadStateInfo();
            state.setKey(key);
            state.setState(DownloadState.FILE_DOWNLOAD_STATE_STOP.ordinal());
            state.setError(0);
            callback.onDownloadState(key, state);
        }
    }

    /** Stops every fetch and the engine's threads; later starts are refused. */
    public void shutdown() {
        running = false;
        manager.cancelAll();
        executor.shutdown();
    }

    public void setDownloadDir(String directory) {
        this.downloadDir = directory;
    }

    public void setProxyEnabled(boolean enabled) {
        this.proxyEnabled = enabled;
    }

    public void setDefaultProxy(String host, int port) {
        this.defaultProxyHost = host;
        this.defaultProxyPort = port;
    }

    /**
     * Network type, carrier details and local addresses are what a P2P transport announces to its
     * peers; this HTTP engine has none, so it needs nothing of them.
     */
    public void setNetworkInfo(int netType, String netExtra, String localIps) {
    }

    /** P2P speeds and switches; this HTTP engine has no P2P transport to apply them to. */
    public void setP2pParam(P2PParam param) {
    }

    /** Tickets are what a P2P transport shows its seed servers; this HTTP engine has none to keep. */
    public void addTicket(String ticket) {
    }

    public void removeTicket(String ticket) {
    }

    /**
     * A start offset for the file's fetch. The http workers go on from the bytes already on disk,
     * so this engine needs no offset from outside.
     */
    public void setTaskOffset(String key, long offset) {
    }

    /**
     * Converting (decrypting) a kept file into dir with the extension is the native engine's work;
     * this HTTP engine converts none, so it gives no new path (null).
     */
    public String queryTask(String key, String dir, String ext) {
        return null;
    }

    /**
     * A transform (the player decoding a kept file into outPath, see FileTransformManager) is
     * started at the native engine's request and reports back here; this HTTP engine requests
     * none, so it has nothing to take from these reports.
     */
    public void onTransformCreated(long seq) {
    }

    public void onTransformProgress(String key, String outPath, int progress) {
    }

    public void onTransformFinish(String key, String outPath, boolean success, String message) {
    }

    /** Data blocks kept by key are the native engine's; this HTTP engine keeps none (-1). */
    public int writeData(String key, byte[] data) {
        return -1;
    }

    public int readData(String key, byte[] buffer) {
        return -1;
    }

    /** The file's task as the binder hands it on: key, sizes and path; null when none is known. */
    public DownloadTaskInfo getTaskInfo(String key) {
        String path;
        long size;
        synchronized (tasks) {
            Task task = tasks.get(key);
            if (task == null || task.info == null) {
                return null;
            }
            path = task.movedTo != null ? task.movedTo : task.info.getFilePath();
            size = task.info.getFileSize();
        }
        DownloadTaskInfo info = new DownloadTaskInfo();
        info.key = key;
        info.totalSize = size;
        info.downloadSize = getDownloadedSize(key);
        info.localPath = path;
        return info;
    }

    /**
     * The progress of a file the engine keeps, by its key or by a path it keeps the file at:
     * out[0] the file size and out[2] the bytes on disk. 0 when the file is known, -1 when not.
     */
    public int countInProgress(String key, long[] out) {
        String taskKey = key;
        synchronized (tasks) {
            if (TextUtils.isEmpty(key) || !tasks.containsKey(key)) {
                long id = findIdByPath(key);
                taskKey = id != 0 ? String.valueOf(id) : null;
            }
        }
        DownloadTaskInfo info = taskKey != null ? getTaskInfo(taskKey) : null;
        if (info == null || out == null || out.length < 3) {
            return -1;
        }
        out[0] = info.totalSize;
        out[2] = info.downloadSize;
        return 0;
    }

    /** The carrier's free-traffic proxy; an empty host clears it. */
    public void setUnicomProxy(String token, String host, int port, String networkType) {
        this.unicomProxyHost = host;
        this.unicomProxyPort = port;
    }

    private Task obtain(String key) {
        Task task = tasks.get(key);
        if (task == null) {
            task = new Task();
            tasks.put(key, task);
        }
        return task;
    }

    private static boolean isActive(DownloadState state) {
        return state == DownloadState.FILE_DOWNLOAD_STATE_WAITING
                || state == DownloadState.FILE_DOWNLOAD_STATE_DOWNLOADING;
    }

    /**
     * Moves a finished tmp file to its option's target before the success goes out; a failed move
     * is reported as error 133, as the job reports its own failed moves.
     */
    private void finish(String key, DownloadStateInfo state) {
        String tmpPath = null;
        String target = null;
        boolean mediaStore = false;
        synchronized (tasks) {
            Task task = tasks.get(key);
            if (task != null && task.info != null) {
                tmpPath = task.info.getFilePath();
                if (task.option != null) {
                    target = task.option.getTargetPath();
                    mediaStore = task.option.isMediaStore();
                }
            }
        }
        if (!TextUtils.isEmpty(target) && !target.equals(tmpPath)) {
            boolean moved = mediaStore ? writeToMediaStore(tmpPath, target)
                    : FileUtils.renameFile(tmpPath, target) || FileUtils.moveFile(tmpPath, target);
            if (moved) {
                state.setTargetPath(target);
                synchronized (tasks) {
                    Task task = tasks.get(key);
                    if (task != null && !mediaStore) {
                        task.movedTo = target;
                    }
                }
            } else {
                state.setState(DownloadState.FILE_DOWNLOAD_STATE_FAILED.ordinal());
                state.setError(133);
                state.setErrorDetail("Move [" + tmpPath + "] to [" + target + "] fail.");
            }
        }
        state.setLastDone(true);
        report(key, state);
    }

    /**
     * Copies the tmp file into a MediaStore item at target (a video for an mp4, else audio) and
     * deletes the tmp file; a failed copy removes the item again.
     */
    private static boolean writeToMediaStore(String tmpPath, String target) {
        MediaStoreWriter writer = MediaStoreWriter.create(
                target.toLowerCase().endsWith(".mp4") ? 2 : 1, target);
        if (writer == null) {
            return false;
        }
        boolean ok = false;
        FileInputStream in = null;
        try {
            in = new FileInputStream(tmpPath);
            byte[] buffer = new byte[16384];
            int read;
            ok = true;
            while (ok && (read = in.read(buffer)) != -1) {
                ok = writer.writeBytes(read == buffer.length ? buffer : Arrays.copyOf(buffer, read));
            }
        } catch (IOException e) {
            DownloadLog.debugThrowable(e);
            ok = false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
        if (ok) {
            writer.close();
            new File(tmpPath).delete();
        } else {
            writer.deleteItem();
        }
        return ok;
    }

    private void report(String key, DownloadStateInfo state) {
        synchronized (tasks) {
            Task task = tasks.get(key);
            if (task != null) {
                task.state = DownloadState.values()[state.getState()];
            }
        }
        callback.onDownloadState(key, state);
    }

    /** Hears the http workers and hands their reports on to the jobs' callback. */
    private class WorkerCallback implements Engine.TaskCallback {
        @Override
        public boolean needsRedownload(String path) {
            return callback.needsRedownload(path);
        }

        @Override
        public void onDownloadStatus(String key, DownloadStatusInfo status) {
            synchronized (tasks) {
                Task task = tasks.get(key);
                if (task != null) {
                    task.state = DownloadState.FILE_DOWNLOAD_STATE_DOWNLOADING;
                }
            }
            callback.onDownloadStatus(key, status);
        }

        @Override
        public void onDownloadState(String key, DownloadStateInfo state) {
            if (state.getState() == DownloadState.FILE_DOWNLOAD_STATE_SUCCEEDED.ordinal()) {
                finish(key, state);
            } else {
                report(key, state);
            }
        }
    }

    /** The carrier proxy while it is enabled and set, else the network's default proxy. */
    private class ProxySelector implements DownloadManager.ProxyProvider {
        @Override
        public HttpHost getProxy(String url) {
            if (proxyEnabled && !TextUtils.isEmpty(unicomProxyHost) && unicomProxyPort > 0) {
                return new HttpHost(unicomProxyHost, unicomProxyPort);
            }
            if (!TextUtils.isEmpty(defaultProxyHost) && defaultProxyPort > 0) {
                return new HttpHost(defaultProxyHost, defaultProxyPort);
            }
            return null;
        }

        @Override
        public Header[] getHeaders(String url) {
            return null;
        }
    }
}
