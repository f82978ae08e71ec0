package com.zaltatro.framework.service;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import com.zaltatro.android.common.utils.SpecialSongHelper;
import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.datacollect.source.PlaybackSourceConfigurator;
import com.zaltatro.common.environment.VariableStore;
import com.zaltatro.common.musicfees.MusicFeesHelper;
import com.zaltatro.common.player.manager.IMedia;
import com.zaltatro.common.player.manager.PlayQueue;
import com.zaltatro.common.player.manager.QueuePlayerManager;
import com.zaltatro.common.service.connection.CommonServiceUtil;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.SystemUtils;
import com.zaltatro.framework.database.LocalMusicDao;
import com.zaltatro.framework.musicfees.privilege.MusicFeeHelper;
import com.zaltatro.framework.scan.FileTypeUtils;
import com.zaltatro.framework.service.apm.PlayerApmMonitor;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.DlnaPlayerManager;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.service.util.PlayConfigUtil;
import com.zaltatro.framework.service.util.log.AppLog;
import com.zaltatro.framework.setting.preferences.SettingPreferences;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.locks.Lock;

public class KGPlayerManager extends QueuePlayerManager<KGMusicWrapper> implements KugouPlaybackAction {

    public static int sState = 0;

    public int playMode;

    private String audioFormat;

    private SessionListener channelSource;

    public String extra;

    private KGMusicWrapper[] filteredWrappers;

    private boolean buffering = false;

    private final RandomIndexPicker mRandomPicker = new RandomIndexPicker();

    private long lastSongId = -1L;

    private int errorCount = 0;

    public long recordedTime = -1L;

    private String currentKey;

    private Lock stateLock;

    public final int STATE_LOADING;
    public final int STATE_PLAYING;
    public final int STATE_PAUSED;
    public final int STATE_STOPPED;
    public final int STATE_NONE;

    public final char[] hexDigits;

    private boolean allowNext;

    public byte[] audioBuffer;

    private ArrayList<KGMusicWrapper> mPendingAdd;

    private ArrayList<KGMusicWrapper> mPendingAddAt;

    private ArrayList<KGMusicWrapper> historyQueue;

    private ArrayList<KGMusicWrapper> mPendingAddAtFlag;

    public boolean autoPlay;

    private long lastSaveTime;

    private long lastSeekTime;

    private boolean cacheWarmed;

    private int connectRetry;

    public byte[] bufferCache;

    public int channelCount;

    private int kuqunStartPosition;

    private long kuqunStartTime;

    private boolean isSwitching;

    private Context context;

    private ThreadPoolExecutor executor;

    private final PlayerHandler playerHandler;

    private DlnaPlayerManager dlnaManager;

    private ChangeNotifier backgroundTasks;

    class QueueEntry {

        public KGMusicWrapper wrapper;

        public int index;

        public long startTime;

        public long endTime;

        public QueueEntry(KGMusicWrapper wrapper, int index, long start, long end) {
            this.wrapper = wrapper;
            this.index = index;
            this.startTime = start;
            this.endTime = end;
        }
    }

    private static class QueueSnapshot {
        public final List<QueueEntry> items;
        public final boolean repeat;
        public final boolean shuffle;
        public final int index;
        public final boolean force;
        public final boolean fromUser;
        public final boolean fromUser2;
        public final String tag;
        public final boolean cached;
        public final boolean cached2;
        public final int count;

        public QueueSnapshot(List<QueueEntry> items, int index, boolean repeat, boolean shuffle, boolean force,
                boolean fromUser, boolean fromUser2, String tag, boolean cached, boolean cached2, int count) {
            this.items = items;
            this.repeat = repeat;
            this.shuffle = shuffle;
            this.index = index;
            this.force = force;
            this.fromUser = fromUser;
            this.fromUser2 = fromUser2;
            this.tag = tag;
            this.cached = cached;
            this.cached2 = cached2;
            this.count = count;
        }
    }

