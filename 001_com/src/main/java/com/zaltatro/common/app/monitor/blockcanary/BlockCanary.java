package com.zaltatro.common.app.monitor.blockcanary;

import android.content.Context;

/**
 * Installs the block detector: keeps the application context and makes the given settings the
 * default. The caller hands BlockCanaryCore's printer to the main looper.
 */
public final class BlockCanary {
    private static Context sAppContext;

    private BlockCanary() {
    }

    public static void install(Context context, BlockCanaryContext blockCanaryContext) {
        sAppContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        BlockCanaryContext.setDefault(blockCanaryContext);
    }

    static Context getContext() {
        return sAppContext;
    }
}
