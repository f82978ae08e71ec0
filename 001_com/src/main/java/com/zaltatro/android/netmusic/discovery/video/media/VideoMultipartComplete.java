/*
 * Sends the request that finishes a multipart video upload and turns the server's JSON reply into
 * a result object. completeMultipart builds a CompleteRequest from the video's upload details and
 * runs it through RequestExecutor2 with a CompleteResponseHandler. It then has the handler parse
 * the stored body into a CompleteResult2. The handler keeps the text from setContent and the info
 * from setNetTaskInfo, and both are read only after execute returns, so the method relies on them
 * being delivered by then.
 */
package com.zaltatro.android.netmusic.discovery.video.media;

import com.zaltatro.android.netmusic.discovery.video.VideoItem;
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

public class VideoMultipartComplete {

    /**
     * A field the reply lacks keeps its Java default, so a failed call yields status 0, errorCode
     * 0 and null strings.
     */
    public static class CompleteResult2 {
        public int status, errorCode;

        public String fileName, bucket, etag;

        public NetTaskInfo networkInfo;

        @Override
        public String toString() {
            return "Result{" +
                    "status=" + status +
                    ", errorCode=" + errorCode +
                    ", bucket='" + bucket + '\'' +
                    ", fileName='" + fileName + '\'' +
                    ", etag='" + etag + '\'' +
                    '}';
        }

        /**
         * Does nothing when either argument is null; the three strings are written only when a
         * "data" object is present.
         */
        public static void parseJson(final JSONObject json, CompleteResult2 result) {
            if (json == null || result == null) {
                return;
            }
            // optInt gives 0 for a missing or non-numeric key, so a missing status reads the same
            // as status 0.
            result.status = json.optInt("status");
            result.errorCode = json.optInt("error_code");

            JSONObject dataJson = json.optJSONObject("data");
            if (dataJson != null) {
                // optString gives an empty string for a missing key, so inside a present data
                // object absent fields become "" rather than null.
                result.fileName = dataJson.optString("x-bss-filename");
                result.bucket = dataJson.optString("x-bss-bucket");
                result.etag = dataJson.optString("Etag");
            }

            if (DebugLog.isDebug) {
                DebugLog.log("dev_user", "upload json=" + result);
            }
        }
    }

    private class CompleteRequest extends BaseProtocol {

        private VideoItem video;
        private int partNumber;

        /**
         * All values except the fixed bucket and the part number are read from the video here,
         * once, when the request is built.
         */
        public CompleteRequest(VideoItem video, int partNumber) {
            this.video = video;
            this.partNumber = partNumber;
            // 更新参数map
            params = new Hashtable<>();
            params.put("bucket", "vmobile");   // 空间名
            params.put("filename", video.getFileName());
            params.put("partnumber", partNumber);
            params.put("upload_id", video.getUploadId());
            params.put("md5", video.getMd5());
        }

        @Override
        public String getUrl() {
            // The scheme is added here, so the video's upload host is expected without one.
            return "http://" + video.getUploadHost() + "/multipart/complete";
        }

        @Override
        public Header[] getHeaders() {
            BasicHeader basic = new BasicHeader("Authorization", video.getAuthorization());
            return new Header[]{basic};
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

    private class CompleteResponseHandler extends ApmListener<CompleteResult2> {

        /**
         * Stays null when setContent gets null or zero bytes; building the JSONObject from it then
         * throws and the result keeps its defaults.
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
        public void getResponseData(CompleteResult2 result) {
            try {
                JSONObject json = new JSONObject(responseBody);
                CompleteResult2.parseJson(json, result);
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
     * Always returns a result object, never an exception, so callers must check status and
     * errorCode to detect failure.
     */
    public CompleteResult2 completeMultipart(VideoItem video, int partNumber) {
        CompleteRequest request = new CompleteRequest(video, partNumber);
        ResponseCallback callback = new CompleteResponseHandler();
        final CompleteResult2 result = new CompleteResult2();
        try {
            // Parsing must follow execute so the handler already holds the body; if execute
            // throws, parsing is skipped.
            RequestExecutor2.create().execute(request, callback);
            callback.getResponseData(result);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Kept outside the try so network info is attached even after a failure; the cast is
        // needed because callback is typed as ResponseCallback.
        result.networkInfo = ((VideoMultipartComplete.CompleteResponseHandler) callback).getNetworkInfo();
        return result;
    }

}
