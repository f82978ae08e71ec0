package com.zaltatro.android.netmusic.album.hbshare.entity;

/**
 * The server's answer to a red packet request. Status 1 means the server handled the request;
 * only with error code 0 as well did the operation succeed.
 */
public class RedPackageResult {
    private int status;
    private int err_code;

    public int getErr_code() {
        return err_code;
    }

    public boolean isNetSuccess() {
        return status == 1;
    }

    public boolean isSuccess() {
        return isNetSuccess() && err_code == 0;
    }

    @Override
    public String toString() {
        return "RedPackageResult{status=" + status + ", err_code=" + err_code + '}';
    }
}
