/*
 * Asks the server, through the shared BaseProtocol service call, how many new items are available
 * and reports the count to a ResultCallback. requestNewCount reads the endpoint from the config,
 * parses hasNew and count from the reply, and turns any parse problem into a count of 0.
 */
package com.zaltatro.android.app.fanxing.fxshortvideo.protocol;

import android.content.Context;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.fanxing.livehall.callback.ResultCallback;
import com.zaltatro.fanxing.pro.http.BaseProtocol;
import com.zaltatro.fanxing.pro.http.ErrorResponse;
import com.zaltatro.fanxing.pro.http.ResultListener;

import org.json.JSONObject;

public class NewCountRequest extends BaseProtocol {
    public NewCountRequest(Context context) {
        super(context);
    }

    public void requestNewCount(final ResultCallback<Integer> listener) {
        // The version parameter is not forced for this call, unlike the operate request.
        setForceVersionParam(false);
        ConfigKey key = ListenConfigKeys.showMvShortvideoFocusHasNew;
        String value = ConfigManager2.getInstance().getString(key);
        super.requestService(key, value, new ResultListener(String.class) {
            @Override
            public void deliver(Object response, long execute_time) {
                parseNewCount((String) response, execute_time);
            }

            @Override
            public void onError(int error_code, String msg, ErrorResponse err) {
                if (listener != null) {
                    listener.onFail(error_code, msg);
                }
            }

            // Delivers a count only when hasNew is true and count is positive. Example:
            // {"hasNew":false,"count":5} gives 0, and {"hasNew":true,"count":3} gives 3.
            public void parseNewCount(String response, long execute_time) {
                if (listener != null) {
                    int count = 0;
                    try {
                        JSONObject data = new JSONObject(response);
                        boolean has_new = data.optBoolean("hasNew", false);
                        int temp_count = data.optInt("count", 0);
                        if (has_new && temp_count > 0) {
                            count = temp_count;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    listener.onSuccess(Integer.valueOf(count));
                }
            }
        });
    }
}
