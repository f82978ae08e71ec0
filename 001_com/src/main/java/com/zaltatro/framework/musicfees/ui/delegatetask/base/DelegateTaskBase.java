package com.zaltatro.framework.musicfees.ui.delegatetask.base;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.musicfees.framework.FeeTask;
import com.zaltatro.common.musicfees.framework.FeeTaskItem;
import com.zaltatro.common.musicfees.mediastore.entity.FeeSong;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.musicfees.FeeChecker;
import com.zaltatro.framework.musicfees.MusicFeesDelegate;
import com.zaltatro.framework.musicfees.VipInfoLauncher;
import com.zaltatro.framework.musicfees.privilege.MusicFeeHelper;
import com.zaltatro.framework.musicfees.ui.MusicBuyWebActivity;
import com.zaltatro.framework.musicfees.ui.MusicFeeUiUtils;
import com.zaltatro.framework.musicfees.ui.delegatetask.entity.BuyResultEntity;
import com.zaltatro.framework.musicfees.vip2.WalletRechargeLauncher;
import com.zaltatro.framework.statistics.kpi.entity.KpiEntity;

import java.util.Collections;
import java.util.List;

/**
 * Base of the delegates that MusicFeeUiUtils makes for each kind of fee task. The dialog layers
 * below show the task's prompts; this layer takes the fee task's events and hands each on to the
 * hook that the delegates define for it, and makes the purchases that the dialogs ask for (they
 * open the app's pay and buy pages; nothing is paid here).
 */
public abstract class DelegateTaskBase extends AbsDialogDelegateFeeTask {
    /** Fee type that MusicFeesDelegate gives a song whose fee the user's VIP or package covers. */
    private static final int FEE_TYPE_COVERED = 9;

    /** Fee key of the track the music package dialog shows; its song purchase is for that song. */
    private String feeKey;

    /** Songs the quality dialog will download: its filtered songs minus those already queued. */
    private int downloadCount;

    public void setDownloadCount(int downloadCount) {
        this.downloadCount = downloadCount;
    }

    /** The quality label of the task's dialog; a task that has a quality gives it, the base none (""). */
    public String getQualityText() {
        return "";
    }

    public DelegateTaskBase(FeeTask task) {
        super(task);
    }

    public Context getContext() {
        return context;
    }

    /** All the items of the fee task this delegate shows. */
    public List<FeeTaskItem<?>> getFeeTaskItems() {
        return getTask().getItems();
    }

    protected void showToastText(String text) {
        ToastUtils.showToast(context, text);
    }

    /**
     * The user confirmed the download prompt. The download delegates take it under either hook
     * name; each overrides one of them.
     */
    @Override
    protected void startDownloadNow() {
        onDownload();
        onConfirmClick();
    }

    protected void onDownload() {
    }

    protected void onConfirmClick() {
    }

    // ---- the delegate's run ----

    /** The delegate starts for its fee task. */
    public void onTaskStart() {
        onCreate3();
    }

    /** The delegate ends: its task is released and its dialogs close. */
    public void onTaskFinish() {
        finishTask();
    }

    /** The user followed the select dialog's ad: the fee flow is done and the delegate ends. */
    public void onComplete() {
        finishTask();
    }

    /** The fee task ended: a delegate that needs the task's last state reads it here. */
    public void finish() {
    }

    /** The user closed the delegate's dialog: the delegate ends with it. */
    public void dismissDialog() {
        finishTask();
    }

    /** The dialog text when the fee task gives none. */
    protected String getTitleText() {
        return null;
    }

    /** The fee task hands on the items to download: the download delegate shows its select dialog. */
    public void startDownloadFlow() {
    }

    /** Takes the fee song that the task now holds for the item. */
    public void applySongs(FeeTaskItem<?> item, List<FeeSong> songs) {
        if (item != null && songs != null && !songs.isEmpty() && songs.get(0) != null) {
            item.setSong(applyQualityToEntity(songs.get(0)));
        }
    }

