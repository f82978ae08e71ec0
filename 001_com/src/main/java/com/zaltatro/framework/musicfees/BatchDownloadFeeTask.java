/*
 * Builds and runs the fee check for downloading a batch of songs. The constructor tags each song
 * with the "download" fee source and a quality code, counts the songs that carry fee flags, and
 * loads the items. isItemValid, getFeeDialogType and checkComplete then pick the prompt the
 * listener shows, while onStop sorts items into pending and discarded ones. execute and
 * convertStatus both end in downloadSongs, which filters by the default quality, stores the songs,
 * queues files through DownloadFacade, records tasks and handles files that come back already
 * present. The fields items, songs, pendingItems and skippedCount are shared by these steps:
 * onStop recomputes skippedCount and downloadSongs resets it through setSkippedCount.
 */
package com.zaltatro.framework.musicfees;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.zaltatro.android.common.entity.DownloadTask;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.download.DownloadManager;
import com.zaltatro.android.download.DownloadManagerProgressListener;
import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.service.util.DownloadFacade;
import com.zaltatro.common.musicfees.MusicFeesHelper;
import com.zaltatro.common.musicfees.framework.FeeTaskInfo;
import com.zaltatro.common.musicfees.framework.FeeTaskItem;
import com.zaltatro.common.musicfees.mediastore.entity.FeeSong;
import com.zaltatro.common.musicfees.mediastore.entity.MediaItemEntity;
import com.zaltatro.common.service.connection.CommonServiceUtil2;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.database.DownloadTaskDao;
import com.zaltatro.framework.database.SongDao;
import com.zaltatro.framework.musicfees.privilege.MusicFeeHelper;
import com.zaltatro.framework.musicfees.privilege.MusicFeeUtils;
import com.zaltatro.framework.musicfees.privilege.MusicTransParamUtils;
import com.zaltatro.framework.musicfees.privilege.QualityPrivilege;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class BatchDownloadFeeTask extends DownloadFeeParams {
    private final static String LOG_TAG = "h";

    /**
     * Reads the download mode from the bundle key "download_type", which is 0 when absent, after
     * setting the bundle's class loader to the app's so parcelled values can be unmarshalled. An
     * empty song list is accepted: the source and fee key stay unset and count is 0.
     */
    public BatchDownloadFeeTask(ArrayList<KGSong> songs, Bundle bundle) {
        super();
        this.songs = songs;

        setBundle(bundle);

        bundle.setClassLoader(KGCommonApplication.getContext().getClassLoader());
        mode = bundle.getInt("download_type", 0);

        // Source and fee key are taken from the first song alone.
        if (songs.size() >= 1) {
            setSourceTag(songs.get(0).getSource());
            setSourceTag(songs.get(0).getSourcePath());
            setFeeKey(songs.get(0).getFeeKey());
        }

        count = this.songs.size();
        skippedCount = 0;
        // skippedCount ends as the number of songs whose fee flags share a bit with 0x444. For
        // example, three songs of which one is flagged give count 3 and skippedCount 1.
        for (KGSong kgsong : songs) {
            kgsong.setFeeSource("download");
            // Stores on each song the code of whatever matchQuality returns for the task's
            // quality, which later decides the quality of that song's file.
            kgsong.setQualityCode(kgsong.matchQuality(quality).getCode());

            if (!isFeeFree(kgsong)) {
                skippedCount++;
            }
        }


        // Header shown by the fee UI; its count is fixed at 1 whatever the batch size.
        FeeTaskInfo info = new FeeTaskInfo();
        info.setSource("download");
        info.setCount(1);
        info.setName("Download");
        info.setSubtitle(AudioQuality.getQualityName(quality.getCode()));

        info.setSubtitle(MusicFeesHelper.getQualityLabel(qualityType));
        setInfo(info);

        getItems();
    }

    @Override
    public void setBundle(Bundle bundle) {
        this.extras = bundle;
    }

    @Override
    public void setSourceTag(String sourceTag) {
        this.path = sourceTag;
    }

    /**
     * A null song throws in dev builds, so bad input surfaces there, and counts as fee-free in
     * release builds. Otherwise a song is fee-free when none of the bits in 0x444 are set in its
     * fee flags.
     */
    private boolean isFeeFree(KGSong song) {
        if (song == null) {
            if (DebugLog.isDevBuild()) {
                throw new NullPointerException();
            } else {
                return true;
            }
        }
        int drm = song.getFeeFlags();
        if ((drm & 0x444) > 0) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void execute() {
        // Keyed by hash so duplicate hashes collapse to one download. LinkedHashMap keeps the
        // position of the first insert, but a later song with the same hash replaces the value:
        // hashes A, B, A give A (the second song) then B.
        LinkedHashMap<String, KGSong> songmap = new LinkedHashMap<String, KGSong>();
        for (KGSong song : songs) {
            songmap.put(song.getHash(), song);
        }
        downloadSongs(songmap.values());
    }

    @Override
    public int convertStatus(int statue) {
        //下载选中的音频
        if (statue == TYPE_SELECTED) {
            List<KGSong> availableSong = new ArrayList<KGSong>();
            for (FeeTaskItem<KGSong> item : items) {
                // An item is dropped when isItemValid flags it and it either has no fee song or
                // FeeChecker says it cannot be downloaded; a flagged item that can be downloaded
                // is kept.
                if (isItemValid(item)
                        && (item.getSong() == null || !FeeChecker.canDownload(resolveFeeSong(item.getSong())))) {
                    continue;
                }
                availableSong.add(item.getValue());
            }
            downloadSongs(availableSong);

        }
        //下载全部音频
        else {
            downloadSongs(songs);
        }
        return 0;
    }

    /**
     * FeePresenter的setItems依赖此方法判断可用音频
     */
    @Override
    public boolean isItemValid(FeeTaskItem<KGSong> item) {
        // Returns true for a missing value or fee song, for a roaming fee while the task is
        // running, or when isFeeRequired holds. The checks run in that order and the first match
        // wins.
        if (item.getValue() == null || item.getSong() == null) {
            return true;
        } else if (isRunning() &&
                FeeChecker.isRoamingFee(resolveFeeSong(item.getSong()))) {
            return true;
        } else if (
                isFeeRequired(resolveFeeSong(item.getSong()))) {
            return true;
        }
        return false;
    }

    @Override
    public void onStop() {
        // pendingItems is replaced on every call, so it holds only this pass's result; with no
        // items it stays empty.
        pendingItems = new ArrayList<FeeTaskItem<KGSong>>();
        if (items == null || items.size() == 0) {
            return;
        } else if (isRunning() && items.size() > 0 &&
                isItemValid(items.get(0)) &&
                items.get(0).getSong() != null &&
                FeeChecker.isRoamingFee(resolveFeeSong(items.get(0).getSong()))) {
            pendingItems.add(items.get(0));
        } else {
            List<FeeTaskItem<KGSong>> discardItems = new ArrayList<FeeTaskItem<KGSong>>();//收费列表中被过滤掉并移除的不可用音频
            // 不能下载的歌，但是可以听的歌
            skippedCount = 0;
            // Null items and items without a fee song are ignored, listen-only songs are discarded
            // and counted, and other flagged items become pending. Listen-only is checked first,
            // so such an item never reaches pending even when it is flagged.
            for (FeeTaskItem<KGSong> item : items) {
                if (item == null || item.getSong() == null) {
                    continue;
                } else if (FeeChecker.isListenOnly(resolveFeeSong(item.getSong()))) {
                    discardItems.add(item);
                    skippedCount += 1;
                } else if (isItemValid(item)) {
                    pendingItems.add(item);
                }
            }
            //把不能下载的歌从收费列表移除
            if (discardItems.size() > 0) {
                for (FeeTaskItem<KGSong> item : discardItems) {
                    // Removal goes by the song value, so it depends on KGSong's equals. songs is
                    // changed in place, so a later download of all songs leaves these out.
                    songs.remove(item.getValue());
                }
            }
        }

    }

    @Override
    public List<FeeTaskItem<KGSong>> loadItems() {
        if (songs != null) {
            int size = songs.size();
            ArrayList<FeeTaskItem<KGSong>> list = new ArrayList<FeeTaskItem<KGSong>>(size);

            for (KGSong song : songs) {
                // A song is left out only when all four hashes are empty; any one hash is enough
                // to keep it. A null songs list yields an empty list, not null.
                if (TextUtils.isEmpty(song.getHash())
                        && TextUtils.isEmpty(song.getHqHash())
                        && TextUtils.isEmpty(song.getSqHash())
                        && TextUtils.isEmpty(song.getResHash())) {
                    continue;
                }
                list.add(new FeeTaskItem<KGSong>(song));
            }
            return list;
        }
        return new ArrayList<FeeTaskItem<KGSong>>(0);
    }

    @Override
    public MediaItemEntity createRecord(KGSong song) {
        return FeeChecker.mediaItemFromMusic(song.toKGMusic());
    }

    @Override
    public void showErrorDialog() {
        if (listener != null) {
            listener.showLoginDialog();
        }
    }

    @Override
    public boolean checkComplete() {
        // Returns false only for the music-pack fee error and for the single-buy case that hands
        // over to the select dialog; every other path returns true, including a missing listener.
        if (listener == null) {
            return true;
        }

        // Multi-step tasks skip the fee dialogs and show a forbidden-download message: the
        // multiple-song text when more than one song was skipped, the single-song text otherwise.
        // The tag is "forbidden" for non-VIP messages and "music" for VIP ones.
        if (isMultiStep()) {
            String msg;
            String tag = "music";

            if (skippedCount > 1) {
                FeesDialogMessages.DialogMessage dmsg = FeesDialogMessages.getDownloadForbiddenMultipleMessage();
                if (dmsg.isVip == false) {
                    tag = "forbidden";
                }
                msg = dmsg.message;
            } else {
                FeesDialogMessages.DialogMessage dmsg = FeesDialogMessages.getDownloadForbiddenMessage();
                if (dmsg.isVip == false) {
                    tag = "forbidden";
                }
                msg = dmsg.message;
            }
            if (listener != null) {
                listener.onRecordsLoaded(msg, tag, null);
            }
            return true;
        }

        // Only the first item decides the dialog type; see getFeeDialogType.
        switch (getFeeDialogType(items)) {
            case 1: // 漫游中
                listener.showRoamingDialog();
                return true;

            case 2: // 音乐包收费
                listener.showFeeError(getFeeErrorCode());
                return false;

            case 3: // 单曲收费
                // When the task flags have the bit of value 2 set, the select dialog is shown in
                // place of the single-buy prompt.
                if ((getFlags() & 2) > 0) {
                    if (DebugLog.DEBUG) {
                        DebugLog.e(LOG_TAG, "showFeesDialog after donload select dialog");
                    }
                    showSelectDialog();
                    return false;
                }
                listener.showSingleBuyDialog();
                return true;
        }

        // Type 0 falls through to here: without a logged-in user a login dialog appears, otherwise
        // a notice taken from a string resource.
        if (!UserVipHelper.hasLoginUser()) {
            listener.showLoginDialog();
        } else {
            listener.onNotice(KGCommonApplication.getContext().getResources()
                    .getString(R.string.kg_music_pkg_single_buy_no_support));
        }

        return true;
    }

    private int getFeeErrorCode() {
        // Maps the task status to the code passed to showFeeError: 15 or 1006 give 2044, 14 or
        // 1001 give 2042, and anything else gives 2043.
        if (getStatus() == 15 ||
                getStatus() == 1006) {
            return 2044;
        }

        if (getStatus() == 14 ||
                getStatus() == 1001) {
            return 2042;
        }

        return 2043;
    }


    /**
     * 返回类型,提示动作
     *
     * @param item 可用或不可用的音频列表
     * @return 0(无需收费提示),1(漫游收费),2(音乐包收费),3(单曲收费)
     */
    private int getFeeDialogType(List<FeeTaskItem<KGSong>> item) {

        // The checks are ordered: a roaming fee while running beats the music-pack check, which
        // beats single-song payment, so a song matching several rules gets the lowest type. Empty
        // input or an unresolved first fee song gives 0.
        if (item == null || item.size() < 1) {
            return 0;
        }

        FeeSong feeItem = resolveFeeSong(item.get(0).getSong());
        if (feeItem == null) {
            return 0;
        }

        // 付费漫游中
        if (isRunning() && FeeChecker.isRoamingFee(feeItem)) {
            return 1;
        }

        // 音乐包收费
        if (isFeeRequired(feeItem)) {
            return 2;
        }

        // 单曲收费
        if (MusicFeeHelper.isNeedPay(feeItem)) {
            return 3;
        }
        return 0;
    }

    /**
     * 通过专辑权限判断出的是音乐包  ||  通过单品权限判断出的试音版
     */
    private boolean isFeeRequired(FeeSong item) {
        // With goods privilege, the result is whether that privilege covers only a trial. Without
        // it, the song must be in a music-pack album and not yet bought.
        if (FeeChecker.hasGoodsPrivilege(item)) {
            return MusicFeeUtils.isTrialOnly(item);
        } else {
            return FeeChecker.isMusicPackAlbum(item)
                    && !FeeChecker.isBought(item);

        }

    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public void downloadSongs(Collection<KGSong> songs) {
        // The passed collection is replaced by FeeChecker's result, filtered by the default
        // quality preference and the current items; an empty or null result downloads nothing.
        setSkippedCount(0);

        // 处理音质切换
        songs = FeeChecker.filterSongsByParams(songs, AudioSettingsPreferences.getInstance().getDefaultQualitySelect(), getItems(), this);
        if (songs == null || songs.size() == 0) {

            return;
        }
        // mvItems records the hashes whose fee song has an MV; the matching files are marked
        // further down.
        HashMap<String, Boolean> mvItems = new HashMap<String, Boolean>();//hash对应是否有mv
        HashMap<String, String> drmInfos = new HashMap<String, String>();//hash对应歌曲获取DRM的渠道
        for (FeeTaskItem<KGSong> item : items) {
            if (item == null || item.getSong() == null) {
                continue;
            }
            FeeSong feeSong = resolveFeeSong(item.getSong());

            //正版MV,渠道信息
            if (FeeChecker.hasMv(resolveFeeSong(item.getSong()))) {
                mvItems.put(item.getValue().getHash(), true);
            }

            if (MusicTransParamUtils.isRedSongParam(feeSong.getTransParam())) {
                drmInfos.put(item.getValue().getHash(), "红歌");
                continue;
            } else if (MusicTransParamUtils.isGoodsAccessible(feeSong)) {
                drmInfos.put(item.getValue().getHash(), "已购买歌曲");
                continue;
            }
            drmInfos.put(item.getValue().getHash(), "其他不加密歌曲");

        }

        // When not in single mode and exactly one item exists, nothing is downloaded if that item
        // has an index other than -1 and is flagged by isItemValid, or if its fee song cannot be
        // downloaded.
        if (!isSingleMode() && items != null && items.size() == 1) {
            FeeTaskItem<KGSong> item = items.get(0);
            if (((item.getIndex() != -1) && isItemValid(item))
                    || (item.getSong() != null &&
                    !FeeChecker.canDownload(resolveFeeSong(item.getSong())))) {
                return;
            }
        }

        // kgsongs, kgmusic, kgfiles, ids and downloadTasks are index-aligned from here on:
        // position i in each refers to the same song.
        KGSong[] kgsongs = songs.toArray(new KGSong[songs.size()]);

        BroadcastUtils.send(new Intent("com.zaltatro.viper.netsong_read_to_add"));
        KGMusic[] kgmusic = new KGMusic[kgsongs.length];
        for (int i = 0; i < kgmusic.length; i++) {
            kgmusic[i] = kgsongs[i].toKGMusic();
        }
        long inserttime = System.currentTimeMillis();
        SongDao.bulkInsertMusic(kgmusic);
        if (DebugLog.DEBUG) {
            DebugLog.e("czfdownload", "KGMusicDao.bulkInsert time:" + (System.currentTimeMillis() - inserttime));
        }
        long updateMvTime = System.currentTimeMillis();
        SongDao.batchUpdateMvInfo(kgmusic);
        if (DebugLog.DEBUG) {
            DebugLog.e("czfdownload", "KGMusicDao.updateMusicMv time:" + (System.currentTimeMillis() - updateMvTime));
        }

        KGFile[] kgfiles = new KGFile[kgsongs.length];
        for (int i = 0; i < kgmusic.length; i++) {
            // Each file takes the quality code stored on its song.
            kgfiles[i] = kgmusic[i].toKGFile(AudioQuality.fromCode(kgsongs[i].getQualityCode()));

            if (mvItems.containsKey(kgfiles[i].getMusicHash())) {
                kgfiles[i].setHasMv(true);

            }
            if (isSilent()) {
                kgfiles[i].setBackgroundDownload(true);
            }

            // Source type 11 maps to file type 13 with file source "kUgcLocalFile", and any file
            // still at type 0 defaults to 1. For example, an ordinary song at type 0 ends as 1 and
            // a type-11 song ends as 13.
            if (kgmusic[i].getSourceType() == 11) {
                kgfiles[i].setFileType(13);
                kgfiles[i].setFileSource("kUgcLocalFile");
            }

            if (kgfiles[i].getFileType() == 0) {
                kgfiles[i].setFileType(1);
            }

        }

        //开始下载
        long beginTime = System.currentTimeMillis();
        // The loop below reads ids[i] alongside downloadTasks[i] and kgfiles[i], so
        // createDownloadTasks must return at least as many tasks as there are ids.
        long[] ids = DownloadFacade.downloadFiles(kgfiles, DownloadManager.downloadHolder, false);
        long addTime = System.currentTimeMillis();
        if (DebugLog.DEBUG) {
            DebugLog.log("czfdownload", "addDownloadFilesReturnIds time:" + (addTime - beginTime));
        }
        long downloadStartTime = System.currentTimeMillis();
        HashMap<String, FeeTaskItem<KGSong>> itemMap = indexByKey();
        DownloadTask[] downloadTasks = DownloadManager.createDownloadTasks(kgfiles, ids, startPlay, itemMap, null);
        DownloadTaskDao.insertTasks(downloadTasks);
        if (ids != null && ids.length > 0) {
            for (int i = 0; i < ids.length; i++) {
                // A null task skips the file entirely, including handleFileUpdate.
                if (downloadTasks[i] == null) {
                    continue;
                }
                handleFileUpdate(kgfiles[i]);

                // Task types 4 through 9, and super-quality type-1 tasks the user lacks the
                // download privilege for, get no further handling here.
                if (downloadTasks[i].getTaskType() == 5
                        || downloadTasks[i].getTaskType() == 4
                        || downloadTasks[i].getTaskType() == 6
                        || downloadTasks[i].getTaskType() == 7
                        || downloadTasks[i].getTaskType() == 8
                        || downloadTasks[i].getTaskType() == 9
                        || (downloadTasks[i].getQuality() == AudioQuality.QUALITY_SUPER.getCode() && downloadTasks[i].getTaskType() == 1 &&
                        !QualityPrivilege.hasDownloadQualityPrivilege(quality.getCode(), kgmusic[i].getMusicTransParamEnenty()))) {
                    continue;
                }

                // A positive id means a queued download. Otherwise the file is handled as
                // finished: it is added to history, the same local music is cleaned up, the task
                // is marked finished, the file is added to the library and a finish broadcast is
                // sent.
                if (ids[i] > 0) {
                    DownloadFacade.hasTask(ids[i]);
                } else {
                    if (downloadTasks[i] != null) {
                        DownloadManagerProgressListener.addHistroy(kgfiles[i]);
                        // 本地文件查重
                        DownloadManagerProgressListener.deleteLocalSameMusic(kgmusic[i], kgfiles[i].getQualityType(), 2);
                        DownloadTaskDao.markFinished(downloadTasks[i].getMusicId(), downloadTasks[i].getQuality(), downloadTasks[i].getFileType());
                        long trackid = -1;
                        // A music id of -1 means the in-memory KGMusic has none, so the stored
                        // song is looked up by the task's music id instead.
                        if (kgmusic[i].getMusicId() != -1) {
                            trackid = CommonServiceUtil2.addMusicFile(kgmusic[i],
                                    DownloadFacade.getFileById(downloadTasks[i].getFileId()));
                        } else {
                            trackid = CommonServiceUtil2.addMusicFile(SongDao.findById(downloadTasks[i].getMusicId()),
                                    DownloadFacade.getFileById(downloadTasks[i].getFileId()));
                        }

                        // Only positive track ids are handed to the background service.
                        if (trackid > 0) {
                            BackgroundServiceUtil.addTrackId(trackid);
                        }
                        BroadcastUtils.send(DownloadManagerProgressListener.newIntentOfDownloadFinishBroadcast(kgfiles[i]));
                    }
                }
            }
        }
        long downloadEnterTime = System.currentTimeMillis();
        if (DebugLog.DEBUG) {
            DebugLog.log("czfdownload", "startDownload time:" + (downloadEnterTime - downloadStartTime));
        }
        // Sent once per call after all files are handled, even when every task was skipped above.
        BroadcastUtils.send(new Intent("com.zaltatro.viper.add_to_download_manager"));

    }
}
