package com.zaltatro.android.download;

/** Value tests for the download selector (AbsBaseActivity). */
public class DownloadTextUtils {

    /** A song's quality info that was never filled (0) counts as empty. */
    public static boolean isEmptyValue(int value) {
        return value == 0;
    }
}
