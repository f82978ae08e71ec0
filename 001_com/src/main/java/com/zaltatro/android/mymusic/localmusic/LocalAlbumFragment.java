/*
 * Album tab of the local-music page. It starts with an empty frame and inflates its real views two
 * seconds after activity creation, or on the first refreshList, whichever comes first. The album
 * list comes straight from LocalMusicManager.songList. Local broadcasts aimed at tab 1 reload it,
 * and a changed sort choice is saved and triggers an asynchronous resort. Searches are filtered on
 * a work looper by SearchHandler, which posts the result to ResultHandler. ResultHandler applies
 * the list and highlight spans while holding the matchSpans lock, which the search entry points
 * also use when clearing it.
 */
package com.zaltatro.android.mymusic.localmusic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.common.delegate.SearchDelegate;
import com.zaltatro.android.common.entity.MusicListHolder;
import com.zaltatro.android.common.entity.SongEntity;
import com.zaltatro.android.mymusic.LocalMusicHelper;
import com.zaltatro.android.mymusic.LocalMusicManager;
import com.zaltatro.android.mymusic.widget.LocalSingerListView;
import com.zaltatro.android.mymusic.widget.SortDialog;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.setting.preferences.SettingPreferences;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.path.MediaPathConstants;
import com.zaltatro.viper.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class LocalAlbumFragment extends LocalBaseFragment {
    /**
     * Registered in onCreateView and unregistered in onDestroyView. Both actions only act when the
     * "change_tab" extra is 1; a missing extra reads as -1 and is ignored. Each reloads the full
     * album list as a non-search update, which does nothing until the adapter exists.
     */
    private BroadcastReceiver sortReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.zaltatro.viper.action.local_audio_sort_type_changed".equals(action)) {
                if (intent.getIntExtra("change_tab", -1) == 1) {
                    MusicListHolder<SongEntity> holder = LocalMusicManager.songList;
                    if (holder != null && holder.getList() != null) {
                        LocalAlbumFragment.this.updateAlbumList(holder.getList(), false);
                    }
                }
            } else if ("com.zaltatro.viper.action.local_audio_change".equals(action) && intent.getIntExtra("change_tab", -1) == 1) {
                MusicListHolder<SongEntity> holder = LocalMusicManager.songList;
                if (holder != null && holder.getList() != null) {
                    LocalAlbumFragment.this.updateAlbumList(holder.getList(), false);
                }
            }
        }
    };
    private LocalSingerListView listView;
    private AlbumListAdapter mAdapter;
    protected View mLabelLayout;
    protected TextView mLabelText;
    protected ImageView mSortButton2;
    private LayoutInflater mbInflater;
    private ViewGroup mbRoot;
    private ResultHandler resultHandler;
    private ViewGroup searchLayout;
    private SearchHandler searchHandler;
    /**
     * Reset in onCreateView so that each new view gets inflated and wired again by initFooter.
     */
    private boolean viewsInitialized = false;

    @Override
    public ListView getListView() {
        return this.listView;
    }

    @Override
    public BaseAdapter getListAdapter() {
        return this.mAdapter;
    }

    @Override
    public SearchDelegate getSearchHelper() {
        return getSearchDelegate();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A bare frame is returned at first; initFooter inflates the real layout into it later.
        this.mbRoot = new FrameLayout(getContext());
        this.mbInflater = inflater;
        this.viewsInitialized = false;
        registerSortReceiver();
        return this.mbRoot;
    }

    // Inflates the content and sets up delegates and views once a view.
    private void initFooter() {
        // The flag makes the setup run once per view, whether the delayed runnable or refreshList
        // gets here first.
        if (!this.viewsInitialized) {
            this.mbInflater.inflate(R.layout.kg_localmusic_singer_fragment, this.mbRoot);
            setContentVisible(false);
            // Filtering runs on the work looper. ResultHandler uses the looper of the thread
            // running this method, which is the main looper when it comes from the delayed
            // runnable.
            this.searchHandler = new SearchHandler(getWorkLooper());
            this.resultHandler = new ResultHandler(this);
            enableListDelegate(null);
            initDelegates();
            getSearchDelegate().setHint("请输入专辑名或歌手名");
            initListView();
            initHeader();
            initListeners();
            this.viewsInitialized = true;
        }
    }

    private void initHeader() {
        this.mLabelLayout = findViewById(R.id.fl_label_icon);
        this.mLabelText = (TextView) findViewById(R.id.tv_label);
        this.mSortButton2 = (ImageView) findViewById(R.id.iv_sort);
        this.mSortButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocalAlbumFragment.this.showDefaultSortDialog();
            }
        });
        this.mLabelText.setText("专辑");
    }

    /**
     * The label is only rewritten while the label row is visible (0 is VISIBLE), so counts are not
     * written during search, when the row is hidden. For example, 12 albums give "12张专辑".
     */
    private void updateAlbumCount() {
        AlbumListAdapter albumListAdapter = this.mAdapter;
        if (albumListAdapter != null && this.mLabelLayout.getVisibility() == 0) {
            this.mLabelText.setText(this.mAdapter.getCount() + "张专辑");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // A page left within the two seconds has no view left to set up.
                if (isAlive()) {
                    LocalAlbumFragment.this.initFooter();
                }
            }
        }, 2000);
    }

    private void initListView() {
        this.searchLayout = (ViewGroup) findViewById(R.id.search_layout);
        // The header view goes into the search layout, not into the list; only the footer is
        // attached to the list.
        this.searchLayout.addView(this.headerView);
        this.listView = (LocalSingerListView) findViewById(android.R.id.list);
        this.listView.addFooterView(this.footerView);
        this.mAdapter = new AlbumListAdapter(this, getPagePath());
        this.listView.setAdapter(this.mAdapter);
        this.listView.setSelectionAfterHeaderView();
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                BackgroundServiceUtil.trackTask(new EasyTraceTask(LocalAlbumFragment.this.getContext(), EasyTraceIds.CLICK_LOCAL_ALBUM_ITEM));
                SongEntity classificaEntity = (SongEntity) LocalAlbumFragment.this.mAdapter.getItem(position);
                if (classificaEntity != null) {
                    Bundle args = new Bundle();
                    // The album's id, as text, becomes the classification value. The page index 35
                    // and classification 4 are passed unchanged to the sorted-list page.
                    String englishName = classificaEntity.getId() + "";
                    args.putInt("activity_index_key", 35);
                    args.putInt("classification_key", 4);
                    args.putString("classification_value", englishName);
                    args.putString("title_key", classificaEntity.getName());
                    args.putString("song_source", MediaPathConstants.localMusicPath);
                    args.putSerializable("classification_class", classificaEntity);
                    // This marker goes into this fragment's own arguments, not into the arguments
                    // of the page being opened.
                    LocalAlbumFragment.this.getArguments().putString("key_custom_identifier", "专辑");
                    LocalAlbumFragment.this.startFragment(MyLocalMusicSortedListFragment.class, args);
                }
            }
        });
    }

    @Override
    public void onSortOptionChanged(SortDialog.SortItem which) {
        super.onSortOptionChanged(which);
        // Passes only the chosen item's type on; saveSortType decides whether anything changes.
        saveSortType(which.type);
    }

    @Override
    public void refreshList() {
        // Ensures the views exist even when a refresh arrives before the delayed setup has run.
        initFooter();
        if (DebugLog.enabled) {
            DebugLog.log("alex", "album----initData");
        }
        // Unlike the receiver, this path does not check songList for null, so it must already be
        // loaded.
        this.mAdapter.setData(LocalMusicManager.songList.getList());
        this.mAdapter.notifyDataSetChanged();
        updateFooter("共" + this.mAdapter.getCount() + "张专辑", false);
        updateAlbumCount();
        // An empty list shows the empty view, hides the content and turns scrolling off. Otherwise
        // the scroll state is recomputed, unless search mode is on.
        if (this.mAdapter.getCount() == 0) {
            setEmptyVisible(true);
            setContentVisible(false);
            setScrollEnabled(false);
        } else {
            setEmptyVisible(false);
            setContentVisible(true);
            if (!getSearchDelegate().isSearchMode()) {
                refreshFooterState();
            }
        }
    }

    /**
     * isSearching only changes the empty case. A search with no hits keeps the content and shows a
     * footer message, while an empty non-search list shows the empty view. data must not be null,
     * and nothing happens before the adapter exists.
     */
    private void updateAlbumList(ArrayList<SongEntity> data, boolean isSearching) {
        if (this.mAdapter != null) {
            this.mAdapter.setData(data);
            this.mAdapter.notifyDataSetChanged();
            updateAlbumCount();
            if (data.size() == 0) {
                if (isSearching) {
                    updateFooter("没有搜索到相关专辑", true);
                } else {
                    setEmptyVisible(true);
                    setContentVisible(false);
                }
                setScrollEnabled(false);
                return;
            }
            setEmptyVisible(false);
            setContentVisible(true);
            updateFooter("共" + this.mAdapter.getCount() + "张专辑", false);
            refreshFooterState();
        }
    }

    @Override
    protected void onScrollStateHook(AbsListView view, int scrollState) {
        // Any scroll-state event, after the superclass handling, leaves search mode.
        super.onScrollStateHook(view, scrollState);
        if (getSearchDelegate().isSearchMode()) {
            getSearchDelegate().exitSearchMode();
        }
    }

    @Override
    protected void onScrollIdle(int scrollState) {
        // Image loading resumes for state 2 or after a flagged selection, which is then cleared,
        // and pauses for state 1. Other states leave loading as it is.
        if (scrollState == 2 || listView.getSelectionSet()) {
            if (DebugLog.enabled) {
                DebugLog.log("BLUE", "speed state ok");
            }
            Glide.with(this).resumeRequests();
            listView.setSetSelection(false);
        } else if (scrollState == 1) {
            Glide.with(this).pauseRequests();
            if (DebugLog.enabled) {
                DebugLog.log("BLUE", "speed state too fast");
            }
        }
    }

    @Override
    protected void hideSearchViews() {
        super.hideSearchViews();
        BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.LOCAL_ALBUM_SEARCH));
        // The search delegate is bound to the list and reset, scrolling is turned off, and the
        // label row is hidden, which also stops updateAlbumCount from writing.
        getSearchDelegate().bindListView(this.listView);
        getSearchDelegate().reset();
        setScrollEnabled(false);
        this.mLabelLayout.setVisibility(View.GONE);
    }

    /**
     * Shows the label row again, hides the keyboard, clears the highlight spans under the lock
     * ResultHandler also takes, and reloads the full list.
     */
    protected void initSearchDelegate() {
        this.mLabelLayout.setVisibility(View.VISIBLE);
        hideSoftInput();
        synchronized (this.matchSpans) {
            this.matchSpans.clear();
        }
        refreshList();
    }

    @Override
    protected void onSearch(String keyword) {
        super.onSearch(keyword);
        // An empty keyword restores the full list instead of filtering.
        if (TextUtils.isEmpty(keyword)) {
            refreshList();
            return;
        }
        // arg1 0 selects plain span matching in SearchHandler. Removing pending message 1 first
        // means only the latest keyword is filtered, 5 ms later.
        Message msg = new Message();
        msg.what = 1;
        msg.obj = keyword;
        msg.arg1 = 0;
        this.searchHandler.removeMessages(1);
        this.searchHandler.sendMessageDelayed(msg, 5);
    }

    @Override
    protected void showSearchViews() {
        super.showSearchViews();
        initSearchDelegate();
    }

    @Override
    protected boolean setSearchKeyword(String keyword, boolean fromUser) {
        // Whatever keyword is passed, the superclass always receives "搜索" with fromUser false.
        return super.setSearchKeyword("搜索", false);
    }

    @Override
    protected void onSearchTextChanged(String keyword) {
        super.onSearchTextChanged(keyword);
        if (TextUtils.isEmpty(keyword)) {
            refreshList();
            return;
        }
        Message msg = new Message();
        msg.arg1 = 1;
        // The keyword is lowercased, and arg1 1 makes SearchHandler try lowercase matching first,
        // then plain matching.
        msg.obj = keyword.toLowerCase();
        msg.what = 1;
        this.searchHandler.removeMessages(1);
        this.searchHandler.sendMessageDelayed(msg, 5);
    }

    private void saveSortType(int sortType) {
        // A resort is only started when the stored album sort type actually changes.
        if (SettingPreferences.getInstance().getLocalAudioAlbumSortType() != sortType) {
            SettingPreferences.getInstance().setLocalAudioAlbumSortType(sortType);
            LocalMusicManager.sortSongsAsync();
        }
    }

    @Override
    protected int getDefaultSort() {
        return SettingPreferences.getInstance().getLocalAudioAlbumSortType();
    }

    @Override
    protected void setSortOptions(SortDialog.SortItem[] options) {
        // The options passed in are ignored; the album sort options are always used.
        super.setSortOptions(LocalMusicHelper.getAlbumSortOptions(getContext()));
    }

    private void registerSortReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.viper.action.local_audio_sort_type_changed");
        filter.addAction("com.zaltatro.viper.action.local_audio_change");
        BroadcastUtils.registerLocal(this.sortReceiver, filter);
    }

    @Override
    public void onDestroyView() {
        BroadcastUtils.unregisterReceiver(this.sortReceiver);
        super.onDestroyView();
    }

    private void refreshFooterState() {
        // With sort type 11 scrolling stays off. Otherwise it is on outside search mode, where the
        // letter positions are also reloaded from songList, and off during search.
        if (this.sortType == 11) {
            setScrollEnabled(false);
        } else if (!getSearchDelegate().isSearchMode()) {
            setScrollEnabled(true);
            this.letterPositions = LocalMusicManager.songList.getLetterPositions();
        } else {
            setScrollEnabled(false);
        }
    }

    @Override
    public int getSourceType() {
        return 2;
    }

    @Override
    protected boolean hasFooter() {
        return true;
    }

    @Override
    protected boolean hasSearchBar() {
        return true;
    }

    @Override
    protected boolean hasSortOptions() {
        return true;
    }

    /**
     * Filters the albums in songList against the keyword on the work looper. An arg1 other than 0
     * or 1 leaves the result empty. The result goes to resultHandler with a 2 ms delay, replacing
     * any earlier result not yet applied.
     */
    protected class SearchHandler extends Handler {
        public SearchHandler(Looper partLooper) {
            super(partLooper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                String keyword = (String) msg.obj;
                Message message = LocalAlbumFragment.this.resultHandler.obtainMessage(1);
                List<SongEntity> originList = LocalMusicManager.songList.getList();
                List<SongEntity> targetList = new ArrayList<>();
                switch (msg.arg1) {
                    case 0:
                        for (SongEntity album : originList) {
                            if (album != null && LocalAlbumFragment.this.collectSpans(album, keyword)) {
                                targetList.add(album);
                            }
                        }
                        break;
                    case 1:
                        for (SongEntity album2 : originList) {
                            if (album2 != null) {
                                if (LocalAlbumFragment.this.collectLowerSpans(album2, keyword)) {
                                    targetList.add(album2);
                                } else if (LocalAlbumFragment.this.collectSpans(album2, keyword)) {
                                    targetList.add(album2);
                                }
                            }
                        }
                        break;
                }
                message.obj = targetList;
                LocalAlbumFragment.this.resultHandler.removeMessages(1);
                LocalAlbumFragment.this.resultHandler.sendMessageDelayed(message, 2);
            }
        }
    }

    /**
     * Applies a filtered list as a search result and installs the highlight map, both while
     * holding matchSpans. The fragment is held weakly, and results for a page that is gone or not
     * alive are dropped.
     */
    static class ResultHandler extends Handler {
        private final WeakReference<LocalAlbumFragment> fragmentRef;

        public ResultHandler(LocalAlbumFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            LocalAlbumFragment fragment = this.fragmentRef.get();
            if (fragment != null && fragment.isAlive() && msg.what == 1) {
                synchronized (fragment.matchSpans) {
                    fragment.updateAlbumList((ArrayList) msg.obj, true);
                    fragment.mAdapter.setHighlightMap(fragment.matchSpans);
                }
            }
        }
    }
}
