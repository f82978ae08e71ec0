/*
 * Loads one page of comments, split into a weighted list and a common list, and reports the total
 * count to subclasses. loadCommentList copies its arguments into instance fields and calls
 * requestList. requestList runs a ListUrlProtocol built from those fields, then has
 * ListResponseHandler turn the UTF-8 reply into a CommentData. The handler also records the status
 * code and the network task info, and requestList attaches that info to the result alongside the
 * data. Because request parameters live in fields, one instance serves one request at a time.
 */
package com.zaltatro.android.app.common.comment.request;

import android.text.TextUtils;

import com.zaltatro.android.app.common.comment.entity.CommentData;
import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.common.comment.entity.CommentLike;
import com.zaltatro.android.app.common.comment.entity.CommentListResponse;
import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.apm.auto.ApmListener;
import com.zaltatro.common.apm.auto.net.NetTaskInfo;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.BaseRequestClient;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.ResponseTypeChecker;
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
 * @desc 评论列表请求
 */
public class CommentListRequest {

    /**
     * Request parameters for the next call; loadCommentList overwrites all of them before
     * requestList runs.
     */
    protected String childrenId = "";
    protected String extData = "";
    protected int page = 1;
    protected int pageSize = 20;
    protected String code = null;

    /**
     * _hash is sent as the extdata parameter. Both it and child_id are left out of the query when
     * empty.
     */
    public CommentListResponse loadCommentList(String _hash, String child_id, int p, int size, String _code) {
        this.extData = _hash;
        this.page = p;
        this.pageSize = size;
        this.code = _code;
        this.childrenId = child_id;
        return requestList();
    }


    /**
     * Always returns a non-null response. Its data is null only when execute or getResponseData
     * throws, and the network info is attached in either case.
     */
    protected CommentListResponse requestList() {

        CommentListResponse response = new CommentListResponse();

        CommentData data = new CommentData();

        ListUrlProtocol protocol = new ListUrlProtocol();
        ResponseCallback handler = new ListResponseHandler();

        try {
            RequestExecutor2.create().execute(protocol, handler);
            // getResponseData parses the text the handler stored during execute, so it has to come
            // after execute.
            handler.getResponseData(data);

        } catch (Exception e) {
            data = null;
        }

        response.setData(data);
        // The cast holds because handler is created as a ListResponseHandler a few lines above.
        response.setNetInfo(((ListResponseHandler) handler).getResponseInfo());

        return response;
    }

    /**
     * Called by the parser with the parsed count, after both lists are stored; the default does
     * nothing.
     */
    protected void onTotalLoaded(int total) {
        //do nothing
    }

    class ListUrlProtocol extends ProtocolRequest {

        @Override
        public String getRequestType() {
            return "GET";
        }

        /**
         * Builds the query in a fixed order: code, optional extdata and childrenid, paging,
         * version, login fields, then the signature. With code "c", no extdata, childrenid "7",
         * page 2 and size 20, the text starts "code=c&childrenid=7&p=2&pagesize=20&ver=2.03&". key
         * is the MD5 of buildSignSource over appId, appKey, the version code and clienttime in
         * seconds.
         */
        @Override
        public String getGetRequestParams() {
            String _appId = ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamAppid);
            // The configured app id must be numeric; otherwise Long.valueOf throws
            // NumberFormatException.
            long appId = Long.valueOf(_appId);
            String appKey = ConfigManager2.getInstance().getString(AppConfigKeys.listenUsersdkparamAppkey);
            int clienver = DisplayUtils.getVersionCode(KGCommonApplication.getContext());
            long clienttime = System.currentTimeMillis() / 1000;
            UserInfo login = UserVipHelper.getLoginInfo();
            String mid = StringUtils.toMid(DisplayUtils.getDeviceId(KGCommonApplication.getContext()));
            String _key = DisplayUtils.buildSignSource(appId, appKey, clienver, clienttime);
            String key = new Md5Helper().getMd5(_key);

            StringBuffer sb = new StringBuffer();
            sb.append("code=").append(code);
            sb.append("&");
            if (!TextUtils.isEmpty(extData)) {
                sb.append("extdata=").append(extData);
                sb.append("&");
            }
            if (!TextUtils.isEmpty(childrenId)) {
                sb.append("childrenid=").append(childrenId);
                sb.append("&");
            }
            sb.append("p=").append(page);
            sb.append("&");
            sb.append("pagesize=").append(pageSize);
            sb.append("&");
            sb.append("ver=").append("2.03");
            sb.append("&");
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
        public HttpEntity getPostRequestEntity() {
            return null;
        }

        @Override
        public ConfigKey getConfigKey() {
            return AppConfigKeys.LISTEN_COMMENT_RECOMMEND_WITHLIKE;
        }

        @Override
        public String getRequestModuleName() {
            return "COMMENT";
        }

