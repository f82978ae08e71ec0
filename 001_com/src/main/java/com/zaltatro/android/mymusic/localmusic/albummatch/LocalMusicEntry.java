package com.zaltatro.android.mymusic.localmusic.albummatch;

import android.text.TextUtils;

import com.zaltatro.android.common.entity.DownloadTask;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.SystemUtils;
import com.zaltatro.framework.database.DownloadTaskDao;
import com.zaltatro.framework.database.LocalMusicDao;
import com.zaltatro.framework.database.SongDao;
import com.zaltatro.framework.mymusic.cloudtool.CloudToolHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The local songs whose files can be upgraded to a better quality (HQ or SQ) that the library
 * offers for them, and the songs already queued for download.
 */
public class LocalMusicEntry {

    /** True when no storage is mounted: there is nothing to scan and nowhere to download to. */
    public boolean loadDisabled;

    public LocalMusicEntry() {
        loadDisabled = !SystemUtils.isSDCardMounted();
    }

    /**
     * The songs of the unfinished music downloads (file type 0), read back by their song ids; an
     * empty list when none is queued.
     */
    public List<KGMusic> loadUpgradeList() {
        List<DownloadTask> tasks = DownloadTaskDao.queryActiveTasksByType(0);
        List<Long> songIds = new ArrayList<>();
        if (tasks != null) {
            for (DownloadTask task : tasks) {
                if (task.getSongId() > 0 && !songIds.contains(task.getSongId())) {
                    songIds.add(task.getSongId());
                }
            }
        }
        List<KGMusic> musics = SongDao.findByIdList(songIds);
        return musics != null ? musics : new ArrayList<KGMusic>();
    }

