/*
 * Loads bill tags, bills and bill songs from the network and parses their JSON replies into Tag,
 * Bill and HifiSong entities. Each query builds a parameter table, wraps it in a HifiBaseRequest
 * of a given type, runs it synchronously through RequestExecutor2, and parses the LoginResponse
 * body only when its status is 1. Failures are printed, and an empty or partial list is returned,
 * except that queryBillsDetailed rethrows connect timeouts. Tags go through a cache: queryTags
 * serves TagCache while the stored timestamp is under a day old, and otherwise calls fetchTags,
 * which refreshes the timestamp and the cache. queryBillsDetailed also updates the shared static
 * values ViperRecommRepo.dataAvailable and HifiProtocol.albumTotal.
 */
package com.zaltatro.hw.biz.repo.impl;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.permission.PermissionHandler;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.musicfees.privilege.MusicTransParamUtils;
import com.zaltatro.hw.biz.repo.HifiDataSource;
import com.zaltatro.hw.biz.repo.TagCache;
import com.zaltatro.hw.biz.repo.entity.Bill;
import com.zaltatro.hw.biz.repo.entity.HifiSong;
import com.zaltatro.hw.biz.repo.entity.Tag;
import com.zaltatro.hw.biz.repo.request.CancellableRequest;
import com.zaltatro.hw.biz.repo.request.HifiBaseRequest;
import com.zaltatro.hw.biz.repo.response.LoginResponse;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 歌单仓库源
 */

public class HifiBillRepository implements HifiDataSource {
    /**
     * Used only for the storage permission check in fetchTags; the no-argument constructor leaves
     * it null.
     */
    private Context context;

    public HifiBillRepository() {
    }

    public HifiBillRepository(Context cxt) {
        context = cxt;
    }

