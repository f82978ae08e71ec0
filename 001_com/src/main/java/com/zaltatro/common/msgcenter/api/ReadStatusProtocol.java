package com.zaltatro.common.msgcenter.api;

import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tells the message server that the user has read each tag up to a message id
 * ("listen.mcenter.url.read"). The body has the shape of MsgDelApi's per-tag body,
 * {"uid":..,"tags":[{"tag":..,"msgid":"123"}]}, and is signed the same way. Runs synchronously.
 */
public class ReadStatusProtocol {

    /**
     * tags and msgIds are parallel arrays. Returns true only when the server answers status 1;
     * false for empty input, a user id of 0 or less, or any failure.
     */
    public boolean reportReadStatus(long uid, String[] tags, long[] msgIds) {
        if (uid <= 0 || tags == null || msgIds == null || tags.length == 0
                || tags.length != msgIds.length) {
            return false;
        }
        ReadRequest request = new ReadRequest(uid, tags, msgIds);

        String body = null;
        HttpEntity entity = request.getPostRequestEntity();
        if (entity != null) {
            try {
                body = EntityUtils.toString(entity);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Hashtable<String, Object> params = new Hashtable<String, Object>();
        params.putAll(com.zaltatro.common.msgcenter.util.param.CommonParamsProvider.getCommonParams());
        String appId = ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamAppid);
        String appKey = ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamAppkey);
        request.setSignedParams(com.zaltatro.common.msgcenter.util.SignUtil.sign(params, appId, appKey,
                System.currentTimeMillis() / 1000, body, true));

        ReadResponseHandler handler = new ReadResponseHandler();
        try {
            RequestExecutor2.create().execute(request, (ResponseCallback) handler);
            MsgDelApi.DelResult result = new MsgDelApi.DelResult();
            handler.getResponseData(result);
            return result.status == 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private static class ReadRequest extends ProtocolRequest {
        private String body;

        ReadRequest(long uid, String[] tags, long[] msgIds) {
            JSONObject json = new JSONObject();
            try {
                json.put("uid", uid);
                JSONArray array = new JSONArray();
                for (int i = 0; i < tags.length; i++) {
                    JSONObject item = new JSONObject();
                    item.put("tag", tags[i]);
                    item.put("msgid", String.valueOf(msgIds[i]));
                    array.put(item);
                }
                json.put("tags", array);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            body = json.toString();
        }

        @Override
        public ConfigKey getConfigKey() {
            return ListenConfigKeys.listenMcenterUrlRead;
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
            return "MsgRead";
        }
    }

    /** Reads status, errcode and error as MsgDelApi does. */
    private static class ReadResponseHandler extends AbsResponseCallback<MsgDelApi.DelResult> {
        @Override
        public void getResponseData(MsgDelApi.DelResult entity) {
            if (responseString == null) {
                return;
            }
            try {
                JSONObject json = new JSONObject(responseString);
                entity.status = json.optInt("status");
                entity.errcode = json.optInt("errcode");
                entity.error = json.optString("error");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
