package com.zaltatro.android.netmusic.musicstore.album;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.netmusic.bills.classfication.protocol.AlbumSongListProtocol;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.framework.netmusic.bills.entity.SingerAlbum;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Fetches one album of the music store from LISTEN_MUSICSTORE_URL_ALBUMDETAIL, on the calling
 * thread. The reply is {status, data:{albumid, albumname, singerid, singername, intro, imgurl,
 * publishtime, company, songs:[song...]}}: the album fields under the names the album info reply
 * uses, each song as the album song list gives it.
 */
public class AlbumRequest {

    /** The album, or null when the request fails or the status is not 1. */
    public AlbumInfo requestAlbum(int albumId) {
        Hashtable<String, Object> params = new Hashtable<String, Object>();
        params.put("albumid", albumId);
        AlbumDetailRequest request = new AlbumDetailRequest();
        request.setParams(params);
        AlbumDetailCallback callback = new AlbumDetailCallback();
        try {
            RequestExecutor2.create().execute(request, callback);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return parse(callback.getResponseString(), albumId);
    }

    private AlbumInfo parse(String body, int albumId) {
        if (TextUtils.isEmpty(body)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(body);
            JSONObject data = json.optJSONObject("data");
            if (json.optInt("status") != 1 || data == null) {
                return null;
            }
            AlbumInfo info = new AlbumInfo();
            info.album = new SingerAlbum();
            info.album.setAlbumId(data.optInt("albumid"));
            info.album.setAlbumName(data.optString("albumname"));
            info.album.setSingerId(data.optInt("singerid"));
            info.album.setSingerName(data.optString("singername"));
            info.album.setIntro(data.optString("intro"));
            info.album.setImageUrl(data.optString("imgurl"));
            info.publishTime = data.optString("publishtime");
            info.album.setPublishTime(info.publishTime);
            info.company = data.optString("company");
            info.songs = new ArrayList<KGSong>();
            JSONArray songs = data.optJSONArray("songs");
            if (songs != null) {
                for (int i = 0; i < songs.length(); i++) {
                    JSONObject item = songs.optJSONObject(i);
                    // The song parser drops unpublished songs by returning null.
                    KGSong song = item == null ? null : AlbumSongListProtocol.parseSong(item, "", String.valueOf(albumId));
                    if (song != null) {
                        info.songs.add(song);
                    }
                }
            }
            return info;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** One album of the store: the album itself, its publisher, its publish time and its songs. */
    public static class AlbumInfo {
        public SingerAlbum album;
        public String company;
        public String publishTime;
        public ArrayList<KGSong> songs;
    }

    private static class AlbumDetailRequest extends ProtocolRequest {
        @Override
        public ConfigKey getConfigKey() {
            return AppConfigKeys.LISTEN_MUSICSTORE_URL_ALBUMDETAIL;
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
            return "MusicStoreAlbumDetail";
        }
    }

    private static class AlbumDetailCallback extends AbsResponseCallback<Object> {
        @Override
        public void getResponseData(Object unused) {
        }
    }
}
