package com.zaltatro.common.apm;

/**
 * The "format" value of an avatar APM record: the picture in the old or in the new format.
 */
public class ApmFormat {

    public static final int FORMAT_OLD = 0;

    public static final int FORMAT_NEW = 1;
}
