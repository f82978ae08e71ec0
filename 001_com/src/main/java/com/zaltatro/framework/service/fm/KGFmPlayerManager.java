/*
 * A single radio player built on QueuePlayerManager<RadioEntry>. It picks the native engine or the
 * MediaPlayer wrapper, loads the current entry's URL (routed through a carrier proxy when that
 * mode is on) and prepares it asynchronously. A private HandlerThread, driven by PlayerHandler,
 * runs notification updates, error reloads and the delayed "recent radio" record one at a time.
 * Playback runs playChannel → play4 → onMediaSet/setCurrentMedia → prepareAsync → onPrepared, and
 * onPrepared posts playStartRunnable to measure startup time and to start or flush listening-time
 * sampling. Stream errors during buffering are retried against reload URLs, then a backup URL,
 * before playback pauses. Listening time lives in lastSampleTime, isCountingEnabled and
 * skipNextSample under the instance lock, and savePlayTime reports it when online or appends it to
 * a cache file when offline.
 */
package com.zaltatro.framework.service.fm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.business.unicom.UnicomProxyHelper;
import com.zaltatro.common.business.unicom.UnicomSettings;
import com.zaltatro.common.business.unicom.config.PeriodUtils;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.module.fm.FmModuleHelper;
import com.zaltatro.common.module.fm.model.RadioEntry;
import com.zaltatro.common.playcontrol.PlayControl;
import com.zaltatro.common.playcontrol.PlayControlListener;
import com.zaltatro.common.playcontrol.PlayerOwner;
import com.zaltatro.common.player.kgplayer.KGPlayerWrapper;
import com.zaltatro.common.player.kgplayer.KugouPlayer;
import com.zaltatro.common.player.kugouplayer.LibraryManager;
import com.zaltatro.common.player.manager.QueuePlayerManager;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.framework.player.RemoteControlClientManager;
import com.zaltatro.framework.service.channel.NotificationController;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpHost;

public class KGFmPlayerManager extends QueuePlayerManager<RadioEntry> implements PlayControlListener {
    /**
     * Volatile so the double-checked locking in getInstance never hands out a half-built instance.
     */
    private static volatile KGFmPlayerManager instance;
    /**
     * Given 1 when playback is prepared or playing, and 2 for paused, buffering and completed
     * states.
     */
    private FmPlayerCallback listener;
    /**
     * The entry now loaded; it is set to null when playChannel picks an entry with no URL, which
     * stops time saving and recent records.
     */
    private RadioEntry currentEntry = null;
    private final Context context;

    /**
     * Start, in ms, of the listening span not yet reported; 0 means no span is open, and
     * savePlayTime then reports nothing.
     */
    private long lastSampleTime = 0;

    private long nowTime = 0;

    /**
     * Number of error retries for the current play; play4, stop and the playlist moves reset it to
     * 0, and while it is above 0 setCurrentMedia stops through stopWithNoDispatcher.
     */
    private int reloadCount = 0;

    /**
     * Set by play4; playStartRunnable measures startup time from it.
     */
    private long playStartTime = 0;
    /**
     * Becomes true on prepare or on buffering start; stop reports an "I" buffer time only while it
     * is true.
     */
    private boolean hasStartedPlaying = false;
    /**
     * Time buffering last began; 0 means it never began, and dispatchError then skips its "S"
     * report.
     */
    private long bufferingStartTime = 0;

    private HandlerThread handlerThread;
    private Handler handler;

    /**
     * Only refreshPlaylistFromSource and reloadPlaylist turn this on; while it is off,
     * playStartRunnable just opens a new span and reports nothing.
     */
    private Boolean isCountingEnabled = false;
    /**
     * Set by resetPlayTime so that the next prepare opens a fresh span and does not report time
     * from before the reset.
     */
    private Boolean skipNextSample = false;


