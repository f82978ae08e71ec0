/*
 * Fetches album lists and Hi-Res bill packages from the network and turns their JSON replies into
 * HifiAlbum and HiResBill entities. Each query builds a parameter table, runs it synchronously
 * through RequestExecutor2, reads the reply from its callback object, and parses the reply only
 * when its status is 1. queryHiResBills works in two steps. It parses the bills first, then asks
 * SpecialListSongsProtocol for the songs of all of them in one call and attaches each song list to
 * its bill. Queries also write shared static state, hifiAvailable here and
 * HifiProtocol.albumTotal, so the latest completed call decides their values.
 */
package com.zaltatro.hw.biz.repo.impl;

import android.text.TextUtils;

import com.zaltatro.android.mymusic.model.AuthorInfo;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.hw.biz.protocol.SpecialListSongsProtocol;
import com.zaltatro.hw.biz.repo.HifiDataSource;
import com.zaltatro.hw.biz.repo.HifiListSource;
import com.zaltatro.hw.biz.repo.entity.Bill;
import com.zaltatro.hw.biz.repo.entity.HiResBill;
import com.zaltatro.hw.biz.repo.entity.HifiAlbum;
import com.zaltatro.hw.biz.repo.entity.HifiSong;
import com.zaltatro.hw.biz.repo.request.HifiBaseRequest;
import com.zaltatro.hw.biz.repo.request.HiresSongRequest;
import com.zaltatro.hw.biz.repo.response.LoginResponse;
import com.zaltatro.hw.biz.repo.response.StatusDataResponse;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 专辑仓库源
 */

public class HifiAlbumRepository implements HifiListSource {

    /**
     * Set to true by a status-1 reply in queryHiResBills, and to false by any other status or any
     * exception there. Being public and static, one value is shared by every instance.
     */
    public static boolean hifiAvailable = true;

