package com.zaltatro.framework.netmusic.search.entity;

import com.zaltatro.common.apm.auto.net.NetTaskInfo;
import com.zaltatro.framework.netmusic.search.result.ChannelState;

/**
 * The search box's hints for a keyword, with the request's outcome.
 */
public class SearchHintResult implements ChannelState {

    private String keyword;
    private String[] hints;
    private int status;
    private int errorCode;
    private String errorMessage;
    private boolean netError;
    private boolean parseFailed;
    private NetTaskInfo netTaskInfo;

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String[] getHints() {
        return hints;
    }

    public void setHints(String[] hints) {
        this.hints = hints;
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

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setNetError(boolean netError) {
        this.netError = netError;
    }

    public void setParseFailed(boolean parseFailed) {
        this.parseFailed = parseFailed;
    }

    public void setNetTaskInfo(NetTaskInfo netTaskInfo) {
        this.netTaskInfo = netTaskInfo;
    }

    /** The hints. */
    @Override
    public Object[] getData() {
        return hints;
    }

    @Override
    public NetTaskInfo getNetInfo() {
        return netTaskInfo;
    }

    @Override
    public boolean hasException() {
        return netError;
    }

    @Override
    public boolean hasError() {
        return parseFailed;
    }
}
