/*
 * Asks the server for the room counts named in the class comment. It adds the type and the current
 * user's kugouId as parameters, reads the endpoint URL from config under MY_LIVE_ROOM_COUNT, and
 * lets BaseProtocol run the call. The parsed SMyLiveRoomCount or the error is passed to the
 * caller's Callback2.
 */
package com.zaltatro.fanxing.navigation;

import android.content.Context;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.fanxing.base.session.GlobalUserManager;
import com.zaltatro.fanxing.config.FanxingConfigKeys;
import com.zaltatro.fanxing.pro.http.BaseProtocol;
import com.zaltatro.fanxing.pro.http.ErrorResponse;
import com.zaltatro.fanxing.pro.http.ResultCallback;
import com.zaltatro.fanxing.pro.http.ResultListener;

/**
 * “我看过的” “我关注的” 我直播中的房间数量总数
 */
public class MyLiveRoomCountRequest extends BaseProtocol {
    private static final String TAG = "a";

    public MyLiveRoomCountRequest(Context context) {
        super(context);
    }

    /**
     * Named alias of ResultCallback for this result type; it adds no methods.
     */
    public interface Callback2 extends ResultCallback<SMyLiveRoomCount> {

    }

    public void requestMyLiveRoomCount(String type, final Callback2 callback) {
        putParam("type", type);
        // The user id is read from GlobalUserManager when the request is made, so it reflects
        // whoever is logged in at that moment.
        putParam("kugouId", GlobalUserManager.getKugouId());
        ConfigKey configKey = FanxingConfigKeys.MY_LIVE_ROOM_COUNT;
        String myLiveRoomCountUrl = ConfigManager2.getInstance().getString(configKey);
        super.requestService(FanxingConfigKeys.MY_LIVE_ROOM_COUNT, myLiveRoomCountUrl,
                new ResultListener<SMyLiveRoomCount>(SMyLiveRoomCount.class) {
                    @Override
                    public void deliver(SMyLiveRoomCount massage, long timeoutMills) {
                        if (callback != null) {
                            callback.onSuccess(massage);
                        }
                    }

                    @Override
                    public void onError(int code, String message, ErrorResponse error) {
                        // The ErrorResponse is passed through along with code and message, so
                        // callers can tell kinds of error apart.
                        if (callback != null) {
                            callback.onFailure(code, message, error);
                        }
                    }
                });
    }

}
