/*
 * Posts a comment with a signed GET request and turns the JSON reply into a CommentListResponse.
 * sendComment first stores its arguments in instance fields, and the inner AddCommentProtocol
 * reads those fields when the executor asks for the query, so calls on one instance must not
 * overlap. Subclasses supply the code parameter and may change the route prefix, the mode that
 * adds extra parameters, extra pairs through appendExtra, and the reply parser through
 * createProtocol. Either nested callback captures the UTF-8 body and copies the reply's status
 * fields into a CommentData.
 */
package com.zaltatro.android.app.common.comment.request;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.app.common.comment.entity.CmmExtData;
import com.zaltatro.android.app.common.comment.entity.CommentData;
import com.zaltatro.android.app.common.comment.entity.CommentListResponse;
import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.common.apm.auto.ApmListener;
import com.zaltatro.common.apm.auto.net.NetTaskInfo;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.network.BaseRequestClient;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.RequestOption;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.userinfo.entity.UserInfo;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.Md5Helper;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.UrlEncodeUtils;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONObject;

/**
 * 发布评论的协议
 *
 */
public abstract class BaseAddCommentRequest {
    /**
     * These defaults hold until sendComment overwrites them; the query is built from these fields,
     * not from method arguments.
     */
    protected String childrenId = "";
    protected String childrenName = "";
    protected String content = "";
    /**
     * The value "0" is special: the query leaves pid out for it, except in mode 1, which sends
     * pid=0 explicitly.
     */
    protected String pid = "0";
    /**
     * When non-empty this wins over extInfo.extData for the extdata parameter; sendComment always
     * overwrites it, and addComment passes null.
     */
    protected String extData = null;
    /**
     * Appended unencoded to the query only in modes 1 and 2; this class never assigns it.
     */
    protected String responseBody;
    /**
     * Raw query fragment added after key, only in mode 2 and only when non-empty.
     */
    protected String extraQuery;
    /**
     * Optional; when set it can add a signature suffix, a fallback extdata value and a positive
     * extraId. It persists across sends until setExtInfo replaces it.
     */
    protected CmmExtData extInfo = null;
    /**
     * Sent only in mode 1; mode 2 sends the literal 0 at the same position.
     */
    protected String extraValue = "";

    public void setExtInfo(CmmExtData extInfo) {
        this.extInfo = extInfo;
    }

    /**
     * 发布评论，内容由三段拼接而成
     */
    public CommentListResponse addCommentWithParts(String childrenId, String childrenName, String pid, String part1,
            String part2, String part3) {
        // Joins the three parts in order and posts the result through addComment, so extData is
        // null; StringBuffer writes a null part as the text "null".
        StringBuffer sb = new StringBuffer();
        sb.append(part1);
        sb.append("");
        sb.append(part2);
        sb.append("");
        sb.append(part3);
        return addComment(childrenId, childrenName, pid, sb.toString());
    }

    /**
     * 发布评论
     */
    public CommentListResponse sendComment(String childrenId_, String childrenName_, String pid_, String content_,
            String extData_) {
        // The arguments must be stored before execute, because AddCommentProtocol reads them from
        // these fields while the query is built.
        this.childrenId = childrenId_;
        this.childrenName = childrenName_;
        this.content = content_;
        this.pid = pid_;
        this.extData = extData_;
        CommentListResponse response = new CommentListResponse();
        CommentData data = new CommentData();
        AddCommentProtocol protocol = new AddCommentProtocol();
        RequestExecutor2 executor;
        // If a subclass returns null here, the plain text callback is used, and it records no
        // network info.
        ResponseCallback callback = createProtocol();
        if (callback == null) {
            callback = new AddCommentTextCallback();
        }
        try {
            executor = RequestExecutor2.create();
            // getResponseData runs right after execute returns and parses whatever body the
            // callback captured.
            executor.execute(protocol, callback);
            callback.getResponseData(data);
        } catch (Exception e) {
            // Only exceptions that escape execute or parsing reach here; the caller then gets a
            // response whose data is null instead of an exception.
            data = null;
        }

        response.setData(data);
        // Only AddCommentCallback tracks NetTaskInfo, so other callbacks leave netInfo unset; for
        // this callback it is attached even when data is null.
        if (callback instanceof AddCommentCallback) {
            response.setNetInfo(((AddCommentCallback) callback).getNetInfo());
        }
        return response;
    }

