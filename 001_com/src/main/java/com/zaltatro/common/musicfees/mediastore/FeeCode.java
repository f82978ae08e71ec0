package com.zaltatro.common.musicfees.mediastore;

public class FeeCode {
    public static int CODE_ONE = 1;
    public static int CODE_TWO = 2;
    /** A download's state changed (the queue only logs it). */
    public static int CODE_DOWNLOAD_STATE = 3;
    /**
     * Set only by the constructor here and read through getCode.
     */
    int code ;
    public FeeCode(int code){
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
