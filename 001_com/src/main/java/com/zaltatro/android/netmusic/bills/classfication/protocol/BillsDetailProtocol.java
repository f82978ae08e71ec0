/*
 * Fetches the song list of a playlist or an album and turns the JSON reply into KGSong objects
 * gathered in a BillsInfo. fetchSpecialDetail hands playlists (type 0) to BillsSongListRequest,
 * passing this protocol along. For albums it runs a GET request through RequestExecutor2, and
 * BillsDetailCallback parses the reply. loadFromCache and parseResponse parse JSON the caller
 * already has, choosing a parser by listType, which also picks the request URL. Every parse
 * appends to one shared songs list and hands that same list to its BillsInfo, and exceptions
 * during parsing become an id of -1 instead of propagating.
 */
package com.zaltatro.android.netmusic.bills.classfication.protocol;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.SingerInfo;
import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.android.common.utils.SongTitleParser;
import com.zaltatro.android.mymusic.playlist.PlaylistUtils;
import com.zaltatro.android.netmusic.bills.special.superior.util.SuperiorCache;
import com.zaltatro.android.netmusic.bills.special.superior.entity.PlaylistParams;
import com.zaltatro.android.netmusic.bills.special.superior.protocol.BillsSongListRequest;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.BaseRequestClient;
import com.zaltatro.common.network.NetworkListener;
import com.zaltatro.common.network.NetworkResponse;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.statistics.StatisticsDispatcher;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.common.entity.SongNameInfo;
import com.zaltatro.framework.musicfees.privilege.MusicTransParamUtils;
import com.zaltatro.framework.netmusic.bills.singer.BillsInfo;
import com.zaltatro.framework.statistics.kpi.FlagTask;
import com.zaltatro.framework.statistics.kpi.SongTimeTask;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An instance carries state across calls: the last listType, specialId and albumId, cachedJson and
 * the songs list, all of which later requests and parses read.
 */
public class BillsDetailProtocol {
    /**
     * Set by fetchSpecialDetail for playlists and stamped on every song parsed afterwards through
     * setSpecialId (and setPlaylistId in parseSpecialResponse); it stays 0 until then.
     */
    private int specialId;
    /**
     * Set by fetchSpecialDetail for albums; parseListResponse uses it as the SuperiorCache key
     * when listType is 1.
     */
    private int albumId;
    /**
     * Created once per instance and only ever appended to; every parser adds its songs here and
     * passes this same list object to info.setSongs, so a second parse on one instance returns the
     * songs of both.
     */
    private ArrayList<KGSong> songs;
    private Context context;
    /**
     * Last response read back from the executor in fetchSpecialDetail; the same object is stored
     * on the returned BillsInfo through setCallback.
     */
    private NetworkResponse request = null;
    /**
     * Read by parseResponse, parseListResponse and BillsDetailRequest.getConfigKey;
     * fetchSpecialDetail overwrites it with its type argument.
     */
    private int listType;// 0: 歌单, 1: 专辑
    /**
     * Non-empty only after loadFromCache; while set, both parsers substitute it for an empty json
     * argument and skip writing to SuperiorCache.
     */
    private String cachedJson;// 缓存响应
    /**
     * Null with the Context constructor; used as the playlist cache key, copied to each parsed
     * song as its global collection id, and sent as global_specialid when non-empty.
     */
    private String globalSpecialId;
    /**
     * Passed as the last argument to each SuperiorCache call.
     */
    private boolean needCache;
    /**
     * When true, both parsers add a fixed sub-folder name to filePath before building each KGSong.
     */
    private boolean aiRecommend;

    /**
     * Source-retained marker annotation with no members; the javadoc of fetchSpecialDetail points
     * at it to describe the accepted type values.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Bills_Type {
    }

    public void setAiRecommend(boolean aiRecommend) {
        this.aiRecommend = aiRecommend;
    }

    /**
     * Leaves globalSpecialId null, so no global_specialid is sent and parsed songs get a null
     * global collection id.
     */
    public BillsDetailProtocol(Context context) {
        super();
        this.context = context;
        songs = new ArrayList<KGSong>();
    }

    /**
     * Leaves context null; the id given here drives the playlist cache key and the
     * global_specialid query parameter.
     */
    public BillsDetailProtocol(String globalSpecialId) {
        super();
        songs = new ArrayList<KGSong>();
        this.globalSpecialId = globalSpecialId;
    }

    /**
     * Needed before parseResponse or loadFromCache when no fetch has set listType; 0 selects the
     * playlist parser when PlaylistUtils allows it, 1 selects the album cache key and URL.
     */
    public void setListType(int type) {
        this.listType = type;
    }

