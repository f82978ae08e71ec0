/*
 * Runs an update check with user feedback. canUpdate first applies the device check, then
 * performUpdate fetches update info on an IO thread and handles it on the main thread. Each
 * handled outcome reports to the optional CheckCallback, shows a toast or the update dialog, and
 * sets UPDATE_DIALOG_SHOWN to match.
 */
package com.zaltatro.android.update;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.GlobalFlagKeys;
import com.zaltatro.common.utils.GlobalFlags;
import com.zaltatro.common.utils.ToastUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class UpdateCheckTask extends BaseUpdateTask {

    protected Activity activity;

    private boolean isInternalTest = false;

    protected CheckCallback callback;

    public UpdateCheckTask(Activity activity, CheckCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * When the device check fails, no request is made, but the user still gets the no-update toast
     * and callback result 0.
     */
    @Override
    public boolean canUpdate() {
        boolean canUpdate = super.canUpdate();
        if (!canUpdate) {
            showNoUpdate();
        }
        return canUpdate;
    }

    @Override
    public void performUpdate() {
        // just(null) only seeds the chain. The fetch runs in map on Schedulers.io, and results
        // arrive on the main thread, where toasts and dialogs can be shown.
        rx.Observable.just((Object) null)
                .observeOn(Schedulers.io())
                .map(new Func1() {
                    @Override
                    public Object call(Object o) {
                        return fetchUpdateInfo(o);
                    }
                    public UpdateInfo fetchUpdateInfo(Object o) {
                        UpdateRequester updateRequester = new UpdateRequester(activity);
                        // Passes false, where the background UpdateChecker passes true.
                        return updateRequester.fetchUpdate(false);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                        // Any exception thrown by the fetch is reported as a network error.
                        showNetError();
                    }
                    @Override
                    public void onNext(Object o) {

                        onUpdateInfo((UpdateInfo) o);
                    }
                    public void onUpdateInfo(UpdateInfo updateInfo) {

                        // A null or unsuccessful reply counts as a network error. On success,
                        // status 1 offers an update, 2 means no update and 0 is an error. Any
                        // other status matches no case, so there is no toast and no callback.
                        if (updateInfo != null && updateInfo.isSuccess()) {
                            switch (updateInfo.getStatus()) {
                                case 1:
                                    // show update dialog
                                    handleUpdateInfo(updateInfo);
                                    break;
                                case 2:
                                    // not update
                                    if (isInternalTest) {
                                        // 没有更新机会了
                                        showTestQuotaExhausted();
                                    } else {
                                        showNoUpdate();
                                    }
                                    break;
                                case 0:
                                    showNetError();
                                    break;
                            }
                        } else {
                            showNetError();
                        }
                    }
                });
    }

    /**
     * Offers the update only if the server version is above the installed version code. An equal
     * or lower version, for example server 100 against installed 100, counts as no update.
     */
    protected void handleUpdateInfo(@NonNull UpdateInfo updateInfo) {
        Context context = KGCommonApplication.getContext();
        int currentVersionCode = DisplayUtils.getVersionCode(context);
        int newVersionCode = updateInfo.getVersion();
        if (newVersionCode > currentVersionCode) {
            promptUpdate(updateInfo);
        } else {
            showNoUpdate();
        }
    }

    protected void showTestQuotaExhausted() {
        if (callback != null) {
            callback.onCheckEnd(0, 0);
        }
        ToastUtils.showToast(activity, "抱歉，内测名额已用完");
        GlobalFlags.set(GlobalFlagKeys.UPDATE_DIALOG_SHOWN, false);
    }

    /**
     * Each end state clears UPDATE_DIALOG_SHOWN because no update dialog remains open.
     */
    protected void showNoUpdate() {
        if (callback != null) {
            callback.onCheckEnd(0, 0);
        }
        ToastUtils.showToast(activity, com.zaltatro.viper.R.string.no_update);
        GlobalFlags.set(GlobalFlagKeys.UPDATE_DIALOG_SHOWN, false);
    }

    protected void showNetError() {
        if (callback != null) {
            callback.onCheckEnd(-1, 0);
        }
        ToastUtils.showToast(activity, com.zaltatro.viper.R.string.net_error);
        GlobalFlags.set(GlobalFlagKeys.UPDATE_DIALOG_SHOWN, false);
    }

    /**
     * An empty change log is treated as no update. Otherwise the callback gets 1 with the server
     * version, and the dialog opens with force true, which skips UpdateManager's interval checks.
     */
    protected void promptUpdate(@NonNull UpdateInfo updateInfo) {
        String log = updateInfo.getContent();
        if (TextUtils.isEmpty(log)) {
            GlobalFlags.set(GlobalFlagKeys.UPDATE_DIALOG_SHOWN, false);
            showNoUpdate();
        } else {
            if (callback != null) {
                callback.onCheckEnd(1, updateInfo.getVersion());
            }
            UpdateManager.getInstance().showUpdateDialog(activity, updateInfo, true);
            GlobalFlags.set(GlobalFlagKeys.UPDATE_DIALOG_SHOWN, true);
        }
    }

    /**
     * result is 1 with the server version when the dialog is shown, 0 with 0 for no update or
     * exhausted test quota, and -1 with 0 for a failed or unreadable check.
     */
    public interface CheckCallback {

        void onCheckEnd(int result, int serverVersion);
    }
}
