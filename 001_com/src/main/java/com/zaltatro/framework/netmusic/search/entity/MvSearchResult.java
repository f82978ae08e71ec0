package com.zaltatro.framework.netmusic.search.entity;

import com.zaltatro.android.common.entity.MV;
import com.zaltatro.common.apm.auto.net.NetTaskInfo;
import com.zaltatro.framework.netmusic.search.NetRecordHolder;

import java.util.ArrayList;

/**
 * One page of an MV search (MvSearcher): the MVs found, the total, and how the request went.
 */
public class MvSearchResult extends NetRecordHolder {

    private boolean success;
    private boolean empty;
    private String errorType;
    private long requestTime;
    private int total;
    private ArrayList<MV> mvList;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public boolean isEmpty() {
        return empty;
    }

    public void setEmpty(boolean empty) {
        this.empty = empty;
    }

    public void setErrorType(String errorType) {
        this.errorType = errorType;
    }

    public void setRequestTime(long requestTime) {
        this.requestTime = requestTime;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    /** The MVs of this page; null when parsing stopped before the list. */
    public ArrayList<MV> getMvList() {
        return mvList;
    }

    public void setMvList(ArrayList<MV> mvList) {
        this.mvList = mvList;
    }

    /** The request's network record, kept as this result's net record. */
    public void setNetTaskInfo(NetTaskInfo info) {
        setNetRecord(info);
    }
}
