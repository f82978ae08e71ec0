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

        // The long is narrowed to int milliseconds. Zero or negative leaves the chain's own
        // setting unchanged.
        int cct = (int) request.c();// 连接超时
        if(cct > 0){
            chain.withConnectTimeout(cct, TimeUnit.MILLISECONDS);
        }
        
        int rct = (int) request.d();// 读取超时
        if(rct > 0){
            chain.withReadTimeout(rct, TimeUnit.MILLISECONDS);
        }
        
        int wct = (int) request.e();// 写入超时
        if(wct > 0){
            chain.withWriteTimeout(wct, TimeUnit.MILLISECONDS);
        }
        
        return chain.proceed(request);
    }
}
