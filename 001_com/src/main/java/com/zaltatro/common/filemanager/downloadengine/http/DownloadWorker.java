/*
 * Runs HTTP downloads of one task key into a local file, one run at a time. start stops any
 * current run, may delete the existing file, builds an HttpFetcher for the first url and queues
 * runTask on the shared executor. The executor thread then fetches, checks status and size,
 * streams the body into the file and reports state, progress, success or failure through the
 * Engine.TaskCallback. The fetcher field marks the current run: each synchronized helper compares
 * its fetcher argument with it. Once stop or a newer start has replaced it, the helper does
 * nothing or returns false, 0 or null, so a superseded run can neither write nor report. The
 * blocking network read itself runs outside the worker lock.
 */
package com.zaltatro.common.filemanager.downloadengine.http;

import android.system.ErrnoException;
import android.text.TextUtils;

import com.zaltatro.common.filemanager.downloadengine.DownloadFileInfo;
import com.zaltatro.common.filemanager.downloadengine.DownloadLog;
import com.zaltatro.common.filemanager.downloadengine.DownloadMode;
import com.zaltatro.common.filemanager.downloadengine.DownloadStateInfo;
import com.zaltatro.common.filemanager.downloadengine.DownloadStatusDetail;
import com.zaltatro.common.filemanager.downloadengine.DownloadStatusInfo;
import com.zaltatro.common.filemanager.downloadengine.Engine;
import com.zaltatro.common.filemanager.downloadengine.entity.DownloadState;
import com.zaltatro.common.filemanager.downloadengine.entity.DownloadStatistics;
import com.zaltatro.common.filemanager.downloadengine.entity.URLStatInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URI;
import java.util.concurrent.ThreadPoolExecutor;

public class DownloadWorker {
    /** Where every run starts writing the tmp file. */
    private static final long START_OFFSET = 0;

    private ThreadPoolExecutor executor;
    /**
     * The current run's fetcher, null after stop; run-side helpers compare against it by identity.
     */
    private HttpFetcher fetcher;
    private DownloadFileInfo fileInfo;
    private String key;
    private Engine.TaskCallback callback;
    /**
     * Opened by the first writeChunk of a run and closed by closeFile. writtenBytes is the offset
     * where the next chunk must start, and is reset to 0 on close.
     */
    private RandomAccessFile outputFile;
    private long writtenBytes;
    /**
     * One meter shared by all runs: start restarts it and stop stops it.
     */
    private SpeedMeter speedMeter = new SpeedMeter();
    private DownloadManager.ProxyProvider proxyProvider;
    /** The milliseconds the run waited for the server's answer, and the answer's HTTP status. */
    private long waitMillis;
    private int responseStatus;
    /** errno of the failed write or open behind an error 104; 0 when the write was refused. */
    private int writeErrno;

    public DownloadWorker(ThreadPoolExecutor executor, String key, Engine.TaskCallback callback,
                          DownloadManager.ProxyProvider proxyProvider) {
        this.executor = executor;
        this.key = key;
        this.callback = callback;
        this.proxyProvider = proxyProvider;
    }