    /**
     * Rebuilds and starts the queue after a local scan. It does nothing while the runner radio is
     * active or the channel source reports state 1. An unknown sort type returns from inside the
     * lock, so no playback starts and no queuechanged broadcast is sent.
     */
    public void reloadQueueAfterScan(boolean notify) {
        if (PlaybackServiceUtil.isRunnerRadioRunning()) {
            return;
        }
        SessionListener channelSource = this.channelSource;
        if (channelSource != null && channelSource.getState() == 1) {
            return;
        }
        if (getPlaylistSize() == 0) {
            synchronized (bufferCache) {
                allowNext = false;
                ArrayList<KGMusicWrapper> songs;

                if (SettingPreferences.getInstance().getLocalAudioSortType() == 3) {
                    songs = LocalMusicDao.getUserAddedWrappers(3);
                    if (DebugLog.enabled)
                        DebugLog.log("doReloadQueueAfterScan", "sort_type_by_singer");
                } else if (SettingPreferences.getInstance().getLocalAudioSortType() == 1) {
                    songs = LocalMusicDao.getUserAddedWrappers(1);
                    if (DebugLog.enabled)
                        DebugLog.log("doReloadQueueAfterScan", "sort_type_by_name");
                } else if (SettingPreferences.getInstance().getLocalAudioSortType() == 0) {
                    songs = LocalMusicDao.getRecentlyAddedWrappers();
                    if (DebugLog.enabled)
                        DebugLog.log("doReloadQueueAfterScan", "sort_type_add_time_new_to_old");
                } else if (SettingPreferences.getInstance().getLocalAudioSortType() == 7) {
                    songs = LocalMusicDao.getRecentlyAddedWrappers();
                    Collections.reverse(songs);
                    if (DebugLog.enabled)
                        DebugLog.log("doReloadQueueAfterScan", "sort_type_add_time_old_to_new");
                } else if (SettingPreferences.getInstance().getLocalAudioSortType() == 2) {
                    songs = LocalMusicDao.getMostPlayedWrappers();
                    if (DebugLog.enabled)
                        DebugLog.log("doReloadQueueAfterScan", "sort_type_by_play_times");
                } else if (SettingPreferences.getInstance().getLocalAudioSortType() == 6) {
                    songs = LocalMusicDao.getWeightedWrappers();
                    if (DebugLog.enabled) DebugLog.log("doReloadQueueAfterScan", "sort_type_by_sort_index");
                } else {
                    return;
                }
                if (songs != null && songs.size() > 0) {
                    for (Iterator<KGMusicWrapper> it = songs.iterator(); it.hasNext();) {
                        KGMusicWrapper wrapper = it.next();
                        // Drops entries whose path is not readable. It also drops entries with an
                        // encrypted extension unless fees are disabled or the user is VIP, or the
                        // entry's quality is the highest playable. Kept entries are tagged with
                        // source box 102402.
                        if (!FileUtils.isReadable(wrapper.getPath())
                                || !(MusicFeeHelper.isFeeDisabledOrVip()
                                        || MusicFeeHelper.isHighestQualityPlayable(wrapper.getQuality()) || !FileTypeUtils
                                            .hasEncryptedExtension(wrapper.getPath()))) {
                            it.remove();
                            continue;
                        } else {
                            PlaybackSourceConfigurator.applySourceBox(wrapper, IMedia.SourceBox.SOURCE_BOX_102402);
                        }
                    }
                    KGMusicWrapper[] wrappers = new KGMusicWrapper[songs.size()];
                    songs.toArray(wrappers);
                    List<KGMusicWrapper> list = new ArrayList<KGMusicWrapper>();
                    SpecialSongHelper.formatSpecialSongs(wrappers, list, 0);
                    // The queue size is checked again here, so a queue filled by another call
                    // during the database read is not overwritten. The start index is random
                    // within the new list.
                    if (list.size() > 0 && getPlaylistSize() == 0) {
                        queue.setList(list);
                        Random random = new Random();
                        queue.setCurrentIndex(random.nextInt(list.size()));
                    }
                }
            }
            // This runs even when no local songs were found, so playWrapper may receive whatever
            // getMedia returns for an empty queue. Message 2 is shown when notify is true here,
            // but when notify is false in the non-empty branch.
            if (!notify) {
                setPlayMode(2);
            }

            playWrapper(getMedia(), notify);
            if (notify) {
                showMessageById(2);
            }
        } else {
            if (queue.getCurrentIndex() == PlayQueue.INVALID_INDEX) {
                queue.setCurrentIndex(0);
            }

            playWrapper(getMedia(), notify);
            if (!notify) {
                showMessageById(2);
            }
        }
        showMessage("com.zaltatro.android.music.queuechanged");
    }

