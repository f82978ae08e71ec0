/*
 * Decides whether the app's traffic can go through a carrier free-flow proxy, and builds the HTTP
 * proxy setup and headers for it. Three routes are covered: a unicom subscription kept in
 * UnicomSettings, a king card kept in KingCardPreferences and UserVipHelper, and a ChinaNet card
 * read from ChinaNetProxyPreferences. The sync methods ask the carrier through UnicomNumberChecker
 * and map the status in its answer onto stored sub and proxy status values. Each unicom save
 * method ends with an available or unavailable broadcast. The query, create and build methods only
 * read that stored state, so they reflect the last sync. Traffic reporting and the traffic dialog
 * check read the same state to decide whether to count usage or prompt the user.
 */
package com.zaltatro.common.business.unicom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.business.chinanet.prefs.ChinaNetDialogPreferences;
import com.zaltatro.common.business.chinanet.prefs.ChinaNetProxyPreferences;
import com.zaltatro.common.business.chinanet.prefs.TrafficRecorder;
import com.zaltatro.common.business.config.BusinessGate;
import com.zaltatro.common.business.kingcard.KingCardPreferences;
import com.zaltatro.common.business.kingcard.entity.KingCardInfo;
import com.zaltatro.common.business.unicom.protocol.UnicomNumberChecker;
import com.zaltatro.common.business.unicom.protocol.UnicomNumberFetcher;
import com.zaltatro.common.business.unicom.config.NumberEmptyException;
import com.zaltatro.common.business.unicom.config.PeriodUtils;
import com.zaltatro.common.business.unicom.entity.UnicomBanner;
import com.zaltatro.common.business.unicom.config.SimCarrierHelper;
import com.zaltatro.common.business.unicom.config.UnicomSimProvider;
import com.zaltatro.common.business.unicom.entity.ActivityData;
import com.zaltatro.common.business.unicom.entity.UnicomQueryResult;
import com.zaltatro.common.business.unicom.entity.UnicomResult;
import com.zaltatro.common.business.unicom.entity.UnicomServerStatus;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.msgcenter.util.MsgCenterUtils;
import com.zaltatro.common.network.protocol.NetworkRequest2;
import com.zaltatro.common.preferences.provider.PreferenceValues;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.framework.musicfees.feesmgr.util.FeeLogger;
import com.tencent.qmethod.pandoraex.monitor.NetworkMonitor;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpHost;

/**
 * Static helper that stores unicom, ChinaNet and king card proxy state through UnicomSettings and
 * preference classes, and broadcasts each availability change.
 */
public class UnicomProxyHelper {

    /**
     * Static values shared across the process and not persisted; hasSimAndPhone reads sim and
     * moonNumber.
     */
    public static String sim;
    public static String phoneNum;
    public static String moonNumber;
    /** The session id the carrier's server gave with the last login code. */
    public static String serverSid;
    public static String userNumber;
    /**
     * Held only through getUnicomEntity and setUnicomEntity.
     */
    private static ActivityData unicomEntity;
    /**
     * Written by saveBanner.
     */
    private static UnicomBanner unicomBanner;
    public static boolean freeFlowActive;
    public static boolean kingCardActive; 

    /**
     * 检查并按需向服务端更新大王卡状态，返回是否可走大王卡代理
     */
    public static boolean canUseKingCardProxy(String simNum) {
        // The business gate is checked first; while it is closed nothing is read or written and
        // the result is false.
        boolean available = BusinessGate.isShowKing();
        if (!available){
            return false;
        }
        // From here available starts false. Only a fresh query answer of 1 or the stored check at
        // the end sets it true.
        available = false;
        if (PeriodUtils.isUnicomSim(simNum)) {
            if (DebugLog.isDebug) {
                DebugLog.error("kingcard_log", "当前是联通卡");
            }
            KingCardPreferences preferences = KingCardPreferences.getInstance();
            String kingCard = preferences.getKingCardSim();
            if (DebugLog.isDebug) {
                DebugLog.error("kingcard_log", "本地保存的大王卡：" + kingCard);
            }
            // A query is considered only when the SIM differs, ignoring case, from the stored king
            // card SIM and young mode is off. A SIM that is already stored skips straight to the
            // stored check below.
            boolean needUpdate = !simNum.equalsIgnoreCase(kingCard) && !com.zaltatro.common.youngmode.YoungModeManager.isYoungModeActive();
            if (needUpdate) {
                if (DebugLog.isDebug) {
                    DebugLog.error("kingcard_log", "准备更新大王卡：" + simNum);
                }
                UnicomServerStatus USstatus = UserVipHelper.getUnicomStatus();
                // With no stored server status the query is allowed; otherwise
                // UnicomServerStatus.canUpdate decides. The device must also have a network.
                boolean canUpdate = USstatus == null || USstatus.canUpdate();
                if (canUpdate && NetworkUtils.isAvailable(KGCommonApplication.getContext())) {
                    if (DebugLog.isDebug) {
                        DebugLog.error("kingcard_log", "开始更新大王卡：" + simNum);
                    }
                    KingCardInfo info = BusinessGate.queryKingCard(simNum);
                    // A null answer is treated as status 0, the same as a failed query.
                    int result;
                    if (info != null) {
                        result = info.getStatus();
                    } else {
                        result = 0;
                    }
                    // Any non-zero status is stored through saveKingCardStatus, which also moves
                    // the stored SIM to simNum. Only 1 counts as available and also stores the
                    // product id and state tag; for example status 2 is saved with available
                    // false.
                    if (result != 0) {
                        available = result == 1;
                        UserVipHelper.setProxyTip(0);
                        saveKingCardStatus(preferences, simNum, result);
                        if (available) {
                            preferences.setCardInfo(info.getProductId());
                            preferences.setCardExtraInfo(info.getStateTag());
                        }
                        if (DebugLog.isDebug) {
                            DebugLog.error("kingcard_log", "大王卡更新状态：" + (result == 1));
                        }
                        // The server status is stamped with the current time in both branches:
                        // with false after a stored answer and with true after a failure.
                        // canUpdate reads it on the next call.
                        UserVipHelper.setUnicomStatus(new UnicomServerStatus(false, System.currentTimeMillis()));
                    } else {
                        if (DebugLog.isDebug) {
                            DebugLog.error("kingcard_log", "大王卡更新失败");
                        }
                        UserVipHelper.setUnicomStatus(new UnicomServerStatus(true, System.currentTimeMillis()));
                        available = false;
                    }
                } else {
                    available = false;
                }
            } else {
                available = false;
            }
            // The stored SIM is read again because a successful query may just have changed it. A
            // different SIM clears the king card flag. A matching SIM with stored status 1 sets
            // the flag and returns true, so a card saved earlier is reported available without a
            // new query.
            if (!simNum.equalsIgnoreCase(preferences.getKingCardSim())) {
                UserVipHelper.setKingCardActive(false);
            } else if (preferences.getKingCardStatus() == 1) {
                UserVipHelper.setKingCardSim(simNum);
                UserVipHelper.setKingCardActive(true);
                available = true;
            }
        }
        if (DebugLog.isDebug) {
            DebugLog.verbose("kingcard_log", "canKingCardUseProxy :" + available);
        }
        return available;
    }

