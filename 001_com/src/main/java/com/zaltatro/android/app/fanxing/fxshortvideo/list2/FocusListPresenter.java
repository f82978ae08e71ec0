/*
 * Builds a paged list with up to two items per page, in three sections: followed live rooms, short
 * videos, and recommended rooms, which show only when the other two are both empty. Each
 * ItemChannel holds one section's data. refreshData loads the counts and sets each channel's
 * loading flag. getPageCount and getPageItems turn the counts plus the expanded flag into rows.
 * reportFocusDepth reads the same page layout to send browse-depth statistics. notifyChanged
 * recomputes expanded for position 1 and then calls the UpdateListener, so setUpdateListener must
 * run before any change arrives.
 */
package com.zaltatro.android.app.fanxing.fxshortvideo.list2;

import com.zaltatro.android.app.fanxing.fxshortvideo.entity.FocusTitleEntity;
import com.zaltatro.android.rx.SubscriptionUtils;
import com.zaltatro.fanxing.entity.ShortVideoItemEntity;
import com.zaltatro.fanxing.statistics.FanxingStatistics;
import com.zaltatro.fanxing.main.livecount.SyncMyLiveRoomCountHelper;
import com.zaltatro.fanxing.pro.imp.classify.RoomInfo;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.functions.Func2;

public class FocusListPresenter implements FocusListView, FocusListApi {
    public interface UpdateListener {
        void onUpdate();
    }

    /**
     * When true, the live rooms are capped at 4 pages and an expand row follows them. It is set
     * only by notifyChanged(1) and cleared by collapse or notifyChanged(1).
     */
    private boolean expanded = false;
    /**
     * Holds the current refresh chain, so a new refresh or release can unsubscribe it first.
     */
    private Subscription subscription;
    private UpdateListener updateListener;
    /**
     * Each channel receives this presenter as its FocusListView.
     */
    private ItemChannel<RoomInfo> liveRooms = new FollowListModel(this);
    private ItemChannel<ShortVideoItemEntity> shortVideos = new MyVideoListModel(this);
    private ItemChannel<RoomInfo> recommendRooms = new RecommendListModel(this);

    public boolean isExpanded() {
        return expanded;
    }

    /**
     * A page with one cell reports as a title or an item, depending on its value type. A page with
     * two cells reports its second cell, and falls back to the first when the second has no value.
     */
    @Override
    public void reportFocusDepth(int position) {
        final FocusListItem[] pageCells = getPageItems(position);
        if (pageCells != null && pageCells.length != 0) {
            if (pageCells.length == 1) {

                final FocusListItem<?> titleCell = pageCells[0];
                if (titleCell == null || titleCell.getValue() == null)
                    return;
                if (titleCell.getValue() instanceof FocusTitleEntity) {
                    reportTitleDepth(titleCell);
                } else {
                    reportItemDepth(titleCell);
                }
            } else {
                FocusListItem first = pageCells[0];
                FocusListItem second = pageCells[1];
                if (second != null && second.getValue() != null) {
                    reportItemDepth(second);
                } else {
                    reportItemDepth(first);
                }
            }

        }
    }

    /**
     * The depth starts at 0. Title type 3 gives 8. Type 2 gives 8 when expanded, or the room-item
     * count when collapsed and live rooms exist. Every other case gives 0, which sends no event.
     */
    private void reportTitleDepth(final FocusListItem<?> titleCell) {
        if (titleCell == null || titleCell.getValue() == null) {
            return;
        }
        int to = 0;
        FocusTitleEntity title = (FocusTitleEntity) titleCell.getValue();
        if (title == null) return;
        if (title.type == 1) {
            to = 0;
        } else if (title.type == 3) {
            to = 8;
        } else if (title.type == 2) {
            if (!hasLiveRooms()) {
                to = 0;
            } else {
                if (!isExpanded()) {
                    // With live rooms present, getRoomItems returns the live wrappers, so 3 live
                    // rooms give to = 3.
                    to = (getRoomItems() == null ? 0 : getRoomItems().size());
                } else {
                    to = 8;
                }
            }
        }
        // A depth of 0 sends nothing, so type 1 titles and unknown types never report.
        if (to == 0 && to == 0)
            return;

        FanxingStatistics.onEvent(com.zaltatro.common.app.KGCommonApplication.getContext(),
                "fx3_short_video_tab_focus_browse_depth", "1",
                String.valueOf(0), String.valueOf(to));
    }

