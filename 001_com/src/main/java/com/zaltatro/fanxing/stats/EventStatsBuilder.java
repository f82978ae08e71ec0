/*
 * Builds one analytics event and posts it to the event URL from config. Device and app fields that
 * stay stable are read once and kept in a static map shared by every call. The time, signature,
 * top task name, user ids and build fields are read fresh for each event. Caller business
 * parameters go in first, and any standard key with the same name overwrites them. The map is then
 * sent through NetworkClient.postEvent with the optional callback.
 */
package com.zaltatro.fanxing.stats;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.fanxing.config.FanxingConfigKeys;
import com.zaltatro.fanxing.base.session.GlobalUserManager;
import com.zaltatro.fanxing.telemetry.DeviceInfo2;
import com.zaltatro.fanxing.telemetry.NetworkClient;
import com.tencent.qmethod.pandoraex.monitor.DeviceInfoMonitor;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class EventStatsBuilder {
    /**
     * Process-wide cache of per-install values. An entry that is null or empty counts as missing
     * and is read again on the next call, so a failed read is retried instead of kept.
     */
    private static HashMap<String, String> commonParams = new HashMap<String, String>();

    /**
     * Returns null when UMS_EVENT_URL is empty, and an ApiResult otherwise. A non-null callback2
     * also receives onResult or onFailure from NetworkClient.postRequest.
     */
    public static NetworkClient.ApiResult buildEvent(Context ctx, String eventIdentifier, String statistics, Map<String, String> businessParams, NetworkClient.Callback2 callback2) {
        String url = ConfigManager2.getInstance().getString(FanxingConfigKeys.UMS_EVENT_URL);

        // Each block below follows the same pattern: read the cache and, if the value is empty,
        // compute and store it. For example, an imei that reads as "" on the first event is
        // stored, then read again on the second.
        String productId = commonParams.get("productid");
        if (TextUtils.isEmpty(productId)) {
            productId = String.valueOf(DeviceInfo2.getProductId(ctx));
            commonParams.put("productid", productId);
        }

        String deviceid = commonParams.get("deviceid");
        if (TextUtils.isEmpty(deviceid)) {
            deviceid = DeviceUtils.getDeviceMacId(ctx);
            commonParams.put("deviceid", deviceid);
        }

        String imei = commonParams.get("imei");
        if (TextUtils.isEmpty(imei)) {
            imei = DeviceInfo2.getImei(ctx);
            commonParams.put("imei", imei);
        }

        String channelId = commonParams.get("channelid");
        if (TextUtils.isEmpty(channelId)) {
            // This channel id comes from DisplayUtils.getChannelId, a different source than
            // DeviceInfo2.getChannelId used by DeviceStatsBuilder.
            channelId = DisplayUtils.getChannelId(ctx);
            commonParams.put("channelid", channelId);
        }

        String version = commonParams.get("version");
        if (TextUtils.isEmpty(version)) {
            version = String.valueOf(DisplayUtils.getVersionCode(ctx));
            commonParams.put("version", version);
        }

        String osVersion = commonParams.get("osversion");
        if (TextUtils.isEmpty(osVersion)) {
            // getOsVersion returns null without READ_PHONE_STATE. TextUtils.isEmpty treats null as
            // empty, so the read is repeated on every event until it yields a value.
            osVersion = DeviceInfo2.getOsVersion(ctx);
            commonParams.put("osversion", osVersion);
        }

        String mid = commonParams.get("mid");
        if (TextUtils.isEmpty(mid)) {
            mid = StringUtils.toMid(DisplayUtils.getDeviceId(ctx));
            commonParams.put("mid", mid);
        }

        String uuid = commonParams.get("uuid");
        if (TextUtils.isEmpty(uuid)) {
            uuid = CommonSettingPrefs.getInstance().getUuid();
            commonParams.put("uuid", uuid);
        }

        // The time and appkey are never cached, because the signature covers the current time.
        String currentTime = DeviceInfo2.getCurrentTime();
        String appKey = SignUtil.sign(ctx, productId, currentTime, deviceid, imei);

        // The event name is the class name of the current top task, read for each event.
        String topTaskName = DeviceInfo2.getTopTaskName(ctx);

        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        // Business params are copied first so the standard keys put afterwards win on a clash. A
        // business "time" entry is replaced by the current time but keeps its earlier position in
        // the LinkedHashMap order.
        if(businessParams != null && !businessParams.isEmpty()) {
            Set<Map.Entry<String, String>> entries = businessParams.entrySet();
            for (Map.Entry<String, String> e : entries) {
                params.put(e.getKey(), e.getValue());
            }
        }
        params.put("productid", productId);
        params.put("deviceid", deviceid);
        params.put("imei", imei);
        params.put("time", currentTime);
        params.put("appkey", appKey);
        params.put("channelid", channelId);
        params.put("platformid", "2");
        params.put("version", version);
        params.put("osversion", osVersion);
        params.put("eventname", topTaskName);
        params.put("eventidentifier", eventIdentifier);
        // A null or empty statistics value defaults to "1".
        params.put("statistics", TextUtils.isEmpty(statistics) ? "1" : statistics);
        params.put("mid", mid);
        params.put("uuid", uuid);
        // User ids are read for each event, so a login change shows up on the next event.
        params.put("kugouid", String.valueOf(GlobalUserManager.getKugouId()));
        params.put("fanxid", String.valueOf(GlobalUserManager.getFanxingId()));
        params.put("device_device", Build.DEVICE);
        params.put("device_model", DeviceInfoMonitor.getModel());
        params.put("device_brand", Build.BRAND);
        params.put("device_manufacturer", Build.MANUFACTURER);
        return NetworkClient.postEvent(url, params, callback2);
    }
}
