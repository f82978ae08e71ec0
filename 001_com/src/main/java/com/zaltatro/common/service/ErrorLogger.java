package com.zaltatro.common.service;

import android.os.RemoteException;

import com.zaltatro.framework.statistics.report.ExceptionRecordUploader;

/**
 * Reports an exception caught in a service call to the exception record uploader.
 */
public class ErrorLogger {

    public static void report(Exception e) {
        ExceptionRecordUploader.getInstance().logError(e);
    }

    /** Reports e; a RemoteException is then passed on to the binder's caller. */
    public static void handleException(Exception e) throws RemoteException {
        report(e);
        if (e instanceof RemoteException) {
            throw (RemoteException) e;
        }
    }
}
