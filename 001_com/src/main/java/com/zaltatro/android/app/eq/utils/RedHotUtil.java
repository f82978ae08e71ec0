/*
 * Tracks red-dot flags for the EQ UI as bits in two integer preferences. isRedHot, setRedHot and
 * setRedHots read and write the primary store, which defaults to 0 so that no flag is set.
 * isRedHotSecondary and the clear methods use the secondary store, which defaults to -1, so every
 * positive flag reads as set until it is cleared.
 */
package com.zaltatro.android.app.eq.utils;

import com.zaltatro.framework.setting.preferences.SettingPreferences;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class RedHotUtil {
    @Retention(RetentionPolicy.SOURCE)
    public @interface RedHotSource {
    }
    public static boolean isRedHot(@RedHotSource int flag) {
        return (SettingPreferences.getInstance().getEqRedHot(0) & flag) > 0;
    }

    public static void setRedHot(@RedHotSource int flag, boolean on) {
        setRedHots(new int[]{flag}, on);
    }

    public static void setRedHots(@RedHotSource int[] flags, boolean on) {
        SettingPreferences settingPreferences = SettingPreferences.getInstance();
        // Read, modify and write are separate preference calls. Example: state 0b0101 with flag
        // 0b0010 and on=true stores 0b0111, and with on=false it stores 0b0101 again.
        int stateFlag = settingPreferences.getEqRedHot(0);
        if (on) {
            for (int flag : flags) {
                stateFlag = stateFlag | flag;
            }
        } else {
            for (int flag : flags) {
                stateFlag = stateFlag & ~flag;
            }
        }
        SettingPreferences.getInstance().setEqRedHot(stateFlag);
    }
    public static boolean isRedHotSecondary(@RedHotSource int flag) {
        return (SettingPreferences.getInstance().getEqNewbieRedHot(-1) & flag) > 0;
    }

    public static void clearRedHot(@RedHotSource int flag) {
        clearRedHots(new int[]{flag});
    }

    public static void clearRedHots(@RedHotSource int[] flags) {
        // Only clearing is offered here. On a never-written store of -1, clearing 0b0001 stores
        // -2, and every other bit stays set.
        int stateFlag = SettingPreferences.getInstance().getEqNewbieRedHot(-1);
        for (int flag : flags) {
            stateFlag = stateFlag & ~flag;
        }
        SettingPreferences.getInstance().setEqNewbieRedHot(stateFlag);
    }

}
