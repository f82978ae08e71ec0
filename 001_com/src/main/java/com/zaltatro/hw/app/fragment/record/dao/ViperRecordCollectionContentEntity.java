/*
 * Gson model for collection content: the record_collection_content array holds one
 * RecordCollectionContent per collection. Each entry carries display text, a cover and a web page
 * URL as strings, a flag for showing singers, and nested lists of RecordCollectionSinger and
 * RecordCollectionAlbum. Its collection_id key matches the one in ViperRecordCollectionEntity's
 * items, so the two responses can be joined on that value. Absent keys leave ints at 0, the flag
 * false, and strings or lists null.
 */
package com.zaltatro.hw.app.fragment.record.dao;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ViperRecordCollectionContentEntity implements Serializable {

    @SerializedName("record_collection_content")
    private List<RecordCollectionContent> recordCollectionContents;

    public List<RecordCollectionContent> getRecordCollectionContents() {
        return recordCollectionContents;
    }

    public void setRecordCollectionContents(List<RecordCollectionContent> recordCollectionContents) {
        this.recordCollectionContents = recordCollectionContents;
    }

    /**
     * Non-static inner class, so each instance is tied to an enclosing
     * ViperRecordCollectionContentEntity, unlike RecordCollectionAlbum below.
     */
    public class RecordCollectionContent implements Serializable{
        @SerializedName("collection_id")
        private int collectionId;

        @SerializedName("collection_main_text")
        private String collectionMainText;

        @SerializedName("collection_secondary_text")
        private String collectionSecondaryText;

        @SerializedName("collection_cover")
        private String collectionCover;

        /**
         * Read from is_singer_show; when the key is missing the flag stays false.
         */
        @SerializedName("is_singer_show")
        private boolean isSingerShow;

        /**
         * Web page address kept as a plain string; nothing here checks its form.
         */
        @SerializedName("collection_h5_url")
        private String collectionH5Url;

        /**
         * Singers of this collection, kept in JSON array order; null when collection_singers is
         * absent.
         */
        @SerializedName("collection_singers")
        private List<RecordCollectionSinger> singerList;

        /**
         * Held as a String here, whereas TabRecordCollectionEntity reads album_tag_id as an int,
         * so values need converting before they can be compared.
         */
        @SerializedName("album_tag_id")
        private String albumTagId;

        /**
         * Albums of this collection; each element is the static RecordCollectionAlbum type.
         */
        @SerializedName("collection_albums")
        private List<RecordCollectionAlbum> albumList;

        public int getCollectionId() {
            return collectionId;
        }

        public void setCollectionId(int collectionId) {
            this.collectionId = collectionId;
        }

        public String getCollectionMainText() {
            return collectionMainText;
        }

        public void setCollectionMainText(String collectionMainText) {
            this.collectionMainText = collectionMainText;
        }

        public String getCollectionSecondaryText() {
            return collectionSecondaryText;
        }

        public void setCollectionSecondaryText(String collectionSecondaryText) {
            this.collectionSecondaryText = collectionSecondaryText;
        }

        public String getCollectionCover() {
            return collectionCover;
        }

        public void setCollectionCover(String collectionCover) {
            this.collectionCover = collectionCover;
        }

        public boolean isSingerShow() {
            return isSingerShow;
        }

        public void setSingerShow(boolean singerShow) {
            isSingerShow = singerShow;
        }

        public List<RecordCollectionSinger> getSingerList() {
            return singerList;
        }

        public void setSingerList(List<RecordCollectionSinger> singerList) {
            this.singerList = singerList;
        }

        public String getCollectionH5Url() {
            return collectionH5Url;
        }

        public void setCollectionH5Url(String collectionH5Url) {
            this.collectionH5Url = collectionH5Url;
        }

        public String getAlbumTagId() {
            return albumTagId;
        }

        public void setAlbumTagId(String albumTagId) {
            this.albumTagId = albumTagId;
        }

        public List<RecordCollectionAlbum> getAlbumList() {
            return albumList;
        }

        public void setAlbumList(List<RecordCollectionAlbum> albumList) {
            this.albumList = albumList;
        }
    }

    /**
     * One singer of a collection: name, numeric id and a free-text intro, all mapped from
     * collection_singers elements.
     */
    public class RecordCollectionSinger implements Serializable{
        @SerializedName("singer_name")
        private String singerName;

        /**
         * Numeric id; a missing singer_id key reads as 0.
         */
        @SerializedName("singer_id")
        private int singerId;

        @SerializedName("singer_intro")
        private String singerIntro;

        public int getSingerId() {
            return singerId;
        }

        public void setSingerId(int singerId) {
            this.singerId = singerId;
        }

        public String getSingerIntro() {
            return singerIntro;
        }

        public void setSingerIntro(String singerIntro) {
            this.singerIntro = singerIntro;
        }

        public String getSingerName() {
            return singerName;
        }

        public void setSingerName(String singerName) {
            this.singerName = singerName;
        }
    }

    /**
     * Declared static, so an album can be built or deserialized without an enclosing
     * ViperRecordCollectionContentEntity.
     */
    public static class RecordCollectionAlbum implements Serializable{

        @SerializedName("album_id")
        private int albumId;

        @SerializedName("album_name")
        private String albumName;

        @SerializedName("album_singer")
        private String albumSinger;

        /**
         * Cover reference stored as the raw string from album_cover.
         */
        @SerializedName("album_cover")
        private String albumCover;

        /**
         * Kept as the raw string from the JSON; no date parsing or format check happens in this
         * class.
         */
        @SerializedName("album_publish_date")
        private String albumPublishDate;

        public int getAlbumId() {
            return albumId;
        }

        public void setAlbumId(int albumId) {
            this.albumId = albumId;
        }

        public String getAlbumName() {
            return albumName;
        }

        public void setAlbumName(String albumName) {
            this.albumName = albumName;
        }

        public String getAlbumSinger() {
            return albumSinger;
        }

        public void setAlbumSinger(String albumSinger) {
            this.albumSinger = albumSinger;
        }

        public String getAlbumPublishDate() {
            return albumPublishDate;
        }

        public void setAlbumPublishDate(String albumPublishDate) {
            this.albumPublishDate = albumPublishDate;
        }

        public String getAlbumCover() {
            return albumCover;
        }

        public void setAlbumCover(String albumCover) {
            this.albumCover = albumCover;
        }
    }

}
