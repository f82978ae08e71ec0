/*
 * Holds eight fixed ten-value band tables and maps an integer preset type to one of them, falling
 * back to the default table.
 */
package com.zaltatro.android.app.eq;

/**
 * EqPresetTable Eq预设内容
 */
public class EqPresetTable {

    /**
     * Every table has ten entries in the same band order, so callers can index any preset the same
     * way.
     */
    public static final int[] defaultBands = new int[]{
            25, 33, 25, 0, 0, 17, 25, 33, 42, 50
    };


    public static final int[] bassBoostBands = new int[]{
            -50, 8, 33, -17, -17, -33, 0, 0, 50, 50
    };

    public static final int[] classicBands = new int[]{
            -17, 42, 42, 8, -50, 25, 8, 33, 50, 17
    };

    public static final int[] jazzBands = new int[]{
            -50, 0, 0, 0, 0, 0, 33, 0, 33, 0
    };

    public static final int[] popBands = new int[]{
            50, 50, 25, 8, 0, 0, 8, 25, 50, 50
    };

    public static final int[] rockBands = new int[]{
            50, 50, 58, -25, 17, -25, -8, 42, 67, 50
    };

    public static final int[] danceBands = new int[]{
            42, 50, 17, -42, 8, 8, -42, 25, 67, 42
    };

    public static final int[] vocalBands = new int[]{
            25, 33, 25, -17, 25, 58, -17, 33, 50, 42
    };

    /**
     * Seven codes have their own table; any other code, including negatives, returns defaultBands.
     * The static array itself is returned, not a copy, so writing into it changes that preset for
     * every later caller.
     */
    public static int[] getPresetBands(int presetType) {
        switch (presetType) {
            case 27:
                return rockBands;
            case 28:
                return popBands;
            case 29:
                return jazzBands;
            case 32:
                return classicBands;
            case 33:
                return bassBoostBands;
            case 9:
                return vocalBands;
            case 15:
                return danceBands;
            default:
                break;
        }
        return defaultBands;
    }
}
