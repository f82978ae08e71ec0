/*
 * Loads the details of a single moment for the logged-in user with one blocking POST. fetchDetail
 * pairs a FlowZoneDetailRequest with a FlowZoneDetailCallback. The request signs the body and adds
 * an encrypted token field. The callback keeps the raw response and then turns the first list
 * entry into a FlowZoneBean through FlowZoneFeedLoader.parseFlowZone. The uniqueKey and type
 * passed in are sent unchanged as uniqkey and type. Errors are swallowed, so callers inspect
 * status and zoneBean on the returned ZoneBeanResult.
 */
package com.zaltatro.android.netmusic.discovery.flow.zone.moments.request;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.netmusic.discovery.flow.zone.data.FlowZoneFeedLoader;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.FlowZoneBean;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.response.ZoneBeanResult;
import com.zaltatro.common.apm.auto.ApmListener;
import com.zaltatro.common.apm.auto.net.NetTaskInfo;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.useraccount.utils.CodeUtils;
import com.zaltatro.common.useraccount.utils.ParamEncryptor;
import com.zaltatro.common.userinfo.entity.UserInfo;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  动态详情
 */
public class FlowZoneDetailApi {

    /**
     * Blocks until the request finishes. Parsing runs only if execute returns normally; otherwise
     * the result comes back with default fields.
     */
    public ZoneBeanResult fetchDetail(String uniqueKey, String type) {
        ZoneBeanResult result = new ZoneBeanResult();
        FlowZoneDetailRequest request = new FlowZoneDetailRequest(uniqueKey, type);
        ResponseCallback callback = new FlowZoneDetailCallback();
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

    public class FlowZoneDetailCallback extends ApmListener<ZoneBeanResult> {

        /**
         * Response text captured by setContent; null until a non-empty byte array arrives.
         */
        private String body;

        @Override
        public void setContent(byte[] bytes) {
            if (bytes != null && bytes.length > 0) {
                body = new String(bytes);
            }
        }

        /**
         * Sets status, then errorCode. Only when status is 1 and data is present does it look at
         * data.list. Only index 0 is parsed, so a list of three moments yields the first one as
         * zoneBean. A null from parseFlowZone, or an empty list, leaves zoneBean at its previous
         * value.
         */
        @Override
        public void getResponseData(ZoneBeanResult response) {
            try {
                JSONObject objectResponse = new JSONObject(body);
                response.status = objectResponse.getInt("status");
                response.errorCode = objectResponse.getInt("error_code");
                if (response.status == 1) {
                    if (objectResponse.has("data")) {
                        JSONObject dataObject = objectResponse.getJSONObject("data");
                        JSONArray listArray = dataObject.optJSONArray("list");
                        if (listArray.length() > 0) {
                            FlowZoneBean zoneBean = FlowZoneFeedLoader.parseFlowZone(listArray.getJSONObject(0));
                            if (zoneBean != null) {
                                response.zoneBean = zoneBean;
                            }
                        }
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

    class FlowZoneDetailRequest extends ProtocolRequest {
        private String uniqueKey = "";
        private String type = "";

        public FlowZoneDetailRequest(String uniqueKey, String type) {
            this.uniqueKey = uniqueKey;
            this.type = type;
        }

        @Override
        public ConfigKey getConfigKey() {
            return AppConfigKeys.LISTEN_UCENTER_URL_DYNAMIC_INFO;
        }

        @Override
        public String getRequestType() {
            return "POST";
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            try {
                // Default app id, kept when the configured value is missing or does not parse as a
                // long.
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
                // Epoch seconds as int, reused for clienttime, the key hash and the encrypted p
                // payload so all three match.
                int clientTime = (int) (System.currentTimeMillis() / 1000);

                // Supplies both the userid field and the token placed inside p.
                UserInfo loginUserInfo = UserVipHelper.getLoginInfo();

                JSONObject json = new JSONObject();
                json.put("appid", appId);
                json.put("clientver", clientVersion);
                json.put("mid", mid);
                json.put("clienttime", clientTime);
                json.put("key",
                        CodeUtils.buildHash(appId, appKey, clientVersion, clientTime + ""));
                json.put("userid", loginUserInfo.userId);

                // The token and timestamp travel only inside p, encrypted with ParamEncryptor
                // using the key text read from config, not as plain fields.
                JSONObject pObject = new JSONObject();
                pObject.put("clienttime", clientTime);
                pObject.put("token", loginUserInfo.token);
                String p = ParamEncryptor.encrypt(pObject.toString(), ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamApprsa));

                json.put("p", p);
                json.put("uniqkey", uniqueKey);
                json.put("type", type);
                String params = json.toString();
                return new StringEntity(params);
            } catch (Exception e) {
                if (DebugLog.isDebugEnabled()) {
                    e.printStackTrace();
                }
                // Any exception while building the body, whether from config, login info or
                // encryption, makes this return null instead of throwing.
                return null;
            }
        }

        @Override
        public String getRequestModuleName() {
            return "FlowMoment";
        }

    }

}
