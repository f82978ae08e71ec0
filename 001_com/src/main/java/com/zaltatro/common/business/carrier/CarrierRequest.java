/*
 * Base class for the carrier endpoints. Its constructor seeds each request with os, ver, chnid and
 * mid, and subclasses add their own params and return a path. getUrl joins the configured base
 * URL, "/v2" and that path; for example, "/User/active" gives base + "/v2/User/active". Requests
 * are sent as GET with no body.
 */
package com.zaltatro.common.business.carrier;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.network.protocol.BaseProtocol;
import com.zaltatro.common.utils.DisplayUtils;

import org.apache.http.HttpEntity;

import java.util.Hashtable;

public abstract class CarrierRequest extends BaseProtocol {
    protected CarrierRequest() {
        // Hashtable rejects null keys and values, so subclasses must skip null arguments before
        // putting them.
        params = new Hashtable<String, Object>();
        params.put("os", "android" + DisplayUtils.getOsVersion());
        params.put("ver", DisplayUtils.getVersionCode(KGCommonApplication.getContext()));
        params.put("chnid", DisplayUtils.getChannelId(KGCommonApplication.getContext()));
        params.put("mid", DisplayUtils.getMid(KGCommonApplication.getContext()));
    }

    @Override
    public String getUrl() {
        return ConfigManager2.getInstance().getString(ListenConfigKeys.listenUnicommoduleUrlDefault) + getVersionPath() + getPath();
    }

    private String getVersionPath() {
        return "/v2";
    }

    @Override
    public HttpEntity getPostRequestEntity() {
        return null;
    }

    @Override
    public String getMethod() {
        return "GET";
    }

    public abstract String getPath();
}
