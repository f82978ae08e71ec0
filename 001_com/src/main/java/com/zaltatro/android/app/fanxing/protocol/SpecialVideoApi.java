/*
 * Fetches video channels and a channel's recommended videos with blocking requests through
 * RequestExecutor2, then turns the JSON replies into SpecialVideoListResult and RecommendResult.
 * Each fetch builds a protocol object, runs it with a ResultCallback, reads the raw response text
 * back from that callback and hands it to the matching parser, which fills the result in place. A
 * screen orientation of 2 selects the vertical variant, sent as short=1. Transport failures
 * surface as RequestFailedException, a status other than 1 as ServerErrorException, and bad
 * required fields as JSONException. Entries lacking required data are dropped instead of failing
 * the call.
 */
package com.zaltatro.android.app.fanxing.protocol;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.app.fanxing.spv.cache.CommentFormatter;
import com.zaltatro.android.app.fanxing.spv.entity.CategoryItem;
import com.zaltatro.android.app.fanxing.spv.entity.RecommendResult;
import com.zaltatro.android.app.fanxing.spv.entity.SpecialVideoListResult;
import com.zaltatro.android.app.fanxing.spv.entity.VideoItem;
import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.utils.PassRecommendArgsUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpecialVideoApi {

    // 获取频道列表
    public SpecialVideoListResult fetchList(String plat, int version, int screenOrientation) throws RequestFailedException, JSONException, ServerErrorException {
        // Only orientation value 2 counts as vertical; every other value is sent as short=0.
        boolean isVerticalScreen = 2 == screenOrientation;
        SpecialVideoListProtocol specialVideoListProtocol = new SpecialVideoListProtocol(plat, version, isVerticalScreen);
        ResultCallback callback = new ResultCallback();
        SpecialVideoListResult result = new SpecialVideoListResult();

        try {
            // Any exception from the executor, whatever its type, is rethrown as
            // RequestFailedException without its cause.
            RequestExecutor2.create().request(specialVideoListProtocol, callback);
        } catch (Exception e) {
            throw new RequestFailedException();
        }

        // 触发回调接口方法
        Object heartData = new Object();
        // The override of getResponseData has an empty body, so this call changes nothing; the
        // response text is read next through getResult.
        callback.getResponseData(heartData);
        // Parser exceptions propagate, so a partly filled result never reaches the caller.
        parseList(result, callback.getResult());

        return result;
    }

    private void parseList(SpecialVideoListResult result, String json) throws JSONException, ServerErrorException {
        if (result == null)
            return;

        JSONObject obj = new JSONObject(json);
        // Any status other than 1 is an error, and errcode and error must then be present, or
        // getInt and getString throw JSONException instead.
        if (obj.getInt("status") != 1) {
            // 有错误
            throw new ServerErrorException(obj.getInt("errcode"), obj.getString("error"));
        }

        JSONObject items = obj.getJSONObject("data");
        // timestamp is required; without it the parse aborts with JSONException.
        result.setTimestamp(items.getLong("timestamp"));

        // Stays null when info is absent or JSON null, so callers get null then; an info array
        // whose entries are all filtered gives an empty list.
        ArrayList<CategoryItem> items2 = null;
        if (items.has("info") && !items.isNull("info")) {
            JSONArray infoArray = items.getJSONArray("info");
            items2 = new ArrayList<CategoryItem>();
            for (int i = 0, size = infoArray.length(); i < size; i++) {
                JSONObject infoObject = infoArray.getJSONObject(i);
                if (infoObject != null) {
                    CategoryItem item = new CategoryItem();
                    if (infoObject.has("img")) {
                        item.setImg(infoObject.getString("img"));
                    }
                    if (infoObject.has("name") && !infoObject.isNull("name")) {
                        item.setName(infoObject.getString("name"));
                    }
                    if (infoObject.has("id") && !infoObject.isNull("id")) {
                        item.setId(infoObject.getLong("id"));
                    }
                    // Categories without an image are dropped, so the result may hold fewer items
                    // than info.
                    if (TextUtils.isEmpty(item.getImg()))
                        continue;
                    items2.add(item);
                }
            }
        }
        result.setItems(items2);
    }

    // 获取推荐列表
    public RecommendResult fetchRecommend(String plat, int version, long channelId, int sort, int recommendPage,
                                          int recommendPageSize, int screenOrientation) throws RequestFailedException, JSONException, ServerErrorException {
        boolean isVerticalScreen = 2 == screenOrientation;
        // Hashtable rejects null values, so plat must be non-null or put throws
        // NullPointerException.
        Hashtable<String, Object> params = new Hashtable<>(1);
        params.put("page", recommendPage);
        params.put("pagesize", recommendPageSize);
        params.put("version", version);
        params.put("plat", plat);
        params.put("id", channelId);
        params.put("short", isVerticalScreen ? "1" : "0");
        params.put("sort", sort);
        // Further shared recommendation arguments are added to the same table before it is
        // attached to the protocol.
        PassRecommendArgsUtil.putRecommendArgs(1, params);
        RecommendProtocol protocol = new RecommendProtocol();
        protocol.setParams(params);

        ResultCallback callback = new ResultCallback();
        RecommendResult result = new RecommendResult();

        try {
            RequestExecutor2.create().request(protocol, callback);
        } catch (Exception e) {
            throw new RequestFailedException();
        }

        // 触发回调接口方法
        Object heartData = new Object();
        callback.getResponseData(heartData);
        parseRecommend(result, callback.getResult(), sort, isVerticalScreen);

        return result;
    }

    private void parseRecommend(RecommendResult result, String json, int sort, boolean isVerticalScreen) throws JSONException, ServerErrorException {
        if (result == null)
            return;

        JSONObject obj = new JSONObject(json);
        // Status, timestamp and null-info handling work as in parseList.
        if (obj.getInt("status") != 1) {
            // 有错误
            throw new ServerErrorException(obj.getInt("errcode"), obj.getString("error"));
        }

        JSONObject items = obj.getJSONObject("data");
        result.setTimestamp(items.getLong("timestamp"));

        ArrayList<VideoItem> items2 = null;
        if (items.has("info") && !items.isNull("info")) {
            JSONArray infoArray = items.getJSONArray("info");
            items2 = new ArrayList<VideoItem>();

            for (int i = 0, size = infoArray.length(); i < size; i++) {
                JSONObject infoObject = infoArray.getJSONObject(i);
                if (infoObject != null) {
                    VideoItem item = new VideoItem();

                    if (infoObject.has("sort")) {
                        item.setSort(infoObject.getInt("sort"));
                    }

                    if (infoObject.has("top")) {
                        item.setTop(infoObject.getInt("top"));
                    }

                    if (infoObject.has("playcount")) {
                        item.setPlayCount(infoObject.getInt("playcount"));
                    }

                    if (infoObject.has("img")) {
                        item.setImg(infoObject.getString("img"));
                    }

                    if (infoObject.has("mvhash") && !infoObject.isNull("mvhash")) {
                        item.setMvHash(infoObject.getString("mvhash"));
                    }

                    // mvhash is the one required field, checked before any later field is read; it
                    // also keys the comment text built by CommentFormatter.
                    if (TextUtils.isEmpty(item.getMvHash()))
                        continue;

                    if (infoObject.has("channelname")) {
                        item.setChannelName(infoObject.getString("channelname"));
                    }

                    if (infoObject.has("showsort")) {
                        item.setShowSort(infoObject.getInt("showsort"));
                    }

                    if (infoObject.has("publish")) {
                        item.setPublish(infoObject.getString("publish"));
                    }

                    if (infoObject.has("videoid")) {
                        // optLong yields 0 for a missing or non-numeric videoid instead of
                        // throwing, unlike the getLong and getInt reads, whose failure aborts the
                        // whole parse.
                        item.setVideoId(infoObject.optLong("videoid"));
                    }

                    // Any exception here, such as a missing publish value or an unparseable date,
                    // is swallowed and leaves the item not new. Items with top of 100 or more
                    // never reach the date check.
                    try {
                        // 发布时间在90天内的显示new
                        if (item.getTop() < 100) {
                            // The publish text is cut at its first space so only a leading
                            // yyyy-MM-dd date is parsed. Days come from integer division, so a gap
                            // of 7,776,000,000 ms gives exactly 90 days and still counts as new,
                            // while 90.9 days also rounds down to 90.
                            String publishtime = item.getPublish().split(" ")[0];
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                            Date date = sdf.parse(publishtime);
                            Date currentDate = new Date();
                            long diff = currentDate.getTime() - date.getTime();
                            long days = diff / 1000 / 60 / 60 / 24;

                            if (days <= 90) {
                                item.setNew(true);
                            }
                        }
                    } catch (Exception e) {

                    }

                    if (infoObject.has("title")) {
                        item.setTitle(infoObject.getString("title"));
                    }

                    if (infoObject.has("userid")) {
                        item.setUserId(infoObject.getLong("userid"));
                    }

                    if (infoObject.has("channelid")) {
                        item.setChannelId(infoObject.getLong("channelid"));
                    }

                    if (infoObject.has("remark")) {
                        item.setRemark(infoObject.getString("remark"));
                    }

                    if (infoObject.has("videoname") && !infoObject.isNull("videoname")) {
                        item.setVideoName(infoObject.getString("videoname"));
                    }

                    if (infoObject.has("label")) {
                        item.setLabel(infoObject.getInt("label"));
                    }

                    if (infoObject.has("singername")) {
                        item.setSingerName(infoObject.getString("singername"));
                    }

                    if (infoObject.has("username") && !infoObject.isNull("username")) {
                        item.setUserName(infoObject.getString("username"));
                    }

                    if (infoObject.has("duration") && !infoObject.isNull("duration")) {
                        item.setDuration(infoObject.getString("duration"));
                    }

                    if (infoObject.has("description") && !infoObject.isNull("description")) {
                        item.setDescription(infoObject.getString("description"));
                    }

                    if (infoObject.has("comment") && !infoObject.isNull("comment")) {
                        item.setCommentInfo(CommentFormatter.format(item.getMvHash(), infoObject.getInt("comment")));
                    } else {
                        //-1表示没有获取到评论数据
                        item.setCommentInfo(CommentFormatter.format(item.getMvHash(), -1));
                    }

                    // filter items without user name
                    if (isVerticalScreen) {
                        // Vertical results need a user name. Horizontal results need a singer
                        // name, which then overwrites userName so both layouts read the display
                        // name from the same field.
                        if (TextUtils.isEmpty(item.getUserName())) {
                            continue;
                        }
                    } else {
                        String singer = item.getSingerName();
                        if (TextUtils.isEmpty(singer)) {
                            continue;
                        } else {
                            item.setUserName(singer);
                        }
                    }

                    // filter empty cover and title
                    String cover = item.getImg();
                    String title = item.getTitle();

                    // An item is dropped only when both cover and title are empty; either one is
                    // enough to keep it.
                    if (TextUtils.isEmpty(cover) && TextUtils.isEmpty(title)) {
                        continue;
                    }

                    // The per-item sort read from the server is overwritten with the requested
                    // sort, so every item carries the value the caller asked for.
                    item.setSort(sort);
                    items2.add(item);
                }
            }
        }
        result.setItems(items2);
    }

    /**
     * Holds the raw reply: getResult returns the inherited responseString, which each fetch method
     * parses once the blocking request returns.
     */
    private class ResultCallback extends AbsResponseCallback<Object> {

        @Override
        public void getResponseData(Object arg) {

        }

        public String getResult() {
            return responseString;
        }
    }

    /**
     * Carries the server's errcode, with the server's error text as the message.
     */
    public class ServerErrorException extends Exception {

        private int errorCode;

        public ServerErrorException(int errorCode, String info) {
            super(info);
            this.errorCode = errorCode;
        }
    }

    /**
     * Thrown by both fetch methods when the executor throws; it carries no detail.
     */
    public class RequestFailedException extends Exception {

    }

    /**
     * Builds no query string itself; its parameters come from the table handed to setParams.
     */
    private class RecommendProtocol extends ProtocolRequest {
        @Override
        public ConfigKey getConfigKey() {
            return AppConfigKeys.LISTEN_MVMODULE_VIDEO_LIST;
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
            return "KanSpecialVideoProtocol";
        }
    }

    /**
     * Request for the channel list built from plat, version and the vertical flag. Both protocols
     * report the same module name but read different config keys.
     */
    private class SpecialVideoListProtocol extends ProtocolRequest {

        private String plat;
        private int version;
        private boolean isShort;

        public SpecialVideoListProtocol(String plat, int version, boolean isVerticalScreen) {
            this.plat = plat;
            this.version = version;
            this.isShort = isVerticalScreen;
        }

        @Override
        public ConfigKey getConfigKey() {
            return AppConfigKeys.LISTEN_MVMODULE_VIDEO_CHANNEL;
        }

        @Override
        public String getGetRequestParams() {
            // For version 3, plat p and a vertical screen this gives ?version=3&plat=p&short=1;
            // plat is appended exactly as passed.
            StringBuffer sb = new StringBuffer();
            sb.append("?");
            sb.append("version");
            sb.append("=");
            sb.append(version);

            sb.append("&");
            sb.append("plat");
            sb.append("=");
            sb.append(plat);

            sb.append("&");
            sb.append("short");
            sb.append("=");
            sb.append(isShort ? "1" : "0");

            return sb.toString();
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
            return "KanSpecialVideoProtocol";
        }
    }
}
