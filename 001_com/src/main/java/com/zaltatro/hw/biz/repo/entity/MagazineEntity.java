package com.zaltatro.hw.biz.repo.entity;

/**
 * One magazine issue of the list: the page it opens (url), its title, and the text and picture it
 * is shared with.
 */
public class MagazineEntity {


      private int id;
      private String url;
      private String title;
      private String shareContent;
      private String shareImage;
      private String imgurl;

    public String getImgurl() {
        return imgurl;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getShareContent() {
        return shareContent;
    }

    public String getShareImage() {
        return shareImage;
    }
}
