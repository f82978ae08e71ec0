package com.zaltatro.android.app.eq.privilege;

import com.zaltatro.common.settings.AudioSettingsPreferences;

/**
 * Tells the player page when to tell the user that their HiFi trial ran out: HiFi was switched off
 * because it expired (hifi_expired), and this page has not said so yet.
 */
public class EqPrivilegeManager {

    private boolean shown;

    public boolean shouldShowPrivilegeDialog() {
        if (shown || !AudioSettingsPreferences.getInstance().isHiFiExpired()) {
            return false;
        }
        shown = true;
        return true;
    }
}
