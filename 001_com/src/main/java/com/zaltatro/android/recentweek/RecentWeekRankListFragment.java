package com.zaltatro.android.recentweek;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.ListDelegate;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.utils.FlyAnimationUtil;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.common.utils.QuickMenuHelper;
import com.zaltatro.android.netmusic.search.SearchResultCache;
import com.zaltatro.android.recentweek.adapter.RecentWeekRankListAdapter;
import com.zaltatro.android.recentweek.util.RecentWeekHelper;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.constant.SDcardManager;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.MyFavUtils;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.share.entity.ShareSong;
import com.zaltatro.framework.share.helper.ShareHelper;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 听歌排行: the songs a user listened to most in the last week, ranked. Opened with the user
 * ("targetId", "targetName") and whether that user is the one logged in ("isMySelf"). Online the
 * week comes from the server (and is kept as today's copy), offline from today's copy.
 */
public class RecentWeekRankListFragment extends DelegateFragment implements ListDelegate.ListDelegateCallback {

    protected boolean isMySelf;
    protected long targetId;
    protected String targetName;

    private final ArrayList<KGSong> songs = new ArrayList<KGSong>();
    private RecentWeekRankListAdapter adapter;
    private RecentWeekHelper weekHelper;
    private View loadingBar;
    private View refreshBar;
    private View emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kg_recent_week_rank_list_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            isMySelf = args.getBoolean("isMySelf", false);
            targetId = args.getLong("targetId", 0);
            targetName = args.getString("targetName");
        }
        enableTitleDelegate();
        enableListDelegate(this);
        initDelegates();
        getTitleDelegate().setTitle(isMySelf || targetName == null ? "听歌排行" : targetName + "的听歌排行");
        loadingBar = view.findViewById(R.id.loading_bar);
        refreshBar = view.findViewById(R.id.refresh_bar);
        emptyView = view.findViewById(R.id.kg_recent_week_ranklist_empty);
        refreshBar.findViewById(R.id.btn_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadSongs();
            }
        });
        // Row menus report to the list delegate, which hands the chosen item to onMenuItemClick.
        adapter = new RecentWeekRankListAdapter(this, songs, getListDelegate(),
                QuickMenuHelper.createSongMenuFromFragment(this), null);
        // Listening along with oneself means nothing, so the own list shows no same-listen button.
        adapter.setSameListenHidden(isMySelf);
        getListDelegate().setAdapter(adapter);
        weekHelper = new RecentWeekHelper(getContext(), new RecentWeekCallback() {
            @Override
            public void onLoadStart() {
                showState(loadingBar);
            }

            @Override
            public boolean isInterrupted() {
                return !isAlive();
            }

            @Override
            public ArrayList<KGSong> getPendingSongs() {
                return songs;
            }

            @Override
            public ArrayList<KGSong> getCachedSongs() {
                return songs;
            }

            @Override
            public void onResult(boolean success, ArrayList<KGSong> results) {
                if (!success) {
                    showState(refreshBar);
                    return;
                }
                adapter.setData(results);
                adapter.notifyDataSetChanged();
                showState(results.isEmpty() ? emptyView : getListDelegate().getListView());
            }
        });
        loadSongs();
    }

    private void loadSongs() {
        if (DisplayUtils.isNetworkAvailable(getContext()) && LoginManager.isOnline()) {
            weekHelper.loadRange(UserVipHelper.getLoginUserId(), targetId);
        } else {
            weekHelper.loadWeek(targetId);
        }
    }

    /** Shows one of the loading bar, the retry bar, the empty text and the list, and hides the rest. */
    private void showState(View shown) {
        View[] states = {loadingBar, refreshBar, emptyView, getListDelegate().getListView()};
        for (View state : states) {
            state.setVisibility(state == shown ? View.VISIBLE : View.GONE);
        }
    }

    /** A tapped song plays the whole ranking from that song on; the playing song pauses or resumes. */
    @Override
    public void onItemClick(ListView listView, View view, int position, long id) {
        int index = position - listView.getHeaderViewsCount();
        if (index < 0 || index >= adapter.getCount()) {
            return;
        }
        KGSong song = (KGSong) adapter.getItem(index);
        if (PlaybackServiceUtil.isCurrentSong(song)) {
            if (PlaybackServiceUtil.isPlaying()) {
                PlaybackServiceUtil.pause();
            } else {
                PlaybackServiceUtil.play();
            }
            return;
        }
        List<KGSong> list = adapter.getSongList();
        PlaybackServiceUtil.playAll(getApplicationContext(), list.toArray(new KGSong[list.size()]), index, -3L,
                getPagePath(), getContext().getMusicFeesDelegate());
    }

    @Override
    public void onMenuItemClick(MenuItem item, int position, View view) {
        final KGSong song = (KGSong) adapter.getItem(position);
        if (song == null) {
            return;
        }
        int id = item.getItemId();
        if (id == R.id.pop_rightmenu_play) {
            PlaybackServiceUtil.addSong(getApplicationContext(), song, true, getPagePath(),
                    getContext().getMusicFeesDelegate());
        } else if (id == R.id.pop_rightmenu_playlater) {
            FlyAnimationUtil.flyInToPlaylist(getApplicationContext(), view, new FlyAnimationUtil.AnimationCallback() {
                @Override
                public void onAnimationFinished() {
                    PlaybackServiceUtil.addSong(getApplicationContext(), song, false, getPagePath(),
                            getContext().getMusicFeesDelegate());
                }
            });
        } else if (id == R.id.pop_rightmenu_addto) {
            List<KGSong> addList = new ArrayList<KGSong>();
            addList.add(song);
            // Kept under this class name, so a VIP change can reopen the add-to-playlist dialog.
            SearchResultCache.getInstance().setCachedResult(
                    new SearchResultCache.SearchSnapshot(getClass().getName(), KGMusic.toMusicList(addList)));
            KGSystemUtil.addToPlayList(getContext(), song, -1L, "");
        } else if (id == R.id.pop_rightmenu_fav) {
            MyFavUtils.getInstance().addFavorite(getPageKey(), song.getMusic(), getClass().getName(),
                    getContext().getMusicFeesDelegate());
        } else if (id == R.id.pop_rightmenu_shareto) {
            if (!DisplayUtils.isNetworkAvailable(getApplicationContext())) {
                showToast(R.string.no_network);
                return;
            }
            ShareHelper.shareSongTo(getContext(), ShareSong.fromSong(song), null);
        } else if (id == R.id.pop_rightmenu_download || id == R.id.pop_rightmenu_download_fee
                || id == R.id.pop_rightmenu_single_buy) {
            downloadMusicWithSelector(song, SDcardManager.resolvePath("/viper/down_c/default/"),
                    id == R.id.pop_rightmenu_single_buy);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (weekHelper != null) {
            weekHelper.release();
        }
    }
}
