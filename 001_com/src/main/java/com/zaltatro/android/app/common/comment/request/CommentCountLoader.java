/*
 * Fetches comment counts for a comma-separated list of hashes or children ids with one signed GET
 * request, and returns one CommentCountItem per listed key. loadByHash and loadByChildrenId store
 * the raw list and its split keys in fields that the inner request and callback read during
 * executeRequest. The callback looks up each key in the top-level JSON object, so the result
 * follows the caller's order and keeps duplicates. Subclasses supply only the code parameter, and
 * setTimeoutMs can set an executor timeout before loading.
 */
package com.zaltatro.android.app.common.comment.request;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.app.common.comment.entity.CommentCountItem;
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
import com.zaltatro.common.share.ShareApmReporter;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.Md5Helper;
import com.zaltatro.common.utils.StringUtils;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONObject;

/**
 * 读取评论数的
 *
 */
public abstract class CommentCountLoader {

    /**
     * 根据hash进行查询，多个hash以逗号分隔
     */
    public ArrayList<CommentCountItem> loadByHash(String hashs) {
        // Null or empty input returns null without sending a request, the same value a failed
        // request returns.
        if(TextUtils.isEmpty(hashs)) {
            return null;
        }
        // childrenId is not cleared here, so a value left by an earlier loadByChildrenId call on
        // this instance is sent as well.
        this.hash = hashs;
        // For example, "a,b,a" gives the keys a, b, a and three items, while "a,b," gives two
        // because split drops trailing empty strings.
        this.keys = hashs.split(",");
        return executeRequest();
    }

    public ArrayList<CommentCountItem> loadByChildrenId(String childrenIds) {
        if(TextUtils.isEmpty(childrenIds)) {
            return null;
        }
        this.childrenId = childrenIds;
        this.keys = childrenIds.split(",");
        return executeRequest();
    }

    protected String childrenId = "";
    protected String hash = "";
    /**
     * These keys decide which items are built, whatever keys the server returns.
     */
    protected String[] keys;

    private ArrayList<CommentCountItem> executeRequest() {
        // The list may come back empty when the body is missing or unparsable; it becomes null
        // only when an exception escapes execute or parsing.
        ArrayList<CommentCountItem> result = new ArrayList<CommentCountItem>();
        CommentCountRequest request = new CommentCountRequest();
        ResponseCallback callback = new CommentCountCallback();
        RequestExecutor2 executor = null;
        try {
            executor = RequestExecutor2.create();
            // The default of 0 keeps the executor's own timeout; a positive value is passed as
            // both timeout arguments.
            if (mTimeoutMs > 0)
                executor.setTimeout(mTimeoutMs, mTimeoutMs);
            executor.execute(request, callback);
            callback.getResponseData(result);
        } catch (Exception e) {
            // The exception is reported to ShareApmReporter before null is returned.
            ShareApmReporter.recordFailure("", e, 4);
            result = null;
        }
        return result;
    }

    class CommentCountRequest extends ProtocolRequest {

        @Override
        public String getGetRequestParams() {
            long appId = Long.valueOf(ConfigManager2.getInstance().getString(
                    ListenConfigKeys.listenUsersdkparamAppid));
            String appkey = ConfigManager2.getInstance().getString(
                    AppConfigKeys.listenUsersdkparamAppkey);
            int clientVer = DisplayUtils.getVersionCode(KGCommonApplication.getContext());
            long clientTime = System.currentTimeMillis() / 1000;
            String mid = StringUtils.toMid(DisplayUtils.getDeviceId(KGCommonApplication.getContext()));
            // Signed without mid; clientTime is both signed and sent as clienttime, so the two
            // values match.
            String key = DisplayUtils.buildSignSource(appId, appkey, clientVer, clientTime);
            key = new Md5Helper().md5(key);
            StringBuffer sb = new StringBuffer();
            sb.append("r=comments/getcommentsnum&");
            sb.append("code=");
            sb.append(getCode());
            sb.append("&");
            // Each filter is sent only when non-empty, and both are appended raw, so their commas
            // go unencoded.
            if (!TextUtils.isEmpty(hash)) {
                sb.append("hash=");
                sb.append(hash);
                sb.append("&");
            }
            if (!TextUtils.isEmpty(childrenId)) {
                sb.append("childrenid=");
                sb.append(childrenId);
                sb.append("&");
            }
            sb.append("kugouid=");
            sb.append(UserVipHelper.getLoginUserId());
            sb.append("&");

            sb.append("clienttoken=");
            sb.append(UserVipHelper.getTokenOrCloud());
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
            // No trailing & follows key.
            return sb.toString();
        }

        @Override
        public ConfigKey getConfigKey() {
            // Uses a count-specific URL key, unlike the other requests here, which share
            // LISTEN_COMMENT_URL_INDEX.
            return AppConfigKeys.LISTEN_COMMENT_URL_SONG_COMMENTS_COUNT;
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
            return "COMMENT";
        }
    }

    class CommentCountCallback extends AbsResponseCallback<ArrayList<CommentCountItem>>
            implements BaseRequestClient.ResponseHandler {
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
        public void getResponseData(ArrayList<CommentCountItem> data) {
            // A missing body adds no items and records an APM entry, so executeRequest returns an
            // empty list rather than null.
            if (!TextUtils.isEmpty(responseString)) {
                try {
                    JSONObject json = new JSONObject(responseString);
                    for (int i = 0; i < keys.length; ++i) {
                        CommentCountItem item = new CommentCountItem();
                        item.key = keys[i];
                        // optLong gives 0 for a key the reply lacks, so every requested key gets
                        // an item; for example, keys a,b with the reply {"a":5} give a=5 and b=0.
                        item.count = json.optLong(keys[i]);
                        data.add(item);
                    }
                } catch (Exception e) {
                    ShareApmReporter.putRecord("", "", 4, "");
                }
            }
            else {
                ShareApmReporter.putRecord("", "", 4, "");
            }
        }

        @Override
        public boolean checkStatusCode(int i) {
            setRetryTimes(i);
            return true;
        }

        public void setRetryTimes(int retryTimes) {
            this.retryTimes = retryTimes;
        }

    }

    /**
     * Zero means no timeout override.
     */
    private int mTimeoutMs = 0;

    /**
     * Returns this so the call can be chained before a load call.
     */
    public CommentCountLoader setTimeoutMs(int timeoutMs) {
        mTimeoutMs = timeoutMs;
        return this;
    }

    /**
     * Value of the code query parameter, supplied by each subclass.
     */
    protected abstract String getCode();
}
