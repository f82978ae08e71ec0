/*
 * Holds one splash ad as parsed from the server response, plus two client-side flags, discard and
 * placeholder. The response handler fills the data fields through the setters. AdTimeWindow reads
 * the id and the start and end strings to build time windows.
 */
package com.zaltatro.android.netmusic.search.splash;

public class SearchAd {
    /**
     * One ad entry from the "realtime" array of the splash response.
     */

    private boolean discard = false;

    public boolean isDiscard() {
        return discard;
    }

    public void setDiscard(boolean discard) {
        this.discard = discard;
    }

    /**
     * Returns an ad whose other fields all keep their defaults (0, null, false); only placeholder
     * is true.
     */
    public static SearchAd createPlaceholder() {
        SearchAd ad = new SearchAd();
        ad.setPlaceholder(true);
        return ad;
    }

    public int getListenId() {
        return listenId;
    }

    public void setListenId(int listenId) {
        this.listenId = listenId;
    }

    public long getLoadTimestamp() {
        return loadTimestamp;
    }

    public void setLoadTimestamp(long loadTimestamp) {
        this.loadTimestamp = loadTimestamp;
    }

    private void setPlaceholder(boolean placeholder) {
        this.placeholder = placeholder;
    }

    /**
     * Its setter is private and no getter is declared, so from outside the class this flag can be
     * set only through createPlaceholder.
     */
    private boolean placeholder = false;

    /**
     * Except loadTimestamp, each field from here down is filled from the realtime key of the same
     * snake_case name, with coverUrl read from "img600". Because the handler uses optInt and
     * optString, an absent numeric key leaves 0 and an absent text key leaves an empty string.
     */
    private int id;
    private String title;
    private String coverUrl;
    private int showTimes;
    private int showMechanism;
    private String admaster;
    /**
     * Kept as raw text. AdTimeWindow.fromAd converts startTime and endTime to milliseconds with
     * DATE_FORMAT, and there an unparsable value becomes 0.
     */
    private String startTime;
    private String endTime;
    private int redirectType;
    private String redirectUrl;
    private int listenType;
    private int listenId;
    private String listenName;
    private int listenSingerId;
    private String listenSingerName;
    private int listenListId;
    private int listenListUid;
    private String listenListDesc;
    /**
     * Set by the response handler to the device clock in milliseconds at parse time, not taken
     * from the response.
     */
    private long loadTimestamp;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public int getShowTimes() {
        return showTimes;
    }

    public void setShowTimes(int showTimes) {
        this.showTimes = showTimes;
    }

    public int getShowMechanism() {
        return showMechanism;
    }

    public void setShowMechanism(int showMechanism) {
        this.showMechanism = showMechanism;
    }

    public String getAdmaster() {
        return admaster;
    }

    public void setAdmaster(String admaster) {
        this.admaster = admaster;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public int getRedirectType() {
        return redirectType;
    }

    public void setRedirectType(int redirectType) {
        this.redirectType = redirectType;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }

    public int getListenType() {
        return listenType;
    }

    public void setListenType(int listenType) {
        this.listenType = listenType;
    }

    public String getListenName() {
        return listenName;
    }

    public void setListenName(String listenName) {
        this.listenName = listenName;
    }

    public int getListenSingerId() {
        return listenSingerId;
    }

    public void setListenSingerId(int listenSingerId) {
        this.listenSingerId = listenSingerId;
    }

    public String getListenSingerName() {
        return listenSingerName;
    }

    public void setListenSingerName(String listenSingerName) {
        this.listenSingerName = listenSingerName;
    }

    public int getListenListId() {
        return listenListId;
    }

    public void setListenListId(int listenListId) {
        this.listenListId = listenListId;
    }

    public int getListenListUid() {
        return listenListUid;
    }

    public void setListenListUid(int listenListUid) {
        this.listenListUid = listenListUid;
    }

    public String getListenListDesc() {
        return listenListDesc;
    }

    public void setListenListDesc(String listenListDesc) {
        this.listenListDesc = listenListDesc;
    }

    /**
     * Labels use the response key names rather than the field names, so coverUrl prints as img600
     * and logs can be matched against the raw JSON. discard is printed, but placeholder is not.
     */
    @Override
    public String toString() {
        return "SearchAd{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", img600='" + coverUrl + '\'' +
                ", show_times=" + showTimes +
                ", show_mechanism=" + showMechanism +
                ", admaster='" + admaster + '\'' +
                ", start_time='" + startTime + '\'' +
                ", end_time='" + endTime + '\'' +
                ", redirect_type=" + redirectType +
                ", redirect_url='" + redirectUrl + '\'' +
                ", listen_type=" + listenType +
                ", listen_id=" + listenId +
                ", listen_name='" + listenName + '\'' +
                ", listen_singer_id=" + listenSingerId +
                ", listen_singer_name='" + listenSingerName + '\'' +
                ", listen_list_id=" + listenListId +
                ", listen_list_uid=" + listenListUid +
                ", listen_list_desc='" + listenListDesc + '\'' +
                ", load_timestamp=" + loadTimestamp +
                ", discard=" + discard +
                '}';
    }
}
