/*
 * Handles update-related broadcasts. An update notice is routed by the strategy from
 * ViperUpdateHelper to a dialog or a toast, and the upgrade start, success and failed notices exit
 * the application. A connectivity change schedules a delayed update check through the AppUpdater
 * callback. onReceive raises the static ViperUpdateHelper.isForceUpdate flag and showUpdateState
 * consumes it, so each qualifying broadcast yields at most one dialog or toast. The connectivity
 * path runs only after setUpdateCallback has supplied a callback.
 */
package com.zaltatro.hw.app.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.hw.app.fragment.listenslide.AppUpdater;
import com.zaltatro.hw.app.fragment.listenslide.ViperAboutActivity;
import com.zaltatro.hw.app.util.ViperUpdateHelper;
import com.zaltatro.hw.biz.update.HifiUpdatePrefs;
import com.zaltatro.viper.R;

@Deprecated
public class UpdateBroadcastReceiver extends BroadcastReceiver {

    private final String TAG = "hwupdate";
    /**
     * Built with the no-argument constructor, so delayed checks run on the Looper of the thread
     * that constructs the receiver.
     */
    private Handler handler;
    private AppUpdater updateCallback;

    public UpdateBroadcastReceiver() {
        this.handler = new Handler();
    }

    public void setUpdateCallback(AppUpdater appUpdater) {
        this.updateCallback = appUpdater;
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        DebugLog.e(TAG,"升级监听:" + intent.getAction());
        String action = intent.getAction();
        if ("com.zaltatro.viper.update".equals(action)) {
            // ischeck is true only when change_type equals 0x0E, and a missing extra reads as 0
            // and gives false. It clears the download flag and picks which toast showUpdateState
            // shows.
            boolean ischeck = intent.getIntExtra("change_type",0) == 0x0E;
            if(ischeck)
            {
                ViperAboutActivity.isDownLoading = false;
            }
            String strategy = ViperUpdateHelper.getStrategy(context);
            DebugLog.e(TAG,"升级策略:" + strategy);
            // With "suggest" the state appears at most once per notify day: isDayChanged must
            // report a new day, and the current date is stored before showing, so later broadcasts
            // on the same day do nothing.
            if ("suggest".equals(strategy)) {
                if(ViperUpdateHelper.isDayChanged(context))
                {
                    ViperUpdateHelper.isForceUpdate = true;
                    ViperUpdateHelper.setNotifyDay(context,ViperUpdateHelper.currentDate());
                    showUpdateState(ischeck,context,false);
                }
            } else if ("force".equals(strategy)) {
                ViperUpdateHelper.isForceUpdate = true;
                showUpdateState(ischeck,context,true);
            }
        } else if ("com.zaltatro.viper.upgrade_success".equals(action)
                || "com.zaltatro.viper.upgrade_failed".equals(action)
                || "com.zaltatro.viper.upgrade_start".equals(action)) {
            KGCommonApplication.exit();
        }else if ((ConnectivityManager.CONNECTIVITY_ACTION).equals(action)
                && updateCallback != null && DisplayUtils.isNetworkAvailable(context)
                && !ViperAboutActivity.isDownLoading) {
            // 2s后执行
            DebugLog.e(TAG, "准备检查更新");
            // Scheduled only when a callback is set, the network is up and no download is in
            // progress. checkUpdate then uses the context from this broadcast.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ViperUpdateHelper.checkUpdate(context, updateCallback);
                }
            },2000);
        }
    }


    /**
     * Reads the stored new-APK flag, defaulting to false. If an update is available it shows the
     * dialog; otherwise it shows the error toast when ischeck is true and the tips toast when it
     * is false. Both branches act only while isForceUpdate is set and reset it first, so a repeat
     * call without a new onReceive shows nothing.
     */
    private void showUpdateState(boolean ischeck,Context context,boolean isforce) {
        DebugLog.e(TAG, "initUpdateAvailableState");
        boolean isUpdate = HifiUpdatePrefs.getInstance().getBoolean(R.string.is_new_apk_available_key, false);
        if (isUpdate) {
            if(ViperUpdateHelper.isForceUpdate)
            {
                ViperUpdateHelper.isForceUpdate = false;
                ViperUpdateHelper.showUpdateDialog(context, updateCallback,isforce);
            }
        } else {
            if(ViperUpdateHelper.isForceUpdate)
            {
                ViperUpdateHelper.isForceUpdate = false;
                if(ischeck)
                {
                    ToastUtils.show(context, R.string.app_update_up_to_date_error);
                }else
                {
                    ToastUtils.show(context, R.string.app_update_up_to_date_tips);
                }

            }
        }
    }
}
