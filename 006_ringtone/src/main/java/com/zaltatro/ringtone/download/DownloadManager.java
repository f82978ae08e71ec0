package com.zaltatro.ringtone.download;

import android.content.Intent;
import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.module.ringtone.model.Ringtone;
import com.zaltatro.ringtone.database.RingtoneDao;
import com.zaltatro.ringtone.model.RingtoneStatus;
import com.zaltatro.ringtone.util.RingtoneFiles;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads ringtone files one at a time into the ringtone folder. The state of every request is
 * kept under both its ringtone id and its URL, so either can be asked. When a file is complete the
 * ringtone gets its path, is stored in RingtoneDao, and ACTION_STATE_CHANGED is broadcast (also on
 * failure), with EXTRA_ID and EXTRA_STATUS.
 */
public final class DownloadManager {
    public static final String ACTION_STATE_CHANGED = "com.zaltatro.android.ringtone.download_state";
    public static final String EXTRA_ID = "ringtone_id";
    public static final String EXTRA_STATUS = "status";

    private static final Map<String, RingtoneStatus> STATES = new ConcurrentHashMap<String, RingtoneStatus>();
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();

    private DownloadManager() {
    }

    /** State of the ringtone with this id or URL, or null when it was never requested. */
    public static RingtoneStatus getStatus(String idOrUrl) {
        return idOrUrl == null ? null : STATES.get(idOrUrl);
    }

    /**
     * Queues the request. A request without URL fails at once; one already waiting or running is
     * not queued again.
     */
    public static void enqueue(final DownloadRequest request) {
        final String url = request.getUrl();
        final String id = request.getRingtoneId();
        RingtoneStatus current = getStatus(!TextUtils.isEmpty(id) ? id : url);
        if (current != null && (current.getStatus() == RingtoneStatus.WAITING
                || current.getStatus() == RingtoneStatus.DOWNLOADING)) {
            return;
        }
        final RingtoneStatus status = new RingtoneStatus(RingtoneStatus.WAITING);
        put(id, url, status);
        if (TextUtils.isEmpty(url)) {
            finish(request, status, RingtoneStatus.FAILED);
            return;
        }
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                download(request, url, status);
            }
        });
    }

    /** Forgets the state kept under this id or URL (a running download still completes). */
    public static void remove(String idOrUrl) {
        if (idOrUrl != null) {
            STATES.remove(idOrUrl);
        }
    }

    private static void put(String id, String url, RingtoneStatus status) {
        if (!TextUtils.isEmpty(id)) {
            STATES.put(id, status);
        }
        if (!TextUtils.isEmpty(url)) {
            STATES.put(url, status);
        }
    }

    private static void download(DownloadRequest request, String url, RingtoneStatus status) {
        status.setStatus(RingtoneStatus.DOWNLOADING);
        Ringtone ringtone = request.getRingtone() != null ? request.getRingtone() : new Ringtone();
        File dir = new File(CommonConstants.RINGTONE_DIR);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            finish(request, status, RingtoneStatus.FAILED);
            return;
        }
        if (ringtone.getUrl() == null) {
            ringtone.setUrl(url);
        }
        File target = RingtoneFiles.createFile(dir, ringtone);
        File temp = new File(target.getPath() + ".tmp");
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            if (conn.getResponseCode() / 100 != 2) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            long total = conn.getContentLength();
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(temp);
            try {
                byte[] buffer = new byte[8192];
                long loaded = 0;
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    loaded += n;
                    status.setProgress(loaded, total);
                }
            } finally {
                out.close();
                in.close();
            }
            if (target.exists()) {
                target.delete();
            }
            if (!temp.renameTo(target)) {
                throw new IOException("rename failed");
            }
            ringtone.setFilePath(target.getAbsolutePath());
            ringtone.setDownloadState(1);
            RingtoneDao.save(KGCommonApplication.getContext(), ringtone, false);
            finish(request, status, RingtoneStatus.COMPLETE);
        } catch (Exception e) {
            temp.delete();
            finish(request, status, RingtoneStatus.FAILED);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static void finish(DownloadRequest request, RingtoneStatus status, int result) {
        status.setStatus(result);
        Intent intent = new Intent(ACTION_STATE_CHANGED);
        intent.putExtra(EXTRA_ID, request.getRingtoneId());
        intent.putExtra(EXTRA_STATUS, result);
        BroadcastUtils.send(intent);
    }
}
