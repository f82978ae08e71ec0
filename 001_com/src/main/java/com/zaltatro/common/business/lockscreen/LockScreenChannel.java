/*
 * Works out whether a lock screen channel applies on MIUI or on Huawei, running each check once
 * and caching the answer in static flags. The MIUI check needs a system version of V6 to V9 and a
 * channel id equal to a string resource; the Huawei check needs a channel match plus device
 * support reported by DisplayUtils. isMiuiVersion and isMiuiLockScreenEnabled run the MIUI check
 * first if it has not yet run.
 */
package com.zaltatro.common.business.lockscreen;

import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.utils.DisplayUtils;

public class LockScreenChannel {
    private static boolean isLockScreenChannel;
    private static boolean miuiVersion;
    private static boolean miuiLockScreen;
    private static boolean huaweiChecked;
    private static boolean huaweiLockScreen;

    public static boolean isLockScreenChannel() {
        return isMiuiLockScreenChannel() || isHuaweiLockScreenChannel();
    }

    /**
     * Exact match only: "V9" passes, while "V10" or "v8" returns false.
     */
    private static boolean checkMiuiVersion() {
        String version = DisplayUtils.getMiuiVersion();
        return version.equals("V6") || version.equals("V7") || version.equals("V8") || version.equals("V9");
    }

    public static boolean isMiuiVersion(){
        if (!miuiVersion) {
            isMiuiLockScreenChannel();
        }

        return isLockScreenChannel;
    }

    public static boolean isMiuiLockScreenEnabled() {
        if (!miuiVersion) {
            isMiuiLockScreenChannel();
        }
        return miuiLockScreen && !AudioSettingsPreferences.getInstance().isLockScreen();
    }

    public static boolean isMiuiLockScreenChannel() {
        if (!miuiVersion) {
            String channel = DisplayUtils.getChannelId(KGCommonApplication.getContext());
            isLockScreenChannel = checkMiuiVersion();
            // miuiLockScreen needs both a V6 to V9 version and the matching channel; a V8 device
            // with another channel leaves it false.
            if (isLockScreenChannel && channel.equals(KGCommonApplication.getContext().getString(ResourceIds.StringRes2.miui_lockscreen_channel))) {
                miuiLockScreen = true;
            }
            miuiVersion = true;
        }

        return miuiLockScreen;
    }

    public static boolean isHuaweiLockScreenChannel() {
        if (!huaweiChecked) {
            String channel = DisplayUtils.getChannelId(KGCommonApplication.getContext());
            try {
                // An exception here leaves huaweiLockScreen false, and because huaweiChecked is
                // still set, that false is cached.
                if (channel.equals(KGCommonApplication.getContext().getString(ResourceIds.StringRes2.huawei_lockscreen_channel))
                        && DisplayUtils.isHuaweiLockScreenSupported()) {
                    huaweiLockScreen = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            huaweiChecked = true;
        }

        return huaweiLockScreen;
    }
}
