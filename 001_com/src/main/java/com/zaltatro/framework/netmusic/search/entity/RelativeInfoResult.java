package com.zaltatro.framework.netmusic.search.entity;

import com.zaltatro.framework.netmusic.search.NetRecordHolder;

import java.util.ArrayList;

/**
 * The related-info reply for a keyword (RelativeInfoFetcher): the server status (1 ok, 0 failed
 * with an error code), the rows, and whether the request or its parsing failed. The request's
 * APM record is the inherited net record.
 */
public class RelativeInfoResult extends NetRecordHolder {

    private int status;
    private int errorCode;
    private ArrayList<RelativeInfoItem> items;
    private boolean netError;
    private boolean parseFailed;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public ArrayList<RelativeInfoItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<RelativeInfoItem> items) {
        this.items = items;
    }

    public boolean isNetError() {
        return netError;
    }

    public void setNetError(boolean netError) {
        this.netError = netError;
    }

    public boolean isParseFailed() {
        return parseFailed;
    }

    public void setParseFailed(boolean parseFailed) {
        this.parseFailed = parseFailed;
    }

    /** The rows' types in order, comma-joined ("" without rows), for the show trace. */
    public String getItemTypes() {
        StringBuilder types = new StringBuilder();
        if (items != null) {
            for (RelativeInfoItem item : items) {
                if (item == null) {
                    continue;
                }
                if (types.length() > 0) {
                    types.append(',');
                }
                types.append(item.getType());
            }
        }
        return types.toString();
    }
}
