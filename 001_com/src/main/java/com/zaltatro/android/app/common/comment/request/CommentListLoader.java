/*
 * Loads one page of comments from a signed GET endpoint and returns it as a CommentListResponse.
 * The public request methods write the query fields and call doRequest. doRequest hands a
 * CommentListRequest and a response handler to RequestExecutor2, then asks the handler to fill a
 * fresh CommentData from the body it captured. The inner request reads the loader's fields and its
 * overridable hooks while it builds the query. Each handler turns the JSON body into CommentEntity
 * objects through the shared static parsers at the bottom. Subclasses must supply getCode and
 * getUrl, and may override the other hooks to change the query, the handler and the entity type.
 */
package com.zaltatro.android.app.common.comment.request;

import android.graphics.Color;
import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.app.common.comment.entity.CmtMusicStory;
import com.zaltatro.android.app.common.comment.entity.CommentColorTag;
import com.zaltatro.android.app.common.comment.entity.CommentData;
import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.common.comment.entity.CommentLike;
import com.zaltatro.android.app.common.comment.entity.CommentListResponse;
import com.zaltatro.android.app.common.comment.entity.CommentReply;
import com.zaltatro.android.app.common.comment.util.CommentTextParser;
import com.zaltatro.common.apm.auto.ApmListener;
import com.zaltatro.common.apm.auto.net.NetTaskInfo;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.BaseRequestClient;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.protocol.ProtocolOptions;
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
import org.json.JSONException;
import org.json.JSONObject;

public abstract class CommentListLoader {
    /**
     * Empty childrenId or extData leaves that parameter out of the query. No request method resets
     * these fields, so a value set by an earlier call is still sent on later calls until it is
     * overwritten.
     */
    protected String childrenId = "";
    protected String extData = "";
    /**
     * Sent as p and pagesize. The defaults 1 and 20 apply only until a request method overwrites
     * them.
     */
    protected int page = 1;
    protected int pageSize = 20;
    /**
     * A raw query fragment that goes after the signed key. Only requestWithExtra assigns it and
     * nothing clears it, so it stays on every later request made by this instance.
     */
    protected String extraParams;
    /**
     * Sent as tid only when getTypeFlag returns 1. Nothing in this class assigns it, and
     * StringBuffer appends a null reference as the text "null".
     */
    protected String topicId;

    /**
     * Stores the extdata query value and paging values, then builds the response through
     * doRequest. childrenId keeps whatever an earlier call left in it.
     */
    public CommentListResponse requestByExtData(String extData, int page, int pageSize) {
        this.extData = extData;
        this.page = page;
        this.pageSize = pageSize;
        return doRequest();
    }


    /**
     * Same as requestByExtData, but it sets childrenId instead. An extData left by an earlier call
     * is still sent.
     */
    public CommentListResponse requestByChildrenId(String childrenId, int page, int pageSize) {
        this.childrenId = childrenId;
        this.page = page;
        this.pageSize = pageSize;
        return doRequest();
    }

    /**
     * extraParams is set before delegating, so it is in place when the query is built. For
     * example, extra "a=1&b=2" makes the query end with "&key=<hash>&a=1&b=2".
     */
    public CommentListResponse requestWithExtra(String childrenId, int page, int pageSize, String extra) {
        this.extraParams = extra;
        return requestByChildrenId(childrenId, page, pageSize);
    }


    /**
     * Every call uses a new CommentData and a new request, so no parsed data carries over between
     * pages. Only the query fields on the loader persist.
     */
    protected CommentListResponse doRequest() {
        CommentListResponse response = new CommentListResponse();
        CommentData commentData = new CommentData();
        CommentListRequest req = new CommentListRequest();
        ResponseCallback<CommentData> protocol = createProtocol();
        // When a subclass supplies no handler, SimpleListHandler is used. That handler never sets
        // net info on the response.
        if (protocol == null) {
            protocol = new SimpleListHandler();
        }
        try {
            // getResponseData is called right after execute returns and reads the body the handler
            // captured during execute. A handler that received no body leaves commentData at its
            // defaults, not null.
            RequestExecutor2.create().execute(req, protocol);
            protocol.getResponseData(commentData);
        } catch (Exception e) {
            // Any exception from execute or from parsing ends up here. This includes the
            // RuntimeException the handlers throw around a JSONException. The response then
            // carries null data instead of a half-filled object.
            commentData = null;
        }

        response.setData(commentData);
        // WeightedListHandler and CommentListHandler are unrelated classes, so at most one branch
        // matches. Any other handler type, SimpleListHandler included, leaves the response's net
        // info unset.
        if (protocol instanceof WeightedListHandler) {
            response.setNetInfo(((WeightedListHandler) protocol).getNetInfo());
        } else if (protocol instanceof CommentListHandler) {
            response.setNetInfo(((CommentListHandler) protocol).getNetResponse());
        }
        return response;
    }

    /**
     * Hook called once per parsed comment or reply. It runs after the id, user, content and type
     * fields are set and before the tag, like, rcmd, vinfo, reply, delete and story parsing. Those
     * later steps can overwrite what the hook sets: parseDeleteInfo resets the delete state and
     * may replace pContent.
     */
    public void onEntityParsed(CommentEntity entity, JSONObject json) {

    }

    /**
     * Returning null selects SimpleListHandler in doRequest. Returning a WeightedListHandler or
     * CommentListHandler also gets that handler's net info copied into the response.
     */
    protected ResponseCallback<CommentData> createProtocol() {
        return null;
    }

