/*
 * Loads recommended playlists, keeping a serialized copy on disk and refreshing it from a server.
 * loadPlaylists reads the disk cache first. With requireCache set, it calls the server on the
 * caller's thread only when that cache is empty or unreadable and requests are allowed; otherwise
 * it posts a refresh to a private HandlerThread. A refresh sends up to fifteen of the user's song
 * hashes from RecommendSongSource in a GET request and keeps only returned playlists whose
 * from_hash matches one of those songs. It then queues the result for a cache write on that same
 * thread, so background results reach the shared playlists list only on a later load.
 */
package com.zaltatro.android.netmusic.discovery.recommend;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileHelper2;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.PassRecommendArgsUtil;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 推荐歌单 数据加载
 */
public class RecommendPlaylistLoader {

    private Context context;
    /**
     * Single file used by both loadCachedPlaylists and saveToCache; its content is a
     * Java-serialized ArrayList of RecommendInfo.
     */
    private static final String cachePath =
            CommonConstants.RECOMMEND_FOR_YOU_CACHE_PATH;
    
    /**
     * Sent as the plat request parameter; nothing here changes it from 0.
     */
    private int platform = 0;

    /**
     * Live list handed out by getPlaylists; loadPlaylists refills it in place, so callers holding
     * this list see each load's result.
     */
    private ArrayList<RecommendInfo> playlists = new ArrayList<RecommendInfo>();
    
    /**
     * Double-checked singleton; volatile makes the fully built instance visible to threads that
     * skip the lock.
     */
    private volatile static RecommendPlaylistLoader instance;
    private WorkerHandler handler;
    /**
     * Worker thread for background refreshes and cache writes, started in init and quit by
     * release; a quit HandlerThread cannot be restarted, and release also drops the instance so
     * the next getInstance builds a fresh thread.
     */
    private HandlerThread handlerThread = new HandlerThread("RecommendForYouV2Protocol");
    /**
     * Application version code, sent as the version parameter.
     */
    private int appVersion;

    private RecommendPlaylistLoader(Context context) {
        init(context);
    }

    /**
     * Only the first caller's context is kept; later calls get the same instance whatever context
     * they pass, until release.
     */
    public static RecommendPlaylistLoader getInstance(Context context) {
        if (instance == null) {
            synchronized (RecommendPlaylistLoader.class) {
                if (instance == null) {
                    instance = new RecommendPlaylistLoader(context);
                }
            }
        }
        return instance;
    }

    public ArrayList<RecommendInfo> getPlaylists() {
        return playlists;
    }
    
    public static void release() {
        // Clears the shared list, discards pending refresh and cache-write messages, stops the
        // worker looper and forgets the instance.
        RecommendPlaylistLoader instance_ = RecommendPlaylistLoader.instance;
        if (instance_ != null) {
            instance_.playlists.clear();
            instance_.handler.removeCallbacksAndMessages(null);
            instance_.handlerThread.quit();
            instance = null;
        }
    }

