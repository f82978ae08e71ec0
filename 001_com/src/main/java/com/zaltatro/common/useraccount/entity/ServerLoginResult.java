package com.zaltatro.common.useraccount.entity;

import android.text.TextUtils;

import com.zaltatro.common.useraccount.utils.AccountUtils;

import org.json.JSONObject;

/**
 * The login service's reply, read into a UserData as any account reply is (UserDataParser). Its
 * "data" may come encrypted with the key that the request sent, as hex, the way the account
 * service answers a password retrieval (RetrievePwdProtocol); it is then decrypted first.
 */
public class ServerLoginResult {

    private String key;
    private String response;

    public void setKey(String key) {
        this.key = key;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public void parse(UserData data) {
        UserDataParser parser = new UserDataParser();
        parser.setResponse(decryptData(response));
        parser.parse(data);
    }

    private String decryptData(String json) {
        if (TextUtils.isEmpty(json) || TextUtils.isEmpty(key)) {
            return json;
        }
        try {
            JSONObject root = new JSONObject(json);
            Object data = root.opt("data");
            if (data instanceof String && !TextUtils.isEmpty((String) data)) {
                root.put("data", new JSONObject(AccountUtils.decrypt((String) data, key)));
                return root.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }
}
