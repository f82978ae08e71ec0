/*
 * Prunes a table of flagged recent plays against four song sources: cloud playlists, local music,
 * finished downloads and recent plays. Each find method deletes the ids flagged for its source but
 * missing from it, passing category code 1 (local), 2 (cloud), 3 (download) or 4 (recent), and
 * returns those ids. Each method also records every id it reads into knownIds. syncAll loads the
 * flag map once and runs cloud, local, download and recent in that order, all sharing the same
 * map.
 */
package com.zaltatro.android.mymusic;

import com.zaltatro.android.common.entity.PlaylistEntry;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.database.DownloadTaskDao;
import com.zaltatro.framework.database.LocalMusicDao;
import com.zaltatro.framework.database.PlaylistSongDao;
import com.zaltatro.framework.database.RecentPlayDao;
import com.zaltatro.framework.database.ValidLocalRecentPlayDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 音乐同步查看类
 */
public class MusicSyncChecker {

    /**
     * Maps each id to itself, so it works as a set of every id seen by any find method. Nothing
     * here clears it, so it grows across calls.
     */
    public HashMap<Long, Long> knownIds = new HashMap<>();

    /**
     * validated is reported by checkValidated. cloudValidated is only stored and returned.
     */
    private boolean validated, cloudValidated;
    private int syncMode;

    /**
     * Users without a valid VIP always get true, and the flag is stored as true. VIP users get
     * whatever setValidated last stored, which is false until set.
     */
    public boolean checkValidated() {
        if (UserVipHelper.isVipValid()) {
            return validated;
        } else {
            return validated = true;
        }
    }

    public void setValidated(boolean validate) {
        this.validated = validate;
    }

    public boolean getCloudValidated() {
        return cloudValidated;
    }

    public void setCloudValidated(boolean cloudValidated) {
        this.cloudValidated = cloudValidated;
    }

    public void setSyncMode(int mode) {
        this.syncMode = mode;
    }

    /**
     * The same map goes to all four steps and is not reloaded after deletions. An exception from
     * the cloud or download step stops the steps after it.
     */
    public void syncAll() throws Throwable {
        Map<Long, LocalMusicFlags> validRecentPlay = ValidLocalRecentPlayDao.loadValidRecentPlays();
        findNewCloud(validRecentPlay);
        findNewLocal(validRecentPlay);
        findNewDownload(validRecentPlay);
        findNewRecent(validRecentPlay);
    }

    /**
     * Example: id 42 is flagged local but is not in LocalMusicDao's ids, so it is returned and
     * deleted with code 1. If id 42 is present, or its local flag is false, it stays.
     */
    public List<Long> findNewLocal(Map<Long, LocalMusicFlags> validRecentPlay) {
        List<Long> ids = new ArrayList<>();
        List<Long> allLocalIds = LocalMusicDao.getSongIds();
        for (Long item : allLocalIds)
            knownIds.put(item, item);
        // Every key must map to a non-null flags object, since flags is used without a null check.
        for (Long item : validRecentPlay.keySet()) {
            if (!allLocalIds.contains(item)) {
                LocalMusicFlags flags = validRecentPlay.get(item);
                if (flags.local)
                    ids.add(item);
            }
        }
        if (DebugLog.isDebug)
            DebugLog.log("sync_valid", "search local : " + ids.size());
        // Deletion runs even when the list is empty. The code 1 marks the local category.
        ValidLocalRecentPlayDao.deleteBySongIds(ids, 1);
        return ids;
    }

    /**
     * Same check as findNewLocal, against playlist song ids and the cloud flag, deleting with code
     * 2.
     */
    public List<Long> findNewCloud(Map<Long, LocalMusicFlags> validRecentPlay) throws Throwable {
        List<Long> ids = new ArrayList<>();
        List<Long> allCloudIds = PlaylistSongDao.getAllSongIds();
        for (Long item : allCloudIds)
            knownIds.put(item, item);
        for (Long item : validRecentPlay.keySet()) {
            if (!allCloudIds.contains(item)) {
                LocalMusicFlags flags = validRecentPlay.get(item);
                if (flags.cloud)
                    ids.add(item);
            }
        }
        if (DebugLog.isDebug)
            DebugLog.log("sync_valid", "search cloud : " + ids.size());
        ValidLocalRecentPlayDao.deleteBySongIds(ids, 2);
        return ids;
    }

    /**
     * Same check against finished download tasks and the download flag, deleting with code 3.
     */
    public List<Long> findNewDownload(Map<Long, LocalMusicFlags> validRecentPlay) throws Throwable {
        List<Long> ids = new ArrayList<>();
        List<Long> allDownloadIds = DownloadTaskDao.querySongIdsFinished();
        for (Long item : allDownloadIds)
            knownIds.put(item, item);

        for (Long item : validRecentPlay.keySet()) {
            if (!allDownloadIds.contains(item)) {
                LocalMusicFlags flags = validRecentPlay.get(item);
                if (flags.download)
                    ids.add(item);
            }
        }
        if (DebugLog.isDebug)
            DebugLog.log("sync_valid", "search download : " + ids.size());
        ValidLocalRecentPlayDao.deleteBySongIds(ids, 3);
        return ids;
    }

    /**
     * Same check against song ids from the recent-play entries and the recent flag, deleting with
     * code 4.
     */
    public List<Long> findNewRecent(Map<Long, LocalMusicFlags> validRecentPlay) {
        List<Long> ids = new ArrayList<>();
        List<Long> allRecentIds = new ArrayList<>();
        // Ids are copied into a list first, so membership tests match the Long keys of the flag
        // map.
        for (PlaylistEntry item : RecentPlayDao.getAllRecentPlays())
            allRecentIds.add(item.getSongId());
        for (Long item : allRecentIds)
            knownIds.put(item, item);
        for (Long item : validRecentPlay.keySet()) {
            if (!allRecentIds.contains(item)) {
                LocalMusicFlags flags = validRecentPlay.get(item);
                if (flags.recent)
                    ids.add(item);
            }
        }
        if (DebugLog.isDebug)
            DebugLog.log("sync_valid", "search recent : " + ids.size());
        ValidLocalRecentPlayDao.deleteBySongIds(ids, 4);
        return ids;
    }
}