    /**
     * 上报列表滚动深度
     *
     * @param titleCell
     */
    private void reportItemDepth(final FocusListItem<?> titleCell) {
        // pos is a short video's 1-based index and to is the room-side depth; each stays 0 when
        // the cell isn't found or doesn't apply.
        int pos = 0;
        int to = 0;
        if (titleCell == null || titleCell.getValue() == null) {
            return;
        }
        // Without live rooms the cell is a recommended room, and to is the whole recommended item
        // count. With live rooms, to is the room's 1-based index in getRooms, found by indexOf
        // with equals, or 0 when absent.
        if (titleCell.getValue() instanceof RoomInfo) {
            final RoomInfo to_room = (RoomInfo) titleCell.getValue();
            if (!hasLiveRooms()) {
                to = (getRoomItems() == null ? 0 : getRoomItems().size());
            } else {
                final int idx = getRooms() == null ? -1 : getRooms().indexOf(to_room);
                to = idx < 0 ? 0 : idx + 1;
            }
        } else if (titleCell.getValue() instanceof ShortVideoItemEntity) {
            // For example, the third video gives pos 3. to is 8 when expanded, the live item count
            // when collapsed, and stays 0 without live rooms.
            final ShortVideoItemEntity to_video = (ShortVideoItemEntity) titleCell.getValue();
            final int idx = getShortVideos() == null ? -1 : getShortVideos().indexOf(to_video);
            pos = idx < 0 ? 0 : idx + 1;
            if (hasLiveRooms()) {
                if (isExpanded())
                    to = 8;
                else
                    to = (getRoomItems() == null ? 0 : getRoomItems().size());
            }
        }

        // Only the case where both values are 0 is skipped, so a found video with no live rooms
        // still reports pos with to 0.
        if (0 == to && to == pos)
            return;
        FanxingStatistics.onEvent(com.zaltatro.common.app.KGCommonApplication.getContext(),
                "fx3_short_video_tab_focus_browse_depth", "1",
                String.valueOf(pos), String.valueOf(to));
    }

    /**
     * Each section takes (count + 1) / 2 pages, so 5 rooms fill 3 pages and the last page holds a
     * single room.
     */
    @Override
    public FocusListItem[] getPageItems(final int position) {
        int liveRoomPages = (liveRooms.getCount() + 1) / 2;
        final int shortVideoPages = (shortVideos.getCount() + 1) / 2;
        final int recommendRoomPages = (recommendRooms.getCount() + 1) / 2;
        FocusListItem first = null;
        FocusListItem second = null;

        // Page 0 is the recommend title, and page p holds recommended items 2(p-1) and 2(p-1)+1.
        if (liveRoomPages == 0 && shortVideoPages == 0) {
            // 关注的主播和短视频都为0时显示推荐列表
            if (position == 0) {
                // 显示推荐标题
                first = createRecommendTitle();
            } else {
                // 显示推荐主播列表
                final int dataPosition = (position - 1) * 2;
                first = recommendRooms.getItem(dataPosition);
                second = recommendRooms.getItem(dataPosition + 1);
            }
        } else {
            // When expanded, 11 rooms (6 pages) show rooms 0 to 7 on pages 1 to 4. The expand row
            // follows on page 5, the short-video title on page 6, and videos start on page 7.
            final int listRoomSize = clampCount(liveRoomPages, expanded);
            if (liveRoomPages > 0 && position == 0) {
                // 显示直播列表标题
                first = createLiveCountTitle();
            } else if (liveRoomPages > 0 && position < listRoomSize + 1) {
                // 显示直播列表数据
                final int dataPosition = (position - 1) * 2;
                first = liveRooms.getItem(dataPosition);
                second = liveRooms.getItem(dataPosition + 1);
            } else if (liveRoomPages > 0 && position == listRoomSize + 1 && expanded) {
                // 如果处于展开状态，显示展开标题
                first = createExpandTitle();
            } else if (liveRoomPages > 0 && position == listRoomSize + 1 && !expanded) {
                // 如果是折叠状态，则显示短视频列表标题
                first = createShortVideoTitle();
            } else if (liveRoomPages > 0 && position == listRoomSize + 2 && expanded) {

                // 如果处于展开状态，则显示短视频列表标题
                first = createShortVideoTitle();
            } else if (liveRoomPages > 0
                    && position >= listRoomSize + 2) {
                // Subtracts the live title and room pages, the expand row when expanded, and the
                // short-video title. Collapsed with 3 live pages, page 5 maps to (5 - 4 - 0 - 1) *
                // 2 = 0, the first video.
                final int dataPosition = (position - (liveRoomPages > 0 ? listRoomSize + 1 : 0)
                        - (liveRoomPages > 0 && expanded ? 1 : 0) - 1) * 2;
                first = shortVideos.getItem(dataPosition);
                second = shortVideos.getItem(dataPosition + 1);
            } else if (liveRoomPages <= 0 && shortVideoPages > 0
                    && position == 0) {
                // 显示短视频列表标题
                first = createShortVideoTitle();
            } else if (liveRoomPages <= 0) {
                // 显示短视频列表
                final int dataPosition = (position - 1) * 2;
                // Without live rooms, page 0 is the short-video title and page p holds videos
                // 2(p-1) and 2(p-1)+1.
                first = shortVideos.getItem(dataPosition);
                second = shortVideos.getItem(dataPosition + 1);
            }
        }
        // Title pages and the odd last item of a section give a one-element array, whose element
        // is null only if getItem returned null.
        return second == null ? new FocusListItem[]{first}
                : new FocusListItem[]{first, second};
    }

