package com.zaltatro.android.netmusic.discovery.banner;

import android.content.Context;
import android.os.Handler;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.netmusic.discovery.DiscoveryResult;
import com.zaltatro.android.netmusic.discovery.DiscoveryResult.AdPayload;
import com.zaltatro.android.netmusic.discovery.DiscoveryResult.AlbumPayload;
import com.zaltatro.android.netmusic.discovery.DiscoveryResult.BannerItem;
import com.zaltatro.android.netmusic.discovery.DiscoveryResult.BaseItem;
import com.zaltatro.android.netmusic.discovery.DiscoveryResult.LinkPayload;
import com.zaltatro.android.netmusic.discovery.DiscoveryResult.LivePayload;
import com.zaltatro.android.netmusic.discovery.DiscoveryResult.MusicStorePayload;
import com.zaltatro.android.netmusic.discovery.DiscoveryResult.MvDetailPayload;
import com.zaltatro.android.netmusic.discovery.DiscoveryResult.MvPayload;
import com.zaltatro.android.netmusic.discovery.DiscoveryResult.PlaylistPayload;
import com.zaltatro.android.netmusic.discovery.DiscoveryResult.RadioPayload;
import com.zaltatro.android.netmusic.discovery.DiscoveryResult.RankPayload;
import com.zaltatro.android.netmusic.discovery.DiscoveryResult.SongPayload;
import com.zaltatro.android.netmusic.discovery.DiscoveryResult.TagPayload;
import com.zaltatro.android.netmusic.discovery.DiscoveryResult.ToastPayload;
import com.zaltatro.android.netmusic.discovery.DiscoveryResult.TopicPayload;
import com.zaltatro.android.netmusic.discovery.DiscoveryResult.WebPayload;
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

import java.util.ArrayList;
import java.util.Hashtable;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the discovery page's banners from a file cache or the banner module. The cache file holds
 * an 8-byte save time followed by the reply's JSON body, as RecDetailLoader's does.
 */
public class DiscoveryRecLoader {
    private static final String cacheKey = CommonConstants.ROOT_PATH + "discovery_banner_cache";
    /** A cached reply younger than this is shown without asking the server. */
    private static final long CACHE_VALID_TIME = 24 * 60 * 60 * 1000L;
    /** A background refresh that is not forced skips a cache younger than this. */
    private static final long REFRESH_INTERVAL = 2 * 60 * 60 * 1000L;

    private final Context context;
    private NetworkResponse response;
    private boolean cacheUsed;

    public DiscoveryRecLoader(Context context) {
        this.context = context;
    }

    /** Same as loadBanner with the network allowed. */
    public DiscoveryResult load(boolean isNeedUpdate, Handler handler) {
        return loadBanner(isNeedUpdate, handler, false);
    }

    /**
     * Returns the cached banners while they are fresh (or there is no network), else those of a
     * new request; null when neither is there or skipNetwork keeps the request from being sent.
     * With the cache served, isNeedUpdate posts a refresh of it to handler.
     */
    public DiscoveryResult loadBanner(boolean isNeedUpdate, Handler handler, boolean skipNetwork) {
        cacheUsed = false;
        DiscoveryResult result = null;
        long age = getCacheAge();
        if (age >= 0 && (age < CACHE_VALID_TIME || !DisplayUtils.isNetworkAvailable(context))) {
            byte[] body = FileUtils.readBytesFrom(cacheKey, 8);
            if (body != null && body.length > 0) {
                result = new DiscoveryResult();
                cacheUsed = parse(body, result);
                if (!cacheUsed) {
                    result = null;
                }
            }
        }
        if (cacheUsed) {
            if (isNeedUpdate && handler != null) {
                refreshAsync(handler, isNeedUpdate);
            }
        } else if (!skipNetwork) {
            result = request();
        }
        return result;
    }

