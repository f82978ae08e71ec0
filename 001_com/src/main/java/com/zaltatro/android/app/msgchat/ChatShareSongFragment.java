/*
 * Lets the user search songs by keyword and pick one to share into a chat, with keyword hints
 * while typing and more pages loaded on scroll. Typing schedules a hint fetch on a work-looper
 * handler, which caches the hints per keyword and tells the UI handler to show them. Starting a
 * search resets paging and the adapter. The work handler then runs the song search for one page
 * and posts back either that page or an empty-result signal. The volatile searching flag is
 * written on the work thread and gates hint fetches, hint display and load-more.
 */
package com.zaltatro.android.app.msgchat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.app.msgchat.adapter.ShareSongAdapter;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.netmusic.search.adapter.SearchHistoryAdapter;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.netmusic.channel.PlayerState;
import com.zaltatro.framework.netmusic.search.entity.SearchHintResult;
import com.zaltatro.framework.netmusic.search.entity.SearchResult;
import com.zaltatro.framework.netmusic.search.SearchHintFetcher;
import com.zaltatro.framework.netmusic.search.SongSearch;
import com.zaltatro.viper.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class ChatShareSongFragment extends DelegateFragment implements View.OnClickListener, AbsListView.OnScrollListener {
    /**
     * Both handlers share these codes but read them differently. On the work handler,
     * REQUEST_START fetches hints and REQUEST_DONE runs a song search. On the UI handler,
     * REQUEST_DONE appends a page and REQUEST_START signals an empty result.
     */
    private static final int MSG_REQUEST_DONE = 1;
    private static final int MSG_REQUEST_START = 2;
    private static final int MSG_SEARCHHINT_TYPE = 3;
    private EditText searchEdit;
    private View clearButton;
    private ListView listView;
    private ShareSongAdapter songAdapter;
    private View loadingBar;
    private View footerProgress;
    private FragmentHandler uiHandler;
    /**
     * 1-based number of the last requested page. startSearch resets it to 1, and load-more
     * increments it before doSearch reads it.
     */
    private int page;
    private SongSearch searchClient;
    /** 已加载完全部结果，不再加载更多 */
    private boolean reachedEnd;
    /** 正在联网搜索中 */
    private volatile boolean searching;
    private ArrayList<KGSong> songs;
    private SearchHistoryAdapter hintAdapter;
    private ListView searchHintView;
    /**
     * Hints keyed by trimmed keyword. The work thread fills it and the UI thread reads it; only
     * non-empty hint arrays are ever stored.
     */
    private Map<String, String[]> resultCache = new HashMap<>();
    /**
     * Trimmed text of the search box, refreshed on every text change. The work handler compares
     * each hint response against it.
     */
    private String keyword;
    private SearchWorkHandler workHandler;
    /**
     * Read from the arguments; the value 1001 selects a dedicated source path that is passed with
     * every search request.
     */
    private int biType;
    private long guestUserId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kg_chat_msg_share_song_layout, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        enableTitleDelegate();
        initDelegates();
        // Arguments are read before any search can run, because guestUserId goes into each new
        // adapter and biType shapes the source path.
        readArguments();
        initViews();
        searchClient = new SongSearch(getContext(), true);
        uiHandler = new FragmentHandler(this);
        // Searches and hint fetches run on the work looper, and their results come back to the
        // main thread through uiHandler.
        workHandler = new SearchWorkHandler(getWorkLooper());
        songs = new ArrayList<KGSong>();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.android.music.playstatechanged");
        // Play-state broadcasts refresh the song rows; the receiver is unregistered in
        // onDestroyView.
        BroadcastUtils.registerLocal(playStateReceiver, filter);
    }

    @Override
    public void onFragmentFirstStart() {
        super.onFragmentFirstStart();
        searchEdit.requestFocus();
        DisplayUtils.showSoftInput(getContext(), searchEdit);
    }

    private void readArguments() {
        if (getArguments() != null) {
            // Without arguments, biType and guestUserId keep their default of 0.
            biType = getArguments().getInt("bitype", 0);
            guestUserId = getArguments().getLong("guest_user_id", 0);
        }
    }


    private void initViews() {
        listView = (ListView) findViewById(R.id.list);
        searchHintView = (ListView) findViewById(R.id.search_hint);
        listView.addFooterView(createFooterView());
        searchEdit = (EditText) findViewById(R.id.search_edit);
        loadingBar = findViewById(R.id.loading_bar);
        clearButton = findViewById(R.id.search_edit_clear);
        findViewById(R.id.btn_search).setOnClickListener(this);
        findViewById(R.id.common_title_bar_btn_back).setOnClickListener(this);
        listView.setOnScrollListener(this);
        clearButton.setOnClickListener(this);

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                clearButton.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
                // keyword is updated before any check, so hint responses and showSearchHints
                // always compare against the latest text.
                keyword = searchEdit.getText().toString().trim();

                // Empty text shows whatever is cached for the empty keyword, which is normally
                // nothing, so the hint list is cleared.
                if (TextUtils.isEmpty(keyword)) {
                    showSearchHints();
                    return;
                }
                // A cached keyword shows its hints at once. An uncached one schedules a fetch,
                // unless there is no network, in which case nothing happens.
                if (resultCache.get(keyword) == null) {
                    long delay = 0;
                    String networkType = DisplayUtils.getNetworkType(getContext());
                    if (!DisplayUtils.isNetworkAvailable(getContext()))
                        return;
                    // The debounce delay depends on the network type: 10 ms on wifi, 1000 ms on
                    // 2G, 500 ms on 3G or 4G, and 0 otherwise. Slower links wait longer, so fewer
                    // fetches fire while the user types.
                    if ("wifi".equals(networkType))
                        delay = 10;
                    else if ("2G".equals(networkType))
                        delay = 1000;
                    else if ("3G".equals(networkType) || "4G".equals(networkType))
                        delay = 500;
                    requestSearchDelayed(keyword, delay);
                } else
                    showSearchHints();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        searchEdit.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter runs a full search and consumes the key; all other keys pass through to
                // the EditText.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    startSearch();
                    return true;
                }
                return false;
            }
        });

        searchEdit.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the box shows the hint list again after doSearch has hidden it.
                // Returning false lets the EditText handle the touch as usual.
                if (event.getAction() == MotionEvent.ACTION_UP)
                    searchHintView.setVisibility(View.VISIBLE);
                return false;
            }
        });

        searchHintView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Setting the text first fires onTextChanged for the chosen hint; startSearch then
                // hides the hint list.
                searchEdit.setText((CharSequence) (hintAdapter.getItem(position)));
                startSearch();
            }
        });

        searchHintView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The keyboard is hidden only while a focused window exists. Returning false keeps
                // list clicks and scrolling working.
                if (getContext().getCurrentFocus() != null && getContext().getCurrentFocus().getWindowToken() != null) {
                    hideSoftInput();
                }
                return false;
            }
        });

    }

    private BroadcastReceiver playStateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The adapter exists only after the first search, so broadcasts that arrive earlier
            // are ignored.
            if (intent.getAction().equals("com.zaltatro.android.music.playstatechanged") && songAdapter != null) {
                songAdapter.notifyDataSetChanged();
            }
        }
    };


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_search:
                startSearch();
                break;
            case R.id.common_title_bar_btn_back:
                finish();
                DisplayUtils.hideSoftInput(getActivity());
                break;
            case R.id.search_edit_clear:
                clearButton.setVisibility(View.GONE);
                // Clearing the text fires onTextChanged with empty text, which empties the hint
                // list.
                searchEdit.getEditableText().clear();
            default:
                break;
        }
    }


    private void requestSearchDelayed(String keyword, long delay) {
        Message msg = new Message();
        msg.what = MSG_REQUEST_START;
        msg.obj = keyword;
        // Dropping any pending REQUEST_START debounces typing: only the last keyword typed within
        // the delay window is fetched.
        workHandler.removeMessages(MSG_REQUEST_START);
        workHandler.sendMessageDelayed(msg, delay);
    }

    /**
     * 显示搜索提示
     */

    private void showSearchHints() {
        // Hints are not refreshed while a song search is running.
        if (searching)
            return;
        String[] hints = resultCache.get(keyword);

        // A keyword with no cache entry becomes an empty array, so Arrays.asList never receives
        // null.
        if (hints == null)
            hints = new String[0];
        // The adapter is created on the first call and reused after that, with only its data
        // swapped.
        if (hintAdapter == null) {
            hintAdapter = new SearchHistoryAdapter(getContext());
            hintAdapter.setShowItemClose(false);
            hintAdapter.setData(Arrays.asList(hints));
            searchHintView.setAdapter(hintAdapter);
        } else {
            hintAdapter.setData(Arrays.asList(hints));
            hintAdapter.notifyDataSetChanged();
        }
    }

    private void startSearch() {
        if (TextUtils.isEmpty(searchEdit.getText().toString().trim())) {
            showToast("请输入要搜索的歌曲名或歌手");
            return;
        }

        // A new search clears the end flag and the songs, shows the loading bar with the search
        // button disabled, and installs a fresh adapter so earlier results disappear.
        reachedEnd = false;
        setLoadingState(false);
        page = 1;
        songs.clear();
        songAdapter = new ShareSongAdapter(this);
        songAdapter.setSourceId(guestUserId);
        listView.setAdapter(songAdapter);

        doSearch();
    }

    private void doSearch() {
        // Each early exit restores the idle state, so the search button is enabled again.
        if (!DisplayUtils.isNetworkAvailable(getApplicationContext())) {
            showToast(R.string.no_network);
            setLoadingState(true);
            return;
        }
        if (!LoginManager.isLoggedIn()) {
            DisplayUtils.showLoginDialog(getContext());
            setLoadingState(true);
            return;
        }
        workHandler.removeMessages(MSG_REQUEST_DONE);
        // The page goes into arg1 and the trimmed query into obj when the message is sent,
        // replacing any search still queued.
        workHandler.obtainMessage(MSG_REQUEST_DONE, page, 0, searchEdit.getText().toString().trim()).sendToTarget();
        searchHintView.setVisibility(View.GONE);
        footerProgress.setVisibility(View.VISIBLE);
        DisplayUtils.hideSoftInput(getActivity());
    }


    @Override
    public String getSourcePath() {
        if (biType == 1001)
            return "/消息中心/私聊/分享歌曲/试听";
        else
            return super.getSourcePath();
    }

    @Override
    public boolean hasMenu() {
        return false;
    }

    @Override
    public void onScreenStateChanged(int screenState) {
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        BroadcastUtils.unregisterReceiver(playStateReceiver);
        // Quits the work looper so that queued searches and hint fetches stop once the view is
        // gone.
        workHandler.getLooper().quit();
    }

    /**
     * true means idle: the button is enabled and the list is shown. false means busy: the button
     * is disabled and the loading bar replaces the list. Both cases hide the footer spinner.
     */
    private void setLoadingState(boolean resetSearchButton) {
        findViewById(R.id.btn_search).setEnabled(resetSearchButton);
        if (resetSearchButton) {
            loadingBar.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        } else {
            loadingBar.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
        footerProgress.setVisibility(View.GONE);
    }

    // 底部加载更多区域
    protected View createFooterView() {
        // initViews builds the footer first, which sets footerProgress before doSearch or
        // setLoadingState use it.
        View view = getLayoutInflater().inflate(R.layout.loading_layout2, null);
        TextView text2 = (TextView) view.findViewById(R.id.progress_info);
        text2.setText(R.string.more);
        footerProgress = view.findViewById(R.id.progress_footer);
        footerProgress.setVisibility(View.GONE);
        return view;
    }

    private void setNoResultVisible(boolean visibility) {
        findViewById(R.id.song_no_result_view).setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Load-more fires when scrolling settles or flings with the last visible position within
        // three of the count (footer included), no search running and the end not reached. For
        // example, 20 songs plus the footer give a count of 21, so position 18 or later requests
        // page 2.
        if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
                && listView.getLastVisiblePosition() >= view.getCount() - 3 && !searching && !reachedEnd) {
            page++;
            doSearch();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    private static class FragmentHandler extends Handler {
        private final WeakReference<ChatShareSongFragment> fragmentRef;

        public FragmentHandler(ChatShareSongFragment fragment) {
            fragmentRef = new WeakReference<ChatShareSongFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            ChatShareSongFragment fragment = fragmentRef.get();
            // The weak reference lets the fragment be collected; messages are dropped once it is
            // gone or isAlive returns false.
            if (null == fragment || !fragment.isAlive()) {
                return;
            }
            switch (msg.what) {
                // On this handler, REQUEST_DONE carries a page of songs to append, after which the
                // list can be shown.
                case MSG_REQUEST_DONE:
                    // arg1 equal to 1 means the final page has arrived, which stops further
                    // load-more.
                    if (msg.arg1 == 1)
                        fragment.reachedEnd = true;
                    fragment.songs.addAll((ArrayList<KGSong>) msg.obj);
                    fragment.songAdapter.setData(fragment.songs);
                    fragment.songAdapter.notifyDataSetChanged();
                    fragment.setNoResultVisible(false);
                    fragment.setLoadingState(true);
                    break;
                case MSG_SEARCHHINT_TYPE:
                    fragment.showSearchHints();
                    break;
                case MSG_REQUEST_START:
                    // An empty first page shows the no-result view. An empty later page only ends
                    // the loading state.
                    if (fragment.page == 1)
                        fragment.setNoResultVisible(true);
                    fragment.setLoadingState(true);
                    break;
            }
        }
    }

    /**
     * 是否满一页(是否需要滑动加载更多内容)
     */
    private boolean isPageFull(int total) {
        return total > page * 20;
    }

    /**
     * 实际搜索
     */
    private class SearchWorkHandler extends Handler {

        public SearchWorkHandler(Looper looper) {
            super(looper);
        }

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REQUEST_START:
                    // A hint fetch requested while a song search runs is dropped, not retried.
                    if (searching)
                        return;
                    String key = (String) msg.obj;
                    if (DebugLog.isDebug)
                        DebugLog.log("搜索", "keyword==" + key);
                    SearchHintResult result = new SearchHintFetcher().fetchHints(key);

                    if (result != null) {
                        String hints[] = result.getHints();
                        if (DebugLog.isDebug)
                            DebugLog.log("搜索", "mKeyWord==" + keyword);
                        String keyword = result.getKeyword();
                        if (DebugLog.isDebug)
                            DebugLog.log("搜索", "key==" + keyword);
                        // Hints are cached under the sent key only when they are non-empty and the
                        // echoed keyword equals the current box text. Responses for text the user
                        // has since changed are therefore not stored.
                        if ((hints != null) && (hints.length > 0) && (ChatShareSongFragment.this.keyword.equals(keyword))) {
                            resultCache.put(key, hints);
                        }
                    }
                    // The UI is told to redisplay hints even when nothing was cached, and any
                    // older pending notice is replaced.
                    uiHandler.removeMessages(MSG_SEARCHHINT_TYPE);
                    uiHandler.sendEmptyMessage(MSG_SEARCHHINT_TYPE);
                    break;
                case MSG_REQUEST_DONE:
                    // searching blocks hint fetches, hint display and load-more until this search
                    // returns. The query and page are taken when the request is sent.
                    searching = true;
                    int requestPage = msg.arg1;
                    SearchResult searchResult = searchClient.search((String) msg.obj, requestPage, getSourcePath(), false, true);
                    ArrayList<PlayerState> datas = searchResult.getSongStates();
                    searching = false;
                    if (datas == null || datas.size() == 0) {
                        uiHandler.sendEmptyMessage(MSG_REQUEST_START);
                        return;
                    }
                    // Pages hold 20 songs. With a total of 45, page 2 gives 45 <= 40, which is
                    // false, so page 3 can still be loaded. Page 3 gives 45 <= 60, which marks the
                    // end.
                    boolean end = searchResult.getTotal() <= requestPage * 20;
                    // Songs are appended on the UI thread, so earlier pages stay in the list.
                    ArrayList<KGSong> pageSongs = new ArrayList<KGSong>();
                    // Each PlayerState is reduced to its current song before being handed to the
                    // UI thread.
                    for (PlayerState item : datas)
                        pageSongs.add(item.getCurrentSong());
                    uiHandler.obtainMessage(MSG_REQUEST_DONE, end ? 1 : 0, 0, pageSongs).sendToTarget();
                    break;
                default:
                    break;
            }
        }

    }

}
