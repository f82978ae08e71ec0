/*
 * Lists singers built from the local song list, with a search bar, a footer count and singer info
 * kept in SingerStore. The layout is inflated once per view, either on the first load or by a
 * runnable posted two seconds after the activity is created. loadSingers rebuilds the groups. On
 * refresh it also reads the stored singers on an io thread, and then applyLocalSingers either
 * fetches only the artists that are missing or, once the stored time has passed, refetches all of
 * them, and adds the results to the adapter. Search text goes as debounced messages to
 * SearchHandler on a work looper. SearchHandler matches songs and fills highlightCache, then
 * ResultHandler shows the results on its own looper.
 */
package com.zaltatro.android.mymusic.localmusic.magiceye;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.zaltatro.android.common.delegate.SearchDelegate;
import com.zaltatro.android.mymusic.LocalMusicManager;
import com.zaltatro.android.mymusic.localmusic.ArtistNameNormalizer;
import com.zaltatro.android.mymusic.localmusic.LocalImageLoader;
import com.zaltatro.android.mymusic.localmusic.albummatch.LocalMusicAuthorFetcher;
import com.zaltatro.android.mymusic.localmusic.magiceye.adapter.SingerListAdapter;
import com.zaltatro.android.mymusic.model.TagInfo;
import com.zaltatro.android.mymusic.widget.LocalSingerListView;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.database.SingerStore;
import com.zaltatro.framework.setting.preferences.SettingPreferences;
import com.zaltatro.viper.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import rx.functions.Func1;

public class MagicEyeSingerFragment extends MagicEyeBaseFragment {
    private boolean inflated = false;
    private final Handler inflateHandler = new Handler(Looper.getMainLooper());
    private LocalSingerListView listView;
    private SingerListAdapter adapter;
    private SearchHandler searchHandler;
    private ResultHandler resultHandler;
    private ViewGroup rootContainer;
    private LayoutInflater inflater;
    /**
     * True while an applyLocalSingers fetch is running. A refresh that arrives meanwhile skips
     * fetching instead of starting a second fetch.
     */
    private boolean isFiltering;
    private android.view.ViewGroup searchLayout;

    /**
     * Highlighted artist text per song id. It is written on the search looper and read through
     * ResultHandler, so every access locks on this map.
     */
    private HashMap<Long, List<SpannableString>> highlightCache = new HashMap<Long, List<SpannableString>>();

    @Override
    protected int getDefaultSort() {
        return SettingPreferences.getInstance().getLocalAudioSingerSortType();
    }

    @Override
    protected boolean hasSearchBar() {
        return true;
    }

