/*
 * Describes the IP check call for the shared protocol layer: a GET request with no body entity,
 * tagged with a module name, whose address is read from configuration each time getUrl is called.
 */
package com.zaltatro.common.network.ipcheck;

import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.network.protocol.BaseProtocol;

import org.apache.http.HttpEntity;

/**
 * 请求检查IP接口
 *
 */
public class CheckIpProtocol extends BaseProtocol {

    @Override
    public String getUrl() {
        return ConfigManager2.getInstance().getString(ListenConfigKeys.listenUtilmoduleOverseasCheck);
    }

    @Override
    public HttpEntity getPostRequestEntity() {
        return null;
    }

    @Override
    public String getMethod() {
        return "GET";
    }

    @Override
    public String getRequestModuleName() {
        return "CheckChinaIP";
    }
}