    /**
     * 更新歌曲播放地址
     * @param songId
     * @param path
     */
    public void updateSongPath(long songId, String path) {
        // Only the first entry with a matching song id is updated.
        for (int i = 0; i < getPlaylistSize(); i++) {
            if (queue.getList().get(i).getSongId() == songId) {
                queue.getList().get(i).setPath(path);
                break;
            }
        }
    }

    /**
     * 添加批量歌曲至播放队列添加
     * @param wrappers
     * @param last
     * @param notify
     */
    public void appendPendingQueue(KGMusicWrapper[] wrappers, boolean last, boolean notify) {
        if (null == mPendingAdd) {
            mPendingAdd = new ArrayList<KGMusicWrapper>(0);
        }
        mPendingAdd.addAll(Arrays.asList(wrappers));
        if (last) {
            KGMusicWrapper[] newPlayqueue = new KGMusicWrapper[mPendingAdd.size()];
            KGMusicWrapper[] result = mPendingAdd.toArray(newPlayqueue);

            appendWrappers(result, notify);

            mPendingAdd = null;
        }
    }

    /**
     * Same batching as appendPendingQueue, but the flushed items are inserted at position.
     */
    public void insertPendingQueue(KGMusicWrapper[] wrappers, boolean last, int position, boolean notify) {
        if (null == mPendingAddAt) {
            mPendingAddAt = new ArrayList<KGMusicWrapper>(0);
        }
        mPendingAddAt.addAll(Arrays.asList(wrappers));
        if (last) {
            KGMusicWrapper[] newPlayqueue = new KGMusicWrapper[mPendingAddAt.size()];
            KGMusicWrapper[] result = mPendingAddAt.toArray(newPlayqueue);

            insertWrappers(position, result, notify);

            mPendingAddAt = null;
        }
    }

    /**
     * 下一首播放
     * @param wrappers
     * @param last
     * @param notify
     */
    public void addPendingNext(KGMusicWrapper[] wrappers, boolean last, boolean notify) {
        if (null == historyQueue) {
            historyQueue = new ArrayList<KGMusicWrapper>(0);
        }
        historyQueue.addAll(Arrays.asList(wrappers));
        if (last) {
            KGMusicWrapper[] newPlayqueue = new KGMusicWrapper[historyQueue.size()];
            KGMusicWrapper[] result = historyQueue.toArray(newPlayqueue);

            insertAsNext(result, notify);
            historyQueue = null;
        }
    }

    /**
     * 插入播放
     */
    public void addPendingAtIndex(KGMusicWrapper[] wrappers, boolean play_now,
            int position, boolean resume, boolean fromUser) {
        if (null == mPendingAddAtFlag) {
            mPendingAddAtFlag = new ArrayList<KGMusicWrapper>(0);
        }
        mPendingAddAtFlag.addAll(Arrays.asList(wrappers));
        if (play_now) {
            KGMusicWrapper[] newPlayqueue = new KGMusicWrapper[mPendingAddAtFlag.size()];
            KGMusicWrapper[] result = mPendingAddAtFlag.toArray(newPlayqueue);
            playWrappers(result, position, resume, fromUser);
            mPendingAddAtFlag = null;
        }
    }

    /**
     * 替换列表中的歌曲，和其他歌曲的位置
     * @param wrappers	歌曲
     * @param position	位置（从0开始）
     */
    private void moveWrapperAndPlay(KGMusicWrapper[] wrappers, int position) {
        List<KGMusicWrapper> tempList = new ArrayList<KGMusicWrapper>();
        KGMusicWrapper curWrapper = wrappers[position];
        int newPosition = position;
        for (int i = 0; i < wrappers.length; i++) {
            if (i == position) {// 当前播放歌曲
                KGMusicWrapper[] tempWrappers = new KGMusicWrapper[] { curWrapper };
                List<KGMusicWrapper> tempSongList = new ArrayList<KGMusicWrapper>();
                newPosition = SpecialSongHelper.formatSpecialSongs(tempWrappers, tempSongList, position);
                tempList.addAll(tempSongList);
            } else {
                tempList.add(wrappers[i]);
            }
        }
        tempList.toArray(new KGMusicWrapper[tempList.size()]);
        DebugLog.log("特殊歌曲播放测试===(" + position + "," + newPosition + ")");
        queue.replaceList(tempList, true);
        queue.setCurrentIndex(position);// 设为播放歌曲
        showMessage("com.zaltatro.android.music.queuechanged");
        executor.execute(new Runnable() {
            @Override
            public void run() {
                saveQueue(true);
            }
        });
    }

