/*
 * Fetches a list of recommended users from a signed GET endpoint and returns them as TopicExtra
 * beans. fetchRecUsers builds the parameters, adding the user id and token only when both are
 * present, then signs them. It runs the request, and right after execute returns it asks the
 * FlowRecEditorCallback to parse the stored body through parseUsers. Errors are swallowed, so the
 * caller gets an empty or partly filled list rather than an exception.
 */
package com.zaltatro.android.netmusic.discovery.flow.editor;

import android.text.TextUtils;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.netmusic.discovery.flow.presenter.item.bean.TopicExtra;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.SecureSignShareUtils;
import com.zaltatro.common.utils.StringUtils;

import java.util.ArrayList;
import java.util.Hashtable;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlowRecEditorLoader {
    private final String signKey = "SIGN_KEY_PLACEHOLDER";

    public FlowRecEditorLoader() {
    }

    public ArrayList<TopicExtra> fetchRecUsers() {
        ArrayList<TopicExtra> tList = new ArrayList<>();
        FlowRecEditorRequest request = new FlowRecEditorRequest();
        ResponseCallback callback = new FlowRecEditorCallback();
        Hashtable<String, Object> requestParams = new Hashtable<>(2);
        long userId = UserVipHelper.getLoginUserId();
        String token = UserVipHelper.getTokenOrCloud();
        // Both a positive user id and a non-empty token are needed; otherwise the request is sent
        // without either.
        if (userId > 0L && !TextUtils.isEmpty(token)) {
            requestParams.put("kguid", userId);
            requestParams.put("token", token);
        }

        requestParams.put("plat", DisplayUtils.getPlatform(KGCommonApplication.getContext()));
        requestParams.put("version", DisplayUtils.getVersionCode(KGCommonApplication.getContext()));
        requestParams.put("mid", StringUtils.toMid(DisplayUtils.getDeviceId(KGApplication.getContext())));
        requestParams.put("appid", ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamAppid));
        requestParams.put("_t", System.currentTimeMillis() / 1000L);
        requestParams.put("uuid", CommonSettingPrefs.getInstance().getUuid());
        // Signed over all parameters collected so far; "sign" is added after and is not itself
        // signed.
        String signatureString = SecureSignShareUtils.signCombined("SIGN_KEY_PLACEHOLDER", requestParams, null, null);
        requestParams.put("sign", signatureString);
        request.setParams(requestParams);

        try {
            RequestExecutor2.create().execute(request, callback);
            // Parses into tList; if anything throws, the list keeps whatever was added before the
            // failure.
            callback.getResponseData(tList);
        } catch (Exception e) {
            if (DebugLog.isDebug()) {
                e.printStackTrace();
            }
        }

        return tList;
    }

    private void parseUsers(ArrayList<TopicExtra> tList, String json) {
        try {
            JSONObject responseJson = new JSONObject(json);
            // A missing "status" throws, which goes to the catch and leaves the list empty.
            int status = responseJson.getInt("status");
            if (status == 1) {
                JSONObject responseObject = responseJson.getJSONObject("data");
                if (responseObject == null) {
                    return;
                }

                if (!responseObject.has("list")) {
                    return;
                }

                JSONArray list = responseObject.getJSONArray("list");
                int size = list.length();
                if (size == 0) {
                    return;
                }

                // Each entry gives at most one bean. getJSONObject throws on a non-object element,
                // which ends parsing with the earlier beans kept.
                for (int i = 0; i < size; ++i) {
                    JSONObject object = list.getJSONObject(i);
                    TopicExtra bean = new TopicExtra();
                    bean.setId(object.optLong("user_id"));
                    // 不推荐当前登录用户自己
                    if (bean.getId() != UserVipHelper.getLoginUserId()) {
                        bean.setName(object.optString("user_name"));
                        bean.setUrl(object.optString("avatar"));
                        // avatar is stored through setUrl and user_intro through setImageUrl.
                        bean.setImageUrl(object.optString("user_intro"));
                        // Defaults to -1 when "verified" is absent, so a missing flag is distinct
                        // from 0.
                        bean.setSort(object.optInt("verified", -1));
                        tList.add(bean);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Describes the recommend-users call: a GET with no body, whose endpoint comes from the
     * LISTEN_KUHAO_USER_FEED_RECOMMEND config key.
     */
    public class FlowRecEditorRequest extends ProtocolRequest {
        public FlowRecEditorRequest() {
        }

        @Override
        public ConfigKey getConfigKey() {
            return AppConfigKeys.LISTEN_KUHAO_USER_FEED_RECOMMEND;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            return null;
        }

        @Override
        public String getRequestType() {
            return "GET";
        }

        @Override
        public String getRequestModuleName() {
            return "FlowRecEditor";
        }
    }

    /**
     * Holds the body text between setContent and getResponseData. Unlike FlowEditorCallback, it
     * implements ResponseCallback directly and records no net task info.
     */
    public class FlowRecEditorCallback implements ResponseCallback<ArrayList<TopicExtra>> {
        private String str;

        public FlowRecEditorCallback() {
        }

        @Override
        public ResponseTypeChecker.ResponseChecker getResponseType() {
            return ResponseTypeChecker.ResponseChecker.textChecker;
        }

        @Override
        public void onResponseHeaders(int code, String info, int flag, Header[] headers) {
        }

        @Override
        public void onResponseBody(int code, String info, int flag, byte[] body) {
        }

        @Override
        public void setContent(byte[] data) {
            if (data != null && data.length > 0) {
                // Decoded with the platform default charset; an empty or null body leaves str
                // unchanged.
                this.str = new String(data);
            }

        }

        @Override
        public void getResponseData(ArrayList<TopicExtra> list) {
            parseUsers(list, this.str);
        }
    }
}
