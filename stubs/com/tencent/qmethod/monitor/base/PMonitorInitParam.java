// Stand-in for the QMethod privacy-monitor SDK (not served by a registry): the app's start parameters.
package com.tencent.qmethod.monitor.base;

import android.app.Application;

import com.tencent.qmethod.pandoraex.api.IAppStateManager;
import com.tencent.qmethod.pandoraex.api.ILogger;
import com.tencent.qmethod.pandoraex.api.IReporter;
import com.tencent.qmethod.pandoraex.api.IThreadExecutor;

public class PMonitorInitParam {

    public enum Property {
        APP_VERSION, SYS_MODEL, SYS_BRAND, SYS_VERSION_INT, APP_USER_ID, APP_UNIQUE_ID
    }

    final String appId;
    final String appKey;
    final Application application;
    IReporter reporter;
    IThreadExecutor threadExecutor;
    IAppStateManager appStateManager;
    ILogger logger;
    boolean openApiInvokeAnalyse;
    boolean useMMKVStrategy;
    boolean debugMode;

    PMonitorInitParam(Builder builder) {
        appId = builder.appId;
        appKey = builder.appKey;
        application = builder.application;
        reporter = builder.reporter;
        threadExecutor = builder.threadExecutor;
        appStateManager = builder.appStateManager;
        logger = builder.logger;
        openApiInvokeAnalyse = builder.openApiInvokeAnalyse;
        useMMKVStrategy = builder.useMMKVStrategy;
        debugMode = builder.debugMode;
    }

    public Application getApplication() {
        return application;
    }

    public boolean isOpenApiInvokeAnalyse() {
        return openApiInvokeAnalyse;
    }

    public static class Builder {
        final String appId;
        final String appKey;
        final Application application;
        IReporter reporter;
        IThreadExecutor threadExecutor;
        IAppStateManager appStateManager;
        ILogger logger;
        boolean openApiInvokeAnalyse;
        boolean useMMKVStrategy;
        boolean debugMode;

        public Builder(String appId, String appKey, Application application) {
            this.appId = appId;
            this.appKey = appKey;
            this.application = application;
        }

        public Builder setAppReporter(IReporter reporter) {
            this.reporter = reporter;
            return this;
        }

        public Builder setIsOpenApiInvokeAnalyse(boolean open) {
            this.openApiInvokeAnalyse = open;
            return this;
        }

        public Builder setThreadExecutor(IThreadExecutor executor) {
            this.threadExecutor = executor;
            return this;
        }

        public Builder setAppStateManager(IAppStateManager manager) {
            this.appStateManager = manager;
            return this;
        }

        public Builder setLogger(ILogger logger) {
            this.logger = logger;
            return this;
        }

        public Builder setUseMMKVStrategy(boolean use) {
            this.useMMKVStrategy = use;
            return this;
        }

        public Builder setDebugMode(boolean debug) {
            this.debugMode = debug;
            return this;
        }

        public PMonitorInitParam build() {
            return new PMonitorInitParam(this);
        }
    }
}
