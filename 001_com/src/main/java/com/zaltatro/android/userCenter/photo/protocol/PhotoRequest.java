package com.zaltatro.android.userCenter.photo.protocol;

import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.BaseProtocol;
import com.zaltatro.common.useraccount.utils.CodeUtils;
import com.zaltatro.common.userinfo.entity.UserInfo;
import com.zaltatro.common.utils.DisplayUtils;

import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * A request of the profile photo service: the app's signed parameters (appid, clientver, mid,
 * clienttime, key) and the logged-in user, posted as JSON to the address the config key names.
 * send() answers the reply's JSON, or null when there was none.
 */
public abstract class PhotoRequest extends BaseProtocol {

    public PhotoRequest() {
        long appid = 0;
        try {
            appid = Long.valueOf(ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamAppid));
        } catch (Exception e) {
            appid = 0;
        }
        String appkey = ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamAppkey);
        int clientver = CodeUtils.getVersionCode(KGCommonApplication.getContext());
        long clientTime = System.currentTimeMillis() / 1000;
        params = new Hashtable<>();
        params.put("appid", appid);
        params.put("clientver", clientver);
        params.put("mid", DisplayUtils.getMid(KGCommonApplication.getContext()));
        params.put("clienttime", clientTime);
        params.put("key", CodeUtils.buildHash(appid, appkey, clientver, "" + clientTime));
        UserInfo user = UserVipHelper.getLoginInfo();
        if (user != null) {
            params.put("userid", user.userId);
            if (user.token != null) {
                params.put("token", user.token);
            }
        }
    }

    protected abstract ConfigKey getConfigKey();

    /** The request's own fields, beside the signed ones. */
    protected abstract void putFields(JSONObject body) throws Exception;

    @Override
    public String getUrl() {
        return ConfigManager2.getInstance().getString(getConfigKey());
    }

    @Override
    public String getMethod() {
        return "POST";
    }

    @Override
    public String getRequestModuleName() {
        return "User";
    }

    @Override
    public HttpEntity getPostRequestEntity() {
        try {
            JSONObject body = new JSONObject();
            for (java.util.Map.Entry<String, Object> e : params.entrySet()) {
                body.put(e.getKey(), e.getValue());
            }
            putFields(body);
            return new StringEntity(body.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public JSONObject send() {
        Reply reply = new Reply();
        try {
            RequestExecutor2.create().execute(this, reply);
            return reply.getResponseString() == null ? null : new JSONObject(reply.getResponseString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static class Reply extends AbsResponseCallback<Object> {
        @Override
        public void getResponseData(Object result) {
        }
    }
}