    /**
     * 获取数据
     */
    public synchronized ArrayList<RecommendInfo> loadPlaylists(Boolean requireCache, boolean noRequest) {
        // Synchronized per instance, so two loads never overlap, and with an empty cache the
        // caller blocks for the whole network request. Example: requireCache true, noRequest false
        // and no cache file give an empty list, so fetchFromNetwork runs here and no background
        // refresh is posted; with 6 cached playlists those 6 are returned at once and a refresh is
        // queued.
        ArrayList<RecommendInfo> list = null;
        if (requireCache) {
            boolean needShowData = false;
            try {
                list = loadCachedPlaylists();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // fetchFromNetwork may return null, in which case playlists is left as it was below.
            if (!noRequest && (list == null || list.size() == 0)) { // 没缓存情况
                needShowData = true;
                list = fetchFromNetwork();
            }

            // 已有缓存时在后台刷新
            if (!needShowData) {
                handler.removeMessages(MSG_UPDATE_NOW); // 防止重复发送消息
                // Also reached when noRequest is true and the cache is empty, so a refresh is
                // still scheduled; it only rewrites the cache file.
                handler.sendEmptyMessage(MSG_UPDATE_NOW);
            }
        } else {
            // Cache-only path with no request and no refresh: a missing file yields an empty list,
            // a failed read yields null.
            try {
                list = loadCachedPlaylists();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A null result keeps the previous contents; an empty one empties the list.
        if (this.playlists != null && list != null) {
            // 每次加载要先清空，而不是直接赋值
            this.playlists.clear();
            this.playlists.addAll(list);
        }
        return list;
    }

    /**
     * 从缓存读取
     */
    private ArrayList<RecommendInfo> loadCachedPlaylists() {
        Log.d("devlog", "loadData getPlaylistFromCache");
        // Returns an empty list when the file is absent, and null when opening, reading or casting
        // fails, since the catch leaves moduleRoot unset.
        ArrayList<RecommendInfo> moduleRoot = null;
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        if ((new FileHelper2(cachePath)).exists()) {
            try {
                fis = new FileInputStream(cachePath);
                ois = new ObjectInputStream(fis);
                moduleRoot = (ArrayList<RecommendInfo>) ois.readObject();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (ois != null) {
                    try {
                        ois.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            moduleRoot = new ArrayList<RecommendInfo>();
        }
        return moduleRoot;
    }

    /**
     * 写到缓存
     */
    static synchronized private void saveToCache(ArrayList<RecommendInfo> module) {
        // Static and locked on the class, so writes are serialized with each other but not with
        // the instance lock of loadPlaylists. The whole list is rewritten each time; a
        // non-Serializable element makes writeObject throw, which is only logged.
        FileUtils.prepareFile(RecommendPlaylistLoader.cachePath, 0);
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            fos = new FileOutputStream(new FileHelper2(RecommendPlaylistLoader.cachePath));
            oos = new ObjectOutputStream(fos);
            oos.writeObject(module);
            oos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (oos != null) {
                try {
                    oos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * 请求网络，数据更新.
     */
    private ArrayList<RecommendInfo> fetchFromNetwork() {
        // Runs on whichever thread calls it: the caller's from loadPlaylists, or the worker for
        // MSG_UPDATE_NOW. Any exception, including malformed JSON from parsePlaylists, returns
        // null and skips the cache write.
        String serverReturn;
        ArrayList<RecommendInfo> playlists = null;
        StringResponseCallback responseCallback = new StringResponseCallback();

        // parsePlaylists later matches the server's results against this same list.
        ArrayList<RecommendSongSource.RecommendSong> songs = RecommendSongSource.getInstance().collectSongs();

        try {
            final String hashs = joinHashes(songs);
            Hashtable<String, Object> table = new Hashtable<String, Object>();
            // Parameters are plat, version, the comma-joined hashes and a fixed type of 2, plus
            // whatever PassRecommendArgsUtil adds.
            table.put("plat", platform);
            table.put("version", appVersion);
            table.put("hash", hashs);
            table.put("type", 2);
            PassRecommendArgsUtil.putRecommendArgs(0, table);

            RecommendRequest request = new RecommendRequest();
            request.setParams(table);

            RequestExecutor2.create().execute(request, responseCallback);


            // After execute returns, the callback's decoded text is copied into the holder; an
            // empty body leaves the value null and parsing is skipped.
            ResultHolder resultHolder = new ResultHolder();
            responseCallback.getResponseData(resultHolder);

            serverReturn = resultHolder.getValue();
            if (!TextUtils.isEmpty(serverReturn)) {
                if (DebugLog.isDebug) {
                    DebugLog.logError("Enorub", "服务器返回 = " + serverReturn);
                }
                playlists = parsePlaylists(serverReturn, songs);
            }
        } catch (Exception e) {
            return null;
        }

        if (playlists != null) {
            // The worker serializes its own copy, so later changes to the returned list cannot
            // affect the write.
            ArrayList<RecommendInfo> arrayList = new ArrayList<RecommendInfo>(playlists);
            Message message = new Message();
            message.what = MSG_UPDATE_CACAHE;
            message.obj = arrayList;
            handler.sendMessage(message);
        }
        return playlists;
    }

    private String joinHashes(ArrayList<RecommendSongSource.RecommendSong> songs) {
        // Null or empty input gives an empty string, which is still sent as the hash parameter.
        // For hashes a, b, c the result is "a,b,c", with no trailing comma.
        if (songs == null || songs.size() == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();

        final int size = songs.size();
        for (int i = 0; i < size; i++) {

            RecommendSongSource.RecommendSong stringListEntry = songs.get(i);
            if (stringListEntry != null) {
                sb.append(stringListEntry.hash);
                if (i != (size - 1)) {
                    sb.append(",");
                }
            }
        }
        return sb.toString();
    }

    /**
     * GET with no body; the URL comes from the LISTEN_RECOMMENDMODULE_URL_SPECIAL config entry and
     * the parameters from setParams.
     */
    private static class RecommendRequest extends ProtocolRequest {

        @Override
        public ConfigKey getConfigKey() {
            return AppConfigKeys.LISTEN_RECOMMENDMODULE_URL_SPECIAL;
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
            return "RecommendForYou";
        }
    }

    /**
     * Keeps the response body as UTF-8 text and hands it out through getResponseData; the header
     * and body progress callbacks are ignored.
     */
    private static class StringResponseCallback implements ResponseCallback<ResultHolder> {

        private String responseText;


        @Override
        public void setContent(byte[] data) {
            // An empty body leaves responseText null, which getResponseData treats as no result.
            if (data == null || data.length <= 0) {
                return;
            }
            try {
                responseText = new String(data, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onResponseBody(int step, String action, int curVal, byte[] rawData) {

        }

        @Override
        public void onResponseHeaders(int step, String action, int requestSize, Header[] rawHeaders) {

        }

        @Override
        public void getResponseData(ResultHolder result) {
            if (TextUtils.isEmpty(responseText)) {
                return;
            }
            result.setValue(responseText);
        }

        @Override
        public ResponseTypeChecker.ResponseChecker getResponseType() {
            return ResponseTypeChecker.ResponseChecker.xmlChecker;
        }
    }

    /**
     * Box filled by getResponseData; value stays null when nothing was received.
     */
    private static class ResultHolder implements Serializable {
        private String value = null;

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    private ArrayList<RecommendInfo> parsePlaylists(String srcData, ArrayList<RecommendSongSource.RecommendSong> songs) throws JSONException {
        // Expects {"data":{"info":[...]}}; any other JSON object yields an empty list, while text
        // that is not a JSON object throws JSONException. Example: info with from_hash x, x, y and
        // a collected song y of source 3 gives one item: the second x is a duplicate, the first x
        // matches no song, and y is kept with position 2.
        JSONObject obj = new JSONObject(srcData);
        ArrayList<RecommendInfo> playlists = new ArrayList<RecommendInfo>();

        if (obj.has("data")) {
            JSONObject data = obj.optJSONObject("data");
            if (data != null && data.has("info")) {
                JSONArray array = data.optJSONArray("info");
                if (array != null) {
                    HashSet<String> exists = new HashSet<String>();
                    RecommendInfo item;
                    JSONObject json;

                    int length = array.length();
                    for (int i = 0; i < length; i++) {
                        json = array.optJSONObject(i);
                        if (json == null) {
                            continue;
                        }
                        item = new RecommendInfo();

                        item.fromHash = json.optString("from_hash");
                        // The first occurrence of a from_hash wins. Entries with an empty
                        // from_hash pass this check but never match a song below.
                        if (!TextUtils.isEmpty(item.fromHash) && exists.contains(item.fromHash)) {
                            continue;
                        }
                        exists.add(item.fromHash);

                        item.playCount = json.optInt("play_count");
                        // Index in the server array, counting skipped entries.
                        item.position = i;
                        item.specialName = json.optString("specialname");
                        item.publishTime = json.optString("publishtime");
                        item.singerName = json.optString("singername");
                        item.intro = json.optString("intro");
                        item.imgUrl = json.optString("imgurl");
                        item.slid = json.optInt("slid");
                        item.suid = json.optLong("suid");
                        item.specialId = json.optInt("specialid");
                        item.globalCollectionId = json.optString("global_collection_id", "");
                        item.collectCount = json.optInt("collectcount");
                        // -1 marks no match and is replaced only when a collected song's hash
                        // equals from_hash.
                        item.source = -1;

                        if (songs != null) {
                            int size = songs.size();
                            for (int j = 0; j < size; j++) {
                                RecommendSongSource.RecommendSong stringListEntry = songs.get(j);
                                // Overwritten on each pass, so after the break these hold the
                                // matched song's values.
                                item.songName = stringListEntry.name;
                                item.playlistName = stringListEntry.playlistName;

                                if (stringListEntry != null
                                        && !TextUtils.isEmpty(stringListEntry.hash)
                                        && !TextUtils.isEmpty(item.fromHash)
                                        && item.fromHash.equals(stringListEntry.hash)) {
                                    item.source = stringListEntry.source;
                                    break;
                                }
                            }
                        }
                        // Song sources from RecommendSongSource are 1 to 4, so only matched items
                        // are kept.
                        if (item.source > 0) {
                            playlists.add(item);
                        }
                    }
                    exists.clear();
                }
            }

        }
        return playlists;
    }

    /**
     * MSG_UPDATE_NOW runs a refresh on the worker; MSG_UPDATE_CACAHE writes the list in msg.obj to
     * disk.
     */
    private static final int MSG_UPDATE_NOW = 0x2;
    private static final int MSG_UPDATE_CACAHE = 0x1;

    private void init(Context context) {
        this.context = context;
        this.appVersion = DisplayUtils.getVersionCode(context);

        // Must run before getLooper, which returns null for a thread that is not started.
        handlerThread.start();

        // Messages are handled one at a time on the worker, so a refresh's cache write runs after
        // that refresh returns.
        handler = new WorkerHandler(handlerThread.getLooper());
    }

    private class WorkerHandler extends Handler {
        public WorkerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_UPDATE_CACAHE) {
                ArrayList<RecommendInfo> cacheObj = (ArrayList<RecommendInfo>) msg.obj;
                if (cacheObj != null)
                    RecommendPlaylistLoader.saveToCache(cacheObj);
            } else if (msg.what == MSG_UPDATE_NOW) {
                // The result is discarded here; it reaches callers only through the cache write
                // this fetch queues.
                fetchFromNetwork();
            }
        }
    }

}
