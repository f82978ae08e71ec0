/*
 * Asks the user-center service for the current status of feed moments and returns them keyed by
 * type and unique key. requestStatus builds a signed POST whose body lists the moment items, runs
 * it through RequestExecutor2, and then lets the listener parse the stored reply into a Response.
 * Building the body also records the logged-in user id in the userId field. parseResponse stamps
 * that id into every parsed moment, so on the same instance the body must be built before the
 * reply is parsed.
 */
package com.zaltatro.android.netmusic.discovery.flow.editor;

import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.netmusic.discovery.flow.presenter.item.BaseItem;
import com.zaltatro.android.netmusic.discovery.flow.presenter.item.FlowItem;
import com.zaltatro.android.netmusic.discovery.flow.presenter.item.bean.FlowBean;
import com.zaltatro.android.netmusic.discovery.flow.presenter.item.bean.PlayStatExtra;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.protocol.BaseProtocol;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.useraccount.utils.CodeUtils;
import com.zaltatro.common.useraccount.utils.ParamEncryptor;
import com.zaltatro.common.userinfo.entity.UserInfo;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 动态服务器交互
 *
 */
public class MomentStatusRequest {
    /**
     * Written by RequestPackage.getPostRequestEntity and read by parseResponse; it holds the value
     * from the most recent body built on this instance.
     */
    private long userId;

    /**
     * 请求动态状态
     */
    public Response requestStatus(List<FlowItem> items) {
        // Response starts with status 0 and a null momentMap. If anything throws, it is returned
        // as filled so far, so callers should check isSuccess and null before using momentMap.
        Response response = new Response();
        try {
            RequestPackage requestPackage = new RequestPackage(items);
            ResponseListener responseListener = new ResponseListener();
            RequestExecutor2 kugouExecutor = RequestExecutor2.create();
            kugouExecutor.execute(requestPackage, responseListener);

            responseListener.getResponseData(response);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    private void parseResponse(Response response, String jsonString) {
        try {
            JSONObject root = new JSONObject(jsonString);
            JSONArray list;
            // optInt gives 0 for a missing field, so a reply without status counts as a failure.
            response.status = root.optInt("status");
            response.errorCode = root.optInt("error_code");
            if (response.isSuccess()) {
                // momentMap is replaced with a new map only on success. Entries are keyed as
                // type@uniq_key, so type 6 and uniq_key 42 give "6@42", and a later entry with the
                // same key overwrites the earlier one.
                list = root.optJSONObject("data").optJSONArray("list");
                response.momentMap = new HashMap<>();
                for (int i = 0; i < list.length(); i++) {
                    JSONObject object = list.getJSONObject(i);
                    // The requesting user id is added before parsing so it ends up in
                    // PlayStatExtra.requestUserId.
                    object.put("request_user_id", userId); // 填请求的用户ID
                    PlayStatExtra moment = MomentJsonParser.parseMoment(object);
                    response.momentMap.put(moment.getType() + "@" + moment.getLabel(), moment);
                }
            }
        } catch (JSONException e) {
            if (DebugLog.isDebugMode()) {
                e.printStackTrace();
            }
        }
    }

    /**
     * POST package that carries the feed items; it holds the list by reference and walks it when
     * the body is built.
     */
    public class RequestPackage extends BaseProtocol {
        private List<FlowItem> moments;

        public RequestPackage(List<FlowItem> items) {
            moments = items;
        }

        /**
         * 构造请求参数
         */
        @Override
        public HttpEntity getPostRequestEntity() {
            try {
                JSONArray jsonData = new JSONArray();
                JSONObject jsonObject;
                int type;
                // Only item type 9 (sent as 6) and type 8 (sent as 7) are reported; other items
                // are skipped. Each kept item is cast to BaseItem to get its FlowBean id.
                for (FlowItem item : moments) {
                    type = -1;
                    if (item.getType() == 9) {
                        type = 6;
                    } else if (item.getType() == 8) {
                        type = 7;
                    }
                    if (type > 0) {
                        FlowBean bean = ((BaseItem) item).getInfo();
                        jsonObject = new JSONObject();
                        jsonObject.put("uniq_key", bean.getId());
                        jsonObject.put("type", type);
                        jsonData.put(jsonObject);
                    }
                }

                // Used when the configured app id is missing or is not a number.
                long appId = 2590;
                try {
                    appId = Long.valueOf(ConfigManager2.getInstance().getString(ListenConfigKeys
                            .listenUsersdkparamAppid));
                } catch (Exception e) {
                    if (DebugLog.DEBUG) {
                        DebugLog.log("AbsUserInfoRequestPackage", "get appid error");
                    }
                }

                String appKey = ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamAppkey);
                int clientver = CodeUtils.getVersionCode(KGCommonApplication.getContext());
                String mid = DisplayUtils.getMid(KGCommonApplication.getContext());
                // Seconds since the epoch, used both in the signature key and inside the encrypted
                // seed.
                int clienttime = (int) (System.currentTimeMillis() / 1000);
                UserInfo userInfo = UserVipHelper.getLoginInfo();
                userId = userInfo.userId;
                String token = userInfo.token;

                JSONObject params = new JSONObject();
                params.put("appid", appId);
                params.put("clientver", clientver);
                params.put("mid", mid);
                params.put("clienttime", clienttime);
                // key is built from appid, appkey, clientver and clienttime. p below carries
                // clienttime and the user token, encrypted by ParamEncryptor with the configured
                // key string.
                params.put("key", CodeUtils.buildHash(appId, appKey, clientver, "" + clienttime));
                params.put("userid", userId);

                JSONObject jsonSeed = new JSONObject();
                jsonSeed.put("clienttime", clienttime);
                jsonSeed.put("token", token);
                params.put("p", ParamEncryptor.encrypt(jsonSeed.toString(),
                        ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamApprsa)));

                params.put("datas", jsonData);
                String jsonStr = params.toString();
                // StringEntity without a charset argument uses the library default encoding. Any
                // exception while building the body returns null, so no body is produced.
                return new StringEntity(jsonStr);
            } catch (Exception e) {
                if (DebugLog.isDebugMode()) {
                    e.printStackTrace();
                }
                return null;
            }
        }


        @Override
        public String getUrl() {
            return ConfigManager2.getInstance().getString(AppConfigKeys.LISTEN_UCENTER_URL_GET_INFOS);
        }

        @Override
        public String getMethod() {
            return "POST";
        }

        @Override
        public String getRequestModuleName() {
            return "DynamicProtocol";
        }
    }

    /**
     * HTTP请求结果
     */
    public class Response {
        public int status; // 状态码
        public int errorCode; // 错误码
        public Map<String, PlayStatExtra> momentMap; // 动态状态，键为 type@uniq_key

        public boolean isSuccess() {
            return status == 1;
        }
    }

    /**
     * Uses the same buffering as the other listeners: setContent stores the body as text, and
     * getResponseData parses it into the caller's Response.
     */
    public class ResponseListener implements ResponseCallback<Response> {
        private String responseString;

        @Override
        public void setContent(byte[] buffer) {
            if (buffer != null && buffer.length > 0) {
                responseString = new String(buffer);
            }
        }

        @Override
        public void getResponseData(Response response) {
            parseResponse(response, responseString);
        }

        @Override
        public ResponseTypeChecker.ResponseChecker getResponseType() {
            return ResponseTypeChecker.ResponseChecker.xmlChecker;
        }

        @Override
        public void onResponseHeaders(int statusCode, String responseBody, int errorCode, Header[] headers) {

        }

        @Override
        public void onResponseBody(int statusCode, String responseBody, int errorCode, byte[] respons) {

        }
    }
}
