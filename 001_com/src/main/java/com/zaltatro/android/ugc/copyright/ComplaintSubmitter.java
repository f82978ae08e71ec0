package com.zaltatro.android.ugc.copyright;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a copyright complaint about a song to the appeal service
 * ("listen.musicstore.musicmall.cpyappeal_submit"): the song's hash and album, the complaint, a
 * contact e-mail and the addresses of the uploaded pictures, on behalf of the logged-in user.
 * Runs synchronously.
 */
class ComplaintSubmitter {

    /** True only when the service answers status 1. */
    static boolean submit(String hash, String albumId, String content, String email, List<String> imageUrls) {
        JSONObject body = new JSONObject();
        try {
            body.put("userid", UserVipHelper.getUserId());
            body.put("token", UserVipHelper.getToken());
            body.put("hash", hash);
            body.put("album_id", albumId);
            body.put("content", content);
            body.put("email", email);
            JSONArray images = new JSONArray();
            if (imageUrls != null) {
                for (String url : imageUrls) {
                    images.put(url);
                }
            }
            body.put("images", images);
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        SubmitResponse response = new SubmitResponse();
        try {
            RequestExecutor2.create().execute(new SubmitRequest(body.toString()), (ResponseCallback) response);
            SubmitResult result = new SubmitResult();
            response.getResponseData(result);
            return result.status == 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private static class SubmitRequest extends ProtocolRequest {
        private final String body;

        SubmitRequest(String body) {
            this.body = body;
        }

        @Override
        public ConfigKey getConfigKey() {
            return AppConfigKeys.LISTEN_MUSICSTORE_MUSICMALL_CPYAPPEAL_SUBMIT_ALT;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            try {
                return new StringEntity(body, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public String getRequestType() {
            return "POST";
        }

        @Override
        public String getRequestModuleName() {
            return "CopyrightAppeal";
        }
    }

    private static class SubmitResult {
        int status;
    }

    private static class SubmitResponse extends AbsResponseCallback<SubmitResult> {
        @Override
        public void getResponseData(SubmitResult result) {
            if (responseString == null) {
                return;
            }
            try {
                result.status = new JSONObject(responseString).optInt("status");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