    /**
     * Plays filteredWrappers rather than the given array, using the position the quality filter
     * returns. A result of -1 yields an empty key and plays nothing.
     */
    public String playWrappers(KGMusicWrapper[] queue, int position, boolean playNow, boolean fromUser) {
        position = filterPlaylistByQuality(queue, position, false);
        if (position == -1) {
            return "";
        }
        return playWrappersFrom(filteredWrappers, position, playNow, fromUser);
    }

    public String getQueueUuid() {
        return currentKey;
    }

    /**
     * 播放
     * @param wrappers
     * @param position
     * @param playNow
     * @return 队列uuid，每次切换队列都会改变
     */
    public String playWrappersFrom(KGMusicWrapper[] wrappers, int position, boolean playNow, boolean fromUser) {
        return playWrappersInternal(wrappers, position, playNow, null, fromUser);
    }

    private String playWrappersInternal(KGMusicWrapper[] wrappers, int position, boolean playNow, String key,
            boolean fromUser) {
        //开始预加载
        PlayerApmMonitor.getInstance().startPreload(false);
        boolean addSucc = false;
        synchronized (bufferCache) {
            if (isLoadingRadioMode()) {
                stopLoadingRadio();
            }
            // Null or empty input leaves the queue untouched and returns the current key. Any
            // loading radio has already been stopped by this point.
            if (wrappers == null || wrappers.length <= 0) {
                return currentKey;
            }
            // Brings kuqun mode in line with the stored flag 10074. When neither applies, the
            // kuqun and fav lists are reset if either feature is enabled.
            if (isKuqunMode()) {
                if (!VariableStore.getInstance().getBoolean(10074, false)) {
                    setKuqunMode(false);
                }
            } else if (VariableStore.getInstance().getBoolean(10074, false)) {
                setKuqunMode(true);
            } else {
                if (PlaybackServiceUtil.isKuqunEnabled() || PlaybackServiceUtil.isFavEnabled()) {
                    PlaybackServiceUtil.resetFavList();
                }
            }
            audioFormat = null;
            lastSongId = -1;
            // The list replacement and the index update happen under stateLock, so other stateLock
            // holders never see the new list with the old index. An out-of-range position falls
            // back to a random index.
            stateLock.lock();
            try {
                addSucc = queue.replaceList(Arrays.asList(wrappers), playNow);
                if (position >= 0 && position < getPlaylistSize()) {
                    queue.setCurrentIndex(position);
                } else {
                    queue.setCurrentIndex(mRandomPicker.nextIndex(getPlaylistSize()));
                }
            } finally {
                stateLock.unlock();
            }
            if (addSucc) {
                showMessage("com.zaltatro.android.music.queuechanged");
            }
            errorCount = 0;
        }
        // Playback starts outside the bufferCache block, after errorCount has been reset for the
        // new queue.
        playWrapperWithOffset(getMedia(), fromUser);
        if (false == buffering) {
            getPlayStatus();
        } else {
            showMessageById(2);
        }
        // The key changes only when the queue was actually replaced or no key exists yet, so
        // replaying the same list keeps the same uuid. A non-empty caller key always wins.
        if (addSucc || StringUtils.isEmpty(currentKey)) {
            currentKey = UUID.randomUUID().toString();
        }
        if (!StringUtils.isEmpty(key)) {
            currentKey = key;
        }

        // 更新音质选择对话框状态
        MusicFeesHelper.setQualityDialogEnabled(true);
        return currentKey;
    }

    /**
     * The kuqun start position is used once and then zeroed, so later loads start at 0.
     */
    private void playWrapperWithOffset(KGMusicWrapper wrapper, boolean isDirectShow) {
        if (isKuqunMode()) {
            int startPosition = this.kuqunStartPosition;
            if (startPosition > 0) {
                playWrapperAt(wrapper, isDirectShow, startPosition);
                this.kuqunStartPosition = 0;
                return;
            }
        }
        playWrapperAt(wrapper, isDirectShow, 0L);
    }

