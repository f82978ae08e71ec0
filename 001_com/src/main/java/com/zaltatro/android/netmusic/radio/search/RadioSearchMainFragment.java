package com.zaltatro.android.netmusic.radio.search;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.Channel;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.netmusic.radio.search.api.RadioSearchManager;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.netmusic.personalfm.NetRequestor;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.viper.R;

import java.util.ArrayList;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 电台搜索：按关键词分页搜索电台，点一个电台即播放它
 */
public class RadioSearchMainFragment extends DelegateFragment {
    /** NetRequestor's request type that loads and plays one radio channel */
    private static final int REQUEST_RADIO = 5;

    private EditText input;
    private ListView resultList;
    private TextView emptyText;
    private View loadingBar;
    private ArrayAdapter<String> resultAdapter;
    private final ArrayList<Channel> channels = new ArrayList<Channel>();
    private RadioSearchManager searchManager;
    private String keyword;
    private int pageNum;
    private boolean hasMore;
    private boolean loading;
    private Subscription searchSubscription;
    private NetRequestor playRequestor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kg_radio_search_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        enableTitleDelegate(null);
        initDelegates();
        getTitleDelegate().setTitle("搜索电台");

        input = (EditText) view.findViewById(R.id.kg_radio_search_input);
        resultList = (ListView) view.findViewById(R.id.kg_radio_search_list);
        emptyText = (TextView) view.findViewById(R.id.kg_radio_search_empty);
        loadingBar = view.findViewById(R.id.loading_bar);
        resultAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        resultList.setAdapter(resultAdapter);

        view.findViewById(R.id.kg_radio_search_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSearch(input.getText().toString().trim());
            }
        });
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    startSearch(input.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });
        resultList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView list, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE && hasMore && !loading
                        && list.getLastVisiblePosition() == list.getCount() - 1) {
                    requestPage();
                }
            }

            @Override
            public void onScroll(AbsListView list, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                playChannel(itemView, channels.get(position));
            }
        });

        playRequestor = new NetRequestor(this, new NetRequestor.RequestCallback() {
            @Override
            public void onSongsLoaded(KGSong[] songList) {
            }

            @Override
            public void onRadioSongsLoaded(KGSong[] songList, int channelId, int fmType, Channel channel) {
                if (songList == null || songList.length == 0 || channel == null) {
                    return;
                }
                PlaybackServiceUtil.setChannel(channel);
                PlaybackServiceUtil.openPlaylist(getContext(), songList, -4L, getSourcePath(),
                        getContext().getMusicFeesDelegate());
            }

            @Override
            public void onPlaylistSongsLoaded(KGSong[] songList, long listId, int type) {
            }
        }, "");
    }

    private void startSearch(String query) {
        if (TextUtils.isEmpty(query)) {
            showToast("请输入电台名称");
            return;
        }
        if (!DisplayUtils.isNetworkAvailable(getContext())) {
            showToast(R.string.no_network);
            return;
        }
        keyword = query;
        // One manager per keyword: it appends each page's channels to the same result.
        searchManager = new RadioSearchManager(getContext());
        pageNum = 0;
        channels.clear();
        resultAdapter.clear();
        emptyText.setVisibility(View.GONE);
        requestPage();
    }

    private void requestPage() {
        if (searchSubscription != null) {
            searchSubscription.unsubscribe();
        }
        loading = true;
        loadingBar.setVisibility(View.VISIBLE);
        final RadioSearchManager manager = searchManager;
        final String query = keyword;
        searchSubscription = Observable.just(pageNum + 1)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Integer, RadioSearchManager.SearchResult>() {
                    @Override
                    public RadioSearchManager.SearchResult call(Integer page) {
                        return manager.search(query, page);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<RadioSearchManager.SearchResult>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        showResult(null);
                    }

                    @Override
                    public void onNext(RadioSearchManager.SearchResult result) {
                        showResult(result);
                    }
                });
    }

    private void showResult(RadioSearchManager.SearchResult result) {
        loading = false;
        loadingBar.setVisibility(View.GONE);
        if (result == null || result.status != 1) {
            hasMore = false;
            if (channels.isEmpty()) {
                emptyText.setText(getString(R.string.commond_retry_title));
                emptyText.setVisibility(View.VISIBLE);
            } else {
                showToast("加载失败");
            }
            return;
        }
        pageNum++;
        hasMore = result.isEnd == 0;
        channels.clear();
        channels.addAll(result.channels);
        resultAdapter.clear();
        for (Channel channel : channels) {
            resultAdapter.add(channel.getName());
        }
        resultAdapter.notifyDataSetChanged();
        if (channels.isEmpty()) {
            emptyText.setText("没有找到相关电台");
            emptyText.setVisibility(View.VISIBLE);
        }
    }

    private void playChannel(View itemView, Channel channel) {
        if (channel == null) {
            return;
        }
        playRequestor.setPendingTitle(channel.getName());
        playRequestor.clickPlayRequest(itemView, channel.getChannelId(), channel.getFmType(), REQUEST_RADIO);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (searchSubscription != null) {
            searchSubscription.unsubscribe();
        }
        if (playRequestor != null) {
            playRequestor.release();
        }
    }
}
