/*
 * Reads the OAID by binding to a service in the com.huawei.hwid package and making one raw Binder
 * call on it. a(Context) binds with a b_3 connection and blocks in b_3.a() until
 * onServiceConnected hands over the IBinder through a queue or five seconds pass. It then wraps
 * the binder in c_2, whose a() writes the interface token, transacts and reads back a string.
 * After a successful bind the binding is released in finally, and any failure yields null instead
 * of an exception.
 */
package com.alipay.sdk.m.f;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.tencent.qmethod.pandoraex.monitor.OaidMonitor;

import bootstrap.SecurityInit;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import sdk.SdkMark;

/**
 * 通过华为的设备标识服务查询OAID
 */
@SdkMark(code = 54)
public class b_2 implements com.alipay.sdk.m.d.a_2 {
    // 华为的OAID的接口定义
    private static final String HUAWEI_OPENDEVICE_SERVICE_INTERFACE = "com.uodis.opendevice.OPENIDS_SERVICE";
    // 华为的OAID的包名
    private static final String HUAWEI_OPENDEVICE_PACKAGE = "com.huawei.hwid";
    // 华为提供的AIDL文件定义
    private static final String HUAWEI_OPENDEVICE_CLASS = "com.uodis.opendevice.aidl.OpenDeviceIdentifierService";

    static {
        SecurityInit.init();
    }

    @Override
    public String a(Context context) {
        b_3 connector = new b_3();
        Intent intent = new Intent(HUAWEI_OPENDEVICE_SERVICE_INTERFACE);
        intent.setPackage(HUAWEI_OPENDEVICE_PACKAGE);
        // BIND_AUTO_CREATE starts the service if needed; a false return means no connection
        // callback will arrive, so waiting would only use up the five-second timeout.
        boolean bind = context.bindService(intent, connector, Context.BIND_AUTO_CREATE);
        if (!bind) return null; // 找不到服务或者没有权限
        try {
            // 等待绑定成功
            IBinder binder = connector.a();
            // 查询OAID
            c_2 proxy = new c_2(binder);
            return proxy.a();
        } catch (Exception e) {
            // A timeout, an interrupted wait, a RemoteException from the call or a second use of
            // the connector all reach callers as no OAID.
            return null;
        } finally {
            // 绑定需要程序释放资源
            context.unbindService(connector);
        }
    }

    @SdkMark(code = 54)
    public static final class c_2 implements IInterface {

        // 华为OAID服务的Binder
        public IBinder a;

        public c_2(IBinder binder) {
            this.a = binder;
        }

        public String a() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            String oaid;
            try {
                OaidMonitor.writeParcelToken(data, HUAWEI_OPENDEVICE_CLASS);
                // Transaction code 1 with flags 0 is a synchronous call, so reply is filled when
                // this returns.
                OaidMonitor.binderTransact(a, 1, data, reply, 0);
                // 读取结果之前要检查是否有异常
                reply.readException();
                // 读出查询结果
                oaid = reply.readString();
            } finally {
                // 释放资源
                OaidMonitor.parcelRecycle(reply);
                OaidMonitor.parcelRecycle(data);
            }
            return oaid;
        }

        @Override
        public IBinder asBinder() {
            return a;
        }

    }

    @SdkMark(code = 54)
    public static final class b_3 implements ServiceConnection {

        // 队列用来同步异步Service绑定回调过程
        public final LinkedBlockingQueue<IBinder> b = new LinkedBlockingQueue<>();
        // 保证只调用一次获取方法
        public boolean a = false;

        public IBinder a() throws InterruptedException {
            // Each connector serves one wait; a second call fails here, which a(Context) turns
            // into null.
            if (a) throw new IllegalStateException();
            a = true;
            // 最多等五秒
            IBinder binder = b.poll(5, TimeUnit.SECONDS);
            return binder;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The queue is unbounded, so put does not block in practice and the empty catch is not
            // expected to run.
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
