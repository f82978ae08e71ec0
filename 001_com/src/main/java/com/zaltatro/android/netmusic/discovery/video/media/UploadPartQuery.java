/*
 * Asks the upload host how far a multipart video upload has got, and returns the parsed answer.
 * queryPartNumber builds a GET request from the item's upload host, file name and upload id. It
 * runs the request synchronously through RequestExecutor2, using a listener that buffers the
 * response body. It then parses that body as JSON into a PartQueryResult. The request must finish
 * before getResponseData is called, because the listener holds a body only after setContent has
 * run.
 */
package com.zaltatro.android.netmusic.discovery.video.media;

import com.zaltatro.android.netmusic.discovery.video.VideoItem;
import com.zaltatro.common.apm.auto.ApmListener;
import com.zaltatro.common.apm.auto.net.NetTaskInfo;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.BaseProtocol;
import com.zaltatro.common.utils.DebugLog;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadPartQuery {

    /**
     * Never throws. Any failure in the request or in parsing is printed, and the result keeps its
     * zero defaults, so callers must check status rather than wait for an exception. If the
     * request itself throws, getResponseData is skipped entirely.
     */
    public PartQueryResult queryPartNumber(VideoItem item) {
        PartQueryRequest partQueryRequest = new PartQueryRequest(item);
        PartQueryResponse partQueryResponse = new PartQueryResponse();
        PartQueryResult result = new PartQueryResult();
        try {
            RequestExecutor2.create().request(partQueryRequest, partQueryResponse);
            partQueryResponse.getResponseData(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Read outside the try so that timing data still reaches the caller after a failed
        // request. It is null if setNetTaskInfo was never called.
        result.netInfo = partQueryResponse.getNetInfo();
        return result;
    }

    public static class PartQueryResult {
        public int status;
        public int errorCode;
        public int partNumber;
        public int totalLength;

        public NetTaskInfo netInfo;

        @Override
        public String toString() {
            return "Result{" +
                    "status=" + status +
                    ", errorCode=" + errorCode +
                    ", partNumber='" + partNumber + '\'' +
                    ", totalLenth='" + totalLength + '\'' +
                    '}';
        }

        /**
         * Fills result in place, and a null json or result is ignored. optInt returns 0 for absent
         * or non-numeric keys. A reply without a data object therefore leaves partNumber and
         * totalLength at 0, the same as a reply that reports zero.
         */
        public static void parseResult(JSONObject json, PartQueryResult result) {
            if (json == null || result == null) {
                return;
            }

            result.status = json.optInt("status");
            result.errorCode = json.optInt("error_code");

            JSONObject data = json.optJSONObject("data");
            if (data != null) {
                result.partNumber = data.optInt("partnumber");
                result.totalLength = data.optInt("total_length");
            }

            if (DebugLog.isDebug) {
                DebugLog.log("xuchun", "upload json=" + result);
            }
        }
    }

    private class PartQueryRequest extends BaseProtocol {

        private VideoItem video;

        /**
         * All three query parameters are read from the item here, so the item must already carry
         * its upload file name and upload id when the query is built.
         */
        public PartQueryRequest(VideoItem item) {
            video = item;
            params = new Hashtable<String, Object>();
            params.put("bucket", "vmobile");
            params.put("filename", video.getUploadFileName());
            params.put("upload_id", video.getUploadId());
        }

        @Override
        public String getUrl() {
            // The host is read from the item each time the URL is asked for, so the request goes
            // to whatever host the item reports at that moment.
            return "http://" + video.getUploadHost() + "/multipart/query/partnumber";
        }

        @Override
        public Header[] getHeaders() {
            return null;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            return null;
        }

        @Override
        public String getMethod() {
            return "GET";
        }

        @Override
        public String getRequestModuleName() {
            return "video";
        }
    }

    private class PartQueryResponse extends ApmListener<PartQueryResult> {
        private String body;

        private NetTaskInfo netInfo;

        @Override
        public void onResponseHeaders(int i, String s, int i1, Header[] headers) {
        }

        public NetTaskInfo getNetInfo() {
            return netInfo;
        }

        @Override
        public void setContent(byte[] bytes) {
            // An empty or absent body leaves body null, so getResponseData parses no fields and
            // the result keeps its defaults.
            if (bytes != null && bytes.length > 0) {
                try {
                    body = new String(bytes, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void getResponseData(PartQueryResult result) {
            JSONObject json = null;
            try {
                json = new JSONObject(body);
                PartQueryResult.parseResult(json, result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onResponseBody(int i, String s, int i1, byte[] bytes) {

        }

        @Override
        public ResponseTypeChecker.ResponseChecker getResponseType() {
            return ResponseTypeChecker.ResponseChecker.xmlChecker;
        }


        @Override
        public void setNetTaskInfo(NetTaskInfo netTaskInfo) {
            netInfo = netTaskInfo;
        }
    }
}