    public CommentListResponse addComment(String childrenId_, String childrenName_, String pid_, String content_) {
        // Same as sendComment without extData, which lets extInfo.extData supply the extdata pair
        // when present.
        return sendComment(childrenId_, childrenName_, pid_, content_, null);
    }

    /**
     * Value of the code query parameter; every concrete subclass must supply it.
     */
    protected abstract String getCode();

    /**
     * Hook called after mid and before clienttime. Overrides must append name=value& pairs to sb
     * itself, because the return value is ignored and clienttime= follows directly.
     */
    protected StringBuffer appendExtra(StringBuffer sb) {
        return sb;
    }

    /**
     * Placed first in the query. It must end with & because code= is appended right after it.
     */
    protected String getRequestPrefix() {
        return "r=comments/addcomment&";
    }

    /**
     * Mode 0 adds nothing; mode 1 adds responseBody and extraValue and always sends pid; mode 2
     * adds responseBody, the literal 0 and an optional extraQuery.
     */
    protected int getMode() {
        return 0;
    }

    /**
     * Null by default, which makes sendComment fall back to AddCommentTextCallback.
     */
    protected ResponseCallback createProtocol() {
        return null;
    }

    /**
     * Inner, not static: every parameter comes from the outer instance's fields at the moment the
     * executor asks for the query.
     */
    class AddCommentProtocol extends ProtocolRequest implements RequestOption {
        @Override
        public String getGetRequestParams() {

            // Long.valueOf throws NumberFormatException when the configured app id is missing or
            // not numeric.
            long appId = Long.valueOf(ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamAppid));
            String appkey = ConfigManager2.getInstance().getString(
                    AppConfigKeys.listenUsersdkparamAppkey);
            int clientVer = DisplayUtils.getVersionCode(KGCommonApplication.getContext());
            // Seconds, not milliseconds; the same value is signed and sent as clienttime, so the
            // two must come from this one variable.
            long clientTime = System.currentTimeMillis() / 1000;

            UserInfo info = UserVipHelper.getLoginInfo();
            String mid = StringUtils.toMid(DisplayUtils.getDeviceId(KGCommonApplication.getContext()));
            // Only this request passes mid into the sign source; the count, supporter and verify
            // requests sign without it.
            String key = DisplayUtils.buildSignSource(appId, appkey, clientVer, clientTime, mid);
            // 有签名后缀时拼接到待签名串之后
            String md5Key = "";
            if (extInfo != null && !TextUtils.isEmpty(extInfo.signSuffix)) {
                md5Key = key + extInfo.signSuffix;
            } else {
                md5Key = key;
            }
            // key becomes the MD5 of the sign source plus any suffix; for example, source "abc"
            // with suffix "x" is hashed as "abcx".
            key = new Md5Helper().md5(md5Key);

            StringBuffer sb = new StringBuffer();
            sb.append(getRequestPrefix());
            sb.append("code=");
            sb.append(getCode());
            sb.append("&");
            sb.append("childrenid=");
            sb.append(childrenId);
            sb.append("&");
            sb.append("childrenname=");
            // Free-text values are URL-encoded, while childrenId, pid and the user fields are
            // appended raw.
            sb.append(UrlEncodeUtils.urlEncode(childrenName));
            sb.append("&");
            // At most one extdata pair is sent: the sendComment value takes priority, and
            // extInfo.extData is used only when that value is empty.
            if (!TextUtils.isEmpty(extData)) {
                sb.append("extdata=");
                sb.append(UrlEncodeUtils.urlEncode(extData));
                sb.append("&");
            } else if (extInfo != null && !TextUtils.isEmpty(extInfo.extData)) {
                sb.append("extdata=");
                sb.append(UrlEncodeUtils.urlEncode(extInfo.extData));
                sb.append("&");
            }

