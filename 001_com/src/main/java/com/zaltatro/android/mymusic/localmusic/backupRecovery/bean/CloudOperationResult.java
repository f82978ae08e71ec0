package com.zaltatro.android.mymusic.localmusic.backupRecovery.bean;

import java.util.ArrayList;

/**
 * The answer to a change of a device's cloud backup (such as deleting songs): its status or error
 * code, the user, the new list version and count, and one item per song with its number and
 * result code.
 */
public class CloudOperationResult {

    private int status;
    private int errorCode;
    private long userId;
    private int listVersion;
    private long count;
    private ArrayList<CloudOperationItem> items;

    /**
     * One song of the request: its number in the request and the code the cloud answered for it.
     */
    public static class CloudOperationItem {
        public int number;
        public int code;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setListVersion(int listVersion) {
        this.listVersion = listVersion;
    }

    public void setCount(long count) {
        this.count = count;
    }

    public void setItems(ArrayList<CloudOperationItem> items) {
        this.items = items;
    }
}
