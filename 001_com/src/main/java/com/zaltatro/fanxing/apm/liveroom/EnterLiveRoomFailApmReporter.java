/*
 * Declares an empty annotation type, Scene, kept only in source code.
 */
package com.zaltatro.fanxing.apm.liveroom;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class EnterLiveRoomFailApmReporter {

    @Retention(RetentionPolicy.SOURCE)
    public @interface Scene {
    }
}
