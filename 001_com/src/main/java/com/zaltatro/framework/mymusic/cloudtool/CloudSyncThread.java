/*
 * Runs one cloud playlist sync for the logged-in user and records how it went for performance
 * reporting. run first asks the server for per-list versions. When the stored overall version
 * differs, it downloads the full playlist list and mergePlaylists reorders, deletes, updates or
 * inserts local lists. Otherwise syncChangedSongs handles only the lists whose versions changed.
 * Both paths call syncOnePlaylist to download and save songs and updatePlaylistRecord to copy list
 * metadata. Static isRunning, syncCount and lastSyncTime are shared by all instances, and the
 * outcome goes into a SyncReport that reportSyncResult sends unless the sync started within five
 * minutes of the last reported one.
 */
package com.zaltatro.framework.mymusic.cloudtool;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.mymusic.event.MyMusicRefreshEvent;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.apm.auto.ApmForegroundModel;
import com.zaltatro.common.apm.auto.ApmRecord;
import com.zaltatro.common.apm.auto.net.NetTaskInfo;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.environment.VariableStore;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.PlaylistSongDao;
import com.zaltatro.framework.mymusic.cloud.CloudMusicListRequest;
import com.zaltatro.framework.mymusic.cloud.CloudPlaylistInfo;
import com.zaltatro.framework.mymusic.cloud.ListSyncResult;
import com.zaltatro.framework.mymusic.cloud.PlaylistListRequest;
import com.zaltatro.framework.mymusic.cloud.protocol.PlaylistSyncRequest;
import com.zaltatro.framework.mymusic.cloud.SortedPlaylistGroup;
import com.zaltatro.framework.mymusic.cloud.TrackBatch;
import com.zaltatro.framework.musicfees.feesmgr.FeesDataUpdater;
import com.zaltatro.framework.setting.preferences.SettingPreferences;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CloudSyncThread extends BaseCloudTask {
    private final String stepOne = "1";
    private final String stepTwo = "2";
    private final String stepThree = "3";
    /**
     * When true, the CloudLoadCallback progress hooks are driven: reset at the start,
     * onPlaylistReady for each list fetched in mergePlaylists, and onFinished with the result.
     */
    private boolean asyncCall;
    /**
     * log prints only when both this flag and DebugLog.enabled are set; it starts false.
     */
    boolean logEnabled = false;
    /**
     * Running total of songs fetched by both sync paths, shared by all instances. It goes back to
     * 0 only in SyncReport.fillExtras, so it can include songs from runs that were never reported.
     */
    static int syncCount = 0;
    /**
     * When true, covers for all lists are rebuilt only on this user's first such sync; later runs
     * refresh just the lists collected during the run.
     */
    private boolean needCoverUpdate;
    /**
     * Network info of the latest request that matters to the report; reportSyncResult copies its
     * detail, code and category, and fillExtras clears it.
     */
    NetTaskInfo netRecord;
    /**
     * Keeps syncs from overlapping across all instances: it is claimed under the class lock in run
     * and cleared at the end of run.
     */
    public static volatile boolean isRunning = false;
    private Context context;
    /**
     * elapsedRealtime of the last sync that was reported, the reference point for the five-minute
     * window.
     */
    private static long lastSyncTime = 0;
    /**
     * Built fresh by each run; run and its helpers write state, position, stage and timing codes
     * into it.
     */
    SyncReport syncReport = null;

    /**
     * The login user id is captured at construction and used for cancellation checks, while run
     * still requires a logged-in user from UserVipHelper.
     */
    public CloudSyncThread(boolean asyncCall, boolean needCoverUpdate) {
        context = KGCommonApplication.getContext();
        this.asyncCall = asyncCall;
        this.needCoverUpdate = needCoverUpdate;
        userId = UserVipHelper.getLoginUserId();
    }

    void log(String str) {
        if (DebugLog.enabled && logEnabled) {
            DebugLog.debug("yabinCloudSync", "CloudSyncThread-->log," + str);
        }
    }

    @Override
    public void run() {
        // Cheap unlocked check; the flag is checked again under the lock below before it is
        // claimed.
        if (isRunning) {
            return;
        }
        if (CloudLoadCallback.getInstance().isCancelled(this.userId)) {
            return;
        }
        log("realRun--asyncCall=" + this.asyncCall);
        // A sync needs the service flag, a network and a logged-in user. Async callers are told it
        // failed, others just return, and none of these exits touches isRunning.
        if (!UserVipHelper.isServiceFlag() || !DisplayUtils.isNetworkAvailable(this.context) || UserVipHelper.getLoginUserId() <= 0) {
            if (this.asyncCall) {
                CloudLoadCallback.onFinished(false);
                return;
            }
            return;
        }
        boolean syncSuc = true;
        // Second check under the class lock, so two threads that both passed the first check
        // cannot both start.
        synchronized (CloudSyncThread.class) {
            if (isRunning) {
                return;
            }
            isRunning = true;
        }
        if (this.asyncCall) {
            CloudLoadCallback.reset();
        }
        long elapsedRealtime = SystemClock.elapsedRealtime();
        // a sync started within five minutes of the last reported one is not reported again
        boolean inResumeMode = elapsedRealtime - lastSyncTime >= 0 && elapsedRealtime - lastSyncTime < 300000;
        long currentTimeMillis = System.currentTimeMillis();
        long currentTimeMillis2 = System.currentTimeMillis();
        int updateSuc = 0;
        this.syncReport = new SyncReport();
        // Only a reported sync moves the window forward, so five minutes count from the last
        // reported sync rather than from the latest one.
        if (!inResumeMode) {
            lastSyncTime = elapsedRealtime;
            this.syncReport.startTime = System.currentTimeMillis();
        }
        CloudLoadCallback.getInstance().prepare();
        // Transaction 1 is the time from the start of run to after prepare. Transaction 2 times
        // only the PlaylistSyncRequest constructor, because getResult is called afterwards.
        if (!inResumeMode) {
            this.syncReport.transaction.put("1", String.valueOf(System.currentTimeMillis() - currentTimeMillis));
        }
        // Early-favorite values are cleared before each sync; mergePlaylists sets them again if
        // pending favorites survive its name check.
        UserVipHelper.setEarlyFavVersion(0);
        UserVipHelper.setEarlyFavSongCount(0);
        CloudLoadCallback.pendingCounts.clear();
        long startTime = System.currentTimeMillis();
        PlaylistSyncRequest playlistSyncRequest = new PlaylistSyncRequest();
        if (!inResumeMode) {
            this.syncReport.transaction.put("2", String.valueOf(System.currentTimeMillis() - startTime));
        }
        ListSyncResult cloudListResult = playlistSyncRequest.getResult();
        String miniUpdate = playlistSyncRequest.getUserSign();
        // The raw list result and user sign are kept on the report only when the response carries
        // items.
        if (cloudListResult != null && cloudListResult.getItems() != null) {
            this.syncReport.listResult = cloudListResult;
            this.syncReport.userSign = miniUpdate;
        }
        if (DebugLog.enabled) {
            DebugLog.debug("zhpu_valid", "cloud sync start");
        }
        // A missing response or any status other than 144 ends the run as a failure at stage 3,
        // and the stored playlist version is left unchanged.
        if (cloudListResult == null || cloudListResult.getStatus() != 144) {
            if (!inResumeMode) {
                recordNetError(cloudListResult, playlistSyncRequest.getNetTaskInfo());
            }
            this.syncReport.stageFlag = 0;
            this.syncReport.stage = 3;
            if (this.asyncCall) {
                CloudLoadCallback.onFinished(false);
            }
        } else {
            int loveVer = CommonSettingPrefs.getInstance().getLovePlaylistVer();
            int totalVer = cloudListResult.getTotalVer();
            this.syncReport.stage = 1;
            this.syncReport.stageFlag = 1;
            ArrayList<Playlist> needUpdateCoverPics = new ArrayList<>();
            if (DebugLog.enabled) {
                DebugLog.debug("zhpu_valid", "cloud sync get ver");
            }
            // A changed overall version triggers the full download and merge; an equal one only
            // compares individual list versions in syncChangedSongs.
            if (totalVer != loveVer) {
                CloudLoadCallback.setFavSyncing(false);
                SortedPlaylistGroup sortedPlaylistGroup = fetchCloudSongs(this.syncReport, miniUpdate, cloudListResult, inResumeMode);
                // A failed download sets syncSuc to false, which skips the success state, but the
                // refresh, broadcasts and cover update below still run.
                if (sortedPlaylistGroup == null || sortedPlaylistGroup.getStatus() != 144) {
                    if (!inResumeMode) {
                        this.syncReport.state = "0";
                        this.syncReport.stateTag = "2";
                        this.syncReport.position = "3";
                    }
                    this.syncReport.stageFlag = 0;
                    this.syncReport.stage = 2;
                    syncSuc = false;
                } else {
                    ArrayList<CloudPlaylistInfo> arrayList = sortedPlaylistGroup.getPlaylists();
                    // An empty list is not a failure: syncSuc stays true but updateSuc stays 0, so
                    // the stored version is not advanced. netRecord is set here because
                    // fetchCloudSongs also ran outside resume mode.
                    if (arrayList == null || arrayList.size() == 0) {
                        if (!inResumeMode) {
                            this.syncReport.state = "0";
                            this.syncReport.stateTag = "2";
                            this.netRecord.setDetail("1000182");
                            this.netRecord.setCode("E4");
                            this.syncReport.position = "4";
                        }
                    } else {
                        int mergeCount = mergePlaylists(arrayList, needUpdateCoverPics);
                        if (DebugLog.enabled) {
                            DebugLog.debug("zwk", "syncCount:" + mergeCount + "needUpdateCoverPics:" + needUpdateCoverPics.size());
                        }
                        if (!inResumeMode) {
                            // mergeCount is the number of lists whose songs were fetched. For
                            // example, 5 lists with 3 fetched gives tag 2; tag 1 needs all of
                            // them.
                            this.syncReport.stateTag = mergeCount == arrayList.size() ? "1" : "2";
                        }
                        // Only this branch sets updateSuc, so only a full merge of a non-empty
                        // list stores the server's total version at the end.
                        updateSuc = 1;
                    }
                }
            } else {
                syncSuc = syncChangedSongs(this.context, needUpdateCoverPics, cloudListResult, miniUpdate, this.syncReport, inResumeMode);
            }
            // syncCount is reset only in fillExtras, so syncNum may also hold songs from runs that
            // were not reported.
            if (!inResumeMode && syncSuc) {
                this.syncReport.state = "1";
                this.syncReport.syncNum = syncCount;
                VariableStore.getInstance().putBoolean(10044, false);
            }
            CloudLoadCallback.refreshFavorite();
            if (DebugLog.enabled) {
                DebugLog.debug("zhpu_valid", "cloud sync suc");
            }
            BroadcastUtils.send(new Intent("com.zaltatro.viper.cloud_music_saved"));
            EventBus.getDefault().post(new MyMusicRefreshEvent(2, 0));
            ArrayList<String> usedAccounts = SettingPreferences.getInstance().getUsedUpdatePlaylistCoverPicAccounts();
            if (DebugLog.enabled) {
                DebugLog.debug("zwk", "is runing");
            }
            // Covers of every list are rebuilt when needCoverUpdate is false or this user has not
            // had it done yet, and the user is then recorded. Otherwise only the lists collected
            // in needUpdateCoverPics are refreshed, with the same effect whether or not debug
            // logging is on.
            if (!this.needCoverUpdate || !usedAccounts.contains(String.valueOf(this.userId))) {
                CloudPlaylistUtils.updateAllCovers(this.context);
                SettingPreferences.getInstance().addUsedUpdatePlaylistCoverPicAccount(String.valueOf(this.userId));
            } else if (DebugLog.enabled) {
                DebugLog.debug("zwk", "needUpdateCoverPics.size() :" + needUpdateCoverPics.size());
                if (needUpdateCoverPics.size() > 0) {
                    CloudPlaylistUtils.updateCoverPlaylists(this.context, needUpdateCoverPics);
                }
            } else if (needUpdateCoverPics.size() > 0) {
                CloudPlaylistUtils.updateCoverPlaylists(this.context, needUpdateCoverPics);
            }
            // Per-list song counts gathered during the sync are dropped once it is done.
            CloudLoadCallback.pendingCounts.clear();
            if (this.asyncCall) {
                CloudLoadCallback.onFinished(syncSuc);
            }
        }
        if (!inResumeMode) {
            reportSyncResult();
        }
        log("totalTime=" + (System.currentTimeMillis() - currentTimeMillis2));
        // cloudListResult is non-null whenever updateSuc is 1, since updateSuc is set only on the
        // success path. With the service flag off, the stored version is reset to 0, so a later
        // comparison with a non-zero server version takes the full merge path.
        if (UserVipHelper.isServiceFlag()) {
            if (updateSuc != 0) {
                CommonSettingPrefs.getInstance().setLovePlaylistVer(cloudListResult.getTotalVer());
            }
        } else {
            CommonSettingPrefs.getInstance().setLovePlaylistVer(0);
        }
        // No return between the claim under the lock and this line, so every run that claimed the
        // flag clears it here.
        isRunning = false;
    }

    /**
     * Downloads the songs of cloud list id at version and stores them under the local playlistId,
     * returning the track count. On a missing response or a status other than 144 it returns 0,
     * marks the report failed at position 5 and replaces netRecord with this request's info. On
     * success the count also goes into pendingCounts and fee data is refreshed for the tracks.
     */
    int syncOnePlaylist(Context context, int id, int version, int playlistId, int type) {
        int i = 0;
        CloudMusicListRequest cloudMusicListRequest = new CloudMusicListRequest(UserVipHelper.getLoginUserId(), id, version, 0, type);
        TrackBatch songListResult = cloudMusicListRequest.getResult();
        if (songListResult == null || songListResult.getStatus() != 144) {
            this.syncReport.state = "0";
            this.syncReport.position = "5";
            this.netRecord = cloudMusicListRequest.getNetTaskInfo();
        } else {
            int size = songListResult.getTracks().size();
            CloudLoadCallback.saveTracks(context, playlistId, songListResult);
            CloudLoadCallback.pendingCounts.put(playlistId, size);
            FeesDataUpdater.refreshAll(songListResult.getTracks());
            i = size;
        }
        return i;
    }

    /**
     * Marks the report failed at position 2 with tag 2 and keeps the list request's net info for
     * the error codes.
     */
    private void recordNetError(ListSyncResult cloudListResult, NetTaskInfo info) {
        this.syncReport.state = "0";
        this.netRecord = info;
        this.syncReport.position = "2";
        this.syncReport.stateTag = "2";
    }

    /**
     * apmParam is 1 when a cover update was requested, else 2. Error fields are copied only when a
     * request left netRecord set, and endTime is stamped just before sending under 40002.
     */
    private void reportSyncResult() {
        this.syncReport.apmParam = this.needCoverUpdate ? "1" : "2";
        if (this.netRecord != null) {
            this.syncReport.resultCode = this.netRecord.getDetail();
            this.syncReport.errorCode = this.netRecord.getCode();
            this.syncReport.parameters = this.netRecord.getCategory();
        }
        this.syncReport.endTime = System.currentTimeMillis();
        this.syncReport.report("40002", this.syncReport);
    }

    /**
     * Requests the user's full cloud playlist group, with the request built from 2. Outside resume
     * mode, netRecord takes this request's info and transaction 3 records its duration. The result
     * is returned as is; callers check it for null and status 144.
     */
    private SortedPlaylistGroup fetchCloudSongs(SyncReport syncReport, String miniUpdate, ListSyncResult cloudListResult, boolean continueSync) {
        long startTime = System.currentTimeMillis();
        PlaylistListRequest playlistListRequest = new PlaylistListRequest(UserVipHelper.getLoginUserId(), 2);
        SortedPlaylistGroup sortedPlaylistGroup = playlistListRequest.getResult();
        if (!continueSync) {
            this.netRecord = playlistListRequest.getNetTaskInfo();
            syncReport.transaction.put("3", String.valueOf(System.currentTimeMillis() - startTime));
        }
        return sortedPlaylistGroup;
    }

    /**
     * Rewrites cloudPlaylists in place into display order, drops local type-2 lists the cloud no
     * longer has, and writes or inserts each cloud list locally. It fetches songs for the lists
     * that need them and returns how many were fetched, returning the count so far if the user's
     * sync is cancelled.
     */
    private int mergePlaylists(ArrayList<CloudPlaylistInfo> cloudPlaylists, ArrayList<Playlist> needUpdateCoverPics) {
        List<CloudPlaylistInfo> newPlaylists = new ArrayList<>();
        List<CloudPlaylistInfo> tempPlaylists = new ArrayList<>();
        boolean collectFlag = false;
        // Pending favorites turn on early-favorite tracking, which is switched off for good as
        // soon as a playlist name equals one of them.
        List<String> songIds = CloudPlaylistManager.takePendingFavorites();
        if (songIds.size() > 0) {
            collectFlag = true;
        }
        int collectNewVer = 0;
        int totalSongs = 0;
        for (CloudPlaylistInfo cloudPlaylistInfo : cloudPlaylists) {
            // Lists with sort order 0 come first, with the 我喜欢 list at the very front; the others
            // follow in their original relative order.
            if (cloudPlaylistInfo.getSortOrder() == 0) {
                if (cloudPlaylistInfo.getPlaylistName().equals("我喜欢")) {
                    newPlaylists.add(0, cloudPlaylistInfo);
                } else {
                    newPlaylists.add(cloudPlaylistInfo);
                }
            } else {
                tempPlaylists.add(cloudPlaylistInfo);
            }
            // While tracking is on, the highest list version and the sum of track totals seen so
            // far are kept. For example, versions 3 and 7 with totals 10 and 20 and no name match
            // give version 7 and count 30. A match ends tracking, and the values are then zeroed
            // below.
            if (collectFlag) {
                if (collectNewVer < cloudPlaylistInfo.getListVersion()) {
                    collectNewVer = cloudPlaylistInfo.getListVersion();
                }
                totalSongs += cloudPlaylistInfo.getTrackTotal();
                boolean induplicate = false;
                for (String str : songIds) {
                    if (cloudPlaylistInfo.getPlaylistName().equals(str)) {
                        induplicate = true;
                    }
                }
                if (induplicate) {
                    collectFlag = false;
                }
            }
        }
        if (collectFlag) {
            UserVipHelper.setEarlyFavVersion(collectNewVer);
            UserVipHelper.setEarlyFavSongCount(totalSongs);
            BroadcastUtils.send(new Intent("com.zaltatro.viper.mymusic.fav.earlyfav"));
        } else {
            UserVipHelper.setEarlyFavVersion(0);
            UserVipHelper.setEarlyFavSongCount(0);
        }
        // The list is refilled in place, so the caller sees the new order; its size does not
        // change.
        cloudPlaylists.clear();
        for (CloudPlaylistInfo cloudPlaylistInfo2 : newPlaylists) {
            cloudPlaylists.add(cloudPlaylistInfo2);
        }
        for (CloudPlaylistInfo cloudPlaylistInfo3 : tempPlaylists) {
            cloudPlaylists.add(cloudPlaylistInfo3);
        }
        List<Playlist> localPlaylists = KGPlayListDao.getPlaylistsByType(2);
        // Each local type-2 list is matched to a cloud entry by comparing its getPosition with the
        // cloud getName value. A match takes the cloud list version as its status; no match
        // deletes the local list.
        for (Playlist kgPlaylist : localPlaylists) {
            Iterator<CloudPlaylistInfo> iterator = cloudPlaylists.iterator();
            while (true) {
                if (iterator.hasNext()) {
                    CloudPlaylistInfo info = iterator.next();
                    if (info.getName() == kgPlaylist.getPosition()) {
                        kgPlaylist.setStatus(info.getListVersion());
                        break;
                    }
                } else {
                    KGPlayListDao.deletePlaylist(kgPlaylist.getPlaylistId());
                    DebugLog.info("BLUE", "Playlist removed by other devices: " + kgPlaylist.getPlaylistId() + ", " + kgPlaylist.getName());
                    break;
                }
            }
        }
        ArrayList<Playlist> result = new ArrayList<>();
        for (CloudPlaylistInfo cloud : cloudPlaylists) {
            result.add(cloud.toPlaylist());
        }
        List<Playlist> updatePlaylists = CloudLoadCallback.getInstance().filterPlaylists(result);
        // Saves the statuses set above in one batch.
        KGPlayListDao.batchUpdateVersions(localPlaylists);
        String userId = String.valueOf(this.userId);
        // today is true on this user's first merge, when no sync id has been saved, and it forces
        // every list to fetch songs. The id is saved only if the loop finishes without
        // cancellation.
        boolean today = !CloudSyncPrefs.containsSyncId(userId);
        boolean collectFlag2 = true;
        int insertCount = 0;
        for (Playlist toLocal : updatePlaylists) {
            if (CloudLoadCallback.getInstance().isCancelled(this.userId)) {
                return insertCount;
            }
            boolean issync = false;
            int[] local = KGPlayListDao.getListIdAndVersion(toLocal.getPosition());
            int localId = local[0];
            // With equal versions and today unset, songs are still fetched when the local copy is
            // empty but the cloud one is not, or when the cloud holds more than twice the local
            // count plus 10. For example, 20 local songs sync at 51 cloud songs but not at 50.
            if (local[1] != toLocal.getFlag() || today) {
                issync = true;
            } else {
                int local_count = PlaylistSongDao.countSongs(localId);
                if (local_count == 0 && toLocal.getTrackCount() > 0) {
                    issync = true;
                } else if ((local_count * 2) + 10 < toLocal.getTrackCount()) {
                    issync = true;
                }
            }
            if (toLocal.getName().equals("我喜欢")) {
                CloudLoadCallback.setFavSyncing(true);
            }
            // An existing local row is updated by its id. Failing that, a type-0 list reuses a
            // local list with the same name, and anything else is inserted with flag -1.
            if (local[0] > 0) {
                toLocal.setPlaylistId(local[0]);
                KGPlayListDao.updatePlaylistParams(toLocal);
            } else {
                long playlist_id = KGPlayListDao.getPlaylistIdByName(toLocal.getName());
                if (toLocal.getListType() == 0 && playlist_id > 0) {
                    toLocal.setPlaylistId(Integer.parseInt("" + playlist_id));
                    KGPlayListDao.updatePlaylistParams(toLocal);
                    if (DebugLog.enabled) {
                        DebugLog.debug("本地已经存在同名列表--" + toLocal.getName());
                    }
                } else {
                    toLocal.setFlag(-1);
                    long id = KGPlayListDao.insertPlaylistRow(toLocal, true);
                    if (DebugLog.enabled) {
                        DebugLog.debug("插入数据的ID是--" + id);
                    }
                }
            }
            // Local lists are re-read on each pass so a row inserted just above can receive the
            // cloud metadata.
            List<Playlist> localLists = KGPlayListDao.getPlaylistsByType(2);
            updatePlaylistRecord(localLists, toLocal);
            if (!issync) {
                continue;
            } else {
                // insertCount rises even when the fetch fails and returns 0, and the
                // got_first_playlist broadcast goes out only for the first list fetched in this
                // call.
                int totalSize = syncOnePlaylist(this.context, toLocal.getPosition(), toLocal.getFlag(), toLocal.getPlaylistId(), toLocal.getMediaType());
                int insertCount2 = insertCount + 1;
                toLocal.setTrackCount(totalSize);
                CloudPlaylistUtils.addToUpdateCoverList(this.context, needUpdateCoverPics, toLocal);
                syncCount += totalSize;
                if (toLocal.getName().equals("我喜欢")) {
                    CloudLoadCallback.refreshFavorite();
                }
                CloudLoadCallback.busy = true;
                if (this.asyncCall) {
                    CloudLoadCallback.onPlaylistReady();
                }
                if (collectFlag2) {
                    BroadcastUtils.send(new Intent("com.zaltatro.viper.mycloudplaylistfragment.got_first_playlist"));
                    insertCount = insertCount2;
                    collectFlag2 = false;
                } else {
                    insertCount = insertCount2;
                }
            }
        }
        if (today) {
            CloudSyncPrefs.saveSyncId(userId);
        }
        return insertCount;
    }

    /**
     * Copies the cloud list's metadata onto the first local list with the same positive position
     * and saves it. Share type is only ever raised, never lowered, and lists with position 0 or
     * below are never updated.
     */
    private void updatePlaylistRecord(List<Playlist> localPlaylists, Playlist cloudPlaylist) {
        for (Playlist localPlaylist : localPlaylists) {
            if (localPlaylist.getPosition() == cloudPlaylist.getPosition() && localPlaylist.getPosition() > 0) {
                localPlaylist.setPosition(cloudPlaylist.getPosition());
                localPlaylist.setIconUrlTemplate(cloudPlaylist.getIconUrl(-1));
                localPlaylist.setCoverImage(cloudPlaylist.getCoverImage());
                localPlaylist.setBackgroundImage(cloudPlaylist.getBackgroundImage());
                localPlaylist.setUpdateTime(cloudPlaylist.getUpdateTime());
                localPlaylist.setSortType(cloudPlaylist.getSortType());
                localPlaylist.setCreateTime(cloudPlaylist.getCreateTime());
                localPlaylist.setSongCount(cloudPlaylist.getSongCount());
                localPlaylist.setIntroduction(cloudPlaylist.getIntroduction());
                localPlaylist.setPlayMode(cloudPlaylist.getPlayMode());
                localPlaylist.setRecommendType(cloudPlaylist.getRecommendType());
                localPlaylist.setName(cloudPlaylist.getName());
                if (localPlaylist.getShareType() < cloudPlaylist.getShareType()) {
                    localPlaylist.setShareType(cloudPlaylist.getShareType());
                }
                localPlaylist.setCollectCount(cloudPlaylist.getCollectCount());
                KGPlayListDao.updatePlaylist(localPlaylist);
                return;
            }
        }
    }

    /**
     * Returns true without a playlist request when every sync item's version equals the local one;
     * null items are skipped. Existing lists with a changed version get their songs fetched right
     * away and are re-sorted; new lists are batch-inserted afterwards, then fetched. Cancellation
     * returns false, which run reports as a failed sync.
     */
    private boolean syncChangedSongs(Context context, ArrayList<Playlist> needUpdateCoverPics, ListSyncResult cloudListResult, String miniUpdate, SyncReport syncReport, boolean continueSync) {
        boolean needSync = false;
        Iterator<ListSyncResult.SyncItem> it = cloudListResult.getItems().iterator();
        // Stops at the first non-null item whose version differs from the local one; local
        // versions come from index 1 of getListIdAndVersion.
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            ListSyncResult.SyncItem versions = it.next();
            if (versions != null) {
                int positionId = versions.getListId();
                int toVersion = versions.getVersion();
                int localVersion = KGPlayListDao.getListIdAndVersion(positionId)[1];
                if (localVersion != toVersion) {
                    needSync = true;
                    break;
                }
            }
        }
        if (!needSync) {
            return true;
        }
        SortedPlaylistGroup sortedPlaylistGroup = fetchCloudSongs(syncReport, miniUpdate, cloudListResult, continueSync);
        if (sortedPlaylistGroup == null || sortedPlaylistGroup.getStatus() != 144) {
            if (!continueSync) {
                syncReport.state = "0";
                syncReport.position = "3";
            }
            return false;
        }
        ArrayList<CloudPlaylistInfo> arrayList = sortedPlaylistGroup.getPlaylists();
        int playlistCount = arrayList.size();
        ArrayList<Playlist> hasIdPlaylist = new ArrayList<>();
        ArrayList<Playlist> noIdPlaylist = new ArrayList<>();
        // Local lists are read once here, so lists that exist only in the cloud find no match in
        // updatePlaylistRecord during this loop.
        List<Playlist> allLocalPlaylists = KGPlayListDao.getPlaylistsByType(2);
        for (int i = 0; i < playlistCount; i++) {
            if (CloudLoadCallback.getInstance().isCancelled(this.userId)) {
                return false;
            }
            Playlist toPlaylist = arrayList.get(i).toPlaylist();
            int[] local = KGPlayListDao.getListIdAndVersion(toPlaylist.getPosition());
            // Lists whose local version already matches are skipped entirely. Changed lists with a
            // local id get their songs now; new ones are only collected, since they have no local
            // id to store songs under yet.
            if (local[1] != toPlaylist.getFlag()) {
                if (local[0] > 0) {
                    toPlaylist.setPlaylistId(local[0]);
                    hasIdPlaylist.add(toPlaylist);
                } else {
                    noIdPlaylist.add(toPlaylist);
                }
                updatePlaylistRecord(allLocalPlaylists, toPlaylist);
                CloudPlaylistUtils.addToUpdateCoverList(context, needUpdateCoverPics, toPlaylist);
                if (local[0] <= 0) {
                    continue;
                }
                int totalSize = syncOnePlaylist(context, toPlaylist.getPosition(), toPlaylist.getFlag(), toPlaylist.getPlaylistId(), toPlaylist.getMediaType());
                toPlaylist.setTrackCount(totalSize);
                if (toPlaylist.getName().equals("我喜欢")) {
                    CloudLoadCallback.refreshFavorite();
                }
                syncCount += totalSize;
            }
        }
        // Only lists that pass filterPlaylists are re-sorted with favorites first.
        ArrayList<Playlist> updatePlaylists = (ArrayList) CloudLoadCallback.getInstance().filterPlaylists(hasIdPlaylist);
        if (updatePlaylists.size() > 0) {
            KGPlayListDao.sortWithFavoritesFirst(updatePlaylists);
        }
        ArrayList<Playlist> insertPlaylists = (ArrayList) CloudLoadCallback.getInstance().filterPlaylists(noIdPlaylist);
        if (insertPlaylists.size() <= 0) {
            return true;
        }
        // The batch insert has to come first, because the new local ids are then looked up by
        // position and used to store the fetched songs.
        KGPlayListDao.batchInsert(insertPlaylists);
        for (Playlist inserted : insertPlaylists) {
            inserted.setPlaylistId(KGPlayListDao.getListIdAndVersion(inserted.getPosition())[0]);
            syncCount += syncOnePlaylist(context, inserted.getPosition(), inserted.getFlag(), inserted.getPlaylistId(), inserted.getMediaType());
        }
        return true;
    }

    /**
     * Per-run report data. stage records where the run ended (3 at the version request, 2 at the
     * list download, 1 once past the version check) and stageFlag is 1 on success and 0 on
     * failure; state, position and timings go into the inherited ApmRecord fields.
     */
    private class SyncReport extends ApmRecord {
        int stage;
        int stageFlag;
        ListSyncResult listResult;
        String userSign;
        private int syncNum;
        private String apmParam;
        private String stateTag;

        @Override
        protected void fillExtras(String sid) {
            if (CloudSyncThread.this.syncReport == null) {
                return;
            }
            ApmForegroundModel.getInstance().addBusinessParam(sid, "state_1", CloudSyncThread.this.syncReport.stateTag);
            ApmForegroundModel.getInstance().addBusinessParam(sid, "sf", String.valueOf(CloudSyncThread.this.syncReport.syncNum));
            ApmForegroundModel.getInstance().addBusinessParam(sid, "sap", CloudSyncThread.this.syncReport.apmParam);
            CloudSyncThread.this.netRecord = null;
            CloudSyncThread.syncCount = 0;
        }

        /**
         * stateTag starts at 2 and becomes 1 only when every list in a full merge had its songs
         * fetched.
         */
        private SyncReport() {
            this.stateTag = "2";
        }
    }
}
