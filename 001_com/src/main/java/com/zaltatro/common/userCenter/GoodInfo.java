package com.zaltatro.common.userCenter;

/**
 * A user's purchased music for the guest page: how many songs and albums were bought, and the
 * cover of the latest ("{size}" in the URL is the image size).
 */
public class GoodInfo {
    private int status;
    private int songCount;
    private int albumCount;
    private String imageUrl = "";

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getSongCount() {
        return songCount;
    }

    public void setSongCount(int songCount) {
        this.songCount = songCount;
    }

    public int getAlbumCount() {
        return albumCount;
    }

    public void setAlbumCount(int albumCount) {
        this.albumCount = albumCount;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
