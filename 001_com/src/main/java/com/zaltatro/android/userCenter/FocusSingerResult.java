package com.zaltatro.android.userCenter;

import com.zaltatro.common.userCenter.FollowedSingerInfo;

import java.util.ArrayList;

/**
 * The followed-singer list as the server answers it: status 1 with the list's version and whether
 * it changed, else the error code.
 */
public class FocusSingerResult {
    private int status;
    private int errorCode;
    private int version;
    private int needUpdate;
    private ArrayList<FollowedSingerInfo> singerList;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setNeedUpdate(int needUpdate) {
        this.needUpdate = needUpdate;
    }

    public ArrayList<FollowedSingerInfo> getSingerList() {
        return singerList;
    }

    public void setSingerList(ArrayList<FollowedSingerInfo> singerList) {
        this.singerList = singerList;
    }
}
