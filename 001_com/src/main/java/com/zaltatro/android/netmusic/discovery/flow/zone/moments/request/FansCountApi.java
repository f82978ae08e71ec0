/*
 * Fetches a user's follower count with one blocking POST. fetchFansCount builds a FansCountRequest
 * and runs it through RequestExecutor2 together with a FansCountCallback. It then asks the same
 * callback to parse the text captured in setContent into a FansCountResult. The request body is a
 * JSON object holding the app id, client version, device mid, a timestamp, a hash key, the target
 * user id and a list naming the field wanted. Failures are swallowed, so callers read status and
 * fansCount from the returned object instead of catching exceptions.
 */
package com.zaltatro.android.netmusic.discovery.flow.zone.moments.request;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.response.FansCountResult;
import com.zaltatro.common.apm.auto.ApmListener;
import com.zaltatro.common.apm.auto.net.NetTaskInfo;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.useraccount.utils.CodeUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  获取粉丝数量
 */
public class FansCountApi {

    /**
     * Runs on the calling thread and blocks. getResponseData is called only after execute returns,
     * so it parses the body stored during the request. If execute throws, parsing is skipped and
     * the result keeps its default field values.
     */
    public FansCountResult fetchFansCount(String userId) {
        FansCountResult result = new FansCountResult();
        FansCountRequest request = new FansCountRequest(userId);
        ResponseCallback callback = new FansCountCallback();
        try {
            RequestExecutor2.create().execute(request, callback);
            callback.getResponseData(result);
        } catch (Exception e) {
            if (DebugLog.isDebug) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public class FansCountCallback extends ApmListener<FansCountResult> {

        /**
         * Raw response text. It stays null until setContent receives a non-empty byte array, and a
         * later call with null or empty bytes keeps the earlier text.
         */
        private String body;

        @Override
        public void setContent(byte[] bytes) {
            if (bytes != null && bytes.length > 0) {
                // Decoded with the platform default charset.
                body = new String(bytes);
            }
        }

        /**
         * Fills the passed result in place. status is read before error_code, so if error_code is
         * missing the JSONException leaves status set and errorCode untouched. fansCount is read
         * only when status is 1. For example, {"status":1,"error_code":0,"data":{"fans_count":12}}
         * gives fansCount 12, while status 0 leaves it at its default. optInt yields 0 when data
         * has no fans_count.
         */
        @Override
        public void getResponseData(FansCountResult response) {
            try {
                JSONObject objectResponse = new JSONObject(body);
                response.status = objectResponse.getInt("status");
                response.errorCode = objectResponse.getInt("error_code");
                if (response.status == 1) {
                    JSONObject data = objectResponse.optJSONObject("data");
                    if (data != null) {
                        response.fansCount = data.optInt("fans_count");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public ResponseTypeChecker.ResponseChecker getResponseType() {
            return ResponseTypeChecker.ResponseChecker.xmlChecker;
        }

        @Override
        public void setNetTaskInfo(NetTaskInfo taskInfo) {

        }

        @Override
        public void onResponseHeaders(int i, String responseContent, int responseCode, org.apache.http.Header[] headers) {

        }

        @Override
        public void onResponseBody(int i, String responseContent, int responseCode, byte[] data) {

        }

    }

    class FansCountRequest extends ProtocolRequest {
        private String userId = "";

        public FansCountRequest(String userId) {
            this.userId = userId;
        }

        @Override
        public ConfigKey getConfigKey() {
            return AppConfigKeys.LISTEN_RELATION_URL_GET_VAL;
        }

        @Override
        public String getRequestType() {
            return "POST";
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            try {
                // Fallback app id, replaced when the configured value parses as a long; a missing
                // or non-numeric value keeps it.
                long appId = 2590;
                try {
                    appId = Long.valueOf(ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamAppid));
                } catch (Exception e) {
                    if (DebugLog.isDebug) {
                        DebugLog.e("AbsUserInfoRequestPackage", "get appid error");
                    }
                }
                String appKey = ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamAppkey);

                String mid = DisplayUtils.getMid(KGCommonApplication.getContext());
                int clientVersion = CodeUtils.getVersionCode(KGCommonApplication.getContext());
                // Seconds since the epoch, truncated to int. The same value goes into clienttime
                // and into the hash input for key, so both describe one moment.
                int clientTime = (int) (System.currentTimeMillis() / 1000);

                JSONObject json = new JSONObject();
                json.put("appid", appId);
                json.put("clienttime", clientTime);
                json.put("clientver", clientVersion);
                json.put("mid", mid);
                json.put("key",
                        CodeUtils.buildHash(appId, appKey, clientVersion, clientTime + ""));

                JSONArray jsonArray = new JSONArray();
                // Names the fields requested from the service; only fans_count here.
                jsonArray.put("fans_count");

                json.put("userid", userId);
                json.put("data", jsonArray);


                String params = json.toString();
                return new StringEntity(params);
            } catch (Exception e) {
                if (DebugLog.isDebugEnabled()) {
                    e.printStackTrace();
                }
                // Any failure while building the body yields a null entity rather than an
                // exception.
                return null;
            }
        }

        @Override
        public String getRequestModuleName() {
            return "FlowMoment";
        }

    }
}
