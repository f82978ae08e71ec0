/*
 * A Serializable contract for reading and writing a PlayQuality. Its setter also receives an
 * AudioQuality.
 */
package com.zaltatro.hw.app.fragment.listenslide.store;

import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.entity.PlayQuality;

import java.io.Serializable;

public interface PlayStateStore extends Serializable {
     PlayQuality getSongInfo();
     void setSongInfo(AudioQuality audioQuality, PlayQuality playQuality);
}
