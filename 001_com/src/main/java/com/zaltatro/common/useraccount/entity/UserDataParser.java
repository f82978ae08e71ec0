package com.zaltatro.common.useraccount.entity;

import android.text.TextUtils;

import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.common.utils.DateFormatUtils;

import org.json.JSONObject;

/**
 * Reads an account service reply, {"status", "error_code", "error_msg", "data": {"userid",
 * "token", "username", "nickname", "pic", "sex", "vip_type", "m_type", "security_email", "reg_time",
 * "last_login_time", "servertime"}}, into a UserData: as the response callback of a request, from a
 * reply set with setResponse, or from a cached reply.
 */
public class UserDataParser extends AbsResponseCallback<UserData> {

    /** The reply as received; null until one arrived. */
    public String rawResponse;

    @Override
    public void setContent(byte[] data) {
        super.setContent(data);
        rawResponse = responseString;
    }

    public void setResponse(String json) {
        responseString = json;
        rawResponse = json;
    }

    @Override
    public void getResponseData(UserData data) {
        fill(responseString, data);
    }

    public void parse(UserData data) {
        fill(responseString, data);
    }

    /** A new UserData from the reply; an empty or broken reply gives one with no values. */
    public static UserData parse(String json) {
        UserData data = new UserData();
        fill(json, data);
        return data;
    }

    private static void fill(String json, UserData data) {
        if (data == null || TextUtils.isEmpty(json)) {
            return;
        }
        try {
            JSONObject root = new JSONObject(json);
            data.setRawData(json);
            data.setStatus(root.optInt("status"));
            data.setErrorCode(root.optInt("error_code"));
            data.setErrorMessage(root.optString("error_msg"));
            JSONObject user = root.optJSONObject("data");
            if (user == null) {
                return;
            }
            data.setUserId(user.optLong("userid"));
            data.setToken(user.optString("token"));
            data.setUserName(user.optString("username"));
            data.setNickName(user.optString("nickname"));
            data.setUserImage(user.optString("pic"));
            data.setSex(user.optInt("sex"));
            data.setVipType(user.optInt("vip_type"));
            data.setMusicType(user.optInt("m_type"));
            // The same reply's account fields that the user info page reads (UserInfoFetcher2):
            // times come as "yyyy-MM-dd HH:mm:ss", the server time is kept in seconds.
            data.setSecurityEmail(user.optString("security_email"));
            data.setRegTime(DateFormatUtils.parseTime(user.optString("reg_time")));
            data.setLastLoginTime(DateFormatUtils.parseTime(user.optString("last_login_time")));
            data.setServerTime(DateFormatUtils.parseTime(user.optString("servertime")) / 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
