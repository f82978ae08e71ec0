package com.zaltatro.android.musiccircle.protocol;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.musiccircle.bean.DynamicParam;
import com.zaltatro.android.musiccircle.bean.MusicZoneResult;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.mymusic.cloud.CloudRequest;
import com.zaltatro.framework.mymusic.cloud.protocol.crypto.RequestEncryptor;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONObject;

/**
 * Fetches one music-zone dynamic (the post a comment message points at) through an encrypted POST.
 * The answer has the feed's form, with the one post as the only item of its info list.
 */
public class MusicZoneDynamicDetailProtocol {

    private class DetailRequest extends CloudRequest {

        DynamicParam param;

        public DetailRequest(DynamicParam param) {
            this.param = param;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            try {
                JSONObject obj = new JSONObject();
                obj.put("owner", param.dynamic_userid);
                obj.put("commentid", param.commentid);
                obj.put("dynamic_type", param.dynamic_type);
                obj.put("hash", param.hash);
                byte[] buffer = RequestEncryptor.encrypt(obj.toString(), "UTF-8", getEncryptKey(), getEncryptIv());
                ByteArrayBuffer postData = new ByteArrayBuffer(16);
                postData.append(buffer, 0, buffer.length);
                return new ByteArrayEntity(postData.toByteArray());
            } catch (Exception e) {
                if (DebugLog.isEnabled()) {
                    e.printStackTrace();
                }
                return null;
            }
        }

        @Override
        public String getUrl() {
            return ConfigManager2.getInstance().getString(AppConfigKeys.LISTEN_MUSICHUB_URL_GET_DYNAMIC_DETAIL);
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

    /**
     * Never returns null. The post is the first bean of beanList when status is 1; a failed call
     * leaves status 0.
     */
    public MusicZoneResult fetchDetail(DynamicParam param) {
        DetailRequest request = new DetailRequest(param);
        MusicZoneResultResponse response = new MusicZoneResultResponse(request.getEncryptKey(), request.getEncryptIv(), false);
        MusicZoneResult result = new MusicZoneResult();
        try {
            RequestExecutor2.create().execute(request, (ResponseCallback) response);
            response.getResponseData(result);
        } catch (Exception e) {
            if (DebugLog.isEnabled()) {
                e.printStackTrace();
            }
        }
        result.netApmData = response.netApmData;
        return result;
    }
}
