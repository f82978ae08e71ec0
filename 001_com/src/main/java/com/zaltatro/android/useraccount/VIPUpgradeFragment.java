package com.zaltatro.android.useraccount;

import com.zaltatro.framework.musicfees.ui.UserRechargeMonthsSelecteFragment;
import com.zaltatro.viper.R;

/**
 * The upgrade from a music package to VIP: the months of VIP that replace the package, chosen
 * and paid as any VIP purchase.
 */
public class VIPUpgradeFragment extends UserRechargeMonthsSelecteFragment {

    @Override
    protected int getTitleRes() {
        return R.string.user_vip_upgrade_title;
    }
}
