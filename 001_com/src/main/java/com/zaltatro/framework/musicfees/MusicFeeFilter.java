/*
 * Narrows a batch of songs to those not already covered, for a requested quality, by a local file
 * or a download task. Songs are first deduplicated. Each is then dropped when it matches a
 * qualifying local row or a download task whose fee flag equals the special-fee check on its hash.
 * A volatile cancel flag is checked between and inside the passes.
 */
package com.zaltatro.framework.musicfees;

import android.os.SystemClock;

import com.zaltatro.android.common.entity.DownloadTask;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.musiccloud.MusicCloudManager;
import com.zaltatro.android.musiccloud.bean.MusicCloudFile;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.musicfees.framework.FeeTaskItem;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.database.LocalMusicDao;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class MusicFeeFilter {
    private static final String TAG = "";
    /**
     * Volatile so that a cancel() made on another thread is seen by the checks placed in the
     * loops.
     */
    private volatile boolean cancelled = false;
    /**
     * Set once in the constructor, so the elapsed time logged on cancellation counts from
     * construction, not from the current call.
     */
    private long startTime = 0;

    public MusicFeeFilter() {
        startTime = SystemClock.elapsedRealtime();
    }

    public Collection<KGSong> filterSongs(Collection<KGSong> songs, int quality, List<FeeTaskItem<KGSong>> feeTaskItems, boolean isCloud) {
        return filterSongsWithCloud(songs, quality, feeTaskItems, isCloud, false);
    }

    /**
     * Null stands for null or empty input, cancellation, or every song filtered out, so callers
     * cannot tell these cases apart.
     */
    public Collection<KGSong> filterSongsWithCloud(Collection<KGSong> songs, int quality, List<FeeTaskItem<KGSong>> feeTaskItems, boolean isCloud, boolean isBatch) {
        if (songs != null && songs.size() != 0) {
            HashMap<String, Boolean> feeMap = FeeChecker.collectSpecialFeeHashes(feeTaskItems);
            if (cancelled) {
                DebugLog.log(TAG, "getExcuteTime:" + getElapsedTime());
                return null;
            }
            KGSong[] songAry;
            // Deduplicate by hash, plus song id when one is set
            LinkedHashMap<String, KGSong> tmpMap = new LinkedHashMap<>();
            // The key is hash plus song id when the id is non-zero, else the hash alone. Two songs
            // with hash h and id 0 collapse to one entry, while ids 5 and 6 give keys h5 and h6. A
            // later duplicate replaces the value but keeps the first one's position.
            for (KGSong song : songs) {
                if (song.getSongId() != 0) {
                    tmpMap.put(song.getHash() + song.getSongId(), song);
                } else {
                    tmpMap.put(song.getHash(), song);
                }
            }
            if (cancelled) {
                DebugLog.log(TAG, "getExcuteTime:" + getElapsedTime());
                return null;
            }
            Collection<KGSong> uniqueSongs = tmpMap.values();
            // The passed array is one slot shorter than the size, so toArray allocates a new array
            // of the exact length.
            songAry = (KGSong[]) uniqueSongs.toArray(new KGSong[uniqueSongs.size() - 1]);
            ArrayList<KGSong> filteredSongs = new ArrayList<>(Arrays.asList(songAry));
            List<LocalMusic> localMusics = LocalMusicDao.getLocalMusicsForSongs(filteredSongs);
            List<LocalMusic> filterCloudLocalMusics = new ArrayList<>();
            if (cancelled) {
                DebugLog.log(TAG, "getExcuteTime:" + getElapsedTime());
                return null;
            }
            for (int i = 0; i < localMusics.size(); i++) {
                if (cancelled) {
                    DebugLog.log(TAG, "getExcuteTime:" + getElapsedTime());
                    return null;
                }
                MusicCloudFile cloudFile;
                // The target quality is replaced by the cloud file's quality only when cloud mode
                // is on and a matching cloud entry is found and flagged as cloud.
                int quality1 = quality;
                if (isCloud && MusicCloudManager.getInstance().isCloudMusic(((LocalMusic) localMusics.get(i)).getFileId(), ((LocalMusic) localMusics.get(i)).getSongId()) && (cloudFile = MusicCloudManager.getInstance().getCloudFileByIds(((LocalMusic) localMusics.get(i)).getFileId(), ((LocalMusic) localMusics.get(i)).getSongId())) != null && cloudFile.isCloud()) {
                    quality1 = cloudFile.getQuality();
                }
                // A row qualifies when compareQuality against the target is non-negative.
                // Qualifying rows with an invalid fee are recorded through FeeChecker and are not
                // used for matching.
                if (AudioQuality.compareQuality(((LocalMusic) localMusics.get(i)).getQualityInfo(), quality1) >= 0) {
                    if (((LocalMusic) localMusics.get(i)).isValidFee()) {
                        filterCloudLocalMusics.add(localMusics.get(i));
                    } else {
                        FeeChecker.recordFeeState(((LocalMusic) localMusics.get(i)).getFilePath(), 7, ((LocalMusic) localMusics.get(i)).getHash());
                    }
                }
            }
            // Download tasks are looked up from the original collection, not the deduplicated one.
            LinkedHashMap<String, DownloadTask> downloadMap = FeeChecker.getDownloadTaskMap(songs, quality);
            if (downloadMap != null) {
                for (int j = 0; j < filteredSongs.size(); j++) {
                    if (cancelled) {
                        DebugLog.log(TAG, "getExcuteTime:" + getElapsedTime());
                        return null;
                    }
                    // A song is dropped when its hash has a download task and the fee check on
                    // that hash equals the task's fee flag.
                    if (filteredSongs.get(j).getHash() != null && downloadMap.containsKey(filteredSongs.get(j).getHash()) && FeeChecker.containsHash(feeMap, filteredSongs.get(j).getHash()) == ((DownloadTask) downloadMap.get(filteredSongs.get(j).getHash())).getFeeFlag()) {
                        // remove(j) shifts the next song into slot j, so j-- keeps the loop from
                        // skipping it.
                        filteredSongs.remove(j);
                        j--;
                    }
                }
            }
            for (int j = 0; j < filteredSongs.size(); j++) {
                for (int k = 0; k < filterCloudLocalMusics.size(); k++) {
                    if (cancelled) {
                        DebugLog.log(TAG, "getExcuteTime:" + getElapsedTime());
                        return null;
                    }
                    // A file id match with a kept local row and an equal fee flag drops the song.
                    // The break stops scanning rows for it, and j-- revisits the shifted slot.
                    if (filteredSongs.get(j).getHash() != null && filteredSongs.get(j).getFileId() == ((LocalMusic) filterCloudLocalMusics.get(k)).getFileId() && FeeChecker.containsHash(feeMap, ((KGSong) filteredSongs.get(j)).getHash()) == ((LocalMusic) filterCloudLocalMusics.get(k)).getFeeFlag()) {
                        filteredSongs.remove(j);
                        j--;
                        break;
                    }
                }
            }
            filteredSongs.trimToSize();
            if (filteredSongs.size() > 0) {
                return filteredSongs;
            }
            return null;
        }
        return null;
    }

    private long getElapsedTime() {
        return SystemClock.elapsedRealtime() - this.startTime;
    }

    /**
     * Only raises the flag, which is never cleared, so this call and every later filtering call on
     * the instance return null at their next check.
     */
    public void cancel() {
        this.cancelled = true;
    }
}
