package com.zaltatro.android.app;

import android.app.Activity;

import com.zaltatro.common.base.AbsFrameworkFragment;

/**
 * The pages that the H5 command 304 ("tab") opens through the app's modules. The sound-effect page
 * (tab 20, and tab 30 for the car effects) is the EQ settings page that ActivityNavigator opens.
 */
public class FmModuleHelper {

    private FmModuleHelper() {
    }

    /** The sound-effect page, opened from the given source; see ActivityNavigator.openEqSettingsFromSource. */
    public static void openSoundEffect(AbsFrameworkFragment fragment, int source, boolean isRefreshFromRecent, boolean isNeedJudge) {
        ActivityNavigator.openEqSettingsFromSource(fragment, source, isRefreshFromRecent, isNeedJudge);
    }

    /** The sound-effect page on the given page index ("pageindex"); see ActivityNavigator.openEqSettings. */
    public static void openSoundEffectWithMode(AbsFrameworkFragment fragment, int source, int pageIndex, boolean isRefreshFromRecent, boolean isNeedJudge) {
        ActivityNavigator.openEqSettings(fragment, source, pageIndex, isRefreshFromRecent, isNeedJudge);
    }

    /** H5 tab 15: no page known for H5 tab 15, so nothing opens, as for a tab the chain does not know. */
    public static void openTab15(Activity activity) {
    }

    /** H5 tab 16: no page known for H5 tab 16, so nothing opens, as for a tab the chain does not know. */
    public static void openTab16(AbsFrameworkFragment fragment) {
    }

    /** H5 tab 18: no page known for H5 tab 18, so nothing opens, as for a tab the chain does not know. */
    public static void openTab18(Activity activity) {
    }

    /** H5 tab 19: no page known for H5 tab 19, so nothing opens, as for a tab the chain does not know. */
    public static void openTab19(Activity activity) {
    }

    /** H5 tab 21: no page known for H5 tab 21, so nothing opens, as for a tab the chain does not know. */
    public static void openTab21(Activity activity) {
    }

    /** H5 tab 23: no page known for H5 tab 23, so nothing opens, as for a tab the chain does not know. */
    public static void openTab23(Activity activity) {
    }
}
