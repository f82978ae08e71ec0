/*
 * Opens the EQ settings page from a splash screen click and records which EQ entry the splash
 * pointed to. A null splash does nothing.
 */
package com.zaltatro.android.app.eq.utils;

import android.os.Bundle;

import com.zaltatro.android.app.eq.EQSettingFragment;
import com.zaltatro.android.splash.entity.Splash;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.StatisticsTask;

public class EqSplashJumper {
    public static void openEqFromSplash(AbsFrameworkFragment fragment, Splash splash) {
        if (splash == null) {
            return;
        }
        // Jump types 1 and 2 each log an EQ_SPLASH_CLICK statistics event with their own label,
        // and they are the only cases that touch fragment.getActivity(). Any other type logs
        // nothing but still opens the page.
        int eqType = splash.getEqJumpType();
        switch (eqType) {
            case 1:
                BackgroundServiceUtil.trackTask(new StatisticsTask(fragment.getActivity().getBaseContext(), EasyTraceIds.EQ_SPLASH_CLICK, "音效主页", null));
                break;
            case 2:
                BackgroundServiceUtil.trackTask(new StatisticsTask(fragment.getActivity().getBaseContext(), EasyTraceIds.EQ_SPLASH_CLICK, "明星音效", null));
                break;
        }
        Bundle bundle = new Bundle();
        // The raw jump type is passed unchanged as pageindex, so type 2 opens EQSettingFragment
        // with pageindex 2.
        bundle.putInt("pageindex", eqType);
        FragmentLauncher.startFragment(EQSettingFragment.class, bundle, false);
    }
}
