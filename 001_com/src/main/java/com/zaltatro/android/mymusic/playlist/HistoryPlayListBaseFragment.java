/*
 * Shows the recently played playlist or album history for the current user, chosen by
 * getPlaylistType, and opens an entry when it is clicked. reloadData reads rows from PlaylistDao
 * on the io scheduler, then fills the adapter on the main thread and posts a PlaylistChangedEvent
 * carrying the kind and the item count. A reload is triggered by the initial setup, by login and
 * logout local broadcasts, and by a CountHolder event that matches the source type. PlaylistRef
 * events rename matching items in memory first and then persist the name in the background.
 */
package com.zaltatro.android.mymusic.playlist;

import com.zaltatro.framework.events.EventBusKeys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.common.delegate.ListDelegate;
import com.zaltatro.android.common.entity.AlbumItem;
import com.zaltatro.android.mymusic.model2.CountHolder;
import com.zaltatro.android.mymusic.model2.PlaylistChangedEvent;
import com.zaltatro.android.mymusic.playlist.entity.PlaylistRef;
import com.zaltatro.android.netmusic.discovery.ui.ScrollListenerAdapter;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.PlaylistDao;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class HistoryPlayListBaseFragment extends HistoryBaseFragment implements ListDelegate.ListDelegateCallback {
    /**
     * Created in onActivityCreated; getContentViewId tolerates null, but refreshContent and the
     * reload callback assume it already exists.
     */
    private HistoryPlaylistAdapter adapter;
    private final BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both actions reload because the query is keyed by UserVipHelper.getUserId(), which
            // changes with the session.
            if (intent.getAction().equals("com.zaltatro.viper.user_login_success")) {
                HistoryPlayListBaseFragment.this.reloadData();
            } else if (intent.getAction().equals("com.zaltatro.viper.user_logout")) {
                HistoryPlayListBaseFragment.this.reloadData();
            }
        }
    };

    /**
     * No row reports itself as enabled, whatever its position.
     */
    @Override
    public boolean isItemEnabled(int i) {
        return false;
    }

    /**
     * Subclasses override this: 1 selects playlists and 2 selects albums. The base value 0 maps to
     * source type 0 and to event kind 2.
     */
    public int getPlaylistType() {
        return 0;
    }

    @Override
    public void onMenuItemClick(MenuItem menuItem, int i, View view) {
    }

    @Override
    public void onSelectedCountChanged(int i) {
    }

    @Override
    public View getListContainer() {
        return getListView();
    }

    public ListView getListView() {
        if (getListDelegate() == null) {
            return null;
        }
        return getListDelegate().getListView();
    }

    /**
     * Returns the adapter's item count, or 0 before onActivityCreated has built the adapter.
     */
    @Override
    public int getContentViewId() {
        HistoryPlaylistAdapter historyPlaylistAdapter = this.adapter;
        if (historyPlaylistAdapter == null) {
            return 0;
        }
        return historyPlaylistAdapter.getCount();
    }

    @Override
    public void refreshContent() {
        // Deletes every stored history row of this source type, then empties the list. The event
        // that follows therefore reports a count of 0.
        PlaylistDao.deleteByAlbumFlag(getSourceType());
        this.adapter.clearData();
        this.adapter.notifyDataSetChanged();
        // Event kind is 1 for type 1 and 2 for anything else, so type 2 and the base type 0 both
        // post 2.
        EventBus.getDefault().post(new PlaylistChangedEvent(getPlaylistType() != 1 ? 2 : 1, getContentViewId()));
    }

    /**
     * Maps the playlist type to the DAO flag: 1 gives AlbumItem.TYPE_PLAYLIST, 2 gives
     * AlbumItem.TYPE_ALBUM, and any other value gives 0.
     */
    private int getSourceType() {
        if (getPlaylistType() == 1) {
            return AlbumItem.TYPE_PLAYLIST;
        }
        return getPlaylistType() == 2 ? AlbumItem.TYPE_ALBUM : 0;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.kg_history_playlist_fragment, viewGroup, false);
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // The list delegate must be enabled and initialised before getListDelegate() and
        // getListView() return non-null.
        enableListDelegate(this);
        initDelegates();
        // The second argument is true only for the album type (2).
        this.adapter = new HistoryPlaylistAdapter(this, getPlaylistType() == 2);
        getListDelegate().setAdapter(this.adapter);
        // Scroll state 2 resumes Glide image loading and state 1 pauses it; any other state leaves
        // loading as it is.
        getListView().setOnScrollListener(new ScrollListenerAdapter() {
            @Override
            public void onScrollStateChanged(int i) {
                if (i == 2) {
                    com.bumptech.glide.Glide.with(HistoryPlayListBaseFragment.this).resumeRequests();
                } else if (i == 1) {
                    com.bumptech.glide.Glide.with(HistoryPlayListBaseFragment.this).pauseRequests();
                }
            }
        });
        addListFooter();
        // Runs only after the adapter exists, because the reload callback writes into it.
        reloadData();
        TextView textView = (TextView) findViewById(R.id.play_history_empty_title);
        // Only types 1 and 2 replace the empty-state title; other types keep the layout's text.
        if (getPlaylistType() == 1) {
            textView.setText(getResources().getString(R.string.play_history_playlist_empty_title));
        } else if (getPlaylistType() == 2) {
            textView.setText(getResources().getString(R.string.play_history_album_empty_title));
        }
        // A registration failure is swallowed, so the fragment still works without event-driven
        // reloads.
        try {
            EventBusKeys.register(getContext().getClassLoader(), HistoryPlayListBaseFragment.class.getName(), this);
        } catch (Exception unused) {
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zaltatro.viper.user_login_success");
        intentFilter.addAction("com.zaltatro.viper.user_logout");
        // Paired with unregisterReceiver in onDestroyView.
        BroadcastUtils.registerLocal(this.loginReceiver, intentFilter);
    }

    /**
     * Default does nothing; subclasses decide where a clicked entry leads.
     */
    protected void openItem(AlbumItem albumItem) {
    }

    public void reloadData() {
        // The DAO query runs on the io scheduler, and the adapter is only touched after observeOn
        // moves delivery to the main thread.
        rx.Observable.just((Object) null).subscribeOn(Schedulers.io()).map(new rx.functions.Func1<Object, List<AlbumItem>>() {
            @Override
            public List<AlbumItem> call(Object obj) {
                List<AlbumItem> list = PlaylistDao.getRecentAlbumPlaylists(HistoryPlayListBaseFragment.this.getSourceType(), UserVipHelper.getUserId());
                // Blocks the io thread until the fragment has started once, so the result is not
                // delivered earlier.
                HistoryPlayListBaseFragment.this.waitForFragmentFirstStart();
                return list;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1<List<AlbumItem>>() {
            @Override
            public void call(List<AlbumItem> list) {
                // An empty result scrolls to position 0; any other result scrolls to position 8.
                if (list.size() == 0) {
                    HistoryPlayListBaseFragment.this.scrollToPosition(0);
                } else {
                    HistoryPlayListBaseFragment.this.scrollToPosition(8);
                }
                HistoryPlayListBaseFragment.this.adapter.setData(list);
                HistoryPlayListBaseFragment.this.adapter.notifyDataSetChanged();
                EventBus.getDefault().post(new PlaylistChangedEvent(HistoryPlayListBaseFragment.this.getPlaylistType() != 1 ? 2 : 1, HistoryPlayListBaseFragment.this.getContentViewId()));
            }
        });
    }

    /**
     * Reloads only when the holder's count equals this fragment's source type. Null holders and
     * other types are ignored.
     */
    public void onEvent(CountHolder countHolder) {
        if (countHolder == null || countHolder.count != getSourceType()) {
            return;
        }
        reloadData();
    }

    // Applies a changed user name to the first history item of that user whose name differs.
    public void onEventBackgroundThread(PlaylistRef playlistRef) {
        final long id = playlistRef.getId();
        final String name = playlistRef.getName();
        // The lookup and the rename run on the main thread because they read and change the
        // adapter's live list.
        rx.Observable.just((Object) null).observeOn(AndroidSchedulers.mainThread()).map(new rx.functions.Func1<Object, AlbumItem>() {
            @Override
            public AlbumItem call(Object obj) {
                ArrayList<AlbumItem> items = HistoryPlayListBaseFragment.this.adapter.getDatas();
                int size = items.size();
                AlbumItem albumItem = null;
                int i = 0;
                while (true) {
                    if (i >= size) {
                        break;
                    }
                    AlbumItem candidate = items.get(i);
                    if (candidate.getListUserId() == id && !candidate.getSingerName().equals(name)) {
                        albumItem = candidate;
                        break;
                    }
                    i++;
                }
                if (albumItem != null) {
                    albumItem.setSingerName(name);
                    HistoryPlayListBaseFragment.this.adapter.notifyDataSetChanged();
                }
                return albumItem;
            }
        }).observeOn(Schedulers.io()).subscribe(new rx.functions.Action1<AlbumItem>() {
            @Override
            public void call(AlbumItem albumItem) {
                // When nothing changed in memory, no database write happens.
                if (albumItem == null) {
                    return;
                }
                // The create-user name in KGPlayListDao is updated only for source types other
                // than 2 and 3. PlaylistDao is updated in every case.
                if (albumItem.getSourceType() != 2 && albumItem.getSourceType() != 3) {
                    KGPlayListDao.updateCreateUserName(id, name);
                }
                PlaylistDao.updateSingerNameByUser(id, name, true);
            }
        });
    }

    @Override
    public void onItemClick(ListView listView, View view, int i, long j) {
        // Type 1 logs the playlist click id; every other type logs the album click id.
        if (getPlaylistType() == 1) {
            BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.CLICK_HISTORY_PLAYLIST));
        } else {
            BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.CLICK_HISTORY_ALBUM));
        }
        // A null item (no entry at that position) ends the click without opening anything.
        AlbumItem item = this.adapter.getItem(i);
        if (item == null) {
            return;
        }
        openItem(item);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // Unregistration errors are swallowed so that the receiver below is still removed.
            EventBus.getDefault().unregister(this);
        } catch (Exception unused) {
        }
        BroadcastUtils.unregisterReceiver(this.loginReceiver);
    }
}
