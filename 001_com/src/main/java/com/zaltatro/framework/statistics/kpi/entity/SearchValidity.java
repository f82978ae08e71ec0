package com.zaltatro.framework.statistics.kpi.entity;

/**
 * 搜索有效性记录：one search, from its keyword to what the user did with the results (the first
 * song acted on, and how often each action was taken), with the tabs shown and the corrections
 * offered. The search page fills it and hands it to the background service when the search ends.
 */
public class SearchValidity {

    /** A new record starts a new search session. */
    private final String sessionId = String.valueOf(System.currentTimeMillis());

    private String keyword;
    private int inputType;
    /** The action type that made the search valid (1 play ... 6 mv); 0 while none. */
    private int type;
    private int state;
    private String songHash;
    private int position;

    private int playCount;
    private int downloadCount;
    private int addCount;
    private int favoriteCount;
    private int shareCount;
    private int mvCount;

    private int resultCount;
    private int loadMoreCount;
    private String tabName;
    private String tabs;

    private int correctionCount;
    private int corrected;
    private int correctionClicked;
    private int correctionType;
    private String correctedWord;
    private int serverCorrectionType;
    private boolean hasResult;

    public String getSessionId() {
        return sessionId;
    }

    /** A search is valid once it showed results. */
    public boolean isValid() {
        return resultCount > 0;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setInputType(int inputType) {
        this.inputType = inputType;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setSongHash(String songHash) {
        this.songHash = songHash;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPlayCount() {
        return playCount;
    }

    public void setPlayCount(int playCount) {
        this.playCount = playCount;
    }

    public int getDownloadCount() {
        return downloadCount;
    }

    public void setDownloadCount(int downloadCount) {
        this.downloadCount = downloadCount;
    }

    public int getAddCount() {
        return addCount;
    }

    public void setAddCount(int addCount) {
        this.addCount = addCount;
    }

    public int getFavoriteCount() {
        return favoriteCount;
    }

    public void setFavoriteCount(int favoriteCount) {
        this.favoriteCount = favoriteCount;
    }

    public int getShareCount() {
        return shareCount;
    }

    public void setShareCount(int shareCount) {
        this.shareCount = shareCount;
    }

    public int getMvCount() {
        return mvCount;
    }

    public void setMvCount(int mvCount) {
        this.mvCount = mvCount;
    }

    public void setResultCount(int resultCount) {
        this.resultCount = resultCount;
    }

    public int getLoadMoreCount() {
        return loadMoreCount;
    }

    public void setLoadMoreCount(int loadMoreCount) {
        this.loadMoreCount = loadMoreCount;
    }

    public void setTabName(String tabName) {
        this.tabName = tabName;
    }

    public void setTabs(String tabs) {
        this.tabs = tabs;
    }

    public void setCorrectionCount(int correctionCount) {
        this.correctionCount = correctionCount;
    }

    public void setCorrected(int corrected) {
        this.corrected = corrected;
    }

    public void setCorrectionClicked(int correctionClicked) {
        this.correctionClicked = correctionClicked;
    }

    /** 0 while no correction was taken; 1 or 2 a corrected search, 3 the original word kept. */
    public int getCorrectionType() {
        return correctionType;
    }

    public void setCorrectionType(int correctionType) {
        this.correctionType = correctionType;
    }

    public void setCorrectedWord(String correctedWord) {
        this.correctedWord = correctedWord;
    }

    /** The correction kind the server sent with the reply ("correctiontype"). */
    public void setServerCorrectionType(int serverCorrectionType) {
        this.serverCorrectionType = serverCorrectionType;
    }

    /** Set once the song tab's first page came back successfully. */
    public void setHasResult(boolean hasResult) {
        this.hasResult = hasResult;
    }

    @Override
    public String toString() {
        return "SearchValidity{sessionId=" + sessionId + ", keyword=" + keyword + ", inputType=" + inputType
                + ", type=" + type + ", state=" + state + ", songHash=" + songHash + ", position=" + position
                + ", playCount=" + playCount + ", downloadCount=" + downloadCount + ", addCount=" + addCount
                + ", favoriteCount=" + favoriteCount + ", shareCount=" + shareCount + ", mvCount=" + mvCount
                + ", resultCount=" + resultCount + ", loadMoreCount=" + loadMoreCount + ", tabName=" + tabName
                + ", tabs=" + tabs + ", correctionCount=" + correctionCount + ", corrected=" + corrected
                + ", correctionClicked=" + correctionClicked + ", correctionType=" + correctionType
                + ", correctedWord=" + correctedWord + "}";
    }
}
