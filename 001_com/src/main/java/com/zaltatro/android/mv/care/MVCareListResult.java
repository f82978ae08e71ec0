/*
 * Holds one page of the followed-MV list as parsed from the server reply: status, error code,
 * total count, list version and MV entries. The no-argument constructor leaves the ints at 0 and
 * infos null, which is also what a failed fetch returns.
 */
package com.zaltatro.android.mv.care;

import com.zaltatro.android.common.entity.MV;

import java.util.ArrayList;

public class MVCareListResult {
    private int status;
    private int errorCode;

    private int total; //总数
    private int ver; //版本
    /**
     * Stays null unless the reply's info array had at least one entry.
     */
    private ArrayList<MV> infos;

    public MVCareListResult(int status) {
        this.status = status;
    }

    public MVCareListResult() {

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

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getVer() {
        return ver;
    }

    public void setVer(int ver) {
        this.ver = ver;
    }

    public ArrayList<MV> getInfos() {
        return infos;
    }

    public void setInfos(ArrayList<MV> infos) {
        this.infos = infos;
    }
}