    /**
     * Uses the same layout as getPageItems. Expanded always adds 6 pages, while collapsed adds
     * every room page plus a title. Videos add their pages plus a title, and recommendations count
     * only when the total is still 0. For example, 9 rooms expanded plus 3 videos give 6 + 3 = 9.
     */
    @Override
    public int getPageCount() {
        int liveRoomPages = (liveRooms.getCount() + 1) / 2;
        final int shortVideoPages = (shortVideos.getCount() + 1) / 2;
        final int recommendRoomPages = (recommendRooms.getCount() + 1) / 2;
        int pages = 0;
        // 主播所占的页数
        if (liveRoomPages > 0) {
            if (expanded) {
                // 只显示4页的直播列表+1个标题+1个展开项
                pages += 4 + 1 + 1;
            } else {
                // 显示全量的直播列表+1个标题
                pages += liveRoomPages + 1;
            }
        }

        // 短视频所占的页数
        if (shortVideoPages > 0) {
            pages += 1;
            pages += shortVideoPages;
        }

        if (pages == 0) {
            // 展示推荐列表
            pages += recommendRoomPages > 0 ? 1 + recommendRoomPages : 0;
        }
        return pages;
    }


    /**
     * Caps the count at 4 only when isExpanded is true, so 6 pages give 4 when expanded and 6 when
     * collapsed.
     */
    public int clampCount(final int liveRoomPages, boolean isExpanded) {
        if (isExpanded) {
            if (liveRoomPages > 4) return 4;
            else
                return liveRoomPages;
        }
        return liveRoomPages;
    }

    @Override
    public void refresh(final boolean force) {
        refreshData(force);
    }

