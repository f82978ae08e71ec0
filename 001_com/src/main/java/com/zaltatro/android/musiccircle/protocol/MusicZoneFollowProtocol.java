/*
 * Fetches one page of music-zone results from the URL stored under
 * LISTEN_MUSICHUB_URL_GET_FOLLOWUSER_LOVESONG. fetchFollowPage builds a FollowRequest from the
 * start file id and operation type and sends its encrypted JSON body by POST. It then parses the
 * reply with MusicZoneResultResponse, keeping the server's item order.
 */
package com.zaltatro.android.musiccircle.protocol;

import com.zaltatro.android.musiccircle.bean.MusicZoneResult;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.framework.mymusic.cloud.CloudRequest;
import com.zaltatro.framework.mymusic.cloud.protocol.crypto.RequestEncryptor;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONObject;

public class MusicZoneFollowProtocol {
    private class FollowRequest extends CloudRequest {
        /**
         * Sent as start_fileid; it comes unchanged from fetchFollowPage's start argument.
         */
        private long startFileId;
        private int opType;

        public FollowRequest(long startFileId, int opType) {
            this.startFileId = startFileId;
            this.opType = opType;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            try {
                JSONObject obj = new JSONObject();
                obj.put("start_fileid", startFileId);
                obj.put("opttype", opType);
                // Page size grows with opType: 0 gives 30, 1 gives 60 and 2 gives 90.
                obj.put("pagesize", (opType + 1) * 30);
                // module, apiver and area_code are fixed values sent with every page.
                obj.put("module", "musiccircl");
                obj.put("apiver", "1");
                obj.put("area_code", "1");
                if (DebugLog.isEnabled()) {
                    // only whether a token exists is logged, never its value
                    DebugLog.log("alex", "user token present: " + (UserVipHelper.getTokenOrCloud() != null));
                }
                // The body is encrypted as UTF-8 with the request's key and iv. A failure anywhere
                // in this block returns a null entity.
                byte[] buffer = RequestEncryptor.encrypt(obj.toString(), "UTF-8", key, iv);
                ByteArrayBuffer postData = new ByteArrayBuffer(16);
                postData.append(buffer, 0, buffer.length);
                ByteArrayEntity entity = new ByteArrayEntity(postData.toByteArray());
                return entity;
            } catch (Exception e) {
                if (DebugLog.isEnabled()) {
                    e.printStackTrace();
                }
                return null;
            }
        }

        @Override
        public String getUrl() {
            return ConfigManager2.getInstance().getString(AppConfigKeys.LISTEN_MUSICHUB_URL_GET_FOLLOWUSER_LOVESONG);
        }

        @Override
        public String getMethod() {
            return "POST";
        }

        @Override
        public String getRequestModuleName() {
            return "KgMusicZone";
        }
    }


    public MusicZoneResult fetchFollowPage(long start, int opType) {
        if(DebugLog.isEnabled()){
            DebugLog.print("MusicZoneFollowProtocol", "getData start_fileid: " + start);
        }
        FollowRequest request = new FollowRequest(start, opType);
        // false keeps the items in server order, unlike the feed, which passes true.
        MusicZoneResultResponse response = new MusicZoneResultResponse(request.key, request.iv, false);
        MusicZoneResult result = new MusicZoneResult();
        try {
            RequestExecutor2 requestExecutor = RequestExecutor2.create();
            requestExecutor.execute(request, (ResponseCallback) response);
            // Fills result in place. Errors are only printed when DebugLog is enabled, so callers
            // get a MusicZoneResult with default fields rather than null.
            response.getResponseData(result);
        } catch (Exception e) {
            if(DebugLog.isEnabled()){
                e.printStackTrace();
            }
        }
        // netApmData is copied even after a failure.
        result.netApmData = response.netApmData;
        return result;
    }
}
