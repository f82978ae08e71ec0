package com.zaltatro.android.netmusic.bills;

import android.os.Bundle;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.EditModeDelegate;
import com.zaltatro.android.common.delegate.ListDelegate;
import com.zaltatro.android.common.delegate.TitleBarDelegate;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.utils.QuickMenuHelper;
import com.zaltatro.android.netmusic.WeakHandlers;
import com.zaltatro.android.netmusic.bills.adapter.SongListAdapter;
import com.zaltatro.common.constant.SDcardManager;
import com.zaltatro.common.network.NetworkResponse;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.netmusic.bills.singer.BillsInfo;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.viper.R;

import java.util.ArrayList;

/**
 * A paged list of net songs. Pages come from loadData on the work thread; the first page of a type
 * replaces the list, later pages are added when the list is scrolled to its end. A tapped song
 * plays from its position unless the subclass takes it in handleSongsAt. The layout holds the list
 * as android.R.id.list.
 */
public abstract class AbsNetSongListFragment extends DelegateFragment {
    private static final String TAG = "AbsNetSongListFragment";
    private static final int MSG_LOAD = 1;
    private static final int MSG_LOADED = 2;
    private static final int MSG_FAILED = 3;

    protected SongListAdapter adapter;
    private boolean useDefaultHeader = true;
    private EditModeDelegate.EditModeCallback editModeCallback;
    private LoadHandler loadHandler;
    private ResultHandler resultHandler;
    /** The type whose pages are shown, and the last page of it that came in. */
    private int loadingType;
    private int pageIndex;
    private int totalCount;
    private boolean requesting;
    private View footerView;

    /** One page of songs of the given type; null when nothing came back. Runs on the work thread. */
    protected abstract BillsInfo loadData(int type, int page) throws Exception;

    /** The response of the last loadData request, for the load's report. */
    protected abstract NetworkResponse getNetworkResponse();

    protected abstract void onLoadFailed();

    protected abstract void onLoadSucceeded();

    protected abstract void onLoadEmpty();

    /** The footer shown while the next page loads; null for the list's plain loading footer. */
    protected abstract View createFooterView();

    /** Plays the tapped song; true when the subclass took the tap. */
    protected abstract boolean handleSongsAt(KGSong[] songs, int position);

    /** Plays the whole list; true when the subclass took it. */
    protected abstract boolean handleSongs(KGSong[] songs);

    public abstract int getTab();

    public abstract void setTab(int tab);

    /** The type that the first load asks for. */
    protected abstract int getRequestType();

    /** Sets up the subclass's own views once the list and its adapter exist. */
    protected abstract void onInitViews();

    /** Whether the rows use the song list layout of net songs. */
    protected abstract boolean isNetSongList();

    /** Whether the next page loads when the list is scrolled to its end. */
    protected abstract boolean isShowLoadingMore();

    public abstract short getAdapterMode();

    /** Whether the list shows the layout's common header bar; set before onViewCreated. */
    public void setUseDefaultHeader(boolean useDefaultHeader) {
        this.useDefaultHeader = useDefaultHeader;
    }

