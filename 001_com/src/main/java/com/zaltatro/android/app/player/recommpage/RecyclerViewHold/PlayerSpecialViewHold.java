/*
 * Shows the related-playlist card as a fixed, non-scrolling horizontal row of at most three
 * playlists, with a next button that cycles through further pages of three. bindData stores the
 * full list and total, works out the page count and hands the first page to a lazily created
 * RelativeSpecialAdapter; showNextPage later swaps in the next slice of the same list. bind
 * updates the count label from the stored list or total. Tapping a row resolves its position
 * within the shown page to a playlist, sends a click trace and opens SpecialDetailFragment with
 * that playlist's details, while reset empties the list, total and adapter.
 */
package com.zaltatro.android.app.player.recommpage.RecyclerViewHold;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.zaltatro.android.app.player.domain.rec.PlayerRecommendDetailEntity;
import com.zaltatro.framework.statistics.easytrace.task.ClickTraceTask;
import com.zaltatro.android.app.player.recommpage.PlayerRecommPageConfig;
import com.zaltatro.android.app.player.recommpage.adapter.RelativeCardsMarker;
import com.zaltatro.android.app.player.recommpage.adapter.RelativeSpecialAdapter;
import com.zaltatro.android.netmusic.bills.SpecialDetailFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.common.utils.EmptyUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.hw.app.util.ViperUtils;

import java.util.ArrayList;
import java.util.List;

public class PlayerSpecialViewHold extends BaseViewHold implements ViewHoldBinder<PlayerRecommendDetailEntity.SpecialInfo>{
    /**
     * Adapter for the visible page only: after bindData or showNextPage its list holds at most
     * three items, so row positions index this page, not specials.
     */
    private RelativeSpecialAdapter adapter;
    /**
     * Full playlist list from bindData, which keeps the caller's list object itself, so clearing
     * it here or in the caller empties both.
     */
    private ArrayList<PlayerRecommendDetailEntity.SpecialInfo> specials = new ArrayList<>();
    private int  pageSize =3;
    private int pageIndex=0;
    /**
     * Number of whole pages of pageSize items, set by bindData with integer division.
     */
    private int pageCount =0;
    public PlayerSpecialViewHold(View itemView, Context context, RelativeCardsMarker parent) {
        super(itemView, context, parent);
    }

