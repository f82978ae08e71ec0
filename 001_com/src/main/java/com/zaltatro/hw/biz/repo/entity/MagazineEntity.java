package com.zaltatro.hw.biz.repo.entity;

/**
 * Only imgurl has an accessor; the other fields are never read here.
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
}
