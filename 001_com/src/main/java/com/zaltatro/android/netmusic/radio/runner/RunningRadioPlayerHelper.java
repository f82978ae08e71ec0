/*
 * Loads and plays songs for the running radio by tempo, keeping the chosen tempo, the auto flag
 * and a song counter in static fields shared by every caller. playRunningSongs is the main entry.
 * It applies offline and traffic checks to automatic requests, saves the play position of the
 * current tempo's list, and takes the new tempo's songs from RunningSongsCache or fetches a first
 * page. It then opens the playlist in running mode. getRunningSongs appends the next page to a
 * tempo's cache, and resumeRunning replays the last requested tempo through the playback service.
 */
package com.zaltatro.android.netmusic.radio.runner;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.netmusic.radio.runner.RunningSongsCache.SongCacheEntry;
import com.zaltatro.android.netmusic.radio.runner.sound.PlaybackActions;
import com.zaltatro.android.netmusic.radio.songs.SongListRequest;
import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.constant.KGIntent;
import com.zaltatro.common.environment.VariableStore;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.util.List;

public class RunningRadioPlayerHelper {

    /**
     * The last tempo and auto flag passed to playRunningSongs; resumeRunning reuses them.
     */
    private static int requestedBpm;
    private static boolean autoMode;
    /**
     * The tempo of the list now playing; it is 0 until the first switch, which keeps
     * notifyBpmChange silent on the first call.
     */
    private static int currentBpm;
    private static int songCounter;
    /**
     * Once set, each of these stops its blocking dialog from being broadcast again.
     */
    private static boolean offlineDialogShown;
    private static boolean trafficDialogShown;

    public static int getCurrentBpm() {
        return currentBpm;
    }

    public static void setAutoMode(boolean autoMode) {
        RunningRadioPlayerHelper.autoMode = autoMode;
    }

    public static int incrementCounter() {
        songCounter++;
        return songCounter;
    }

    public static int getCounter() {
        return songCounter;
    }

    public static void resetCounter() {
        songCounter = 0;
    }

    private static void recordPlayPosition() {
        if (PlaybackServiceUtil.isRunnerRunning()) {
            int index = PlaybackServiceUtil.getQueuePosition();
            // Saves the queue position under the tempo being left, so coming back to that tempo
            // resumes from there.
            RunningSongsCache.setCacheIndex(currentBpm, index);
        }
    }

    private static void notifyBpmChange(int newBpm, int oldBpm) {
        // Reports only a direction, and only when a previous tempo exists; an equal tempo sends
        // nothing.
        if (oldBpm > 0) {
            if (newBpm < oldBpm) {
                PlaybackActions.sendRunStatus(false, newBpm);
            } else if (newBpm > oldBpm) {
                PlaybackActions.sendRunStatus(true, newBpm);
            }
        }
    }