    /** The fee song as the delegate shows it; the download delegate takes it at its download quality. */
    public FeeSong applyQualityToEntity(FeeSong feeSong) {
        return feeSong;
    }

    /** What the select dialog shows as all fees: the price, in cents, of the fee items (type 8) to buy. */
    protected int calculateAllFees() {
        int fees = 0;
        List<FeeTaskItem<?>> items = controller.loadItemsByType(8);
        if (items == null) {
            return fees;
        }
        for (FeeTaskItem<?> item : items) {
            if (item != null && item.getSong() != null) {
                fees += item.getSong().getPrice();
            }
        }
        return fees;
    }

    /** The fee task's result is reported with the task's status. */
    public void reportDownloadStat(int result) {
    }

    // ---- a fee request with its statistics entity ----

    /** The user asked to go on: the fee check runs for the request. */
    public int showContinueDownloadDialog(boolean confirmed, KpiEntity kpiEntity) {
        return checkDownloadFee(kpiEntity);
    }

    /** A user who is not logged in logs in first; a logged-in user gets the fee dialog. */
    protected int checkDownloadFee(KpiEntity kpiEntity) {
        if (!UserVipHelper.hasLoginUser()) {
            openLogin();
            return 0;
        }
        return onFeeRequested(kpiEntity);
    }

    protected int onFeeRequested(KpiEntity kpiEntity) {
        showFeeDialog();
        return onFeeDialogShown(kpiEntity);
    }

    /** The fee dialog of the request is up: its statistics entity is sent. */
    protected int onFeeDialogShown(KpiEntity kpiEntity) {
        sendKpiEntity(kpiEntity);
        return 0;
    }

    /** A fee dialog is about to show: the waiting progress closes. */
    public void showFeeDialog() {
        postDismissProgress();
    }

    /** Runs right after a delegate's own dialog showed. */
    protected void onDialogShown() {
        postDismissProgress();
    }

    /** Back on a delegate's own dialog closes the fee flow. */
    protected void closeFee() {
        dismissAllDialogs();
    }

    /** A song whose fee the user's VIP or music package covers needs no purchase dialog. */
    protected boolean shouldSkipDialog(int feeType) {
        return feeType == FEE_TYPE_COVERED;
    }

    /** A covered song goes on at once for a logged-in user; others log in first. */
    protected void proceedWithoutDialog() {
        if (!UserVipHelper.hasLoginUser()) {
            openLogin();
        } else {
            finishTask();
        }
    }

    /** The single price, in cents, of the first fee song. */
    public int getPrice() {
        FeeSong song = getFirstSong();
        return song != null ? song.getPrice() : 0;
    }

    /** A pay or coin purchase finished: the delegates take up the bought songs. */
    @Override
    protected void onReceivePayFinished(Context context, Intent intent) {
        super.onReceivePayFinished(context, intent);
        onBuyFinished();
    }

    public void onBuyFinished() {
    }

    // ---- purchases ----

    /** Buys the song on its own on the song buy page, with the given funnel source. */
    protected void buySingle(int sourceId) {
        openBuySongPage(sourceId);
    }

    protected void buyMonth(String hash, int sourceId) {
        VipInfoLauncher.startVipInfoForMusic(activity, 1, 2, hash, sourceId);
    }

    /** The pay dialog's pay button: the app's pay page opens for the task's first song (nothing is paid here). */
    protected void startPayment() {
        startPurchase(null, -1);
    }

    @Override
    protected void startPurchase(String hash, int sourceId) {
        VipInfoLauncher.startVipInfoWithFunnel(activity, 1, 2, hash != null ? hash : getFirstHash(), sourceId);
    }

    @Override
    protected void startPurchaseKpi(KpiEntity statEntity) {
        sendKpiEntity(statEntity);
        openBuySongPage(statEntity != null ? statEntity.getSource() : -1);
    }

