package com.zaltatro.android.concerts.entity;

import java.util.ArrayList;

/**
 * 一场线下演出，由演出列表接口的一项解析而来
 */
public class Concert {
    private String itemId;
    private String itemName;
    private String itemDesc;
    private String priceStr;
    private int siteStatus;
    private String maxPrice;
    private String minPrice;
    private int isBuyNow;
    private int isXuanZuo;
    private String imageUrl;
    private String venueAddress;
    private String venueName;
    private String showTime;
    private String endTime;
    private String posterUrl;
    private String cityName;
    private ArrayList<ConcertSinger> singers;

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getItemDesc() {
        return itemDesc;
    }

    public void setItemDesc(String itemDesc) {
        this.itemDesc = itemDesc;
    }

    public String getPriceStr() {
        return priceStr;
    }

    public void setPriceStr(String priceStr) {
        this.priceStr = priceStr;
    }

    public void setSiteStatus(int siteStatus) {
        this.siteStatus = siteStatus;
    }

    public void setMaxPrice(String maxPrice) {
        this.maxPrice = maxPrice;
    }

    public String getMinPrice() {
        return minPrice;
    }

    public void setMinPrice(String minPrice) {
        this.minPrice = minPrice;
    }

    public void setIsBuyNow(int isBuyNow) {
        this.isBuyNow = isBuyNow;
    }

    public void setIsXuanZuo(int isXuanZuo) {
        this.isXuanZuo = isXuanZuo;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getVenueName() {
        return venueName;
    }

    public String getVenueAddress() {
        return venueAddress;
    }

    public void setVenueAddress(String venueAddress) {
        this.venueAddress = venueAddress;
    }

    public void setVenueName(String venueName) {
        this.venueName = venueName;
    }

    public String getShowTime() {
        return showTime;
    }

    public void setShowTime(String showTime) {
        this.showTime = showTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getPosterUrl() {
        return posterUrl;
    }

    public void setPosterUrl(String posterUrl) {
        this.posterUrl = posterUrl;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public ArrayList<ConcertSinger> getSingers() {
        return singers;
    }

    public void setSingers(ArrayList<ConcertSinger> singers) {
        this.singers = singers;
    }

    /**
     * 从演出生成其他字段：城市接口不带海报，海报取演出图片
     */
    public void initDerivedFields() {
        if (posterUrl == null || posterUrl.length() == 0) {
            posterUrl = imageUrl;
        }
    }

    @Override
    public String toString() {
        return "Concert{itemId=" + itemId + ", itemName=" + itemName + ", priceStr=" + priceStr
                + ", minPrice=" + minPrice + ", maxPrice=" + maxPrice + ", siteStatus=" + siteStatus
                + ", isBuyNow=" + isBuyNow + ", isXuanZuo=" + isXuanZuo + ", venueName=" + venueName
                + ", venueAddress=" + venueAddress + ", cityName=" + cityName + ", showTime=" + showTime
                + ", endTime=" + endTime + ", itemDesc=" + itemDesc + ", singers=" + singers + "}";
    }
}
