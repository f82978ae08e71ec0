/*
 * Sends the current player's id under one homepage config key and passes the Boolean result to the
 * caller's listener. load puts the playerId param and builds the URL from the key. It then wraps
 * the listener in a ResultListener and hands the key, URL and wrapper to the base class's
 * execute3.
 */
package com.zaltatro.ktv.android.home;

import android.content.Context;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.ktv.android.common.constant.KtvConfigKeys;
import com.zaltatro.ktv.android.common.constant.KtvUrlBuilder;
import com.zaltatro.ktv.android.common.user.KtvUserSession;
import com.zaltatro.ktv.android.request.BaseRequest;
import com.zaltatro.ktv.android.request.ErrorType;
import com.zaltatro.ktv.android.request.RequestCallback;
import com.zaltatro.ktv.android.request.ResultListener;

public class BooleanFlagRequest extends BaseRequest {
    
    public BooleanFlagRequest(Context context) {
        super(context);
    }

    public void load(final BooleanFlagListener listener) {

        // The id is read from the session on each call, so the id sent is the one current when
        // load runs, not when the request was built.
        putParam("playerId",Long.valueOf(KtvUserSession.getPlayerId()));
        
        final ConfigKey key = KtvConfigKeys.homepageCleanFriendRedpointNumUrl;
        final String url = KtvUrlBuilder.buildHomepageUrl(key);

        ResultListener<Boolean> callback = new ResultListener<Boolean>(Boolean.class) {

            // The fromCache flag is dropped, so the listener sees only the value and never learns
            // where it came from.
            @Override
            public void onSuccess(Boolean data, boolean fromCache) {
                if (listener != null) {
                    listener.onSuccess(data);
                }
            }

            @Override
            public void onError(int rspCode, String msg, ErrorType errorType) {
                if (listener != null) {
                    listener.onError(rspCode, msg, errorType);
                }
            }
        };
        super.execute3(key, url, callback);
    }

    public interface BooleanFlagListener extends RequestCallback<Boolean> {
    }
}