    /**
     * Opens the song buy page for the song the music package dialog shows (the first fee song when
     * it shows none). A purchase that fails there broadcasts "action_has_recharge", on which the
     * coin dialog shows again; one that succeeds broadcasts "buy_music_success".
     */
    private void openBuySongPage(int sourceId) {
        FeeSong song = getPurchaseSong();
        if (song == null) {
            return;
        }
        Intent intent = new Intent(activity, MusicBuyWebActivity.class);
        intent.putExtra("good_id", song.getId());
        intent.putExtra("hash", song.getHash());
        intent.putExtra("song_name", song.getSongName());
        intent.putExtra("coin_price", song.getPrice());
        intent.putExtra("album_id", song.getAlbumId());
        if (sourceId > 0) {
            intent.putExtra("funnel_source_id", sourceId);
        }
        activity.startActivity(intent);
    }

    /** The coin dialog buys coins, in cents, for the task's songs on the wallet recharge page. */
    @Override
    public void buy(int coins, int reportCode) {
        List<FeeTaskItem<?>> items = getItems();
        FeeSong song = getFirstSong();
        WalletRechargeLauncher.startWalletRecharge(activity, items != null ? items.size() : 0, coins / 100f,
                song != null ? song.getAlbumName() : null, reportCode, true);
    }

    @Override
    public void cancelTask() {
        finishTask();
    }

    /** The coin price, in cents, of the task's fee songs. */
    @Override
    public int getCoinPrice() {
        int price = 0;
        List<FeeTaskItem<?>> items = getItems();
        if (items == null) {
            return price;
        }
        for (FeeTaskItem<?> item : items) {
            if (item != null && item.getSong() != null) {
                price += item.getSong().getPrice();
            }
        }
        return price;
    }

    @Override
    public void setFeeKey(String feeKey) {
        this.feeKey = feeKey;
    }

    /** The music package dialog closed: like back on the fee dialogs, the view lets go. */
    @Override
    public void onDialogClosed() {
        controller.release();
    }

    /** The music package dialog's coin button: the song is bought on its own. */
    @Override
    public void onStatEntityReady(KpiEntity statEntity) {
        startPurchaseKpi(statEntity);
    }

    // ---- the fee task's events ----

    @Override
    public void onStateChanged(int state) {
        lastState = state;
    }

    @Override
    public void onFinished() {
        finish();
        reportDownloadStat(task.getStatus());
        onTaskFinish();
    }

    @Override
    public void onSongChanged(int position, FeeSong record) {
        onSongEvent(position, record);
    }

    @Override
    public void onSongEvent(int position, FeeSong song) {
        List<FeeTaskItem<?>> items = getItems();
        if (items != null && position >= 0 && position < items.size()) {
            applySongs(items.get(position), Collections.singletonList(song));
        }
    }

    /** The items are handed on from the fee task's thread: the waiting work or the download flow runs on the main thread. */
    @Override
    public void onItemsLoaded(List<FeeTaskItem<?>> pendingItems) {
        controller.postTask(new Runnable() {
            @Override
            public void run() {
                if (!feeDataManager.runPending()) {
                    startDownloadFlow();
                }
            }
        });
    }

    @Override
    public int reportStat(boolean showCancel, KpiEntity kpiEntity) {
        return showContinueDownloadDialog(showCancel, kpiEntity);
    }

    /** The task runs again: the waiting progress shows while the view loads it anew. */
    @Override
    public void onRetry() {
        showProgress(true);
        scheduleRefresh(false, null);
    }

    @Override
    public void onPause() {
        controller.stopLoad();
    }

    @Override
    public void onTaskError(int t, int errorCode, int errorType, String errorMessage) {
        reportNetwork(null, errorCode);
        onFailure(errorCode, errorMessage);
    }

    @Override
    public void showRoamingDialog() {
        showVipDialog();
    }

    @Override
    public void showFeeError(int errorCode) {
        showToastAndDismiss(FeeChecker.getPayErrorMessage(errorCode));
    }

    @Override
    public void showSingleBuyDialog() {
        showDialogWithPrice(MusicFeesDelegate.getInstance().getFeeType(getFirstSong()));
    }

