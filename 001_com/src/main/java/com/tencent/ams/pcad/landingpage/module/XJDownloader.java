/*
 * Bridges app download actions from Hippy script code to the downloader supplied by
 * DynamicAdConfig. Each action method logs and passes into handleAction. handleAction turns the
 * request into a DownloadInfo, performs the action, then asks the downloader for current progress
 * and answers the promise through updateAppStatus. Check and download also register a listener,
 * whose callbacks reuse updateAppStatus with no promise to push status events to the ad or its
 * engine; destroy unregisters it.
 */
package com.tencent.ams.pcad.landingpage.module;

import android.text.TextUtils;

import com.tencent.ams.dsdk.core.DKEngine;
import com.tencent.ams.dsdk.core.hippy.DKEngineInstanceManager;
import com.tencent.ams.dsdk.utils.DLog;
import com.tencent.ams.pcad.landingpage.DynamicAd;
import com.tencent.ams.pcad.landingpage.DynamicAdConfig;
import com.tencent.ams.pcad.landingpage.DynamicAdInstanceManager;
import com.tencent.ams.pcad.landingpage.provider.DynamicAdDownloader;
import com.tencent.ams.pcad.landingpage.utils.DynamicAdUtils;
import com.tencent.mtt.hippy.HippyEngineContext;
import com.tencent.mtt.hippy.annotation.HippyMethod;
import com.tencent.mtt.hippy.annotation.HippyNativeModule;
import com.tencent.mtt.hippy.common.HippyMap;
import com.tencent.mtt.hippy.modules.Promise;
import com.tencent.mtt.hippy.modules.nativemodules.HippyNativeModuleBase;

@HippyNativeModule(name = XJDownloader.CLASSNAME)
public class XJDownloader extends HippyNativeModuleBase {
    private static final String TAG = "XJDownloader";

    public static  final String CLASSNAME = "XJDownloader";

    /**
     * Action codes used only inside handleAction to choose what happens before the shared status
     * check.
     */
    private static final int CHECK_ACTION = 1;
    private static final int DOWNLOAD_ACTION = 2;
    private static final int PAUSE_ACTION = 3;
    private static final int INSTALL_ACTION = 4;
    private static final int LAUNCH_ACTION = 5;

    /**
     * Fetched once when the module is built; if it is null, every action returns without settling
     * its promise.
     */
    private final DynamicAdDownloader mDownloader = DynamicAdConfig.getInstance().getDownloader();

    public XJDownloader(HippyEngineContext context) {
        super(context);
    }

    @HippyMethod(name = "check")
    public void check(HippyMap req, Promise promise) {
        DLog.i(TAG, "check, req: " + req);
        handleAction(CHECK_ACTION, req, promise);
    }

    @HippyMethod(name = "download")
    public void download(HippyMap req, Promise promise) {
        DLog.i(TAG, "download, req: " + req);
        handleAction(DOWNLOAD_ACTION, req, promise);
    }

    @HippyMethod(name = "pause")
    public void pause(HippyMap req, Promise promise) {
        DLog.i(TAG, "pause, req: " + req);
        handleAction(PAUSE_ACTION, req, promise);
    }

    @HippyMethod(name = "install")
    public void install(HippyMap req, Promise promise) {
        DLog.i(TAG, "install, req: " + req);
        handleAction(INSTALL_ACTION, req, promise);
    }

    @HippyMethod(name = "launch")
    public void launch(HippyMap req, Promise promise) {
        DLog.i(TAG, "launch, req: " + req);
        handleAction(LAUNCH_ACTION, req, promise);
    }

    @Override
    public void destroy() {
        DLog.i(TAG, "destroy");
        // Check and download attach listeners bound to this module instance, so the downloader's
        // listener is detached before the base teardown.
        if (mDownloader != null) {
            mDownloader.unRegisterDownloadListener();
        }
        super.destroy();
    }

    private void handleAction(int actionCode, HippyMap req, Promise promise) {
        DLog.i(TAG, "handleAction, req: " + req + "actionCode: " + actionCode);
        if (mContext == null || req == null || promise == null || mDownloader == null) {
            return;
        }

        // buildDownloadInfo has already rejected the promise with 400 when it returns null, so
        // this return leaves nothing unsettled.
        DynamicAdDownloader.DownloadInfo downloadInfo = buildDownloadInfo(req, promise);
        if (downloadInfo == null) {
            return;
        }

        // Every branch, including the default, continues to the status check below, so each action
        // resolves with the state reported right after it; for example, a pause resolves with
        // whatever check returns after pause.
        switch (actionCode) {
            case CHECK_ACTION:
                // Only check and download attach a fresh listener; pause, install and launch
                // report through the status check alone.
                mDownloader.registerDownloadListener(downloadInfo, new DownloadListener());
                break;
            case DOWNLOAD_ACTION:
                mDownloader.registerDownloadListener(downloadInfo, new DownloadListener());
                mDownloader.download(downloadInfo);
                break;
            case PAUSE_ACTION:
                mDownloader.pause(downloadInfo);
                break;
            case INSTALL_ACTION:
                mDownloader.install(downloadInfo);
                break;
            case LAUNCH_ACTION:
                mDownloader.launch(downloadInfo);
                break;
            default:
                break;
        }
        DynamicAdDownloader.ProgressInfo progressInfo = mDownloader.check(downloadInfo);
        updateAppStatus(progressInfo, promise);
    }

