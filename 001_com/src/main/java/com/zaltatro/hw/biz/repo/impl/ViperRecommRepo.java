/*
 * Supplies the recommendation data behind a set of HifiRepository calls: new-release albums, scene
 * playlists, curated albums and their tags, radio channels with online-user counts, featured
 * singers, recent-week songs and single-song info. Most network methods follow one pattern: build
 * a Hashtable of parameters, run the request through RequestExecutor2, call getResponseData, then
 * parse response.data with org.json into entity lists. Caches sit in front of the network: shared
 * preferences for album tags, files for channels and online users, ScenePlayListCacheHelper for
 * scenes, and the singers field for singers, with stale caches refreshed on background threads.
 * Most failures are swallowed and reported by clearing the static dataAvailable flag; socket
 * timeouts from the album and tag calls are rethrown instead.
 */
package com.zaltatro.hw.biz.repo.impl;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zaltatro.android.common.entity.Channel;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.netmusic.radio.channel.ChannelHelper;
import com.zaltatro.android.recentweek.entity.RecentSongResult;
import com.zaltatro.android.recentweek.protocol.RecentSongRequest;
import com.zaltatro.android.recentweek.util.RecentSongParser;
import com.zaltatro.android.recentweek.util.RecentWeekHelper2;
import com.zaltatro.android.recentweek.util.RecentWeekPrefs;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.utils.CommonUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.common.utils.ThreadUtil2;
import com.zaltatro.framework.netmusic.bills.entity.SingerAlbum;
import com.zaltatro.framework.netmusic.bills.singer.SingerApi;
import com.zaltatro.framework.netmusic.channel.model.ChannelClassResult;
import com.zaltatro.framework.netmusic.radio.ChannelClassRequester;
import com.zaltatro.framework.netmusic.radio.ChannelOnlineUsers;
import com.zaltatro.hw.app.fragment.repo.playlist.protocol.SceneDetailProtocol;
import com.zaltatro.hw.app.fragment.repo.playlist.protocol.ScenePlayListCacheHelper;
import com.zaltatro.hw.biz.repo.HifiRepository;
import com.zaltatro.hw.biz.repo.entity.AlbumTag;
import com.zaltatro.hw.biz.repo.entity.HiFiRepoRecommBestAlbum;
import com.zaltatro.hw.biz.repo.entity.HiFiSinger;
import com.zaltatro.hw.biz.repo.entity.HifiAlbum;
import com.zaltatro.hw.biz.repo.entity.SingleSongInfoEntity;
import com.zaltatro.hw.biz.repo.entity.ViperRecommEntity;
import com.zaltatro.hw.biz.repo.entity.ViperRecommSingleEntity;
import com.zaltatro.hw.biz.repo.entity.ViperSingleSongEntity;
import com.zaltatro.hw.biz.repo.entity.config.ViperRepoConfigEntity;
import com.zaltatro.hw.biz.repo.recommend.SingleSongInfoProtocol;
import com.zaltatro.hw.biz.repo.recommend.SingleSongListLoader;
import com.zaltatro.hw.biz.repo.recommend.ViperRecommProtocol;
import com.zaltatro.hw.biz.repo.request.NewSongRequest;
import com.zaltatro.hw.biz.repo.request.RecommendPlaylistRequest;
import com.zaltatro.hw.biz.repo.request.RecommendSingleRequest;
import com.zaltatro.hw.biz.repo.response.JsonDataFlagResponse;
import com.zaltatro.hw.biz.repo.response.JsonDataResponse;
import com.zaltatro.hw.biz.repo.response.SimpleJsonResponse;
import com.zaltatro.hw.biz.viperconfig.ViperNewEntryConfigEntity;
import com.zaltatro.hw.biz.viperconfig.ViperNewEntryConfigLoader;
import com.zaltatro.hw.biz.viperconfig.ViperRepoConfigLoader;
import com.zaltatro.viper.R;

import java.lang.reflect.Type;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instance state is a singer cache and a page counter; the availability flag is static and so
 * shared by every instance.
 */
public class ViperRecommRepo implements HifiRepository {

    /**
     * 标示Hifi音源是否可用
     */
    public static boolean dataAvailable = true;

    /**
     * Result of the last full run of getHifiSingers, returned as-is when that method decides not
     * to rebuild the list; it may be an empty list.
     */
    private List<HiFiSinger> singers;

    /**
     * 页码
     */
    int pageIndex = 1;

    Set<Integer> usedSingerIds = new HashSet<>();


    /**
     * Every failure path in this class funnels through here or assigns the flag directly, and the
     * code here only ever assigns false, so once cleared the flag stays cleared for every
     * instance.
     */
    private void markUnavailable() {
        dataAvailable = false;
    }

    @Override
    public ViperRecommEntity getViperRecomm(String sourcePath) {
        // A new protocol object per call, so no state carries over between calls.
        return new ViperRecommProtocol().fetchRecommendations(sourcePath);
    }

