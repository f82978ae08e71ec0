package com.zaltatro.android.common.entity;

public class ExtraInfo {
    String title;
    String artist;
    String album;
    String genre;
    String year;
    String comment;
    /**
     * The one value with a getter; it stays null until setLyricsUrl runs.
     */
    String lyricsUrl;
    String coverUrl;
    String author;
    String publisher;
    String copyright;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getLyricsUrl() {
        return lyricsUrl;
    }

    public void setLyricsUrl(String lyricsUrl) {
        this.lyricsUrl = lyricsUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public void setCopyright(String copyright) {
        this.copyright = copyright;
    }

}
