/*
 * Offers a process clean-up through an external security app's cooperation service and, when that
 * app is missing or unsupported, downloads and installs it. checkQihooService reads the service
 * status. A supported app gets a battery receiver and a service binding; for a missing or
 * unsupported one, a finished earlier download is reused if its file still exists. onCleanClick
 * then either posts a delayed clearProcess call or fetches package info on a worker thread. That
 * leads to the install dialog, the download, and size and MD5 checks before installing. UI steps
 * are posted as numbered messages to messageHandler. Download state lives in static fields, so a
 * later instance sees earlier progress.
 */
package com.zaltatro.android.mv;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.dialog.custom.CommonDialog;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.filemanager.service.util.DownloadFacade;
import com.zaltatro.common.statistics.StatisticsDispatcher;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.DownloadManager;
import com.zaltatro.common.utils.FileHelper2;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.Md5Helper;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.framework.service.player.PlayerController;
import com.zaltatro.framework.statistics.kpi.CidTypeTask;
import com.zaltatro.viper.R;
import com.qihoo360.mobilesafe.sdk.apk.MobileSafeApk;
import com.qihoo360.mobilesafe.sdk.apk.MobileSafeApkManager;
import com.qihoo360.mobilesafe.service.IBDCooperationService;
import com.qihoo360.mobilesafe.service.QihooServiceUtils;

import java.io.File;

public class QihooBdInstaller {

    /**
     * Extra name under which the downloaded file path is sent in the completion broadcast.
     */
    public static String downloadFileKey = "";

    private Activity activity = null;
    private String packageName = "";
    private IBDCooperationService cooperationService = null;
    /**
     * Set when the battery receiver is registered and the bind starts; release uses it to
     * unregister the receiver once and then clears it.
     */
    private boolean serviceBound = false;
    private boolean installRequested = false;
    private CommonDialog installDialog = null;
    private QihooServiceUtils.QihooServiceStatus qihooStatus = null;
    private LoadingPopup loadingPopup = null;
    private ProgressListener progressListener = null;
    private View anchorView = null;
    private String apkPkgName = null;
    private String apkSoftName = null;
    private String apkVersionName = null;
    /**
     * unsupported chooses the install dialog's text and button: true when the app is installed but
     * unsupported, false when it is not installed.
     */
    private int versionCode;
    private boolean unsupported;

    /**
     * Static so they outlive this instance: a new instance resumes progress polling, and
     * isDownloadReady can reuse a finished download.
     */
    private static String apkPath;
    private static String downloadUrl;
    /**
     * -1 means no download has reported progress in this process; resetDownloadState sets it to 0,
     * not -1.
     */
    private static int downloadProgress = -1;
    private static String apkMd5;
    private static long apkSize = -1;

    /**
     * On connect, the binder is wrapped and serviceListener is notified. On disconnect, both are
     * cleared, which also makes isServiceBound return false.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            cooperationService = null;
            serviceListener = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            cooperationService = IBDCooperationService.Stub.asInterface(service);
            if (serviceListener != null) {
                serviceListener.onServiceReady();
            }
        }
    };

    /**
     * Created without a Looper argument, so it handles messages on the thread that constructs this
     * object; that thread must have a Looper. Every message code below does its UI work there.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);

            String info;

            switch (msg.what) {
                // Code 1 asks the bound service to clear processes for packageName. If
                // cooperationService is null, the call throws inside the try and the
                // interface-error text is shown like any other failure.
                case 1:
                    // rs[0]: -1 means the interface failed, 0 means nothing was cleaned
                    long[] rs = null;
                    info = null;
                    try {
                        rs = cooperationService.clearProcess(packageName);
                    } catch (SecurityException e) {
                        info = activity.getString(R.string.qihoo_bd_permission_denied);
                    } catch (Exception e) {
                        info = activity.getString(R.string.qihoo_bd_interface_error);
                    }
                    // A returned array overrides any error text; the result text is formatted from
                    // rs[0] and rs[1] divided by 1024. The loading popup from code 3 is dismissed
                    // on every path.
                    if (rs != null) {
                        info = rs[0] == -1 ? activity.getString(R.string.qihoo_bd_interface_fail)
                                : (rs[0] == 0 ? activity.getString(R.string.qihoo_bd_no_use_for_clean)
                                : String.format(activity.getString(R.string.qihoo_bd_kill_process_result),
                                rs[0], (rs[1] / 1024)));
                    }
                    KGApplication.showMsg(info);
                    dismissLoadingPopup();
                    break;
                // Code 2 shows the install dialog unless the activity is finishing or the dialog
                // is already showing.
                case 2:
                    if (!activity.isFinishing()) {
                        if (!installDialog.isShowing()) {
                            installDialog.show();
                        }
                    }
                    break;
                // Code 3 shows the loading popup, or updates its text, with the non-empty string
                // carried in msg.obj.
                case 3:
                    if (msg.obj != null) {
                        info = (String)msg.obj;
                        if (!activity.isFinishing()) {
                            if (!TextUtils.isEmpty(info))
                                showLoadingPopup(info);
                        }
                    }
                    break;
                case 4:
                    dismissLoadingPopup();
                    break;
                // Code 5 pushes the current static progress to the listener and reposts itself
                // every 200 ms. Polling continues until progressListener becomes null, which
                // onDestroy does.
                case 5:
                    if (progressListener != null) {
                        if (downloadProgress < 100) {
                            progressListener.onProgress(downloadProgress);
                            messageHandler.removeMessages(5);
                            messageHandler.sendEmptyMessageDelayed(5, 200);
                        } else {
                            progressListener.onProgress(downloadProgress);
                            messageHandler.removeMessages(5);
                            messageHandler.sendEmptyMessageDelayed(5, 200);
                        }
                    }
                    break;
                // Code 6 reads apkPath and downloadUrl when it is handled, so it sees the values
                // startInstall just prepared.
                case 6:
                    showInstallDialog(apkPath, downloadUrl);
                    break;
                default:
                    break;
            }
        }
    };

    private int batteryLevel = 100;
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                // Example: level 45 with scale 100 gives 45. Level 1000 with scale 100 gives 1000,
                // which is above 100, so level/10 = 100 is used instead.
                int percent = level * 100 / scale;
                if (percent > 100)
                    percent = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) / 10;
                batteryLevel = percent;
            }
        }
    };

    /**
     * Task id returned by DownloadManager; stays -1 until startDownload runs.
     */
    private long downloadTaskId = -1;

