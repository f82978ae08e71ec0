package com.zaltatro.framework.netmusic.search.entity;

import com.zaltatro.common.apm.auto.net.NetTaskInfo;
import com.zaltatro.framework.netmusic.channel.PlayerState;
import com.zaltatro.framework.netmusic.channel.TabInfo;
import com.zaltatro.framework.netmusic.search.NetRecordHolder;
import com.zaltatro.framework.netmusic.search.channel.BlackInfo;

import java.util.ArrayList;

/**
 * One page of a song search: the songs found, the total, the tab it answers and the other tabs,
 * and how the request went.
 */
public class SearchResult extends NetRecordHolder {

    private boolean success;
    private boolean empty;
    private String errorType;
    private String hosts;
    private long requestTime;
    private String requestDetail;
    private int total;
    private String tab;
    private String allowErr;
    private ArrayList<TabInfo> tabInfos;
    private ArrayList<PlayerState> songStates;
    private int errorCode;
    private CorrectionInfo correctionInfo;
    private BlackInfo blackInfo;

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

    public void setHosts(String hosts) {
        this.hosts = hosts;
    }

    /** The search request as the executor describes it (RequestExecutor2.getRequestDetail). */
    public void setRequestDetail(String requestDetail) {
        this.requestDetail = requestDetail;
    }

    /** Milliseconds from sending the request to its response. */
    public long getRequestTime() {
        return requestTime;
    }

    public void setRequestTime(long requestTime) {
        this.requestTime = requestTime;
    }

    /** The request's APM record, which the search page reports through NetRecordSource. */
    public void setNetTaskInfo(NetTaskInfo netTaskInfo) {
        setNetRecord(netTaskInfo);
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    /** The category tab the reply is for ("all" when the server names none). */
    public String getTab() {
        return tab;
    }

    public void setTab(String tab) {
        this.tab = tab;
    }

    /** The reply's "allowerr" value, which the song tab reports with the search. */
    public String getAllowErr() {
        return allowErr;
    }

    public void setAllowErr(String allowErr) {
        this.allowErr = allowErr;
    }

    public ArrayList<TabInfo> getTabInfos() {
        return tabInfos;
    }

    public void setTabInfos(ArrayList<TabInfo> tabInfos) {
        this.tabInfos = tabInfos;
    }

    public ArrayList<PlayerState> getSongStates() {
        return songStates;
    }

    public void setSongStates(ArrayList<PlayerState> songStates) {
        this.songStates = songStates;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public CorrectionInfo getCorrectionInfo() {
        return correctionInfo;
    }

    public void setCorrectionInfo(CorrectionInfo correctionInfo) {
        this.correctionInfo = correctionInfo;
    }

    public BlackInfo getBlackInfo() {
        return blackInfo;
    }

    public void setBlackInfo(BlackInfo blackInfo) {
        this.blackInfo = blackInfo;
    }
}
