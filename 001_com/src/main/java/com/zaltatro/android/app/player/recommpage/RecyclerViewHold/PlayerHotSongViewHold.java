/*
 * Card of hot songs that shows the first three in a vertical list, keeps the full list in songs,
 * and offers three ways to start playback through EventBus. The play button posts a SongListEvent
 * with the whole list. Tapping the title or any listed song posts the whole list with the extra
 * argument 1, whichever song was tapped. bindData fills songs and the adapter, and bind then
 * chooses between the list and the empty text and updates the count.
 */
package com.zaltatro.android.app.player.recommpage.RecyclerViewHold;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.android.app.player.event.SongListEvent;
import com.zaltatro.android.app.player.recommpage.PlayerRecommPageConfig;
import com.zaltatro.android.app.player.recommpage.adapter.HotMusicAdapter;
import com.zaltatro.android.app.player.recommpage.adapter.RelativeCardsMarker;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.common.utils.EmptyUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class PlayerHotSongViewHold extends BaseViewHold implements ViewHoldBinder<KGSong> {


    /**
     * Left without an initializer so the adapter made in initViews during the super constructor
     * survives.
     */
    private HotMusicAdapter adapter;
    /**
     * Its initializer runs after the super constructor, so songs is still null during initViews;
     * the listeners set there read it only when clicked.
     */
    private List<KGSong> songs = new ArrayList<>();

    public PlayerHotSongViewHold(View view, Context context, RelativeCardsMarker marker) {
        super(view, context, marker);
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        // A vertical layout replaces the base horizontal one, and horizontal scrolling is turned
        // off.
        LinearLayoutManager layoutManager = new LinearLayoutManager(view.getContext(), RecyclerView.VERTICAL, false) {
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        };
        recyclerView.setLayoutManager(layoutManager);
        adapter = getAdapter();
        recyclerView.setAdapter(adapter);
        playView.setVisibility(View.VISIBLE);
        playView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playAll();
            }
        });

        arrowView.setVisibility(View.VISIBLE);
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A title tap does nothing with an empty list and shows a no-network toast when
                // offline.
                if (songs != null && songs.size() > 0) {
                    if (!DisplayUtils.isNetworkAvailable(context)) {
                        ToastUtils.showToast(context, "暂无网络~");
                        return;
                    }
                    EventBus.getDefault().post(new SongListEvent(songs, 1));
                }
            }
        });

        recyclerView.setOnItemClickListener(new KGRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(KGRecyclerView parent, View itemView, int position, long id) {
                // The tapped song is only checked to exist; the event carries the full songs list,
                // not that song.
                if (adapter != null && adapter.getDataList() != null && adapter.getDataList().size() > position) {
                    KGSong item = adapter.getItem(position);
                    if (item == null) return;
                    EventBus.getDefault().post(new SongListEvent(songs, 1));
                }
            }
        });
    }

    @Override
    protected void showContent(boolean visible) {
        super.showContent(visible);
    }

    private void playAll() {
        // Offline, a toast is shown and nothing is posted; otherwise the full list is posted
        // without the extra argument the title tap uses.
        if (!DisplayUtils.isNetworkAvailable(context)) {
            ToastUtils.showToast(context, "暂无网络~");
            return;
        }
        EventBus.getDefault().post(new SongListEvent(songs));
    }

    @Override
    public void bind(PlayerRecommPageConfig.RecommCard data, int position) {
        super.bind(data, position);

        // Content visibility follows what the adapter holds, so bindData must come first.
        ArrayList<KGSong> list = getAdapter().getDataList();
        showContent(EmptyUtils.isNotEmpty(list));

        int itemCount = this.itemCount;
        if (itemCount <= 0) {
            itemCount = 0;
        }
        // As in the similar-songs card, only a positive count updates the text.
        if (itemCount > 0) {
            countView.setText(formatCount(itemCount));
        }

        updateHotSongs(list);
    }

    private void updateHotSongs(ArrayList<KGSong> list) {
    }

    public HotMusicAdapter getAdapter() {
        if (adapter == null) {
            adapter = new HotMusicAdapter(context);
        }
        return adapter;
    }


    @Override
    public void reset() {
        // Clears the count and the adapter but keeps songs, so the play button still posts the
        // previous list until bindData replaces it.
        itemCount = 0;
        if (adapter != null) {
            adapter.clearData();
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    public void bindData(List<KGSong> songList, int totalCount) {
        itemCount = totalCount;
        // songs is cleared and refilled in place rather than replaced. The adapter gets at most
        // the first three, so 10 songs give 3 rows while play posts all 10.
        songs.clear();
        songs.addAll(songList);


        List<KGSong> list = new ArrayList<>();
        if (songList.size() >= 3) {
            list.addAll(songList.subList(0, 3));
        } else {
            list.addAll(songList);
        }
        getAdapter().setList(list);
        getAdapter().notifyDataSetChanged();
    }


}
