/*
 * Parses the body of a hide-market response and feeds its shieldType to HideCountSetter for the
 * module named at construction. getResponseData reads the inherited responseString rather than its
 * argument, and passes the parsed object to handleJson.
 */
package com.zaltatro.android.app.gamehide;

import android.text.TextUtils;

import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.common.utils.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：游戏市场隐藏的response
 */
public class HideMarketResponse extends AbsResponseCallback<Object> {
    public final String moduleName;

    public HideMarketResponse(String name) {
        moduleName = name;
    }

    @Override
    public void getResponseData(Object data) {
        if (DebugLog.isDebug) {
            DebugLog.debug("market_hide", "jsonContent: " + responseString);
        }
        // An empty body leaves the count unchanged; malformed JSON only prints its stack trace.
        if (TextUtils.isEmpty(responseString)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(responseString);
            handleJson(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 处理返回的结果，读取data中的shieldType
    public void handleJson(JSONObject json) {
        try {
            // A missing or null status or data is handled as shieldType 0, which resets the
            // module's count to 0.
            if (json.isNull("status") || json.isNull("data")) {
                if (DebugLog.isDebug) {
                    DebugLog.warn("market_hide", "FbListRespPkg JSONObject Error");
                }
                HideCountSetter.applyShieldType(0, moduleName);
                return;
            }
            // A status equal to the string "0" returns without touching the count.
            if ("0".equals(json.get("status"))) return;
            JSONObject dataObject = json.getJSONObject("data");
            int displayState = dataObject.getInt("shieldType");
            if (DebugLog.isDebug) {
                DebugLog.debug("market_hide", "shieldType: " + displayState);
            }
            HideCountSetter.applyShieldType(displayState, moduleName);
        } catch (Exception e) {
            if (DebugLog.isDebug) {
                DebugLog.debug(moduleName + " cased exception: " + e.getMessage());
            }
        }
    }
}
