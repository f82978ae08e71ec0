// Stand-in for the native player core's recording player (a C++ engine that can't be had here): it decodes nothing; recording a session copies the session's source file unchanged to the WAV path that the AudioTypeInfo names, and its position counts the bytes copied.
package com.zaltatro.common.player.kgplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zaltatro.common.player.kugouplayer.AudioTypeInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class RecordPlayer extends KGPlayerWrapper {

    /** The what of an error: the source can't be read or the output can't be written. */
    public static final int ERROR_RECORD = 1;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Object lock = new Object();
    private EventListener eventListener;
    private String source;
    private String dest;
    private volatile long position;
    private long duration;
    private volatile boolean stopped = true;
    private volatile boolean paused;
    private Thread worker;

    public RecordPlayer(Context context) {
        super(context);
    }

    public static RecordPlayer create(Context context) {
        return new RecordPlayer(context);
    }

    public void setEventListener(EventListener listener) {
        eventListener = listener;
    }

    /**
     * Checks the session's source and the output path and reports prepared; start() then writes
     * the output. The whole source is copied: the range is not cut.
     */
    public void record(PlayerSession session, long startMs, long endMs, AudioTypeInfo conf) {
        source = session == null ? null : session.getUrl();
        dest = conf == null ? null : conf.getSaveToWavFile();
        position = 0;
        stopped = false;
        paused = false;
        worker = null;
        File src = source == null ? null : new File(source);
        if (src == null || !src.isFile() || dest == null) {
            postError();
            return;
        }
        duration = src.length();
        handler.post(new Runnable() {
            @Override
            public void run() {
                EventListener l = eventListener;
                if (l != null && !stopped) {
                    l.onPrepared(RecordPlayer.this);
                }
            }
        });
    }

    @Override
    public void start() {
        synchronized (lock) {
            paused = false;
            lock.notifyAll();
        }
        if (worker != null || stopped || source == null) {
            return;
        }
        final String from = source;
        final String to = dest;
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    copy(from, to);
                } catch (IOException e) {
                    postError();
                    return;
                }
                if (!stopped) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            EventListener l = eventListener;
                            if (l != null) {
                                l.onCompletion(RecordPlayer.this);
                            }
                        }
                    });
                }
            }
        }, "RecordPlayer-record");
        worker.start();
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
                    waitWhilePaused();
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    private void waitWhilePaused() {
        synchronized (lock) {
            while (paused && !stopped) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    private void postError() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                EventListener l = eventListener;
                if (l != null) {
                    l.onError(RecordPlayer.this, ERROR_RECORD, 0);
                }
            }
        });
    }

    @Override
    public void pause() {
        paused = true;
    }

    @Override
    public void stop() {
        synchronized (lock) {
            stopped = true;
            lock.notifyAll();
        }
    }

    @Override
    public void release() {
        stop();
        eventListener = null;
        super.release();
    }

    /** The source's length in bytes. */
    @Override
    public int getDuration() {
        return (int) Math.min(Integer.MAX_VALUE, duration);
    }

    /** The bytes written so far. */
    @Override
    public int getCurrentPosition() {
        return (int) Math.min(Integer.MAX_VALUE, position);
    }

    @Override
    public boolean isKugouPlayer() {
        return true;
    }
}
