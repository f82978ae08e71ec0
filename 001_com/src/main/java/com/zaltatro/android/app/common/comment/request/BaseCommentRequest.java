/*
 * Issues a signed GET for one comment action and maps the JSON reply onto a CommentData.
 * loadComment stores the child and comment ids in instance fields. It then executes a
 * CommentUrlProtocol, whose query string reads those fields together with the subclass's getUrl,
 * getCode and optionally topicId. Finally, ResponseHandler copies the status fields into a fresh
 * CommentData. Because the ids travel through fields, each instance handles one call at a time.
 * Subclasses supply the address and the code, and can turn on the tid parameter through
 * getTopicMode.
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
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.userinfo.entity.UserInfo;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.Md5Helper;
import com.zaltatro.common.utils.StringUtils;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONObject;

public abstract class BaseCommentRequest
{
    /**
     * Set by loadComment before each request and read while the query string is built.
     */
    protected String	childrenId	= "";
    protected String	cid			= "";
    /**
     * Never assigned here. It is sent only when getTopicMode returns 1, so a subclass that uses
     * that mode must set it first.
     */
    protected String topicId;

    /**
     * Returns null when execution or reading throws. Otherwise it returns a CommentData whose
     * fields stay at their defaults if the reply was empty or failed to parse.
     */
    public CommentData loadComment(String childId, String _cid)
    {
        childrenId = childId;
        cid = _cid;
        CommentData data = new CommentData();

        CommentUrlProtocol protocol = new CommentUrlProtocol();
        ResponseCallback handler = new ResponseHandler();

        try
        {
            RequestExecutor2.create().execute(protocol, handler);
            handler.getResponseData(data);
        }
        catch (Exception e)
        {
            data = null;
        }

        return data;
    }

    class CommentUrlProtocol extends ProtocolRequest
    {
        @Override
        public String getRequestType()
        {
            return "GET";
        }

        @Override
        public String getGetRequestParams()
        {
            String _appId = ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamAppid);

            // The configured app id must parse as a long; otherwise Long.valueOf throws
            // NumberFormatException.
            long appId = Long.valueOf(_appId);
            String appKey = ConfigManager2.getInstance().getString(AppConfigKeys.listenUsersdkparamAppkey);
            int clienver = DisplayUtils.getVersionCode(KGCommonApplication.getContext());
            // clienttime is in seconds. The same value is both signed and sent, so the receiver
            // can recompute key from the query.
            long clienttime = System.currentTimeMillis() / 1000;
            UserInfo login = UserVipHelper.getLoginInfo();
            String mid = StringUtils.toMid(DisplayUtils.getDeviceId(KGCommonApplication.getContext()));

            String _key = DisplayUtils.buildSignSource(appId, appKey, clienver, clienttime);
            String key = new Md5Helper().getMd5(_key);

            StringBuffer sb = new StringBuffer();
            // getUrl's value goes directly before "code=", with no separator added here.
            sb.append(getUrl());
            sb.append("code=").append(getCode());
            sb.append("&");
            sb.append("childrenid=").append(childrenId);
            sb.append("&");
            sb.append("cid=").append(cid);
            sb.append("&");
            if (getTopicMode()==1){
                sb.append("tid=").append(topicId);
                sb.append("&");
            }
            sb.append("kugouid=").append(login.userId);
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

            return sb.toString();
        }

        @Override
        public HttpEntity getPostRequestEntity()
        {
            return null;
        }

        @Override
        public ConfigKey getConfigKey()
        {
            return AppConfigKeys.LISTEN_COMMENT_URL_INDEX;
        }

        @Override
        public String getRequestModuleName()
        {
            return "COMMENT";
        }
    }

    /** 返回结果解析 */
    class ResponseHandler extends AbsResponseCallback<CommentData> implements BaseRequestClient.ResponseHandler
    {
        /**
         * Holds the status code last passed to checkStatusCode.
         */
        private int	resultCode;

        @Override
        public void getResponseData(CommentData data)
        {
            // Reads the inherited responseString. Because status is read with getInt, a reply
            // without it throws before any other field is set, and the catch leaves data at its
            // defaults.
            if (data != null && !TextUtils.isEmpty(responseString))
            {
                try
                {
                    JSONObject jobj = new JSONObject(responseString);
                    data.status = jobj.getInt("status");
                    data.errCode = jobj.optInt("err_code");
                    data.count = jobj.optString("count");
                    data.addId = jobj.optString("addid");
                    data.message = jobj.optString("message");
                }
                catch (Exception e)
                {
                }
            }
        }

        /**
         * The header, body and status checks all accept any response, so no reply is rejected at
         * this stage.
         */
        @Override
        public boolean checkHeaders(Header[] parseArray)
        {
            return true;
        }

        @Override
        public boolean checkResponse(String parseReplysData)
        {
            return true;
        }

        @Override
        public boolean checkStatusCode(int resultCode)
        {
            setResultCode(resultCode);
            return true;
        }

        /**
         * @param resultCode
         *            the resultCode to set
         */
        public void setResultCode(int resultCode)
        {
            this.resultCode = resultCode;
        }
    }

    /** 请求参数code */
    protected abstract String getCode();

    /** 请求地址 */
    protected abstract String getUrl();

    /** 返回1时拼接tid参数 */
    protected int getTopicMode(){
        // The default of 0 leaves tid out of the query.
        return 0;
    }

}
