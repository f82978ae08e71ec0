/*
 * Holds a single-song response: an error code and message plus a list of song items read through
 * getData. The list starts empty, and setData replaces it with the given reference, null included.
 */
package com.zaltatro.hw.biz.repo.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 单曲的返回结果
 *
 */

public class ViperSingleSongEntity {

  private int errorCode;
  private String errorMsg;

  /**
   * Starts empty so getData returns a list rather than null until setData stores something else.
   */
  private List<ViperRecommSingleEntity> data =
          new ArrayList<ViperRecommSingleEntity>();

  public void setErrorCode(int errorCode) {
    this.errorCode = errorCode;
  }

  public void setErrorMsg(String errorMsg) {
    this.errorMsg = errorMsg;
  }

  public List<ViperRecommSingleEntity> getData() {
    return data;
  }

  public void setData(List<ViperRecommSingleEntity> data) {
    this.data = data;
  }
}
