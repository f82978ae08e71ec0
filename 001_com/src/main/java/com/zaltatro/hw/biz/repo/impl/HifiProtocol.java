/*
 * Fetches hi-fi albums by tag, a singer's albums, a collection's songs and an artist's songs from
 * the server, and turns the JSON replies into app entities. Each request method puts query
 * parameters in a Hashtable and wraps them in a HifiBaseRequest of a given type. It runs that
 * request through RequestExecutor2 into a LoginResponse and parses body only when status is 1.
 * getCollectionSongs stores the collection name, cover and id in static fields, and
 * hifiSongToKGSong reads them for every song it converts, so each conversion reflects the latest
 * collection call. The album-by-tag path updates the shared albumTotal and clears
 * ViperRecommRepo.dataAvailable on failure.
 */
package com.zaltatro.hw.biz.repo.impl;

import com.zaltatro.framework.musicfees.entity.MusicTransParamEnenty;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.SingerInfo;
import com.zaltatro.android.common.utils.SongTitleParser;
import com.zaltatro.android.netmusic.bills.classfication.protocol.AlbumSongListProtocol;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.common.entity.SongNameInfo;
import com.zaltatro.framework.musicfees.privilege.MusicTransParamUtils;
import com.zaltatro.framework.netmusic.bills.entity.SingerAlbum;
import com.zaltatro.framework.netmusic.bills.singer.BillsInfo;
import com.zaltatro.framework.scan.ScanUtil;
import com.zaltatro.hw.biz.repo.entity.HifiAlbum;
import com.zaltatro.hw.biz.repo.entity.HifiSong;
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
 * Viper 协议
 */
public class HifiProtocol {

    /**
     * A single Gson instance is shared by every static parse path; it maps each song element's
     * JSON text onto a HifiSong.
     */
    private static Gson gson = new Gson();

    /**
     * Holds the total from the latest successful getHifiAlbumsByTag reply. It starts at 20 and
     * each call overwrites it, so readers see the value from whichever call finished last.
     */
    public static int albumTotal = 20;


    public static int defaultSortType = 21;
    /**
     * 每页数量
     */
    public static int defaultPageSize = 20;

    public static int defaultQuality = 4;

    /**
     * 根据标签 Id 获取 Hifi 专辑
     */

    public static List<HifiAlbum> getHifiAlbumsByTagId(int typeId, String quality, int sortType, int page,
                                                       int pageSize, CancellableRequest.RequestListener listener, long requestId) throws ConnectTimeoutException {
        // The numeric type id is sent as the tag string, e.g. 7 becomes "7"; all requesting and
        // parsing happens in getHifiAlbumsByTag.
        return getHifiAlbumsByTag(String.valueOf(typeId), quality, sortType, page, pageSize, listener, requestId);
    }


