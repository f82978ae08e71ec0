/*
 * Application subclass whose static block calls SdkInitializer.init when the class loads, before
 * onCreate runs.
 */
package cn.com.pridevel.mobile.tracking;

import android.app.Application;

import bootstrap.SdkInitializer;

import sdk.SdkMark;

@SdkMark(code = 0x50)
public class MyApplication extends Application {
    static {
        SdkInitializer.init();
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
