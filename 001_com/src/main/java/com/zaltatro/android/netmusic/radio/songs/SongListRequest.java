package com.zaltatro.android.netmusic.radio.songs;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.utils.SongTitleParser;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.common.entity.SongNameInfo;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches one page of the running radio's songs for a step rate (BPM), synchronously on the
 * calling thread.
 */
public class SongListRequest {
    private final Context context;

    public SongListRequest(Context context) {
        this.context = context;
    }

    /**
     * Songs from position pos on, at most size of them. Always returns a result; it is
     * unsuccessful when the request or its parse failed.
     */
    public SongListResult request(int bpm, int pos, int size) {
        Hashtable<String, Object> params = new Hashtable<String, Object>();
        params.put("bpm", bpm);
        params.put("pos", pos);
        params.put("size", size);
        params.put("plat", DisplayUtils.getPlatform(context));
        params.put("version", DisplayUtils.getVersionCode(context));
        RunningSongsRequest request = new RunningSongsRequest();
        request.setParams(params);
        RunningSongsCallback callback = new RunningSongsCallback();
        SongListResult result = new SongListResult();
        try {
            RequestExecutor2.create().execute(request, callback);
            callback.getResponseData(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static class SongListResult {
        private int status;
        private List<KGSong> songs;

        public boolean isSuccess() {
            return status == 1 && songs != null;
        }

        public List<KGSong> getSongs() {
            return songs;
        }
    }

    private static class RunningSongsRequest extends ProtocolRequest {
        @Override
        public ConfigKey getConfigKey() {
            return AppConfigKeys.LISTEN_FM_URL_RUNNING_SONG_LIST;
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
            return "RunningRadio";
        }
    }

    private static class RunningSongsCallback extends AbsResponseCallback<SongListResult> {
        @Override
        public void getResponseData(SongListResult result) {
            if (TextUtils.isEmpty(responseString)) {
                return;
            }
            try {
                JSONObject json = new JSONObject(responseString);
                result.status = json.optInt("status");
                if (result.status != 1) {
                    return;
                }
                JSONObject data = json.optJSONObject("data");
                JSONArray array = data == null ? null : data.optJSONArray("songs");
                List<KGSong> songs = new ArrayList<KGSong>();
                for (int i = 0; array != null && i < array.length(); i++) {
                    JSONObject obj = array.optJSONObject(i);
                    if (obj == null) {
                        continue;
                    }
                    KGSong song = new KGSong("跑步电台");
                    SongNameInfo songName = SongTitleParser.parseBracketTitle(StringUtils.normalizeText(obj
                            .optString("name")));
                    song.setSongType(1);
                    song.setSongId(obj.optLong("sid"));
                    song.setDisplayName(songName.getTitle());
                    song.setHashValue(obj.optString("hash").toLowerCase());
                    song.setFileSize((long) obj.optInt("size"));
                    song.setExtName(obj.optString("ext"));
                    song.setDuration((long) obj.optInt("time"));
                    song.setBitrate(obj.optInt("bitrate"));
                    song.setOriginalName(song.getDisplayName());
                    song.setHqHash(obj.optString("320hash").toLowerCase());
                    song.setHqFileSize(obj.optInt("320size"));
                    song.setSqHash(obj.optString("hash_ape").toLowerCase());
                    song.setSqFileSize((long) obj.optInt("filesize_ape"));
                    song.setMvHash(obj.optString("mvhash").toLowerCase());
                    song.setImgUrl(obj.optString("pic"));
                    song.setAlbumId(obj.optString("album_id"));
                    songs.add(song);
                }
                result.songs = songs;
            } catch (JSONException e) {
                e.printStackTrace();
                result.status = 0;
            }
        }
    }
}