    /**
     * Only the value 1 changes anything: it adds the tid parameter taken from topicId. Every other
     * value leaves tid out.
     */
    protected int getTypeFlag() {
        return 0;
    }

    /**
     * Returning null makes the query use the id from the login info instead. Any non-null value
     * replaces it.
     */
    public Long getKugouId() {
        return null;
    }

    /**
     * Returning null leaves user_id out of the query entirely.
     */
    public Long getUserId() {
        return null;
    }

    /**
     * Factory for every entity the handlers build, comments and replies alike. A subclass can
     * return a subtype that onEntityParsed then fills.
     */
    public CommentEntity createEntity() {
        return new CommentEntity();
    }

    /**
     * Receives Integer.parseInt(result.count) from WeightedListHandler and SimpleListHandler once
     * both lists are parsed. CommentListHandler never calls it.
     */
    protected void onTotalCount(int totalCount) {

    }

    /**
     * Runs after tid and before p. The caller ignores the return value, so an override must append
     * to the given buffer. Each pair it adds needs its own trailing "&", because "p=" follows
     * directly.
     */
    protected StringBuffer appendExtra(StringBuffer sb) {
        return sb;
    }

    /**
     * Appended right after "code=" as is, with no encoding.
     */
    protected abstract String getCode();

    /**
     * Written first, directly followed by "code=". It must therefore already end with the
     * character that opens or continues the query, such as "?".
     */
    protected abstract String getUrl();

    /**
     * When true, the login info's token is sent as clienttoken. That login info must then be
     * non-null.
     */
    protected boolean needClientToken() {
        return true;
    }

    /**
     * Treats an empty id, "0" and the text "null" as no id. The weighted and comment-list parsers
     * skip such items, and a missing id becomes "0" through the optString default.
     */
    private boolean isInvalidId(String id) {
        return TextUtils.isEmpty(id) || "0".equals(id) || "null".equals(id);
    }


    /**
     * Signed GET request. The whole query string is built in getGetRequestParams; the URL config key
     * selects the comment endpoint.
     */
    class CommentListRequest extends ProtocolRequest implements ProtocolOptions {

        /**
         * Parameters are appended in a fixed order: code, extdata, childrenid, tid, subclass
         * extras, p, pagesize, ver, the user id, clienttoken, user_id, appid, clientver, mid,
         * clienttime and key, then raw extraParams. An absent value drops only its own parameter.
         */
        @Override
        public String getGetRequestParams() {
            // The configured appid must be numeric, otherwise Long.valueOf throws out of
            // getGetRequestParams.
            long appid = Long.valueOf(ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamAppid));
            String appkey = ConfigManager2.getInstance().getString(AppConfigKeys.listenUsersdkparamAppkey);
            int clientver = DisplayUtils.getVersionCode(KGCommonApplication.getContext());
            // Wall-clock time in whole seconds. It is read once, so the signed source and the sent
            // clienttime hold the same value.
            long clienttime = System.currentTimeMillis() / 1000;
            // This login info is read without a null check below. It must be non-null whenever
            // getKugouId returns null or needClientToken returns true.
            UserInfo userInfo = UserVipHelper.getLoginInfo();
            String mid = StringUtils.toMid(DisplayUtils.getDeviceId(KGCommonApplication.getContext()));
            // The sign source is built from appid, appkey, clientver and clienttime, and its hash
            // becomes the key parameter. appid, clientver and clienttime are also sent as plain
            // parameters, while appkey itself is never put in the query.
            String signBuff = DisplayUtils.buildSignSource(appid, appkey, clientver, clienttime);
            String key = Md5Helper.hash(signBuff);

            // Example: URL "X?", code "c1", childrenId "55", page 2, pageSize 20, no extData and
            // type flag 0. The buffer grows to
            // "X?code=c1&childrenid=55&p=2&pagesize=20&ver=2.03&kugouid=…&clienttoken=…&appid=…&clientver=…&mid=…&clienttime=…&key=…".
            StringBuffer sb = new StringBuffer();
            sb.append(CommentListLoader.this.getUrl());
            sb.append("code=").append(getCode()).append("&");

            // Values are appended without URL encoding, so callers pass text that is already safe
            // in a query.
            if (!TextUtils.isEmpty(extData)) {
                sb.append("extdata=").append(extData).append("&");
            }
            if (!TextUtils.isEmpty(childrenId)) {
                sb.append("childrenid=").append(childrenId).append("&");
            }

            // Fires only for type flag 1 and reads topicId as it stands, even when that is null.
            if (getTypeFlag() == 1) {
                sb.append("tid=").append(topicId).append("&");
            }
            // The returned buffer is ignored, which only works because appendExtra writes into
            // this same buffer.
            appendExtra(sb);

            sb.append("p=").append(page).append("&");
            sb.append("pagesize=").append(pageSize).append("&");
            // A fixed protocol version that is sent on every request.
            sb.append("ver=").append("2.03").append("&");


            Long kugouId = getKugouId();
            // The hook value wins when it is non-null. Otherwise the id comes from the login info
            // read above.
            sb.append("kugouid=").append(kugouId == null ? userInfo.kugouId : kugouId).append("&");
            if (needClientToken()) {
                sb.append("clienttoken=").append(userInfo.token).append("&");
            }
            Long userId = getUserId();
            // user_id is sent only when the hook returns a value. The id above is sent on every
            // request.
            if (userId != null) {
                sb.append("user_id=").append(userId).append("&");
            }
            sb.append("appid=").append(appid).append("&");
            sb.append("clientver=").append(clientver).append("&");
            sb.append("mid=").append(mid).append("&");
            sb.append("clienttime=").append(clienttime).append("&");
            // key is the last fixed parameter and has no trailing "&". That is why extraParams is
            // joined with a leading "&" below.
            sb.append("key=").append(key);
            if (!TextUtils.isEmpty(extraParams)) {
                sb.append("&").append(extraParams);
            }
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