    /**
     * 根据标签获取 Hifi 专辑列表
     */
    public static List<HifiAlbum> getHifiAlbumsByTag(String tag, String quality, int sortType, int page, int pageSize,
                                                     CancellableRequest.RequestListener listener, long requestId) throws ConnectTimeoutException {
        // This list is returned in every non-throwing case, so callers get an empty list, or the
        // albums parsed before an error, rather than null.
        List<HifiAlbum> hifiAlbums = new ArrayList<>();
        Log.d("hifi_dev", "getHifiAlbumByTag : tag:" + tag + "quality:" + quality + "sort:" + sortType + "page:" + page);
        // These puts sit outside the try block: a null quality or tag makes Hashtable.put throw
        // NullPointerException to the caller before any request is built.
        Hashtable<String, Object> t = new Hashtable<>();
        t.put("quality_x", quality);
        t.put("tag_x", tag);
        t.put("sort", sortType);
        t.put("page", page);
        t.put("pagesize", pageSize);
        HifiBaseRequest tempRequest = new HifiBaseRequest(HifiBaseRequest.TYPE_3, t);
        // The request id and the listener callback hand the caller the request object before it is
        // executed below.
        tempRequest.setRequestId(requestId);
        if (null != listener) {
            listener.onRequest(tempRequest);
        }

        Log.d("hifi_dev", "url:" + tempRequest.getUrl());
        ResponseCallback responseCallback = new LoginResponse();
        try {
            RequestExecutor2.create().request(tempRequest, responseCallback);
            // body and status are read from the LoginResponse only after both request and
            // getResponseData have run on it.
            responseCallback.getResponseData(null);
            Log.d("hifi_dev", "getResponseData");
            String result = ((LoginResponse) responseCallback).body;

            if (((LoginResponse) responseCallback).status == 1) {
                JSONObject resultStringObj = new JSONObject(result);
                // total is read with getInt, so a reply without it throws JSONException into the
                // generic catch. The method then returns an empty list with dataAvailable cleared.
                albumTotal = resultStringObj.getInt("total");


                if (resultStringObj.has("data")) {
                    String resultString = resultStringObj.getString("data");
                    if (!TextUtils.isEmpty(resultString)) {
                        JSONArray categoryListJsonArray = new JSONArray(resultString);
                        if (categoryListJsonArray.length() > 0) {
                            for (int i = 0; i < categoryListJsonArray.length(); ++i) {
                                // Each element is read as a string and parsed again as an object.
                                // A missing required key in parseHifiAlbum throws and ends the
                                // loop, keeping only the albums added before it.
                                String hifiAlbumString = categoryListJsonArray.getString(i);
                                JSONObject hifiAlbumJsonObject = new JSONObject(hifiAlbumString);
                                hifiAlbums.add(parseHifiAlbum(hifiAlbumJsonObject));
                            }
                        }
                    }
                }
            } else {
                // A status other than 1 leaves the list empty and marks the recommendation data
                // unavailable.
                ViperRecommRepo.dataAvailable = false;
            }
        } catch (ConnectTimeoutException _e) {
            DebugLog.log("D1HifiProtocolEnv", "网络请求超时");
            ViperRecommRepo.dataAvailable = false;
            _e.printStackTrace();
            // Connect timeouts are rethrown after the flag is cleared; every other exception is
            // swallowed here and the method returns an empty or partial list.
            throw _e;
        } catch (Exception e) {
            ViperRecommRepo.dataAvailable = false;
            e.printStackTrace();
        }
        DebugLog.log("hifi-album", "D1HifiProtocolEnv.getOtherHifiAlbum--size--" + hifiAlbums.size());
        return hifiAlbums;
    }

    /**
     * Builds one HifiAlbum from one element. album_name, sizable_cover, album_id, publish_date,
     * intro, heat, publish_company, type and language_id are required and throw JSONException if
     * absent; authors, privilege and quality are optional.
     */
    private static HifiAlbum parseHifiAlbum(JSONObject hifiAlbumJsonObject) throws JSONException {

        HifiAlbum hifiAlbum = new HifiAlbum();
        hifiAlbum.setAlbum_name(hifiAlbumJsonObject.getString("album_name"));
        hifiAlbum.setCover(hifiAlbumJsonObject.getString("sizable_cover"));
        hifiAlbum.setAlbum_id(hifiAlbumJsonObject.getInt("album_id"));
        hifiAlbum.setPublish_date(hifiAlbumJsonObject.getString("publish_date"));
        hifiAlbum.setIntro(hifiAlbumJsonObject.getString("intro"));
        hifiAlbum.setHeat(hifiAlbumJsonObject.getInt("heat"));
        hifiAlbum.setPublish_company(hifiAlbumJsonObject.getString("publish_company"));
        hifiAlbum.setType(hifiAlbumJsonObject.getString("type"));
        hifiAlbum.setLanguage_id(hifiAlbumJsonObject.getInt("language_id"));

        if (hifiAlbumJsonObject.has("authors")) {
            String authors = hifiAlbumJsonObject.getString("authors");
            // Only array-shaped authors text is parsed, and only its first entry is used. For
            // example, [{"author_name":"A","author_id":9}] gives name A and id 9. Text starting
            // with "{" is skipped, and an empty array makes get(0) throw.
            if (!TextUtils.isEmpty(authors) && !authors.trim().startsWith("{")) {
                JSONArray authorsArray = new JSONArray(authors);
                JSONObject author = new JSONObject(authorsArray.get(0).toString());
                hifiAlbum.setAuthor_name(author.getString("author_name"));
                if (author.has("author_id")) {

                    hifiAlbum.setAuthor_id(author.getInt("author_id"));
                }
            }
        }

        // When no name came from authors, the top-level author_name is used; optString yields an
        // empty string if that key is also missing.
        if (TextUtils.isEmpty(hifiAlbum.getAuthor_name())) {
            hifiAlbum.setAuthor_name(hifiAlbumJsonObject.optString("author_name"));
        }

        // singername and singerid are copied from the author fields, so the two pairs hold the
        // same values after parsing.
        hifiAlbum.setSingername(hifiAlbum.getAuthor_name());
        hifiAlbum.setSingerid(hifiAlbum.getAuthor_id());

        if (hifiAlbumJsonObject.has("privilege")) {
            hifiAlbum.setPrivilege(hifiAlbumJsonObject.getInt("privilege"));
        }
        if (hifiAlbumJsonObject.has("quality")) {
            hifiAlbum.setQuality(hifiAlbumJsonObject.getInt("quality"));
        }

        return hifiAlbum;
    }


