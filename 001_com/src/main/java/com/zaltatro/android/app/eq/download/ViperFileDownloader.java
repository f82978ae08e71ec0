package com.zaltatro.android.app.eq.download;

import android.os.StatFs;
import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ThreadUtil2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Downloads effect files. A file is written to "path.tmp" and renamed to its path when complete,
 * the main address is tried first and the backup address after it. Listeners hear the address that
 * was used as the key of each report.
 */
public class ViperFileDownloader {

    /** Error codes: no network, not enough space, any other failure. */
    public static final int ERROR_NO_NETWORK = 1;
    public static final int ERROR_NO_SPACE = 2;
    public static final int ERROR_FAILED = 3;

    public interface DownloadErrorListener {
        void onProgress(String key, int progress);

        void onComplete(String key);

        void onErrorDetailed(String key, int errorCode);
    }

    private final AttachmentSource source;
    private final CopyOnWriteArrayList<DownloadErrorListener> listeners = new CopyOnWriteArrayList<DownloadErrorListener>();
    /** Free bytes that the target folder must have before a download starts. */
    private long sizeThreshold = 5 * 1024 * 1024;
    private volatile int generation;

    public ViperFileDownloader(AttachmentSource source) {
        this.source = source;
    }

    public void addListener(DownloadErrorListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(DownloadErrorListener listener) {
        listeners.remove(listener);
    }

    public void setSizeThreshold(long sizeThreshold) {
        this.sizeThreshold = sizeThreshold;
    }

    /** Stops the running downloads; they report nothing more. */
    public void cancelAll() {
        generation++;
    }

    public void download(String url, String backupUrl, String path, boolean notify) {
        startDownload(url, backupUrl, path, notify, false);
    }

    /**
     * Downloads in the background. With notify false the listeners hear nothing of it; with resume
     * true a partly written file at path is continued rather than started again.
     */
    public void startDownload(final String url, final String backupUrl, final String path,
                              final boolean notify, final boolean resume) {
        final String key = !TextUtils.isEmpty(url) ? url : backupUrl;
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(path) || source.isDownloading(key)) {
            return;
        }
        source.onDownloadStarted(key);
        final int startGeneration = generation;
        ThreadUtil2.execute(new Runnable() {
            @Override
            public void run() {
                String used = key;
                int error = check(path);
                if (error == 0) {
                    error = fetch(url, path, resume, notify, startGeneration);
                    if (error == ERROR_FAILED && !TextUtils.isEmpty(backupUrl) && !backupUrl.equals(url)) {
                        used = backupUrl;
                        error = fetch(backupUrl, path, resume, notify, startGeneration);
                    }
                }
                source.onDownloadEnded(key);
                if (!notify || startGeneration != generation) {
                    return;
                }
                for (DownloadErrorListener listener : listeners) {
                    if (error == 0) {
                        listener.onComplete(used);
                    } else {
                        listener.onErrorDetailed(used, error);
                    }
                }
            }
        });
    }

    private int check(String path) {
        if (!DisplayUtils.isNetworkAvailable(KGCommonApplication.getContext())) {
            return ERROR_NO_NETWORK;
        }
        File dir = new File(path).getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            return ERROR_FAILED;
        }
        if (sizeThreshold > 0 && dir != null && new StatFs(dir.getPath()).getAvailableBytes() < sizeThreshold) {
            return ERROR_NO_SPACE;
        }
        return 0;
    }

    /** 0 when the file is complete at path, else an error code. */
    private int fetch(String address, String path, boolean resume, boolean notify, int startGeneration) {
        if (TextUtils.isEmpty(address)) {
            return ERROR_FAILED;
        }
        File target = new File(path);
        File temp = new File(path + ".tmp");
        if (resume && target.isFile() && !temp.exists() && !target.renameTo(temp)) {
            return ERROR_FAILED;
        }
        long done = resume && temp.isFile() ? temp.length() : 0;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(address).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (done > 0) {
                connection.setRequestProperty("Range", "bytes=" + done + "-");
            }
            int code = connection.getResponseCode();
            // 416: the range starts at the end of a file that was already whole.
            if (code == 416 && done > 0) {
                return temp.renameTo(target) ? 0 : ERROR_FAILED;
            }
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                return ERROR_FAILED;
            }
            boolean append = code == HttpURLConnection.HTTP_PARTIAL;
            if (!append) {
                done = 0;
            }
            long total = connection.getContentLength() > 0 ? done + connection.getContentLength() : -1;
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(temp, append);
            try {
                byte[] buffer = new byte[8192];
                int read;
                int lastPercent = -1;
                while ((read = in.read(buffer)) != -1) {
                    if (startGeneration != generation) {
                        return ERROR_FAILED;
                    }
                    out.write(buffer, 0, read);
                    done += read;
                    int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    if (notify && percent != lastPercent) {
                        lastPercent = percent;
                        for (DownloadErrorListener listener : listeners) {
                            listener.onProgress(address, percent);
                        }
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            if (target.exists() && !target.delete()) {
                return ERROR_FAILED;
            }
            return temp.renameTo(target) ? 0 : ERROR_FAILED;
        } catch (IOException e) {
            e.printStackTrace();
            return ERROR_FAILED;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
