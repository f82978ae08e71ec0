package com.zaltatro.hw.biz.repo.entity;

/**
 * 活动入口
 *
 */

public class ViperActivityEntranceEntity {
  public int entranceId;
  public int sortOrder;
  public String title;
  /**
   * This is null until assigned, so check it before reading imageUrl or jumpUrl.
   */
  public Data content;

  public static class Data {
    public int itemId;
    public String imageUrl;
    public String jumpUrl;
  }

}
