/*
 * Checks a server for newer firmware, records the result in HifiUpdatePrefs, downloads and
 * hash-checks the package, and hands it to an installer activity. The public checkUpdate and
 * downloadUpdate post what-codes 1 (check) or 2 (download) to a TaskHandler on a background
 * HandlerThread, so network and file work stay off the caller's thread. Other components learn the
 * outcome through broadcasts with change_type 11 (update found) or 12 (no update or cleared), and
 * download progress goes to an optional UpdateListener. The static UpdateHandler re-saves prefs
 * after a verified download and rebroadcasts after a clear, so a RomUpdater must be constructed
 * before the static clearUpdateInfo or installUpdate run.
 */
package com.zaltatro.hw.app.ui.view.switchbutton;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.filemanager.service.util.DownloadFacade;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.DownloadManager;
import com.zaltatro.common.utils.ToastUtils;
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

public class RomUpdater {

    private static final String TAG = "RomUpdator";
    /**
     * Static and replaced by every constructor call, so the static helpers always post to the
     * handler of the most recently built RomUpdater.
     */
    private static UpdateHandler messageHandler;

    private TaskHandler workHandler;
    private HandlerThread workerThread;
    /**
     * One Toast is kept and its text swapped, so repeated messages replace each other instead of
     * queueing.
     */
    private Toast toast;

    private final Context context;

    /**
     * The worker thread is started here so its Looper exists before TaskHandler is built on it;
     * UpdateHandler uses the no-argument Handler constructor and therefore binds to the Looper of
     * the thread calling this constructor.
     */
    public RomUpdater(Context context) {
        this.context = context;
        workerThread = new HandlerThread("background");
        workerThread.start();
        workHandler = new TaskHandler(workerThread.getLooper());
        messageHandler = new UpdateHandler(this);
    }

    /**
     * Fixed location of the firmware package; it is both the default path read from prefs and the
     * file checked and deleted during download.
     */
    public static final String updatePackagePath = CommonConstants.UPDATE_DIR + "update.zip";

