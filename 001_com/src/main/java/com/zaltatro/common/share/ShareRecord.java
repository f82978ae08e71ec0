package com.zaltatro.common.share;

/**
 * A share step's outcome kept until the share is reported: its result code, the position it
 * happened at and the detail that goes with it.
 */
public class ShareRecord {

    private final String resultCode;
    private final int basePosition;
    private final String para;

    public ShareRecord(String resultCode, int basePosition, String para) {
        this.resultCode = resultCode;
        this.basePosition = basePosition;
        this.para = para;
    }

    public String getResultCode() {
        return resultCode;
    }

    public int getBasePosition() {
        return basePosition;
    }

    public String getPara() {
        return para;
    }
}
