/*
 * Submits a comment to the server as one signed GET request and parses the JSON reply into a
 * CommentData. Subclasses supply the URL prefix and the code value. request() stores the target
 * ids and text in fields, and the inner CommentParamsRequest reads those fields when it builds its
 * URL, so they must be set before execution, which request() does. CommentCallback accepts every
 * status, body and header, and fills the CommentData from its responseString only when
 * getResponseData is called.
 */
package com.zaltatro.android.app.common.comment.request;

import android.text.TextUtils;

import com.zaltatro.android.app.common.comment.entity.CommentData;
import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.BaseRequestClient;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.Md5Helper;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.UrlEncodeUtils;
import com.zaltatro.common.userinfo.entity.UserInfo;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.android.common.callback.AbsResponseCallback;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONObject;

public abstract class CommentRequest {

    /**
     * Sent as the code query parameter, straight after the base URL.
     */
    protected abstract String getCode();

    /**
     * Appended verbatim and followed directly by "code=", so it must already end where a query
     * string can begin, for example with '?'.
     */
    protected abstract String getBaseUrl();

    protected String childrenId = "";
    protected String cid = "";
    /**
     * Only sent when needsTid() returns 1; no code in this class assigns it, so a subclass that
     * enables it must set it before request().
     */
    protected String tid;
    protected String content = "";

    /**
     * The result is read from the callback straight after execute returns, so this relies on
     * execute finishing the request first. JSON errors are swallowed inside getResponseData, so a
     * null return only reflects an exception thrown by execute or before parsing; an empty or
     * malformed body gives a CommentData with default fields instead.
     */
    public CommentData request(String childrenId, String cid, String content) {
        this.childrenId = childrenId;
        this.cid = cid;
        this.content = content;

        CommentData data = new CommentData();
        CommentParamsRequest request = new CommentParamsRequest();
        CommentCallback callback = new CommentCallback();
        try {
            RequestExecutor2.create().execute(request, callback);
            callback.getResponseData(data);
        } catch (Exception e) {
            data = null;
        }

        return data;
    }

    /**
     * getUrl compares with == 1, so a subclass must return exactly 1 to add tid; any other value
     * leaves it out.
     */
    protected int needsTid() {
        return 0;
    }

    /**
     * Everything this request carries is in its URL; it has no POST body.
     */
    class CommentParamsRequest extends ProtocolRequest {

        @Override
        public String getUrl() {

            // Long.valueOf throws NumberFormatException if the configured app id is missing or not
            // numeric.
            long appid = Long.valueOf(com.zaltatro.common.config.ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamAppid));
            String key = com.zaltatro.common.config.ConfigManager2.getInstance().getString(AppConfigKeys.listenUsersdkparamAppkey);
            int clientVer = DisplayUtils.getVersionCode(KGCommonApplication.getContext());
            // Unix time in seconds. The same value feeds the signature source and is sent as
            // clienttime, so the two must come from this one reading.
            long clientTime = System.currentTimeMillis() / 1000;
            UserInfo uInfo = UserVipHelper.getLoginInfo();
            String mid = StringUtils.toMid(DisplayUtils.getDeviceId(KGCommonApplication.getContext()));
            String text = DisplayUtils.buildSignSource(appid, key, clientVer, clientTime);
            // The key parameter is the MD5 of a source built from app id, app key, client version
            // and time; the app key itself never goes into the URL.
            String resultKey = new Md5Helper().getMd5(text);

            StringBuffer sb = new StringBuffer();
            sb.append(CommentRequest.this.getBaseUrl());
            sb.append("code=");
            sb.append(CommentRequest.this.getCode());
            sb.append("&");
            sb.append("childrenid=");
            sb.append(CommentRequest.this.childrenId);
            sb.append("&");
            sb.append("cid=");
            sb.append(CommentRequest.this.cid);
            sb.append("&");
            // Optional tid sits between cid and the user id, keeping the other parameters in a
            // fixed order.
            if (CommentRequest.this.needsTid() == 1) {
                sb.append("tid=");
                sb.append(CommentRequest.this.tid);
                sb.append("&");
            }
            sb.append("kugouid=");
            sb.append(uInfo.userId);
            sb.append("&");
            sb.append("content=");
            // Only the comment text is URL-encoded; ids, token and mid are appended as given, so
            // they must not contain characters such as '&' or '='.
            sb.append(UrlEncodeUtils.urlEncode(CommentRequest.this.content));
            sb.append("&");
            sb.append("clienttoken=");
            sb.append(uInfo.token);
            sb.append("&");
            sb.append("appid=");
            sb.append(appid);
            sb.append("&");
            sb.append("clientver=");
            sb.append(clientVer);
            sb.append("&");
            sb.append("mid=");
            sb.append(mid);
            sb.append("&");
            sb.append("clienttime=");
            sb.append(clientTime);
            sb.append("&");
            sb.append("key=");
            sb.append(resultKey);
            return sb.toString();
        }

        @Override
        public ConfigKey getConfigKey() {
            return AppConfigKeys.LISTEN_COMMENT_URL_INDEX;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            // No body, because every parameter travels in the GET query string.
            return null;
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
     * The check methods only record the status and accept everything; parsing is deferred to
     * getResponseData.
     */
    class CommentCallback extends AbsResponseCallback<CommentData> implements BaseRequestClient.ResponseHandler {

        public void setCode(int code) {
            this.code = code;
        }

        private int code;

        @Override
        public boolean checkStatusCode(int code) {
            // Returning true for every status lets non-2xx replies reach getResponseData, so
            // failure has to be read from the JSON status field.
            setCode(code);
            return true;
        }

        @Override
        public boolean checkResponse(final String content) {
            return true;
        }

        @Override
        public boolean checkHeaders(final Header[] headers) {
            return true;
        }

        @Override
        public void getResponseData(final CommentData data) {
            // A null target or an empty body leaves data untouched.
            if (data != null && !TextUtils.isEmpty(responseString)) {
                JSONObject object = null;
                try {
                    object = new JSONObject(responseString);
                    // status uses getInt, so if it is missing or not an integer the parse throws
                    // and the remaining fields keep their defaults. The other fields use opt* and
                    // fall back to 0 or "". Example: {"status":1,"addid":"42"} gives status 1,
                    // errCode 0, count "", addId "42" and message "".
                    data.status = object.getInt("status");
                    data.errCode = object.optInt("err_code");
                    data.count = object.optString("count");
                    data.addId = object.optString("addid");
                    data.message = object.optString("message");
                } catch (Exception e) {

                }
            }
        }
    }
}