    /** Posts refresh to handler; a failure to post is only logged. */
    public void refreshAsync(Handler handler, final boolean force) {
        try {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    refresh(force);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the server again when forced, when there is no cache or when it is older than two
     * hours; a successful reply replaces the cache. False only when the request was sent and failed.
     */
    public synchronized boolean refresh(boolean force) {
        long age = getCacheAge();
        if (!force && age >= 0 && age < REFRESH_INTERVAL) {
            return true;
        }
        DiscoveryResult result = request();
        return result != null && result.isSuccess();
    }

    /** The network response of the last request; null when the banners came from the cache. */
    public NetworkResponse getResponse() {
        return response;
    }

    /** Whether the last loadBanner served the cached banners. */
    public boolean isCacheUsed() {
        return cacheUsed;
    }

    /** Milliseconds since the cache was saved; -1 when there is no valid cache. */
    private long getCacheAge() {
        if (!FileUtils.isFileExist(cacheKey)) {
            return -1;
        }
        byte[] timeBytes = FileUtils.readBytes(cacheKey, 0, 8);
        if (timeBytes == null || timeBytes.length != 8) {
            return -1;
        }
        long age = System.currentTimeMillis() - ByteUtil.toLong(timeBytes);
        return age < 0 ? -1 : age;
    }

    private DiscoveryResult request() {
        Hashtable<String, Object> params = new Hashtable<String, Object>();
        params.put("plat", DisplayUtils.getPlatform(context));
        params.put("version", DisplayUtils.getVersionCode(context));
        params.put("operator", DisplayUtils.getOperator(context));
        BannerRequest request = new BannerRequest();
        request.setParams(params);
        BannerCallback callback = new BannerCallback();
        RequestExecutor2 executor = RequestExecutor2.create();
        try {
            executor.request(request, callback);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            response = executor.getResponse();
        }
        DiscoveryResult result = new DiscoveryResult();
        callback.getResponseData(result);
        if (result.isSuccess()) {
            FileUtils.prepareFile(cacheKey, 0);
            FileUtils.writeBytes(cacheKey, ByteUtil.toBytes(System.currentTimeMillis()));
            FileUtils.appendBytes(cacheKey, callback.body);
        }
        return result;
    }

    /**
     * Parses {"status":1,"error_code":0,"data":{"info":[banner...]}}, where a banner is {"id",
     * "type" (its action), "title", "imgurl", "online", "extra": {its target}}. Returns whether
     * the status was 1.
     */
    static boolean parse(byte[] body, DiscoveryResult result) {
        if (body == null || body.length == 0) {
            return false;
        }
        try {
            JSONObject root = new JSONObject(new String(body, "UTF-8"));
            result.status = root.optInt("status");
            result.errorCode = root.optInt("error_code");
            if (!result.isSuccess()) {
                return false;
            }
            ArrayList<BannerItem> items = new ArrayList<BannerItem>();
            JSONObject data = root.optJSONObject("data");
            JSONArray info = data == null ? null : data.optJSONArray("info");
            int count = info == null ? 0 : info.length();
            for (int i = 0; i < count; i++) {
                JSONObject banner = info.optJSONObject(i);
                if (banner == null) {
                    continue;
                }
                BannerItem item = new BannerItem();
                item.bannerId = banner.optInt("id");
                item.action = banner.optInt("type");
                item.title = banner.optString("title");
                item.imageUrl = banner.optString("imgurl");
                item.online = banner.optInt("online");
                JSONObject extra = banner.optJSONObject("extra");
                if (extra != null) {
                    item.extra = extra.toString();
                    item.payload = parsePayload(item.action, extra);
                }
                items.add(item);
            }
            result.bannerItems = items;
            if (DebugLog.isDebug) {
                DebugLog.d("BLUE", "banners parsed: " + items.size());
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            result.status = 0;
            return false;
        }
    }

    /** The target of a banner of the given action; null for an action that has none. */
    private static BaseItem parsePayload(int action, JSONObject extra) {
        switch (action) {
            case 1: {
                PlaylistPayload p = new PlaylistPayload();
                p.specialId = extra.optInt("specialid");
                p.name = extra.optString("specialname");
                p.userId = extra.optLong("suid");
                p.listId = extra.optInt("slid");
                p.globalCollectionId = extra.optString("globalCollectionId");
                p.playCount = extra.optInt("playcount");
                p.collectCount = extra.optInt("collectcount");
                return p;
            }
            case 2: {
                AlbumPayload p = new AlbumPayload();
                p.albumId = extra.optInt("albumid");
                p.title = extra.optString("albumname");
                p.singerName = extra.optString("singername");
                p.singerId = extra.optInt("singerid");
                p.description = extra.optString("intro");
                p.publishTime = extra.optString("publishtime");
                p.imageUrl = extra.optString("imgurl");
                return p;
            }
            case 3: {
                RankPayload p = new RankPayload();
                p.rankId = extra.optInt("rankid");
                p.rankType = extra.optInt("ranktype");
                p.name = extra.optString("rankname");
                p.intro = extra.optString("intro");
                p.listImageUrl = extra.optString("imgurl");
                p.detailImageUrl = extra.optString("bannerurl");
                return p;
            }
            case 4: {
                WebPayload p = new WebPayload();
                p.url = extra.optString("innerurl");
                return p;
            }
            case 5: {
                RadioPayload p = new RadioPayload();
                p.fmId = extra.optInt("fmid");
                p.fmType = extra.optInt("fmtype");
                return p;
            }
            case 6: {
                MvPayload p = new MvPayload();
                p.hash = extra.optString("mvhash");
                return p;
            }
            case 7: {
                TagPayload p = new TagPayload();
                p.tagId = extra.optInt("id");
                p.name = extra.optString("name");
                p.iconUrl = extra.optString("imgurl");
                p.bannerUrl = extra.optString("bannerurl");
                p.songTag = extra.optInt("song_tag_id");
                p.specialTag = extra.optInt("special_tag_id");
                p.albumTag = extra.optInt("album_tag_id");
                p.tagType = extra.optInt("tag_type");
                p.parentId = extra.optInt("parent_id");
                return p;
            }
            case 8: {
                AdPayload p = new AdPayload();
                p.content = extra.optString("content");
                p.type = extra.optInt("type");
                p.id = extra.optInt("id");
                p.params = extra.optString("params");
                return p;
            }
            case 9: {
                MvDetailPayload p = new MvDetailPayload();
                p.mvId = extra.optInt("mvid", -1);
                return p;
            }
            case 13: {
                TopicPayload p = new TopicPayload();
                p.type = extra.optInt("type");
                p.topicId = extra.optInt("topicid");
                p.name = extra.optString("name");
                p.bannerUrl = extra.optString("bannerurl");
                return p;
            }
            case 14: {
                MusicStorePayload p = new MusicStorePayload();
                p.chartId = extra.optInt("chartid");
                p.chartName = extra.optString("chartname");
                return p;
            }
            case 15: {
                LivePayload p = new LivePayload();
                p.kanchangId = extra.optLong("kanchangid");
                p.params = extra.optLong("kanchangparams");
                return p;
            }
            case 16: {
                ToastPayload p = new ToastPayload();
                p.message = extra.optString("message");
                return p;
            }
            case 20: {
                SongPayload p = new SongPayload();
                p.hash = extra.optString("hash");
                p.songName = extra.optString("songname");
                p.singerName = extra.optString("singername");
                p.extName = extra.optString("extname");
                // Seconds in the reply, milliseconds on the song.
                p.duration = extra.optLong("duration") * 1000L;
                p.fileSize = extra.optLong("filesize");
                p.bitrate = extra.optInt("bitrate");
                p.mixId = extra.optLong("album_audio_id");
                return p;
            }
            case 999: {
                LinkPayload p = new LinkPayload();
                p.url = extra.optString("url");
                return p;
            }
            default:
                return null;
        }
    }

    static class BannerRequest extends ProtocolRequest {
        @Override
        public ConfigKey getConfigKey() {
            return AppConfigKeys.LISTEN_BANNERMODULE_URL_YUEKU;
        }

        @Override
        public String getRequestType() {
            return "GET";
        }

        @Override
        public String getRequestModuleName() {
            return "DiscoveryBanner";
        }
    }

    /** Keeps the reply's body; getResponseData parses it. */
    static class BannerCallback implements ResponseCallback<DiscoveryResult> {
        private byte[] body;

        @Override
        public void setContent(byte[] data) {
            body = data;
        }

        @Override
        public void getResponseData(DiscoveryResult result) {
            parse(body, result);
        }

        @Override
        public void onResponseHeaders(int statusCode, String url, int contentLength, Header[] headers) {
        }

        @Override
        public void onResponseBody(int statusCode, String url, int contentLength, byte[] data) {
        }

        @Override
        public ResponseTypeChecker.ResponseChecker getResponseType() {
            return ResponseTypeChecker.ResponseChecker.jsonChecker;
        }
    }
}
