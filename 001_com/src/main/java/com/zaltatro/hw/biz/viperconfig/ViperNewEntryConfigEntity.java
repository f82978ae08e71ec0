/*
 * Gson model of the viper new-entry configuration, which ViperNewEntryConfigLoader builds from the
 * server's data.value string or from its cached copy. Each JSON key maps to a list of
 * ViperNewEntryItem for one named part. A key absent from the JSON leaves its list null, so
 * callers must check for null before iterating. The getters return the stored lists themselves, so
 * changes made through them alter this object.
 */
package com.zaltatro.hw.biz.viperconfig;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ViperNewEntryConfigEntity {

    /**
     * The JSON keys differ from the field names, and SerializedName holds the mapping: renaming a
     * field keeps parsing intact, while editing an annotation changes which key is read.
     */
    @SerializedName("first_part_left")
    List<ViperNewEntryItem> firstPartLeft;
    @SerializedName("first_part_right")
    List<ViperNewEntryItem> firstPartRight;
    @SerializedName("second_part")
    List<ViperNewEntryItem> secondPart;
    @SerializedName("lottery_part")
    List<ViperNewEntryItem> lotteryPart;
    @SerializedName("bill_part_one")
    List<ViperNewEntryItem> billPartOne;
    @SerializedName("bill_part_second")
    List<ViperNewEntryItem> billPartSecond;
    @SerializedName("bill_part_third")
    List<ViperNewEntryItem> billPartThird;
    @SerializedName("exclusive_bill_part")
    List<ViperNewEntryItem> exclusiveBillPart;

    public List<ViperNewEntryItem> getFirstPartLeft() {
        return firstPartLeft;
    }

    public List<ViperNewEntryItem> getFirstPartRight() {
        return firstPartRight;
    }

    public List<ViperNewEntryItem> getSecondPart() {
        return secondPart;
    }

    public List<ViperNewEntryItem> getLotteryPart() {
        return lotteryPart;
    }

    public List<ViperNewEntryItem> getBillPartOne() {
        return billPartOne;
    }

    public List<ViperNewEntryItem> getBillPartSecond() {
        return billPartSecond;
    }

    public List<ViperNewEntryItem> getBillPartThird() {
        return billPartThird;
    }

    public List<ViperNewEntryItem> getExclusiveBillPart() {
        return exclusiveBillPart;
    }

    /**
     * One configured entry. Missing string fields stay null, and missing bill_id or local_res_id
     * stay 0. other_sub_title is read from a JSON array of strings.
     */
    public class ViperNewEntryItem {

        @SerializedName("title")
        private String title;

        @SerializedName("bill_id")
        private int billId;

        @SerializedName("other_sub_title")
        private String[] otherSubTitles;

        @SerializedName("sub_title")
        private String subTitle;

        @SerializedName("full_title")
        private String fullTitle;

        @SerializedName("image_url")
        private String imageUrl;

        @SerializedName("local_res_id")
        private int localResId;

        @SerializedName("jump_url")
        private String jumpUrl;

        public String getTitle() {
            return title;
        }

        public String getSubTitle() {
            return subTitle;
        }

        public int getBillId() {
            return billId;
        }

        public String[] getOtherSubTitles() {
            return otherSubTitles;
        }

        public String getFullTitle() {
            return fullTitle;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public int getLocalResId() {
            return localResId;
        }

        public String getJumpUrl() {
            return jumpUrl;
        }
    }
}
