/*
 * Requests the status of a list of concerts, optionally for one user id, and returns the result as
 * a map from string key to Boolean. It adds its parameters, forces the version parameter and sends
 * the request to the URL stored under CONCERT_STATUS. An empty body or a parse failure yields an
 * empty map through onSuccess, while request errors go to onFailure.
 */
package com.zaltatro.fanxing.kugoulive.request;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.fanxing.config.FanxingConfigKeys;
import com.zaltatro.fanxing.pro.http.BaseProtocol;
import com.zaltatro.fanxing.pro.http.ErrorResponse;
import com.zaltatro.fanxing.pro.http.ResultCallback;
import com.zaltatro.fanxing.pro.http.ResultListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConcertStatusRequest extends BaseProtocol
{

    public ConcertStatusRequest(Context context)
    {
        super(context);
    }

    public void requestConcertStatus(long l, List<Long> list, final ResultCallback<Map<String, Boolean>> callback)
    {
        // Zero or a negative id omits the kugouId parameter entirely.
        if (l > 0L)
        {
            putParam("kugouId", Long.valueOf(l));
        }
        putListParam("concertIds", list);
        setForceVersionParam(true);
        ConfigKey configkey = FanxingConfigKeys.CONCERT_STATUS;
        String s = ConfigManager2.getInstance().getString(configkey);
        requestService(configkey, s, new ResultListener<String>(String.class) {
            @Override
            public void deliver(String s1, long l1)
            {
                // It starts as an empty map, so callers get an empty map rather than null when the
                // body is empty or parsing fails.
                Map<String, Boolean> map = new HashMap<>();
                try
                {
                    if (callback != null && !TextUtils.isEmpty(s1))
                    {
                        // Parsing into a raw HashMap means the value types follow the JSON: true
                        // and false become Boolean, but the declared Boolean value type isn't
                        // checked.
                        map = new Gson().fromJson(s1, HashMap.class);
                    }
                }
                catch (Exception exception)
                {
                    exception.printStackTrace();
                }
                // Only a missing callback skips delivery.
                if (callback != null)
                {
                    callback.onSuccess(map);
                }
            }

            @Override
            public void onError(int i, String s1, ErrorResponse errorresponse)
            {
                if (callback != null)
                {
                    callback.onFailure(i, s1, errorresponse);
                }
            }

        });
    }


}
