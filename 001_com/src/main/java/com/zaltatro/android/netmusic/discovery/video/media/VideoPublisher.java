/*
 * Publishes an already uploaded video as a post by sending a signed JSON description of it.
 * publishVideo collects the login user id, token, app id and a timestamp in seconds. It adds the
 * title, intro, tags, singer ids and a one-element videos array, then serializes everything once.
 * It hashes signPrefix followed by that text and sends the digest as the sign query parameter,
 * with the same text as the POST body. The reply is parsed into a PublishResult, whose dynamicId
 * stays -1 unless the server returns a did.
 */
package com.zaltatro.android.netmusic.discovery.video.media;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.common.apm.auto.ApmListener;
import com.zaltatro.common.apm.auto.net.NetTaskInfo;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.Md5Helper;
import com.zaltatro.common.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoPublisher {

    private final String signPrefix = "YOUR_SIGN_KEY";

    /**
     * Never throws. JSON-building, network and parse errors are printed and the result is returned
     * with its defaults, so callers should check status and dynamicId.
     */
    public PublishResult publishVideo(VideoReleaseParams params) {
        PublishResult publishResult = new PublishResult();
        PublishResponse publishResponse = new PublishResponse();
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("kguid", UserVipHelper.getLoginUserId());
            jsonObj.put("token", UserVipHelper.getTokenOrCloud());
            jsonObj.put("appid", ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamAppid));
            // Dividing milliseconds by 1000 truncates to whole seconds; for example, 1234567 ms
            // becomes 1234.
            jsonObj.put("_t", System.currentTimeMillis() / 1000);

            //主要内容
            jsonObj.put("title", params.getTitle());
            jsonObj.put("intro", params.getContent());
            jsonObj.put("tags", params.getVideoTags());
            jsonObj.put("singer_ids", params.getSingerTags());

            //视频参数
            JSONArray videoArr = new JSONArray();
            JSONObject videoObj = new JSONObject();
            videoObj.put("filename", params.getFileName());
            videoObj.put("cover", params.getCover());
            videoObj.put("width", params.getWidth());
            videoObj.put("height", params.getHeight());
            videoObj.put("duration", params.getDuration());
            videoArr.put(videoObj);

            jsonObj.put("videos", videoArr);

            // This one string is both signed and sent. If the body were re-serialized or changed
            // after signing, the sign would no longer match what the server receives.
            String bodyStr = jsonObj.toString();
            Md5Helper md5Helper = new Md5Helper();
            String sign = md5Helper.digest(signPrefix + bodyStr);

            Hashtable<String, Object> params1 = new Hashtable<String, Object>();
            // The sign travels as a request parameter, separate from the JSON body it covers.
            params1.put("sign", sign);

            PublishRequest mPublishRequest = new PublishRequest(bodyStr);
            mPublishRequest.setParams(params1);
            // The executor fills publishResponse during this call, so getResponseData must run
            // after it. If the call throws, parsing is skipped.
            RequestExecutor2.create().request(mPublishRequest, publishResponse);
            publishResponse.getResponseData(publishResult);
        } catch (Exception e) {
            e.printStackTrace();
        }
        publishResult.netInfo = publishResponse.getNetInfo();
        return publishResult;
    }


    private class PublishRequest extends ProtocolRequest {

        private String body;

        public PublishRequest(String body) {
            this.body = body;
        }

        @Override
        public ConfigKey getConfigKey() {
            // The endpoint address is not built here. It is resolved from this config key.
            return AppConfigKeys.LISTEN_KUHAO_ACTIVITY_POST_VIDEO;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            StringEntity result = null;
            // An empty body yields no entity at all. The publish path always passes a serialized
            // JSON object, which is never empty.
            if (StringUtils.isEmpty(body)) {
                return result;
            }
            try {
                result = new StringEntity(body, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        public String getRequestType() {
            return "POST";
        }

        @Override
        public String getRequestModuleName() {
            return "video";
        }

        @Override
        public Header[] getHeaders() {
            return null;
        }
    }

    public static class PublishResult {
        public int status;
        public int errorCode;
        /**
         * -1 means no post id. parseResult uses the same fallback, so a reply without data or
         * without did leaves it at -1.
         */
        public int dynamicId = -1;

        public NetTaskInfo netInfo;

        @Override
        public String toString() {
            return "Result{" +
                    "status=" + status +
                    ", errorCode=" + errorCode +
                    ", videoDymicId='" + dynamicId + '\'' +
                    '}';
        }

        /**
         * Null json or result is ignored. status and errorCode read as 0 when absent.
         */
        public static void parseResult(JSONObject json, PublishResult result) {
            if (json == null || result == null) {
                return;
            }

            result.status = json.optInt("status");
            result.errorCode = json.optInt("error_code");

            JSONObject data = json.optJSONObject("data");
            if (data != null) {
                result.dynamicId = data.optInt("did", -1);
            }

            if (DebugLog.isDebug) {
                DebugLog.log("xuchun", "upload json=" + result);
            }
        }
    }

    private class PublishResponse extends ApmListener<PublishResult> {
        private NetTaskInfo netInfo;

        private String body;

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
            // An empty or absent body leaves body null, so no fields are parsed and the result
            // keeps its defaults.
            if (bytes != null && bytes.length > 0) {
                try {
                    body = new String(bytes, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void getResponseData(PublishResult result) {
            JSONObject json = null;
            try {
                json = new JSONObject(body);
                PublishResult.parseResult(json, result);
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
