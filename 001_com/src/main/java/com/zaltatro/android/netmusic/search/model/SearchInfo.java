package com.zaltatro.android.netmusic.search.model;

/**
 * Plain mutable bean. Setters store values exactly as given, with no null or range checks. The
 * ints and booleans stay 0 and false until set.
 */
public class SearchInfo {

    private String keyword;
    private String url;
    private String title;
    private String artist;
    private String album;
    private String imageUrl;
    private String genre;
    private boolean finished;
    private int pageIndex;
    private int pageSize;
    /**
     * Null until setExtra is called. getExtra hands back the stored instance itself, so changes
     * made through it show up here.
     */
    private SearchStatusFlags extra;

    public String getKeyword() {
        return keyword;
    }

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
}