    public void setEditModeCallback(EditModeDelegate.EditModeCallback callback) {
        this.editModeCallback = callback;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        enableTitleDelegate();
        if (this instanceof TitleBarDelegate.TitleTapListener) {
            getTitleDelegate().setTitleTapListener((TitleBarDelegate.TitleTapListener) this);
        }
        enablePlayModeDelegate();
        enableListDelegate(new ListCallback());
        enableEditModeDelegate(new EditModeForwarder());
        getListDelegate().init();
        loadHandler = new LoadHandler(this);
        resultHandler = new ResultHandler(this);
        adapter = new SongListAdapter(this, false, null, getListDelegate(), null,
                QuickMenuHelper.createSongMenuFromFragment(this), getAdapterMode());
        adapter.setSongListMode(isNetSongList());
        footerView = createFooterView();
        if (footerView == null) {
            footerView = getLayoutInflater().inflate(R.layout.kg_list_loading_layout, null);
        }
        if (useDefaultHeader) {
            View header = findViewById(R.id.common_list_header_ly);
            header.setVisibility(View.VISIBLE);
            header.findViewById(R.id.list_common_bar_header_editmode).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    turnToEditMode();
                }
            });
            getPlayModeDelegate().bindModeGroupWithArrow(header.findViewById(R.id.list_common_bar_header_randomplay),
                    getSourcePath());
        }
        onInitViews();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Headers are added by the subclass in onViewCreated; the adapter goes on after them.
        getListDelegate().setAdapter(adapter);
        // Set once the subclass's onViewCreated has found its views: a new scroll listener is
        // called at once, and a subclass's onListScroll may read them.
        ListView listView = getListDelegate().getListView();
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                onListScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });
    }

    /** Loads the next page once the last rows show, while more remain. */
    protected void onListScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (isShowLoadingMore() && !requesting && pageIndex > 0 && adapter != null
                && adapter.getCount() < totalCount && firstVisibleItem + visibleItemCount >= totalItemCount) {
            loadPage(loadingType, pageIndex + 1);
        }
    }

    /** Loads the first page of the type; its songs replace the list's. */
    protected void requestData(int type) {
        loadPage(type, 1);
    }

    private void loadPage(int type, int page) {
        if (loadHandler == null) {
            return;
        }
        requesting = true;
        loadHandler.removeMessages(MSG_LOAD);
        loadHandler.obtainMessage(MSG_LOAD, type, page).sendToTarget();
    }

    /** Plays the list from its first song, unless the subclass takes it. */
    protected void playAll() {
        KGSong[] songs = adapter.getSongArray();
        if (songs.length > 0 && !handleSongs(songs)) {
            PlaybackServiceUtil.playAll(getContext(), songs, 0, -3L, getPagePath(),
                    getContext().getMusicFeesDelegate());
        }
    }

    @Override
    public void turnToEditMode() {
        if (adapter == null || adapter.getCount() == 0) {
            showToast(R.string.to_editmode_song_is_empty);
            return;
        }
        getEditModeDelegate().setSource(getSourcePath());
        getEditModeDelegate().bindAdapter(adapter, getListDelegate().getListView());
    }

    public void exitEditMode() {
        getEditModeDelegate().exitEditMode();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (loadHandler != null) {
            loadHandler.removeCallbacksAndMessages(null);
        }
        if (resultHandler != null) {
            resultHandler.removeCallbacksAndMessages(null);
        }
    }

    private void onPageLoaded(int type, int page, BillsInfo info) {
        requesting = false;
        getListDelegate().removeFooterView(footerView);
        if (info == null || info.getSongs() == null) {
            onLoadFailed();
            return;
        }
        // An answer that the subclass marked as not for the shown list changes nothing.
        if (!info.isEnabled()) {
            return;
        }
        ArrayList<KGSong> songs = info.getSongs();
        if (page == 1) {
            adapter.clearData();
            loadingType = type;
            totalCount = info.getTotal();
        }
        pageIndex = page;
        if (songs.isEmpty() && adapter.getCount() == 0) {
            adapter.notifyDataSetChanged();
            onLoadEmpty();
            return;
        }
        adapter.addData(songs);
        adapter.notifyDataSetChanged();
        if (isShowLoadingMore() && adapter.getCount() < totalCount) {
            getListDelegate().addFooterView(footerView, null, false);
        }
        onLoadSucceeded();
    }

    private class ListCallback implements ListDelegate.ListDelegateCallback {
        @Override
        public void onItemClick(ListView listView, View view, int position, long id) {
            int index = position - listView.getHeaderViewsCount();
            KGSong[] songs = adapter.getSongArray();
            if (index < 0 || index >= songs.length || handleSongsAt(songs, index)) {
                return;
            }
            PlaybackServiceUtil.playAll(getContext(), songs, index, -3L, getPagePath(),
                    getContext().getMusicFeesDelegate());
        }

        @Override
        public void onMenuItemClick(MenuItem item, int position, View view) {
            KGSong song = adapter.getSong(position);
            if (song == null) {
                return;
            }
            int id = item.getItemId();
            if (id == R.id.pop_rightmenu_play) {
                PlaybackServiceUtil.addSong(getApplicationContext(), song, true, getPagePath(),
                        getContext().getMusicFeesDelegate());
            } else if (id == R.id.pop_rightmenu_download || id == R.id.pop_rightmenu_download_fee) {
                downloadMusicWithSelector(song, SDcardManager.resolveFile("/viper/down_c/default/"));
            }
        }
    }

    /** Passes the edit mode's events on to the callback that the subclass set. */
    private class EditModeForwarder implements EditModeDelegate.EditModeCallback {
        @Override
        public void onAllCheckedChanged(boolean checked) {
            if (editModeCallback != null) {
                editModeCallback.onAllCheckedChanged(checked);
            }
        }

        @Override
        public void downloadMusicWithSelector(KGSong[] songs, String savePath) {
            if (editModeCallback != null) {
                editModeCallback.downloadMusicWithSelector(songs, savePath);
            }
        }

        @Override
        public void onCheckToggled() {
            if (editModeCallback != null) {
                editModeCallback.onCheckToggled();
            }
        }

        @Override
        public void onEditModeExit() {
            if (editModeCallback != null) {
                editModeCallback.onEditModeExit();
            }
        }

        @Override
        public void onTitleChanged(String title) {
            if (editModeCallback != null) {
                editModeCallback.onTitleChanged(title);
            }
        }
    }

    private static class LoadHandler extends WeakHandlers.LooperWeakHandler<AbsNetSongListFragment> {
        LoadHandler(AbsNetSongListFragment fragment) {
            super(fragment);
        }

        @Override
        protected void onFragmentMessage(AbsNetSongListFragment fragment, Message msg) {
            BillsInfo info = null;
            try {
                info = fragment.loadData(msg.arg1, msg.arg2);
            } catch (Exception e) {
                e.printStackTrace();
            }
            NetworkResponse response = fragment.getNetworkResponse();
            if (DebugLog.isDebug && response != null) {
                DebugLog.log(TAG, "page " + msg.arg2 + ": " + response.getStatusCode() + " in "
                        + response.getElapsedMillis() + " ms");
            }
            fragment.waitForFragmentFirstStart();
            if (fragment.resultHandler != null) {
                fragment.resultHandler.obtainMessage(info == null ? MSG_FAILED : MSG_LOADED,
                        msg.arg1, msg.arg2, info).sendToTarget();
            }
        }
    }

    private static class ResultHandler extends WeakHandlers.WeakFragmentHandler<AbsNetSongListFragment> {
        ResultHandler(AbsNetSongListFragment fragment) {
            super(fragment);
        }

        @Override
        protected void onFragmentMessage(AbsNetSongListFragment fragment, Message msg) {
            fragment.onPageLoaded(msg.arg1, msg.arg2, msg.what == MSG_LOADED ? (BillsInfo) msg.obj : null);
        }
    }
}
