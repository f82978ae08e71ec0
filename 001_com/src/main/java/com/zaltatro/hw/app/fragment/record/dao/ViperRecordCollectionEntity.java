/*
 * Gson model for a record_collection array of tabs, each with an id, a name and a list of
 * RecordCollectionItem entries. The top two levels use the same JSON keys as
 * TabRecordCollectionEntity, but here each item holds only a collection_id, which can be looked up
 * against ViperRecordCollectionContentEntity's entries.
 */
package com.zaltatro.hw.app.fragment.record.dao;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ViperRecordCollectionEntity implements Serializable {

    @SerializedName("record_collection")
    private List<RecordCollection> recordCollectionList;

    public List<RecordCollection> getRecordCollectionList() {
        return recordCollectionList;
    }

    public void setRecordCollectionList(List<RecordCollection> recordCollectionList) {
        this.recordCollectionList = recordCollectionList;
    }

    public class RecordCollection implements Serializable{

        @SerializedName("collection_tab_id")
        private int collectionTabId;

        @SerializedName("collection_tab_name")
        private String collectionTabName;

        /**
         * Read from collection_item; null when the key is absent, so check before iterating.
         */
        @SerializedName("collection_item")
        private List<RecordCollectionItem> recordCollectionItemList;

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

        public List<RecordCollectionItem> getRecordCollectionItemList() {
            return recordCollectionItemList;
        }

        public void setRecordCollectionItemList(List<RecordCollectionItem> recordCollectionItemList) {
            this.recordCollectionItemList = recordCollectionItemList;
        }
    }

    /**
     * Item reduced to a single id; other keys in a collection_item element are ignored by Gson.
     */
    public class RecordCollectionItem implements Serializable{

        /**
         * Int field, so a missing collection_id reads as 0.
         */
        @SerializedName("collection_id")
        private int collectionId;

        public int getCollectionId() {
            return collectionId;
        }

        public void setCollectionId(int collectionId) {
            this.collectionId = collectionId;
        }
    }

}