    private ServiceReadyListener serviceListener = null;

    /**
     * Must run on a thread with a Looper, because messageHandler is created during construction. A
     * non-negative static progress means an earlier instance started a download, so polling starts
     * at once for the new listener.
     */
    public QihooBdInstaller(Activity act, View anchor, ProgressListener listener) {
        activity = act;
        installDialog = new CommonDialog(activity);
        anchorView = anchor;
        progressListener = listener;
        if (downloadProgress >= 0)
            messageHandler.sendEmptyMessage(5);
    }

    /**
     * Call this before onCleanClick, which branches on the status stored here; a null status means
     * it has not run yet.
     */
    public void checkQihooService() {
        qihooStatus = QihooServiceUtils.getQihooServiceStatus(activity);
        // For the unsupported and uninstalled cases, this only resumes a finished download,
        // through startInstall and the dialog; otherwise nothing happens until onCleanClick.
        // isDownloadReady clears the static state when no usable file exists.
        if (QihooServiceUtils.QihooServiceStatus.UNSUPPORT == qihooStatus) {
            // 版本不支持
            if (isDownloadReady()) {
                unsupported = true;
                startInstall();
            }
        }
        if (QihooServiceUtils.QihooServiceStatus.UNINSTALLED == qihooStatus) {
            // 没有安装安全卫士
            if (isDownloadReady()) {
                unsupported = false;
                startInstall();
            }
        }
        if (QihooServiceUtils.QihooServiceStatus.SUPPORT == qihooStatus) {
            IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            BroadcastUtils.registerReceiver2(batteryReceiver, batteryFilter);
            serviceBound = true;
            QihooServiceUtils.getSignatureMd5(activity);

            Intent service = new Intent("com.qihoo360.mobilesafe.service.BD_COOPERATION");
            // Binding is asynchronous: cooperationService stays null until onServiceConnected
            // runs, and until then onCleanClick posts no clean-up.
            activity.bindService(service, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * unbindService throws when the connection was never bound, for example when the status was
     * not SUPPORT. The empty catch lets the receiver cleanup below still run.
     */
    public void release() {
        try {
            activity.unbindService(serviceConnection);
            serviceListener = null;
        } catch (Exception e) {
        }
        if (serviceBound) {
            BroadcastUtils.unregisterGlobal(batteryReceiver);
            serviceBound = false;
        }
    }

    /**
     * Reports whether a ready listener is set, not the serviceBound flag; it becomes false when
     * the service disconnects or release runs.
     */
    public boolean isServiceBound() {
        return serviceListener != null;
    }

    /**
     * Runs on a TaskExecutor thread. When a path and URL are already cached, the lookup is skipped
     * and startInstall is called directly. After a failed lookup, startInstall still runs but
     * posts nothing unless downloadUrl is set.
     */
    private void requestInstallInfo() {
        StatisticsDispatcher.dispatch(new CidTypeTask(activity, 2));

        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(apkPath) || TextUtils.isEmpty(downloadUrl)) {
                    if (!DisplayUtils.isNetworkAvailable(activity)) {
                        KGApplication.showMsg(activity.getString(R.string.qihoo_bd_install_start_download_no_network));
                        return;
                    }
                    MobileSafeApk mobileSafeApk = null;
                    try {
                        // Posting code 3 moves the popup onto messageHandler's thread; any pending
                        // popup message is removed first, so only this text shows.
                        messageHandler.removeMessages(3);
                        Message msg1 = new Message();
                        msg1.what = 3;
                        msg1.obj = activity.getString(R.string.qihoo_bd_get_install_info);
                        messageHandler.sendMessage(msg1);

                        mobileSafeApk = MobileSafeApkManager.getInstance(activity).getMobileSafeApk(packageName);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (mobileSafeApk == null) {
                        KGApplication.showMsg(activity.getString(R.string.qihoo_bd_install_get_url_fail));
                    } else {
                        // Size and MD5 are kept for onDownloadComplete's checks; apkPkgName names
                        // the local file in startInstall.
                        apkMd5 = mobileSafeApk.getMd5();
                        apkSize = mobileSafeApk.getSize();
                        apkPkgName = mobileSafeApk.getPkgName();
                        apkSoftName = mobileSafeApk.getSoftName();
                        apkVersionName = mobileSafeApk.getVersionName();
                        versionCode = mobileSafeApk.getVersionCode();
                        downloadUrl = mobileSafeApk.getDownloadUrl();
                    }
                }
                startInstall();
            }
        });
    }

