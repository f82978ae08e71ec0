/*
 * Collects trace strings in memory and, on a fixed timer, either uploads them or appends them to a
 * private cache file, for a sampled share of installs. The singleton decides sampling and
 * schedules the timer once. enqueueTrace adds to pendingTraces and wakes the timer thread blocked
 * in waitForPending. Each tick groups pending traces with splitIntoChunks, then sendAll uploads
 * them after first handling cached files, or saveAllPending writes them as length-prefixed
 * records. pendingTraces guards the in-memory list, while lockObj serialises cache-file reads and
 * writes between saveToFile and sendCachedFiles.
 */
package com.zaltatro.common.statistics;

import android.content.Context;
import android.util.Log;

import com.jcraft.jzlib.DataZipUtil;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.config.MiniConfigManager;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.statistics.cscc.CsccConfig;
import com.zaltatro.common.statistics.easytrace.TraceIdGenerator;
import com.zaltatro.common.statistics.easytrace.TraceUploader;
import com.zaltatro.common.statistics.tracing.TraceLogHelper;
import com.zaltatro.common.utils.ByteUtil;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.NetworkUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.util.ByteArrayBuffer;

public class EasyTraceService {

    private List<String> pendingTraces;
    private Context context;
    private String fileName;
    /**
     * Decided once in the constructor from the configured percentage; isEnabled also returns true
     * when trace-always-on is set, whatever this flag holds.
     */
    private boolean sampled = false;
    private Timer timer;
    /**
     * Zero-length array used only as a monitor, shared by saveToFile and sendCachedFiles so a
     * cache file is not read and appended at the same moment.
     */
    private Byte[] lockObj = new Byte[0];
    /**
     * Seconds between timer ticks; values of zero or below fall back to 60.
     */
    private int sendInterval;

    private static volatile EasyTraceService instance;

