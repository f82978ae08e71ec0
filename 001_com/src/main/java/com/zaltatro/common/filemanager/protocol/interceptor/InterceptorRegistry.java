/*
 * Keeps a process-wide list of URL interceptors and runs the matching ones over a fetched song URL
 * info. register adds each interceptor at most once. dispatch copies the list under the lock,
 * checks each interceptor again under the lock, and calls intercept outside it. It logs calls that
 * report a change, and unchanged calls that took over one second.
 */
package com.zaltatro.common.filemanager.protocol.interceptor;

import android.os.SystemClock;

import com.zaltatro.common.filemanager.protocol.CommNetSongUrlInfo;
import com.zaltatro.common.filemanager.protocol.UrlRequestor;
import com.zaltatro.framework.service.util.log.AppLog;

import java.util.ArrayList;
import java.util.List;

public class InterceptorRegistry {
    private List<UrlInterceptor> interceptors = new ArrayList<>();

    private InterceptorRegistry() {
    }

    /**
     * Holder idiom: the instance is created on the first getInstance call, and class
     * initialisation makes that creation thread-safe.
     */
    private static class InstanceHolder {
        private static final InterceptorRegistry instance = new InterceptorRegistry();
    }

    public static InterceptorRegistry getInstance() {
        return InstanceHolder.instance;
    }

    public synchronized void register(UrlInterceptor urlInterceptor) {
        // Duplicates are detected with contains, which compares by equals.
        if (!this.interceptors.contains(urlInterceptor)) {
            this.interceptors.add(urlInterceptor);
        }
    }

    public void dispatch(UrlRequestor urlRequestor, CommNetSongUrlInfo commNetSongUrlInfo, int type, String hashKey) {
        UrlInterceptor[] interceptorArr;
        // Snapshot the list so interceptors run without holding the lock
        synchronized (this) {
            interceptorArr = this.interceptors.toArray(new UrlInterceptor[0]);
        }
        for (UrlInterceptor interceptor : interceptorArr) {
            synchronized (this) {
                // A null requestor skips every interceptor.
                if (!this.interceptors.contains(interceptor) || urlRequestor == null) {
                    continue;
                }
            }
            // && binds tighter than ||, so a positive duration runs an interceptor even when its
            // types or hash filter do not match; commNetSongUrlInfo must be non-null here.
            if (matches(interceptor.getTargetTypes(), type) && interceptor.accepts(hashKey) || commNetSongUrlInfo.getDuration() > 0) {
                long startTime = SystemClock.elapsedRealtime();
                boolean changed = interceptor.intercept(urlRequestor, commNetSongUrlInfo, type);
                long costTime = SystemClock.elapsedRealtime() - startTime;
                if (changed) {
                    AppLog.log("UrlRequestor", "changed by " + interceptor.getClass().getName() + ", cost: " + costTime);
                } else if (costTime > 1000) {
                    AppLog.log("UrlRequestor", interceptor.getClass().getName() + " slow, cost: " + costTime);
                }
            }
        }
    }

    private boolean matches(int[] targetTypes, int requestType) {
        // A null type list matches no request type.
        if (targetTypes == null) {
            return false;
        }
        for (int i : targetTypes) {
            if (i == requestType) {
                return true;
            }
        }
        return false;
    }
}
