/*
 * Card listing similar songs in a vertical list that starts collapsed to the first three and
 * expands to the full set when the card is tapped. bindData keeps the full list in allSongs,
 * resets the fold state and feeds the first three to the adapter. bind then shows the list or the
 * empty text, depending on what the adapter holds, and updates the count. Tapping a song posts a
 * SongListEvent carrying only that song.
 */
package com.zaltatro.android.app.player.recommpage.RecyclerViewHold;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.android.app.player.event.SongListEvent;
import com.zaltatro.android.app.player.recommpage.PlayerRecommPageConfig;
import com.zaltatro.android.app.player.recommpage.adapter.RelativeCardsMarker;
import com.zaltatro.android.app.player.recommpage.adapter.RelativeMusicSimilarAdapter;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.common.utils.EmptyUtils;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 相似扒带部分的View
 */
public class MusicSimilarViewHold extends BaseViewHold implements ViewHoldBinder<KGSong> {

    /**
     * Full list from the last bindData; the adapter holds only the slice currently shown.
     */
    private List<KGSong> allSongs;
    /**
     * Declared without an initializer so the adapter created in initViews, which runs inside the
     * super constructor, is not overwritten afterwards.
     */
    private RelativeMusicSimilarAdapter adapter;
    private boolean expanded = false;

    public MusicSimilarViewHold(View view, Context context, RelativeCardsMarker marker) {
        super(view, context, marker);
        allSongs = new ArrayList<>();
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        // Replaces the base horizontal layout manager with a vertical one that also refuses
        // horizontal scrolling; the base item decoration stays attached.
        LinearLayoutManager layoutManager = new LinearLayoutManager(view.getContext(), RecyclerView.VERTICAL, false) {
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        };
        recyclerView.setLayoutManager(layoutManager);
        // getAdapter can build the adapter here because the base constructor sets context before
        // it calls initViews.
        adapter = getAdapter();
        recyclerView.setAdapter(adapter);

        countView.setVisibility(View.VISIBLE);
        // itemCount is still 0 at this point, so the count reads 0 until bind sees a positive
        // count.
        countView.setText("" + itemCount);
        foldView.setImageResource(R.drawable.viper_ic_unfold);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap on the card flips the fold state and rebuilds the adapter list. With 5
                // songs, expanded shows all 5 and collapsed shows the first 3; with 3 or fewer,
                // both states show the same songs.
                expanded = !expanded;
                foldView.setImageResource(expanded ? R.drawable.viper_ic_fold : R.drawable.viper_ic_unfold);
                List<KGSong> list = new ArrayList<>();
                if (expanded) {
                    list.addAll(allSongs);
                } else {
                    if (allSongs.size() >= 3) {
                        list.addAll(allSongs.subList(0, 3));
                    } else {
                        list.addAll(allSongs);
                    }
                }
                getAdapter().setList(list);
                getAdapter().notifyDataSetChanged();
            }
        });

        moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleMoreClick();
            }
        });

        recyclerView.setOnItemClickListener(new KGRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(KGRecyclerView parent, View itemView, int position, long id) {
                // The bounds check guards against a position beyond the adapter's current list,
                // for example after a collapse.
                if (adapter != null && adapter.getDataList() != null && adapter.getDataList().size() > position) {
                    KGSong item = adapter.getItem(position);
                    if (item == null) return;
                    playSong(adapter.getItem(position));
                }
            }
        });
    }

    private void playSong(KGSong song) {
        // Without a network a toast is shown and nothing is posted; otherwise a one-song list goes
        // to the default EventBus.
        if (!DisplayUtils.isNetworkAvailable(context)) {
            ToastUtils.showToast(context, "暂无网络~");
            return;
        }
        List<KGSong> list = new ArrayList<>();
        list.add(song);
        EventBus.getDefault().post(new SongListEvent(list));
    }

    @Override
    protected void showContent(boolean visible) {
        super.showContent(visible);
    }

    @Override
    public void bind(PlayerRecommPageConfig.RecommCard data, int position) {
        super.bind(data, position);

        // bind reads whatever the adapter already holds, so bindData must run first for the list,
        // rather than the empty text, to appear.
        List<KGSong> list = getAdapter().getDataList();
        showContent(EmptyUtils.isNotEmpty(list));

        int itemCount = this.itemCount;
        if (itemCount <= 0) {
            itemCount = 0;
        }
        // The count text changes only for a positive count, so 25000 shows as 2.5w, while a zero
        // count leaves the previous text in place.
        if (itemCount > 0) {
            countView.setText(formatCount(itemCount));
        }
    }

    private void handleMoreClick() {
    }


    public RelativeMusicSimilarAdapter getAdapter() {
        if (adapter == null) {
            adapter = new RelativeMusicSimilarAdapter(context);
        }
        return adapter;
    }

    @Override
    public void reset() {
        // 恢复原始状态
        itemCount = 0;
        // reset clears the count and the adapter's list but keeps allSongs and the fold state
        // until the next bindData replaces them.
        if (adapter != null) {
            adapter.clearData();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void bindData(List<KGSong> songList, int totalCount) {
        // The second argument is taken as the total count shown in the header; songList must not
        // be null.
        itemCount = totalCount;
        expanded = false;
        foldView.setImageResource(R.drawable.viper_ic_unfold);
        allSongs.clear();
        allSongs.addAll(songList);

        List<KGSong> list = new ArrayList<>();
        if (songList.size() >= 3) {
            list.addAll(songList.subList(0, 3));
        } else {
            list.addAll(songList);
        }
        getAdapter().setList(list);
        getAdapter().notifyDataSetChanged();

        // The fold icon appears only for more than three songs, since only then do the two states
        // differ.
        if (allSongs.size() > 3) {
            foldView.setVisibility(View.VISIBLE);
        } else {
            foldView.setVisibility(View.GONE);
        }
    }

}