    /**
     * Returns an empty list rather than null on any failure, so callers can always iterate the
     * result; failures are visible only through dataAvailable.
     */
    @Override
    public List<ViperRecommSingleEntity> getViperRecommSingles(Context context, int pageIndex, int pageSize) {
        List<ViperRecommSingleEntity> singles = new ArrayList<>();
        NewSongRequest request = new NewSongRequest();
        JsonDataFlagResponse response = new JsonDataFlagResponse();

        // The same version code goes out twice, as both "version" and "clientver".
        int clientverCode = DisplayUtils.getVersionCode(context);
        String mid = DisplayUtils.getMid(context);
        // Seconds, not milliseconds, since the epoch; for example 1,700,000,000,123 ms becomes
        // 1,700,000,000.
        long clienttime = System.currentTimeMillis() / 1000;

        Hashtable<String, Object> params = new Hashtable();
        params.put("plat", 0);
        params.put("version", clientverCode);
        params.put("page", pageIndex);
        params.put("pagesize", pageSize);

        params.put("appid", DisplayUtils.getAppId());
        params.put("clientver", clientverCode);
        params.put("clienttime", clienttime);
        params.put("mid", mid);
        params.put("dfid", "-");

        // The signature covers exactly the entries put so far; it must be computed after every
        // other parameter is in the table and before "signature" is added, so any parameter added
        // after this line would not be signed.
        String sign = CommonUtils.signParamsTable(DisplayUtils.getSignKey(), params);
        DebugLog.log("getHiFiRecommNewSong===sign:" + sign);

        params.put("signature", sign);
        request.setParams(params);

        try {
            RequestExecutor2.create().execute(request, response);
            // Fills response.data and response.status from the raw reply; both are read only after
            // this call.
            response.getResponseData(null);
            String content = response.data;
            // A status other than 1 leaves the list empty and marks the source unavailable; with
            // status 1 a missing "list" key throws JSONException and lands in the generic catch
            // below.
            if (response.status == 1) {
                JSONObject jo = new JSONObject(content);
                JSONArray ja = jo.getJSONArray("list");
                if (ja.length() > 0) {
                    JSONObject temp;
                    for (int i = 0; i < ja.length(); i++) {
                        // Non-object entries are skipped silently, so the result may be shorter
                        // than the page size.
                        temp = ja.optJSONObject(i);
                        if (temp == null) {
                            continue;
                        }
                        ViperRecommSingleEntity temp2 = new ViperRecommSingleEntity();
                        temp2.setAlbumCover(temp.optString("img_url"));
                        // optInt yields 0 for a missing or non-numeric id, so entries with
                        // album_id 0 can appear in the result.
                        temp2.setAlbumId(temp.optInt("album_id"));
                        temp2.setName(temp.optString("album_name"));
                        temp2.setSignerName(temp.optString("singer_name"));
                        temp2.setSingerId(temp.optInt("singer_id"));
                        singles.add(temp2);
                    }
                }
            } else {
                markUnavailable();
            }
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            markUnavailable();
        } catch (Exception e) {
            e.printStackTrace();
            markUnavailable();
        }
        DebugLog.log("新碟size===" + singles.size());
        return singles;
    }


