/*
 * The process-wide access point for privacy consent state, kept in the "privacy_policy" shared
 * preferences: the last shown version and a new-install flag.
 */
package com.zaltatro.common.privacy;

import com.zaltatro.common.utils.SharedPrefsHelper;

public class PrivacyPolicyManager {

    /**
     * The holder class loads on the first getInstance call, and JVM class initialization creates
     * the instance once, even across threads.
     */
    private static class InstanceHolder {
        private static final PrivacyPolicyManager INSTANCE = new PrivacyPolicyManager();
    }

    public static PrivacyPolicyManager getInstance() {
        return PrivacyPolicyManager.InstanceHolder.INSTANCE;
    }


    public void setShownVersion(int version) {
        SharedPrefsHelper.getInstance("privacy_policy").putInt("privacy_shown_version", version);
    }

    public void setNewInstallPrevAgree(boolean agree) {
        SharedPrefsHelper.getInstance("privacy_policy").putBoolean("new_install_prev_agree", agree);
    }

    /**
     * Returns true until a value is stored; PrivacyNoticeDialog stores false when the user agrees.
     */
    public boolean isNewInstallPrevAgree() {
        return SharedPrefsHelper.getInstance("privacy_policy").getBoolean("new_install_prev_agree", true);
    }

}
