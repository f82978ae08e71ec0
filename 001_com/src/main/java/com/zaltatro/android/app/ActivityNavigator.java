/*
 * Static helpers that open screens across the app, each by building an Intent or a fragment start,
 * packing the extras the target reads and launching it from the given Context or fragment. The VIP
 * helpers differ only in which keys they send: from_type, recharge_type, charge and APM entry ids,
 * and funnel source and hash. Monthly-traffic entry is routed by SIM type, by whether the call
 * came from the listen slide, and by network type, and falls back to a MessageDialog when the card
 * is not supported. The two static dialog fields are shared across calls, so a dialog still on
 * screen is dismissed before a new one replaces it. Other helpers check a remote config switch, or
 * load a plugin module, before opening a fragment.
 */
package com.zaltatro.android.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.app.eq.EQSettingFragment;
import com.zaltatro.android.app.sleepcountdown.MusicAlarmFragment;
import com.zaltatro.android.app.userfeedback.FeedBackFragment;
import com.zaltatro.android.audioidentify.ViperAudioIdentifyFragment;
import com.zaltatro.android.audioidentify.apm.StatReporter;
import com.zaltatro.android.chinanet.NewMonthlyChinaNetActivity;
import com.zaltatro.android.monthlyproxy.MonthlyProxyMainActivity;
import com.zaltatro.android.mediatransfer.aptransfer.fragment.WifiTransferSelectFragment;
import com.zaltatro.android.netmusic.bills.SpecialDetailFragment;
import com.zaltatro.android.netmusic.bills.classfication.AlbumDetailFragment;
import com.zaltatro.android.setting.activity.MoreFragment;
import com.zaltatro.android.setting.bootsound.activity.BootSoundsSettingActivity;
import com.zaltatro.hw.app.usercenter.HiFiVipInfoActivity;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.business.chinanet.prefs.ChinaNetProxyPreferences;
import com.zaltatro.common.business.unicom.UnicomSettings;
import com.zaltatro.common.business.chinanet.TrafficStatsReport;
import com.zaltatro.common.business.unicom.config.PeriodUtils;
import com.zaltatro.common.business.unicom.config.UnicomNetworkType;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.diagnostic.FmModuleLoader;
import com.zaltatro.common.diagnostic.PluginModule;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.statistics.StatisticsDispatcher;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.x86so.X86SoHelper;
import com.zaltatro.framework.musicfees.ui.WalletRechargeActivity;
import com.zaltatro.framework.statistics.kpi.AudioIdentifyKpiTask;
import com.zaltatro.hw.app.eq.ViperEQCustomActivity;
import com.zaltatro.viper.R;

/**
 * ActivityNavigator——页面跳转逻辑
 *
 */
public class ActivityNavigator {

    /**
     * Feedback is the one helper here that opens its screen with canSwipe false; enter_from is set
     * to the home-page label.
     */
    public static void openFeedback(Context ctx) {
        Intent intent = new Intent(ctx, FeedBackFragment.class);
        intent.putExtra("canSwipe", false);
        intent.putExtra("enter_from", "首页");
        ctx.startActivity(intent);
    }

    public static void openWalletRecharge(Context ctx) {
        Intent intent = new Intent(ctx, WalletRechargeActivity.class);
        ctx.startActivity(intent);
    }

    /**
     * 打开VIP 开通
     */
    public static void openVipInfo(Context ctx) {
        // Passes 0 for both ids, so the VIP page gets a bundle with charge_enter_id and
        // apm_enter_id both set to 0, not one with no ids at all.
        openVipInfoWithEnter(ctx, 0, 0);
    }

    /**
     * from_type goes in as a plain extra, and the two ids go in through a Bundle merged by
     * putExtras; all of them end up in the same extras the activity reads.
     */
    public static void openVipInfoWithEnter(Context ctx, int chargeId, int apmEnterId) {
        Intent intent = new Intent(ctx, HiFiVipInfoActivity.class);
        intent.putExtra("from_type", 0);
        Bundle bundle = new Bundle();
        bundle.putInt("apm_enter_id", apmEnterId);
        bundle.putInt("charge_enter_id", chargeId);
        intent.putExtras(bundle);
        ctx.startActivity(intent);
    }

    /**
     * 带转化漏斗的跳转
     *
     * @param ctx
     * @param enterId
     * @param hashValue
     * @param resId
     */
    public static void openVipInfoWithFunnel(Context ctx, int enterId, String hashValue, int resId) {
        // Same layout as openVipInfoWithEnter, but it carries funnel_source_id and funnel_hash in
        // place of charge_enter_id.
        Intent intent = new Intent(ctx, HiFiVipInfoActivity.class);
        intent.putExtra("from_type", 0);
        Bundle bundle = new Bundle();
        bundle.putInt("apm_enter_id", enterId);
        bundle.putInt("funnel_source_id", resId);
        bundle.putString("funnel_hash", hashValue);
        intent.putExtras(bundle);
        ctx.startActivity(intent);

    }

