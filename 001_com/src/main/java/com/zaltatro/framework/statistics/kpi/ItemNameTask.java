/*
 * Sends an item's name and numeric id as a type "29" record to the Kgm URL. It also sends
 * normalized IMEI, platform, mapped network type and version code. Sending is refused when the
 * name is null or empty, and the response and error hooks are empty.
 */
package com.zaltatro.framework.statistics.kpi;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.entity.DeviceInfo2;
import com.zaltatro.common.statistics.StatisticsSender;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.UrlEncodeUtils;

public class ItemNameTask extends StatisticsSender {

    /**
     * Checked for emptiness by checkSendable and URL-encoded by prepare.
     */
    private String itemName;
    private int itemId;

    public ItemNameTask(Context context, String name, int id) {
        super(context);
        this.itemName = name;
        this.itemId = id;
    }

    @Override
    public String getUrl() {
        return ConfigManager2.getInstance().getString(getConfigKey());
    }

    @Override
    public ConfigKey getConfigKey() {
        return AppConfigKeys.listenStatsmoduleUrlKgm;
    }

    @Override
    public void prepare() {
        DeviceInfo2 deviceInfo = DisplayUtils.getDeviceInfo(context);
        String imei = StringUtils.normalize(deviceInfo.getImei()).toString();
        String platid = deviceInfo.getPlatId();
        String nettype = deviceInfo.getNetworkType();

        params.put("type", "29");
        params.put("imei", imei);
        params.put("platid", platid);
        params.put("nettype", mapNetworkType(nettype));
        String ver = String.valueOf(DisplayUtils.getVersionCode(context));
        params.put("ver", ver);

        // The name is URL-encoded before it goes into params. The id is sent as its decimal
        // string, e.g. 42 gives id=42.
        params.put("name", UrlEncodeUtils.urlEncode(itemName));
        params.put("id", String.valueOf(itemId));

	}

	@Override
	public boolean checkSendable() {
        // TextUtils.isEmpty is true for both null and "", so neither case is sent.
        if (TextUtils.isEmpty(itemName)) {
            return false;
        }
        if (DebugLog.enabled) {
            DebugLog.log("StatTrace", "Name:" + itemName + ", ID:" + itemId);
        }
        return true;
	}

	@Override
	public void handleResponse(byte[] data) {

	}

    @Override
    public void onError(String error) {
	}

    @Override
    public String getMethod() {
        return "POST";
    }
}
