package com.lordaren.fireeye.crash.comm.upload;

import com.lordaren.fireeye.lib.base.protocol.fireeye.PerfResponsePkg;

/**
 * Told when an upload task starts and when it ends, with the server's answer (null when none came)
 * and the bytes sent and received.
 */
public interface UploadListener {
    void onUploadStart(int command);

    void onUploadEnd(int command, PerfResponsePkg response, long sendTotal, long outTotal, boolean suc, String errMsg);
}
