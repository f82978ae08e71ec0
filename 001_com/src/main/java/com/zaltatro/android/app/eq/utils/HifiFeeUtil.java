/*
 * Decides whether HiFi sound may be used and turns it on automatically when allowed. A fee status
 * comes from config, defaulting to 2, and is cached in a static field. Status 0 means free use,
 * and other statuses require a valid VIP plus either a privilege or a matching VIP type.
 * tryActivateHifi combines these checks with user settings, then resets the surround, bass and
 * effect settings before enabling HiFi and notifying listeners.
 */
package com.zaltatro.android.app.eq.utils;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.app.eq.EQFunctionUtil;
import com.zaltatro.android.app.eq.EqManager;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.useraccount.privilege.PrivilegeManager;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

public class HifiFeeUtil {
    public static int getHifiFeeStatus() {
        // -1 is the cached "not read yet" marker. The first call reads config, with 2 used when
        // the key is missing, and later calls reuse that value until invalidateHifiFeeStatus or
        // refreshHifiFeeStatus changes it.
        if(hifiFeeStatus == -1){
            hifiFeeStatus = ConfigManager2.getInstance().getInt(AppConfigKeys.LISTEN_SWITCHPARAM_HIFI_SOUND_EFFECT_PAY, 2);
        }
        return hifiFeeStatus;
    }

    static int hifiFeeStatus = -1;

    public static void refreshHifiFeeStatus() {
        // Unlike getHifiFeeStatus, this always rereads config, so the cache follows the current
        // config even if it was already loaded.
        int newHifiFeeStatus = ConfigManager2.getInstance().getInt(AppConfigKeys.LISTEN_SWITCHPARAM_HIFI_SOUND_EFFECT_PAY, 2);
        if(DebugLog.isDebug){
            DebugLog.error("hifi-log", "更新 config了--feeStatus:"+hifiFeeStatus+"newHifiFeeStatus:"+newHifiFeeStatus);
        }
        if(hifiFeeStatus!=newHifiFeeStatus){
                hifiFeeStatus = newHifiFeeStatus;
        }
    }

    public static void invalidateHifiFeeStatus(){
        hifiFeeStatus = -1;
    }

    public static void tryActivateHifi() {
        // Activation needs all of these: the HiFi switch on, HiFi not closed by the user, some EQ
        // open, a non-zero fee status that canUseHifi accepts, the EQ not changed by the user, and
        // getInt70() equal to 0.
        if (EqManager.isHifiSwitchOn() && !AudioSettingsPreferences.getInstance().isHifiClosedByUser()
                && AudioSettingsPreferences.getInstance().isAnyEqOpen() && !isFeeFree() && canUseHifi()
                && !AudioSettingsPreferences.getInstance().isEqChangedByUser() && UserVipHelper.getInt70() == 0) {
            // Surround and bass are switched off, and the effect is reset to mode 0, preset 0 and
            // level 50, before HiFi is enabled. The custom viper name, EQ params and selection are
            // then cleared or set to -9, and listeners are notified last.
            PlaybackServiceUtil.setSurroundEnabled(false);
            AudioSettingsPreferences.getInstance().setBassEnabled(false);
            applyPlaybackSettings(0, 0, 50);
            PlaybackServiceUtil.removeByIndexes(EqManager.ZERO_EQ_VALUES);
            AudioSettingsPreferences.getInstance().setHifiEnabled(true);
            EqManager.loadViperMode(-9);
            UserVipHelper.setInt70(0);
            AudioSettingsPreferences.getInstance().setEqCustomViperName("");
            AudioSettingsPreferences.getInstance().setEqParams("");
            AudioSettingsPreferences.getInstance().setViperEqSelect(-9);
            EQFunctionUtil.notifyEQChange(0,true,false,-3);

        }
    }

    /**
     * The same three values go both to the playback service and to EqManager's band settings, in
     * the pairs mode to A, preset to B and strength to C.
     */
    private static void applyPlaybackSettings(int mode, int preset, int eqStrength) {
        PlaybackServiceUtil.setEffectMode(mode);
        PlaybackServiceUtil.setEffectPreset(preset);
        PlaybackServiceUtil.setEffectLevel(eqStrength);
        EqManager.setBandSettingA(KGApplication.getContext(), mode);
        EqManager.setBandSettingB(KGApplication.getContext(), preset);
        EqManager.setBandSettingC(KGApplication.getContext(), eqStrength);
    }

    public static boolean isFeeFree() {
        return (getHifiFeeStatus()) == 0;
    }

    public static boolean canUseHifi() {
        // Example: fee status 1 with a valid VIP but no privilege and no isVip6 gives flag 11 and
        // returns false. Fee status 0 returns true without any VIP check.
        int feeStatus = getHifiFeeStatus();
        if (feeStatus == 0) {
            return true;
        } else {
            boolean isKugouVip = UserVipHelper.isVipValid();
            if (!isKugouVip) {
                return false;
            } else {
                int flag = checkHifiPrivilege(feeStatus);
                if (flag == 10) {
                    return true;
                } else if (flag == 11) {
                    return false;
                } else {
                    return flag != 12;
                }
            }
        }
    }

    /**
     * Returns 10 when HiFi may be used, 11 or 12 when the VIP type required by the fee status is missing.
     */
    public static int checkHifiPrivilege(int feeStatus) {
        if (feeStatus == 0) {
            return 10;
        } else {
            // A privilege grants 10 whatever the fee status. Without one, status 1 requires
            // isVip6, and status 2 or any other value requires a music package.
            if (PrivilegeManager.getInstance().hasPrivilege()) {
                if (DebugLog.isDebug) {
                    DebugLog.error("hifi_privilege", "checkUserHIFIPrivilege 当前有特权");
                }

                return 10;
            } else {
                switch (feeStatus) {
                    case 1:
                        if (!UserVipHelper.isVip6()) {
                            return 11;
                        }
                        break;
                    case 2:
                    default:
                        if (!UserVipHelper.isMusicPackageUser()) {
                            return 12;
                        }
                }

                return 10;
            }
        }
    }
}
