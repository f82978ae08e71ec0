// Stand-in for the QMethod privacy-monitor SDK (not served by a registry): samples a privacy-API call at the rate the app set for its scene.
package com.tencent.qmethod.monitor.report;

import com.tencent.qmethod.monitor.PMonitor;

public final class SampleHelper {
    private SampleHelper() {
    }

    public static boolean canReport(String scene, String module, String apiName, String strategy) {
        return Math.random() < PMonitor.getConfig().getSampleRate(scene);
    }
}
