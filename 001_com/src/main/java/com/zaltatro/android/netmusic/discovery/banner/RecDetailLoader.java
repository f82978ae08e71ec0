/*
 * Loads the discovery recommendation data from a local cache file or from a GET request, and
 * parses the JSON into a DiscoveryRecDetail. The cache file holds an 8-byte save time (as written
 * by ByteUtil.toBytes) followed by the raw UTF-8 JSON body. RecDetailLoader decides between cache
 * and network using the age of that save time. RecDetailCallback receives the network body and
 * rewrites the file only when the body's "data.timestamp" is newer than the cached one.
 * JsonParser2 turns either source into the result object, and the body the callback kept in memory
 * is what gets parsed after a network call.
 */
package com.zaltatro.android.netmusic.discovery.banner;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.Time;

import androidx.annotation.Nullable;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.netmusic.bills.selectedtopics.TopicItem;
import com.zaltatro.android.netmusic.discovery.DiscoveryRecDetail;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.network.NetworkResponse;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.utils.ByteUtil;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.PassRecommendArgsUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Hashtable;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecDetailLoader {
    private Context context;
    /**
     * Path of the cache file; static so the static nested RecDetailCallback can read and write the
     * same file the loader checks.
     */
    private static final String cacheKey = CommonConstants.DISCOVERY_REC_CACHE_PATH;

    public RecDetailLoader(Context context) {
        this.context = context;
    }

    /**
     * Same as loadRecDetail with the network allowed, so a stale or missing cache is followed by a
     * blocking request.
     */
    public DiscoveryRecDetail getRecDetail(boolean isNeedUpdate, Handler handler, String categoryName) {
        return loadRecDetail(isNeedUpdate, handler, categoryName, false);
    }

    /**
     * Returns the parsed data: from the cache when it is fresh enough, otherwise from the network
     * unless skipNetwork is set. The result is null when the cache is not used and the network is
     * skipped, or when the request throws before a result object is made. When the cache is used,
     * or the network is skipped, and isNeedUpdate is set with a handler, a background refresh is
     * also posted.
     */
    public DiscoveryRecDetail loadRecDetail(boolean isNeedUpdate, Handler handler, String categoryName, boolean skipNetwork) {
        boolean isNeedLoadCache = false;
        DiscoveryRecDetail result = null;

        // The cache file starts with an 8-byte save time followed by the JSON body
        if (FileUtils.isFileExist(cacheKey)) {
            boolean needRemote;
            // Reads only the header. A short or unreadable header counts as stale.
            byte[] timeBytes = FileUtils.readBytes(cacheKey, 0, 8);
            if (timeBytes != null && timeBytes.length == 8) {
                long time = ByteUtil.toLong(timeBytes);
                Time t = new Time();
                t.setToNow();
                long now = t.toMillis(true);
                // The cache is used when it is under 24 hours old and its save time is in the
                // past, or whenever the network is down. For example, saved 3 hours ago is used;
                // saved 25 hours ago is refetched when online; a save time in the future (clock
                // moved back) makes now > time false, so it is refetched when online.
                if ((((now - time) < 24 * 60 * 60 * 1000) && (now > time)
                        || !DisplayUtils.isNetworkAvailable(context))) {
                    needRemote = false;
                } else {
                    needRemote = true;
                }
            } else {
                needRemote = true;
            }
            // When the file does not exist this stays false, so a missing cache always takes the
            // network path unless skipNetwork is set.
            isNeedLoadCache = !needRemote;

        }

        if (isNeedLoadCache) {
            if (DebugLog.isDebug) DebugLog.d("BLUE", "returning the cached data directly");
            // Skips the 8-byte header so only the JSON body is decoded.
            byte[] cachedBytes = FileUtils.readBytesFrom(cacheKey, 8);
            try {
                String json = new String(cachedBytes, "UTF-8");
                result = new DiscoveryRecDetail();
                // Only a thrown exception clears isNeedLoadCache and lets the network path run.
                // parseRecDetail reports JSON errors by returning false, and that return value is
                // not checked here.
                new JsonParser2().parseRecDetail(json, result, categoryName);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                isNeedLoadCache = false;
            } catch (Exception e) {
                e.printStackTrace();
                isNeedLoadCache = false;
            }
        }

        // Network path, taken when the cache is missing, stale or failed to parse, and the caller
        // allows network access.
        if (!isNeedLoadCache && !skipNetwork) {
            // Capacity 3 is only an initial size; the table grows to hold all the entries added
            // below. The same parameter set is built in fetchRecDetailToCache, so both requests
            // ask for the same data.
            Hashtable<String, Object> argsHashToCheck = new Hashtable<String, Object>(3);
            argsHashToCheck.put("plat", DisplayUtils.getPlatform(context));
            argsHashToCheck.put("version", DisplayUtils.getVersionCode(context));
            argsHashToCheck.put("type", 8);
            argsHashToCheck.put("operator", DisplayUtils.getOperator(context));
            PassRecommendArgsUtil.putRecommendArgs(0, argsHashToCheck);

            RecDetailRequest protocolReq = new RecDetailRequest();
            protocolReq.setParams(argsHashToCheck);

            RecDetailCallback responseCallback = new RecDetailCallback();
            try {
                // During the request the callback's setContent keeps the body in memory and may
                // rewrite the cache file.
                RequestExecutor2.create().request(protocolReq, responseCallback);
                if (DebugLog.isDebug) DebugLog.d("libdebug", "手机示例乐库");
                NetworkResponse response = RequestExecutor2.create().getResponse();
                result = new DiscoveryRecDetail();
                result.setNetworkResponse(response);
                // Parses the body that setContent stored in the callback, not the file. Fresh
                // content is therefore returned even when setContent decided not to rewrite the
                // cache because its timestamp was not newer.
                responseCallback.parseCached(result, categoryName);
            } catch (Exception e) {
                // A failure here can leave result null, or holding the response with a partial or
                // empty parse, depending on where the exception happened.
                e.printStackTrace();
            }
        } else if (isNeedUpdate && handler != null) {
            postCacheUpdate(handler, isNeedUpdate);
        }

        return result;
    }

    /**
     * Queues fetchRecDetailToCache on the handler's thread. The synchronized lock covers only the
     * posting, not the later fetch. Failures to post are swallowed.
     */
    public synchronized void postCacheUpdate(Handler handler, final boolean isNeedUpdate) {
        try {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    fetchRecDetailToCache(isNeedUpdate);
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Refreshes the cache file without building a result. Returns false only when the request
     * throws; returns true when it ran, and also when it was skipped because the cache was recent.
     */
    public synchronized boolean fetchRecDetailToCache(boolean isNeedUpdate) {
        boolean needLoad = false;
        // Loads unconditionally when isNeedUpdate is set or the cache file is missing; otherwise
        // the freshness check below decides.
        if (!(!isNeedUpdate && FileUtils.isFileExist(cacheKey))) {
            needLoad = true;
        } else {
            boolean needRemote;
            byte[] okTime = FileUtils.readBytes(cacheKey, 0, 8);
            if (okTime != null && okTime.length == 8) {
                long time = ByteUtil.toLong(okTime);
                Time t = new Time();
                t.setToNow();
                long now = t.toMillis(true);
                // The background window is 2 hours, tighter than the 24-hour window in
                // loadRecDetail. A cache saved 3 hours ago is served by loadRecDetail but
                // refetched here.
                if ((((now - time) < 2 * 60 * 60 * 1000) && (now > time))) {
                    needRemote = false;
                } else {
                    needRemote = true;
                }
            } else {
                needRemote = true;
            }
            if (needRemote) {
                needLoad = true;
            }
        }

        if (needLoad) {
            if (DebugLog.isDebug) DebugLog.d("BLUE", "getRecDetailDataToCache");
            Hashtable<String, Object> argsHashToCheck = new Hashtable<String, Object>(3);
            argsHashToCheck.put("plat", DisplayUtils.getPlatform(context));
            argsHashToCheck.put("version", DisplayUtils.getVersionCode(context));
            argsHashToCheck.put("type", 8);
            argsHashToCheck.put("operator", DisplayUtils.getOperator(context));
            PassRecommendArgsUtil.putRecommendArgs(0, argsHashToCheck);

            RecDetailRequest protocolReq = new RecDetailRequest();
            protocolReq.setParams(argsHashToCheck);

            RecDetailCallback responseCallback = new RecDetailCallback();
            try {
                // The response is used only through the callback's setContent, which writes the
                // cache; nothing is parsed into a result here.
                RequestExecutor2.create().request(protocolReq, responseCallback);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        return true;
    }

    /**
     * Describes the request: a GET with no body, whose URL comes from the config key.
     */
    public static class RecDetailRequest extends ProtocolRequest {
        @Override
        public ConfigKey getConfigKey() {
            return AppConfigKeys.LISTEN_RECOMMENDMODULE_URL_YUEKU;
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
            return "DiscoveryRecDetail";
        }
    }

    /**
     * Keeps the last response body in cachedJson and writes it to the cache file when its
     * timestamp is newer. A callback instance is created per request, so cachedJson belongs to
     * that one request.
     */
    public static class RecDetailCallback implements ResponseCallback<DiscoveryRecDetail> {
        /**
         * Set by setContent and read by parseCached; it stays null until setContent receives a
         * non-empty body.
         */
        private String cachedJson;

        @Override
        public void setContent(byte[] cachedBytes) {
            // Null or empty bodies are ignored entirely: the cache is untouched and cachedJson
            // keeps its previous value.
            if (cachedBytes != null && cachedBytes.length > 0) {
                try {
                    JsonParser2 jsonParser = new JsonParser2();

                    // Stored before the timestamp comparison, so parseCached sees this body even
                    // when the file write is skipped below.
                    cachedJson = new String(cachedBytes, "UTF-8");
                    FileUtils.prepareFile(cacheKey, 0);

                    int cachedTimestamp = -1, freshTimestamp;
                    // Reads the current cached body past the 8-byte header. A missing or empty
                    // file leaves cachedTimestamp at -1, so any valid fresh timestamp wins.
                    byte[] cached = FileUtils.readBytesFrom(cacheKey, 8);
                    if (cached != null && cached.length != 0) {
                        String json = new String(cached, "UTF-8");
                        cachedTimestamp = jsonParser.parseTimestamp(json);
                    }
                    freshTimestamp = jsonParser.parseTimestamp(cachedJson);
                    if (DebugLog.isDebug) {
                        DebugLog.d("BLUE",
                                "DiscoveryRecDetail cached: " + cachedTimestamp + ", new: " + freshTimestamp);
                    }
                    // Example: cached 100, fresh 100 skips the write; fresh 101 writes; fresh -1
                    // (status not 1, or no timestamp) never writes, so an error body cannot
                    // replace a good cache.
                    if (freshTimestamp <= cachedTimestamp || freshTimestamp == -1) {
                        // don't refresh the cache if no new data available
                        return;
                    }

                    Time time = new Time();
                    time.setToNow();
                    // The header stores the local save time used by the age checks, not the
                    // server's timestamp field.
                    long timeInMillis = time.toMillis(true);
                    byte[] timeBytes = ByteUtil.toBytes(timeInMillis);

                    // The header is written first and the body appended after it, so the body
                    // starts at offset 8 as every reader expects.
                    FileUtils.writeBytes(cacheKey, timeBytes);
                    FileUtils.appendBytes(cacheKey, cachedBytes);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void getResponseData(DiscoveryRecDetail result) {
            parseCached(result, null);
        }

        /**
         * Parses cachedJson into result; it must follow a call to setContent that received a
         * non-empty body.
         */
        public void parseCached(DiscoveryRecDetail result, String categoryName) {
            JsonParser2 jsonParser = new JsonParser2();
            jsonParser.parseRecDetail(cachedJson, result, categoryName);
        }

        @Override
        public void onResponseHeaders(int statusCode, String errorMessage, int failType, Header[] responseHeaders) {

        }

        @Override
        public void onResponseBody(int statusCode, String errorMessage, int failType, byte[] responseBytes) {

        }

        @Override
        public ResponseTypeChecker.ResponseChecker getResponseType() {
            return ResponseTypeChecker.ResponseChecker.xmlChecker;
        }
    }

    public static class JsonParser2 {
        /**
         * Returns the integer "data.timestamp" of a response, or -1 when the text is empty, status
         * is not 1, or any required key is missing or malformed, since JSONException is caught
         * here.
         */
        public int parseTimestamp(String json) {
            if (TextUtils.isEmpty(json)) {
                return -1;
            }

            int timestamp = -1;
            try {
                JSONObject root = new JSONObject(json);
                int status = root.getInt("status");
                if (status == 1) {
                    JSONObject data = root.getJSONObject("data");
                    timestamp = data.getInt("timestamp");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return timestamp;
        }

        /**
         * Fills result from a response whose "status" is 1. Returns false on another status or on
         * a JSONException; in that case the fields set before the failure stay on result. Missing
         * "errcode", "error", "data", "timestamp" or "info" all end the parse with false.
         * Exceptions other than JSONException pass to the caller.
         */
        public boolean parseRecDetail(String json, DiscoveryRecDetail result, String categoryName) {
            try {
                JSONObject root = new JSONObject(json);
                int status = root.getInt("status");
                if (status != 1) {
                    return false;
                }
                // Status and error fields are written only after the status check, so a non-1
                // status leaves result untouched.
                result.status = status;
                result.errCode = root.getInt("errcode");
                result.error = root.getString("error");
                // Data section
                JSONObject data = root.getJSONObject("data");
                result.timestamp = data.getInt("timestamp");
                JSONObject info = data.getJSONObject("info");
                // entryList is always non-null after a successful parse; most other lists stay
                // null when their array is absent or empty.
                result.entryList = new ArrayList<DiscoveryRecDetail.EntryItem>();
                JSONArray entryList = info.optJSONArray("entry");
                if (entryList != null && entryList.length() > 0) {
                    int count = entryList.length();
                    for (int i = 0; i < count; i++) {
                        JSONObject entryObj = entryList.optJSONObject(i);
                        // Entries without a "type" key are dropped; non-object array slots are
                        // dropped too.
                        if (null == entryObj || !entryObj.has("type")) {
                            continue;
                        }
                        DiscoveryRecDetail.EntryItem entryItem = new DiscoveryRecDetail.EntryItem();
                        // A "type" that is not an integer becomes -1 and gets no typed sub-item.
                        entryItem.type = entryObj.optInt("type", -1);
                        entryItem.imgUrl = entryObj.optString("imgurl", "");
                        entryItem.title = entryObj.optString("title", "");

                        JSONObject extraObj = entryObj.optJSONObject("extra");
                        if (null != extraObj) {
                            // Only types 1, 2, 4, 5 and 6 get a typed sub-item; other types keep
                            // just type, image and title. The special here defaults suid to -1,
                            // unlike parseSpecialItem, which uses 0.
                            if (entryItem.type == 1) {
                                entryItem.special = new DiscoveryRecDetail.SpecialItem();
                                entryItem.special.specialName = extraObj.optString("specialname", "");
                                entryItem.special.publishTime = extraObj.optString("publishtime", "");
                                entryItem.special.singerName = extraObj.optString("singername", "");
                                entryItem.special.intro = extraObj.optString("intro", "");

                                entryItem.special.songCount = extraObj.optInt("songcount", 0);
                                entryItem.special.imgUrl = extraObj.optString("imgurl", "");
                                entryItem.special.suid = extraObj.optLong("suid", -1);
                                entryItem.special.specialId = extraObj.optInt("specialid", -1);
                                entryItem.special.globalSpecialId = extraObj.optString("global_specialid", "");
                                entryItem.special.slid = extraObj.optInt("slid", -1);
                                entryItem.special.playCount = extraObj.optLong("play_count", 0);
                                entryItem.special.collectCount = extraObj.optInt("collectcount", 0);

                            } else if (entryItem.type == 2) {
                                entryItem.rank = new DiscoveryRecDetail.RankItem();
                                entryItem.rank.rankId = extraObj.optInt("rankid", -1);
                                entryItem.rank.imgUrl = extraObj.optString("imgurl", "");
                                entryItem.rank.bannerUrl = extraObj.optString("bannerurl", "");
                                entryItem.rank.rankName = extraObj.optString("rankname", "");
                                entryItem.rank.rankType = extraObj.optInt("ranktype", -1);
                                entryItem.rank.intro = extraObj.optString("intro", "");
                            } else if (entryItem.type == 4) {
                                entryItem.link = new DiscoveryRecDetail.LinkItem();
                                entryItem.link.innerUrl = extraObj.optString("innerurl", "");
                            } else if (entryItem.type == 5) {
                                entryItem.fm = new DiscoveryRecDetail.FmItem();
                                entryItem.fm.fmId = extraObj.optInt("fmid", -1);
                                entryItem.fm.fmType = extraObj.optInt("fmtype", -1);
                            } else if (entryItem.type == 6) {
                                entryItem.tag = new DiscoveryRecDetail.TagItem();
                                entryItem.tag.id = extraObj.optInt("id", -1);
                                entryItem.tag.name = extraObj.optString("name", "");
                                entryItem.tag.songTagId = extraObj.optInt("song_tag_id", -1);
                                entryItem.tag.specialTagId = extraObj.optInt("special_tag_id", -1);
                                entryItem.tag.albumTagId = extraObj.optInt("album_tag_id", -1);
                                entryItem.tag.imgUrl = extraObj.optString("imgurl", "");
                                entryItem.tag.bannerUrl = extraObj.optString("bannerurl", "");
                                entryItem.tag.hasChild = extraObj.optInt("has_child", -1);
                                entryItem.tag.isNew = extraObj.optInt("is_new", -1);
                            }
                        }

                        result.entryList.add(entryItem);
                    }
                }

                JSONArray operationList = info.optJSONArray("operation");
                if (operationList != null && operationList.length() > 0) {
                    int count = operationList.length();
                    result.operationList = new ArrayList<DiscoveryRecDetail.OperationItem>();
                    for (int i = 0; i < count; i++) {
                        JSONObject item = operationList.optJSONObject(i);
                        // Operations need both an "id" and an object "extra"; others are skipped.
                        // The index passed is the raw array position, so skipped slots leave gaps
                        // in the positions.
                        if (null != item && item.has("id") && item.optJSONObject("extra") != null) {
                            result.operationList.add(parseOperationItem(item, i));
                        }
                    }
                }

                JSONArray recommendList = info.optJSONArray("recommend");
                if (recommendList != null && recommendList.length() > 0) {
                    int count = recommendList.length();
                    result.recommendList = new ArrayList<DiscoveryRecDetail.RecommendItem>();
                    for (int i = 0; i < count; i++) {
                        JSONObject item = recommendList.optJSONObject(i);
                        // parseRecommendItem returns null for unsupported types or a missing
                        // extra, and those items are left out.
                        if (null != item && item.has("id")) {
                            DiscoveryRecDetail.RecommendItem recommendItem = parseRecommendItem(item, i);
                            if (recommendItem != null) {
                                result.recommendList.add(recommendItem);
                            }
                        }
                    }
                }

                JSONArray songList = info.optJSONArray("song");
                if (songList != null && songList.length() > 0) {
                    int count = songList.length();
                    result.songList = new ArrayList<DiscoveryRecDetail.SongItem2>();
                    for (int i = 0; i < count; i++) {
                        JSONObject item = songList.optJSONObject(i);
                        if (null != item && item.has("hash")) {
                            String strCategoryName = "";
                            if (!TextUtils.isEmpty(categoryName)) {
                                // The same path is built for every song. For example, category
                                // "Pop" gives "Pop/推荐/新歌首发"; an empty or null category gives "".
                                strCategoryName = categoryName + "/" + "推荐" + "/" + "新歌首发";
                            }
                            result.songList.add(parseSongItem(item, strCategoryName));
                        }
                    }
                }

                JSONArray specialList = info.optJSONArray("special");
                if (specialList != null && specialList.length() > 0) {
                    int count = specialList.length();
                    result.specialList = new ArrayList<DiscoveryRecDetail.SpecialItem>();
                    for (int i = 0; i < count; i++) {
                        JSONObject item = specialList.optJSONObject(i);
                        if (null != item && item.has("slid")) {
                            // Position is the raw array index i, so if item 0 lacks "slid" the
                            // first kept special has position 1.
                            result.specialList.add(parseSpecialItem(item, false, i, null));
                        }
                    }
                }

                JSONArray albumList = info.optJSONArray("album");
                if (albumList != null && albumList.length() > 0) {
                    int count = albumList.length();
                    result.albumList = new ArrayList<DiscoveryRecDetail.AlbumItem>();
                    for (int i = 0; i < count; i++) {
                        JSONObject item = albumList.optJSONObject(i);
                        if (null != item && item.has("albumid")) {
                            result.albumList.add(parseAlbumItem(item));
                        }
                    }
                }

                JSONArray customList = info.optJSONArray("custom_special");
                if (customList != null && customList.length() > 0) {
                    int count = customList.length();
                    result.customSpecialList = new ArrayList<DiscoveryRecDetail.CustomSpecial>(count);
                    for (int i = 0; i < count; i++) {
                        JSONObject item = customList.optJSONObject(i);
                        if (null != item && item.has("id")) {
                            // Custom specials are kept when they have an "id", even if their own
                            // special list is missing.
                            result.customSpecialList.add(parseCustomSpecial(item));
                        }
                    }
                }

                JSONArray videoList = info.optJSONArray("vlist");
                if (videoList != null && videoList.length() > 0) {
                    int count = videoList.length();
                    result.videoList = new ArrayList<DiscoveryRecDetail.VideoItem>();
                    for (int i = 0; i < count; i++) {
                        JSONObject item = videoList.optJSONObject(i);
                        if (null != item && item.has("vid")) {
                            // Videos need a "vid" key to be kept.
                            result.videoList.add(parseVideoItem(item));
                        }
                    }
                }

                JSONArray topicList = info.optJSONArray("topic");
                if (topicList != null && topicList.length() > 0) {
                    int count = topicList.length();
                    result.topicList = new ArrayList<TopicItem>(count);
                    for (int i = 0; i < count; i++) {
                        JSONObject item = topicList.optJSONObject(i);
                        if (null != item && item.has("id")) {
                            // parseTopicItem can throw a JSONException when "extra" is present but
                            // not an object, which ends the whole parse with false.
                            result.topicList.add(parseTopicItem(item));
                        }
                    }
                } else {
                    // Unlike the other lists, topicList is always non-null, and empty when there
                    // are no topics.
                    result.topicList = new ArrayList<TopicItem>(0);
                }
                JSONArray recordStoreList = info.optJSONArray("record_store");
                if (recordStoreList != null && recordStoreList.length() > 0) {
                    int count = recordStoreList.length();
                    // Holds only the image URLs; items without "imgurl" are skipped.
                    result.recordStoreImages = new ArrayList<String>(count);
                    for (int i = 0; i < count; i++) {
                        JSONObject item = recordStoreList.optJSONObject(i);
                        if (null != item && item.has("imgurl")) {
                            result.recordStoreImages.add(item.optString("imgurl"));
                        }
                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        /**
         * Builds a special from obj. position is always set to index; isCustom also sets isCustom
         * and isThemeList for items under custom_special. categoryName is applied only when
         * non-empty, leaving the class default otherwise.
         */
        private static DiscoveryRecDetail.SpecialItem parseSpecialItem(JSONObject obj, boolean isCustom, int index, String categoryName) {
            DiscoveryRecDetail.SpecialItem specialItem = new DiscoveryRecDetail.SpecialItem();
            if (isCustom) {
                specialItem.isCustom = true;
                specialItem.position = index;
            } else {
                specialItem.position = index;
            }

            specialItem.specialName = obj.optString("specialname", "");
            specialItem.publishTime = obj.optString("publishtime", "");
            specialItem.singerName = obj.optString("singername", "");
            specialItem.intro = obj.optString("intro", "");
            specialItem.songNames = new ArrayList<String>();
            JSONArray songArray = obj.optJSONArray("songs");
            if (songArray != null) {
                for (int index2 = 0; index2 < songArray.length(); index2++) {
                    try {
                        // Non-object entries make getJSONObject throw; they are skipped so the
                        // rest of the song names are still read.
                        JSONObject songObject = songArray.getJSONObject(index2);
                        specialItem.songNames.add(songObject.optString("songname", ""));
                    } catch (JSONException e) {
                        continue;
                    }
                }
            }
            specialItem.songCount = obj.optInt("songcount", 0);
            specialItem.imgUrl = obj.optString("imgurl", "");
            specialItem.suid = obj.optLong("suid", 0);
            specialItem.specialId = obj.optInt("specialid", 0);
            specialItem.globalSpecialId = obj.optString("global_specialid", "");
            specialItem.slid = obj.optInt("slid", 0);
            specialItem.playCount = obj.optLong("play_count", 0);
            specialItem.collectCount = obj.optInt("collectcount", 0);
            if (!TextUtils.isEmpty(categoryName)) {
                specialItem.categoryName = categoryName;
            }
            specialItem.verified = obj.optInt("verified", 0);
            // Without a fallback, optString yields an empty string when "user_name" is missing.
            specialItem.userName = obj.optString("user_name");
            specialItem.isThemeList = isCustom;
            specialItem.themeType = obj.optInt("theme_type", 0);
            specialItem.listSource = obj.optInt("list_source", 0);
            return specialItem;
        }


        /**
         * Declared to throw because a present, non-null "extra" that is not an object makes
         * getJSONObject fail. Missing top-level fields fall back to 0 or an empty string.
         */
        public static TopicItem parseTopicItem(JSONObject obj) throws JSONException {
            TopicItem topicItem = new TopicItem();

            int type = obj.optInt("type");
            int id = obj.optInt("id");
            String url = obj.optString("url");
            String imgUrl = obj.optString("imgurl");
            String picUrl = obj.optString("picurl");
            String title = obj.optString("title");
            String publishTime = obj.optString("publishtime");
            String globalId = obj.optString("global_collection_id", "");

            topicItem.setId(id);
            topicItem.setType(type);
            topicItem.setUrl(url);
            topicItem.setImgUrl(imgUrl);
            topicItem.setTitle(title);
            topicItem.setPicUrl(picUrl);
            topicItem.setPublishTime(publishTime);
            topicItem.setGlobalCollectionId(globalId);

            // isNull is true for both a missing key and a JSON null, so either case leaves the
            // extra-derived fields unset.
            if (!obj.isNull("extra")) {
                JSONObject extra = obj.getJSONObject("extra");
                String name = extra.optString("name");
                String singerName = extra.optString("singername");
                int singerId = extra.optInt("singerid");
                String intro = extra.optString("intro");
                long suid = extra.optLong("suid");
                int slid = extra.optInt("slid");

                topicItem.setName(name);
                topicItem.setSingerName(singerName);
                topicItem.setSingerId(singerId);
                topicItem.setIntro(intro);
                topicItem.setSuid(suid);
                topicItem.setSlid(slid);

            }
            return topicItem;
        }

        /**
         * Builds an album from obj, with 0 or an empty string for missing fields.
         */
        private static DiscoveryRecDetail.AlbumItem parseAlbumItem(JSONObject obj) {
            DiscoveryRecDetail.AlbumItem albumItem = new DiscoveryRecDetail.AlbumItem();
            albumItem.albumName = obj.optString("albumname", "");
            albumItem.imgUrl = obj.optString("imgurl", "");
            albumItem.publishTime = obj.optString("publishtime", "");
            albumItem.singerId = obj.optInt("singerid", 0);
            albumItem.singerName = obj.optString("singername", "");
            albumItem.albumId = obj.optInt("albumid", 0);
            albumItem.intro = obj.optString("intro", "");
            albumItem.albumType = obj.optInt("album_type", 0);

            try {
                // optInt gives 0 when "privilege" is absent. The catch only serves the debug log,
                // whose getInt throws in that case.
                albumItem.privilege = obj.optInt("privilege");
                if (DebugLog.isDebug) DebugLog.e("privdebug", "privilege:" + obj.getInt("privilege"));
            } catch (Exception e) {
                if (DebugLog.isDebug) DebugLog.e("privdebug", "privilege:" + "首页专辑");
            }
            return albumItem;
        }

        /**
         * Missing fields become 0 or empty strings, as with optInt and optString without
         * fallbacks.
         */
        private static DiscoveryRecDetail.RankItem parseRankItem(JSONObject obj) {
            DiscoveryRecDetail.RankItem rankItem = new DiscoveryRecDetail.RankItem();
            rankItem.rankId = obj.optInt("rankid");
            rankItem.rankType = obj.optInt("ranktype");
            rankItem.rankName = obj.optString("rankname");
            rankItem.intro = obj.optString("intro");
            rankItem.imgUrl = obj.optString("imgurl");
            rankItem.bannerUrl = obj.optString("bannerurl");
            return rankItem;
        }

        private static DiscoveryRecDetail.LinkItem parseLinkItem(JSONObject obj) {
            DiscoveryRecDetail.LinkItem linkItem = new DiscoveryRecDetail.LinkItem();
            linkItem.innerUrl = obj.optString("innerurl");
            linkItem.title = obj.optString("title");
            return linkItem;
        }

        private static DiscoveryRecDetail.FmItem parseFmItem(JSONObject obj) {
            DiscoveryRecDetail.FmItem fmItem = new DiscoveryRecDetail.FmItem();
            fmItem.fmId = obj.optInt("fmid");
            fmItem.fmType = obj.optInt("fmtype");
            fmItem.imgUrl = obj.optString("imgurl");
            fmItem.fmName = obj.optString("fmname");
            return fmItem;
        }

        private static DiscoveryRecDetail.MvItem parseMvItem(JSONObject obj) {
            DiscoveryRecDetail.MvItem mvItem = new DiscoveryRecDetail.MvItem();
            // "mvhash" is preferred over "hash"; with neither key the hash keeps its default
            // value.
            if (obj.has("mvhash"))
                mvItem.hash = obj.optString("mvhash");
            else if (obj.has("hash"))
                mvItem.hash = obj.optString("hash");

            mvItem.target = obj.optInt("target");
            mvItem.mvId = obj.optInt("mvid");
            mvItem.name = obj.optString("name");
            mvItem.img = obj.optString("img");
            mvItem.remark = obj.optString("remark");
            mvItem.singer = obj.optString("singer");
            mvItem.desc = obj.optString("desc");
            return mvItem;
        }

        /**
         * Every song is marked with source "3"; sourcePath is the category path built by the
         * caller, or "" from operations.
         */
        private static DiscoveryRecDetail.SongItem2 parseSongItem(JSONObject obj, String categoryName) {
            DiscoveryRecDetail.SongItem2 songItem = new DiscoveryRecDetail.SongItem2();
            songItem.sourcePath = categoryName;
            songItem.source = "3";

            songItem.intro = obj.optString("intro", "");
            songItem.songName = obj.optString("songname", "");
            songItem.singerImgUrl = obj.optString("singerimgurl", "");
            songItem.singerName = obj.optString("singername", "");
            songItem.fileName = obj.optString("filename", "");
            songItem.fileSize = obj.optInt("filesize", 0);
            songItem.hash = obj.optString("hash", "");
            songItem.bitrate = obj.optInt("bitrate", 0);
            songItem.extName = obj.optString("extname", "");
            songItem.duration = obj.optInt("duration", 0);
            songItem.mvHash = obj.optString("mvhash", "");
            songItem.m4aFileSize = obj.optInt("m4afilesize", 0);
            songItem.hash320 = obj.optString("320hash", "");
            songItem.fileSize320 = obj.optInt("320filesize", 0);
            songItem.sqHash = obj.optString("sqhash", "");
            songItem.sqFileSize = obj.optInt("sqfilesize", 0);
            songItem.feeType = obj.optInt("feetype", -1);
            songItem.addTime = obj.optString("addtime", "");
            songItem.isFirst = obj.optInt("isfirst", 0) == 1;

            try {
                // Privileges are set only when all three keys are integers; if any one is missing,
                // none are set and the catch just logs. Both log calls here run without the
                // isDebug check.
                songItem.setPrivileges(obj.getInt("privilege"), obj.getInt("320privilege"), obj.getInt("sqprivilege"));
                DebugLog.e("privdebug", "privilege:" + obj.getInt("privilege") + "320privilege:" + obj.getInt("320privilege") + "sqprivilege:" + obj.getInt("sqprivilege"));
            } catch (Exception e) {
                DebugLog.e("privdebug", "privilege:" + RecDetailLoader.class.getName());
            }
            return songItem;
        }

        /**
         * Reads the "cate", "des" and "public_time" keys into fields with longer names; missing
         * values become 0 or "".
         */
        private static DiscoveryRecDetail.VideoItem parseVideoItem(JSONObject obj) {
            DiscoveryRecDetail.VideoItem videoItem = new DiscoveryRecDetail.VideoItem();
            videoItem.vid = obj.optInt("vid");
            videoItem.category = obj.optString("cate");
            videoItem.title = obj.optString("title");
            videoItem.desc = obj.optString("des");
            videoItem.publicTime = obj.optString("public_time");
            videoItem.mobileBanner = obj.optString("mobile_banner");
            videoItem.desc = obj.optString("des");
            videoItem.hotNum = obj.optInt("hot_num");
            return videoItem;
        }

        private static DiscoveryRecDetail.SingerItem parseSingerItem(JSONObject obj) {
            DiscoveryRecDetail.SingerItem singerItem = new DiscoveryRecDetail.SingerItem();
            singerItem.singerId = obj.optInt("singerid");
            singerItem.singerName = obj.optString("singername");
            singerItem.songCount = obj.optInt("songcount");
            singerItem.albumCount = obj.optInt("albumcount");
            singerItem.mvCount = obj.optInt("mvcount");
            singerItem.imgUrl = obj.optString("imgurl");
            return singerItem;
        }

        private static DiscoveryRecDetail.TagItem parseTagItem(JSONObject obj) {
            DiscoveryRecDetail.TagItem tagItem = new DiscoveryRecDetail.TagItem();
            tagItem.id = obj.optInt("id");
            tagItem.name = obj.optString("name");
            tagItem.imgUrl = obj.optString("imgurl");
            tagItem.bannerUrl = obj.optString("bannerurl");
            tagItem.songTagId = obj.optInt("song_tag_id");
            tagItem.specialTagId = obj.optInt("special_tag_id");
            tagItem.albumTagId = obj.optInt("album_tag_id");
            tagItem.tagType = obj.optInt("tag_type");
            tagItem.parentId = obj.optInt("parent_id");
            return tagItem;
        }

        /**
         * Always sets the base fields, then attaches one typed sub-item chosen by "type" from 1 to
         * 10; other types get none. A JSONException from getJSONObject would end the whole
         * parseRecDetail with false.
         */
        private static DiscoveryRecDetail.OperationItem parseOperationItem(JSONObject obj, int index) throws JSONException {
            DiscoveryRecDetail.OperationItem operationItem = new DiscoveryRecDetail.OperationItem();
            operationItem.id = obj.optInt("id", -1);
            operationItem.title = obj.optString("title");
            operationItem.description = obj.optString("description");
            operationItem.imgUrl = obj.optString("imgurl");
            operationItem.online = obj.optInt("online");
            operationItem.type = obj.optInt("type");

            if (!obj.isNull("extra")) {
                JSONObject extra = obj.getJSONObject("extra");
                if (operationItem.type == 1) {
                    operationItem.special = parseSpecialItem(extra, false, index, null);
                } else if (operationItem.type == 2) {
                    operationItem.album = parseAlbumItem(extra);
                } else if (operationItem.type == 3) {
                    operationItem.rank = parseRankItem(extra);
                } else if (operationItem.type == 4) {
                    operationItem.link = parseLinkItem(extra);
                    // A link without its own title takes the operation's title. For example,
                    // operation title "Charts" with an empty link title gives link title "Charts".
                    if (TextUtils.isEmpty(operationItem.link.title))
                        operationItem.link.title = operationItem.title;
                } else if (operationItem.type == 5) {
                    operationItem.fm = parseFmItem(extra);
                } else if (operationItem.type == 6) {
                    operationItem.mv = parseMvItem(extra);
                } else if (operationItem.type == 7) {
                    operationItem.song = parseSongItem(extra, "");
                } else if (operationItem.type == 8) {
                    operationItem.video = parseVideoItem(extra);
                } else if (operationItem.type == 9) {
                    operationItem.singer = parseSingerItem(extra);
                } else if (operationItem.type == 10) {
                    operationItem.tag = parseTagItem(extra);
                }
            }

            return operationItem;
        }

        /**
         * Returns null when "extra" is missing or not an object, or when type is not 1, 2, 3, 5 or
         * 10; the caller drops those items.
         */
        @Nullable
        private DiscoveryRecDetail.RecommendItem parseRecommendItem(JSONObject obj, int index) {
            DiscoveryRecDetail.RecommendItem recommendItem = new DiscoveryRecDetail.RecommendItem();
            recommendItem.title = obj.optString("title");
            recommendItem.imgUrl = obj.optString("imgurl");
            recommendItem.type = obj.optInt("type");
            recommendItem.id = obj.optInt("id");
            recommendItem.online = obj.optInt("online");

            JSONObject extra = obj.optJSONObject("extra");
            if (null == extra) {
                return null;
            }

            switch (recommendItem.type) {
                case 1:
                    recommendItem.special = parseSpecialItem(extra, false, index, null);
                    break;
                case 2:
                    recommendItem.album = parseAlbumItem(extra);
                    break;
                case 3:
                    recommendItem.rank = parseRankItem(extra);
                    break;
                case 5:
                    recommendItem.fm = parseFmItem(extra);
                    break;
                case 10:
                    recommendItem.tag = parseTagItem(extra);
                    break;
                default:
                    return null;
            }

            return recommendItem;
        }

        /**
         * Parses a group of specials. Each inner special is marked custom and given the group's
         * title as its category name.
         */
        private DiscoveryRecDetail.CustomSpecial parseCustomSpecial(JSONObject obj) {
            DiscoveryRecDetail.CustomSpecial customSpecial = new DiscoveryRecDetail.CustomSpecial();
            customSpecial.id = obj.optInt("id");
            customSpecial.title = obj.optString("title");
            customSpecial.icon = obj.optString("icon");

            JSONArray specialList = obj.optJSONArray("special");
            // specials stays null when the group has no "special" array or it is empty; inner
            // items without "slid" are skipped, and positions are raw indexes.
            if (specialList != null && specialList.length() > 0) {
                int countCustom = specialList.length();
                customSpecial.specials = new ArrayList<DiscoveryRecDetail.SpecialItem>(
                        countCustom);
                for (int i = 0; i < countCustom; i++) {
                    JSONObject item = specialList.optJSONObject(i);
                    if (null != item && item.has("slid")) {
                        customSpecial.specials.add(parseSpecialItem(item,
                                true, i, customSpecial.title));
                    }
                }
            }

            return customSpecial;
        }
    }

}