    /** Whether the song is among the queued downloads (same song id). */
    public static boolean isAlreadyDownloaded(List<KGMusic> downloadedList, LocalMusic music) {
        if (downloadedList == null || music == null || music.getSongId() <= 0) {
            return false;
        }
        for (KGMusic item : downloadedList) {
            if (item != null && item.getSongId() == music.getSongId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fills the list with the local songs that can be upgraded, newest first. Songs already queued
     * for download are left out when skipQueued is set, else kept and marked as downloading.
     * Returns the number of songs put into the list, or -1 when the local songs can't be read.
     */
    public static int scanInto(List<LocalMusicItem> list, boolean skipQueued) {
        List<LocalMusic> musics;
        try {
            musics = LocalMusicDao.getUserAddedNotDeleted();
        } catch (Exception e) {
            if (DebugLog.enabled) DebugLog.error("LocalMusicEntry", "scan failed: " + e);
            return -1;
        }
        if (musics == null) {
            return -1;
        }
        List<KGMusic> queued = new LocalMusicEntry().loadUpgradeList();
        int count = 0;
        for (LocalMusic music : musics) {
            LocalMusicItem item = LocalMusicItem.of(music);
            if (item == null) {
                continue;
            }
            if (isAlreadyDownloaded(queued, music)) {
                if (skipQueued) {
                    continue;
                }
                item.markDownloaded();
            }
            list.add(item);
            count++;
        }
        return count;
    }

    /**
     * Scans as scanInto does and returns how many of the songs can be selected for an upgrade now
     * (0 when the scan fails).
     */
    public static int countUpgradable(List<LocalMusicItem> list, boolean skipQueued) {
        if (scanInto(list, skipQueued) < 0) {
            return 0;
        }
        int count = 0;
        for (LocalMusicItem item : list) {
            if (item.isSelectable()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Gives each song without a hash the hash of its file (CloudToolHelper.completeMusicInfo) and
     * adds the songs that have a hash to the target list (a new one when null), which is returned.
     */
    public static List<LocalMusic> completeHashes(List<LocalMusic> musics, List<LocalMusic> target) {
        List<LocalMusic> result = target != null ? target : new ArrayList<LocalMusic>();
        if (musics == null) {
            return result;
        }
        for (LocalMusic music : musics) {
            LocalMusic completed = CloudToolHelper.completeMusicInfo(music);
            if (completed != null && !TextUtils.isEmpty(completed.getHash())) {
                result.add(completed);
            }
        }
        return result;
    }

    /** One row of the upgrade list: a local song, its file's quality and its state. */
    public static class LocalMusicItem {
        private static final int STATE_NORMAL = 0;
        private static final int STATE_DOWNLOADING = 1;
        private static final int STATE_UPGRADED = 2;

        public final LocalMusic music;
        private AudioQuality quality;
        private final AudioQuality originalQuality;
        private boolean fakeQuality;
        private boolean checked;
        private int state = STATE_NORMAL;

        LocalMusicItem(LocalMusic music, AudioQuality quality) {
            this.music = music;
            this.quality = quality;
            this.originalQuality = quality;
            this.fakeQuality = checkFakeQuality();
        }

        /**
         * An item for a song whose file is of low, normal, HQ or SQ quality and that can be
         * upgraded; null for any other song.
         */
        static LocalMusicItem of(LocalMusic music) {
            KGFile file = music == null ? null : music.getKgFile();
            if (file == null) {
                return null;
            }
            AudioQuality quality = AudioQuality.fromCode(file.getQualityType());
            if (quality != AudioQuality.QUALITY_LOW && quality != AudioQuality.QUALITY_HIGH
                    && quality != AudioQuality.QUALITY_HIGHEST && quality != AudioQuality.QUALITY_SUPER) {
                return null;
            }
            LocalMusicItem item = new LocalMusicItem(music, quality);
            return item.hasHq() || item.hasSq() ? item : null;
        }

        /** An HQ or SQ file whose hash is not the library's hash for that quality. */
        private boolean checkFakeQuality() {
            KGFile file = music.getKgFile();
            String fileHash = file != null ? file.getFileHash() : null;
            if (TextUtils.isEmpty(fileHash)) {
                return false;
            }
            if (quality == AudioQuality.QUALITY_HIGHEST && !TextUtils.isEmpty(music.getHash320())) {
                return !fileHash.equalsIgnoreCase(music.getHash320());
            }
            if (quality == AudioQuality.QUALITY_SUPER && !TextUtils.isEmpty(music.getSqHash())) {
                return !fileHash.equalsIgnoreCase(music.getSqHash());
            }
            return false;
        }

        /** The file is below the target quality, or claims it falsely. */
        private boolean isBelow(AudioQuality target) {
            return quality.getCode() < target.getCode() || (fakeQuality && quality == target);
        }

        public boolean hasHq() {
            return isBelow(AudioQuality.QUALITY_HIGHEST) && !TextUtils.isEmpty(music.getHash320())
                    && music.getSize320() > 0;
        }

        public boolean hasSq() {
            return isBelow(AudioQuality.QUALITY_SUPER) && !TextUtils.isEmpty(music.getSqHash())
                    && music.getSqSize() > 0;
        }

        public AudioQuality getQuality() {
            return quality;
        }

        public void setQuality(AudioQuality quality) {
            this.quality = quality;
        }

        /**
         * After a download: the new file is the library's own, and the song counts as upgraded
         * when its quality rose, else it can be selected again.
         */
        public void refresh() {
            fakeQuality = false;
            checked = false;
            state = quality.getCode() > originalQuality.getCode() ? STATE_UPGRADED : STATE_NORMAL;
        }

        public boolean isFakeQuality() {
            return fakeQuality;
        }

        /** Marks the song as queued for download: it can no longer be selected. */
        public void markDownloaded() {
            state = STATE_DOWNLOADING;
            checked = false;
        }

        public boolean isDownloading() {
            return state == STATE_DOWNLOADING;
        }

        public boolean isUpgraded() {
            return state == STATE_UPGRADED;
        }

        public boolean isSelectable() {
            return state == STATE_NORMAL;
        }

        public boolean isChecked() {
            return checked;
        }

        /** Returns whether the checked state changed. */
        public boolean setChecked(boolean checked) {
            if (this.checked == checked) {
                return false;
            }
            this.checked = checked;
            return true;
        }
    }
}
