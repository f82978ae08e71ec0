/*
 * Fixed colour tables and skin display names, kept as public static arrays with no methods, so
 * callers read entries by index.
 */
package com.zaltatro.common.skinpro.config;

public class SkinPalette {
    public static final int[] ARGB_COLORS = new int[]{
            -4187873, -2595190, -2987231, -4420047, -9917610,
            -12742509, -11562570, -8424264, -5543856, -7038818
    };

    public static final int[] PACKED_COLORS = new int[]{
            1286481964, 1289250443, 1288137255, 1286836825, 1281730131,
            1277384284, 1277789644, 1278944840, 1280127784, 1279148614
    };

    /**
     * RGB_COLORS_BACKUP below repeats these ten values in the same order, while ALT_RGB_COLORS
     * matches them only at indexes 0, 1, 2, 4 and 9.
     */
    public static final int[] RGB_COLORS = new int[]{
            16731215, 16766422, 16760925, 14930353, 7071882,
            8250079, 3770615, 13661951, 15708311, 14606046
    };

    public static final String[] HEX_COLORS = new String[]{
            "#ffff4c4f", "#ffffd5d6", "#ffffc05d", "#ffe3d1b1", "#ff6be88a",
            "#ff7de2df", "#ff3988f7", "#ffd076ff", "#ffefb097", "#ffdedede"
    };

    public static final int[] ALT_RGB_COLORS = new int[]{
            16731215, 16766422, 16760925, 16772560, 7071882,
            12582909, 6596095, 14523391, 16765374, 14606046
    };

    public static final int[] RGB_COLORS_BACKUP = new int[]{
            16731215, 16766422, 16760925, 14930353, 7071882,
            8250079, 3770615, 13661951, 15708311, 14606046
    };

    /**
     * SKIN_NAMES_MUTABLE starts with the same six names, but its reference is not final, so it can
     * be replaced while this array cannot.
     */
    public static final String[] SKIN_NAMES = new String[]{
            "晴空蓝", "红宝石", "紫藤", "碧水蓝", "樱草", "卡布奇诺"
    };

    public static String[] SKIN_NAMES_MUTABLE = new String[]{
            "晴空蓝", "红宝石", "紫藤", "碧水蓝", "樱草", "卡布奇诺"
    };

    /**
     * This reference is not final either, and the array has six entries, as many as the name
     * arrays.
     */
    public static String[] ACCENT_HEX_COLORS = new String[]{
            "#ff538fe0", "#ffcc4547", "#ffb67eb6", "#ff5ab6c6", "#ff90b44b", "#ff7e6a66"
    };
}
