package com.zaltatro.android.app.flexowebview.model;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * The China Telecom monthly plan as the web page and the app exchange it: the phone and SIM
 * numbers, the subscription state, and the traffic used today and this month.
 */
public class ChinaNetProxyStatus {
    public String phoneNum;
    public String simNum;
    public String subStatus;
    public long dailyTraffic;
    public long monthlyTraffic;

    public String toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("phoneNum", phoneNum == null ? "" : phoneNum);
            object.put("simNum", simNum == null ? "" : simNum);
            object.put("subStatus", subStatus == null ? "" : subStatus);
            object.put("day", dailyTraffic);
            object.put("month", monthlyTraffic);
        } catch (Exception e) {
        }
        return object.toString();
    }

    /** What the page reports after a subscription: the numbers and the new state. */
    public static ChinaNetProxyStatus fromJson(String content) {
        ChinaNetProxyStatus status = new ChinaNetProxyStatus();
        try {
            if (!TextUtils.isEmpty(content)) {
                JSONObject object = new JSONObject(content);
                status.phoneNum = object.optString("phoneNum");
                status.simNum = object.optString("simNum");
                status.subStatus = object.optString("subStatus");
            }
        } catch (Exception e) {
        }
        return status;
    }
}
