/*
 * Holds a recommendation response: a tab title, an error code and message, and three song lists
 * for new discs, new singles and hot singles. Each list starts empty, and a setter replaces the
 * list with whatever reference it is given, including null.
 */
package com.zaltatro.hw.biz.repo.entity;

import java.util.ArrayList;
import java.util.List;

public class ViperRecommEntity {

  public String tabTitle;

  private int errorCode;
  private String errorMsg;

  /**
   * Starts as an empty list so reads before any setter see an empty list, not null.
   */
  private List<ViperRecommSingleEntity> mNewDisc =
          new ArrayList<ViperRecommSingleEntity>();
  private List<ViperRecommSingleEntity> mNewSingSong =
          new ArrayList<ViperRecommSingleEntity>();
  private List<ViperRecommSingleEntity> mHotSingSong =

          new ArrayList<ViperRecommSingleEntity>();

  public void setErrorCode(int errorCode) {
    this.errorCode = errorCode;
  }

  public void setErrorMsg(String errorMsg) {
    this.errorMsg = errorMsg;
  }

  public void setNewDisc(List<ViperRecommSingleEntity> newDisc) {
    mNewDisc = newDisc;
  }

  /**
   * Returns the stored list itself, so changes the caller makes show up here.
   */
  public List<ViperRecommSingleEntity> getNewSingSong() {
    return mNewSingSong;
  }

  public void setNewSingSong(List<ViperRecommSingleEntity> newSingSong) {
    mNewSingSong = newSingSong;
  }

  public List<ViperRecommSingleEntity> getHotSingSong() {
    return mHotSingSong;
  }

  /**
   * Stores the reference given, so the caller and this entity then share one list.
   */
  public void setHotSingSong(List<ViperRecommSingleEntity> hotSingSong) {
    mHotSingSong = hotSingSong;
  }
}
