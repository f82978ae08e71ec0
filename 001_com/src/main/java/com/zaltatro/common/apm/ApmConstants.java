package com.zaltatro.common.apm;

/**
 * Values sent with APM records. IMAGE_FORMAT_* is the "format" of a loaded avatar picture:
 * compressed or as originally stored.
 */
public class ApmConstants {

    public static final int IMAGE_FORMAT_ORIGINAL = 0;

    public static final int IMAGE_FORMAT_COMPRESSED = 1;
}
