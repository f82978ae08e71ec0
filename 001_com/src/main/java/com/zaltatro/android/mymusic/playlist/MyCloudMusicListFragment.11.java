package com.zaltatro.android.mymusic.playlist;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;
import com.zaltatro.android.app.draglistview.DragSortListView;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.LocationViewDelegate;
import com.zaltatro.android.common.delegate.SearchDelegate;
import com.zaltatro.android.common.delegate.TitleBarDelegate;
import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.widget.MarqueeTextView;
import com.zaltatro.android.helper.UmengUtils;
import com.zaltatro.android.kuqun.KuqunUtils;
import com.zaltatro.android.mymusic.localmusic.magiceye.MagicEyeBaseFragment;
import com.zaltatro.android.mymusic.playlist.entity.PlaylistRef;
import com.zaltatro.android.mymusic.playlist.mvp.contract.PlaylistContract;
import com.zaltatro.android.netmusic.bills.special.collect.view.FragmentHost;
import com.zaltatro.android.netmusic.bills.widget.LayBtnTextView;
import com.zaltatro.android.netmusic.search.SearchMainFragment;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.widget.SkinBasicTransIconBtn;
import com.zaltatro.common.skinpro.widget.SkinMainFramLyout;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.PlayingBarUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyCloudMusicListFragment extends DelegateFragment
        implements View.OnClickListener, LocationViewDelegate.LocationViewHost, TitleBarDelegate.ShareListener,
        PlaylistContract.View2, Selectable, FragmentHost {

    private int displayMode;
    private String statisticsSource;
    private String playlistName;
    public TextView titleText;
    private View firstActionView;
    private View secondActionView;
    private View searchModeView;
    private View normalModeView;
    private View headerLayout;
    private LayBtnTextView layButtonText;
    private SkinBasicTransIconBtn transIconButton;
    private View topDividerView;
    private View bottomDividerView;
    public View headerView;
    private View searchResultBar;
    private View tipBar;
    private TextView searchResultText;
    private View emptyTipView;
    public TextView subtitleText;
    private WeakMessageHandler uiHandler;
    private TextView playlistNameText;
    private SkinMainFramLyout mainFrameLayout;
    protected MarqueeTextView marqueeTitleText;
    private PlaylistSongAdapter songAdapter;
    private LinearLayout contentLayout;
    private View rootContentView;
    private ListHandler workHandler;
    /**
     * Filters copy this list and iterate over the copy.
     */
    private final List<KGMusicForUI> allSongs;
    private List<KGMusicForUI> filteredSongs;
    private long playlistId;
    private int statisticsType;
    private boolean showActionViews;
    private boolean isSearchMode;
    /**
     * Song id maps to two spans, name then singer, and either may be null. Writers synchronize on
     * the map itself.
     */
    protected HashMap<Long, List<SpannableString>> highlightMap;
    private String searchKeyword;
    private Space footerSpace;
    private int headerBarHeight;
    private int scrollPosition;
    private boolean searchStarted;
    private boolean adapterOption;
    private int displayedSongCount;
    String fromSource;
    private SearchDelegate.SearchCallback searchCallback;

    /**
     * Pads the list with an empty footer so a short list still spans the free height. For example,
     * with total 1920, playing bar 150, title 144, status 72, list bar 120, header 105 and three
     * songs at 165 each, the footer is 834 px.
     */
    private void updateFooterSpace(int songCount) {
        // 获取ListView剩余空间
        int totalHeight = contentLayout.getHeight();
        int playingBarHeight = PlayingBarUtils.getPlayingBarHeight();
        // Before the playing bar is measured its height is 0 or less, so the dimension resource is
        // used instead.
        if (playingBarHeight <= 0) {
            playingBarHeight = getResources().getDimensionPixelSize(com.zaltatro.viper.R.dimen.kg_playing_bar_height);
        }
        int titleBarHeight = getContext().getResources()
                .getDimensionPixelSize(com.zaltatro.viper.R.dimen.common_title_bar_height);
        int listBarHeight = getContext().getResources()
                .getDimensionPixelSize(com.zaltatro.viper.R.dimen.list_common_bar_header_height);
        int itemHeight = DisplayUtils.dip2px(KGCommonApplication.getContext(), 55.0F);
        int statusBarHeight = DisplayUtils.getSdkVersion() >= 19 ? DisplayUtils.getStatusBarHeight(getContext()) : 0;
        // The header height comes from whichever bar is showing. A bar that is not laid out yet
        // reports 0, so a dp estimate stands in for it.
        if (searchResultBar.getVisibility() == View.VISIBLE) {
            headerBarHeight = searchResultBar.getHeight();
            if (headerBarHeight <= 0) {
                headerBarHeight = DisplayUtils.dip2px(getContext(), 37.0F)
                        + getResources().getDimensionPixelSize(com.zaltatro.viper.R.dimen.list_item_height)
                        + getResources()
                        .getDimensionPixelSize(com.zaltatro.viper.R.dimen.love_login_username_linearlayout_layout_marginTop);
            }
        } else {
            headerBarHeight = tipBar.getHeight();
            if (headerBarHeight <= 0) {
                headerBarHeight = DisplayUtils.dip2px(getContext(), 35.0F);
            }
        }
        // Clamped at 0, so a list taller than the space gets a zero-height footer rather than a
        // negative one.
        int spaceHeight = Math.max(0, totalHeight - playingBarHeight - titleBarHeight - statusBarHeight
                - listBarHeight - songCount * itemHeight - headerBarHeight);
        Space footerSpace = this.footerSpace;
        // The footer is added only once. Later calls just resize it, so repeated refreshes never
        // stack footers.
        if (footerSpace == null) {
            this.footerSpace = new Space(getContext());
            this.footerSpace.setLayoutParams(
                    new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, spaceHeight));
            getKGPullListDelegate().getListView().addFooterView(this.footerSpace);
        } else {
            AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) footerSpace.getLayoutParams();
            layoutParams.height = spaceHeight;
            this.footerSpace.setLayoutParams(layoutParams);
        }
    }

    /**
     * Listeners are attached only when bindClicks is true. Visibility always follows
     * showActionViews.
     */
    private void updateActionViews(boolean bindClicks) {
        if (bindClicks) {
            firstActionView.setOnClickListener(this);
            secondActionView.setOnClickListener(this);
        }
        firstActionView.setVisibility(showActionViews ? View.VISIBLE : View.GONE);
        secondActionView.setVisibility(!showActionViews ? View.GONE : View.VISIBLE);
    }

    private void resetSearchBars() {
        getSearchDelegateWrap().reset();
        getSearchDelegateWrap().clearFocus();
        getSearchDelegate().reset();
        getSearchDelegate().clearFocus();
    }

    /**
     * Exactly one delegate holds the callback at a time; the other is cleared.
     */
    private void switchSearchCallback(boolean useWrap) {
        if (useWrap) {
            getSearchDelegateWrap().setSearchCallback(searchCallback);
            getSearchDelegate().setSearchCallback((SearchDelegate.SearchCallback) null);
        } else {
            getSearchDelegateWrap().setSearchCallback((SearchDelegate.SearchCallback) null);
            getSearchDelegate().setSearchCallback(searchCallback);
        }
    }

    /**
     * Highlights are set before resetSongs so the rows bind with their spans. Only a non-empty
     * list is sent on to the work handler, and only when notifyWorker is set.
     */
    private void showSearchResult(List<KGMusicForUI> list, boolean notifyWorker) {
        songAdapter.setHighlightSpans(highlightMap);
        songAdapter.resetSongs(list);
        View searchResultBar = this.searchResultBar;
        int count = 0;
        searchResultBar.setVisibility(View.VISIBLE);
        tipBar.setVisibility(View.GONE);
        emptyTipView.setVisibility(View.GONE);
        if (list != null && list.size() > 0) {
            count = list.size();
            searchResultText.setText("\u641c\u7d22\u5230" + count + "\u9996\u6b4c\u66f2");
        } else {
            searchResultText.setText(getString(com.zaltatro.viper.R.string.no_search_result));
            refreshList(0);
        }
        refreshList(count);
        if (count > 0 && notifyWorker) {
            workHandler.obtainMessage(26, list).sendToTarget();
        }
    }

    /**
     * scrollPosition is read before setAdapter, and the message carries it so the old position can
     * be restored afterwards. Removing earlier messages keeps only one restore pending.
     */
    private void refreshList(int songCount) {
        int scrollPosition = this.scrollPosition;
        updateFooterSpace(songCount);
        getKGPullListDelegate().setAdapter(songAdapter);
        Message message = Message.obtain();
        message.arg1 = scrollPosition;
        message.what = 32;
        uiHandler.removeMessages(32);
        uiHandler.sendMessage(message);
    }

    /**
     * As with refreshList, only the latest scroll request stays queued.
     */
    private void smoothScrollTo(int position) {
        Message message = Message.obtain();
        message.arg1 = position;
        message.what = 33;
        uiHandler.removeMessages(33);
        uiHandler.sendMessage(message);
    }

    /**
     * Decides whether to move the list so its header is collapsed or expanded. collapseRange is
     * how far the list scrolls before the header is fully hidden. For example, a head of 600 px, a
     * title bar of 144 and a status bar of 72 give a range of 384 and a list top offset of 216.
     * Row 1 placed at 216 then sits right under the title bar.
     */
    private void adjustHeaderScroll(int count, boolean jumpToList, boolean smoothToList) {
        int headHeight = getResources().getDimensionPixelSize(com.zaltatro.viper.R.dimen.singer_detail_head_height);
        int titleBarHeight = getContext().getResources()
                .getDimensionPixelSize(com.zaltatro.viper.R.dimen.common_title_bar_height);
        int statusBarHeight;
        if (DisplayUtils.getSdkVersion() >= 19) {
            statusBarHeight = DisplayUtils.getStatusBarHeight(getContext());
        } else {
            statusBarHeight = 0;
        }
        int collapseRange = headHeight - titleBarHeight - statusBarHeight;
        int listTopOffset = titleBarHeight + statusBarHeight;
        // getChildAt takes an index among the children currently laid out, not an adapter
        // position. When there is no such child, top counts as 0.
        View childAt = getKGPullListDelegate().getSlideListView().getChildAt(scrollPosition);
        int top;
        if (childAt != null) {
            top = childAt.getTop();
        } else {
            top = 0;
        }
        // Only enterSearchMode calls this, with scrollPosition as count. A value of 0 or less
        // allows the conditional moves below. A positive value only acts when jumpToList is set.
        if (count <= 0) {
            if (jumpToList) {
                // Jump straight to the list only if the header is already scrolled past its full
                // collapse range.
                if (top < 0 && -top >= collapseRange) {
                    postSelectionFromTop(1, listTopOffset);
                }
            } else if (smoothToList) {
                // The header is still partly visible here, so it is collapsed smoothly.
                if (top <= 0 && -top < collapseRange) {
                    getKGPullListDelegate().getListView().smoothScrollToPositionFromTop(1, listTopOffset);
                }
            } else if (top < 0 && -top < collapseRange) {
                getKGPullListDelegate().getListView().smoothScrollToPositionFromTop(0, 0);
            }
        } else if (jumpToList) {
            postSelectionFromTop(1, listTopOffset);
        }
    }

    /**
     * Posted to the list view's queue so it runs after any pending layout.
     */
    private void postSelectionFromTop(int position, int offset) {
        getKGPullListDelegate().getListView().post(new Runnable() {
            @Override
            public void run() {
                MyCloudMusicListFragment.this.getKGPullListDelegate().getListView()
                        .setSelectionFromTop(position, offset);
            }
        });
    }

    private void showNoSearchResult() {
        songAdapter.setHighlightSpans(highlightMap);
        songAdapter.resetSongs(null);
        searchResultBar.setVisibility(View.VISIBLE);
        tipBar.setVisibility(View.GONE);
        searchResultText.setText(getString(com.zaltatro.viper.R.string.no_search_result));
        refreshList(0);
    }

    /**
     * Does nothing until the adapter exists. Highlights are cleared first so rows render without
     * spans. leavingSearch does a full reset through showSongs. Otherwise allSongs is rebound in
     * place and sent to the work handler.
     */
    private void restoreFullList(boolean leavingSearch) {
        if (songAdapter != null) {
            HashMap<Long, List<SpannableString>> highlightMap = this.highlightMap;
            if (highlightMap != null) {
                highlightMap.clear();
            }
            searchResultBar.setVisibility(View.GONE);
            tipBar.setVisibility(View.VISIBLE);
            if (leavingSearch) {
                onSearchCleared();
                showSongs(allSongs, displayMode, false);
                dispatchAction(18);
            } else {
                songAdapter.setHighlightSpans(this.highlightMap);
                displayedSongCount = songAdapter.updateSongs(allSongs, adapterOption);
                refreshView();
                refreshList(allSongs.size());
                workHandler.obtainMessage(26, allSongs).sendToTarget();
            }
        }
    }

    /**
     * The header bar exists in both this fragment's view and mainFrameLayout, and both are toggled
     * together.
     */
    private void setHeaderBarVisible(boolean visible) {
        if (visible) {
            findViewById(com.zaltatro.viper.R.id.common_list_header_bar).setVisibility(View.VISIBLE);
            mainFrameLayout.findViewById(com.zaltatro.viper.R.id.common_list_header_bar).setVisibility(View.VISIBLE);
        } else {
            findViewById(com.zaltatro.viper.R.id.common_list_header_bar).setVisibility(View.GONE);
            mainFrameLayout.findViewById(com.zaltatro.viper.R.id.common_list_header_bar).setVisibility(View.GONE);
        }
    }

    private void openSearch() {
        startSearchPage();
    }

    /**
     * Does nothing without a search delegate. When the delegate reports input type 2, the current
     * text is forwarded as search_key with input type 1. Otherwise the search page opens without
     * arguments.
     */
    private void startSearchPage() {
        if (getSearchDelegate() != null) {
            int inputType = getSearchDelegate().getInputType();
            EditText editText = getSearchDelegate().getEditText();
            if (inputType == 2 && editText.getText() != null) {
                Bundle bundle = new Bundle();
                bundle.putString("search_key", editText.getText().toString());
                bundle.putInt("search_inputtype", 1);
                bundle.putBoolean("is_from_local", true);
                startFragment(SearchMainFragment.class, bundle, true);
            } else {
                startFragment(SearchMainFragment.class, null, true);
            }
        }
    }

    /**
     * Drag and pull stay off for the whole search. Only exitSearchMode turns them back on.
     */
    private void enterSearchMode(boolean useWrap) {
        searchStarted = true;
        isSearchMode = true;
        PlaylistTracker.getInstance().report(statisticsType, statisticsSource, 33);
        if (useWrap) {
            getSearchDelegateWrap().showSearchBar();
        } else {
            getSearchDelegate().showSearchBar();
        }
        getKGPullListDelegate().getListView().setDragEnabled(false);
        getKGPullListDelegate().setPullEnabled(false);
        setHeaderBarVisible(false);
        getLocationViewDeleagate().hideLocationView();
        searchModeView.setVisibility(View.VISIBLE);
        normalModeView.setVisibility(View.GONE);
        adjustHeaderScroll(scrollPosition, false, true);
    }

    /**
     * Highlights are cleared before restoreFullList(true) so the full list comes back
     * unhighlighted.
     */
    private void exitSearchMode() {
        isSearchMode = false;
        searchStarted = false;
        setHeaderBarVisible(true);
        getKGPullListDelegate().getListView().setDragEnabled(true);
        getKGPullListDelegate().setPullEnabled(true);
        if (getLocationViewDeleagate() != null && getLocationViewDeleagate().isAvailable()) {
            getLocationViewDeleagate().showLocationView();
        }
        hideSoftInput();
        searchModeView.setVisibility(View.GONE);
        normalModeView.setVisibility(View.VISIBLE);
        HashMap<Long, List<SpannableString>> highlightMap = this.highlightMap;
        if (highlightMap != null) {
            highlightMap.clear();
        }
        restoreFullList(true);
    }

    private void cancelSearchIfNeeded() {
        if (isSearchMode) {
            getSearchDelegate().cancelSearch();
        }
    }

    /**
     * The keyword is stored even before the adapter exists. It is lowercased because every filter
     * compares against lowercase text.
     */
    private void startTextSearch(String keyword) {
        this.searchKeyword = keyword;
        if (songAdapter == null) {
            return;
        }
        // Clearing happens under the same lock the filters take when writing highlights, so spans
        // from an older keyword are dropped first.
        synchronized (highlightMap) {
            highlightMap.clear();
            if (!TextUtils.isEmpty(keyword)) {
                Message message = Message.obtain();
                message.what = 18;
                message.arg1 = 1;
                message.obj = keyword.toLowerCase();
                // Any pending filter request is removed and the new one delayed 5 ms, so quick
                // typing runs only the latest keyword. arg1 picks the text filter in
                // dispatchFilter.
                workHandler.removeMessages(18);
                workHandler.sendMessageDelayed(message, 5L);
            } else {
                // An empty keyword restores the full list while staying in search mode. This still
                // runs under the lock.
                restoreFullList(false);
            }
        }
    }

    /**
     * Same flow as startTextSearch, but arg1 2 selects the index filter.
     */
    private void startIndexSearch(String keyword) {
        this.searchKeyword = keyword;
        if (songAdapter == null) {
            return;
        }
        synchronized (highlightMap) {
            highlightMap.clear();
            if (!TextUtils.isEmpty(keyword)) {
                Message message = Message.obtain();
                message.what = 18;
                message.arg1 = 2;
                message.obj = keyword.toLowerCase();
                workHandler.removeMessages(18);
                workHandler.sendMessageDelayed(message, 5L);
            } else {
                restoreFullList(false);
            }
        }
    }

    /**
     * An arg1 other than 1 or 2 is ignored and no result is posted.
     */
    private void dispatchFilter(Message message) {
        String keyword = (String) message.obj;
        switch (message.arg1) {
            case 1:
                filterByText(keyword);
                break;
            case 2:
                filterByIndex(keyword);
                break;
            default:
                break;
        }
    }

    /**
     * The short index is tested first. A song that matches it is never tested against the full
     * index, even if no highlight could be built.
     */
    private void filterByIndex(String keyword) {
        List<KGMusicForUI> songs = allSongs;
        // An empty list posts nothing, so the screen keeps whatever it last showed.
        if (songs != null && songs.size() > 0) {
            ArrayList<KGMusicForUI> snapshot = new ArrayList<>();
            snapshot.addAll(allSongs);
            ArrayList<KGMusicForUI> matched = new ArrayList<>();
            if (snapshot.size() <= 0) {
                return;
            }
            for (KGMusicForUI song : snapshot) {
                if (song == null) {
                    continue;
                }
                String nameIndex = song.getNameIndexText();
                String singerIndex = song.getSingerIndexText();
                String nameShortIndex = song.getNameShortIndexText();
                String singerShortIndex = song.getSingerShortIndexText();
                if (!TextUtils.isEmpty(nameShortIndex) && nameShortIndex.contains(keyword)
                        || !TextUtils.isEmpty(singerShortIndex) && singerShortIndex.contains(keyword)) {
                    if (addMatchHighlight(song.getSongId(), song.getDisplayName(), song.getArtistName(), keyword,
                            nameShortIndex, singerShortIndex, true)) {
                        matched.add(song);
                    }
                    continue;
                }
                if ((!TextUtils.isEmpty(nameIndex) && nameIndex.contains(keyword)
                        || !TextUtils.isEmpty(singerIndex) && singerIndex.contains(keyword))
                        && addMatchHighlight(song.getSongId(), song.getDisplayName(), song.getArtistName(), keyword,
                        nameIndex, singerIndex, false)) {
                    matched.add(song);
                }
            }
            postFilterResult(matched);
        }
    }

    /**
     * Three tiers are tried in order: display name or artist, then search text, then short search
     * text. The first tier that hits decides for the song, and later tiers are skipped even when
     * highlighting fails.
     */
    private void filterByText(String keyword) {
        List<KGMusicForUI> songs = allSongs;
        if (songs != null && songs.size() > 0) {
            ArrayList<KGMusicForUI> snapshot = new ArrayList<>();
            snapshot.addAll(allSongs);
            ArrayList<KGMusicForUI> matched = new ArrayList<>();
            if (snapshot.size() <= 0) {
                return;
            }
            for (KGMusicForUI song : snapshot) {
                if (song == null) {
                    continue;
                }
                String name = song.getDisplayName();
                String singer = song.getArtistName();
                String nameSearch = song.getNameSearchText();
                String nameShortSearch = song.getNameShortSearchText();
                String singerSearch = song.getSingerSearchText();
                String singerShortSearch = song.getSingerShortSearchText();
                if (!TextUtils.isEmpty(name) && name.toLowerCase().contains(keyword)
                        || !TextUtils.isEmpty(singer) && singer.toLowerCase().contains(keyword)) {
                    if (addHighlight(song.getSongId(), name, singer, keyword)) {
                        matched.add(song);
                    }
                    continue;
                }
                if (!TextUtils.isEmpty(nameSearch) && nameSearch.toLowerCase().contains(keyword)
                        || !TextUtils.isEmpty(singerSearch) && singerSearch.toLowerCase().contains(keyword)) {
                    if (addMatchHighlight(song.getSongId(), name, singer, keyword, nameSearch, singerSearch, false)) {
                        matched.add(song);
                    }
                    continue;
                }
                if ((!TextUtils.isEmpty(nameShortSearch) && nameShortSearch.toLowerCase().contains(keyword)
                        || !TextUtils.isEmpty(singerShortSearch) && singerShortSearch.toLowerCase().contains(keyword))
                        && addMatchHighlight(song.getSongId(), name, singer, keyword, nameShortSearch,
                        singerShortSearch, true)) {
                    matched.add(song);
                }
            }
            postFilterResult(matched);
        }
    }

    /**
     * Always stores exactly two entries, name then singer, with null where the text is empty, and
     * always returns true. Only the first occurrence is coloured. For example, "Hello World" with
     * "wor" is spanned over [6, 9). Flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE.
     */
    protected boolean addHighlight(long songId, String name, String singer, String keyword) {
        List<SpannableString> list = new ArrayList<>();
        if (!TextUtils.isEmpty(name)) {
            SpannableString string = new SpannableString(name);
            if (name.toLowerCase().contains(keyword)) {
                int indexOf = name.toLowerCase().indexOf(keyword);
                string.setSpan(new ForegroundColorSpan(SkinEngine.getInstance()
                        .getColor(SkinColorType.HEADLINE_TEXT)), indexOf, keyword.length() + indexOf, 33);
            }
            list.add(string);
        } else {
            list.add(null);
        }
        if (!TextUtils.isEmpty(singer)) {
            SpannableString string = new SpannableString(singer);
            if (singer.toLowerCase().contains(keyword)) {
                int indexOf = singer.toLowerCase().indexOf(keyword);
                string.setSpan(new ForegroundColorSpan(SkinEngine.getInstance()
                        .getColor(SkinColorType.HEADLINE_TEXT)), indexOf, keyword.length() + indexOf, 33);
            }
            list.add(string);
        } else {
            list.add(null);
        }
        synchronized (highlightMap) {
            highlightMap.put(songId, list);
            return true;
        }
    }

    protected boolean addMatchHighlight(long songId, String name, String singer, String keyword, String nameKey,
                                        String singerKey, boolean shortMatch) {
        List<SpannableString> list = new ArrayList<>();
        SpannableString nameText = MagicEyeBaseFragment.buildHighlightText(name, keyword, nameKey, shortMatch);
        SpannableString singerText = MagicEyeBaseFragment.buildHighlightText(singer, keyword, singerKey, shortMatch);
        // When neither text yields a highlight, nothing is stored and false tells the caller to
        // leave the song out.
        if (nameText == null && singerText == null) {
            return false;
        }
        list.add(nameText);
        list.add(singerText);
        synchronized (highlightMap) {
            highlightMap.put(songId, list);
            return true;
        }
    }

    /**
     * filteredSongs is refilled on the calling thread. The result list itself travels in the
     * message, and an older pending result is dropped in favour of this one.
     */
    private void postFilterResult(ArrayList<KGMusicForUI> result) {
        filteredSongs.clear();
        if (result != null && result.size() > 0) {
            filteredSongs.addAll(result);
        }
        Message message = Message.obtain();
        message.what = 30;
        message.obj = result;
        uiHandler.removeMessages(30);
        uiHandler.sendMessageDelayed(message, 2L);
    }

    //以下是事件区
    public void onEventMainThread(PlaylistRef ref) {
        // Reacts only to renames of this playlist. playlistName must be non-null here, because
        // equals is called on it.
        if (ref.getId() == this.playlistId && !this.playlistName.equals(ref.getName())) {
            this.playlistName = ref.getName();
            this.playlistNameText.setText(this.playlistName);
            KuqunUtils.postUniqueMessageWithObj(this.workHandler, 20, ref);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        UmengUtils.onPageStart(MyCloudMusicListFragment.this.getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        UmengUtils.onPageEnd(MyCloudMusicListFragment.this.getClass().getSimpleName());
    }

    private void setEditMode(boolean enabled) {}

    private void resetViews() {}

    @Override
    public DelegateFragment getFragment() {
        return this;
    }

    @Override
    public int getThisPage() {
        return 21;
    }

    /**
     * The drag listeners and handlers hold the fragment weakly, so the list view and message
     * queues never keep it alive. Callbacks are dropped once it is collected or no longer alive.
     */
    private static class DragStateListener implements DragSortListView.b_2 {
        private WeakReference<MyCloudMusicListFragment> fragmentRef;

        public DragStateListener(MyCloudMusicListFragment myCloudMusicListFragment) {
            this.fragmentRef = new WeakReference<>(myCloudMusicListFragment);
        }

        @Override
        public void e_(int position) {
            if (this.fragmentRef != null && this.fragmentRef.get() != null && this.fragmentRef.get().isAlive()) {
                this.fragmentRef.get().longClickItem(position);
            }
        }

        @Override
        public void a() {
            if (this.fragmentRef != null && this.fragmentRef.get() != null && this.fragmentRef.get().isAlive()) {
                this.fragmentRef.get().disableSlide();
            }
        }
    }

    private static class DragMoveListener implements DragSortListView.j {
        private WeakReference<MyCloudMusicListFragment> fragmentRef;

        public DragMoveListener(MyCloudMusicListFragment myCloudMusicListFragment) {
            this.fragmentRef = new WeakReference<>(myCloudMusicListFragment);
        }

        @Override
        public void a_(int from, int to) {
            if (this.fragmentRef != null && this.fragmentRef.get() != null && this.fragmentRef.get().isAlive()) {
                this.fragmentRef.get().moveSong(from, to);
            }
        }
    }

    private static class DragStartListener implements DragSortListView.c_2 {
        private WeakReference<MyCloudMusicListFragment> fragmentRef;

        public DragStartListener(MyCloudMusicListFragment myCloudMusicListFragment) {
            this.fragmentRef = new WeakReference<>(myCloudMusicListFragment);
        }

        @Override
        public void a(int from, int to) {
            if (this.fragmentRef != null && this.fragmentRef.get() != null && this.fragmentRef.get().isAlive()) {
                this.fragmentRef.get().getKGPullListDelegate().getSlideListView().setSlideEnable(false);
            }
        }
    }

    private static class DragScrollHandler implements DragSortListView.d_2 {
        private WeakReference<MyCloudMusicListFragment> fragmentRef;

        public DragScrollHandler(MyCloudMusicListFragment myCloudMusicListFragment) {
            this.fragmentRef = new WeakReference<>(myCloudMusicListFragment);
        }

        @Override
        public float a(float ratio, long time) {
            // Returns 0 once the fragment is gone or no longer alive.
            if (this.fragmentRef == null || this.fragmentRef.get() == null || !this.fragmentRef.get().isAlive()) {
                return 0.0f;
            }
            return this.fragmentRef.get().scaleAlpha(ratio, time);
        }
    }

    private static class WeakMessageHandler extends Handler {
        private WeakReference<MyCloudMusicListFragment> fragmentRef;

        public WeakMessageHandler(MyCloudMusicListFragment myCloudMusicListFragment, Looper looper) {
            super(looper);
            this.fragmentRef = new WeakReference<>(myCloudMusicListFragment);
        }

        @Override
        public void handleMessage(Message message) {
            if (this.fragmentRef != null && this.fragmentRef.get() != null && this.fragmentRef.get().isAlive()) {
                this.fragmentRef.get().handleUiMessage(message);
            }
        }
    }

    /**
     * Unlike WeakMessageHandler, this only checks that the fragment is still referenced, not
     * isAlive. Work messages are still handled after the fragment stops being alive.
     */
    private static class ListHandler extends Handler {
        private WeakReference<MyCloudMusicListFragment> fragmentRef;

        public ListHandler(MyCloudMusicListFragment myCloudMusicListFragment, Looper looper) {
            super(looper);
            this.fragmentRef = new WeakReference<>(myCloudMusicListFragment);
        }

        @Override
        public void handleMessage(Message message) {
            if (this.fragmentRef != null && this.fragmentRef.get() != null) {
                this.fragmentRef.get().handleWorkMessage(message);
            }
        }
    }

}
