/*
 * Base fragment for the magic eye local-music pages, which show songs as expandable groups through
 * a MagicEyeGroupAdapter. Subclasses supply the list view and adapter, then call
 * initClickListeners and initPinnedHeader. A group row click toggles the group, and a child row
 * click plays that group's songs starting at the child's index. A pinned header copies the current
 * section's group row into a container above the list. On each scroll, whether it comes from the
 * list listener or from onScrollHook, the fragment picks the section again and pushes the header
 * up as the next group row arrives. Group lists are built from LocalMusicManager sources filtered
 * by LocalMusicEditModeManager, and the move dialog relocates a song between groups through hooks
 * that subclasses override.
 */
package com.zaltatro.android.mymusic.localmusic.magiceye;

import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.entity.SongEntity;
import com.zaltatro.android.mymusic.LocalMusicEditModeManager;
import com.zaltatro.android.mymusic.LocalMusicManager;
import com.zaltatro.android.mymusic.localmusic.LocalCommonBaseFragment;
import com.zaltatro.android.mymusic.localmusic.magiceye.adapter.ClickHandler;
import com.zaltatro.android.mymusic.localmusic.magiceye.adapter.ItemStateListener;
import com.zaltatro.android.mymusic.localmusic.magiceye.adapter.MagicEyeGroupAdapter;
import com.zaltatro.android.mymusic.localmusic.magiceye.adapter.SelectionActions;
import com.zaltatro.android.mymusic.widget.ActionDialog;
import com.zaltatro.android.mymusic.widget.PartialDrawListView;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * @Description: 魔眼的基类Fragment
 */
abstract public class MagicEyeBaseFragment<T extends MagicEyeGroupAdapter.GroupItem> extends LocalCommonBaseFragment {

    /**
     * Holds the parent fragment only when that parent implements FragmentHost; it is set in
     * onViewCreated and otherwise stays null, which getFragmentHost then returns.
     */
    protected LocalCommonBaseFragment.FragmentHost host;

    /** 分组信息. */
    public static class SongGroupItem extends MagicEyeGroupAdapter.GroupItem {

        /**
         * Entity that labels the group; getItemAt returns it for any row of that group's section.
         */
        public SongEntity song;

        public SongGroupItem(SongEntity song, List<LocalMusic> songs) {
            // The group's songs go to GroupItem, which later supplies them to playback, the move
            // dialog and relocateMusic.
            super(songs);
            this.song = song;
        }

    }

