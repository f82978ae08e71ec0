/*
 * Runs the download branch of a music fee task: it works out which chosen songs still need paying
 * for, shows a song and quality select dialog with counts, fee figures and an optional ad, and
 * reacts to purchase results with toasts, playlist adds and statistics. startDownloadFlow waits
 * for fee data through feeDataManager and then calls showDownloadDialog, which builds the dialog
 * bundle from the DownloadFeeParams task and from the item lists the controller keeps by numeric
 * type. Purchase outcomes come back through onTaskUpdate, which picks a success, error or queued
 * branch from resultStatus. The feeDialogShown field is set along several of these paths and read
 * and cleared by reportDownloadStat. Broadcast and EventBus handlers close APM records, refresh
 * playlists or restart the flow.
 */
package com.zaltatro.framework.musicfees.ui.delegatetask.download;

import com.zaltatro.framework.events.EventBusKeys;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;

import com.zaltatro.android.ads.AdManager;
import com.zaltatro.android.ads.model.AdsEntity;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.subscription.RequestManager;
import com.zaltatro.android.common.utils.SongCountUtils;
import com.zaltatro.android.common.utils.ViperSongPrivilegeUtil;
import com.zaltatro.android.common.widget.musicselect.MusicSelectDialog;
import com.zaltatro.android.download.apm.DownloadRequest;
import com.zaltatro.android.musiccloud.MusicCloudManager;
import com.zaltatro.common.apm.auto.ApmModel;
import com.zaltatro.common.apm.auto.net.NetTaskInfo;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.musicfees.framework.FeeTaskItem;
import com.zaltatro.common.musicfees.mediastore.entity.FeeSong;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.skinpro.engine2.SkinColorCache;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.youngmode.YoungModeManager;
import com.zaltatro.framework.musicfees.BatchDownloadFeeTask;
import com.zaltatro.framework.musicfees.DownloadFeeParams;
import com.zaltatro.framework.musicfees.FeeChecker;
import com.zaltatro.framework.musicfees.MusicFeeFilter;
import com.zaltatro.framework.musicfees.feesmgr.FeesDataUpdater;
import com.zaltatro.framework.musicfees.dialog.FeeMsgHelper;
import com.zaltatro.framework.musicfees.privilege.FeeEntityUtils;
import com.zaltatro.framework.musicfees.privilege.MusicFeeHelper;
import com.zaltatro.framework.musicfees.privilege.MusicFeeUtils;
import com.zaltatro.framework.musicfees.ui.MusicFeeUiUtils;
import com.zaltatro.framework.musicfees.ui.delegatetask.base.DelegateTaskBase;
import com.zaltatro.framework.musicfees.ui.delegatetask.contract.DelegateTaskCallback;
import com.zaltatro.framework.musicfees.ui.delegatetask.entity.BuyResultEntity;
import com.zaltatro.framework.musicfees.ui.delegatetask.entity.FeeEntity;
import com.zaltatro.framework.mymusic.cloudtool.CloudFavoriteTool;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.apm.ApmNetReports;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.kpi.entity.KpiEntity;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 收费任务
 */
public class DelegateDownloadFeeTask extends DelegateTaskBase implements DelegateTaskCallback {
    /**
     * Holds the ad loading subscription that onTaskStart creates for non-VIP users; onDestroy
     * releases it.
     */
    private RequestManager requestManager;
    /**
     * Last ad delivered by onAdsLoaded, kept so a dialog created later can still show it; cleared
     * in onDestroy.
     */
    private AdsEntity adsEntity;
    /**
     * Skin bitmap taken from SkinColorCache on skin changes and used as the select dialog's
     * blurred background.
     */
    private Bitmap skinBitmap;
    private String addedToDownloadText = "已添加到下载";
    private String vipDownloadText = "VIP正在为您加速下载";
    /**
     * Number of songs left after showDownloadDialog drops cloud-only songs; showAdsInDialog uses
     * it to pick the ad position.
     */
    private int downloadSongCount;
    /**
     * Source code for the 42120 download report; that report is only sent while this is greater
     * than zero.
     */
    private int statusCode;
    private DownloadFeeParams downloadParams;
    private Playlist playlist;
    /** The cloud category the downloaded songs are added to the playlist under; the download flow picks none (null). */
    private String cloudCategory;
    /**
     * Sent as 1 or 0 in the 42120 report and reset after each report, so each report covers only
     * the flow since the last one.
     */
    private boolean feeDialogShown = false;
    /**
     * Set by tryHandle and cleared on every onCloseDialog, so it only describes the dialog that is
     * currently open.
     */
    private boolean qualityDownloadSelected = false;
    /**
     * Volatile so that cancelFeeFilter, wherever it runs, sees the filter most recently created by
     * processPriceData.
     */
    private volatile MusicFeeFilter feeFilter;
    /** A batch download shows no fee breakdown; it is turned off when a purchase left nothing to show. */
    private boolean batchMode;
    /** How many songs the select dialog preselects; it decides the ad position. */
    private int preselectCount;
    /**
     * Ad position passed to showAd; it keeps its previous value when the song count is zero.
     */
    private int defaultIndex;

    /**
     * Batch mode starts from the params, but this class owns it from now on, and handleBuyError
     * can turn it off.
     */
    public DelegateDownloadFeeTask(DownloadFeeParams downloadFeeParams) {
        super(downloadFeeParams);
        this.downloadParams = downloadFeeParams;
        this.batchMode = downloadFeeParams.isBatchMode();
    }