    /**
     * Shared by direct action replies, which pass a promise, and listener callbacks, which pass
     * null. A null progress rejects with an empty map; otherwise the status map resolves the
     * promise when there is one and is then also sent out as an app-status event.
     */
    private void updateAppStatus(DynamicAdDownloader.ProgressInfo progressInfo, Promise promise) {
        String log = "";
        if (progressInfo != null) {
            log = "progress: " + progressInfo.getProgress() + ", status: " + progressInfo.getStatus();
        }
        DLog.i(TAG, "updateAppStatus, progress: " + log);

        if (progressInfo == null) {
            DLog.i(TAG, "updateAppStatus, reject");
            promise.reject(new HippyMap());
            return;
        }

        HippyMap appStatus = buildAppStatus(progressInfo);
        if (promise != null) {
            DLog.i(TAG, "updateAppStatus, resolve");
            promise.resolve(appStatus);
        }

        if (mContext == null) {
            return;
        }
        // 更新下载进度
        DynamicAd dynamicAd = DynamicAdInstanceManager.getInstance(mContext.getEngineId());
        // The event goes to the DynamicAd registered for this engine id; when none exists, it is
        // sent as "onAppStatusUpdate" directly to the DKEngine with the same id, and it is dropped
        // if neither is found.
        if (dynamicAd != null) {
            DLog.i(TAG, "updateAppStatus, dispatchAppStatusUpdateEvent");
            dynamicAd.dispatchAppStatusUpdateEvent(appStatus);
        } else {
            DKEngine dkEngine = DKEngineInstanceManager.getEngine(mContext.getEngineId());
            if (dkEngine != null) {
                dkEngine.sendEvent("onAppStatusUpdate", appStatus);
            }
        }
    }

    /**
     * Flattens progress into a map with packageName, status and progress keys.
     */
    private static HippyMap buildAppStatus(DynamicAdDownloader.ProgressInfo progressInfo) {
        HippyMap appStatus = new HippyMap();
        appStatus.pushString("packageName", progressInfo.getPackageName());
        appStatus.pushInt("status", progressInfo.getStatus());
        appStatus.pushInt("progress", progressInfo.getProgress());
        return appStatus;
    }

    /**
     * Requires an appData map with a non-empty packageName and apkUrl; reportData and
     * downloadConfig are not checked. On failure the promise is rejected with 400 "Params Error"
     * and null is returned.
     */
    private DynamicAdDownloader.DownloadInfo buildDownloadInfo(HippyMap req, Promise promise) {
        DynamicAdDownloader.DownloadInfo downloadInfo = null;
        HippyMap appData = req.getMap("appData");
        HippyMap reportData = req.getMap("reportData");
        HippyMap downloadConfig = req.getMap("downloadConfig");
        DLog.i(TAG, "buildDownloadInfo, req: " + req);

        if (appData == null) {
            DynamicAdUtils.handlePromiseError(400,
                    "Bad Request: Params Error", promise);
            return null;
        }

        if (TextUtils.isEmpty(appData.getString("packageName")) || TextUtils.isEmpty(appData.getString("apkUrl"))) {
            DynamicAdUtils.handlePromiseError(400,
                    "Bad Request: Params Error", promise);
            return null;
        }

        downloadInfo = new DownloadInfo(appData, reportData, downloadConfig);
        return downloadInfo;
    }


    /**
     * Non-static, so each callback reaches this module's context; it forwards progress with a null
     * promise, so only the event path of updateAppStatus runs.
     */
    private class DownloadListener implements DynamicAdDownloader.DownloadListener {
        @Override
        public void onDownloadChanged(DynamicAdDownloader.ProgressInfo progressInfo) {
            XJDownloader.this.updateAppStatus(progressInfo, null);
        }
    }

    /**
     * Keeps references to the three request maps and hands them to the downloader through the
     * interface getters.
     */
    private static class DownloadInfo implements DynamicAdDownloader.DownloadInfo {
        HippyMap mAppData;
        HippyMap mReportData;
        HippyMap mDownloadConfig;

        public DownloadInfo(HippyMap appData, HippyMap reportData, HippyMap downloadConfig) {
            mAppData = appData;
            mReportData = reportData;
            mDownloadConfig = downloadConfig;
        }

        @Override
        public HippyMap getAppData() {
            return mAppData;
        }

        @Override
        public HippyMap getReportData() {
            return mReportData;
        }

        @Override
        public HippyMap getDownloadConfig() {
            return mDownloadConfig;
        }
    }
}
