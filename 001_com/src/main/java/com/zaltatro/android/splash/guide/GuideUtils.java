/*
 * Returns true only when all three guide-click flags in SettingPreferences are set, reading them
 * in order and stopping at the first one that is unset.
 */
package com.zaltatro.android.splash.guide;

import com.zaltatro.framework.setting.preferences.SettingPreferences;

public class GuideUtils {
    public static boolean shouldShowGuide(){
        SettingPreferences settingPreferences = SettingPreferences.getInstance();
        return settingPreferences.hasClickGuideEFm()
                && settingPreferences.hasClickGuideILike()
                && settingPreferences.hasClickGuidePersonalFm();
    }
}
