/*
 * Drives a single app-update download and mirrors its progress in one status-bar notification.
 * startDownload hands the APK path, hash and URL to DownloadManager. The download callbacks
 * forward progress, completion, errors and stops as Messages to a main-looper Handler, which
 * updates the shared progress and state fields and then redraws the notification, launches the
 * installer or shows the failure. Every notification goes through buildNotification, which lazily
 * gets the NotificationManager and channel, builds the Builder once, and refreshes a tap intent
 * that reopens UpdateAppDialog with the current update settings. The setters must be called before
 * startDownload, because the download call and the tap intent read those fields.
 */
package com.zaltatro.android.app.dialog.confirmdialog;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.IntRange;
import androidx.core.app.NotificationCompat;

import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.DownloadManager;
import com.zaltatro.common.utils.ThreadUtil2;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.android.update.UpdateManager;

/**
 * A second startDownload overwrites downloadTaskId, progressBase and the tap intent, so only the
 * latest task can be cancelled through this object.
 */
public class UpdateNotificationManager {
    /**
     * Lazily created by getInstance, so every caller shares these fields.
     */
    private static volatile UpdateNotificationManager instance = null;

    /**
     * These three values serve as the Handler's msg.what codes, and stateFailed is also stored
     * into state after an error or a stop.
     */
    private final int stateDownloading = 1;
    private final int stateFailed = 2;
    private final int stateStopped = 3;
    /**
     * Holds -1 until the first Handler message. During a download it takes msg.arg2, so it is 0
     * while progressing, 1 after completion, or 2 after an error or stop.
     */
    private int state = -1;
    private boolean usePatchUpdate = false;
    private String apkPath;
    //下载文件名
    private String fileName;
    //下载链接
    private String downloadUrl;
    //补丁安装包下载链接
    private String patchUrl;
    //补丁安装包压缩包Hash值
    private String patchHash;
    //APK安装包Hash值
    private String apkHash;
    /**
     * Passed with apkHash to UpdateManager when the installer is launched.
     */
    private int apkVersionNum;
    /**
     * Taken from the application context in the constructor, so it does not depend on any
     * activity.
     */
    private Context context;
    // 通知栏
    private NotificationManager notificationManager;
    /**
     * Built once and reused, so the icon, title, auto-cancel and alert-once settings are applied
     * only on the first build.
     */
    private NotificationCompat.Builder notificationBuilder;

    /**
     * Holds the last reported percent, and updateErrorNotification reuses it so the failed bar
     * stays where the download stopped.
     */
    private int progress;
    // 下载进度的起始偏移量
    private int progressBase;
    /**
     * Holds the id returned by DownloadManager.download, which cancelDownloadTask passes back to
     * cancel the task.
     */
    private long downloadTaskId;

    /**
     * Bound to the main looper, so notification and install work runs on the main thread whatever
     * thread the download callbacks arrive on.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            logDebug("UpdateAppNotiManager", "UpdateAppNotiManager  Handler what : " + msg.what);

            switch (msg.what) {
                case stateDownloading:
                    // arg1 carries the percent (100 on completion) and arg2 the sub-state: 0 for a
                    // progress update, 1 for a finished file whose path is in obj.
                    progress = msg.arg1;
                    state = msg.arg2;
                    if (state == 0) {
                        updateProgressNotification();
                    } else if (state == 1) {
                        String appDownloadPath = (String) msg.obj;
                        logDebug("UpdateAppNotiManager",
                                "mApkHash: " + apkHash + ", mApkVersionNum: " + apkVersionNum + "  appDownloadPath:" + appDownloadPath);
                        // The installer is launched before the notification is removed, and
                        // cancelNotification also calls cancelDownloadTask because downloadTaskId
                        // is still set.
                        installApk(appDownloadPath);
                        cancelNotification();
                    }
                    break;
                case stateFailed:
                    try {
                        state = stateFailed;
                        int errorCode = msg.arg1;
                        // The error code comes from arg1, and the text placed in obj by onError is
                        // not read here.
                        String errorMessage = getErrorMessage(errorCode);

                        // The toast appears only in debug builds, while users see the same message
                        // in the notification.
                        if (DebugLog.isDebug) {
                            ToastUtils.show(context, errorMessage);
                        }
                        updateErrorNotification(errorMessage);
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                    break;
                case stateStopped:
                    // A stop records the same state value as a failure and leaves the notification
                    // unchanged.
                    state = stateFailed;
                    break;
            }
        }
    };

    private UpdateNotificationManager() {
        context = KGCommonApplication.getContext();
    }

    public static UpdateNotificationManager getInstance() {
        if (null == instance) {
            instance = new UpdateNotificationManager();
        }
        return instance;
    }

    /**
     * Returns -1 when no download message has been handled yet.
     */
    public int getState() {
        return state;
    }

