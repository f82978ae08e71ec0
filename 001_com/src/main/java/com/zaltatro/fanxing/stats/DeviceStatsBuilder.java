/*
 * Collects a snapshot of device, app, screen and network facts and posts it once to the device URL
 * read from ConfigManager2. It reads the default display's metrics, optional GSM cell data and
 * identifiers from DeviceInfo2 and DeviceUtils. It signs the ids with SignUtil and puts everything
 * into an insertion-ordered map. NetworkClient.postEvent serialises that map into the request
 * body. Nothing is cached, so every call reads every value again.
 */
package com.zaltatro.fanxing.stats;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.fanxing.config.FanxingConfigKeys;
import com.zaltatro.fanxing.ums.model.CellInfo2;
import com.zaltatro.fanxing.telemetry.DeviceInfo2;
import com.zaltatro.fanxing.telemetry.NetworkClient;
import com.tencent.qmethod.pandoraex.monitor.DeviceInfoMonitor;

import java.util.LinkedHashMap;
import java.util.Map;

public class DeviceStatsBuilder {
    /**
     * Returns whatever NetworkClient.postEvent gives back. That is null when the configured URL is
     * empty. Otherwise it is an ApiResult whose success flag comes from the reply's status field.
     */
    public static NetworkClient.ApiResult buildDeviceStats(Context ctx) {
        String url = ConfigManager2.getInstance().getString(FanxingConfigKeys.UMS_DEVICE_URL);

        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);

        // Cell data is optional. getCellInfo returns null when there is no GSM location, and it
        // throws on a bad operator string, so any failure leaves cellInfo null and mccmnc is sent
        // as an empty string.
        CellInfo2 cellInfo = null;
        try {
            cellInfo = DeviceInfo2.getCellInfo(ctx);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // LinkedHashMap keeps insertion order, so the keys appear in the posted body in the order
        // they are put below.
        Map<String, String> params = new LinkedHashMap<String, String>();

        String productId = String.valueOf(DeviceInfo2.getProductId(ctx));
        String deviceMacId = DeviceUtils.getDeviceMacId(ctx);
        String imei = DeviceInfo2.getImei(ctx);
        String currentTime = DeviceInfo2.getCurrentTime();
        // The appkey signs exactly the productId, time, device id and imei strings that are sent
        // below, so these must not be read again between signing and sending.
        String appKey = SignUtil.sign(ctx, productId, currentTime, deviceMacId, imei);

        // The channel id comes from the FX_UMS_CHANNEL manifest int, so a missing entry is sent as
        // "0". EventStatsBuilder takes channelid from DisplayUtils instead.
        String channelId = String.valueOf(DeviceInfo2.getChannelId(ctx));
        String version = String.valueOf(DisplayUtils.getVersionCode(ctx));
        String osVersion = DeviceInfo2.getOsVersion(ctx);

        params.put("productid", productId);
        params.put("deviceid", deviceMacId);
        params.put("imei", imei);
        params.put("time", currentTime);
        params.put("appkey", appKey);
        params.put("channelid", channelId);
        // Platform id and the capability flags below are fixed strings, not values probed from the
        // device.
        params.put("platformid", "2");
        params.put("version", version);
        // getOsVersion returns null without READ_PHONE_STATE. buildContent then appends it as the
        // text null.
        params.put("osversion", osVersion);
        params.put("ismobiledevice", "1");
        params.put("havewifi", "1");
        params.put("userid", "");
        // The resolution is width by height in pixels of the default display at call time, e.g.
        // 1080x2340, so the current orientation decides which number comes first.
        params.put("resolution", "" + dm.widthPixels + "x" + dm.heightPixels);
        params.put("network", DeviceInfo2.getNetworkType(ctx));
        // The Wi-Fi address is empty when the permission or the connection info is missing.
        params.put("clientip", DeviceInfo2.getWifiIp(ctx));
        params.put("havebt", "1");
        params.put("phonetype", "1");
        params.put("havegps", "1");
        params.put("modulename", Build.PRODUCT);
        params.put("devicename", Build.MANUFACTURER + " " + DeviceInfoMonitor.getModel());
        params.put("language", "zh");
        params.put("havegravity", "1");
        params.put("phonenumber", "");
        params.put("isjailbroken", "0");
        // mccMnc is the whole operator string parsed as an int, e.g. "31026" is sent as "31026".
        params.put("mccmnc", cellInfo != null ? "" + cellInfo.mccMnc : "");
        params.put("mid", StringUtils.toMid(DisplayUtils.getDeviceId(ctx)));
        params.put("uuid", CommonSettingPrefs.getInstance().getUuid());

        return NetworkClient.postEvent(url, params);
    }
}
