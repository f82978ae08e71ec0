/*
 * Describes one page of a song list: a name, the total count, page size, page number and a list of
 * SongEntry rows. Each SongEntry holds one song's id, duration, file name, bitrate, file type,
 * URL, size, quality and a selected flag, and may point to a SongMeta with title, artist, album
 * and cover URL. Every value stays at its Java default until its setter runs.
 */
package com.zaltatro.android.musiccloud.bean;

import java.util.List;

public class SongPageBean {
    private String name;

    private int total;

    private int pageSize;

    private int page;

    /**
     * Null until setItems is called; unlike CloudFilePage, no empty list is created up front, so
     * readers of getItems must handle null.
     */
    private List<SongEntry> items;


    public void setName(String name) {
        this.name = name;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public List<SongEntry> getItems() {
        return items;
    }

    public void setItems(List<SongEntry> items) {
        this.items = items;
    }

    public static class SongEntry {

        private int id;

        private long duration;

        private String fileName;

        private int bitrate;

        private int fileType;

        private String url;

        private long size;

        /**
         * Optional nested metadata that stays null for an entry whose setMeta was never called.
         */
        private SongMeta meta;

        private int quality;

        /**
         * Starts false; setSelected is the only method here that changes it.
         */
        private boolean selected;

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public long getDuration() {
            return duration;
        }

        public void setDuration(long duration) {
            this.duration = duration;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public void setBitrate(int bitrate) {
            this.bitrate = bitrate;
        }

        public void setFileType(int fileType) {
            this.fileType = fileType;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public long getSize() {
            return size;
        }

        public void setSize(long size) {
            this.size = size;
        }

        public void setMeta(SongMeta meta) {
            this.meta = meta;
        }

        public int getQuality() {
            return quality;
        }

        public void setQuality(int quality) {
            this.quality = quality;
        }
    }

    /**
     * Static nested class, so a SongMeta can be created without any SongPageBean instance.
     */
    public static class SongMeta {

        private String title;

        private String artist;

        private String album;

        private String coverUrl;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setArtist(String artist) {
            this.artist = artist;
        }

        public void setAlbum(String album) {
            this.album = album;
        }

        public void setCoverUrl(String coverUrl) {
            this.coverUrl = coverUrl;
        }
    }
}
