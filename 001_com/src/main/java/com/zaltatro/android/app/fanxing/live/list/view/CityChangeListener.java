/*
 * A RoomListProvider that is also told when the city changes.
 */
package com.zaltatro.android.app.fanxing.live.list.view;

import com.zaltatro.fanxing.main.entity.CityChangeEvent;

public interface CityChangeListener extends RoomListProvider {

    void onCityChanged(CityChangeEvent cityEvent);

}
