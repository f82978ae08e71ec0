/*
 * Sends the user's real name and card number for verification and reads back an AuthResult. The
 * constructor keeps the CardAuthParams. BaseAuthProtocol calls getExtraData while building the
 * body, which places the name and the encrypted number under "data", and parseUploadResult reads
 * the reply.
 */
package com.zaltatro.android.ugc.auth.protocol;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.ugc.auth.entity.AuthResult;
import com.zaltatro.android.ugc.auth.entity.CardAuthParams;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.useraccount.utils.ParamEncryptor;
import com.zaltatro.common.utils.DebugLog;

import org.json.JSONObject;

public class UploadCardInfoProtocol extends BaseAuthProtocol {

    /**
     * Must be non-null before execute, because getExtraData reads it when the request body is
     * built.
     */
    private CardAuthParams authParams;

    @Override
    public Object parseResponse(String jsonStr) {
        return parseUploadResult(jsonStr);
    }

    public UploadCardInfoProtocol(CardAuthParams authParams) {
        this.authParams = authParams;
    }

    public AuthResult executeForResult() {
        return (AuthResult) execute();
    }

    @Override
    public ConfigKey getConfigKey() {
        return AppConfigKeys.LISTEN_IDENTITY_URL_UPDATE_ID_PIC;
    }

    /**
     * Follows the same rules as the apply reply: it never returns null, success is set only when
     * status is 1, and error_code is read with optInt, so a missing code gives 0.
     */
    public AuthResult parseUploadResult(String jsonStr) {
        if (DebugLog.enabled) {
            DebugLog.debug("dev_ugc", "UploadCardInfoProtocol jsonStr@" + jsonStr);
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

    /**
     * Any exception here, including a null authParams or a failed encrypt, returns null, and the
     * base class then sends the body without "data".
     */
    @Override
    protected JSONObject getExtraData() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("pic1", "");
            jsonObject.put("pic2", "");
            jsonObject.put("pic3", "");
            jsonObject.put("true_name", authParams.getTrueName());
            // The card number is encrypted with the same config key used for the token in p, while
            // true_name is sent as plain text.
            jsonObject.put("id_num", ParamEncryptor.encrypt(authParams.getCardNum(), ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamApprsa)));
            return jsonObject;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
