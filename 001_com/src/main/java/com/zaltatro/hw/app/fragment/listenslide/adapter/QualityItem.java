/*
 * Wraps one AudioQuality as a row of the quality list; the quality cannot change after
 * construction.
 */
package com.zaltatro.hw.app.fragment.listenslide.adapter;

import com.zaltatro.common.entity.AudioQuality;

public class QualityItem {
  private final AudioQuality quality;

  public QualityItem(AudioQuality quality) {
    this.quality = quality;
  }

  public AudioQuality getQuality() {
    return quality;
  }
}