    @Override
    public void showBuyDialog(boolean finishTask, String message) {
        showAlbumBuyDialog();
    }

    @Override
    public void proceedDownload(boolean confirm, String message) {
        if (confirm) {
            handleDialogEvent(message != null ? message : getTitleText(), "download_music_dialog_now", null);
        } else {
            startDownloadNow();
        }
    }

    /** No fee is needed: the task is released and its action goes on. */
    @Override
    public void onFeeNotNeeded() {
        finishTask();
    }

    @Override
    public void showLosslessFeeDialog() {
        showVipDialog();
    }

    @Override
    public void showFeeDialog(int offset, String title) {
        handleDialogEvent(title, "vip", null);
    }

    /** The ringtone's quality is paid: the task is released and sets the ringtone. */
    @Override
    public void onQualityPaid() {
        finishTask();
    }

    // ---- hooks the download delegate overrides ----

    /** The status code the select dialog reports for the task. */
    public void setStatusCode(int statusCode) {
    }

    public void reloadData() {
    }

    public void clearData() {
    }

    public void onSkinChanged() {
    }

    /** Whether the dialogs may act on a click now. */
    protected boolean isInteractionAllowed() {
        return true;
    }

    /** The items whose prices the dialog shows at a quality; by default they stay as they are. */
    public List<FeeTaskItem<?>> processPriceData(List<FeeTaskItem<?>> list, int songQuality) {
        return list;
    }

    /** The select dialog closed; true when it was showing. */
    public boolean onCloseDialog() {
        return loadingDialog != null && loadingDialog.isShowing();
    }

    /** A purchase's status changed; null when the purchase gave no result. */
    protected void onTaskStatusChanged(BuyResultEntity buyResultEntity) {
    }

    /**
     * A purchase result for the task's songs. The purchase engine here is a stand-in that buys
     * nothing, so no result comes; the delegates override these to take one up.
     */
    protected void onBuyResult(BuyResultEntity entity) {
    }

    protected void onTaskUpdate(BuyResultEntity buyResultEntity) {
    }

    /** A VIP user's purchase failed: the view keeps the error code and its message shows. */
    protected void notifyFeeError(int errorCode) {
        controller.setErrorCode(errorCode);
        showFeeError(errorCode);
    }

    /** A purchase failed: its message shows and the fee dialogs close. */
    protected void onBuyError(int errorCode) {
        showFeeError(errorCode);
    }

    /** A VIP user's purchase went through: the fee dialogs close and the task's action goes on. */
    protected void notifyFeeSuccess() {
        closeFee();
        onBuySuccess();
    }

    /** The songs were bought: the task is released and its action (the download) goes on. */
    protected void onBuySuccess() {
        finishTask();
    }

    /** The user is a VIP member (MusicFeeHelper.isVip). */
    public boolean isVip() {
        return MusicFeeHelper.isVip();
    }

    /** Whether the task must show its fee dialog before going on. */
    public boolean needsFeeDialog() {
        return false;
    }

    // ---- the download delegate's fee session ----

    /** Loads the fee data the dialogs show: the view's load of the task's fee items. */
    protected final FeeDataManager feeDataManager = new FeeDataManager();

    /** Set when the flow goes on after a purchase: the fee dialogs left open close once. */
    protected boolean dismissPending;

    /**
     * The fee dialogs the task shows in turn: the fee prompt (messageDialog, handleDialogEvent),
     * then the album buy dialog its "buy" button opens (buyAlbumDialog, showAlbumBuyDialog).
     */
    protected Dialog firstDialog;
    protected Dialog secondDialog;

    /** Ends the task's fee session: its fee data load stops and the waiting progress closes. */
    protected void stopSession() {
        controller.stopLoad();
        postDismissProgress();
    }

    /** A purchase result belongs to the session's fee dialogs while one of them is showing. */
    protected boolean shouldShowResult() {
        refreshFeeDialogs();
        return MusicFeeUiUtils.isDialogShowing(firstDialog) || MusicFeeUiUtils.isDialogShowing(secondDialog);
    }

