package com.zaltatro.common.msgcenter.util.param;

import com.zaltatro.common.network.RequestParamsBuilder;

import java.util.HashMap;
import java.util.Map;

/**
 * The common params of the message centre's requests: the app's defaults of RequestParamsBuilder
 * (app id, client version, client time, device ids). SignUtil then sets the account SDK's app id
 * and the signing time.
 */
public class CommonParamsProvider {

    public static Map<String, Object> getCommonParams() {
        return new HashMap<String, Object>(RequestParamsBuilder.create().withDefaults().build());
    }
}
