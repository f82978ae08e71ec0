/*
 * Data holder for one discovery-page bottom ad. DiscoveryBottomAdProtocol fills it field by field
 * from the server JSON, and DiscoveryBottomAdController reads it. The controller interprets
 * subtype to pick the layout (1 icon plus text, 2 text, 3 banner) and srctype to pick the click
 * action.
 */
package com.zaltatro.android.netmusic.discovery.advertise.model;

/**
 * 发现页底部广告实体类
 * subtype: 广告二级分类 1 icon+文本 2文本 3banner
 * srctype: 点击目标类型
 */
public class DiscoveryBottomAdInfo {
    /**
     * Passed as the argument to the exposure store's writeFile.
     */
    private String vadmaster;
    /**
     * Click target type. getActionUrl returns url only for 2 to 4, and handleClick acts on 2, 4, 5
     * and 6.
     */
    private int srctype;
    /**
     * Set and printed by toString but exposed through no getter.
     */
    private int sourceExtra;
    /**
     * Title text shown for subtypes 1 and 2.
     */
    private String bannerText;
    private int subtype;
    /**
     * Image URL used only for subtype 3.
     */
    private String banner;
    private String url;
    private String title;
    /**
     * Icon URL used only for subtype 1.
     */
    private String logo;
    /**
     * Becomes the itemId of the ExposureItem when the ad is shown.
     */
    private int rowId;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVadmaster(String vadmaster) {
        this.vadmaster = vadmaster;
    }

    public void setSrctype(int srctype) {
        this.srctype = srctype;
    }

    public void setSourceExtra(int sourceExtra) {
        this.sourceExtra = sourceExtra;
    }

    public void setBannerText(String bannerText) {

        this.bannerText = bannerText;
    }

    public void setSubtype(int subtype) {
        this.subtype = subtype;
    }

    public void setBanner(String banner) {

        this.banner = banner;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setRowId(int rowId) {
        this.rowId = rowId;
    }

    public String getVadmaster() {

        return vadmaster;
    }

    public int getSrctype() {
        return srctype;
    }

    public String getBannerText() {
        return bannerText;
    }

    public int getSubtype() {
        return subtype;
    }

    public String getBanner() {
        return banner;
    }

    public String getUrl() {
        return url;
    }

    public String getLogo() {
        return logo;
    }

    public int getRowId() {
        return rowId;
    }

    /**
     * srctype and sourceExtra are joined with no separator, so srctype 2 and sourceExtra 7 print
     * as srctype=27.
     */
    @Override
    public String toString() {
        return "DiscoveryBottomAdInfo{" +
                "vadmaster='" + vadmaster + '\'' +
                ", srctype=" + srctype +
                "" + sourceExtra +
                ", bannerText='" + bannerText + '\'' +
                ", subtype=" + subtype +
                ", banner='" + banner + '\'' +
                ", url='" + url + '\'' +
                ", title='" + title + '\'' +
                ", logo='" + logo + '\'' +
                ", rowid=" + rowId +
                '}';
    }
}
