/*
 * Gson model for a JSON object whose record_collection array lists collection tabs. Each
 * RecordCollection tab carries an id, a name and its CollectionItem entries, and each item names
 * an album tag and a zone. Keys absent from the JSON leave ints at 0, booleans false and strings
 * or lists null, so readers should null-check the lists before iterating.
 */
package com.zaltatro.hw.app.fragment.record.dao;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class TabRecordCollectionEntity implements Serializable {

    @SerializedName("record_collection")
    private List<RecordCollection> recordCollectionList;

    public List<RecordCollection> getRecordCollectionList() {
        return recordCollectionList;
    }

    public void setRecordCollectionList(List<RecordCollection> recordCollectionList) {
        this.recordCollectionList = recordCollectionList;
    }


    /**
     * One tab of the collection; collectionTabId and collectionTabName come from the same JSON
     * object as its item list.
     */
    public class RecordCollection implements Serializable {
        @SerializedName("collection_tab_id")
        private int collectionTabId;

        @SerializedName("collection_tab_name")
        private String collectionTabName;

        @SerializedName("collection_item")
        private List<CollectionItem> collectionItem;

        public int getCollectionTabId() {
            return collectionTabId;
        }

        public void setCollectionTabId(int collectionTabId) {
            this.collectionTabId = collectionTabId;
        }

        public String getCollectionTabName() {
            return collectionTabName;
        }

        public void setCollectionTabName(String collectionTabName) {
            this.collectionTabName = collectionTabName;
        }

        public List<CollectionItem> getCollectionItem() {
            return collectionItem;
        }

        public void setCollectionItem(List<CollectionItem> collectionItem) {
            this.collectionItem = collectionItem;
        }
    }

    /**
     * One entry inside a tab, holding an album tag id and name, a zone id and name, and a flag
     * read from is_use_album_tag.
     */
    public class CollectionItem implements Serializable {

        /**
         * The JSON key is is_use_album_tag while the field, getter and setter say UserAlbumTag;
         * only the key string decides what Gson reads.
         */
        @SerializedName("is_use_album_tag")
        private boolean isUserAlbumTag;

        @SerializedName("album_tag_id")
        private int albumTagId;

        @SerializedName("album_tag_name")
        private String albumTagName;

        /**
         * zone_id is an int, so a missing key reads as 0 rather than null.
         */
        @SerializedName("zone_id")
        private int zoneId;

        @SerializedName("zone_name")
        private String zoneName;

        public int getZoneId() {
            return zoneId;
        }

        public void setZoneId(int zoneId) {
            this.zoneId = zoneId;
        }

        public String getZoneName() {
            return zoneName;
        }

        public void setZoneName(String zoneName) {
            this.zoneName = zoneName;
        }

        public boolean isUserAlbumTag() {
            return isUserAlbumTag;
        }

        public void setUserAlbumTag(boolean userAlbumTag) {
            isUserAlbumTag = userAlbumTag;
        }

        public int getAlbumTagId() {
            return albumTagId;
        }

        public void setAlbumTagId(int albumTagId) {
            this.albumTagId = albumTagId;
        }

        public String getAlbumTagName() {
            return albumTagName;
        }

        public void setAlbumTagName(String albumTagName) {
            this.albumTagName = albumTagName;
        }

    }


}