            // An extraId of 0 or below is left out.
            if (extInfo != null && extInfo.extraId > 0) {
                sb.append("");
                sb.append(extInfo.extraId);
                sb.append("&");
            }

            sb.append("kugouid=");
            sb.append(info.kugouId);
            sb.append("&");

            sb.append("content=");
            sb.append(UrlEncodeUtils.urlEncode(content));
            sb.append("&");
            if (getMode() == 1) {
                sb.append("");
                sb.append(responseBody);
                sb.append("&");
                sb.append("");
                sb.append(extraValue);
                sb.append("&");
            }
            else if (getMode() == 2) {
                sb.append("");
                sb.append(responseBody);
                sb.append("&");
                sb.append("");
                sb.append(0);
                sb.append("&");
            }

            sb.append("clienttoken=");
            sb.append(info.clientToken);
            sb.append("&");

            sb.append("appid=");
            sb.append(appId);
            sb.append("&");

            sb.append("clientver=");
            sb.append(clientVer);
            sb.append("&");

            sb.append("mid=");
            sb.append(mid);
            sb.append("&");
            // 子类可在此追加参数
            appendExtra(sb);

            sb.append("clienttime=");
            sb.append(clientTime);
            sb.append("&");

            // key is written without a trailing &, so every pair added after it starts with its
            // own &.
            sb.append("key=");
            sb.append(key);

            // For example, pid "12" is sent in any mode, while pid "0" is sent only in mode 1 and
            // dropped in modes 0 and 2.
            if (!"0".equals(pid)) {
                sb.append("&");
                sb.append("pid=");
                sb.append(pid);
            } else if (getMode() == 1) {
                sb.append("&");
                sb.append("pid=");
                sb.append("0");
            }

            // extraQuery is used only in mode 2, after key, and is not encoded.
            if (getMode() == 2 && !TextUtils.isEmpty(extraQuery)) {
                sb.append("&");
                sb.append(extraQuery);
            }

            sb.append("&");
            sb.append("");

            return sb.toString();
        }

        @Override
        public ConfigKey getConfigKey() {
            // The base URL comes from configuration; CommentSupporterQuery and
            // CommentVerifyRequest resolve the same key.
            return AppConfigKeys.LISTEN_COMMENT_URL_INDEX;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            // No body, in line with the GET request type.
            return null;
        }

        @Override
        public boolean isEnabled() {
            return true;
        }

        @Override
        public String getRequestType() {
            return "GET";
        }

