package com.zaltatro.fanxing.pro.imp;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.fanxing.config.FanxingConfigKeys;
import com.zaltatro.fanxing.pro.http.BaseProtocol;
import com.zaltatro.fanxing.pro.http.ErrorResponse;
import com.zaltatro.fanxing.pro.http.ListResultListener;
import com.zaltatro.fanxing.util.PageUtil;

import java.util.List;

/**
 * Asks which songs a set of live rooms sing, on the room song status address: the room ids go
 * comma-joined as roomIds, the answer's data is one {roomId, songName, isSing} a room. With
 * setCacheToDb the answer is also kept in the protocol's disk cache.
 */
public class RoomSongStatusProtocol extends BaseProtocol {

    public interface MediaPlayerListener<T> {
        void onSuccess(T result);

        void onFailure(int errorCode, String msg, ErrorResponse errorResponse);
    }

    private boolean cacheToDb;

    public RoomSongStatusProtocol(Context context) {
        super(context);
    }

    public void setCacheToDb(boolean cacheToDb) {
        this.cacheToDb = cacheToDb;
    }

    @Override
    protected boolean shouldCache() {
        return cacheToDb;
    }

    public void requestSongNames(List<Integer> roomIds, final MediaPlayerListener<SGetSongName> listener) {
        putParam("roomIds", PageUtil.join(roomIds, ","));
        ConfigKey configKey = FanxingConfigKeys.roomSongStatus;
        String url = ConfigManager2.getInstance().getString(configKey);
        super.requestService(configKey, url, new ListResultListener<ISong>(ISong.class, new TypeToken<List<ISong>>() {
        }.getType()) {
            @Override
            public void deliverList(List<ISong> songs) {
                if (listener != null) {
                    listener.onSuccess(new SGetSongName(songs));
                }
            }

            @Override
            public void onError(int code, String message, ErrorResponse type) {
                if (listener != null) {
                    listener.onFailure(code, message, type);
                }
            }
        });
    }
}
