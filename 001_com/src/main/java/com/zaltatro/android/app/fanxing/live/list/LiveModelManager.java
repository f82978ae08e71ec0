/*
 * Coordinates the room sources behind the live hall list and merges their items into two-column
 * rows. A load round runs as a chain driven by onItemChanged: each callback type sets a bit in
 * flags. The next source is refreshed, with the user ids of earlier sources as its exclusion list,
 * only once the bits before it are set, and a stats report follows the last step. notifyView then
 * tells the listener about data changes, the first rows of a round and the end of the round, after
 * which all flags are cleared. getRoomItems and getTotalCount place fixed slots (hour rank, square
 * headline, topic items) among the regular rooms by shifting indexes.
 */
package com.zaltatro.android.app.fanxing.live.list;

import android.text.TextUtils;

import com.zaltatro.android.app.fanxing.entity.FirstSongSquare;
import com.zaltatro.android.app.fanxing.entity.TopicUnionEntity;
import com.zaltatro.android.app.fanxing.live.list.view.LiveModelRefresher;
import com.zaltatro.android.app.fanxing.live.list.view.RoomIdListener;
import com.zaltatro.android.app.fanxing.live.list.view.RoomListener;
import com.zaltatro.android.app.fanxing.live.list.view.TopicUnionSource;
import com.zaltatro.android.app.fanxing.live.list.view.TopicUnionView;
import com.zaltatro.android.app.fanxing.live.model.base.Item;
import com.zaltatro.android.app.fanxing.live.stat.FxStatTracker;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.fanxing.main.entity.CityChangeEvent;
import com.zaltatro.fanxing.pro.imp.classify.RoomInfo;
import com.zaltatro.ktv.framework.common.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class LiveModelManager implements RoomListener, TopicUnionView {
    private LiveModelRefresher hostSource;
    private RoomIdListener hourRankSource;
    private RoomListModel giftSource;
    private TopicUnionSource recommendSource;
    private RoomIdListener songSquareSource;
    private SongSquareRoomSource squareSource;
    private TopicUnionModel squareLoader;
    private ModelViewListener view;
    // Bit flags tracking which sources have finished loading.
    private int flags = 0;
    /**
     * Bit 1 marks a round in progress, 2 is set by a type 0 change, 4 by type 4, 8 by type 7, 16
     * by type 3, 32 by a pulled refresh and 64 once onLoadComplete has run in the round.
     */
    private final int loadingFlag = 1;
    private final int hourRankFlag = 2;
    private final int squareFlag = 4;
    private final int songFlag = 8;
    private final int recommendFlag = 16;
    private final int pullFlag = 32;
    private final int completeFlag = 64;

    /**
     * The list view side: the data changed (redraw), a load round produced rows (showTips is true
     * once for a pulled refresh), and a whole round completed (isPull tells a pull from other
     * reloads).
     */
    public interface ModelViewListener {
        void onListRefreshed(boolean isPull);

        void onLoadComplete(boolean showTips);

        void onDataSetChanged();
    }

    @Override
    public void onCityChanged(CityChangeEvent cityEvent) {
    }

    public LiveModelManager() {
        this.recommendSource = new FollowModel(this);
        this.songSquareSource = new RecommendRoomSource(this);
        this.hourRankSource = new HourRankRoomSource(this);
        this.squareSource = new SongSquareRoomSource(this);
        this.hostSource = new SongNameModel(this, this);
        this.squareLoader = new TopicUnionModel(this, 2);
        this.giftSource = new RoomListModel(this);
        // The host timer starts with construction; reload stops it.
        this.hostSource.startTimer();
    }

    @Override
    public void setRefreshEnabled(boolean enabled) {
        if (DebugLog.isDebug()) {
            DebugLog.e("LiveModel", "LiveModelManager loadAll isPull:" + enabled);
        }
        // Keeps only bit 1, so a new round starts without stale progress bits while a load started
        // from position 0 stays marked as running.
        this.flags &= 1;
        if (enabled) {
            this.flags |= 32;
        }
        // These refreshes open the round; the dependent sources are refreshed later from
        // onItemChanged as the sources before them report in.
        this.squareSource.refresh(false);
        this.recommendSource.refresh(false);
        this.squareLoader.refresh(false);
    }

    @Override
    public void onPositionChanged(int position) {
        // Position 0 forwards the selection to recommendSource alone: bits 4, 8 and 16 are set up
        // front, so onItemChanged triggers none of the dependent loads and the next notifyView
        // ends the round. Example: from flags 0 this gives 1|4|8|16 = 29.
        if (position == 0) {
            if (!this.hostSource.isReqEnable() || isLoading()) {
                return;
            }
            this.flags |= 1;
            this.flags |= 4;
            this.flags |= 8;
            this.flags |= 16;
            this.recommendSource.onPageSelected(position);
            return;
        }
        // Other positions forward the selection to the matching single-item source; unlisted
        // positions do nothing.
        switch (position) {
            case 11:
                this.songSquareSource.onPageSelected(position);
                return;
            case 12:
                this.hourRankSource.onPageSelected(position);
                return;
            case 13:
                this.squareSource.onPageSelected(position);
                return;
            default:
                return;
        }
    }

    @Override
    public void onDataChanged() {
        this.view.onDataSetChanged();
    }

    @Override
    public void onRangeChanged(int type, int count) {
        this.view.onDataSetChanged();
    }

    @Override
    public void onItemChanged(int type) {
        // Types 5 and 6 return after a redraw without touching flags or the chain; any other
        // unlisted type re-runs the checks below with flags unchanged.
        if (type != 0) {
            if (type != 3) {
                if (type == 4) {
                    this.flags |= 4;
                } else if (type == 5) {
                    notifyView();
                    return;
                } else if (type == 6) {
                    notifyView();
                    return;
                } else if (type == 7) {
                    this.flags |= 8;
                }
            } else {
                this.flags |= 16;
            }
        } else {
            this.flags |= 2;
        }
        // Chain order: after bit 2, hourRankSource loads and its type 4 sets bit 4; after bits 2
        // and 4, giftSource loads; after bits 2, 4 and 8, songSquareSource loads, and its first
        // page reports type 3, setting bit 16. Each guard also needs the step's own bit clear, so
        // a step stops firing once its source has reported.
        loadRecommendIfNeeded(hasHourRank() && !hasRecommend());
        loadSquareIfNeeded(hasRecommend() && hasHourRank() && !hasSquare());
        loadHourRankIfNeeded(hasRecommend() && hasHourRank() && hasSquare() && !isComplete());
        // The report runs on the call that sees bit 16, before notifyView clears the flags.
        if (isComplete()) {
            FxStatTracker.getInstance().report();
        }
        notifyView();
    }

    private void notifyView() {
        // Only the count of recommendSource decides whether the first rows are ready to report.
        int count = this.recommendSource.getCount();
        this.view.onDataSetChanged();
        if (count > 0 || isComplete()) {
            boolean z = true;
            // The pull flag reaches onLoadComplete only once per round; bit 64 suppresses it on
            // later calls.
            if ((this.flags & 32) != 32 || (this.flags & 64) != 0) {
                z = false;
            }
            this.view.onLoadComplete(z);
            this.flags |= 64;
        }
        if (isComplete()) {
            this.view.onListRefreshed((this.flags & 32) == 32);
            // Clearing every bit, including 1 and 32, ends the round; the next setRefreshEnabled
            // call or position 0 selection starts a new one.
            this.flags &= 0;
        }
    }

    private void loadHourRankIfNeeded(boolean should) {
        if (!should) {
            return;
        }
        // A new list is built on each call, so the receiving source's filter does not change as
        // the other sources later clear or refill their own lists.
        List<Long> userIds = new ArrayList<>();
        userIds.addAll(this.recommendSource.getRoomIds());
        userIds.addAll(this.hourRankSource.getRoomIds());
        userIds.addAll(this.giftSource.getRoomIds());
        this.songSquareSource.onRoomIdsChanged(userIds);
        this.songSquareSource.refresh(false);
    }

    /**
     * Refreshes hourRankSource with the user ids of recommendSource as its exclusion list.
     */
    private void loadRecommendIfNeeded(boolean should) {
        if (!should) {
            return;
        }
        List<Long> userIds = new ArrayList<>();
        userIds.addAll(this.recommendSource.getRoomIds());
        this.hourRankSource.onRoomIdsChanged(userIds);
        this.hourRankSource.refresh(false);
    }

    /**
     * Refreshes giftSource, excluding users of recommendSource and hourRankSource and passing the
     * fixed-slot positions from getPageRoomIds.
     */
    private void loadSquareIfNeeded(boolean should) {
        if (!should) {
            return;
        }
        List<Long> userIds = new ArrayList<>();
        userIds.addAll(this.recommendSource.getRoomIds());
        userIds.addAll(this.hourRankSource.getRoomIds());
        this.giftSource.onRoomIdsChanged(userIds);
        this.giftSource.setExcludedPositions(getPageRoomIds());
        this.giftSource.refresh(false);
    }

    private boolean isLoading() {
        return (this.flags & 1) == 1;
    }

    private boolean hasRecommend() {
        return (this.flags & 4) == 4;
    }

    private boolean isComplete() {
        return (this.flags & 16) == 16;
    }

    private boolean hasHourRank() {
        return (this.flags & 2) == 2;
    }

    private boolean hasSquare() {
        return (this.flags & 8) == 8;
    }

    @Override
    public int getTotalCount() {
        // Until recommendSource and songSquareSource hold 2 rooms between them, the list reports
        // no rows.
        if (this.recommendSource.getCount() + this.songSquareSource.getCount() < 2) {
            return 0;
        }
        int n = this.recommendSource.getCount() + this.hourRankSource.getCount() + this.squareSource.getCount() + this.songSquareSource.getCount();
        // Rows hold two slots, so the total is halved and rounded down. Example: 10 recommend
        // rooms, 1 hour rank, 1 square and 20 songSquare rooms give n = 32; with a topic count of
        // 2 and a gift count of 3, (2 + 32 + 3) / 2 = 18 rows, and the odd slot gets no row.
        return (this.squareLoader.countPositionsBefore(n) + n + this.giftSource.removeAndCountBefore(n, getPageRoomIds())) / 2;
    }

    // Returns the two items of a row; fixed slots shift the indexes of the regular rooms.
    @Override
    public Item[] getRoomItems(int index) {
        // Row index i covers positions 2i and 2i+1; row 1, for example, is positions 2 and 3.
        int leftPosition = index * 2;
        int rightPosition = leftPosition + 1;
        Item leftItem = null;
        Item rightItem = null;
        // Position 2 is the fixed hour rank slot, which falls in the left column.
        if (leftPosition == 2 && this.hourRankSource.getCount() > 0) {
            leftItem = this.hourRankSource.getRoomItem(0);
        }
        // getCount is called first because it also updates canShow. canShow true means slot
        // headlinePosition - 1 is even, so the square goes on the left; otherwise it goes on the
        // right.
        if (this.squareSource.getCount() > 0) {
            if (this.squareSource.canShow) {
                if (leftPosition == this.squareSource.getHeadlinePosition() - 1) {
                    leftItem = this.squareSource.getRoomItem(0);
                }
            } else if (rightPosition == this.squareSource.getHeadlinePosition() - 1) {
                rightItem = this.squareSource.getRoomItem(0);
            }
        }
        // Topic items from squareLoader take the slot over any fixed item chosen above.
        Item squareLeft = this.squareLoader.getRoomItem(leftPosition);
        if (squareLeft != null) {
            leftItem = squareLeft;
        }
        Item squareRight = this.squareLoader.getRoomItem(rightPosition);
        if (squareRight != null) {
            rightItem = squareRight;
        }
        // Origins turn list positions into indexes of the regular rooms by removing the fixed
        // slots before them. Example with an hour rank, headline 5 and no topic items: positions
        // 0, 1, 3 and 5 map to 0, 1, 2 and 3, since 2 is the hour rank and 4 the square.
        int leftOrigin = leftPosition;
        int rightOrigin = rightPosition;
        if (this.hourRankSource.getCount() > 0) {
            if (leftPosition > 2) {
                leftOrigin = leftPosition - 1;
            }
            if (rightPosition > 2) {
                rightOrigin = rightPosition - 1;
            }
            if (this.squareSource.getCount() > 0) {
                // Compared with headlinePosition - 2 because the origin has already lost the hour
                // rank slot.
                if (leftOrigin > this.squareSource.getHeadlinePosition() - 2) {
                    leftOrigin--;
                }
                if (rightOrigin > this.squareSource.getHeadlinePosition() - 2) {
                    rightOrigin--;
                }
            }
        } else if (this.squareSource.getCount() > 0) {
            // Without the hour rank, only the square slot at headlinePosition - 1 is removed.
            if (leftPosition > this.squareSource.getHeadlinePosition() - 1) {
                leftOrigin = leftPosition - 1;
            }
            if (rightPosition > this.squareSource.getHeadlinePosition() - 1) {
                rightOrigin = rightPosition - 1;
            }
        }
        int leftShown = this.squareLoader.getShowingCount(leftPosition);
        if (leftShown > 0) {
            leftOrigin -= leftShown;
        }
        int rightShown = this.squareLoader.getShowingCount(rightPosition);
        if (rightShown > 0) {
            rightOrigin -= rightShown;
        }
        // A regular room is looked up only when no fixed or topic item claimed the slot.
        if (leftItem == null) {
            leftItem = getRoomItem(leftOrigin, leftPosition);
        }
        if (rightItem == null) {
            rightItem = getRoomItem(rightOrigin, rightPosition);
        }
        return new Item[]{leftItem, rightItem};
    }

    /**
     * giftSource may own the position outright. Otherwise the gift items it counts before the
     * position are removed from the index, and what remains indexes recommendSource first, then
     * songSquareSource. Example: with 10 recommend rooms and no gift items before it, index 12
     * returns songSquareSource item 2.
     */
    private Item getRoomItem(int index, int position) {
        Item<RoomInfo> squareItem = this.giftSource.getRoomItem(position);
        if (squareItem != null) {
            return squareItem;
        }
        int offset = this.giftSource.countBefore(position);
        int n = index - offset;
        int recommendCount = this.recommendSource.getCount();
        if (n < recommendCount) {
            return this.recommendSource.getRoomItem(n);
        }
        return this.songSquareSource.getRoomItem(n - recommendCount);
    }

    @Override
    public FirstSongSquare getFirstSongSquare() {
        return this.squareSource.getSquare();
    }

    @Override
    public TopicUnionEntity getTopic(int position) {
        return this.squareLoader.getTopic(position);
    }

    @Override
    public LiveModelRefresher getSongNameModel() {
        return this.hostSource;
    }

    @Override
    public void reload() {
        // What each clear does is up to the source: hourRankSource and songSquareSource only
        // cancel their requests and keep their rooms, and squareSource drops its square details.
        this.recommendSource.clear();
        this.songSquareSource.clear();
        this.hourRankSource.clear();
        this.squareSource.clear();
        this.hostSource.stopTimer();
        this.squareLoader.clear();
        this.giftSource.clear();
    }

    @Override
    public List<RoomInfo> getRoomList() {
        // squareSource is not included because it has no room list; its getRoomInfos returns null.
        List<RoomInfo> res = new ArrayList<>();
        res.addAll(this.recommendSource.getRoomInfos());
        res.addAll(this.hourRankSource.getRoomInfos());
        res.addAll(this.songSquareSource.getRoomInfos());
        res.addAll(this.giftSource.getRoomInfos());
        return res;
    }

    @Override
    public void setListener(ModelViewListener listener) {
        this.view = listener;
    }

    public ModelViewListener getView() {
        return this.view;
    }

    @Override
    public List<Integer> getPositions() {
        // Collects the room ids of every room in getRoomList, skipping null entries.
        List<Integer> positions = new ArrayList<>();
        if (getRoomList() != null) {
            for (RoomInfo roomInfo : getRoomList()) {
                if (roomInfo != null) {
                    positions.add(Integer.valueOf(roomInfo.getRoomId()));
                }
            }
        }
        return positions;
    }

    /**
     * Lists the positions of the fixed slots: 2 for the hour rank, headlinePosition - 1 for the
     * square, then squareLoader's positions. giftSource receives these as excluded positions.
     */
    public List<Integer> getPageRoomIds() {
        List<Integer> positions = new ArrayList<>();
        RoomIdListener roomIdListener = this.hourRankSource;
        if (roomIdListener != null && roomIdListener.getCount() > 0) {
            positions.add(2);
        }
        SongSquareRoomSource songSquareRoomSource = this.squareSource;
        if (songSquareRoomSource != null && songSquareRoomSource.getCount() > 0) {
            int headlinePosition = this.squareSource.getHeadlinePosition();
            positions.add(Integer.valueOf(headlinePosition - 1));
        }
        TopicUnionModel topicUnionModel = this.squareLoader;
        if (topicUnionModel != null && !CollectionUtils.isEmpty((Collection) topicUnionModel.getPositions())) {
            positions.addAll(this.squareLoader.getPositions());
        }
        return positions;
    }

    /**
     * Keys are list positions, and squareLoader's entries are put last, so they replace the
     * square's path at the same position. Example: headline 5 with a non-empty path puts that path
     * under key 4.
     */
    public TreeMap<Integer, String> buildAnimationMap() {
        TreeMap<Integer, String> pathMap = new TreeMap<>();
        SongSquareRoomSource songSquareRoomSource = this.squareSource;
        if (songSquareRoomSource != null) {
            FirstSongSquare square = songSquareRoomSource.getSquare();
            if (square != null) {
                String animationPath = square.getAnimationPath();
                int headlinePosition = this.squareSource.getHeadlinePosition() - 1;
                if (!TextUtils.isEmpty(animationPath)) {
                    pathMap.put(Integer.valueOf(headlinePosition), animationPath);
                }
            }
        }
        TopicUnionModel topicUnionModel = this.squareLoader;
        if (topicUnionModel != null) {
            TreeMap<Integer, String> squareMap = topicUnionModel.getAnimationPaths();
            if (squareMap != null && !squareMap.isEmpty()) {
                pathMap.putAll(squareMap);
            }
        }
        return pathMap;
    }

    @Override
    public Map getAnimationPaths() {
        return buildAnimationMap();
    }
}