    /**
     * 由bpm加载并播放运动歌曲
     *
     * @param context
     * @param bpm                  新的bpm值
     * @param autoRequestedForBpm  是否为自动请求
     */
    public static boolean playRunningSongs(Context context, int bpm, boolean autoRequestedForBpm) {
        if (DebugLog.isDebug) {
            DebugLog.verbose("RunningRadioPlayerHelper", "playRunningSongs:bpm:" + bpm + "   isAuto:" + autoRequestedForBpm);
        }
        requestedBpm = bpm;
        autoMode = autoRequestedForBpm;
        // A manual choice is reported and saved at once. An automatic one is reported further
        // down, only after its songs are known to be available.
        if (!autoRequestedForBpm) {
            notifyBpmChange(bpm, currentBpm);
            CommonSettingPrefs.getInstance().setRunUsedBpm(bpm);
        } else {
            // With a network but offline mode on, or with traffic protection on, automatic
            // requests fail and the player is reset; each dialog is sent only the first time.
            if (NetworkUtils.isAvailable(context) && !LoginManager.isOnlineMode()) {
                if (!offlineDialogShown) {
                    BroadcastUtils.send(new Intent("com.zaltatro.viper.action.show_offline_dialog"));
                    PlaybackActions.sendRunReset();
                    offlineDialogShown = true;
                }
                return false;
            } else if (NetworkUtils.isAvailable(context) && DisplayUtils.isTrafficProtected(context)) {
                if (!trafficDialogShown) {
                    Intent intent = new Intent("com.zaltatro.viper.action.traffic.protection");
                    intent.putExtra("from", "running_radio");
                    intent.putExtra("bpm", bpm);
                    BroadcastUtils.send(intent);
                    PlaybackActions.sendRunReset();
                    trafficDialogShown = true;
                }
                return false;
            }
        }
        recordPlayPosition();
        SongCacheEntry cacheEntry = RunningSongsCache.getCache(bpm);
        boolean useCached = true;
        if (cacheEntry == null || cacheEntry.getSongs() == null || cacheEntry.getSongs().size() == 0) {
            useCached = false;
            // A fresh entry is empty, so the fetch always starts at offset 0, the first page. If
            // no songs come back, the failure message is shown.
            int cacheEntrySize = new SongCacheEntry(bpm).size();
            List<KGSong> songs = fetchSongs(context, bpm, cacheEntrySize, 5);
            if (songs != null && songs.size() != 0) {
                RunningSongsCache.addToCache(bpm, cacheEntrySize, songs);
            } else if (songs == null || cacheEntrySize == 0) {
                KGCommonApplication.showMsg(context.getString(R.string.kg_runner_request_failed));
            }
            cacheEntry = RunningSongsCache.getCache(bpm);
        }
        if (cacheEntry != null && cacheEntry.getSongs() != null && cacheEntry.getSongs().size() != 0) {
            List<KGSong> list = null;
            int idx = 0;
            if (RunnerManager.isRunningMode()) {
                list = cacheEntry.getSongs();
                if (DebugLog.isDebug) {
                    DebugLog.verbose("RunningRadioPlayerHelper", "get running songs size:" + list.size());
                }
                if (currentBpm != bpm) {
                    if (autoRequestedForBpm) {
                        notifyBpmChange(bpm, currentBpm);
                        Intent intent = new Intent(KGIntent.runnerBpm90ChangedAction);
                        intent.putExtra("musicBpm", bpm);
                        BroadcastUtils.send(intent);
                        if (DebugLog.isDebug)
                            DebugLog.verbose("RunningRadioPlayerHelper", "自动bpm：发送广播：" + KGIntent.runnerBpm90ChangedAction);
                        CommonSettingPrefs.getInstance().setRunUsedBpm(bpm);
                    }
                    currentBpm = bpm;
                    KGSong[] songsAry = list.toArray(new KGSong[list.size()]);
                    idx = cacheEntry.getIndex();
                    // When a cached list is reused, playback starts after the saved song, so a
                    // saved index of 3 in a list of 10 starts at 4; the last song, 9, is not
                    // advanced. A freshly fetched list starts at 0.
                    if (useCached && idx < cacheEntry.size() - 1) {
                        idx++;
                    }
                    tagSongs(VariableStore.getInstance().getString(100001, "跑步电台"), songsAry);
                    PlaybackServiceUtil.openPlaylist(context, songsAry, idx, -1, -1L, "84", null);
                } else {
                    // Same tempo: the list is already loaded, so playback is only resumed if it
                    // has stopped.
                    if (!PlaybackServiceUtil.isPlaying()) {
                        PlaybackServiceUtil.play();
                    }
                }
            } else {
                if (DebugLog.isDebug) {
                    DebugLog.verbose("RunningRadioPlayerHelper", "当前已退出跑步电台，bpm切换失败！");
                }
            }
        } else {
            if (DebugLog.isDebug) {
                DebugLog.verbose("RunningRadioPlayerHelper", "get running songs failed!");
            }
            // On failure the call still counts as handled if the previous tempo has songs and the
            // player is playing or paused by the user, so that list keeps going.
            SongCacheEntry cacheEntry2 = RunningSongsCache.getCache(currentBpm);
            if (cacheEntry2 == null || cacheEntry2.size() <= 0 || !(PlaybackServiceUtil.isPlaying() || PlaybackServiceUtil.isPausedByUser())) {
                return false;
            }
        }
        // Also reached when songs exist but running mode is off; nothing is played in that case.
        return true;
    }

    private static void tagSongs(String tag, KGSong[] songs) {
        if (TextUtils.isEmpty(tag) || songs == null) {
            return;
        }
        for (KGSong song : songs) {
            song.setSourceName(tag);
        }
    }


    /**
     * 根据bpm获取歌曲
     *
     * @param context
     * @param newBpm
     */
    public static List<KGSong> getRunningSongs(Context context, int newBpm) {
        boolean searchRes = false;
        // The next page starts at the entry's size, so 20 cached songs ask for offset 20. Returns
        // null if the fetch fails or if the cache rejects the page because its size has changed.
        SongCacheEntry cacheEntry = RunningSongsCache.getCache(newBpm);
        int pos = 0;
        if (cacheEntry != null && cacheEntry.size() > 0) {
            pos = cacheEntry.size();
        }
        List<KGSong> songs = fetchSongs(context, newBpm, pos, 5);
        if (songs != null && songs.size() > 0) {
            searchRes = RunningSongsCache.addToCache(newBpm, pos, songs);
        }
        if (searchRes) {
            return songs;
        }
        return null;
    }


    private static List<KGSong> fetchSongs(Context ctx, int bpm, int pos, int num) {
        SongListRequest requestHelper = new SongListRequest(ctx);
        // Always asks for 20 songs, since num is a retry budget and not a count. Each failure
        // retries with num one lower, so a num of 5 allows up to 6 requests before null is
        // returned.
        SongListRequest.SongListResult result = requestHelper.request(bpm, pos, 20);
        List<KGSong> songs = null;
        if (result == null || !result.isSuccess()) {
            if (num-- > 0) {
                songs = fetchSongs(ctx, bpm, pos, num);
            }
        } else {
            songs = result.getSongs();
        }
        return songs;
    }

    public static void refreshRunningPlayer(Context ctx) {
        // Resumes when playback is stopped or paused by the user.
        if (!PlaybackServiceUtil.isPlaying() || PlaybackServiceUtil.isPausedByUser()) {
            resumeRunning(ctx);
        }
    }

    public static void resumeRunning(Context ctx) {
        if (RunnerManager.isRunningMode()) {
            // Replays the last requested tempo and auto flag; does nothing outside running mode.
            PlaybackServiceUtil.addToQueue(requestedBpm, autoMode, 1000 * 60);
            PlaybackActions.sendRunState(ctx);
        }
    }

}
