/*
 * Fetches one album's details and track list synchronously into a HistoryDetailData.
 * fetchAlbumInfo runs AlbumInfoRequest, whose JSON body carries the album id, the client time and
 * an MD5 checksum, then has the callback parse the response into the data it created. On success,
 * info holds a UgcAlbum with its tags, and songs holds one UgcMusic per audio entry. Each song is
 * stamped with the album's id, name and image and with source type 2. Errors are printed and
 * swallowed, so callers must check success.
 */
package com.zaltatro.android.ugc.history.remote;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.android.ugc.enity.UgcAlbum;
import com.zaltatro.android.ugc.enity.UgcMusic;
import com.zaltatro.android.ugc.history.UgcSongConverter;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.ResponseTypeChecker;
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

public class AlbumInfoLoader {
    /**
     * Always returns a non-null data object, even when the request or parsing fails.
     */
    public static HistoryDetailData fetchAlbumInfo(long id) {
        HistoryDetailData data = new HistoryDetailData();
        AlbumInfoRequest request = new AlbumInfoRequest(id);
        AlbumInfoCallback callback = new AlbumInfoCallback();
        try {
            RequestExecutor2.create().execute(request, callback);
            callback.getResponseData(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    private static class AlbumInfoCallback extends AbsResponseCallback<HistoryDetailData> {
        private AlbumInfoCallback() {
        }

        @Override
        public void getResponseData(HistoryDetailData data) {
            if (!TextUtils.isEmpty(this.responseString)) {
                try {
                    JSONObject responseObj = new JSONObject(this.responseString);
                    // optInt yields its default when status is absent, so such a response goes
                    // down the error_code path.
                    if (responseObj.optInt("status") == 1) {
                        JSONObject dataObj = responseObj.getJSONObject("data");
                        UgcAlbum album = new UgcAlbum();
                        album.setAlbumId(dataObj.getLong("album_id"));
                        album.setImg(dataObj.getString("album_img"));
                        album.setName(dataObj.getString("album_name"));
                        album.setAuthorName(dataObj.getString("author_name"));
                        // The album id, image, name and author are required and abort parsing if
                        // absent. Language, company, publish, intro, add time and tags are
                        // optional.
                        album.setLanguage(dataObj.optString("language"));
                        album.setCompany(dataObj.optString("company"));
                        album.setPublish(dataObj.optString("publish"));
                        album.setIntro(dataObj.optString("album_intro"));
                        album.setAddTime(dataObj.optString("add_time"));
                        album.setTags(UgcSongConverter.parseTags(dataObj.optJSONArray("album_tag")));
                        data.info = album;
                        // On success songs is always a list, and it stays empty when audio_info is
                        // missing.
                        data.songs = new ArrayList<>();
                        JSONArray audioInfoArray = dataObj.optJSONArray("audio_info");
                        if (audioInfoArray != null) {
                            int size = audioInfoArray.length();
                            for (int i = 0; i < size; i++) {
                                // A missing hash, name, author, scid, sort or disc in any entry
                                // throws. That leaves info and the songs parsed so far in place,
                                // but success stays 0.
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
                                // Songs of an album carry the album and source type 2 (album).
                                music.setAlbumId((int) album.getAlbumId());
                                music.setAlbumName(album.getName());
                                music.setAlbumImg(album.getImg());
                                music.setSourceType(2);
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

        @Override
        public ResponseTypeChecker.ResponseChecker getResponseType() {
            return ResponseTypeChecker.ResponseChecker.xmlChecker;
        }
    }

    private static class AlbumInfoRequest implements NetworkRequest2 {
        private long albumId;

        public AlbumInfoRequest(long id) {
            this.albumId = id;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            try {
                // The checksum uses the "history:album:" prefix with the same time in seconds that
                // is sent as clienttime. Unlike the history request, no user id, token or app id
                // is sent.
                long clienttime = System.currentTimeMillis() / 1000;
                String sourceStr = "history:album:" + clienttime + "UGC_CHECKSUM_SALT";
                JSONObject body = new JSONObject();
                String checksum = new Md5Helper().hash(sourceStr);
                body.put("checksum", checksum);
                body.put("clienttime", clienttime);
                body.put("album_id", this.albumId);
                // The body is sent as UTF-8 bytes; any exception here makes the method return a
                // null entity.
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
            // The endpoint is the configured UGC base URL with the album module's info action.
            return manager.getString(AppConfigKeys.LISTEN_UGC_URL_INDEX) + "?m=album&a=info";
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
