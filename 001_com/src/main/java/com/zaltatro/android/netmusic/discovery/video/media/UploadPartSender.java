/*
 * Uploads one byte range of a local video file as a numbered part of a multipart upload, and
 * returns the server's parsed reply. uploadPart builds a POST request. Its query parameters name
 * the bucket, file, part number and upload id, its Authorization header comes from the item, and
 * its body is read from the file at the given offset and length. The request runs synchronously
 * through RequestExecutor2, and the response listener buffers the reply as UTF-8 text.
 * getResponseData then parses that text as JSON into an UploadPartResult. Network timing is copied
 * to the result even when the upload failed.
 */
package com.zaltatro.android.netmusic.discovery.video.media;

import com.zaltatro.android.netmusic.discovery.video.VideoItem;
import com.zaltatro.common.apm.auto.ApmListener;
import com.zaltatro.common.apm.auto.net.NetTaskInfo;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.BaseProtocol;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileUtils;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadPartSender {

    /**
     * offset and length choose the slice of the file to send. For example, offset 2097152 with
     * length 1048576 sends the file's bytes 2097152 through 3145727. Errors are printed, not
     * thrown, so a failed upload returns zero defaults and callers must check status.
     */
    public UploadPartResult uploadPart(VideoItem item, int partNumber, int offset, int length) {
        UploadPartRequest partUploadRequest = new UploadPartRequest(item, partNumber, offset, length);
        UploadPartResponse partUploadResponse = new UploadPartResponse();
        UploadPartResult result = new UploadPartResult();
        try {
            RequestExecutor2.create().request(partUploadRequest, partUploadResponse);
            partUploadResponse.getResponseData(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        result.netInfo = partUploadResponse.getNetInfo();
        return result;
    }

    private class UploadPartRequest extends BaseProtocol {

        private VideoItem video;
        private int partNumber;
        /**
         * offset and length are kept until the body is built, so the file is read only when the
         * executor asks for the entity, not when the request is constructed.
         */
        private int offset;
        private int length;

        public UploadPartRequest(VideoItem item, int partNumber, int offset, int length) {
            video = item;
            this.partNumber = partNumber;
            this.offset = offset;
            this.length = length;
            params = new Hashtable<String, Object>();
            params.put("bucket", "vmobile");
            params.put("filename", video.getUploadFileName());
            params.put("partnumber", partNumber);
            params.put("upload_id", video.getUploadId());
        }

        @Override
        public String getUrl() {
            return "http://" + video.getUploadHost() + "/multipart/upload";
        }

        @Override
        public Header[] getHeaders() {
            // The value is taken from the item when headers are requested, so the item must hold
            // its authorization string by then.
            BasicHeader header = new BasicHeader("Authorization", video.getAuthorization());
            return new Header[]{header};
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            ByteArrayEntity result = null;
            try {
                // Reads the whole slice for this part into memory at once, so memory use grows
                // with length.
                byte[] bytes = FileUtils.readBytes(video.getUploadFilePath(), offset, length);
                result = new ByteArrayEntity(bytes);
            } catch (Exception e) {
                // Read failures are rethrown unchecked instead of returning a null entity. A
                // missing file therefore surfaces as an error rather than a POST with no body.
                throw new RuntimeException(e);
            }
            return result;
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

    private class UploadPartResponse extends ApmListener<UploadPartResult> {
        private String body;

        private NetTaskInfo netInfo;

        @Override
        public void onResponseHeaders(int i, String s, int i1, Header[] headers) {
        }

        /**
         * Holds whatever setNetTaskInfo last received, and is null if it was never called.
         */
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
        public void getResponseData(UploadPartResult result) {
            JSONObject json = null;
            try {
                json = new JSONObject(body);
                UploadPartResult.parseResult(json, result);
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

    public static class UploadPartResult {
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
         * Null json or result is ignored. Absent or non-numeric keys read as 0 through optInt, and
         * a reply without data leaves partNumber and totalLength at 0.
         */
        public static void parseResult(JSONObject json, UploadPartResult result) {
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
}
