package com.zaltatro.android.netmusic.bills.newsongpublish;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.utils.SongTitleParser;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.network.NetworkResponse;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.common.entity.SongNameInfo;
import com.zaltatro.framework.netmusic.bills.singer.BillsInfo;

import java.util.ArrayList;
import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads one page of the new-song list of a region (1 Chinese, 2 Western, 3 Japanese and Korean)
 * synchronously on the calling thread. Each song's source path is the identifier it was made with.
 */
public class NewSongLoader {
    private final Context context;
    private final String sourcePath;
    private NetworkResponse lastResponse;

    public NewSongLoader(Context context, String sourcePath) {
        this.context = context;
        this.sourcePath = sourcePath;
    }

    /**
     * Returns null when the request fails or the status is not 1. The answer's id and song count
     * hold the region type that was asked for, which the list checks against its tab.
     */
    public BillsInfo loadSongs(int type, int page, int pageSize) {
        Hashtable<String, Object> params = new Hashtable<String, Object>();
        params.put("type", type);
        params.put("page", page);
        params.put("pagesize", pageSize);
        params.put("plat", DisplayUtils.getPlatform(context));
        params.put("version", DisplayUtils.getVersionCode(context));
        NewSongRequest request = new NewSongRequest();
        request.setParams(params);
        NewSongCallback callback = new NewSongCallback();
        RequestExecutor2 executor = RequestExecutor2.create();
        try {
            executor.execute(request, callback);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            lastResponse = executor.getResponse();
        }
        BillsInfo info = new BillsInfo();
        callback.getResponseData(info);
        if (info.getStatus() != 1 || info.getSongs() == null) {
            return null;
        }
        info.setId(type);
        info.setSongCount(type);
        info.setCallback(lastResponse);
        return info;
    }

    public NetworkResponse getLastResponse() {
        return lastResponse;
    }

    private static class NewSongRequest extends ProtocolRequest {
        @Override
        public ConfigKey getConfigKey() {
            return ListenConfigKeys.listenRankmoduleUrlNewsong;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            return null;
        }

        @Override
        public String getRequestType() {
            return HttpGet.METHOD_NAME;
        }

        @Override
        public String getRequestModuleName() {
            return "NewSongPublish";
        }
    }

    private class NewSongCallback extends AbsResponseCallback<BillsInfo> {
        @Override
        public void getResponseData(BillsInfo result) {
            if (TextUtils.isEmpty(responseString)) {
                return;
            }
            try {
                JSONObject json = new JSONObject(responseString);
                result.setStatus(json.optInt("status"));
                if (result.getStatus() != 1) {
                    return;
                }
                JSONObject data = json.optJSONObject("data");
                if (data == null) {
                    return;
                }
                result.setTotal(data.optInt("total"));
                JSONArray info = data.optJSONArray("info");
                ArrayList<KGSong> songs = new ArrayList<KGSong>();
                for (int i = 0; info != null && i < info.length(); i++) {
                    JSONObject item = info.optJSONObject(i);
                    if (item == null || TextUtils.isEmpty(item.optString("hash"))) {
                        continue;
                    }
                    KGSong song = new KGSong(sourcePath);
                    String name = StringUtils.formatFileName(item.optString("filename"));
                    SongNameInfo songName = SongTitleParser.parseBracketTitle(name);
                    song.setDisplayName(songName.getTitle());
                    song.setSubTitle(songName.getBracketText());
                    song.setSource(300);
                    song.setSongType(1);
                    song.setSourcePath(sourcePath);
                    song.setSingerName(item.optString("singername"));
                    song.setHashValue(item.optString("hash").toLowerCase());
                    song.setFileSize(item.optLong("filesize"));
                    song.setBitrate(item.optInt("bitrate"));
                    song.setExtName(item.optString("extname"));
                    song.setDuration(item.optLong("duration"));
                    song.setHqHash(item.optString("320hash").toLowerCase());
                    song.setSqHash(item.optString("sqhash").toLowerCase());
                    song.setMvHash(item.optString("mvhash").toLowerCase());
                    songs.add(song);
                }
                result.setSongs(songs);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