    /**
     * 获取歌单标签列表
     */
    public List<Tag> fetchTags(String tagType, int maxLevel) {

        List<Tag> tagList = new ArrayList<Tag>();
        // Starts with a placeholder tag with id 0, which is all that a failed or non-1 reply
        // returns. The direct-parse branch appends after this placeholder.
        tagList.add(new Tag("0", ""));

        Hashtable<String, Object> params;
        params = new Hashtable<String, Object>();
        JSONArray datas = new JSONArray();
        JSONObject data = new JSONObject();
        try {
            data.put("tag_type", tagType);
            // The maxLevel argument is sent as the tag_id field of the single data object in the
            // params.
            data.put("tag_id", maxLevel);
            datas.put(data);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        params.put("data", datas);
        final HifiBaseRequest request = new HifiBaseRequest(
                HifiBaseRequest.TYPE_1, params);
        ResponseCallback callback = new LoginResponse();
        try {
            RequestExecutor2.create().execute(request, callback);
            callback.getResponseData(null);
            String result = ((LoginResponse) callback).body;

            if (((LoginResponse) callback).status == 1) {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.has("data")) {
                    String tmp = jsonObject.getString("data");
                    if (!TextUtils.isEmpty(tmp)) {
                        // The timestamp is stored per tagType, as a string of milliseconds, so
                        // that queryTags measures its one-day freshness from this fetch.
                        String curTime = String.valueOf(System.currentTimeMillis());
                        CommonSettingPrefs.getInstance().setBillTagsTimestamp(curTime, tagType);
                        // With storage permission, the raw data string is written to TagCache and
                        // the list is reloaded from it, replacing the placeholder list. Without
                        // it, the reply is parsed straight into the placeholder list and nothing
                        // is cached.
                        if (PermissionHandler.hasStoragePermission(context)) {
                            TagCache.saveTags(tmp, tagType);
                            tagList = TagCache.loadTags(tagType);
                        } else {
                            JSONArray tmpArray = new JSONArray(tmp);
                            parseTags(tmpArray, tagList);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, including a parse error partway through, returns whatever tagList holds
            // at that moment.
            e.printStackTrace();
        }
        return tagList;
    }

    /**
     * @param tagType tag的type
     */
    @Override
    public List<Tag> queryTags(String tagType, int timeOut) {

        List<Tag> tagList = TagCache.loadTags(tagType);

        long curTimestamp, timestamp = 0;

        // A non-numeric stored value makes Long.parseLong throw NumberFormatException, which this
        // method does not catch.
        timestamp = Long.parseLong(CommonSettingPrefs.getInstance()
                .getBillTagsTimestamp(tagType));

        // Refetches when the cache holds fewer than two tags or no fetch time is recorded. The
        // timeOut argument is passed through as fetchTags' maxLevel.
        if (tagList.size() <2 || timestamp == 0) {
            tagList = fetchTags(tagType, timeOut);
        } else {
            curTimestamp = System.currentTimeMillis();
            // One day is 86,400,000 ms, which fits in an int before widening. A timestamp
            // 90,000,000 ms old triggers a refetch, while one 3,600,000 ms old keeps the cached
            // list.
            long delta = 1000*60*60*24; // 一天
            if (curTimestamp - timestamp > delta) {
                tagList = fetchTags(tagType, timeOut);
            }
        }

        return tagList;
    }

    /**
     * Expects an array whose elements are themselves arrays of tag objects. Each object's tag_id
     * and tag_name become a Tag, optional sub-tags are attached, and the tag is then appended, so
     * the output follows the reply's order.
     */
    private void parseTags(JSONArray dataArr, List<Tag> tags) throws JSONException {
        if (dataArr.length() > 0) {
            for (int i = 0; i < dataArr.length(); i++) {
                String namedArray = dataArr.getString(i);
                JSONArray albumNamedArrays = new JSONArray(namedArray);
                for (int j = 0; j < albumNamedArrays.length(); j++) {
                    String eachjson = albumNamedArrays.getString(j);
                    JSONObject jb = new JSONObject(eachjson);
                    String tag_id = jb.getString("tag_id");
                    String tag_name = jb.getString("tag_name");
                    Tag tag = new Tag(tag_id, tag_name);
                    // When the object carries a sub-tag list, addSubTags parses it into this tag
                    // before the tag is added.
                    if (jb.has("")) {
                        String sonTags = jb.getString("");
                        addSubTags(tag, sonTags);
                    }
                    tags.add(tag);
                }
            }
        }
    }

    /**
     * 添加子标签
     */
    private void addSubTags(Tag tag, String exts) throws JSONException {
        // Each sub-tag's tag_id and tag_name are passed to putSonTag. An empty array adds nothing,
        // and a non-array string throws JSONException to the caller.
        JSONArray subLevels = new JSONArray(exts);
        if (subLevels.length() > 0) {
            for (int s = 0; s < subLevels.length(); s++) {
                String eachSubLevel = subLevels.getString(s);
                JSONObject subObj = new JSONObject(eachSubLevel);
                String subTagId = subObj.getString("tag_id");
                String subTag = subObj.getString("tag_name");
                tag.putSonTag(subTagId, subTag);
            }
        }
    }

    /**
     * 调式输出
     */
    private void logDebug(String str, boolean shouldClean) {
        // Writes only when debug logging is enabled and shouldClean is true, tagged with this
        // class's name.
        if (DebugLog.isDebugEnabled() && shouldClean) {
            DebugLog.log(HifiBillRepository.class.getName(), str);
        }
    }

    /**
     * 根据标签获取精选歌单
     * @param tag_x 标签
     * @param quality_x 声音质量
     * @param sort_x 排序方式
     * @param page 页数
     * @param mRequestListener 用于标记高音质请求的监听
     * @param requestId 高音质请求的id
     * @param pageSize 页数据量
     */
    @Override
    public List<Bill> queryBillsDetailed(int show_tag, String tag_x, String quality_x,
                                                int sort_x, int page,
                                                CancellableRequest.RequestListener mRequestListener,
                                                long requestId, int pageSize)
            throws ConnectTimeoutException {

        logDebug("getHifiBillByTag : tag:" + tag_x + "quality:" + quality_x
                + "sort:" + sort_x + "page:" + page, false);

        // Every filter comes from the caller, unlike queryHiResBills, which fixes them.
        Hashtable<String, Object> params = new Hashtable<String, Object>();
        params.put("show_tag", show_tag);
        params.put("quality_x", quality_x);
        params.put("tag_x", tag_x);
        params.put("sort", sort_x);
        params.put("page", page);
        params.put("pagesize", pageSize);

        HifiBaseRequest request = new HifiBaseRequest(HifiBaseRequest.TYPE_11, params);
        // The requestId is attached, and the listener receives the request before it runs, so the
        // caller holds it while it is in flight.
        request.setRequestId(requestId);
        if (mRequestListener != null) {
            mRequestListener.onRequest(request);
        }
        logDebug("getHifiBillsByTag url:" + request.getUrl(), false);
        ResponseCallback callback = new LoginResponse();

        List<Bill> billList = new ArrayList<Bill>();

        try {
            RequestExecutor2.create().execute(request, callback);
            callback.getResponseData(null);
            String result = ((LoginResponse) callback).body;
            if (((LoginResponse) callback).status == 1) {
                // Status 1 marks the shared recommend data as available even when no bills follow.
                ViperRecommRepo.dataAvailable = true;
                JSONObject jsonObject = new JSONObject(result);
                // optInt stores 0 in the shared total when the field is absent.
                HifiProtocol.albumTotal = jsonObject.optInt("total");
                if (jsonObject.has("data")) {
                    String data = jsonObject.getString("data");
                    if (!TextUtils.isEmpty(data)) {
                        JSONArray dataArray = new JSONArray(data);
                        if (dataArray.length() > 0) {
                            for (int i = 0; i < dataArray.length(); i++) {
                                String jsonStr = dataArray.getString(i);
                                JSONObject jsonObj = new JSONObject(jsonStr);
                                // A bill missing a required field throws. The catch then marks the
                                // data unavailable and returns the bills parsed before it.
                                billList.add(parseBill(jsonObj));
                            }
                        }
                    }
                }
            } else {
                // 状态非1时标记为不可用
                ViperRecommRepo.dataAvailable = false;
            }

        } catch (ConnectTimeoutException e) {
            // A connect timeout marks the data unavailable and is rethrown, so the caller sees the
            // timeout instead of an empty list.
            ViperRecommRepo.dataAvailable = false;
            e.printStackTrace();
            throw e;
        } catch (Exception e) {
            // 出异常时标记为不可用
            ViperRecommRepo.dataAvailable = false;
            e.printStackTrace();
        }
        logDebug("D1HifiProtocolEnv.getOtherHifiAlbum--size--" + billList.size(), false);
        return billList;
    }

    /**
     * Same field mapping as HifiAlbumRepository.parseBill: required fields throw when missing, and
     * tags become comma-joined names and ids. An absent or object-valued tags field leaves both
     * tag strings empty.
     */
    private Bill parseBill(JSONObject jsonObject) throws JSONException {
        Bill mBill1 = new Bill();
        mBill1.setCollectionName(jsonObject.getString("collection_name"));
        mBill1.setCollectionId(jsonObject.getInt("collection_id"));
        mBill1.setGlobalCollectionId(jsonObject
                .optString("global_collection_id"));
        mBill1.setIntro(jsonObject.getString("intro"));
        mBill1.setSizableCover(jsonObject.getString("sizable_cover"));
        mBill1.setPublishDate(jsonObject.getString("publish_date"));
        mBill1.setGrade(jsonObject.getInt("grade"));
        mBill1.setHeat(jsonObject.getInt("heat"));
        mBill1.setCollectCount(jsonObject.getInt("collect_count"));
        mBill1.setSoaring(jsonObject.getInt("soaring"));
        mBill1.setUserId(jsonObject.optLong("user_id"));
        mBill1.setUserName(jsonObject.getString("user_name"));
        mBill1.setCloudlistId(jsonObject.getInt("cloudlist_id"));

        StringBuilder tagNames = new StringBuilder();
        StringBuilder tagPkgs = new StringBuilder();
        if (!jsonObject.has("tags")
                || jsonObject.getString("tags").trim().startsWith("{")) {
            // 没有歌单标签==暂无标签
        } else {
            JSONArray tagsArray = new JSONArray(jsonObject.getString("tags"));
            if (tagsArray.length() > 0) {
                for (int j = 0; j < tagsArray.length(); j++) {
                    String tag = tagsArray.getString(j);
                    JSONObject tagObject = new JSONObject(tag);
                    tagNames.append(tagObject.getString("tag_name"));
                    tagNames.append(",");
                    tagPkgs.append(tagObject.getString("tag_id"));
                    tagPkgs.append(",");
                }
                tagNames.deleteCharAt(tagNames.lastIndexOf(","));
                tagPkgs.deleteCharAt(tagPkgs.lastIndexOf(","));
            } else {
                // 没有歌单标签==暂无标签
            }
        }
        mBill1.setTagName(tagNames.toString());
        mBill1.setTagId(tagPkgs.toString());
        return mBill1;
    }

    /**
     * 拉取歌单歌曲
     */
    @Override
    public List<HifiSong> queryHifiSongs(int show_video,
                                                int show_obbligato, int platform, int collection_id) {
        Hashtable<String, Object> params = new Hashtable<String, Object>();
        params.put("collection_id", collection_id);
        params.put("show_video", show_video);
        params.put("show_obbligato", show_obbligato);
        params.put("platform", platform);

        // Sends collection_id together with the video, obbligato and platform flags as a TYPE_12
        // request.
        HifiBaseRequest request = new HifiBaseRequest(HifiBaseRequest.TYPE_12, params);
        ResponseCallback callback = new LoginResponse();

        List<HifiSong> songList = new ArrayList<HifiSong>();
        try {
            RequestExecutor2.create().execute(request, callback);
            callback.getResponseData(null);
            String result = ((LoginResponse) callback).body;
            Gson gson = new Gson();

            if (((LoginResponse) callback).status == 1) {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.has("data")) {
                    String data = jsonObject.getString("data");
                    if (!TextUtils.isEmpty(data)) {
                        JSONArray dataArray = new JSONArray(data);
                        if (dataArray.length() > 0) {
                            for (int i = 0; i < dataArray.length(); i++) {
                                String jsonStr = dataArray.getString(i);
                                // Gson maps each element onto HifiSong, and applyTransParam then
                                // receives the same raw object. The collection id is stamped on
                                // each song so the song can be traced back to its bill.
                                HifiSong hifiSong = gson.fromJson(jsonStr, HifiSong.class);
                                if (hifiSong != null) {
                                    MusicTransParamUtils.applyTransParam(dataArray.getJSONObject(i), hifiSong);
                                    hifiSong.setSongSheetID(collection_id);
                                    songList.add(hifiSong);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // A non-1 status returns an empty list, and any exception returns the songs parsed so
            // far.
            e.printStackTrace();
        }
        logDebug("D1HifiProtocolEnv.getHifiAlbumAudioList--size--" + songList.size(),  false);
        return songList;
    }

    @Override
    public List<Bill> queryBills(int audio_group_id, String hash, int page, int pageSize, boolean hasMore) {

        Hashtable<String, Object> params = new Hashtable<String, Object>();
        JSONArray datas = new JSONArray();
        JSONObject data = new JSONObject();
        try {
            // The query is sent as one data object holding the audio group id, the hash and the
            // paging values.
            data.put("audio_group_id", audio_group_id);
            data.put("hash", hash);
            data.put("page", page);
            data.put("pagesize", pageSize);
            datas.put(data);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        logDebug("getBillByAudio hash:" + hash, false);
        params.put("data", datas);

        HifiBaseRequest request = new HifiBaseRequest(HifiBaseRequest.TYPE_16, params);
        logDebug("getBillByAudio url:" + request.getUrl(), false);

        ResponseCallback callback = new LoginResponse();
        List<Bill> billList = new ArrayList<Bill>();

        try {
            RequestExecutor2.create().execute(request, callback);
            callback.getResponseData(null);
            String result = ((LoginResponse) callback).body;
            logDebug("getBillByAudio result:" + result, false);

            if (((LoginResponse) callback).status == 1) {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.has("data")) {
                    String tmp = jsonObject.getString("data");
                    if (!TextUtils.isEmpty(tmp)) {
                        JSONArray dataArray = new JSONArray(tmp);
                        Bill bill;
                        if (dataArray.length() > 0) {
                            for (int i = 0; i < dataArray.length(); i++) {
                                String jsonStr = dataArray.getString(i);
                                // Each data element is expected to be an array of bills; blank
                                // elements and elements holding an object are skipped.
                                if (!TextUtils.isEmpty(jsonStr) && !jsonStr.trim().startsWith("{")) {
                                    JSONArray billArray = new JSONArray(jsonStr);

                                    if (billArray.length() > 0) {
                                        int cycletimes = billArray.length();
                                        boolean tmpHasMore = false;
                                        // With hasMore set, each inner array is capped at five
                                        // bills, and every kept bill is flagged when more than
                                        // five came. So eight bills give five flagged bills, and
                                        // three give three unflagged ones. Without hasMore, all
                                        // bills are kept and none is flagged.
                                        if (hasMore) {
                                            tmpHasMore = billArray.length() > 5;
                                            cycletimes = cycletimes > 5 ? 5 : cycletimes;
                                        }

                                        for (int j = 0; j < cycletimes; j++) {
                                            JSONObject jsonObj = new JSONObject(billArray.getString(j));
                                            bill = parseSimpleBill(jsonObj);
                                            bill.setHasMore(tmpHasMore);
                                            logDebug("billName:" + bill.getCollectionName(), false);
                                            billList.add(bill);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        logDebug("getBillByAudio--size--" + billList.size(),  false);
        return billList;
    }


    /**
     * A lighter mapping than parseBill: the cover comes from flexible_cover, fields such as grade
     * and the tag ids are not read, and only tag names are joined.
     */
    private Bill parseSimpleBill(JSONObject jsonObj) throws JSONException {
        Bill bill = new Bill();
        bill.setCollectionName(jsonObj.getString("collection_name"));      //bill name
        bill.setCollectionId(jsonObj.getInt("collection_id"));             //bill listid
        bill.setIntro(jsonObj.getString("intro"));                         //bill introduction
        bill.setSizableCover(jsonObj.getString("flexible_cover"));         //bill cover
        bill.setPublishDate(jsonObj.getString("publish_date"));            //bill publish_date
        bill.setHeat(jsonObj.getInt("heat"));                              //bill heat
        bill.setUserId(jsonObj.optLong("user_id"));                        //bill user id
        bill.setUserName(jsonObj.getString("user_name"));                  //bill user name

        StringBuilder tagNames = new StringBuilder();
        if (jsonObj.has("tags") && !jsonObj.getString("tags").trim().startsWith("{")) {
            JSONArray tagArr = new JSONArray(jsonObj.getString("tags"));
            if (tagArr.length() > 0) {
                for (int j = 0; j < tagArr.length(); j++) {
                    String tag = tagArr.getString(j);
                    JSONObject tagObj = new JSONObject(tag);
                    tagNames.append(tagObj.getString("tag_name"));
                    tagNames.append(",");
                }
                // Drops the trailing comma, so names A and B give "A,B". Absent, object-valued or
                // empty tags leave an empty string.
                tagNames.deleteCharAt(tagNames.lastIndexOf(","));
            }
        }
        bill.setTagName(tagNames.toString());          //歌单标签名称
        return bill;
    }

}