    public KGMusicWrapper[] getQueueRange(int start, int length) {
        if (start < 0 || start > getPlaylistSize()
                || start + length > getPlaylistSize()) {
            return new KGMusicWrapper[0];
        }
        int count = length;
        List<KGMusicWrapper> wrappers = new ArrayList<KGMusicWrapper>();
        List<KGMusicWrapper> arrWrappers = queue.getList();
        if (null != arrWrappers) {
            wrappers.addAll(arrWrappers);
        } else {
            return new KGMusicWrapper[0];
        }

        // Reads from a copy of the list. If the list is shorter than expected, the loop stops
        // early and the rest of the array stays null. Entries with no wrapper id get one before
        // returning.
        KGMusicWrapper[] ret = new KGMusicWrapper[count];
        for (int i = 0; i < count; i++) {
            try {
                ret[i] = wrappers.get(start + i);
            } catch (IndexOutOfBoundsException e) {
                break;
            }
        }

        initWrapperIds(ret);

        return ret;
    }

    public boolean isQueueMatch(String hash, int count) {
        List<KGMusicWrapper> wrappers = new ArrayList<KGMusicWrapper>();
        List<KGMusicWrapper> arrWrappers = queue.getList();
        if (null != arrWrappers) {
            wrappers.addAll(arrWrappers);
        }

        // A size mismatch returns false without hashing the list.
        if (count == wrappers.size()) {
            String result = SystemUtils.hashOf((Object) wrappers
                    .toArray(new KGMusicWrapper[wrappers.size()]));
            return hash.equals(result);
        }

        return false;
    }

    public KGMusicWrapper[] getNextQueueRange(int start, int count) {
        if (start < 0 || start > getPlaylistSize()) {
            return new KGMusicWrapper[0];
        }

        // Returns up to count items that follow start, excluding start itself. With size 10, start
        // 7 and count 5, count becomes max(10-7-1, 0) = 2 and indices 8 and 9 are returned.
        if (start + count > getPlaylistSize()) {
            count = Math.max(getPlaylistSize() - start - 1, 0);
        }

        List<KGMusicWrapper> wrappers = new ArrayList<KGMusicWrapper>();
        if (null != queue.getList()) {
            wrappers.addAll(queue.getList());
        } else {
            return new KGMusicWrapper[0];
        }

        KGMusicWrapper[] ret = new KGMusicWrapper[count];
        for (int i = 0; i < count; i++) {
            if ((start + 1 + i) >= getPlaylistSize()) {
                break;
            }
            ret[i] = wrappers.get(start + 1 + i);
        }

        return ret;
    }

    public void appendWrappers(KGMusicWrapper[] wrappers, boolean notify) {
        if (wrappers == null || wrappers.length <= 0) {
            return;
        }
        // Null or empty input is ignored. Items always go to the end of the queue.
        queue.insertItems(getPlaylistSize(), wrappers);
        if (notify) {
            showMessage("com.zaltatro.android.music.queuechanged");
        }
    }

    public void insertWrappers(int pos, KGMusicWrapper[] wrappers, boolean notify) {
        if (wrappers == null || wrappers.length <= 0) {
            return;
        }
        queue.insertItems(pos, wrappers);
        if (notify) {
            showMessage("com.zaltatro.android.music.queuechanged");
        }
    }

    /**
     * 播放指定歌曲
     */
    public void playByIndexSticky(int index) {
        // isSwitching is set before playIndex so the switch is marked while the new song loads.
        isSwitching = true;
        playIndex(index);
        MusicFeesHelper.setQualityDialogEnabled(true);
    }

    public void playIndex(int index) {
        openSongByIndex(index, true);
    }

    public void openSongByIndex(int index, boolean notify) {
        audioFormat = null;
        long oldId = lastSongId;
        int oldPosition = getPlayIndex();
        // Any out-of-range index, including negative ones, picks a random index instead.
        if (index >= 0 && index < getPlaylistSize()) {
            queue.setCurrentIndex(index);
        } else {
            if(DebugLog.enabled) DebugLog.log("KGPlayerManager", "openSongListByIndex: position = " + index + ", OutOfIndex 超出范围");
            queue.setCurrentIndex(mRandomPicker.nextIndex(getPlaylistSize()));
        }

        playWrapper(getMedia(), notify);

        long newId = lastSongId;
        int newPosition = getPlayIndex();
        if(DebugLog.enabled) DebugLog.log(
                "KGPlayerManager",
                "positon:" + index + ", oldposition:" + oldPosition
                        + ", newpositon:" + newPosition + ", oldId:" + oldId
                        + ", newId:" + newId);
    }

