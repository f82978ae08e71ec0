/*
 * Copies each key and value passed to onParam into the session fields of the
 * SpecialCollectUserRequest held in request.
 */
package com.zaltatro.android.netmusic.bills.special.collect.network;

import com.zaltatro.common.network.RequestParamsBuilder;

class SpecialCollectUserRequest$1 implements RequestParamsBuilder.ParamListener {

    SpecialCollectUserRequest request;

    @Override
    public void onParam(String key, String value) {
        this.request.sessionKey = key;
        this.request.sessionValue = value;
    }
}
