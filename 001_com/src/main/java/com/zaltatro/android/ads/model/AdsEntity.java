/*
 * Plain data holder for one ad item, filled by AdsListParser from each object in the response's
 * data array; fields stay 0 or null until set.
 */
package com.zaltatro.android.ads.model;

public class AdsEntity {
    /**
     * 所有字段
     * status": "", "data": [ {"sort":"","image":"","id":"","admaster":"",
     * "jump_type":"","title":"","url":""}
     */

    public int sort;
    public int id;
    public String imgUrl;
    public String title;

    public int jumpType;
    public String jumpUrl;
    public String admaster;

    @Override
    public String toString() {
        return "AdsEntity{" + "sort=" + sort + ", id=" + id + ", imgUrl='" + imgUrl + '\'' + ", title='" + title + '\'' + ", jumpType=" + jumpType + ", jumpUrl='" + jumpUrl + '\'' + ", admaster='" + admaster + '\'' + '}';
    }
}
