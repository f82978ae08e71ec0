/*
 * Fetches a user's total points with a GET request and fills a UserPoints. fetchUserPoints stores
 * the context first, because the PointsRequest constructor reads it to build the parameters. The
 * request then runs through RequestExecutor2, and PointsResponseCallback parses the body. The
 * reply is expected as JSON wrapped in "non_callback(...)". Every local failure is reported as
 * status -1 with error code -1: an exception, an empty body, a missing wrapper or bad JSON.
 */
package com.zaltatro.common.useraccount.login;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.musicfees.RequestBodyEncoder;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.useraccount.entity.UserPoints;
import com.zaltatro.common.useraccount.utils.CodeUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class UserPointsFetcher {
    private Context context;

    public UserPoints fetchUserPoints(Context context, long userId) {
        // Must be set before new PointsRequest, because its constructor reads context for mid and
        // clientver.
        this.context = context;
        UserPoints info = new UserPoints();
        PointsRequest request = new PointsRequest(userId);
        PointsResponseCallback callback = new PointsResponseCallback();
        RequestExecutor2 create = RequestExecutor2.create();
        try {
            create.request(request, callback);
        } catch (Exception e) {
            // When the request throws, the result is -1/-1 and no parse is attempted.
            info.setStatus(-1);
            info.setErrorCode(-1);
            return info;
        }
        callback.getResponseData(info);
        return info;
    }

    /**
     * 用户等级请求类
     */
    class PointsRequest extends ProtocolRequest {

        public PointsRequest(long userId) {
            long l_appid = 0L;
            try {
                // Long.valueOf throws before params is assigned, so a non-numeric appid leaves
                // params unset by this constructor.
                l_appid = Long.valueOf(ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamAppid));
                // Sized for the seven entries put below.
                params = new Hashtable<String, Object>(7);
                params.put("appid", l_appid);
                params.put("mid", DisplayUtils.getMid(context));
                params.put("clientver", CodeUtils.getVersionCode(context));
                params.put("timestamp", (int) (System.currentTimeMillis() / 1000));
                params.put("userid", userId);
                params.put("token", UserVipHelper.getTokenOrCloud());
                // This name is the wrapper prefix that getResponseData strips from the reply.
                params.put("callback", "non_callback");
                //编码
                String __p = RequestBodyEncoder.encode(params);
                if (DebugLog.isDebug)
                    DebugLog.log("GetUserGradeProtocol", __p);

            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        @Override
        public ConfigKey getConfigKey() {
            return ListenConfigKeys.listenUserGradeUrl;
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
            return "UserGrade";
        }
    }

    /**
     * Keeps the body as UTF-8 text in setContent; the header and body hooks do nothing.
     */
    class PointsResponseCallback implements ResponseCallback<UserPoints> {
        private String responseBody;

        @Override
        public void setContent(byte[] responses) {
            try {
                responseBody = new String(responses, "UTF-8");
            } catch (UnsupportedEncodingException e) {
            }
        }

        @Override
        public void onResponseBody(int i, String s, int i1, byte[] bytes) {
        }

        @Override
        public void onResponseHeaders(int i, String s, int i1, Header[] headers) {
        }

        @Override
        public ResponseTypeChecker.ResponseChecker getResponseType() {
            return ResponseTypeChecker.ResponseChecker.jsonChecker;
        }

        @Override
        public void getResponseData(UserPoints info) {
            // An empty body is reported as -1/-1.
            if (TextUtils.isEmpty(responseBody)) {
                info.setStatus(-1);
                info.setErrorCode(-1);
                return;
            }

            String jsonString = "non_callback(";

            // The body must start with the prefix and have at least one character between the
            // prefix and the last character. The substring then drops the 13-character prefix and
            // the final character. Example: for "non_callback({})", characters 13 up to length-1
            // give "{}".
            if (responseBody.startsWith(jsonString) && responseBody.length() - 1 > jsonString.length()) {
                String content = responseBody.substring(jsonString.length(), responseBody.length() - 1);//去除callback(),取中间json数据
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    info.setStatus(jsonObject.optInt("status"));

                    // Only status 1 reads total_points. A missing "data" becomes "", which new
                    // JSONObject rejects, leading to -1/-1. Any other status keeps the server's
                    // error_code.
                    if (info.getStatus() == 1) {
                        String data = jsonObject.optString("data");

                        JSONObject dataObject = new JSONObject(data);
                        info.setTotalPoints(dataObject.optInt("total_points"));
                        DebugLog.log("test", "dataObject===" + dataObject);

                    } else {
                        info.setErrorCode(jsonObject.optInt("error_code"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // This overrides any status already set from the reply.
                    info.setStatus(-1);
                    info.setErrorCode(-1);
                }
            } else {
                info.setStatus(-1);
                info.setErrorCode(-1);
            }
        }
    }
}
