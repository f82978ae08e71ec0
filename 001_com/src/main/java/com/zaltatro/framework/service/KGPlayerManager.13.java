package com.zaltatro.framework.service;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import com.zaltatro.android.app.eq.EqPresetTable;
import com.zaltatro.android.app.player.runmode.RunModeMusicList;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.utils.SpecialSongHelper;
import com.zaltatro.android.netmusic.radio.runner.RunnerManager;
import com.zaltatro.android.netmusic.radio.runner.RunningRadioPlayerHelper;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.player.kgplayer.PlayerUtil;
import com.zaltatro.common.player.manager.QueuePlayerManager;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.crash.CrashHandler;
import com.zaltatro.framework.database.PlayRecordDao;
import com.zaltatro.framework.database.SongDao;
import com.zaltatro.framework.monitor.FlexoPageManager;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.metadata.GenreInfoLoader;
import com.zaltatro.framework.setting.preferences.SettingPreferences;
import com.zaltatro.framework.setting.preferences.YoungModeHelper;
import com.zaltatro.framework.statistics.session.SessionTracker;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ThreadPoolExecutor;

// KGPlayerManager extends QueuePlayerManager<KGMusicWrapper>
public class KGPlayerManager extends QueuePlayerManager<KGMusicWrapper> implements KugouPlaybackAction {
    public static int sPlayCount = 0;

    private PlayerEngine channelSource;
    private boolean isBuffering = false;
    // What to do after a playback error: 1 plays the next song, 3 calls playPrevious(), anything else pauses
    private int errorMode = 1;
    private int errorCount = 0;
    public long seekTarget = -1L;
	public final int playMode;
	public final int playFlags;
	public final int bufferSize;
	public final int fadeDuration;
    public final int playState;
    public final char[] hexDigits;
    public byte[] audioBuffer;
    public boolean isPreparing2;
    public boolean autoPlay2;
    private Context context;
    private ThreadPoolExecutor executor;
    public PlayerHandler handler;
    private final FlexoPageManager cacheListener;

    private static class QueueSnapshot {
        public final List<QueueEntry> items;
        public final boolean shuffle;
        public final boolean force;
        public final boolean fromUser;
        public final String tag;
        public final int index;
        public final boolean cached;
        public final boolean cached2;
        public final boolean fromUser2;
        public final int count;
        public final boolean repeat;

        public QueueSnapshot(List<QueueEntry> queueEntryList, int index, boolean shuffle, boolean repeat, boolean skipThreshold, boolean force, boolean detectKick, String sourceTag, boolean resumeState, boolean continueLoad, int playMode) {
            this.items = queueEntryList;
            this.shuffle = shuffle;
            this.repeat = repeat;
            this.index = index;
            // Fields are assigned by position, not by name: skipThreshold goes to fromUser, force
            // to fromUser2, detectKick to force, resumeState to cached, continueLoad to cached2
            // and playMode to count. Senders must follow the parameter order.
            this.fromUser = skipThreshold;
            this.fromUser2 = force;
            this.force = detectKick;
            this.tag = sourceTag;
            this.cached = resumeState;
            this.cached2 = continueLoad;
            this.count = playMode;
        }
    }

    /**
     * Source retention keeps this annotation out of the class file. The ints are plain constants
     * at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Enum_SongStatus {
        int PLAY = 1;
        int PAUSE = 2;
        int STOP = 3;
    }

    /**
     * All cases run one at a time on the given looper's thread, so errorCount and the retry chain
     * are touched only from there.
     */
    public class PlayerHandler extends Handler {

        public PlayerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 2: {
                    PlayRecordDao.updatePlayDuration((long) msg.arg1, (long) msg.arg2);
                    boolean isValid = msg.obj != null && (Boolean) msg.obj;
                    // A null obj counts as false. The record type becomes 5 only when obj is true
                    // and arg2, the value passed as the duration, is at least 30000.
                    if (isValid && msg.arg2 >= 30000) {
                        PlayRecordDao.updatePlayType(msg.arg1, 5);
                    }
                    KGMusicWrapper media = getMedia();
                    // Speed health is reported only while buffering and for media whose play
                    // source type is non-zero.
                    if (media != null && media.getPlaySourceType() != 0 && isBuffering) {
                        DebugLog.error("health", "playerManagerCallback.isUnhealthSpeed(): " + channelSource.isUnhealthSpeed() + ", isUnhealthSpeed = true是不健康");
                        cacheListener.reportSpeedHealth(channelSource.isUnhealthSpeed());
                    }

                    SessionTracker.flush();
                    break;
                }