    /**
     * Parses the reply to the album request built in fetchSpecialDetail and reports request
     * timing; it is registered both as the response callback and as the network listener, so the
     * executor feeds it progress events as well as the body. As an inner class it writes into the
     * outer songs list and reads the outer specialId.
     */
    public class BillsDetailCallback extends AbsResponseCallback<BillsInfo> implements NetworkListener {
        /**
         * sourceName and filePath are copied onto every KGSong this callback builds.
         */
        private String sourceName;
        private String filePath;
        /**
         * startTime and endTime bracket the request for the SongTimeTask statistic; endTime stays
         * 0 unless a 200 or 206 status arrives.
         */
        private long startTime;
        private long endTime;

        public BillsDetailCallback(String filePath, String sourceName) {
            this.filePath = filePath;
            this.sourceName = sourceName;
        }

        @Override
        public void setContent(byte[] jsonData) {
            // The base class takes the bytes first; the FlagTask with code 1 is dispatched after
            // every body handed in, whatever its content.
            super.setContent(jsonData);
            StatisticsDispatcher.dispatch(new FlagTask(KGApplication.getContext(), 1));
        }

        @Override
        public void getResponseData(BillsInfo info) {
            // Reads the inherited responseString rather than anything on info; returns with info
            // untouched when info is null or no text arrived.
            if (info == null || TextUtils.isEmpty(responseString)) {
                return;
            }
            // Any JSON error below, including a missing status, data, total or info key, lands in
            // the catch and sets the id to -1, which fetchSpecialDetail turns into an exception.
            try {
                JSONObject dataJson = new JSONObject(responseString);
                String status_des = "status";
                if (dataJson.getString(status_des) == null) {
                    return;
                }
                String status_value = "1";
                // Only a status of "1", compared ignoring case, counts as success; any other value
                // gives info a fresh empty list and leaves its id as it was.
                if (!status_value.equalsIgnoreCase(dataJson.getString(status_des))) {
                    info.setSongs(new ArrayList<KGSong>());
                    return;
                }
                JSONObject data = dataJson.getJSONObject("data");
                // The reply's total is stored as the BillsInfo id, so a successful reply with a
                // non-negative total passes the id >= 0 check in fetchSpecialDetail.
                info.setId(data.getInt("total"));
                String infoKey = "info";
                JSONArray songsArray = data.getJSONArray(infoKey);
                if (songsArray == null) {
                    return;
                }
                int songsArrayCount = songsArray.length();
                long start = System.currentTimeMillis();

                // Entries without a filename key are skipped silently; each kept entry becomes one
                // KGSong.
                for (int i = 0; i < songsArrayCount; i++) {
                    JSONObject obj = songsArray.getJSONObject(i);
                    if (obj != null) {
                        String key = "filename";
                        if (obj.has(key)) {
                            String obtainPath = filePath;
                            KGSong song = new KGSong(obtainPath);
                            song.setSource(sourceName);
                            song.setSpecialId(specialId);

                            // The filename is normalised and then split by SongTitleParser into
                            // the singer and song names set below.
                            SongNameInfo nameInfo = SongTitleParser
                                    .parseBracketTitle(StringUtils.normalizeName(obj.getString(key)));
                            song.setSingerName(nameInfo.getSingerName());
                            song.setTrackName(nameInfo.getSongName());

                            // These getters throw on a missing key, so one absent field aborts the
                            // whole parse through the outer catch and setSongs is never reached
                            // for this reply.
                            song.setSize(obj.getLong("filesize"));
                            song.setHash(obj.getString("hash"));
                            song.setSongType(300);
                            song.setBitrate(obj.getInt("bitrate"));
                            song.setM4aSize(obj.getInt("m4afilesize"));
                            song.setExtName(obj.getString("extname"));
                            // The reply's duration is multiplied by 1000 before storing, so 215
                            // becomes 215000.
                            song.setDuration(obj.getLong("duration") * 1000);
                            song.setSourceType(1);
                            song.setHqHash(obj.getString("320hash"));
                            song.setHqSize(obj.getInt("320filesize"));
                            song.setDisplayName(song.getFullName());
                            song.setTopic(obj.optString("topic"));
                            key = "mvhash";
                            // If mvhash is missing, getString throws before sqhash, sqfilesize and
                            // feetype are read, so all four stay unset together while the song
                            // itself is still kept.
                            try {
                                song.setMvHash(obj.getString(key));
                                song.setSqHash(obj.getString("sqhash"));
                                song.setSqSize((long) obj.getInt("sqfilesize"));
                                song.setFeeType(obj.getInt("feetype"));
                            } catch (Exception e2) {

                            }

                            // All three privilege values must be present; otherwise setPrivileges
                            // is skipped and only a debug log records it.
                            try {
                                song.setPrivileges(obj.getInt("privilege"), obj.getInt("320privilege"),
                                        obj.getInt("sqprivilege"));
                                DebugLog.e("devtwo","privilege:" +  obj.getInt("privilege")
                                        +"320privilege:"+ obj.getInt("320privilege")
                                        +"sqprivilege:"+obj.getInt("sqprivilege"));
                            } catch (Exception e) {
                                if (DebugLog.isDebug) {
                                    DebugLog.e("devtwo", "privilege:" + BillsDetailProtocol.class.getName());
                                }
                            }
                            // The opt getters fall back to the given defaults, so these keys may
                            // be absent without failing the parse; old_cpy defaults to -1, the
                            // others to 0 or an empty string.
                            int hasAccompany = obj.optInt("has_accompany", 0);
                            song.setHasAccompany(hasAccompany);
                            String albumId = obj.optString("album_id");
                            song.setAlbumId(albumId);
                            String rpTypeString = obj.optString("rp_type", "");
                            song.setRpType(rpTypeString);
                            int paytype = obj.optInt("pay_type", 0);
                            song.setPayType(paytype);
                            int failProcess = obj.optInt("fail_process", 0);
                            song.setFailProcess(failProcess);

                            int oldCpy = obj.optInt("old_cpy", -1);
                            song.setOldCopyright(oldCpy);
                            song.setNetworkType(DisplayUtils.getNetworkType());

                            song.setMixSongId(obj.optLong("album_audio_id", 0));

                            // optInt yields 0 for an absent inlist key, so a missing flag marks
                            // the song as not in the list (-1).
                            try {
                                int inList = obj.optInt("inlist");
                                if (inList == 0) {
                                    // 不在列表中
                                    song.setInListState(-1);
                                } else {
                                    song.setInListState(1);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            if (DebugLog.isDebug) {
                                DebugLog.d("devthree log 是否在版权列表中：" + String.valueOf(song.getInListState()));
                            }

                            // Songs are appended to the outer list as they are parsed, so a later
                            // exception leaves the earlier ones in it.
                            songs.add(song);
                        }
                    }
                }

                info.setSongs(songs);

                long end = System.currentTimeMillis();

                if (DebugLog.isDebug) {
                    DebugLog.info("netsong", "数据解析：" + (end - start));
                }
            } catch (Exception e) {
                info.setId(-1);
            }
        }

        @Override
        public void onRequestStart() {
            // Marks the start of the request for the timing statistic.
            startTime = System.currentTimeMillis();
        }

        @Override
        public void onConnectSuccess() {
        }

        @Override
        public void onReadStart() {
        }

        @Override
        public void onResponseCode(int statusCode) {
            // Only 200 and 206 stop the clock; any other status leaves endTime as it was.
            if (statusCode == 200 || statusCode == 206) {
                endTime = System.currentTimeMillis();
            }
        }

        @Override
        public void onRequestEnd() {
            // Without a successful status endTime is 0 and the difference is negative, so nothing
            // is dispatched; with start 1000 and end 1350 a time of 350 is dispatched.
            if ((endTime - startTime) > 0) {
                StatisticsDispatcher.dispatch(new SongTimeTask(KGApplication.getContext(), endTime - startTime));
            }
        }

        @Override
        public void onResponseBody(int state, String s, int statusCode, byte[] jsonBytes) {
            // Dispatches the FlagTask with code 2 for every response body, ignoring its state and
            // content.
            StatisticsDispatcher.dispatch(new FlagTask(KGApplication.getContext(), 2));
        }

    }

    /**
     * Shorthand for fetchSpecialDetail without cover, toast or playlist parameters; type still
     * overwrites listType, so 0 still takes the BillsSongListRequest path.
     */
    public BillsInfo fetchDetail(int type, int id, int count, int index, final String filePath, String sourceName)
            throws Exception {

        return fetchSpecialDetail(type, id, count, index, filePath, sourceName, false, false, null);
    }

    /**
     *
     * @param type          list type  {@link Bills_Type}
     * @param id            歌单或专辑编号
     * @param count         页面大小
     * @param index         页码
     * @param filePath      歌曲来源路径
     * @param sourceName    来源
     * @param hasCover      是否需要包含歌曲封面
     * @param isShowToast   是否展示toast
     * @param params        歌单参数
     * @return
     * @throws Exception
     */
    public BillsInfo fetchSpecialDetail(int type, int id, int count, int index, final String filePath,
                                        String sourceName, boolean hasCover, boolean isShowToast, PlaylistParams params) throws Exception {
        // Kept on the instance because the request's getConfigKey and later parseResponse calls
        // read listType.
        this.listType = type;
        Hashtable<String, Object> table = new Hashtable<String, Object>();

        // Playlists are handed to BillsSongListRequest, which receives this protocol; specialId is
        // recorded first so songs parsed through this instance carry it.
        if (listType == 0) {
            table.put("specialid", id);
            if (!TextUtils.isEmpty(globalSpecialId)) {
                table.put("global_specialid", globalSpecialId);
            }
            specialId = id;

            return new BillsSongListRequest().requestSongs(this, type, id, count, index, filePath, sourceName,
                    hasCover, globalSpecialId, isShowToast, params);
        }

        else if (listType == 1) {
            // albumId is kept as the album cache key for parseListResponse; any type other than 0
            // or 1 falls through with no id in the query.
            table.put("albumid", id);
            albumId = id;
        }

        // count and index go out as pagesize and page; with_cover is sent only when hasCover is
        // true.
        table.put("pagesize", count);
        table.put("page", index);
        if (hasCover) {
            table.put("with_cover", 1);
        }
        // version, plat and area_code are added to every album request.
        table.put("version", DisplayUtils.getVersionCode(KGCommonApplication.getContext()));
        table.put("plat", DisplayUtils.getPlatform(KGCommonApplication.getContext()));
        table.put("area_code", UserVipHelper.getAreaCode());
        // A fresh callback per call keeps the timing fields, filePath and sourceName to this
        // request alone, though its parsed songs still go into the shared songs list.
        BillsDetailRequest detailRequest = new BillsDetailRequest();
        BillsDetailCallback detailCallback = new BillsDetailCallback(filePath, sourceName);
        BillsInfo billsInfo = new BillsInfo();
        detailRequest.setParams(table);
        RequestExecutor2 executor = RequestExecutor2.create();
        executor.release();

        // Registering the callback as network listener is what lets onRequestStart, onResponseCode
        // and onRequestEnd record and dispatch the request time.
        executor.setNetworkListener(detailCallback);
        executor.request(detailRequest, detailCallback);
        if (DebugLog.isDebug) {
            DebugLog.info("devone", "手机酷狗乐库");
        }

        // The response is read back from the executor once request returns and is stored on
        // billsInfo before parsing.
        request = executor.getResponse();
        billsInfo.setCallback(request);
        // Parsing runs here, on the thread that called fetchSpecialDetail, using the text the
        // callback received.
        detailCallback.getResponseData(billsInfo);

        // A parse exception sets the id to -1, which is rethrown as a bare Exception; early
        // returns in the parser, such as an empty reply or a failed status, leave the id
        // untouched.
        if (billsInfo.getId() >= 0) {
            return billsInfo;
        } else {
            throw new Exception();
        }
    }

    /**
     * Describes the album request to the executor: a GET with no body and a URL config key chosen
     * from listType when the executor asks for it.
     */
    private class BillsDetailRequest extends ProtocolRequest implements BaseRequestClient.RequestPackage {
        @Override
        public String getRequestType() {
            return "GET";
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            return null;
        }

        @Override
        public ConfigKey getConfigKey() {
            // listType is read from the outer instance at call time; 1 picks the album URL and
            // every other value the playlist URL.
            if (listType == 1) {
                return ListenConfigKeys.listenAlbummoduleUrlSong;
            }
            return ListenConfigKeys.listenSpecialmoduleUrlSong;
        }

        @Override
        public String getRequestModuleName() {
            return "BillsDetail";
        }
    }

    /**
     * Parses json into a fresh BillsInfo, and records json as cachedJson for later parses.
     */
    public BillsInfo loadFromCache(String json, String filePath, String sourceName) {
        BillsInfo billsInfo = new BillsInfo();
        // Because cachedJson becomes non-empty here, this parse and any later one on this instance
        // skip SuperiorCache, and an empty json argument to a later parse falls back to this text.
        cachedJson = json;
        parseResponse(json, billsInfo, filePath, sourceName);
        return billsInfo;
    }

    public void parseResponse(String json, BillsInfo info, String filePath, String sourceName) {
        // The name-keyed playlist format with relate_goods tiers is parsed only when listType is 0
        // and PlaylistUtils reports the feature on; otherwise the filename-keyed format is
        // assumed, even for playlists.
        if (listType == 0 && PlaylistUtils.isFeatureEnabled()) {
            parseSpecialResponse(json, info, filePath, sourceName);
        } else {
            parseListResponse(json, info, filePath, sourceName);
        }
    }

    private void parseSpecialResponse(String json, BillsInfo info, String filePath, String sourceName) {
        // An empty json argument is replaced by the cached reply, so after loadFromCache the same
        // text can be parsed again by passing an empty string.
        if (TextUtils.isEmpty(json) && !TextUtils.isEmpty(cachedJson)) {
            json = cachedJson;
        }

        // With no info or no text at all nothing is changed.
        if (info == null || TextUtils.isEmpty(json)) {
            return;
        } else {
            try {
                JSONObject dataJson = new JSONObject(json);
                String status_des = "status";
                if (dataJson.getString(status_des) == null) {
                    return;
                }

                String status_value = "1";

                // A status other than "1" clears the song list, sets state 0 and stores error_code
                // both as text in the title and as a number in the type.
                if (!status_value.equalsIgnoreCase(dataJson.getString(status_des))) {
                    info.setSongs(new ArrayList<KGSong>());
                    info.setState(0);
                    String state = dataJson.optString("error_code");
                    info.setTitle(state);
                    int type = dataJson.optInt("error_code");
                    info.setType(type);
                    return;
                }

                // Only a reply that did not come through loadFromCache is written to the cache,
                // keyed by globalSpecialId.
                if (TextUtils.isEmpty(cachedJson)) {
                    // 缓存
                    SuperiorCache.cacheMusic(globalSpecialId, json, needCache);
                }

                info.setState(1);
                JSONObject data = dataJson.getJSONObject("data");
                // The count becomes the BillsInfo id; an exception below sets it to -1 instead.
                info.setId(data.getInt("count"));

                // The BillsInfo setters carry playlist fields here: userid goes to startTime,
                // listid to endTime, list_ver to pageIndex, page to pageSize and pagesize to
                // total, and readers of this BillsInfo must use the same mapping.
                String temp = "userid";
                info.setStartTime(data.getLong(temp));
                temp = "listid";
                info.setEndTime(data.getLong(temp));
                //歌单版本
                temp = "list_ver";
                info.setPageIndex(data.getInt(temp));
                info.setPageSize(data.getInt("page"));
                info.setTotal(data.getInt("pagesize"));
                String key = "info";
                JSONArray songsArray = data.getJSONArray(key);
                if (songsArray == null) {
                    return;
                }
                int songsArrayCount = songsArray.length();
                long start = System.currentTimeMillis();

                JSONArray downloadArray;
                JSONObject download;
                String filePathTmp = filePath;
                // aiRecommend puts every song of this reply under a fixed sub-folder of filePath.
                if (aiRecommend) {
                    filePathTmp = filePath + "/AI推荐歌单";
                } else {
                    filePathTmp = filePath;
                }
                for (int i = 0; i < songsArrayCount; i++) {

                    JSONObject obj = songsArray.getJSONObject(i);
                    if (obj != null) {
                        key = "name";
                        // Entries are keyed by name in this format; those without it are skipped.
                        if (obj.has(key)) {
                            String obtainPath = filePathTmp;
                            KGSong song = new KGSong(obtainPath);
                            song.setSource(sourceName);
                            song.setSpecialId(specialId);
                            song.setPlaylistId(specialId);
                            song.setGlobalCollectionId(globalSpecialId);

                            SongNameInfo nameInfo = SongTitleParser.parseBracketTitle(StringUtils.normalizeName(obj.optString(key)));

                            song.setSingerName(nameInfo.getSingerName());
                            song.setTrackName(nameInfo.getSongName());
                            // Top-level fields here use opt getters, so a missing one becomes 0 or
                            // an empty string instead of aborting the parse.
                            key = "size";
                            song.setSize(obj.optLong(key));
                            key = "hash";
                            song.setHash(obj.optString(key));
                            song.setSongType(300);
                            key = "bitrate";
                            song.setBitrate(obj.optInt(key));
                            key = "m4afilesize";
                            song.setM4aSize(obj.optInt(key, 0));
                            key = "extname";
                            song.setExtName(obj.optString(key));
                            key = "timelen";
                            // timelen is stored as given, with no scaling, unlike the duration *
                            // 1000 of the filename format.
                            song.setDuration(obj.optLong(key));

                            key = "privilege";
                            // privilege is set before applyRelateGoods so that a level-2 entry
                            // there fills it only when this value is 0 or less.
                            song.setPrivilege(obj.optInt(key));

                            song.setSourceType(1);

                            // Fills DSD, Hi-Res, SQ and HQ data and the max quality; it must run
                            // after hash, size, bitrate and privilege are set because level 2 only
                            // fills those when still empty.
                            applyRelateGoods(song, obj);

                            song.setDisplayName(song.getFullName());

                            key = "cover";
                            song.setCover(obj.optString(key));

                            key = "remark";
                            String remark = obj.optString(key);
                            song.setRemark(remark);

                            // If mvhash is missing, getString throws and feetype is skipped too.
                            try {
                                song.setMvHash(obj.getString("mvhash"));
                                String feetype = "feetype";
                                song.setFeeType(obj.optInt(feetype));
                            } catch (Exception e2) {
                            }

                            try {
                                // Passes back the base, HQ and SQ privileges already on the song,
                                // the latter two coming from relate_goods levels 4 and 5.
                                song.setPrivileges(song.getPrivilege(), song.getHqPrivilege(), song.getSqPrivilege());
                            } catch (Exception e) {
                                if (DebugLog.isDebug) {
                                    DebugLog.e("devtwo", "privilege:" + BillsDetailProtocol.class.getName());
                                }
                            }

                            // These keys differ from the filename format (has_obbligato,
                            // medistype, media_old_cpy, mixsongid) but fill the same song fields.
                            String hasObbligato = "has_obbligato";
                            song.setHasAccompany(obj.optInt(hasObbligato, 0));
                            String albumId = "album_id";
                            song.setAlbumId(obj.optString(albumId));
                            String medistype = "medistype";
                            song.setRpType(obj.optString(medistype, ""));
                            String payType = "pay_type";
                            song.setPayType(obj.optInt(payType, 0));
                            String failProcess = "fail_process";
                            song.setFailProcess(obj.optInt(failProcess, 0));

                            String mediaOldCpy = "media_old_cpy";
                            song.setOldCopyright(obj.optInt(mediaOldCpy, -1));
                            song.setNetworkType(DisplayUtils.getNetworkType());

                            String mixsongid = "mixsongid";
                            song.setMixSongId(obj.optLong(mixsongid, 0));

                            // The first download entry, when present, overrides pay_type and
                            // fail_process; a key missing there resets the value to 0 rather than
                            // keeping the top-level one.
                            key = "download";
                            downloadArray = obj.optJSONArray(key);

                            if (downloadArray != null && downloadArray.length() > 0) {
                                download = downloadArray.getJSONObject(0);
                                if (download != null) {
                                    song.setPayType(download.optInt(payType, 0));
                                    song.setFailProcess(download.optInt(failProcess, 0));
                                }
                            }
                            key = "albuminfo";
                            // albuminfo supplies the album id and name only when it is a JSON
                            // object; other shapes are ignored.
                            if (obj.has(key)) {
                                JSONObject albumInfo = obj.optJSONObject(key);

                                if (albumInfo != null) {
                                    String id = "id";
                                    song.setAlbumInfoId(albumInfo.optInt(id));
                                    String name = "name";
                                    song.setAlbumInfoName(albumInfo.optString(name));
                                }
                            }
                            key = "singerinfo";
                            if (obj.has(key)) {
                                JSONArray singerInfo = obj.optJSONArray(key);
                                // One SingerInfo per array element, in array order; an element
                                // that is not a JSON object makes getJSONObject throw, ending the
                                // whole parse in the outer catch.
                                if (singerInfo != null && singerInfo.length() > 0) {
                                    SingerInfo[] singers = new SingerInfo[singerInfo.length()];
                                    for (int j = 0; j < singerInfo.length(); j++) {
                                        SingerInfo singerObj = new SingerInfo();
                                        JSONObject die = singerInfo.getJSONObject(j);
                                        if (die != null) {
                                            String id = "id";
                                            singerObj.setId(die.optInt(id));
                                            String namse = "name";
                                            singerObj.setName(die.optString(namse));
                                        }
                                        singers[j] = singerObj;
                                    }
                                    song.setSingerInfos(singers);
                                }
                            }
                            if (MusicTransParamUtils.isTransParamBlocked(obj, song.getTransParam())) {
                                song.setCopyrightStatus(5);
                            }
                            MusicTransParamUtils.applyTransParam(obj, song);
                            try {
                                String inlist = "inlist";
                                // Unlike the filename format, a missing inlist flag counts as in
                                // the list (1); only an explicit 0 gives -1.
                                if (obj.has(inlist)) {
                                    if (obj.optInt(inlist) == 0) {
                                        // 不在列表中
                                        song.setInListState(-1);
                                    } else {
                                        song.setInListState(1);
                                    }
                                } else {
                                    // 默认是在列表中的
                                    song.setInListState(1);
                                }
                            } catch (Exception e) {
                                DebugLog.printException(e);
                            }

                            if (DebugLog.isDebug) {
                                DebugLog.d("devthree log 是否在版权列表中：" + String.valueOf(song.getInListState()));
                            }
                            songs.add(song);
                        }
                    }
                }

                // info gets the shared list, which may also hold songs from earlier parses on this
                // instance.
                info.setSongs(songs);

                long end = System.currentTimeMillis();

                if (DebugLog.isDebug) {
                    DebugLog.info("netsong", "数据解析：" + (end - start));
                }

            } catch (Exception e) {
                // Songs appended before the failure stay in the shared list, but setSongs is not
                // reached for this reply.
                info.setId(-1);
            }
        }
    }

    /**
     * Reads each relate_goods entry by its level: 7 is DSD, 6 Hi-Res, 5 SQ with privilege, 4 HQ
     * with privilege; level 2 only fills base fields still empty or not positive, and any other
     * level is ignored.
     */
    private void applyRelateGoods(KGSong song, JSONObject obj) {
        if (song == null || obj == null) {
            return;
        }
        JSONArray relate_goods_array = obj.optJSONArray("relate_goods");
        // A missing or empty relate_goods array leaves the song unchanged, including its max
        // quality.
        if (relate_goods_array != null && relate_goods_array.length() > 0) {
            for (int i = 0; i < relate_goods_array.length(); i++) {
                JSONObject relate_goods_obj = relate_goods_array.optJSONObject(i);
                if (relate_goods_obj != null) {
                    int level = relate_goods_obj.optInt("level");
                    if (level == 7) {
                        song.setDsdHash(relate_goods_obj.optString("hash"));
                        // Sizes are read with optInt and widened to long.
                        song.setDsdSize((long) relate_goods_obj.optInt("size"));
                        song.setDsdBitrate(relate_goods_obj.optInt("bitrate"));
                    } else if (level == 6) {
                        song.setHiResHash(relate_goods_obj.optString("hash"));
                        song.setHiResSize((long) relate_goods_obj.optInt("size"));
                        song.setHiResBitrate(relate_goods_obj.optInt("bitrate"));
                    } else if (level == 5) {
                        song.setSqHash(relate_goods_obj.optString("hash"));
                        song.setSqSize((long) relate_goods_obj.optInt("size"));
                        song.setSqBitrate(relate_goods_obj.optInt("bitrate"));
                        song.setSqPrivilege(relate_goods_obj.optInt("privilege"));
                    } else if (level == 4) {
                        song.setHqHash(relate_goods_obj.optString("hash"));
                        song.setHqSize(relate_goods_obj.optInt("size"));
                        song.setHqPrivilege(relate_goods_obj.optInt("privilege"));
                    } else if (level == 2) {
                        // Level-2 values never replace what the top-level entry gave; a top-level
                        // size of 3000000 stays, while a size of 0 takes the level-2 size.
                        if (TextUtils.isEmpty(song.getHash())) {
                            song.setHash(relate_goods_obj.optString("hash"));
                        }
                        if (song.getSize() <= 0) {
                            song.setSize((long) relate_goods_obj.optInt("size"));
                        }
                        if (song.getPrivilege() <= 0) {
                            song.setPrivilege(relate_goods_obj.optInt("privilege"));
                        }
                        if (song.getBitrate() <= 0) {
                            song.setBitrate(relate_goods_obj.optInt("bitrate"));
                        }
                    }

                    AudioQuality.QUALITY_LOW.getCode();
                    // maxQuality is recomputed after every entry from the hashes now on the song:
                    // 4 with a DSD hash, else 3 with Hi-Res, else 2 with SQ, else 0, so an HQ-only
                    // song gets 0 and entries at levels 2, 4 and 5 end at 2.
                    int quality;
                    if (!TextUtils.isEmpty(song.getDsdHash())) {
                        AudioQuality.QUALITY_DSD.getCode();
                        quality = 4;
                    } else if (!TextUtils.isEmpty(song.getHiResHash())) {
                        quality = 3;
                        AudioQuality.QUALITY_HI_RES.getCode();
                    } else if (!TextUtils.isEmpty(song.getSqHash())) {
                        AudioQuality.QUALITY_SUPER.getCode();
                        quality = 2;
                    } else {
                        quality = 0;
                    }
                    song.setMaxQuality(quality);
                }
            }
        }
    }

    /**
     * Parses the filename-keyed format used for albums and, when the playlist feature is off, for
     * playlists; strict getters make most song fields mandatory here.
     */
    public void parseListResponse(String json, BillsInfo info, String filePath, String sourceName) {
        if (TextUtils.isEmpty(json) && !TextUtils.isEmpty(cachedJson)) {
            // As in parseSpecialResponse, an empty argument falls back to the text kept by
            // loadFromCache.
            json = cachedJson;
        }

        if (info == null || TextUtils.isEmpty(json)) {
            return;
        } else {
            try {
                JSONObject dataJson = new JSONObject(json);
                String status_des = "status";
                if (dataJson.getString(status_des) == null) {
                    return;
                }

                String status_value = "1";

                // On failure the title gets the error text while the type gets the numeric
                // error_code.
                if (!status_value.equalsIgnoreCase(dataJson.getString(status_des))) {
                    info.setSongs(new ArrayList<KGSong>());
                    info.setState(0);
                    String state = dataJson.optString("error");
                    info.setTitle(state);
                    int type = dataJson.optInt("error_code");
                    info.setType(type);
                    return;
                }

                // Fresh replies are cached by globalSpecialId for playlists and by albumId for
                // albums; other listType values are not cached.
                if (TextUtils.isEmpty(cachedJson)) {
                    // 缓存
                    if (listType == 0) {
                        SuperiorCache.cacheMusic(globalSpecialId, json, needCache);
                    } else if (listType == 1) {
                        SuperiorCache.cacheAlbumMusic(albumId, json, needCache);
                    }
                }

                info.setState(1);
                JSONObject data = dataJson.getJSONObject("data");
                // The total becomes the BillsInfo id, replaced by -1 if anything below throws.
                info.setId(data.getInt("total"));
                String key = "info";
                JSONArray songsArray = data.getJSONArray(key);
                if (songsArray == null) {
                    return;
                }
                int songsArrayCount = songsArray.length();
                long start = System.currentTimeMillis();

                String filePathTmp = filePath;
                if (aiRecommend) {
                    filePathTmp = filePath + "/AI推荐歌单";
                } else {
                    filePathTmp = filePath;
                }
                for (int i = 0; i < songsArrayCount; i++) {

                    JSONObject obj = songsArray.getJSONObject(i);
                    if (obj != null) {
                        key = "filename";
                        // Only entries with a filename become songs.
                        if (obj.has(key)) {
                            String obtainPath = filePathTmp;
                            KGSong song = new KGSong(obtainPath);
                            song.setSource(sourceName);
                            song.setSpecialId(specialId);
                            song.setGlobalCollectionId(globalSpecialId);

                            SongNameInfo nameInfo = SongTitleParser
                                    .parseBracketTitle(StringUtils.normalizeName(obj.getString(key)));

                            song.setSingerName(nameInfo.getSingerName());
                            song.setTrackName(nameInfo.getSongName());

                            // getLong, getInt and getString throw when filesize, hash, bitrate,
                            // m4afilesize, extname, duration, 320hash or 320filesize is missing,
                            // which ends the whole parse with id -1.
                            song.setSize(obj.getLong("filesize"));
                            song.setHash(obj.getString("hash"));
                            song.setSongType(300);
                            song.setBitrate(obj.getInt("bitrate"));
                            song.setM4aSize(obj.getInt("m4afilesize"));
                            song.setExtName(obj.getString("extname"));
                            // Scaled by 1000 as in the callback parser, so 180 is stored as
                            // 180000.
                            song.setDuration(obj.getLong("duration") * 1000);

                            song.setSourceType(1);

                            song.setHqHash(obj.getString("320hash"));
                            song.setHqSize(obj.getInt("320filesize"));

                            song.setDisplayName(song.getFullName());
                            String topic = "topic";
                            song.setTopic(obj.optString(topic));

                            key = "cover";
                            song.setCover(obj.optString(key));

                            key = "remark";
                            String remark = obj.optString(key);
                            song.setRemark(remark);
                            key = "musical";
                            obj.optJSONObject(key);
                            key = "mvhash";
                            // A missing mvhash throws before sqhash, sqfilesize and feetype,
                            // leaving all of them unset.
                            try {
                                song.setMvHash(obj.getString(key));
                                song.setSqHash(obj.getString("sqhash"));
                                song.setSqSize((long) obj.getInt("sqfilesize"));
                                String feetype = "feetype";
                                song.setFeeType(obj.getInt(feetype));
                            } catch (Exception e2) {
                            }

                            try {
                                key = "privilege";
                                String key320 = "320privilege";
                                String key2 = "sqprivilege";
                                // setPrivileges runs only when all three privilege keys are
                                // present.
                                song.setPrivileges(obj.getInt(key), obj.getInt(key320), obj.getInt(key2));
                                DebugLog.e("devtwo","privilege:" +  obj.getInt(key) +"320privilege:"+
                                               obj.getInt(key320)+"sqprivilege:"+obj.getInt(key2));
                            } catch (Exception e) {
                                if (DebugLog.isDebug) {
                                    DebugLog.e("devtwo", "privilege:" + BillsDetailProtocol.class.getName());
                                }
                            }

                            String hasObbligato = "has_accompany";
                            // Same keys as the callback parser; absent ones default to 0, an empty
                            // string, or -1 for old_cpy.
                            song.setHasAccompany(obj.optInt(hasObbligato, 0));
                            String albumId = "album_id";
                            song.setAlbumId(obj.optString(albumId));
                            String medistype = "rp_type";
                            song.setRpType(obj.optString(medistype, ""));
                            String payType = "pay_type";
                            song.setPayType(obj.optInt(payType, 0));
                            String failProcess = "fail_process";
                            song.setFailProcess(obj.optInt(failProcess, 0));

                            String oldCpy = "old_cpy";
                            song.setOldCopyright(obj.optInt(oldCpy, -1));
                            song.setNetworkType(DisplayUtils.getNetworkType());

                            String albumAudioId = "album_audio_id";
                            song.setMixSongId(obj.optLong(albumAudioId, 0));
                            MusicTransParamUtils.applyTransParam(obj, song);
                            try {

                                // An absent inlist reads as 0 and therefore gives -1, not in list.
                                song.setInListState(obj.optInt("inlist") == 0 ? -1 : 1);

                            } catch (Exception e) {
                                DebugLog.printException(e);
                            }

                            if (DebugLog.isDebug) {
                                DebugLog.d("devthree log 是否在版权列表中：" + song.getInListState());
                            }
                            songs.add(song);
                        }
                    }
                }

                // info gets the shared list, including songs from any earlier parse on this
                // instance.
                info.setSongs(songs);

                long end = System.currentTimeMillis();

                if (DebugLog.isDebug) {
                    DebugLog.info("netsong", "数据解析：" + (end - start));
                }

            } catch (Exception e) {
                // Songs appended before the failure remain in the shared list; the -1 id is what
                // callers test for.
                info.setId(-1);
            }
        }
    }

}
