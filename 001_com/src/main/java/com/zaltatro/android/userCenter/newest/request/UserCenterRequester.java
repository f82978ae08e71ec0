/*
 * Sends one signed POST carrying a did and a type to the URL stored under the
 * LISTEN_UCENTER_URL_DEL_DYNAMIC config key, and reports only whether the server answered with
 * status 1. fetchProfileList builds a ProfileRequest and a ProfileResponseHandler, runs them
 * through RequestExecutor2, and then asks the handler to fill a new MusicZoneUserInfo from the
 * buffered body. Nothing from the reply besides status and error_code is kept.
 */
package com.zaltatro.android.userCenter.newest.request;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.userCenter.newest.entity.MusicZoneUserInfo;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.protocol.BaseProtocol;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.useraccount.utils.CodeUtils;
import com.zaltatro.common.useraccount.utils.ParamEncryptor;
import com.zaltatro.common.userinfo.entity.UserInfo;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.Md5Helper;

import java.util.Hashtable;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class UserCenterRequester {

    /**
     * Returns a new object every time; on any failure it keeps its defaults, so callers must check
     * status. An exception from execute is printed and not rethrown.
     */
    public MusicZoneUserInfo fetchProfileList(int did, int type) {
        MusicZoneUserInfo result = new MusicZoneUserInfo();
        ProfileRequest requester = new ProfileRequest(did, type);
        ProfileResponseHandler handler = new ProfileResponseHandler();

        try {
            RequestExecutor2.create().execute(requester, handler);
            handler.getResponseData(result);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    class ProfileResponseHandler implements ResponseCallback<MusicZoneUserInfo> {
        private String json;

        @Override
        public void setContent(byte[] buffer) {
            // A null or empty body leaves json null, so getResponseData changes nothing.
            if (buffer != null && buffer.length > 0) {
                try {
                    json = new String(buffer, "UTF-8");
                } catch (Exception e) {

                }
            }
        }

        @Override
        public void onResponseBody(int responseCode, String source, int statusCode, byte[] content) {

        }

        @Override
        public void onResponseHeaders(int responseCode, String source, int statusCode, Header[] header) {

        }

        @Override
        public ResponseTypeChecker.ResponseChecker getResponseType() {
            return ResponseTypeChecker.ResponseChecker.xmlChecker;
        }


        @Override
        public void getResponseData(MusicZoneUserInfo result) {
            if (json != null) {
                try {
                    JSONObject _d = new JSONObject(json);
                    // Only status 1 counts as success; any other value copies error_code. A
                    // missing error_code throws before status is set, is caught, and leaves status
                    // at its default.
                    if (_d.getInt("status") != 1) {
                        result.errorCode = _d.getInt("error_code");
                        result.status = 0;
                        return;
                    }
                    result.status = 1;
                } catch (Exception e) {
                    if (DebugLog.isDebug())
                        e.printStackTrace();
                }
            }
        }

    }

    class ProfileRequest extends BaseProtocol {
        private int type;
        private int did;
        protected long requestTime;

        public ProfileRequest(int _did, int _type) {
            type = _type;
            did = _did;
            // appid stays 0 when the config value is missing or is not numeric.
            long appid = 0;
            try {
                appid = Long.valueOf(ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamAppid));
            } catch (Exception e) {
                if (DebugLog.DEBUG) {
                    DebugLog.e("AbsUserInfoRequestPackage", "get appid error");
                }
            }
            String appkey = ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamAppkey);
            int clientver = CodeUtils.getVersionCode(KGCommonApplication.getContext());
            String mid = DisplayUtils.getMid(KGCommonApplication.getContext());
            // Seconds since the epoch, used both as clienttime and in the key hash so the two
            // agree.
            requestTime = (int) (System.currentTimeMillis() / 1000);
            params = new Hashtable<>();
            params.put("appid", appid);
            params.put("clientver", clientver);
            params.put("mid", mid);
            params.put("clienttime", requestTime);
            params.put("key", CodeUtils.buildHash(appid, appkey, clientver, "" + requestTime));
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            try {
                UserInfo loginUser = UserVipHelper.getLoginInfo();
                long userId = loginUser.userId;
                String token = loginUser.token;
                JSONObject json = new JSONObject();
                json.put("userid", userId);
                json.put("did", did);
                json.put("type", type);
                for (Map.Entry<String, Object> e : params.entrySet()) {
                    json.put(e.getKey(), e.getValue());
                }
                JSONObject p_json = new JSONObject();
                p_json.put("token", token);
                // The key inside p is the Md5Helper hash of did and type joined by a colon; for
                // did 123 and type 2 the hashed text is "123:2".
                String p = did + ":" + type;
                String sign = new Md5Helper().getMd5(p);
                p_json.put("key", sign);
                // Unlike the status-page request, p here carries only the token and this key, not
                // clienttime or a target user.
                json.put("p", ParamEncryptor.encrypt(p_json.toString(), ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamApprsa)));
                return new StringEntity(json.toString());
            } catch (Exception e) {
                if (DebugLog.isDebug())
                    e.printStackTrace();
            }
            return null;
        }

        @Override
        public String getUrl() {
            return ConfigManager2.getInstance().getString(AppConfigKeys.LISTEN_UCENTER_URL_DEL_DYNAMIC);
        }

        @Override
        public String getMethod() {
            return "POST";
        }

        @Override
        public String getRequestModuleName() {
            return "User";
        }


    }
}
