/*
 * A TopicUnionSource that is also told when its list of room ids changes.
 */
package com.zaltatro.android.app.fanxing.live.list.view;

import java.util.List;

public interface RoomIdListener extends TopicUnionSource{

    void onRoomIdsChanged(List<Long> roomIds);

}
