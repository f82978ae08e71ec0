// Stand-in for the QMethod privacy-monitor SDK (not served by a registry): how long a cached API result is kept.
package com.tencent.qmethod.monitor.config;

public final class CacheTime {
    public final long durationMillis;

    public CacheTime(long durationMillis) {
        this.durationMillis = durationMillis;
    }
}
