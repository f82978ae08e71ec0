/*
 * Routes login, search, VIP and user-center requests: login goes through KGSystemUtil, and the
 * rest go through ServiceRouter by route string, with a Bundle of arguments where one is needed.
 */
package com.zaltatro.android.app;

import android.content.Context;
import android.os.Bundle;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.framework.router.ServiceRouter;

/**
 * 用户中心
 */
public class UserCenterNavigator {

    public static void openLogin(DelegateFragment fragment) {
        KGSystemUtil.startLoginFragment(fragment.getContext(), false, false);
    }

    public static void openSearch(AbsFrameworkFragment fragment) {
        // Navigates with null arguments and true as the third argument.
        ServiceRouter.getInstance().navigate("kugou@common@SearchMainFragment", null, true);
    }

    /**
     * 打开VIP 开通
     */
    public static void openVipInfo(Context ctx) {
        openVipInfoWithChargeId(ctx, 0);
    }

    public static void openVipInfoWithChargeId(Context ctx, int id) {
        Bundle bundle = new Bundle();
        bundle.putInt("charge_enter_id", id);
        // Here charge_enter_id and from_type share one Bundle handed to the router.
        bundle.putInt("from_type", 0);
        ServiceRouter.getInstance().navigate(ctx, "kugou@common@VIPInfoFragment", bundle);
    }

    public static void openOtherUserCenter(DelegateFragment fragment) {
        // A fixed source label for callers that have none of their own.
        openUserCenter(fragment, "其他");
    }

    public static void openUserCenter(AbsFrameworkFragment fragment, String from) {
        // Integer.MIN_VALUE means no tab, because openUserCenterTab adds extra_ucenter_jump_tab
        // only for values above 0.
        openUserCenterTab(fragment, from, Integer.MIN_VALUE);
    }

    /**
     * @param fragment fragment
     * @param from 来源
     * @param jump_tab  "extra_ucenter_jump_tab"，大于0时才传入
     */
    public static void openUserCenterTab(AbsFrameworkFragment fragment, String from, int jump_tab) {
        Bundle data = new Bundle();
        // guest_user_id is set to the logged-in user's own id.
        data.putLong("guest_user_id", UserVipHelper.getLoginUserId());
        data.putString("user_info_source_page", from);
        if (jump_tab > 0) {
            data.putInt("extra_ucenter_jump_tab", jump_tab);
        }
        ServiceRouter.getInstance().navigate("kugou@common@NewestUserCenterMainFragment", data);
    }

}
