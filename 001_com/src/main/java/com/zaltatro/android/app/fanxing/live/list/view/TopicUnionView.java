/*
 * A city-aware room list that also exposes the first song square, topics by shown position, a
 * song-name refresher and animation paths keyed by position.
 */
package com.zaltatro.android.app.fanxing.live.list.view;

import com.zaltatro.android.app.fanxing.entity.FirstSongSquare;
import com.zaltatro.android.app.fanxing.entity.TopicUnionEntity;
import com.zaltatro.android.app.fanxing.live.list.LiveModelManager;

import java.util.Map;

public interface TopicUnionView extends CityChangeListener {

    void setListener(LiveModelManager.ModelViewListener listener);


    FirstSongSquare getFirstSongSquare();

    TopicUnionEntity getTopic(int showPosition);

    LiveModelRefresher getSongNameModel();


    Map<Integer, String> getAnimationPaths();

}
