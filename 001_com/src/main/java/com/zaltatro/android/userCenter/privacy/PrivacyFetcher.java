/*
 * Fetches the logged-in user's privacy settings with one POST and parses the JSON reply into a new
 * PrivacyInfo. fetch builds a PrivacyQueryRequest and a PrivacyQueryHandler and passes both to
 * RequestExecutor2. It then asks the handler to fill the PrivacyInfo from the body the handler
 * stored in setContent. The handler is the only state shared across that sequence, so each call
 * makes a fresh pair. Any exception is printed and swallowed, so callers always get a PrivacyInfo
 * back and must judge success from its fields.
 */
package com.zaltatro.android.userCenter.privacy;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.userCenter.protocol.BaseUserInfoRequest;
import com.zaltatro.common.useraccount.utils.ParamEncryptor;
import com.zaltatro.common.userinfo.entity.UserInfo;
import com.zaltatro.common.utils.DebugLog;

import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 用户隐私信息查询
 */
public class PrivacyFetcher {

    public static PrivacyInfo fetch() {
        final PrivacyInfo privacyInfo = new PrivacyInfo();
        final PrivacyQueryRequest request = new PrivacyQueryRequest();
        final PrivacyQueryHandler handler = new PrivacyQueryHandler();
        try {
            RequestExecutor2 reqExecutor = RequestExecutor2.create();
            reqExecutor.request(request, handler);
            // Parses whatever body setContent has stored by this point; if none arrived,
            // privacyInfo keeps the values it was constructed with.
            handler.getResponseData(privacyInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return privacyInfo;
    }

    private static class PrivacyQueryRequest extends BaseUserInfoRequest {

        @Override
        public ConfigKey getConfigKey() {
            return ListenConfigKeys.listenUcenterUrlGetInfoVisible;
        }

        @Override
        public String getRequestType() {
            return "POST";
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            // Builds the JSON body in three steps. First comes userid in plain form. Then every
            // entry of the inherited params map is added, and put replaces any key already
            // present. Last comes p, the encryption of a JSON object holding clienttime and
            // userid, using the listenUsersdkparamApprsa config string. Any failure here returns
            // null instead of a body.
            try {
                UserInfo userInfo = UserVipHelper.getLoginInfo();
                JSONObject params = new JSONObject();
                params.put("userid", userInfo.userId);
                // 其它请求参数都在这里拼接
                for (Map.Entry<String, Object> entry : this.params.entrySet()) {
                    params.put(entry.getKey(), entry.getValue());
                }
                // p参数固定拼接内容
                JSONObject p = new JSONObject();
                p.put("clienttime", clientTime);
                p.put("userid", userInfo.userId);
                params.put("p", ParamEncryptor.encrypt(p.toString(),
                        ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamApprsa)));
                return new StringEntity(params.toString());
            } catch (Exception e) {
                if (DebugLog.isDebug()) e.printStackTrace();
            }
            return null;
        }

        @Override
        public String getRequestModuleName() {
            return "GetSelfUserInfoPrivacyRequestPackage";
        }
    }

    private static class PrivacyQueryHandler implements ResponseCallback<PrivacyInfo> {

        private String responseBody;

        @Override
        public ResponseTypeChecker.ResponseChecker getResponseType() {
            return ResponseTypeChecker.ResponseChecker.jsonChecker;
        }

        @Override
        public void setContent(byte[] responseBody) {
            // A null or empty body leaves responseBody null, which makes getResponseData do
            // nothing.
            if (null != responseBody && responseBody.length > 0) {
                try {
                    this.responseBody = new String(responseBody, "UTF-8");
                } catch (Exception e) {
                    if (DebugLog.enabled) {
                        DebugLog.error("samplelog", e);
                    }
                }
            }
        }

        /**
         * Left empty; this handler takes the body only through setContent.
         */
        @Override
        public void onResponseHeaders(int statusCode, String statusMsg, int paramInt, Header[] headers) {

        }

        @Override
        public void onResponseBody(int statusCode, String statusMsg, int paramInt, byte[] responseBody) {

        }

        @Override
        public void getResponseData(PrivacyInfo privacyInfo) {
            // A missing status reads as 0, and then nothing else is set; error_code and data are
            // read only when status is 1. Example:
            // {"status":1,"error_code":0,"data":{"info_visible":1}} gives status 1, errorCode 0,
            // infoVisible 1 and commentVisible -1, the fallback for an absent key. Malformed JSON
            // is caught, and any fields already set stay in place.
            if (null != responseBody) {
                try {
                    JSONObject obj = new JSONObject(this.responseBody);
                    privacyInfo.status = obj.optInt("status", 0);
                    if (privacyInfo.status == 1) { // 通信成功
                        privacyInfo.errorCode = obj.optInt("error_code", 0);
                        if (obj.has("data")) {
                            // 解析data节点内容
                            JSONObject dataObject = obj.optJSONObject("data");
                            if (dataObject != null) {
                                privacyInfo.infoVisible = dataObject.optInt("info_visible", -1); // 资料是否允许他人查看
                                privacyInfo.commentVisible = dataObject.optInt("comment_visible", -1); // 动态评论仅好友可见
                            }
                        }
                    }
                } catch (Exception e) {
                    if (DebugLog.isDebug()) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