    @Override
    protected boolean hasFooter() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootContainer = new android.widget.FrameLayout(getContext());
        this.inflater = inflater;
        // Reset so that a recreated view inflates its layout again into the new container.
        inflated = false;
        return rootContainer;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the delayed inflation if it has not run yet, so it never inflates into a
        // destroyed view.
        inflateHandler.removeCallbacksAndMessages(null);
    }

    // The layout is inflated lazily, on the first load or shortly after creation.
    private void initViewsOnce() {
        if (inflated) return;
        inflater.inflate(R.layout.kg_magic_eye_singer_fragment, rootContainer);
        // SearchHandler runs on the work looper, so matching stays off the calling thread.
        // ResultHandler uses the no-argument Handler constructor, which binds it to the looper of
        // the thread that runs this method.
        searchHandler = new SearchHandler(getWorkLooper());
        resultHandler = new ResultHandler(this);
        enableListDelegate(null);
        initDelegates();
        // enableListDelegate and initDelegates run first because the search delegate is used here
        // to set the hint.
        getSearchDelegate().setHint("请输入歌手名");
        initListView();
        setContentVisible(false);
        initListeners();
        inflated = true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        inflateHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initViewsOnce();
            }
        }, 2000);
    }

    private void initListView() {
        searchLayout = (android.view.ViewGroup) findViewById(R.id.search_layout);
        // The header view goes into the search layout above the list, not into the ListView
        // itself.
        searchLayout.addView(headerView);
        listView = (LocalSingerListView) findViewById(android.R.id.list);
        adapter = new SingerListAdapter(this);
        initClickListeners();
        listView.addFooterView(footerView);
        listView.setAdapter(adapter);
        listView.setSelectionAfterHeaderView();
        setScrollEnabled(true);
    }

    @Override
    public ListView getListView() {
        return listView;
    }

    @Override
    public BaseAdapter getListAdapter() {
        return adapter;
    }

    @Override
    public void refreshList() {
        initViewsOnce();
        // refreshList loads with refresh set to true, which reads stored singers and may fetch
        // more. initSearchDelegate passes false and only rebuilds the groups from the songs.
        loadSingers(true);
    }

    @Override
    public SearchDelegate getSearchHelper() {
        return getSearchDelegate();
    }

    public void initSearchDelegate() {
        initViewsOnce();
        loadSingers(false);
    }

    private void loadSingers(final boolean refresh) {
        // With refresh set to false the first map returns null, so updateSingerView leaves the
        // adapter's singer map unchanged and no fetch follows. The store query runs on io, and the
        // view update runs in the second map on the main thread. subscribe() with no callbacks
        // only starts the chain.
        rx.Observable.just(null)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .map(new Func1<Object, HashMap<String, TagInfo>>() {
                    @Override
                    public HashMap<String, TagInfo> call(Object o) {
                        if (refresh) {
                            return SingerStore.queryAllSingers();
                        }
                        return null;
                    }
                })
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .map(new Func1<HashMap<String, TagInfo>, Object>() {
                    @Override
                    public Object call(HashMap<String, TagInfo> singers) {
                        updateSingerView(singers);
                        if (refresh) {
                            applyLocalSingers(singers);
                        }
                        return null;
                    }
                })
                .subscribe();
    }

    private void applyLocalSingers(final HashMap<String, TagInfo> singers) {
        if (singers == null) return;
        if (isFiltering) return;
        // Nothing is fetched when there are no local songs, and isFiltering stays false.
        if (LocalMusicManager.albumList.getList() == null || LocalMusicManager.albumList.getList().isEmpty()) return;
        isFiltering = true;
        rx.Observable.just(singers)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .map(new Func1<HashMap<String, TagInfo>, List<TagInfo>>() {
                    @Override
                    public List<TagInfo> call(HashMap<String, TagInfo> map) {
                        // After the stored time has passed, all singers are fetched again and the
                        // store is replaced. Before that, only artists missing from the map are
                        // fetched.
                        if (isCacheExpired()) {
                            return buildAllSingers();
                        }
                        return buildSingerList(map);
                    }
                })
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .map(new Func1<List<TagInfo>, Object>() {
                    @Override
                    public Object call(List<TagInfo> tagInfos) {
                        // A null or empty result leaves the adapter unchanged. isFiltering is
                        // cleared in either case.
                        if (tagInfos != null && !tagInfos.isEmpty()) {
                            adapter.addSingers(tagInfos);
                            adapter.notifyDataSetChanged();
                        }
                        isFiltering = false;
                        return null;
                    }
                })
                .subscribe();
    }

    private List<TagInfo> buildSingerList(HashMap<String, TagInfo> singers) {
        // Collects songs whose normalized artist name has no entry in the map. For example, if the
        // songs have artists A, B and C and the map holds A and B, only the songs by C are passed
        // to the fetcher.
        List<com.zaltatro.android.common.entity.SongEntity> missing = new java.util.ArrayList<com.zaltatro.android.common.entity.SongEntity>();
        for (com.zaltatro.android.common.entity.SongEntity song : LocalMusicManager.albumList.getList()) {
            if (singers.get(ArtistNameNormalizer.normalize(song.getArtistName())) == null) {
                missing.add(song);
            }
        }
        if (missing.isEmpty()) return null;
        LocalMusicAuthorFetcher fetcher = new LocalMusicAuthorFetcher();
        List<TagInfo> tagInfos = fetcher.fetchAuthors(getApplicationContext(), missing);
        if (tagInfos == null || tagInfos.isEmpty()) return null;
        // New singers are added to the existing store without clearing it. Only buildAllSingers
        // replaces the whole store.
        SingerStore.insertSingers(tagInfos);
        return tagInfos;
    }

    private List<TagInfo> buildAllSingers() {
        LocalMusicAuthorFetcher fetcher = new LocalMusicAuthorFetcher();
        List<TagInfo> tagInfos = fetcher.fetchAuthors(getApplicationContext(), LocalMusicManager.albumList.getList());
        if (tagInfos != null && !tagInfos.isEmpty()) {
            // The store is cleared only after a non-empty fetch. On an empty result the store and
            // the expiry time stay as they were, so the next refresh tries a full fetch again.
            SingerStore.clearSingers();
            SingerStore.insertSingers(tagInfos);
            updateFetchTime();
            return tagInfos;
        }
        return null;
    }

    // The stored time is the next midnight after the last full fetch.
    private boolean isCacheExpired() {
        Calendar cal = Calendar.getInstance();
        return cal.getTimeInMillis() > CommonSettingPrefs.getInstance().getLastLocalSingerAvatarGetTime();
    }

    /**
     * For example, a full fetch at 15:30 on one day stores 00:00 of the next day. Refreshes before
     * that midnight fetch only missing artists, and the first refresh after it refetches
     * everything.
     */
    private void updateFetchTime() {
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        tomorrow.set(Calendar.HOUR_OF_DAY, 0);
        tomorrow.set(Calendar.MINUTE, 0);
        tomorrow.set(Calendar.SECOND, 0);
        tomorrow.set(Calendar.MILLISECOND, 0);
        CommonSettingPrefs.getInstance().setLastLocalSingerAvatarGetTime(tomorrow.getTimeInMillis());
    }

    private void updateSingerView(HashMap<String, TagInfo> singers) {
        List<MagicEyeBaseFragment.SongGroupItem> groups = getGroupItems();
        adapter.setGroups(groups);
        if (singers != null) {
            adapter.setSingers(singers);
        }
        // The footer count comes from the adapter's group count, so it reflects the groups just
        // set.
        updateFooter("共" + adapter.getGroupCount() + "位歌手", false);
        if (adapter.getCount() == 0) {
            setEmptyVisible(true);
            setContentVisible(false);
            setScrollEnabled(false);
            adapter.setCompact(false);
        } else {
            setEmptyVisible(false);
            setContentVisible(true);
            // Compact rows and scroll-enabled mode are used only when there is no keyword and
            // getDefaultSort returns 8. letterPositions is rebuilt only in that case, and any
            // keyword or other sort value turns both off.
            if (getSearchDelegate().hasKeyword() || getDefaultSort() != 8) {
                setScrollEnabled(false);
                adapter.setCompact(false);
            } else {
                setScrollEnabled(true);
                adapter.setCompact(true);
                letterPositions = buildSingerCounts(groups);
            }
        }
        adapter.notifyDataSetChanged();
    }

    private HashMap<String, Integer> buildSingerCounts(List<MagicEyeBaseFragment.SongGroupItem> groups) {
        List<String> names = new java.util.ArrayList<String>();
        for (MagicEyeBaseFragment.SongGroupItem item : groups) {
            // One name per group, taken from the group's song and passed to buildCounts.
            names.add(item.song.getName());
        }
        return com.zaltatro.android.common.entity.MusicListHolder.buildCounts(names, 2);
    }

    private void showSearchResults(ArrayList<com.zaltatro.android.common.entity.SongEntity> results) {
        List<MagicEyeBaseFragment.SongGroupItem> groups = buildGroupItems(results);
        adapter.setGroups(groups);
        adapter.notifyDataSetChanged();
        if (adapter.getCount() == 0) {
            // With a keyword, an empty result shows a message in the footer and keeps the list
            // visible. Without one, the empty view is shown instead. The pinned header is hidden
            // in both cases.
            if (getSearchDelegate().hasKeyword()) {
                updateFooter("没有搜索到相关歌手", true);
            } else {
                setEmptyVisible(true);
                setContentVisible(false);
            }
            hidePinnedHeader();
        } else {
            updateFooter("共" + adapter.getGroupCount() + "位歌手", false);
            setEmptyVisible(false);
            setContentVisible(true);
        }
    }

    @Override
    protected boolean setSearchKeyword(String keyword, boolean refresh) {
        return super.setSearchKeyword("搜索本地歌手", false);
    }

    @Override
    protected void onScrollStateHook(android.widget.AbsListView view, int scrollState) {
        super.onScrollStateHook(view, scrollState);
        // Scrolling while a keyword is active hides the keyboard.
        if (getSearchDelegate().hasKeyword()) {
            getSearchDelegate().hideKeyboard();
        }
    }

    @Override
    protected void onScrollIdle(int scrollState) {
        // The image loader resumes on a fling, or when the list view has flagged a set selection,
        // and that flag is then cleared. It pauses during touch scrolling. Any other scroll state
        // leaves it as it is.
        if (scrollState == android.widget.AbsListView.OnScrollListener.SCROLL_STATE_FLING
                || listView.getSelectionSet()) {
            if (DebugLog.enabled) {
                DebugLog.log("BLUE", "speed state ok");
            }
            LocalImageLoader.getInstance(getContext()).resume();
            listView.setSetSelection(false);
        } else if (scrollState == android.widget.AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
            LocalImageLoader.getInstance(getContext()).pause();
            if (DebugLog.enabled) {
                DebugLog.log("BLUE", "speed state too fast");
            }
        }
    }

    protected void clearHighlights() {
        hideSoftInput();
        // Locked because the search looper may be writing to the map at this moment.
        synchronized (highlightCache) {
            highlightCache.clear();
        }
        // Reloads the full group list without a refresh, which replaces any search results.
        initSearchDelegate();
    }

    @Override
    protected void onSearch(String text) {
        super.onSearch(text);
        if (!TextUtils.isEmpty(text)) {
            // The text is sent as typed with arg1 0, so it is matched against the pinyin fields.
            // removeMessages drops a query that has not been handled yet, so a new keyword within
            // the 5 ms delay replaces the older one.
            Message msg = new Message();
            msg.what = 1;
            msg.obj = text;
            msg.arg1 = 0;
            searchHandler.removeMessages(msg.what);
            searchHandler.sendMessageDelayed(msg, 5L);
        } else {
            initSearchDelegate();
        }
    }

    @Override
    protected void hideSearchViews() {
        super.hideSearchViews();
        com.zaltatro.framework.service.util.BackgroundServiceUtil.trackTask(
                new com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask(
                        getContext(),
                        com.zaltatro.framework.statistics.easytrace.EasyTraceIds.hj));
        getSearchDelegate().bindListView(listView);
        getSearchDelegate().reset();
        setScrollEnabled(false);
        adapter.setCompact(false);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onSearchTextChanged(String text) {
        super.onSearchTextChanged(text);
        if (!TextUtils.isEmpty(text)) {
            Message msg = new Message();
            msg.arg1 = 1;
            // Lowercased with arg1 1. The artist name is lowercased before comparing, but alias
            // fields are compared as they are.
            msg.obj = text.toLowerCase();
            msg.what = 1;
            searchHandler.removeMessages(msg.what);
            searchHandler.sendMessageDelayed(msg, 5L);
        } else {
            initSearchDelegate();
        }
    }

    @Override
    protected void showSearchViews() {
        super.showSearchViews();
        // Opening the search views starts from an empty highlight cache and the full singer list.
        clearHighlights();
    }

    // Runs on the work looper; arg1 0 matches pinyin fields, arg1 1 matches names and aliases.
    protected class SearchHandler extends Handler {
        public SearchHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            if (message.what == 1) {
                String keyword = (String) message.obj;
                // The reply is obtained before the loop and filled with the results afterwards.
                Message reply = resultHandler.obtainMessage(1);
                List<com.zaltatro.android.common.entity.SongEntity> songs = LocalMusicManager.albumList.getList();
                ArrayList<com.zaltatro.android.common.entity.SongEntity> results = new ArrayList<com.zaltatro.android.common.entity.SongEntity>();

                switch (message.arg1) {
                    case 0:
                        for (com.zaltatro.android.common.entity.SongEntity song : songs) {
                            if (song == null) continue;
                            // The full pinyin is checked first, and the short pinyin only when the
                            // full one does not contain the keyword. A song is added only if
                            // highlightSinger builds a span for it.
                            if (!TextUtils.isEmpty(song.getArtistPinyin()) && song.getArtistPinyin().contains(keyword)) {
                                if (highlightSinger(song, keyword, song.getArtistPinyin(), true)) {
                                    results.add(song);
                                }
                            } else if (!TextUtils.isEmpty(song.getArtistPinyinShort()) && song.getArtistPinyinShort().contains(keyword)) {
                                if (highlightSinger(song, keyword, song.getArtistPinyinShort(), false)) {
                                    results.add(song);
                                }
                            }
                        }
                        break;
                    case 1:
                        for (com.zaltatro.android.common.entity.SongEntity song : songs) {
                            if (song == null || song.getArtistName() == null) continue;
                            String artistName = song.getArtistName();
                            String lowered = artistName.toLowerCase();
                            if (lowered.contains(keyword)) {
                                // A name match is highlighted here directly. It takes precedence
                                // over alias matches and replaces any earlier cache entry for that
                                // song id.
                                List<SpannableString> spans = new ArrayList<SpannableString>();
                                // The span covers the keyword inside the lowercased name, and the
                                // cached highlight text is the name as it is.
                                SpannableString ss = new SpannableString(artistName);
                                // The index is found in the lowercased name, and the span is
                                // applied at the same offsets in the original name.
                                int start = lowered.indexOf(keyword);
                                ss.setSpan(new ForegroundColorSpan(
                                                SkinEngine.getInstance().getColorByType(SkinColorType.HEADLINE_TEXT)),
                                        start, start + keyword.length(),
                                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                spans.add(ss);
                                synchronized (highlightCache) {
                                    highlightCache.put(song.getId(), spans);
                                }
                                results.add(song);
                            } else if (!TextUtils.isEmpty(song.getArtistAlias())
                                    && song.getArtistAlias().contains(keyword)) {
                                if (highlightSinger(song, keyword, song.getArtistAlias(), true)) {
                                    results.add(song);
                                }
                            } else if (!TextUtils.isEmpty(song.getArtistAliasPinyin())
                                    && song.getArtistAliasPinyin().contains(keyword)) {
                                if (highlightSinger(song, keyword, song.getArtistAliasPinyin(), false)) {
                                    results.add(song);
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
                reply.obj = results;
                // Drops an older result that has not been shown yet, so only the newest search
                // result reaches the list.
                resultHandler.removeMessages(1);
                resultHandler.sendMessageDelayed(reply, 2L);
            }
        }
    }

    private boolean highlightSinger(com.zaltatro.android.common.entity.SongEntity song,
                                    String keyword, String name, boolean useNameAsKey) {
        List<SpannableString> lastMatch = new ArrayList<SpannableString>();
        SpannableString ss = highlightText(song.getArtistName(), keyword, name, useNameAsKey);
        // When highlightText returns null, the song is left out of the results and its cache entry
        // is not changed.
        if (ss == null) return false;
        lastMatch.add(ss);
        synchronized (highlightCache) {
            highlightCache.put(song.getId(), lastMatch);
        }
        return true;
    }

    static class ResultHandler extends Handler {
        /**
         * A weak reference, so a queued result does not keep a destroyed fragment alive.
         * handleMessage also returns early when the fragment is no longer alive.
         */
        private final WeakReference<MagicEyeSingerFragment> fragmentRef;

        public ResultHandler(MagicEyeSingerFragment fragment) {
            fragmentRef = new WeakReference<MagicEyeSingerFragment>(fragment);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message message) {
            MagicEyeSingerFragment fragment = fragmentRef.get();
            if (fragment == null || !fragment.isAlive()) return;
            if (message.what == 1) {
                // The lock is held while the results are shown and the cache is handed to the
                // adapter, so the search looper cannot change the map in between.
                synchronized (fragment.highlightCache) {
                    fragment.showSearchResults((ArrayList<com.zaltatro.android.common.entity.SongEntity>) message.obj);
                    fragment.adapter.setHighlights(fragment.highlightCache);
                }
            }
        }
    }

    @Override
    public int getSourceType() {
        return 1;
    }
}
