package com.zaltatro.android.app.fanxing.spv.entity;

import java.io.Serializable;

/**
 * The query of one video list: its category (channel) id, channel type and order, the page to
 * fetch, and the list's loading state (refreshing page 1, reloading in place, loading more).
 */
public class ChannelInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private long typeId;
    private int type;
    private int orderType;
    private int page = 1;
    private boolean loaded;
    private boolean noMoreData;
    private boolean emptyResult;
    private boolean refreshing;
    private boolean refreshLoading;
    private boolean loadingMore;

    /** The category id; 0 stands for all categories. */
    public long getTypeId() {
        return typeId;
    }

    public void setTypeId(long typeId) {
        this.typeId = typeId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getOrderType() {
        return orderType;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void nextPage() {
        page++;
    }

    /** Back to the first page of a list not loaded yet. */
    public void resetPaging() {
        page = 1;
        loaded = false;
        noMoreData = false;
        emptyResult = false;
    }

    /** A copy that the work thread can read while the page goes on changing this one. */
    public ChannelInfo copy() {
        ChannelInfo copy = new ChannelInfo();
        copy.typeId = typeId;
        copy.type = type;
        copy.orderType = orderType;
        copy.page = page;
        copy.loaded = loaded;
        copy.noMoreData = noMoreData;
        copy.emptyResult = emptyResult;
        copy.refreshing = refreshing;
        copy.refreshLoading = refreshLoading;
        copy.loadingMore = loadingMore;
        return copy;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public boolean hasNoMoreData() {
        return noMoreData;
    }

    public void setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
    }

    public void setEmptyResult(boolean emptyResult) {
        this.emptyResult = emptyResult;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    public boolean isRefreshLoading() {
        return refreshLoading;
    }

    public void setRefreshLoading(boolean refreshLoading) {
        this.refreshLoading = refreshLoading;
    }

    public boolean isLoadingMore() {
        return loadingMore;
    }

    public void setLoadingMore(boolean loadingMore) {
        this.loadingMore = loadingMore;
    }
}