    /**
     * Message codes that PlayerHandler dispatches on its own thread.
     */
    private static final int ADD_MUSIC_RECENT = 1028;
    private static final int KG_FM_ERROR_RELOAD = 1029;
    private static final int UPDATE_NOTIFY_PLAYING = 1030;
    private static final int UPDATE_NOTIFY_PAUSED = 1031;
    private static final int UPDATE_NOTIFY_BUFFER = 1032;
    private static final int UPDATE_NOTIFY_COMPLETION = 1033;
    /**
     * The radio must keep playing for this long (one minute) with no new playing notice before it
     * is added to recents.
     */
    private static final int UPDATE_RECENT_TIME_MS = 60000;

    /**
     * Releases the engine first, then quits the handler thread and drops any queued messages.
     * Clearing instance makes the next getInstance build a new manager with a fresh thread.
     */
    public void releaseManager() {
        if (DebugLog.isDebug) {
            DebugLog.error("KGFmPlayerManager", "releaseManager");
        }

        if (isPlaying()) {
            Log.e("KGFmPlayerManager", "Service being destroyed while still playing.");
        }

        super.release();

        handlerThread.getLooper().quit();
        handler.removeCallbacksAndMessages(null);

        instance = null;
    }

    /**
     * The engine is built before the handler thread, so handler is still null while initPlayer2
     * runs.
     */
    private KGFmPlayerManager(Context ctx) {
        if (DebugLog.isDebug) {
            DebugLog.error("KGFmPlayerManager", "KGFmPlayerManager(BaseService) ctx " + ctx);
        }

        this.context = ctx;
        this.initPlayer2(false);

        handlerThread = new HandlerThread("KGFmPlayerManager");
        handlerThread.start();
        handler = new PlayerHandler(handlerThread.getLooper());
    }

    /**
     * Always builds the manager with the application context, never an activity's.
     */
    public static KGFmPlayerManager getInstance() {
        if (instance == null) {
            synchronized (KGFmPlayerManager.class) {
                if (instance == null) {
                    instance = new KGFmPlayerManager(KGCommonApplication.getContext());
                }
            }
        }

        return instance;
    }

    public void setListener(FmPlayerCallback listener) {
        this.listener = listener;
    }

    /**
     * Removing first keeps at most one pending record, so each playing notice restarts the
     * one-minute wait.
     */
    private void scheduleRecentUpdate() {
        handler.removeMessages(ADD_MUSIC_RECENT);
        handler.sendEmptyMessageDelayed(ADD_MUSIC_RECENT, UPDATE_RECENT_TIME_MS);
    }

    public void cancelRecentUpdate() {
        if (handler != null) {
            handler.removeMessages(ADD_MUSIC_RECENT);
        }
    }

    /**
     * Shares the instance lock with playStartRunnable and stop, so sampling never sees half-reset
     * fields.
     */
    public synchronized void resetPlayTime(int status) {
        isCountingEnabled = false;
        skipNextSample = true;
        lastSampleTime = 0;
        handler.removeMessages(ADD_MUSIC_RECENT);
    }

    /**
     * Gives -1 when no entry is loaded.
     */
    public long getCurrentEntryId() {
        if (this.currentEntry != null) {
            return currentEntry.getId();
        }
        return -1;
    }

    public RadioEntry getCurrentEntry() {
        if (this.currentEntry != null) {
            return currentEntry;
        }
        return null;
    }

    @Override
    protected void initPlayer2(boolean initEffect) {
        if (DebugLog.isDebug)
            DebugLog.debug("KGFmPlayerManager", "initPlayer() isNeedInitEffect = " + initEffect);

        // The native player is tried only if its library loads, and the base setup runs only once
        // a player exists.
        if (LibraryManager.loadLibrary()) {
            player = KugouPlayer.create(KGCommonApplication.getContext());
            if (player != null) {
                super.initPlayer2(false);
            }
        }
        // Without the native player, as the music player does, the radio plays on Android's
        // MediaPlayer.
        if (player == null) {
            player = new KGPlayerWrapper(KGCommonApplication.getContext());
            super.initPlayer2(false);
        }
    }

