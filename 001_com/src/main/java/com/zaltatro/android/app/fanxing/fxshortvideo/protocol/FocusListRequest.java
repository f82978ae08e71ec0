/*
 * Fetches one page of a short-video list with a signed form POST and turns the JSON reply into a
 * ShortVideoFocusList. requestFocusList builds a FocusListProtocol for the page, runs it through
 * RequestExecutor2 with a FocusListCallback that keeps the raw body, and then parses that body
 * into the result. FocusListProtocol fills a sorted map with page, user, device and version
 * fields, signs it and sends it as a form body. Any exception from the request turns into
 * errorCode -1 with the exception message.
 */
package com.zaltatro.android.app.fanxing.fxshortvideo.protocol;

import android.os.Build;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.zaltatro.android.app.fanxing.fxshortvideo.entity.ShortVideoFocusList;
import com.zaltatro.android.app.fanxing.live.hall.data.FxBaseRequest;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.Md5Helper;
import com.zaltatro.fanxing.base.session.GlobalUserManager;
import com.zaltatro.fanxing.entity.ShortVideoItemEntity;
import com.zaltatro.fanxing.pro.http.JsonUtils;
import com.zaltatro.fanxing.util.FanxingProtocolRequest;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class FocusListRequest extends FxBaseRequest {

    private class FocusListProtocol extends ProtocolRequest {
        /**
         * A TreeMap keeps keys in alphabetical order, which gives joinParams a stable order for
         * the signature.
         */
        private TreeMap<String, Object> params = new TreeMap<>();
        private int page;

        public FocusListProtocol(int page) {
            this.page = page;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            try {
                // The page is added only when the body is built, so it is part of the signed
                // parameters.
                this.params.put("page", Integer.valueOf(this.page));
                return buildSignedBody();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public ConfigKey getConfigKey() {
            return ListenConfigKeys.showMvShortvideoFocus;
        }

        /**
         * Adds the shared fields and then the signature. times and reqNo change on every call, so
         * each body carries a different signature.
         */
        private HttpEntity buildSignedBody() {
            int appId = ConfigManager2.getInstance().getInt(ListenConfigKeys.listenUsersdkparamAppid);
            long pid = GlobalUserManager.getKugouId();
            String token = GlobalUserManager.getKugouToken();
            this.params.put("appid", Integer.valueOf(appId));
            this.params.put("pid", Long.valueOf(pid));
            this.params.put("token", token);
            this.params.put("device", DeviceUtils.getDeviceMacId(KGCommonApplication.getContext()));
            this.params.put("times", Long.valueOf(System.currentTimeMillis()));
            this.params.put("channel", DisplayUtils.getChannelId(KGCommonApplication.getContext()));
            this.params.put("sysVersion", Integer.valueOf(Build.VERSION.SDK_INT));
            this.params.put("reqNo", UUID.randomUUID().toString().replaceAll("-", ""));
            this.params.put("version", DisplayUtils.getVersionCode(KGCommonApplication.getContext()));
            // sign runs before the put, so the "sign" key itself is not part of the signed string
            // on the first build.
            this.params.put("sign", sign(this.params));
            return FanxingProtocolRequest.buildFormEntity(this.params);
        }

        // Salted MD5 over the sorted parameter string, characters 8 to 24 in lower case.
        protected String sign(Map<String, Object> params) {
            String paramPairString = joinParams(params);
            // An empty parameter string is signed as "{}".
            String paramPairString2 = TextUtils.isEmpty(paramPairString) ? "{}" : paramPairString;
            try {
                String sign = new Md5Helper().getMd5(paramPairString2 + "YOUR_SIGN_SALT");
                if (!TextUtils.isEmpty(sign)) {
                    // If the digest is shorter than 24 characters, substring throws; the catch
                    // below logs it and the method returns an empty signature.
                    return sign.substring(8, 24).toLowerCase();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

        /**
         * Builds key=value pairs joined by "&" in the map's key order. Example: {appid=1, page=2}
         * gives "appid=1&page=2".
         */
        protected String joinParams(Map<String, Object> params) {
            String joinString;
            StringBuilder sb = new StringBuilder();
            for (String key : this.params.keySet()) {
                sb.append(key + "=" + params.get(key) + "&");
            }
            joinString = sb.toString();
            if (!TextUtils.isEmpty(joinString)) {
                // Drops the trailing "&" added after the last pair.
                return joinString.substring(0, joinString.length() - 1);
            }
            return "";
        }

        @Override
        public String getRequestType() {
            return "POST";
        }

        @Override
        public String getRequestModuleName() {
            return "kan_focus";
        }
    }

    private class FocusListCallback implements ResponseCallback<ShortVideoFocusList> {
        /**
         * Raw UTF-8 body stored by setContent and parsed later by getResponseData.
         */
        public String body;

        private FocusListCallback() {
        }

        @Override
        public void onResponseHeaders(int requestId, String errorMsg, int statusCode, Header[] headerArr) {
        }

        @Override
        public void setContent(byte[] bContent) {
            if (bContent != null && bContent.length > 0) {
                try {
                    this.body = new String(bContent, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public ResponseTypeChecker.ResponseChecker getResponseType() {
            return ResponseTypeChecker.ResponseChecker.jsonChecker;
        }

        @Override
        public void onResponseBody(int requestId, String errorMsg, int statusCode, byte[] bArr) {
        }

        @Override
        public void getResponseData(ShortVideoFocusList entity) {
            // With no body, the entity is left as constructed, so its fields keep their defaults.
            if (!TextUtils.isEmpty(this.body)) {
                int errorCode = 0;
                try {
                    JSONObject respObj = new JSONObject(this.body);
                    // getJSONObject throws when "data" is missing, which skips the rest; the
                    // exception is only logged, and errorCode still ends up 0.
                    JSONObject dataObj = respObj.getJSONObject("data");
                    if (respObj.has("code") && respObj.getInt("code") != 0) {
                        errorCode = respObj.getInt("code");
                    }
                    entity.hasNext = dataObj.optBoolean("hasNext", false);
                    // A missing "list" parses as an empty array.
                    String listJsonString = dataObj.optString("list", "[]");
                    List<ShortVideoItemEntity> list = JsonUtils.fromJsonList(listJsonString, new TypeToken<List<ShortVideoItemEntity>>() {
                    }.getType());
                    // A null parse result becomes an empty list, so callers get a non-null list
                    // whenever parsing gets this far.
                    entity.list = list == null ? new ArrayList<>() : list;
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                entity.errorCode = errorCode;
            }
        }
    }

    /**
     * The callback's body is read right after execute returns, so the parsed result depends on
     * setContent having run during execute.
     */
    public ShortVideoFocusList requestFocusList(int page) {
        ShortVideoFocusList entity = new ShortVideoFocusList();
        FocusListProtocol protocol = new FocusListProtocol(page);
        FocusListCallback callback = new FocusListCallback();
        try {
            RequestExecutor2.create().execute(protocol, callback);
            callback.getResponseData(entity);
        } catch (Exception e) {
            e.printStackTrace();
            if (DebugLog.isDebug()) {
                e.printStackTrace();
            }
            // -1 marks a request-level failure, set apart from server codes taken from the "code"
            // field.
            entity.errorCode = -1;
            entity.msg = e.getMessage();
        }
        return entity;
    }
}
