package com.zaltatro.fanxing.pro.imp;

import android.content.Context;

import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.fanxing.config.FanxingConfigKeys;
import com.zaltatro.fanxing.livehall.callback.ResultCallback;
import com.zaltatro.fanxing.pro.http.BaseProtocol;
import com.zaltatro.fanxing.pro.http.ErrorResponse;
import com.zaltatro.fanxing.pro.http.ResultListener;

/**
 * Fetches the live feature switches as raw JSON text; FxSwitchConfigManager picks the keys out
 * itself. With the cache enabled a cached copy is served first.
 */
public class FxSwitchConfigRequest extends BaseProtocol {
    private boolean cacheEnabled;

    public FxSwitchConfigRequest(Context context) {
        super(context);
    }

    public void setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
    }

    public void load(final ResultCallback<String> callback) {
        String url = ConfigManager2.getInstance().getString(FanxingConfigKeys.SWITCH_CONFIG);
        super.requestService(cacheEnabled, FanxingConfigKeys.SWITCH_CONFIG, url,
                new ResultListener<String>(String.class) {
                    @Override
                    public void deliver(String content, long lastModified) {
                        if (callback != null) {
                            callback.onSuccess(content);
                        }
                    }

                    @Override
                    public void onError(int code, String message, ErrorResponse type) {
                        if (callback != null) {
                            callback.onFail(code, message);
                        }
                    }
                });
    }
}