    /**
     * Opens the purchase of the higher tier that privilege-2 skins ask for (the music package, as
     * the skin preview tells): the VIP page, where it is sold.
     */
    public static void openSuperVipPurchase(Context ctx) {
        // The Intent sent here is identical to the one openVipInfo sends: from_type 0 with both
        // ids 0.
        openVipInfo(ctx);
    }

    /**
     * Adds recharge_type 2 on top of from_type 0 and sends no entry or funnel ids.
     */
    public static void openVipRecharge(Context ctx) {
        Intent intent = new Intent(ctx, HiFiVipInfoActivity.class);
        intent.putExtra("from_type", 0);
        intent.putExtra("recharge_type", 2);
        ctx.startActivity(intent);
    }

    /**
     * Differs from openVipRecharge only in from_type 1 instead of 0 and an added funnel_source_id.
     */
    public static void openVipRechargeWithFunnel(Context ctx, int resId) {
        Intent intent = new Intent(ctx, HiFiVipInfoActivity.class);
        intent.putExtra("from_type", 1);
        intent.putExtra("recharge_type", 2);
        intent.putExtra("funnel_source_id", resId);
        ctx.startActivity(intent);
    }

    /**
     * The dialogs last shown by openMonthlyTraffic for the not-supported cases. They are static so
     * that a later call can dismiss one still showing before building its replacement.
     */
    public static MessageDialog trafficDialog, chinaNetDialog;

    /**
     * 开通流量包入口
     *
     * @param simTyp     sim卡情况
     * @param ctx        context
     * @param sourcePage 来源页面
     */
    public static void openMonthlyTraffic(String simTyp, Context ctx, String sourcePage, boolean fromSlide) {
        // There are three outcomes by SIM type: the first branch, a second branch that checks for
        // 4G and is taken only when the config switch reads "1", and a catch-all that explains the
        // card is not supported. In the first two branches a call from the listen slide can be
        // redirected to the monthly web page.
        if (PeriodUtils.isUnicomSim(simTyp)) {
            //联通开通流量包
            if (DebugLog.isDebug) {
                DebugLog.log("xyz-unicom-dialog", "startMonthlyTrafficActivity from  = " + sourcePage);
            }

            // Calls from the slide on any network type other than 1 or 6 go to the monthly web
            // page instead; on that path no proxy activity opens and no stats are dispatched.
            if (redirectMonthlyTraffic(ctx, sourcePage, fromSlide)) {
                return;
            }

            Intent intent = new Intent(ctx, MonthlyProxyMainActivity.class);
            intent.putExtra("from", sourcePage);
            ctx.startActivity(intent);
            // Stats event 48 is sent only after the proxy activity has been started, not on the
            // redirect path.
            StatisticsDispatcher.dispatch(new TrafficStatsReport(KGApplication.getContext(), 48));
        } else if (PeriodUtils.isChinaNetSim(simTyp) && ConfigManager2.getInstance().getString(AppConfigKeys.LISTEN_SWITCHPARAM_TELECOMINTRO).equals("1")) { // 电信开通流量包
            // Only 4G SIMs reach a purchase page; other SIMs get the not-supported dialog.
            if (ChinaNetProxyPreferences.getInstance().is4gSim()) {
                if (redirectMonthlyTraffic(ctx, sourcePage, fromSlide)) {
                    return;
                }

                // Opened without web_title or web_url, unlike openChinaNetMonthly, which fills
                // both.
                Intent intent = new Intent(ctx, NewMonthlyChinaNetActivity.class);
                ctx.startActivity(intent);
            } else {
                // 非4g
                if (null != chinaNetDialog && chinaNetDialog.isShowing()) {
                    chinaNetDialog.dismiss();
                }

                chinaNetDialog = new MessageDialog(ctx);
                chinaNetDialog.setTitleVisible(false);
                chinaNetDialog.setMessage("你的手机卡类型暂不支持电信流量包月，敬请期待");
                chinaNetDialog.setButtonMode(0);
                chinaNetDialog.setNegativeText("取消");

                chinaNetDialog.show();
            }

        } else {
            // 其他类型弹出提示框
            if (isFromListenSlide(sourcePage, fromSlide)) {
                // Any other SIM type coming from the slide goes straight to the monthly web page,
                // skipping the network-type check that redirectMonthlyTraffic applies.
                openChinaNetMonthly(ctx);
                return;
            }
            if (null != trafficDialog && trafficDialog.isShowing()) {
                trafficDialog.dismiss();
            }
            trafficDialog = new MessageDialog(ctx);
            trafficDialog.setTitleVisible(false);
            trafficDialog.setMessageRes(R.string.close_monthly_traffic_not_support);
            trafficDialog.setButtonMode(0);
            trafficDialog.setNegativeTextRes(R.string.dialog_i_have_known);

            trafficDialog.show();
            // Reported each time the not-supported dialog is shown.
            StatisticsDispatcher.dispatch(new TrafficStatsReport(ctx, 36));
        }
    }

