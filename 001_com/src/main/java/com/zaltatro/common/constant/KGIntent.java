/*
 * An Intent whose constructors can restrict delivery to the package from
 * KGCommonApplication.getAppPackageName. The no-argument and class-based constructors always call
 * setPackage, while the action constructor does so only for actions containing a fixed substring.
 * The static action strings are prefixed with the context's package name.
 */
package com.zaltatro.common.constant;

import android.content.Context;
import android.content.Intent;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.StringUtils;

public class KGIntent extends Intent {
    /**
     * Built from the application context when the class is initialized, so that context must
     * already exist before KGIntent is first used.
     */
    public final static String exitAppWithOutsideEvent = KGCommonApplication.getContext().getPackageName() + ".exit_app_with_outside_event";
    public final static String exitAppWithSupportEvent = KGCommonApplication.getContext().getPackageName() + ".exit_app_with_support_event";
    public static final String sleepModeDialogAction = KGCommonApplication.getContext().getPackageName() + ".android.sleep_mode_dialog";
    public static final String runnerBpm90ChangedAction = KGCommonApplication.getContext().getPackageName() + ".action_runner_bpm_90_changed";
    public static final String closeSleepModeDialogAction = KGCommonApplication.getContext().getPackageName() + ".android.close_sleep_mode_dialog";

    public KGIntent() {
        super();
        this.setPackage(KGCommonApplication.getAppPackageName());
    }

    public KGIntent(String action) {
        super(action);
        ensureKugouPackage(action);
    }

    public KGIntent(Context packageContext, Class<?> cls) {
        super(packageContext, cls);
        this.setPackage(KGCommonApplication.getAppPackageName());
    }

    /**
     * A null or empty action, or one without the substring, leaves the package unset, so the
     * intent can resolve to other apps.
     */
    private void ensureKugouPackage(String action) {
        if (!StringUtils.isEmpty(action)) {
            if (action.contains("kugou")) {
                this.setPackage(KGCommonApplication.getAppPackageName());
            }
        }
    }

}