        @Override
        public String getRequestModuleName() {
            return "COMMENT";
        }
    }

    /**
     * Public so AddCommentResponseRequest can return it. Besides parsing, it records the retry
     * count and the NetTaskInfo that sendComment copies into the response.
     */
    public static class AddCommentCallback extends ApmListener<CommentData> implements BaseRequestClient.ResponseHandler, BaseRequestClient.MonitorAware {

        /**
         * Stores whatever checkStatusCode receives and is returned by getStatusCode.
         */
        private int retryTimes = 0;

        private NetTaskInfo netInfo;

        /**
         * Accepts every response and every header set, so the outcome rests on parsing alone.
         */
        @Override
        public boolean checkResponse(String string) {
            return true;
        }

        @Override
        public boolean checkHeaders(Header[] headers) {
            return true;
        }

        @Override
        public ResponseTypeChecker.ResponseChecker getResponseType() {
            return ResponseTypeChecker.ResponseChecker.xmlChecker;
        }

        @Override
        public void getResponseData(CommentData data) {
            // With no captured body, data is left untouched, so sendComment returns an empty
            // CommentData rather than null.
            if (data == null || TextUtils.isEmpty(responseText)) {
                return;
            }
            try {
                if (DebugLog.enabled) {
                    DebugLog.e("", responseText);
                }
                JSONObject json = new JSONObject(responseText);
                // status is read with getInt, so a reply without it throws into the catch below
                // and leaves the later fields unset; every other field falls back to an opt
                // default.
                data.status = json.getInt("status");
                data.errCode = json.optInt("err_code");
                data.count = json.optString("count");
                data.addId = json.optString("addid");
                // Only this callback reads cmtid; AddCommentTextCallback leaves commentId unset.
                data.commentId = json.optString("cmtid","");
                data.message = json.optString("message");
                data.msg = json.optString("msg");
                data.showMsg = json.optInt("showmsg",0);
                data.resStatus = json.optInt("res_status", 0);
            } catch (Exception e) {
            }
        }

        @Override
        public boolean checkStatusCode(int i) {
            // Every status is accepted; the int received is only stored, and getStatusCode reports
            // it back.
            setRetryTimes(i);
            return true;
        }

        @Override
        public int getStatusCode() {
            return retryTimes;
        }

        public void setRetryTimes(int retryTimes) {
            this.retryTimes = retryTimes;
        }

        public NetTaskInfo getNetInfo() {
            return netInfo;
        }

        @Override
        public void setNetTaskInfo(NetTaskInfo info) {
            this.netInfo = info;
        }

        @Override
        public void onResponseHeaders(int statusCode, String statusLine, int contentLength, Header[] headers) {

        }

        @Override
        public void onResponseBody(int statusCode, String statusLine, int contentLength, byte[] body) {
            // Decodes the body as UTF-8 into responseText; a null or empty body leaves the earlier
            // text in place, and decoding errors are ignored.
            try {
                if (body != null && body.length > 0) {
                    responseText = new String(body, "UTF-8");
                }
            } catch (Exception e) {
            }
        }

    }

    /**
     * Default parser when createProtocol returns null. It mirrors AddCommentCallback but reads
     * from responseString, skips cmtid and keeps no network info.
     */
    class AddCommentTextCallback extends AbsResponseCallback<CommentData> implements BaseRequestClient.ResponseHandler {
        private int retryTimes = 0;

        @Override
        public boolean checkResponse(String string) {
            return true;
        }

        @Override
        public boolean checkHeaders(Header[] headers) {
            return true;
        }

        @Override
        public void getResponseData(CommentData data) {
            if (data == null || TextUtils.isEmpty(responseString)) {
                return;
            }
            try {
                if (DebugLog.enabled) {
                    DebugLog.e("", responseString);
                }
                JSONObject json = new JSONObject(responseString);
                // As in AddCommentCallback, a missing status throws and stops parsing, leaving the
                // later fields unset.
                data.status = json.getInt("status");
                data.errCode = json.optInt("err_code");
                data.count = json.optString("count");
                data.addId = json.optString("addid");
                data.message = json.optString("message");
                data.msg = json.optString("msg");
                data.showMsg = json.optInt("showmsg", 0);
                data.resStatus = json.optInt("res_status", 0);
            } catch (Exception e) {
            }
        }

        @Override
        public boolean checkStatusCode(int retryCount) {
            // Accepts any status and only stores the value.
            setRetryTimes(retryCount);
            return true;
        }

        public void setRetryTimes(int retryTimes) {
            this.retryTimes = retryTimes;
        }

        /**
         * Captures the UTF-8 body for getResponseData, which runs after execute returns.
         */
        @Override
        public void onResponseBody(int statusCode, String statusLine, int contentLength, byte[] body) {
            try {
                if (body != null && body.length > 0) {
                    this.responseString = new String(body, "UTF-8");
                }
            } catch (Exception e) {
            }
        }
    }

}
