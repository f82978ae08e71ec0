/*
 * Asks the server for the user's verification status through BaseAuthProtocol's signed POST and
 * returns the nested status number, or null.
 */
package com.zaltatro.android.ugc.auth.protocol;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.utils.DebugLog;

import org.json.JSONObject;

public class AuthStateProtocol extends BaseAuthProtocol {

    @Override
    public Object parseResponse(String jsonStr) {
        return parseStatus(jsonStr);
    }

    public Integer executeForStatus() {
        return (Integer) execute();
    }

    @Override
    public ConfigKey getConfigKey() {
        return AppConfigKeys.LISTEN_IDENTITY_URL_GET_STATUS;
    }

    /**
     * Reads data.status only when the top-level status is 1, so {"status":1,"data":{"status":2}}
     * yields 2. Any other top-level status, a missing key or bad JSON yields null; a missing
     * top-level "status" makes getInt throw into the catch.
     */
    public Integer parseStatus(String jsonStr) {
        if (DebugLog.enabled) {
            DebugLog.debug("dev_ugc", "AuthStateProtocol jsonStr@" + jsonStr);
        }

        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            boolean isSuccess = jsonObject.getInt("status") == 1;
            if (isSuccess) {
                if (jsonObject.has("data")) {
                    // getString returns an object's JSON text, so "data" may arrive either as an
                    // object or as a string holding JSON.
                    JSONObject dataObject = new JSONObject(jsonObject.getString("data"));
                    if (dataObject.has("status")) {
                        return dataObject.getInt("status");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
