package com.zaltatro.android.app.personalfm.exclusive.recommendsetting;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.app.personalfm.exclusive.recommendsetting.adapter.RecommendSourceSearchAdapter;
import com.zaltatro.android.app.personalfm.exclusive.recommendsetting.adapter.RecommendSourceTipAdapter;
import com.zaltatro.android.app.personalfm.exclusive.recommendsetting.adapter.model.ItemContracts;
import com.zaltatro.android.app.personalfm.exclusive.recommendsetting.widget.RecommendSettingSearchKGAutoCompleteTextView;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.netmusic.channel.PlayerState;
import com.zaltatro.framework.netmusic.search.SearchHintFetcher;
import com.zaltatro.framework.netmusic.search.SongSearch;
import com.zaltatro.framework.netmusic.search.entity.SearchHintResult;
import com.zaltatro.framework.netmusic.search.entity.SearchResult;
import com.zaltatro.viper.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The song search of the recommendation settings: the user searches songs and adds them to the
 * songs that the personal FM recommends from, or removes them again (RecommendSourceSearchAdapter
 * does both and keeps the map of added songs up to date). The songs already added come in the
 * arguments under "search_bundle_locked_song" and show as added. Typing shows search hints; the
 * results load 20 a page as the list scrolls.
 */
public class SongSearchResult extends DelegateFragment implements View.OnClickListener, AbsListView.OnScrollListener {

    /** On the work handler: run the song search; on the ui handler: a page of results is in. */
    private static final int MSG_SEARCH = 1;
    /** On the work handler: fetch the hints of a keyword; on the ui handler: show them. */
    private static final int MSG_HINTS = 2;
    /** On the ui handler: the search found nothing more. */
    private static final int MSG_NO_RESULT = 3;
    private static final int PAGE_SIZE = 20;