        /**
         * Returns an empty array, so this protocol adds no headers of its own.
         */
        @Override
        public Header[] getHeaders() {
            Header[] headers = new Header[]{};
            return headers;
        }
    }

    /** 评论列表返回结果解析 */
    class ListResponseHandler extends ApmListener<CommentData> implements BaseRequestClient.ResponseHandler, BaseRequestClient.MonitorAware {

        /**
         * Filled from the body by setContent or onResponseBody and parsed by getResponseData.
         */
        private String responseText;
        /**
         * The HTTP status recorded by checkStatusCode and returned by getStatusCode.
         */
        private int mode;
        /**
         * Set through setNetTaskInfo and handed to the response by requestList.
         */
        private NetTaskInfo taskInfo;

        @Override
        public ResponseTypeChecker.ResponseChecker getResponseType() {
            return ResponseTypeChecker.ResponseChecker.jsonChecker;
        }

        /**
         * Parses the reply into data. Null data or an empty responseText leaves data untouched.
         * Any exception is caught and printed, and whatever was set before it is kept.
         */
        @Override
        public void getResponseData(CommentData data) {

            if (data != null && !TextUtils.isEmpty(responseText)) {
                try {
                    JSONObject jobj = new JSONObject(responseText);

                    // getInt throws when status is missing, which aborts the whole parse before
                    // any other field is set.
                    data.status = jobj.getInt("status");
                    data.errCode = jobj.optInt("err_code");
                    // count defaults to "0", so the parseInt at the end gets a number when the
                    // field is absent.
                    data.count = jobj.optString("count", "0");
                    data.addId = jobj.optString("addid");
                    data.message = jobj.optString("message");
                    data.childrenId = jobj.optString("childrenid");
                    data.currentPage = jobj.optInt("current_page");
                    data.viewCount = jobj.optInt("view_count");
                    data.commentsNum = jobj.optInt("comments_num");

                    // Both arrays are optional. A missing or empty array leaves the matching
                    // CommentData list at its default.
                    JSONArray weightArray = jobj.optJSONArray("weightList");
                    JSONArray array = jobj.optJSONArray("list");


                    ArrayList<CommentEntity> weightList = new ArrayList<CommentEntity>();
                    ArrayList<CommentEntity> commonList = new ArrayList<CommentEntity>();
                    if (weightArray != null && weightArray.length() > 0) {
                        // Entries that are not objects, or whose id is empty, "0" or "null", are
                        // skipped without stopping the loop.
                        for (int i = 0; i < weightArray.length(); i++) {
                            CommentEntity e = createEntity();
                            JSONObject obj = weightArray.optJSONObject(i);
                            if (obj != null) {
                                e.id = obj.optString("id", "0");
                                if (isEmptyId(e.id))
                                    continue;
                                e.userId = obj.optString("user_id", "0");
                                e.userName = obj.optString("user_name");
                                e.userSex = obj.optString("user_sex");
                                e.userPic = obj.optString("user_pic");
                                e.content = obj.optString("content");
                                e.pContent = obj.optString("pcontent");
                                e.pUser = obj.optString("puser");
                                e.status = obj.optString("status");
                                e.addTime = obj.optString("addtime");
                                e.specialChildId = obj.optString("special_child_id");
                                e.weight = obj.optString("weight");

                                e.starVStatus = obj.optInt("star_v_status");
                                e.starVInfo = obj.optString("star_v_info");
                                // The field name is chosen at run time by CommentFlexoKey; it
                                // reads 0 when absent.
                                e.flexoValue = obj.optInt(CommentFlexoKey.getFieldKey(), 0);
                                e.replyNum = obj.optInt("reply_num");
                                e.setMType(obj.optInt("m_type"));
                                e.setVipType(obj.optInt("vip_type"));
                                e.setYType(obj.optInt("y_type"));
                                e.setUpdateTime(obj.optString("updatetime"));
                                e.setAction(obj.optString("action"));

                                // getJSONObject throws if "like" is present but is not an object.
                                // That ends the whole parse, and entries parsed so far in this
                                // loop are lost because the list is stored only after the loop.
                                if (obj.has("like")) {
                                    JSONObject like = obj.getJSONObject("like");
                                    CommentLike lk = new CommentLike();
                                    lk.count = like.optInt("count");
                                    lk.hasLike = like.optBoolean("haslike");
                                    e.like = lk;
                                }

                                // The CommentListLoader helpers fill further fields of e from obj;
                                // replies come from the "replys" array and the color tags from
                                // "uinfo".
                                CommentListLoader.parseRcmd(obj, e);
                                CommentListLoader.parseVInfo(e, obj);

                                e.setReplies(CommentListLoader.parseReplyList(obj.optJSONArray("replys")));
                                CommentListLoader.parseDeleteInfo(e, obj);
                                CommentListLoader.parseColorTags(obj.optJSONArray("uinfo"), e);
                                weightList.add(e);
                            }
                        }
                        // Assigned whenever the weighted array was non-empty, even if every entry
                        // was skipped; in that case it is an empty list.
                        data.weightList = weightList;
                    }

                    // Common entries are mapped the same way as weighted ones, with the extdata
                    // field read in addition.
                    if (array != null && array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            CommentEntity e = createEntity();
                            JSONObject obj = array.optJSONObject(i);
                            if (obj != null) {
                                e.id = obj.optString("id", "0");
                                if (isEmptyId(e.id))
                                    continue;
                                e.userId = obj.optString("user_id", "0");
                                e.userName = obj.optString("user_name");
                                e.userSex = obj.optString("user_sex");
                                e.userPic = obj.optString("user_pic");
                                e.content = obj.optString("content");
                                e.pContent = obj.optString("pcontent");
                                e.pUser = obj.optString("puser");
                                e.status = obj.optString("status");
                                e.addTime = obj.optString("addtime");
                                e.specialChildId = obj.optString("special_child_id");
                                e.weight = obj.optString("weight");
                                e.starVStatus = obj.optInt("star_v_status");
                                e.starVInfo = obj.optString("star_v_info");
                                e.flexoValue = obj.optInt(CommentFlexoKey.getFieldKey(), 0);
                                e.extData = obj.optString("extdata");
                                e.replyNum = obj.optInt("reply_num");
                                e.setMType(obj.optInt("m_type"));
                                e.setVipType(obj.optInt("vip_type"));
                                e.setYType(obj.optInt("y_type"));
                                e.setAction(obj.optString("action"));
                                e.setUpdateTime(obj.optString("updatetime"));

                                if (obj.has("like")) {
                                    JSONObject like = obj.getJSONObject("like");
                                    CommentLike lk = new CommentLike();
                                    lk.count = like.optInt("count");
                                    lk.hasLike = like.optBoolean("haslike");
                                    e.like = lk;
                                }

                                CommentListLoader.parseRcmd(obj, e);
                                CommentListLoader.parseVInfo(e, obj);
                                CommentListLoader.parseDeleteInfo(e, obj);

                                e.setReplies(CommentListLoader.parseReplyList(obj.optJSONArray("replys")));
                                CommentListLoader.parseColorTags(obj.optJSONArray("uinfo"), e);
                                commonList.add(e);
                            }
                        }
                        // As with the weighted list, this is assigned whenever the array was
                        // non-empty, possibly as an empty list.
                        data.comments = commonList;
                    }

                    // Runs last, after both lists are stored. A non-numeric count throws
                    // NumberFormatException, which the catch prints; onTotalLoaded is then
                    // skipped, but the parsed lists remain.
                    onTotalLoaded(Integer.parseInt(data.count));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * The header and body checks accept everything, and checkStatusCode only records the code.
         */
        @Override
        public boolean checkHeaders(Header[] parseArray) {
            return true;
        }

        @Override
        public boolean checkResponse(String parseReplysData) {
            return true;
        }

        @Override
        public boolean checkStatusCode(int resultCode) {
            setMode(resultCode);
            return true;
        }

        @Override
        public int getStatusCode() {
            return mode;
        }

        /**
         * @param mode the mode to set
         */
        public void setMode(int mode) {
            this.mode = mode;
        }


        /**
         * @return the taskInfo
         */
        public NetTaskInfo getResponseInfo() {
            return taskInfo;
        }

        /**
         * @param taskInfo the taskInfo to set
         */
        @Override
        public void setNetTaskInfo(NetTaskInfo taskInfo) {
            this.taskInfo = taskInfo;
        }

        /**
         * Both setContent and onResponseBody store the body as UTF-8 text. A null or empty body
         * leaves the previous text in place, which is null on a new handler.
         */
        @Override
        public void setContent(byte[] data) {
            if (data != null && data.length > 0)
                try {
                    responseText = new String(data, "UTF-8");
                } catch (Exception e) {
                    //do nothing
                }
        }


        @Override
        public void onResponseHeaders(int code, String msg, int flag, Header[] headers) {

        }

        @Override
        public void onResponseBody(int code, String msg, int flag, byte[] responseBody) {
            if (responseBody != null && responseBody.length > 0)
                try {
                    responseText = new String(responseBody, "UTF-8");
                } catch (Exception e) {
                }
        }
    }

    /**
     * True for null, "", "0" or "null". For example, "123" gives false and the entry is kept.
     */
    private boolean isEmptyId(String id) {
        return TextUtils.isEmpty(id) || "0".equals(id) || "null".equals(id);
    }

    /**
     * Each entry gets a new CommentEntity.
     */
    private CommentEntity createEntity() {
        return new CommentEntity();
    }
}
