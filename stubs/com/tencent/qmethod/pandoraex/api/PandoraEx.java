// Stand-in for the QMethod privacy-monitor SDK (not served by a registry): the application that PMonitor was started with.
package com.tencent.qmethod.pandoraex.api;

import android.content.Context;

import com.tencent.qmethod.monitor.PMonitor;
import com.tencent.qmethod.monitor.base.PMonitorInitParam;

public class PandoraEx {

    /** The application given to PMonitor.init, or null before it. */
    public static Context getApplicationContext() {
        PMonitorInitParam param = PMonitor.getInitParam();
        return param == null ? null : param.getApplication();
    }
}
