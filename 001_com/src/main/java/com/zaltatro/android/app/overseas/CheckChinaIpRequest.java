/*
 * Describes a GET request for the IP check. The URL is read from the remote config entry on each
 * call, the module name labels the request CheckChinaIP, and there is no request body.
 */
package com.zaltatro.android.app.overseas;

import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.network.protocol.BaseProtocol;

import org.apache.http.HttpEntity;

public class CheckChinaIpRequest extends BaseProtocol {

    @Override
    public String getUrl() {
        return ConfigManager2.getInstance().getString(ListenConfigKeys.listenUtilmoduleUrlCheckip);
    }

    @Override
    public String getRequestModuleName() {
        return "CheckChinaIP";
    }

    @Override
    public String getMethod() {
        return "GET";
    }

    @Override
    public HttpEntity getPostRequestEntity() {
        return null;
    }
}
