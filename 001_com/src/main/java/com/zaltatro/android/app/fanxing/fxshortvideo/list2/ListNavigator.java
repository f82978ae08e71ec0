/*
 * Defines navigation entry points for short-video category, topic, city, live tab and star-room
 * screens, which ListNavigatorImpl opens from the current fragment.
 */
package com.zaltatro.android.app.fanxing.fxshortvideo.list2;

import android.os.Bundle;

import com.zaltatro.fanxing.main.entity.CityChangeEvent;

public interface ListNavigator {
    void openShortVideoList();

    void openLiveListWith(Bundle bundle);

    void openLiveListByCity(CityChangeEvent changeEvent);

    void openTopic(String topicId);

    void openMoreList();

    void openCityPicker();

    void openLiveTab();

    void jumpToStarRoom();
}
