/*
 * Shared color ints parsed from hex strings once at class load; the fields are not final, so any
 * reassignment is seen everywhere.
 */
package com.zaltatro.android.tool;

import android.graphics.Color;

public class ToolColors {
    public static int colorBlue = Color.parseColor("#19B5F0");
    public static int colorPeach = Color.parseColor("#FACE96");
    public static int colorDark = Color.parseColor("#1E1E1E");
    /**
     * The eight-digit form is read as AARRGGBB, so its alpha of 00 makes the color fully
     * transparent.
     */
    public static int colorTransparent = Color.parseColor("#00000000");
    public static int colorSlate = Color.parseColor("#35393B");
}
