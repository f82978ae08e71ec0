package com.zaltatro.fanxing.pro.imp;

import android.content.Context;

import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.fanxing.config.FanxingConfigKeys;
import com.zaltatro.fanxing.pro.http.BaseProtocol;
import com.zaltatro.fanxing.pro.http.ResultListener;

/**
 * Fetches the server's list of activity live-room ids (a JSON array of ints). The listener gets
 * the raw text when it asks for String.class.
 */
public class ActivityRoomIdsProtocol extends BaseProtocol {

    public ActivityRoomIdsProtocol(Context context) {
        super(context);
    }

    public void load(ResultListener<?> listener) {
        String url = ConfigManager2.getInstance().getString(FanxingConfigKeys.ACTIVITY_ROOM_IDS);
        super.requestService(FanxingConfigKeys.ACTIVITY_ROOM_IDS, url, listener);
    }
}
