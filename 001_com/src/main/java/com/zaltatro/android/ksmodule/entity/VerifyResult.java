package com.zaltatro.android.ksmodule.entity;

/**
 * The server's verdict on a liveness result: status 1 with code 0 is a pass; the code says why
 * it failed otherwise. A request that fails leaves status 0 and code -1.
 */
public class VerifyResult {
    public int status;
    public int code = -1;

    @Override
    public String toString() {
        return "VerifyResult{status=" + status + ", code=" + code + "}";
    }
}