    /**
     * Reached through PlayControl when another player asks the others to stop, the same way
     * playChannel silences them.
     */
    @Override
    public void onAskStop(PlayControl control) {
        this.stop();
    }

    /**
     * Offline cache of unsent listening time, stored as "name#milliseconds " records separated by
     * spaces.
     */
    public static final String playTimeCachePath = CommonConstants.CACHE_DIR + "playtimecache";


    @Override
    public void dispatchError(int what, int extra) {

        if (DebugLog.isDebug)
            DebugLog.debug("KGFmPlayerManager", "onError() what = " + what + ", extra = " + extra);

        // Drops any reload that is already queued, so at most one retry is pending at a time.
        handler.removeMessages(KG_FM_ERROR_RELOAD);

        String[] urlComponents = FmModuleHelper.getReloadUrls();

        if (DebugLog.isDebug)
            DebugLog.debug("KGFmPlayerManager", "onError() urls.size = " + urlComponents.length + ", reload = " + reloadCount);

        // Retry ladder, only while buffering. Example with 3 reload URLs: counts 0–2 use
        // urls[0..2], counts 3 and 4 use the backup URL, and at 5 (3 + 2) playback gives up.
        if (KGFmPlaybackServiceUtil.isKGFmBuffering() && (reloadCount >= 0 && reloadCount < urlComponents.length)) {
            // The retry URL is the reload prefix followed by the entry id.
            currentEntry.setUrl(urlComponents[reloadCount] + currentEntry.getId());

            // After 2 s the handler's KG_FM_ERROR_RELOAD message reloads the entry through
            // onMediaSet.
            handler.sendEmptyMessageDelayed(KG_FM_ERROR_RELOAD, 2000);
            reloadCount++;

            if (DebugLog.isDebug)
                DebugLog.debug("KGFmPlayerManager", "onError reload = " + reloadCount);
        } else if (KGFmPlaybackServiceUtil.isKGFmBuffering() && reloadCount < urlComponents.length + 2) {

            currentEntry.setUrl(FmModuleHelper.getBackupUrl() + currentEntry.getId());
            handler.sendEmptyMessageDelayed(KG_FM_ERROR_RELOAD, 2000);
            reloadCount++;
            if (DebugLog.isDebug)
                DebugLog.debug("KGFmPlayerManager", "onError  use backup url reload = " + reloadCount);
        } else {

            // The final failure path pauses, lets the base class dispatch the error, then stops
            // time counting.
            pause();
            super.dispatchError(what, extra);

            resetPlayTime(what);

            if (DisplayUtils.isNetworkAvailable(context)) {
                if (this.hasStartedPlaying) {
                    // Example: buffering began at 10,000 ms and the error comes at 13,500 ms, so
                    // 3.5 is reported with "S".
                    if (bufferingStartTime == 0)
                        return;
                    long currentTime = System.currentTimeMillis();
                    float duration = (float) (currentTime - bufferingStartTime);
                    if (currentEntry != null)
                        FmModuleHelper.reportBufferTime(currentEntry.getUrl(), duration / 1000, "S");
                }
            }
        }
    }

