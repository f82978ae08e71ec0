/*
 * Decides whether a tip dialog may be shown and shows it, keeping the last show time in
 * AudioSettingsPreferences under one key. canShowTip refuses in young mode, within the configured
 * interval since the last show, or when the tip directory or tip info is missing. showTip builds
 * FxTipDialog from the tip info, sends a trace event and stores the current time, which
 * wasShownRecently reads on the next check.
 */
package com.zaltatro.android.netmusic.search.ad;

import android.app.Activity;
import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.app.dialog.FxTipDialog;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.statistics.easytrace.CommonEasyTraceIds;
import com.zaltatro.common.utils.AppPackageNames;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.io.File;

/**
 * 提示弹窗的显示控制逻辑
 */
public class FxTipPresenter {

    private final String showTimeKey = "FxTipPresenter__LATEST_SHOW_TIME";

    /**
     * 是否可以显示提示
     *
     * @return true可以 false不可以
     */
    public boolean canShowTip() {
        if (com.zaltatro.common.youngmode.YoungModeManager.isYoungModeActive()) {
            return false;
        }
        if (wasShownRecently()) {
            return false;
        }
        File dir = new File(AppPackageNames.FX_TIP_DIR);
        AppPackageNames.FxTipInfo info = AppPackageNames.getFxTipInfo();
        return dir.exists() && info != null;
    }

    /**
     * 近期是否已显示过，超过指定天数的距离上次显示时间可以显示
     *
     * @return true最近显示过 false未显示过
     */
    private boolean wasShownRecently() {
        // The default of 0 means the tip was never shown: the gap from the epoch is far beyond any
        // interval, so the result is false.
        long lastShowTime = AudioSettingsPreferences.getInstance().getLong(showTimeKey, 0L);

        int intervalDays = ConfigManager2.getInstance()
                .getInt(AppConfigKeys.LISTEN_OTHERPARAM_FX_TIP_INTERVAL_DAYS, 30);
        // A zero or negative config value falls back to 30 days.
        if (intervalDays <= 0) {
            intervalDays = 30;
        }

        // The long factor keeps the product from int overflow; with 30 days the window is
        // 2,592,000,000 ms. Math.abs also treats a stored time in the future, such as after the
        // clock moves back, as recent while it is within the window.
        return Math.abs(System.currentTimeMillis() - lastShowTime) < intervalDays * (24 * 60 * 60 * 1000L);
    }

    /**
     * 显示提示
     *
     * @param activity 用于构造dialog
     */
    public void showTip(Activity activity) {
        AppPackageNames.FxTipInfo info = AppPackageNames.getFxTipInfo();
        // Title and content must both be non-empty; otherwise nothing is shown and the show time
        // is not written, so a later call can try again.
        if (info == null
                || TextUtils.isEmpty(info.getTitle())
                || TextUtils.isEmpty(info.getContent())) {
            return;
        }

        FxTipDialog dialog = new FxTipDialog(activity, info);
        dialog.show();
        // 记录弹窗上报
        BackgroundServiceUtil.trackTask(new EasyTraceTask(activity, CommonEasyTraceIds.FX_TIP_SHOW));
        // 记录显示时间
        AudioSettingsPreferences.getInstance().putLong(showTimeKey, System.currentTimeMillis());
    }
}
