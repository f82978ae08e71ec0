/*
 * Fetches the x86 code configuration. It sends a GET request with the platform, version code and
 * git version to a URL taken from config. RequestExecutor2 runs the request and X86ResponseHandler
 * gets the raw response. After the request returns, the handler parses the JSON into an
 * X86CodeResult holding either so version, url and hash, or an error code and message.
 */
package com.zaltatro.framework.service.util;

import android.text.TextUtils;

import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.support.dexfail.DeviceInfoUtils;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.BaseProtocol;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class X86CodeFetcher {

    /**
     * Returns null only when execute throws. A response that is empty or not valid JSON still
     * returns a result, with status 0 and the other fields at their defaults.
     */
    public X86CodeResult fetchX86Code() {
        X86CodeRequest request = new X86CodeRequest();
        X86CodeResult result = new X86CodeResult();
        ResponseCallback handler = new X86ResponseHandler();
        // Parsing happens after execute returns, on the calling thread. The handler must already
        // hold the response string by then.
        try {
            RequestExecutor2.create().execute(request, handler);
        } catch (Exception e) {
            return null;
        }
        handler.getResponseData(result);
        return result;
    }

    private class X86ResponseHandler extends AbsResponseCallback<X86CodeResult> {

        /**
         * Status 1 reads soversion, url and an optional hash from the nested data. Any other
         * status reads errcode and error. A JSONException resets status to 0, so a partly parsed
         * response is not reported as status 1.
         */
        @Override
        public void getResponseData(X86CodeResult result) {
            if (DebugLog.isDebug) {
                DebugLog.info("test", "GetX86CodeProtocol-respon===" + responseString);
            }
            // 处理返回结果
            String jsondata = responseString;
            // An empty response leaves the result untouched, so its status stays at the default 0.
            if (!TextUtils.isEmpty(jsondata)) {
                JSONObject json;
                JSONObject json1;
                try {
                    json = new JSONObject(jsondata);
                    result.status = json.getInt("status");
                    if (result.status == 1) {
                        String data = json.getString("data");
                        json1 = new JSONObject(data);
                        result.soVersion = json1.getInt("soversion");
                        // The hash is optional. A missing or JSON-null hash leaves it null, while
                        // a missing soversion or url throws and resets status to 0.
                        if (!json1.isNull("hash")) {
                            result.hash = json1.getString("hash");
                        }
                        result.url = json1.getString("url");
                    } else {
                        result.errorCode = json.getInt("errcode");
                        result.error = json.getString("error");
                    }
                } catch (JSONException e) {
                    result.status = 0;
                }
            }
        }
    }

    /**
     * 获取X86配置请求
     *
     */
    public class X86CodeRequest extends BaseProtocol {
        /**
         * All three parameters are gathered when the request is constructed, not when it is sent.
         */
        public X86CodeRequest() {
            params = new Hashtable<String, Object>();
            params.put("plat", DisplayUtils.getPlatform(KGCommonApplication.getContext()));
            params.put("version", DisplayUtils.getVersionCode(KGCommonApplication.getContext()));
            params.put("gitversion", DeviceInfoUtils.getGitVersion());
        }

        @Override
        public String getUrl() {
            // The endpoint comes from config, so the request goes wherever the X86_CODE_URL value
            // points.
            return ConfigManager2.getInstance().getString(AppConfigKeys.X86_CODE_URL);
        }

        @Override
        public HttpEntity getPostRequestEntity() {

            // No body is sent because the method is GET.
            return null;
        }

        @Override
        public String getMethod() {
            return "GET";
        }

        @Override
        public String getRequestModuleName() {
            return "X86";
        }
    }

    /**
     * 获取X86配置回复
     *
     */
    public class X86CodeResult {
        /**
         * 1 means the success fields are filled. Any other value means errorCode and error are
         * filled, or parsing failed and status was set to 0.
         */
        public int status;
        public int errorCode;
        public String error;
        public int soVersion;
        public String hash;
        public String url;
    }
}
