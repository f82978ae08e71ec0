package com.zaltatro.framework.netmusic.search.entity;

import com.zaltatro.framework.netmusic.bills.entity.SingerAlbum;
import com.zaltatro.framework.netmusic.search.NetRecordHolder;

import java.util.ArrayList;

/**
 * One page of an album search: the albums found, the total, the correction the server offers, and
 * how the request went.
 */
public class AlbumSearchResponse extends NetRecordHolder {

    private boolean success;
    private String errorType;
    private long costTime;
    private int totalCount;
    private CorrectionInfo correction;
    private ArrayList<SingerAlbum> list = new ArrayList<>();
    private boolean end;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setErrorType(String errorType) {
        this.errorType = errorType;
    }

    public void setCostTime(long costTime) {
        this.costTime = costTime;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public CorrectionInfo getCorrection() {
        return correction;
    }

    public void setCorrection(CorrectionInfo correction) {
        this.correction = correction;
    }

    /** The albums of this page; empty, never null, when none were parsed. */
    public ArrayList<SingerAlbum> getList() {
        return list;
    }

    public void setList(ArrayList<SingerAlbum> list) {
        this.list = list == null ? new ArrayList<SingerAlbum>() : list;
    }

    /** The number of albums on this page. */
    public int getCount() {
        return list.size();
    }

    public boolean isEndOfData() {
        return end;
    }

    /** Marks this page as the last one of the search. */
    public void setEnd(boolean end) {
        this.end = end;
    }
}