    /**
     * Negative indices are ignored. Indices past the end are clamped to the last item, e.g. size 5
     * and target 9 swap with index 4.
     */
    public void moveQueueItem(int source, int target) {
        synchronized (audioBuffer) {
            if (source < 0 || target < 0) {
                return;
            }
            int size = getPlaylistSize();
            if (source >= size) {
                source = size - 1;
            }
            if (target >= size) {
                target = size - 1;

            }
            queue.swapItems(source, target);
            showMessage("com.zaltatro.android.music.queuechanged");

        }
    }

    public void replaceQueue(KGMusicWrapper[] queue, boolean notify) {
        List<KGMusicWrapper> quelist;
        // A null array is passed on as a null list rather than an empty one.
        if (queue == null) {
            quelist = null;
        } else {
            quelist = Arrays.asList(queue);
        }
        setPlaylistWithFlag(quelist, notify);
    }

    public void updatePlayedQueue(KGMusicWrapper[] updateWrappers) {
        boolean hasUpadte = false;

        try {
            List<KGMusicWrapper> list = getPlaylist();
            if (list != null) {
                int count = list.size();
                // Matches queue items to updates by wrapper id. Only the first match per item is
                // applied, and only between two local files or two online songs. A local hash is
                // filled only when the queue item has none.
                for (int pos = 0; pos < count; pos++) {
                    KGMusicWrapper queueWrapper = list.get(pos);
                    for (int i = 0; i < updateWrappers.length; i++) {
                        KGMusicWrapper updateWrapper = updateWrappers[i];
                        if (queueWrapper.getWrapperId() == updateWrapper
                                .getWrapperId()) {
                            if (DebugLog.isDebugEnabled()) {
                                DebugLog.debug(
                                        "KGPlayerManager",
                                        "updatePlayedQueue(queueWrapper) ["
                                                + queueWrapper.getSongName()
                                                + ","
                                                + queueWrapper.getHashValue());
                                if (DebugLog.enabled) {
                                    DebugLog.debug(
                                            "KGPlayerManager",
                                            "updatePlayedQueue(updateWrapper) ["
                                                    + updateWrapper.getSongName()
                                                    + ","
                                                    + updateWrapper.getHashValue());
                                }

                            }
                            if (queueWrapper.isLocalFile()
                                    && updateWrapper.isLocalFile()) {
                                queueWrapper
                                        .getFile()
                                        .setMusicId(
                                                updateWrapper.getFile()
                                                        .getMusicId());
                                if (TextUtils.isEmpty(queueWrapper.getFile().getHash())) {
                                    queueWrapper.getFile().setHash(updateWrapper.getFile().getHash());
                                }
                                hasUpadte = true;
                            } else if (queueWrapper.isOnlineMusic()
                                    && updateWrapper.isOnlineMusic()) {
                                queueWrapper.getMusic().setSongId(
                                        updateWrapper.getMusic().getSongId());
                                hasUpadte = true;
                            } else {
                                if (DebugLog.enabled) {
                                    DebugLog.verbose("KGPlayerManager",
                                            "updatePlayedQueue() else.");
                                }

                            }
                            break;
                        }
                    }
                }
            }
        } catch (IndexOutOfBoundsException e) {
        }
        if (hasUpadte) {
            showMessage("com.zaltatro.android.music.queuechanged");
        }
    }

    public void initWrapperIds(KGMusicWrapper[] res) {
        if (res == null || res.length < 1) {
            return;
        }

        for (KGMusicWrapper kgMusicWrapper : res) {
            if (kgMusicWrapper == null) {
                continue;
            }
            // A wrapper id of 0 counts as unassigned and is replaced with the object's hashCode.
            // Null entries are skipped.
            if (kgMusicWrapper.getWrapperId() == 0) {
                kgMusicWrapper.setWrapperId(kgMusicWrapper.hashCode());
            }
        }
    }

    public void setQueueWrappers(KGMusicWrapper[] res, boolean notify) {
        queue.addItems(res, notify);
    }

    /**
     * Both flags are ignored; this always behaves like playNext.
     */
    public void skipNextWithFlags(boolean last, boolean full) {
        playNext();
    }

    @Override
    public void playNext() {
        if (DebugLog.enabled)
            DebugLog.verbose("KGPlayerManager", "next()");
        // Preloading is flagged and the base class advances while the lock is held, before
        // playNextOrWarn runs.
        synchronized (bufferCache) {
            PlayerApmMonitor.getInstance().startPreload(true);
            super.playNext();
            playNextOrWarn();
        }
    }

