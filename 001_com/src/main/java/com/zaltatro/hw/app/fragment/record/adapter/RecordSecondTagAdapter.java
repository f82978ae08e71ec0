/*
 * Adapts the list of second-level record tags to list rows. Each row shows the tag name, a strip
 * of third-level tabs, a pager of that tag's albums three per page, and a more button. getView
 * binds the tab strip before the pager because both use selectedThirdTagName: bindThirdTags sets
 * it from the cached tab index, and bindSecondTag passes it on as the content adapter's tag name.
 * A chosen tab is persisted through ViperRecordTabConfigUtils and reported to the callback.
 * updateAlbums replaces one tag's albums and rebinds every row.
 */
package com.zaltatro.hw.app.fragment.record.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.widget.infiniteloopvp.AutoRunViewPager;
import com.zaltatro.android.skin.SwipeTabViewScrollContainer;
import com.zaltatro.common.swipeTab.SwipeTabView;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.hw.app.fragment.record.dao.ViperRecordTabConfigEntity;
import com.zaltatro.hw.app.fragment.record.config.ViperRecordTabConfigUtils;
import com.zaltatro.hw.app.fragment.record.widget.RecordSecondTagSwipeTabView;
import com.zaltatro.hw.biz.repo.entity.HifiAlbum;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecordSecondTagAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private String sourceTag;
    private RecordAdapter.RecordClickListener callback;
    private DelegateFragment fragment;
    private RequestManager requestManager;
    private List<ViperRecordTabConfigEntity.RecordSecondTag> secondTags = new ArrayList<>();
    /**
     * Reassigned on each bindSecondTag, so it holds the pages of whichever row was bound last.
     */
    Map<Integer, List<HifiAlbum>> albumPages = new HashMap<>();



    private Map<Integer, RecordSecondTagContentAdapter> contentAdapters = new HashMap<>();

    /**
     * There is one value for the whole adapter, not one per row. It is rewritten on every row bind
     * and tab selection, so a more click reports whatever was written last.
     */
    private String selectedThirdTagName;


    public RecordSecondTagAdapter(DelegateFragment fragment, RequestManager requestManager, String sourceTag,
                                  RecordAdapter.RecordClickListener callback) {
        this.fragment = fragment;
        this.requestManager = requestManager;
        this.context = fragment.getContext();
        this.callback = callback;
        inflater = LayoutInflater.from(context);
        this.sourceTag = sourceTag;
    }

    /**
     * Copies the entries into this adapter's own list. Rows change only after the caller invokes
     * notifyDataSetChanged.
     */
    public void setSecondTags(List<ViperRecordTabConfigEntity.RecordSecondTag> tags) {
        secondTags.clear();
        secondTags.addAll(tags);
    }

    @Override
    public int getCount() {
        return secondTags.size();
    }

    @Override
    public Object getItem(int position) {
        if (secondTags == null || secondTags.size() == 0) {
            return null;
        }
        return secondTags.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        SecondTagViewHolder secondTagViewHolder;
        // A row is inflated once and then reused through the holder stored in its tag.
        if (v == null) {
            v = LayoutInflater.from(context).inflate(R.layout.viper_record_second_tag_item, null);
            secondTagViewHolder = new SecondTagViewHolder(v);
            v.setTag(secondTagViewHolder);
        } else {
            secondTagViewHolder = (SecondTagViewHolder) v.getTag();
        }

        ViperRecordTabConfigEntity.RecordSecondTag tag = secondTags.get(position);
        if (tag != null) {
            secondTagViewHolder.nameView.setText(tag.getSecondTagName());
            // This must run before bindSecondTag, which reads the selectedThirdTagName set here.
            bindThirdTags(tag.getSecondTagId(), tag.getSecondTagName(), tag.getRecordThirdTags(), secondTagViewHolder);
            bindSecondTag(tag, secondTagViewHolder);
                // The listener is rebuilt on each bind so that it captures this row's tag.
                secondTagViewHolder.moreLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (callback != null) {
                            callback.onRecordSingerClick(sourceTag, v, tag, selectedThirdTagName, null);
                        }
                    }
                });
        }

        return v;
    }

    private void bindThirdTags(int secondTagId, String secondTagName, List<ViperRecordTabConfigEntity.RecordThirdTag> thirdTags,
                               SecondTagViewHolder holder) {
        // With no third tags the strip is hidden and selectedThirdTagName is cleared.
        if (thirdTags == null || thirdTags.size() == 0) {
            // The strip is hidden and the shared name cleared, so bindSecondTag falls back to the
            // second tag's name.
            holder.tabContainer.setVisibility(View.GONE);
            selectedThirdTagName = null;
            return;
        }
        holder.tabContainer.setVisibility(View.VISIBLE);

        List<String> thirdTagNames = new ArrayList<>();
        for (ViperRecordTabConfigEntity.RecordThirdTag tag : thirdTags) {
            thirdTagNames.add(tag.getThirdTagName());
        }
        holder.tabView.setTabArray(thirdTagNames);

        int cachedIndex = ViperRecordTabConfigUtils.getTabCacheValue(secondTagId);
        // A cached index that is not below the tab count falls back to tab 0. With 3 third tags, a
        // cached 5 selects tab 0 and a cached 1 selects tab 1.
        selectedThirdTagName = thirdTags.get(cachedIndex < thirdTags.size() ? cachedIndex : 0).getThirdTagName();

        holder.tabView.setCurrentItem(cachedIndex < thirdTags.size() ? cachedIndex : 0);
        holder.tabView.setOnTabSelectedListener(new SwipeTabView.TabSelectedListener() {
            @Override
            public void onTabSelected(int i) {
                if (callback != null) {
                    // The selection is compared with the index read at bind time, so choosing that
                    // tab again does nothing. Any other tab scrolls the strip, saves the index,
                    // updates the shared name and notifies the callback. Without a callback, even
                    // the index is not saved.
                    if (cachedIndex != i) {
                        if (holder.tabContainer != null) {
                            holder.tabContainer.scrollToTab(holder.tabView, i, 0.0F, true);
                        }
                        ViperRecordTabConfigUtils.setTabCacheValue(secondTagId, i);

                        selectedThirdTagName = thirdTags.get(i).getThirdTagName();
                        callback.onRecordClick(sourceTag, null, thirdTags.get(i), secondTagName);
                    }
                }

            }
        });
    }


    private void bindSecondTag(ViperRecordTabConfigEntity.RecordSecondTag tag, SecondTagViewHolder secondTagViewHolder) {
        secondTagViewHolder.viewPager.setOnlyClickChildView(true);
        secondTagViewHolder.viewPager.setPageMargin(DisplayUtils.dip2px(14.0F));

        String secondTagName = tag.getSecondTagName();
        // Example: 7 albums become pages 0, 1 and 2, holding 3, 3 and 1 albums.
        albumPages = buildAlbumPages(tag.getAlbumData());
        // A new content adapter is created on every bind, so a recycled row never shows the albums
        // of the tag it held before.
        RecordSecondTagContentAdapter recordSecondTagContentAdapter = new RecordSecondTagContentAdapter(context, requestManager,
                LayoutInflater.from(context), secondTagName, albumPages, callback);

        // An empty or null third-tag name falls back to the second tag's own name.
        recordSecondTagContentAdapter.setTagName(StringUtils.isEmpty(selectedThirdTagName) ? tag.getSecondTagName() : selectedThirdTagName);
        secondTagViewHolder.viewPager.setAdapter(recordSecondTagContentAdapter);
        secondTagViewHolder.viewPager.setmAutoRunning(false);
        // Setting the offscreen limit to the page count keeps every album page of the row loaded.
        secondTagViewHolder.viewPager.setOffscreenPageLimit(albumPages.size());
        // Rows are recycled, so each bind returns the pager to its first page.
        secondTagViewHolder.viewPager.jumpToItem(0, false);
        recordSecondTagContentAdapter.notifyDataSetChanged();
    }


    // Splits the albums into pages of at most three items each
    private Map<Integer, List<HifiAlbum>> buildAlbumPages(List<HifiAlbum> albums) {
        int altotal = albums.size();

        int position = 0;
        int currentIndex = 0;
        int pagesize = 3;

        Map<Integer, List<HifiAlbum>> albumPages = new HashMap<>();
        // The last page shrinks to the albums that remain, and an empty list yields an empty map.
        // Each page is a subList view backed by the given list, not a copy.
        while (currentIndex < albums.size()) {
            if (currentIndex + pagesize > altotal) {
                pagesize = altotal - currentIndex;
            }
            List<HifiAlbum> pageItems = albums.subList(currentIndex, currentIndex + pagesize);
            albumPages.put(position++, pageItems);
            currentIndex = currentIndex + pagesize;
        }

        return albumPages;
    }


    /**
     * Caches one row's views so that recycled rows skip the lookups.
     */
    class SecondTagViewHolder {
        View moreLayout;
        TextView nameView;

        SwipeTabViewScrollContainer tabContainer;
        RecordSecondTagSwipeTabView tabView;

        AutoRunViewPager viewPager;


        SecondTagViewHolder(View itemView) {
            moreLayout = itemView.findViewById(R.id.more_layout);
            nameView = (TextView) itemView.findViewById(R.id.second_tag_name);
            tabContainer = (SwipeTabViewScrollContainer) itemView.findViewById(R.id.second_tab_view_container);
            tabView = (RecordSecondTagSwipeTabView) itemView.findViewById(R.id.tab_view);
            viewPager = itemView.findViewById(R.id.second_tag_viewpager);
        }
    }


    /**
     * Every tag with a matching id receives the list. notifyDataSetChanged then rebinds the rows,
     * which rebuilds each pager from its tag's current albums.
     */
    public void updateAlbums(int secondTagId, List<HifiAlbum> albums) {
        if (secondTags == null) {
            return;
        }
        for (ViperRecordTabConfigEntity.RecordSecondTag secondTag : secondTags) {
            if (secondTag.getSecondTagId() == secondTagId) {
                secondTag.setAlbumData(albums);
            }
        }
        notifyDataSetChanged();
    }


}
