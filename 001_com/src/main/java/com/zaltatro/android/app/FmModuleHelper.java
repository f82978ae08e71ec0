package com.zaltatro.android.app;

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
}
