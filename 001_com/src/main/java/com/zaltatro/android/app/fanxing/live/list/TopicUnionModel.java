/*
 * Supplies topic-collection entries placed among live room list slots at server-given positions.
 * requestTopics starts a load through TopicUnionLoader, and both the success and error callbacks
 * store the result and call rebuildTopics. Once isDataReady holds, rebuildTopics turns the entity
 * list into a position-to-topic map and an ascending position list, then tells the listener.
 * getRoomItem, getShowingCount and countPositionsBefore read those structures so callers can place
 * topic slots and shift room indexes around them.
 */
package com.zaltatro.android.app.fanxing.live.list;

import android.text.TextUtils;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.fanxing.entity.TopicUnionEntity;
import com.zaltatro.android.app.fanxing.live.hall.data.TopicUnionLoader;
import com.zaltatro.android.app.fanxing.live.list.view.RoomListener;
import com.zaltatro.android.app.fanxing.live.list.view.TopicUnionSource;
import com.zaltatro.android.app.fanxing.live.model.RoomItem;
import com.zaltatro.android.app.fanxing.live.model.RoomTag;
import com.zaltatro.android.app.fanxing.live.model.base.Item;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.fanxing.FxSystemConfigManager;
import com.zaltatro.fanxing.pro.http.ErrorResponse;
import com.zaltatro.fanxing.pro.http.ResultListener;
import com.zaltatro.fanxing.pro.imp.classify.RoomInfo;
import com.zaltatro.ktv.framework.common.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

public class TopicUnionModel implements TopicUnionSource {
    private static final String TAG = "g";

    /**
     * rebuildTopics does nothing unless both isReady and dataLoaded are true; requestTopics resets
     * both to false.
     */
    private boolean isReady;
    private boolean isLoading;//是否正在加载
    private boolean dataLoaded;
    private TopicUnionEntity pkTopic;//pk话题实体类
    private RoomListener listener;
    /**
     * A position equal to this, or to headlinePosition, is never given a topic.
     */
    private int reservedPosition = 2;//话题合集所在位置
    /**
     * The largest zero-based position stored in topicsByPosition, reset to 0 by clearTopics;
     * getRoomItem and getShowingCount use it as an upper bound.
     */
    private int maxPosition;
    private int headlinePosition = -1;
    private HashMap<Integer, TopicUnionEntity> topicsByPosition = new HashMap();
    /**
     * Stays in ascending order because rebuildTopics adds from a list sorted by position;
     * getShowingCount and countPositionsBefore stop at the first value that is not smaller, so
     * they depend on that order.
     */
    private List<Integer> positions = new ArrayList();
    private final RoomTag topicTag = new RoomTag("话题合集", null);
    private List<TopicUnionEntity> topicList = new ArrayList<TopicUnionEntity>();//存有的话题实体类

    public TopicUnionModel(RoomListener roomListener, int reservedPosition) {
        this.listener = roomListener;
        this.reservedPosition = reservedPosition;

    }

    @Override
    public int getCount() {
        return topicsByPosition == null ? 0 : topicsByPosition.size();
    }

    @Override
    public Item<RoomInfo> getRoomItem(int position) {
        // A position past the last topic returns null without a map lookup; a position with no
        // topic also returns null.
        if(position > maxPosition) return null;
        if(topicsByPosition.containsKey(position)){

            //拿到对应的position的实体类
            TopicUnionEntity topicUnionEntity = topicsByPosition.get(position);
            if(topicUnionEntity == null) return null;

            //做假的roomInfo填充数据，
            RoomInfo roomInfo = new RoomInfo();
            roomInfo.roomId = 3;
            roomInfo.isTopicUnion = true;
            roomInfo.topicPosition = topicUnionEntity.position;

            RoomItem<RoomInfo> roomItem = new RoomItem<RoomInfo>(roomInfo);
            roomItem.setTag(topicTag);
            return roomItem;
        }
        return null;
    }

    @Override
    public void refresh(boolean isRefresh) {
        requestTopics();
    }

    @Override
    public void onPageSelected(int currentToRecyclerViewPosition) {
        if (this.isLoading) return;
        requestTopics();
    }

    @Override
    public List<Long> getRoomIds() {
        return null;
    }

    @Override
    public List<RoomInfo> getRoomInfos() {
        return null;
    }

    @Override
    public void clear() {
        clearTopics();
        if (topicList != null) topicList.clear();

        pkTopic = null;
    }

    private void requestTopics() {
        // A configured value above 0 is one-based, so 3 becomes index 2. A value of 0 or less
        // leaves the previous headlinePosition, which starts at -1 and so matches no slot.
        int i = FxSystemConfigManager.getInt("oss_headlinePosition");
        if(i > 0){
            this.headlinePosition = (i - 1);
        }
        // The headline position above is refreshed even while a load is running, but no second
        // request is started.
        if (isLoading) return;

        isLoading = true;
        isReady = false;
        dataLoaded = false;


        //请求话题合集话题
        requestTopicUnion();

        release();
    }

