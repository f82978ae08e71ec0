/*
 * Fetches one song list's details and tracks synchronously into a HistoryDetailData, in the same
 * shape the album detail loader produces. fetchSongListInfo runs SongListInfoRequest, whose JSON
 * body carries the song list id, the client time and an MD5 checksum over a "history:songlist:"
 * prefix, the time and a salt. The callback then parses the response into the data it created. On
 * success info is a UgcSongList with tags, and songs has one UgcMusic per audio entry with source
 * type 1 and no album fields.
 */
package com.zaltatro.android.ugc.history.remote;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.android.ugc.enity.UgcMusic;
import com.zaltatro.android.ugc.enity.UgcSongList;
import com.zaltatro.android.ugc.history.UgcSongConverter;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.NetworkRequest2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.Md5Helper;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONObject;

public class SongListInfoLoader {
    /**
     * Always returns a non-null data object. Failures are printed and swallowed, leaving success
     * at 0.
     */
    public static HistoryDetailData fetchSongListInfo(long id) {
        HistoryDetailData data = new HistoryDetailData();
        SongListInfoRequest request = new SongListInfoRequest(id);
        SongListInfoCallback callback = new SongListInfoCallback();
        try {
            RequestExecutor2.create().execute(request, callback);
            callback.getResponseData(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    private static class SongListInfoCallback extends AbsResponseCallback<HistoryDetailData> {
        private SongListInfoCallback() {
        }

        @Override
        public void getResponseData(HistoryDetailData data) {
            if (!TextUtils.isEmpty(this.responseString)) {
                try {
                    JSONObject responseObj = new JSONObject(this.responseString);
                    // A missing status reads as optInt's default and is treated as a failure.
                    if (responseObj.optInt("status") == 1) {
                        JSONObject dataObj = responseObj.getJSONObject("data");
                        UgcSongList songList = new UgcSongList();
                        songList.setSongListId(dataObj.getLong("songlist_id"));
                        songList.setImg(dataObj.getString("songlist_img"));
                        songList.setName(dataObj.getString("songlist_name"));
                        // The id, image and name are required and abort parsing if absent. Intro,
                        // add time and tags are optional.
                        songList.setIntro(dataObj.optString("songlist_intro"));
                        songList.setAddTime(dataObj.optString("add_time"));
                        songList.setTags(UgcSongConverter.parseTags(dataObj.optJSONArray("songlist_tag")));
                        data.info = songList;
                        // On success songs is always a list, and it stays empty when audio_info is
                        // missing.
                        data.songs = new ArrayList<>();
                        JSONArray audioInfoArray = dataObj.optJSONArray("audio_info");
                        if (audioInfoArray != null) {
                            int size = audioInfoArray.length();
                            for (int i = 0; i < size; i++) {
                                // A missing hash, name, author, scid, sort or disc throws. That
                                // leaves info and the songs parsed so far in place, but success
                                // stays 0.
                                JSONObject audioJson = audioInfoArray.getJSONObject(i);
                                UgcMusic music = new UgcMusic();
                                music.setHash(audioJson.getString("hash"));
                                music.setAudioName(audioJson.getString("audio_name"));
                                music.setAuthorName(audioJson.getString("author_name"));
                                music.setScid(audioJson.getInt("scid"));
                                music.setSort(audioJson.getInt("sort"));
                                music.setDisc(audioJson.getInt("disc"));
                                music.setIsLib(audioJson.optInt("is_lib"));
                                music.setTimeLength((long) audioJson.optInt("timelength"));
                                music.setFileSize((long) audioJson.optInt("filesize"));
                                // Songs of a song list carry source type 1 (song list).
                                music.setSourceType(1);
                                data.songs.add(music);
                            }
                        }
                        data.success = 1;
                        return;
                    }
                    // This line is reached only for a status other than 1. A missing error_code
                    // throws and leaves errorCode unchanged.
                    data.errorCode = responseObj.getInt("error_code");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static class SongListInfoRequest implements NetworkRequest2 {
        private long songListId;

        public SongListInfoRequest(long id) {
            this.songListId = id;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            try {
                // One reading of the time in seconds feeds both the checksum source and the
                // clienttime field.
                long clienttime = System.currentTimeMillis() / 1000;
                String sourceStr = "history:songlist:" + clienttime + "UGC_CHECKSUM_SALT";
                JSONObject body = new JSONObject();
                String checksum = new Md5Helper().hash(sourceStr);
                body.put("checksum", checksum);
                body.put("clienttime", clienttime);
                body.put("songlist_id", this.songListId);
                // The body is sent as UTF-8 bytes; any exception while building it makes the
                // method return a null entity.
                byte[] bodyBytes = body.toString().getBytes("UTF-8");
                ByteArrayBuffer buffer = new ByteArrayBuffer(16);
                buffer.append(bodyBytes, 0, bodyBytes.length);
                return new ByteArrayEntity(buffer.toByteArray());
            } catch (Exception e) {
                if (DebugLog.isEnabled()) {
                    e.printStackTrace();
                }
                return null;
            }
        }

        @Override
        public String getUrl() {
            ConfigManager2 manager = ConfigManager2.getInstance();
            // The endpoint is the configured UGC base URL with the song list module's info action.
            return manager.getString(AppConfigKeys.LISTEN_UGC_URL_INDEX) + "?m=songlist&a=info";
        }

        @Override
        public Header[] getHeaders() {
            return new Header[0];
        }

        @Override
        public String getRequestType() {
            return "POST";
        }

        @Override
        public String getRequestModuleName() {
            return "UGC";
        }

        @Override
        public String getGetRequestParams() {
            return "";
        }
    }
}
