/*
 * Gson model for the record tab configuration: a record_tab array of tabs, each with second-level
 * tags that may hold third-level tags. zoneIds and index on each tab, and albumData on each second
 * tag, carry no SerializedName annotation, so they are set through their setters or only from keys
 * that match their field names.
 */
package com.zaltatro.hw.app.fragment.record.dao;

import com.google.gson.annotations.SerializedName;
import com.zaltatro.hw.biz.repo.entity.HifiAlbum;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ViperRecordTabConfigEntity implements Serializable {

    @SerializedName("record_tab")
    private List<RecordTabItem> recordTabItems;

    public List<RecordTabItem> getRecordTabItems() {
        return recordTabItems;
    }

    public void setRecordTabItems(List<RecordTabItem> recordTabItems) {
        this.recordTabItems = recordTabItems;
    }

    /**
     * Static nested class, so tab items can be created without an enclosing config object.
     */
    public static class RecordTabItem implements Serializable {
        @SerializedName("tab_id")
        private int tabId;

        @SerializedName("tab_name")
        private String tabName;

        /**
         * Second-level tags of this tab; null if second_tag is absent.
         */
        @SerializedName("second_tag")
        private List<RecordSecondTag> secondTags;

        /**
         * No SerializedName and no parsing here; the string is stored and returned exactly as set.
         */
        private String zoneIds;

        /**
         * Not tied to a named key; stays 0 until setIndex is called unless the JSON has a matching
         * index key.
         */
        private int index;

        public int getTabId() {
            return tabId;
        }

        public void setTabId(int tabId) {
            this.tabId = tabId;
        }

        public String getTabName() {
            return tabName;
        }

        public void setTabName(String tabName) {
            this.tabName = tabName;
        }

        public List<RecordSecondTag> getSecondTags() {
            return secondTags;
        }

        public void setSecondTags(List<RecordSecondTag> secondTags) {
            this.secondTags = secondTags;
        }

        public String getZoneIds() {
            return zoneIds;
        }

        public void setZoneIds(String zoneIds) {
            this.zoneIds = zoneIds;
        }

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }
    }

    /**
     * Non-static inner class, so instances belong to an enclosing ViperRecordTabConfigEntity; Gson
     * can still build them but may bypass field initializers, and getAlbumData covers that case.
     */
    public class RecordSecondTag implements Serializable {
        @SerializedName("second_tag_id")
        private int secondTagId;

        @SerializedName("second_tag_name")
        private String secondTagName;

        @SerializedName("third_tag")
        private List<RecordThirdTag> recordThirdTags;

        //自定义字段，用于每条数据填充专辑数据
        private List<HifiAlbum> albumData = new ArrayList<>();

        public int getSecondTagId() {
            return secondTagId;
        }

        public void setSecondTagId(int secondTagId) {
            this.secondTagId = secondTagId;
        }

        public String getSecondTagName() {
            return secondTagName;
        }

        public void setSecondTagName(String secondTagName) {
            this.secondTagName = secondTagName;
        }

        public List<RecordThirdTag> getRecordThirdTags() {
            return recordThirdTags;
        }

        public void setRecordThirdTags(List<RecordThirdTag> recordThirdTags) {
            this.recordThirdTags = recordThirdTags;
        }

        /**
         * Replaces a null list with a new empty ArrayList before returning, so callers can add
         * albums directly; this covers a null passed to setAlbumData or an instance made without
         * running the field initializer.
         */
        public List<HifiAlbum> getAlbumData() {
            if (albumData == null) {
                albumData = new ArrayList<>();
            }
            return albumData;
        }

        public void setAlbumData(List<HifiAlbum> albumData) {
            this.albumData = albumData;
        }
    }

    public class RecordThirdTag implements Serializable {
        @SerializedName("third_tag_id")
        private int thirdTagId;

        @SerializedName("third_tag_name")
        private String thirdTagName;

        /**
         * Third tags repeat their parent's id under second_tag_id, letting a tag be matched back
         * to its RecordSecondTag.
         */
        @SerializedName("second_tag_id")
        private int secondTagId;

        public int getSecondTagId() {
            return secondTagId;
        }

        public void setSecondTagId(int secondTagId) {
            this.secondTagId = secondTagId;
        }

        public int getThirdTagId() {
            return thirdTagId;
        }

        public void setThirdTagId(int thirdTagId) {
            this.thirdTagId = thirdTagId;
        }

        public String getThirdTagName() {
            return thirdTagName;
        }

        public void setThirdTagName(String thirdTagName) {
            this.thirdTagName = thirdTagName;
        }
    }


}
