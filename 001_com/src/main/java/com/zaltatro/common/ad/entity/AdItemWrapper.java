package com.zaltatro.common.ad.entity;

/**
 * One entry of a rotating place (the listen page's bubble): the item it shows, told apart by the
 * item's key (for the city live place, a followed star's room), the title, text and icon the place
 * draws for it, whether that item is an ad, its priority (a lower value wins a full row of slots)
 * and whether it is shown again as the only item left.
 */
public class AdItemWrapper {

    private AdItemData data;
    private boolean ad;
    private String title;
    private String content;
    private String iconUrl;
    private int defaultIcon;
    private int priority;
    private boolean repeated;

    public AdItemData getData() {
        return data;
    }

    public void setData(AdItemData data) {
        this.data = data;
    }

    /** The same item as setData, under the name the city live place uses. */
    public void setItem(AdItemData item) {
        this.data = item;
    }

    public void setAd(boolean ad) {
        this.ad = ad;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    /** The drawable shown when the item has no icon url. */
    public void setDefaultIcon(int defaultIcon) {
        this.defaultIcon = defaultIcon;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setRepeated(boolean repeated) {
        this.repeated = repeated;
    }
}
