/*
 * Fetches the desktop-lyric song list and the low_qa_mv device list in one signed GET request, and
 * returns the song names while also storing whether this device appears in the device list.
 * getMvBlacklist builds and signs the parameters and hands a BlacklistRequest to the executor. It
 * then asks ResponseListener to parse the response text into a BlacklistResponse. The listener
 * fills the song list and passes the device array to updateMvBlacklist, which writes the result
 * into the audio settings.
 */
package com.zaltatro.android.appwidget.blacklist;

import android.text.TextUtils;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求桌面歌词名单，并根据返回的 low_qa_mv 更新本机是否在MV黑名单中
 */
public class MvBlacklistFetcher {

    /**
     * Returns the parsed song list, or null when the request throws, the status is not "1", or
     * parsing fails before the list is created. A status of "1" with no info object yields an
     * empty list. Errors are printed and swallowed, never thrown to the caller.
     */
    public List<String> getMvBlacklist() {
        BlacklistRequest request = new BlacklistRequest();
        final Hashtable<String, Object> param = new Hashtable<String, Object>();

        param.put("imei", DisplayUtils.getDeviceId(KGApplication.getContext()));
        param.put("plat", Integer.parseInt(DisplayUtils.getPlatform(KGApplication.getContext())));
        param.put("version", DisplayUtils.getVersionCode(KGApplication.getContext()));
        param.put("lists", "music_desklyric2,low_qa_mv");

        // The signature covers the four parameters put above, so it must be computed after all of
        // them are in the table and before sign itself is added.
        String sign = CommonUtils.signParamsTable("YOUR_SIGN_KEY", param);
        param.put("sign", sign);

        request.setParams(param);

        ResponseCallback task = new ResponseListener();
        BlacklistResponse responseMsg = new BlacklistResponse();
        try {
            RequestExecutor2.create().execute(request, task);
            // Parsing happens here, after execute returns, from the response text the callback
            // holds. If execute throws, this line is skipped and responseMsg keeps its defaults.
            task.getResponseData(responseMsg);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseMsg.desklyricSongs;
    }

    /**
     * update mv blacklist
     */
    private void updateMvBlacklist(JSONArray phones) {

        // Label matched against the server list: model "X1" on OS "9" gives "X1-9". Only an exact,
        // case-sensitive match counts.
        String phoneLabel = DisplayUtils.getPhoneModel() + "-" + DisplayUtils.getOsVersion();
        boolean isInMvBlackList = false;

        if (phones != null && phones.length() > 0) {

            int size = phones.length();

            for (int i = 0; i < size; i++) {
                try {
                    String phone = phones.getString(i);
                    if (!TextUtils.isEmpty(phone) && phoneLabel.equals(phone)) {
                        isInMvBlackList = true;
                        break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed entry ends the scan, so later entries are never checked and the
                    // flag stays false.
                    break;
                }
            }
        }

        // Written on every call, so a null or empty list clears an earlier true flag.
        AudioSettingsPreferences.getInstance().setPhoneInMvBlackList(isInMvBlackList);

        if (DebugLog.enabled) DebugLog.i("xinshenmv", "phoneLabel = " + phoneLabel + ", isInMvBlackList = " + isInMvBlackList);
    }

    /**
     * Status defaults to "0", so a response that was never parsed reads as a failure. errorCode is
     * set only for a non-"1" status, and desklyricSongs only for "1".
     */
    public static class BlacklistResponse {
        public String status = "0";
        public String errorCode;
        public long timestamp;
        public ArrayList<String> desklyricSongs;
    }

    /**
     * Non-static inner class, so the parser can call the enclosing updateMvBlacklist.
     */
    class ResponseListener extends AbsResponseCallback<BlacklistResponse> {
        @Override
        public void getResponseData(BlacklistResponse responseMsg) {
            if (!TextUtils.isEmpty(responseString)) {
                try {
                    if (DebugLog.enabled) DebugLog.i("MvBlacklistFetcher", "respStr====" + responseString);
                    JSONObject json = new JSONObject(responseString);
                    if (json.getString("status") == null) {
                        return;
                    }
                    responseMsg.status = json.getString("status");
                    if ("1".equals(responseMsg.status)) {
                        JSONObject jsonObject = json.getJSONObject("data");
                        // getLong throws when timestamp is missing, which jumps to the catch
                        // before the song list is created and leaves it null.
                        responseMsg.timestamp = jsonObject.getLong("timestamp");
                        JSONObject jInfo = jsonObject.optJSONObject("info");
                        responseMsg.desklyricSongs = new ArrayList<String>();
                        if (jInfo != null) {
                            JSONArray jDesklyricSongs = jInfo.optJSONArray("music_desklyric2");
                            if (jDesklyricSongs != null) {
                                for (int i = 0; i < jDesklyricSongs.length(); i++) {
                                    responseMsg.desklyricSongs.add(jDesklyricSongs.getString(i));
                                }
                            }

                            JSONArray lowQaMvPhones = jInfo.optJSONArray("low_qa_mv");
                            // Reached only when info is present. A missing low_qa_mv array passes
                            // null, which records the device as not blacklisted.
                            updateMvBlacklist(lowQaMvPhones);
                        }
                    } else {
                        responseMsg.errorCode = json.getString("error_code");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Plain GET with no body and no extra headers. The endpoint comes from the config key, and the
     * query from the table given to setParams.
     */
    class BlacklistRequest extends ProtocolRequest {

        @Override
        public ConfigKey getConfigKey() {
            return AppConfigKeys.LISTEN_UTILMODULE_URL_LIST_GET;
        }

        @Override
        public String getRequestModuleName() {
            return "DeskLyric";
        }

        @Override
        public String getRequestType() {
            return "GET";
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            return null;
        }

        @Override
        public Header[] getHeaders() {
            return null;
        }
    }

}
