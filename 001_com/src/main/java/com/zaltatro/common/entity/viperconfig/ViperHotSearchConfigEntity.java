/*
 * Holds a hot-search configuration parsed from JSON with Gson: a show flag plus a list of entries,
 * each described by the inner HotSearchItem. Inside this class that name means the inner member
 * class, which shadows the empty top-level class of the same name in this package, so the list
 * holds the inner type. The accessors only read and write fields.
 */
package com.zaltatro.common.entity.viperconfig;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ViperHotSearchConfigEntity implements Serializable {

    /**
     * False when the key is absent. It is independent of whether the list is null or empty.
     */
    @SerializedName("show_hot_search")
    private boolean showHotSearch;
    /**
     * Null when hot_search is missing. The getter returns the stored list itself.
     */
    @SerializedName("hot_search")
    private List<HotSearchItem> hotSearchItems;

    public boolean isShowHotSearch() {
        return showHotSearch;
    }

    public void setShowHotSearch(boolean showHotSearch) {
        this.showHotSearch = showHotSearch;
    }

    public List<HotSearchItem> getHotSearchItems() {
        return hotSearchItems;
    }

    public void setHotSearchItems(List<HotSearchItem> hotSearchItems) {
        this.hotSearchItems = hotSearchItems;
    }

    /**
     * Non-static inner class, so each instance refers to an enclosing ViperHotSearchConfigEntity.
     * Its three String constants are compile-time constants, which Java allows inside inner
     * classes, and nothing in the class compares type against them.
     */
    public class HotSearchItem implements Serializable {

        public static final String SPECIAL_TYPE = "歌单";
        public static final String ALBUM_TYPE = "专辑";
        public static final String H5_TYPE = "h5";

        @SerializedName("title")
        private String title;
        @SerializedName("sub_title")
        private String subTitle;
        @SerializedName("type")
        private String type;
        @SerializedName("right_icon")
        private String rightIconUrl;
        /**
         * The album and special ids are ints, so an entry that omits them reads 0 for both,
         * whatever its type.
         */
        @SerializedName("album_id")
        private int albumId;
        @SerializedName("special_id")
        private int specialId;
        @SerializedName("h5_url")
        private String h5Url;
        /**
         * Start and end are raw strings, with no parsing and no ordering check here.
         */
        @SerializedName("start_date")
        private String startDate;
        @SerializedName("end_date")
        private String endDate;
        @SerializedName("search_key_word")
        private String searchKeyWord;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getSubTitle() {
            return subTitle;
        }

        public void setSubTitle(String subTitle) {
            this.subTitle = subTitle;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getRightIconUrl() {
            return rightIconUrl;
        }

        public void setRightIconUrl(String rightIconUrl) {
            this.rightIconUrl = rightIconUrl;
        }

        public int getAlbumId() {
            return albumId;
        }

        public void setAlbumId(int albumId) {
            this.albumId = albumId;
        }

        public int getSpecialId() {
            return specialId;
        }

        public void setSpecialId(int specialId) {
            this.specialId = specialId;
        }

        public String getH5Url() {
            return h5Url;
        }

        public void setH5Url(String h5Url) {
            this.h5Url = h5Url;
        }

        public String getStartDate() {
            return startDate;
        }

        public void setStartDate(String startDate) {
            this.startDate = startDate;
        }

        public String getEndDate() {
            return endDate;
        }

        public void setEndDate(String endDate) {
            this.endDate = endDate;
        }

        public String getSearchKeyWord() {
            return searchKeyWord;
        }

        public void setSearchKeyWord(String searchKeyWord) {
            this.searchKeyWord = searchKeyWord;
        }
    }

}
