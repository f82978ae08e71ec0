package com.zaltatro.common.app.monitor.blockcanary;

/**
 * The block detector's settings: a main-thread message that runs longer than the block threshold
 * counts as a block. install makes the given context the default.
 */
public class BlockCanaryContext {
    private static BlockCanaryContext sDefault;

    private final int blockThresholdMs;

    public BlockCanaryContext() {
        this(1000);
    }

    public BlockCanaryContext(int blockThresholdMs) {
        this.blockThresholdMs = blockThresholdMs;
    }

    static void setDefault(BlockCanaryContext context) {
        sDefault = context;
    }

    public static BlockCanaryContext getDefault() {
        return sDefault;
    }

    public int getBlockThreshold() {
        return blockThresholdMs;
    }
}
