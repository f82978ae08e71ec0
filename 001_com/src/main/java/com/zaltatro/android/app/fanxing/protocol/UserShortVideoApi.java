package com.zaltatro.android.app.fanxing.protocol;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.app.fanxing.shortvideo.entity.ShortVideoItem;
import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches one page of a user's short videos with a GET request, in the channel lists' form: status
 * 1 and a data object holding the user, the total and the info list. Blocks the calling thread.
 */
public class UserShortVideoApi {

    /** The parsed page. status stays 0 when the request or the body failed. */
    public static class Result {
        public int status;
        public int errorCode;
        public long total;
        public String userName;
        public String avatarUrl;
        public String description;
        public ArrayList<ShortVideoItem> items = new ArrayList<ShortVideoItem>();
    }

    public Result fetchUserVideos(long userId, int page, int pageSize) {
        Hashtable<String, Object> params = new Hashtable<>();
        params.put("userid", userId);
        params.put("page", page);
        params.put("pagesize", pageSize);
        // Vertical short videos, as the channel lists ask for them.
        params.put("short", "1");
        UserVideoProtocol protocol = new UserVideoProtocol();
        protocol.setParams(params);
        ResultCallback callback = new ResultCallback();
        Result result = new Result();
        try {
            RequestExecutor2.create().request(protocol, callback);
            parse(result, callback.getResult());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Entries without an MV hash are dropped, since they cannot be played. A missing field leaves
     * the item's default.
     */
    private void parse(Result result, String json) throws Exception {
        if (TextUtils.isEmpty(json)) {
            return;
        }
        JSONObject obj = new JSONObject(json);
        result.errorCode = obj.optInt("errcode");
        if (obj.optInt("status") != 1) {
            return;
        }
        JSONObject data = obj.optJSONObject("data");
        if (data == null) {
            return;
        }
        result.total = data.optLong("total");
        result.userName = data.optString("username");
        result.avatarUrl = data.optString("avatar");
        result.description = data.optString("description");
        JSONArray infoArray = data.optJSONArray("info");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        for (int i = 0; infoArray != null && i < infoArray.length(); i++) {
            JSONObject info = infoArray.optJSONObject(i);
            if (info == null || TextUtils.isEmpty(info.optString("mvhash"))) {
                continue;
            }
            ShortVideoItem item = new ShortVideoItem();
            item.setVideoId(info.optLong("videoid"));
            item.setMvHash(info.optString("mvhash"));
            item.setTitle(info.optString("title"));
            item.setName(info.optString("videoname"));
            item.setSingerName(info.optString("singername"));
            item.setCoverUrl(info.optString("img"));
            item.setDuration(info.optString("duration"));
            item.setPlayCount(info.optLong("playcount"));
            item.setCommentCount(info.optInt("comment", -1));
            String publish = info.optString("publish");
            if (!TextUtils.isEmpty(publish)) {
                try {
                    item.setPublishTime(sdf.parse(publish));
                } catch (Exception e) {
                    // no readable publish time
                }
            }
            result.items.add(item);
        }
        result.status = 1;
    }

    private class ResultCallback extends AbsResponseCallback<Object> {

        @Override
        public void getResponseData(Object arg) {

        }

        public String getResult() {
            return responseString;
        }
    }

    private class UserVideoProtocol extends ProtocolRequest {
        @Override
        public ConfigKey getConfigKey() {
            return AppConfigKeys.LISTEN_MVMODULE_VIDEO_USER_LIST;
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
