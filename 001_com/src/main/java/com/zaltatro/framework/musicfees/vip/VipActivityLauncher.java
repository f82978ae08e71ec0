/*
 * Starts the VIP info screen through an implicit intent action, passing the caller's funnel source
 * id in a Bundle. startVipInfoWithTab sets from_type 1 and apm_enter_id 1 and can request the
 * "vip" tab; startVipInfo sets from_type 0 only.
 */
package com.zaltatro.framework.musicfees.vip;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class VipActivityLauncher {
    public static void startVipInfoWithTab(Context context, boolean fromKugouVipTab, int fromType) {
        Intent intent = new Intent("com.zaltatro.viper.action_start_vip_info_activity");
        intent.putExtra("from_type", 1);
        intent.putExtra("apm_enter_id", 1);
        if (fromKugouVipTab) {
            intent.putExtra("tab", "vip");
        }
        // putExtras merges the bundle into the intent's existing extras, so funnel_source_id sits
        // beside from_type and the optional tab.
        Bundle bundle = new Bundle();
        bundle.putInt("funnel_source_id", fromType);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void startVipInfo(Context context, int fromType) {
        Intent intent = new Intent("com.zaltatro.viper.action_start_vip_info_activity");
        intent.putExtra("from_type", 0);
        Bundle bundle = new Bundle();
        bundle.putInt("funnel_source_id", fromType);

        intent.putExtras(bundle);
        context.startActivity(intent);
    }
}
