/*
 * Starts the VIP payment page by sending one implicit activity intent, with extras that describe
 * where the user came from. Most public methods fill in defaults and forward to one of a few
 * builders: startVipInfoWithMusicType, startVipInfoWithHashExtContent, startVipInfoWithApmHash,
 * startVipInfoFull or startVipInfoWithCopyrightAndLinks. Those builders map pageName to from_type
 * (0 stays 0, anything else becomes 1) and fromType to recharge_type (0 becomes 2, anything else
 * becomes 1). Every intent carries web_url, read from the listenHifiStaticVipPay config key.
 */
package com.zaltatro.framework.musicfees;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.musicfees.feesmgr.util.FeeLogger;
import com.zaltatro.framework.musicfees.vip2.WalletRechargeLauncher;

/**
 * 用于启动vip信息
 */
public class VipInfoLauncher extends WalletRechargeLauncher {

    /**
     * Forwards with chargeEnter 0 and sourceId 0; the final intent has from_type 0, recharge_type
     * 1 and every other id set to 0.
     */
    public static void startVipInfo(Context context, int pageName, int fromType) {
        startVipInfoWithSourceId(context, pageName, fromType, 0, 0);
    }

    public static void startVipInfoWithFunnel(Context context, int pageName, int fromType,
                                              String funnel_hash, int sourceId) {
        // Only funnel_hash and sourceId are used. The call fixes pageName at 0 and fromType at 1,
        // so the intent has from_type 0, recharge_type 1, and web_url with "?source_id=" plus
        // sourceId appended.
        startVipInfoByHash(context, 0, 1, funnel_hash, sourceId);
    }

    public static void startVipInfoWithEnterId(Context context, int pageName, int fromType, int chargeEnterId) {
        startVipInfoWithSourceId(context, pageName, fromType, chargeEnterId, 0);
    }

    public static void startVipInfoWithFunnelAndEnter(Context context, int pageName, int fromType,
                                                      int chargeEnterId, String funnel_hash, int sourceId) {
        // chargeEnterId is not forwarded, so the result matches startVipInfoWithFunnel for the
        // same hash and sourceId.
        startVipInfoByHash(context, 0, 1, funnel_hash, sourceId);

    }

    /**
     * Whatever pageName and fromType hold, this sends pageName 0 and fromType 1, giving from_type
     * 0 and recharge_type 1. chargeEnter becomes charge_enter_id, and sourceId travels in the
     * other slot, so it ends up as apm_enter_id.
     */
    public static void startVipInfoWithSourceId(Context context, int pageName, int fromType, int chargeEnter, int sourceId) {
        startVipInfoWithPayRefreshSource(context, 0, 1, chargeEnter, 0, sourceId);
    }

    public static void startVipInfoForMusic(Context context, int pageName,
                                            int fromType, String hash, int sourceId) {
        // Same as startVipInfoWithExtContent with no extension content.
        startVipInfoWithExtContent(context, pageName, fromType, hash, sourceId, null);
    }

    /**
     * @param extContent 扩展参数
     */
    public static void startVipInfoWithExtContent(Context context, int pageName,
                                                  int fromType, String hash, int sourceId, String extContent) {
        // fromType 1 builds its own bundle, using the keys recharge, type and rechargeType that
        // the other builders do not set. Any other fromType goes to startVipInfoWithHashExtContent
        // with pageName and fromType both 0, which gives from_type 0 and recharge_type 2.
        if (fromType == 1) {
            Bundle bundle = new Bundle();
            bundle.putString("recharge", "music");
            bundle.putInt("type", pageName);
            bundle.putInt("rechargeType", fromType);
            bundle.putInt("from_type", 0);
            bundle.putInt("funnel_source_id", sourceId);
            bundle.putString("funnel_hash", hash);
            bundle.putString("ext_content", extContent);
            // Here web_url is the bare config value, without the source_id query that
            // startVipInfoWithHashExtContent appends.
            bundle.putString("web_url", ConfigManager2.getInstance().getString(ListenConfigKeys.listenHifiStaticVipPay));
            Intent intent = new Intent("com.zaltatro.viper.action_start_vip_info_activity");
            intent.putExtras(bundle);
            context.startActivity(intent);
        } else {
            startVipInfoWithHashExtContent(context, 0, 0, hash, sourceId, extContent);
        }
    }