    /**
     * Cache first: a cached scene is returned without any network check; otherwise the scene is
     * fetched and, when complete, saved to the cache on a worker thread while the songs are
     * returned straight away.
     */
    @Override
    public List<KGSong> getHifiSongs(int sceneId, Context cxt) {
        long t = System.currentTimeMillis();
        ScenePlayListCacheHelper.SceneCacheModel sceneCacheModel = ScenePlayListCacheHelper.loadSceneCache(sceneId);
        boolean hasCache = sceneCacheModel != null;
        SceneDetailProtocol.SceneDetailResponse scd = new SceneDetailProtocol.SceneDetailResponse();
        if (!hasCache) {
            // With no cache, being offline or lacking the service flag returns null at once
            // instead of attempting a request.
            if (!DisplayUtils.isNetworkAvailable() || !UserVipHelper.isServiceFlag()) {
                return null;
            }

            SceneDetailProtocol sceneDetailProtocol = new SceneDetailProtocol();
            scd = sceneDetailProtocol.fetchSceneDetail(cxt, sceneId, "推荐/日推歌单");
            // Only a reply carrying both songs and playlist is cached, so a partial reply is
            // returned this time but fetched again on the next call.
            if (scd != null && scd.songs != null && scd.playlist != null) {
                // The anonymous Runnable needs an effectively final reference, hence the copy of
                // scd.
                final SceneDetailProtocol.SceneDetailResponse response = scd;
                TaskExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        ScenePlayListCacheHelper.SceneCacheModel cacheModel =
                                new ScenePlayListCacheHelper.SceneCacheModel(response.songs, response.signature, response.playlist);
                        ScenePlayListCacheHelper.saveSceneCache(sceneId, cacheModel);
                    }
                });
            }
        } else {
            // scd is a fresh empty response object here, so filling its two fields from the cache
            // model gives both branches the same shape for the return check below.
            scd.playlist = sceneCacheModel.scenePlaylist;
            scd.songs = sceneCacheModel.kgSongs;
        }

        if (DebugLog.enabled) {
            DebugLog.log("viper_trace", "getFirstScenePlayListSongList: hasCache=" +
                    hasCache + ", cost=" + (System.currentTimeMillis() - t) + "ms");
        }

        // scd can be null only on the network path, when fetchSceneDetail returns null.
        if (scd != null && scd.songs != null) {
            return scd.songs;
        } else {
            return null;
        }
    }


    /**
     * Three possible outcomes: null when the reply carries no data, a possibly empty list
     * otherwise, or a SocketTimeoutException passed up to the caller.
     */
    @Override
    public List<HifiAlbum> getHifiAlbums(int page, int pageSize, int tagId) throws SocketTimeoutException {
        RecommendSingleRequest request = new RecommendSingleRequest();
        JsonDataResponse response = new JsonDataResponse();

        Hashtable<String, Object> rqparams = new Hashtable<>();
        rqparams.put("version", 0);
        rqparams.put("page", page);
        rqparams.put("pagesize", pageSize);
        rqparams.put("tag_id", tagId);
        request.setParams(rqparams);
        // Writing the page counter here has no link to the page parameter, which is sent as given.
        pageIndex = 1;
        List<HifiAlbum> hifiAlbums = new ArrayList<>();
        try {
            RequestExecutor2.create().execute(request, response);
            response.getResponseData(null);
            String content = response.data;
            // A null body returns null, which callers must tell apart from an empty list that
            // means nothing parsed.
            if (content == null) {
                return null;
            }

            if (response.status == 1) {
                JSONObject jo = new JSONObject(content);
                // The total from the reply is stored in a static field of HifiProtocol, so the
                // last call from any instance wins.
                HifiProtocol.albumTotal = jo.getInt("total");
                JSONArray ja = jo.getJSONArray("info");
                if (ja.length() > 0) {
                    for (int i = 0; i < ja.length(); i++) {
                        String itemContent = ja.optString(i);
                        // Empty array entries are skipped; each remaining entry is passed as raw
                        // JSON text to the entity constructor and then converted.
                        if (!TextUtils.isEmpty(itemContent)) {
                            HiFiRepoRecommBestAlbum hiFiRepoRecommBestAlbum = new HiFiRepoRecommBestAlbum(itemContent);
                            HifiAlbum hifiAlbum = hiFiRepoRecommBestAlbum.toHifiAlbum();
                            hifiAlbums.add(hifiAlbum);
                            DebugLog.log("test", "精选专辑数据===" + page + "," + hifiAlbum.getAlbum_name() + "," + hifiAlbum.getAlbum_id());
                        }
                    }
                }
            }
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        }

        DebugLog.log("hifi-album", "D1HifiProtocolEnv.getOtherHifiAlbum--size--" + hifiAlbums.size());
        return hifiAlbums;
    }

    /**
     * With readDb true only the stored JSON is used and no request is made; with readDb false the
     * stored JSON is refetched when it is empty or older than one day.
     */
    @Override
    public List<AlbumTag> getAlbumTags(boolean readDb) throws SocketTimeoutException {
        List<AlbumTag> albumTags;

        String albumTagsJson = CommonSettingPrefs
                .getInstance().getAlbumTags();

        // Returns null when nothing is stored; parseAlbumTags also returns null for empty input,
        // so both paths agree.
        if (readDb) {
            if (TextUtils.isEmpty(albumTagsJson)) {
                return null;
            } else {
                return parseAlbumTags(albumTagsJson);
            }
        }

        String albumTagsTimestamp = CommonSettingPrefs
                .getInstance().getAlbumTagsTimestamp();

        // When the stored JSON is empty and the stored timestamp is also over a day old, both
        // conditions hold and the tags are fetched twice in one call.
        if (TextUtils.isEmpty(albumTagsJson)) {
            albumTagsJson = fetchAlbumTagInfo();
        }

        // 24 * 60 * 60 * 1000 = 86,400,000 ms. Example: a stored timestamp of 1,000,000 and a
        // current time of 87,400,001 give a difference of 86,400,001, which is over the limit, so
        // the tags are refetched.
        if (System.currentTimeMillis() - Long.parseLong(albumTagsTimestamp) > 24 * 60 * 60 * 1000) {
            albumTagsJson = fetchAlbumTagInfo();
        }
        albumTags = parseAlbumTags(albumTagsJson);

        return albumTags;
    }

    /**
     * Persists the reply's timestamp and tag JSON to CommonSettingPrefs so later calls can read
     * them back; returns null whenever the request fails or the status is not 1.
     */
    private String fetchAlbumTagInfo() throws SocketTimeoutException {
        RecommendPlaylistRequest request = new RecommendPlaylistRequest();
        SimpleJsonResponse response = new SimpleJsonResponse();
        Hashtable<String, Object> rqparams = new Hashtable<String, Object>();
        rqparams.put("version", 0);

        request.setParams(rqparams);

        String infoContent = null;

        try {
            RequestExecutor2.create().execute(request, response);
            response.getResponseData(null);
            String content = response.data;
            if (response.status == 1) {
                JSONObject jo = new JSONObject(content);
                // optLong yields 0 when the field is absent, and 0 is stored as the string "0".
                long timestamp = jo.optLong("timestamp");

                String albumTagsTimestampStr = String.valueOf(timestamp);
                CommonSettingPrefs.getInstance().setAlbumTagsTimestamp(albumTagsTimestampStr);

                // The "info" value is kept as raw text and parsed only later by parseAlbumTags,
                // which expects a JSON array.
                infoContent = jo.optString("info");
                CommonSettingPrefs.getInstance().setAlbumTags(infoContent);
            } else {
                markUnavailable();
            }
        } catch (SocketTimeoutException e) {
            // Timeouts still mark the source unavailable before being rethrown; other errors are
            // logged and yield null.
            markUnavailable();
            throw e;
        } catch (Exception e) {
            markUnavailable();
            DebugLog.logError(e.getMessage());
        }
        return infoContent;
    }

    /**
     * 解析专辑标签列表
     */
    private List<AlbumTag> parseAlbumTags(String info) {
        // Returns null only for empty input; malformed JSON gives an empty list, and an error part
        // way through keeps the tags already parsed.
        if (TextUtils.isEmpty(info)) {
            return null;
        }
        List<AlbumTag> albumTagList = new ArrayList<>();
        try {
            JSONArray albumTagArray = new JSONArray(info);

            if (albumTagArray.length() > 0) {
                for (int i = 0; i < albumTagArray.length(); i++) {
                    String rawContent = albumTagArray.optString(i);
                    if (!TextUtils.isEmpty(rawContent)) {
                        AlbumTag at = new AlbumTag(rawContent);
                        albumTagList.add(at);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return albumTagList;
    }

    /**
     * Runs the channel-class request with the stored radio update time, filling the caller's
     * result object in place.
     */
    private void requestRadioToCache(final ChannelClassResult result, String callSource, boolean refresh) {
        new ChannelClassRequester().fetchChannelClasses(callSource, result,
                AudioSettingsPreferences.getInstance().getRadioDataUpdateTime(), true, refresh);
    }

    /**
     * Fills result with channels, retrying in two ways when the first request yields none, then
     * writes any channels found to the channel cache file on a worker thread; readChannelCache
     * reads that same file back.
     */
    private void loadRadioFromNet(final ChannelClassResult result, String callSource, boolean refresh) {
        long t = System.currentTimeMillis();
        requestRadioToCache(result, callSource, refresh);
        // When the answer came from cache but was empty, the stored update time is reset to 0 and
        // the same request is sent again, which then passes 0 instead of the old time.
        if (result.cached) {
            if (result.channels == null || result.channels.isEmpty()) {
                AudioSettingsPreferences.getInstance().setRadioDataUpdateTime(0L);
                requestRadioToCache(result, callSource, refresh);
            }
        } else {
            // When the answer did not come from cache and is still empty, the update time is reset
            // and ChannelHelper is used as a second source.
            if (result.channels == null || result.channels.isEmpty()) {
                AudioSettingsPreferences.getInstance().setRadioDataUpdateTime(0L);
                ChannelHelper.fetchAndCacheChannels(callSource, result);
            }
        }
        if (DebugLog.enabled) {
            DebugLog.log("viper_trace", "getHiFiRadioFromNet: source=" + callSource +
                    ", onlyCache=" + refresh + ", cost=" + (System.currentTimeMillis() - t) + "ms");
        }

        if (result != null && result.channels != null && !result.channels.isEmpty()) {
            // The file is written off the calling thread; the flag is written before the JSON
            // bytes, both to the same path.
            ThreadUtil2.execute(new Runnable() {
                @Override
                public void run() {
                    String json = new Gson().toJson(result.channels);
                    FileUtils.writeFlag(CommonConstants.CHANNEL_CACHE_PATH, 1);
                    FileUtils.writeBytes(CommonConstants.CHANNEL_CACHE_PATH, json.getBytes());
                }
            });
        }


    }


    /**
     * 直接读缓存，不刷新
     */
    private List<Channel> readChannelCache() {
        long t = System.currentTimeMillis();
        // Returns null when the file is absent, as well as when reading or parsing fails in the
        // catch below.
        if (!FileUtils.exists(CommonConstants.CHANNEL_CACHE_PATH)) {
            return null;
        }

        byte[] bytes = FileUtils.readBytes(CommonConstants.CHANNEL_CACHE_PATH);
        try {
            String json = new String(bytes, "UTF-8");
            // The TypeToken keeps the List<Channel> element type, which a plain class literal
            // would lose, so Gson builds Channel objects rather than maps.
            Type musicChannelsType = new TypeToken<List<Channel>>() {
            }.getType();
            List<Channel> channels = new Gson().fromJson(json, musicChannelsType);
            if (DebugLog.enabled) {
                DebugLog.log("viper_trace", "getHiFiRadioWithFastCache: cache cost=" +
                        (System.currentTimeMillis() - t));
            }
            return channels;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Returns channels from the fastest available source: the channel cache file first, then the
     * class cache, and only then a blocking network load; an empty result clears dataAvailable.
     */
    public List<Channel> getRadioChannels(Context cxt, String callSource) {
        //先读缓存
        List<Channel> cacheChannels = readChannelCache();

        if (cacheChannels != null && !cacheChannels.isEmpty()) {
            // Stale-by-day cache is still returned at once; the refresh runs 5 seconds later on
            // its own result object, and its channels only reach the file, not this call's return
            // value.
            if (ChannelHelper.isNotToday("key_get_channel_all_class_entity")) {
                final ChannelClassResult result = new ChannelClassResult();
                ThreadUtil2.schedule(new Runnable() {
                    @Override
                    public void run() {
                        loadRadioFromNet(result, callSource, true);
                    }
                }, 5, TimeUnit.SECONDS);
            }

            return cacheChannels;
        }

        long t = System.currentTimeMillis();
        List<Channel> channels = new ArrayList<Channel>();
        ChannelClassResult result = new ChannelClassResult();
        boolean hasCache = false;
        // Offline or without the service flag, ChannelHelper is the only source, and no scheduled
        // refresh is set up.
        if (!DisplayUtils.isNetworkAvailable() ||
                !UserVipHelper.isServiceFlag()) {
            ChannelHelper.fetchAndCacheChannels(callSource, result);
        } else {
            hasCache = FileUtils.exists(CommonConstants.CLASS_CACHE_PATH);
            if (hasCache) {
                // When the class cache file exists it is used straight away, with the same delayed
                // daily refresh as the fast path above.
                ChannelHelper.fetchAndCacheChannels(callSource, result);
                // 检查缓存文件有效性（不同天就刷新）
                if (ChannelHelper.isNotToday("key_get_channel_all_class_entity")) {
                    final ChannelClassResult result2 = new ChannelClassResult();
                    ThreadUtil2.schedule(new Runnable() {
                        @Override
                        public void run() {
                            loadRadioFromNet(result2, callSource, true);
                        }
                    }, 5, TimeUnit.SECONDS);
                }
            } else {
                // No cache of any kind: a blocking network load with refresh set to false.
                loadRadioFromNet(result, callSource, false);
            }
        }
        // The returned list is empty here, never null, alongside the flag being cleared.
        if (result.channels == null || result.channels.isEmpty()) {
            dataAvailable = false;
            return channels;
        }
        channels.addAll(result.channels);
        if (DebugLog.enabled) {
            DebugLog.log("viper_trace", "getHiFiRadio: hasCache=" +
                    hasCache + ", cost=" + (System.currentTimeMillis() - t) + "ms");
        }

        return channels;
    }

    /**
     * Writes online-user counts into the given channels in place, using the cached online-user
     * file when present and usable, and otherwise starting ChannelOnlineUsers to fetch them.
     */
    @Override
    public void fillChannels(Context cxt, ArrayList<Channel> recomm) {

        String onlineUserContent;
        JSONObject jo;
        String cachePath = CommonConstants.ONLINE_USER_PATH;

        try {
            if (FileUtils.exists(cachePath)) {
                // 先读取缓存文件
                onlineUserContent = FileUtils.readString(cachePath, "UTF-8");
                jo = new JSONObject(onlineUserContent);
                // A cached status of "0" makes the cache unusable, so a fetch is started just as
                // when the file is missing.
                if ("0".equals(jo.getString("status"))) {
                    ChannelOnlineUsers onlineUsers = new ChannelOnlineUsers(cxt, recomm);
                    onlineUsers.fetch(true);
                } else {
                    // For each cached entry, only the first channel matching both fmid and fmtype
                    // gets the count; channels with no matching entry keep their current value.
                    JSONArray infoArray = jo.getJSONObject("data").getJSONArray("info");
                    for (int i = 0; i < infoArray.length(); i++) {
                        JSONObject channelJo = infoArray.getJSONObject(i);
                        int channelId = channelJo.getInt("fmid");
                        int radioType = channelJo.getInt("fmtype");
                        int onlineNum = channelJo.getInt("online_user");

                        for (int j = 0; j < recomm.size(); j++) {
                            Channel channel = recomm.get(j);
                            if (channel.getFmId() == channelId && channel.getFmType() == radioType) {
                                // The count is stored as a string, for example 1234 becomes
                                // "1234".
                                channel.setOnlineUser(onlineNum + "");
                                break;
                            }
                        }
                    }
                }
            } else {
                ChannelOnlineUsers onlineUsers = new ChannelOnlineUsers(cxt, recomm);
                onlineUsers.fetch(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Rebuilds the featured-singer list from the remote config when it has singers, otherwise from
     * the built-in JSON list below, then picks up to three singers that have albums.
     */
    @Override
    public List<HiFiSinger> getHifiSingers() {
        // && binds tighter than ||, so the list is rebuilt whenever the device is online with the
        // service flag, and otherwise only when no singers are held yet.
        if (DisplayUtils.isNetworkAvailable() && UserVipHelper.isServiceFlag() || singers == null || singers.isEmpty()) {
            //进行初始化数据
            List<HiFiSinger> singerList = new ArrayList<>();
            List<HiFiSinger> outerSingers = new ArrayList<>();
            // A config that is present but whose singer list is empty also falls through to the
            // built-in list.
            ViperRepoConfigEntity configEntity = new ViperRepoConfigLoader().fetchConfig();
            if (configEntity != null &&
                    configEntity.getHifiSinger() != null &&
                    configEntity.getHifiSinger().size() > 0) {
                try {
                    // An exception during picking leaves outerSingers as the empty list created
                    // above, and that empty list is then stored in the singers field.
                    outerSingers = pickSingersWithAlbums(configEntity.getHifiSinger());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                JSONArray singerArray;
                try {
                    // Built-in fallback list used only when the remote config yields no singers.
                    singerArray = new JSONArray("[{\"singer_id\":4249,\"singer_name\":\"蔡琴\",\"intro\":\"华语乐坛的“丝绒歌后”\"},{\"singer_id\":4484,\"singer_name\":\"邓丽君\",\"intro\":\"乐坛永恒的符号 十亿掌声亚洲歌姬 \"},{\"singer_id\":5988,\"singer_name\":\"童丽\",\"intro\":\"独特“戏曲唱腔” 发烧音乐女王\"},{\"singer_id\":4659,\"singer_name\":\"龚玥\",\"intro\":\"当红学院派实力民歌手\"},{\"singer_id\":1421,\"singer_name\":\"江智民\",\"intro\":\"中国公认第一发烧男声\"},{\"singer_id\":5838,\"singer_name\":\"孙露\",\"intro\":\"黑胶发烧女嗓\"},{\"singer_id\":5187,\"singer_name\":\"雷婷\",\"intro\":\"“雷婷靓声”HiFi届金嗓子\"},{\"singer_id\":3521,\"singer_name\":\"张学友\",\"intro\":\"犯罪克星 传奇歌神\"},{\"singer_id\":5129,\"singer_name\":\"刘紫玲\",\"intro\":\"柔情婉約江南系女声\"},{\"singer_id\":6849,\"singer_name\":\"周虹\",\"intro\":\"中国发烧首席女声\"},{\"singer_id\":4255,\"singer_name\":\"陈慧娴\",\"intro\":\"粤语歌坛金曲女王\"},{\"singer_id\":5088,\"singer_name\":\"林忆莲\",\"intro\":\"乐坛前卫先锋 华语流行天后\"},{\"singer_id\":5735,\"singer_name\":\"齐豫\",\"intro\":\"文艺鼻祖 乐坛常青树 \"},{\"singer_id\":2287,\"singer_name\":\"区瑞强\",\"intro\":\"香港知名“民歌王子”\"},{\"singer_id\":3523,\"singer_name\":\"张国荣\",\"intro\":\"永远的天王巨星\"},{\"singer_id\":5547,\"singer_name\":\"梅艳芳\",\"intro\":\"绝代芳华——香港乐坛大姐大\"},{\"singer_id\":424,\"singer_name\":\"陈百强\",\"intro\":\"经典港乐唱作才子\"},{\"singer_id\":3757,\"singer_name\":\"钟明秋\",\"intro\":\"新生代唱作俱佳的发烧男歌手\"},{\"singer_id\":5758,\"singer_name\":\"乔维怡\",\"intro\":\"歌唱改编一绝 白月光之声 \"},{\"singer_id\":5181,\"singer_name\":\"林宝\",\"intro\":\"上海歌姬 新一代“金嗓子”\"},{\"singer_id\":54603,\"singer_name\":\"刘芳\",\"intro\":\"“芬芳纯美”发烧民歌歌后\"},{\"singer_id\":11459,\"singer_name\":\"藤田惠美\",\"intro\":\"日本艺能界美声歌后\"},{\"singer_id\":5065,\"singer_name\":\"侃侃\",\"intro\":\"内地著名创作民谣歌手\"},{\"singer_id\":5695,\"singer_name\":\"彭羚\",\"intro\":\"华语实力派顶级唱将\"},{\"singer_id\":7800,\"singer_name\":\"黑鸭子\",\"intro\":\"和声之美 中国首席女子和声组合\"},{\"singer_id\":6076,\"singer_name\":\"王菲\",\"intro\":\"华语半边天 乐坛“国宝”级人物\"},{\"singer_id\":6342,\"singer_name\":\"徐小凤\",\"intro\":\"香港流行歌坛殿堂级巨星\"},{\"singer_id\":166410,\"singer_name\":\"Sara K\",\"intro\":\"美国爵士Pop魅力女声\"},{\"singer_id\":164815,\"singer_name\":\"Allan Taylor\",\"intro\":\"发烧老虎鱼专属 聆听民谣游吟诗人\"},{\"singer_id\":61876,\"singer_name\":\"Sarah Brightman\",\"intro\":\"拥有“天籁美声”的月光女神 \"},{\"singer_id\":44283,\"singer_name\":\"Enya\",\"intro\":\"来自爱尔兰仙境的空灵之音\"},{\"singer_id\":12385,\"singer_name\":\"小野丽莎\",\"intro\":\"“巴萨女王”日本巴萨诺瓦界第一乐手\"},{\"singer_id\":12735,\"singer_name\":\"手嶌葵\",\"intro\":\"被天使吻过的声音 治愈系女神\"},{\"singer_id\":56662,\"singer_name\":\"Norah Jones\",\"intro\":\"最受欢迎的当代爵士女伶\"},{\"singer_id\":42304,\"singer_name\":\"Diana Krall\",\"intro\":\"醇郁蓝调人声 当代爵士天后\"},{\"singer_id\":28824,\"singer_name\":\"Kenny G\",\"intro\":\"爱上萨克斯 当代最畅销的流行音乐乐手\"},{\"singer_id\":97878,\"singer_name\":\"闵惠芬\",\"intro\":\"现代二胡演奏皇后\"},{\"singer_id\":153413,\"singer_name\":\"Two Steps from hell\",\"intro\":\"地狱咫尺 恢弘史诗原声配乐大家\"},{\"singer_id\":106306,\"singer_name\":\"Salvatore Accardo\",\"intro\":\"魔鬼的颤音 当代最好的小提琴家之一\"},{\"singer_id\":11301,\"singer_name\":\"Amier\",\"intro\":\"独特声线的日本歌姬\"},{\"singer_id\":84220,\"singer_name\":\"LiSA\",\"intro\":\"日本超人气动漫歌手\"},{\"singer_id\":12526,\"singer_name\":\"Suara\",\"intro\":\"美妙的声音 ACG治愈歌姬\"},{\"singer_id\":29349,\"singer_name\":\"Leonard Cohen\",\"intro\":\"摇滚乐界拜伦  最伟大的游吟诗人\"},{\"singer_id\":85329,\"singer_name\":\"Mantovani\",\"intro\":\"世界轻音乐教父\"},{\"singer_id\":166345,\"singer_name\":\"Ron Korb\",\"intro\":\"当代第一魔笛手\"},{\"singer_id\":9046,\"singer_name\":\"小娟&山谷里的居民\",\"intro\":\"城市中吟唱 山谷里的声音\"},{\"singer_id\":36124,\"singer_name\":\"Yanni\",\"intro\":\"世界著名的新世纪音乐家\"},{\"singer_id\":100119,\"singer_name\":\"Jascha Heifetz\",\"intro\":\"二十世纪小提琴之王\"},{\"singer_id\":24627,\"singer_name\":\"Enigma\",\"intro\":\"当代圣咏 宗教史诗级神秘主义音乐\"},{\"singer_id\":103593,\"singer_name\":\"Herbert von Karajan\",\"intro\":\"卡拉扬——古典指挥帝王\"},{\"singer_id\":103565,\"singer_name\":\"berliner philharmoniker\",\"intro\":\"柏林爱乐 古典乐坛中最具影响力乐团\"},{\"singer_id\":121579,\"singer_name\":\"Vienna Philharmonic Orchestra\",\"intro\":\"维也纳爱乐乐团 西方古典乐重要见证者\"},{\"singer_id\":545493,\"singer_name\":\"Wiener Johann Strauss Orchester  (维也纳约翰施特劳斯乐团)\",\"intro\":\"施特劳斯家族圆舞曲作品最佳诠释者\"},{\"singer_id\":29995,\"singer_name\":\"马友友\",\"intro\":\" 当今最负盛名华裔大提琴家\"},{\"singer_id\":101402,\"singer_name\":\"Anne-Sophie Mutter\",\"intro\":\"小提琴皇后 自梅纽因以来最杰出的天才\"},{\"singer_id\":19850,\"singer_name\":\"Astor Piazzolla\",\"intro\":\"皮亚佐拉——阿根廷“新探戈音乐之父”\"},{\"singer_id\":87864,\"singer_name\":\"the Piano Guys\",\"intro\":\"钢琴达人 当古典遇见流行\"}]");
                    if (singerArray.length() > 0) {
                        JSONObject current;
                        for (int i = 0; i < singerArray.length(); i++) {
                            // Each element is read back as text and parsed again into a
                            // JSONObject; missing fields default to 0 or an empty string.
                            current = new JSONObject(singerArray.optString(i));
                            HiFiSinger temp = new HiFiSinger();
                            temp.setSingerId(current.optInt("singer_id"));
                            temp.setSingerName(current.optString("singer_name"));
                            temp.setIntro(current.optString("intro"));
                            singerList.add(temp);
                        }
                        outerSingers = pickSingersWithAlbums(singerList);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The cached list is replaced even when empty, so the next offline call with an empty
            // cache tries again.
            singers = outerSingers;
            return outerSingers;
        } else {
            return singers;
        }
    }

    /**
     * 从满足条件的专辑中随机挑选3张
     *
     * @param warrantedAlbums 满足条件的专辑
     */
    private List<SingerAlbum> pickRandomAlbums(List<SingerAlbum> warrantedAlbums) {
        // Needs at least three entries, since the loop ends only after three distinct indices; the
        // only caller checks size >= 3 first.
        List<SingerAlbum> randomAlbums = new ArrayList<>();
        Random rdm1 = new Random();
        int length1 = warrantedAlbums.size();

        Set<Integer> numbers1 = new HashSet<>();
        while (true) {
            // Repeated indices are drawn and ignored until three different ones are found.
            // Example: with five albums, draws of 4, 4, 1, 3 pick albums 4, 1 and 3 in that order.
            int i = rdm1.nextInt(length1);
            if (!numbers1.contains(i) && i < length1) {
                numbers1.add(i);
                randomAlbums.add(warrantedAlbums.get(i));
            }
            if (numbers1.size() == 3) {
                break;
            }
        }

        return randomAlbums;
    }

    /**
     * Picks up to three distinct singers at random; the loop ends once three different indices
     * qualify or every index has been tried. A singer qualifies only when its album request returns
     * at least 3 albums. Each index is tried at most once, and every try costs two network calls.
     */
    private List<HiFiSinger> pickSingersWithAlbums(List<HiFiSinger> baseSingers) throws Exception {
        List<HiFiSinger> singers = new ArrayList<>();
        Random rdm = new Random();
        int length = baseSingers.size();

        Set<Integer> numbers = new HashSet<>();
        Set<Integer> tried = new HashSet<>();
        while (true) {
            int i = rdm.nextInt(length);
            // tried.add returns false for an index already tried, so a repeat draw costs no
            // network call.
            if (!numbers.contains(i) && tried.add(i) && i < length) {
                List<SingerAlbum> warrantedAlbums = new ArrayList<>();
                HiFiSinger temp = baseSingers.get(i);
                long singerId = temp.getSingerId();
                // Both requests run for every newly tried singer; the image URL is set from the
                // detail whether or not the singer ends up picked.
                SingerApi.SingerResponse singerInfo = SingerApi.getSingerDetail(singerId);
                HifiProtocol.SingerAlbumResult singerAlbumResult = HifiProtocol.getSingerAlbums(singerId, 1, 2, "");
                if (singerInfo != null) {
                    if (singerInfo.singer != null) {
                        temp.setImageUrl(singerInfo.singer.imgUrl);
                    }
                }
                // The quality and status filter applies only after the raw count check. Example: 4
                // albums with 2 passing the filter still add the singer, with just those 2 albums.
                if (singerAlbumResult != null && singerAlbumResult.albums != null && singerAlbumResult.albums.size() >= 3) {
                    for (SingerAlbum album : singerAlbumResult.albums) {
                        if (album.getAlbumQuality() >= 2 && album.getAlbumStatus() == 0) {
                            warrantedAlbums.add(album);
                        }
                    }
                    if (warrantedAlbums.size() >= 3) {
                        //随机挑选3张专辑
                        temp.setAlbums(pickRandomAlbums(warrantedAlbums));
                        numbers.add(i);
                        singers.add(temp);
                    } else {
                        temp.setAlbums(warrantedAlbums);
                        numbers.add(i);
                        singers.add(temp);
                    }
                }
                // A failed album request clears dataAvailable, but the loop carries on with the
                // other singers.
                if (singerAlbumResult != null && !singerAlbumResult.success) {
                    markUnavailable();
                }
            }
            // Ends when three singers are picked or every index has been tried, so a list of 2
            // singers returns at most 2.
            if (numbers.size() == 3 || tried.size() == length) {
                break;
            }
        }

        return singers;
    }


    /**
     * Loads the new-entry config remotely; when that yields null, the bundled raw resource is
     * parsed with Gson, and null comes back only if that also fails.
     */
    public ViperNewEntryConfigEntity getNewEntryConfig() {
        long t = System.currentTimeMillis();
        ViperNewEntryConfigEntity entity = new ViperNewEntryConfigLoader().loadConfig();
        long cost = System.currentTimeMillis() - t;
        if (DebugLog.enabled) {
            DebugLog.log("viper_trace", "getNewEntryContent: cost=" + cost);
        }

        if (entity == null) {
            String defaultConfig = DisplayUtils.readRawResource(KGCommonApplication.getContext(),
                    R.raw.viper_new_entry_config, "UTF-8");
            try {
                // The raw resource is the only source on this path; a parse error is logged and
                // the method returns null.
                return new Gson().fromJson(defaultConfig, ViperNewEntryConfigEntity.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
        return entity;
    }


    /**
     * Returns null when no user is logged in; otherwise the songs stored in RecentWeekPrefs under
     * the user's key, falling back to a network request.
     */
    @Override
    public RecentSongResult getRecentWeekData(boolean showOpenBtn) {
        boolean hasUser = UserVipHelper.hasLoginUser();
        RecentSongResult data = null;
        if (hasUser) {
            long userId = UserVipHelper.getLoginUserId();
            String key = RecentWeekHelper2.buildKey(userId);
            String json = RecentWeekPrefs.getValue(key);
            // Parsing the stored JSON may itself return null, and that also leads on to the
            // network path.
            if (!TextUtils.isEmpty(json)) {
                data = RecentSongParser.parseRecentSongs(json, showOpenBtn);
            }
            if (data == null) {
                // Offline or without the service flag, the null data is returned and no request is
                // made.
                if (!DisplayUtils.isNetworkAvailable() ||
                        !UserVipHelper.isServiceFlag()) {
                    return data;
                }
                // The logged-in user id is passed twice, once for each of the first two
                // constructor arguments.
                data = new RecentSongRequest(userId, userId, true).execute(new RecentSongResult());
            }
        }
        return data;
    }

    /**
     * Two steps: load the song list for the id and type, then fetch song info for that list; an
     * empty or missing list returns null without the second call.
     */
    @Override
    public SingleSongInfoEntity getSingleSongInfo(int id, int type) {
        ViperSingleSongEntity entity = new SingleSongListLoader().loadSongs(id, type);
        if (entity != null && entity.getData() != null && entity.getData().size() > 0) {
            return SingleSongInfoProtocol.fetchSongInfoBySource(id, entity.getData());
        } else {
            return null;
        }
    }

    /**
     * Passes the given entities straight to the protocol; no filtering or caching happens in this
     * class.
     */
    @Override
    public SingleSongInfoEntity buildSingleSongInfo(List<ViperRecommSingleEntity> singleEntities) {
        return SingleSongInfoProtocol.fetchSongInfo(singleEntities);
    }


}
