package com.zaltatro.android.userCenter.protocol;

import android.text.TextUtils;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.useraccount.utils.CodeUtils;
import com.zaltatro.common.utils.DisplayUtils;

import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

/**
 * Asks how often a playlist, given by its creator's user id and its special id, was shared. Sent
 * as FavStatusRequester sends the collect count (a GET with the client's params); the reply's
 * data.count is the count. A failed request gives null.
 */
public class ShareCountProtocol {

    /** The share count URL; no other request names it. */
    static final ConfigKey SHARE_COUNT_URL = new ConfigKey("listen.sharemodule.url.share_count");

    public static class Result {
        public int status;
        public long count;
    }

    public Result request(long listUserId, int specialId) {
        ShareCountRequest request = new ShareCountRequest();
        Hashtable<String, Object> params = new Hashtable<String, Object>(8);
        String appId = ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamAppid);
        if (appId != null) {
            params.put("appid", appId);
        }
        params.put("clientver", CodeUtils.getVersionCode(KGApplication.getContext()));
        String mid = DisplayUtils.getMid(KGApplication.getContext());
        if (mid != null) {
            params.put("mid", mid);
        }
        params.put("list_create_userid", listUserId);
        params.put("specialid", specialId);
        request.setParams(params);
        ShareCountHandler handler = new ShareCountHandler();
        try {
            RequestExecutor2.create().execute(request, (ResponseCallback) handler);
        } catch (Exception e) {
            return null;
        }
        Result result = new Result();
        handler.getResponseData(result);
        return result.status == 1 ? result : null;
    }

    private static class ShareCountRequest extends ProtocolRequest {
        @Override
        public ConfigKey getConfigKey() {
            return SHARE_COUNT_URL;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            return null;
        }

        @Override
        public String getRequestType() {
            return "GET";
        }
    }

    private static class ShareCountHandler extends AbsResponseCallback<Result> {
        @Override
        public void getResponseData(Result result) {
            if (result == null || TextUtils.isEmpty(responseString)) {
                return;
            }
            try {
                JSONObject object = new JSONObject(responseString);
                result.status = object.optInt("status");
                JSONObject data = object.optJSONObject("data");
                if (result.status == 1 && data != null) {
                    result.count = data.optLong("count");
                } else {
                    result.status = 0;
                }
            } catch (Exception e) {
                result.status = 0;
            }
        }
    }
}
