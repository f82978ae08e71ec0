/*
 * Loads one page of the supporter list for a childrenid with a signed GET request and returns it
 * in a CommentCountEvent. fetchSupporters builds a SupporterListRequest that holds its page
 * arguments, runs it, and then lets SupporterListCallback fill the event: status and error code
 * first, then the paging fields and the user list only when status is non-zero. parseSupporterInfo
 * adds the VIP details of each listed user. Subclasses supply the route prefix and the code, and
 * may add query pairs through appendExtra.
 */
package com.zaltatro.android.app.common.comment.request;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.app.common.comment.entity.CommentCountEvent;
import com.zaltatro.android.app.common.comment.entity.CommentSubmitData;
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

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 查询评论点赞用户的协议
 *
 */
public abstract class CommentSupporterQuery {

    /**
     * 得到列表，失败时返回 null
     */
    public CommentCountEvent fetchSupporters(String childrenid, String extralValue, int page, int pageSize) {
        // pageSize is recorded as passed, before the request turns non-positive sizes into 20, so
        // result.pageSize can differ from the size actually sent.
        CommentCountEvent result = new CommentCountEvent();
        result.pageSize = pageSize;
        SupporterListRequest request = new SupporterListRequest(childrenid, extralValue, page, pageSize);
        SupporterListCallback callback = new SupporterListCallback();
        RequestExecutor2 executor = null;
        try {
            executor = RequestExecutor2.create();
            executor.execute(request, (ResponseCallback) callback);
            callback.getResponseData(result);
        } catch (Exception e) {
            e.printStackTrace();
            // Only an exception from execute leads here. Parse errors are caught inside the
            // callback, so a bad body still yields a non-null event with default fields.
            result = null;
        }

        return result;
    }

    /**
     * A null item or a missing vinfo object leaves commentData unchanged; otherwise vipType
     * defaults to 0 when type is absent.
     */
    public static void parseSupporterInfo(CommentSubmitData commentData, JSONObject item) {

        if (item == null) return;

        JSONObject vinfo = item.optJSONObject("vinfo");

        if (vinfo == null) return;

        commentData.vipType = vinfo.optInt("type");
        commentData.vipExtra = vinfo.optString("");
    }


    protected abstract String getCode();

    /**
     * Called after the user id pair and before clienttoken; overrides must append name=value&
     * pairs to sb, because the return value is ignored.
     */
    protected StringBuffer appendExtra(StringBuffer sb) {
        return sb;
    }

    /**
     * Abstract here, unlike the add-comment request; it must end with & because code= follows
     * directly.
     */
    protected abstract String getRequestPrefix();

    private class SupporterListRequest extends ProtocolRequest {
        private String childrenId = "";
        private String extraValue = "";
        private int pageNum = 1;
        private int pageSize;

        /**
         * The isGlobal argument is stored as childrenId. A page below 1 becomes 1 and a size below
         * 1 becomes 20; for example, page 0 with size -5 requests page 1 with size 20.
         */
        public SupporterListRequest(String isGlobal, String extralValue, int page, int pageSize) {
            super();
            this.childrenId = isGlobal;
            this.extraValue = extralValue;
            this.pageNum = page > 0 ? page : 1;
            this.pageSize = pageSize > 0 ? pageSize : 20;
        }

        @Override
        public String getGetRequestParams() {
            // appId stays a String and goes to the String overload of buildSignSource, so no
            // numeric parse happens here, unlike the other requests.
            String appId = ConfigManager2.getInstance().getString(
                    ListenConfigKeys.listenUsersdkparamAppid);
            String appkey = ConfigManager2.getInstance().getString(
                    AppConfigKeys.listenUsersdkparamAppkey);
            int clientVer = DisplayUtils.getVersionCode(KGCommonApplication.getContext());
            long clientTime = System.currentTimeMillis() / 1000;
            // Signed without mid; clientTime appears in both the signature and the query.
            String key = DisplayUtils.buildSignSource(appId, appkey, clientVer, clientTime);
            String mid = StringUtils.toMid(DisplayUtils.getDeviceId(KGCommonApplication.getContext()));
            key = new Md5Helper().md5(key);
            UserInfo info = UserVipHelper.getLoginInfo();
            StringBuffer sb = new StringBuffer();
            sb.append(getRequestPrefix());
            sb.append("code=");
            sb.append(getCode());
            sb.append("&");

            sb.append("childrenid=");
            // childrenId, extraValue and the page values are appended without URL encoding.
            sb.append(childrenId);
            sb.append("&");

            sb.append("");
            sb.append(extraValue);
            sb.append("&");

            sb.append("");
            sb.append(pageNum);
            sb.append("&");

            sb.append("pagesize=");
            sb.append(pageSize);
            sb.append("&");

            sb.append("kugouid=");
            sb.append(info.kugouId);
            sb.append("&");

            appendExtra(sb);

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

            sb.append("clienttime=");
            sb.append(clientTime);
            sb.append("&");

            sb.append("key=");
            sb.append(key);
            return sb.toString();
        }

        @Override
        public ConfigKey getConfigKey() {
            return AppConfigKeys.LISTEN_COMMENT_URL_INDEX;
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
            // Reports under its own module name rather than COMMENT.
            return "commentSupporter";
        }
    }

    private class SupporterListCallback extends AbsResponseCallback<CommentCountEvent>
            implements BaseRequestClient.ResponseHandler {

        @Override
        public boolean checkResponse(String string) {
            return true;
        }

        @Override
        public boolean checkHeaders(Header[] headers) {
            return true;
        }


        @Override
        public void onResponseBody(int statusCode, String statusLine,
                               int contentLength, byte[] data) {
            try {
                if (data != null && data.length > 0) {
                    this.responseString = new String(data, "UTF-8");
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void getResponseData(CommentCountEvent commentListData) {
            // With no body, the event keeps only the pageSize set by fetchSupporters.
            if (TextUtils.isEmpty(responseString)) {
                return;
            }
            try {
                JSONObject json = new JSONObject(responseString);
                commentListData.status = json.optInt("status");
                commentListData.errorCode = json.optInt("error_code");
                // A status of 0 stops parsing after status and error_code, so the paging fields
                // and supporters keep their defaults.
                if (commentListData.status == 0) {
                    return;
                }
                commentListData.childrenId = json.optInt("childrenid");
                commentListData.currentPage = json.optInt("current_page");
                commentListData.extra = json.optInt("");
                commentListData.count = json.optInt("likecount");
                JSONArray likeCount = json.optJSONArray("list");
                // An absent or empty list leaves supporters null, not an empty list.
                if (likeCount == null || likeCount.length() <= 0) return;

                commentListData.supporters = new ArrayList<CommentSubmitData>();

                for (int i = 0; i < likeCount.length(); i++) {

                    // getJSONObject throws on a non-object entry; the catch below absorbs it, and
                    // users added so far are kept.
                    JSONObject item = likeCount.getJSONObject(i);
                    if (item == null) continue;

                    CommentSubmitData commentData = new CommentSubmitData();
                    // A missing user_id defaults to "0"; the name and addtime default to empty.
                    commentData.userId = item.optString("user_id", "0");
                    commentData.userName = item.optString("user_name", "");
                    commentData.extra = item.optString("", "");
                    commentData.addTime = item.optString("addtime", "");

                    parseSupporterInfo(commentData, item);

                    commentListData.supporters.add(commentData);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public boolean checkStatusCode(int j) {
            return true;
        }

    }

}
