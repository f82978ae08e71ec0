/*
 * Fetches the column list for the live home page. The URL comes from the config entry
 * KUGOU_LIVE_COLUMNS_URL, and the same key is passed to requestService as the cache key. The JSON
 * reply is parsed with Gson into a list of KugouLiveColumnEntity. Request errors go to the
 * callback's onFailure, and every delivered reply reaches onSuccess.
 */
package com.zaltatro.fanxing.main.protocol;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.fanxing.config.FanxingConfigKeys;
import com.zaltatro.fanxing.pro.http.BaseProtocol;
import com.zaltatro.fanxing.pro.http.ErrorResponse;
import com.zaltatro.fanxing.pro.http.ResultCallback;
import com.zaltatro.fanxing.pro.http.ResultListener;

import java.util.List;

/**
 * 直播首页栏目列表
 */
public class LiveColumnProtocol extends BaseProtocol {
    public LiveColumnProtocol(Context context) {
        super(context);
    }

    public void requestLiveColumns(final ResultCallback<List<KugouLiveColumnEntity>> callback) {
        ConfigKey cacheKey = FanxingConfigKeys.KUGOU_LIVE_COLUMNS_URL;
        String servicesUrl = ConfigManager2.getInstance().getString(cacheKey);

        if (DebugLog.isDebug) {
            DebugLog.log("KugouLiveHomeProtocal", "request requestUrl -> " + servicesUrl);
        }
        // Set before requestService so that it applies to this request.
        setForceVersionParam(false);

        super.requestService(cacheKey, servicesUrl, new ResultListener<String>(String.class) {
            @Override
            public void onError(int errorCode, String error, ErrorResponse errorResponse) {
                if (callback != null) {
                    callback.onFailure(errorCode, error, errorResponse);
                }
            }

            @Override
            public void deliver(String obj, long currAppTime) {
                if (DebugLog.isDebug) {
                    DebugLog.log("KugouLiveHomeProtocal", "success -> " + obj);
                }

                // Stays null when the callback is null, the body is empty or parsing throws. A
                // malformed reply therefore reaches onSuccess as null rather than onFailure, and
                // callers must check for null.
                List<KugouLiveColumnEntity> objList = null;
                try {
                    if (callback != null && !TextUtils.isEmpty(obj)) {
                        objList = new Gson().fromJson(obj, new TypeToken<List<KugouLiveColumnEntity>>() {
                        }.getType());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (callback != null) {
                    callback.onSuccess(objList);
                }
            }
        });
    }
}
