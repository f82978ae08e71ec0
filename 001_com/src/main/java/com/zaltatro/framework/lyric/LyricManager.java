package com.zaltatro.framework.lyric;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.environment.VariableStore;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 歌词管理: 持有当前歌词和它的时间, 把两者推给登记的歌词控件。
 * Between syncs the time runs on with the clock while started (the shared instance only while the
 * player plays). The shared instance publishes its lyric to the desk lyric (VariableStore
 * key 41 and the lyric change/reset broadcasts); instances from newInstance() run their own clock
 * (a lyric previewed in search results or an identified song).
 */
public class LyricManager {

    /**
     * What a lyric control implements to be driven by LyricManager.
     */
    public interface LyricTarget {
        /** null clears the control */
        void setLyricData(LyricData data);

        /** time in ms of the lyric (the song's position with its offsets) */
        void syncPlayingTime(long time);
    }

    private static final String ACTION_LYRIC_CHANGE = "com.zaltatro.android.music.musicservicecommand.action_back_lyric_change";
    private static final String ACTION_LYRIC_RESET = "com.zaltatro.android.music.musicservicecommand.action_back_lyric_reset";
    private static final int REFRESH_INTERVAL = 60;

    private static volatile LyricManager instance;

    private final boolean shared;
    private final List<LyricTarget> views = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile LyricData lyricData;
    /** song time at the last sync, and the clock then */
    private long syncedTime;
    private long syncedAt;
    private boolean running;
    private boolean seeking;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            if (shared && !PlaybackServiceUtil.isPlaying()) {
                // the song stands still while paused: the lyric stands at its position
                syncedTime = PlaybackServiceUtil.getPosition();
                syncedAt = SystemClock.elapsedRealtime();
            }
            if (!seeking) {
                dispatchTime(currentTime());
            }
            handler.postDelayed(this, REFRESH_INTERVAL);
        }
    };

    private LyricManager(boolean shared) {
        this.shared = shared;
    }

    public static LyricManager getInstance() {
        if (instance == null) {
            synchronized (LyricManager.class) {
                if (instance == null) {
                    instance = new LyricManager(true);
                }
            }
        }
        return instance;
    }

    /**
     * @return a manager of its own, not tied to the player or the desk lyric
     */
    public static LyricManager newInstance() {
        return new LyricManager(false);
    }

    public void addView(LyricTarget view) {
        if (view == null) {
            return;
        }
        if (!views.contains(view)) {
            views.add(view);
        }
        view.setLyricData(lyricData);
        view.syncPlayingTime(currentTime());
    }

    public void removeView(LyricTarget view) {
        views.remove(view);
    }

    public int getViewCount() {
        return views.size();
    }

    public LyricData getLyricData() {
        return lyricData;
    }

    public void setLyricData(LyricData data) {
        lyricData = data;
        for (LyricTarget view : views) {
            view.setLyricData(data);
        }
        dispatchTime(currentTime());
        if (shared) {
            VariableStore.getInstance().putLyricData(41, data);
            BroadcastUtils.send(new Intent(data != null ? ACTION_LYRIC_CHANGE : ACTION_LYRIC_RESET));
        }
    }

    /**
     * Drops the lyric from the views (and the desk lyric).
     */
    public void clear() {
        setLyricData(null);
    }

    /**
     * Drops the lyric and goes back to the start, for a song about to begin.
     */
    public void reset() {
        syncTime(0);
        clear();
    }

    /**
     * Sets the song time (ms) and shows it at once.
     */
    public void syncTime(long time) {
        syncedTime = time;
        syncedAt = SystemClock.elapsedRealtime();
        dispatchTime(time);
    }

    /**
     * Takes the time from the player (the shared instance) and shows it.
     */
    public void syncLyric() {
        syncTime(shared ? PlaybackServiceUtil.getPosition() : currentTime());
    }

    /**
     * Hands the lyric and the time to the views again.
     */
    public void refresh() {
        for (LyricTarget view : views) {
            view.setLyricData(lyricData);
        }
        dispatchTime(currentTime());
    }

    /**
     * While the user drags the progress, the running clock no longer moves the views.
     */
    public void beginSeek() {
        seeking = true;
    }

    public void endSeek() {
        seeking = false;
    }

    /**
     * Moves the views with the time until stop().
     */
    public void start() {
        syncedTime = currentTime();
        syncedAt = SystemClock.elapsedRealtime();
        running = true;
        handler.removeCallbacks(tick);
        handler.post(tick);
    }

    public void stop() {
        syncedTime = currentTime();
        syncedAt = SystemClock.elapsedRealtime();
        running = false;
        handler.removeCallbacks(tick);
    }

    private long currentTime() {
        return running ? syncedTime + SystemClock.elapsedRealtime() - syncedAt : syncedTime;
    }

    private void dispatchTime(long time) {
        LyricData data = lyricData;
        if (data != null) {
            boolean timed = data.getLyricType() != LyricData.TYPE_TEXT;
            data.setCurrentRow(timed ? Math.max(0, data.findRow(time)) : 0);
        }
        for (LyricTarget view : views) {
            view.syncPlayingTime(time);
        }
    }
}
