/*
 * Loads the theme store catalogue, a list of categories that each name a set of themes, and falls
 * back to a cached copy of the last good reply. requestThemes sends a GET request and lets
 * ThemeStoreResponseHandler collect the body and parse it into a ThemeStoreResult. It caches the
 * raw text only when at least one theme arrived. The handler writes status and errCode into the
 * manager's own fields, which requestThemes then reads. loadCache replays cached text through a
 * fresh handler, so both paths share one parser.
 */
package com.zaltatro.android.skin.request;

import android.text.TextUtils;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.skin.SkinCategory;
import com.zaltatro.android.skin.entity.ThemeCategory;
import com.zaltatro.android.skin.entity.ThemeItem;
import com.zaltatro.android.skin.utils.ThemeJsonParser;
import com.zaltatro.common.apm.auto.ApmListener;
import com.zaltatro.common.apm.auto.net.NetTaskInfo;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.skinpro.config.SkinPrefs;
import com.zaltatro.common.utils.CacheManager;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.UrlCodec;

import java.util.Arrays;
import java.util.Hashtable;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class ThemeStoreManager {
    private static String CACHE_KEY = "_acache_key_theme_store_json_string";

    private int status;
    private int errCode;

    public ThemeStoreResult requestThemes(CacheManager mCacheManager) {
        final ThemeStoreResult result = new ThemeStoreResult();
        boolean online;
        ThemeStoreRequest request = new ThemeStoreRequest();
        ThemeStoreResponseHandler handler = new ThemeStoreResponseHandler();
        try {
            RequestExecutor2.create().execute(request, (ResponseCallback) handler);
            handler.getResponseData(result);//这里是解析服务器的结果。
            // online stays true even when the body failed to parse, because getResponseData
            // catches its own errors; only a throwing execute clears it.
            online = true;
        } catch (Exception e) {
            e.printStackTrace();
            online = false;
        }
        result.netInfo = handler.netInfo;
        // Success needs status 1 and a non-empty theme map; status 1 with every theme skipped
        // still falls back to the cache.
        if (status == 1 && result.themes != null && result.themes.size() > 0) {//成功请求到数据。
            if (online) {//如果是从服务器拉取，则存进acache
                mCacheManager.put(CACHE_KEY, handler.getResponseText());
            }
        } else { //请求失败或者数据为空，加载缓存
            // Saved first because loadCache parses through a handler that overwrites the status
            // and errCode fields with the cached reply's values. The fallback result therefore
            // reports the live request's codes, not the cache's.
            int requestStatus = status;
            int requestErrCode = errCode;
            ThemeStoreResult cache = loadCache(mCacheManager);
            cache.netInfo = handler.netInfo;
            cache.status = requestStatus;
            cache.errCode = requestErrCode;
            return cache;
        }
        return result;
    }

    /**
     * Returns an empty result, with status 0 and no themes, when nothing is cached.
     */
    public ThemeStoreResult loadCache(CacheManager mCacheManager) {
        final ThemeStoreResult cache = new ThemeStoreResult();
        final String json = mCacheManager.getAsString(CACHE_KEY);
        if (json != null) {
            ThemeStoreResponseHandler handler = new ThemeStoreResponseHandler();
            handler.setJson(json);
            handler.getResponseData(cache);
        }
        return cache;
    }

    public class ThemeStoreRequest extends ProtocolRequest {

        public ThemeStoreRequest() {
            addHeaders();
        }

        private void addHeaders() {
            params = new Hashtable<>();
            params.put("plat", DisplayUtils.getPlatform(KGApplication.getContext()));
            params.put("version", DisplayUtils.getVersionCode(KGApplication.getContext()));
            params.put("tversion", SkinPrefs.getSkinVersion());
            params.put("model", UrlCodec.urlEncode(DisplayUtils.getDeviceModel()));
            params.put("apiver", String.valueOf(2));
        }

        @Override
        public ConfigKey getConfigKey() {
            return AppConfigKeys.LISTEN_UTILMODULE_THEME_CATEGORY;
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
            return "ThemeStore";
        }
    }

    public class ThemeStoreResponseHandler extends ApmListener<ThemeStoreResult> {

        public NetTaskInfo netInfo;
        /**
         * Raw response text, filled by setContent from the network or by setJson from the cache,
         * and null until one of them runs.
         */
        private String json;

        public void setJson(String json) {
            this.json = json;
        }

        @Override
        public String getResponseText() {
            return json;
        }

        @Override
        public void setNetTaskInfo(NetTaskInfo info) {
            netInfo = info;
        }

        @Override
        public void onResponseHeaders(int netType, String ip, int port, Header[] hs) {

        }

        @Override
        public void setContent(byte[] bs) {
            // A null or empty body leaves json unchanged, so parsing then throws and the catch
            // empties the result. Bytes are decoded with the platform default charset.
            if (bs != null && bs.length > 0) {//请求服务器成功。
                json = new String(bs);
            }
        }

        @Override
        public void onResponseBody(int errorType, String error, int friendlyType, byte[] bs) {

        }

        @Override
        public void getResponseData(ThemeStoreResult result) {
            try {
                JSONObject json = new JSONObject(this.json);
                // Status is stored both on the manager and on the result. A status other than 1
                // also requires an errcode, and a missing errcode throws into the catch below.
                status = json.getInt("status");
                result.status = status;
                if (status != 1) {//返回code为失败
                    errCode = json.getInt("errcode");
                    result.errCode = errCode;
                    return;
                }
                JSONObject data = new JSONObject(json.getString("data"));
                JSONArray infos = data.getJSONArray("info");

                // Categories lacking an id, a non-empty name or a non-empty themes array are
                // skipped. i still counts them, so a category's position reflects its place in the
                // raw array.
                for (int i = 0, infoSize = infos.length(); i < infoSize; i++) {
                    JSONObject info = infos.getJSONObject(i);
                    int id = info.optInt("id", Integer.MIN_VALUE);
                    String name = info.optString("name");
                    if (id == Integer.MIN_VALUE || TextUtils.isEmpty(name)) {
                        continue;
                    }

                    JSONArray themesJson = info.optJSONArray("themes");
                    if (null == themesJson || 0 == themesJson.length()) {
                        continue;
                    }

                    int themesSize = themesJson.length();
                    // Sized for every entry, then trimmed by copyOf to the ids actually kept; for
                    // example, 5 entries with 1 missing themeid give 4 ids.
                    int[] themes = new int[themesSize];
                    int realThemesSize = 0;
                    for (int j = 0; j < themesSize; j++) {
                        JSONObject theme = themesJson.getJSONObject(j);
                        int themeId = theme.optInt("themeid", Integer.MIN_VALUE);

                        if (themeId == Integer.MIN_VALUE) {
                            continue;
                        }

                        ThemeItem themeItem = parseTheme(result, themeId, theme);
                        if (themeItem != null) {
                            // j counts skipped entries too, and a theme shared by several
                            // categories keeps the index from the last category that lists it.
                            themeItem.setCategoryIndex(j);
                        }

                        themes[realThemesSize++] = themeId;
                    }

                    ThemeCategory category = new ThemeCategory();
                    category.category = new SkinCategory(id, name, i);
                    category.themeIds = Arrays.copyOf(themes, realThemesSize);
                    result.categories.add(category);
                }
            } catch (Exception e) {
                if (DebugLog.isDebug) {
                    DebugLog.printException(e);
                }
                result.maxThemeId = Integer.MIN_VALUE;
                result.themes.clear();
                result.categories.clear();
            }
        }

        @Override
        public ResponseTypeChecker.ResponseChecker getResponseType() {
            return ResponseTypeChecker.ResponseChecker.xmlChecker;
        }
    }

    /**
     * Parses each theme id once per result: a repeated id returns the stored item, even if its
     * later JSON differs. maxThemeId tracks every new id, including ids that fail to parse; for
     * example, ids 5, 12 and 7 leave it at 12.
     */
    private static ThemeItem parseTheme(ThemeStoreResult result, int id, JSONObject json) {
        ThemeItem theme = result.themes.get(id, null);
        if (theme != null) {
            return theme;
        }

        theme = ThemeJsonParser.parseThemeItem(json);
        if (theme != null) {
            result.themes.append(id, theme);
        }
        result.maxThemeId = Math.max(result.maxThemeId, id);
        return theme;
    }
}
