/*
 * Sends the logged-in user's privacy choices to the server with one POST and reports the reply in
 * a PrivacyInfo. The choices are profile visibility and, optionally, comment visibility. Each
 * public method builds a PrivacyUpdateRequest carrying the chosen values and a
 * PrivacyUpdateHandler, then runs them through RequestExecutor2. The handler copies status and
 * error code out of the body it stored in setContent, and the method then writes the requested
 * value back into the result. A status-0 reply with one particular error code also posts a
 * UserAccountEvent on the default EventBus.
 */
package com.zaltatro.android.userCenter.privacy;

import androidx.annotation.NonNull;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.userCenter.protocol.BaseUserInfoRequest;
import com.zaltatro.common.useraccount.entity.UserAccountEvent;
import com.zaltatro.common.useraccount.utils.ParamEncryptor;
import com.zaltatro.common.userinfo.entity.UserInfo;
import com.zaltatro.common.utils.DebugLog;

import de.greenrobot.event.EventBus;

import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 用户隐私信息设置
 */
public class PrivacyUpdater {

    //--------------------------------------------------
    // fun
    //--------------------------------------------------

    // 设置用户详情可见性
    @NonNull
    public static PrivacyInfo setInfoVisible(int infoVisible) {
        final PrivacyInfo info = new PrivacyInfo();
        final PrivacyUpdateRequest request = new PrivacyUpdateRequest(infoVisible);
        final PrivacyUpdateHandler handler = new PrivacyUpdateHandler();
        try {
            RequestExecutor2 reqExecutor = RequestExecutor2.create();
            reqExecutor.request(request, handler);
            handler.getResponseData(info);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Set after parsing whatever the outcome, so infoVisible echoes the requested value even
        // when the request failed; status and errorCode carry the real result.
        info.infoVisible = infoVisible;
        return info;
    }
    // 设置动态评论的可见性
    public static PrivacyInfo setInfoAndCommentVisible(int infoVisible,int comment_visible){
        final PrivacyInfo info = new PrivacyInfo();
        final PrivacyUpdateRequest request = new PrivacyUpdateRequest(infoVisible);
        request.setCommentVisible(comment_visible);
        final PrivacyUpdateHandler handler = new PrivacyUpdateHandler();
        try {
            RequestExecutor2 reqExecutor = RequestExecutor2.create();
            reqExecutor.request(request, handler);
            handler.getResponseData(info);
        } catch (Exception e) {
        }
        info.commentVisible = comment_visible;
        return info;
    }
    //--------------------------------------------------
    // inner class
    //--------------------------------------------------
    static class PrivacyUpdateRequest extends BaseUserInfoRequest {

        /**
         * Boxed so that null means the field is left out of the body; the no-arg constructor
         * leaves both null.
         */
        private Integer infoVisible;
        private Integer commentVisible;

        public PrivacyUpdateRequest() {
        }

        public PrivacyUpdateRequest(int infoVisible) {
            this.infoVisible = infoVisible;
        }

        public void setCommentVisible(Integer commentVisible) {
            this.commentVisible = commentVisible;
        }

        @Override
        public ConfigKey getConfigKey() {
            return ListenConfigKeys.listenUcenterUrlSetInfoVisible;
        }

        @Override
        public String getRequestType() {
            return "POST";
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            try {
                UserInfo userInfo = UserVipHelper.getLoginInfo();
                JSONObject params = new JSONObject();
                params.put("userid", userInfo.userId);
                if (null != infoVisible) {
                    params.put("info_visible", infoVisible);
                }
                //动态评论可见设置
                if(null!=commentVisible){
                    params.put("comment_visible",commentVisible);
                }
                // 其它请求参数都在这里拼接
                for (Map.Entry<String, Object> entry : this.params.entrySet()) {
                    params.put(entry.getKey(), entry.getValue());
                }
                // p参数固定拼接内容
                JSONObject p = new JSONObject();
                p.put("clienttime", clientTime);
                p.put("token", userInfo.token);
                if (null != infoVisible) {
                    p.put("info_visible", infoVisible);
                }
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
            return "SetUserInfoPrivacyProtocol";
        }
    }

    static class PrivacyUpdateHandler implements ResponseCallback<PrivacyInfo> {

        /**
         * Holds the decoded body between setContent and getResponseData, so one handler serves one
         * request.
         */
        private String responseBody;

        @Override
        public ResponseTypeChecker.ResponseChecker getResponseType() {
            return ResponseTypeChecker.ResponseChecker.jsonChecker;
        }

        @Override
        public void setContent(byte[] responseBody) {
            // A null or empty body leaves responseBody null, and a decode failure is ignored
            // silently; in both cases getResponseData then changes nothing.
            if (null != responseBody && responseBody.length > 0) {
                try {
                    this.responseBody = new String(responseBody, "UTF-8");
                } catch (Exception ignore) {
                }
            }
        }

        @Override
        public void onResponseHeaders(int statusCode, String statusMsg, int paramInt, Header[] headers) {

        }

        @Override
        public void onResponseBody(int statusCode, String statusMsg, int paramInt, byte[] responseBody) {

        }

        @Override
        public void getResponseData(PrivacyInfo privacyInfo) {
            if (null != responseBody) {
                try {
                    JSONObject obj = new JSONObject(this.responseBody);
                    privacyInfo.status = obj.optInt("status", 0);
                    // Status 1 records error_code. Status 0 leaves errorCode at its default and
                    // may post a UserAccountEvent.
                    if (privacyInfo.status == 1) { // 通信成功
                        privacyInfo.errorCode = obj.optInt("error_code", 0);
                    } else if (privacyInfo.status == 0) {
                        // getInt throws when error_code is absent; the catch below swallows that,
                        // so no event is posted and the status already read stays.
                        if (obj.getInt("error_code") == 20018) {
                            EventBus.getDefault().post(new UserAccountEvent("self_user_center"));
                        }
                    }
                } catch (Exception e) {
                    if (DebugLog.isDebug()) e.printStackTrace();
                }
            }
        }
    }
}