    /** The purchase went through: the fee prompt that led to it closes. */
    protected void resetFeeState() {
        refreshFeeDialogs();
        if (MusicFeeUiUtils.isDialogShowing(firstDialog)) {
            firstDialog.dismiss();
        }
    }

    /** The fee state of the flow ends: both fee dialogs close and nothing is left pending. */
    protected void hideFeeState() {
        refreshFeeDialogs();
        if (MusicFeeUiUtils.isDialogShowing(firstDialog)) {
            firstDialog.dismiss();
        }
        if (MusicFeeUiUtils.isDialogShowing(secondDialog)) {
            secondDialog.dismiss();
        }
        dismissPending = false;
    }

    /** The current download flow is over: its dialogs close and its fee state ends. */
    protected void finishCurrentFlow() {
        dismissAllDialogs();
        hideFeeState();
    }

    /** The flow goes on after a purchase: the download flow starts again, closing the fee dialogs once. */
    protected void resumeFlow() {
        refreshFeeDialogs();
        dismissPending = true;
        startDownloadFlow();
    }

    /**
     * A purchase failed with the error code: its message shows. 31310 is left to the caller, which
     * reports it with the finished-download messages.
     */
    protected void handleErrorCode(int errorCode) {
        if (errorCode != 31310) {
            showToastText(FeeChecker.getPayErrorMessage(errorCode));
        }
    }

    private void refreshFeeDialogs() {
        firstDialog = messageDialog;
        secondDialog = buyAlbumDialog;
    }

    /** Loads the fee data the delegate's dialogs show, and runs the work that waits for it. */
    protected class FeeDataManager {
        private Runnable pending;

        /** Loads the fee data anew; with showProgress the waiting progress shows meanwhile. */
        public void refresh(boolean showProgress) {
            if (showProgress) {
                showWaitingProgress();
            }
            scheduleRefresh(false, null);
        }

        /** Runs the work now when the task's fee data is loaded, else once its load is done. */
        public void runAfterLoaded(Runnable runnable) {
            if (isDataLoaded()) {
                pending = null;
                runnable.run();
            } else {
                pending = runnable;
                controller.startLoad();
            }
        }

        /** The items loaded: the waiting work runs; false when none waited. */
        boolean runPending() {
            Runnable runnable = pending;
            pending = null;
            if (runnable == null) {
                return false;
            }
            runnable.run();
            return true;
        }

        /** The page the fee flow started from (UserVipHelper.getChargeSourcePath). */
        public String getSourcePath() {
            return com.zaltatro.common.environment.UserVipHelper.getChargeSourcePath();
        }

        /** The flow ended: the load stops and the waiting work is dropped. */
        public void finish() {
            pending = null;
            controller.stopLoad();
        }
    }

    /** The fee song whose fee key the music package dialog gave, else the first one. */
    private FeeSong getPurchaseSong() {
        List<FeeTaskItem<?>> items = getItems();
        if (feeKey != null && items != null) {
            for (FeeTaskItem<?> item : items) {
                if (item != null && item.getSong() != null && feeKey.equals(item.getSong().getFeeKey())) {
                    return item.getSong();
                }
            }
        }
        return getFirstSong();
    }

    private FeeSong getFirstSong() {
        List<FeeTaskItem<?>> items = getItems();
        return items != null && !items.isEmpty() && items.get(0) != null ? items.get(0).getSong() : null;
    }

    /** The hash of the first item: its record's when it has one, else its fee song's. */
    private String getFirstHash() {
        List<FeeTaskItem<?>> items = getItems();
        if (items == null || items.isEmpty() || items.get(0) == null) {
            return null;
        }
        FeeTaskItem<?> item = items.get(0);
        if (item.getRecord() != null) {
            return item.getRecord().getHash();
        }
        return item.getSong() != null ? item.getSong().getHash() : null;
    }
}
