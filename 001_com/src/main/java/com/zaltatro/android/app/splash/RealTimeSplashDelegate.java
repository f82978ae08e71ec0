/*
 * Process-wide static flags for the real-time splash, held only in memory.
 */
package com.zaltatro.android.app.splash;

import com.zaltatro.android.splash.core.DownResConst;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class RealTimeSplashDelegate implements DownResConst {

    @Retention(RetentionPolicy.SOURCE)
    public @interface ApmFsType {

    }

    /**
     * 是否可以开启实时开屏
     * 基于内存的变量
     */
    public static boolean enabled;

    /**
     * volatile, so a write from one thread is visible to reads on other threads.
     */
    public static volatile boolean ready;

}