    private RecommendSettingSearchKGAutoCompleteTextView searchEdit;
    private View clearButton;
    private View loadingBar;
    private ListView listView;
    private ListView hintView;
    private RecommendSourceSearchAdapter songAdapter;
    private RecommendSourceTipAdapter hintAdapter;
    /** The added songs by hash; the adapter puts and removes entries as the user adds or removes. */
    private final HashMap<String, ItemContracts.SongTypeHolder> addedSongs = new HashMap<>();
    private final ArrayList<ItemContracts.SongTypeHolder> results = new ArrayList<>();
    /** Hints by keyword; only keywords that had hints are kept. */
    private final Map<String, String[]> hintCache = new HashMap<>();
    private SongSearch searchClient;
    private UiHandler uiHandler;
    private WorkHandler workHandler;
    private volatile boolean searching;
    private volatile boolean reachedEnd;
    private int page;
    private String keyword = "";
    /** The keyword of the search whose pages the list shows. */
    private String searchKeyword = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kg_personal_fm_recommend_source_search_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setTitle("添加歌曲");
        readArguments();
        initViews();
        searchClient = new SongSearch(getContext(), true);
        uiHandler = new UiHandler(this);
        workHandler = new WorkHandler(getWorkLooper());
    }

    @Override
    public void onFragmentFirstStart() {
        super.onFragmentFirstStart();
        searchEdit.requestFocus();
        DisplayUtils.showSoftInput(getContext(), searchEdit);
    }

    private void readArguments() {
        Bundle args = getArguments();
        if (args == null) {
            return;
        }
        ArrayList<ItemContracts.RecommendSettingSongCommonItem> added = args.getParcelableArrayList("search_bundle_locked_song");
        if (added == null) {
            return;
        }
        for (ItemContracts.RecommendSettingSongCommonItem item : added) {
            if (!TextUtils.isEmpty(item.getSongHash())) {
                ItemContracts.SongTypeHolder holder = new ItemContracts.SongTypeHolder();
                holder.setType2(1025);
                addedSongs.put(item.getSongHash(), holder);
            }
        }
    }

    private void initViews() {
        searchEdit = (RecommendSettingSearchKGAutoCompleteTextView) findViewById(R.id.search_edit);
        clearButton = findViewById(R.id.search_edit_clear);
        loadingBar = findViewById(R.id.loading_bar);
        listView = (ListView) findViewById(R.id.list);
        hintView = (ListView) findViewById(R.id.search_hint);
        songAdapter = new RecommendSourceSearchAdapter(getContext(), addedSongs);
        listView.setAdapter(songAdapter);
        listView.setOnScrollListener(this);
        hintAdapter = new RecommendSourceTipAdapter(getContext());
        hintView.setAdapter(hintAdapter);
        clearButton.setOnClickListener(this);
        findViewById(R.id.btn_search).setOnClickListener(this);

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                clearButton.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
                keyword = s.toString().trim();
                if (TextUtils.isEmpty(keyword)) {
                    showHints(null);
                } else if (hintCache.containsKey(keyword)) {
                    showHints(hintCache.get(keyword));
                } else if (DisplayUtils.isNetworkAvailable(getContext())) {
                    // Only the last keyword typed within 300 ms is looked up.
                    workHandler.removeMessages(MSG_HINTS);
                    workHandler.sendMessageDelayed(workHandler.obtainMessage(MSG_HINTS, keyword), 300);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    startSearch();
                    return true;
                }
                return false;
            }
        });

        hintView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                searchEdit.setText(hintAdapter.getItem(position));
                searchEdit.setSelection(searchEdit.getText().length());
                startSearch();
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_search) {
            startSearch();
        } else if (id == R.id.search_edit_clear) {
            searchEdit.getEditableText().clear();
        }
    }

    /** Hints for the keyword being typed; none hides the hint list. */
    private void showHints(String[] hints) {
        if (searching || hints == null || hints.length == 0) {
            hintView.setVisibility(View.GONE);
            return;
        }
        hintAdapter.setData(Arrays.asList(hints));
        hintAdapter.notifyDataSetChanged();
        hintView.setVisibility(View.VISIBLE);
    }

    private void startSearch() {
        if (TextUtils.isEmpty(keyword)) {
            showToast("请输入要搜索的歌曲名或歌手");
            return;
        }
        page = 1;
        searchKeyword = keyword;
        reachedEnd = false;
        results.clear();
        songAdapter.setData(results);
        songAdapter.notifyDataSetChanged();
        setNoResultVisible(false);
        loadingBar.setVisibility(View.VISIBLE);
        requestPage();
    }

    private void requestPage() {
        if (!DisplayUtils.isNetworkAvailable(getContext())) {
            loadingBar.setVisibility(View.GONE);
            showToast(R.string.no_network);
            return;
        }
        searching = true;
        hintView.setVisibility(View.GONE);
        hideSoftInput();
        workHandler.removeMessages(MSG_SEARCH);
        workHandler.obtainMessage(MSG_SEARCH, page, 0, searchKeyword).sendToTarget();
    }

    /** A page of results, each marked added when its song is among the added ones. */
    private List<ItemContracts.SongTypeHolder> search(String key, int pageNo) {
        SearchResult result = searchClient.search(key, pageNo, getSourcePath(), false, false);
        List<ItemContracts.SongTypeHolder> holders = new ArrayList<>();
        ArrayList<PlayerState> states = result == null ? null : result.getSongStates();
        if (states == null) {
            return holders;
        }
        for (PlayerState state : states) {
            KGSong song = state.getCurrentSong();
            if (song == null || TextUtils.isEmpty(song.getHash())) {
                continue;
            }
            ItemContracts.SongTypeHolder holder = new ItemContracts.SongTypeHolder();
            holder.setSong(song);
            holder.setType2(addedSongs.containsKey(song.getHash()) ? 1025 : 1024);
            holders.add(holder);
        }
        if (result.getTotal() <= pageNo * PAGE_SIZE) {
            reachedEnd = true;
        }
        return holders;
    }

    private void setNoResultVisible(boolean visible) {
        findViewById(R.id.song_no_result_view).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The next page loads once the last row shown is within 3 of the end.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !searching && !reachedEnd
                && !results.isEmpty() && listView.getLastVisiblePosition() >= view.getCount() - 3) {
            if (DisplayUtils.isNetworkAvailable(getContext())) {
                page++;
            }
            requestPage();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        cancleHandler(workHandler);
        cancleHandler(uiHandler);
    }

    private static class UiHandler extends Handler {
        private final WeakReference<SongSearchResult> fragmentRef;

        UiHandler(SongSearchResult fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            SongSearchResult fragment = fragmentRef.get();
            if (fragment == null || !fragment.isAlive()) {
                return;
            }
            switch (msg.what) {
                case MSG_SEARCH: {
                    Object[] answer = (Object[]) msg.obj;
                    // A page of an earlier search is dropped.
                    if (!answer[0].equals(fragment.searchKeyword)) {
                        break;
                    }
                    fragment.loadingBar.setVisibility(View.GONE);
                    fragment.results.addAll((List<ItemContracts.SongTypeHolder>) answer[1]);
                    fragment.songAdapter.setData(fragment.results);
                    fragment.songAdapter.notifyDataSetChanged();
                    break;
                }
                case MSG_NO_RESULT:
                    if (!msg.obj.equals(fragment.searchKeyword)) {
                        break;
                    }
                    fragment.loadingBar.setVisibility(View.GONE);
                    fragment.reachedEnd = true;
                    fragment.setNoResultVisible(fragment.results.isEmpty());
                    break;
                case MSG_HINTS: {
                    Object[] answer = (Object[]) msg.obj;
                    String key = (String) answer[0];
                    String[] hints = (String[]) answer[1];
                    if (hints != null && hints.length > 0) {
                        fragment.hintCache.put(key, hints);
                    }
                    // A late answer for text no longer typed is kept but not shown.
                    if (key.equals(fragment.keyword)) {
                        fragment.showHints(hints);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    private class WorkHandler extends Handler {

        WorkHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SEARCH: {
                    String key = (String) msg.obj;
                    List<ItemContracts.SongTypeHolder> holders = search(key, msg.arg1);
                    searching = false;
                    if (holders.isEmpty()) {
                        uiHandler.obtainMessage(MSG_NO_RESULT, key).sendToTarget();
                    } else {
                        uiHandler.obtainMessage(MSG_SEARCH, new Object[]{key, holders}).sendToTarget();
                    }
                    break;
                }
                case MSG_HINTS: {
                    String key = (String) msg.obj;
                    SearchHintResult result = new SearchHintFetcher().fetchHints(key);
                    if (result != null) {
                        uiHandler.obtainMessage(MSG_HINTS, new Object[]{key, result.getHints()}).sendToTarget();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }
}
