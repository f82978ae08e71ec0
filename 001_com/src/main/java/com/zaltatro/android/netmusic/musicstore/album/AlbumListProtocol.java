package com.zaltatro.android.netmusic.musicstore.album;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.android.netmusic.musicstore.entity.AlbumInfo;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Fetches one page of the music store's hot albums from LISTEN_MUSICSTORE_URL_ALBUMLIST, on the
 * calling thread. The reply is {status, data:{total, img, info:[album...]}}; after a request,
 * getTotal and getImageUrl give the list's size and its header image.
 */
public class AlbumListProtocol {
    private int total;
    private String imageUrl;

    /** The albums of the page, or null when the request fails or the status is not 1. */
    public ArrayList<AlbumInfo> request(int page, int pageSize) {
        Hashtable<String, Object> params = new Hashtable<String, Object>();
        params.put("appid", ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamAppid));
        params.put("page", page);
        params.put("pagesize", pageSize);
        AlbumListRequest request = new AlbumListRequest();
        request.setParams(params);
        AlbumListCallback callback = new AlbumListCallback();
        try {
            RequestExecutor2.create().execute(request, callback);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return parse(callback.getResponseString());
    }

    private ArrayList<AlbumInfo> parse(String body) {
        if (TextUtils.isEmpty(body)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(body);
            if (json.optInt("status") != 1) {
                return null;
            }
            ArrayList<AlbumInfo> albums = new ArrayList<AlbumInfo>();
            JSONObject data = json.optJSONObject("data");
            if (data != null) {
                total = data.optInt("total");
                imageUrl = data.optString("img");
                JSONArray info = data.optJSONArray("info");
                if (info != null) {
                    for (int i = 0; i < info.length(); i++) {
                        JSONObject item = info.optJSONObject(i);
                        if (item != null) {
                            albums.add(AlbumInfo.parse(item));
                        }
                    }
                }
            }
            return albums;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public int getTotal() {
        return total;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    private static class AlbumListRequest extends ProtocolRequest {
        @Override
        public ConfigKey getConfigKey() {
            return AppConfigKeys.LISTEN_MUSICSTORE_URL_ALBUMLIST;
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
            return "MusicStoreAlbumList";
        }
    }

    private static class AlbumListCallback extends AbsResponseCallback<Object> {
        @Override
        public void getResponseData(Object unused) {
        }
    }
}
