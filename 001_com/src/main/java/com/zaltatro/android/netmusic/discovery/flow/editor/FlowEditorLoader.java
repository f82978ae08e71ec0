/*
 * Fetches one page of feed entries from a signed GET endpoint and turns the JSON reply into a
 * FlowPageData. loadNewer and loadOlder share buildParams, add their own paging key and "act",
 * sign the whole table and pass it to request. request runs the call through RequestExecutor2 with
 * a FlowEditorCallback, which keeps the body text. Right after execute returns, request asks the
 * callback for its data, and the callback hands the text to parseResponse. parseResponse uses the
 * parser field, which request replaces on every call. Any failure is swallowed, so callers always
 * get a FlowPageData, possibly empty, with the callback's NetTaskInfo attached.
 */
package com.zaltatro.android.netmusic.discovery.flow.editor;

import androidx.annotation.NonNull;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.netmusic.discovery.flow.presenter.item.BaseItem;
import com.zaltatro.android.netmusic.discovery.flow.presenter.item.bean.FlowBean;
import com.zaltatro.common.apm.auto.ApmListener;
import com.zaltatro.common.apm.auto.net.NetTaskInfo;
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

import java.util.Hashtable;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlowEditorLoader {
    /**
     * Key given to signCombined by both load methods, so changing it changes every "sign" value
     * sent.
     */
    private final String signKey = "SIGN_KEY_PLACEHOLDER";
    /**
     * Set by request before execution and read by parseResponse, so parsing only works inside a
     * request call.
     */
    private FlowItemParser parser;

    public FlowEditorLoader() {
    }

    /**
     * 拉取最新的数据
     *
     * @param auto 是否是定时拉数据
     */
    public FlowPageData loadNewer(FlowBean lastFeedBean, boolean auto) {
        Hashtable<String, Object> requestParams = buildParams(lastFeedBean);
        // With no last bean this is a first load and asks from id 0.
        requestParams.put("min_id", lastFeedBean == null ? 0 : lastFeedBean.getId());
        requestParams.put("act", auto ? "auto" : "manual");
        // The signature covers every parameter added so far, including min_id and act, so any
        // parameter must be put in before this line to be signed; "sign" itself is added after and
        // is not part of the signed content.
        String signatureString =
                SecureSignShareUtils.signCombined(signKey, requestParams, null, null);
        requestParams.put("sign", signatureString);
        return request(requestParams, false);
    }

    /**
     * 请求更多的历史数据
     */
    public FlowPageData loadOlder(FlowBean lastFeedBean) {
        Hashtable<String, Object> requestParams = buildParams(lastFeedBean);
        // Unlike loadNewer there is no null check here, so callers must pass a non-null bean.
        requestParams.put("max_id", lastFeedBean.getId());
        requestParams.put("act", "manual");
        String signatureString =
                SecureSignShareUtils.signCombined(signKey, requestParams, null, null);
        requestParams.put("sign", signatureString);
        // history = true makes each parsed item carry history, so FlowItemParser shows its
        // publish_time instead of the request time.
        return request(requestParams, true);
    }

    @NonNull
    private Hashtable<String, Object> buildParams(FlowBean lastFeedBean) {
        Hashtable<String, Object> requestParams = new Hashtable<>(6);
        long userId = UserVipHelper.getLoginUserId();
        requestParams.put("mid",
                          StringUtils.toMid(DisplayUtils.getDeviceId(KGApplication.getContext())));
        requestParams.put("plat",
                          DisplayUtils.getPlatform(KGCommonApplication.getContext()));
        requestParams.put("version",
                          DisplayUtils.getVersionCode(KGCommonApplication.getContext()));
        requestParams.put("appid",
                          ConfigManager2.getInstance()
                              .getString(ListenConfigKeys.listenUsersdkparamAppid));
        // Seconds, not milliseconds: 12345678 ms becomes 12345.
        requestParams.put("_t", System.currentTimeMillis() / 1000);
        requestParams.put("uuid",
                          CommonSettingPrefs.getInstance().getUuid());
        requestParams.put("kguid", userId);
        // Type 0 is sent when there is no previous item.
        requestParams.put("type", lastFeedBean == null ? 0 : lastFeedBean.getType());
        requestParams.put("apiver", 2);
        return requestParams;
    }

    private FlowPageData request(Hashtable<String, Object> params,
                                 boolean history) {
        // A fresh parser per call, read later by parseResponse through the callback.
        parser = new FlowItemParser();
        FlowPageData pageData = new FlowPageData();
        FlowEditorRequest request = new FlowEditorRequest();
        ResponseCallback callback = new FlowEditorCallback(history);
        request.setParams(params);
        try {
            RequestExecutor2.create().execute(request, callback);
            // Parsing happens here, straight after execute; any exception from either step is
            // caught below and the page is returned as filled so far.
            callback.getResponseData(pageData);
        } catch (Exception e) {
            if (DebugLog.isDebug()) {
                e.printStackTrace();
            }
        }
        // The cast holds because callback was built as a FlowEditorCallback above; netInfo stays
        // null if setNetTaskInfo was never called.
        pageData.netRecord = ((FlowEditorCallback) callback).netInfo;
        return pageData;
    }

    private void parseResponse(FlowPageData rst,
                               String json,
                               boolean history) {
        try {
            JSONObject responseJson = new JSONObject(json);
            // getInt throws when "status" is absent, which lands in the catch and leaves rst
            // untouched.
            int status = responseJson.getInt("status");
            // The "errcode" value goes into totalCount, 0 when absent, and is set whatever the
            // status is.
            rst.totalCount = responseJson.optInt("errcode");
            // Only status 1 is parsed; any other value returns the page with just totalCount set.
            if (status == 1) {
                // offset is set to 1 for every successful reply, even when the list turns out
                // empty.
                rst.offset = 1;

                JSONObject responseObject = responseJson.getJSONObject("data");
                // One timestamp for the whole reply, 0 when absent, copied into every entry below.
                long timestamp = responseObject.optLong("timestamp");
                if (responseObject == null) {
                    return;
                }
                //解析列表
                if (!responseObject.has("list")) {
                    return;
                }
                int size = 0;
                JSONArray list = responseObject.getJSONArray("list");
                size = list.length();
                if (size == 0) {
                    return;
                }
                for (int i = 0; i < size; i++) {
                    JSONObject object = list.getJSONObject(i);
                    // timestamp and history are written into each entry's JSON so FlowItemParser
                    // can read them as ordinary fields.
                    object.put("timestamp", timestamp);
                    object.put("history", history);
                    BaseItem feed = parser.parse(object);
                    // Entries the parser rejects, such as an unknown type or broken fields, are
                    // dropped without stopping the loop.
                    if (feed != null) {
                        rst.items.add(feed);
                    }
                }
            }
        } catch (JSONException e) {
            if (DebugLog.isDebug()) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Collects the body text and APM net info for one request and forwards parsing to
     * parseResponse with its history flag.
     */
    public class FlowEditorCallback extends ApmListener<FlowPageData> {
        private boolean history;
        private String str;
        NetTaskInfo netInfo;

        public FlowEditorCallback(boolean history) {
            this.history = history;
        }

        @Override
        public void setNetTaskInfo(NetTaskInfo netTaskInfo) {
            this.netInfo = netTaskInfo;
        }

        @Override
        public ResponseTypeChecker.ResponseChecker getResponseType() {
            return ResponseTypeChecker.ResponseChecker.textChecker;
        }

        @Override
        public void onResponseHeaders(int code,
                                      String info,
                                      int flag,
                                      Header[] headers) {

        }

        @Override
        public void onResponseBody(int code,
                                   String info,
                                   int flag,
                                   byte[] body) {

        }


        @Override
        public void setContent(byte[] data) {
            if (data != null && data.length > 0) {
                // Decoded with the platform default charset; an empty or null body leaves str
                // unchanged.
                str = new String(data);
            }

        }

        @Override
        public void getResponseData(FlowPageData pageData) {
            parseResponse(pageData, str, history);
        }
    }

    /**
     * Describes the feed call: a GET with no body, whose endpoint comes from the
     * LISTEN_KUHAO_FEED_INDEX config key.
     */
    public class FlowEditorRequest extends ProtocolRequest {


        @Override
        public ConfigKey getConfigKey() {
            return AppConfigKeys.LISTEN_KUHAO_FEED_INDEX;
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
            return "FlowEditor";
        }

    }
}
