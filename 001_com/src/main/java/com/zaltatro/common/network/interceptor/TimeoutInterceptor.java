/*
 * Applies per-request connect, read and write timeouts from RequestOptions to the OkHttp chain
 * before proceeding.
 */
package com.zaltatro.common.network.interceptor;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Interceptor;

/**
 * 设置链接超时
 *
 */
public final class TimeoutInterceptor implements Interceptor {

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        RequestOptions options = RequestOptions.of(request);

        // Values are cast to int milliseconds; zero or negative keeps the client's timeout, and
        // each with* call returns a new chain, hence the reassignment.
        int cct = (int) options.connectTimeout;// 连接超时
        if(cct > 0){
            chain = chain.withConnectTimeout(cct, TimeUnit.MILLISECONDS);
        }
        
        int rct = (int) options.readTimeout;// 读取超时
        if(rct > 0){
            chain = chain.withReadTimeout(rct, TimeUnit.MILLISECONDS);
        }
        
        int wct = (int) options.writeTimeout;// 写入超时
        if(wct > 0){
            chain = chain.withWriteTimeout(wct, TimeUnit.MILLISECONDS);
        }
        
        return chain.proceed(request);
    }
}
