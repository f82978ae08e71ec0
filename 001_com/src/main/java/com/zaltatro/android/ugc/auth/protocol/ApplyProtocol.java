/*
 * Sends a signed request through BaseAuthProtocol to the endpoint named by
 * LISTEN_IDENTITY_URL_APPLY and turns the JSON reply into an AuthResult holding a success flag and
 * an error code.
 */
package com.zaltatro.android.ugc.auth.protocol;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.ugc.auth.entity.AuthResult;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.utils.DebugLog;

import org.json.JSONObject;

public class ApplyProtocol extends BaseAuthProtocol {

    @Override
    public Object parseResponse(String jsonStr) {
        return parseApplyResult(jsonStr);
    }

    public AuthResult executeForResult() {
        return (AuthResult) execute();
    }

    @Override
    public ConfigKey getConfigKey() {
        return AppConfigKeys.LISTEN_IDENTITY_URL_APPLY;
    }

    /**
     * Never returns null. On unparsable JSON, or a reply with no "status", the fresh AuthResult
     * comes back unchanged. The reply {"status":1} gives success with error code 0, because optInt
     * falls back to 0.
     */
    public AuthResult parseApplyResult(String jsonStr) {
        if (DebugLog.enabled) {
            DebugLog.debug("dev_ugc", "AuthApplyProtocol jsonStr@" + jsonStr);
        }

        AuthResult result = new AuthResult();

        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            if (jsonObject.has("status")) {
                result.setSuccess(jsonObject.getInt("status") == 1);
                result.setErrorCode(jsonObject.optInt("error_code"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}
