/*
 * Runs a silent background update check. performUpdate fetches update info off the main thread.
 * Only a successful reply with status 1, a newer version code and a change log goes on to store
 * the info or show the dialog. Every other result, including errors, just clears
 * UPDATE_DIALOG_SHOWN without telling the user. The checking flag allows one request at a time,
 * and the activity is held weakly so a pending check does not keep it reachable.
 */
package com.zaltatro.android.update;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.GlobalFlagKeys;
import com.zaltatro.common.utils.GlobalFlags;

import java.lang.ref.WeakReference;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 后台更新检查
 */
public class UpdateChecker extends BaseUpdateTask {

    /**
     * Set before the request and cleared in both the result and the error handler. While it is
     * true, further performUpdate calls return at once.
     */
    private boolean checking;

    private WeakReference<Activity> activityRef;

    public UpdateChecker(@NonNull Activity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public void performUpdate() {

        if (DebugLog.isDebug) DebugLog.d("cwf_update_window", "请求更新app版本   KGUpdateAutoCheck   checkUpdateImpl");

        // 避免重复请求
        if (checking) return;
        checking = true;

        rx.Observable.just((Object)null)
            .observeOn(Schedulers.io())
            .map(new Func1() {
                @Override
                public Object call(Object o) {
                    return fetchUpdateInfo(o);
                }
                public UpdateInfo fetchUpdateInfo(Object o) {
                    // The activity may already be collected, so the requester can receive null
                    // here.
                    UpdateRequester updateRequester = new UpdateRequester(activityRef.get());
                    // Passes true, where UpdateCheckTask passes false.
                    return updateRequester.fetchUpdate(true);
                }
            })
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Action1() {
                @Override
                public void call(Object o) {
                    onUpdateInfo((UpdateInfo) o);
                }
                public void onUpdateInfo( UpdateInfo updateInfo) {
                    // Cleared before any handling, so the next check is allowed whatever the
                    // outcome.
                    checking = false;
                    if (updateInfo != null && updateInfo.isSuccess() && updateInfo.getStatus() == 1) {
                        // show update dialog
                        handleUpdateInfo(updateInfo);
                    } else {
                        // not update
                        GlobalFlags.set(GlobalFlagKeys.UPDATE_DIALOG_SHOWN, false);
                    }
                }
            }, new Action1() {
                @Override
                public void call(Object o) {
                    onError((Throwable) o);
                }
                // Errors are only logged in debug builds; the user sees nothing.
                public void onError( Throwable e) {
                    checking = false;
                    GlobalFlags.set(GlobalFlagKeys.UPDATE_DIALOG_SHOWN, false);
                    if (DebugLog.isDebug) DebugLog.e("cwf_update_window", Log.getStackTraceString(e));
                    // no talk about error
                }
            });
    }

    /**
     * Example: with installed version 100, a server version of 101 goes on to the change-log
     * check, while 100 or lower only clears the flag.
     */
    protected void handleUpdateInfo(UpdateInfo updateInfo) {
        Context context = KGCommonApplication.getContext();
        int currentVersionCode = DisplayUtils.getVersionCode(context);
        int newVersionCode = updateInfo.getVersion();
        if (DebugLog.isDebug) DebugLog.d("cwf_update_window", "onRequestSuccess ==> apkVersion:" + currentVersionCode + "  serverSideVersion:" + newVersionCode);
        if (newVersionCode > currentVersionCode) {
            String log = updateInfo.getContent();
            if (TextUtils.isEmpty(log)) {
                GlobalFlags.set(GlobalFlagKeys.UPDATE_DIALOG_SHOWN, false);
            } else {
                if (DebugLog.isDebug) DebugLog.e("cwf_update_window", updateInfo.toString());
                // A non-zero pop page id on a non-forced update only stores the info in
                // UpdateManager for later. Forced updates, or a zero id, open the dialog with
                // force false, so UpdateManager's interval rules still apply, and those always let
                // forced updates through.
                if (updateInfo.getPopPageId() != 0 && !updateInfo.isForceUpdate())
                {
                    UpdateManager.getInstance().setUpdateInfo(updateInfo);
                    GlobalFlags.set(GlobalFlagKeys.UPDATE_DIALOG_SHOWN, false);
                }
                else
                {
                    UpdateManager.getInstance().showUpdateDialog(activityRef.get(), updateInfo, false);
                }
            }
        }
        else
        {
            GlobalFlags.set(GlobalFlagKeys.UPDATE_DIALOG_SHOWN, false);
        }
    }

}