    /**
     * Writes the status and SIM to the preferences and the SIM to UserVipHelper for every status.
     * Only 1 sets the active flag and sends the unicom available broadcast; any other value clears
     * the flag and sends no broadcast.
     */
    public static void saveKingCardStatus(KingCardPreferences pref, String simNum, int status){
        pref.setKingCardStatus(status);
        pref.setKingCardSim(simNum);
        UserVipHelper.setKingCardSim(simNum);
        if (status == 1) {
            UserVipHelper.setKingCardActive(true);
            Intent intent = new Intent("com.zaltatro.viper.action_unicom_available");
            BroadcastUtils.send(intent);
        } else {
            UserVipHelper.setKingCardActive(false);
        }
    }

    /**
     * Reads only the static sim and moonNumber fields, so it is true only after something has set
     * both to non-empty strings.
     */
    public static boolean hasSimAndPhone() {
        return !TextUtils.isEmpty(sim) && !TextUtils.isEmpty(moonNumber);
    }

    public static synchronized boolean isSyncLocked() {
        return false;
    }

    /**
     * 当前联通代理，是否可用
     */
    public static boolean isUnicomProxyActive() {
        // Active when an available SIM is stored and one of two cases holds: it equals the primary
        // or secondary SIM from UnicomSimProvider with sub status 1, or sub status is 6, where no
        // SIM match is needed. Example: status 1 with a SIM matching neither gives false.
        String sim = UnicomSettings.getInstance().getAvailableSim();
        if (TextUtils.isEmpty(sim)) {
            return false;
        } else {
            String unicom100006 = UnicomSimProvider.getPrimarySim();
            String unicom100010 = UnicomSimProvider.getSecondarySim();
            int status = UnicomSettings.getInstance().getSubStatus();
            boolean result = ((sim.equals(unicom100006) || sim.equals(unicom100010)) && status == 1) || status == 6;
            return result;
        }
    }

    /**
     * 联通代理是否开启
     */
    public static boolean isUnicomProxyOn() {
        // Unlike isUnicomProxyActive, this reads the SIM in use rather than the stored available
        // one, and accepts only sub status 1; trial status 6 gives false.
        String sim = UnicomSettings.getInstance().getCurrentSim();
        int status = UnicomSettings.getInstance().getSubStatus();
        return status == 1 && PeriodUtils.isUnicomSim(sim);
    }

    /** The unicom free-flow proxy is in force on the SIM in use (isUnicomProxyOn). */
    public static boolean isProxyEnabled() {
        return isUnicomProxyOn();
    }

    /**
     * The free-flow package is ordered, whichever SIM is in use: stored sub status 1
     * (subscribed), 4 (unsubscribed but valid to the month end) or 6 (trial).
     */
    public static boolean isProxyOrdered() {
        int status = UnicomSettings.getInstance().getSubStatus();
        return status == 1 || status == 4 || status == 6;
    }

    /**
     * An order is stored (its sub time) but the proxy sync has not answered yet (proxy status 0:
     * neither 1 available nor 2 unavailable).
     */
    public static boolean isSubscriptionPending() {
        UnicomSettings settings = UnicomSettings.getInstance();
        return settings.getSubTime() > 0 && settings.getProxyStatus() == 0;
    }

    /** Free flow comes through another channel: an active king card or a ChinaNet free-flow card. */
    public static boolean isSubscribedByOtherChannel() {
        return isUnicomFreeFlowCard() || isChinaUnicomCard();
    }

    /** The download dialog's operator tip: a unicom SIM without the free-flow package. */
    public static boolean shouldShowDownloadTip() {
        return isUnicomUser() && !isProxyOrdered();
    }

    /**
     * Whether the SIM in use is a China Unicom card (judged by its IMSI), proxy or not.
     */
    public static boolean isUnicomUser() {
        return PeriodUtils.isUnicomSim(UnicomSettings.getInstance().getCurrentSim());
    }

    /**
     * 当前卡是否为已生效的大王卡
     */
    public static boolean isUnicomFreeFlowCard() {
        // True when the current SIM matches, ignoring case, either the in-memory king card SIM
        // with the active flag set, or the SIM stored in KingCardPreferences with stored status 1.
        // An empty current SIM gives false.
        String sim = UnicomSettings.getInstance().getCurrentSim();
        if (TextUtils.isEmpty(sim)) {
            return false;
        }
        return (UserVipHelper.isKingCardActive() && sim.equalsIgnoreCase(UserVipHelper.getKingCardSim())) || (KingCardPreferences.getInstance().getKingCardStatus() == 1 && sim.equalsIgnoreCase(KingCardPreferences.getInstance().getKingCardSim()));
    }


    /**
     * 是否是电信的卡，并且免流有效
     * 
     */
    public static boolean isChinaUnicomCard() {
        // Requires three things: the current SIM is a ChinaNet SIM, it equals the ChinaNet
        // preferences' available SIM exactly, and their proxy status is 1.
        String sim = UnicomSettings.getInstance().getCurrentSim();
        return PeriodUtils.isChinaNetSim(sim) && (ChinaNetProxyPreferences.getInstance().getAvailableSim().equals(sim) && 1 == ChinaNetProxyPreferences.getInstance().getProxyStatus());
    }

