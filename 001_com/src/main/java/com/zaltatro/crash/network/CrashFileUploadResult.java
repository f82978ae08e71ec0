package com.zaltatro.crash.network;

/**
 * What the crash file server answered for one upload, filled by CrashFileResponse: a status of 0
 * is a failure described by error; otherwise fileName is the stored file's name.
 */
public class CrashFileUploadResult {
    public int status;
    /** Starts empty, so parse failures can be appended to it. */
    public String error = "";
    public String fileName;

    public boolean isSuccess() {
        return status != 0 && fileName != null;
    }
}
