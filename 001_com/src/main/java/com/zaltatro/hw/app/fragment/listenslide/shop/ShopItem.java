/*
 * Holds one shop entry: display name, product link, image address and link source, each null until
 * set. ShopRepository fills them from the response fields name, link, img and link_source.
 */
package com.zaltatro.hw.app.fragment.listenslide.shop;

public class ShopItem {

    private String name;
    private String link;
    private String image;
    private String linkSource;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getLinkSource() {
        return linkSource;
    }

    public void setLinkSource(String linkSource) {
        this.linkSource = linkSource;
    }
}
