// Stand-in for the music recognition SDK's engine (records, fingerprints with its native library
// and asks the recognition service): neither the native library nor the service can be had here,
// so a session never starts: the listener hears onInitFailure and onStop (through HunterHandler),
// and nothing is recorded.
package com.zaltatro.framework.musichunter;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;

public class MusicHunter {

    /** What the app allows the SDK to read from the device. */
    public interface Config {
        boolean canAccessDeviceId();
    }

    /** The error onInitFailure reports: the recognition engine could not be set up. */
    public static final int INIT_ERROR = 3;

    private static String cacheDir;

    protected final Context mContext;
    protected IMusicHunterEvent mListener;
    /** The recognition session's id; the service never hands one out here, so it stays 0. */
    protected long mUniqueID;
    /** The mode of the last start (RecordType: hunter or humming). */
    protected int mRecordType;
    /** Why the last session stopped, as onStop reports it (0: it was never started). */
    protected int mStopReason;
    /** The length of the last recording as the listener shows it; nothing is recorded here. */
    protected String mRecordDuration;
    /** How many valid results the running session has shown. */
    protected int mResultCount;
    protected boolean mSecondUploadCancelled;
    protected boolean mInvalidHotSong;
    protected boolean mHasValidResult;
    private boolean uploading;
    private long startTime;
    /** Hands the session's events to the listener on the main thread. */
    private final HunterHandler mHandler = new HunterHandler(this, Looper.getMainLooper());
    /** The slice sender of a started recognition; no session starts here, so it stays null. */
    protected Runnable mSliceTask;
    /** How many slices the recording being sent is cut into. */
    protected int mSliceCount;
    /** Each sending thread's buffer for the native signing library. */
    protected final ThreadLocal<SecLibBuffer> mSecLibBuffer = new ThreadLocal<SecLibBuffer>() {
        @Override
        protected SecLibBuffer initialValue() {
            return new SecLibBuffer();
        }
    };
    private boolean autoMode;
    private boolean recordLastSlice;

    public MusicHunter(Context context, IMusicHunterEvent listener) {
        this.mContext = context;
        this.mListener = listener;
    }

    /** Registers the app with the SDK; the engine is never set up here. */
    public static void preInit(Context context, String appId, String appKey, Config config) {
    }

    /** Where recordings would be kept. */
    public static void setMusicHunterCacheDir(String dir) {
        cacheDir = dir;
    }

    /** Starts recording and recognising in the given mode: fails at once here. */
    public void start(int mode) {
        mRecordType = mode;
        startTime = SystemClock.elapsedRealtime();
        reportInitFailure();
    }

    /** Recognises the recording at path in the given mode: fails at once here. */
    public void startWithRecord(String path, int mode) {
        mRecordType = mode;
        startTime = SystemClock.elapsedRealtime();
        reportInitFailure();
    }

    private void reportInitFailure() {
        mHandler.obtainMessage(6, INIT_ERROR).sendToTarget();
    }

    /** Milliseconds since the last start. */
    long getElapsedTime() {
        return SystemClock.elapsedRealtime() - startTime;
    }

    void setUploading(boolean uploading) {
        this.uploading = uploading;
    }

    /**
     * A valid result while the session runs: the engine shows it and keeps recognising; no
     * recording runs here, so the session finishes with it.
     */
    void showResultAndContinue(RecognizeResult result) {
        mResultCount++;
        mHandler.obtainMessage(3, result).sendToTarget();
    }

    /** The recording ended; nothing is recorded here, so the session only stops. */
    void handleRecordComplete() {
        mHandler.sendEmptyMessage(1);
    }

    /** Nothing is recorded, so there is nothing to stop. */
    public void stopRecord() {
    }

    public void cancel() {
        cancel(false);
    }

    /** No session runs, so there is nothing to cancel. */
    public void cancel(boolean isUserStop) {
    }

    /** No session runs, so the service is not told to end one. */
    public void sendShutdown() {
    }

    /** Drops the listener; no more events follow. */
    public void quit() {
        mListener = null;
    }

    public boolean isRecording() {
        return false;
    }

    public boolean isAutoRecording() {
        return false;
    }

    public boolean isAutoMode() {
        return autoMode;
    }

    public void setAutoMode(boolean autoMode) {
        this.autoMode = autoMode;
    }

    /** In auto mode the first slice goes out while recording goes on; nothing is recorded here. */
    public void autoSendFirstSlice() {
    }

    /** In auto mode recording starts by itself after the given seconds; never here. */
    protected void autoStartReord(int afterSecond) {
    }

    /**
     * The volume of 16-bit little-endian mono PCM: the root mean square of its samples in dB
     * (20 * log10), 0 for silence or no whole sample.
     */
    protected double getVolumeSize(byte[] pcm) {
        int samples = pcm == null ? 0 : pcm.length / 2;
        if (samples == 0) {
            return 0;
        }
        double sum = 0;
        for (int i = 0; i < samples; i++) {
            short sample = (short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8));
            sum += (double) sample * sample;
        }
        double rms = Math.sqrt(sum / samples);
        return rms < 1 ? 0 : 20 * Math.log10(rms);
    }

    /** Would send one slice of the recording to the recognition service, which can't be had: nothing is sent. */
    protected void sendSlice(SecLibBuffer buffer, byte[] slice, boolean isLast, int length) {
    }

    protected void setRecordLastSlice(boolean record) {
        this.recordLastSlice = record;
    }
}