    public static void startVipInfoWithApmEnter(Context context, int pageName,
                                                int fromType, int apmEnterId,
                                                String hash, int sourceId) {
        // Same split as startVipInfoWithExtContent, with apm_enter_id in place of ext_content; any
        // other fromType goes to startVipInfoWithApmHash with from_type 0 and recharge_type 2.
        if (fromType == 1) {
            Bundle bundle = new Bundle();
            bundle.putString("recharge", "music");
            bundle.putInt("type", pageName);
            bundle.putInt("rechargeType", fromType);
            bundle.putInt("from_type", 0);
            bundle.putInt("funnel_source_id", sourceId);
            bundle.putString("funnel_hash", hash);
            bundle.putInt("apm_enter_id", apmEnterId);
            bundle.putString("web_url", ConfigManager2.getInstance().getString(ListenConfigKeys.listenHifiStaticVipPay));
            Intent intent = new Intent("com.zaltatro.viper.action_start_vip_info_activity");
            intent.putExtras(bundle);
            context.startActivity(intent);
        } else {
            startVipInfoWithApmHash(context, 0, 0, apmEnterId, hash, sourceId);
        }
    }


    public static void startVipInfoWithHashAndSource(Context context, int fromType,
                                                     String funnel_hash, int sourceId) {
        startVipInfoWithCopyright(context, fromType, funnel_hash, sourceId, false);
    }

    public static void startVipInfoWithCopyright(Context context, int fromType,
                                                 String hash,
                                                 int sourceId, boolean isCopyright) {
        startVipInfoWithCopyrightAndLinks(context, fromType, hash, sourceId, isCopyright, null, null);
    }

    /**
     * @param jumpUrl 跳转的URL
     * @param h5Title 要显示的标题
     */
    public static void startVipInfoWithCopyrightAndLinks(Context context, int fromType,
                                                         String hash, int sourceId, boolean isCopyright,
                                                         String jumpUrl, String h5Title) {
        // fromType is sent as apm_enter_id here and is not mapped to recharge_type; from_type is
        // fixed at 0 and recharge_type at 2.
        Intent intent = new Intent("com.zaltatro.viper.action_start_vip_info_activity");
        intent.putExtra("from_type", 0);
        intent.putExtra("recharge_type", 2);
        intent.putExtra("music_type", 0);
        intent.putExtra("funnel_hash", hash);
        intent.putExtra("funnel_source_id", sourceId);
        intent.putExtra("apm_enter_id", fromType);
        intent.putExtra("pay_refresh", 0);
        // true is sent as 1 and false as 0.
        intent.putExtra("song_copyright_type", isCopyright ? 1 : 0);
        intent.putExtra("jump_url", jumpUrl);
        intent.putExtra("h5_title", h5Title);
        intent.putExtra("web_url", ConfigManager2.getInstance().getString(ListenConfigKeys.listenHifiStaticVipPay));
        context.startActivity(intent);
    }

    /**
     * 展示支付界面
     */
    public static void startVipInfoForType(Context context, int pageName, int fromType) {
        startVipInfoForSource(context, pageName, fromType, 0);
    }


    /**
     * 展示支付界面
     */
    public static void startVipInfoForSource(Context context, int pageName,
                                             int fromType, int sourceId) {
        // sourceId fills the chargeId slot, so it is sent as charge_enter_id. For example, (ctx,
        // 3, 0, 7) gives from_type 1, recharge_type 2, charge_enter_id 7 and apm_enter_id 0.
        startVipInfoWithPayRefreshSource(context, pageName, fromType, sourceId, 0, 0);
    }

