/*
 * Loads the singer list with a blocking GET and appends each valid entry to a list supplied by the
 * caller. loadSingers sends platform, version, page 1 and a page size, then runs SingerRequest
 * through SingerCallback. The callback's setContent parses the raw bytes as JSON, and
 * getResponseData then walks data.info. An entry becomes a FanxingListItem only when it has a
 * singer name and a description, and its optional extra object becomes a link or a badge, chosen
 * by the entry's type. Errors are logged only when debug logging is on, and the caller's list
 * keeps whatever was added before a failure.
 */
package com.zaltatro.android.app.fanxing.protocol;

import android.text.TextUtils;

import com.zaltatro.android.app.fanxing.entity.FanxingListItem;
import com.zaltatro.android.app.fanxing.spv.cache.CommentFormatter;
import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.BaseProtocol;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

import java.util.Hashtable;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 歌手列表加载器
 *
 */
public class SingerListLoader {

    /**
     * startIndex is sent as pagesize with the page fixed at 1, so a value of 30 asks for the first
     * 30 singers in one request. singers must be a non-null list, or nothing is added.
     */
    public void loadSingers(int startIndex, List<FanxingListItem> singers) {
        Hashtable<String, Object> t = new Hashtable<String, Object>();
        t.put("plat", DisplayUtils.getPlatform(KGCommonApplication.getContext()));
        t.put("version", DisplayUtils.getVersionCode(KGCommonApplication.getContext()));
        t.put("page", 1);
        t.put("pagesize", startIndex);
        SingerRequest request = new SingerRequest();
        SingerCallback callback = new SingerCallback();
        request.setParams(t);
        RequestExecutor2 executor = RequestExecutor2.create();

        try {
            executor.execute(request, callback);
            callback.getResponseData(singers);
        } catch (Exception e) {
            if (DebugLog.enabled) DebugLog.e(e);
        }
    }

    private static final class SingerCallback extends AbsResponseCallback<Object> {
        /**
         * Set by setContent. It stays null when the body is empty or not JSON, and getResponseData
         * then adds nothing.
         */
        private JSONObject json;

        @Override
        public void onResponseHeaders(int code, String message, int status, Header[] headers) {
        }

        @Override
        public void onResponseBody(int code, String message, int status, byte[] data) {
        }

        @Override
        public ResponseTypeChecker.ResponseChecker getResponseType() {
            return ResponseTypeChecker.ResponseChecker.binaryChecker;
        }

        @Override
        public void setContent(byte[] content) {
            if (content != null && content.length > 0) {
                try {
                    // Parse and decoding errors are swallowed, which leaves json null.
                    json = new JSONObject(new String(content, "UTF-8"));
                } catch (Exception e) {
                }
            }
        }

        @Override
        public void getResponseData(Object result) {
            // The parameter is typed Object, so this check guards the unchecked cast below.
            if (result == null || !(result instanceof List)) return;
            JSONObject jsonObj = json;
            if (jsonObj == null) return;
            JSONObject data = jsonObj.optJSONObject("data");
            if (data == null) return;
            JSONArray dataArr = data.optJSONArray("info");
            if (dataArr == null) return;
            final List<FanxingListItem> list = (List<FanxingListItem>) result;
            for (int i = 0, len = dataArr.length(); i < len; i++) {
                final FanxingListItem item = parseSinger(dataArr.optJSONObject(i));
                if (item != null) list.add(item);
            }
        }

        private static FanxingListItem parseSinger(JSONObject object) {
            if (object == null) {
                return null;
            }
            // optString gives an empty string for missing keys, so an entry that lacks either
            // singername or description is dropped.
            String title = object.optString("singername"), description = object.optString("description");
            if (TextUtils.isEmpty(title) || TextUtils.isEmpty(description)) return null;
            FanxingListItem item = new FanxingListItem();
            // Numeric fields default to 0 when absent. Several server keys land in differently
            // named fields, for example videoid in viewerCount and playcount in status.
            item.roomId = object.optInt("id", 0);
            item.typeId = object.optInt("singerid", 0);
            item.title = title;
            item.cover = object.optString("avatar");

            item.nickname = object.optString("username");
            item.startTime = object.optLong("userid", 0);
            item.viewerCount = object.optInt("videoid", 0);
            item.tag = object.optString("mvhash");
            item.status = object.optInt("playcount", 0);
            item.duration = object.optLong("timelength", 0);
            item.link = object.optString("videoname");
            item.statName = description;

            item.description = object.optString("img");
            // A missing comment count is passed to CommentFormatter as 0, together with the mvhash
            // held in tag.
            item.sortable = buildHashInfo(item, object.optInt("comment", 0));
            item.sourceType = object.optInt("is_settled");

            parseExtra(item, object);
            return item;
        }

        private static CommentFormatter buildHashInfo(FanxingListItem item, int comment) {
            return CommentFormatter.format(item.tag, comment);
        }

        private static void parseExtra(FanxingListItem item, JSONObject object) {
            Object extra;
            JSONObject jsonObj = object.optJSONObject("extra");
            int type = object.optInt("type", 0);
            // Without an extra object the type is forced to 0, so the parse helpers are never
            // handed null.
            if (jsonObj == null) {
                type = 0;
            }
            extra = null;
            switch (type) {
                case 1:
                    extra = parseLinkExtra(jsonObj);
                    break;
                case 2:
                    extra = parseAlbumExtra(jsonObj);
                    break;
                default:
                    break;
            }
            // rank records which payload was stored: 1 for a link and 2 for a badge. It is 0 when
            // there is no extra, the type is unknown, or the helper rejected the data, and in that
            // case payload is left untouched. For example, type 3 gives rank 0.
            if (type == 0 || extra == null) {
                item.rank = 0;
            } else {
                item.rank = type;
                item.payload = extra;
            }
        }

        private static FanxingListItem.ItemLink parseLinkExtra(JSONObject object) {
            String title = object.optString("title"), url = object.optString("url");
            // A link needs both a title and a url, and the title is stored in scheme.
            if (TextUtils.isEmpty(title) || TextUtils.isEmpty(url)) return null;
            FanxingListItem.ItemLink link = new FanxingListItem.ItemLink();
            link.scheme = title;
            link.url = url;
            return link;
        }

        private static FanxingListItem.ItemBadge parseAlbumExtra(JSONObject object) {
            // MIN_VALUE marks a missing or non-numeric value. A badge needs albumid and imgurl,
            // while a missing singerid is kept as MIN_VALUE in width.
            int level = object.optInt("albumid", Integer.MIN_VALUE),
                    width = object.optInt("singerid", Integer.MIN_VALUE);
            String text = object.optString("singername"),
                    icon = object.optString("albumname"),
                    color = object.optString("intro"),
                    bgColor = object.optString("imgurl");
            if (level == Integer.MIN_VALUE || TextUtils.isEmpty(bgColor)) return null;
            FanxingListItem.ItemBadge badge = new FanxingListItem.ItemBadge();
            badge.level = level;
            badge.width = width;
            badge.text = text;
            badge.icon = icon;
            badge.color = color;
            badge.bgColor = bgColor;
            return badge;
        }
    }

    private static final class SingerRequest extends BaseProtocol {

        @Override
        public HttpEntity getPostRequestEntity() {
            return null;
        }

        @Override
        public String getMethod() {
            return "GET";
        }

        @Override
        public String getRequestModuleName() {
            return null;
        }

        @Override
        public String getUrl() {
            // The address is read from the config each time the request asks for it.
            return ConfigManager2.getInstance().getString(ListenConfigKeys.listenUtilmoduleShowAd);
        }

    }
}
