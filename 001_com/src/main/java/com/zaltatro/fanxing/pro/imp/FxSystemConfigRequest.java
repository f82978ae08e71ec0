package com.zaltatro.fanxing.pro.imp;

import android.content.Context;

import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.fanxing.config.FanxingConfigKeys;
import com.zaltatro.fanxing.pro.http.BaseProtocol;
import com.zaltatro.fanxing.pro.http.ResultListener;

/**
 * Fetches the live module's system config (FxSystemConfigManager), as FxSwitchConfigRequest fetches
 * its switches: a request to the configured address whose answer goes to the listener.
 */
public class FxSystemConfigRequest extends BaseProtocol {

    public FxSystemConfigRequest(Context context) {
        super(context);
    }

    public void load(ResultListener<?> listener) {
        String url = ConfigManager2.getInstance().getString(FanxingConfigKeys.SYSTEM_CONFIG);
        super.requestService(FanxingConfigKeys.SYSTEM_CONFIG, url, listener);
    }
}