    /**
     * 不同的moon类型代表是不同的请求
     * 
     * @return 0：普通 1：联通免流 3：电信 4：联通大王卡
     */
    public static int getMoonType() {
        if (DebugLog.isDebug) {
            FeeLogger.begin("apm_getMoonType");
        }
        // 1:联通免流开启类型，3:电信类型,4:大王卡类型
        int moontype = 0;
        // The checks run in this order, so a SIM that passes several gets the first match. An
        // active unicom proxy wins over a ChinaNet card, which wins over a king card; matching
        // none gives 0.
        if (UnicomProxyHelper.isUnicomProxyOn()) {
            moontype = 1;
        } else if (UnicomProxyHelper.isChinaUnicomCard()) {
            moontype = 3;
        } else if (UnicomProxyHelper.isUnicomFreeFlowCard()) {
            moontype = 4;
        }
        if (DebugLog.isDebug) {
            FeeLogger.end("apm_getMoonType", "moonType = " + moontype + ", time");
        }
        return moontype;
    }


    /**
     * 带有校验的代理同步，获取最新的代理状态。
     */
    public static boolean syncUnicomProxy() {
        UnicomNumberChecker checker = new UnicomNumberChecker();
        UnicomResult result;
        UnicomSettings info = UnicomSettings.getInstance();
        try {
            // The SIM comes from PeriodUtils.getSim, not from the stored settings.
            // resetUnicomProxyStatus stores the carrier's answer, and the return value is read
            // back from the stored sub status afterwards, so it is true only when that status is
            // 1; trial 6 gives false.
            String sim = PeriodUtils.getSim();
            result = checker.checkNumber(sim);
            resetUnicomProxyStatus(sim, result);
            boolean bool_ok = info.getSubStatus() == 1;
            return bool_ok;
        } catch (Exception e) {
            // Any failure in the check or the store keeps the stored available SIM while sub
            // status is 1, and clears it to an empty string otherwise. The result is false either
            // way.
            int status = UnicomSettings.getInstance().getSubStatus();
            final boolean testProxyOpen = status == 1;
            if (!testProxyOpen) {
                info.setAvailableSim("");
            }
            return false;
        }
    }

    /** Marks the proxy unavailable for the SIM and hands back the proxy as it stands after that. */
    public static UnicomProxyInfo resetUnicomProxy(String sim, String pn) {
        // The check after markUnicomUnavailable reads the sub status just written as 2. An
        // inactive proxy gives an info with false, null host, null token and moon type 0.
        markUnicomUnavailable(0, sim, pn);
        if (!isUnicomProxyActive()) {
            return new UnicomProxyInfo(false, null, null, 0);
        }
        return new UnicomProxyInfo(true, getDefaultProxyHost(), getProxyNumberToken(), getMoonType());
    }

    /**
     * Shared unavailable write: both statuses become 2, the off-mobile traffic counter resets to 0
     * and the notification window restarts at the current time. The tip is then stored and the
     * unavailable broadcast sent. The SIM and phone are stored as given.
     */
    private static void markUnicomUnavailable(int tip, String sim, String pn) {
        PreferenceValues pv = new PreferenceValues();
        pv.put("sub_status", 2);
        pv.put("proxy_status", 2);
        pv.put("off_mobile_current_traffic", 0L);

        pv.put("current_available_sim", sim);
        pv.put("current_available_phone", pn);
        pv.put("traffic_check_notification_time_start", System.currentTimeMillis());

        UnicomSettings.getInstance().save(pv);
        UserVipHelper.setProxyTip(tip);
        Intent intent = new Intent("com.zaltatro.viper.action_unicom_unavailable");
        BroadcastUtils.send(intent);

    }

    /**
     * Stores the SIM from PeriodUtils.getSim with an empty phone. Two broadcasts go out: the
     * unavailable one from markUnicomUnavailable, then a tip broadcast carrying the tip under
     * tip_key.
     */
    public static void sendProxyError(int tip) {
        if (DebugLog.isDebug) {
            DebugLog.debug("unicom", "sendError(), tip : " + tip);
        }
        String sim = PeriodUtils.getSim();
        String number = "";
        markUnicomUnavailable(tip, sim, number);
        Intent intent = new Intent("com.zaltatro.viper.action_unicom_proxy_tip");
        intent.putExtra("tip_key", tip);
        BroadcastUtils.send(intent);
    }


    /**
     * Stores the subscribed state, sub status 1 with proxy status 1. Both curren_time and
     * month_time take curTime, and the no-more-notification flag is cleared so notices can show
     * again.
     */
    public static void unicomProxyOn2(String sim, String phone, final long subTime, long curTime) {
        DebugLog.debug("unicom", "unicomProxyOn() , sim : " + sim + " phoneNum : " + phone);
        PreferenceValues pv = new PreferenceValues();
        pv.put("current_available_sim", sim);
        pv.put("current_available_phone", phone);
        pv.put("sub_time", subTime);
        pv.put("sub_status", 1);

        pv.put("proxy_status", 1);
        pv.put("curren_time", curTime);
        pv.put("month_time", curTime);
        pv.put("mv_nomore_notification", false);
        UnicomSettings.getInstance().save(pv);
        UserVipHelper.setProxyTip(0);

        Intent intent = new Intent("com.zaltatro.viper.action_unicom_available");
        BroadcastUtils.send(intent);
    }


    /**
     * Trial state: sub status 6 with proxy status 1. The parameter order here is curTime before
     * subTime. left_time is written only when non-zero, so a zero leaves any stored value in
     * place.
     */
    public static void unicomProxyTry2(String sim, String phone, final long curTime, final long subTime, final long lefttime) {
        DebugLog.debug("unicom", "unicomProxyTry() , sim : " + sim + " phoneNum : " + phone);

        PreferenceValues pv = new PreferenceValues();
        pv.put("current_available_sim", sim);
        pv.put("current_available_phone", phone);
        pv.put("sub_time", subTime);
        pv.put("sub_status", 6);

        pv.put("proxy_status", 1);

        if(lefttime!=0L){
            pv.put("left_time", lefttime);
        }

        pv.put("curren_time", curTime);
        pv.put("month_time", curTime);

        pv.put("mv_nomore_notification", false);
        UnicomSettings.getInstance().save(pv);

        UserVipHelper.setProxyTip(0);

        Intent intent = new Intent("com.zaltatro.viper.action_unicom_available");
        BroadcastUtils.send(intent);
    }