    /**
     * True when the page tag equals "from_listen_slide" or the caller set fromSlide. equals is
     * called on the literal, so a null sourcePage yields false rather than throwing.
     */
    private static boolean isFromListenSlide(String sourcePage, boolean fromSlide) {
        return "from_listen_slide".equals(sourcePage) || fromSlide;
    }

    /**
     * Returns true only if it opened the web page itself, which tells the caller to stop. Example:
     * fromSlide true with getType() 3 opens the page and returns true; getType() 1 or 6 returns
     * false, and the caller opens its own activity.
     */
    private static boolean redirectMonthlyTraffic(Context ctx, String sourcePage, boolean fromSlide) {
        if (!isFromListenSlide(sourcePage, fromSlide)) {
            return false;
        }

        int networkType = UnicomNetworkType.getType();
        if (networkType == 1 || networkType == 6) {
            return false;
        }

        openChinaNetMonthly(ctx);
        return true;
    }

    /**
     * The title comes from resources, and the URL is read from the LISTEN_STATIC_FLOW_INDEX config
     * key at call time, so a change to that config takes effect on the next open.
     */
    private static void openChinaNetMonthly(Context ctx) {
        Intent intent = new Intent(ctx, NewMonthlyChinaNetActivity.class);
        intent.putExtra("web_title", ctx.getString(R.string.monthly_traffic_title));
        intent.putExtra("web_url", ConfigManager2.getInstance().getString(AppConfigKeys.LISTEN_STATIC_FLOW_INDEX));

        ctx.startActivity(intent);
    }

    public static void openMonthlyTrafficDefault(Context ctx) {
        // Uses the current SIM with an empty source and fromSlide false, so slide redirection
        // never applies here.
        openMonthlyTraffic(UnicomSettings.getInstance().getCurrentSim(), ctx, "", false);
    }

    public static void openMonthlyTrafficFrom(Context ctx, String from) {
        // fromSlide is forced true, so every call is treated as coming from the slide whatever
        // from holds.
        openMonthlyTraffic(UnicomSettings.getInstance().getCurrentSim(), ctx, from, true);
    }

    public static void openMusicHunter(AbsFrameworkFragment fragment) {
        openMusicHunterWithArgs(fragment, null);
    }

    /**
     * Audio identification opens only if the remote switch is on and the native library check
     * passes. Because of the short-circuit &&, checkSoFileCorrect runs only when the switch is on.
     * The KPI task and the identify event are reported before the fragment starts; otherwise a
     * not-supported dialog is shown on the fragment's activity.
     */
    public static void openMusicHunterWithArgs(AbsFrameworkFragment fragment, Bundle arguments) {
        FragmentActivity activity = fragment.getActivity();
        if (ConfigManager2.getInstance().getBoolean(AppConfigKeys.listenSwitchparamMusichunter) && X86SoHelper.checkSoFileCorrect()) {
            StatisticsDispatcher.dispatch(new AudioIdentifyKpiTask(activity, 1));
            StatReporter.reportIdentifyEvent();
            // A null arguments bundle from openMusicHunter is passed through as is.
            fragment.startFragmentFromRecent(ViperAudioIdentifyFragment.class, arguments, true);
        } else {
            // 不支持
            MessageDialog messageDialog = new MessageDialog(activity);
            messageDialog.setMessageRes(R.string.close_music_hunter_tips_not_support);
            messageDialog.setButtonMode(1);
            messageDialog.setPositiveText("我知道了");
            messageDialog.setTitleVisible(false);
            messageDialog.show();
        }
    }

    /**
     * These three swipe-enabled helpers differ only in target class; each matches
     * startActivityWithSwipe with swipe true.
     */
    public static void openScanAndWifi(Context ctx) {
        Intent intent = new Intent(ctx, WifiTransferSelectFragment.class);
        intent.putExtra("canSwipe", true);
        ctx.startActivity(intent);
    }

