package com.zaltatro.framework.musicfees.ui.delegatetask.base;

import android.content.Context;

import com.zaltatro.common.apm.auto.net.NetTaskInfo;
import com.zaltatro.common.base.AbsFrameworkActivity;
import com.zaltatro.common.musicfees.framework.FeeTask;
import com.zaltatro.common.musicfees.framework.FeeTaskInfo;
import com.zaltatro.common.musicfees.framework.FeeTaskItem;
import com.zaltatro.common.musicfees.framework.FeeTaskListener;
import com.zaltatro.common.musicfees.mediastore.entity.MediaItemEntity;
import com.zaltatro.framework.musicfees.MusicPackageAdInfo;
import com.zaltatro.framework.musicfees.entity.FeeDialogInfo;
import com.zaltatro.framework.musicfees.ui.MusicFeeUiUtils;
import com.zaltatro.framework.musicfees.ui.delegatetask.DelegateController;
import com.zaltatro.framework.musicfees.ui.delegatetask.base.callback.FeeTaskCallback;
import com.zaltatro.framework.musicfees.ui.delegatetask.contract.DelegateView;
import com.zaltatro.framework.musicfees.ui.delegatetask.core.contract.DelegateTaskContract;
import com.zaltatro.framework.statistics.kpi.entity.KpiEntity;

import java.util.List;

/**
 * Bottom layer of the fee delegate tasks: the fee task a delegate shows, the screen it shows it on
 * and the view it posts its dialog work to. The dialog, statistics and download layers above fill
 * its hooks. It listens to its fee task and hands each event on to the dialog hook that the layers
 * above define for it. The fee dialogs it opens call it back as their task (FeeTaskCallback,
 * DelegateTaskContract).
 */
public abstract class PlaybackHelper implements FeeTaskListener, FeeTaskCallback, DelegateTaskContract {
    protected final String logTag = getClass().getSimpleName();
    protected final FeeTask task;
    protected AbsFrameworkActivity activity;
    protected Context context;
    protected DelegateView controller;
    /** Set when a pay or login broadcast arrives; the next dialog shown repeats the choice made before. */
    protected boolean pendingRefresh;
    /** Summary of the dialog shown to a user who was not logged in, to tell whether it changed after login. */
    protected String lastContent;
    /** The coin dialog of the last fee request; a coin recharge that ends unpaid shows it again. */
    protected FeeDialogInfo lastDialogInfo;

    public PlaybackHelper(FeeTask task) {
        this.task = task;
    }

    /** The screen it shows its dialogs on: the activity whose fee delegate runs its task; the view it posts them to. */
    public void attach(AbsFrameworkActivity activity) {
        this.activity = activity;
        this.context = activity;
        this.controller = new DelegateController(this);
    }

    public FeeTask getTask() {
        return task;
    }

    public FeeTaskInfo getTaskInfo() {
        return task.getInfo();
    }

    @SuppressWarnings("unchecked")
    public List<FeeTaskItem<?>> getItems() {
        return (List<FeeTaskItem<?>>) (List<?>) task.getItems();
    }

    @Override
    public void onRecordsLoaded(String title, String message, List<MediaItemEntity> records) {
        handleDialogEvent(title, message, records);
    }

    @Override
    public void onRequestResult(FeeDialogInfo dialogInfo) {
        lastDialogInfo = dialogInfo;
        showTipDialog(dialogInfo);
    }

    @Override
    public void onTaskEvent(int t, long now, int duration, String message) {
        createDialog();
        onFeeResult(t, now, duration, message);
    }

    @Override
    public List<FeeTaskItem<?>> loadItemsByType(int property) {
        return getItemsForType(property);
    }

    @Override
    public void onNotice(String msg) {
        showToastAndDismiss(msg);
    }

    @Override
    public void onMessage(int code, String msg) {
        onFailure(code, msg);
    }

    @Override
    public void onDismiss() {
        dismissAllDialogs();
    }

    /** The fee task was given up: the delegate ends with it. */
    @Override
    public void onCancel() {
        finishTask();
    }

    @Override
    public void showLoginDialog() {
        openLogin();
    }

    public abstract void handleDialogEvent(String msg, String dialogType, List<MediaItemEntity> mediaItems);

    public abstract void showTipDialog(FeeDialogInfo info);

    public abstract void onFeeResult(int code, long duration, int status, String message);

    /** Builds the dialog that the fee result configures; it runs before each onFeeResult. */
    public void createDialog() {
    }

    public abstract List<FeeTaskItem<?>> getItemsForType(int feeType);

    public abstract void showToastAndDismiss(String message);

    public void onFailure(int errCode, String desc) {
    }

    public abstract void dismissAllDialogs();

    protected void openLogin() {
        MusicFeeUiUtils.openUserLogin(activity);
    }

    /** The user confirmed the prompt to download now. */
    protected abstract void startDownloadNow();

    /** Ends the delegate: the task is released, so its worker goes on, and the dialogs close. */
    protected void finishTask() {
        onDestroy();
    }

    /** The delegate starts on its screen: the layers above prepare their state. */
    public void onCreate3() {
    }

    public void onResume() {
    }

    /** The delegate goes: each layer releases what it holds, then the dialogs close. */
    public void onDestroy() {
        onRelease();
        destroy();
    }

    /** Hook of the delegates that hold dialogs of their own: they close them here. */
    public void destroy() {
    }

    public abstract void onRelease();

    public abstract void showProgress(boolean cancelable);

    public abstract void showProgressDelayed(boolean cancelable, long delayMillis);

    public abstract void dismissProgress();

    /** Offers the songs for the given fee type at the price of the first fee song. */
    public abstract void showDialogWithPrice(int type);

    public abstract void showVipDialog();

    /** Opens the VIP purchase for the song with the given hash (the first item's when null). */
    protected abstract void startPurchase(String hash, int sourceId);

    /** Buys the song on its own; the purchase's statistics entity goes with it when not null. */
    protected abstract void startPurchaseKpi(KpiEntity statEntity);

    public abstract int getPercent();

    public abstract void setPercent(int percent);

    public abstract void setProgressRatio(float ratio);

    public abstract void onProgressChanged(int percent);

    public abstract boolean isCurrentAlbumBuy();

    public abstract void bindAdInfo(MusicPackageAdInfo ad);

    public abstract boolean isBackEnabled();

    public abstract void reportNetwork(NetTaskInfo info, int errorCode);

    /** Shows again the dialog that a login detour closed. */
    protected abstract void showPendingDialog();

    /** A coin recharge ended unpaid: the coin dialog of the last fee request shows again. */
    protected void showTipDialog() {
        if (lastDialogInfo != null) {
            showTipDialog(lastDialogInfo);
        }
    }

    /** Refreshes the fee task, after delayMillis when it is not null. */
    protected abstract void scheduleRefresh(boolean afterLogin, Long delayMillis);
}