    /**
     * 取消试用(从试用态转为退订)
     */
    public static void unicomProxyCancelTry(String sim, String phone, final long subTime, final long unsubTime) {
        DebugLog.debug("unicom", "unicomProxyCancleTry() , sim : " + sim + " phoneNum : " + phone);
        // Sub status 7 with proxy status 2. Like markUnicomUnavailable it resets the off-mobile
        // traffic counter and restarts the notification window, but it keeps tip 0.
        PreferenceValues pv = new PreferenceValues();
        pv.put("current_available_sim", sim);
        pv.put("current_available_phone", phone);
        pv.put("sub_time", subTime);
        pv.put("unsub_time", unsubTime);
        pv.put("sub_status", 7);
        pv.put("proxy_status", 2);
        pv.put("off_mobile_current_traffic", 0L);
        pv.put("traffic_check_notification_time_start", System.currentTimeMillis());
        UnicomSettings.getInstance().save(pv);
        UserVipHelper.setProxyTip(0);
        Intent intent = new Intent("com.zaltatro.viper.action_unicom_unavailable");
        BroadcastUtils.send(intent);

    }

    /**
     * Unsubscribed but still in force: sub status 4 keeps proxy status 1, so the available
     * broadcast is sent. Unlike unicomProxyOffUnsubTime, the stored sub time is left unchanged.
     */
    public static void unicomProxyOff2(String sim, String phone, final long unsubTime) {
        DebugLog.debug("unicom", "unicomProxyOff() , sim : " + sim + " phoneNum : " + phone);
        PreferenceValues pv = new PreferenceValues();
        pv.put("current_available_sim", sim);
        pv.put("current_available_phone", phone);
        pv.put("unsub_time", unsubTime);
        pv.put("sub_status", 4);
        pv.put("proxy_status", 1);
        UnicomSettings.getInstance().save(pv);
        UserVipHelper.setProxyTip(0);
        Intent intent = new Intent("com.zaltatro.viper.action_unicom_available");
        BroadcastUtils.send(intent);
    }


    /**
     * The carrier answered that the number already holds the package: stores it as subscribed,
     * from startTime and valid through endTime.
     */
    public static void saveOpenState(String sim, String phone, long startTime, long endTime) {
        PreferenceValues pv = new PreferenceValues();
        pv.put("current_available_sim", sim);
        pv.put("current_available_phone", phone);
        pv.put("sub_time", startTime);
        // endTime goes into unsub_time, the same key the unsubscribe paths use for their end time.
        pv.put("unsub_time", endTime);
        pv.put("sub_status", 1);
        pv.put("proxy_status", 1);
        UnicomSettings.getInstance().save(pv);
        UserVipHelper.setProxyTip(0);
        BroadcastUtils.send(new Intent("com.zaltatro.viper.action_unicom_available"));
    }

    /**
     * Same writes as unicomProxyOff2 plus sub_time, for a carrier answer that carries both times.
     */
    public static void unicomProxyOffUnsubTime(String sim, String phone, final long subTime, final long unsubTime) {
        DebugLog.debug("unicom", "unicomProxyOff_unsubTime() , sim : " + sim + " phoneNum : " + phone);
        PreferenceValues pv = new PreferenceValues();
        pv.put("sub_status", 4);
        pv.put("sub_time", subTime);
        pv.put("unsub_time", unsubTime);

        pv.put("current_available_sim", sim);
        pv.put("current_available_phone", phone);
        pv.put("proxy_status", 1);
        UnicomSettings.getInstance().save(pv);
        UserVipHelper.setProxyTip(0);
        Intent intent = new Intent("com.zaltatro.viper.action_unicom_available");
        BroadcastUtils.send(intent);
    }


    /**
     * Re-checks the stored available SIM. It returns 1 when the proxy is usable and 2 when it is
     * restricted or the status is unrecognised. It returns 3 when the answer marked it
     * unavailable. A result code outside the listed ones throws, and the exception reaches the
     * caller. countTry is only logged.
     */
    public static int syncUnicomProxyStatus(int countTry) throws Exception {
        if (DebugLog.isDebug) {
            DebugLog.debug("unicom", "unicomProxyInvalidTemp() , status : " + countTry);
        }
        UnicomNumberChecker checker = new UnicomNumberChecker();
        // Stays 3 for status 0, for status 7 and for each listed error code.
        int syncResult = 3;
        try {
            UnicomSettings info = UnicomSettings.getInstance();
            String sim = info.getAvailableSim();
            UnicomResult result = checker.checkNumber(sim);
            DebugLog.verbose("unicom", "unicomProxyInvalidTemp result : " + result + "resultCode:" + result.getResultCode()
                    + "result.getStatus()" + result.getStatus());
            if ("000000".equals(result.getResultCode())) {
                int status = result.getStatus();
                // Statuses 1 and 4 set only proxy status 1 and leave the stored sub status as it
                // was. Example: an answer of 4 with isRestricted false returns 1.
                if (status == 1 || status == 4) {
                    UserVipHelper.setProxyTip(0);
                    UnicomSettings.getInstance().setProxyStatus(1);
                    syncResult = result.isRestricted() ? 2 : 1;
                    BroadcastUtils.send(new Intent("com.zaltatro.viper.action_unicom_available"));
                } else if (status == 0) {
                    // sendProxyError stores sub and proxy status 2; the argument is the tip passed
                    // on in its broadcast.
                    sendProxyError(2);
                } else if (status == 6) {
                    UserVipHelper.setProxyTip(0);
                    UnicomSettings.getInstance().setSubStatus(6);
                    UnicomSettings.getInstance().setProxyStatus(1);
                    syncResult = result.isRestricted() ? 2 : 1;
                    BroadcastUtils.send(new Intent("com.zaltatro.viper.action_unicom_available"));
                }else if(status==7){
                    UserVipHelper.setProxyTip(0);
                    UnicomSettings.getInstance().setSubStatus(7);
                    UnicomSettings.getInstance().setProxyStatus(2);
                    BroadcastUtils.send(new Intent("com.zaltatro.viper.action_unicom_unavailable"));
                } else {
                    // Any other status with a success code leaves the stored state alone.
                    syncResult = 2;
                }
            } else if ("100001".equals(result.getResultCode())) {
                sendProxyError(2);
            } else if ("100002".equals(result.getResultCode())) {
                sendProxyError(1);
            } else if ("40307".equals(result.getResultCode()) || "090307".equals(result.getResultCode())) {
                sendProxyError(2);
            } else {
                throw new Exception("sync failed");
            }
        } catch (Exception e) {
            throw e;
        }
        // Only an unrestricted usable answer marks the unicom proxy usable in UserVipHelper;
        // nothing here sets it false.
        if (syncResult == 1) {
            UserVipHelper.setUnicomProxyUsable(true);
        }
        return syncResult;
    }

