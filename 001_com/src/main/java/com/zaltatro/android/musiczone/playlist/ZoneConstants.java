/*
 * Holds a shared default type string as a static field.
 */
package com.zaltatro.android.musiczone.playlist;

public class ZoneConstants {
    public static String DEFAULT_TYPE = "1";
}
