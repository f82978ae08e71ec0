package com.zaltatro.android.useraccount.webbridge;

import android.content.Intent;
import android.text.TextUtils;

import com.zaltatro.android.common.delegate.DelegateActivity;
import com.zaltatro.android.useraccount.vippage.VipFelxoWebFragment;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.viper.wxapi.WXPayEntryActivity;

/**
 * The VIP and music package codes that the VIP web page reads, and its pay and report steps.
 */
public class VipTypeHelper {

    /** The user's music package type as last saved (1 to 4 a package, 0 none). */
    public static int getVipTypeCode() {
        return CommonSettingPrefs.getInstance().getUserMusicType();
    }

    /** Without a saved package type: the saved VIP type. */
    public static int getVipTypeFallback() {
        return CommonSettingPrefs.getInstance().getLocalVipType();
    }

    /** Downloads left in the user's package. */
    public static int getRemainCount() {
        return UserVipHelper.getDownloadRemainCount();
    }

    /** Reloads the user's account and VIP state in the background. */
    public static void refresh() {
        UserVipHelper.refresh();
    }

    /** The native VIP data is served while the app has a VIP page configured. */
    public static boolean isVipPageEnabled() {
        return !TextUtils.isEmpty(ConfigManager2.getInstance().getString(ListenConfigKeys.listenHifiStaticVip));
    }

    /**
     * Notes which product the page sent the user to buy: product 0 to 4, renew 1 a one-off
     * purchase, 2 a monthly renewal.
     */
    public static void reportVipAction(VipFelxoWebFragment fragment, int product, int renew) {
        if (DebugLog.isEnabled) {
            DebugLog.i("musicfees", fragment.getClass().getSimpleName() + " recharge product " + product + ", renew " + renew);
        }
    }

    /** Pay type 3: WeChat pay with the page's pay request. */
    public static void startOtherPay(DelegateActivity activity, VipFelxoWebFragment fragment, String key) {
        fragment.resetLoadState();
        Intent intent = new Intent(activity, WXPayEntryActivity.class);
        intent.putExtra(WXPayEntryActivity.KEY_PAY_APP_TYPE, WXPayEntryActivity.PAY_APP_TYPE_KG);
        intent.putExtra(WXPayEntryActivity.KEY_PAY_REQ_JSON_STR, key);
        activity.startActivity(intent);
    }
}
