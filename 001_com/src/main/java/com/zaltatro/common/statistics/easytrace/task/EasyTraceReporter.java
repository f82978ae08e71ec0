/*
 * Builds a JSON trace payload. report first overwrites two fields of the given TraceType2 with the
 * current song hash and id from ViperChargeSource. It then fills a new TraceParams with the
 * event's fields, followed by device, user and app fields, and serializes the list. Each call
 * replaces keyValueList, so no entries carry over between reports. The object kept by the
 * constructor is only returned by getParams and is not read by report.
 */
package com.zaltatro.common.statistics.easytrace.task;

import android.content.Context;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.statistics.ViperChargeSource;
import com.zaltatro.common.statistics.easytrace.TraceIdGenerator;
import com.zaltatro.common.statistics.easytrace.TraceParams;
import com.zaltatro.common.statistics.easytrace.TraceType2;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.fanxing.telemetry.DeviceInfo2;

import org.json.JSONObject;

import java.util.List;

public class EasyTraceReporter {
    private TraceType2 params;
    private boolean reportInProgress = false;
    private TraceParams keyValueList;
    boolean enabled = false;
    protected Context context = KGCommonApplication.getContext();

    public EasyTraceReporter(TraceType2 params) {
        this.params = params;
    }

    public TraceType2 getParams() {
        return this.params;
    }

    /**
     * A null params skips the event fields but still sends the common ones. For non-null params,
     * the hash and album_id entries read getExtra and getPageTag, so the overwrite here makes them
     * carry the ViperChargeSource values rather than what the caller set.
     */
    public String report(TraceType2 params) {
        if (params != null) {
            params.setExtra(ViperChargeSource.getSongHash());
            params.setPageTag(ViperChargeSource.getSongId());
        }
        keyValueList = new TraceParams();
        if (this.keyValueList.isEmpty()) {
            fillEventFields(params);
            fillCommonFields();
        }
        return toJsonString();
    }

    /**
     * Entries are put in list order, so a later entry with a name already present replaces the
     * earlier one. If a put throws, the stack trace is printed and the JSON built so far is still
     * returned.
     */
    private String toJsonString() {
        JSONObject jsonObject = new JSONObject();
        try {
            List<TraceParams.TraceParam> params = this.keyValueList.getParams();
            for (TraceParams.TraceParam param : params) {
                jsonObject.put(param.getName(), param.getValue());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            return jsonObject.toString();
        }
    }

    /**
     * The trace id is generated from the device mid. user_id falls back to 0 when no user is
     * logged in, and rechar is 1 or 0 from the recharge flag.
     */
    protected void fillCommonFields() {
        String cid = TraceIdGenerator.generate(DisplayUtils.getMid(this.context), "");

        keyValueList.addStringParam("", cid);
        keyValueList.addStringParam("plat_id", "1005");
        keyValueList.addStringParam("business_id", "001");
        if (UserVipHelper.hasLoginUser()) {
            keyValueList.addStringParam("user_id",UserVipHelper.getUserId() + "");
        } else {
            keyValueList.addStringParam("user_id","0");
        }
        keyValueList.addStringParam("mid", StringUtils.toMid(DisplayUtils.getDeviceId(this.context)));
        keyValueList.addStringParam("uuid", CommonSettingPrefs.getInstance().getUuid());
        keyValueList.addStringParam("nettype", DisplayUtils.getNetworkType(this.context));
        keyValueList.addStringParam("", DeviceInfo2.getWifiIp(context));
        keyValueList.addStringParam("", DisplayUtils.getVersionName(this.context));
        keyValueList.addStringParam("rechar", UserVipHelper.isRecharged() ? "1" : "0");
        keyValueList.addStringParam("", null);
        keyValueList.addStringParam("ext_content", null);
        keyValueList.addStringParam("sell_status", null);
        keyValueList.addStringParam("", null);
    }

    protected void fillEventFields(TraceType2 params) {
        if (params != null) {
            this.keyValueList.addStringParam("", params.getDescription());
            this.keyValueList.addStringParam("source_id", params.getCode());
            this.keyValueList.addStringParam("page_id", params.getModuleCode());
            this.keyValueList.addStringParam("button_id", params.getSubCode());
            this.keyValueList.addStringParam("hash", params.getExtra());
            this.keyValueList.addStringParam("album_id", params.getPageTag());
            this.keyValueList.addStringParam("ordernumber", params.getSourceTag());
            this.keyValueList.addStringParam("pay_type", params.getRefTag());
            this.keyValueList.addStringParam("", params.getChannelTag());
        }
    }
}
