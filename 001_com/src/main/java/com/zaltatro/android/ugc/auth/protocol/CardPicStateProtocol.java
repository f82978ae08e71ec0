/*
 * Fetches the user's stored ID-card data through BaseAuthProtocol's signed POST and maps the reply
 * into a CardAuthParams, or returns null.
 */
package com.zaltatro.android.ugc.auth.protocol;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.ugc.auth.entity.CardAuthParams;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.utils.DebugLog;

import org.json.JSONObject;

public class CardPicStateProtocol extends BaseAuthProtocol {

    @Override
    public Object parseResponse(String jsonStr) {
        return parseCardParams(jsonStr);
    }

    public CardAuthParams executeForParams() {
        return (CardAuthParams) execute();
    }

    @Override
    public ConfigKey getConfigKey() {
        return AppConfigKeys.LISTEN_IDENTITY_URL_GET_ID_PIC;
    }

    /**
     * Returns params only when status is 1 and "data" holds all nine keys. getString and getInt
     * throw on any missing key, so a reply lacking, for example, pic3_status yields null rather
     * than a half-filled object. pic1, pic2 and pic3 map to the front, back and handheld photos,
     * each with its matching _status.
     */
    public CardAuthParams parseCardParams(String jsonStr) {
        if (DebugLog.enabled) {
            DebugLog.debug("dev_ugc", "CardPicStateProtocol jsonStr@" + jsonStr);
        }

        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            boolean isSuccess = jsonObject.getInt("status") == 1;
            if (isSuccess) {
                if (jsonObject.has("data")) {
                    CardAuthParams params = new CardAuthParams();

                    // Parsed from the getString text, so "data" may be an object or a string
                    // holding JSON.
                    JSONObject dataObject = new JSONObject(jsonObject.getString("data"));
                    params.setTrueName(dataObject.getString("true_name"));
                    params.setCardNum(dataObject.getString("id_num"));
                    params.setIdStatus(dataObject.getInt("id_status"));
                    params.setFrontImageUrl(dataObject.getString("pic1"));
                    params.setBackImageUrl(dataObject.getString("pic2"));
                    params.setHandleImageUrl(dataObject.getString("pic3"));
                    params.setFrontImageState(dataObject.getInt("pic1_status"));
                    params.setBackImageState(dataObject.getInt("pic2_status"));
                    params.setHandleImageState(dataObject.getInt("pic3_status"));

                    return params;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
