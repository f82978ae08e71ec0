/*
 * Fetches the home banner list. It reads the service URL stored under HOME_BANNER from
 * ConfigManager2, forces the version parameter, adds the cType parameter and sends the request
 * through BaseProtocol. The listener parses the body with Gson into KugouLiveBannerList and
 * reports it through the callback. An empty body or a parse failure still reaches onSuccess, with
 * null, rather than onFailure. Request errors pass straight through to onFailure.
 */
package com.zaltatro.fanxing.kugoulive.request;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.fanxing.config.FanxingConfigKeys;
import com.zaltatro.fanxing.kugoulive.entity.KugouLiveBannerList;
import com.zaltatro.fanxing.pro.http.BaseProtocol;
import com.zaltatro.fanxing.pro.http.ErrorResponse;
import com.zaltatro.fanxing.pro.http.ResultCallback;
import com.zaltatro.fanxing.pro.http.ResultListener;

public class BannerListRequest extends BaseProtocol
{

    public BannerListRequest(Context context)
    {
        super(context);
    }

    public void requestBannerList(final ResultCallback<KugouLiveBannerList> callback)
    {
        ConfigKey configkey = FanxingConfigKeys.HOME_BANNER;
        String s = ConfigManager2.getInstance().getString(configkey);
        // Parameters must be set before requestService, which sends them with this request.
        setForceVersionParam(true);
        putParam("cType", "KUGOU_LIVE_MOBIBLE_HOME_BANNER_PIC");
        super.requestService(configkey, s, new ResultListener<String>(String.class) {

            @Override
            public void deliver(String s1, long l)
            {
                KugouLiveBannerList list = null;
                try
                {
                    // With no callback, parsing is skipped, since nothing would receive the
                    // result.
                    if (callback != null && !TextUtils.isEmpty(s1))
                    {
                        // The response is a bare array; wrap it so it maps onto KugouLiveBannerList
                        String s2 = "{\"list\":" + s1 + "}";
                        // A body of [{...},{...}] becomes {"list":[{...},{...}]}, so Gson fills
                        // the list field.
                        list = new Gson().fromJson(s2, KugouLiveBannerList.class);
                    }
                }
                catch (Exception exception)
                {
                    exception.printStackTrace();
                }
                // list is null here if the body was empty or Gson threw. Callers must handle
                // onSuccess(null).
                if (callback != null)
                {
                    callback.onSuccess(list);
                }
            }

            @Override
            public void onError(int i, String s1, ErrorResponse errorresponse)
            {
                // Error code, message and response are forwarded unchanged.
                if (callback != null)
                {
                    callback.onFailure(i, s1, errorresponse);
                }
            }

        });
    }
}
