/*
 * Sends one play-count report for a file, keyed as fileId-fileHash, and reads back a status and an
 * error code. requestPlayCount builds a POST request, runs it through RequestExecutor2 with the
 * parser as the callback, then has the parser fill a fresh result from the response text it holds.
 * Request failures are only printed, so the caller still gets a result, with fields left at 0 when
 * nothing usable came back.
 */
package com.zaltatro.android.playcount;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.useraccount.utils.CodeUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.Md5Helper;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayCountApi {

    public PlayCountResult requestPlayCount(long fileId,
                                            String fileHash) {

        PlayCountResult result = new PlayCountResult();

        PlayCountRequest req = new PlayCountRequest(fileId, fileHash);

        PlayCountParser parser = new PlayCountParser();

        try {
            RequestExecutor2.create().request(req, (ResponseCallback) parser);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reads whatever response text the parser holds once request() has returned or thrown.
        parser.getResponseData(result);

        return result;

    }


    /**
     * Fields are package-private and the constructor private, so only this API creates results.
     */
    public static class PlayCountResult {
        int status;
        int errorCode;

        private PlayCountResult() {
        }
    }

    private class PlayCountParser extends AbsResponseCallback<PlayCountResult> {


        @Override
        public void getResponseData(PlayCountResult response) {
            // Empty response text gives status 0; missing keys also read as 0 through optInt, and
            // malformed JSON leaves the fresh result's zero fields untouched.
            if (TextUtils.isEmpty(responseString)) {
                response.status = 0;
                return;
            }
            try {

                JSONObject json = new JSONObject(responseString);
                response.status = json.optInt("status");
                response.errorCode = json.optInt("error_code");
            } catch (JSONException e) {
                e.printStackTrace();
            }


        }

        @Override
        public ResponseTypeChecker.ResponseChecker getResponseType() {
            // Declares the response as JSON for the executor's type check.
            return ResponseTypeChecker.ResponseChecker.jsonChecker;
        }
    }

    private class PlayCountRequest extends ProtocolRequest {

        private long fileId;
        private String fileHash;

        public PlayCountRequest(long fileId, String fileHash) {
            this.fileId = fileId;
            this.fileHash = fileHash;
        }


        @Override
        public ConfigKey getConfigKey() {
            // The endpoint URL comes from this config key rather than a constant in this class.
            return AppConfigKeys.LISTEN_SPECIALMODULE_URL_INCR_PLAY_COUNT;
        }


        @Override
        public String getRequestType() {
            return org.apache.http.client.methods.HttpPost.METHOD_NAME;
        }

        @Override
        public String getRequestModuleName() {
            return "GetPlayCountProtocol";
        }

        @Override
        public HttpEntity getPostRequestEntity() {

            JSONObject jobject = new JSONObject();

            try {
                // The same timestamp is sent as clienttime and fed into the signature, so the two
                // always match.
                long nowtime = System.currentTimeMillis();
                String key = ConfigManager2.getInstance().getString(AppConfigKeys.listenUsersdkparamAppkey);
                String appid = ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamAppid);
                int clientver = CodeUtils.getVersionCode(KGCommonApplication.getContext());
                jobject.put("appid", appid);
                jobject.put("clientver", clientver);
                jobject.put("mid", DisplayUtils.getMid(KGCommonApplication.getContext()));
                jobject.put("clienttime", nowtime);
                jobject.put("namespace", "sl");
                jobject.put("bucket", "c");
                // For example fileId 42 with hash abc gives "42-abc".
                jobject.put("k", fileId + "-" + fileHash);
                // 签名: appid + key + clientver + clienttime 的 MD5
                String s = appid + key + String.valueOf(clientver)
                        + String.valueOf(nowtime);
                String bb = new Md5Helper().getMd5(s);
                // Only the MD5 digest goes into the "key" field; the configured key itself is
                // never put in the body.
                jobject.put("key", bb);

            } catch (Exception e) {
                e.printStackTrace();
            }


            String postbody = jobject.toString();

            StringEntity reqEntity = null;
            try {

                // Encoded as UTF-8; if constructing the entity throws, null is returned.
                reqEntity = new StringEntity(postbody, "UTF-8");

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            return reqEntity;
        }

    }
}