    /**
     * 展示支付界面
     */
    public static void startVipInfoWithPayRefresh(Context context, int pageName,
                                                  int fromType, int musicType, int payRefresh) {
        // chargeId and other are both 0, so charge_enter_id and apm_enter_id are sent as 0.
        startVipInfoWithMusicType(context, pageName, fromType, musicType, 0, payRefresh, 0);
    }

    /**
     * 展示支付界面
     */
    public static void startVipInfoByHash(Context context, int pageName,
                                          int fromType, String hash, int sourceId) {
        startVipInfoWithHashExtContent(context, pageName, fromType, hash, sourceId, null);
    }

    /**
     * 展示支付界面
     * 支持携带扩展参数
     *
     * @param extContent 扩展参数
     */
    public static void startVipInfoWithHashExtContent(Context context, int pageName,
                                                      int fromType, String hash, int sourceId, String extContent) {
        Intent intent = new Intent("com.zaltatro.viper.action_start_vip_info_activity");
        // For example, pageName 5 with fromType 0 gives from_type 1 and recharge_type 2.
        intent.putExtra("from_type", pageName == 0 ? 0 : 1);
        intent.putExtra("recharge_type", fromType == 0 ? 2 : 1);
        intent.putExtra("music_type", 0);
        intent.putExtra("pay_refresh", 0);
        intent.putExtra("funnel_hash", hash);
        intent.putExtra("funnel_source_id", sourceId);
        intent.putExtra("ext_content", extContent);
        // For example, sourceId 12 appends "?source_id=12" to the configured URL.
        intent.putExtra("web_url", ConfigManager2.getInstance().getString(ListenConfigKeys.listenHifiStaticVipPay) + "?source_id=" + sourceId);
        context.startActivity(intent);
    }

    /**
     * 展示支付界面
     */
    public static void startVipInfoWithApmHash(Context context, int pageName,
                                               int fromType, int apmEnterId, String hash, int sourceId) {
        Intent intent = new Intent("com.zaltatro.viper.action_start_vip_info_activity");
        intent.putExtra("from_type", pageName == 0 ? 0 : 1);
        intent.putExtra("recharge_type", fromType == 0 ? 2 : 1);
        intent.putExtra("music_type", 0);
        intent.putExtra("pay_refresh", 0);
        // Unlike startVipInfoWithHashExtContent, web_url carries no source_id query and no
        // ext_content is sent.
        intent.putExtra("apm_enter_id", apmEnterId);
        intent.putExtra("funnel_hash", hash);
        intent.putExtra("funnel_source_id", sourceId);
        intent.putExtra("web_url",
                ConfigManager2.getInstance().getString(ListenConfigKeys.listenHifiStaticVipPay));
        context.startActivity(intent);
    }

    /**
     * 展示支付界面
     */
    public static void startVipInfoWithPayRefreshSource(Context context, int pageName,
                                                        int fromType, int chargeId, int payRefresh, int other) {
        // musicType is fixed at 0, and the other arguments keep their order.
        startVipInfoWithMusicType(context, pageName, fromType, 0, chargeId, payRefresh, other);
    }

    /**
     * 展示支付界面
     */
    public static void startVipInfoForSourceType(Context context, int pageName, int fromType) {
        // The arguments shift position. The fixed pageName 1 gives from_type 1 and the fixed
        // fromType 0 gives recharge_type 2, while the caller's pageName becomes apm_enter_id and
        // the caller's fromType becomes funnel_source_id. For example, (ctx, 4, 9) sends
        // apm_enter_id 4 and funnel_source_id 9.
        startVipInfoFull(context, 1, 0, 0, 0, 0, pageName, fromType);
    }

    /**
     * The VIP upgrade page for a music type (5: the music package): the popup's entry type goes
     * as the charge entry and its charge source as the funnel source (startVipInfoFull).
     */
    public static void openVipUpgrade(Context context, int pageName, int fromType, int musicType,
                                      int source, int entryType) {
        // For example, musicType 5, entryType 3 and source 8 give music_type 5, charge_enter_id 3,
        // funnel_source_id 8 and apm_enter_id 0.
        startVipInfoFull(context, pageName, fromType, musicType, entryType, 0, 0, source);
    }

