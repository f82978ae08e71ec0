/*
 * Fetches video tags from an endpoint resolved through a config key and flattens them into one
 * list. fetchTags sends a GET with type=video, lets TagResponseParser buffer the raw reply, and
 * then parses it. Only a status of 1 is accepted. The children of every entry in data.info become
 * VideoTag objects, in order, and the parent entries themselves are not added. A failure keeps
 * whatever status was read and any tags collected up to that point.
 */
package com.zaltatro.android.netmusic.discovery.video.media;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;

import java.util.ArrayList;
import java.util.Hashtable;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class VideoTagRequester {

    public class VideoTagResult {
        /**
         * Starts at -1 and stays there if no reply is parsed, which separates a missing reply from
         * any status the server sends.
         */
        public int status = -1;
        public ArrayList<VideoTag> tags = new ArrayList<>();

        public VideoTagResult() {
        }
    }

    public class TagResponseParser implements ResponseCallback<VideoTagResult> {

        private String responseBody;

        @Override
        public void onResponseHeaders(int i, String s, int i1, Header[] headers) {

        }

        @Override
        public void setContent(byte[] bytes) {
            if (bytes != null && bytes.length > 0) {
                // Decodes with the platform default charset. An empty reply leaves responseBody
                // null, so parsing fails and nothing is added.
                responseBody = new String(bytes);
            }
        }

        @Override
        public void getResponseData(VideoTagResult result) {
            try {

                JSONObject root = new JSONObject(responseBody);
                result.status = root.optInt("status");

                // Any status other than 1 returns with an empty tag list. A missing status reads
                // as 0 through optInt and is rejected the same way.
                if (result.status != 1) {
                    return;
                }
                // getJSONObject throws when data is absent. The catch below handles it, and tags
                // stay empty.
                JSONObject data = root.getJSONObject("data");
                if (data != null) {
                    JSONArray infoArr = data.optJSONArray("info");

                    if (infoArr != null) {
                        for (int i = 0; i < infoArr.length(); i++) {
                            JSONObject info = infoArr.optJSONObject(i);
                            if (info != null) {
                                JSONArray children = info.optJSONArray("children");
                                // For example, info [{children:[A,B]},{children:[C]}] yields tags
                                // A, B, C. An entry without a children array adds nothing. A child
                                // that is not an object throws, ending the parse but keeping the
                                // tags already added.
                                for (int j = 0; children != null && j < children.length(); j++) {
                                    VideoTag videoTag = new VideoTag();
                                    videoTag.setId(children.optJSONObject(j).optString("id"));
                                    videoTag.setName(children.optJSONObject(j).optString("name"));
                                    result.tags.add(videoTag);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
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
    }

    class TagRequest extends ProtocolRequest {
        @Override
        public ConfigKey getConfigKey() {
            return AppConfigKeys.LISTEN_KUHAO_TAG_LIST;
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
            return "videoTag";
        }
    }

    public VideoTagResult fetchTags() {
        VideoTagResult mVideoTagResult = new VideoTagResult();
        Hashtable<String, Object> params = new Hashtable<String, Object>();
        params.put("type", "video");

        TagRequest tagRequest = new TagRequest();
        TagResponseParser tagResponseParser = new TagResponseParser();
        // Parameters must be attached before the request runs, because the executor reads them
        // during the call.
        tagRequest.setParams(params);
        try {
            RequestExecutor2.create().request(tagRequest, tagResponseParser);
            // Parses only after the request returns, because the parser has a body only once
            // setContent has run. If the request throws, this is skipped.
            tagResponseParser.getResponseData(mVideoTagResult);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A result object is returned in every case, never null. Callers tell success by status
        // being 1.
        return mVideoTagResult;
    }
}
