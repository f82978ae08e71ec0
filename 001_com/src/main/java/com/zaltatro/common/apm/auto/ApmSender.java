/*
 * Turns a map of APM values into a statistics entity and hands it to StatisticsDispatcher.
 * sendWithPriority first asks ApmSampler whether the map's type is sampled, and drops the map if
 * it is not. buildParams then copies the map and adds device, app, user and signature fields. When
 * logging is enabled, the sent fields are also written out as one line.
 */
package com.zaltatro.common.apm.auto;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.zaltatro.common.apm.ApmSampler;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.business.unicom.UnicomProxyHelper;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.statistics.StatisticsDispatcher;
import com.zaltatro.framework.bilib.statistics.cscc.entity.ICsccCallback;
import com.zaltatro.framework.bilib.statistics.cscc.entity.CsccEntity;
import com.zaltatro.common.useraccount.utils.CodeUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.Md5Helper;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.UrlCodec;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 *  postCiEntity
 */
public class ApmSender {

    private static String logTag = "ApmSenter";
    private static float ratio = -1;
    private static boolean initialized;

    public static void send(Map<String, String> map) {
        // Uses default priority 10 and queues the entity instead of sending it immediately.
        sendWithPriority(10, map, false);
    }


    public static void sendWithPriority(int priority, Map<String, String> map, boolean immediately) {
        boolean isSample = ApmSampler.getInstance().isSampled(map.get("type"));
        if (!isSample) return;
        // Only sampled types get this far, so an unsampled call builds nothing and sends nothing.
        final HashMap<String, Object> msg = buildParams(KGCommonApplication.getContext(), map);

        StatisticsDispatcher.sendEntity(new CsccEntity(priority, new ICsccCallback() {
            @Override
            public void onFailed(String err_msg) throws RemoteException {
                if (DebugLog.isDebug)
                    DebugLog.log(logTag, "onFailed: " + err_msg);
            }

            @Override
            public IBinder asBinder() {
                return null;
            }
        }, msg, true, 1), immediately);


        if (DebugLog.isDebug)
            DebugLog.log("apm", "sent: ");

        if (DebugLog.isLogEnabled()) {
            // Builds a line like "[ type:A state:1 ]" from every sent field. The line is printed
            // only when debug mode is also on.
            String flatStr = "[ ";
            Set<String> strings = msg.keySet();
            for (String key : strings) {
                flatStr += key + ":" + msg.get(key) + " ";
            }
            flatStr += "]";
            if (DebugLog.isDebug)
                DebugLog.e("ApmSenter-send", flatStr);
        }
    }


    /**
     * 参数拼装
     */
    private static HashMap<String, Object> buildParams(Context context, Map<String, String> map) {
        HashMap<String, Object> infoMap = new HashMap<String, Object>();

        // Caller values go in first, so any field added below with the same name replaces the
        // caller's value.
        infoMap.putAll(map);

        infoMap.put("net", NetworkUtils.getNetworkCodeWithWifi(context));
        infoMap.put("sdk", DisplayUtils.getSdkInt() + "");
        String ver = CodeUtils.getVersionCode(context) + "";
        infoMap.put("sys", UrlCodec.urlEncode(DisplayUtils.getOsVersion()));
        infoMap.put("ver", ver);
        infoMap.put("os", ConfigManager2.getInstance().getInt(ListenConfigKeys.listenUsersdkparamAppid, 2590));
        infoMap.put("mod", UrlCodec.urlEncode(DisplayUtils.getModel()));
        infoMap.put("imei", DisplayUtils.getDeviceId(context));
        infoMap.put("uuid", CommonSettingPrefs.getInstance().getUuid(false));
        Log.d("apm", "uuid:" + CommonSettingPrefs.getInstance().getUuid(false));
        infoMap.put("uid", CommonSettingPrefs.getInstance().getUserId() + "");
        // vip_type is "1", and m_type is set to "0", only for a logged-in user whose vip level is
        // non-zero. In every other case m_type is absent.
        infoMap.put("vip_type", (UserVipHelper.getVipLevel() != 0 && UserVipHelper.hasLoginUser()) ? "1" : "0");
        infoMap.put("channelid", DisplayUtils.getChannelId(context));
        // vip 是否可用
        if (UserVipHelper.hasLoginUser() && UserVipHelper.getVipLevel() != 0) {
            infoMap.put("m_type", "0");
        }
        // 是否是沃流量用户
        infoMap.put("moontype", UnicomProxyHelper.getMoonType() + "");
        infoMap.put("mid", DisplayUtils.getMid(context));
        String basicStr = "YOUR_SIGN_SALT";
        Md5Helper md5Helper = new Md5Helper();
        String md5sgin = md5Helper.getMd5(basicStr);
        infoMap.put("md5", md5sgin);
        Md5Helper md5Helper1 = new Md5Helper();
        String type = map.get("type");
        String state = map.get("state");
        Object key = infoMap.get("key");
        // The signature hashes type, state, version code and the caller's key value, joined with
        // no separator. A missing value appears as the text "null". Example: type "A", state "1",
        // ver "100" and no key hash the string "A1100null".
        String Kgsign = md5Helper1.getMd5(type + state + ver + key, "utf-8");
        infoMap.put("Kgsign", Kgsign);
        return infoMap;
    }




    static int cpuArch = -1;

    /**
     * Returns 1 for armeabi-v7a and 2 for arm64-v8a. For any other ABI, or on an error, the static
     * value stays as it was, which is -1 until a match has been found.
     */
    public static int detectCpuArch() {
        try {
            String cpu = DisplayUtils.getCpuAbi();
            if ("armeabi-v7a".equals(cpu))
                cpuArch = 1;
            else if ("arm64-v8a".equals(cpu))
                cpuArch = 2;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cpuArch;
    }

    private static boolean verbose;

}
