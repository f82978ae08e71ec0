package com.zaltatro.common.business.unicom.protocol;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.network.protocol.BaseProtocol;
import com.zaltatro.common.utils.DisplayUtils;

import java.util.Hashtable;

/**
 * Base of the unicom module's own calls: a GET on the configured unicom address whose query names
 * the controller ("c") and action ("a") that subclasses add, after the app's version and channel.
 */
public abstract class UnicomBaseRequest extends BaseProtocol {

    protected UnicomBaseRequest() {
        params = new Hashtable<String, Object>();
        params.put("ver", DisplayUtils.getVersionCode(KGCommonApplication.getContext()));
        params.put("chnid", DisplayUtils.getChannelId(KGCommonApplication.getContext()));
    }

    @Override
    public String getUrl() {
        return ConfigManager2.getInstance().getString(ListenConfigKeys.listenUnicommoduleUrlDefault);
    }

    @Override
    public String getMethod() {
        return "GET";
    }

    @Override
    public String getRequestModuleName() {
        return getTag();
    }

    /** Names the request in logs and statistics. */
    public abstract String getTag();
}
