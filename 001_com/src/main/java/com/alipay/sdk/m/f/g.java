/*
 * Reads the OAID by binding to the DeviceIdService component in
 * com.samsung.android.deviceidservice and querying it through the stub in com.alipay.sdk.m.x.
 * a(Context) binds with a b_2 connection and waits in b_2.a(), for up to five seconds, for the
 * IBinder that onServiceConnected puts in a queue. It then calls a() on the proxy. After a
 * successful bind the connection is unbound in finally, and failures return null.
 */
package com.alipay.sdk.m.f;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import bootstrap.SecurityInit;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import sdk.SdkMark;

/**
 * 通过三星的设备标识服务查询OAID
 */
@SdkMark(code = 54)
public class g implements com.alipay.sdk.m.d.a_2 {

    static {
        SecurityInit.init();
    }

    @Override
    public String a(Context context) {
        b_2 connector = new b_2();
        // 三星提供的服务接口定义
        Intent intent = new Intent();
        // An explicit component targets this one service directly instead of resolving an action.
        intent.setClassName("com.samsung.android.deviceidservice",
                "com.samsung.android.deviceidservice.DeviceIdService");
        // 尝试绑定三星OAID服务
        boolean bind = context.bindService(intent, connector, Context.BIND_AUTO_CREATE);
        if (!bind) return null; // 找不到服务或者没有权限
        try {
            // 等待绑定成功
            IBinder binder = connector.a();
            // 查询OAID
            return com.alipay.sdk.m.x.a_2.a_3.a(binder).a();
        } catch (Exception e) {
            // A timeout, an interruption, a remote error or a repeated wait all end here as null.
            return null;
        } finally {
            // 绑定需要程序释放资源
            context.unbindService(connector);
        }
    }

    @SdkMark(code = 54)
    public static final class b_2 implements ServiceConnection {

        // 队列用来同步异步Service绑定回调过程
        public final LinkedBlockingQueue<IBinder> b = new LinkedBlockingQueue<>();
        // 保证只调用一次获取方法
        public boolean a = false;

        public IBinder a() throws InterruptedException {
            if (a) throw new IllegalStateException();
            a = true;
            // 最多等五秒
            IBinder binder = b.poll(5, TimeUnit.SECONDS);
            return binder;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            try {
                // 绑定成功存放到队列里面
                b.put(binder);
            } catch (InterruptedException e) {
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    }

}
