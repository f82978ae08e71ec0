package com.zaltatro.hw.app.fragment.repo.playlist.util;

import android.content.Context;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.useraccount.utils.CodeUtils;
import com.zaltatro.common.utils.DisplayUtils;

import java.util.Map;

public class SignedRequestParams {

    /**
     * Request body
     */
    String body;

    /**
     * Request parameters that receive the common fields and the signature
     */
    Map<String, String> params;

    /**
     * Whether the common parameters are added before signing
     */
    private boolean needCommonParams = true;

    public SignedRequestParams(String body, Map<String, String> params) {

        this.body = body;
        this.params = params;

    }

    /**
     * Adds the common parameters and signs the parameters together with the body
     */
    public void signParams() {

        // Common fields are added before signing so the signature covers them. clienttime is in
        // seconds, for example 1700000000, not milliseconds.
        if (this.needCommonParams) {
            Context appContext = KGCommonApplication.getContext();
            this.params.put("dfid", CommonSettingPrefs.getInstance().getDeviceFingerIdDate());
            this.params.put("appid", Long.toString(DisplayUtils.getAppId()));
            this.params.put("mid", DisplayUtils.getMid(appContext));
            this.params.put("uuid", CommonSettingPrefs.getInstance().getUuid());
            this.params.put("clientver", String.valueOf(CodeUtils.getVersionCode(appContext)));
            this.params.put("clienttime", String.valueOf(System.currentTimeMillis() / 1000));
        }

        // body must not be null. The signature is written into the same map the caller passed in,
        // which getParams returns.
        RequestSigner.addSignature(this.params, this.body.getBytes());
    }

    public Map<String, String> getParams() {
        return this.params;
    }
}
