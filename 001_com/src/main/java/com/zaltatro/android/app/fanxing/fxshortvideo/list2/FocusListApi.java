/*
 * Exposes the focus list as a sequence of pages, each read through getPageItems, along with the
 * rooms and videos behind those pages, loading control and depth reporting. FocusListPresenter
 * implements it and calls the UpdateListener from notifyChanged.
 */
package com.zaltatro.android.app.fanxing.fxshortvideo.list2;

import com.zaltatro.fanxing.entity.ShortVideoItemEntity;
import com.zaltatro.fanxing.pro.imp.classify.RoomInfo;

import java.util.List;

public interface FocusListApi {
    void refresh(boolean forceRefresh);

    /**
     * 根据页码获取对应页码下的列表数据
     *
     * @param position 页码
     */
    FocusListItem[] getPageItems(int position);

    /**
     * 根据当前的关注列表数据和是否展开等状态判断总列表项是有多少页
     */
    int getPageCount();

    void collapse();

    void release();

    void setUpdateListener(FocusListPresenter.UpdateListener listener);

    /**
     * 如果主播有直播, 那么返回的就是直播列表房间号, 如果没有直播, 返回的就是推荐列表房间号
     */
    List<Integer> getRoomIds();

    List<RoomInfo> getRooms();

    List<FocusListItem<RoomInfo>> getRoomItems();

    List<ShortVideoItemEntity> getShortVideos();

    /**
     * 暂停当前正在播放的短视频
     */
    void pauseVideos();

    /**
     * 判断主播是否有直播
     */
    boolean hasLiveRooms();

    /**
     * 上报滚动的深度
     */
    void reportFocusDepth(int position);
}