    /**
     * Builds the target path in the download directory from apkPkgName only when no path is
     * cached, then posts code 6 only if a URL is known.
     */
    private void startInstall() {
        if (TextUtils.isEmpty(apkPath))
            apkPath = CommonConstants.DOWNLOAD_DIR + apkPkgName + ".apk";
        if (!TextUtils.isEmpty(downloadUrl)) {
            messageHandler.removeMessages(6);
            messageHandler.sendEmptyMessage(6);
        }
    }

    /**
     * The OK button starts the download using the path and URL captured here.
     */
    private void showInstallDialog(final String path, final String url) {
        installDialog.setTitle(R.string.qihoo_bd_install_tips);
        if (unsupported) {
            installDialog.setContentText(R.string.qihoo_bd_install_had_msg);
            installDialog.setOkText(R.string.qihoo_bd_dialog_had_ok);
        } else {
            installDialog.setContentText(R.string.qihoo_bd_install_msg);
            installDialog.setOkText(R.string.qihoo_bd_dialog_ok);
        }
        installDialog.setOkListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                KGApplication.showMsg(activity.getString(R.string.qihoo_bd_install_start_download));
                startDownload(path, url);
                StatisticsDispatcher.dispatch(new CidTypeTask(activity, 3));
            }
        });
        // When the popup is showing, codes 4 and 2 both wait 1000 ms. Code 4 is posted first, so
        // the popup is dismissed before the dialog appears.
        messageHandler.removeMessages(4);
        messageHandler.sendEmptyMessageDelayed(4, 1000);
        if (loadingPopup != null && loadingPopup.isShowing()) {
            messageHandler.sendEmptyMessageDelayed(2, 1000);
        } else {
            messageHandler.sendEmptyMessage(2);
        }
    }

    /**
     * Creates the popup on first use and reuses it afterwards; it is placed relative to the anchor
     * view given to the constructor.
     */
    private void showLoadingPopup(String msg) {
        if (loadingPopup == null) {
            loadingPopup = new LoadingPopup(activity);
        }
        loadingPopup.setMessage(msg);
        loadingPopup.setOutsideTouchable(true);
        loadingPopup.showAtLocation(anchorView, Gravity.CENTER_VERTICAL, 0, 0);
    }

    private void dismissLoadingPopup() {
        if (loadingPopup != null)
            loadingPopup.dismiss();
    }

    /**
     * With SUPPORT and a connected service, this shows a popup and posts code 1 after 1000 ms. A
     * null status, or a service not yet connected, leads to nothing beyond the statistics event.
     * UNINSTALLED and UNSUPPORT both fetch install info.
     */
    public void onCleanClick() {
        installRequested = true;
        StatisticsDispatcher.dispatch(new CidTypeTask(activity, 1));

        if (qihooStatus == null || qihooStatus == QihooServiceUtils.QihooServiceStatus.SUPPORT) {
            if (cooperationService != null && qihooStatus != null
                    && qihooStatus == QihooServiceUtils.QihooServiceStatus.SUPPORT) {
                messageHandler.removeMessages(3);
                Message msg = new Message();
                msg.what = 3;
                msg.obj = activity.getString(R.string.qihoo_bd_kill_process_tips);
                messageHandler.sendMessage(msg);

                messageHandler.removeMessages(1);
                messageHandler.sendEmptyMessageDelayed(1, 1000);
            }
        } else {
            if (qihooStatus == QihooServiceUtils.QihooServiceStatus.UNINSTALLED) {
                requestInstallInfo();
            } else if (qihooStatus == QihooServiceUtils.QihooServiceStatus.UNSUPPORT) {
                requestInstallInfo();
            }
        }
    }

    /**
     * The progress callback only stores the value in the static field. Code 5, posted here,
     * forwards it to the listener on the handler's thread every 200 ms.
     */
    private void startDownload(String path, String url) {
        downloadTaskId = DownloadManager.getInstance().download(1005, path, "", url, new DownloadManager.DownloadCallback() {

            @Override
            public void onStart(String key) {
            }

            @Override
            public void onProgress(String key, int progress) {
                downloadProgress = progress;
            }

            @Override
            public void onStop(String key) {
                KGApplication.showMsg(activity.getString(R.string.qihoo_bd_download_interupt));
            }

            @Override
            public void onError(String key, int errorCode) {
            }

            @Override
            public void onComplete(String key, String downloadFile) {
                // Verification runs first; the reset afterwards clears the URL and path whether or
                // not the file passed.
                onDownloadComplete(downloadFile);
                resetDownloadState();
            }

        });
        messageHandler.sendEmptyMessage(5);
    }

    /**
     * Progress goes to 0, not -1, so a later constructor still starts polling, while
     * isDownloadReady fails until a new download reports progress.
     */
    private void resetDownloadState() {
        downloadProgress = 0;
        downloadUrl = "";
        apkPath = "";
    }

    /**
     * True only when a download reported progress, a URL and path are known, and the file exists.
     * Any other case resets the static state as a side effect.
     */
    private boolean isDownloadReady() {
        if (downloadProgress > 0 && !TextUtils.isEmpty(downloadUrl) && !TextUtils.isEmpty(apkPath)) {
            if (FileUtils.isFileExists(apkPath))
                return true;
        }
        resetDownloadState();
        return false;
    }

    /**
     * Accepts the file only if it exists, its length equals apkSize and its MD5 equals a non-empty
     * apkMd5; any other file is deleted. A valid file is installed at once unless the player is
     * playing. In that case, a completion broadcast is sent and a message chosen by the stored
     * status is shown.
     */
    public void onDownloadComplete(String downloadFile) {
        if (TextUtils.isEmpty(downloadFile)) {
            return;
        }
        File file = new FileHelper2(downloadFile);
        if (file.exists() && file.length() == apkSize && !TextUtils.isEmpty(apkMd5)
                && apkMd5.equals(Md5Helper.md5(new FileHelper2(downloadFile)))) {

            if (PlayerController.isPlaying()) {
                BroadcastUtils.send(new Intent("com.zaltatro.viper.ACTION_360BD_DOWNLOAD_COMPLETED")
                        .putExtra(QihooBdInstaller.downloadFileKey, downloadFile));
                if (QihooServiceUtils.QihooServiceStatus.UNSUPPORT == qihooStatus)
                    KGApplication.showMsg(activity.getString(R.string.qihoo_bd_download_done_unsupport));
                else if (QihooServiceUtils.QihooServiceStatus.UNINSTALLED == qihooStatus)
                    KGApplication.showMsg(activity.getString(R.string.qihoo_bd_download_done));
            } else {
                DisplayUtils.installApk(activity, downloadFile);
                KGApplication.showMsg(activity.getString(R.string.qihoo_bd_download_done_no_mv));
            }
        } else {
            resetDownloadState();
            FileUtils.deleteFile(file);
            KGApplication.showMsg(activity.getString(R.string.qihoo_bd_download_fail));
        }
    }

    /**
     * Clearing progressListener ends the code 5 polling loop.
     */
    public void onDestroy() {
        progressListener = null;
        installRequested = false;
        if (downloadTaskId > 0)
            DownloadFacade.isDownloaded(downloadTaskId);
    }

    public void onStop() {
        installRequested = false;
    }

    /**
     * onServiceConnected notifies this listener only if it is already set, so set it before
     * checkQihooService binds.
     */
    public void setServiceListener(ServiceReadyListener serviceListener) {
        this.serviceListener = serviceListener;
    }

    /**
     * Receives download percentages from code 5 on messageHandler's thread.
     */
    public interface ProgressListener {
        public void onProgress(int progress);
    }

    public interface ServiceReadyListener {
        public void onServiceReady();
    }

}
