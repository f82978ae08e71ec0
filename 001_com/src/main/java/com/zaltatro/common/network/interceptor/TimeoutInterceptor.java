package com.zaltatro.common.network.interceptor;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.ab;
import okhttp3.ad;
import okhttp3.u;

/**
 * 设置链接超时
 *
 */
public final class TimeoutInterceptor implements u {

    @Override
    public ad intercept(u.a chain) throws IOException {
        ab request = chain.a();

        // The long is narrowed to int milliseconds. Zero or negative leaves the chain's own
        // setting unchanged.
        int cct = (int) request.c();// 连接超时
        if(cct > 0){
            chain.a(cct, TimeUnit.MILLISECONDS);
        }
        
        int rct = (int) request.d();// 读取超时
        if(rct > 0){
            chain.b(rct, TimeUnit.MILLISECONDS);
        }
        
        int wct = (int) request.e();// 写入超时
        if(wct > 0){
            chain.c(wct, TimeUnit.MILLISECONDS);
        }
        
        return chain.a(request);
    }
}
