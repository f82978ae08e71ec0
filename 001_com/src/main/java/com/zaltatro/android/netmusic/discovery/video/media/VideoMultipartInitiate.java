/*
 * Opens a multipart video upload by posting a file name to an upload host and parsing the JSON
 * reply into an InitiateResult. initiate builds an InitiateRequest and runs it through
 * RequestExecutor2 with an InitiateResponseHandler. It then has the handler parse the body
 * captured in setContent. The result carries status, error code, the upload id and external host
 * from the reply, plus the network info the handler received in setNetTaskInfo, which is read
 * after execute returns.
 */
package com.zaltatro.android.netmusic.discovery.video.media;

import com.zaltatro.common.apm.auto.ApmListener;
import com.zaltatro.common.apm.auto.net.NetTaskInfo;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.protocol.BaseProtocol;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.utils.DebugLog;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoMultipartInitiate {


    /**
     * Fields missing from the reply keep their Java defaults, so a failed call gives status 0,
     * errorCode 0 and null strings.
     */
    public static class InitiateResult {
        public int status, errorCode;

        public String fileName, bucket, uploadId, uploadHost;

        public NetTaskInfo networkInfo;

        @Override
        public String toString() {
            return "Result{" +
                    "status=" + status +
                    ", errorCode=" + errorCode +
                    ", bucket='" + bucket + '\'' +
                    ", fileName='" + fileName + '\'' +
                    ", uploadHost='" + uploadHost + '\'' +
                    ", uploadId='" + uploadId + '\'' +
                    '}';
        }

        /**
         * Returns without change if either argument is null; the four strings are filled only when
         * the reply has a "data" object, and then any absent key becomes "" through optString.
         */
        public static void parseJson(JSONObject json, InitiateResult result) {
            if (json == null || result == null) {
                return;
            }
            result.status = json.optInt("status");
            result.errorCode = json.optInt("error_code");

            JSONObject dataJson = json.optJSONObject("data");
            if (dataJson != null) {
                result.fileName = dataJson.optString("x-bss-filename");
                result.bucket = dataJson.optString("x-bss-bucket");
                // The reply's external_host key is stored as uploadHost.
                result.uploadHost = dataJson.optString("external_host");
                result.uploadId = dataJson.optString("upload_id");
            }

            if (DebugLog.isDebug) {
                DebugLog.log("dev_user", "upload json=" + result);
            }
        }
    }

    private class InitiateRequest extends BaseProtocol {

        private String url, authorization;

        public InitiateRequest(String uploadHost, String authorization, String fileName) {
            // No scheme is prepended, so uploadHost is used exactly as passed and must already
            // carry any scheme it needs.
            url = uploadHost + "/multipart/initiate";
            this.authorization = authorization;
            // 更新参数map
            params = new Hashtable<>();
            params.put("bucket", "vmobile");   // 空间名
            params.put("filename", fileName);
        }

        @Override
        public String getUrl() {
            return url;
        }

        @Override
        public Header[] getHeaders() {
            BasicHeader basic = new BasicHeader("Authorization", authorization);
            // Unlike the authorization header, this content type is fixed and does not depend on
            // the file name.
            BasicHeader ctype = new BasicHeader("Content-Type", "video/mp4");
            return new Header[]{basic, ctype};
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            return null;
        }

        @Override
        public String getMethod() {
            return "POST";
        }

        @Override
        public String getRequestModuleName() {
            return "video";
        }
    }

    private class InitiateResponseHandler extends ApmListener<InitiateResult> {

        /**
         * Remains null if setContent receives null or no bytes, which makes parsing in
         * getResponseData throw.
         */
        private String responseBody;

        private NetTaskInfo networkInfo;

        public NetTaskInfo getNetworkInfo() {
            return networkInfo;
        }

        @Override
        public void setContent(byte[] bytes) {
            if (null != bytes && bytes.length > 0) {
                try {
                    responseBody = new String(bytes, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void getResponseData(InitiateResult result) {
            try {
                JSONObject json = new JSONObject(responseBody);
                InitiateResult.parseJson(json, result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public ResponseTypeChecker.ResponseChecker getResponseType() {
            return ResponseTypeChecker.ResponseChecker.xmlChecker;
        }

        @Override
        public void setNetTaskInfo(NetTaskInfo info) {
            networkInfo = info;
        }

        @Override
        public void onResponseHeaders(int what, String msg, int bufferSize, Header[] header) {

        }

        @Override
        public void onResponseBody(int what, String msg, int size, byte[] bytes) {

        }
    }

    /**
     * Every exception is caught and printed, so a result always comes back and the caller must
     * inspect status and errorCode.
     */
    public InitiateResult initiate(String uploadHost, String authorization, String fileName) {
        InitiateRequest request = new InitiateRequest(uploadHost, authorization, fileName);
        ResponseCallback callback = new InitiateResponseHandler();
        final InitiateResult result = new InitiateResult();
        try {
            // The parse call after this depends on execute having delivered the body; an exception
            // here skips parsing.
            RequestExecutor2.create().execute(request, callback);
            callback.getResponseData(result);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs after the try so network info is attached on failure too; the cast recovers the
        // concrete handler from the ResponseCallback variable.
        result.networkInfo = ((VideoMultipartInitiate.InitiateResponseHandler) callback).getNetworkInfo();
        return result;
    }

}
