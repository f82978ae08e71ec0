/*
 * Change callbacks for the whole data set, a range or one item; SongNameModel calls onDataChanged
 * and TopicUnionModel calls onItemChanged.
 */
package com.zaltatro.android.app.fanxing.live.list.view;

public interface RoomListener {

    void onDataChanged();

    void onRangeChanged(int positionStart, int itemCount);

    void onItemChanged(int position);

}
