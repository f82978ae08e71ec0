package com.zaltatro.framework.netmusic.search.entity;

import com.zaltatro.android.netmusic.bills.classfication.entity.BillsClassificationItem;
import com.zaltatro.framework.netmusic.search.NetRecordHolder;

import java.util.ArrayList;

/**
 * One page of a playlist search: the playlists found, the total, whether more pages follow, and
 * how the request went.
 */
public class PlaylistSearchResult extends NetRecordHolder {

    private boolean success;
    private boolean empty;
    private String errorType;
    private long requestTime;
    private int total;
    private ArrayList<BillsClassificationItem> list;
    private boolean noMoreData;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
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

    /** The playlists of this page; null when the reply carried none. */
    public ArrayList<BillsClassificationItem> getList() {
        return list;
    }

    public void setList(ArrayList<BillsClassificationItem> list) {
        this.list = list;
    }

    /** How many playlists this page holds. */
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    public boolean isNoMoreData() {
        return noMoreData;
    }

    public void setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
    }
}
