// Stand-in for the native player core's recorder (a C++ engine that can't be had here): records the microphone to the given file with Android's MediaRecorder; the accompaniment mix, RTMP streaming and mixer volumes are not applied.
package com.zaltatro.common.player.kugouplayer;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Build;

import java.io.IOException;
import java.util.List;

public class RecordController {

    public interface OnPreparedListener {
        void onPrepared(RecordController controller);
    }

    public interface OnStartRecordListener {
        void onStartRecord(RecordController controller);
    }

    public interface OnCompletionListener {
        void onCompletion(RecordController controller);
    }

    public interface OnErrorListener {
        void onError(RecordController controller, int what, int extra);
    }

    public interface OnInfoListener {
        void onInfo(RecordController controller, int what, int extra);
    }

    /** A span of the recording, as the engine's mute lists hold them. */
    public static class Interval {
    }

    /** What a recording writes: its type, format and file, and the spans to mute. */
    public static class RecordParam {
        public int recordtype;
        public int formattype;
        public String destpath;
        public List<Interval> recordMuteIntervals;
        public List<Interval> accompany2MuteIntervals;
    }

    // The player's status values, which the recorder's owner reads through getStatus.
    private static final int STATUS_IDLE = 0;
    private static final int STATUS_PREPARED = 2;
    private static final int STATUS_RECORDING = 4;
    private static final int STATUS_PAUSED = 5;
    private static final int STATUS_ERROR = 10;
    private static final int STATUS_STOPPED = 19;

    /** Set by the recorder's owner while it stops a recording, cleared when it sets a new one. */
    public boolean isStopRecord;
    /** Set by the recorder's owner before a new recording. */
    public boolean isFirstStartRecord;

    private MediaRecorder recorder;
    private String recordPath;
    private int format;
    private int status = STATUS_IDLE;
    private OnPreparedListener preparedListener;
    private OnStartRecordListener startRecordListener;
    private OnCompletionListener completionListener;
    private OnErrorListener errorListener;
    private OnInfoListener infoListener;
    private int headsetMode;
    private int recordVolume = 100;
    private int playVolume = 100;

    public static RecordController create(Context context) {
        return new RecordController();
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnStartRecordListener(OnStartRecordListener listener) {
        startRecordListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        completionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        infoListener = listener;
    }

    /** Takes the file and format from a RecordParam. */
    public void setRecordPath(Object param) {
        if (param instanceof RecordParam) {
            RecordParam p = (RecordParam) param;
            recordPath = p.destpath;
            format = p.formattype;
        }
    }

    /** Records to recordPath; the accompaniment (path and range) is not mixed in by the stand-in. */
    public void setRecordPath(String accompanyPath, long accompanyStartMs, long accompanyEndMs, String recordPath, int format) {
        this.recordPath = recordPath;
        this.format = format;
    }

    public void prepareAsync() {
        releaseRecorder();
        if (recordPath == null) {
            fail(MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN, 0);
            return;
        }
        recorder = new MediaRecorder();
        recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
            @Override
            public void onInfo(MediaRecorder mr, int what, int extra) {
                if (infoListener != null) {
                    infoListener.onInfo(RecordController.this, what, extra);
                }
            }
        });
        recorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
            @Override
            public void onError(MediaRecorder mr, int what, int extra) {
                fail(what, extra);
            }
        });
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(format == 2 ? MediaRecorder.OutputFormat.MPEG_4 : MediaRecorder.OutputFormat.DEFAULT);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(recordPath);
            recorder.prepare();
        } catch (IOException | RuntimeException e) {
            fail(MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN, 0);
            return;
        }
        status = STATUS_PREPARED;
        if (preparedListener != null) {
            preparedListener.onPrepared(this);
        }
    }

    public void start() {
        if (recorder == null) {
            return;
        }
        try {
            if (status == STATUS_PAUSED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                recorder.resume();
            } else {
                recorder.start();
            }
        } catch (RuntimeException e) {
            fail(MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN, 0);
            return;
        }
        status = STATUS_RECORDING;
        if (startRecordListener != null) {
            startRecordListener.onStartRecord(this);
        }
    }

    public void pause() {
        if (recorder != null && status == STATUS_RECORDING && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            recorder.pause();
            status = STATUS_PAUSED;
        }
    }

    /** Ends the recording; the file is complete when the completion listener hears of it. */
    public void stop() {
        boolean wasRecording = status == STATUS_RECORDING || status == STATUS_PAUSED;
        if (recorder != null && wasRecording) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                wasRecording = false;
            }
        }
        releaseRecorder();
        status = STATUS_STOPPED;
        if (wasRecording && completionListener != null) {
            completionListener.onCompletion(this);
        }
    }

    public int getStatus() {
        return status;
    }

    public void setHeadsetMode(int mode) {
        headsetMode = mode;
    }

    public void setAccompanyForRtmp(String path) {
    }

    public void setMusicVolumeForKuqunRtmp(int left, int right) {
    }

    public void sendMetaDataForRtmp(String meta) {
    }

    public void setRecordVolumeForMixer(int volume) {
        recordVolume = volume;
    }

    public void setPlayVolumeForMixer(int volume) {
        playVolume = volume;
    }

    private void fail(int what, int extra) {
        releaseRecorder();
        status = STATUS_ERROR;
        if (errorListener != null) {
            errorListener.onError(this, what, extra);
        }
    }

    private void releaseRecorder() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }
}