    private EasyTraceService(Context context) {
        this.context = context;

        float sampledPercent = MiniConfigManager.getInstance().getFloat(ListenConfigKeys.FireeyeConfigKeys.listenSampleparamBehavior);
        // Negative config values are made positive and then capped at 100, so -150 becomes 100 and
        // 12.5 stays 12.5 before the hit test.
        sampledPercent = Math.abs(sampledPercent);
        sampledPercent = Math.min(sampledPercent, 100f);
        log("picked percent : " + sampledPercent, false);
        sampled = DisplayUtils.isHitPercent(sampledPercent);

        sendInterval = MiniConfigManager.getInstance().getInt(ListenConfigKeys.FireeyeConfigKeys.listenSampleparamBehaviorcycle);

        if (sendInterval <= 0) {
            sendInterval = 60;
        }

        // One cache file per instance, named with the creation time in milliseconds;
        // extractIndexText later reads that number back as the file's index.
        fileName = "statistics_utf8" + System.currentTimeMillis() + ".dat";
        log("播放统计===picked up : " + isEnabled(), false);
        if (isEnabled()) {
            // pendingTraces and timer are created only on this branch.
            pendingTraces = new ArrayList<String>();
            timer = new Timer();
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    // Blocks the timer's thread until a trace is queued; while it waits, no
                    // further ticks run.
                    waitForPending();
                    if (isNetworkUsable()) {
                        log("播放统计===send", true);
                        sendAll();
                    } else {
                        log("播放统计===save", true);
                        saveAllPending();
                    }
                }
            };
            // Fixed-delay schedule in milliseconds: with the default 60, the first tick is after
            // 60000 ms and each next one 60000 ms after the previous tick ends.
            timer.schedule(timerTask, sendInterval * 1000, sendInterval * 1000);
        }
        // Cache files left by earlier runs are handled once on the statistics queue, off the
        // caller's thread.
        if (isNetworkUsable()) {
            StatisticsQueue.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    log("播放统计===sendCache", false);
                    sendCachedFiles();
                }
            });
        }
    }

    /**
     * Double-checked locking on the volatile field; only the first caller's context is kept, and
     * later contexts are ignored.
     */
    public static EasyTraceService getInstance(Context context) {
        if (instance == null) {
            synchronized (EasyTraceService.class) {
                if (instance == null) {
                    instance = new EasyTraceService(context);
                }
            }
        }
        return instance;
    }

    /**
     * Writes only when debug logging is on and adb is true; calls passing false log nothing.
     */
    private void log(String msg, boolean adb) {
        if (DebugLog.isDebug && adb) {
            DebugLog.debug("KGEasytraceService", msg);
        }
    }

    /**
     * Traces are dropped when tracing is disabled; notifyAll wakes the timer thread waiting in
     * waitForPending.
     */
    public void enqueueTrace(String trace) {
        try {

            if (isEnabled()) {
                synchronized (pendingTraces) {
                    pendingTraces.add(trace);
                    pendingTraces.notifyAll();
                }
            }
        } catch (Exception e) {
            log("trace Task error : " + e.getMessage(), false);
        }

    }

    public boolean isEnabled() {
        boolean alwaysActive = DisplayUtils.isTraceAlwaysOn();
        return alwaysActive||sampled;
    }

    /**
     * Uses the stricter availability check when UserVipHelper asks for it, otherwise the readiness
     * check; each tick uses this to choose between sending and saving.
     */
    public boolean isNetworkUsable() {
        if (UserVipHelper.isStrictNetworkCheck()) {
            return NetworkUtils.isAvailable(context);
        }
        return NetworkUtils.isNetworkReady(context);
    }


    /**
     * Each cache file holds records of a 4-byte length followed by that many payload bytes. Files
     * are taken in sorted name order, and a file is deleted only after all its records upload; on
     * the first failed record, removeSentContent cuts off the part already sent.
     */
    public void sendCachedFiles() {
        synchronized (lockObj) {
            FileInputStream fileInputStream = null;
            try {
                String[] files = context.fileList();

                // Names share a prefix and carry a millisecond index, so sorting puts older files
                // first when the indexes have the same digit count.
                Arrays.sort(files);

                log("files : " + files.length, false);

                for (String fileName : files) {
                    if (!fileName.startsWith("statistics")) {
                        continue;
                    }
                    File cacheFile = context.getFileStreamPath(fileName);
                    boolean sendingSuccess = true;
                    if (!cacheFile.exists())
                        continue;
                    if (isStaleFile(fileName)) {
                        FileUtils.deleteFile(cacheFile);
                        continue;
                    }
                    log("Cache file length : " + cacheFile.length(), false);
                    TraceUploader uploader = new TraceUploader();
                    byte[] buffer1 = new byte[4];
                    byte[] buffer2 = new byte[1024];
                    long succLen = 0;
                    // One stream variable is reused across files, so the previous file's stream is
                    // closed before the next one is opened.
                    if (fileInputStream != null) {
                        closeQuietly(fileInputStream);
                        fileInputStream = null;
                    }

                    // Files with the utf8 prefix tell the uploader how to treat their bytes.
                    boolean utf8 = fileName.startsWith("statistics_utf8");
                    fileInputStream = context.openFileInput(fileName);
                    while (fileInputStream.read(buffer1) != -1) {
                        try {
                            int pieceLen = ByteUtil.toInt(buffer1);
                            int remaining = pieceLen;
                            ByteArrayBuffer bab = new ByteArrayBuffer(pieceLen);
                            // Reads in 1024-byte slices until the record is complete; a 3000-byte
                            // record takes reads of 1024, 1024 and 952.
                            while (remaining > 0) {
                                int readLen = fileInputStream.read(buffer2, 0,
                                        remaining > buffer2.length ? buffer2.length : remaining);
                                remaining -= readLen;
                                bab.append(buffer2, 0, readLen);
                            }
                            log("sending from file: " + fileName, false);
                            if (!uploader.uploadBytes(bab.toByteArray(), utf8)) {
                                // succLen counts only the records before this one, so the failed
                                // record and everything after it are kept for a later try.
                                removeSentContent(fileName, succLen);
                                sendingSuccess = false;
                                break;
                            }
                            // Offset of the next unsent record: after records of 100 and 50 bytes,
                            // succLen is 4+100+4+50 = 158.
                            succLen += buffer1.length + pieceLen;
                        } catch (OutOfMemoryError e) {
                            e.printStackTrace();
                            removeSentContent(fileName, succLen);
                            sendingSuccess = false;
                            log("OOM : " + e.getMessage(), false);
                            break;
                        }
                    }
                    if (sendingSuccess) {
                        log("send cache successfully", false);
                        FileUtils.deleteFile(cacheFile);
                    } else {
                        log("send cache failed", false);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                log("send cache failed: " + e.getMessage(), false);
            } finally {
                if (fileInputStream != null) {
                    closeQuietly(fileInputStream);
                }

            }
        }
    }

    /**
     * Copies everything after the first succLen bytes into a file whose index is one higher, then
     * deletes the old file. For example, statistics_utf8100.dat with 158 sent bytes leaves its
     * remainder in statistics_utf8101.dat. A non-positive succLen leaves the file untouched.
     */
    private void removeSentContent(String oldFileName, long succLen) {
        if (succLen <= 0)
            return;
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        try {
            bis = new BufferedInputStream(context.openFileInput(oldFileName));
            bis.skip(succLen);
            String name = String.valueOf(parseFileIndex(oldFileName));
            String newName = String.valueOf(Long.parseLong(name) + 1);
            newName = oldFileName.replaceFirst(name, newName);
            log("removeSuccContent-oldFile: " + oldFileName + ", succLen: " + succLen + ", newFile: " + newName, false);
            bos = new BufferedOutputStream(context.openFileOutput(newName,
                    Context.MODE_APPEND));
            int len;
            byte[] buffer = new byte[1024 * 5];
            while ((len = bis.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            bos.flush();

            // Reports how many lines the already-sent records held, counting newlines over the
            // first succLen bytes of the old file before it is deleted.
            TraceLogHelper.reportEvent(4, "lines: " + countLinesInFile(oldFileName, succLen));

            FileUtils.deleteFile(context.getFileStreamPath(oldFileName));

        } catch (Exception e) {
            DebugLog.logException("KGEasytraceService", e);
        } finally {
            try {
                if (bis != null) {
                    bis.close();
                }
                if (bos != null) {
                    bos.close();
                }
            } catch (IOException e) {
                DebugLog.logException("KGEasytraceService", e);
            }
        }
    }

    // Every cache file is treated as stale, so cached files are deleted instead of sent.
    private static boolean isStaleFile(String fileName) {
        return true;
    }

    private static long parseFileIndex(String fileName) {
        return Long.parseLong(extractIndexText(fileName));
    }

    /**
     * Returns the text between the prefix and .dat; the utf8 prefix is tested first because it
     * also starts with statistics.
     */
    private static String extractIndexText(String fileName) {
        int indexOfIndex = fileName.startsWith("statistics_utf8") ? "statistics_utf8".length() : "statistics".length();
        int indexOfSuffix = fileName.indexOf(".dat");
        return fileName.substring(indexOfIndex, indexOfSuffix);
    }

    /**
     * Sums newline counts over unzipped records until length bytes are consumed; a negative length
     * means the whole file. An error ends the count early and returns what was counted so far.
     */
    private long countLinesInFile(String fileName, long length) {
        byte[] buffer1 = new byte[4];
        byte[] buffer2 = new byte[1024];
        long lines = 0;
        FileInputStream is = null;
        try {
            is = context.openFileInput(fileName);
            if (length < 0) {
                length = context.getFileStreamPath(fileName).length();
            }

            while (is.read(buffer1) != -1 && length > 0) {
                try {
                    int pieceLen = ByteUtil.toInt(buffer1);
                    // length falls by each whole record, so the loop stops at the first record
                    // boundary at or past the limit.
                    length -= buffer1.length + pieceLen;
                    int remaining = pieceLen;
                    ByteArrayBuffer bab = new ByteArrayBuffer(pieceLen);
                    while (remaining > 0) {
                        int readLen = is.read(buffer2, 0, remaining > buffer2.length ? buffer2.length : remaining);
                        remaining -= readLen;
                        bab.append(buffer2, 0, readLen);
                    }
                    String plainContent = new String(DataZipUtil.unZip(bab.toByteArray()), "UTF-8");
                    lines += countNewlines(plainContent);
                    log("file: " + fileName + ", lines: " + lines + ", content:\n" + plainContent, false);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    log("OOM : " + e.getMessage(), false);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                closeQuietly(is);
            }
        }
        return lines;
    }

    private static long countNewlines(String text) {
        int size = text == null ? 0 : text.length();
        long newlines = 0;
        for (int i = 0; i < size; i++) {
            char ch = text.charAt(i);
            if (ch == '\n') {
                newlines++;
            }
        }
        return newlines;
    }

    /**
     * Takes a snapshot of the queue under its lock, then writes outside it so enqueueTrace is not
     * held up by file I/O; an empty queue writes nothing.
     */
    public void saveAllPending() {
        final List<String> endTraceString;

        synchronized (pendingTraces) {
            if (pendingTraces.size() == 0) {
                return;
            }
            endTraceString = splitIntoChunks(pendingTraces);
            pendingTraces.clear();
        }

        for (String piece : endTraceString) {
            saveToFile(piece);
        }
    }

    public void saveToFile(String trace) {
        synchronized (lockObj) {
            FileOutputStream fos = null;
            try {
                log("save content : " + trace, false);
                fos = context.openFileOutput(fileName, Context.MODE_APPEND);
                byte[] data;
                // Payloads are zipped only when CSCC is off; either way the record gets the 4-byte
                // length prefix that sendCachedFiles reads back.
                if (!CsccConfig.isEnabled()) {
                    data = DataZipUtil.zip(trace.getBytes("UTF-8"), -1);
                } else {
                    data = trace.getBytes("UTF-8");
                }
                byte[] length = ByteUtil.toBytes(data.length);
                fos.write(length);
                fos.write(data);
                Log.e("KGEasytraceService", "save length : " + data.length);
            } catch (Throwable e) {
                e.printStackTrace();
                log("save failed", false);
            } finally {
                closeQuietly(fos);
            }
        }
    }

    /**
     * Cached files are handled before current traces, then each chunk is uploaded as text; a chunk
     * that fails is appended to this instance's cache file instead.
     */
    public void sendAll() {
        log("===send", true);
        sendCachedFiles();
        List<String> toSend;

        synchronized (pendingTraces) {
            if (pendingTraces.size() == 0) {
                return;
            }
            toSend = splitIntoChunks(pendingTraces);
            pendingTraces.clear();
        }
        TraceUploader uploader = new TraceUploader();
        for (String trace : toSend) {
            if (!uploader.uploadText(trace)) {
                log("send failed, and save", false);
                saveToFile(trace);
            }
        }
    }

    /**
     * Joins traces with CRLF and starts a new chunk once one passes 20480 chars, so a chunk can
     * overshoot by its last trace. With 15000-char traces, the first chunk holds two traces and
     * 30004 chars. An empty list gives an empty result.
     */
    public List<String> splitIntoChunks(List<String> traces) {
        List<String> result = new ArrayList<String>();
        StringBuilder tmp = new StringBuilder();
        for (String trace : traces) {
            tmp.append(trace).append('\r').append('\n');
            if (tmp.length() > 20 * 1024) {
                result.add(tmp.toString());
                tmp = new StringBuilder();
            }
        }

        if (tmp.length() != 0) {
            result.add(tmp.toString());
        }
        return result;
    }

    public void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Saves pending traces to the cache file rather than sending them, and persists trace ids even
     * when tracing is off.
     */
    public void flush() {
        if (isEnabled()) {
            saveAllPending();
        }
        TraceIdGenerator.persist();
    }

    /**
     * Cancels the send timer; purge drops the cancelled task from the timer's queue.
     */
    public void stop() {
        if (isEnabled()) {
            timer.cancel();
            timer.purge();
        }
    }

    /**
     * An interrupt ends the wait early, so the tick goes on even with an empty queue; sendAll and
     * saveAllPending then return at their empty check.
     */
    private void waitForPending() {
        synchronized (pendingTraces) {
            try {
                while (pendingTraces.isEmpty()) {
                    pendingTraces.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