    @Override
    public List<HifiAlbum> queryHifiAlbums(int version, int pagesize, int tagId) throws SocketTimeoutException {
        // The version argument is sent as the page parameter, while the version parameter itself
        // is always sent as 0.
        HiresSongRequest requestParams = new HiresSongRequest();
        StatusDataResponse callback = new StatusDataResponse();
        List<HifiAlbum> list = new ArrayList<>();
        Hashtable<String, Object> hashTable = new Hashtable<String, Object>();
        hashTable.put("version", 0);
        hashTable.put("page", version);
        hashTable.put("pagesize", pagesize);
        hashTable.put("tag_id", tagId);
        requestParams.setParams(hashTable);

        try {
            RequestExecutor2.create().execute(requestParams, callback);
            // The reply is read from the callback's data and status fields after
            // getResponseData(null) has run.
            callback.getResponseData(null);
            // A missing data body returns null rather than an empty list, so callers must handle
            // both results.
            if (callback.data == null) {
                return null;
            }
            if (callback.status == 1) {
                JSONObject jsonArray = new JSONObject(callback.data);
                // The total is written to the shared static HifiProtocol.albumTotal, overwriting
                // any earlier value. If the total is absent, getInt throws, and the generic catch
                // then returns the still-empty list.
                HifiProtocol.albumTotal = jsonArray.getInt("total");
                JSONArray ja = jsonArray.getJSONArray("info");
                if (ja.length() > 0) {
                    for (int i = 0; i < ja.length(); i++) {
                        // Blank entries are skipped; each non-blank entry is read as a string and
                        // reparsed as its own object.
                        String inf = ja.optString(i);
                        if (TextUtils.isEmpty(inf)) {
                            continue;
                        }
                        JSONObject obj = new JSONObject(inf);
                        HifiAlbum album = new HifiAlbum();
                        album.setAlbum_id(obj.optInt("albumid"));
                        album.setAlbum_name(obj.optString("albumname"));
                        String publishDate = obj.optString("publishtime");
                        // 截掉末尾8个字符
                        if (!TextUtils.isEmpty(publishDate) && publishDate.endsWith("")) {
                            // Drops the last eight characters, so a 19-character value keeps its
                            // first 11. A value shorter than eight characters makes substring
                            // throw, and the generic catch then returns only the albums parsed
                            // before it.
                            publishDate = publishDate.substring(0,
                                    publishDate.length() - 8);
                        }
                        album.setPublish_date(publishDate);
                        album.setSingerid(obj.optInt("singerid"));
                        album.setSingername(obj.optString("singername"));
                        album.setIntro(obj.optString("intro"));
                        album.setCover(obj.optString(""));
                        album.setPrivilege(obj.optInt("privilege"));
                        album.setLanguage_id(obj.optInt("language_id"));
                        album.setType(obj.optString("type"));
                        album.setQuality(obj.optInt("quality"));
                        // The album's single singer is also wrapped as a one-element author list.
                        List<AuthorInfo> authors = new ArrayList<AuthorInfo>();
                        AuthorInfo info = new AuthorInfo(album.getSingerid(),
                                album.getSingername());
                        authors.add(info);
                        album.setAuthors(authors);
                        album.setTitle(obj.optString("title"));
                        album.setFromTime(obj.optString("from_time"));
                        // Duplicates, as judged by HifiAlbum.equals, are kept out of the result.
                        if (!list.contains(album)) {
                            list.add(album);
                        }
                    }
                }
            }
        } catch (SocketTimeoutException e) {
            // A socket timeout is printed and rethrown so callers can tell it apart from other
            // failures. Every other exception is swallowed, and the albums parsed so far are
            // returned.
            e.printStackTrace();
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 获取hifi专辑
     * @param page 页数
     * @param pagesize 页大小
     * @param randomSize 随机抽取的数量
     */
    @Override
    public List<HifiAlbum> queryHifiAlbumsByType(int page, int pagesize, int type, int randomSize)
            throws ConnectTimeoutException {
        // 歌单tagid 默认是空值
        List<HifiAlbum> albums = HifiProtocol.getHifiAlbumsByTagId(type, "", 2, page, pagesize,
                null, 0);

        // Only lists longer than randomSize are sampled. Shorter or equal lists, and a null
        // result, are returned as they are, so the result can hold fewer than randomSize albums.
        if (null != albums && albums.size() > randomSize) {
            return pickRandomAlbums(albums, randomSize);
        }
        return albums;
    }

    /**
     * 获取Hi-Res套餐数据
     */
    @Override
    public List<HiResBill> queryHiResBills(HifiDataSource dataSource, int page, int pagesize, long requestId) {
        Hashtable<String, Object> params;
        params = new Hashtable<String, Object>();
        // Fixed filter values for this request; only page and pagesize come from the caller.
        params.put("show_tag", 1);
        params.put("quality_x", "1");
        params.put("tag_x", "51");
        params.put("sort", 1);

        params.put("page", page);
        params.put("pagesize", pagesize);

        // Uses the same TYPE_11 request kind as HifiBillRepository.queryBillsDetailed, but with
        // the request id fixed at 1.
        HifiBaseRequest request = new HifiBaseRequest(HifiBaseRequest.TYPE_11, params);
        request.setRequestId(1);
        ResponseCallback callback = new LoginResponse();

        List<HiResBill> resSongs = new ArrayList<HiResBill>();
        try {
            RequestExecutor2.create().execute(request, callback);
            callback.getResponseData(null);
            String result = ((LoginResponse) callback).body;

            // Status 1 marks the Hi-Res source as available even if the data field turns out to be
            // empty, in which case an empty list is returned.
            if (((LoginResponse) callback).status == 1) {
                // 状态为1时标记为可用
                hifiAvailable = true;
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.has("data")) {
                    String tmp = jsonObject.getString("data");
                    if (!TextUtils.isEmpty(tmp)) {
                        JSONArray tmpArr1 = new JSONArray(tmp);
                        if (tmpArr1.length() > 0) {
                            // 拼接歌单id, 用于后续请求歌单歌曲
                            StringBuilder stringBuilder = new StringBuilder();
                            HiResBill hiResBill;
                            Bill aBill;
                            for (int j = 0; j < tmpArr1.length(); j++) {
                                String tmpStr = tmpArr1.getString(j);
                                // A bill missing a required field makes parseBill throw. The catch
                                // below then marks the source unavailable and returns the bills
                                // added so far, before any songs are fetched.
                                aBill = parseBill(new JSONObject(tmpStr));
                                // Joins the collection ids with commas and no trailing comma, so
                                // ids 11, 22 and 33 give "11,22,33". One follow-up request can
                                // then fetch the songs for every bill.
                                if (j == tmpArr1.length() - 1) {
                                    stringBuilder.append(aBill.getCollectionId());
                                } else {
                                    stringBuilder.append(aBill.getCollectionId()).append(",");
                                }
                                hiResBill = new HiResBill();
                                hiResBill.setBill(aBill);
                                resSongs.add(hiResBill);
                            }
                            if (resSongs.size() > 0) {
                                // The returned map is keyed by collection id as a string, so each
                                // bill's int id is converted with String.valueOf before comparing.
                                Map<String, List<HifiSong>> textBillID2Songs = new SpecialListSongsProtocol().fetch(stringBuilder.toString(), "Hi-Res");
                                for (HiResBill bill : resSongs) {// 获取所有套餐下的歌曲
                                    boolean containsSongsInBill = false;
                                    for (Map.Entry<String, List<HifiSong>> songsInBill : textBillID2Songs.entrySet()) {
                                        if (String.valueOf(bill.getBill().getCollectionId()).equals(songsInBill.getKey())) {
                                            bill.setHifiSongs(songsInBill.getValue());
                                            containsSongsInBill = true;
                                            break;
                                        }
                                    }
                                    // Ensures each bill reached here ends with a non-null song
                                    // list: a bill with no matching key, or with a null or empty
                                    // list, gets a fresh empty list.
                                    if (!containsSongsInBill || bill.getHifiSongs() == null || bill.getHifiSongs().size() == 0) {
                                        bill.setHifiSongs(new ArrayList<HifiSong>());
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                // 状态非1时标记为不可用
                hifiAvailable = false;
            }
        } catch (ConnectTimeoutException e) {
            // Unlike queryHifiAlbums, a connect timeout is not rethrown. Both failure paths only
            // mark the source unavailable and return the bills gathered so far.
            hifiAvailable = false;
            // 做异常时打印一手.
            e.printStackTrace();
        } catch (Exception e) {
            hifiAvailable = false;
            // 做异常时打印一手.
            e.printStackTrace();
        }
        return resSongs;
    }

    /**
     * 随机抽取专辑
     */
    private List<HifiAlbum> pickRandomAlbums(List<HifiAlbum> albums, int resultSize) {
        List<HifiAlbum> albums4Show = new ArrayList<HifiAlbum>();
        Random rand = new Random();
        int size = albums.size();
        Set<Integer> keys = new HashSet<Integer>();
        Set<Integer> triedKeys = new HashSet<Integer>();
        // Draws random indexes until resultSize albums are accepted or every index has been tried
        // at least once; triedKeys bounds the loop even when too few albums qualify. For 10 albums
        // and resultSize 3, it stops after three accepted picks, or returns fewer once all ten
        // indexes have been seen.
        while (keys.size() < resultSize && triedKeys.size() < size) {
            int key = rand.nextInt(size);
            triedKeys.add(key);
            if (!keys.contains(key) && key < size) {
                // 如果版权和上架状态都正常, 并且有歌手信息, 证明可以放入
                HifiAlbum tmpAlbum = albums.get(key);
                // Accepts only albums with privilege 0, a non-zero singer id and a non-empty
                // singer name. A rejected index still counts toward triedKeys.
                if (tmpAlbum.getPrivilege() == 0
                        && tmpAlbum.getSingerid() != 0
                        && !TextUtils.isEmpty(tmpAlbum.getSingername())) {
                    keys.add(key);
                    // Albums are added in draw order, so the result is not in the source list's
                    // order.
                    albums4Show.add(albums.get(key));
                }
            }
        }
        return albums4Show;
    }

    /**
     * 解析歌单的json返回
     */
    private Bill parseBill(JSONObject jsonObject) throws JSONException {
        // Fields read with getString or getInt are required and throw JSONException when missing.
        // global_collection_id and user_id use the opt variants and fall back to defaults instead.
        Bill mBill1 = new Bill();
        mBill1.setCollectionName(jsonObject.getString("collection_name"));
        mBill1.setCollectionId(jsonObject.getInt("collection_id"));
        mBill1.setGlobalCollectionId(jsonObject.optString("global_collection_id"));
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
        // Tags are skipped when the field is absent or holds an object rather than an array; both
        // cases leave the tag name and tag id as empty strings.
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
                // Removes the trailing comma, so tags A/1 and B/2 give names "A,B" and ids "1,2".
                // An empty array skips this step and leaves both strings empty.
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

}
