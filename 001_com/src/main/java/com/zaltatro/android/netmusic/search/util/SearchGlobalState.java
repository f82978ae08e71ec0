/*
 * Mutable static flags and a counter shared across the process, with no synchronization around
 * them.
 */
package com.zaltatro.android.netmusic.search.util;

public class SearchGlobalState {

    public static boolean cleared;
    public static boolean visible;
    public static boolean searching;
    public static boolean rescanNeeded;
    public static int pendingCount;

}
