/*
 * Runs the regional IP check and stores its outcome. checkChinaIp builds signed device and account
 * parameters, sends the GET through RequestExecutor2 up to twice, and then copies a usable result
 * into UserVipHelper, CommonServiceUtil2 and DownloadFacade. It announces the change by EventBus
 * and broadcast. The returned result code is what IpCheckManager maps to an allow or block state,
 * and a proxy error with code 2 is rethrown to it rather than turned into code 1.
 */
package com.zaltatro.common.network.ipcheck;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.msgcenter.event.MsgRefreshEvent;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.ProxyException;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.android.app.eq.utils.RequestSigner;
import com.zaltatro.android.support.dexfail.DeviceInfoUtils;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.filemanager.service.util.DownloadFacade;
import com.zaltatro.common.service.connection.CommonServiceUtil2;
import com.zaltatro.common.settings.CommonSettingPrefs;

import de.greenrobot.event.EventBus;

import java.util.Hashtable;

/**
 * IP检测请求
 *
 */
public class IpCheckRequest {
    /**
     * IpCheckManager passes its forceCheck value here as login.
     */
    public static int checkChinaIp(int login) throws Exception {
        final CheckIpResult result = new CheckIpResult();
        Hashtable<String, Object> map = buildCheckParams(login);
        // Clearing the stored message first means a check that yields no usable result leaves ""
        // rather than the previous message.
        UserVipHelper.setString65("");

        sendCheckRequest(map, result);

        //如果请求失败，多尝试一次
        if (result.getResultCode() != 0) {
            if (DebugLog.DEBUG) {
                DebugLog.debug("zlx_ip", "redo doCheckIPRequest");
            }
            // The retry reuses the same map, so it carries the signature and timestamp made for
            // the first attempt.
            sendCheckRequest(map, result);
        }

        // Runs after either outcome; a result without a legacy message changes nothing.
        applyCheckResult(result);

        return result.getResultCode();
    }

    private static void sendCheckRequest(Hashtable<String, Object> map, CheckIpResult result) throws Exception {
        CheckIpProtocol protocol = new CheckIpProtocol();
        // The address is read before sending so that the exact URL that failed can be marked in
        // configuration.
        String url = protocol.getUrl();
        try {
            protocol.setParams(map);
            ResponseCallback callback = new CheckIpResponseHandler();
            RequestExecutor2
                    .create()
                    .execute(protocol, callback);

            // The handler copies the parsed response into result only after execute has returned.
            callback.getResponseData(result);
        } catch (Exception e) {
            if (e instanceof ProxyException
                    && ((ProxyException) e).getErrorCode() == 2) {
                // Proxy error code 2 goes up to IpCheckManager, which sets blackIp; any other
                // error marks the URL failed and sets code 1, which triggers the single retry.
                throw e;
            } else {
                ConfigManager2.getInstance().markUrlFailed(ListenConfigKeys.listenUtilmoduleUrlCheckip, url);
                result.setResultCode(1);
            }
        }
    }

    private static Hashtable<String, Object> buildCheckParams(int login) {
        Context context = KGCommonApplication.getContext();
        Hashtable<String, Object> map = new Hashtable<>();
        map.put("plat", DisplayUtils.getPlatform(context));
        map.put("version", DisplayUtils.getVersionCode(context));

        try {
            // Operator fields are added only when the telephony service exists, and any exception
            // here is swallowed so the check still runs without them.
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                String networkOperator = DeviceInfoUtils.getNetworkOperator(context);
                String simOperator = DeviceInfoUtils.getSimOperator(context);
                int phoneType = DeviceInfoUtils.getPhoneType2(context);
                map.put("network_operator", networkOperator);
                map.put("sim_operator", simOperator);
                map.put("phone_type", phoneType);
                if (DebugLog.isEnabled()) {
                    DebugLog.error("CheckChinaIPProtocol", "simOperator = " + simOperator
                            + ", networkOperator = " + networkOperator + ", phoneType = " + phoneType);
                }
            }
        } catch (Exception e) {
        }
        map.put("userid", UserVipHelper.getLoginUserId());
        map.put("mid", DisplayUtils.getMid(context));
        map.put("uuid", CommonSettingPrefs.getInstance().getUuid());
        int vip = UserVipHelper.getVipLevel();
        int musicPack = UserVipHelper.getVipLevelRaw();
        // The value 65530 is sent as -1 for both levels.
        if (musicPack == 65530) {
            musicPack = -1;
        }
        map.put("vip_type", vip == 65530 ? -1 : vip);
        map.put("music_type", musicPack);
        int speed = NetworkUtils.getNetworkRank(KGCommonApplication.getContext());
        // Rank 2 becomes 1, ranks 1, 3 and 4 become 2, and anything else becomes 0; for example
        // rank 3 is sent as 2.
        speed = speed == 2 ? 1 : (speed == 4 || speed == 3 || speed == 1) ? 2 : 0;
        map.put("net_type", speed);
        // Only login 1 sends 1; any other value, including 2, sends 0.
        map.put("login", login == 1 ? 1 : 0);
        map.put("type", 1);
        if (DebugLog.DEBUG) {
            DebugLog.error("CheckChinaIPProtocol", map.toString());
        }
        // Signing runs last, once the map is complete, with the current wall-clock milliseconds.
        RequestSigner.signParams(map, "<CHECK_IP_SIGN_KEY>", System.currentTimeMillis());
        return map;
    }

    private static void applyCheckResult(CheckIpResult result) {
        // A null legacy message means no usable response, so every stored value stays as it was
        // except the message already cleared in checkChinaIp.
        if (result.getLegacyMessage() == null) return;
        boolean ipPass = result.isAllowed();

        //是否允许访问
        if (DebugLog.DEBUG) {
            DebugLog.debug("zlx_ip", "setIpCheckResult: " + ipPass);
        }

        // Flag19 holds the pass decision and flag18 marks a stored result, which makes
        // IpCheckManager skip further queries until a forced check clears it.
        UserVipHelper.setFlag19(ipPass);
        UserVipHelper.setFlag18(true);
        CommonServiceUtil2.setBackgroundFlag(ipPass);
        // The raw flag is also kept as the region code that IpCheckHelper.isFlagEnabled compares
        // with "1".
        UserVipHelper.setAreaCode(result.getFlag());
        UserVipHelper.setInt94(result.getType());
        DownloadFacade.setAreaCode(result.getFlag());
        UserVipHelper.setString65(result.getMessage());

        // Listeners are notified only after every stored value above has been updated.
        EventBus.getDefault().post(new NetworkChangeEvent());
        Intent intent = new Intent("local_broadcasr_action");
        BroadcastUtils.send(intent);

        EventBus.getDefault().post(new MsgRefreshEvent(true));
    }
}
