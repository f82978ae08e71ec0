package com.zaltatro.android.app;

import android.app.Activity;

import com.zaltatro.android.app.guide.GuideHelper;
import com.zaltatro.framework.setting.preferences.SettingPreferences;

/**
 * The main screen's first-run tips, shown once booting is done: the tools-entry tip
 * (GuideHelper) until the user has tapped it once.
 */
public class GuideTipsHelper {

    private final Activity activity;

    public GuideTipsHelper(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        if (activity == null || activity.isFinishing() || activity.getWindow() == null) {
            return;
        }
        if (SettingPreferences.getInstance().hasClickGuideTool()) {
            return;
        }
        new GuideHelper(activity.getWindow().getDecorView()).show();
    }
}
