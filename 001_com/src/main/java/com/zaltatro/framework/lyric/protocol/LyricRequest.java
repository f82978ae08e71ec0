package com.zaltatro.framework.lyric.protocol;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.lyric.entiy.LyricTag;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * 歌词搜索: 按关键字(歌名、歌手)、歌曲时长、hash 和 mixId 向歌词搜索地址要候选歌词。一次回复带两组结果:
 * 用户上传的歌词(ul)和汇总来的歌词(poly), 每条是一个 LyricDetail。请求是同步的, 在调用者的线程上发出。
 */
public class LyricRequest {

    private static final String TAG = "LyricRequest";

    private final String keyword;
    private final long duration;
    private final String hash;
    private final long mixId;

    private JSONObject response;
    private boolean requested;
    private volatile boolean cancelled;
    private boolean noMatch;
    private LyricTag errorInfo;

    /**
     * @param duration the song's length, sent as the "duration" param
     */
    public LyricRequest(String keyword, long duration, String hash, long mixId) {
        this.keyword = keyword;
        this.duration = duration;
        this.hash = hash;
        this.mixId = mixId;
    }

    /**
     * The uploaded lyrics. The search runs on the first call, and again when refresh is set.
     */
    public ArrayList<LyricDetail> requestUlList(boolean refresh) {
        if (refresh || !requested) {
            search();
        }
        return readList("ul");
    }

    /**
     * The collected lyrics of the same search; the search runs here if no list was asked for yet.
     */
    public ArrayList<LyricDetail> requestPolyList() {
        if (!requested) {
            search();
        }
        return readList("poly");
    }

    /** The server answered the search and found no lyric for it. */
    public boolean hasNoMatch() {
        return noMatch;
    }

    /** The search failed: the request threw or the server answered with an error. */
    public boolean hasErrorInfo() {
        return errorInfo != null;
    }

    public LyricTag getErrorInfo() {
        return errorInfo;
    }

    /** A search in flight still finishes, but its lists come back empty. */
    public void cancel() {
        cancelled = true;
    }

    private void search() {
        requested = true;
        response = null;
        noMatch = false;
        errorInfo = null;

        Hashtable<String, Object> params = new Hashtable<String, Object>();
        params.put("keyword", keyword == null ? "" : keyword);
        params.put("duration", duration);
        params.put("hash", hash == null ? "" : hash);
        params.put("mixid", mixId);
        Request request = new Request(AppConfigKeys.LISTEN_LYRICMODULE_URL_SEARCH);
        request.setParams(params);
        TextCallback callback = new TextCallback();
        try {
            RequestExecutor2.create().request(request, callback);
        } catch (Exception e) {
            if (DebugLog.isDebug) {
                DebugLog.error(TAG, "search failed: " + e);
            }
            errorInfo = errorTag("E1", e.getClass().getSimpleName());
            return;
        }
        JSONObject root = null;
        try {
            if (!TextUtils.isEmpty(callback.getResponseString())) {
                root = new JSONObject(callback.getResponseString());
            }
        } catch (Exception e) {
            root = null;
        }
        if (root == null) {
            errorInfo = errorTag("E3", "parse");
            return;
        }
        if (root.optInt("status") != 1) {
            errorInfo = errorTag("E3", String.valueOf(root.optInt("errcode")));
            return;
        }
        response = root;
        JSONArray ul = root.optJSONArray("ul");
        JSONArray poly = root.optJSONArray("poly");
        noMatch = (ul == null || ul.length() == 0) && (poly == null || poly.length() == 0);
    }

    /** A request's failure: value E1 when it threw, E3 when the server refused it; level 1. */
    public static LyricTag errorTag(String value, String key) {
        LyricTag tag = new LyricTag();
        tag.setValue(value);
        tag.setKey(key);
        tag.setLevel(1);
        return tag;
    }

    private ArrayList<LyricDetail> readList(String name) {
        ArrayList<LyricDetail> list = new ArrayList<LyricDetail>();
        if (cancelled || response == null) {
            return list;
        }
        JSONArray array = response.optJSONArray(name);
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                list.add(parseDetail(item));
            }
        }
        return list;
    }

    private static LyricDetail parseDetail(JSONObject item) {
        LyricDetail detail = new LyricDetail();
        detail.setLyricId(item.optLong("id"));
        detail.setTitle(item.optString("title"));
        detail.setAuthor(item.optString("author"));
        detail.setSource(item.optString("source"));
        detail.setSize(item.optInt("size"));
        detail.setScore(item.optInt("score"));
        detail.setOffset(item.optLong("offset"));
        detail.setUploadTime(item.optLong("upload_time"));
        detail.setVerified(item.optInt("verified") == 1);
        detail.setToneLyric(item.optInt("tone") == 1);
        JSONArray authors = item.optJSONArray("authors");
        if (authors != null) {
            ArrayList<LyricAuthorBean> beans = new ArrayList<LyricAuthorBean>();
            for (int i = 0; i < authors.length(); i++) {
                JSONObject a = authors.optJSONObject(i);
                if (a == null) {
                    continue;
                }
                LyricAuthorBean bean = new LyricAuthorBean();
                bean.setUserId(a.optString("userid"));
                bean.setNickName(a.optString("nickname"));
                bean.setDate(a.optString("date"));
                bean.setAvatar(a.optString("avatar"));
                beans.add(bean);
            }
            detail.setAuthors(beans);
        }
        return detail;
    }

    /** A GET to the lyric address that the config key names, with the params given. */
    public static class Request extends ProtocolRequest {
        private final ConfigKey configKey;

        public Request(ConfigKey configKey) {
            this.configKey = configKey;
        }

        @Override
        public ConfigKey getConfigKey() {
            return configKey;
        }

        @Override
        public String getRequestType() {
            return "GET";
        }

        @Override
        public String getRequestModuleName() {
            return "Lyric";
        }
    }

    /** Keeps the reply as text (getResponseString). */
    public static class TextCallback extends AbsResponseCallback<Object> {
        @Override
        public void getResponseData(Object result) {
        }
    }
}