    /**
     * 展示支付界面
     *
     * @param other    附加标记(apm_enter_id)
     * @param sourceId 充值入口(funnel_source_id)
     */
    public static void startVipInfoFull(Context context, int pageName,
                                        int fromType, int musicType, int chargeId,
                                        int payRefresh, int other, int sourceId) {
        // The only builder that sends both charge_enter_id and funnel_source_id.
        Intent intent = new Intent("com.zaltatro.viper.action_start_vip_info_activity");
        intent.putExtra("from_type", pageName == 0 ? 0 : 1);
        intent.putExtra("recharge_type", fromType == 0 ? 2 : 1);
        intent.putExtra("music_type", musicType);
        intent.putExtra("charge_enter_id", chargeId);
        intent.putExtra("pay_refresh", payRefresh);
        intent.putExtra("apm_enter_id", other);
        intent.putExtra("funnel_source_id", sourceId);
        intent.putExtra("web_url", ConfigManager2.getInstance().getString(ListenConfigKeys.listenHifiStaticVipPay));
        context.startActivity(intent);
    }


    /**
     * 展示支付界面
     */
    public static void startVipInfoWithMusicType(Context context, int pageName,
                                                 int fromType, int musicType,
                                                 int chargeId, int payRefresh, int other) {
        // Sends no funnel_hash and no funnel_source_id; startVipInfo, startVipInfoForType and the
        // pay-refresh overloads all end here.
        Intent intent = new Intent("com.zaltatro.viper.action_start_vip_info_activity");
        intent.putExtra("from_type", pageName == 0 ? 0 : 1);
        intent.putExtra("recharge_type", fromType == 0 ? 2 : 1);
        intent.putExtra("music_type", musicType);
        intent.putExtra("charge_enter_id", chargeId);
        intent.putExtra("pay_refresh", payRefresh);
        intent.putExtra("apm_enter_id", other);
        intent.putExtra("web_url", ConfigManager2.getInstance().getString(ListenConfigKeys.listenHifiStaticVipPay));
        context.startActivity(intent);
        // The two log calls run only in debug builds, after the activity has been requested.
        if (DebugLog.isDebug) {
            FeeLogger.log("xtc_count_time");
            FeeLogger.log("xtc_show_time");
        }
    }

    /**
     * 展示支付界面
     *
     * @param tab 支付页tab
     */
    public static void startVipInfoWithTab(Context context, int pageName,
                                           int fromType, int musicType, int chargeId,
                                           int payRefresh, String tab) {
        Intent intent = new Intent("com.zaltatro.viper.action_start_vip_info_activity");
        intent.putExtra("from_type", pageName == 0 ? 0 : 1);
        intent.putExtra("recharge_type", fromType == 0 ? 2 : 1);
        intent.putExtra("music_type", musicType);
        intent.putExtra("charge_enter_id", chargeId);
        intent.putExtra("pay_refresh", payRefresh);
        // Same extras as startVipInfoWithMusicType, except that tab takes the place of
        // apm_enter_id.
        intent.putExtra("tab", tab);
        intent.putExtra("web_url", ConfigManager2.getInstance().getString(ListenConfigKeys.listenHifiStaticVipPay));
        context.startActivity(intent);
    }

    /**
     * 展示支付界面
     *
     * @param orderInfo 订单信息
     */
    public static void startOrderInfo(Context context, String orderInfo) {
        // Null or empty order info launches nothing.
        if (TextUtils.isEmpty(orderInfo)) {
            return;
        }
        Intent intent = new Intent("com.zaltatro.viper.action_start_vip_info_activity");
        // Only this method sends from_type 2, and it uses a fixed funnel source instead of one
        // from the caller.
        intent.putExtra("from_type", 2);
        intent.putExtra("funnel_source_id", 2052);
        intent.putExtra("order_info", orderInfo);
        intent.putExtra("web_url", ConfigManager2.getInstance().getString(ListenConfigKeys.listenHifiStaticVipPay));
        context.startActivity(intent);
    }
}
