package com.zaltatro.android.cpm;

import com.zaltatro.android.app.ActivityNavigator;
import com.zaltatro.android.cpm.model.FXCommonCPMModel;
import com.zaltatro.fanxing.navigation.NavigationFragment;

/**
 * Where a tap on the pushed ad popup's button leads, by the ad's jump type: 3 is the monthly
 * traffic package page. The reply carries no other target (no address or room), so the other jump
 * types lead nowhere in this build: the ad service is a plain stand-in's.
 */
public class AdNavigator {

    public static void jump(NavigationFragment fragment, FXCommonCPMModel model) {
        if (fragment == null || model == null) return;
        int jumpType;
        try {
            jumpType = Integer.parseInt(model.getJump_type());
        } catch (NumberFormatException e) {
            return;
        }
        if (jumpType == 3) {
            ActivityNavigator.openMonthlyTrafficDefault(fragment.getContext());
        }
    }
}