                case 7:
                    // Two failures in a row pause playback and reset the counter. Below that, the
                    // counter rises by one per failure, and reaching the playlist size also
                    // pauses, but leaves the counter as it is. With a one-song playlist, the first
                    // error takes the counter from 0 to 1, which already equals the size, so
                    // playback pauses.
                    if (errorCount >= 2) {
                        errorCount = 0;
                        showMessage("com.zaltatro.android.music.musicservicecommand.pause");
                        showMessage("com.zaltatro.android.music.playstatechanged");
                        if (RunnerManager.isRunningMode()) {
                            RunningRadioPlayerHelper.refreshRunningPlayer(context);
                        }
                        return;
                    }
                    errorCount++;
                    if (errorCount >= getPlaylistSize()) {
                        showMessage("com.zaltatro.android.music.musicservicecommand.pause");
                        showMessage("com.zaltatro.android.music.playstatechanged");
                        return;
                    }

                    if (errorMode == 3) {
                        playPrevious();
                    } else if (errorMode == 1) {
                        if (DebugLog.isDebug) {
                            DebugLog.error("next--mHowDoIfError == ERROR_NEXT");
                        }
                        skipNextWithFlags(false, false);
                    } else {
                        pause();
                    }
                    break;

                case 8:
                    KGMusicWrapper[] songs = (KGMusicWrapper[]) msg.obj;
                    DebugLog.info("BLUE", "MSG_ADD_NET_PLAY song count is " + (songs == null ? "null" : songs.length));
                    // Each element is assumed non-null once the array is non-empty. The refresh
                    // broadcast is sent only after at least one song was handed to the database.
                    if (songs != null && songs.length > 0) {
                        ArrayList<KGMusic> musicList = new ArrayList<KGMusic>(songs.length);
                        for (int i = 0; i < songs.length; i++) {
                            KGMusic music = songs[i].getKGMusic();
                            musicList.add(music);
                        }
                        SongDao.insertMusicIfAbsent(musicList);
                        dispatchIntent(new Intent("com.zaltatro.viper.refresh_netplay_num"));
                    }
                    break;

                case 12:
                    // Both a null and a non-null wrapper end the case. Return and break have the
                    // same effect here.
                    KGMusicWrapper wrapper = (KGMusicWrapper) msg.obj;
                    if (wrapper != null) {
                        if (wrapper != null) {
                            int newQuality = msg.arg1;
                            applyQualityToWrapper(wrapper, newQuality, isPlaying());
                        }
                        return;
                    }
                    break;

                case 1: {
                    KGMusicWrapper wrapper1 = (KGMusicWrapper) msg.obj;
                    int retryCount = msg.arg1;

                    if (DebugLog.isDebug) {
                        DebugLog.debug("BLUE-KGPlayerManager", "r3 " + (wrapper1 == null ? "null" : wrapper1.getDisplayName()));
                    }

                    int count = 0;

                    try {
                        count = addToHistory(wrapper1, retryCount);
                        if (DebugLog.isLoggable())
                            DebugLog.debug("KGPlayerManager", "addToHistory result = " + count + ", msg.arg1 = " + retryCount);

                        // An insert that returns 0 is retried after 500 ms with arg1 raised by
                        // one. Arg1 values 0, 1 and 2 give at most three attempts. A final 0, or
                        // any negative result, falls through to the failed-history branch below.
                        if (count == 0 && retryCount < 2) {
                            Message retryMsg = new Message();
                            retryMsg.what = 1;
                            retryMsg.obj = wrapper1;
                            retryMsg.arg1 = retryCount + 1;
                            handler.sendMessageDelayed(retryMsg, 500L);
                            return;
                        }
                        // A successful insert replays the earlier failed entries. Only those still
                        // returning a negative count are kept. Entries returning 0 are dropped,
                        // and the list is replaced with null when none remain.
                        if (count > 0) {
                            ArrayList<KGMusicWrapper> failedList = YoungModeHelper.getInstance().getFailedHistory();
                            if (failedList.size() > 0) {
                                if (DebugLog.isDebug)
                                    DebugLog.debug("BLUE-KGPlayerManager", "insertMusic Exception2, kgmusicwrapperlist.size() = " + failedList.size());
                                ArrayList<KGMusicWrapper> stillFailing = null;
                                for (KGMusicWrapper w : failedList) {
                                    if (addToHistory(w, 0) < 0) {
                                        if (stillFailing == null) stillFailing = new ArrayList<KGMusicWrapper>();
                                        stillFailing.add(w);
                                        if (DebugLog.isDebug)
                                            DebugLog.debug("BLUE-KGPlayerManager", "insertMusic Exception2, kgmusicwrapper.getDisplayName() = " + w.getDisplayName());
                                    }
                                }
                                if (stillFailing != null && stillFailing.size() > 0 && DebugLog.isDebug)
                                    DebugLog.debug("BLUE-KGPlayerManager", "insertMusic Exception3, setHistory failedkgmusiclist.size() = " + stillFailing.size());
                                YoungModeHelper.getInstance().setFailedHistory(stillFailing);
                            }
                        } else {
                            YoungModeHelper.getInstance().appendFailedHistory(wrapper1);
                            if (DebugLog.isDebug)
                                DebugLog.debug("BLUE-KGPlayerManager", "insertMusic Exception1, appendHistory wrapper.getDisplayName() = " + wrapper1.getDisplayName());
                        }
                        // In walking mode, the song also joins the run-mode list, which skips
                        // duplicates.
                        if (RunnerManager.isWalkingMode()) {
                            RunModeMusicList.getInstance().addIfAbsent(wrapper1);
                        }
                    } catch (SQLiteException e) {
                        e.printStackTrace();
                    }
                    break;
                }