    public void setApkPath(String apkPath) {
        this.apkPath = apkPath;
        // For example, "/sdcard/update/app.apk" gives fileName "app.apk", and a path with no slash
        // makes lastIndexOf return -1, so the whole string is kept. An empty or null path leaves
        // the previous fileName in place.
        if (!TextUtils.isEmpty(this.apkPath)) {
            this.fileName = apkPath.substring(this.apkPath.lastIndexOf("/") + 1);
        }
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    /**
     * 显示正在下载通知栏
     */
    private void showDownloadingNotification() throws ClassNotFoundException {

        logDebug("UpdateAppNotiManager", "UpdateAppNotiManager  showNotificationByNew");

        // All three notify paths use the same id 1325, so each call replaces one entry instead of
        // adding a new one.
        buildNotification(UpdateAppDialog.APP_UPLOADING);
        if (null != notificationBuilder) {
            // Resets the bar to a determinate 0 of 100 before any progress message arrives.
            notificationBuilder.setProgress(100, 0, false);
            notificationBuilder.setContentText("正在下载:0%");

            Notification notification = notificationBuilder.build();
            if (null != notificationManager) {
                notificationManager.notify(1325, notification);
            }
        }
    }

    /**
     * 取消通知栏提示
     */
    public void cancelNotification() {
        logDebug("UpdateAppNotiManager",
                "UpdateAppNotiManager  cancelNotification :\n   " +
                        Log.getStackTraceString(new RuntimeException("KGLog_StackTrace")));
        // Stops the transfer as well, so dismissing the notification through this method also
        // cancels the download.
        if (downloadTaskId != -1)
            cancelDownloadTask();

        if (null != notificationManager) {
            try {
                // Errors from cancel are printed and swallowed, so dismissal never throws to the
                // caller.
                notificationManager.cancel(1325);
            } catch (Throwable ignore) {
                ignore.printStackTrace();
            }
        }
    }

    /**
     * 更新进度条
     */
    public void updateProgressNotification() {
        buildNotification(UpdateAppDialog.APP_UPLOADING);
        if (null != notificationBuilder) {
            // Reads the progress field that the Handler set just before calling, and outside the
            // Handler it shows whatever value was last stored.
            notificationBuilder.setProgress(100, progress, false);
            notificationBuilder.setContentText("正在下载:" + progress + "%");

            Notification notification = notificationBuilder.build();
            if (null != notificationManager) {
                notificationManager.notify(1325, notification);
            }
        }
    }

    public void updateErrorNotification(String errorMessage) throws ClassNotFoundException {
        logDebug("UpdateAppNotiManager", "UpdateAppNotiManager updateErrorByNew  errorMessage:" + errorMessage);

        // APP_UPLOAD_ERROR goes into the tap intent's APP_UPDATE_STATE extra, so opening the
        // notification shows the dialog in its error state.
        buildNotification(UpdateAppDialog.APP_UPLOAD_ERROR);
        if (null != notificationBuilder) {
            notificationBuilder.setProgress(100, progress, false);
            notificationBuilder.setContentText(errorMessage);

            Notification notification = notificationBuilder.build();
            if (null != notificationManager) {
                notificationManager.notify(1325, notification);
            }
        }
    }

    public void installApk(String apkPath) {

        if (!TextUtils.isEmpty(apkPath)) {

            Log.i("UpdateAppNotiManager", "直接拉起系统安装页面");
            // The click is recorded before the installer starts, using the hash and version set
            // through the setters.
            UpdateManager.getInstance().recordInstallClick(apkHash, apkVersionNum);
            DisplayUtils.installApk(context, apkPath);
            // When the app is in the background, the path is also stored with UpdateManager as a
            // pending install.
            if (!DisplayUtils.isAppForeground(context)) {
                UpdateManager.getInstance().setPendingInstallPath(apkPath);
                if (DebugLog.isDebug) {
                    DebugLog.log("UpdateAppNotiManager", "App Not Foreground.");
                }
            }
        }

    }

    public void cancelDownloadTask() {
        DownloadManager.getInstance().cancel(downloadTaskId);
    }

    public void startDownload() {
        // With the base at zero, onProgress passes raw percentages through unchanged.
        progressBase = 0;

        // Copied into locals so that the log line and the download call use the same values.
        final String downloadFileName = apkPath;
        final String hash = apkHash;
        final String url = downloadUrl;

        logDebug("UpdateAppNotiManager",
                "downloadApkFile， usePatchUpdate = false"
                        + "\ndownloadType: " + 1006
                        + "\ndownloadFileName: " + downloadFileName
                        + "\nhash: " + hash
                        + "\nurl: " + url);
        // The returned id is stored so that cancelNotification and cancelDownloadTask can stop
        // this task.
        downloadTaskId = DownloadManager.getInstance().download(1006, downloadFileName, hash, url,
                new DownloadManager.DownloadCallback() {

                    @Override
                    public void onStart(String key) {
                        logDebug("UpdateAppNotiManager", "download task onStart key:" + key);

                    }

                    @Override
                    public void onProgress(String key, int progress) {
                        logDebug("UpdateAppNotiManager", "download task onProgress key:" + key + "  progress:" + progress);

                        // Maps the raw percent into the span above progressBase. For example, base
                        // 40 and raw 50 give 40 + 60*50/100 = 70, and raw 100 gives 100.
                        if (progressBase > 0) {
                            progress = progressBase + (100 - progressBase) * progress / 100;
                        }
                        // An arg2 of 0 marks this message as an in-progress update for the
                        // Handler.
                        handler.obtainMessage(stateDownloading, progress, 0).sendToTarget();
                    }

                    @Override
                    public void onError(String key, int errorCode) {
                        logDebug("UpdateAppNotiManager", "download task onError  key:" + key + "  errorCode:" + errorCode);

                        String errorMsg = key;
                        if (!TextUtils.isEmpty(key) && key.lastIndexOf("_") != -1) {
                            // Keeps the text from the last underscore onward, underscore included,
                            // so a key "task_timeout" gives "_timeout".
                            errorMsg = key.substring(key.lastIndexOf("_"), key.length());
                        }

                        handler.obtainMessage(stateFailed, errorCode, 0, errorMsg).sendToTarget();
                    }

                    @Override
                    public void onStop(String key) {
                        logDebug("UpdateAppNotiManager", "download task onStop  key:" + key);

                        handler.obtainMessage(stateStopped, 0, 0, key).sendToTarget();
                    }

                    @Override
                    public void onComplete(String key, String filePath) {
                        logDebug("UpdateAppNotiManager", "download task onComplete 下载完成 key:" + key + "  path:" + filePath);
                        // The message takes arg1 100 and arg2 1, which tell the Handler the file
                        // is finished, and obj carries the file path.
                        final Message message = handler.obtainMessage(stateDownloading);
                        logDebug("UpdateAppNotiManager", "安装包下载完成，准备弹出安装弹窗，安装包路径: " + filePath);
                        message.obj = filePath;
                        message.arg1 = 100;
                        message.arg2 = 1;

                        handler.sendMessage(message);
                    }

                });
        // The first notification is posted to the main thread, ahead of any queued download
        // messages, after the task has been registered.
        handler.postAtFrontOfQueue(this::showDownloadingNotificationSafely);

    }

    private void showDownloadingNotificationSafely() {
        try {
            // The ClassNotFoundException is printed here so that the Runnable posted from
            // startDownload carries no checked exception.
            showDownloadingNotification();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void setUsePatchUpdate(boolean usePatchUpdate) {
        this.usePatchUpdate = usePatchUpdate;
    }

    public void setPatchHash(String patchHash) {
        this.patchHash = patchHash;
    }

    public void setApkHash(String apkHash) {
        this.apkHash = apkHash;
    }

    public void setPatchUrl(String patchUrl) {
        this.patchUrl = patchUrl;
    }

    public void setApkVersionNum(int apkVersionNum) {
        this.apkVersionNum = apkVersionNum;
    }

    /**
     * 创建通知频道
     */
    private void createNotificationChannel() {
        try {
            // 获取 NotificationManager 实例
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                notificationManager = context.getSystemService(NotificationManager.class);
            else
                notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Channels exist only from O, so earlier versions post to the manager without one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // 创建通知频道
                CharSequence name = "蓝鲸消息提示"; // 频道名称
                int importance = NotificationManager.IMPORTANCE_HIGH; // 设置通知的重要性
                // This channel id must match the one passed to NotificationCompat.Builder in
                // buildNotification, or posts would target a channel that was never created.
                NotificationChannel channel = new NotificationChannel("kg_viper_normal", name, importance);
                // 注册通道，注册后除非卸载再安装否则不改变
                if (notificationManager != null) {
                    notificationManager.createNotificationChannel(channel);
                }
            }
        } catch (Throwable ignore) {
            // After a failure notificationManager may stay null, which is why each notify call
            // checks it first.
            ignore.printStackTrace();
        }
    }

    private int getSmallIconRes() {
        return R.drawable.stat_notify_musicplayer_for5;
    }

    /**
     * The range annotation allows any int, and flag is only copied into the intent's
     * APP_UPDATE_STATE extra.
     */
    private void buildNotification(@IntRange(from = Integer.MIN_VALUE, to = Integer.MAX_VALUE) int flag) {
        try {
            // The manager and channel are set up lazily on the first build.
            if (null == notificationManager) {
                createNotificationChannel();
            }
            // The builder is built only once. Its PendingIntent is rebuilt on every call, so it
            // carries the current flag and extras.
            if (null == notificationBuilder) {
                notificationBuilder = new NotificationCompat.Builder(context, "kg_viper_normal");
                notificationBuilder
                        .setSmallIcon(getSmallIconRes())
                        .setContentTitle("VIPER-HIFI新版本更新")
                        .setContentText("正在下载VIPER-HIFI新版本")
                        .setAutoCancel(true)
                        .setOnlyAlertOnce(true);
            }

            // If Class.forName throws, the catch below skips the rest, and the builder keeps its
            // previous content intent.
            final Intent intent = new Intent(context, Class.forName("com.zaltatro.android.app.dialog.confirmdialog.UpdateAppDialog"));
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            intent.putExtra("APP_UPDATE_STATE", flag);
            intent.putExtra("APP_UPDATE_APK_PATH", apkPath);
            intent.putExtra("APP_UPDATE_APK_HASH", apkHash);
            intent.putExtra("APP_UPDATE_URL", downloadUrl);
            intent.putExtra("APP_UPDATE_PATCH_UPDATE", usePatchUpdate);
            intent.putExtra("APP_UPDATE_PATCH_HASH", patchHash);
            intent.putExtra("APP_UPDATE_PATCH_URL", patchUrl);
            PendingIntent pi = null;
            // FLAG_CANCEL_CURRENT drops the earlier PendingIntent with request code 0 so the new
            // extras take effect, and FLAG_IMMUTABLE is added on M and later.
            pi = PendingIntent.getActivity(
                    context,
                    0,
                    intent,
                    PendingIntent.FLAG_CANCEL_CURRENT
                            | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0)
            );
            notificationBuilder.setContentIntent(pi);

        } catch (Throwable ignore) {
            ignore.printStackTrace();
        }
    }

    private void logDebug(String tag, String msg) {
        DebugLog.log(tag, msg);
    }


    /**
     * 获取错误码对应的错误信息
     */
    private String getErrorMessage(int errorcode) {

        // Maps codes to user messages in order. For example, 105 returns the clear-space message,
        // and an unmatched code such as 110 falls through every check to the final generic network
        // message.
        if (errorcode == 17 || errorcode == 131) {
            return "无法创建安装包,请清理空间后重试!";
        }
        if (errorcode >= 104 && errorcode <= 106) {
            return "无法创建安装包,请清理空间后重试!";
        }

        if (errorcode >= 102 && errorcode <= 103) {
            return "服务器连接不畅,请稍后重试或切网络!";
        }
        if (errorcode >= 113 && errorcode <= 114) {
            return "安装包获取异常,可切换网络后重试!";
        }
        if (errorcode >= 111 && errorcode <= 112) {
            return "服务器连接不畅,请稍后重试或切网络!";
        }
        if (errorcode >= 126 && errorcode <= 128) {
            return "服务器连接不畅,请稍后重试或切网络!";
        }

        if (errorcode == 116 || errorcode == 118) {
            return "因切到流量中止下载,请连WiFi重试!";
        }
        if (errorcode == 109) {
            return "因网络中断停止下载,请连网后重试!";
        }
        if (errorcode == 115) {
            return "存储空间不足，请清理空间后重试！";
        }
        if (errorcode == 117) {
            return "安装包下载内容异常，请稍后重试！";
        }
        // This last range shares the clear-space message with 17, 131 and 104–106.
        if (errorcode >= 133 && errorcode <= 134) {
            return "无法创建安装包,请清理空间后重试!";
        } else {
            return "网络连接错误，请连接网络并重试！";
        }

    }

}