    @Override
    protected void dispatchInfo(int what, int extra, String extra2) {

        if (DebugLog.isDebug)
            DebugLog.debug("KGFmPlayerManager", "OnInfoListener() what = " + what + ", extra = " + extra);

        // The base class gets a null extra2 whatever was passed in.
        super.dispatchInfo(what, extra, null);
        switch (what) {
            // Buffering start; its time is kept for the "R", "S" and "I" reports.
            case 0:
                if (DebugLog.isDebug)
                    DebugLog.debug("KGFmPlayerManager", "onBufferingStart()");
                this.bufferingStartTime = System.currentTimeMillis();
                this.hasStartedPlaying = true;
                break;
            case 1:
                if (DebugLog.isDebug)
                    DebugLog.debug("KGFmPlayerManager", "onBufferingEnd ");
                long currentTime = System.currentTimeMillis();
                // Buffering time is reported on a worker thread with "R".
                long duration = currentTime - bufferingStartTime;
                float l = (float) duration;
                TaskExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        FmModuleHelper.reportBufferTime(currentEntry.getUrl(), l / 1000, "R");
                    }
                });
                // Adding the stall to lastSampleTime leaves it out of the reported time. Example:
                // span opened at T, stall of 3000 ms ending at T+8000, report 8000 − 3000 = 5000
                // ms, then a new span opens.
                if (duration >= 1000) {
                    lastSampleTime += duration;
                    savePlayTime();
                    lastSampleTime = System.currentTimeMillis();
                }

                if (DebugLog.isDebug)
                    DebugLog.debug("KGFmPlayerManager", "onBufferingEnd  缓冲结束" + l / 1000);

                break;
            case 2:
                // Extra 5 tells the media session state 3, and extras 6 and 8 tell it state 2,
                // under the current pendingIndex.
                if (extra == 5 || extra == 6 || extra == 8)
                    RemoteControlClientManager.getInstance().onMediaSessionChanged(RemoteControlClientManager.playerTypeFm, pendingIndex, (extra == 5 ? 3 : 2));
                break;
        }
    }

    /**
     * A finished stream is reloaded at once with autoplay, not moved on to the next entry.
     */
    @Override
    public void onPlaybackComplete() {
        if (DebugLog.isDebug)
            DebugLog.debug("KGFmPlayerManager", "onCompletion()");

        handler.removeMessages(KG_FM_ERROR_RELOAD);
        handler.sendEmptyMessage(KG_FM_ERROR_RELOAD);
    }

    /**
     * Runs on TaskExecutor after each prepare. It reports the time from play4 to prepare with "B",
     * then opens, or flushes and reopens, the listening span.
     */
    private final Runnable playStartRunnable = new Runnable() {
        @Override
        public void run() {
            if (DebugLog.isDebug) {
                DebugLog.debug("KGFmPlayerManager", "【开始播放】");
            }
            try {
                long currentTime = System.currentTimeMillis();
                final float f = (float) (currentTime - playStartTime);

                TaskExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        FmModuleHelper.reportBufferTime(currentEntry.getUrl(), f / 1000, "B");
                    }
                });
                if (DebugLog.isDebug)
                    DebugLog.debug("KGFmPlayerManager", "onplay  首次缓冲 " + (f / 1000));


                hasStartedPlaying = true;
                synchronized (KGFmPlayerManager.this) {
                    if (isCountingEnabled) {
                        if (!skipNextSample) {
                            // Counting is on and no reset is pending: with no open span one is
                            // opened; otherwise a startup of at least 1000 ms is taken out before
                            // saving.
                            if (lastSampleTime <= 0) {
                                lastSampleTime = System.currentTimeMillis();
                            } else if ((currentTime - playStartTime) >= 1000) {
                                // Example: span opened at T, startup of 2000 ms, so lastSampleTime
                                // becomes T + 2000 and savePlayTime reports now − T − 2000.
                                lastSampleTime = lastSampleTime + (currentTime - playStartTime);
                                savePlayTime();
                                lastSampleTime = System.currentTimeMillis();
                            }
                        } else {
                            // A reset is pending, so a new span opens and nothing from before the
                            // reset is reported.
                            lastSampleTime = System.currentTimeMillis();
                        }
                    } else {
                        lastSampleTime = System.currentTimeMillis();
                    }
                    // 清除跳过标志
                    skipNextSample = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /** The stream quality clients pick for the radio (setRadioQuality). */
    private int quality;

    public void setQuality(int quality) {
        this.quality = quality;
    }

    /**
     * Plays the channel of the current radio list whose id is radioId; when no entry has that id,
     * the entry at index.
     */
    public void playRadio(String radioId, int index) {
        List<RadioEntry> list = getPlaylist();
        if (list == null || list.isEmpty()) {
            return;
        }
        int position = -1;
        for (int i = 0; i < list.size(); i++) {
            // Ids are compared as text against radioId.
            if (String.valueOf(list.get(i).getId()).equals(radioId)) {
                position = i;
                break;
            }
        }
        if (position < 0) {
            position = index;
        }
        // If the id is not found and index is out of range, nothing plays. Example: 3 entries and
        // index 5 does nothing.
        if (position >= 0 && position < list.size()) {
            playChannel(list.toArray(new RadioEntry[0]), position);
        }
    }

    /** Writes the listened time of the current channel now (as the periodic recent update does). */
    public void savePlayTimeNow() {
        savePlayTime();
    }

    /**
     * channelFile[position] is read before the list is stored, so callers must pass a non-null
     * array and an in-range position.
     */
    public void playChannel(RadioEntry[] channelFile, int position) {

        // Stops the other players and records this player (instance id 1) as the owner.
        PlayControl.getInstance().askOthersStop(this);
        PlayerOwner.getInstance().pushOwner(1);

        if (DebugLog.isDebug) {
            DebugLog.debug("KGFmPlayerManager", "setDataSource: channelFile[position].getUrl() = " + channelFile[position].getUrl() + ", index = " + position);
        }

        // The current radio name, or "-1" for an empty playlist; only a different name stops the
        // current playback, so the same radio keeps playing.
        String str = "-1";
        if ((getPlaylist() == null) || (getPlaylist().size() <= 0)) {
            str = "-1";
        } else {
            str = getMedia().getRadioName();
        }
        DebugLog.debug("KGFmPlayerManager", "setDataSource: channelFile[position].getRadioName() = " + channelFile[position].getRadioName() + ", curRadioName = " + str);


        boolean isNewList = false;
        boolean isSameRadioName = channelFile[position].getRadioName().equals(str);

        if (channelFile == null) {
            isNewList = setPlaylist((List<RadioEntry>) null);
        } else {
            isNewList = setPlaylistWithFlag(Arrays.asList(channelFile), false);
            setPlayIndex(position);
        }

        if (DebugLog.isDebug)
            DebugLog.debug("KGFmPlayerManager", "setDataSource: isNewList = " + isNewList + ", isSameRadioName = " + isSameRadioName);

        if (!isSameRadioName) {
            stop();
        }


        // An entry with no URL leaves nothing loaded and stops time counting, and no init
        // broadcast is sent.
        if (TextUtils.isEmpty(channelFile[position].getUrl())) {
            currentEntry = null;

            resetPlayTime(2);
            return;
        }
        currentEntry = channelFile[position];

        BroadcastUtils.send(new Intent("android.kugou.fm.playdata.complete.init"));
        if (DebugLog.isDebug)
            DebugLog.debug("KGFmPlayerManager", "CommonBroadCast.ACTION_PLAY_DATA_COMPLETE_INIT sent...");

        // The new pendingIndex marks this data change for the media session, which gets state 3.
        pendingIndex++;

        RemoteControlClientManager.getInstance().onMediaSessionChanged(RemoteControlClientManager.playerTypeFm, pendingIndex, 3);

        // The notification shows the paused state until onPrepared posts UPDATE_NOTIFY_PLAYING.
        this.handler.sendEmptyMessage(UPDATE_NOTIFY_PAUSED);
    }

    @Override
    public void play4() {
        if (DebugLog.isDebug) {
            DebugLog.debug("KGFmPlayerManager", "play");
        }

        // Players that do not own playback get the init broadcast again.
        if (getInstanceId() != PlayerOwner.getInstance().getOwner()) {
            BroadcastUtils.send(new Intent("android.kugou.fm.playdata.complete.init"));
        }

        // Without the service flag, playback is stopped both here and through the service, and
        // nothing loads.
        if (!UserVipHelper.isServiceFlag()) {
            stop();
            KGFmPlaybackServiceUtil.stopKGFm();

            return;
        }

        handler.removeMessages(KG_FM_ERROR_RELOAD);
        handler.sendEmptyMessage(UPDATE_NOTIFY_BUFFER);

        this.reloadCount = 0;

        this.hasStartedPlaying = false;

        // An entry already in the engine resumes; any other entry is loaded with autoplay through
        // onMediaSet.
        if (currentEntry == currentMedia) {
            super.play4();
        } else if (currentEntry != null) {
            onMediaSet(currentEntry, true);
        }

        // Sets the start point for playStartRunnable's startup time; with no entry, time counting
        // is reset.
        if (currentEntry != null) {
            playStartTime = System.currentTimeMillis();
        } else
            resetPlayTime(4);
    }


    @Override
    public void pause() {

        if (DebugLog.isDebug) {
            DebugLog.debug("KGFmPlayerManager", "pause");
        }

        super.pause();
        // The listener hears about the pause here only when the notify type is 2.
        if (NotificationController.getNotifyType() == 2) {
            listener.onPlayStateChanged(2);
        }
    }

    @Override
    public void stop() {
        if (DebugLog.isDebug) {
            DebugLog.debug("KGFmPlayerManager", "stop");
        }

        super.stop();

        // Reports with "I" the time from the last buffering start, then clears the flag so it is
        // reported only once.
        if (this.hasStartedPlaying) {
            long currentTime = System.currentTimeMillis();
            float duration = (float) (currentTime - bufferingStartTime);
            float l = duration / 1000;
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    FmModuleHelper.reportBufferTime(currentEntry.getUrl(), l, "I");
                }
            });
            this.hasStartedPlaying = false;
            if (DebugLog.isDebug)
                DebugLog.info("KGFmPlayerManager", "onStop  用户手动停止" + l);
        }

        if (handler != null) {
            handler.removeMessages(KG_FM_ERROR_RELOAD);
        }


        // Cancels retries and starts the next play with a fresh retry ladder.
        this.reloadCount = 0;

        if (handler != null) {
            this.handler.sendEmptyMessage(UPDATE_NOTIFY_COMPLETION);
        }

        cancelRecentUpdate();
        // Flushes the open span before counting is turned off, under the same lock as
        // playStartRunnable.
        synchronized (this) {
            savePlayTime();
            isCountingEnabled = false;
            lastSampleTime = 0;
        }
    }

    @Override
    protected void onPrepared() {
        if (DebugLog.isDebug)
            DebugLog.debug("KGFmPlayerManager", "onPrepared");

        super.onPrepared();

        // Sampling runs off the player callback thread; the PLAYING message also starts the
        // one-minute recent timer.
        TaskExecutor.getInstance().execute(playStartRunnable);

        if (NotificationController.getNotifyType() == 2) {
            listener.onPlayStateChanged(1);
        }

        handler.removeMessages(UPDATE_NOTIFY_PLAYING);
        handler.sendEmptyMessage(UPDATE_NOTIFY_PLAYING);

    }

    @Override
    public int getInstanceId() {
        // 1 matches pushOwner(1) in playChannel and the owner check in play4.
        return 1;
    }

    public void onPlaybackIdle() {
    }

    @Override
    public void onAskPauseVolume(PlayControl control) {
        super.onAskPauseVolume(control);
    }

    @Override
    public void onAskResumeVolume(PlayControl control) {
        // Volume is restored only while PlaybackServiceUtil.isLoading() is true.
        if (PlaybackServiceUtil.isLoading())
            super.onAskResumeVolume(control);
    }

    /**
     * Moves to the previous entry, turns on time counting and broadcasts a refresh tagged with
     * fmFrom.
     */
    public void refreshPlaylistFromSource(int fmFrom) {
        this.reloadCount = 0;

        super.playPrevious();

        this.isCountingEnabled = true;
        BroadcastUtils.send(new Intent("android.kugou.fm.playdata.complete.refresh").putExtra("fm_from", fmFrom));
    }

    /**
     * Moves to the next entry, turns on counting and broadcasts the same refresh as
     * refreshPlaylistFromSource.
     */
    public void reloadPlaylist(int fmFrom) {
        this.reloadCount = 0;

        super.playNext();

        this.isCountingEnabled = true;
        BroadcastUtils.send(new Intent("android.kugou.fm.playdata.complete.refresh").putExtra("fm_from", fmFrom));
    }

    @Override
    public void onMediaSet(RadioEntry file, boolean play) {
        setCurrentMedia(file, play, 0);
    }

    @Override
    public void setCurrentMedia(RadioEntry file, boolean play, long position) {
        // The base class sets currentMedia first; the old stream is then stopped before the new
        // source is set.
        super.setCurrentMedia(file, play, position);

        if (this.reloadCount > 0) {
            this.stopWithNoDispatcher();
        } else {
            super.stop();
        }

        this.currentEntry = currentMedia;
        if (currentEntry != null && DebugLog.isDebug) {
            DebugLog.verbose("KGFmPlayerManager", "FM电台URL：" + currentEntry.getUrl() + currentEntry.getUrlSuffix());
        }

        // With the carrier sync lock on: proxy mode routes through the card host when flag91 is
        // set, else the default proxy, both with proxy headers. VIP mode uses the fixed proxy and
        // headers built from the entry's host. With the lock off, no proxy is used.
        if (UnicomProxyHelper.isSyncLocked()) {
            String unicomNumber = UnicomSettings.getInstance().getPhoneNumber();
            new UnicomProxyHelper();
            if (PeriodUtils.isProxyMode(unicomNumber)) {
                if (UserVipHelper.isFlag91()) {
                    HttpHost hosts = UnicomProxyHelper.getDefaultCardHost();
                    setDataSourceWithOffset(hosts.getHostName(), hosts.getPort());
                    setHeaders(UnicomProxyHelper.buildProxyHeaders());
                } else {
                    HttpHost hosts = UnicomProxyHelper.getDefaultProxyHost();
                    setDataSourceWithOffset(hosts.getHostName(), hosts.getPort());
                    setHeaders(UnicomProxyHelper.buildProxyHeaders());
                }
            } else if (PeriodUtils.isVipMode(unicomNumber)) {
                HttpHost hosts = UnicomProxyHelper.getFixedProxyHost();
                setDataSourceWithOffset(hosts.getHostName(), hosts.getPort());

                String host = UnicomProxyHelper.getHostWithPort(currentEntry.getUrl());
                if (DebugLog.isDebug) {
                    DebugLog.info("KGFmPlayerManager", "FM电台URL host：" + host);
                }
                setHeaders(UnicomProxyHelper.buildVipHeaders(host));
            }
        } else {
            setDataSourceWithOffset(null, 0);
        }

        // The URL is the entry URL plus its suffix; prepareAsync finishes in onPrepared, which
        // starts playback when autoplay is set.
        setDataSource(currentEntry.getUrl() + currentEntry.getUrlSuffix(), position);
        setAutoPlay(play);
        prepareAsync();
    }

    @Override
    public void playPrevious() {
        super.playPrevious();
    }

    /**
     * Each bundle key becomes a header holding its string value, as given by getString.
     */
    public void setExtraParams(Bundle args) {
        HashMap<String, String> params = new HashMap<>();
        for (String key : args.keySet()) {
            params.put(key, args.getString(key));
        }
        super.setHeaders(params);
    }


    /**
     * Runs on handlerThread, so reloads and listener calls happen one at a time off the main
     * thread.
     */
    private class PlayerHandler extends Handler {

        public PlayerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {

            switch (message.what) {
                case ADD_MUSIC_RECENT:
                    if (DebugLog.isDebug)
                        DebugLog.debug("KGFmPlayerManager", "ADD_MUSIC_RECENT is FoceProcess " + KGCommonApplication.isForeProcess());
                    if (currentEntry != null) {
                        if (DebugLog.isDebug) {
                            DebugLog.debug("KGFmPlayerManager", "ADD_MUSIC_RECENT radio != null");
                        }

                        // The recent record copies only id, name, image and description, not the
                        // URL.
                        RadioEntry radioEntry = new RadioEntry();
                        radioEntry.setId(currentEntry.getId());
                        radioEntry.setRadioName(currentEntry.getRadioName());
                        radioEntry.setImageUrl(currentEntry.getImageUrl());
                        radioEntry.setDescription(currentEntry.getDescription());

                        FmModuleHelper.addRecentRadio(radioEntry);

                        BroadcastUtils.send(new Intent("KG_ACTION_RECENT_DATA"));
                    }
                    break;
                // dispatchError has already changed the URL, so this reload tries the next
                // address.
                case KG_FM_ERROR_RELOAD:
                    if (currentEntry != null) {
                        onMediaSet(currentEntry, true);
                    }
                    break;
                case UPDATE_NOTIFY_PLAYING:
                    try {
                        scheduleRecentUpdate();
                        listener.onPlayStateChanged(1);
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                    break;
                case UPDATE_NOTIFY_PAUSED:
                    listener.onPlayStateChanged(2);
                    break;
                // Buffering is shown with the same state 2 as paused.
                case UPDATE_NOTIFY_BUFFER:
                    listener.onPlayStateChanged(2);
                    break;
                case UPDATE_NOTIFY_COMPLETION:
                    if (listener != null && NotificationController.getNotifyType() == 2) {
                        listener.onPlayStateChanged(2);
                    }
                    break;
            }
        }
    }

    /**
     * Reports now − lastSampleTime but leaves lastSampleTime unchanged, so every caller reopens or
     * clears the span itself. Nothing is reported when no span is open or the span is not
     * positive.
     */
    private void savePlayTime() {
        this.nowTime = System.currentTimeMillis();
        final long duration = this.nowTime - this.lastSampleTime;

        if ((duration <= 0) || (this.lastSampleTime <= 0)) {
            return;
        }

        if (currentEntry == null) {
            return;
        }
        // The name is taken now because currentEntry may change before the background task runs.
        final String radioName = currentEntry.getRadioName();

        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (DisplayUtils.isNetworkAvailable(context)) {

                    try {

                        // Example: 25,000 ms gives reportStatistics(3, 25, …), and because 25,000
                        // is above 10,000 it also gives (2, 0, 25, …).
                        FmModuleHelper.reportStatistics(3, duration / 1000, 0, 0, 0);

                        if (duration > 10000) {
                            FmModuleHelper.reportStatistics(2, 0, duration / 1000, 0, 0);
                        }

                        String kpiCache = FileUtils.readText(playTimeCachePath);
                        if (DebugLog.isDebug) {
                            DebugLog.debug("KGFmPlayerManager", "kpi播放时长统计缓存 " + kpiCache);
                        }
                        // Cached records are sent again. "abc#8000" gives only (3, 8, …), and a
                        // stamp that cannot be parsed counts as 10,000 ms.
                        if (!TextUtils.isEmpty(kpiCache)) {
                            String[] sts = kpiCache.split(" ");
                            for (int i = 0; i < sts.length; i++) {
                                String kpiString = sts[i];
                                String[] kpiInner = kpiString.split("#");
                                if (kpiInner.length == 2) {
                                    long stamp = StringUtils.parseLong(kpiInner[1], 10000L);
                                    FmModuleHelper.reportStatistics(3, stamp / 1000, 0, 0, 0);
                                    if (stamp > 10000) {
                                        FmModuleHelper.reportStatistics(2, 0, stamp / 1000, 0, 0);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The cache is deleted after this online pass even if the replay loop threw.
                    FileUtils.deleteFile(playTimeCachePath);
                } else {
                    // keep the unsent duration cached until the network is back
                    FileUtils.createFile(playTimeCachePath, 0);
                    // The trailing space separates records so they match split(" ") above.
                    FileUtils.appendBytes(playTimeCachePath, (radioName + "#" + String.valueOf(duration) + " ").getBytes());
                }
            }
        });
    }
}