    /**
     * Uses defaultPageSize as the page size.
     */
    public static SingerAlbumResult getSingerAlbums(long authorId, int pageNo, int isAlbum, String category) {
        return getSingerAlbumsPage(authorId, pageNo, defaultPageSize, isAlbum, category);
    }

    /**
     * Returns a result object in every case, reporting failure through success, errorCode and
     * message instead of throwing.
     */
    public static SingerAlbumResult getSingerAlbumsPage(long authorId, int pageNo, int pageSize, int isAlbum, String category) {
        DebugLog.log("hifi_dev", "author_id:" + authorId + "type_idx:" + category);
        Hashtable<String, Object> params = new Hashtable<>();
        params.put("author_id", authorId);
        // Quality is sent as the fixed string "4", isAlbum goes out as the sort value and category
        // as type_idx. A null category makes Hashtable.put throw before the try block.
        params.put("quality_x", "4");
        params.put("sort", isAlbum);
        params.put("page", pageNo);
        params.put("pagesize", pageSize);
        params.put("type_idx", category);
        HifiBaseRequest request = new HifiBaseRequest(HifiBaseRequest.TYPE_7, params);
        ResponseCallback responseCallback = new LoginResponse();
        SingerAlbumResult result = new SingerAlbumResult();
        ArrayList<SingerAlbum> arrayList = new ArrayList<>();
        try {
            RequestExecutor2 executor = RequestExecutor2.create();
            // Both timeout values are set to 20000 on this executor before the request runs.
            executor.setTimeout(20000, 20000);
            executor.request(request, responseCallback);
            responseCallback.getResponseData(null);
            String viperSinger = ((LoginResponse) responseCallback).body;
            DebugLog.log("hifi_dev", "viper singer test:" + viperSinger);

            if (((LoginResponse) responseCallback).status == 1) {
                // success is set before any parsing. If total or the data array then fails to
                // parse, the catch below sets it back to false with errorCode -1, and albums keeps
                // whatever was added so far.
                result.success = true;
                result.albums = arrayList;
                JSONObject backobj = new JSONObject(viperSinger);
                result.total = backobj.getInt("total");

                if (backobj.has("data")) {
                    String singerAlbums = backobj.getString("data");

                    if (!TextUtils.isEmpty(singerAlbums)) {

                        JSONArray infoArray = new JSONArray(singerAlbums);
                        if (infoArray.length() > 0) {
                            JSONObject jsonObject;
                            for (int i = 0; i < infoArray.length(); i++) {
                                try {
                                    // Elements that are not JSON objects are skipped instead of
                                    // failing the whole page.
                                    jsonObject = infoArray.getJSONObject(i);
                                } catch (Exception e) {
                                    continue;
                                }
                                SingerAlbum sAlbum = new SingerAlbum();
                                // Every album field is optional here, so a missing key leaves that
                                // SingerAlbum property at its default.
                                if (jsonObject.has("album_id"))
                                    sAlbum.setAlbumId(jsonObject.getLong("album_id"));
                                if (jsonObject.has("album_name"))
                                    sAlbum.setAlbumName(jsonObject.getString("album_name"));
                                if (jsonObject.has("author_name"))
                                    sAlbum.setSingerName(jsonObject.getString("author_name"));
                                if (jsonObject.has("intro"))
                                    sAlbum.setIntro(jsonObject.getString("intro"));
                                if (jsonObject.has("singerid"))
                                    sAlbum.setSingerId(jsonObject.getInt("singerid"));
                                if (jsonObject.has("publish_date"))
                                    sAlbum.setPublishDate(jsonObject.getString("publish_date"));
                                if (jsonObject.has("sizable_cover"))
                                    sAlbum.setCoverUrl(jsonObject.getString("sizable_cover"));
                                if (jsonObject.has("privilege"))
                                    sAlbum.setPrivilege(jsonObject.getInt("privilege"));
                                if (jsonObject.has("songcount"))
                                    sAlbum.songCount = (jsonObject.getInt("songcount"));
                                // is_publish and quality use optInt, which gives 0 when the key is
                                // present but its value is not numeric.
                                if (jsonObject.has("is_publish"))
                                    sAlbum.setIsPublish(jsonObject.optInt("is_publish"));
                                if (jsonObject.has("quality"))
                                    sAlbum.setQuality(jsonObject.optInt("quality"));
                                arrayList.add(sAlbum);
                            }

                        }
                        result.albums = arrayList;
                    }

                }
            } else {
                result.success = false;
                // On a status other than 1, the raw body becomes the message and albums is an
                // empty list.
                result.errorCode = ((LoginResponse) responseCallback).errorCode;
                result.message = ((LoginResponse) responseCallback).body;
                result.albums = arrayList;

            }


        } catch (Exception e) {
            // When the exception comes before the status is read, albums stays null, so callers
            // should check success before using albums.
            result.success = false;
            result.errorCode = -1;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * These three fields carry the current collection's name, cover and id from getCollectionSongs
     * into hifiSongToKGSong. currentCollectionId is -1 until the first collection call.
     */
    private static String collectionName;
    private static String collectionCover;
    private static int currentCollectionId = -1;

    /**
     * The statics are updated before the request is sent, so they change even when the request
     * later fails.
     */
    public static BillsInfo getCollectionSongs(int isvideo, int ispurechorus, int platform, int collectionId, String name, String cover) throws ConnectTimeoutException {
        collectionCover = cover;
        collectionName = name;
        currentCollectionId = collectionId;
        Hashtable<String, Object> hashtable = new Hashtable();
        hashtable.put("collection_id", collectionId);
        hashtable.put("show_video", isvideo);
        hashtable.put("show_obbligato", ispurechorus);
        hashtable.put("platform", platform);
        // The collection id, the two show flags and platform are sent as boxed Integers.
        HifiBaseRequest hifiBaseRequest = new HifiBaseRequest(HifiBaseRequest.TYPE_16, hashtable);
        ResponseCallback callback = new LoginResponse();
        BillsInfo billsInfo = new BillsInfo();
        ArrayList<KGSong> mList = new ArrayList();
        try {
            RequestExecutor2.create().request(hifiBaseRequest, callback);
            callback.getResponseData(null);
            String result = ((LoginResponse) callback).body;
            // A status other than 1 is not reported; billsInfo then gets an empty song list and no
            // total.
            if (((LoginResponse) callback).status == 1) {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.has("total")) {
                    billsInfo.setTotal(jsonObject.getInt("total"));
                }
                if (jsonObject.has("data")) {
                    String str = jsonObject.getString("data");
                    if (!TextUtils.isEmpty(str)) {
                        JSONArray jsonArray = new JSONArray(str);
                        if (jsonArray.length() > 0) {
                            JSONObject tempJsonObject;
                            HifiSong hifiSong;
                            KGSong kgSong;
                            for (int i = 0; i < jsonArray.length(); i++) {
                                tempJsonObject = jsonArray.getJSONObject(i);
                                // Only elements with audio_name become songs and the others are
                                // dropped, so the song count can be lower than total.
                                if (tempJsonObject != null && tempJsonObject.has("audio_name")) {
                                    // The same element is used twice: Gson fills a HifiSong from
                                    // its text, then applyTransParam reads the JSONObject form
                                    // onto that same HifiSong.
                                    hifiSong = gson.fromJson(jsonArray.getString(i), HifiSong.class);
                                    if (hifiSong != null) {
                                        hifiSong.setSongSheetID(collectionId);
                                    }

                                    MusicTransParamUtils.applyTransParam(tempJsonObject, hifiSong);
                                    kgSong = hifiSongToKGSong(hifiSong);
                                    mList.add(kgSong);
                                }

                            }
                        }

                    }

                }
            }
            // setSongs runs only when no exception occurred. A JSON error leaves billsInfo without
            // songs, though any total already set stays.
            billsInfo.setSongs(mList);
        } catch (ConnectTimeoutException e) {
            e.printStackTrace();
            // Connect timeouts reach the caller; every other exception is printed and an
            // incomplete BillsInfo is returned.
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return billsInfo;
    }

    public static BillsInfo getAlbumDetailSongs(int sheetId, String listName, int sheetUserId, String source, String sourceFO) throws ConnectTimeoutException {

        // Same lookup with hasSearched set to false.
        return getAlbumDetailSongsWithFlag(sheetId, listName, sheetUserId, source, sourceFO, false);
    }

    static public BillsInfo getAlbumDetailSongsWithFlag(int sheetId, String listName, int sheetUserId, String source, String sourceFO, boolean hasSearched)
            throws ConnectTimeoutException {

        // sheetId, sourceFO and hasSearched are forwarded to fetchAlbumSongs together with the
        // fixed values 50, 1 and "albumDetailFragment".
        BillsInfo billsInfo = AlbumSongListProtocol.fetchAlbumSongs(sheetId, 50, 1, "albumDetailFragment", sourceFO, hasSearched);

        return billsInfo;

    }


    //=======================hifi单曲
    public static KGSong hifiSongToKGSong(HifiSong hifiSong) {
        // The song is built with collectionName, collectionCover and currentCollectionId. A song
        // converted in getAuthorSongsPage therefore carries what the last getCollectionSongs call
        // stored, or null and -1 before any such call.
        KGSong kGSong = new KGSong(collectionName);
        kGSong.setCoverUrl(collectionCover);
        kGSong.setSongSheetId(currentCollectionId);
        // The title is built as "author - audio" and passed through toFileName; parseBracketTitle
        // then splits it back into singer and song name. For example, author "A" and audio "B"
        // give "A - B".
        String fileName = StringUtils.toFileName(hifiSong.getAuthor_name() + " - " + hifiSong.getAudio_name());
        SongNameInfo songNameInfo = SongTitleParser.parseBracketTitle(fileName);

        //fileName hifi原始格式是 歌手 - 歌曲名
        kGSong.setSingerName(songNameInfo.getSingerName());
        kGSong.setSongName(songNameInfo.getSongName());
        kGSong.setAudioName(hifiSong.getAudio_name());
        kGSong.setFileSize(hifiSong.getFilesize());
        kGSong.setHash(hifiSong.getHash());
        kGSong.setHash128(hifiSong.getHash_128());
        kGSong.setSourceType(300);
        kGSong.setBitrate(hifiSong.getBitrate());
        kGSong.setExtName(hifiSong.getExtname());
        kGSong.setDuration(hifiSong.getTimelength());
        kGSong.setSongType(1);
        kGSong.setHash320(hifiSong.getHash_320());
        kGSong.setFileSize320(hifiSong.getFilesize_320());
        kGSong.setAuthorName(hifiSong.getAuthor_name());
        kGSong.setPrivileges(hifiSong.getPrivilege(), hifiSong.getPrivilege_320(), hifiSong.getPrivilege_flac());
        // The numeric album id is turned into text by concatenation, e.g. 123 becomes "123".
        kGSong.setAlbumIdString(hifiSong.getAlbumID() + "");
        kGSong.setRpType(hifiSong.getRp_type());
        kGSong.setPayType(hifiSong.getPay_type());
        kGSong.setFailProcess(hifiSong.getFail_process());
        kGSong.setDisplayFlag(DisplayUtils.getDisplayFlag());
        kGSong.setAlbumId(hifiSong.getAlbumID());
        kGSong.setAlbumName(hifiSong.getAlbumName());
        kGSong.setAlbumAudioId(hifiSong.getAlbum_audio_id());
        kGSong.setFlacHash(hifiSong.getHash_flac());
        kGSong.setFlacFileSize(hifiSong.getFilesize_flac());
        kGSong.setFlacDuration(hifiSong.getTimelength_flac());
        kGSong.setFlacBitrate(hifiSong.getBitrate_flac());

        kGSong.setHighHash(hifiSong.getHash_high());
        kGSong.setHighFileSize(hifiSong.getFilesize_high());
        kGSong.setHighDuration(hifiSong.getTimelength_high());
        kGSong.setHighBitrate(hifiSong.getBitrate_high());

        kGSong.setSuperHash(hifiSong.getHash_super());
        kGSong.setSuperFileSize(hifiSong.getFilesize_super());
        kGSong.setSuperDuration(hifiSong.getTimelength_super());
        kGSong.setSuperBitrate(hifiSong.getBitrate_super());

        kGSong.setSuperExtName(hifiSong.getExtname_super());


        //音质设置：4 DSD，3 Hi-Res，2 Super，0 Low
        int qualityLevel;


        // The checks run from super to high to FLAC hash, and the first non-empty one wins. A song
        // with no super hash but a high hash gets 3; a song with only a FLAC hash gets 2.
        if (!TextUtils.isEmpty(kGSong.getSuperHash())) {
            qualityLevel = 4;
        } else if (!TextUtils.isEmpty(kGSong.getHighHash())) {
            qualityLevel = 3;
        } else if (!TextUtils.isEmpty(kGSong.getFlacHash())) {
            qualityLevel = 2;
        } else {
            qualityLevel = 0;
        }

        kGSong.setQuality(qualityLevel);


        // && binds tighter than ||. Status 5 is set when cid is -1 and the fee type is 0, or when
        // the song's app id (non-zero) equals the configured listen app id. getFeeType is read
        // from kGSong after all the setters above.
        MusicTransParamEnenty transParam = hifiSong.getMusicTransParamEnenty();
        // Example: with cid 5, appIds 1234 and the config value "1234", the right-hand side alone
        // sets status 5. appIds 0 can never match.
        if (hifiSong.getCid() == -1 && kGSong.getFeeType() == 0 || (transParam != null && transParam.getAppIds() != 0 && String.valueOf(transParam.getAppIds()).equals(ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamAppid)))){
            kGSong.setFeeStatus(5);
        }
        // setSongSheetId here sets the HifiSong's own sheet id in place of currentCollectionId. Of
        // the two setCollectionId calls, the later one decides the final collection id.
        kGSong.setCollectionId(hifiSong.getSongSheetID());
        kGSong.setSongSheetId(hifiSong.getSongSheetID());
        kGSong.setCollectionId(hifiSong.getGlobalCollectionId());
        kGSong.setMusicTransParamEnenty(hifiSong.getMusicTransParamEnenty());
        List<HifiSong.HifiAuthor> authors = hifiSong.getAuthors();

        // One SingerInfo is built per author, in list order; a null or empty authors list leaves
        // the singer infos unset.
        if (authors != null && authors.size() > 0) {
            int length = authors.size();
            SingerInfo[] singerInfos = new SingerInfo[length];
            for (int i = 0; i < length; i++) {
                SingerInfo singerInfo = new SingerInfo();
                singerInfo.setId(authors.get(i).getAuthor_id());
                singerInfo.setName(authors.get(i).getAuthor_name());
                DebugLog.log("toSingerDetail===" + authors.get(i).getAuthor_id() + "," + authors.get(i).getAuthor_name());
                singerInfos[i] = singerInfo;
            }
            kGSong.setSingerInfos(singerInfos);
        }
        return kGSong;
    }

    // ===================分割线=================================

    public static HifiSongResult getAuthorSongs(long authorId, int page, int sortType) {
        // Uses defaultPageSize as the page size.
        return getAuthorSongsPage(authorId, page, defaultPageSize, sortType);
    }

    /**
     * 获取艺人下的Hifi歌曲
     */
    public static HifiSongResult getAuthorSongsPage(long authorId, int page, int pageSize, int sortType) {
        Hashtable<String, Object> hashtable = new Hashtable<>();
        hashtable.put("author_id", authorId);
        hashtable.put("page", page);
        hashtable.put("sort", sortType);
        hashtable.put("pagesize", pageSize);
        // The request carries author_id, page, sort and pagesize, and runs with both timeout
        // values set to 20000.
        HifiBaseRequest tempRequest = new HifiBaseRequest(HifiBaseRequest.TYPE_6, hashtable);

        ResponseCallback responseCallback = new LoginResponse();
        HifiSongResult result = new HifiSongResult();
        ArrayList<KGSong> arrayList = new ArrayList<>();
        try {
            RequestExecutor2 executor = RequestExecutor2.create();
            executor.setTimeout(20000, 20000);
            executor.request(tempRequest, responseCallback);
            responseCallback.getResponseData(null);
            String hifiSongsString = ((LoginResponse) responseCallback).body;
            if (((LoginResponse) responseCallback).status == 1) {
                result.success = true;
                result.songs = arrayList;

                JSONObject getHifiSongsObj = new JSONObject(hifiSongsString);
                // total uses optInt here, so a missing total gives 0 instead of failing the parse.
                result.total = getHifiSongsObj.optInt("total");
                if (getHifiSongsObj.has("data")) {

                    String hifiSongs = getHifiSongsObj.getString("data");
                    if (!TextUtils.isEmpty(hifiSongs)) {
                        JSONArray hifiSongsArray = new JSONArray(hifiSongs);
                        if (hifiSongsArray.length() > 0) {
                            KGSong kGSong;
                            HifiSong tempHifiSong;

                            for (int i = 0; i < hifiSongsArray.length(); i++) {
                                // A non-object element makes getJSONObject throw and ends the
                                // loop. success then becomes false while songs keeps the songs
                                // added before it.
                                tempHifiSong = gson.fromJson(hifiSongsArray.getString(i), HifiSong.class);
                                MusicTransParamUtils.applyTransParam(hifiSongsArray.getJSONObject(i), tempHifiSong);
                                // The conversion also picks up the static collection name, cover
                                // and id.
                                kGSong = hifiSongToKGSong(tempHifiSong);
                                // After conversion, each of the four bitrates is replaced by the
                                // value from the matching getOriginal getter on the same KGSong.
                                kGSong.setBitrate(kGSong.getOriginalBitrate());
                                kGSong.setFlacBitrate(kGSong.getOriginalFlacBitrate());
                                kGSong.setHighBitrate(kGSong.getOriginalHighBitrate());
                                kGSong.setSuperBitrate(kGSong.getOriginalSuperBitrate());
                                arrayList.add(kGSong);
                            }
                            result.songs = arrayList;
                            // Runs only when the data array holds at least one element.
                            ScanUtil.addSongsToList(result.songs, false);
                        }
                    }
                }
            } else {
                result.success = false;
                result.message = ((LoginResponse) responseCallback).body;
                result.errorCode = ((LoginResponse) responseCallback).errorCode;
                result.songs = arrayList;

            }
        } catch (Exception e) {
            // On an exception, songs is null if it happened before the status check, or else holds
            // the songs parsed so far; errorCode and message stay unset.
            e.printStackTrace();
            result.success = false;
        }
        return result;
    }


    /**
     * Outcome of an artist-song request. success is false by default; errorCode and message are
     * filled only for a status other than 1, and total comes from the reply.
     */
    public static class HifiSongResult {
        public boolean success = false;
        public int errorCode;
        public String message;
        public int total;
        public ArrayList<KGSong> songs;

    }

    /**
     * Outcome of a singer-album request. errorCode is -1 after an exception and the server's code
     * after a status other than 1.
     */
    public static class SingerAlbumResult {
        public boolean success = false;
        public int errorCode;
        public String message;
        public int total;
        public ArrayList<SingerAlbum> albums;
    }


}