    public static void openMusicAlarm(Context ctx) {
        Intent intent = new Intent(ctx, MusicAlarmFragment.class);
        intent.putExtra("canSwipe", true);
        ctx.startActivity(intent);
    }

    public static void openViperEq(Context ctx) {
        Intent intent = new Intent(ctx, ViperEQCustomActivity.class);
        intent.putExtra("canSwipe", true);
        ctx.startActivity(intent);
    }


    /**
     * 打开EQ设置
     */
    public static void openEqSettings(AbsFrameworkFragment fragment, int eqIndex, int source, boolean isRefreshFromRecent, boolean isNeedJudge) {
        // Parameter names and bundle keys cross over: eqIndex is stored under "source", and source
        // is stored under "pageindex".
        Bundle bundle = new Bundle();
        bundle.putBoolean("pre_enable", true);
        bundle.putInt("source", eqIndex);
        bundle.putInt("pageindex", source);
        // With isRefreshFromRecent, the fragment is started through startFragmentFromRecent and
        // the duplicate check below is skipped.
        if (isRefreshFromRecent) {
            fragment.startFragmentFromRecent(EQSettingFragment.class, bundle);
            return;
        }
        // 已经打开过则不再打开
        if (isNeedJudge) {
            // When isNeedJudge is set and the delegate already finds an EQSettingFragment, nothing
            // is opened.
            if (fragment.getDelegate().findTargetFragment(EQSettingFragment.class) != null) {
                return;
            }
        }
        fragment.startFragment(EQSettingFragment.class, bundle);
    }

    public static void openEqSettingsWithIndex(AbsFrameworkFragment fragment, int eqIndex, int source) {
        // A plain start, with no refresh from recent and no duplicate check.
        openEqSettings(fragment, eqIndex, source, false, false);
    }

    public static void openEqSettingsFromSource(AbsFrameworkFragment fragment, int source, boolean isRefreshFromRecent, boolean isNeedJudge) {
        // Its source argument lands in eqIndex, and so under the "source" key, with pageindex 0.
        openEqSettings(fragment, source, 0, isRefreshFromRecent, isNeedJudge);
    }

    public static void openEqSettingsForSource(AbsFrameworkFragment fragment, int source) {
        // Gives the same bundle as openEqSettingsFromSource(fragment, source, false, false):
        // "source" gets source and pageindex is 0.
        openEqSettingsWithIndex(fragment, source, 0);
    }

    public static void openBootSoundsSetting(Context ctx) {
        Intent intent = new Intent(ctx, BootSoundsSettingActivity.class);
        ctx.startActivity(intent);
    }

    public static void openMore(Context ctx) {
        Intent intent = new Intent(ctx, MoreFragment.class);
        ctx.startActivity(intent);
    }

    /**
     * RingtoneModule
     */
    public static void openRingtoneMain(AbsFrameworkFragment fragment) {
        // Loads the plugin module first, then resolves the fragment class by name. If the class is
        // still not found, the loader is reset and the error is only printed: no screen opens and
        // nothing is thrown to the caller.
        Class ktvClass = null;
        try {
            FmModuleLoader.getInstance(KGCommonApplication.getContext()).loadModule(PluginModule.RINGTONE);

            Bundle mBundle = new Bundle();
            mBundle.putBoolean("isFromInnerHtml5", true);

            // Looked up by name at run time, so the class must be loadable after loadModule; a
            // missing class ends in the catch below.
            ktvClass = Class.forName("com.zaltatro.ringtone.fragment.KGRingtoneMainFragment");
            fragment.startFragment(ktvClass, mBundle);
        } catch (ClassNotFoundException e) {
            FmModuleLoader.getInstance(KGCommonApplication.getContext()).reset();
            e.printStackTrace();
        }
    }

    /**
     * The generic form of the swipe helpers, for any target class.
     */
    public static void startActivityWithSwipe(Context ctx, Class targetClass, boolean swipe) {
        Intent intent = new Intent(ctx, targetClass);
        intent.putExtra("canSwipe", swipe);
        ctx.startActivity(intent);
    }


    /**
     * 专辑
     */
    public static void openAlbumDetail(AbsFrameworkFragment fragment, Bundle bundle) {
        // A null bundle is replaced with an empty one before the start call.
        if (bundle == null)
            bundle = new Bundle();
        fragment.startFragment(AlbumDetailFragment.class, bundle);
    }

    /**
     * 歌单
     */
    public static void openSpecialDetail(AbsFrameworkFragment fragment, Bundle bundle) {
        // Same null-to-empty handling as openAlbumDetail.
        if (bundle == null)
            bundle = new Bundle();
        fragment.startFragment(SpecialDetailFragment.class, bundle);
    }
}