    /**
     * Skips the reload when either followed channel is already loaded, unless force is set.
     * Otherwise it cancels the previous chain so that only one result sets the loading flags.
     */
    private void refreshData(final boolean force) {
        if ((liveRooms.isLoaded() || shortVideos.isLoaded()) && !force)
            return;
        SubscriptionUtils.unsubscribe(subscription);
        // The recommended count is requested only after both counts arrive and both are 0. A null
        // count fails the unboxing and ends in onError.
        subscription = Observable.zip(liveRooms.loadCount(), shortVideos.loadCount(),
                new Func2<Integer, Integer, Boolean>() {
                    @Override
                    public Boolean call(Integer integer, Integer integer2) {
                        return integer == 0 && integer2 == 0;
                    }
                }).flatMap(new Func1<Boolean, Observable<Integer>>() {
            @Override
            public Observable<Integer> call(Boolean needLoadRecommendRooms) {
                if (needLoadRecommendRooms)
                    return recommendRooms.loadCount();
                // -1 marks that followed rooms or videos exist.
                return Observable.just(-1);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Integer>() {
            // Keeps the last onNext value: -1 when followed data exists, otherwise the recommended
            // count. It stays 0 if nothing was emitted.
            int state = 0;

            public void setState(Integer integer) {
                state = integer;
            }

            @Override
            public void onCompleted() {
                // Only -1 gives the followed channels false and recommendRooms true. Any other
                // value, including a recommended count of 0, gives the reverse.
                if (state == -1) {
                    shortVideos.setLoading(false);
                    liveRooms.setLoading(false);
                    recommendRooms.setLoading(true);
                } else {
                    shortVideos.setLoading(true);
                    liveRooms.setLoading(true);
                    recommendRooms.setLoading(false);
                }
            }

            // An error sets the same flags as a completion without the value -1.
            @Override
            public void onError(Throwable e) {
                shortVideos.setLoading(true);
                liveRooms.setLoading(true);
                recommendRooms.setLoading(false);
            }

            @Override
            public void onNext(Integer state) {
                setState(state);
            }
        });
    }

    @Override
    public void pauseVideos() {
        shortVideos.pause();
    }

    @Override
    public void notifyChanged(int position) {
        // Only section 1 (live rooms) recomputes expanded: more than 4 live pages turns it on, so 9 rooms (5 pages)
        // do and 8 rooms (4 pages) don't.
        if (position == 1) {
            int s = (liveRooms.getCount() + 1) / 2;
            if (s > 4) {
                expanded = true;
            } else {
                expanded = false;
            }
        }
        // Runs for every position with no null check, so the listener must already be set.
        updateListener.onUpdate();
    }

    public FocusListItem createShortVideoTitle() {
        return new TypedItem<FocusTitleEntity>(new FocusTitleEntity("短视频", 2), 0);
    }

    public FocusListItem createLiveCountTitle() {
        // The count shown in the title comes from the helper singleton, not from
        // liveRooms.getCount().
        int count = SyncMyLiveRoomCountHelper.getInstance().liveCount;
        return new TypedItem<FocusTitleEntity>(new FocusTitleEntity(count + "个主播直播中", 1), 0);
    }

    public FocusListItem createExpandTitle() {
        // Item type 3 sets the expand row apart from the other titles, which use type 0.
        return new TypedItem<FocusTitleEntity>(new FocusTitleEntity("展开更多", 3), 3);
    }

    public FocusListItem createRecommendTitle() {
        return new TypedItem<FocusTitleEntity>(new FocusTitleEntity("为你推荐", 1), 0);
    }

    @Override
    public void setUpdateListener(UpdateListener listener) {
        this.updateListener = listener;
    }

    /**
     * Falls back to recommended rooms when there are no live rooms, the same rule getRooms and
     * getRoomItems follow. Null is returned only if recommendRooms is null.
     */
    @Override
    public List<Integer> getRoomIds() {
        if (liveRooms != null && liveRooms.getCount() > 0) {
            return liveRooms.getIds();
        } else if (recommendRooms != null) {
            return recommendRooms.getIds();
        }
        return null;
    }

    @Override
    public List<FocusListItem<RoomInfo>> getRoomItems() {
        if (liveRooms != null && liveRooms.getCount() > 0) {
            return liveRooms.getItemWrappers();
        } else if (recommendRooms != null) {
            return recommendRooms.getItemWrappers();
        }
        return null;
    }

    @Override
    public List<ShortVideoItemEntity> getShortVideos() {
        // Returns null instead of an empty list when there are no videos; reportItemDepth checks
        // for this.
        if (shortVideos != null && shortVideos.getCount() > 0) {
            return shortVideos.getItems();
        }
        return null;
    }

    /**
     * Clears only the flag and sends no notification; the next notifyChanged(1) can set it again.
     */
    @Override
    public void collapse() {
        expanded = false;
    }

    /**
     * Cancels any pending refresh before clearing all three channels, and leaves expanded and the
     * listener as they are.
     */
    @Override
    public void release() {
        SubscriptionUtils.unsubscribe(subscription);
        if (shortVideos != null)
            shortVideos.clear();
        if (liveRooms != null)
            liveRooms.clear();
        if (recommendRooms != null)
            recommendRooms.clear();
    }

    @Override
    public List<RoomInfo> getRooms() {
        if (liveRooms != null && liveRooms.getCount() > 0) {
            return liveRooms.getItems();
        } else if (recommendRooms != null) {
            return recommendRooms.getItems();
        }
        return null;
    }

    @Override
    public boolean hasLiveRooms() {
        return liveRooms != null && liveRooms.getCount() > 0;
    }
}
