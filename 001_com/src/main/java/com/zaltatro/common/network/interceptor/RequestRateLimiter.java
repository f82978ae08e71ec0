/*
 * Limits fallback retries to three within any ten-minute window, shared process-wide through a
 * lazily created singleton. Grant times sit in a FIFO queue guarded by lock; tryAcquire records a
 * grant, while getStatus tells whether a call would pass and how long to wait.
 */
package com.zaltatro.common.network.interceptor;

import android.os.SystemClock;

import java.util.LinkedList;
import java.util.Queue;

/**
 * 降级请求频率限制，每10分钟最多请求3次
 */
public class RequestRateLimiter {

        private final Object lock = new Object();

        /**
         * Grant times, oldest first; never more than three, since a full queue drops its head
         * before another is added.
         */
        private Queue<Long> timestamps = new LinkedList<Long>();

        static class RateLimiterHolder{
            static final RequestRateLimiter instance = new RequestRateLimiter();
        }
        
        public static RequestRateLimiter getInstance(){
            return RateLimiterHolder.instance;
        }
        
        private RequestRateLimiter(){
            
        }

        private boolean hasFreeSlot() {
            boolean result = false;
            if (timestamps.size() < 3) {
                return true;
            } else {
                Long oldest = timestamps.peek();
                // A full queue frees a slot only once its oldest grant is over ten minutes old;
                // that entry is then polled, so callers must hold lock.
                result = oldest == null || now() - oldest > 10 * 60 * 1000L;
            }
            if (result) {
                timestamps.poll();
            }
            return result;
        }
        
        public boolean tryAcquire() {
            synchronized (lock) {
                if (hasFreeSlot()) {
                    timestamps.offer(now());
                    return true;
                } else {
                    return false;
                }
            }
        }
        
        public AcquireResult getStatus(){
            synchronized(lock){
                Long oldest = timestamps.peek();
                boolean allowed = hasFreeSlot();
                long now = now();
                // The head is peeked before hasFreeSlot because that call may poll it. Example:
                // oldest 100,000 ms, now 400,000 ms gives 600,000 - 300,000 = 300,000 ms to wait.
                long waitMillis = !allowed && oldest != null ? Math.max(10 * 60 * 1000L - (now - oldest), 0) : 0;
                return new AcquireResult(allowed, waitMillis);
            }
        }
        
        public static class AcquireResult{
            
            public final boolean allowed;
            
            public final long waitMillis;
            
            AcquireResult(boolean allowed, long waitMillis){
                this.allowed = allowed;
                this.waitMillis = waitMillis;
            }
            
        }
        
        long now() {
            return SystemClock.elapsedRealtime();
        }
    
}