    @Override
    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    @Override
    public void onPlaylistSelected(Playlist playlist) {
        this.playlist = playlist;
    }

    @Override
    public List<FeeTaskItem<?>> getFeeTasks(int type) {
        return this.controller.loadItemsByType(type);
    }

    @Override
    public void reloadData() {
        this.controller.startLoad();
    }

    @Override
    public void clearData() {
        this.controller.reset();
    }

    /**
     * For non-VIP users the ads are loaded on the io scheduler and delivered on the main thread to
     * onAdsLoaded. Registration is done through EventBusKeys, so onEventMainThread can receive
     * FeeEntity events; a registration failure is only logged, and the task goes on.
     */
    @Override
    public void onTaskStart() {
        super.onTaskStart();
        if (!UserVipHelper.isVipMember()) {
            this.requestManager = RequestManager.create();
            this.requestManager.add(Observable.just(Integer.valueOf(1)).map(new Func1<Integer, AdsEntity>() {
                @Override
                public AdsEntity call(Integer num) {
                    return AdManager.loadAds(num.intValue());
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<AdsEntity>() {
                @Override
                public void call(AdsEntity ads) {
                    if (DebugLog.isDebug) {
                        DebugLog.e(DelegateDownloadFeeTask.this.logTag, "MSG_SHOW_ADS:" + ads);
                    }
                    DelegateDownloadFeeTask.this.onAdsLoaded(ads);
                }
            }));
        }
        try {
            EventBusKeys.register(getClass().getClassLoader(), getClass().getName(), this);
        } catch (Exception e) {
            if (DebugLog.isDebug) {
                DebugLog.e(this.logTag, "register EventBus err:" + e.getMessage());
            }
        }
    }

    @Override
    public void onSkinChanged() {
        super.onSkinChanged();
        this.skinBitmap = SkinColorCache.getInstance().getSkinBitmap();
    }

    /**
     * True when the params are in free mode; many toast and error branches below pick different
     * wording in this case.
     */
    public boolean isFeeExempt() {
        return this.downloadParams.isFreeMode();
    }

    @Override
    protected boolean isInteractionAllowed() {
        // While bit 1 of the flags is set, no interaction is allowed; onReceivePayStatusChange also
        // ignores status changes in that state.
        if ((this.downloadParams.getFlags() & 1) > 0) {
            return false;
        }
        // flag 2 is set once a quality download has been chosen
        if ((this.downloadParams.getFlags() & 2) > 0) {
            return false;
        }
        return super.isInteractionAllowed();
    }

    /**
     * Only closes the panel when the select dialog exists and is showing, so it can be called at
     * any point in the flow.
     */
    private void hideSelectDialog() {
        if (this.loadingDialog != null && this.loadingDialog.isShowing()) {
            this.loadingDialog.closePanel();
        }
    }

    /**
     * Hides the select dialog and prepares the params for a quality download. When needConfirm is
     * true it shows the continue dialog and returns false without setting flag 2. Otherwise it
     * stores the KPI entity, sets flag 2 so that isInteractionAllowed returns false, and forces a
     * fee data refresh.
     */
    @Override
    public boolean tryHandle(int quality, KpiEntity kpiEntity, boolean needConfirm) {
        this.qualityDownloadSelected = true;
        if (DebugLog.isDebug) {
            DebugLog.e(this.logTag, "onSelectedQualityDownLoad:" + quality);
        }
        hideSelectDialog();
        this.downloadParams.prepareQualityDownload();
        if (needConfirm) {
            showContinueDownloadDialog(false, kpiEntity);
            return false;
        }
        this.downloadParams.setKpiEntity(kpiEntity);
        this.downloadParams.setFlags(this.downloadParams.getFlags() | 2);
        this.feeDataManager.refresh(true);
        return true;
    }

    /**
     * A null old quality falls back to the quality stored in the params. If either side is still
     * null, or both have the same code, it returns false and nothing is refreshed. Any real change
     * stores the new quality, refreshes the fee data without forcing it, and cancels a running fee
     * filter whose result would be based on the old quality.
     */
    @Override
    public boolean onQualityChanged(AudioQuality oldQuality, AudioQuality newQuality) {
        if (DebugLog.isDebug) {
            DebugLog.e(this.logTag, "onSelectedQuality:" + oldQuality + "/" + newQuality);
        }
        if (oldQuality == null) {
            oldQuality = this.downloadParams.getQuality();
        }
        if (oldQuality == null || newQuality == null || oldQuality.getCode() == newQuality.getCode()) {
            return false;
        }
        this.downloadParams.setQuality(newQuality);
        this.feeDataManager.refresh(false);
        cancelFeeFilter();
        return true;
    }

    @Override
    public void setFlags(boolean first, boolean second) {
        this.downloadParams.setFeeFlags(first, second);
    }

    /**
     * Delivered on the main thread by greenrobot EventBus after registration in onTaskStart; the
     * download flow is only restarted while the select dialog is showing.
     */
    public void onEventMainThread(FeeEntity feeEntity) {
        if (DebugLog.isDebug) {
            DebugLog.e(this.logTag, "onEventMainThread:" + this.controller.loadItemsByType(7).size());
        }
        if (MusicFeeUiUtils.isDialogShowing(this.loadingDialog)) {
            startDownloadFlow();
        }
    }

    /**
     * Returns null when either input is null or empty. Each song is indexed under both its primary
     * and its secondary key, skipping empty keys. An item is kept when its song matches either
     * key, and the result keeps the order of the input list. For example, three items whose songs
     * match, do not match, and match by the secondary key give a two-item list.
     */
    private List<FeeTaskItem<?>> filterPayDatas(List<FeeTaskItem<?>> list, Collection<KGSong> collection) {
        if (list == null || list.size() == 0) {
            return null;
        }
        if (collection == null || collection.size() == 0) {
            return null;
        }
        long startTime = 0;
        if (DebugLog.isDebug) {
            startTime = SystemClock.elapsedRealtime();
        }
        ArrayList arrayList = new ArrayList();
        // toArray returns a new array of full size whenever the array passed in is smaller, so
        // kGSongArr still holds every song.
        KGSong[] kGSongArr = (KGSong[]) collection.toArray(new KGSong[(collection.size() - 1)]);
        HashMap hashMap = new HashMap();
        int length = kGSongArr.length;
        for (int i = 0; i < length; i++) {
            KGSong kGSong = kGSongArr[i];
            String primaryKey = KGSong.getPrimaryKey(kGSong);
            if (!TextUtils.isEmpty(primaryKey)) {
                hashMap.put(primaryKey, kGSong);
            }
            String secondaryKey = KGSong.getSecondaryKey(kGSong);
            if (!TextUtils.isEmpty(secondaryKey)) {
                hashMap.put(secondaryKey, kGSong);
            }
        }
        if (DebugLog.isDebug) {
            DebugLog.e(this.logTag, "filterPayDatas:[paytime:" + (SystemClock.elapsedRealtime() - startTime) + ",kgSongMap.size=" + hashMap.size() + "]");
        }
        for (int i = 0; i < list.size(); i++) {
            KGSong kGSong = (KGSong) list.get(i).getValue();
            if (hashMap.containsKey(KGSong.getPrimaryKey(kGSong))) {
                arrayList.add(list.get(i));
            } else if (hashMap.containsKey(KGSong.getSecondaryKey(kGSong))) {
                arrayList.add(list.get(i));
            }
        }
        if (DebugLog.isDebug) {
            DebugLog.e(this.logTag, "filterPayDatas end:[paytime:" + (SystemClock.elapsedRealtime() - startTime) + ",payDatas.size=" + arrayList.size() + "]");
        }
        return arrayList;
    }

    /**
     * Only tasks named Download with at least one item are filtered; all others get the list back
     * unchanged. The filtered result is null when there is nothing to pay for.
     */
    @Override
    public List<FeeTaskItem<?>> processPriceData(List<FeeTaskItem<?>> list, int songQuality) {
        long startTime;
        if (DebugLog.isDebug) {
            startTime = SystemClock.elapsedRealtime();
            DebugLog.e(this.logTag, "onProcessDataForCalaulatePrice:[resourceDatas.size=" + list.size() + ",songQuality=" + songQuality);
        } else {
            startTime = 0;
        }
        ArrayList<KGSong> arrayList = new ArrayList<>();
        // Each item value must be a KGSong. At the first value that is not, the collected songs
        // are thrown away and the filter receives an empty list.
        if ("Download".equals(getTaskInfo().getName()) && getItems().size() > 0) {
            if (list == null || list.size() == 0) {
                return null;
            }
            Iterator<FeeTaskItem<?>> it = list.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                FeeTaskItem next = it.next();
                if (!(next.getValue() instanceof KGSong)) {
                    arrayList.clear();
                    break;
                }
                arrayList.add((KGSong) next.getValue());
            }
            // Any earlier filter is cancelled before a new one replaces it, so only one filter is
            // active at a time. With null params the cloud flag is false; otherwise cloud mode or
            // keepCloudSongs keeps cloud songs.
            cancelFeeFilter();
            this.feeFilter = new MusicFeeFilter();
            Collection<KGSong> paySongs = this.feeFilter.filterSongs(arrayList, songQuality, getTask().getItems(), this.downloadParams == null ? false : this.downloadParams.isCloudMode() || this.downloadParams.keepCloudSongs);
            if (paySongs == null || paySongs.size() == 0) {
                return null;
            }
            list = filterPayDatas(list, paySongs);
        }
        if (DebugLog.isDebug) {
            DebugLog.e(this.logTag, "onProcessDataForCalaulatePrice end:[paytime:" + (SystemClock.elapsedRealtime() - startTime) + ",payDatas.size=" + list.size() + "]");
        }
        return list;
    }

    /**
     * When no mobile traffic confirmation is needed, or the task is not a DownloadFeeParams, the
     * base dialog is shown directly. Otherwise a mobile network warning is shown first and the
     * method returns 0 right away; the base dialog only follows a button press.
     */
    @Override
    public int showContinueDownloadDialog(final boolean confirmed, final KpiEntity kpiEntity) {
        if (!DisplayUtils.needsTrafficConfirm(this.context) || !(getTask() instanceof DownloadFeeParams)) {
            return super.showContinueDownloadDialog(confirmed, kpiEntity);
        }
        hideSelectDialog();
        // Both buttons continue with the base dialog using the same arguments. Only the second one marks the
        // params as confirmed, and only when the task is a DownloadFeeParams. Dismissing the dialog
        // finishes the task.
        DisplayUtils.showMobileWarning(this.context, "继续下载", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DelegateDownloadFeeTask.this.feeDialogShown = true;
                DelegateDownloadFeeTask.super.showContinueDownloadDialog(confirmed, kpiEntity);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (DelegateDownloadFeeTask.this.task instanceof DownloadFeeParams) {
                    DelegateDownloadFeeTask.this.downloadParams.setConfirmed(true);
                }
                DelegateDownloadFeeTask.this.feeDialogShown = true;
                DelegateDownloadFeeTask.super.showContinueDownloadDialog(confirmed, kpiEntity);
            }
        }, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                DelegateDownloadFeeTask.this.onTaskFinish();
            }
        });
        return 0;
    }

    /**
     * Any shown fee dialog is recorded for the next 42120 report.
     */
    @Override
    protected int onFeeDialogShown(KpiEntity kpiEntity) {
        this.feeDialogShown = true;
        return super.onFeeDialogShown(kpiEntity);
    }

    /**
     * A download of one or more songs with no logged-in user counts as a shown fee dialog for the
     * report, before the base check runs.
     */
    @Override
    protected int checkDownloadFee(KpiEntity kpiEntity) {
        List songs = getItems();
        int count = 0;
        if (songs != null) {
            count = songs.size();
        }
        if (count > 0 && !UserVipHelper.hasLoginUser()) {
            this.feeDialogShown = true;
        }
        return super.checkDownloadFee(kpiEntity);
    }

    /**
     * The 42120 report is always marked as a success and only sent when statusCode is positive.
     * The flag is cleared whether or not a report was sent.
     */
    @Override
    public void reportDownloadStat(int result) {
        super.reportDownloadStat(result);
        if (this.statusCode > 0) {
            DownloadRequest downloadRequest = new DownloadRequest("42120");
            downloadRequest.setSuccess(true);
            downloadRequest.setDialogShown(this.feeDialogShown ? 1 : 0);
            downloadRequest.setSource(this.statusCode);
            downloadRequest.report();
        }
        this.feeDialogShown = false;
    }

    /**
     * Records a shown dialog only when the base class closed the dialog, the select dialog is no
     * longer showing, and a quality download had been chosen. The quality flag is cleared on every
     * call.
     */
    @Override
    public boolean onCloseDialog() {
        boolean onCloseDialog = super.onCloseDialog();
        if (onCloseDialog && !MusicFeeUiUtils.isDialogShowing(this.loadingDialog) && this.qualityDownloadSelected) {
            this.feeDialogShown = true;
        }
        this.qualityDownloadSelected = false;
        return onCloseDialog;
    }

    /**
     * A null NetTaskInfo, or one whose detail is "200", is replaced by an E2 report built from
     * errorType, so the 42122 failure report always has a code and detail to send.
     */
    @Override
    public void reportNetwork(NetTaskInfo netTaskInfo, int errorType) {
        super.reportNetwork(netTaskInfo, errorType);
        if (netTaskInfo == null || "200".equals(netTaskInfo.getDetail())) {
            netTaskInfo = ApmNetReports.createE2Report(errorType);
        }
        DownloadRequest downloadRequest = new DownloadRequest("42122");
        downloadRequest.setSuccess(false);
        downloadRequest.setErrorCode(netTaskInfo.getCode());
        downloadRequest.setErrorType(2);
        downloadRequest.setErrorDetail(netTaskInfo.getDetail());
        downloadRequest.report();
    }

    /**
     * A null buy result is counted as a shown fee dialog.
     */
    @Override
    protected void onTaskStatusChanged(BuyResultEntity buyResultEntity) {
        super.onTaskStatusChanged(buyResultEntity);
        if (buyResultEntity == null) {
            this.feeDialogShown = true;
        }
    }

    /**
     * Does nothing for tasks not named Download. With no logged-in user it shows the login dialog,
     * clears the loaded data and stops. When type 8 items are present and not in batch mode, the
     * type 7 items become the preselected list and their count is stored for the ad position. The
     * dialog is only built once the fee data has loaded.
     */
    @Override
    public void startDownloadFlow() {
        if ("Download".equals(getTaskInfo().getName())) {
            if (!UserVipHelper.hasLoginUser()) {
                ViperSongPrivilegeUtil.showViperLoginDialog(KGApplication.getContext(), 1);
                if (DebugLog.isDebug) {
                    DebugLog.log("DelegateDownloadFeeTask", "没登录时下载没权限");
                }
                clearData();
                return;
            }
            List<FeeTaskItem<?>> pendingItems = this.controller.loadItemsByType(8);
            List<FeeTaskItem<?>> selected = new ArrayList<>();
            if (pendingItems != null && pendingItems.size() > 0 && !this.batchMode) {
                selected = this.controller.loadItemsByType(7);
                this.preselectCount = selected != null ? selected.size() : 0;
            }
            final List<FeeTaskItem<?>> preselected = selected;
            this.feeDataManager.runAfterLoaded(new Runnable() {
                @Override
                public void run() {
                    DelegateDownloadFeeTask.this.showDownloadDialog(preselected);
                }
            });
        }
    }

    /**
     * Only DownloadFeeParams tasks get a dialog. The steps run in this order: young mode checks,
     * which can end the task; removal of cloud-only songs; counting; bundle filling; and then
     * creating or reloading the dialog.
     */
    private void showDownloadDialog(List<FeeTaskItem<?>> list) {
        if (this.task instanceof DownloadFeeParams) {
            ArrayList<KGSong> songs = ((DownloadFeeParams) this.task).getDownloadSongs();
            // In young mode, cloud songs that have no trans param entity yet get a fee query,
            // which is flagged when there are more than 200 songs. Only songs that already carry
            // an entity are counted as restricted.
            if (YoungModeManager.isYoungModeActive()) {
                int restrictedCount = 0;
                for (KGSong kGSong : songs) {
                    if (MusicCloudManager.getInstance().isCloudMusicEntityWithFlag(KGMusic.fromSong(kGSong), false) && kGSong.getMusicTransParamEnenty() == null) {
                        FeesDataUpdater.newTaskFactory().queryTask(kGSong).executeWith(songs.size() > 200, new FeesDataUpdater.FlagOption(false));
                    }
                    if (kGSong != null && kGSong.getMusicTransParamEnenty() != null && FeeChecker.isYoungModeRestricted(kGSong.getMusicTransParamEnenty())) {
                        restrictedCount++;
                    }
                }
                String str;
                // The message depends on the song count: with several songs it says the whole
                // batch is blocked if all are restricted and that part is blocked otherwise, and a
                // single song gets the single-item text. It is only shown when at least one song
                // is restricted or a preselected item's record is limited.
                if (songs.size() > 1) {
                    if (restrictedCount == songs.size()) {
                        str = "青少年模式下，这批内容无法播放和下载";
                    } else {
                        str = "青少年模式下，部分内容无法播放和下载";
                    }
                } else {
                    str = "青少年模式下，该内容无法播放和下载";
                }
                if (restrictedCount > 0) {
                    DisplayUtils.showTips(this.context, str, null, true);
                    onTaskFinish();
                    return;
                }
                if (list != null && list.size() > 0) {
                    for (FeeTaskItem<?> item : list) {
                        if (item.getRecord() != null && FeeChecker.isYoungModeLimited(item.getRecord())) {
                            DisplayUtils.showTips(this.context, str, null, true);
                            onTaskFinish();
                            return;
                        }
                    }
                }
            }
            // Outside free and cloud mode, a song with a mix id of zero or less that the cloud
            // manager knows by id or hash is removed from the list that getDownloadSongs returned.
            // The index only moves forward when nothing was removed, so no song is skipped.
            if (!((DownloadFeeParams) this.task).isFreeMode() && !((DownloadFeeParams) this.task).isCloudMode()) {
                int index = 0;
                while (index < songs.size()) {
                    KGSong kGSong = songs.get(index);
                    if (kGSong.getMixId() > 0 || !MusicCloudManager.getInstance().isCloudMusicByIdOrPath(kGSong.getMixId(), kGSong.getHash())) {
                        index++;
                    } else {
                        songs.remove(index);
                    }
                }
            }
            // Stored after the removal above, so the ad position is based on the songs that will
            // actually be shown.
            this.downloadSongCount = songs.size();
            Bundle bundle = ((DownloadFeeParams) this.task).getDialogBundle();
            SongCountUtils.fixQualityInfo(((DownloadFeeParams) this.task).getItems(), songs, bundle);
            boolean needCloudTracker = bundle.getBoolean("is_download_need_cloud_tracker");
            bundle.setClassLoader(KGApplication.getContext().getClassLoader());
            bundle.putInt("high_music_num", SongCountUtils.countHigh(songs, needCloudTracker));
            bundle.putInt("highest_music_num", SongCountUtils.countHighest(songs, needCloudTracker));
            bundle.putInt("super_music_num", SongCountUtils.countSuper(songs, needCloudTracker));
            bundle.putInt("hires_music_num", SongCountUtils.countHiRes(songs, needCloudTracker));
            bundle.putInt("dsd_music_num", SongCountUtils.countDsd(songs, needCloudTracker));
            bundle.putInt("viper_clear_music_num", SongCountUtils.countViperClear(songs));
            KGSong[] kGSongArr = new KGSong[songs.size()];
            songs.toArray(kGSongArr);
            bundle.putParcelableArray("download_songs", kGSongArr);
            // Batch mode and all-cloud downloads show zero fees and counts. Otherwise each count
            // is the size of the controller list for one type: 2 wallet, 1 music package, 6
            // package fee, 4 album, 3 forbidden, 5 VIP free.
            if (this.batchMode || bundle.getBoolean("is_download_all_cloudmusic")) {
                bundle.putInt("all_fees", 0);
                bundle.putInt("wallet_count", 0);
                bundle.putInt("music_package_count", 0);
                bundle.putInt("alum_need_count", 0);
                bundle.putInt("forbidden_count", 0);
                bundle.putInt("vip_free_count", 0);
            } else {
                List walletItems = this.controller.loadItemsByType(2);
                List packageItems = this.controller.loadItemsByType(1);
                List packageFeeItems = this.controller.loadItemsByType(6);
                List albumItems = this.controller.loadItemsByType(4);
                List forbiddenItems = this.controller.loadItemsByType(3);
                List vipFreeItems = this.controller.loadItemsByType(5);
                bundle.putInt("all_fees", calculateAllFees());
                bundle.putInt("wallet_count", walletItems.size());
                bundle.putInt("music_package_count", packageItems.size());
                bundle.putInt("music_package_fee_count", packageFeeItems.size());
                bundle.putInt("alum_need_count", albumItems.size());
                bundle.putInt("forbidden_count", forbiddenItems.size());
                bundle.putInt("vip_free_count", vipFreeItems.size());
            }
            MusicSelectDialog.SelectListener qualityListener = new MusicSelectDialog.SelectListener() {
                @Override
                public void onQualitySelected(AudioQuality audioQuality, boolean selected, int position) {
                    ((DownloadFeeParams) DelegateDownloadFeeTask.this.task).selectQuality(audioQuality);
                }
            };
            // Earlier dialogs that were marked for dismissal are closed before the select dialog
            // is shown.
            if (this.dismissPending) {
                this.dismissPending = false;
                if (this.firstDialog != null && this.firstDialog.isShowing()) {
                    this.firstDialog.dismiss();
                }
                if (this.secondDialog != null && this.secondDialog.isShowing()) {
                    this.secondDialog.dismiss();
                }
            }
            // A new dialog is only built when none is showing; it then gets ads, the trace event
            // and the session stop. A dialog that is already open just reloads with the new
            // bundle.
            if (this.loadingDialog == null || !this.loadingDialog.isShowing()) {
                this.loadingDialog = new MusicSelectDialog(this.activity, bundle, 0, this, this, (DownloadFeeParams) getTask());
                this.loadingDialog.setBlurredBitmap(this.skinBitmap);
                this.loadingDialog.setSilentMode(this.task.isSilent());
                this.loadingDialog.setCanceledOnTouchOutside(false);
                if (!this.batchMode) {
                    this.loadingDialog.setAdList(list);
                }
                this.loadingDialog.reloadWithBundle(bundle);
                this.loadingDialog.setSelectListener(qualityListener);
                this.loadingDialog.setOnKeyListener(this.dismissKeyListener);
                this.loadingDialog.showDialog();
                BackgroundServiceUtil.trackTask(new EasyTraceTask(this.context, EasyTraceIds.DOWNLOAD_DIALOG_SHOW));
                showAdsInDialog();
                stopSession();
            } else {
                this.loadingDialog.reloadWithBundle(bundle);
            }
        } else {
            boolean isBatchTask = this.task instanceof BatchDownloadFeeTask;
        }
    }

    /**
     * A fee dialog is needed only for a non-silent Download task that is not fee exempt, whose
     * package songs the user's package does not cover, and when no result should be shown.
     */
    @Override
    public boolean needsFeeDialog() {
        return "Download".equals(getTaskInfo().getName()) && !getTask().isSilent() && isNotFeeExempt() && !isMusicPackageCovered() && !shouldShowResult();
    }

    /**
     * Only applies when the dialog's AS flag is set. With one song, the index is 1 only if exactly
     * one song was preselected; with more songs, it is 0 only if none was preselected. For
     * example, 5 songs with 2 preselected give index 1. The ad is shown only once it has arrived.
     */
    private void showAdsInDialog() {
        if (this.loadingDialog.isAsFlag()) {
            if (this.downloadSongCount == 1) {
                this.defaultIndex = this.preselectCount == 1 ? 1 : 0;
            } else if (this.downloadSongCount > 1) {
                this.defaultIndex = this.preselectCount == 0 ? 0 : 1;
            }
            if (this.adsEntity != null) {
                this.loadingDialog.setActivity(this.activity);
                this.loadingDialog.showAd(this.adsEntity, this.defaultIndex);
            }
        }
    }

    /**
     * Covered only when there is at least one type 1 item, the user is a music package user, and
     * the remaining download count is at least the item count. For example, 3 items with 2
     * downloads remaining are not covered.
     */
    private boolean isMusicPackageCovered() {
        boolean covered = true;
        List packageItems = this.controller.loadItemsByType(1);
        if (packageItems.size() <= 0 || !UserVipHelper.isMusicPackageUser() || UserVipHelper.getDownloadRemainCount() < packageItems.size()) {
            covered = false;
        }
        return covered;
    }

    private boolean isNotFeeExempt() {
        return !isFeeExempt();
    }

    /**
     * Clears the ad and releases the dialog before closing it. It unregisters from the default
     * EventBus and drops the bitmap and the ad request, so the task cannot be reused after this.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (this.loadingDialog != null) {
            this.loadingDialog.clearAd();
            this.adsEntity = null;
            this.loadingDialog.release();
            if (this.loadingDialog.isShowing()) {
                this.loadingDialog.closePanel();
            }
        }
        if (this.loadingDialog != null && this.loadingDialog.isShowing()) {
            this.loadingDialog.dismiss();
        }
        this.loadingDialog = null;
        this.skinBitmap = null;
        if (this.requestManager != null) {
            this.requestManager.release();
        }
    }

    /**
     * Ads that arrive while the select dialog is open are shown at once; otherwise they are kept
     * until showAdsInDialog runs when the dialog is created.
     */
    public void onAdsLoaded(AdsEntity adsEntity) {
        this.adsEntity = adsEntity;
        if (this.adsEntity != null && this.loadingDialog != null && this.loadingDialog.isShowing()) {
            showAdsInDialog();
        }
    }

    @Override
    protected void onReceiveAction(Context context, Intent intent) {
        super.onReceiveAction(context, intent);
        if (this.task != null) {
            ApmModel.create().finish("42122");
        }
    }

    /**
     * The 42122 APM record is finished first. While flag 1 is set, the base class never sees the
     * pay status change.
     */
    @Override
    protected void onReceivePayStatusChange(Context context, Intent intent) {
        ApmModel.create().finish("42122");
        if ((this.downloadParams.getFlags() & 1) > 0) {
            return;
        }
        super.onReceivePayStatusChange(context, intent);
    }

    @Override
    protected void onReceiveTransfer(Context context, Intent intent) {
        ApmModel.create().finish("42122");
        super.onReceiveTransfer(context, intent);
    }

    /**
     * Only logs the tag and flag extras after the base handling; nothing here acts on them.
     */
    @Override
    protected void onReceiveCloudMusicSuccess(Context context, Intent intent) {
        super.onReceiveCloudMusicSuccess(context, intent);
        String stringExtra = intent.getStringExtra("android.intent.action.cloudmusic.success.tag");
        boolean booleanExtra = intent.getBooleanExtra("android.intent.action.cloudmusic.success.flag", false);
        if (DebugLog.isDebug) {
            DebugLog.e(this.logTag, "onReceiveCloudMusicSucess/[" + stringExtra + " ;" + booleanExtra + "]");
        }
    }

    /**
     * For an open Download dialog, the playlists are only refreshed when the AP flag was set, and
     * the flag is cleared either way.
     */
    @Override
    protected void onReceiveAddNetFavSuccess(Context context, Intent intent) {
        super.onReceiveAddNetFavSuccess(context, intent);
        if ("Download".equals(getTaskInfo().getName()) && this.loadingDialog != null && this.loadingDialog.isShowing()) {
            if (this.loadingDialog.isAPFlag()) {
                this.loadingDialog.refreshPlaylists(intent.getIntExtra("playlistId", 0));
            }
            this.loadingDialog.setAPFlag(false);
        }
        if (DebugLog.isDebug) {
            DebugLog.e(this.logTag, "onReceiveAddNetFavSucess:" + intent.getIntExtra("playlistId", 0));
        }
    }

    /**
     * Falls back to the song passed in when no variant exists for the current quality.
     */
    @Override
    public FeeSong applyQualityToEntity(FeeSong feeSong) {
        FeeSong withQuality = FeeEntityUtils.getSongForQuality(feeSong, this.downloadParams.getQuality());
        return withQuality != null ? withQuality : feeSong;
    }

    /**
     * The base update only runs for tasks not named Download. buyResultEntity must not be null,
     * and the task must be a DownloadFeeParams. Status 1 takes the purchase success path, 0 the
     * error path, and any other value the queued download toast.
     */
    @Override
    protected void onTaskUpdate(BuyResultEntity buyResultEntity) {
        if (!"Download".equals(getTaskInfo().getName())) {
            super.onTaskUpdate(buyResultEntity);
        }
        if (isFeeExempt() && !getTaskInfo().isAutoMode()) {
            stopSession();
        }
        hideSelectDialog();
        addToCloudPlaylist(buyResultEntity.resultStatus);
        boolean addOnly = ((DownloadFeeParams) this.task).isAddOnly();
        if (buyResultEntity.resultStatus == 1) {
            showPurchaseResult(addOnly, MusicFeeUtils.checkListStatus(getItems()));
        } else if (buyResultEntity.resultStatus == 0) {
            int buyCount = countBuySongs();
            handleBuyError(addOnly, buyResultEntity.errorCode, buyCount, buyResultEntity.feesCount);
        } else {
            showDownloadResultToast(addOnly, countBuySongs(), MusicFeeUtils.checkListStatus(getItems()), buyResultEntity.feesCount);
        }
    }

    /**
     * Only acts for tasks named Download. The new toast helper takes priority. Otherwise the text
     * depends on fee exemption, then on whether anything needs buying, then on add-only mode,
     * pending fees and VIP status. For example, a task that is not exempt, with 3 songs to buy,
     * not add-only and 2 fees gets the added text plus the fee prompt.
     */
    private void showDownloadResultToast(boolean addOnly, int buyCount, int feeCount, int feesCount) {
        if ("Download".equals(getTaskInfo().getName())) {
            if (getTaskInfo().isAutoMode()) {
                stopSession();
            }
            String str;
            if (MusicFeeHelper.useNewToast()) {
                str = FeeMsgHelper.getQueueMessage(this.activity, this.task, feeCount, feesCount, buyCount, addOnly);
            } else if (isFeeExempt()) {
                if (buyCount == 0) {
                    str = this.context.getResources().getString(R.string.kg_download_alreadydownlaod_tips_title);
                } else if (addOnly) {
                    str = "已添加到下载";
                } else if (UserVipHelper.isVipMember()) {
                    str = this.vipDownloadText;
                } else {
                    str = this.addedToDownloadText;
                }
            } else if (buyCount == 0) {
                str = "所选歌曲已下载";
            } else if (addOnly) {
                str = "已添加到下载";
            } else if (feesCount > 0) {
                str = this.addedToDownloadText + this.context.getString(R.string.kg_music_pkg_add_download_queue_msg_fee_prompt);
            } else if (UserVipHelper.isVipMember()) {
                str = this.vipDownloadText;
            } else {
                str = this.addedToDownloadText;
            }
            hideFeeState();
            dismissAllDialogs();
            // Exempt tasks always toast. Others only toast non-empty text, and a custom toast from
            // the params replaces the text.
            if (isFeeExempt()) {
                postToast(str);
            } else if (!TextUtils.isEmpty(str)) {
                String customToast = ((DownloadFeeParams) this.task).getCustomToast();
                postToast(customToast != null ? customToast : str);
            }
        }
    }

    private void postToast(final String text) {
        // The toast is deferred through the delegate view instead of being shown inline.
        this.controller.postTask(new Runnable() {
            @Override
            public void run() {
                DelegateDownloadFeeTask.this.showToastText(text);
            }
        });
    }

    /**
     * When a result should be shown, the error code is handled first. Code 31310 with a dialog
     * present then closes the dialogs and posts a queued download toast instead.
     */
    private void handleBuyError(boolean addOnly, int errorCode, int buyCount, int feesCount) {
        if (shouldShowResult()) {
            handleErrorCode(errorCode);
        }
        if (shouldShowResult()) {
            if (errorCode == 31310 && this.loadingDialog != null) {
                dismissAllDialogs();
                if (isFeeExempt()) {
                    postToast(buyCount == 0 ? this.context.getResources().getString(R.string.kg_download_alreadydownlaod_tips_title) : addOnly ? "已添加到下载" : UserVipHelper.isVipMember() ? this.vipDownloadText : this.addedToDownloadText);
                } else {
                    postToast(buyCount == 0 ? "所选歌曲已下载" : addOnly ? "已添加到下载" : UserVipHelper.isVipMember() ? this.vipDownloadText : this.addedToDownloadText);
                }
                hideFeeState();
            }
        } else {
            // Batch mode is turned off here. Auto mode resumes the flow, exempt tasks restart the
            // download flow, and each of these two shows the pay error text. All other tasks close
            // their dialogs and toast the queued text.
            this.batchMode = false;
            if (getTaskInfo().isAutoMode()) {
                stopSession();
                this.feeDialogShown = true;
                resumeFlow();
                showToastText(FeeChecker.getPayErrorMessage(errorCode));
            } else if (isFeeExempt()) {
                stopSession();
                this.feeDialogShown = true;
                startDownloadFlow();
                showToastText(FeeChecker.getPayErrorMessage(errorCode));
            } else {
                dismissAllDialogs();
                postToast(addOnly ? this.addedToDownloadText : this.addedToDownloadText + (feesCount > 0 ? this.context.getString(R.string.kg_music_pkg_add_download_queue_msg_fee_prompt) : ""));
                hideFeeState();
            }
        }
    }

    /**
     * Returns how many download songs still need buying at the default quality, and 0 for tasks
     * not named Download. A null result from FeeChecker counts as empty.
     */
    private int countBuySongs() {
        if (!"Download".equals(getTaskInfo().getName())) {
            return 0;
        }
        DownloadFeeParams downloadFeeParams = (DownloadFeeParams) this.task;
        Collection buySongs = FeeChecker.getBuySongs(downloadFeeParams.getDownloadSongs(), AudioSettingsPreferences.getInstance().getDefaultQualitySelect(), downloadFeeParams.getItems(), this.downloadParams);
        if (buySongs == null) {
            buySongs = new ArrayList<>();
        }
        ArrayList<String> downloadedKeys = FeeChecker.getDownloadTaskKeys(downloadFeeParams.getDownloadSongs(), AudioSettingsPreferences.getInstance().getDefaultQualitySelect());
        if (downloadedKeys == null) {
            downloadedKeys = new ArrayList<>();
        }
        int downloadedCount = downloadedKeys.size();
        int downloadCount = (downloadFeeParams.getDownloadSongs().size() - buySongs.size()) - downloadedCount;
        int buyCount = buySongs.size();
        DebugLog.e("musicfees", "toast--downLoadCount--" + downloadCount + "--buyKgSongs.size()--" + buySongs.size());
        return buyCount;
    }

    /**
     * When a result should be shown, a Download task clears its album items and finishes both the
     * flow and the fee data; any other task only closes its dialogs. Without a result, auto mode
     * Download finishes quietly, and other Download tasks close their dialogs and toast a purchase
     * message.
     */
    protected void showPurchaseResult(boolean addOnly, int feeCount) {
        if (shouldShowResult()) {
            resetFeeState();
        }
        if (shouldShowResult()) {
            if ("Download".equals(getTaskInfo().getName())) {
                this.controller.loadItemsByType(4).clear();
                finishCurrentFlow();
                this.feeDataManager.finish();
            } else {
                dismissAllDialogs();
            }
        } else if (!"Download".equals(getTaskInfo().getName()) || getTaskInfo().isAutoMode()) {
            if ("Download".equals(getTaskInfo().getName()) && getTaskInfo().isAutoMode()) {
                if (this.firstDialog != null && this.firstDialog.isShowing()) {
                    this.firstDialog.dismiss();
                }
                finishCurrentFlow();
                this.feeDataManager.finish();
            }
        } else {
            dismissAllDialogs();
            if (MusicFeeHelper.useNewToast() && "Download".equals(getTaskInfo().getName())) {
                postToast(FeeMsgHelper.getMessage(this.activity, this.task, feeCount, addOnly));
            } else {
                postToast(addOnly ? "已添加到下载" : UserVipHelper.isVipMember() ? "已购买歌曲并加速下载" : "已购买歌曲并开始下载");
            }
            hideFeeState();
        }
    }

    /**
     * Adds the songs to the chosen playlist only for a single-item Download task with a playlist
     * chosen, and only when the purchase succeeded or no type 8 items are pending.
     */
    private void addToCloudPlaylist(int resultStatus) {
        if ("Download".equals(getTaskInfo().getName()) && this.task.getItems().size() == 1) {
            List pendingItems = this.controller.loadItemsByType(8);
            if ((resultStatus == 1 || pendingItems == null || pendingItems.size() == 0) && this.playlist != null) {
                CloudFavoriteTool.getInstance().addToPlaylist(true, KGMusic.fromSongs(((DownloadFeeParams) this.task).getDownloadSongs()), this.playlist, false, true, null, this.cloudCategory, false, this.feeDataManager.getSourcePath());
            }
        }
    }

    private void cancelFeeFilter() {
        if (this.feeFilter != null) {
            this.feeFilter.cancel();
        }
    }

    /**
     * The fee filter is cancelled before the base class finishes, so a running filter cannot
     * deliver a result after the task has ended.
     */
    @Override
    public void onTaskFinish() {
        cancelFeeFilter();
        super.onTaskFinish();
    }
}
