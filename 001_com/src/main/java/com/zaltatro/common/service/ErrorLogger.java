package com.zaltatro.common.service;

import com.zaltatro.framework.statistics.report.ExceptionRecordUploader;

/**
 * Reports an exception caught in a service call to the exception record uploader.
 */
public class ErrorLogger {

    public static void report(Exception e) {
        ExceptionRecordUploader.getInstance().logError(e);
    }
}
