/*
 * Defines the three play modes: repeat one track, play in order, and random. Each mode pairs a
 * string resource id with a fixed Chinese label, and the getters return both unchanged.
 */
package com.zaltatro.common.player.manager;

import com.zaltatro.common.ResourceIds;

public enum PlayMode {
  /**
   * 单曲循环
   */
  REPEAT_SINGLE(ResourceIds.Id.playmode_repeat_single, "单曲循环"),
  /**
   * 顺序播放
   */
  REPEAT_ALL(ResourceIds.Id.playmode_repeat_all, "顺序播放"),
  /**
   * 随机播放
   */
  RANDOM(ResourceIds.Id.playmode_repeat_random, "随机播放");

  private int nameRes;
  private String label;

  PlayMode(int nameRes, String label) {
    this.nameRes = nameRes;
    this.label = label;
  }

  public String getLabel() {
    return label;
  }

  public int getNameRes() {
    return nameRes;
  }
}
