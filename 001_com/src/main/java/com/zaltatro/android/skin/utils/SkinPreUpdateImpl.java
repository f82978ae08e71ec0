/*
 * Fetches one theme's details, then downloads its package in the background without notifying
 * listeners. The constructor builds a ThemeItem holding only the id and type, plus a
 * SkinDownloader with its own ProgressStore. requestAndDownload runs canRequest, then fetchTheme,
 * whose request is bound to that same ThemeItem, then canDownload, which reads the URL, file path
 * and privilege fields the request has filled, and finally hands the downloader a task built from
 * the item. getProgress and pause act on the same downloader, with progress looked up by the
 * item's file path.
 */
package com.zaltatro.android.skin.utils;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.skin.download.ProgressStore;
import com.zaltatro.android.skin.download.SkinDownloader;
import com.zaltatro.android.skin.entity.SkinDownloadTask;
import com.zaltatro.android.skin.entity.ThemeItem;
import com.zaltatro.android.skin.request.ThemeDetailRequest;
import com.zaltatro.android.skin.request.ThemeInfoRequest;
import com.zaltatro.common.business.unicom.UnicomProxyHelper;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.DebugLog;

/**
 * 预更新过程的数据获取，包括请求和下载。
 *
 */
public class SkinPreUpdateImpl implements SkinDownloadCallback {

    private SkinDownloader downloader;
    private ThemeItem themeItem;
    /**
     * When true, fetchTheme uses ThemeInfoRequest instead of ThemeDetailRequest, and canDownload
     * skips its privilege check.
     */
    private boolean ignorePrivilege;

    public SkinPreUpdateImpl(int themeId, boolean ignorePrivilege, SkinDownloader.DownloadListener2 downloadListener) {
        downloader = new SkinDownloader(new ProgressStore());
        themeItem = new ThemeItem();
        themeItem.setThemeId(themeId);
        themeItem.setThemeType(2);
        this.ignorePrivilege = ignorePrivilege;
        if (downloadListener != null) {
            downloader.addListener(downloadListener);
        }
    }

    /**
     * Needs a positive theme id and a network type value of 2, unless the proxy helper reports its
     * proxy on; any other network value with the proxy off returns false.
     */
    public boolean canRequest() {
        if (themeItem.getThemeId() <= 0) {
            if (DebugLog.isDebug()) {
                DebugLog.e("SkinPreUpdateImpl", "SkinPreUpdateImpl.canRequest, illegal theme id.");
            }
            return false;
        }
        int netType = DisplayUtils.getNetworkTypeValue(KGApplication.getContext());
        if ((netType != 2)
                && !UnicomProxyHelper.isUnicomProxyOn()) {
            if (DebugLog.isDebug()) {
                DebugLog.e("SkinPreUpdateImpl", "SkinPreUpdateImpl.canRequest, network not allow. net type:" + netType);
            }
            return false;
        }
        return true;
    }

    /**
     * Checks run in order: a URL must exist (either the package URL or the backup URL is enough),
     * the target file must not exist yet, the network rule from canRequest must pass, and last the
     * privilege rule.
     */
    public boolean canDownload() {
        if (TextUtils.isEmpty(themeItem.getThemePackage()) && TextUtils.isEmpty(themeItem.getBackupDownUrl())) {
            if (DebugLog.isDebug()) {
                DebugLog.e("SkinPreUpdateImpl", "SkinPreUpdateImpl.canDownload, illegal download url.");
            }
            return false;
        }
        if (FileUtils.isFileExist(themeItem.getThemeFilePath())) {
            if (DebugLog.isDebug()) {
                DebugLog.e("SkinPreUpdateImpl", "SkinPreUpdateImpl.canDownload, file downloaded.");
            }
            return false;
        }
        if ((DisplayUtils.getNetworkTypeValue(KGApplication.getContext()) != 2)
                && !UnicomProxyHelper.isUnicomProxyOn()) {
            if (DebugLog.isDebug()) {
                DebugLog.e("SkinPreUpdateImpl", "SkinPreUpdateImpl.canDownload, network not allow.");
            }
            return false;
        }
        // The VIP type is stored as a string; a non-numeric value makes parseInt throw
        // NumberFormatException, so requestAndDownload ends without starting a download.
        int vip = Integer.parseInt(CommonSettingPrefs.getInstance().getLocalVipTypeString());
        // Values 1 to 4 and 6 count as VIP; for example, 5 or 0 gives false.
        boolean isVipAvailable = (vip > 0 && vip < 5) || vip == 6;
        int superVip = CommonSettingPrefs.getInstance().getUserMusicType();
        boolean isSvipAvailable = superVip > 0 && superVip < 5;
        // A theme with neither privilege flag is never denied; a free-privilege theme needs the
        // VIP range, and a VIP-privilege theme needs a music type from 1 to 4.
        boolean denied = (themeItem.isPrivilegeFree() && !isVipAvailable) || (themeItem.isPrivilegeVip() && !isSvipAvailable);

        // ignorePrivilege waives only this step; the URL, existing-file and network checks above
        // still apply.
        if (!this.ignorePrivilege && denied) {
            if (DebugLog.isDebug()) {
                DebugLog.e("SkinPreUpdateImpl", "SkinPreUpdateImpl.canDownload, privilege not allow.");
            }
            return false;
        }
        return true;
    }

    /**
     * @return true - success to invoke request. false - fail.
     */
    @Override
    public boolean requestAndDownload() {
        // Returns false if either gate fails before the download starts.
        if (!canRequest()) {
            return false;
        }
        //step1
        if (DebugLog.isDebug()) {
            DebugLog.e("SkinPreUpdateImpl", "SkinPreUpdateImpl.request, start.");
        }
        // The request object is bound to themeItem, so loading it fills the item in place; the log
        // line and canDownload below read those fields.
        fetchTheme();
        if (DebugLog.isDebug()) {
            DebugLog.e("SkinPreUpdateImpl", "SkinPreUpdateImpl.request, end. info:" + themeItem.toString());
        }
        if (!canDownload()) {
            return false;
        }
        //step2
        if (DebugLog.isDebug()) {
            DebugLog.e("SkinPreUpdateImpl", "SkinPreUpdateImpl.download, start.");
        }
        downloader.download(toDownloadParams(themeItem));
        return true;
    }

    @Override
    public int getProgress() {
        // Keyed by the file path, so it reports progress only for the path the fetched item named.
        return downloader.getProgressStore().getProgress(themeItem.getThemeFilePath());
    }

    @Override
    public void pause() {
        if (downloader != null) {
            downloader.cancelAll();
        }
    }


    private void fetchTheme() {
        (ignorePrivilege ? new ThemeInfoRequest(themeItem) : new ThemeDetailRequest(themeItem)).load();
    }


    @NonNull
    private SkinDownloadTask toDownloadParams(ThemeItem item) {
        // Silent: listeners hear no progress, success or error (the task's notifyListeners flag
        // stays false). The .info JSON is written next to the package when it lands.
        SkinDownloadTask params = new SkinDownloadTask();
        params.setNotifyListeners(false);
        params.setThemeId(item.getThemeId());
        params.setUrl(item.getThemePackage());
        params.setBackupUrl(item.getBackupDownUrl());
        // The same path that canDownload tested for an existing file and that getProgress uses as
        // its key.
        params.setPath(item.getThemeFilePath());
        params.setInfoJson(item.getThemeJson());
        params.setInfoFilePath(item.getInfoFilePath());
        return params;
    }
}
