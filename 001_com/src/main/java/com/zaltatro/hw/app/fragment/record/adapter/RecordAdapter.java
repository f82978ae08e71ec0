/*
 * Feeds a list view for the record tab by flattening one RecordTabContent into a run of rows, each
 * known only by an encoded integer type. setData stores the content, and buildItems gives
 * positions in a fixed order: recommend banner, other-tag banner, latest albums, hot albums,
 * listened albums, then second tags. Along the way it fills the per-section data fields and the
 * header map. getView decodes the type at a position and passes the row to a bind method, which
 * either reuses the recycled view's holder or builds a new one. The holder fields point at the
 * holder bound most recently, and setListenedAlbums, updateSecondTags and release act on those.
 */
package com.zaltatro.hw.app.fragment.record.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bumptech.glide.RequestManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.discovery.adapter.card.RecordSectionHeader;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.common.utils.EmptyUtils;
import com.zaltatro.hw.app.fragment.record.dao.RecordTabContent;
import com.zaltatro.hw.app.fragment.record.dao.ViperRecordTabConfigEntity;
import com.zaltatro.hw.biz.album.HifiSingerInfo;
import com.zaltatro.hw.biz.repo.entity.HifiAlbum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecordAdapter extends BaseAdapter {

    public interface RecordClickListener {

        <Bean> void onRecordClick(String sourceTag, View moreBtn, Bean albumData, String title);
        
        <Bean> void onRecordClickExtra(String sourceTag, View moreBtn, Bean albumData, String title, String keyword);

        <Bean> void onRecordMoreClick(String sourceTag, View moreBtn, Bean albumData, String title,String from);
        
        <Bean> void onRecordSingerClick(String sourceTag, View moreBtn, Bean albumData, String title, String singer);
    }

    // --- 数据 ---
    private SparseIntArray itemTypes = new SparseIntArray();  //位置-类型 map
    /**
     * When true, the banner, second-tag, listened and album-group binders build a new holder on
     * every bind instead of reusing the recycled view.
     */
    private boolean compactMode = false;

    private DelegateFragment fragment;
    private Context context;
    private LayoutInflater inflater;
    private RequestManager glide;
    private RecordClickListener clickCallback;

    /**
     * Filled by buildItems for each section title position, keyed by the same positions as
     * itemTypes.
     */
    private SparseArray<RecordSectionHeader> groupItems = new SparseArray<>(); //位置-分组 mapping
    private List<HifiSingerInfo> bannerItems = new ArrayList<>(); //Banner数据列表
    private List<HifiSingerInfo> otherBannerItems = new ArrayList<>(); //其他标签Banner数据
    private List<HifiAlbum> listenedAlbums = new ArrayList<>();
    private List<ViperRecordTabConfigEntity.RecordSecondTag> secondTags = new ArrayList<>();
    private RecordTabContent pendingData; //setData后暂存,build完清空
    public RecordRecommBanner bannerHolder;
    private NewLibHolder albumGroupHolder;
    private RecordNewLibHolder newLibHolder;
    public RecordOtherTabBanner otherBannerHolder;
    private RecordSecondTagPage secondTagHolder;

    //屏幕宽度
    private int screenWidth;
    private int itemPadding;
    /**
     * Static, so every adapter instance shares these; setCompactMode replaces the defaults with
     * pixel values converted from dp.
     */
    private static int sMarginSmall = 4;
    private static int sMarginLarge = 8;
    /**
     * Row number mapped to a sublist of at most two albums, as produced by groupAlbums.
     */
    private Map<Integer, List<HifiAlbum>> latestAlbumGroups = new HashMap<>();
    private Map<Integer, List<HifiAlbum>> hotAlbumGroups = new HashMap<>();

    public RecordAdapter(DelegateFragment fragment, RequestManager glide, RecordClickListener callback) {
        this.glide = glide;
        this.context = fragment.getContext();
        this.fragment = fragment;
        this.clickCallback = callback;
        inflater = LayoutInflater.from(context);
        // Called here so screen width, padding and margins are set before any row is bound.
        setCompactMode(false);
    }

    /**
     * 设置模式
     */
    public void setCompactMode(boolean compact) {
        this.compactMode = compact;
        // These sizes are computed the same way in either mode; the flag only changes holder reuse
        // in the bind methods.
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        itemPadding = DisplayUtils.dip2px(context, 16.0f);
        sMarginSmall = DisplayUtils.dip2px(context, 4.0f);
        sMarginLarge = DisplayUtils.dip2px(context, 12.0f);
    }

    public void setData(RecordTabContent data) {
        this.pendingData = data;
        // Rows are rebuilt at once, but setData does not call notifyDataSetChanged itself.
        buildItems();
    }

    @Override
    public View getView(final int position, final View convertView, ViewGroup parent) {
        View viewResult = null;
        RecordSectionHeader header;
        // Decodes the combined type; for example, 230 gives main type 2, section 3 and sub type 0.
        int type = itemTypes.get(position);
        int mainType = getMainType(type);
        int section = getSection(type);
        int subType = getSubType(type);

        // For a title row, the section picks the click handler: 1 for latest, 2 for hot, 3 for
        // listened. Any other section binds with a null listener.
        if (mainType == 0) {   //分组标题
            header = groupItems.get(position);
            final int seriesType = section;
            View.OnClickListener listener = null;
            switch (seriesType) {
                case 1:
                    listener = latestClickListener;
                    break;
                case 2:
                    listener = hotClickListener;
                    break;
                case 3:
                    listener = guessLikeClickListener;
                    break;
            }
            viewResult = bindAlbumRow(convertView, header, seriesType, listener);
        } else if (mainType == 1) {  //Banner图
            String sourceTag = "推荐banner";
            viewResult = bindBanner(convertView, sourceTag);
        } else if (mainType == 2) { //专辑列表
            final int seriesType = section;
            // Latest and hot rows show two-per-row album groups, while the listened row gets the
            // flat list.
            if (seriesType == 1) {
                viewResult = bindAlbumGroups(latestAlbumGroups, convertView, "最新专辑");
            } else if (seriesType == 2) {
                viewResult = bindAlbumGroups(hotAlbumGroups, convertView, "热门专辑");
            } else if (seriesType == 3) {
                viewResult = bindNewLib(listenedAlbums, convertView, "大家都在听");
            }
        } else if (mainType == 3) {  //其他标签Banner图
            String sourceTag = "其他标签banner";
            viewResult = bindOtherBanner(convertView, sourceTag);
        } else if (mainType == 4) { //二级标签列表
            String sourceTag = "探索-二级标签";
            viewResult = bindSecondTags(convertView, sourceTag);
        }

        // Null when the main type matches none of the branches.
        return viewResult;
    }

    /**
     * 通过原始数据,建立各分组的数据列表
     */
    private void buildItems() {
        // Without pending content the current rows are kept, so a second build without a new
        // setData changes nothing.
        if (pendingData == null) {
            return;
        }
        itemTypes.clear();
        int index = 0;
        RecordSectionHeader header;

        //Banner区
        if (EmptyUtils.isNotEmpty(pendingData.getItemList())) {
            bannerItems = pendingData.getItemList();
            itemTypes.put(index++, buildItemType(1, 1));
        }

        //其他标签Banner区
        if (EmptyUtils.isNotEmpty(pendingData.getExtraItemList())) {
            otherBannerItems = pendingData.getExtraItemList();
            itemTypes.put(index++, buildItemType(3, 1));
        }

        //最新专辑
        if (EmptyUtils.isNotEmpty(pendingData.getAlbumList())) {
            // Album sections take two consecutive positions, the title row and then the album row,
            // both tagged with the same section number.
            header = new RecordSectionHeader("最新专辑",
                    null, 0, false, true, false, true, 0, 0, true);
            groupItems.append(index, header);
            itemTypes.put(index++, buildItemType(0, 1));
            latestAlbumGroups = groupAlbums(pendingData.getAlbumList());
            itemTypes.put(index++, buildItemType(2, 1));
        }

        //热门专辑
        if (EmptyUtils.isNotEmpty(pendingData.getSecondAlbumList())) {
            header = new RecordSectionHeader("热门专辑",
                    null, 0, false, true, false, true, 0, 0, true);
            groupItems.append(index, header);
            itemTypes.put(index++, buildItemType(0, 2));
            hotAlbumGroups = groupAlbums(pendingData.getSecondAlbumList());
            itemTypes.put(index++, buildItemType(2, 2));
        }

        //大家都在听
        if (EmptyUtils.isNotEmpty(pendingData.getThirdAlbumList())) {
            header = new RecordSectionHeader("大家都在听",
                    null, 0, false, true, false, true, 0, 0, true, true);
            groupItems.append(index, header);
            itemTypes.put(index++, buildItemType(0, 3));
            listenedAlbums = pendingData.getThirdAlbumList();
            itemTypes.put(index++, buildItemType(2, 3));
        }

        //二级标签
        if (EmptyUtils.isNotEmpty(pendingData.getSecondTagList())) {
            secondTags = pendingData.getSecondTagList();
            itemTypes.put(index++, buildItemType(4, 4));
        }

        // Cleared after building, so the adapter keeps only the extracted lists.
        pendingData = null;
    }


    /**
     * 按每组两张专辑分组, key为行号
     */
    private Map<Integer, List<HifiAlbum>> groupAlbums(List<HifiAlbum> albums) {
        int size = albums.size();
        Map<Integer, List<HifiAlbum>> map = new HashMap<>();
        int page = 2;
        int row = 0;
        int next;
        for (int i = 0; i < albums.size(); i = next) {
            // Shrinks the step only for the final partial group, so subList never runs past the
            // end.
            if (i + page > size) {
                page = size - i;
            }
            next = i + page;
            List<HifiAlbum> items = albums.subList(i, next);
            map.put(row, items);
            row++;
        }

        return map;
    }

    /**
     * Reassigned by every bindAlbumRow call, so it holds the holder of whichever title row was
     * bound last.
     */
    RecordRecommHeader albumRowHolder = null;
    /**
     * Reports a title click with only the source tag and the clicked view; the bean, title and
     * last argument are null.
     */
    private View.OnClickListener latestClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            clickCallback.onRecordSingerClick("最新专辑", v, null, null, null);
        }
    };

    private View.OnClickListener hotClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            clickCallback.onRecordSingerClick("热门专辑", v, null, null, null);
        }
    };

    /**
     * Blocks repeat listened-title clicks until setListenedAlbums reports that new data arrived.
     */
    private boolean guessLikeClicked = false;
    private View.OnClickListener guessLikeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // On the first click, starts the refresh animation on the last bound title holder and
            // asks the callback for more; later clicks do nothing until the flag is reset.
            if (!guessLikeClicked) {
                DebugLog.log("mGuessLikeRecordClickListener");
                if (albumRowHolder != null) {
                    albumRowHolder.startRefreshAnimation();
                }

                clickCallback.onRecordSingerClick("大家都在听", v, null, null, null);
            }

            guessLikeClicked = true;
        }
    };

    /**
     * 推荐页(大家都在听) 更新数据
     */
    public void setListenedAlbums(List<HifiAlbum> albums) {

        // The click lock is cleared and the animation stopped even when the result is null or
        // empty; in that case the previous list is kept.
        guessLikeClicked = false;

        if (albumRowHolder != null) {
            albumRowHolder.stopRefreshAnimation();
        }

        if (albums == null || albums.size() == 0) {
            return;
        }
        // Only the field changes; the listened row shows the new list the next time it is bound.
        listenedAlbums = albums;
    }

    /* *
     * 建立组合type 规则如下
     *
     * 主类型
     *      0  分组标题
     *      1  推荐banner
     *      2  专辑列表
     *      3  其他标签banner
     *      4  二级标签
     */
    private int buildItemType(int mainType, int secondType) {
        // The sub type defaults to 0, so buildItemType(4, 4) yields 440.
        return buildItemType(mainType, secondType, 0);
    }

    /* *
     * 组合type = 主类型 * 100 + 分组 * 10 + 子类型
     */
    private int buildItemType(int mainType, int subSection, int subContentType) {
        // Section and sub type must stay within 0 to 9, or the decoders mix digits:
        // buildItemType(0, 12, 0) is 120, which reads back as main type 1 and section 2.
        return mainType * 100 + subSection * 10 + subContentType;
    }

    public int getSubType(int combineType) {
        return combineType % 10;
    }

    public int getSection(int combineType) {
        return (combineType % 100) / 10;
    }

    public int getMainType(int combineType) {
        return combineType / 100;
    }

    @Override
    public int getCount() {
        return itemTypes.size();
    }

    @Override
    public Object getItem(int position) {
        return itemTypes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is only the main type, so title rows of every section share recycled
        // views, and so do the listened and album-group rows.
        return getMainType(itemTypes.get(position));
    }

    @Override
    public int getViewTypeCount() {
        // The adapter contract requires this to exceed every value getItemViewType returns, which
        // here is at most 4.
        return 11;
    }

    /* * 分组标题视图 */
    private View bindAlbumRow(View convertView, RecordSectionHeader header, int seriesType, View.OnClickListener clickListener) {
        // A recycled view is reused only when its tag is already a title holder. The listener and
        // header are rebound each time, since a recycled holder may come from another section.
        if (convertView == null || !(convertView.getTag() instanceof RecordRecommHeader)) {
            albumRowHolder = new RecordRecommHeader(inflater);
            convertView = albumRowHolder.getHeaderView();
        } else {
            albumRowHolder = (RecordRecommHeader) convertView.getTag();
        }
        albumRowHolder.setClickListener(clickListener);
        this.albumRowHolder.bindData(this.glide, header);

        return convertView;
    }

    /* * 推荐banner视图 */
    private View bindBanner(View convertView, String sourceTag) {
        // In compact mode a new banner holder and view are built on every bind, and the recycled
        // view is ignored.
        if (convertView == null || compactMode) {
            bannerHolder = new RecordRecommBanner(context, sourceTag, glide, inflater, clickCallback);
            convertView = bannerHolder.getRootView();
            convertView.setTag(bannerHolder);
        } else {
            bannerHolder = (RecordRecommBanner) convertView.getTag();
        }

        bannerHolder.bindBanners(bannerItems, 0);

        return convertView;
    }

    /* * 其他标签banner视图 */
    private View bindOtherBanner(View convertView, String sourceTag) {
        if (convertView == null || compactMode) {
            otherBannerHolder = new RecordOtherTabBanner(context, sourceTag, glide, inflater, clickCallback);
            convertView = otherBannerHolder.getRootView();
            convertView.setTag(otherBannerHolder);
        } else {
            otherBannerHolder = (RecordOtherTabBanner) convertView.getTag();
        }
        otherBannerHolder.setBannerItems(otherBannerItems);
        return convertView;
    }

    /* * 二级标签页面 */
    private View bindSecondTags(View convertView, String sourceTag) {
        if (convertView == null || compactMode) {
            secondTagHolder = new RecordSecondTagPage(fragment, sourceTag, glide, inflater, clickCallback);
            convertView = secondTagHolder.getRootView();
            convertView.setTag(secondTagHolder);
        } else {
            secondTagHolder = (RecordSecondTagPage) convertView.getTag();
        }
        secondTagHolder.setSecondTags(secondTags);
        return convertView;
    }

    /**
     * Forwards to the second-tag holder bound last, and does nothing until that row has been bound
     * once.
     */
    public void updateSecondTags(int subType, List<HifiAlbum> albums) {
        if (secondTagHolder != null) {
            secondTagHolder.updateAlbums(subType, albums);
        }
    }

    /* * 大家都在听列表 */
    private View bindNewLib(List<HifiAlbum> albums, View convertView, String sourceTag) {
        // Unlike the banner binders, this also checks the tag type, because the listened row
        // shares view type 2 with the album-group rows.
        if (convertView == null || compactMode || !(convertView.getTag() instanceof RecordNewLibHolder)) {
            newLibHolder = new RecordNewLibHolder(context, sourceTag, glide, inflater, clickCallback);
            convertView = newLibHolder.getRootView();
            convertView.setTag(newLibHolder);
        } else {
            newLibHolder = (RecordNewLibHolder) convertView.getTag();
        }

        newLibHolder.updateAlbums(albums, 0);

        return convertView;
    }

    /* * 分组专辑列表 */
    private View bindAlbumGroups(Map<Integer, List<HifiAlbum>> albumGroups, View convertView, String sourceTag) {
        // The tag check keeps a recycled listened row, tagged with a RecordNewLibHolder, from
        // being cast to NewLibHolder.
        if (convertView == null || compactMode || !(convertView.getTag() instanceof NewLibHolder)) {
            albumGroupHolder = new NewLibHolder(context, sourceTag, glide, inflater, clickCallback);
            convertView = albumGroupHolder.getRootView();
            convertView.setTag(albumGroupHolder);
        } else {
            albumGroupHolder = (NewLibHolder) convertView.getTag();
        }

        albumGroupHolder.bindData(albumGroups, 0);

        return convertView;
    }

    /**
     * Releases the second-tag and other-tag banner holders that were bound last; the other holders
     * are left alone.
     */
    public void release() {
        if (secondTagHolder != null) {
            secondTagHolder.release();
        }
        if (otherBannerHolder != null) {
            otherBannerHolder.release();
        }
    }
}