    /**
     * The path is taken from the url slot and the hash from the savePath slot because
     * loadUpdateInfo stores them there. After clearUpdateInfo the stored path is "", new File("")
     * does not exist, and the method returns without launching anything.
     */
    public static void installUpdate(Context context) {
        UpdateSettings settings = loadUpdateInfo();

        String path = updatePackagePath;
        String md5 = null;
        if (settings != null
                && settings.getSavePath() != null && settings.getUrl() != null) {
            path = settings.getUrl();
            md5 = settings.getSavePath();
        }
        File file = new File(path);
        if (!file.exists() || !file.isFile()) {
            return;
        }
        // Prefs are cleared before the install request so the same package is not offered again;
        // this also posts message 1, which broadcasts change_type 12.
        clearUpdateInfo();
        Intent intent = new Intent();
        intent.setData(Uri.fromFile(new File(path)));
        intent.setAction("android.intent.action.KUGOU.UPGRADE_ROM"); // 向播放器发送固件更新请求
        // If no activity answers the action, the exception is only logged and the prefs stay
        // cleared.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            DebugLog.error(TAG, e.getMessage());
        }
        DebugLog.info(TAG, "向播放器安装程序发送固件更新请求:" + intent.getAction() + "     升级包位置："
                + path + "    md5:" + md5);
    }

    /**
     * Offline, the stored update state is dropped at once and 12 is broadcast, so listeners never
     * keep showing a stale update.
     */
    public void checkUpdate() {
        boolean isConnected = DisplayUtils.isNetworkConnected(this.context);
        if (isConnected) {
            if (workerThread == null) {
                workerThread = new HandlerThread("background");
            }
            if (workHandler == null) {
                workHandler = new TaskHandler(workerThread.getLooper());
            }
            // Removing queued messages first means a new request replaces a check or download
            // still waiting in the queue; a task already running on the worker thread is not
            // interrupted.
            workHandler.removeCallbacksAndMessages(null);
            workHandler.sendEmptyMessage(1);
        } else {
            DebugLog.info(TAG, "未联网,联网后检查更新...");
            clearUpdateInfo();
            sendUpdateBroadcast(context, 12);
        }
    }

    /**
     * Unlike checkUpdate, going offline here only shows a toast and leaves the stored update info
     * intact so the download can be retried.
     */
    public void downloadUpdate() {
        boolean isConnected = DisplayUtils.isNetworkConnected(this.context);
        if (isConnected) {
            if (workerThread == null) {
                workerThread = new HandlerThread("background");
            }
            if (workHandler == null) {
                workHandler = new TaskHandler(workerThread.getLooper());
            }
            workHandler.removeCallbacksAndMessages(null);
            workHandler.sendEmptyMessage(2);
        } else {
            DebugLog.info(TAG, "未联网,联网后检查更新...");
            showToast(R.string.app_update_no_network);
        }
    }

    /**
     * loadUpdateInfo always returns a new object, so this simply reports the stored availability
     * flag, false if it was never written.
     */
    public static boolean isUpdateAvailable() {
        UpdateSettings updateSettings = loadUpdateInfo();
        return updateSettings.isEnabled();
    }

    /**
     * Prefs are mapped onto UpdateSettings fields whose names differ from their contents: package
     * path goes to url, version to ratio, md5 to savePath, description to hash, and download link
     * to fileName. Defaults when a key is absent are false, updatePackagePath, -1, null, "" and
     * "".
     */
    public static UpdateSettings loadUpdateInfo() {
        boolean isUpdateAvailable = HifiUpdatePrefs.getInstance()
                .getBoolean(R.string.is_new_rom_available_key, false);
        String path = HifiUpdatePrefs.getInstance().getString(
                R.string.new_rom_path_key, updatePackagePath);
        float version = HifiUpdatePrefs.getInstance().getFloat(
                R.string.new_rom_version_key, -1);
        String md5 = HifiUpdatePrefs.getInstance().getString(
                R.string.new_rom_md5_key, null);
        String desc = HifiUpdatePrefs.getInstance().getString(
                R.string.new_rom_desc_key, "");
        String fileName = HifiUpdatePrefs.getInstance().getString(
                R.string.new_rom_down_link_key, "");
        UpdateSettings settings = new UpdateSettings();
        settings.setEnabled(isUpdateAvailable);
        settings.setUrl(path);
        settings.setRatio(version);
        settings.setSavePath(md5);
        settings.setHash(desc);
        settings.setFileName(fileName);
        return settings;
    }

    /**
     * Writes the same six keys that loadUpdateInfo reads, so both methods must change together.
     */
    private static void saveUpdateInfo(boolean isUpdateAvailable,
            float newVersion, String url, String md5, String desc,
            String downloadLink) {
        HifiUpdatePrefs.getInstance().putBoolean(
                R.string.is_new_rom_available_key, isUpdateAvailable);
        HifiUpdatePrefs.getInstance().putFloat(R.string.new_rom_version_key,
                newVersion);
        HifiUpdatePrefs.getInstance().putString(R.string.new_rom_path_key, url);
        HifiUpdatePrefs.getInstance().putString(R.string.new_rom_md5_key, md5);
        HifiUpdatePrefs.getInstance()
                .putString(R.string.new_rom_desc_key, desc);
        HifiUpdatePrefs.getInstance().putString(R.string.new_rom_down_link_key,
                downloadLink);
    }

    /**
     * Resets every key to its no-update value and also turns off the availability dialog flag;
     * note that it stores "" for the path, not the updatePackagePath default.
     */
    public static void clearUpdateInfo() {
        DebugLog.debug(TAG, "CLEAN clearUpdateInfo");
        HifiUpdatePrefs.getInstance().putBoolean(
                R.string.is_new_rom_available_key, false);
        HifiUpdatePrefs.getInstance().putBoolean(
                R.string.show_new_rom_available_dialog, false);
        HifiUpdatePrefs.getInstance().putFloat(R.string.new_rom_version_key,
                -1);
        HifiUpdatePrefs.getInstance().putString(R.string.new_rom_path_key, "");
        HifiUpdatePrefs.getInstance().putString(R.string.new_rom_md5_key, "");
        HifiUpdatePrefs.getInstance().putString(R.string.new_rom_desc_key, "");
        HifiUpdatePrefs.getInstance().putString(R.string.new_rom_down_link_key,
                "");
        messageHandler.sendEmptyMessage(1);
    }

    /**
     * Runs on the worker thread. A package already on disk is reused only if its hash matches the
     * stored md5; otherwise it is deleted and a fresh download starts.
     */
    private void startDownload() {

        try {
            UpdateSettings settings = loadUpdateInfo();
            String url = null;
            String md5 = null;
            String fileName = null;
            float version = -1;

            if (settings != null) {
                version = settings.getRatio();
                fileName = settings.getFileName();
                // The name passed as url is always "update.zip"; the server's download link
                // reaches the manager through fileName, because loadUpdateInfo returns the stored
                // link there.
                url = "update.zip";
                md5 = settings.getSavePath();
            }

            String storePath = updatePackagePath;

            // 本地升级文件是否存在
            boolean needDownload = true;
            File f = new File(storePath);
            try {
                if (f.exists() && f.isFile()) {
                    String md5_local = FileHashUtil.getFileHash(f);
                    // With no stored md5 (null), the comparison fails and even a valid local file
                    // is deleted and downloaded again.
                    if (md5_local != null && md5_local.equals(md5)) {
                        needDownload = false;
                        // Reusing a local file still goes through verifyDownload, so prefs are
                        // re-saved exactly as after a fresh download.
                        verifyDownload(storePath, md5, version);
                        DebugLog.info(TAG, "更新文件已存在，不需要下载！");
                    } else {
                        DebugLog.info(TAG, "更新文件update.zip不一致，删除并重新下载！");
                        f.delete();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Final copies let the anonymous callback use these values after this method returns.
            final String fileSavePath = md5;
            final float newVersion = version;
            if (needDownload) {

                DownloadManager.getInstance().download(
                        1010, fileName, md5, url,
                        new DownloadManager.DownloadCallback() {

                            @Override
                            public void onStart(String url) {
                                DebugLog.info(TAG, "R下载开始：" + url);
                                if (getListener() != null) {
                                    listener.onStart(url);
                                }
                            }

                            @Override
                            public void onProgress(String url, int progress) {
                                DebugLog.info(TAG, "R正在下载：" + url + ":"
                                        + progress);
                                if (getListener() != null) {
                                    listener.onProgress(url, progress);
                                }
                            }

                            @Override
                            public void onComplete(String url, String path) {
                                DebugLog.info(TAG, "下载完成：" + path);
                                // The path reported by the download manager is verified against
                                // the md5 captured when the download started, not against prefs
                                // read later.
                                verifyDownload(path, fileSavePath, newVersion);

                                if (getListener() != null) {
                                    listener.onComplete(url, path);
                                }
                            }

                            @Override
                            public void onStop(String url) {
                            }

                            @Override
                            public void onError(String url, int errCode) {
                                try {
                                    DebugLog.info(TAG, "下载出错ERROR:" + errCode
                                            + "，删除下载缓存文件:" + url);
                                    DownloadFacade.isExistingFile(url);
                                    // The package at the fixed location is removed so the next
                                    // attempt does not reuse a partial file.
                                    new File(updatePackagePath).delete();
                                } catch (Exception e) {
                                    try {
                                        e.printStackTrace();
                                    } catch (Exception e1) {
                                        e1.printStackTrace();
                                    }
                                }
                                if (getListener() != null) {
                                    listener.onError(url, errCode);
                                }

                            }

                        });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Requires a non-null md5. A missing file does nothing, with no listener call; a hash match
     * posts what 2 with path, version and md5 to messageHandler, while a mismatch deletes the file
     * and reports error code 102 to the listener.
     */
    private void verifyDownload(String path, String md5, float version) {

        File findFile = new File(path);
        // 判断文件存在性
        if (findFile.exists() && findFile.isFile()) {
            String md5_local = FileHashUtil.getFileHash(findFile);
            DebugLog.info(TAG, "文件md5值：" + md5 + "    计算的md5值:" + md5_local);
            if (md5.equals(md5_local)) { // 下载文件没损坏
                Message msg = new Message();
                msg.what = 2;
                Map<String, Object> upgradeInfo = new HashMap<String, Object>();
                upgradeInfo.put("path", path);
                // The float is autoboxed to Float, which UpdateHandler unboxes with a (Float)
                // cast; storing another type here would break that cast.
                upgradeInfo.put("version", version);
                upgradeInfo.put("md5", md5);
                msg.obj = upgradeInfo;
                messageHandler.sendMessage(msg);
            } else {// 移除下载文件
                DebugLog.info(TAG, "文件校验不通过，删除已下载文件...");
                findFile.delete();
                if (getListener() != null) {
                    listener.onError("文件校验错误", 102);
                }
            }
        }
    }

    private void logNoUpdate() {
        DebugLog.info(TAG, "no rom for update!");
    }

    private void logCheckFailed() {
        DebugLog.error(TAG, "check update rom failed!");
    }

    private void showToast(int id) {
        if (toast == null) {
            toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
        }
        ToastUtils.setText(toast, id);
        toast.show();
    }

    /**
     * change_type 11 announces an available update and 12 announces none; receivers filter on the
     * action string.
     */
    private static void sendUpdateBroadcast(Context context, int changeType) {
        Intent intent = new Intent();
        intent.setAction("com.zaltatro.viper.update");
        intent.putExtra("change_type", changeType);
        context.sendBroadcast(intent);
    }

    /**
     * Inner, non-static class so it can reach context and the outer methods while running on
     * workerThread.
     */
    private class TaskHandler extends Handler {

        public TaskHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    DebugLog.info(TAG, "检查ROM更新...");
                    UpdateApi updateApi = new UpdateApi(context);
                    // The network request runs here, on the worker thread, never on the thread
                    // that called checkUpdate.
                    UpdateResult result = updateApi.fetchRomUpdate();
                    if (result != null && result.isSuccess()) {
                        if (result.getResultCode() == UpdateResult.STATUS_SUCCESS) {

                            // The version number is read from getMd5 and, below, the md5 from
                            // getVersion. Example: with "1.5" returned and a device version of
                            // 1.2, 1.2 < 1.5 so the update is saved and 11 is broadcast; with a
                            // device version of 1.5 the check fails and 12 is sent.
                            float getNewVersion = Float.parseFloat(result
                                    .getMd5());
                            if (HifiDeviceInfo.getSwVersion(context) < getNewVersion) {
                                // The fixed local package path is saved as the path, and the
                                // server URL goes to the download-link key that startDownload
                                // later uses as the file name.
                                saveUpdateInfo(true, getNewVersion,
                                        updatePackagePath,
                                        result.getVersion(), result.getDesc(),
                                        result.getDownloadUrl());
                                sendUpdateBroadcast(context, 11);
                            } else {
                                logNoUpdate();
                                clearUpdateInfo();
                                sendUpdateBroadcast(context, 12);
                            }
                        } else {
                            logNoUpdate();
                            clearUpdateInfo();
                            sendUpdateBroadcast(context, 12);
                        }
                    } else {
                        logCheckFailed();
                        clearUpdateInfo();
                        sendUpdateBroadcast(context, 12);
                    }
                    break;
                case 2:
                    DebugLog.info(TAG, "ROM下载...");
                    startDownload();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Static with a WeakReference so pending messages do not keep a RomUpdater alive; messages
     * arriving after it is collected are dropped.
     */
    static class UpdateHandler extends Handler {

        private final WeakReference<RomUpdater> outerRef;

        public UpdateHandler(RomUpdater outer) {
            this.outerRef = new WeakReference<RomUpdater>(outer);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(final Message msg) {
            RomUpdater outer = outerRef.get();
            if (outer == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    sendUpdateBroadcast(outer.context, 12);
                    break;
                case 2:
                    if (msg.obj != null) {
                        // The map comes from verifyDownload; the verified path, version and md5
                        // overwrite the stored ones and the availability flag is set, while
                        // description and download link are carried over from the existing prefs.
                        Map<String, Object> message = (Map<String, Object>) msg.obj;
                        if (message != null) {
                            String path = (String) message.get("path");
                            float version = (Float) message.get("version");
                            String md5 = (String) message.get("md5");
                            DebugLog.info(TAG, "待升级版本：" + version + "    安装包路径："
                                    + path + "    md5:" + md5);
                            UpdateSettings saved = loadUpdateInfo();
                            saveUpdateInfo(true, version, path, md5,
                                    saved.getHash(), saved.getFileName());
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Receives download events; onError also receives the code 102 with a fixed message when a
     * finished file fails the hash check.
     */
    public static interface UpdateListener {

        void onComplete(String url, String path);

        void onError(String url, int errCode);

        void onProgress(String url, int progress);

        void onStart(String url);
    }

    /**
     * May be null; every callback site checks it through getListener before calling.
     */
    private UpdateListener listener;

    private UpdateListener getListener() {
        return listener;
    }

    public void setListener(UpdateListener listener) {
        this.listener = listener;
    }

}