        /**
         * Marks the request as signed for the executor. The key parameter above is computed here
         * regardless.
         */
        @Override
        public boolean isSigned() {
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
     * Handler that parses both weightList and list. It captures the body from whichever of
     * onResponseBody or setContent the client calls, records the retry count it is given and keeps
     * the NetTaskInfo for doRequest.
     */
    class WeightedListHandler extends ApmListener<CommentData> implements BaseRequestClient.ResponseHandler, BaseRequestClient.MonitorAware {
        /**
         * Holds the retry count passed to checkStatusCode. getStatusCode returns this value, not
         * an HTTP status.
         */
        private int retryCount;
        private NetTaskInfo netInfo;
        /**
         * Null until a non-empty payload arrives. A later non-empty payload replaces it, and an
         * empty one keeps the earlier body.
         */
        private String body;

        @Override
        public boolean checkResponse(String url) {
            return true;
        }

        @Override
        public void onResponseBody(int statusCode, String statusLine, int contentLength, byte[] content) {
            // Empty or null content leaves body unchanged, and a decoding failure is ignored
            // silently.
            if (content != null && content.length > 0) {
                try {
                    body = new String(content, "UTF-8");
                } catch (Exception e) {
                }
            }
        }

        @Override
        public boolean checkHeaders(Header[] headers) {
            return true;
        }

        @Override
        public void onResponseHeaders(int statusCode, String statusLine, int contentLength, Header[] headers) {
        }

        @Override
        public void setContent(byte[] content) {
            if (content != null && content.length > 0) {
                try {
                    body = new String(content, "UTF-8");
                } catch (Exception e) {
                }
            }
        }

        @Override
        public ResponseTypeChecker.ResponseChecker getResponseType() {
            return ResponseTypeChecker.ResponseChecker.xmlChecker;
        }

        /**
         * Fills result in place. With no body or a null result nothing is touched, and
         * onTotalCount is not called.
         */
        @Override
        public void getResponseData(CommentData result) {
            if (result != null && !TextUtils.isEmpty(body)) {
                try {
                    JSONObject jsonObject = new JSONObject(body);
                    // "status" is required. getInt throws when it is missing, and the parse fails.
                    result.status = jsonObject.getInt("status");
                    result.errCode = jsonObject.optInt("err_code");
                    // The "0" default lets the parseInt at the end succeed when count is missing.
                    // A non-numeric count throws there, after both lists are already assigned.
                    result.count = jsonObject.optString("count", "0");
                    result.addId = jsonObject.optString("addid");
                    result.message = jsonObject.optString("message");
                    result.childrenId = (jsonObject.optString("childrenid"));
                    result.currentPage = jsonObject.optInt("current_page");
                    result.viewCount = jsonObject.optInt("view_count");
                    result.commentsNum = jsonObject.optInt("comments_num");
                    result.hasRcmd = jsonObject.optBoolean("hasRcmd", false);
                    // Both arrays use the same field mapping, except that only list items also
                    // read extdata. The two are kept apart in weightList and comments.
                    JSONArray jsonArray = jsonObject.optJSONArray("weightList");
                    JSONArray listArray = jsonObject.optJSONArray("list");
                    ArrayList<CommentEntity> weightedList = new ArrayList<>();
                    ArrayList<CommentEntity> commentEntities = new ArrayList<>();
                    // A missing or empty weightList leaves result.weightList unassigned, not set
                    // to an empty list.
                    if (jsonArray != null && jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            CommentEntity entity = createEntity();
                            JSONObject json = jsonArray.optJSONObject(i);
                            if (json != null) {
                                entity.id = (json.optString("id", "0"));
                                // Items with no usable id are dropped before any other field is
                                // read, and the hook is not called for them.
                                if (isInvalidId(entity.id)) {
                                    continue;
                                }
                                entity.userId = (json.optString("user_id", "0"));
                                entity.userName = (json.optString("user_name"));
                                entity.userSex = (json.optString("user_sex"));
                                entity.userPic = (json.optString("user_pic"));
                                entity.content = (json.optString("content"));
                                entity.pContent = (json.optString("pcontent"));
                                entity.pUser = (json.optString("puser"));
                                entity.status = (json.optString("status"));
                                entity.addTime = (json.optString("addtime"));
                                entity.specialChildId = (json.optString("special_child_id"));
                                entity.weight = (json.optString("weight"));
                                entity.starVStatus = (json.optInt("star_v_status"));
                                entity.starVInfo = (json.optString("star_v_info"));
                                // The key name comes from CommentRequestKeys. A missing or
                                // non-numeric value gives 0.
                                entity.extraValue = (json.optInt(CommentRequestKeys.getExtraKey(), 0));
                                entity.replyNum = (json.optInt("reply_num"));
                                entity.setMType(json.optInt("m_type"));
                                entity.setVipType(json.optInt("vip_type"));
                                entity.setYType(json.optInt("y_type"));
                                entity.setUpdateTime(json.optString("updatetime"));
                                entity.setAction(json.optString("action"));
                                // The hook sees the base fields set above, but none of the tag,
                                // like, rcmd, vinfo, reply, delete or story data yet.
                                CommentListLoader.this.onEntityParsed(entity, json);
                                parseColorTags(json.optJSONArray("uinfo"), entity);
                                // has() is true for any value type, and getJSONObject throws when
                                // "like" is not an object. That JSONException becomes the
                                // RuntimeException thrown below, and doRequest then returns null
                                // data for the whole page.
                                if (json.has("like")) {
                                    JSONObject likeJson = json.getJSONObject("like");
                                    CommentLike like = new CommentLike();
                                    like.count = (likeJson.optInt("count"));
                                    like.hasLike = (likeJson.optBoolean("haslike"));
                                    entity.like = (like);

                                }
                                parseRcmd(json, entity);
                                parseVInfo(entity, json);
                                // Null when the item has no reply objects, because parseReplyList
                                // creates its list only on the first object entry.
                                entity.setReplies(parseReplyList(json.optJSONArray("replys")));
                                // Runs after the hook and overwrites pid and the delete flags.
                                // When delPid is 1 it also replaces the pContent set above.
                                parseDeleteInfo(entity, json);
                                parseStory(json.optJSONObject("story"), entity);
                                weightedList.add(entity);

                            }
                        }
                        result.weightList = (weightedList);
                    }
                    // Same mapping as weightList. A missing or empty list leaves result.comments
                    // unassigned.
                    if (listArray != null && listArray.length() > 0) {
                        for (int i = 0; i < listArray.length(); i++) {
                            CommentEntity entity = createEntity();
                            JSONObject json = listArray.optJSONObject(i);
                            if (json != null) {
                                entity.id = (json.optString("id", "0"));
                                if (isInvalidId(entity.id)) {
                                    continue;
                                }
                                entity.userId = (json.optString("user_id", "0"));
                                entity.userName = (json.optString("user_name"));
                                entity.userSex = (json.optString("user_sex"));
                                entity.userPic = (json.optString("user_pic"));
                                entity.content = (json.optString("content"));
                                entity.pContent = (json.optString("pcontent"));
                                entity.pUser = (json.optString("puser"));
                                entity.status = (json.optString("status"));
                                entity.addTime = (json.optString("addtime"));
                                entity.specialChildId = (json.optString("special_child_id"));
                                entity.weight = (json.optString("weight"));
                                entity.starVStatus = (json.optInt("star_v_status"));
                                entity.starVInfo = (json.optString("star_v_info"));
                                entity.extraValue = (json.optInt(CommentRequestKeys.getExtraKey(), 0));
                                // Only list items carry extdata. weightList items leave this field
                                // at the entity's default.
                                entity.extData = (json.optString("extdata"));
                                entity.replyNum = (json.optInt("reply_num"));
                                entity.setMType(json.optInt("m_type"));
                                entity.setVipType(json.optInt("vip_type"));
                                entity.setYType(json.optInt("y_type"));
                                entity.setAction(json.optString("action"));
                                entity.setUpdateTime(json.optString("updatetime"));
                                CommentListLoader.this.onEntityParsed(entity, json);
                                parseColorTags(json.optJSONArray("uinfo"), entity);
                                if (json.has("like")) {
                                    JSONObject likeJson = json.getJSONObject("like");
                                    CommentLike like = new CommentLike();
                                    like.count = (likeJson.optInt("count"));
                                    like.hasLike = (likeJson.optBoolean("haslike"));
                                    entity.like = (like);
                                }
                                parseRcmd(json, entity);
                                parseVInfo(entity, json);
                                parseDeleteInfo(entity, json);
                                parseStory(json.optJSONObject("story"), entity);
                                entity.setReplies(parseReplyList(json.optJSONArray("replys")));

                                commentEntities.add(entity);
                            }
                        }

                        result.comments = (commentEntities);

                    }
                    // Reached only when nothing above threw. Example: count "37" calls
                    // onTotalCount(37), while count "abc" throws NumberFormatException, which is
                    // caught below so the hook is skipped.
                    CommentListLoader.this.onTotalCount(Integer.parseInt(result.count));
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

        /**
         * Accepts every attempt and records its retry count for getStatusCode.
         */
        @Override
        public boolean checkStatusCode(int retryCount) {
            setRetryCount(retryCount);
            return true;
        }

        @Override
        public int getStatusCode() {
            return retryCount;
        }

        public void setRetryCount(int retryCount) {
            this.retryCount = retryCount;
        }

        /**
         * Null until the client calls setNetTaskInfo. doRequest copies whatever is here into the
         * response.
         */
        public NetTaskInfo getNetInfo() {
            return netInfo;
        }

        @Override
        public void setNetTaskInfo(NetTaskInfo netInfo) {
            this.netInfo = netInfo;
        }
    }

    /**
     * Fallback handler used when createProtocol returns null. It parses the same two arrays but
     * keeps items with a missing or invalid id, leaves count without a default, reads no extdata
     * and keeps no net info.
     */
    class SimpleListHandler implements BaseRequestClient.ResponseHandler, ResponseCallback<CommentData> {
        private int retryCount;
        private String body;

        @Override
        public boolean checkResponse(String url) {
            return true;
        }

        @Override
        public void onResponseBody(int statusCode, String statusLine, int contentLength, byte[] content) {
            if (content != null && content.length > 0) {
                try {
                    body = new String(content, "UTF-8");
                } catch (Exception e) {
                }
            }
        }

        @Override
        public boolean checkHeaders(Header[] headers) {
            return true;
        }

        @Override
        public void onResponseHeaders(int statusCode, String statusLine, int contentLength, Header[] headers) {
        }

        @Override
        public void setContent(byte[] content) {
            if (content != null && content.length > 0) {
                try {
                    body = new String(content, "UTF-8");
                } catch (Exception e) {
                }
            }
        }

        @Override
        public ResponseTypeChecker.ResponseChecker getResponseType() {
            return ResponseTypeChecker.ResponseChecker.xmlChecker;
        }

        /**
         * Same flow as WeightedListHandler.getResponseData. Items are not filtered by isInvalidId,
         * so an entity can end up with an empty id.
         */
        @Override
        public void getResponseData(CommentData result) {
            if (result != null && !TextUtils.isEmpty(body)) {
                try {
                    JSONObject jsonObject = new JSONObject(body);
                    result.status = jsonObject.getInt("status");
                    result.errCode = jsonObject.optInt("err_code");
                    // No default here. A missing count becomes the empty string, and the parseInt
                    // at the end throws, so onTotalCount is skipped.
                    result.count = jsonObject.optString("count");
                    result.addId = jsonObject.optString("addid");
                    result.message = jsonObject.optString("message");
                    result.childrenId = (jsonObject.optString("childrenid"));
                    result.currentPage = jsonObject.optInt("current_page");
                    result.viewCount = jsonObject.optInt("view_count");
                    result.commentsNum = jsonObject.optInt("comments_num");
                    result.hasRcmd = jsonObject.optBoolean("hasRcmd", false);
                    JSONArray jsonArray = jsonObject.optJSONArray("weightList");
                    JSONArray listArray = jsonObject.optJSONArray("list");
                    ArrayList<CommentEntity> weightedList = new ArrayList<>();
                    ArrayList<CommentEntity> commentEntities = new ArrayList<>();
                    if (jsonArray != null && jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            CommentEntity entity = createEntity();
                            JSONObject json = jsonArray.optJSONObject(i);
                            if (json != null) {
                                // A missing id gives the empty string, and the item is still kept.
                                entity.id = (json.optString("id"));
                                entity.userId = (json.optString("user_id"));
                                entity.userName = (json.optString("user_name"));
                                entity.userSex = (json.optString("user_sex"));
                                entity.userPic = (json.optString("user_pic"));
                                entity.content = (json.optString("content"));
                                entity.pContent = (json.optString("pcontent"));
                                entity.pUser = (json.optString("puser"));
                                entity.status = (json.optString("status"));
                                entity.addTime = (json.optString("addtime"));
                                entity.specialChildId = (json.optString("special_child_id"));
                                entity.weight = (json.optString("weight"));
                                entity.starVStatus = (json.optInt("star_v_status"));
                                // No explicit default, but optInt still gives 0 for a missing or
                                // non-numeric value, as in the other handlers.
                                entity.extraValue = (json.optInt(CommentRequestKeys.getExtraKey()));
                                entity.starVInfo = (json.optString("star_v_info"));
                                entity.setMType(json.optInt("m_type"));
                                entity.setVipType(json.optInt("vip_type"));
                                entity.setYType(json.optInt("y_type"));
                                entity.setAction(json.optString("action"));
                                entity.setUpdateTime(json.optString("updatetime"));
                                CommentListLoader.this.onEntityParsed(entity, json);
                                parseColorTags(json.optJSONArray("uinfo"), entity);
                                if (json.has("like")) {
                                    JSONObject likeJson = json.getJSONObject("like");
                                    CommentLike like = new CommentLike();
                                    like.count = (likeJson.optInt("count"));
                                    like.hasLike = (likeJson.optBoolean("haslike"));
                                    entity.like = (like);
                                }
                                parseRcmd(json, entity);
                                parseVInfo(entity, json);
                                parseDeleteInfo(entity, json);
                                entity.setReplies(parseReplyList(json.optJSONArray("replys")));
                                parseStory(json.optJSONObject("story"), entity);
                                weightedList.add(entity);
                            }
                        }
                        result.weightList = (weightedList);
                    }
                    if (listArray != null && listArray.length() > 0) {
                        for (int i = 0; i < listArray.length(); i++) {
                            CommentEntity entity = createEntity();
                            JSONObject json = listArray.optJSONObject(i);
                            if (json != null) {
                                entity.id = (json.optString("id"));
                                entity.userId = (json.optString("user_id"));
                                entity.userName = (json.optString("user_name"));
                                entity.userSex = (json.optString("user_sex"));
                                entity.userPic = (json.optString("user_pic"));
                                entity.content = (json.optString("content"));
                                entity.pContent = (json.optString("pcontent"));
                                entity.pUser = (json.optString("puser"));
                                entity.status = (json.optString("status"));
                                entity.addTime = (json.optString("addtime"));
                                entity.specialChildId = (json.optString("special_child_id"));
                                entity.weight = (json.optString("weight"));
                                entity.starVStatus = (json.optInt("star_v_status"));
                                entity.starVInfo = (json.optString("star_v_info"));
                                entity.extraValue = (json.optInt(CommentRequestKeys.getExtraKey(), 0));
                                entity.setMType(json.optInt("m_type"));
                                entity.setVipType(json.optInt("vip_type"));
                                entity.setYType(json.optInt("y_type"));
                                entity.setUpdateTime(json.optString("updatetime"));
                                entity.setAction(json.optString("action"));
                                CommentListLoader.this.onEntityParsed(entity, json);
                                parseColorTags(json.optJSONArray("uinfo"), entity);
                                if (json.has("like")) {
                                    JSONObject likeJson = json.getJSONObject("like");
                                    CommentLike like = new CommentLike();
                                    like.count = (likeJson.optInt("count"));
                                    like.hasLike = (likeJson.optBoolean("haslike"));
                                    entity.like = (like);

                                }
                                parseRcmd(json, entity);
                                parseVInfo(entity, json);
                                entity.setReplies(parseReplyList(json.optJSONArray("replys")));
                                parseDeleteInfo(entity, json);
                                parseStory(json.optJSONObject("story"), entity);
                                commentEntities.add(entity);
                            }
                        }

                        result.comments = (commentEntities);

                    }
                    // Runs after both lists are assigned. A parse failure here is caught by the
                    // silent catch below, so the lists survive while the hook is skipped.
                    CommentListLoader.this.onTotalCount(Integer.parseInt(result.count));
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                } catch (Exception e) {
                }

            }
        }

        /**
         * Accepts every attempt. This class has no getStatusCode override, so the stored count is
         * only kept here.
         */
        @Override
        public boolean checkStatusCode(int retryCount) {
            setRetryCount(retryCount);
            return true;
        }

        public void setRetryCount(int retryCount) {
            this.retryCount = retryCount;
        }
    }

    /**
     * Public handler for a single list plus top-level replies. It reads no weightList, takes count
     * from comments_num, also reads title and never calls onTotalCount. It keeps NetTaskInfo,
     * which doRequest reads through getNetResponse.
     */
    public class CommentListHandler extends ApmListener<CommentData> implements BaseRequestClient.ResponseHandler, BaseRequestClient.MonitorAware {
        private int retryCount;
        private NetTaskInfo netInfo;
        private String body;

        @Override
        public boolean checkResponse(String url) {
            return true;
        }

        @Override
        public void onResponseBody(int statusCode, String statusLine, int contentLength, byte[] content) {
            if (content != null && content.length > 0) {
                try {
                    this.body = new String(content, "UTF-8");
                } catch (Exception e) {
                }
            }
        }

        @Override
        public boolean checkHeaders(Header[] headers) {
            return true;
        }

        @Override
        public void onResponseHeaders(int statusCode, String statusLine, int contentLength,
                              Header[] headers) {
        }

        @Override
        public void setContent(byte[] content) {
            if (content != null && content.length > 0) {
                try {
                    this.body = new String(content, "UTF-8");
                } catch (Exception e) {
                }
            }
        }

        @Override
        public ResponseTypeChecker.ResponseChecker getResponseType() {
            return ResponseTypeChecker.ResponseChecker.xmlChecker;
        }

        /**
         * The body and result checks match the other handlers. Here, though, top-level replies are
         * parsed after the comment list, into their own field.
         */
        @Override
        public void getResponseData(CommentData result) {
            if (result != null && !TextUtils.isEmpty(body)) {
                try {

                    JSONObject jsonObject = new JSONObject(body);
                    result.status = (jsonObject.getInt("status"));
                    result.errCode = (jsonObject.optInt("err_code"));
                    // count and commentsNum both come from comments_num. Missing gives "0" and 0,
                    // so the two agree.
                    result.count = (jsonObject.optString("comments_num", "0"));
                    result.addId = (jsonObject.optString("addid"));
                    result.childrenId = (jsonObject.optString("childrenid"));
                    result.message = (jsonObject.optString("message"));
                    result.currentPage = (jsonObject.optInt("current_page")); //返回当前页码
                    result.title = (jsonObject.optString("title"));
                    result.viewCount = (jsonObject.optInt("view_count"));
                    result.commentsNum = (jsonObject.optInt("comments_num"));
                    result.hasRcmd = (jsonObject.optBoolean("hasRcmd", false));

                    // A missing or empty list leaves result.comments unassigned, while
                    // parseReplies below still runs.
                    JSONArray listArray = jsonObject.optJSONArray("list");
                    ArrayList<CommentEntity> commentEntities = new ArrayList<CommentEntity>();
                    if (listArray != null && listArray.length() > 0) {
                        for (int i = 0; i < listArray.length(); i++) {
                            CommentEntity entity = createEntity();
                            JSONObject json = listArray.optJSONObject(i);
                            if (json != null) {
                                entity.id = (json.optString("id", "0"));
                                // Invalid ids are skipped before the hook runs, the same rule as
                                // WeightedListHandler.
                                if (isInvalidId(entity.id)) continue;
                                entity.userId = (json.optString("user_id", "0"));
                                entity.userName = (json.optString("user_name"));
                                entity.userSex = (json.optString("user_sex"));
                                entity.userPic = (json.optString("user_pic"));
                                entity.content = (json.optString("content"));
                                entity.pContent = (json.optString("pcontent"));
                                entity.pUser = (json.optString("puser"));
                                entity.status = (json.optString("status"));
                                entity.addTime = (json.optString("addtime"));
                                entity.specialChildId = (json.optString("special_child_id"));
                                entity.weight = (json.optString("weight"));
                                entity.starVStatus = (json.optInt("star_v_status"));
                                entity.starVInfo = (json.optString("star_v_info", ""));
                                entity.extraValue = (json.optInt(CommentRequestKeys.getExtraKey(), 0));
                                entity.setMType(json.optInt("m_type"));
                                entity.setVipType(json.optInt("vip_type"));
                                entity.setYType(json.optInt("y_type"));
                                entity.setAction(json.optString("action"));
                                entity.setUpdateTime(json.optString("updatetime"));
                                CommentListLoader.this.onEntityParsed(entity, json);
                                parseColorTags(json.optJSONArray("uinfo"), entity);

                                // As in the other handlers, a non-object "like" throws here. The
                                // JSONException becomes the RuntimeException below and the whole
                                // page is lost.
                                if (json.has("like")) {
                                    JSONObject likeJson = json.getJSONObject("like");
                                    CommentLike like = new CommentLike();
                                    like.count = (likeJson.optInt("count"));
                                    like.hasLike = (likeJson.optBoolean("haslike"));
                                    entity.like = (like);

                                }
                                parseRcmd(json, entity);
                                parseVInfo(entity, json);
                                entity.setReplies(parseReplyList(json.optJSONArray("replys")));
                                parseDeleteInfo(entity, json);
                                parseStory(json.optJSONObject("story"), entity);
                                commentEntities.add(entity);
                            }

                        }

                        result.comments = (commentEntities);

                    }
                    // Top-level replies are parsed only after list succeeds. A failure in list
                    // skips them through the catch blocks.
                    parseReplies(result, jsonObject.optJSONArray("replys"));

                } catch (JSONException e) {
                    throw new RuntimeException(e);
                } catch (Exception e) {
                }

            }
        }

        /**
         * Builds result.replies from the top-level replys array with the same entity mapping as
         * list. An empty or missing array leaves result.replies unassigned.
         */
        private void parseReplies(CommentData result, JSONArray replies) {
            if (replies == null || replies.length() < 1) {
                return;
            }
            ArrayList<CommentEntity> commentEntities = new ArrayList<CommentEntity>();
            if (replies != null && replies.length() > 0) {
                for (int i = 0; i < replies.length(); i++) {
                    // Each reply has its own try. A JSONException, such as from a non-object
                    // "like", drops only that reply, while the same error in list drops the whole
                    // page.
                    try {
                        CommentEntity entity = createEntity();
                        JSONObject json = replies.optJSONObject(i);
                        if (json != null) {
                            entity.id = (json.optString("id", "0"));
                            if (isInvalidId(entity.id)) continue;
                            entity.userId = (json.optString("user_id", "0"));
                            entity.userName = (json.optString("user_name"));
                            entity.userSex = (json.optString("user_sex"));
                            entity.userPic = (json.optString("user_pic"));
                            entity.content = (json.optString("content"));
                            entity.pContent = (json.optString("pcontent"));
                            entity.pUser = (json.optString("puser"));
                            entity.status = (json.optString("status"));
                            entity.addTime = (json.optString("addtime"));
                            entity.specialChildId = (json.optString("special_child_id"));
                            entity.weight = (json.optString("weight"));
                            entity.starVStatus = (json.optInt("star_v_status"));
                            entity.starVInfo = (json.optString("star_v_info", ""));
                            entity.extraValue = (json.optInt(CommentRequestKeys.getExtraKey(), 0));
                            entity.setMType(json.optInt("m_type"));
                            entity.setVipType(json.optInt("vip_type"));
                            entity.setYType(json.optInt("y_type"));
                            entity.setAction(json.optString("action"));
                            entity.setUpdateTime(json.optString("updatetime"));
                            CommentListLoader.this.onEntityParsed(entity, json);
                            parseColorTags(json.optJSONArray("uinfo"), entity);

                            if (json.has("like")) {
                                JSONObject likeJson = json.getJSONObject("like");
                                CommentLike like = new CommentLike();
                                like.count = (likeJson.optInt("count"));
                                like.hasLike = (likeJson.optBoolean("haslike"));
                                entity.like = (like);

                            }
                            parseRcmd(json, entity);
                            parseVInfo(entity, json);
                            entity.setReplies(parseReplyList(json.optJSONArray("replys")));
                            parseDeleteInfo(entity, json);
                            parseStory(json.optJSONObject("story"), entity);
                            commentEntities.add(entity);
                        }
                    } catch (JSONException e) {
                    }

                }

                // Assigned even when every item was skipped, which gives an empty list.
                result.replies = (commentEntities);

            }
        }

        /**
         * Accepts every attempt and records its retry count, which getStatusCode returns.
         */
        @Override
        public boolean checkStatusCode(int retryCount) {
            setRetryCount(retryCount);
            return true;
        }

        @Override
        public int getStatusCode() {
            return retryCount;
        }

        public void setRetryCount(int retryCount) {
            this.retryCount = retryCount;
        }

        /**
         * Null until the client calls setNetTaskInfo. doRequest reads it under this name.
         */
        public NetTaskInfo getNetResponse() {
            return netInfo;
        }

        @Override
        public void setNetTaskInfo(NetTaskInfo netInfo) {
            this.netInfo = netInfo;
        }
    }

    /**
     * Returns null for a null array, an empty array or an array with no object entries. The list
     * is created only on the first object entry, so a non-null result always holds at least one
     * reply. Numeric ids default to 0 through optLong.
     */
    public static ArrayList<CommentReply> parseReplyList(JSONArray replys) {
        ArrayList<CommentReply> contents = null;
        if (replys != null) {
            int count = replys.length();
            if (count >= 1) {
                for (int i = 0; i < count; i++) {
                    JSONObject jsonObject = replys.optJSONObject(i);
                    if (jsonObject != null) {
                        if (contents == null) {
                            contents = new ArrayList<CommentReply>();
                        }
                        CommentReply reply = new CommentReply();
                        reply.setId(jsonObject.optLong("id"));
                        reply.setContent((jsonObject.optString("content")));
                        reply.setUserId(jsonObject.optLong("user_id"));
                        reply.setUserName((jsonObject.optString("user_name")));
                        reply.setUserPic((jsonObject.optString("user_pic")));
                        reply.setMType(jsonObject.optInt("m_type"));
                        reply.setYType(jsonObject.optInt("y_type"));
                        reply.setVipType(jsonObject.optInt("vip_type"));
                        reply.setPid(jsonObject.optLong("pid"));
                        reply.setPUser(jsonObject.optString("puser"));
                        reply.setPContent(jsonObject.optString("pcontent"));

                        // content and pcontent are each run through a new CommentTextParser, and
                        // the stored text is replaced by the parser's output. Empty text skips the
                        // parser and stays as read.
                        String content = reply.getContent();
                        if (!TextUtils.isEmpty(content)) {
                            CommentTextParser parser = new CommentTextParser();
                            parser.setText(content);
                            parser.parse();
                            reply.setContent(parser.getText().toString());
                        }
                        String pcontent = reply.getPContent();
                        if (!TextUtils.isEmpty(pcontent)) {
                            CommentTextParser parser = new CommentTextParser();
                            parser.setText(pcontent);
                            parser.parse();
                            reply.setPContent(parser.getText().toString());
                        }
                        contents.add(reply);
                    }
                }
            }
        }

        return contents;
    }


    /**
     * Does nothing without an "rcmd" object. A color that starts with "#" is parsed to an int,
     * while any other non-empty value is kept as a name. Example: "#FF0000" gives rcmdColor
     * 0xFFFF0000, and "red" gives rcmdColorName "red".
     */
    public static void parseRcmd(JSONObject json, CommentEntity entity) {
        if (json == null || entity == null)
            return;

        if (json.has("rcmd")) {
            JSONObject jo = json.optJSONObject("rcmd");
            if (jo != null) {
                String colorStr = jo.optString("acolor");
                if (!TextUtils.isEmpty(colorStr)) {
                    // A failed parse of a "#" value is ignored, which leaves rcmdColor and
                    // rcmdColorName untouched.
                    if (colorStr.startsWith("#")) {
                        try {
                            entity.rcmdColor = (Color.parseColor(colorStr));
                        } catch (Exception e) {
                        }

                    } else {
                        entity.rcmdColorName = (colorStr);
                    }
                }
                // name and url are read even when acolor is empty or fails to parse.
                entity.rcmdName = (jo.optString("name"));
                entity.rcmdUrl = (jo.optString("url"));
            }

        }

    }

    /**
     * Does nothing when the item has no "story" object. Otherwise it builds a story from the known
     * keys and attaches it only when the story does not report itself empty.
     */
    public static void parseStory(JSONObject json, CommentEntity entity) {
        if (json == null || entity == null)
            return;
        CmtMusicStory story = new CmtMusicStory();
        story.setAvatar(json.optString("avatar"));
        story.setDesc(json.optString("desc"));

        story.setName(json.optString("name"));
        story.setTitle(json.optString("title"));
        story.setUrl(json.optString("url"));
        story.setViewCount(json.optInt("view_count"));
        story.setSubmitUrl(json.optString("submit_url"));
        story.setReportUrl(json.optString("report_url"));
        story.setStoryPic(json.optString("storypic"));

        if (!story.isEmpty()) {
            entity.setMusicStory(story);
        }

    }

    /**
     * A null array returns early and leaves the entity's existing tags. Any non-null array
     * replaces them, with an empty list when every entry is skipped. Entries missing acolor or v,
     * or whose color fails to parse, are dropped.
     */
    public static void parseColorTags(JSONArray jsonArray, CommentEntity entity) {
        if (jsonArray == null || entity == null) {
            return;
        }
        ArrayList<CommentColorTag> tags = new ArrayList<>();
        int length = jsonArray.length();
        if (length > 0) {
            CommentColorTag tag;
            for (int i = 0; i < length; i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                if (jsonObject != null) {
                    String colorStr = jsonObject.optString("acolor");
                    if (TextUtils.isEmpty(colorStr)) {
                        continue;
                    }
                    String tagText = jsonObject.optString("v");
                    if (TextUtils.isEmpty(tagText)) {
                        continue;
                    }
                    int color;
                    try {
                        // Example: {"acolor":"#00FF00","v":"x","ostr":2} gives a tag with color
                        // 0xFF00FF00, text "x" and order 2. An unknown color name throws
                        // IllegalArgumentException and drops only that entry.
                        color = Color.parseColor(colorStr);
                    } catch (IllegalArgumentException e) {
                        continue;
                    }
                    // Order is read from ostr, default 0. The list itself keeps array order and is
                    // not sorted here.
                    int order = jsonObject.optInt("ostr");
                    tag = new CommentColorTag();
                    tag.setColor(color);
                    tag.setText(tagText);
                    tag.setOrder(order);
                    tags.add(tag);
                }
            }
        }
        entity.setColorTags(tags);
    }

    /**
     * Only the json argument is null-checked. entity must be non-null when a vinfo object is
     * present, and a missing vinfo leaves vType and vPic as they were.
     */
    public static void parseVInfo(CommentEntity entity, JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        JSONObject vinfo = jsonObject.optJSONObject("vinfo");
        if (vinfo == null) {
            return;
        }
        entity.vType = (vinfo.optInt("type"));
        entity.vPic = (vinfo.optString("pic"));
    }

    /**
     * Has no null checks, so both arguments must be non-null, as every caller passes. The delete
     * state is reset first, so flags left by the hook or by earlier parsing do not survive.
     */
    public static void parseDeleteInfo(CommentEntity entity, JSONObject jsonObject) {
        entity.resetDeleteState();
        // pid is kept as a string, and "0" stands for a missing value.
        entity.pid = jsonObject.optString("pid", "0");
        int delPid = jsonObject.optInt("delPid");
        // Only delPid equal to 1 marks the parent as deleted and swaps pContent for the fixed
        // notice text. Any other value, or a missing one, leaves pContent as parsed.
        if (delPid == 1) {
            entity.parentDeleted = true;
            entity.parentContentDeleted = true;
            entity.pContent = "该内容已删除";
        }
    }
}
