package com.zaltatro.android.common.entity;

/**
 * Reads a song's quality flags: the bits that say which qualities the song is offered in, laid out
 * as QualityUtils gives them (DSD 128, Viper master tape 1 << 24, Viper clear 1 << 28).
 */
public class MusicTypeChecker {
    private static final int FLAG_DSD = 128;
    private static final int FLAG_VIPER_MASTER_TAPE = 16777216;
    private static final int FLAG_VIPER_CLEAR = 268435456;

    public static boolean hasDsd(int flags) {
        return (flags & FLAG_DSD) != 0;
    }

    public static boolean hasViperMasterTape(int flags) {
        return (flags & FLAG_VIPER_MASTER_TAPE) != 0;
    }

    public static boolean hasViperClear(int flags) {
        return (flags & FLAG_VIPER_CLEAR) != 0;
    }
}