    @Override
    public void playNextForced() {
        PlayerApmMonitor.getInstance().startPreload(true);
        super.playNextForced();
    }

    @Override
    public void playPrevious() {
        synchronized (bufferCache) {
            if (isLoadingRadioMode()) {
                showSilentMessage(getStringResource(R.string.show_tips_on_loading_mode));
                return;
            }
            // The play mode is set to 3 before the empty-queue check, so it changes even when
            // nothing can play.
            setPlayMode(3);
            if (getPlaylistSize() <= 0) {
                if (DebugLog.enabled)
                    DebugLog.verbose("KGPlayerManager", "No play queue");
                showSilentMessage(getStringResource(R.string.tips_no_song_to_play));
                return;
            }
            PlayerApmMonitor.getInstance().startPreload(true);
            super.playPrevious();
            MusicFeesHelper.setQualityDialogEnabled(true);
        }
    }

    @Override
    public void play() {
        AppLog.log("KGPlayerManager", "play");
        // While the service state is blocked, nothing plays. Only the keep-position flag is
        // cleared, so a later load starts from the normal offset.
        if (CommonServiceUtil.isBlocked(PlaybackServiceUtil.getServiceState())) {
            if (isKeepPositionOnStop()) {
                setKeepPositionOnStop(false);
            }
            return;
        }
        PlayerApmMonitor.getInstance().onPlay();
        // In DLNA mode, an unconnected renderer gets the current wrapper loaded. A connected one
        // is reset and set to state 1. Both paths then resume.
        if (isDlnaMode()) {
            if (!dlnaManager.connected) {
                playWrapper(getMedia(), true);
            } else {
                dlnaManager.reset();
                setDlnaState(1);
            }
            resumePlay();
        } else {
            // When status 8 shows the position beyond the loaded duration on a metered special
            // network with traffic protection on, the protection broadcast is sent and
            // notifyPlayRequested is skipped.
            super.play();
            // Buffering beyond the downloaded part on a metered network: ask for traffic protection
            if (getPlayStatus() == 8 && getDuration() < getPosition() && !NetworkUtils.isWifi(context)
                    && NetworkUtils.isSpecialNetwork(context)
                    && SystemUtils.isTrafficProtectionOn(KGCommonApplication.getContext())) {
                BroadcastUtils.sendBroadcast(new Intent("com.zaltatro.viper.action.traffic.protection"));
                return;
            }
        }
        notifyPlayRequested();
    }

    /**
     * Chooses the start offset: the kept seek time if keep-position is set, else the saved time
     * while buffering past the downloaded part on a non-Wi-Fi special network with an active
     * stream, else the kuqun offset or 0. Both times and the flag are cleared afterwards, so they
     * apply to one load only.
     */
    @Override
    public void playWrapper(KGMusicWrapper wrapper, boolean isDirectShow) {
        if (isKeepPositionOnStop()) {
            playWrapperAt(wrapper, isDirectShow, lastSeekTime);
        } else if (getPlayStatus() == 8
                && getDuration() < getPosition() && !NetworkUtils.isWifi(context)
                    && NetworkUtils.isSpecialNetwork(context) && isStreamActive()) {
            playWrapperAt(wrapper, isDirectShow, lastSaveTime);
        } else {
            playWrapperWithOffset(wrapper, isDirectShow);
        }
        setKeepPositionOnStop(false);
        lastSeekTime = 0;
        lastSaveTime = 0;
    }

    @Override
    public void playWrapperAt(KGMusicWrapper wrapper, boolean play,
            long position) {
        loadWrapper(wrapper, play, position, false);
    }

    /**
     * When the "optLoadSource" flag is on, the load is posted to playerHandler as message 4 and
     * any pending message 4 is dropped first, so only the most recent load request runs; otherwise
     * playback starts synchronously on the calling thread.
     */
    private void loadWrapper(final KGMusicWrapper wrapper, final boolean play, long newPos, final boolean firstPlay) {
        if (wrapper == null) {
            return;
        }
        if (PlayConfigUtil.isFlagAllowed("optLoadSource")) {
            playerHandler.removeMessages(4);
            Message.obtain(playerHandler, 4, new Object[] { wrapper, play, newPos, firstPlay })
                    .sendToTarget();
        } else {
            startPlayback(wrapper, play, newPos, firstPlay);
        }
    }

}
