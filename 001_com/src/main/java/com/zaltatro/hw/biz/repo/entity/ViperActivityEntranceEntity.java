package com.zaltatro.hw.biz.repo.entity;

/**
 * 活动入口
 *
 */

public class ViperActivityEntranceEntity {
  public int entranceId;
  public int sortOrder;
  public String title;
  public int status;
  public int errorCode;
  public String errorMsg;
  /** The response's "data" object, as ViperActivityEntranceProtocol parses it; null when absent. */
  public Data data;
  /**
   * This is null until assigned, so check it before reading imageUrl or jumpUrl.
   */
  public Data content;

  public static class Data {
    public int itemId;
    /** 1: the entrance shows, 0: it is hidden. */
    public int isShowEntry;
    public String iconUrl;
    public String imageUrl;
    public String jumpUrl;
  }

}
