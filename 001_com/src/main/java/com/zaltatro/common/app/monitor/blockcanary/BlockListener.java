package com.zaltatro.common.app.monitor.blockcanary;

import android.content.Context;

import com.zaltatro.common.app.monitor.blockcanary.internal.BlockInfo;

/**
 * Hears each block that BlockCanaryCore detects on the main thread.
 */
public interface BlockListener {
    void onBlock(Context context, BlockInfo info);
}
