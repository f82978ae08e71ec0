package com.zaltatro.android.ugc.enity;

/**
 * An uploaded album: its album id, language, company and publish date.
 */
public class UgcAlbum extends UgcCollectionsEnity {

    private long albumId;
    private String language;
    private String company;
    private String publish;

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public long getAlbumId() {
        return albumId;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getPublish() {
        return publish;
    }

    public void setPublish(String publish) {
        this.publish = publish;
    }
}
