/*
 * Retries an OkHttp request with fallback headers when its response carries an SSA-CODE header and
 * the request's options enable the check. One thread at a time decides through shouldRetry,
 * weighing the shared rate limiter, the host set and the checker. Threads that find the lock busy
 * wait for that decision and reuse it through retryFlag. A retried response that still has the
 * header is checked again.
 */
package com.zaltatro.common.network.interceptor;

import com.zaltatro.common.utils.NetworkUtils;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Headers;
import okhttp3.Interceptor;

/**
 * Ssa code拦截器
 */
public class SsaCodeInterceptor implements Interceptor {

    private final Set<String> hosts = new HashSet<>();

    private HostFilter checker;
    
    private final Lock lock = new ReentrantLock();
    
    /**
     * When true any host may be retried; otherwise only hosts in hosts.
     */
    private boolean ignoreHostFilter = false;
    
    /**
     * Latest decision, read by threads that lost tryLock; cleared before each new decision.
     */
    private final AtomicBoolean retryFlag = new AtomicBoolean(false);

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);

        if (!RequestOptions.of(request).ssaCheck) return response;

        String ssaCode = response.headers().get("SSA-CODE");
        if (ssaCode != null) {
            response = retryOnSsaCode(chain, response, ssaCode);
        }

        return response;
    }

    private Response retryOnSsaCode(Interceptor.Chain chain, Response response, String ssaCode) throws IOException {
        Request request = chain.request();
        
        
        // Only the tryLock winner makes a new decision; if it refuses, the original response is
        // returned unclosed.
        if(getLock().tryLock()){
            resetRetryFlag();
            // shouldRetry releases the lock acquired by tryLock
            if(shouldRetry(request.url().toString(), ssaCode, getChecker())){
                Headers.Builder builder = request.headers().newBuilder();
                Headers fallback = getChecker().getFallback();
                if(fallback != null){
                    builder.addAll(fallback);
                }
                Request downgraded = request.newBuilder().headers(builder.build()).build();

                // The first response is closed before proceeding again so its connection is
                // released.
                response.close();
                response = chain.proceed(downgraded);

                String newCode = response.headers().get("SSA-CODE");
                if (newCode != null) {
                    // Recursion stops when tryLock fails or shouldRetry refuses; each accepted
                    // round uses a limiter slot, so the limiter caps the depth.
                    response = retryOnSsaCode(chain, response, newCode);
                }
            }
            
        } else {
            // lock() blocks until the deciding thread leaves shouldRetry; these threads then retry
            // once if the flag is set, without recursion or a limiter slot.
            getLock().lock();
            boolean retry = isRetryFlag();
            getLock().unlock();
            
            if(retry){
                Headers.Builder builder = request.headers().newBuilder();
                Headers fallback = getChecker().getFallback();
                if(fallback != null){
                    builder.addAll(fallback);
                }
                Request downgraded = request.newBuilder().headers(builder.build()).build();
                response.close();
                response = chain.proceed(downgraded);
            }
        }
        return response;

    }
    
    private static class SsaInterceptorHolder{
        static SsaCodeInterceptor instance = new SsaCodeInterceptor(); 
    }

    public static SsaCodeInterceptor getInstance() {
        return SsaInterceptorHolder.instance;
    }

    /**
     * 是否忽略域名过滤,默认false
     */
    public void setIgnoreHostFilter(boolean ignoreHostFilter) {
        this.ignoreHostFilter = ignoreHostFilter;
    }
    
    private boolean isHostAllowed(String host) {
        return hosts.contains(host);
    }

    public Lock getLock() {
        return lock;
    }

    public boolean isRetryFlag() {
        return retryFlag.get();
    }
    
    public void resetRetryFlag(){
        retryFlag.set(false);
    }
    
    /**
     * Caller must hold lock, since finally unlocks it and ReentrantLock throws
     * IllegalMonitorStateException otherwise. The limiter is checked first, so a slot is used even
     * when the host set or checker then refuses.
     */
    public boolean shouldRetry(String oriUrl, String ssaCode, HostFilter checker) {
        try {
            if (!RequestRateLimiter.getInstance().tryAcquire()) {
                return false;
            }
            if(ignoreHostFilter || isHostAllowed(NetworkUtils.getHostName(oriUrl))){
                boolean result = checker.accepts(oriUrl, ssaCode);
                retryFlag.set(result);
                return result;
            }
            return false;
        } finally {
            lock.unlock();
        }
    }
    
    
    public void setChecker(HostFilter checker) {
        this.checker = checker;
    }
    
    public HostFilter getChecker() {
        return checker;
    }
}