    /**
     * 单个的item被点击
     * @param parent
     * @param view
     * @param position
     * @param id
     * @param group
     */
    protected void onGroupItemClick(AdapterView<?> parent, View view, int position, long id,
                                    MagicEyeGroupAdapter.GroupItem group) {
        // Expanding or collapsing changes how many child rows follow this group, so the adapter
        // must recompute group positions before notifying; otherwise section lookups would map to
        // stale rows.
        group.toggleExpanded();
        BaseAdapter adapter = getListAdapter();
        if (adapter instanceof MagicEyeGroupAdapter) {
            ((MagicEyeGroupAdapter) adapter).updateGroupPositions();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 孩子被点击
     * @param parent
     * @param view
     * @param position
     * @param id
     * @param child
     */
    protected void onChildItemClick(AdapterView<?> parent, View view, int position, long id,
                                    MagicEyeGroupAdapter.ChildItem child) {
        // This is the child's index inside its group, not its list position; it is passed as the
        // start index together with the group's whole song list.
        int position2 = child.getPosition();
        List<LocalMusic> songs = child.getGroup().getSongs();

        LocalMusicEditModeManager.getInstance().playMusic(getContext(), songs, getSourcePath(), getPagePath(),
                position2); // 播放下标位置
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        /** 容器,这里可能为空 */
        Fragment parentFragment = getParentFragment();
        // getParentFragment can be null or an unrelated fragment, and only a FragmentHost is kept.
        if (parentFragment instanceof LocalCommonBaseFragment.FragmentHost) {
            this.host = (LocalCommonBaseFragment.FragmentHost) parentFragment;
        }
    }

    @Override
    public final FragmentHost getFragmentHost() {
        return host;
    }


    /** ============================固定头处理,方便上拉看的信息================================. */
    /** 是否存在固定头. */
    private boolean pinnedEnabled;

    /** 是否注册了数据监听者. */
    private boolean observerRegistered;

    /** 固定头的容器. */
    private ViewGroup pinnedHeaderContainer;

    /** 固定的头. */
    private View pinnedHeaderView;

    /** 当前小节的下标. */
    private int currentSectionIndex = -1;

    /**
     * 初始化固定的header信息
     * @param performHeaderDivider 为true时不设置列表的滚动监听
     *
     */
    protected void initPinnedHeader(boolean performHeaderDivider) {

        // Needs the list view and adapter to exist already; if either is null, pinning stays
        // disabled and no observer is registered, so onScrollHook does nothing.
        Adapter adapter = getListAdapter();
        ListView listView = getListView();
        if (adapter == null || listView == null) {
            DebugLog.d("lzm", "initPinnedHeader failed");
            return;
        }

        // 绑定固定头需要的东西
        pinnedEnabled = true;
        // The observer rebinds the pinned header when the adapter's data changes;
        // observerRegistered lets onDestroyView unregister it once.
        adapter.registerDataSetObserver(contentObserver);
        observerRegistered = true;

        // When performHeaderDivider is true, no listener is installed here, and header updates
        // come only from onScrollHook, which checks pinnedEnabled.
        if (!performHeaderDivider) {
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                     int totalItemCount) {
                    updatePinnedHeader(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            });
        }

        // Container that updatePinnedHeader shows, hides and scrolls; the header view is added
        // into it on the first section change.
        pinnedHeaderContainer = (ViewGroup) findViewById(R.id.pinned_header_container);
    }

    /**
     * 用于刷新页面重新识别小节
     *
     */
    public void resetSection() {
        // With -1 no section counts as shown, so the next scroll sees a different index and
        // rebinds the header.
        currentSectionIndex = -1;
    }

    /**
     * 隐藏固定的header
     *
     */
    protected void hidePinnedHeader() {
        if (pinnedHeaderContainer != null) {
            // With no header covering the list, a PartialDrawListView is told to draw from its
            // very top again.
            pinnedHeaderContainer.setVisibility(View.GONE);
            ListView listView = getListView();
            if (listView != null && listView instanceof PartialDrawListView) {
                PartialDrawListView pdlv = (PartialDrawListView) listView;
                pdlv.setDrawVerticalFrom(0);
            }
        }
    }

    /**
     * 当前头信息的改变,通知header滑过小节的View
     * @param listView
     * @param firstVisibleItem
     * @param visibleItemCount
     * @param totalItemCount
     */
    private void updatePinnedHeader(final AbsListView listView, int firstVisibleItem, int visibleItemCount,
                                    int totalItemCount) {
        final Adapter adapter = getListAdapter();
        // Empty adapters and null lists leave the header untouched.
        if (listView == null || adapter == null || adapter.getCount() <= 0) { // 进行必要的非空判断
            return;
        }

        if (adapter instanceof MagicEyeGroupAdapter) {
            final int position;

            // 头部的数量
            final int headerCount = ((ListView) listView).getHeaderViewsCount();
            // List indices include header views while the adapter's do not. For example,
            // firstVisibleItem 3 with one header view gives adapter position 2.
            position = firstVisibleItem - headerCount;

            // The position is negative while a list header view is still the top row; the pinned
            // header is then hidden and full drawing is restored.
            if (position < 0 || position > adapter.getCount()) {
                pinnedHeaderContainer.setVisibility(View.GONE);
                if (listView instanceof PartialDrawListView) {
                    PartialDrawListView pdlv = (PartialDrawListView) listView;
                    pdlv.setDrawVerticalFrom(0);
                }
                return;
            } else {
                pinnedHeaderContainer.setVisibility(View.VISIBLE);
            }

            MagicEyeGroupAdapter groupAdapter = (MagicEyeGroupAdapter) adapter;

            // 小节的位置
            int sectionIndex = groupAdapter.getSectionForPosition(position);
            // The header is rebound only when the top row belongs to a different section, so
            // scrolling within one section does no view work.
            if (sectionIndex != currentSectionIndex) {
                // 小节有变更
                currentSectionIndex = sectionIndex; // 变更小节
                final int sectionPosition = groupAdapter.getPositionForSection(currentSectionIndex);
                // The first time, the adapter builds a new group row, its background is wrapped
                // with the skin's ripple, and it is added to the container. Later sections reuse
                // this view as getView's convertView.
                if (pinnedHeaderView == null) {
                    pinnedHeaderView = groupAdapter.getView(sectionPosition, null, pinnedHeaderContainer);
                    Drawable drawableBg = pinnedHeaderView.getBackground();
                    drawableBg = SkinEngine.getInstance().wrapWithRipple(drawableBg);
                    // setBackground exists from API 16; older devices use the deprecated
                    // setBackgroundDrawable.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        pinnedHeaderView.setBackground(drawableBg);
                    } else {
                        pinnedHeaderView.setBackgroundDrawable(drawableBg);
                    }
                    pinnedHeaderContainer.addView(pinnedHeaderView);

                    // Posting defers the layout request to a later pass of the main loop, after
                    // the view has been added.
                    pinnedHeaderContainer.post(new Runnable() {
                        @Override
                        public void run() {
                            pinnedHeaderContainer.requestLayout();
                        }
                    });
                } else {
                    groupAdapter.getView(sectionPosition, pinnedHeaderView, pinnedHeaderContainer);
                }

                // 点击固定的头，触发内部headerView被点
                pinnedHeaderView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The click is forwarded as if the real group row had been tapped, and the
                        // list then jumps so that row is on top. headerCount is added back because
                        // list-level positions include header views.
                        AdapterView.OnItemClickListener listener = listView.getOnItemClickListener();
                        if (listener != null) {
                            // 需要加上头部的数量
                            listener.onItemClick(listView, pinnedHeaderView, sectionPosition + headerCount,
                                    groupAdapter.getItemId(sectionPosition));

                            listView.setSelection(sectionPosition + headerCount);
                        }
                    }
                });
            }

            // 下一个小节的位置
            int nextSectionIndex = currentSectionIndex + 1;
            // 当前是不是最后一个小节
            boolean isLastSection = nextSectionIndex >= groupAdapter.getGroupCount();


            // For the last group there is nothing below to push against, so the header stays fully
            // shown.
            if (isLastSection) {
                scrollPinnedHeader(0);
            } else {
                // getChildAt counts from the first visible child, and both positions are offset by
                // the same headerCount. Their difference is therefore the next group row's child
                // index, and getChildAt gives null when that row is off screen.
                int nextSectionPosition = groupAdapter.getPositionForSection(nextSectionIndex); // 下一个的位置

                // 根据下一个位置的ITEM值
                View view = listView.getChildAt(nextSectionPosition - position);
                int scrollY; // 应该滑动的距离

                measurePinnedHeader();

                if (view == null) {
                    scrollY = 0;
                } else {
                    // This is how far the next group row overlaps the header. With a header height
                    // of 60 and the next row's top at 40, scrollY is 20 and the header slides up
                    // by 20; a top of 80 gives -20, which is clamped to 0.
                    scrollY = pinnedHeaderView.getMeasuredHeight() - view.getTop();
                }

                scrollPinnedHeader(scrollY < 0 ? 0 : scrollY);
            }

        }
    }

    /**
     * Scrolls the container's content up by scrollY and tells a PartialDrawListView to start
     * drawing at the header's visible bottom edge; for example, height 60 and scrollY 20 start
     * drawing at 40.
     */
    private void scrollPinnedHeader(int scrollY) {
        if (pinnedHeaderView == null) {
            return;
        }
        // Measuring first makes sure getMeasuredHeight is filled in before it is used below.
        measurePinnedHeader();
        pinnedHeaderContainer.scrollTo(0, scrollY);

        ListView listView = getListView();
        if (listView != null && listView instanceof PartialDrawListView) {
            PartialDrawListView pdlv = (PartialDrawListView) listView;
            pdlv.setDrawVerticalFrom(pinnedHeaderView.getMeasuredHeight() - scrollY);
        }
    }

    /**
     * 测量固定的头部信息
     *
     */
    private void measurePinnedHeader() {
        // Measures only while the measured height is still 0. The width is forced to the list's
        // width; the height is the fixed layout height when one is set, otherwise the view's
        // natural height.
        if (pinnedHeaderView != null && pinnedHeaderView.getMeasuredHeight() == 0 && getListView() != null) {
            int pinnedHeaderHeight;
            // 测量header高度
            int widthSpec = View.MeasureSpec.makeMeasureSpec(getListView().getMeasuredWidth(),
                    View.MeasureSpec.EXACTLY);
            int heightSpec;

            ViewGroup.LayoutParams lp = pinnedHeaderView.getLayoutParams();
            if (lp != null && lp.height > 0) {
                pinnedHeaderHeight = lp.height;
                heightSpec = View.MeasureSpec.makeMeasureSpec(pinnedHeaderHeight, View.MeasureSpec.EXACTLY);
            } else {
                heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            }

            pinnedHeaderView.measure(widthSpec, heightSpec);
        }
    }

    /**
     * When data changes while a section is pinned, the header is redrawn from that section's
     * current group row so its contents follow the new data. Nothing happens before the first
     * section is shown.
     */
    private DataSetObserver contentObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            Adapter adapter = getListAdapter();
            ListView listView = getListView();
            if (pinnedHeaderView != null && currentSectionIndex != -1 && adapter != null && listView != null) {
                if (adapter instanceof MagicEyeGroupAdapter) {
                    int sectionPosition = ((MagicEyeGroupAdapter) adapter)
                            .getPositionForSection(currentSectionIndex);
                    adapter.getView(sectionPosition, pinnedHeaderView, listView);
                }
            }
        }
    };

    @Override
    protected void onScrollHook(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The base class calls this on scroll; it only acts after initPinnedHeader has succeeded.
        if (pinnedEnabled) {
            updatePinnedHeader(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public int getSubPage() {
        // Defers to a parent MagicEyeMainFragment so that every magic eye tab reports the parent's
        // sub page.
        Fragment f = getParentFragment();
        if (f != null && f instanceof MagicEyeMainFragment) {
            return ((MagicEyeMainFragment) f).getSubPage();
        }
        return super.getSubPage();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // 取消注册
        if (getListAdapter() != null && observerRegistered) {
            getListAdapter().unregisterDataSetObserver(contentObserver);
            observerRegistered = false;
        }
        pinnedHeaderView = null;
        currentSectionIndex = -1;
    }

    @Override
    protected final int getLetterPosition(String str) {
        // When the adapter is a MagicEyeGroupAdapter, the stored value is treated as a section
        // index and converted to that group's row; header views are then added. For example,
        // section 2 starting at row 9 with one header view gives 10.
        int position = letterPositions.get(str);

        if (getListAdapter() instanceof MagicEyeGroupAdapter) {
            MagicEyeGroupAdapter adapter = (MagicEyeGroupAdapter) getListAdapter();

            position = adapter.getPositionForSection(position);
        }

        return position + getListView().getHeaderViewsCount();
    }

    @Override
    protected final SongEntity getItemAt(int position) {
        // Any row, group or child, is first mapped back to its section's group row, so the song
        // returned is that group's entity; other item types give null.
        if (getListAdapter() instanceof MagicEyeGroupAdapter) {
            MagicEyeGroupAdapter adapter = (MagicEyeGroupAdapter) getListAdapter();
            int sectionIndex = adapter.getSectionForPosition(position);
            position = adapter.getPositionForSection(sectionIndex);
        }
        Object obj = getListAdapter().getItem(position);
        if (obj != null && obj instanceof SongGroupItem) {
            return ((SongGroupItem) obj).song;
        }
        return null;
    }


    @Override
    protected void initEmptyView() {
        super.initEmptyView();
        // Hides two actions of the shared empty view that this page does not use.
        findViewById(R.id.go_netbill).setVisibility(View.GONE);
        findViewById(R.id.scan_song).setVisibility(View.GONE);
    }

    /**
     * 按列表中的条目分组，只保留有歌曲的分组
     * @return List
     */
    protected List<SongGroupItem> getAlbumItems() {
        // Builds one SongGroupItem for each entry of LocalMusicManager.songList whose album id the
        // edit-mode manager contains, paired with that album's songs, and skips the rest. It
        // returns null, not an empty list, when the source is null.
        List<SongEntity> albums = LocalMusicManager.songList.getList();
        if (albums == null) {
            return null;
        }
        List<SongGroupItem> items = new ArrayList<SongGroupItem>(albums.size());
        for (SongEntity album : albums) {
            long albumId = album.getAlbumId();

            if (!LocalMusicEditModeManager.getInstance().containsAlbumId(albumId)) {
                continue;
            }

            List<LocalMusic> songs = LocalMusicEditModeManager.getInstance().getMusicsByAlbumId(albumId);
            SongGroupItem item = new SongGroupItem(album, songs);
            items.add(item);
        }
        return items;
    }

    /**
     * Same filtering by album id as getAlbumItems, but over a list the caller passes in; null
     * input returns null.
     */
    protected List<SongGroupItem> buildAlbumItems(List<SongEntity> albums) {
        if (albums == null) {
            return null;
        }
        List<SongGroupItem> items = new ArrayList<SongGroupItem>(albums.size());
        for (SongEntity album : albums) {
            long albumId = album.getAlbumId();
            if (!LocalMusicEditModeManager.getInstance().containsAlbumId(albumId)) {
                continue;
            }

            List<LocalMusic> songs = LocalMusicEditModeManager.getInstance().getMusicsByAlbumId(albumId);
            SongGroupItem item = new SongGroupItem(album, songs);
            items.add(item);
        }
        return items;
    }

    protected List<SongGroupItem> getGroupItems() {
        // Groups come from LocalMusicManager.albumList and are matched by entity name in
        // buildGroupItems.
        return buildGroupItems(LocalMusicManager.albumList.getList());
    }

    protected List<SongGroupItem> buildGroupItems(List<SongEntity> groups) {
        if (groups == null) {
            return null;
        }
        List<SongGroupItem> items = new ArrayList<SongGroupItem>(groups.size());
        for (SongEntity group : groups) {
            // Each entity is keyed by its name through containsGroup and getMusicsByGroup;
            // entities the manager lacks are dropped.
            String groupId = group.getName();
            if (!LocalMusicEditModeManager.getInstance().containsGroup(groupId)) {
                continue;
            }

            List<LocalMusic> songs = LocalMusicEditModeManager.getInstance().getMusicsByGroup(groupId);
            SongGroupItem item = new SongGroupItem(group, songs);
            items.add(item);
        }
        return items;
    }

    protected List<SongGroupItem> getFolderItems() {
        List<SongEntity> folders = LocalMusicManager.folderEntries;
        if (folders == null) {
            return null;
        }
        List<SongGroupItem> items = new ArrayList<SongGroupItem>(folders.size());
        for (SongEntity folder : folders) {
            // Folder entries are keyed by name and filtered through the manager's containsArtist
            // and getMusicsByArtist.
            String folderId = folder.getName();
            if (!LocalMusicEditModeManager.getInstance().containsArtist(folderId)) {
                continue;
            }

            List<LocalMusic> songs = LocalMusicEditModeManager.getInstance().getMusicsByArtist(folderId);
            SongGroupItem item = new SongGroupItem(folder, songs);
            items.add(item);
        }
        return items;
    }

    protected List<MagicEyeYearFragment.YearItem> getYearItems() {
        // Produces one YearItem per entry of getMusicsByAlbum, with key and song list passed as
        // they are; the order follows the map's iteration order.
        Map<String, List<LocalMusic>> yearMap = LocalMusicEditModeManager.getInstance().getMusicsByAlbum();
        List<MagicEyeYearFragment.YearItem> items = new ArrayList<MagicEyeYearFragment.YearItem>(yearMap.size());
        for (Map.Entry<String, List<LocalMusic>> entry : yearMap.entrySet()) {
            MagicEyeYearFragment.YearItem year = new MagicEyeYearFragment.YearItem(entry.getKey(), entry.getValue());
            items.add(year);
        }
        return items;
    }

    protected List<MagicEyeQualityFragment.QualityGroup> getQualityItems() {
        // Produces one QualityGroup per entry of getMusicsByQuality, with key and songs unchanged
        // and the map's iteration order kept.
        Map<String, List<LocalMusic>> qualityMap = LocalMusicEditModeManager.getInstance().getMusicsByQuality();
        List<MagicEyeQualityFragment.QualityGroup> items = new ArrayList<MagicEyeQualityFragment.QualityGroup>(
                qualityMap.size());
        for (Map.Entry<String, List<LocalMusic>> entry : qualityMap.entrySet()) {
            MagicEyeQualityFragment.QualityGroup quality = new MagicEyeQualityFragment.QualityGroup(entry.getKey(),
                    entry.getValue());
            items.add(quality);
        }
        return items;
    }


    /** 假如播放的歌曲发生变更，本地音乐模式下，需要更新播放item标志 */
    protected void updatePlayingStatus(boolean needNotifyDataSetChanged, boolean isResume) {
        // Passes the manager's current audio id, playing flag and the resume flag to an adapter
        // that implements ItemStateListener. The redraw is optional so that callers who notify
        // later avoid a second one.
        BaseAdapter adapter = getListAdapter();
        if (adapter != null && adapter instanceof ItemStateListener) {
            ItemStateListener l = (ItemStateListener) adapter;
            long trackId = LocalMusicEditModeManager.getInstance().getCurrentPlayAudioId();
            boolean isPlaying = LocalMusicEditModeManager.getInstance().isPlaying();
            if (DebugLog.isDebug) {
                DebugLog.e("LocalMusicEditModeManager", " updatePlayingStatus curPlayAudioId: " + trackId
                        + " isPlaying: " + isPlaying);
            }
            l.onItemStateChanged(trackId, isPlaying, isResume);

            if (needNotifyDataSetChanged) {
                adapter.notifyDataSetChanged();
            }
        }
    }



    /**
     * MagicEye模式下选择所做的处理
     * @param checkBox
     * @param music
     */
    protected void onCheckBoxChanged(CheckBox checkBox, LocalMusic music) {
        // Reads the box's state as it is; a checked box leads to deselectMusic and an unchecked
        // one to selectMusic, and the CheckBox itself is not changed here.
        if (checkBox.isChecked()) {
            LocalMusicEditModeManager.getInstance().deselectMusic(music);
        } else {
            LocalMusicEditModeManager.getInstance().selectMusic(music);
        }
    }

    protected boolean isMultiSelectEnabled() {
        // Subclasses return true so that initSelectionActions turns on selection and the per-row
        // move action.
        return false;
    }

    /**
     * 初始化多选的管理
     *
     */
    protected void initSelectionActions() {
        // The action listener expects the clicked view's tag to be a ChildItem; any other tag is
        // ignored.
        if (isMultiSelectEnabled()) {

            // 判断是否存在相应的
            BaseAdapter adapter = getListAdapter();
            if (adapter instanceof SelectionActions) {
                SelectionActions actions = (SelectionActions) adapter;
                actions.setSelectable(true);

                actions.setActionListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        Object tag = view.getTag();
                        if (tag != null && tag instanceof MagicEyeGroupAdapter.ChildItem) {
                            showActionDialog((MagicEyeGroupAdapter.ChildItem) tag);
                        }
                    }
                });
            }
        }
    }

    /**
     * 初始化列表的处理信息.
     *
     */
    protected void initItemClickHandler() {
        BaseAdapter adapter = getListAdapter();
        // Row clicks handled by the adapter carry the LocalMusic as the view's tag and have a
        // checkBox child; rows without a checkBox are ignored.
        if (adapter != null && adapter instanceof ClickHandler) {
            ClickHandler l = (ClickHandler) adapter;
            l.setClickHandler(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    LocalMusic music = (LocalMusic) v.getTag();
                    CheckBox checkBox = (CheckBox) v.findViewById(R.id.checkBox);
                    if (checkBox == null) {
                        return;
                    }
                    onCheckBoxChanged(checkBox, music);
                }
            });
        }
        // Initial playing marks are set without notifying the adapter.
        updatePlayingStatus(false, false);
    }


    /**
     * ListView初始化点击事件
     *
     */
    protected void initClickListeners() {
        // Must be called after getListView and getListAdapter return non-null, since both are used
        // here and in the two init calls below.
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header views are skipped so that position indexes the adapter. Null items, and
                // items that are neither GroupItem nor ChildItem, do nothing.
                position -= getListView().getHeaderViewsCount();

                Object group = getListAdapter().getItem(position);
                if (group == null) {
                    return;
                }
                if (group instanceof MagicEyeGroupAdapter.GroupItem) {
                    // Group
                    onGroupItemClick(parent, view, position, id, (MagicEyeGroupAdapter.GroupItem) group);
                } else if (group instanceof MagicEyeGroupAdapter.ChildItem) {
                    // Child
                    onChildItemClick(parent, view, position, id, (MagicEyeGroupAdapter.ChildItem) group);
                }
            }
        });

        // The adapter's click and selection handlers are wired only after the list's item listener
        // is in place.
        initItemClickHandler();

        initSelectionActions();
    }

    /**
     * 重新刷新选中的状态
     *
     */
    protected void onEditModeChanged() {
        // A full redraw lets each row pick up the current selection state.
        DebugLog.log("lzm", getClass().getSimpleName() + "-updateSelectedState");
        if (getListAdapter() != null) {
            getListAdapter().notifyDataSetChanged();
        }
    }

    /**
     * 重新刷新数据
     *
     */
    public void refreshAdapter() {
        if (getListAdapter() != null) {
            getListAdapter().notifyDataSetChanged();
        }
    }


    /** 显示当前可以移动的文件所存在的组 */
    protected List<T> getCurrentGroups() {
        // These are hooks for moving songs between groups and all return null by default.
        // moveMusicToGroup iterates the list from getCurrentGroups directly, so it needs a
        // non-null list.
        return null;
    }

    /** 显示选中文件可移动到的组信息 */
    protected List<ActionDialog.GroupInfo> getActionItems() {
        // Supplies the options shown in the dialog; the source group's key is passed alongside
        // them.
        return null;
    }

    /** 创建一个新的分组 */
    protected T createGroup(String groupKey, LocalMusic music) {
        // A null result for a key that is not among the current groups makes moveMusicToGroup do
        // nothing.
        return null;
    }

    /** 当分组内数据发生变更时回调 */
    protected void onGroupsChanged(List<T> groups, T changedGroup, LocalMusic music) {
    }


    /**
     * Only one dialog is kept: a showing one is dismissed before a new one replaces it.
     */
    private ActionDialog actionDialog;

    /** 移动的时候弹出的对话框 */
    private void showActionDialog(final MagicEyeGroupAdapter.ChildItem child) {
        final MagicEyeGroupAdapter.GroupItem group = child.getGroup();
        // The child's index must fall inside its group's song list; otherwise no dialog is shown.
        int position = child.getPosition();
        final List<LocalMusic> songs = group.getSongs();
        if(songs==null) return;

        if (position >= songs.size() || position < 0) {
            return;
        }

        final LocalMusic music = songs.get(position);

        if (actionDialog != null && actionDialog.isShowing()) {
            actionDialog.dismiss();
        }
        actionDialog = new ActionDialog(getContext());
        actionDialog.setGroups(getActionItems(), group.getKey());
        actionDialog.setCanceledOnTouchOutside(true);
        // Choosing an option moves the song to the group whose key equals the option's name.
        actionDialog.setOnGroupSelectListener(new ActionDialog.OnGroupSelectListener() {
            @Override
            public void onGroupSelected(ActionDialog.GroupInfo gai) {
                String groupKey = gai.getName();
                moveMusicToGroup(group, groupKey, music);
            }
        });
        actionDialog.show();
    }

    /**
     * Looks for an existing group whose non-empty key equals groupKey. If none matches,
     * createGroup makes one, and a null result stops the move.
     */
    private void moveMusicToGroup(final MagicEyeGroupAdapter.GroupItem fromGroup, final String groupKey,
                                  final LocalMusic music) {
        // 获得当前分组信息
        List<T> listGroup = getCurrentGroups();

        T targetGroup = null;

        boolean isNewGroup = true;
        for (T group : listGroup) {
            if (!TextUtils.isEmpty(group.getKey()) && group.getKey().equals(groupKey)) {
                isNewGroup = false;
                targetGroup = group;
                break;
            }
        }

        if (isNewGroup) {
            // 创建一个新的组
            targetGroup = createGroup(groupKey, music);
        }

        if (targetGroup != null) {
            // 改变文件位置
            relocateMusic(fromGroup, targetGroup, listGroup, music);
        }
    }

    /**
     * Removes the song from fromGroup and drops that group from the list if it becomes empty. It
     * then appends the song to targetGroup, or adds a group built by createGroup, and passes the
     * final list to onGroupsChanged.
     */
    private void relocateMusic(MagicEyeGroupAdapter.GroupItem fromGroup, T targetGroup, List<T> listGroup,
                               LocalMusic moveMusic) {
        if (DebugLog.isDebug) {
            DebugLog.e("MagicEyeBaseFragment", "listGroup size: " + listGroup.size());
        }

        // 从原有的组中移除
        Iterator<T> iterator = listGroup.iterator();
        while (iterator.hasNext()) {
            MagicEyeGroupAdapter.GroupItem group = iterator.next();

            if (group.equals(fromGroup)) {
                List<LocalMusic> musics = fromGroup.getSongs();

                if (musics == null || musics.isEmpty()) {
                    continue;
                }

                Iterator<LocalMusic> iteratorMusic = musics.iterator();
                while (iteratorMusic.hasNext()) {
                    LocalMusic music = iteratorMusic.next();

                    if (DebugLog.isDebug) {
                        DebugLog.e("MagicEyeBaseFragment", "musicFileId: " + music.getFileid() + " moveMusicFileId: "
                                + moveMusic.getFileid());
                    }
                    // Songs are matched by file id, and only the first match is removed.
                    if (music.getFileid() == moveMusic.getFileid()) {
                        if (DebugLog.isDebug) {
                            DebugLog.e("MagicEyeBaseFragment", "music.getFileid() == moveMusic.getFileid()");
                        }
                        iteratorMusic.remove();
                        if (musics.isEmpty()) {
                            if (DebugLog.isDebug) {
                                DebugLog.e("MagicEyeBaseFragment", "iterator.remove()");
                            }
                            // Removing through the outer iterator takes the now-empty group out of
                            // listGroup itself.
                            iterator.remove();
                        }
                        break;
                    }
                }
            }

        }

        // 增加到目标中
        boolean addNewGroup = true;
        for (T group : listGroup) {
            if (DebugLog.isDebug)
                DebugLog.e("MagicEyeBaseFragment", "addHasGroup loop: " + "groupId: " + group.getKey() + " targetGroup: "
                        + targetGroup.getKey());
            // A target taken from listGroup is found here by equals. If no group matches,
            // addNewGroup stays true and a group built from the target's key and the song is
            // appended instead.
            if (group.equals(targetGroup)) {
                if (DebugLog.isDebug) {
                    DebugLog.e("MagicEyeBaseFragment", "addHasGroup: " + targetGroup.getKey());
                }

                addNewGroup = false;
                List<LocalMusic> musics = targetGroup.getSongs();
                if (musics == null) {
                    musics = new ArrayList<LocalMusic>();
                }
                musics.add(moveMusic);
                break;
            }
        }

        if (addNewGroup) {
            if (DebugLog.isDebug) {
                DebugLog.e("MagicEyeBaseFragment", "addNewGroup: " + targetGroup.getKey());
            }

            listGroup.add(createGroup(targetGroup.getKey(), moveMusic));
        }

        if (DebugLog.isDebug) {
            DebugLog.e("MagicEyeBaseFragment", "after listGroup size: " + listGroup.size());
        }

        // Subclasses use this to push the changed groups back into their adapter and storage.
        onGroupsChanged(listGroup, targetGroup, moveMusic);
    }

    @Override
    public String getSourcePath() {
        // This source path goes to playMusic together with getPagePath.
        return "/本地音乐/魔眼";
    }

    @Override
    public int getThisPage() {
        return 18;
    }

}
