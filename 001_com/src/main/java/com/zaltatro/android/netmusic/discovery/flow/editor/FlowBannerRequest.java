/*
 * Fetches the banner list with a GET request whose URL comes from a config key, then turns the
 * JSON reply into TagExtra items. fetchBanners fills the query parameters and hands the request
 * package and a listener to RequestExecutor2. It then asks the listener to parse. The listener
 * only keeps the raw body as a string and passes parsing back to the outer parseResponse and
 * parseBanner. A failure leaves the returned list empty or partly filled instead of throwing.
 */
package com.zaltatro.android.netmusic.discovery.flow.editor;

import androidx.annotation.NonNull;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.netmusic.discovery.flow.presenter.item.bean.ArticleExtra;
import com.zaltatro.android.netmusic.discovery.flow.presenter.item.bean.MvExtra;
import com.zaltatro.android.netmusic.discovery.flow.presenter.item.bean.SpecialExtra;
import com.zaltatro.android.netmusic.discovery.flow.presenter.item.bean.TagExtra;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.Hashtable;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlowBannerRequest {

    /**
     * 获取 Banner 列表
     */
    public ArrayList<TagExtra> fetchBanners() {
        // The list is created before the request so it can still be returned when the request or
        // parsing throws; callers get an empty list on failure, never null.
        ArrayList<TagExtra> list = new ArrayList<>();
        BannerRequestPackage requestPackage = new BannerRequestPackage();
        BannerResponseListener responseListener = new BannerResponseListener();
        Hashtable<String, Object> params = new Hashtable<>(2);
        params.put("plat", DisplayUtils.getPlatform(KGCommonApplication.getContext()));
        params.put("version", DisplayUtils.getVersionName(KGCommonApplication.getContext()));
        params.put("api_ver", 2);
        requestPackage.setParams(params);

        try {
            RequestExecutor2 kugouExecutor = RequestExecutor2.create();
            kugouExecutor.execute(requestPackage, responseListener);
            // Parsing runs right after execute returns, on whatever body setContent stored on the
            // listener by then.
            responseListener.getResponseData(list);
        } catch (Exception e) {
            if (DebugLog.isDebugMode()) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Items are appended only when status is 1 and data.info is a non-empty array. A JSONException
     * ends the loop, including one thrown by parseBanner for an item without an extra object, and
     * the banners already added are kept.
     */
    private void parseResponse(ArrayList<TagExtra> bannerList, String jsonString) {
        try {
            JSONObject root = new JSONObject(jsonString);
            int status = root.getInt("status");
            JSONArray array;
            int size;
            JSONObject object;
            if (status == 1) {
                root = root.getJSONObject("data");
                if (root != null && root.has("info")) {
                    array = root.getJSONArray("info");
                    size = array.length();

                    if (size != 0) { // 保证它不是空数据
                        for (int i = 0; i < size; i++) { // 解析各个 Banner
                            object = array.getJSONObject(i);
                            bannerList.add(parseBanner(object));
                        }
                    }
                }
            }
        } catch (JSONException e) {
            if (DebugLog.isDebugMode()) {
                e.printStackTrace();
            }
        }
    }

    @NonNull
    public TagExtra parseBanner(JSONObject object) throws JSONException {
        TagExtra tag = new TagExtra();
        tag.setId(object.optInt("id"));
        tag.setSort(object.optInt("type"));
        tag.setName(object.optString("img"));
        tag.setColor(object.optString("title"));
        tag.setIcon(object.toString());

        // extra is required for every banner: getJSONObject throws when it is missing, even for a
        // type that ends up with no extra.
        JSONObject extra = object.getJSONObject("extra");
        switch (tag.getSort()) {
            case 1:
                SpecialExtra special = new SpecialExtra();
                special.setType(extra.optInt("slid"));
                special.setSpecialId(extra.optInt("special_id"));
                special.setTitle(extra.optString("special_name"));
                tag.setExtra(special);
                break;
            case 2:
                MvExtra mv = new MvExtra();
                mv.setMvHash(extra.optString("video_hash"));
                mv.setUserId(extra.optLong("user_id"));
                mv.setUserName(extra.optString("user_name", ""));
                tag.setExtra(mv);
                break;

            case 3:
            case 4:
                ArticleExtra article = new ArticleExtra();
                article.setUrl(extra.optString("url"));
                tag.setExtra(article);
                break;
        }
        return tag;
    }


    /**
     * Describes the banner endpoint: a GET with no body, its URL resolved from the
     * LISTEN_KUHAO_BANNER_INDEX config key, and FlowBanner as the module name.
     */
    public class BannerRequestPackage extends ProtocolRequest {

        @Override
        public ConfigKey getConfigKey() {
            return AppConfigKeys.LISTEN_KUHAO_BANNER_INDEX;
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
            return "FlowBanner";
        }
    }

    /**
     * setContent is the only callback that stores anything, because the header and body callbacks
     * are empty; getResponseData parses that stored text into the caller's list.
     */
    public class BannerResponseListener implements ResponseCallback<ArrayList<TagExtra>> {
        private String responseString;

        @Override
        public void setContent(byte[] buffer) {
            if (buffer != null && buffer.length > 0) {
                // The bytes are decoded with the platform default charset. A null or empty buffer
                // keeps the earlier value, which is null if nothing arrived.
                responseString = new String(buffer);
            }
        }

        @Override
        public void getResponseData(ArrayList<TagExtra> bannerList) {
            parseResponse(bannerList, responseString);
        }

        @Override
        public ResponseTypeChecker.ResponseChecker getResponseType() {
            return ResponseTypeChecker.ResponseChecker.xmlChecker;
        }

        @Override
        public void onResponseHeaders(int statusCode, String responseBody, int errorCode, Header[] headers) {

        }

        @Override
        public void onResponseBody(int statusCode, String responseBody, int errorCode, byte[] respons) {

        }
    }
}
