/*
 * Loads pages of playlists for a list of user ids and keeps the first kind of result in a per-user
 * file cache. fetchUserSpecials POSTs a JSON body with the joined user ids, page, page size and
 * sort value. The callback stores the reply as UTF-8 text, and DiscoverySpecialParser fills a
 * DiscoverySpecialItemEntity from it, using the page number to decide whether an empty page counts
 * as a failure. saveSpecialCache stamps the serialized entity with the logged-in user id before
 * writing it through HttpCache. loadSpecialCache returns the cached items only when that id still
 * matches the current login.
 */
package com.zaltatro.android.netmusic.discovery.banner;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.zaltatro.android.common.entity.CommonRequestEntity;
import com.zaltatro.android.netmusic.discovery.DiscoverySpecialItemEntity;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscoverySpecialManager2 {
    /**
     * The one file that both saveSpecialCache and loadSpecialCache use.
     */
    private static final String cacheKey = CommonConstants.DISCOVERY_USER_SPECIAL_CACHE_PATH;

    /**
     * Defaults to 20 items per page and type 1; the type is sent as the sort value.
     */
    public static DiscoverySpecialItemEntity fetchUserSpecials(List<Long> userIdList, int pageIndex) {
        return fetchUserSpecials(userIdList, pageIndex, 20, 1);
    }

    /**
     * Returns null only if execute or parsing throws. Otherwise it returns an entity, which stays
     * empty when the parser rejects the reply, because the parser's boolean result is not checked.
     */
    public static DiscoverySpecialItemEntity fetchUserSpecials(List<Long> userIdList, int pageIndex, int pageCount, int type) {
        DiscoverySpecialProtocol protocol = new DiscoverySpecialProtocol(userIdList, pageIndex, pageCount, type);
        DiscoverySpecialCallback callback = new DiscoverySpecialCallback();
        // The page is passed through the callback so the parser can tell the first page from later
        // ones.
        callback.page = pageIndex;
        DiscoverySpecialItemEntity entity = null;
        try {
            RequestExecutor2.create().execute(protocol, callback);
            entity = new DiscoverySpecialItemEntity();
            callback.getResponseData(entity);
        } catch (Exception e) {
            DebugLog.logException("bkim", e);
        }
        return entity;
    }

    /**
     * Only non-empty type-1 results are cached, so a failed or empty fetch never overwrites a good
     * cache.
     */
    public static void saveSpecialCache(int type, DiscoverySpecialItemEntity specialItemEntity) {
        if (specialItemEntity == null || specialItemEntity.specialItems == null || specialItemEntity.specialItems.isEmpty() || type != 1) {
            return;
        }
        Gson gson = new Gson();
        JsonObject jsonObject = (JsonObject) gson.toJsonTree(specialItemEntity);
        // The user id is embedded so that loadSpecialCache can reject another account's cache
        // after a login change.
        jsonObject.addProperty("userId", Long.valueOf(UserVipHelper.getLoginUserId()));
        String json = gson.toJson(jsonObject);
        if (TextUtils.isEmpty(json)) {
            return;
        }
        // Written with an 8-byte save-time header by HttpCache.
        HttpCache.saveCache(cacheKey, json);
    }

    public static List<DiscoverySpecialItemEntity.SpecialItem> loadSpecialCache() {
        // Uses the one-day limit; an older cache is still returned while the device has no
        // network.
        String cached = HttpCache.getCachedString(KGCommonApplication.getContext(), cacheKey);
        if (TextUtils.isEmpty(cached)) {
            return null;
        }
        Gson gson = new Gson();
        JsonObject jsonObject = (JsonObject) new JsonParser().parse(cached);
        // Expects the top-level JSON object and the userId property that saveSpecialCache always
        // writes.
        long cachedUserId = jsonObject.get("userId").getAsLong();
        // The cache is discarded (null) when the stored user id differs from the current login;
        // otherwise it is deserialized and only its item list is returned.
        return (TextUtils.isEmpty(cached) || cachedUserId != UserVipHelper.getLoginUserId()) ? null : ((DiscoverySpecialItemEntity) gson.fromJson(jsonObject, new TypeToken<DiscoverySpecialItemEntity>() {
        }.getType())).specialItems;
    }

    /**
     * Keeps the raw body from setContent and hands it, with the page, to the parser; the header
     * and body hooks do nothing.
     */
    public static class DiscoverySpecialCallback implements com.zaltatro.common.network.protocol.ResponseCallback<DiscoverySpecialItemEntity> {
        private String responseBody;
        private int page;

        public DiscoverySpecialCallback() {
        }

        @Override
        public void getResponseData(DiscoverySpecialItemEntity specialItemEntity) {
            DiscoverySpecialParser.parseSpecialItems(this.responseBody, specialItemEntity, this.page);
        }

        @Override
        public void onResponseBody(int errorType, String message, int statusCode, byte[] bytes) {

        }

        @Override
        public void onResponseHeaders(int errorType, String message, int statusCode, Header[] headers) {

        }

        @Override
        public void setContent(byte[] bytes) {
            try {
                // If decoding fails, responseBody stays null and the parser returns false.
                this.responseBody = new String(bytes, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        @Override
        public ResponseTypeChecker.ResponseChecker getResponseType() {
            return ResponseTypeChecker.ResponseChecker.xmlChecker;
        }
    }

    public static class DiscoverySpecialParser {
        /**
         * Page 0 is handled like the first page, so empty data counts as a failure.
         */
        public static boolean parseSpecialItems(String responseBody, DiscoverySpecialItemEntity specialItemEntity) {
            return parseSpecialItems(responseBody, specialItemEntity, 0);
        }

        /**
         * Returns false for an empty body, a status other than 1, malformed JSON, or empty data on
         * page 1 or lower. On later pages, empty or missing data gives an empty item list and
         * true; for example, page 3 with data [] sets specialItems to [] and returns true.
         */
        public static boolean parseSpecialItems(String responseBody, DiscoverySpecialItemEntity specialItemEntity, int page) {
            if (StringUtils.isEmpty(responseBody)) {
                return false;
            }
            JSONObject jsonObject;
            boolean success = true;
            try {
                jsonObject = new JSONObject(responseBody);
                int status = jsonObject.getInt("status");
                if (status != 1) {
                    return false;
                }
                // These fields are filled only after the status check, so a rejected reply leaves
                // the entity with its defaults.
                specialItemEntity.status = status;
                specialItemEntity.errCode = jsonObject.optInt("error_code", 0);
                specialItemEntity.total = jsonObject.optInt("total", 0);
                JSONArray dataArray = jsonObject.optJSONArray("data");
                if ((dataArray == null || dataArray.length() == 0) && page <= 1) {
                    return false;
                }
                specialItemEntity.specialItems = new ArrayList();
                for (int i = 0; dataArray != null && i < dataArray.length(); i++) {
                    JSONObject itemObject = dataArray.optJSONObject(i);
                    // Entries with neither id key are skipped silently; any other missing field
                    // falls back to 0 or "".
                    if (itemObject != null && (itemObject.has("collection_id") || itemObject.has("global_collection_id"))) {
                        DiscoverySpecialItemEntity.SpecialItem specialItem = new DiscoverySpecialItemEntity.SpecialItem();
                        specialItem.specialId = itemObject.optInt("collection_id", 0);
                        specialItem.specialName = itemObject.optString("collection_name", "");
                        specialItem.globalCollectionId = itemObject.optString("global_collection_id", "");
                        specialItem.publishTime = itemObject.optString("publish_date", "");
                        specialItem.imageUrl = itemObject.optString("sizable_cover", "");
                        specialItem.userId = itemObject.optLong("user_id", 0);
                        specialItem.slId = itemObject.optInt("cloudlist_id", 0);
                        // heat (the play count) arrives as a string and is converted to a Long here.
                        specialItem.playCount = Long.valueOf(itemObject.optLong("heat", 0));
                        specialItem.userName = itemObject.optString("user_name", "");
                        specialItemEntity.specialItems.add(specialItem);
                    }
                }
                return success;
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    /**
     * A POST request whose parameters travel in the JSON body rather than in the query.
     */
    public static class DiscoverySpecialProtocol extends ProtocolRequest {
        private List<Long> userIds;
        private int page;
        private int pageSize;
        private int sort;

        public DiscoverySpecialProtocol(List<Long> userIds, int page, int pageSize, int sort) {
            this.userIds = userIds;
            this.page = page;
            this.pageSize = pageSize;
            this.sort = sort;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            // User ids are joined with commas, so [12, 34] is sent as "12,34".
            String json = new CommonRequestEntity().addProperty("user_idx", TextUtils.join(",", this.userIds)).addProperty("page", Integer.valueOf(this.page)).addProperty("pagesize", Integer.valueOf(this.pageSize)).addProperty("sort", Integer.valueOf(this.sort)).toJson();
            try {
                return new StringEntity(json, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                // With no entity to send, the request carries no body.
                return null;
            }
        }

        @Override
        public ConfigKey getConfigKey() {
            return ListenConfigKeys.listenSpecialmoduleCollectionUser;
        }

        @Override
        public String getRequestType() {
            return "POST";
        }

        @Override
        public String getRequestModuleName() {
            return "DiscoveryUserSpecial";
        }
    }

}
