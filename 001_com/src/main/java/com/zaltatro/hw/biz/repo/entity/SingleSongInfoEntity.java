/*
 * Result of a single-song request, holding an error code and message, a success flag and a list of
 * KGMusic. Only data and the success flag can be read back; the error code and message have
 * setters alone.
 */
package com.zaltatro.hw.biz.repo.entity;

import com.zaltatro.android.common.entity.KGMusic;

import java.util.List;

public class SingleSongInfoEntity {

    private int errorCode;
    private String errorMsg;
    private int type;
    private boolean isSuccess;

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }



    private List<KGMusic> data;

    public List<KGMusic> getData() {
        return data;
    }

    public void setData(List<KGMusic> data) {
        this.data = data;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }
}