    /**
     * Maps a carrier answer onto stored state; a result code other than 000000 changes nothing.
     * Statuses 1, 4, 6, 7 and 0 each go to their save method. Status 8 is handled only while the
     * king card gate is open, and any other status is ignored.
     */
    public static void resetUnicomProxyStatus(String sim, UnicomResult result) {
        if (DebugLog.isDebug) {
            DebugLog.debug("unicom", "resetUnicomProxyStatus , result : " + result);
        }
        if ("000000".equals(result.getResultCode())) {
            // The active_dialog_show flag is set for every success answer except status 8.
            if (result.getStatus() != 8) {
                UnicomSettings.getInstance().putBoolean("active_dialog_show", true);
            }
            int unicomResultStatus = result.getStatus();
            if (1 == unicomResultStatus) {
                unicomProxyOn2(sim, result.getPhoneNumber(), result.getSubTime(), result.getCurrentTime());
                // The 'unc' message centre entry gets 8 for statuses 1 and 6, and 0 for statuses
                // 4, 7 and 0.
                MsgCenterUtils.setVisibility("unc", 8);
            } else if (4 == unicomResultStatus) {
                unicomProxyOffUnsubTime(sim, result.getPhoneNumber(), result.getSubTime(), result.getUnsubTime());
                MsgCenterUtils.setVisibility("unc", 0);
            } else if (6 == unicomResultStatus){
                unicomProxyTry2(sim, result.getPhoneNumber(), result.getCurrentTime(), result.getSubTime(), result.getLeftTime());
                MsgCenterUtils.setVisibility("unc", 8);
            } else if (7 == unicomResultStatus){
                unicomProxyCancelTry(sim, result.getPhoneNumber(), result.getSubTime(), result.getUnsubTime());
                MsgCenterUtils.setVisibility("unc", 0);
            } else if (unicomResultStatus == 0) {
                resetUnicomProxy(sim, result.getPhoneNumber());
                MsgCenterUtils.setVisibility("unc", 0);
            } else if(8 == unicomResultStatus && BusinessGate.isShowKing()){
                KingCardPreferences.getInstance().setCardInfo(result.getProductId());
                KingCardPreferences.getInstance().setCardExtraInfo(result.getStateTag());
                KingCardPreferences.getInstance().setPhoneNumber(result.getPhoneNumber());
                saveKingCardStatus(KingCardPreferences.getInstance(), sim, 1);
            }
        }
    }

    /**
     * 获取联通号码
     */
    public static String getUnicomNumber() {
        // Uses the stored available SIM, which may be empty.
        String sim = UnicomSettings.getInstance().getAvailableSim();
        return fetchUnicomNumber(sim);
    }

    /**
     * 通过联通取号接口获取号码，wifi下不获取
     */
    public static String fetchUnicomNumber(String sim) {
        // Returns an empty string on wifi and on any answer other than 000000. A success also
        // stores this SIM as the available SIM.
        String number = "";
        if ("wifi".equals(DisplayUtils.getNetworkType(KGCommonApplication.getContext()))) {
            return number;
        }
        UnicomNumberFetcher uf = new UnicomNumberFetcher();
        UnicomQueryResult result = uf.fetch(sim);
        if (DebugLog.isDebug) {
            DebugLog.debug("unicom", "getUnicomNumber , result : " + result);
        }
        if ("000000".equals(result.getResultCode())) {
            number = result.getPhoneNumber();
            UnicomSettings.getInstance().putString("current_available_sim", sim);
        }
        return number;

    }


    /**
     * Posts one empty message to a new Handler on the given looper. The runnable then runs on that
     * looper's thread after any messages already queued, not at once on the caller's thread.
     */
    public static void runOnLooper(Looper looper, final Runnable runnable) {
        new Handler( looper ){
            @Override
            public void handleMessage(Message msg) {
                runnable.run();
            }
        }.sendEmptyMessage(0);
    }

