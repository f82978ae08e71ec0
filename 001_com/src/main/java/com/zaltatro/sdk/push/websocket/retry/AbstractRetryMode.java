package com.zaltatro.sdk.push.websocket.retry;

import com.zaltatro.sdk.external.base.push.service.util.NetworkUtil;
import com.zaltatro.sdk.push.websocket.PushImpl;
import com.zaltatro.sdk.push.websocket.protocol.ConnectedCMDParams;
import com.zaltatro.sdk.push.websocket.retry.event.UserState;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * How the push connection retries: the URL to connect to and what to do on each state change.
 */
public abstract class AbstractRetryMode implements IUserChangeListener, IScreenOnOffListener {

    /** The URL the mode starts from, without query. */
    protected String mOriUrl;
    /** The URL of the last connect, with query. */
    protected String mCurUrl;
    protected PushImpl mPushImpl;
    /** The current user, given by PushImpl through update. */
    protected UserState mCurUser;
    /** The user sent in the URL of the last connect. */
    protected UserState userToConnect;
    /** True while reconnects wait ever longer instead of starting at once. */
    protected boolean persistMode;

    public AbstractRetryMode(String url, PushImpl pushImpl) {
        mOriUrl = url;
        mPushImpl = pushImpl;
    }

    public boolean getPersisMode() {
        return persistMode;
    }

    /**
     * Delay before the next reconnect in persist mode; this mode waits none.
     */
    public long increaseTime() {
        return 0;
    }

    /**
     * Whether the device has a network to reconnect over.
     */
    protected boolean isOpen() {
        return NetworkUtil.isNetworkConected(mPushImpl.getContext());
    }

    /**
     * "?k1=v1&k2=v2" with each value URL-encoded.
     */
    protected String getQueryFromMap(Map<String, Object> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            sb.append(sb.length() == 0 ? '?' : '&').append(entry.getKey()).append('=');
            try {
                sb.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                sb.append(entry.getValue());
            }
        }
        return sb.toString();
    }

    public abstract void onClosed(int code, String reason, boolean isRemote);

    public abstract void onPerClose(int code, String reason, boolean isRemote, Exception e, long aliveTime);

    public abstract void onWaitting(boolean connect);

    public abstract void onConnected(ConnectedCMDParams params);

    public abstract void onFailed(int code, boolean enableRetry);

    public abstract void handleException(int code, String reason, Exception e, long aliveTime);

    public abstract int getTimeout();

    public abstract String getUrl();

    public abstract int getType();

    protected abstract String getUrlQuery();
}