    private void requestTopicUnion() {
        new TopicUnionLoader(KGApplication.getContext()).loadTopicUnion(new ResultListener<TopicUnionEntity>(TopicUnionEntity.class) {

            @Override
            public void onError(int i, String s, ErrorResponse errorResponse) {
                // A failed load counts as loaded with no pk topic, so a rebuild can still clear
                // old topics.
                dataLoaded = true;
                pkTopic = null;
                rebuildTopics();
            }

            @Override
            public void deliver(TopicUnionEntity t, long l) {
                pkTopic = t;
                dataLoaded = true;
                rebuildTopics();
            }
        });
    }

    private void rebuildTopics() {
        if (!isDataReady()) return;

        // isLoading is cleared only here, after readiness is confirmed, so requestTopics and
        // onPageSelected refuse new loads until a rebuild actually runs.
        isLoading = false;

        clearTopics();
        topicList.clear();

        // The pk topic is the only entity added here: it is flagged, given its title as its
        // default name and put at the front before sorting.
        if (pkTopic != null) {
            pkTopic.isPkTopic = true;
            pkTopic.defaultTopicName = pkTopic.title;
            topicList.add(0, pkTopic);
        }

        // Sorts ascending by position so the positions list below is built in order;
        // Collections.sort is stable, so entities with equal positions keep their list order.
        Collections.sort(topicList, new Comparator() {
            public int comparePosition(TopicUnionEntity lhs, TopicUnionEntity rhs) {
                return lhs.position - rhs.position;
            }

            @Override
            public int compare(Object lhs, Object rhs) {
                return comparePosition((TopicUnionEntity) lhs, (TopicUnionEntity) rhs);
            }
        });

        if (!topicList.isEmpty()) {
            int count = topicList.size();

            for (int i = 0; i < count; i++) {
                TopicUnionEntity item = topicList.get(i);

                if (item != null) {
                    // The decrement changes the entity itself, so getTopic and getAnimationPaths
                    // later see the zero-based value. For example, server position 3 becomes slot
                    // 2, which is skipped if reservedPosition is 2.
                    item.position--;//位置从1开始，改成从0开始
                    int position = item.position;

                    if (isReservedPosition(position) || isHeadlinePosition(position)) continue;

                    if (position < 0) continue;


                    if (positions.contains(position) == false) positions.add(position);
                    // When positions repeat, the first entity in sorted order keeps the slot.
                    if (topicsByPosition.containsKey(position) == false) {
                        topicsByPosition.put(position, item);
                    }
                    if (maxPosition < position) maxPosition = position;
                }
            }
        }

        // Reports a single item change to the listener even when no topic was kept.
        listener.onItemChanged(6);
    }


    private boolean isDataReady() {
        return dataLoaded && isReady;
    }


    private void clearTopics() {
        positions.clear();
        topicsByPosition.clear();
        maxPosition = 0;
    }

    private boolean isHeadlinePosition(int position) {
        return position == headlinePosition;
    }

    private boolean isReservedPosition(int position) {
        return position == reservedPosition;
    }

    private void release() {
    }

    /**
     * Returns null for any position without a topic, including the reserved and headline slots.
     */
    public TopicUnionEntity getTopic(int position) {
        if(topicsByPosition.containsKey(position)){
            TopicUnionEntity entity = topicsByPosition.get(position);
            return entity;
        }
        return null;
    }

    /**
     * Counts topic slots strictly before showPosi. With positions [0, 4, 7], showPosi 5 gives 2;
     * showPosi 8 exceeds maxPosition and gives 3; showPosi 0 or less gives 0.
     */
    public int getShowingCount(int showPosi) {
        DebugLog.log(TAG, "getShowingCount -> showPosi = " + showPosi);
        if(positions.isEmpty()) return 0;

        if(showPosi <= 0) return 0;

        if(showPosi > maxPosition) return positions.size();

        int result = 0;
        for (int i = 0; i < positions.size(); i++) {
            if(showPosi > positions.get(i)){
                result++;
            }else{
                break;
            }
        }
        return result;
    }

    /**
     * Gives the same count as getShowingCount, without the bounds shortcuts. With positions [0, 4,
     * 7] and firstItemPosition 4 the result is 1, since 4 is not below 4.
     */
    public int countPositionsBefore(int firstItemPosition) {
        int count = 0;
        if(!positions.isEmpty()){
            for (int i = 0; i < positions.size(); i++) {
                Integer p = positions.get(i);
                if(p < firstItemPosition){
                    count++;
                }else{
                    break;
                }
            }
        }
        return count;
    }

    /**
     * Returns the live list itself, so callers see later rebuilds and clears.
     */
    public List<Integer> getPositions() {
        return positions;
    }

    /**
     * Maps each topic's position to its animation path, keeping the first topic in list order for
     * a repeated position and skipping empty paths. Topics that rebuildTopics skipped for
     * reserved, headline or negative positions are still included, and TreeMap keeps the keys
     * ascending.
     */
    public TreeMap<Integer, String> getAnimationPaths() {
        TreeMap<Integer, String> map = new TreeMap();
        if (CollectionUtils.isEmpty(topicList)) return map;

        for (TopicUnionEntity topic : topicList) {
            if(topic == null) continue;
            int position = topic.position;

            if (map.containsKey(position)) continue;

            String animPath = topic.getAnimationPath();
            if(!TextUtils.isEmpty(animPath)) map.put(position, animPath);
        }

        return map;
    }

}