    /**
     * 取host加上端口地址，端口为80时省略
     */
    public static String getHostWithPort(String url) {
        String host = "";
        try {
            URI uri = new URI(url);
            host = uri.getHost();

            int port = uri.getPort();
            if (port != -1 && port != 80) {
                host = host.concat(":").concat(String.valueOf(port));
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        return host;
    }

    /**
     * 根据sim卡获取相应代理策略
     */
    @Nullable
    public static AvatarContract createFreeFlowHttp(boolean downHttps, String url) {
        return createFreeFlowHttpWithProxy(downHttps, false, url);
    }

    @Nullable
    public static AvatarContract createFreeFlowHttpWithProxy(boolean downHttps, boolean proxyHttps, String url) {

        // Chooses the setup from the current SIM. A ChinaNet SIM without proxyHttps gets
        // createUnicomVipHttp for the URL's host; with proxyHttps it falls through to the unicom
        // setup below. Any other SIM with an active king card gets createDirectHttp, which is null
        // when proxyHttps is true.
        String sim = UnicomSettings.getInstance().getCurrentSim();
        if (PeriodUtils.isChinaNetSim(sim)) {
            String host;
            host = getHostWithPort(url);
            if (DebugLog.isDebug) {
                DebugLog.verbose("unicom", "电信免流http创建:" + host);
            }
            if (!proxyHttps) {
                return createUnicomVipHttp(downHttps, host);
            }
        } else {
            if (UserVipHelper.isKingCardActive()) {
                getHostWithPort(url);
                if (DebugLog.isDebug) {
                    DebugLog.verbose("unicom", "大王卡免流http创建:" + url);
                }
                return createDirectHttp(proxyHttps, downHttps);
            }
        }
        AvatarContract httpEnvironment = null;
        HttpHost proxy;
        proxy = getProxyHost(proxyHttps);
        // General case: a proxy host from getProxyHost and an environment whose third and fourth
        // flags are false, unlike the ChinaNet and king card setups.
        httpEnvironment = new AvatarContract(proxy, downHttps, false, false);
        // Mode 1, a wap connection or a proxied HTTPS request carries the phone number token,
        // under the VIP header name when the user is a unicom VIP. getProxyNumberToken can throw
        // NumberEmptyException in a test environment with no stored number.
        if (syncUnicomProxyMode() == 1 || NetworkUtils.isCmwap(KGCommonApplication.getContext()) || proxyHttps) {
            if (UserVipHelper.isUnicomVip()) {
                httpEnvironment.addHeader("KG-Proxy-UNI-VIP", getProxyNumberToken());
                httpEnvironment.setVip(true);
                if (DebugLog.isDebug) {
                    DebugLog.verbose("unicom", "createHttpProxy() setVIP");
                }
            } else {
                httpEnvironment.addHeader("KG-Proxy-UNI", getProxyNumberToken());
            }
        } else {
            // Reaching here means mode 2, since syncUnicomProxyMode returns only 1 or 2. The
            // credential goes in Authorization for a plain request and in Proxy-Authorization for
            // a proxied HTTPS one. It is skipped while the stored value is empty.
            if (syncUnicomProxyMode() == 2) {
                httpEnvironment.addHeader("User-Agent",buildUserAgent((NetworkRequest2) null));
                if (!TextUtils.isEmpty(UserVipHelper.getString5())) {
                    String headString;
                    if (!proxyHttps) {
                        headString = "Authorization";
                    } else {
                        headString = "Proxy-Authorization";
                    }
                    httpEnvironment.addHeader(headString, "Basic " + UserVipHelper.getDecryptedString5());
                    DebugLog.verbose("Authorization", headString);
                }
            }
        }

        return httpEnvironment;
    }


    /**
     * ChinaNet setup on the fixed proxy host. The timestamp is the first 10 digits of the
     * millisecond clock, the whole seconds; for example 1234567890123 gives '1234567890'. That
     * timestamp, the host and the calling line from the ChinaNet preferences feed the token sent
     * alongside them.
     */
    public static AvatarContract createUnicomVipHttp(boolean downHttps, String host) {
        HttpHost proxy = getFixedProxyHost();
        AvatarContract httpEnvironment = new AvatarContract(proxy, downHttps, true, false);
        httpEnvironment.addHeader("User-Agent", buildUserAgent((NetworkRequest2) null));
        httpEnvironment.addHeader("spid", "9999");
        String timestamp = String.valueOf(DisplayUtils.currentTimeMillis()).substring(0, 10);
        httpEnvironment.addHeader("timestamp", timestamp);
        String callingline = ChinaNetProxyPreferences.getInstance().getAvailablePhone();
        httpEnvironment.addHeader("x-up-calling-line-id", callingline);
        httpEnvironment.setHost(host);
        httpEnvironment.addHeader("token", PeriodUtils.buildChinaNetToken(timestamp, host, callingline));
        httpEnvironment.addHeader("imsi", UnicomSettings.getInstance().getCurrentSim());
        return httpEnvironment;
    }

    /**
     * Builds the token from the stored phone number and UserVipHelper's key. An empty number
     * throws NumberEmptyException only in a test environment; elsewhere the token is built from
     * the empty number.
     */
    public static String getProxyNumberToken() {
        String number = UnicomSettings.getInstance().getPhoneNumber();
        if (DebugLog.isTestEnv() && TextUtils.isEmpty(number)) {
            if (DebugLog.isDebug) {
                DebugLog.verbose("unicom", "number is empty....");
            }
            throw new NumberEmptyException("number is empty....");
        } else {
            return PeriodUtils.buildProxyToken(UserVipHelper.getProxyTokenKey(), number);
        }
    }

    /**
     * Counts mobile traffic toward the active free-flow card. It returns early when the network
     * type value is 2 or less or the active network is wifi. A failure while asking the
     * ConnectivityManager is only logged, and counting goes on.
     */
    public static void reportTrafficUsage(long traffic) {
        if (DisplayUtils.getNetworkTypeValue(KGCommonApplication.getContext()) <= 2) {
            return;
        }
        try {
            ConnectivityManager connService =
                    (ConnectivityManager) KGCommonApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = connService.getActiveNetworkInfo();
            if (ni != null && NetworkMonitor.getType(ni) == ConnectivityManager.TYPE_WIFI) {
                return;
            }
        } catch (Exception e) {
            if (DebugLog.isDebug) {
                DebugLog.warn("UnicomEnv", "" + e.toString());
            }
        }
        String sim = UnicomSettings.getInstance().getCurrentSim();
        // ChinaNet traffic is recorded only when the ChinaNet preferences' available SIM equals
        // the current SIM and their proxy status is 1.
        if (PeriodUtils.isChinaNetSim(sim)) {
            ChinaNetProxyPreferences chinaNetProxyPreference = ChinaNetProxyPreferences.getInstance();
            String simUseChinanet = chinaNetProxyPreference.getAvailableSim();
            if(simUseChinanet.equals(sim) && ChinaNetProxyPreferences.getInstance().getProxyStatus() == 1){
            final TrafficRecorder trafficRecorder = new TrafficRecorder();
            trafficRecorder.recordTraffic(traffic, chinaNetProxyPreference);
            }
        } else if (PeriodUtils.isUnicomSim(sim)) {
            // Unicom traffic is recorded only for the stored available SIM with sub status 1, so
            // trial (6) and unsubscribed-but-valid (4) states are not counted.
            final String sim_s = UnicomSettings.getInstance().getAvailableSim();
            if (sim_s.equals(sim) && 1 == UnicomSettings.getInstance().getSubStatus()) {
                final UnicomTrafficStats trafficRecorder = UnicomTrafficStats.getInstance();
                if (DebugLog.isDebug) {
                    DebugLog.debug("unicom", "traffic = " + traffic);
                }

                trafficRecorder.record(traffic);
            }
        }
    }

    /**
     * Shows the 30M traffic dialog for a unicom SIM, taken from ChinaNetDialogPreferences, that
     * has network but neither the unicom proxy nor a king card. It shows within 30 days of the
     * start time, once 24 days have passed or GPRS traffic reaches 30M. setShow30MDialog(true) is
     * stored first, so no later call shows it again.
     */
    public static void checkTrafficDialog() {

        Context context = KGCommonApplication.getContext();
        String chinaunicomActive = ChinaNetDialogPreferences.getInstance().getCurrentTrafficSim();
        if (!PeriodUtils.isUnicomSim(chinaunicomActive)) {
            return;
        }
        if (!NetworkUtils.isAvailable(context)) {
            return;
        }
        if (isUnicomProxyOn()) {
            return;
        }
        if (isUnicomFreeFlowCard()) {
            return;
        }
        
        UnicomSettings simInfoManager = UnicomSettings.getInstance();
        boolean isShow15MDialog = simInfoManager.isShow15MDialog();
        boolean isShow30MDialog = simInfoManager.isShow30MDialog();
        if (DebugLog.isDebug) {
            DebugLog.debug("UnicomEnv", "isShow15MDialog:" + isShow15MDialog + "isShow30MDialog:" + isShow30MDialog);
        }
        // Both flags set ends the check; with only the 15M flag set, the 30M checks still run.
        if (isShow15MDialog && isShow30MDialog) {
            return;
        }
        final long now = System.currentTimeMillis();
        final long startTime = simInfoManager.getStartTime();
        if (DebugLog.isDebug) {
            long sub = now - startTime;
            DebugLog.debug("UnicomEnv", "startTime:" + startTime + "now:" + now + "now-startTime=" + sub + "day:"
                    + sub / 60 / 60 / 1000 / 24);
        }
        // 起始时间后30天内
        final long endTime = startTime + 2592000000L;
        // 2592000000 ms is 30 × 86400000, thirty days. A start time not yet reached, or more than
        // 30 days back, ends the check.
        if (now <= startTime || now > endTime) {
            return;
        }
        long gprsTraffic = simInfoManager.getGprsTraffic();
        
        if (DebugLog.isDebug) {
            DebugLog.debug("UnicomEnv", "gprsTraffic:" + gprsTraffic / 1024 / 1024);
        }
        // 起始时间后24天
        final long forceShowTime = startTime + 2073600000L;
        if (!isShow30MDialog) {
            // 2M
            final long traffic2m = 2097152L;
            // 30M
            final long traffic30m = 31457280L;
            // The time check comes first, so after day 24 the forced branch wins even when traffic
            // is above 30M. The two sizes are 2 × 1048576 and 30 × 1048576 bytes.
            if (now > startTime && now >= forceShowTime) {
                simInfoManager.setShow30MDialog(true);
                showTrafficDialog(gprsTraffic + traffic2m, 80004);
                if (DebugLog.isDebug) {
                    DebugLog.debug("UnicomEnv", "超过25天了强制弹30M弹窗");
                }
            } else if (gprsTraffic >= traffic30m) {
                simInfoManager.setShow30MDialog(true);
                showTrafficDialog(gprsTraffic, 80003);
                if (DebugLog.isDebug) {
                    DebugLog.debug("UnicomEnv", "流量到达30M强制弹30M弹窗");
                }
            }
        }

    }

    /**
     * Sends the dialog broadcast with iswifi false, the traffic formatted by
     * PeriodUtils.formatTraffic with 2 as its second argument, and the dialog type.
     */
    public static void showTrafficDialog(long gprsTraffic, int type) {
        Intent intent = new Intent("com.zaltatro.viper.action_unicom_traffic_dialog");
        intent.putExtra("iswifi", false);
        intent.putExtra("traffic", PeriodUtils.formatTraffic(gprsTraffic, 2));
        intent.putExtra("type", type);
        BroadcastUtils.send(intent);
    }

    /**
     * 获取默认的代理服务器对象
     */
    public static HttpHost getDefaultProxyHost() {
        return getProxyHost(false);
    }


    /**
     * Three cases. A wap connection uses a fixed wap address, on port 3128 for proxied HTTPS and
     * 8000 otherwise. Mode 2 without proxied HTTPS uses the configured gzproxy host on 8080.
     * Everything else, including mode 2 with proxied HTTPS, uses the configured netagent host on
     * 3128 or 8000. Every host uses the http scheme.
     */
    public static HttpHost getProxyHost(boolean proxyHttps) {
        HttpHost httpHost = null;
        if (NetworkUtils.isCmwap(KGCommonApplication.getContext())) {// wap通道
            if (proxyHttps) {
                httpHost = new HttpHost("10.123.254.35", 3128, "http");
                if (DebugLog.isDebug) {
                    DebugLog.verbose("BLUE", "wap 1 https proxy");
                }
            } else {
                httpHost = new HttpHost("10.123.254.35", 8000, "http");
                if (DebugLog.isDebug) {
                    DebugLog.verbose("BLUE", "wap 1 not https proxy");
                }
            }
        } else if (syncUnicomProxyMode() != 1 && !proxyHttps) {// 切网通道
            if (proxyHttps) {
                httpHost = new HttpHost(ConfigManager2.getInstance().getString(ListenConfigKeys.listenUnicommoduleUrlGzproxy), 8143, "http");
                if (DebugLog.isDebug) {
                    DebugLog.verbose("BLUE", "net 2 https proxy but use 1");
                }
            } else {
                httpHost = new HttpHost(ConfigManager2.getInstance().getString(ListenConfigKeys.listenUnicommoduleUrlGzproxy), 8080, "http");
                if (DebugLog.isDebug) {
                    DebugLog.verbose("BLUE", "net 2 not https proxy");
                }
            }
        } else {
            if (proxyHttps) {
                httpHost = new HttpHost(ConfigManager2.getInstance().getString(ListenConfigKeys.listenUnicommoduleUrlNetagent), 3128, "http");
                if (DebugLog.isDebug) {
                    DebugLog.verbose("BLUE", "net 1 https proxy");
                }
            } else {
                httpHost = new HttpHost(ConfigManager2.getInstance().getString(ListenConfigKeys.listenUnicommoduleUrlNetagent), 8000, "http");
                if (DebugLog.isDebug) {
                    DebugLog.verbose("BLUE", "net 1 not https proxy");
                }
            }
        }
        return httpHost;
    }

    public static HttpHost getFixedProxyHost() {
        // A fixed address on port 80, used by createUnicomVipHttp for ChinaNet traffic.
        HttpHost httpHost = new HttpHost("203.0.113.46", 80, "http");
        return httpHost;
    }

    /**
     * 大王卡免流代理，proxyHttps为true时不创建
     */
    public static AvatarContract createDirectHttp(boolean proxyHttps, boolean downHttps) {
        // Uses the king card host on its non-HTTPS port 8000, with the fourth environment flag
        // true. It returns null for proxied HTTPS, and createFreeFlowHttpWithProxy passes that
        // null on to its caller.
        HttpHost proxy = getDefaultCardHost();
        AvatarContract httpEnvironment = null;
      if(!proxyHttps){
          httpEnvironment = new AvatarContract(proxy,downHttps,false,true);
      }else{
          return null;
      }

        return httpEnvironment;
    }

    public static HttpHost getDefaultCardHost() {
        return getCardHost(false);
    }

    public static HttpHost getCardHost(boolean https) {
        // The host comes from config and falls back to a built-in name when empty. https picks
        // port 443, otherwise 8000, while the scheme stays http.
        String host = ConfigManager2.getInstance().getString(ListenConfigKeys.listenUnicommoduleUrlKcardnetagent);
        if (TextUtils.isEmpty(host)) {
            host = "cardnetagent.example";
        }
        return new HttpHost(host, https ? 443 : 8000, "http");
    }

    public static ActivityData getUnicomEntity() {
        // Plain static holder: the reference is kept as given until it is set again.
        return unicomEntity;
    }

    public static void setUnicomEntity(ActivityData unicomEntity) {
        UnicomProxyHelper.unicomEntity = unicomEntity;
    }

    /** Keeps the banner that the main screen loaded last. */
    public static void saveBanner(UnicomBanner banner) {
        unicomBanner = banner;
    }

    public static void notifyProxyOn(Activity activity) {
        BroadcastUtils.send(new Intent("com.zaltatro.android.action_unicom_is_proxyon"));
    }

    public static String buildUserAgent(NetworkRequest2 request) {
        // Joins app name, version, locale language and SIM operator type with '-', then the
        // request's qua and the mid when non-empty. A label follows: UNI(VIP) or UNI(Normal) when
        // the unicom proxy is on, CHN for a free ChinaNet card, none for a king card. Example:
        // 'App', '1.0', 'zh', operator 2, no qua, mid 'm1', proxy on, non-VIP gives
        // 'App-1.0-zh-2-m1-UNI(Normal)'.
        String qua = request == null ? "": request.getQua();
        String name = DisplayUtils.getAppName();
        String version = DisplayUtils.getVersionName();
        String localeLang = DisplayUtils.getLocaleLanguage(KGCommonApplication.getContext());
        int simOper = SimCarrierHelper.getInstance(KGCommonApplication.getContext()).getOperatorType();

        String sqqSx = name + "-" + version + "-" + localeLang + "-" + simOper;
        if (!TextUtils.isEmpty(qua)) {
            sqqSx += String.format("-%s", qua);
        }

        String mid = DisplayUtils.getMid(KGCommonApplication.getContext());
        if (!TextUtils.isEmpty(mid)) {
            sqqSx += String.format("-%s", mid);
        }

        String labels = null;
        if (isUnicomProxyOn()) {
            if (UserVipHelper.isUnicomVip()) {
                labels = "UNI(VIP)";
            } else {
                labels = "UNI(Normal)";
            }
        } else if (isChinaUnicomCard()) {
            labels = "CHN";
        }
        if (!TextUtils.isEmpty(labels)) {
            return String.format("%s-%s", sqqSx, labels);
        }
        return sqqSx;
    }

    public static Map<String, String> buildProxyHeaders() {
        // Mode 1 or a wap connection sends the number token under the VIP header name for every
        // user. Otherwise the Authorization header is added even when the stored credential is
        // empty. Proxied HTTPS is not considered here.
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("User-Agent", buildUserAgent((NetworkRequest2) null));
        if (syncUnicomProxyMode() == 1 || NetworkUtils.isCmwap(KGCommonApplication.getContext())) {
            headers.put("KG-Proxy-UNI-VIP", getProxyNumberToken());
        } else {
            headers.put("Authorization", "Basic " + UserVipHelper.getDecryptedString5());
        }
        return headers;
    }

    /**
     * Same header set as createUnicomVipHttp, returned as a header map (as buildProxyHeaders)
     * instead of attached to an environment.
     */
    public static Map<String, String> buildVipHeaders(String host) {
        // Same ten-digit seconds timestamp as createUnicomVipHttp. The token is computed from this
        // one timestamp, so it matches the timestamp header sent with it.
        String timestamp = String.valueOf(DisplayUtils.currentTimeMillis()).substring(0, 10);
        String callingline = ChinaNetProxyPreferences.getInstance().getAvailablePhone();
        String token = PeriodUtils.buildChinaNetToken(timestamp, host, callingline);
        String imsi = UnicomSettings.getInstance().getCurrentSim();

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("User-Agent", buildUserAgent((NetworkRequest2) null));
        headers.put("spid", "9999");
        headers.put("timestamp", timestamp);
        headers.put("x-up-calling-line-id", callingline);
        headers.put("token", token);
        headers.put("imsi", imsi);
        return headers;
    }

    /**
     * 代理模式：配置为"2"时返回2，否则返回1
     */
    private static int syncUnicomProxyMode() {
        String preferenceKey = ConfigManager2.getInstance().getString(ListenConfigKeys.listenSwitchparamUnicomproxyversion);
        int proxyMode = 1;
        // Only the exact string '2' selects mode 2; any other config value, an empty one included,
        // gives mode 1.
        if (preferenceKey.equals("2")) {
            proxyMode = 2;
        }
        return proxyMode;
    }

}