                case 3:
                    prefetchNextSong();
                    break;

                case 4:
                    KGMusicWrapper wrapper2 = (KGMusicWrapper) msg.obj;
                    reportPlayRecord(wrapper2);
                    break;

                case 5:
                    SettingPreferences.getInstance().incrementPlayNum();
                    break;

                case 29:
                    startSession();
                    break;

                case 14:
                    KGMusicWrapper wrapper3 = (KGMusicWrapper) msg.obj;
                    KGMusicWrapper currentWrapper2 = getMedia();
                    // Acts only if the message's wrapper is still the current media. A delayed
                    // message left over from an earlier song is dropped.
                    if (wrapper3 != null && wrapper3 == currentWrapper2) {
                        addHistoryRecordDelayed(msg.arg1, wrapper3, currentWrapper2.getSourceTag());
                    }
                    break;

                case 15:
                    KGMusicWrapper wrapper4 = (KGMusicWrapper) msg.obj;
                    KGMusicWrapper currentWrapper3 = (KGMusicWrapper) currentMedia;
                    // Same staleness check as the history record above, but read from the
                    // currentMedia field instead of getMedia().
                    if (wrapper4 != null && wrapper4 == currentWrapper3) {
                        updateHistoryTimestamp(msg.arg1, wrapper4.getKGFile());
                    }
                    break;

                case 19:
                    try {
                        PlayerUtil.setPlayIndex(getPlayIndex());

                    } catch (Exception e) {
                        CrashHandler.handleException(e);
                    }
                    break;

                case 18:
                    refreshQueue();
                    break;

                case 16:
                    int key = RunningRadioPlayerHelper.getRunningKey();
                    List<KGSong> songList = RunningRadioPlayerHelper.getRunningSongs(getAppContext(),key);
                    if (songList != null && songList.size() > 0) {
                        KGMusicWrapper wrappers[] = new KGMusicWrapper[songList.size()];
                        for (int i = 0; i < songList.size(); i++) {
                            // Every running-mode song is wrapped with the tag "84" before being
                            // appended.
                            wrappers[i] = SongWrapperUtil.fromSong(songList.get(i), "84");
                        }
                        appendWrappers(wrappers, true);
                    }
                    break;

