// Stand-in for the native player core's converter (a C++ engine that can't be had here): a conversion copies the source file to the destination unchanged; mixing, volumes and effects are not applied.
package com.zaltatro.common.player.kugouplayer;

import android.os.Handler;
import android.os.Looper;

import com.zaltatro.common.player.kugouplayer.effect.AudioEffect;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class PlayController {

    public static final int ERROR_CONVERT = 1;

    public interface OnPreparedListener {
        void onPrepared(PlayController controller);
    }

    public interface OnCompletionListener {
        void onCompletion(PlayController controller);
    }

    public interface OnErrorListener {
        void onError(PlayController controller, int what, int extra);
    }

    /** What a conversion reads and writes; built with chained setters. */
    public static class ConvertParam {
        String path;
        String dest;
        String dest2;
        int mixMode;
        int startPosition;
        List<RecordController.Interval> intervalsExtend;
        List<RecordController.Interval> intervalsThird;

        public ConvertParam setPath(String path) {
            this.path = path;
            return this;
        }

        public ConvertParam setDest(String dest) {
            this.dest = dest;
            return this;
        }

        public ConvertParam setDest2(String dest2) {
            this.dest2 = dest2;
            return this;
        }

        public ConvertParam setMixMode(int mixMode) {
            this.mixMode = mixMode;
            return this;
        }

        public ConvertParam setIntervalsExtend(List<RecordController.Interval> intervals) {
            this.intervalsExtend = intervals;
            return this;
        }

        public ConvertParam setIntervalsThird(List<RecordController.Interval> intervals) {
            this.intervalsThird = intervals;
            return this;
        }
    }

    private static int logLevel;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnPreparedListener preparedListener;
    private OnCompletionListener completionListener;
    private OnErrorListener errorListener;
    private ConvertParam param;
    private volatile long position;
    private long duration;
    private volatile boolean stopped;
    private float leftVolume = 1f;
    private float rightVolume = 1f;

    public static PlayController create() {
        return new PlayController();
    }

    /** The native library's set-up; nothing to set up here. */
    public static void native_init() {
    }

    public static void setPlayerLogLevel(int level) {
        logLevel = level;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        completionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }

    public void startConvert(String url, String dest) {
        startConvert(new ConvertParam().setPath(url).setDest(dest));
    }

    public void startConvert(String url, String dest, int startPosition) {
        ConvertParam p = new ConvertParam().setPath(url).setDest(dest);
        p.startPosition = startPosition;
        startConvert(p);
    }

    /** Checks the source and reports prepared; start() then writes the destination. */
    public void startConvert(ConvertParam convertParam) {
        param = convertParam;
        position = 0;
        stopped = false;
        File src = convertParam.path == null ? null : new File(convertParam.path);
        if (src == null || !src.isFile() || convertParam.dest == null) {
            postError();
            return;
        }
        duration = src.length();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (preparedListener != null) {
                    preparedListener.onPrepared(PlayController.this);
                }
            }
        });
    }

    public void start() {
        final ConvertParam p = param;
        if (p == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    copy(p.path, p.dest);
                    if (p.dest2 != null) {
                        copy(p.path, p.dest2);
                    }
                } catch (IOException e) {
                    postError();
                    return;
                }
                if (!stopped) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (completionListener != null) {
                                completionListener.onCompletion(PlayController.this);
                            }
                        }
                    });
                }
            }
        }, "PlayController-convert").start();
    }

    private void copy(String from, String to) throws IOException {
        InputStream in = new FileInputStream(from);
        try {
            OutputStream out = new FileOutputStream(to);
            try {
                byte[] buf = new byte[8192];
                int n;
                while (!stopped && (n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                    position += n;
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    private void postError() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (errorListener != null) {
                    errorListener.onError(PlayController.this, ERROR_CONVERT, 0);
                }
            }
        });
    }

    public void stop() {
        stopped = true;
    }

    /** Bytes written so far. */
    public long getCurrentPosition() {
        return position;
    }

    /** Bytes to write. */
    public long getDuration() {
        return duration;
    }

    public void setVolume(int left, int right) {
        setVolumeRate(left / 100f, right / 100f);
    }

    public void setVolumeRate(float left, float right) {
        leftVolume = left;
        rightVolume = right;
    }

    public float getVolumnParameters() {
        return Math.max(leftVolume, rightVolume);
    }

    /** The stand-in applies no effect. */
    public void addEffect(AudioEffect effect, int index) {
    }

    public void setVoiceMoveStep(int type) {
    }

    public void release() {
        stopped = true;
        param = null;
        handler.removeCallbacksAndMessages(null);
    }
}
