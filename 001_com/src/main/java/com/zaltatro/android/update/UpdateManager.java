/*
 * A single process-wide holder for update state and the decision to show the update dialog.
 * showUpdateDialog builds an UpdateDialog from an UpdateInfo when forced or when
 * shouldPromptUpdate allows, and sets UPDATE_DIALOG_SHOWN to match. shouldPromptUpdate combines
 * the remote UPDATE_INTERVAL setting, the info's alert mode, the last pop date written by
 * UpdateDialog and the install date. The remaining methods keep the APK hash, pending info and
 * installing state in fields, and install records in the "kg_update_info" preferences.
 */
package com.zaltatro.android.update;

import android.app.Activity;
import android.content.DialogInterface;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.dialog.control.DialogControl;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.utils.DateFormatUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.GlobalFlagKeys;
import com.zaltatro.common.utils.GlobalFlags;
import com.zaltatro.common.utils.SharedPrefsHelper;
import com.zaltatro.framework.setting.preferences.SettingPreferences;
import com.zaltatro.viper.config.SafeConfigHolder;

import java.util.concurrent.TimeUnit;

public class UpdateManager {

    /**
     * volatile, so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile UpdateManager instance = null;

    private String apkHash = null;

    private UpdateInfo updateInfo = null;
    private boolean installing = false;

    public static String getApkPath() {
        // Every download targets the same fixed file name in the common download directory.
        return CommonConstants.DOWNLOAD_DIR + "VIPER_HiFi.apk";
    }

    public static String getChannelId() {
        // Without the UPDATE_PLAT flag a fixed channel id is returned; otherwise the app's own
        // channel id.
        if (SafeConfigHolder.getSafeConfig().isFlagAbsent("UPDATE_PLAT")) {
            return "2590";
        }
        else {
            return DisplayUtils.getChannelId(KGCommonApplication.getContext());
        }
    }

    public static UpdateManager getInstance() {
        if (instance == null) {
            synchronized (UpdateManager.class) {
                if(instance == null) {
                    instance = new UpdateManager();
                }
            }
        }
        return instance;
    }

    public void setApkHash(String apkHash) {
        this.apkHash = apkHash;
    }

    public boolean isInstalling() {
        return installing;
    }

    public void setInstalling(boolean installing) {
        this.installing = installing;
    }

    public void setUpdateInfo(UpdateInfo updateInfo) {
        this.updateInfo = updateInfo;
    }

    public void showUpdateDialog(Activity activity, final UpdateInfo updateInfo, boolean force) {
        // force skips shouldPromptUpdate entirely. UserVipHelper's showing flag waits for onShow,
        // while UPDATE_DIALOG_SHOWN is set as soon as the show is requested.
        if (force || shouldPromptUpdate(updateInfo)) {
            DialogControl dialog;

            // Forced updates open in alert mode 2, which the dialog treats as blocking; all others
            // open in mode 1.
            dialog = new UpdateDialog(
                    activity,
                    updateInfo.getTitle(),
                    updateInfo.getApkHash(),
                    updateInfo.getUrl(),
                    getApkPath(),
                    updateInfo.getContent(),
                    updateInfo.isForceUpdate() ? 2 : 1,
                    updateInfo.isPatchUpdate(),
                    updateInfo.getPatchUrl(),
                    updateInfo.getPatchHash(),
                    updateInfo.isGray(),
                    updateInfo.getPopPageId(),
                    updateInfo.getVersion(),
                    updateInfo.getToastTitle()
            );

            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    UserVipHelper.setUpdateDialogShowing(true);
                }
            });

            dialog.requestShow();

            GlobalFlags.set(GlobalFlagKeys.UPDATE_DIALOG_SHOWN, true);

        } else {
            GlobalFlags.set(GlobalFlagKeys.UPDATE_DIALOG_SHOWN, false);
        }
    }

    /**
     * Forced updates always pass. UPDATE_INTERVAL -1 never prompts, -2 always prompts, and a
     * positive value is a wait in seconds. 0 defers to the alert mode: NORMAL prompts at once and
     * INTERVAL_DAYS waits getInterval days. Any other setting, such as -3, or an unknown alert
     * mode keeps the 5-day default.
     */
    private boolean shouldPromptUpdate(UpdateInfo updateInfo) {
        if (updateInfo.isForceUpdate()) return true;

        int interval = ConfigManager2.getInstance().getInt(UpdateConfigKeys.UPDATE_INTERVAL, 0);
        long days5 = TimeUnit.DAYS.toMillis(5);
        long outOfInstallLimitationInterval = days5;

        if (interval == -1) {
            return false;
        }
        else if(interval == -2) {
            return true;
        }
        else if(interval > 0) {
            // Example: 3600 gives 3,600,000 ms, one hour; the long multiplier keeps large second
            // counts from overflowing int.
            outOfInstallLimitationInterval = interval * 1000L;
        }
        else if(interval == 0) {
            int alertMode = updateInfo.getAlertMode();
            if (alertMode == AlertMode.NORMAL) {
                return true;
            }
            else if(AlertMode.INTERVAL_DAYS == alertMode) {
                // Days become milliseconds, for example 3 days gives 259,200,000.
                outOfInstallLimitationInterval = updateInfo.getInterval()
                        * TimeUnit.DAYS.toMillis(1);
            }
        }

        if (DebugLog.isDebug) DebugLog.e("kgUpdateManager", "update dialog prompt interval: " + outOfInstallLimitationInterval);

        long prevPopTimeMillis = SettingPreferences.getInstance().getDialogUpdatePopDate();
        long now = System.currentTimeMillis();

        // 距离上次弹窗未超过间隔，不弹
        boolean outOfPopInterval;
        long popInterval = now - prevPopTimeMillis;
        // Only a last pop within the interval blocks the prompt. For example, with 5 days, a pop 2
        // days ago blocks it, while a date of 0, as mode 2 writes, or one in the future lets it
        // through.
        if ((popInterval > 0 && popInterval <= outOfInstallLimitationInterval)) {
            outOfPopInterval = false;
        } else {
            outOfPopInterval = true;
        }

        // 安装时间距离现在未超过间隔，不弹
        long installTimeMillis = SettingPreferences.getInstance().getInstallDate();
        long installInterval = now - installTimeMillis;
        boolean outOfInstallLimitation;
        // The same window applies to the install date: an install more recent than the interval
        // also blocks the prompt.
        if (installInterval > 0 && installInterval <= outOfInstallLimitationInterval) {
            outOfInstallLimitation = false;
        } else {
            outOfInstallLimitation = true;
        }

        if (DebugLog.isDebug) DebugLog.e("kgUpdateManager", "outOfPopInterval=" + outOfInstallLimitationInterval + " prevPopTimeMillis=" + prevPopTimeMillis + "," + DateFormatUtils.formatTime(prevPopTimeMillis)
                + "outOfInstallLimitation=" + outOfInstallLimitation + ",installTimeMillis=" + installTimeMillis + "," + DateFormatUtils.formatTime(installTimeMillis));
        // Both the pop date and the install date must lie outside the window for the prompt to
        // show.
        if (!outOfPopInterval || !outOfInstallLimitation) return false;

        return true;
    }

    /**
     * Keeps the path of a downloaded update whose installer was started while the app was in the
     * background, in the same "kg_update_info" preferences, so the install can be offered again.
     */
    public void setPendingInstallPath(String apkPath) {
        SharedPrefsHelper.getInstance("kg_update_info").putString("pending_install_path", apkPath);
    }

    /**
     * Both values go to the same preferences file as the pending install path, replacing any
     * earlier record.
     */
    public void recordInstallClick(String apkHash, int versionCode) {
        SharedPrefsHelper.getInstance("kg_update_info").putString("apk_hash", apkHash);
        SharedPrefsHelper.getInstance("kg_update_info").putInt("version_code", versionCode);
        if (DebugLog.isDebug) DebugLog.d("kgUpdateManager", "点击安装记录信息：apkhash=" + apkHash + ", versionCode=" + String.valueOf(versionCode));
    }

}
