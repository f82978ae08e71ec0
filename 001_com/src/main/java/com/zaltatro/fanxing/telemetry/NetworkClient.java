/*
 * Posts telemetry as a form body and turns the reply into a small result. postEvent serialises a
 * parameter map into one content= field holding a JSON-style object. postRequest builds a POST
 * request and runs it through RequestExecutor2 with a ResponseHandler that collects the status and
 * body. parseResponse marks success when the reply's status field is 0. A Callback2, when given,
 * is also told of success or failure, and a failed request leaves a null body, so postEvent
 * returns an unsuccessful ApiResult.
 */
package com.zaltatro.fanxing.telemetry;

import android.accounts.NetworkErrorException;
import android.text.TextUtils;

import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.protocol.NetworkRequest2;
import com.zaltatro.common.network.protocol.ResponseCallback;

import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class NetworkClient {
    /**
     * onResult is called only for status 200, with the body. onFailure gets the status and a
     * NetworkErrorException otherwise, or -1 and the exception when one is thrown.
     */
    public interface Callback2 {

        void onResult(int status, String content);

        void onFailure(int status, String content, Throwable t);
    }

    public static class ApiResult {
        /**
         * Unsuccessful with an empty raw response by default. Only parseResponse changes these
         * fields.
         */
        private boolean success = false;
        private String rawResponse = "";

        public boolean isSuccess() {
            return success;
        }
    }

    /**
     * Holds the status and text of a single request, so postRequest makes a new instance for each
     * call.
     */
    public static class ResponseHandler implements ResponseCallback<Object> {

        private int statusCode = -1;
        private String textBody = "";
        private String rawContent = "";

        @Override
        public void onResponseHeaders(int requestId, String url, int contentLength, Header[] heads) {
            statusCode = contentLength;
        }

        @Override
        public void onResponseBody(int requestId, String url, final int statusCode, byte[] bytes) {
            // The status is stored even when the body is empty. The decoded text goes to textBody,
            // while getContent returns rawContent, which only setContent fills.
            this.statusCode = statusCode;
            if (null == bytes || bytes.length <= 0) {
                return;
            }

            try {
                textBody = new String(bytes, "UTF-8");
            } catch (Exception e) {
                textBody = "";
            }

        }

        @Override
        public void setContent(byte[] bytes) {
            // Receiving content through setContent marks the status as 200, so postRequest then
            // treats the request as succeeded.
            statusCode = 200;
            try {
                rawContent = new String(bytes, "UTF-8");
            } catch (Exception e) {
                rawContent = "";
            }
        }

        @Override
        public ResponseTypeChecker.ResponseChecker getResponseType() {
            return ResponseTypeChecker.ResponseChecker.textChecker;
        }

        public String getContent() {
            return rawContent;
        }

        public int getStatusCode() {
            return statusCode;
        }

        @Override
        public void getResponseData(Object obj) {
        }
    }

    public static String post(String url, String content) {
        // Uses "Fanxing" as the request module name.
        return post(url, content, "Fanxing");
    }


    public static String post(String url, String content, final String requestName) {
        return postRequest(url, content, null, requestName);
    }

    /**
     * Returns the body on status 200 and null otherwise. The status is read as soon as execute
     * returns, so the handler must already hold the response by then. Exceptions from building or
     * executing the request are caught and reported to the callback with -1 and the message.
     */
    public static String postRequest(String url, String content, final Callback2 callback2, final String requestName) {
        DeviceInfo2.logDebug("ums_network", "url: " + url);
        DeviceInfo2.logDebug("ums_network", "post: " + content);

        try {
            NetworkRequest2 request = buildJsonRequest(url, content, requestName);
            ResponseHandler handler = new ResponseHandler();

            RequestExecutor2 agent = RequestExecutor2.create();
            // 建好执行器需要设置超时
            agent.setTimeout(20000, 20000);
            agent.execute(request, handler);

            int statusCode = handler.getStatusCode();
            // Only exactly 200 counts as success. A 204, for example, goes to onFailure with empty
            // content.
            if (statusCode == HttpStatus.SC_OK) {
                String result = handler.getContent();
                DeviceInfo2.logDebug("ums_network", "result: " + result);
                if (callback2 != null) {
                    callback2.onResult(statusCode, result);
                }

                return result;
            } else {
                if (callback2 != null) {
                    callback2.onFailure(statusCode, "", new NetworkErrorException("status code = " + statusCode));
                }
            }
        } catch (Exception e) {
            if (callback2 != null) {
                callback2.onFailure(-1, e.getMessage(), e);
            }
        }

        return null;
    }

    private static NetworkRequest2 buildJsonRequest(final String url, final String content, final String requestName) {

        return new NetworkRequest2() {

            @Override
            public String getUrl() {
                return url;
            }

            @Override
            public String getRequestModuleName() {
                return requestName;
            }

            @Override
            public HttpEntity getPostRequestEntity() {
                try {
                    // The body is the content string sent verbatim with a form-urlencoded type. If
                    // the entity cannot be built, the request gets a null entity.
                    StringEntity entity = new StringEntity(content, "UTF-8");
                    entity.setContentType("application/x-www-form-urlencoded");
                    return entity;
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            public Header[] getHeaders() {
                // The request sends no extra headers and no query string, since it is always a
                // POST.
                return new Header[0];
            }

            @Override
            public String getRequestType() {
                return "POST";
            }

            @Override
            public String getGetRequestParams() {
                return "";
            }
        };
    }

    public static ApiResult postEvent(String url, Map<String, String> params) {
        return postEvent(url, params, null);
    }

    public static ApiResult postEvent(String url, Map<String, String> params, final Callback2 callback2) {
        // A null or empty URL returns null without any request, so callers get a null ApiResult,
        // not a failed one.
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String content = buildContent(params);
        // Both branches end in postRequest with the same module name. Only the callback is passed
        // through when it is non-null.
        String body = callback2 != null ? postRequest(url, content, callback2, "Fanxing") : post(url, content);
        ApiResult resultEntity = parseResponse(body);
        return resultEntity;
    }

    private static String buildContent(Map<String, String> params) {
        // A null or empty map gives an empty body.
        if (null == params || params.size() <= 0)
            return "";
        StringBuffer buffer = new StringBuffer();
        buffer.append("content=");
        buffer.append("{");
        Set<String> keys = params.keySet();
        // For example, {a=1, b=x} becomes content={"a":"1","b":"x"}. Keys and values are appended
        // verbatim, and a null value becomes the text null.
        for (String key : keys) {
            String value = params.get(key);
            buffer.append("\"");
            buffer.append(key);
            buffer.append("\"");
            buffer.append(":");
            buffer.append("\"");
            buffer.append(value);
            buffer.append("\"");
            buffer.append(",");
        }
        // Drops the comma after the last pair. The map is non-empty here, so a comma is always
        // present.
        buffer.deleteCharAt(buffer.length() - 1);
        buffer.append("}");
        return buffer.toString();
    }

    private static ApiResult parseResponse(String body) {
        ApiResult entity = new ApiResult();
        if (!TextUtils.isEmpty(body)) {
            try {
                // A body that is not JSON is logged and leaves the result unsuccessful with an
                // empty rawResponse. optInt defaults to 0, so a JSON reply without a status field
                // counts as success.
                JSONObject json = new JSONObject(body);
                int statusCode = json.optInt("status");
                if (statusCode == 0) {
                    entity.success = true;
                }
                entity.rawResponse = body;
            } catch (Exception e) {
                DeviceInfo2.logDebug("ums_network", "Exception: " + e.getMessage());
            }
        }
        return entity;
    }
}
