/*
 * Turns a DiscoveryRecDetail and a list of RecommendInfo cards into one flat run of list rows for
 * an AbsListView. setData stores both inputs, and buildItems walks the sections in a fixed order,
 * handing out consecutive positions from 0. For each position it writes a packed type code into
 * viewTypes and stores the row's data, keyed by the same position, in one of several SparseArrays
 * (headers, hotSongRows, recommendRows, playlistRows, topicRows). getView decodes that code and
 * passes the row to a bind helper, which reuses the holder kept as the tag of the view it is
 * given. Views for most positions are cached by weak reference and served again for the same
 * position. The hot-playlist section shows six items at a time; its footer moves to the next page,
 * rebuilds the rows in place and calls notifyDataSetChanged.
 */
package com.zaltatro.android.netmusic.discovery.adapter.card;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.zaltatro.android.netmusic.bills.selectedtopics.SelectedTopicsFragment;
import com.zaltatro.android.netmusic.bills.selectedtopics.TopicItem;
import com.zaltatro.android.netmusic.discovery.DiscoveryRecDetail;
import com.zaltatro.android.netmusic.discovery.DiscoveryRecDetail.AlbumItem;
import com.zaltatro.android.netmusic.discovery.DiscoveryRecDetail.CustomSpecial;
import com.zaltatro.android.netmusic.discovery.DiscoveryRecDetail.RecommendItem;
import com.zaltatro.android.netmusic.discovery.DiscoveryRecDetail.SongItem2;
import com.zaltatro.android.netmusic.discovery.DiscoveryRecDetail.SpecialItem;
import com.zaltatro.android.netmusic.discovery.DiscoveryRecDetail.VideoItem;
import com.zaltatro.android.netmusic.discovery.adapter.DiscoveryNewMusicAdapter;
import com.zaltatro.android.netmusic.discovery.adapter.DiscoveryRecListItemHolder;
import com.zaltatro.android.netmusic.discovery.dailybills.DailyBillCache;
import com.zaltatro.android.netmusic.discovery.recommend.RecommendForYouFragment;
import com.zaltatro.android.netmusic.discovery.recommend.RecommendInfo;
import com.zaltatro.android.netmusic.discovery.special.master.fragment.SpecialMainFragment;
import com.zaltatro.android.netmusic.discovery.ui.DiscoverySubFragmentBase;
import com.zaltatro.android.mv.MVMainFragment;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.common.utils.EmptyUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.path.MediaPathConstants;
import com.zaltatro.viper.R;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class DiscoveryRecAdapter extends BaseAdapter {
    /**
     * Static, so every adapter instance shares these; the constructor overwrites them with values
     * converted from dp for its own context, and the latest constructed adapter wins.
     */
    private static int gridMargin = 14;
    private static int gridSpacing = 4;
    /**
     * Both of these are read from the same dimension resource in the constructor.
     */
    private static int gridItemSpacingLeft;
    private static int gridItemSpacing;

    /**
     * Glide request manager that is passed to every holder's bind call for image loading.
     */
    private com.bumptech.glide.RequestManager glideManager;
    private Context context;
    private LayoutInflater inflater;
    private DiscoverySubFragmentBase.FragmentHost fragment;
    private ItemCallback callback;
    private int screenWidth;
    /**
     * Drawable resource ids stored at construction; the bind paths shown here do not read them.
     */
    private int defaultHeadIcon;
    private int defaultItemIcon;
    private int fallbackItemIcon;

    /**
     * Maps each list position to a code packed by encodeType. Positions run from 0 without gaps,
     * so its size is the row count reported by getCount.
     */
    private SparseIntArray viewTypes = new SparseIntArray();
    /**
     * Section header models keyed by the list position of the header row.
     */
    private SparseArray<RecordSectionHeader> headers = new SparseArray<>();
    /**
     * Rows of the hot-playlist page currently shown. The map is replaced on each page change, but
     * its keys always start at nextPosition.
     */
    private SparseArray<ItemList<RecommendItem>> hotSongRows;
    //卡片列表
    private SparseArray<RecommendInfo> recommendRows;
    /**
     * The same list object passed to setData. buildItems inserts placeholder cards at its front,
     * so the caller's list is changed too, and the field is set to null once building is done.
     */
    private ArrayList<RecommendInfo> recommendCards;
    //MV列表
    private SparseArray<ItemList<VideoItem>> mvRows;
    //专题
    private SparseArray<TopicItem> topicRows;
    /**
     * A copy of albumList, which the mixed row at the top receives together with hotSongs and
     * titles.
     */
    private List<AlbumItem> topicList;
    private List<SongItem2> hotSongs;
    /**
     * Public and set to true by the constructor. It decides whether buildItems puts the
     * guess-radio placeholder card first.
     */
    public boolean guessEnabled;
    private List<String> titles;
    /**
     * Starts as an empty list, so the size checks against 12 in buildItems and the change-batch
     * listener work even when the server sent no hot playlists.
     */
    List<RecommendItem> hotPlaylists = new ArrayList<RecommendItem>();
    //自定义歌单
    private SparseArray<ItemList<SpecialItem>> playlistRows;

    int nextPosition; // 热门歌单开始位置
    int hotPlaylistPage = 0; // 热门歌单的页码
    /**
     * When true, the personalised-recommendation header gets no "more" listener. buildItems resets
     * it to false.
     */
    private boolean showRecommendMore = false;

    /**
     * Only valid between setData and the end of buildItems, which sets it to null.
     */
    private DiscoveryRecDetail discoveryData;

    /**
     * Captures the context, host and callback, reads the screen width and converts the grid
     * spacings to pixels. It ends by switching the guess-radio card on, so by default the
     * recommend section gets that extra card.
     */
    public DiscoveryRecAdapter(com.bumptech.glide.RequestManager myRequestManager,
                               Context context, DiscoverySubFragmentBase.FragmentHost fragment,
                               ItemCallback callback) {
        glideManager = myRequestManager;
        this.context = context;
        this.fragment = fragment;
        this.callback = callback;
        this.inflater = LayoutInflater.from(context);
        this.screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        defaultHeadIcon = R.drawable.kg_local_singer_default_head_img;
        defaultItemIcon = R.drawable.kg_playlist_default_item_icon;
        fallbackItemIcon = R.drawable.kg_playlist_default_item_icon;
        gridMargin = DisplayUtils.dip2px(context, 7.0F);
        gridSpacing = DisplayUtils.dip2px(context, 2.0F);
        gridItemSpacingLeft = context.getResources().getDimensionPixelSize(R.dimen.kg_discovery_rec_gird_item_spacing_left);
        gridItemSpacing = context.getResources().getDimensionPixelSize(R.dimen.kg_discovery_rec_gird_item_spacing_left);
        enableGuess();
    }

    /**
     * Replaces the inputs and rebuilds every position at once. The caller must then call
     * notifyDataSetChanged for the list to pick up the new rows.
     */
    public void setData(DiscoveryRecDetail data, ArrayList<RecommendInfo> cards,
                        boolean showRecommend) {
        discoveryData = data;
        recommendCards = cards;
        buildItems(showRecommend);
    }

    /**
     * Overload for sections that need no section index encoded in their rows.
     */
    private <T> int appendRows(int startIndex, int type, int columns,
                               SparseArray<ItemList<T>> target, List<T> data, int maxCount) {
        return appendRows(startIndex, type, 0, columns, target, data, maxCount);
    }

    /**
     * Splits data into rows of columns items, one position each, starting at startIndex, and
     * returns the first unused position. It stops after maxCount items. Example: 7 items, 3
     * columns, maxCount 6 gives rowCount 3, but the counter reaches 0 partway through the second
     * row, so only two rows of 3 are added and the method returns startIndex + 2. If maxCount is 0
     * or less, the counter never equals 0 and there is no cap. An empty list still yields one
     * empty row, because (0 - 1) / 3 + 1 is 1 in integer division.
     */
    private <T> int appendRows(int startIndex, int type, int index, int columns,
                               SparseArray<ItemList<T>> target, List<T> data, int maxCount) {
        final int maxRowCount = columns;
        if (maxRowCount <= 0) {
            return startIndex;
        }
        final int num =  data.size();
        final int rowCount = (num - 1) / maxRowCount + 1;
        int counter = maxCount;
        int nextIndex = startIndex;

        for (int r = 0; r < rowCount; r++) {
            ItemList<T> row = new ItemList<T>();
            // count holds the full column count even for a short last row, so bindRow sizes cells
            // the same as in full rows.
            row.count = maxRowCount;
            final int colCount = (r == rowCount - 1) ? (num - r * maxRowCount)
                    : maxRowCount;
            for (int c = 0; c < colCount; c++) {
                row.items.add(data.get(r * maxRowCount + c));
                counter--;
                if (counter == 0) {
                    break;
                }
            }
            target.append(nextIndex, row);
            // Each row's code has main type 2 (content row), the section's subType, and index,
            // which says which section the row belongs to.
            viewTypes.put(nextIndex, encodeType(2, type, index));
            nextIndex++;
            if (counter == 0) {
                break;
            }
        }
        return nextIndex;
    }

    /**
     * Rebuilds the position map from discoveryData in this order: the mixed row, personalised
     * recommendations, hot playlists with an optional footer, custom playlist sections, and
     * selected topics. It does nothing when no data has been set. The order matters because every
     * section starts at the position the previous one returned.
     */
    private void buildItems(boolean showRecommend) {
        if (discoveryData == null) {
            return;
        }
        // Clearing the cached views as well keeps a view built for an old position from being
        // served for a new row at that position.
        this.viewTypes.clear();
        cachedViews.clear();
        int position = 0;
        if (EmptyUtils.isNotEmpty(discoveryData.songList)) {
            hotSongs = new ArrayList<SongItem2>();
			for (SongItem2 s : discoveryData.songList) {
                hotSongs.add(s);
            }
            // At most one mixed row (subType 5) is added at position 0. The album branch below
            // adds it only when songList is empty, so songs alone, albums alone, or both still
            // give a single row.
            viewTypes.put(position, encodeTypeDefault(2, 5));
            position++;
        }
        if (EmptyUtils.isNotEmpty(discoveryData.albumList)) {
            topicList = new ArrayList<AlbumItem>();
            for (AlbumItem s : discoveryData.albumList) {
                topicList.add(s);
            }
            if (!EmptyUtils.isNotEmpty(discoveryData.songList)) {
                viewTypes.put(position, encodeTypeDefault(2, 5));
                position++;
            }

        }
        if (EmptyUtils.isNotEmpty(discoveryData.recordStoreImages)) {
            titles = new ArrayList<String>();
            for (String s : discoveryData.recordStoreImages) {
                titles.add(s);
            }
        }
        if (recommendCards == null) {
            recommendCards = new ArrayList<RecommendInfo>();
        }
        if (showRecommend) {
            // The header uses subType 2, so getView gives it the recommend "more" listener.
            headers.append(position, new RecordSectionHeader("个性化推荐", null, 0, false,
                    true, false, true, 0, 0, true));
            viewTypes.put(position, encodeTypeDefault(1, 2));
            position++;
            recommendRows = new SparseArray<RecommendInfo>();
            showRecommendMore = false;
            int max;
            if (DailyBillCache.fallbackEnabled) {
                if (DebugLog.isDebug) {
                    DebugLog.e("jdoe", "loadData isShowDailyBill");
                }
                // A placeholder card with specialId -1 and a fixed name. RecommendCard.bindData
                // matches on exactly that pair to draw the daily-song layout.
                RecommendInfo dailyBill = new RecommendInfo();
                dailyBill.specialId = -1;
                dailyBill.specialName = "每日歌曲推荐";
                recommendCards.add(0, dailyBill);
                max = 1;
            } else {
                max = 0;
            }
            // Inserted at index 0 after the daily card, so when both are enabled the order is
            // guess radio, daily songs, then the server cards.
            if (guessEnabled) {// 猜你喜欢电台
                if (DebugLog.isDebug) {
                    DebugLog.d("mroe log 增加猜你喜欢电台");
                }
                RecommendInfo guessFM = new RecommendInfo();
                guessFM.specialId = -1;
                guessFM.specialName = "猜你喜欢电台";
                recommendCards.add(0, guessFM);
                max++;
            }

            // Shows up to three server cards plus one per placeholder. Example: both placeholders
            // on gives max 2 and num 5; with 4 cards in the list after the inserts, extraNum is
            // min(5, 4) = 4 rows.
            final int num = max + 3;
            final int extraNum = Math.min(num, recommendCards.size());
            for (int i = 0; i < extraNum; i++) {
                recommendRows.append(position, recommendCards.get(i));
                viewTypes.put(position, encodeTypeDefault(2, 2));
                position++;
            }
        } else {
            // The recommend section is dropped entirely and only a tracking event is sent.
            BackgroundServiceUtil.trackTask(new EasyTraceTask(context, EasyTraceIds.RECOMMEND_HIDDEN));
        }

        //热门歌单
        if (EmptyUtils.isNotEmpty(discoveryData.recommendList)) {
            headers.append(position, new RecordSectionHeader("热门歌单", null, 0, false, true,
                    false, true, 0, 0, true));
            hotPlaylists = discoveryData.recommendList;
            // Changes recommendList in place. Some hot-playlist slots are replaced by wrappers
            // around recommendation cards, taken from index 0 of the same card list.
            hotPlaylists =
                    mixRecommendCards(hotPlaylists, recommendCards);
			viewTypes.put(position, encodeTypeDefault(1, 0));
            // The hot page rows always start right after the hot header. fillHotPlaylistPage and
            // the change-batch listener both rely on this stored position.
            nextPosition = position + 1;
            position = fillHotPlaylistPage();
            // The change-batch footer (main type 4) only appears when there are at least two full
            // pages of six.
            if (hotPlaylists.size() >= 12) {
                viewTypes.put(position, encodeTypeDefault(4, 0));
                position++;
            }
        }
        if (EmptyUtils.isNotEmpty(discoveryData.customSpecialList)) {
            final int size = discoveryData.customSpecialList.size();
            playlistRows = new SparseArray<ItemList<SpecialItem>>();
            for (int i = 0; i < size; i++) {
                CustomSpecial mSpecial = discoveryData.customSpecialList.get(i);
                String title = TextUtils.isEmpty(mSpecial.title) ? "" : mSpecial.title;
                // The first custom header gets different padding when the change-batch footer sits
                // directly above it.
                if (i == 0 && hotPlaylists.size() >= 12) {
                    headers.append(position, new RecordSectionHeader(title, null, 0, true, true,
                            false, true, 0, DeviceUtils.dpToPx(context, 15.0F),
                            DeviceUtils.dpToPx(context, 18.0F)));
                } else {
                    headers.append(position, new RecordSectionHeader(title, null, 0, true, true,
                            true, true, 0, DeviceUtils.dpToPx(context, 13.0F)));
                }
                // The section index i is packed into the header code and into the rows below it.
                // bindRowItem turns it into the path label suffix (i + 1).
                viewTypes.put(position, encodeType(1, 1, i));
                position++;
                if (EmptyUtils.isNotEmpty(mSpecial.specials)) {
                    // Three columns with a cap of 3 means each custom section shows only one row,
                    // whatever the length of its specials list.
                    position = appendRows(position, 1, i, 3, playlistRows, mSpecial.specials, 3);
                }
            }
        }

        EmptyUtils.isNotEmpty(discoveryData.videoList);
        //精选专题
        if (EmptyUtils.isNotEmpty(discoveryData.topicList)) {
            headers.append(position, new RecordSectionHeader(context.getResources().getString(R.string.kg_discovery_rec_topic), null, 0, false, true,
                    false, true,
                    DeviceUtils.dpToPx(context, 12.0F)));
            viewTypes.put(position, encodeTypeDefault(1, 4));
            position++;
            topicRows = new SparseArray<TopicItem>();
            // Each topic takes its own full-width row, and its index i is passed on to TopicCard
            // for its path label.
            for (int i = 0; i < discoveryData.topicList.size(); i++) {
                topicRows.append(position, discoveryData.topicList.get(i));
                viewTypes.put(position, encodeType(2, 4, i));
                position++;
            }
        }
        // Both inputs are dropped after building, so rebuilding needs a new setData call.
        discoveryData = null;
        recommendCards = null;
    }

    /**
     * Replaces the items at slots 2, 3 and 4 of every group of six with new RecommendItems that
     * wrap the next card. Example: 12 hot items and 4 cards fill slots 2, 3 and 4 with cards 0 to
     * 2 and slot 8 with card 3, then stop because the cards run out. A null hot item is skipped
     * without using up a card. A null card ends the mixing. Either input being null or empty
     * returns hotList unchanged.
     */
    private List<RecommendItem> mixRecommendCards(List<RecommendItem> hotList,
                                                  ArrayList<RecommendInfo> cards) {
        if (hotList == null || cards == null) {
            return hotList;
        }
        final int hotSize = hotList.size();
        final int cardSize = cards.size();
        if (hotSize == 0 || cardSize == 0) {
            return hotList;
        }

        int cardIndex = 0;
        for (int i = 0; i < hotSize; i++) {
            if (cardIndex >= cardSize) {
                break;
            }
            RecommendInfo cardInfo = cards.get(cardIndex);
            if (cardInfo == null) {
                break;
            }
            RecommendItem pItem = hotList.get(i);
            if (pItem == null) {
                continue;
            }
            // With three columns these slots are the last cell of a page's first row and the first
            // two cells of its second row.
            int mod = i % 6;
            if (mod == 2 || mod == 3 || mod == 4) {
                RecommendItem item = new RecommendItem();
                item.recommendInfo = cards.get(cardIndex);
                hotList.set(i, item);
                cardIndex++;
            }
        }
        return hotList;
    }

    /**
     * Builds the rows for page hotPlaylistPage, at most six items as two rows of three, starting
     * at nextPosition, and returns the position after them. A page that would be past the last
     * full page is reset to page 0. Example: 14 items gives pageNumber 2. Asking for page 2 resets
     * to 0, max is clamped to 14, and the cap of 6 in appendRows still shows only items 0 to 5.
     * With 5 items, page 0 gives one row of 3 and one row of 2.
     */
    private int fillHotPlaylistPage() {
        int pageNumber = hotPlaylists.size() / 6;
        int max = (hotPlaylistPage + 1) * 6;
        if ((hotPlaylistPage + 1) > pageNumber) {
            hotPlaylistPage = 0;
            if (max > hotPlaylists.size()) {
                max = hotPlaylists.size();
            }
        }
        int min = hotPlaylistPage * 6;
        List<RecommendItem> hotList = hotPlaylists.subList(min, max);
        hotSongRows = new SparseArray<ItemList<RecommendItem>>();
        // The cap of 6 keeps the number of rows the same across pages, so the positions reserved
        // in buildItems stay correct.
        return appendRows(nextPosition, 0, 3, hotSongRows, hotList, 6);
    }

    private int encodeTypeDefault(int mainType, int subType) {
        return encodeType(mainType, subType, 0);
    }

    // Packs the row kind as index * 100 + subType * 10 + mainType.
    private int encodeType(int mainType, int subType, int index) {
        return index * 100 + subType * 10 + mainType;
    }

    /**
     * Example: encodeType(1, 1, 2) is 211, which decodes to type 1, subType 1 and index 2.
     * mainType and subType must each fit in one digit.
     */
    private int decodeType(int value) {
        return value % 10;
    }

    private int decodeSubType(int value) {
        return value % 100 / 10;
    }

    private int decodeIndex(int value) {
        return value / 100;
    }

    /**
     * Views keyed by list position and held weakly, so the list can still drop them. getView
     * returns them again for their own position instead of using the list's convertView.
     */
    private SparseArray<WeakReference<View>> cachedViews =
            new SparseArray<WeakReference<View>>();

    @Override
    public View getView(final int position, View convertView,
                        ViewGroup parent) {
        WeakReference<View> cachedViewRef = cachedViews.get(position);
        View cachedView = null;
        if (cachedViewRef != null) {
            cachedView = cachedViews.get(position).get();
            // If the list offers a different view, the cached one may be in the list's scrap heap,
            // where it could be handed to another position. The block below reaches into
            // AbsListView's hidden RecycleBin by reflection to take it out.
            if (convertView != cachedView) {
                try {
                    Field declaredField = AbsListView.LayoutParams.class
                            .getDeclaredField("scrappedFromPosition");
                    declaredField.setAccessible(true);
                    int scrappedFromPosition = declaredField.getInt(cachedView
                            .getLayoutParams());
                    View last = null;

                    // Each pass pulls one scrap view for the cached view's old position. The loop
                    // stops when the scrap is empty or when the pulled view is the cached one,
                    // which stays removed. Any other view is put back. last remembers the first
                    // view put back, so the loop also stops when that view comes round again, and
                    // it runs at most 10 passes.
                    for (int i = 0; i < 10; i++) {
                        Field mRecyclerField = AbsListView.class
                                .getDeclaredField("mRecycler");
                        mRecyclerField.setAccessible(true);
                        Object mRecyclerObj = mRecyclerField.get(parent);
                        Method getScrapView = mRecyclerObj.getClass()
                                .getDeclaredMethod("getScrapView", int.class);
                        getScrapView.setAccessible(true);
                        View getScrapView2 = (View) getScrapView.invoke(
                                mRecyclerObj, scrappedFromPosition);
                        if (getScrapView2 == null) {
                            break;
                        }
                        if (getScrapView2 == cachedView) {
                            break;
                        }
                        Method addScrapView = mRecyclerObj.getClass()
                                .getDeclaredMethod("addScrapView", View.class,
                                        int.class);
                        addScrapView.setAccessible(true);
                        addScrapView.invoke(mRecyclerObj, getScrapView2, scrappedFromPosition);
                        if (last == getScrapView2) {
                            break;
                        }
                        if (last == null) {
                            last = getScrapView2;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
		int t = viewTypes.get(position);
        int type = decodeType(t);
        int subType = decodeSubType(t);
        int index = decodeIndex(t);
        View.OnClickListener moreListener = null;
        // Type 1 is a section header. The subType only chooses which "more" listener it gets.
        if (type==1) {
            RecordSectionHeader header = headers.get(position);
            switch (subType) {
                case 0: // 热门歌单
                    moreListener = this.playlistMoreListener;
                    break;
                case 4: // 专题
                    moreListener = this.topicMoreListener;
                    break;
                case 2:
                    if (showRecommendMore) {
                        moreListener = null;
                    } else {
                        moreListener = this.recommendMoreListener;
                    }
                    break;
                case 3:
                    moreListener = this.mvMoreListener;
                    break;
                default:
                    break;
            }
            View view = bindSectionHeader(cachedView, header, moreListener);
            cacheView(position, view);
            return view;
        } else if (type == 4) {
            return bindMoreRow(cachedView, changeBatchListener);
        }
        View view = null;
        switch (subType) {
            case 0:
                // A missing key in a row map returns null. bindRow then returns an empty
                // container.
                view = bindRow(cachedView, hotSongRows.get(position), subType, index);
                break;
            case 1:
                view = bindRow(cachedView, playlistRows.get(position), subType, index);
                break;
            case 2:
                view = bindRecommend(recommendRows.get(position), cachedView);
                break;
            case 3:
                view = bindRow(cachedView, mvRows.get(position), subType, index);
                break;
            case 4:
                view = bindTopic(topicRows.get(position), cachedView, index);
                break;
            case 5:
                view = bindMixedRow(hotSongs, topicList, titles, cachedView);
                break;
            default:
                break;
        }

        // Hot-playlist rows are never cached, so after a page change each of them is rebuilt from
        // the new hotSongRows.
        if (subType != 0) {
            cacheView(position, view);
        }
        return view;
    }

    /**
     * Stores the view only when no live reference exists, so the first view cached for a position
     * stays until it is collected or the cache is cleared.
     */
    private void cacheView(int position, View view) {
        if (cachedViews.get(position) == null
                || cachedViews.get(position).get() == null) {
            cachedViews.append(position, new WeakReference<View>(view));
        }
    }

    /**
     * Inflates a header holder when nothing is cached, otherwise takes the holder from the view's
     * tag. The more listener passed in is not used here.
     */
    private View bindSectionHeader(View convertView, RecordSectionHeader header,
                                   View.OnClickListener l) {
        View view;
        HeaderHolder holder;
        if (convertView == null) {
            holder = new HeaderHolder(inflater);
            view = holder.getView();
        } else {
            holder = (HeaderHolder) convertView.getTag();
            view = convertView;
        }
        holder.bindHeader(glideManager, header);
        return view;
    }

    /**
     * The footer listener is only attached when the holder is first created, and the label is set
     * again on every bind.
     */
    private View bindMoreRow(View convertView, View.OnClickListener listener) {
        View view;
        FooterHolder holder;
        if (convertView == null) {
            holder = new FooterHolder(inflater, listener);
            view = holder.getView();
        } else {
            holder = (FooterHolder) convertView.getTag();
            view = convertView;
        }
        holder.setFooterText("换一批");
        return view;
    }

    private ViewGroup bindHotPlaylist(RecommendItem item, View convertView) {
        HotPlaylistCard holder;
        if (convertView == null) {
            holder = new HotPlaylistCard(inflater, callback);
        } else {
            holder = (HotPlaylistCard) convertView.getTag();
        }
        holder.bind(context, glideManager, item);
        return holder.getView();
    }

    private ViewGroup bindPlaylist(SpecialItem mItem, View convertView, String custom) {
        PlaylistCard holder;
        if (convertView == null) {
            holder = new PlaylistCard(custom, inflater, callback);
        } else {
            holder = (PlaylistCard) convertView.getTag();
        }
        holder.bind(context, glideManager, mItem);
        return holder.getView();
    }

    /**
     * The raw lists go straight to DiscoveryNewMusicAdapter, which draws the whole mixed row. The
     * adapter itself is kept as the root view's tag for reuse.
     */
    private View bindMixedRow(List list, List topics, List titles, View convertView) {
        DiscoveryNewMusicAdapter adapter;
        View view;
        if (convertView == null) {
            adapter = new DiscoveryNewMusicAdapter(context, glideManager, inflater, fragment);
            view = adapter.getRootView();
            view.setTag(adapter);
        } else {
            adapter = (DiscoveryNewMusicAdapter) convertView.getTag();
            view = convertView;
        }
        adapter.bind(context, glideManager, list, topics, titles);
        return view;
    }

    private View bindRecommend(RecommendInfo mRecommendInfo, View convertView) {
        RecommendCard holder;
        View view;
        if (convertView == null) {
            holder = new RecommendCard(inflater, callback);
            view = holder.getView();
        } else {
            holder = (RecommendCard) convertView.getTag();
            view = convertView;
        }
        holder.bind(context, glideManager, mRecommendInfo);
        return view;
    }

    private ViewGroup bindMv(VideoItem item, View convertView) {
        MvCard holder;
        if (convertView == null) {
            holder = new MvCard(inflater, callback);
        } else {
            holder = (MvCard) convertView.getTag();
        }
        holder.bind(context, glideManager, item);
        return holder.getView();
    }

    private View bindTopic(TopicItem mTopicItem, View convertView, int mIndex) {
        TopicCard holder;
        View view;
        // A new holder gets its path label from mIndex in its constructor.
        if (convertView == null) {
            holder = new TopicCard(inflater, callback, mIndex);
            view = holder.getView();
        } else {
            // A reused holder may have been built for another topic index, so its path label is
            // rebuilt from mIndex.
            holder = (TopicCard) convertView.getTag();
            String title = MediaPathConstants.newPathBuilder().
                    addSegment("精选专题").
                    addSegment("专题" + (mIndex + 1)).
                    toString();
            holder.setTitle(title);
            view = convertView;
        }
        holder.bind(context, glideManager, mTopicItem);
        return view;
    }

    /**
     * Lays out one row of equal-width cells in a horizontal LinearLayout. A new container gets
     * cell views inflated and added with computed widths. A recycled one rebinds its existing
     * children by child index and keeps their layout.
     */
    private <T> View bindRow(View convertView, ItemList<T> data, int subType, int index) {
        boolean recycle;
        HorizontalRowHolder holder;
        if (convertView == null) {
            holder = new HorizontalRowHolder(new LinearLayout(context));
            recycle = false;
        } else {
            holder = (HorizontalRowHolder) convertView.getTag();
            recycle = true;
        }
        if (data == null || data.items == null) {
            // With null data the container is returned without any children being bound.
            return holder.container;
        }
        final int colCount = data.items.size();
        final int gridNumColumns = data.count;
        List<ViewGroup> itemViewList = new ArrayList<ViewGroup>();
        for (int i = 0; i < colCount; i++) {
            ViewGroup item = bindRowItem(data.items.get(i),
                    holder.container.getChildAt(i), holder.container, subType, index);
            itemViewList.add(item);
        }
        if (recycle) {
            return holder.container;
        }
        // Only runs for a new container, which has no children yet, so the list built above is
        // what gets added.
        holder.container.removeAllViews();

        if (gridNumColumns == 3) {
            // Adds 1 to 3 pixels so that the width left after the gaps divides evenly by 3.
            // Example: 1080 px and a 4 px gap give 1080 - 8 = 1072, and 1072 % 3 = 1, so
            // screenWidth becomes 1082. Each cell is then (1082 - 8) / 3 = 358 px. The change
            // stays in the screenWidth field.
            this.screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            this.screenWidth = this.screenWidth + gridNumColumns
                    - ((this.screenWidth - ((gridNumColumns - 1) * gridSpacing))
                    % gridNumColumns);
        }
        for (int i = 0; i < colCount; i++) {
            // The width and the gaps both use the full column count, so a short last row keeps the
            // grid cell width.
            final int width = (this.screenWidth - ((gridNumColumns - 1) * gridSpacing))
                    / gridNumColumns;
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            // Only the gaps between cells get a left margin; the first cell starts flush.
            lp.leftMargin = (i == 0) ? 0 : gridSpacing;
            lp.topMargin = gridMargin * 2;
            lp.bottomMargin = gridMargin;
            itemViewList.get(i).setFocusable(true);
            itemViewList.get(i).setClickable(true);
            // The whole card takes focus and clicks instead of its child views.
            itemViewList.get(i).setDescendantFocusability(
                    ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            holder.container.addView(itemViewList.get(i), lp);
        }
        return holder.container;
    }

    /**
     * Chooses the card type from subType and binds the item into itemView, or inflates a new card
     * when itemView is null. Subtypes with no card here return null.
     */
    private <T> ViewGroup bindRowItem(T item, View itemView,
                                      View container, int subType, int index) {
        ViewGroup group = null;
        switch (subType) {
            case 0:
                group = bindHotPlaylist((RecommendItem) item, itemView);
                break;
            case 1:
                group = bindPlaylist((SpecialItem) item, itemView, "自定义歌单" + (index + 1));
                break;
            case 3:
                group = bindMv((VideoItem) item, itemView);
                break;
        }
        return group;
    }

    /**
     * Card for one personalised recommendation row. Its path label is fixed at construction.
     */
    public class RecommendCard extends DiscoveryRecListItemHolder<RecommendInfo> {
        public RecommendCard(LayoutInflater inflater, ItemCallback callback) {
            super("个性化推荐", inflater, callback);
        }

        @Override
        protected ItemBean getItemData(RecommendInfo data) {
            return ItemBean.fromRecommend(data);
        }

        @Override
        protected void bindData(Context context, com.bumptech.glide.RequestManager rm, RecommendInfo data) {
            String songname = data.songName;
            String playName = data.playlistName;
            int source = data.source;
            String subtext;
            Boolean dailybiil = false;

            View mengView = findView(R.id.list_item_image_meng);
            mengView.setVisibility(View.VISIBLE);

            if (source == 1) {
                if (!TextUtils.isEmpty(songname)) {
                    subtext = "根据喜欢的《" + songname;
                } else {
                    subtext = "";
                }
            } else if (source == 4) {
                if (!TextUtils.isEmpty(songname)) {
                    subtext = "根据收藏的《" + songname;
                } else {
                    subtext = "";
                }
            } else if (source == 2) {
                if (!TextUtils.isEmpty(playName)) {
                    subtext = "根据收藏的歌单《" + playName;
                } else {
                    subtext = "";
                }
            } else if (source == 3) {
                if (!TextUtils.isEmpty(songname)) {
                    subtext = "根据下载的《" + songname;
                } else {
                    subtext = "";
                }
            } else {
                subtext = "根据热门歌单推荐";
                dailybiil = true;
            }
            if (dailybiil || TextUtils.isEmpty(subtext)) {
                subText.setText(subtext);
            } else {
                subText.setText(subtext + "》推荐");
            }
            subText.setVisibility(View.VISIBLE);
            // A placeholder card must have a non-null specialName, because equals is called on it.
            if (data.specialId == -1 && data.specialName.equals("每日歌曲推荐")) {
                View recDayImg = findView(R.id.rec_playlist_img);
                recDayImg.setVisibility(View.VISIBLE);
                coverImage.setVisibility(View.GONE);
                subText.setText("根据你的口味，每天为你推荐");
                playIcon.setVisibility(View.INVISIBLE);
                mengView.setVisibility(View.GONE);
                View arrowVew = findView(R.id.icon_arrow);
                arrowVew.setVisibility(View.GONE);
            }
            if (data.specialId == -1 && data.specialName.equals("猜你喜欢电台")) {
                View recGuessView = findView(R.id.rec_guess_img);
                recGuessView.setVisibility(View.VISIBLE);
                coverImage.setVisibility(View.GONE);
                mengView.setVisibility(View.GONE);
                subText.setText("听得越多 猜得越准");
                playIcon.setVisibility(View.INVISIBLE);
                View arrowVew = findView(R.id.icon_arrow);
                arrowVew.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Card for one selected topic. Its path label includes the topic's position (index + 1).
     */
    public class TopicCard extends DiscoveryRecListItemHolder<TopicItem> {
        public TopicCard(LayoutInflater inflater, ItemCallback callback, int index) {
            super(MediaPathConstants.newPathBuilder().addSegment("精选专题").addSegment("专题" + (index + 1)).toString(),
                    inflater, callback);
            setImageSize(400);
            setPlayIconVisible(false);
        }

        @Override
        protected ItemBean getItemData(TopicItem data) {
            return ItemBean.fromSelectedTopic(data);
        }

        /**
         * Replaces the inherited path label that is used for this card.
         */
        public void setTitle(String title) {
            path = (title);
        }
    }

    /**
     * MV card with a 16:9 cover and no play button.
     */
    public class MvCard extends GridItemHolder<VideoItem> {
        public MvCard(LayoutInflater inflater, ItemCallback callback) {
            super("MV歌单", inflater, callback);
            setImageSize(330);
            setDefaultImage(R.drawable.kg_ic_rec_vlist_default);
        }

        @Override
        protected ItemData toItemData(VideoItem data) {
            return ItemData.fromTimedItem(data);
        }

        @Override
        protected void bindData(Context context, com.bumptech.glide.RequestManager rm, VideoItem data) {
            coverImage.setAspectRatio(16f, 9f);
            playButton.setVisibility(View.GONE);
        }
    }

    /**
     * Card for one custom playlist. subTitle is the path label that bindRowItem built from the
     * section index.
     */
    public class PlaylistCard extends GridItemHolder<SpecialItem> {
        public PlaylistCard(String subTitle, LayoutInflater inflater, ItemCallback callback) {
            super(subTitle, inflater, callback);
        }

        @Override
        protected ItemData toItemData(SpecialItem data) {
            return ItemData.fromGroup(data);
        }
    }

    /**
     * Card for one hot-playlist slot. The items include the card wrappers created by
     * mixRecommendCards.
     */
    public class HotPlaylistCard extends GridItemHolder<RecommendItem> {
        public HotPlaylistCard(LayoutInflater inflater, ItemCallback callback) {
            super("热门歌单", inflater, callback);
        }

        @Override
        protected ItemData toItemData(RecommendItem data) {
            return ItemData.fromDetail(data);
        }

        @Override
        protected void bindData(Context context, com.bumptech.glide.RequestManager rm, RecommendItem data) {

            if (data.fm != null && EmptyUtils.isNotEmpty(data.title)) {
                SpannableStringBuilder builder = new SpannableStringBuilder(" ");
                builder.setSpan(new ImageSpan(
                                DiscoveryRecAdapter.this.context, R.drawable.kg_ic_discovery_rec_fm_flag,
                                ImageSpan.ALIGN_BASELINE),
                        0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.append(" ");
                builder.append(data.title);
                setText(nameView, builder);
            }
            if (data.special != null && data.special.playCount < 0L) {
                playCountView.setVisibility(View.GONE);
                maskView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Drops the host and callback and empties the view cache. After this the "more" listeners
     * would dereference a null fragment, so they must not fire once release has run.
     */
    public void release() {
        if (fragment != null) {
            fragment = null;
        }
        if (callback != null) {
            callback = null;
        }
        cachedViews.clear();
    }

    @Override
    public int getCount() {
        return viewTypes.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the packed type code for the position, boxed, not a data item.
        return viewTypes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Moves to the next hot page, wrapping to 0 when page * 6 reaches the item count. Example:
     * with 14 items, page 1 moves to page 2 (12 < 14). fillHotPlaylistPage then resets it to 0
     * because there are only two full pages, so the partial page is never shown. The rows are
     * rebuilt at the same positions, so only a redraw is needed.
     */
    private View.OnClickListener changeBatchListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            BackgroundServiceUtil.trackTask(new EasyTraceTask(context, EasyTraceIds.CLICK_CHANGE_BATCH));
            hotPlaylistPage++;
            if (hotPlaylistPage * 6 >= hotPlaylists.size()) {
                hotPlaylistPage = 0;
            }
            fillHotPlaylistPage();
            notifyDataSetChanged();
        }
    };

    private View.OnClickListener recommendMoreListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            BackgroundServiceUtil
                    .trackTask(new EasyTraceTask(context, EasyTraceIds.CLICK_RECOMMEND_MORE));
            // Writes a path label into the host fragment's arguments before opening the next
            // screen. The host must have a non-null arguments bundle.
            fragment
                    .getFragment()
                    .getArguments()
                    .putString("key_custom_identifier",
                            "推荐/个性化推荐/更多");
            Bundle bundle = new Bundle();
            fragment.startFragment(RecommendForYouFragment.class, bundle);
        }
    };
    private View.OnClickListener mvMoreListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            BackgroundServiceUtil.trackTask(new EasyTraceTask(context,
                    EasyTraceIds.CLICK_MV_MORE));
            fragment.getFragment().getArguments()
                    .putString("key_custom_identifier", "推荐/MV歌单/更多");
            Bundle b = new Bundle();
            // The MV screen is opened with an entry key of 1.
            b.putInt("mv_page_entry_key", 1);
            fragment.startFragment(MVMainFragment.class, b);
        }
    };
    private View.OnClickListener topicMoreListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            BackgroundServiceUtil.trackTask(new EasyTraceTask(context,
                    EasyTraceIds.CLICK_TOPIC_MORE));
            fragment.getFragment().getArguments()
                    .putString("key_custom_identifier", "推荐/精选专题/更多");
            fragment.startFragment(SelectedTopicsFragment.class, null);
        }
    };
    private View.OnClickListener playlistMoreListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            BackgroundServiceUtil.trackTask(new EasyTraceTask(context,
                    EasyTraceIds.CLICK_HOT_PLAYLIST_MORE));
            fragment.getFragment().getArguments()
                    .putString("key_custom_identifier", "推荐/热门歌单/更多");
            fragment.startFragment(SpecialMainFragment.class, null);
        }
    };
    /**
     * Receives clicks and secondary actions from the cards, together with the card's path label.
     */
    public interface ItemCallback {
        <Bean> void onItemClick(String path, View itemView, Bean item);

        <Bean> void onItemAction(String path, View itemView, Bean item);
    }

    /**
     * Only switches the guess-radio card on. It takes effect on the next setData.
     */
    public void enableGuess() {
        guessEnabled = true;
    }
}
