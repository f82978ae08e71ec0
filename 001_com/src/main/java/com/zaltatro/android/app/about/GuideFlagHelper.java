package com.zaltatro.android.app.about;

import com.zaltatro.common.settings.CommonSettingPrefs;

/**
 * The about page's guide to the privacy policy: its red dot shows until the user has opened the
 * policy once, and stays hidden after that.
 */
public class GuideFlagHelper {

    private static final String KEY_PRIVACY_GUIDE_SHOWN = "about_privacy_policy_guide_shown";

    public static boolean needsGuide() {
        return !CommonSettingPrefs.getInstance().getBoolean(KEY_PRIVACY_GUIDE_SHOWN, false);
    }

    public static void markGuideShown() {
        CommonSettingPrefs.getInstance().putBoolean(KEY_PRIVACY_GUIDE_SHOWN, true);
    }
}