                case 17:
                    long startTime = System.currentTimeMillis();
                    KGMusicWrapper[] midWrappers = (KGMusicWrapper[]) msg.obj;
                    int midWrapperIndex = msg.arg1;
                    List<KGMusicWrapper> specialMusicList = new ArrayList<KGMusicWrapper>();
                    int specialSongIndex = SpecialSongHelper.formatSpecialSongs(midWrappers, specialMusicList, midWrapperIndex);
                    KGMusicWrapper finalMidWrappers[] = new KGMusicWrapper[specialMusicList.size()];
                    specialMusicList.toArray(finalMidWrappers);
                    DebugLog.debug("特殊歌曲播放测试===" + (System.currentTimeMillis() - startTime) + ",(" + specialSongIndex + "," + midWrapperIndex + "),size=" + finalMidWrappers.length);
                    // The queue is replaced only when formatting changed the number of songs.
                    // Otherwise the current queue and position stay untouched. midWrappers must
                    // not be null, since its length is read.
                    if (midWrappers.length != finalMidWrappers.length) {
                        queue.setQueue(specialMusicList, true);
                        queue.setCurrentPosition(specialSongIndex);
                        showMessage("com.zaltatro.android.music.queuesizechanged");
                        // Saving runs on the executor, so the disk write stays off this handler's
                        // thread.
                        executor.execute(() -> saveQueue(true));
                    }
                    break;
            }
        }
    }

    class QueueEntry {
        public long startTime;
        public long endTime;
        public KGMusicWrapper wrapper;
        public int index;

        public QueueEntry(KGMusicWrapper wrapper, int index, long startTime, long endTime) {
            this.wrapper = wrapper;
            this.index = index;
            this.startTime = startTime;
            this.endTime = endTime;
        }
    }

    public static class RandomIndexPicker {
        public Random random = new Random();
        /**
         * Starts at 0, so the first call with max above 1 never returns 0. For example, max 3
         * gives 1 or 2.
         */
        public int lastIndex;

        // Picks a random index below max, avoiding the previous pick when more than one index exists
        public int nextIndex(int max) {
            // A non-positive max returns 0 and leaves lastIndex unchanged.
            if (max <= 0) {
                return 0;
            }

            int index;
            do {
                index = this.random.nextInt(max);
            } while (index == this.lastIndex && max > 1);

            this.lastIndex = index;
            return index;
        }
    }

    private class FileEntry {
        long musicId;
        KGFile file;

        public FileEntry(KGFile file, long musicId) {
            this.musicId = musicId;
            this.file = file;
        }
    }

    private class GenreHandler extends Handler {

        public GenreHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1: {
                KGFile kGFile = ((FileEntry) msg.obj).file;
                long musicId = ((FileEntry) msg.obj).musicId;
                // Stays 0 when loading fails, so preset 0 is applied and nothing is saved. The
                // next play of this song loads the genre again.
                int  genreId = 0;

                // A missing file or a negative id falls back to preset 0 without touching the
                // database.
                if (kGFile == null || musicId < 0) {
                    KGPlayerManager.this.setEqualizerBands(EqPresetTable.getPresetBands(0));
                    if (DebugLog.isDebug) {
                        DebugLog.warn("KGPlayerManager", "empty data set genre " + genreId);
                    }
                    return ;
                }
                KGMusic music = SongDao.findById(musicId);
                if (music == null) {
                    KGPlayerManager.this.setEqualizerBands(EqPresetTable.getPresetBands(0));
                    if (DebugLog.isDebug) {
                        DebugLog.warn("KGPlayerManager", "empty data set setEQ " + 0);
                    }
                    return ;
                } else if (music.getGenreId() != -1) {
                    KGPlayerManager.this.setEqualizerBands(EqPresetTable.getPresetBands(music.getGenreId()));
                    if (DebugLog.isDebug) {
                        DebugLog.warn("KGPlayerManager", "kgmusic.getGenreId():" + music.getGenreId() );
                    }
                    return ;
                }

                GenreInfoLoader.GenreResult loadGenreResult = new GenreInfoLoader().load(kGFile);

                if (loadGenreResult != null) {
                    genreId = loadGenreResult.getGenreId();
                    if (DebugLog.isDebug) {
                        DebugLog.warn("KGPlayerManager", "load sucess:" + genreId);
                    }

                    // Persisting the loaded genre lets later plays take the stored-genre path
                    // above.
                    music.setGenreId(genreId);
                    SongDao.updateMusic(music);
                } else {
                    if (DebugLog.isDebug) {
                        DebugLog.warn("KGPlayerManager", "load falid:" + genreId);
                    }
                }

                KGPlayerManager.this.setEqualizerBands(EqPresetTable.getPresetBands(genreId));
                break;
            }
            case 2: {
                // Positional array: wrapper, startImmediately, fromAutoNext, start position, end
                // position. A null element here throws on unboxing.
                Object[] params = (Object[]) msg.obj;
                KGMusicWrapper musicWrapper = (KGMusicWrapper) params[0];
                boolean startImmediately = (Boolean) params[1];
                boolean fromAutoNext = (Boolean) params[2];
                long startPosition = (Long) params[3];
                long endPosition = (Long) params[4];
                loadDataSource(musicWrapper, startImmediately, fromAutoNext, startPosition, endPosition);
                break;
            }
            case 3: {
                Object[] traceParams = (Object[]) msg.obj;
                // A null payload is ignored. The trailing 0 is always passed to tracePlaySong.
                if (traceParams != null) {
                    KGMusicWrapper wrapper = (KGMusicWrapper) traceParams[0];
                    long startPosition = (Long) traceParams[1];
                    long endPosition = (Long) traceParams[2];
                    boolean isNetTrack = (Boolean) traceParams[3];
                    QueueSnapshot snapshot = (QueueSnapshot) traceParams[4];
                    tracePlaySong(wrapper, snapshot, startPosition, endPosition, isNetTrack, 0);
                    break;
                }
                break;

            }
            case 4: {
                // The order differs from message 2: wrapper, startImmediately, start position,
                // fromAutoNext.
                Object[] params = (Object[]) msg.obj;
                KGMusicWrapper musicWrapper = (KGMusicWrapper) params[0];
                boolean startImmediately = (Boolean) params[1];
                long startPosition = (Long) params[2];
                boolean fromAutoNext = (Boolean) params[3];
                startPlayback(musicWrapper, startImmediately, startPosition, fromAutoNext);
                break;
            }
            }
        }
    }

}
