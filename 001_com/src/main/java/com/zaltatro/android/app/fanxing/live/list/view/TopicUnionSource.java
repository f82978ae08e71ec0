/*
 * The contract TopicUnionModel implements: a count, a placeholder item per position, refresh and
 * page-selection triggers, and clear. Its implementation returns null from getRoomIds and
 * getRoomInfos.
 */
package com.zaltatro.android.app.fanxing.live.list.view;

import com.zaltatro.android.app.fanxing.live.model.base.Item;
import com.zaltatro.fanxing.pro.imp.classify.RoomInfo;

import java.util.List;

public interface TopicUnionSource {

    int getCount();

    Item<RoomInfo> getRoomItem(int position);

    void refresh(boolean pullToRefresh);

    void onPageSelected(int pos);

    List<Long> getRoomIds();

    List<RoomInfo> getRoomInfos();

    void clear();
}
