/*
 * Mutable holder for one search that mixes song-style fields (url, title, artist, album, genre,
 * image URL) with paging, a finished flag and status flags, besides the report fields. String and
 * object fields stay null until set.
 */
package com.zaltatro.android.netmusic.search.model;

/**
 * One song search as the song tab reports it (SongSearchResult builds it per request): the
 * keyword, the event and tip types, the correction tag and word, the result count, the category
 * filter and the tag path the report carries. Setters store values exactly as given, with no null
 * or range checks. The ints and booleans stay 0 and false until set.
 */
public class SearchInfo {

    private String keyword;
    private String url;
    private String title;
    private String artist;
    private String album;
    private String imageUrl;
    private String genre;
    /**
     * Nothing here derives finished from pageIndex or pageSize; it holds only what a caller set.
     */
    private boolean finished;
    private int pageIndex;
    /**
     * pageIndex is read through getPageIndex, but pageSize and tipEventType have setters only, so
     * in this class their values can be written and not read back.
     */
    private int pageSize;
    /**
     * getExtra returns this same object, and SearchStatusFlags has public fields, so a caller
     * changing the returned flags changes this info too.
     */
    private SearchStatusFlags extra;
    private String tagPath;
    /**
     * Held as text; nothing here parses or checks it, so a reader needing a number must parse it
     * and handle null.
     */
    private String resultCount;
    private String extraValue;
    private String filterText;
    private String extraTag;
    private String extraText;
    private boolean otherSearch;
    private int eventType;
    private int tipEventType;

    public String getKeyword() {
        return keyword;
    }

    /**
     * The keyword is not trimmed or normalized; an empty string and null are kept as different
     * values.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public SearchStatusFlags getExtra() {
        return extra;
    }

    public void setExtra(SearchStatusFlags extra) {
        this.extra = extra;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getResultCount() {
        return resultCount;
    }

    public void setResultCount(String resultCount) {
        this.resultCount = resultCount;
    }

    public int getEventType() {
        return eventType;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public String getExtraValue() {
        return extraValue;
    }

    public void setExtraValue(String extraValue) {
        this.extraValue = extraValue;
    }

    public void setTipEventType(int tipEventType) {
        this.tipEventType = tipEventType;
    }

    public String getFilterText() {
        return filterText;
    }

    public void setFilterText(String filterText) {
        this.filterText = filterText;
    }

    public String getExtraText() {
        return extraText;
    }

    public void setExtraText(String extraText) {
        this.extraText = extraText;
    }

    public String getExtraTag() {
        return extraTag;
    }

    public void setExtraTag(String extraTag) {
        this.extraTag = extraTag;
    }

    public boolean isOtherSearch() {
        return otherSearch;
    }

    public void setOtherSearch(boolean otherSearch) {
        this.otherSearch = otherSearch;
    }

    public String getTagPath() {
        return tagPath;
    }

    public void setTagPath(String tagPath) {
        this.tagPath = tagPath;
    }
}
