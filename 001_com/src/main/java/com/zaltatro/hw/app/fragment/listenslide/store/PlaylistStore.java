/*
 * A Serializable contract for reading and replacing a list of AudioQuality entries.
 */
package com.zaltatro.hw.app.fragment.listenslide.store;

import com.zaltatro.common.entity.AudioQuality;

import java.io.Serializable;
import java.util.List;

public interface PlaylistStore extends Serializable {
    List<AudioQuality> getPlaylist();

    void setPlaylist(List<AudioQuality> list);
}
