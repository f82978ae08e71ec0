/*
 * Sends a signed GET for a module-level comment action on one object, then maps the reply's status
 * and like flag onto a CommentData. loadComment stores the object id in a field and runs a
 * CommentUrlProtocol. That query combines the id with the subclass's module code, optional topic
 * and child ids, extra parameters, and an extra signature part. ResponseHandler then fills a fresh
 * CommentData. loadCommentWithCid wraps loadComment so childrenId is present only for that one
 * call. Request state lives in fields, so an instance handles one call at a time.
 */
package com.zaltatro.android.app.common.comment.request;

import android.text.TextUtils;

import com.zaltatro.android.app.common.comment.entity.CommentData;
import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.BaseRequestClient;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.RequestOption;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.userinfo.entity.UserInfo;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.Md5Helper;
import com.zaltatro.common.utils.StringUtils;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONObject;

public abstract class CommentModuleRequest {
    /**
     * Set by each loadComment call and sent as the object parameter.
     */
    protected String objectId = "";
    protected String childrenId;
    /**
     * Not assigned here. It is sent only when getTopicMode returns 1 and the value is non-empty.
     */
    protected String topicId;

    /**
     * Does not clear childrenId itself; loadCommentWithCid clears it after its own request.
     */
    public CommentData loadComment(String obj) {
        objectId = obj;
        CommentData data = new CommentData();
        CommentUrlProtocol protocol = new CommentUrlProtocol();
        ResponseCallback handler = new ResponseHandler();

        try {
            RequestExecutor2.create().execute(protocol, handler);
            handler.getResponseData(data);
        } catch (Exception e) {
            data = null;
        }
        return data;
    }

    /**
     * The finally block clears childrenId even if loadComment throws, so a later plain loadComment
     * call sends no childrenid.
     */
    public CommentData loadCommentWithCid(String obj, String cid) {
        childrenId = cid;
        try {
            return  loadComment(obj);
        } finally {
            childrenId = null;
        }
    }

    class CommentUrlProtocol extends ProtocolRequest implements RequestOption {

        @Override
        public boolean isEnabled() {
            return true;
        }

        @Override
        public String getRequestType() {
            return "GET";
        }

        @Override
        public String getGetRequestParams() {
            String _appId = ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamAppid);

            // The configured app id must be numeric; otherwise Long.valueOf throws
            // NumberFormatException.
            long appId = Long.valueOf(_appId);
            // timestamp and clienttime are both in seconds but come from separate clock reads.
            // timestamp goes into assign, while clienttime goes into key.
            int timestamp = (int) (System.currentTimeMillis() / 1000);
            String appKey = ConfigManager2.getInstance().getString(AppConfigKeys.listenUsersdkparamAppkey);
            int clienver = DisplayUtils.getVersionCode(KGCommonApplication.getContext());
            long clienttime = System.currentTimeMillis() / 1000;
            UserInfo login = UserVipHelper.getLoginInfo();
            String mid = StringUtils.toMid(DisplayUtils.getDeviceId(KGCommonApplication.getContext()));

            String _key = DisplayUtils.buildSignSource(appId, appKey, clienver, clienttime);
            String key = new Md5Helper().getMd5(_key);

            StringBuffer sb = new StringBuffer();

            sb.append("modulecode=").append(getModuleCode());
            sb.append("&");
            sb.append("timestamp=").append(timestamp);
            sb.append("&");
            sb.append("object=").append(objectId);
            sb.append("&");
            if (getTopicMode() == 1 && !TextUtils.isEmpty(topicId)) {
                sb.append("tid=").append(topicId);
                sb.append("&");
            }
            if (!TextUtils.isEmpty(childrenId)) {
                sb.append("childrenid=").append(childrenId);
                sb.append("&");
            }
            // Whatever appendParams adds is followed directly by "assign=", so each added
            // parameter must end with its own "&".
            appendParams(sb);
            // assign is the lowercase MD5 of the module code, timestamp, the fixed string and mid,
            // with getExtraSign appended when it is non-null. With module code "m", timestamp 100
            // and mid "d", the hashed text is "m100", then the fixed string, then "d".
            String assign = getModuleCode() + timestamp + "COMMENT_SIGN_SALT_PLACEHOLDER" + mid;
            if (getExtraSign() != null) {
                assign += getExtraSign();
            }

            String md5Assign = new Md5Helper().getMd5(assign).toLowerCase();
            sb.append("assign=").append(md5Assign);
            sb.append("&");
            sb.append("kugouid=").append(login.userId);
            sb.append("&");
            sb.append("from=").append("1");
            sb.append("&");
            sb.append("clienttoken=").append(login.token);
            sb.append("&");
            sb.append("appid=").append(appId);
            sb.append("&");
            sb.append("clientver=").append(clienver);
            sb.append("&");
            sb.append("mid=").append(mid);
            sb.append("&");
            sb.append("clienttime=").append(clienttime);
            sb.append("&");
            sb.append("key=").append(key);
            sb.append("&");
            // ver is the last parameter and has no trailing "&".
            sb.append("ver=").append("2.03");
            return sb.toString();
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            return null;
        }

        @Override
        public ConfigKey getConfigKey() {
            return AppConfigKeys.LISTEN_COMMENT_URL_HANDLE_LIKE;
        }

        @Override
        public String getRequestModuleName() {
            return "COMMENT";
        }
    }

    /** 返回结果解析 */
    class ResponseHandler extends AbsResponseCallback<CommentData> implements BaseRequestClient.ResponseHandler {
        private int resultCode;

        /**
         * Copies status, err_code, message, islike and msg. A missing status makes getInt throw
         * before the rest are read, leaving data at its defaults.
         */
        @Override
        public void getResponseData(CommentData data) {
            if (data != null && !TextUtils.isEmpty(responseString)) {
                try {
                    JSONObject jobj = new JSONObject(responseString);
                    data.status = jobj.getInt("status");
                    data.errCode = jobj.optInt("err_code");
                    data.message = jobj.optString("message");
                    // 获取点赞信息
                    data.isLike = jobj.optInt("islike");
                    data.msg = jobj.optString("msg");
                } catch (Exception e) {
                    //do nothing
                }
            }
        }

        @Override
        public boolean checkHeaders(Header[] parseArray) {
            return true;
        }

        @Override
        public boolean checkResponse(String parseReplysData) {
            return true;
        }

        /**
         * Every response passes the checks; the status code is only stored.
         */
        @Override
        public boolean checkStatusCode(int resultCode) {
            setResultCode(resultCode);
            return true;
        }

        /**
         * @param resultCode the resultCode to set
         */
        public void setResultCode(int resultCode) {
            this.resultCode = resultCode;
        }
    }

    /** 模块标志 */
    protected abstract String getModuleCode();

    /**
     * Hook for extra query parameters. The default adds nothing and returns the same buffer.
     */
    protected StringBuffer appendParams(StringBuffer sb) {
        return sb;
    }

    /**
     * 拼接assign扩展字段
     */
    protected String getExtraSign() {
        // The default null leaves assign without an extra part.
        return null;
    }


    /** 返回1且topicId非空时拼接tid参数 */
    protected int getTopicMode(){
        return 0;
    }
}