    public synchronized boolean start(DownloadFileInfo fileInfo) {
        stop();
        this.fileInfo = fileInfo;

        // When the callback asks for it, any existing file is deleted before the run; the delete
        // result is not checked.
        if (callback.needsRedownload(fileInfo.getFilePath())) {
            new File(fileInfo.getFilePath()).delete();
        }

        String[] urls = fileInfo.getUrls();
        // A null or empty url array gives the fetcher a null url, which only affects its proxy
        // choice; the run reads the url again through resolveUrl.
        final String url = (urls != null && urls.length > 0) ? urls[0] : null;
        final HttpFetcher fetcher = new HttpFetcher(proxyProvider, url);
        this.fetcher = fetcher;
        speedMeter.start();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                runTask(fetcher);
            }
        });
        // Always true: the run's outcome arrives later through the callback.
        return true;
    }

    public synchronized void stop() {
        // Closing the fetcher shuts down its connection manager, so a run blocked in a read on
        // another thread fails. stop holds the worker lock until the field is null, so that run's
        // later 103 report sees a mismatch and is dropped.
        if (fetcher != null) {
            try {
                fetcher.close();
            } catch (Exception e) {
                DownloadLog.debugThrowable(e);
            }
            fetcher = null;
            closeFile();
            speedMeter.stop();
        }
    }

    /**
     * Logs anything that escapes download, so the executor thread never sees it.
     */
    private void runTask(HttpFetcher fetcher) {
        try {
            download(fetcher);
        } catch (Exception e) {
            DownloadLog.debugThrowable(e);
        }
    }

    /**
     * Error 103 covers a non-200 status, a null response or any other exception. Error 102 covers
     * a size mismatch and error 104 a refused or failed write (the latter with its errno). Success is reported only when the bytes read equal
     * the expected size.
     */
    private boolean download(HttpFetcher fetcher) {
        String url = resolveUrl(fetcher);
        // An invalid task or a replaced run ends here without any callback.
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        long downloadSize = START_OFFSET;
        try {
            FetchResponse response = fetcher.fetch(url);
            markResponse(fetcher, response);
            // Any status other than 200, including 206, fails the run with 103.
            if (response == null || response.getStatusCode() != 200) {
                reportError(fetcher, 103);
                return false;
            }

            // Example: an expected size of 5000 with a Content-Length of 4999 fails with 102,
            // while an unknown expected size of 0 adopts the header value instead.
            if (!checkSize(fetcher, response.getContentLength())) {
                reportError(fetcher, 102);
                return false;
            }

            reportState(fetcher, DownloadState.FILE_DOWNLOAD_STATE_DOWNLOADING);

            InputStream responseStream = response.getStream();
            try {
                // Reads in 16 KB chunks; if each read fills the buffer, a 40000-byte body is
                // written at offsets 0, 16384 and 32768, the last chunk being 7232 bytes.
                byte[] readBuffer = new byte[16384];
                int readBytes;
                while ((readBytes = responseStream.read(readBuffer)) != -1) {
                    boolean written;
                    try {
                        written = writeChunk(fetcher, downloadSize, readBuffer, readBytes);
                    } catch (IOException e) {
                        DownloadLog.debugThrowable(e);
                        // Keeps the errno so the 104 report can carry it.
                        writeErrno = errnoOf(e);
                        written = false;
                    }
                    // A refused write, including one from a replaced run, stops the run; in the
                    // replaced case reportError drops the report.
                    if (!written) {
                        reportError(fetcher, 104);
                        return false;
                    }
                    downloadSize += readBytes;
                    reportProgress(fetcher, downloadSize);
                }
            } finally {
                // The body stream is closed on every exit from the loop, including the early
                // return.
                if (null != responseStream) {
                    responseStream.close();
                }
            }

            // A replaced run gets 0 here, and the reports ignore it anyway.
            if (downloadSize == getTotalSize(fetcher)) {
                reportSuccess(fetcher);
                return true;
            }
            // The body ended short of, or beyond, the expected size.
            reportError(fetcher, 102);
        } catch (Exception cause) {
            DownloadLog.debugThrowable(cause);
            reportError(fetcher, 103);
        }
        return false;
    }

    /** The errno of the system call behind e (Android wraps it as the cause), or 0. */
    private static int errnoOf(Throwable e) {
        for (Throwable cause = e; cause != null; cause = cause.getCause()) {
            if (cause instanceof ErrnoException) {
                return ((ErrnoException) cause).errno;
            }
        }
        return 0;
    }

    private synchronized String resolveUrl(HttpFetcher fetcher) {
        if (this.fetcher != fetcher || fileInfo == null || !fileInfo.isValid()) {
            return null;
        }
        // This is the same first url the fetcher was built for, read under the lock so a
        // concurrent start cannot swap fileInfo between the check and the read.
        return fileInfo.getUrls()[0];
    }

    private synchronized long getTotalSize(HttpFetcher fetcher) {
        return this.fetcher != fetcher || fileInfo == null ? 0 : fileInfo.getFileSize();
    }

    private synchronized boolean checkSize(HttpFetcher fetcher, long length) {
        if (this.fetcher != fetcher || fileInfo == null) {
            return false;
        }
        // A file size of 0 counts as unknown and is overwritten on the shared fileInfo with the
        // response length. That length is -1 when the entity reports none, and the final size
        // comparison then reports 102.
        if (fileInfo.getFileSize() == 0) {
            fileInfo.setFileSize(length);
        } else if (fileInfo.getFileSize() != length) {
            return false;
        }
        return true;
    }

    private synchronized boolean writeChunk(HttpFetcher fetcher, long offset, byte[] buffer, int length) throws IOException {
        if (this.fetcher != fetcher) {
            return false;
        }

        // The first chunk of a run opens the file read-write, creating it if absent.
        if (outputFile == null) {
            RandomAccessFile file = new RandomAccessFile(fileInfo.getFilePath(), "rw");
            try {
                long currentLength = file.length();
                // A file shorter than the offset would leave a gap, so the write is refused. A
                // longer one is cut back to the offset, which for a run's first chunk at offset 0
                // empties it.
                if (currentLength < offset) {
                    return false;
                }
                if (currentLength > offset) {
                    file.setLength(offset);
                }
                outputFile = file;
                // Ownership moves to outputFile here, so the finally block closes the handle only
                // on the refusal path.
                file = null;
                writtenBytes = outputFile.length();
            } finally {
                if (file != null) {
                    file.close();
                }
            }
        }
        // Chunks must arrive in order: after two 16384-byte writes writtenBytes is 32768, and any
        // other offset is refused.
        if (writtenBytes != offset) {
            return false;
        }
        outputFile.write(buffer, 0, length);
        writtenBytes += length;
        speedMeter.add(length);
        return true;
    }

    /**
     * Not synchronized itself; every caller (stop and the report methods) already holds the worker
     * lock.
     */
    private void closeFile() {
        RandomAccessFile file = outputFile;
        if (file != null) {
            try {
                file.close();
            } catch (IOException e) {
                DownloadLog.debugThrowable(e);
            }
            outputFile = null;
        }
        // Reset even with no open file, so the next open starts its count from the file's length.
        writtenBytes = 0;
    }


    private synchronized void reportProgress(HttpFetcher fetcher, long downloadSize) {
        if (this.fetcher != fetcher || fileInfo == null) {
            return;
        }

        DownloadStatusInfo status = new DownloadStatusInfo();
        status.setKey(key);
        status.setFileSize(fileInfo.getFileSize());
        status.setDownloadSize(downloadSize);
        status.setState(DownloadState.FILE_DOWNLOAD_STATE_DOWNLOADING.ordinal());
        // tick runs before the speeds are read, and the current speed fills both the now and
        // recent fields.
        speedMeter.tick();
        status.setSpeedAvg(speedMeter.getAverageSpeed());
        status.setSpeedNow(speedMeter.getCurrentSpeed());
        status.setSpeedRecent(speedMeter.getCurrentSpeed());
        status.setStatusDetail(buildDetail(0));
        callback.onDownloadStatus(key, status);
    }

    private synchronized void reportError(HttpFetcher fetcher, int errorCode) {
        DownloadStateInfo state = new DownloadStateInfo();
        state.setKey(key);
        state.setState(DownloadState.FILE_DOWNLOAD_STATE_FAILED.ordinal());
        state.setError(errorCode);
        // A replaced run's error is dropped after the state is built, so nothing reaches the
        // callback.
        if (this.fetcher != fetcher) {
            return;
        }
        state.setDetail(buildDetail(errorCode));
        // The errno goes out only with 104 and is cleared either way, so it cannot carry into a
        // later error.
        state.setErrorNo(errorCode == 104 ? writeErrno : 0);
        writeErrno = 0;
        state.createStatistics();
        fillStatistics(state.getStatistics());
        // The HTTP status saved by markResponse, which is 0 for a null response.
        state.getStatistics().setSubErrorCode(responseStatus);
        // The file is closed before the callback runs.
        closeFile();
        callback.onDownloadState(key, state);
    }

    private synchronized void reportSuccess(HttpFetcher fetcher) {
        DownloadStateInfo state = new DownloadStateInfo();
        state.setKey(key);
        state.setState(DownloadState.FILE_DOWNLOAD_STATE_SUCCEEDED.ordinal());
        state.setError(0);
        if (this.fetcher != fetcher) {
            return;
        }
        speedMeter.finish();
        state.setDetail(buildDetail(0));
        state.createStatistics();
        fillStatistics(state.getStatistics());
        closeFile();
        callback.onDownloadState(key, state);
    }

    private synchronized void reportState(HttpFetcher fetcher, DownloadState downloadState) {
        DownloadStateInfo state = new DownloadStateInfo();
        state.setKey(key);
        state.setState(downloadState.ordinal());
        state.setError(0);
        if (this.fetcher != fetcher) {
            return;
        }
        state.setDetail(buildDetail(0));
        callback.onDownloadState(key, state);
    }

    /**
     * The run's size and its one url (a run fetches the first url only) with its outcome: 0 while
     * it delivers, else the error code. Called only from synchronized methods.
     */
    private DownloadStatusDetail buildDetail(int errorCode) {
        String[] urls = fileInfo.getUrls();
        String url = (urls != null && urls.length > 0) ? urls[0] : null;
        String host = null;
        if (!TextUtils.isEmpty(url)) {
            try {
                // A malformed url throws IllegalArgumentException, which is logged and leaves the
                // host null.
                host = URI.create(url).getHost();
            } catch (IllegalArgumentException e) {
                DownloadLog.debugThrowable(e);
            }
        }
        URLStatInfo[] urlStats = TextUtils.isEmpty(url) ? new URLStatInfo[0]
                : new URLStatInfo[] { new URLStatInfo(url, errorCode) };
        return new DownloadStatusDetail(fileInfo.getFileSize(),
                new DownloadStatusDetail.HttpStats(host, urlStats));
    }

    private synchronized void markResponse(HttpFetcher fetcher, FetchResponse response) {
        if (this.fetcher != fetcher) {
            return;
        }
        // Snapshots the meter's elapsed time at the moment the response arrives.
        waitMillis = speedMeter.getElapsedMillis();
        responseStatus = response != null ? response.getStatusCode() : 0;
    }

    /**
     * What the run measured. Every run writes from offset 0, so nothing that was on disk before
     * counts (the last size is that offset). Called only from synchronized methods.
     */
    private void fillStatistics(DownloadStatistics statistics) {
        String[] urls = fileInfo.getUrls();
        String url = (urls != null && urls.length > 0) ? urls[0] : null;
        String host = null;
        if (!TextUtils.isEmpty(url)) {
            try {
                host = URI.create(url).getHost();
            } catch (IllegalArgumentException e) {
                DownloadLog.debugThrowable(e);
            }
        }
        statistics.setFileSize(fileInfo.getFileSize());
        statistics.setAvgSpeed(speedMeter.getAverageSpeed());
        statistics.setSizes(speedMeter.getTotalBytes(), START_OFFSET);
        statistics.setTimes(speedMeter.getElapsedMillis(), waitMillis);
        statistics.setTransport(DownloadMode.DOWNLOAD_MODE_HTTP, 1);
        statistics.setPreload(fileInfo.isPrefetch());
        statistics.setSource(url, host);
        statistics.setInfo(fileInfo.getExtra(), fileInfo.getExtraParams());
    }
}
