/*
 * Checks a remote service for a newer build of the app, downloads the package, verifies its hash
 * and hands it to an installer, keeping the pending-update state in HifiUpdatePrefs between these
 * steps. checkForUpdate and startDownload queue requests to WorkerHandler on a private background
 * thread. The check writes the prefs and broadcasts its outcome, and the download reads the same
 * prefs for the link, the version and the expected hash. Download callbacks post to
 * messageHandler, which drives a progress notification with id 1325, and a verified file is
 * recorded through UpdateResultHandler. installDownloadedApk later reads the prefs, launches
 * installation and clears them.
 */
package com.zaltatro.hw.app.fragment.listenslide;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.zaltatro.android.update.UpdateManager;
import com.zaltatro.common.filemanager.service.util.DownloadFacade;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.utils.DownloadManager;
import com.zaltatro.hw.app.util.PlayerTypeHolder;
import com.zaltatro.hw.app.util.ViperUpdateHelper;
import com.zaltatro.hw.biz.update.FileHashUtil;
import com.zaltatro.hw.biz.update.HifiDeviceInfo;
import com.zaltatro.hw.biz.update.HifiUpdatePrefs;
import com.zaltatro.hw.biz.update.UpdateApi;
import com.zaltatro.hw.biz.update.UpdateResult;
import com.zaltatro.hw.biz.update.UpdateSettings;
import com.zaltatro.viper.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 应用更新器
 */
public class AppUpdater {

    private final static String TAG = "AppUpdator";

    /** 更新文件的默认存放路径 */
    public static final String defaultApkPath = UpdateManager.getApkPath();

    private final Context context;
    /**
     * Background thread whose looper runs WorkerHandler, so the network check and the file hashing
     * stay off the thread that builds this object.
     */
    private HandlerThread workerThread;
    private WorkerHandler workerHandler;
    private NotificationManager notificationManager;
    /**
     * One Notification object is reused: each notification method replaces its contentView and
     * reposts it under id 1325, the same id that installDownloadedApk and cancelDownload cancel.
     */
    private Notification notification;
    /**
     * Created lazily by showToast and reused for each message.
     */
    private Toast toast;
    private UpdateListener listener;
    /**
     * Id returned by DownloadManager.download; cancelDownload treats -1 as no task.
     */
    private long downloadTaskId;
    private String downloadUrl;
    /**
     * Last percent from a what 1 message on messageHandler (arg1), shown as text and as the
     * progress bar value out of 100.
     */
    private int progress;
    /**
     * arg2 of the same message, compared with statusDownloading and statusFinished.
     */
    private int downloadStatus;
    /**
     * Last path segment of the url given to setDownloadUrl, shown in the notification title; null
     * until then.
     */
    private String fileName;

    /**
     * Receives verified-file results from verifyDownloadedFile, which may run on the worker thread
     * or on a download callback.
     */
    private UpdateResultHandler resultHandler;
    /**
     * Value 1 doubles as the progress/finished code on messageHandler, whose switch uses the
     * literal 1.
     */
    private final int msgCheckUpdate = 1;

    /**
     * On WorkerHandler it requests a download; on messageHandler it carries a download error code
     * in arg1.
     */
    private final int msgDownload = 2;

    /**
     * Matched against arg2: onProgress posts 0 and onComplete posts 1.
     */
    private final int statusDownloading = 0;