    @Override
    protected void initViews(View itemView) {
        super.initViews(itemView);
        //横向排列，且不可滑动
        LinearLayoutManager layoutManager = new LinearLayoutManager(itemView.getContext(),
                LinearLayoutManager.HORIZONTAL, false) {
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        };

        // The next button is wired here but shown only when bindData finds at least two whole
        // pages.
        nextLayoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNextPage();
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        adapter = getAdapter();
        // With nested scrolling off, drags on this row are not passed up to an enclosing scrolling
        // parent.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(adapter);

        // The position passed on is relative to the page now shown (0 to 2), and openSpecialDetail
        // looks it up in the adapter's current list.
        recyclerView.setOnItemClickListener(new KGRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(KGRecyclerView parent, View v, int position, long id) {
                openSpecialDetail(position);
            }
        });
    }

    /**
     * Advances one page and wraps after the last. With 7 playlists pageCount is 2: page 0 shows
     * items 0–2, a tap shows page 1 (items 3–5), and the next tap makes pageIndex 2, which exceeds
     * pageCount - 1 and wraps back to 0.
     */
    private void showNextPage()
    {
        pageIndex++;
        if(pageIndex > pageCount-1)
        {
            pageIndex =0;
        }
        // Copies the three items of the page into a new list for the adapter.
        List list = new ArrayList();
        list.add(specials.get(pageIndex*pageSize));
        list.add(specials.get(pageIndex*pageSize+1));
        list.add(specials.get(pageIndex*pageSize+2));
        getAdapter().setList(list);
        getAdapter().notifyDataSetChanged();
    }
    private void openSpecialDetail(int position) {
        // Ignores taps that fall outside the adapter's current list, for example after reset
        // emptied it.
        if (adapter == null || adapter.getDataList() == null ||
                adapter.getDataList().size() == 0 || position < 0 ||
                position >= adapter.getDataList().size()) {
            return;
        }

        PlayerRecommendDetailEntity.SpecialInfo mSpecialInfo = adapter.getDataList().get(position);

        // Without a network the tap does nothing, and no message is shown here.
        if (!DisplayUtils.isNetworkAvailable(context)) {
            return;
        }
        // A playlist without a name is not opened, because the name is used as the page title and
        // in the override path below.
        if (mSpecialInfo == null || TextUtils.isEmpty(mSpecialInfo.specialName))
            return;
        // Arguments for SpecialDetailFragment: the name fills both title_key and playlist_name,
        // and the play and collect counts come from totalPlayCount and extraCount.
        Bundle bundle = new Bundle();
        bundle.putInt("activity_index_key", 19);
        bundle.putString("title_key", mSpecialInfo.specialName);
        bundle.putInt("source_type", 3);
        bundle.putString("source_net_detail", "player");
        bundle.putLong("list_user_id", mSpecialInfo.userId);
        bundle.putInt("specialid", mSpecialInfo.specialId);
        bundle.putInt("list_type", 2);
        bundle.putInt("play_count", mSpecialInfo.totalPlayCount);
        bundle.putInt("collect_count", mSpecialInfo.extraCount);
        bundle.putString("playlist_name", mSpecialInfo.specialName);
        bundle.putInt("list_id", mSpecialInfo.srid);
        bundle.putBoolean("flag_new_instance", true);
        // The trace is sent before the new fragment starts. It carries the playing song's hash
        // and the playlist id.
        BackgroundServiceUtil.trackTask(new ClickTraceTask(context, EasyTraceIds.PLAYER_RECOMM_SPECIAL,
                "包含歌曲的热门歌单-歌单",
                String.valueOf(mSpecialInfo.specialId), null)
                .setHash(PlaybackServiceUtil.getCurrentHash()));
        // The override path is a fixed prefix plus the playlist name, set before the fragment
        // starts.
        ViperUtils.setOverridePath("/播放页/测滑/热门歌单/" + mSpecialInfo.specialName);
        // Writes the identifier into the arguments of whatever FragmentLauncher reports as current
        // at this point, not into the new fragment's bundle.
        FragmentLauncher.getCurrentFragment().getArguments().putString("key_custom_identifier", "侧滑推荐位");
        FragmentLauncher.startFragment(SpecialDetailFragment.class, bundle);

    }

    /**
     * Refreshes the card frame after the base bind: content shows only when the adapter has data,
     * and the count label prefers the total. With 6 playlists and a total of 20, size becomes 20;
     * with 1 playlist the list size is kept whatever the total.
     */
    @Override
    public void bind(PlayerRecommPageConfig.RecommCard recommCard, int pos) {
        super.bind(recommCard, pos);
        showContent(EmptyUtils.isNotEmpty(adapter.getDataList()));
        int size = specials != null ? specials.size() : 0;
        //数量大于1且total大于1时，以total为准
        if (size > 1 && itemCount > 1) {
            size = itemCount;
        }
        //显示加载数量
        if (size > 0) {
            countView.setText(formatCount(size));
        }
        // Turns enabled on once there is something to count and shouldHandleClick() allows it;
        // nothing here turns it off again.
        if(size>0 && shouldHandleClick() && !enabled)
        {
            enabled =true;
        }
    }

    /**
     * Creates the adapter on the first call and returns that same one afterwards; initViews also
     * stores it in the adapter field.
     */
    public RelativeSpecialAdapter getAdapter() {
        if (adapter == null) {
            adapter = new RelativeSpecialAdapter(context);
        }
        return adapter;
    }

    /**
     * Clears state for a new song: the total goes to 0, the playlist list is emptied and the
     * adapter's rows are removed. specials may be the same list object the card adapter keeps, so
     * both end up empty.
     */
    @Override
    public void reset() {
        this.itemCount =0;
        if(specials != null)
            specials.clear();
        if(adapter != null)
        {
            adapter.clearData();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Stores the list, cast to ArrayList, and the total, then shows page 0. pageCount uses integer
     * division, so 7 playlists give 2 pages and 5 give 1. More than three items puts the first
     * three in a new list; three or fewer hand specials itself to the adapter.
     */
    @Override
    public void bindData(List<PlayerRecommendDetailEntity.SpecialInfo> specials,int total) {
        this.itemCount = total;
        this.specials = (ArrayList<PlayerRecommendDetailEntity.SpecialInfo>) specials;
        pageCount = this.specials.size()/pageSize;
        pageIndex =0;
        List list = new ArrayList();
        if(specials != null && specials.size() >3)
        {
            list.add(specials.get(0));
            list.add(specials.get(1));
            list.add(specials.get(2));
        }else {
            list = specials;
        }
        getAdapter().setList(list);
        getAdapter().notifyDataSetChanged();
        // The next button appears only with two or more whole pages, which means six or more
        // playlists.
        if(pageCount <=1)
        {
            nextLayoutView.setVisibility(View.GONE);
        }else {
            nextLayoutView.setVisibility(View.VISIBLE);
        }
    }
}
