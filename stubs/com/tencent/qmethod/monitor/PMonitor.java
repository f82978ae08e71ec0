// Stand-in for the QMethod privacy-monitor SDK (not served by a registry): keeps its start parameters, config, policy, app properties and the scene page; no privacy API is watched or reported.
package com.tencent.qmethod.monitor;

import com.tencent.qmethod.monitor.base.PMonitorInitParam;
import com.tencent.qmethod.monitor.config.PMonitorConfig;

import java.util.EnumMap;
import java.util.Map;

public final class PMonitor {

    private static final PMonitorConfig CONFIG = new PMonitorConfig();
    private static final Map<PMonitorInitParam.Property, String> PROPERTIES =
            new EnumMap<>(PMonitorInitParam.Property.class);
    private static PMonitorInitParam initParam;
    private static boolean allowPolicy;
    private static String scenePage;

    private PMonitor() {
    }

    public static PMonitorConfig getConfig() {
        return CONFIG;
    }

    public static synchronized void init(PMonitorInitParam param) {
        initParam = param;
        CONFIG.setContext(param.getApplication());
    }

    public static synchronized PMonitorInitParam getInitParam() {
        return initParam;
    }

    public static synchronized String getAppProperty(PMonitorInitParam.Property property) {
        return PROPERTIES.get(property);
    }

    public static synchronized void setAllowPolicy(boolean allow) {
        allowPolicy = allow;
    }

    public static synchronized void updateAppProperty(PMonitorInitParam.Property property, String value) {
        PROPERTIES.put(property, value);
    }

    public static synchronized void enterScenePage(String page) {
        scenePage = page;
    }

    public static synchronized void exitScenePage(String page) {
        if (page != null && page.equals(scenePage)) {
            scenePage = null;
        }
    }
}