    private final int statusFinished = 1;
    public void setDownloadUrl(String url){
        this.downloadUrl = url;
        if (!TextUtils.isEmpty(downloadUrl)) {
            fileName = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1);
        }
    }

    /**
     * Must run on a thread with a Looper: messageHandler, initialized before this body, and
     * UpdateResultHandler both use the no-argument Handler constructor, which binds to the current
     * thread's looper and throws without one.
     */
    public AppUpdater(Context context) {
        this.context = context;
        workerThread = new HandlerThread("background");
        // Started before getLooper, which returns a looper only for a thread that is running.
        workerThread.start();
        workerHandler = new WorkerHandler(workerThread.getLooper());
        resultHandler = new UpdateResultHandler(this);
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Icon and time are set once here; the notification methods below fill in the rest on each
        // call.
        notification = new Notification(R.drawable.downloading_bar_ic, "", System.currentTimeMillis());
    }

    /**
     * 静默安装
     */
    public static void installDownloadedApk(Context context){
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1325);
        // Falls back to defaultApkPath and no md5 when the prefs hold no saved hash.
        String apkPath = defaultApkPath;
        String md5 = null;
        UpdateSettings settings = loadUpdateInfo();
        // loadUpdateInfo returns a new object on every call, and in it url holds the package path
        // and savePath holds the hash, following the mapping used by saveUpdateInfo.
        if (settings != null && settings.getSavePath() != null && settings.getUrl() != null) {
            apkPath = settings.getUrl();
            md5 = settings.getSavePath();
        }
        // After clearUpdateInfo the stored path is the empty string, so this file does not exist
        // and nothing is installed; the same holds if the package was deleted.
        File file = new File(apkPath);

        if (file.exists() && file.isFile()) {
            // Phone players install through DisplayUtils and the prefs are cleared first,
            // unconditionally. Other players get a custom upgrade intent carrying a file Uri, and
            // the prefs are cleared only if startActivity does not throw, so a failed launch keeps
            // the pending update for a later call.
            if (PlayerTypeHolder.isPhonePlayer()) {
                //清除标记数据
                clearUpdateInfo();
                DisplayUtils.installApk(context, apkPath);
                DebugLog.debug(TAG, "向手机安装程序发送静默安装请求:" + "    安装包路径：" + apkPath + "    md5:" + md5);
            } else {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.KUGOU.UPGRADE_APP");
                intent.setData(Uri.fromFile(new File(apkPath)));
                // NEW_TASK is required because the Context passed in need not be an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(intent);
                    //清除标记数据
                    clearUpdateInfo();
                } catch (Exception e) {
                    DebugLog.error(TAG, e.getMessage());
                }
                // Logged whether or not the launch succeeded.
                DebugLog.debug(TAG, "向播放器安装程序发送静默安装请求:" + intent.getAction() + "    安装包路径：" + apkPath + "    md5:" + md5);
            }
        }
    }

    /**
     * Does no work on the calling thread; it only queues msgCheckUpdate for the worker. Without a
     * network it just logs, and the check is not retried from here.
     */
    public void checkForUpdate() {
        if (DisplayUtils.isNetworkAvailable(context)) {
            if (workerThread == null) {
                workerThread = new HandlerThread("background");
            }
            if (workerHandler == null) {
                workerHandler = new WorkerHandler(workerThread.getLooper());
            }
            // Drops any check or download request still waiting in the queue, so the worker runs
            // only the newest one; a request already executing is not interrupted.
            workerHandler.removeCallbacksAndMessages(null);
            workerHandler.sendEmptyMessage(msgCheckUpdate);
        }else{
            DebugLog.debug(TAG, "未联网,联网后检查更新...");
        }
    }

    /**
     * Mirrors checkForUpdate but queues msgDownload, and without a network it shows the no-network
     * toast.
     */
    public void startDownload(){
        if (DisplayUtils.isNetworkAvailable(context)) {
            if (workerThread == null) {
                workerThread = new HandlerThread("background");
            }
            if (workerHandler == null) {
                workerHandler = new WorkerHandler(workerThread.getLooper());
            }
            // Shares the queue with checkForUpdate, so a download request discards a queued check
            // and the reverse.
            workerHandler.removeCallbacksAndMessages(null);
            workerHandler.sendEmptyMessage(msgDownload);
        }else{
            DebugLog.debug(TAG, "未联网,联网后检查更新...");
            showToast(R.string.app_update_no_network);
        }
    }

    /**
     * 读取更新标记
     */
    public static UpdateSettings loadUpdateInfo() {
        // Defaults describe no pending update: flag false, path defaultApkPath, version -1, md5
        // null, empty link and description.
        boolean isNewApkAvailable = HifiUpdatePrefs.getInstance().getBoolean(R.string.is_new_apk_available_key, false);
        String path = HifiUpdatePrefs.getInstance().getString(R.string.new_apk_path_key, defaultApkPath);
        float version = HifiUpdatePrefs.getInstance().getFloat(R.string.new_apk_version_key, -1f);
        String md5 = HifiUpdatePrefs.getInstance().getString(R.string.new_apk_md5_key, null);
        String download_link = HifiUpdatePrefs.getInstance().getString(R.string.new_apk_down_link_key, "");
        String desc = HifiUpdatePrefs.getInstance().getString(R.string.new_apk_desc_key, "");

        // UpdateSettings fields serve as a carrier: url holds the package path, ratio the version,
        // savePath the expected hash, fileName the download link and hash the description, and
        // every reader in this class relies on this mapping.
        UpdateSettings settings = new UpdateSettings();
        settings.setEnabled(isNewApkAvailable);
        settings.setUrl(path);
        settings.setRatio(version);
        settings.setSavePath(md5);
        settings.setFileName(download_link);
        settings.setHash(desc);
        return settings;
    }

    /**
     * 保存更新标记
     */
    private static void saveUpdateInfo(boolean isEnabled, float version, String url, String savePath, String download_link, String desc) {
        // Writes the same six keys that loadUpdateInfo reads: the url argument goes under the path
        // key and savePath under the md5 key, which downloadApk later compares with the file hash.
        HifiUpdatePrefs.getInstance().putBoolean(R.string.is_new_apk_available_key, isEnabled);
        HifiUpdatePrefs.getInstance().putFloat(R.string.new_apk_version_key, version);
        HifiUpdatePrefs.getInstance().putString(R.string.new_apk_path_key, url);
        HifiUpdatePrefs.getInstance().putString(R.string.new_apk_md5_key, savePath);
        HifiUpdatePrefs.getInstance().putString(R.string.new_apk_down_link_key, download_link);
        HifiUpdatePrefs.getInstance().putString(R.string.new_apk_desc_key, desc);
    }

    /**
     * Resets the flag and version to loadUpdateInfo's defaults but writes empty strings for path
     * and md5 instead of removing them, so later reads get "" rather than defaultApkPath or null.
     */
    private static void clearUpdateInfo() {
        DebugLog.debug(TAG, "clearUpdateInfo 清除数据");
        HifiUpdatePrefs.getInstance().putBoolean(R.string.is_new_apk_available_key, false);
        HifiUpdatePrefs.getInstance().putFloat(R.string.new_apk_version_key, -1f);
        HifiUpdatePrefs.getInstance().putString(R.string.new_apk_path_key, "");
        HifiUpdatePrefs.getInstance().putString(R.string.new_apk_md5_key, "");
        HifiUpdatePrefs.getInstance().putString(R.string.new_apk_down_link_key, "");
        HifiUpdatePrefs.getInstance().putString(R.string.new_apk_desc_key, "");
    }

    /**
     * 属于后台线程执行
     */
    private class WorkerHandler extends Handler {

        public WorkerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Runs on workerThread, so the blocking fetchAppUpdate and the hashing in downloadApk
            // do not block the constructing thread.
            switch (msg.what) {

                case msgCheckUpdate:

                    DebugLog.debug(TAG, "检查APP更新...");
                    UpdateApi api = new UpdateApi(context);
                    UpdateResult updateResult = api.fetchAppUpdate();
                    // A null or unsuccessful result counts as a failed check: the prefs are
                    // cleared and change type 14 is broadcast.
                    if (updateResult != null && updateResult.isSuccess()) {

                        DebugLog.debug(TAG, "getStrategy:" + updateResult.getStrategy());
                        // The strategy is stored whenever the call succeeds, even when no newer
                        // version is offered.
                        ViperUpdateHelper.setStrategy(context, updateResult.getStrategy());

                        if (updateResult.getResultCode() == UpdateResult.STATUS_SUCCESS) {
                            DebugLog.debug(TAG, "handleMessage() --> 更新可用");
                            // The remote version number is parsed from the value of getMd5, and
                            // the value of getVersion is saved under the md5 key. A non-numeric
                            // value throws NumberFormatException here.
                            float version = Float.parseFloat(updateResult.getMd5());
                            float localVersion = HifiDeviceInfo.getVersionCode(context);
                            // Only a strictly higher remote version counts: local 12 against
                            // remote 12.0 gives no update. The saved package path is
                            // defaultApkPath, where downloadApk first looks for an existing file.
                            if (localVersion < version) {
                                saveUpdateInfo(true, version, defaultApkPath, updateResult.getVersion(), updateResult.getDownloadUrl(), updateResult.getDesc());
                                // Change type 11 announces an available update; 12 means none and
                                // 14 a failed check.
                                sendUpdateBroadcast(context, 11);
                            } else {
                                logNoUpdate();
                                //清除标记数据
                                clearUpdateInfo();
                                sendUpdateBroadcast(context, 12);
                            }
                        } else {
                            // A successful call with any other result code is treated as no
                            // update.
                            DebugLog.debug(TAG, "handleMessage() --> 没有更新");
                            logNoUpdate();
                            //清除标记数据
                            clearUpdateInfo();
                            sendUpdateBroadcast(context, 12);
                        }
                    } else {
                        DebugLog.debug(TAG, "handleMessage() --> 检查更新出错");
                        logCheckFailed();
                        //清除标记数据
                        clearUpdateInfo();
                        sendUpdateBroadcast(context, 14);
                    }
                    break;

                case msgDownload: {
                    DebugLog.debug(TAG, "APP下载...");
                    // DownloadManager does the transfer itself and reports back through the
                    // callbacks registered in downloadApk.
                    downloadApk();
                    break;
                }
            }
        }

    }

    /**
     * 下载更新APK
     */
    private void downloadApk() {
        // All steps share one try block, so any exception here ends the attempt with only a log,
        // without a notification or a listener call.
        try {
            float apkVersion = -1;
            String apkName = null;
            String md5 = null;
            String url = null;

            UpdateSettings updateSettings = loadUpdateInfo();
            // loadUpdateInfo returns a filled object, so these values come from the prefs written
            // by the last check or by UpdateResultHandler.
            if (updateSettings != null) {
                apkVersion = updateSettings.getRatio();
                url = updateSettings.getFileName();
                // The download is always requested under this fixed name, whatever fileName holds.
                apkName = "VIPER_HiFi.apk";
                md5 = updateSettings.getSavePath();
            }

            String savePath = defaultApkPath;
            boolean needDownload = true;

            // A package already at defaultApkPath whose hash matches the saved md5 is reused
            // without downloading, and one that does not match is deleted first. If hashing
            // throws, the catch leaves needDownload true and the download proceeds.
            File temp = new File(savePath);
            try {
                if (temp.exists() && temp.isFile()) {
                    final String hash = FileHashUtil.getFileHash(temp);
                    if (hash != null && hash.equals(md5)) {
                        needDownload = false;
                        // Verifying again posts the success result, which rewrites the prefs with
                        // this path and version just as a fresh download would.
                        verifyDownloadedFile(savePath, md5, apkVersion);
                        DebugLog.debug(TAG, "更新文件已存在，不需要下载！");
                    } else {
                        DebugLog.debug(TAG, "更新文件VIPER_HiFi.apk不一致，删除并重新下载！");
                        temp.delete();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (needDownload) {
                DebugLog.debug(TAG, "needDownload...");
                // Copied into final locals because the anonymous callback can only capture
                // effectively final variables.
                final String finalMd5 = md5;
                final float finalApkVersion = apkVersion;
                // The returned id is kept so that cancelDownload can stop this task.
                downloadTaskId = DownloadManager.getInstance().download(1010, apkName, md5, url,
                        new DownloadManager.DownloadCallback() {
                            @Override
                            public void onStop(String keyword) {
                                DebugLog.debug(TAG, "onStop...");
                                if (getListener() != null) {
                                    // Stops are reported to the listener as error 1;
                                    // getErrorMessage has no case for 1, so the notification shows
                                    // the default network message.
                                    listener.onDownloadError(keyword, 1);
                                }

                                // Keeps the text from the last underscore on, including it:
                                // "task_42" becomes "_42".
                                if (!TextUtils.isEmpty(keyword) && keyword.lastIndexOf("_") != -1){
                                    keyword = keyword.substring(keyword.lastIndexOf("_"), keyword.length());
                                }
                                messageHandler.obtainMessage(msgDownload, 1, 0, keyword).sendToTarget();
                            }

                            @Override
                            public void onStart(String keyword) {
                                DebugLog.debug(TAG, "下载开始：" + keyword);
                                if (getListener() != null) {
                                    listener.onDownloadStart(keyword);
                                }
                            }

                            @Override
                            public void onProgress(String keyword, int percent) {
                                DebugLog.debug(TAG, "正在下载：" + keyword + ":" + percent);
                                if (getListener() != null) {
                                    listener.onDownloadProgress(keyword, percent);
                                }
                                // what 1 with arg2 0 (statusDownloading) makes messageHandler
                                // store the percent and refresh the notification on its own
                                // thread.
                                messageHandler.obtainMessage(msgCheckUpdate, percent, 0).sendToTarget();
                            }

                            @Override
                            public void onComplete(String keyword, String path) {
                                DebugLog.debug(TAG, "下载完成：" + path + " md5:" + finalMd5);
                                // Verification runs on this callback before the listener hears of
                                // completion. A hash mismatch deletes the file and reports error
                                // 102, and onDownloadComplete is still called afterwards.
                                verifyDownloadedFile(path, finalMd5, finalApkVersion);
                                if (getListener() != null) {
                                    listener.onDownloadComplete(keyword, path);
                                }
                                // arg1 100 and arg2 1 (statusFinished) make messageHandler cancel
                                // the task and remove the notification instead of showing 100%.
                                Message message = messageHandler.obtainMessage(msgCheckUpdate);
                                message.obj = path;
                                message.arg1 = 100;
                                message.arg2 = 1;
                                messageHandler.sendMessage(message);
                            }

                            @Override
                            public void onError(String keyword, int error) {
                                try {
                                    DebugLog.debug(TAG, "下载出错ERROR:" + error + "，删除下载缓存文件:" + keyword);
                                    // Wrapped separately so that a failure here still lets the
                                    // listener and the error notification run.
                                    DownloadFacade.isExistingFile(keyword);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                if (getListener() != null) {
                                    listener.onDownloadError(keyword, error);
                                }

                                if (!TextUtils.isEmpty(keyword) && keyword.lastIndexOf("_") != -1){
                                    keyword = keyword.substring(keyword.lastIndexOf("_"), keyword.length());
                                }

                                // arg1 carries the raw error code, which getErrorMessage turns
                                // into the notification text; for example, 116 gives the message
                                // about switching to mobile data.
                                messageHandler.obtainMessage(msgDownload, error, 0, keyword).sendToTarget();
                            }
                        });
            }
        } catch (Exception e) {
            DebugLog.debug(TAG, "Exception..." + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * 校验安装包
     *
     * @param path      安装包路径
     * @param md5       md5值
     * @param apkVesion 安装包版本
     */
    private void verifyDownloadedFile(String path, String md5, float apkVesion) {
        // Does nothing when the file is missing, so no result and no error are reported then. md5
        // is dereferenced, so callers must pass a non-null hash.
        File tempFile = new File(path);
        if (tempFile.exists() && tempFile.isFile()) {
            //比对安装包md5值
            final String hash = FileHashUtil.getFileHash(tempFile);
            DebugLog.debug(TAG, "文件md5值：" + md5 + "    计算的md5值:" + hash);
            if (md5.equals(hash)) {
                //保存下载结果
                Message msg = new Message();
                msg.what = 1;
                Map<String, Object> param = new HashMap<>();
                param.put("path", path);
                // The float is autoboxed to Float, and UpdateResultHandler unboxes it with a cast.
                param.put("version", apkVesion);
                param.put("md5", md5);
                msg.obj = param;
                resultHandler.sendMessage(msg);
            } else {
                DebugLog.debug(TAG, "文件校验不通过，删除已下载文件...");
                // A mismatch deletes the file and reports code 102 to the listener only; nothing
                // here changes the notification or the prefs.
                tempFile.delete();
                if (getListener() != null) {
                    listener.onDownloadError("文件校验错误", 102);
                }
            }
        }
    }

    /**
     * Static, with a WeakReference, so queued messages do not keep the AppUpdater alive; once it
     * is collected, pending results are dropped.
     */
    static class UpdateResultHandler extends Handler {

        private final WeakReference<AppUpdater> outerRef;

        public UpdateResultHandler(AppUpdater outterObj) {
            outerRef = new WeakReference<>(outterObj);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // The outer instance is only checked for liveness, because the saving uses static
            // methods.
            AppUpdater outer = outerRef.get();
            if (outer == null) {
                return;
            }
            switch (msg.what) {

                case 1:
                    if (msg.obj != null) {
                        Map<String, Object> param = (Map<String, Object>) msg.obj;
                        if (param != null) {
                            String path = (String) param.get("path");
                            float apkVersion = (Float) param.get("version");
                            String md5 = (String) param.get("md5");
                            DebugLog.debug(TAG, "待升级版本：" + apkVersion + "    安装包路径：" + path);
                            // Reads the stored link and description first, so the rewrite keeps
                            // them while replacing path, version and md5 with the verified file's
                            // values and setting the flag true.
                            UpdateSettings stored = loadUpdateInfo();
                            saveUpdateInfo(true, apkVersion, path, md5, stored.getFileName(), stored.getHash());
                        }
                    }
                    break;
            }
        }
    }

    /**
     * 打印没有更新日志
     */
    private void logNoUpdate() {
        DebugLog.debug(TAG, "no app for update!");
    }


    /**
     * 打印更新检查失败日志
     */
    private void logCheckFailed() {
        DebugLog.error(TAG, "check update app failed!");
    }

    /**
     * Built in a field initializer with the no-argument constructor, so it runs on the
     * constructing thread's looper; download callbacks post here to keep notification work on that
     * thread.
     */
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            switch (msg.what) {
                // Literal 1 equals msgCheckUpdate, but here it means a progress or finished
                // report, not an update check.
                case 1:
                    progress = msg.arg1;
                    downloadStatus = msg.arg2;
                    // Any other arg2 value only updates the stored fields.
                    if (downloadStatus == statusDownloading) {
                        updateDownloadProgress();
                    } else if (downloadStatus == statusFinished) {
                        // cancelDownload asks DownloadManager to cancel the task id before it
                        // removes the notification.
                        cancelDownload();
                    }
                    break;
                case msgDownload:
                    // Only arg1 is read; the keyword posted in obj is not used here.
                    showDownloadError(getErrorMessage(msg.arg1));
                    break;
            }
        }
    };

    /**
     * One Toast is created lazily with empty text and reused; each call sets the new text and
     * shows it again.
     */
    private void showToast(int resId) {
        if (toast == null) {
            toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
        }
        ToastUtils.setText(toast, resId);
        toast.show();
    }


    /**
     * 发送升级广播
     *
     * @param changeType 自定义类型
     */
    private static void sendUpdateBroadcast(Context context, int changeType) {
        // Receivers tell outcomes apart by the int extra change_type: 11, 12 or 14 from the
        // worker.
        Intent intent = new Intent();
        intent.setAction("com.zaltatro.viper.update");
        intent.putExtra("change_type", changeType);
        context.sendBroadcast(intent);
    }

    /**
     * Called from the download callbacks and from verifyDownloadedFile, which can run on the
     * worker thread, so implementations must not assume the UI thread.
     */
    public interface UpdateListener {

        void onDownloadStart(String keyword);

        void onDownloadComplete(String keyword, String path);

        void onDownloadProgress(String keyword, int percent);

        /**
         * error is 1 for a stopped download, 102 for a hash mismatch, and otherwise the code from
         * DownloadManager.
         */
        void onDownloadError(String keyword, int error);

    }

    private UpdateListener getListener() {
        return listener;
    }

    /**
     * May be replaced at any time, since each callback reads the current listener.
     */
    public void setListener(UpdateListener listener) {
        this.listener = listener;
    }

    /**
     * Builds fresh RemoteViews on each call and, unlike the progress refresh, also sets the ticker
     * text, then posts with the progress views visible.
     */
    public void showDownloadingNotification() {
        notification.icon = R.drawable.downloading_bar_ic;
        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.app_update_notification);
        notification.contentView = contentView;
        notification.contentView.setTextViewText(R.id.tv_progress, progress + "%");
        notification.contentView.setTextViewText(R.id.download_notication_title, "正在下载：" + (fileName == null ? "" : fileName));
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        notification.tickerText = "正在下载：" + (fileName == null ? "" : fileName);
        updateNotificationLayout(true);
        try {
            notificationManager.notify(1325, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as showDownloadingNotification without the ticker. It runs for every progress report,
     * and reposting with id 1325 replaces the shown notification.
     */
    public void updateDownloadProgress() {
        notification.icon = R.drawable.downloading_bar_ic;
        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.app_update_notification);
        notification.contentView = contentView;
        notification.contentView.setTextViewText(R.id.tv_progress, progress + "%");
        notification.contentView.setTextViewText(R.id.download_notication_title, "正在下载：" + (fileName == null ? "" : fileName));
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        updateNotificationLayout(true);
        try {
            notificationManager.notify(1325, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the DownloadManager task unless its id is -1, then removes notification 1325 if the
     * manager exists.
     */
    public void cancelDownload() {

        if(downloadTaskId != -1){
            stopDownload();
        }
        if (notificationManager != null) {
            notificationManager.cancel(1325);
        }
    }

    /**
     * Puts the message into the toggledownload view and makes it visible, and
     * updateNotificationLayout(false) hides the progress bar and percent while the title stays.
     */
    public void showDownloadError(String keyword) {
        notification.icon = R.drawable.downloading_bar_ic;
        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.app_update_notification);
        notification.contentView = contentView;
        notification.contentView.setTextViewText(R.id.tv_progress, progress + "%");
        notification.contentView.setTextViewText(R.id.download_notication_title, "正在下载：" + (fileName == null ? "" : fileName));
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        notification.contentView.setViewVisibility(R.id.toggledownload, View.VISIBLE);
        notification.contentView.setTextViewText(R.id.toggledownload, keyword);
        updateNotificationLayout(false);
        try {
            notificationManager.notify(1325, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }




    /**
     * Cancels whichever task id DownloadManager.download returned last.
     */
    public void stopDownload() {
        DownloadManager.getInstance().cancel(downloadTaskId);
    }

    /**
     * Chooses the bar and the text colour for the notification theme: a light theme uses
     * progress_dark and the dark text colour, otherwise progress_light and the light text colour;
     * the unused bar is set to GONE.
     */
    public void updateNotificationLayout(boolean processing) {
        boolean currentNotificationUseLightTheme = DisplayUtils.useLightNotificationTheme(context);
        // 0 and 8 are the values of View.VISIBLE and View.GONE.
        int progressVisible = processing ? 0 : 8;
        if (currentNotificationUseLightTheme) {
            notification.contentView.setImageViewResource(R.id.logo, R.drawable.downloading_bar_ic_light);
            notification.contentView.setTextColor(R.id.download_notication_title, context.getResources().getColor(R.color.notification_second_text_color_dark));
            notification.contentView.setTextColor(R.id.toggledownload, context.getResources().getColor(R.color.notification_second_text_color_dark));
            notification.contentView.setTextColor(R.id.tv_progress, context.getResources().getColor(R.color.notification_second_text_color_dark));
            // The bar's maximum is 100, so progress is read as a percent.
            notification.contentView.setProgressBar(R.id.progress_dark, 100, progress, false);
            notification.contentView.setViewVisibility(R.id.progress_dark, progressVisible);
            notification.contentView.setViewVisibility(R.id.progress_light, View.GONE);
            notification.contentView.setViewVisibility(R.id.tv_progress, progressVisible);
            notification.icon = R.drawable.downloading_bar_ic_light;
        } else {
            notification.contentView.setImageViewResource(R.id.logo, R.drawable.downloading_bar_ic_light);
            notification.contentView.setTextColor(R.id.download_notication_title, context.getResources().getColor(R.color.notification_second_text_color_light));
            notification.contentView.setTextColor(R.id.toggledownload, context.getResources().getColor(R.color.notification_second_text_color_light));
            notification.contentView.setTextColor(R.id.tv_progress, context.getResources().getColor(R.color.notification_second_text_color_light));
            notification.contentView.setProgressBar(R.id.progress_light, 100, progress, false);
            notification.contentView.setViewVisibility(R.id.progress_dark, View.GONE);
            notification.contentView.setViewVisibility(R.id.progress_light, progressVisible);
            notification.contentView.setViewVisibility(R.id.tv_progress, progressVisible);
            notification.icon = R.drawable.downloading_bar_ic_light;
        }
    }

    /**
     * 更新点错误信息
     */
    private String getErrorMessage(int error) {

        // Codes not listed below, such as 1 from onStop, keep this default network message.
        String result = "网络连接错误，请连接网络并重试！";

        // Several codes share a text: 17, 104 to 106, 131, 133 and 134 ask the user to free space;
        // 102, 103, 111, 112 and 126 to 128 blame the server connection; 113 and 114 a failed
        // package fetch; 116 and 118 a switch to mobile data.
        switch (error) {

            case 17:
                result = "无法创建安装包,请清理空间后重试!";
                break;

            case 102:
            case 103:
                result = "服务器连接不畅,请稍后重试或切网络!";
                break;

            case 104:
                result = "无法创建安装包,请清理空间后重试!";
                break;

            case 105:
                result = "无法创建安装包,请清理空间后重试!";
                break;

            case 106:
                result = "无法创建安装包,请清理空间后重试!";
                break;

            case 109:
                result = "因网络中断停止下载,请连网后重试!";
                break;

            case 111:
                result = "服务器连接不畅,请稍后重试或切网络!";
                break;

            case 112:

                result = "服务器连接不畅,请稍后重试或切网络!";
                break;

            case 113:
                result = "安装包获取异常,可切换网络后重试!";
                break;

            case 114:
                result = "安装包获取异常,可切换网络后重试!";
                break;

            case 115:
                result = "存储空间不足，请清理空间后重试！";
                break;

            case 116:
                result = "因切到流量中止下载,请连WiFi重试!";
                break;

            case 117:
                result = "安装包下载内容异常，请稍后重试！";
                break;

            case 118:
                result = "因切到流量中止下载,请连WiFi重试!";
                break;

            case 126:
                result = "服务器连接不畅,请稍后重试或切网络!";
                break;

            case 127:
                result = "服务器连接不畅,请稍后重试或切网络!";
                break;

            case 128:
                result = "服务器连接不畅,请稍后重试或切网络!";
                break;

            case 131:
                result = "无法创建安装包,请清理空间后重试!";
                break;

            case 133:
                result = "无法创建安装包,请清理空间后重试!";
                break;

            case 134:
                result = "无法创建安装包,请清理空间后重试!";
                break;
        }
        return result;
    }
}
