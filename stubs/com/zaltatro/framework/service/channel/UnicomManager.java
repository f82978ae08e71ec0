// Stand-in for the carrier (Unicom) free-traffic sign-in: the carrier's service can't be had here,
// so no user is signed in and nothing is fetched. The values the binder sets are kept and read back.
package com.zaltatro.framework.service.channel;

import android.content.Context;

public class UnicomManager {

    private final Context context;
    private boolean proxyOn;
    private boolean available;
    private boolean autoProxy;
    private String userId = "";
    private long expireTime;
    private long usedTraffic;
    private long lastCheckTime;

    public UnicomManager(Context context) {
        this.context = context;
    }

    public void init() {
    }

    /** Not signed in: no status text. */
    public String getStatusText() {
        return "";
    }

    public boolean isProxyOn() {
        return proxyOn;
    }

    public void setProxyOn(boolean proxyOn) {
        this.proxyOn = proxyOn;
    }

    /** No carrier proxy host without a sign-in. */
    public String getProxyHost() {
        return "";
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public long getUsedTraffic() {
        return usedTraffic;
    }

    public void setUsedTraffic(long usedTraffic) {
        this.usedTraffic = usedTraffic;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public String getUserId() {
        return userId;
    }

    /** A null user info signs out. */
    public void setUserInfo(String userInfo) {
        this.userId = userInfo == null ? "" : userInfo;
    }

    public boolean isAutoProxy() {
        return autoProxy;
    }

    public void setAutoProxy(boolean autoProxy) {
        this.autoProxy = autoProxy;
    }

    /** The check itself needs the carrier; only its time is kept. */
    public void refresh() {
        lastCheckTime = System.currentTimeMillis();
    }

    public long getLastCheckTime() {
        return lastCheckTime;
    }

    public void release() {
    }

    public void unregister() {
    }
}
