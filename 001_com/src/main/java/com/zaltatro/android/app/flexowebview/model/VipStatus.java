/*
 * Holds a user's VIP state and converts it to and from JSON text. toJson writes the basic fields,
 * replacing null strings with "", adds an isShowKing flag from BusinessGate and, only when
 * productId is non-empty, a nested kingInfo object. fromJson reads a smaller set of keys back:
 * day, month and simno are written but not read, and from is read but not written.
 */
package com.zaltatro.android.app.flexowebview.model;

import android.text.TextUtils;

import com.zaltatro.common.business.config.BusinessGate;

import org.json.JSONObject;

public class VipStatus {
    public int status;
    public int unitTry3Days;
    public String simNo;
    public int oldUnitTry3Days;
    public String phoneNum;
    public String token;
    public long day;
    public long month;
    public String stateTag;
    public String from;
    public String productId;
    public long kingDay;
    public long kingMonth;

    /**
     * 把用户的VIP信息序列化为json串
     */
    public String toJson() {
        // Any exception during the puts is swallowed, so the method returns the object as built up
        // to that point and never returns null.
        JSONObject object = new JSONObject();
        try {
            object.put("status", status);
            object.put("unitry3days", unitTry3Days);
            object.put("oldunitry3days", oldUnitTry3Days);
            object.put("phoneNum", phoneNum == null ? "" : phoneNum);
            object.put("simno", simNo == null ? "" : simNo);
            object.put("token", token == null ? "" : token);
            object.put("day", day);
            object.put("month", month);
            // Stored as 1 or 0 rather than as a JSON boolean.
            object.put("isShowKing", BusinessGate.isShowKing() ? 1 : 0);

            if (!TextUtils.isEmpty(productId)) {
                JSONObject kingObject = new JSONObject();
                kingObject.put("productId", productId);
                kingObject.put("statetag", stateTag);
                kingObject.put("kingDay", kingDay);
                kingObject.put("kingMonth", kingMonth);
                object.put("kingInfo", kingObject);
            }
        } catch (Exception e) {
        }
        return object.toString();
    }

    /**
     * 反序列化json串获取VIP用户的VIP信息
     */
    public static VipStatus fromJson(String content) {
        // Always returns an instance. Empty content or invalid JSON leaves the defaults of 0 and
        // null, and a failure part way keeps the fields already read.
        VipStatus status = new VipStatus();
        try {
            if (!TextUtils.isEmpty(content)) {
                JSONObject object = new JSONObject(content);
                status.phoneNum = object.optString("phoneNum");
                status.token = object.optString("token");
                status.status = object.optInt("status");
                status.from = object.optString("from");

                // A kingInfo object overrides the status read above with 8. If it lacks productId
                // or statetag, getString throws before that assignment, so status keeps the
                // top-level value.
                if (object.has("kingInfo")) {
                    JSONObject kingObject = object.getJSONObject("kingInfo");
                    status.productId = kingObject.getString("productId");
                    status.stateTag = kingObject.getString("statetag");
                    status.status = 8;
                }
            }
        } catch (Exception e) {
        }
        return status;
    }
}
