package com.zaltatro.android.ugc.history;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.ugc.enity.UgcMusic;
import com.zaltatro.android.ugc.history.adapter.HistorySongAdapter;
import com.zaltatro.android.ugc.history.remote.SingleMusicHistoryFetcher;
import com.zaltatro.android.ugc.task.UgcTask;
import com.zaltatro.framework.common.utils.EmptyUtils;
import com.zaltatro.viper.R;

import java.util.ArrayList;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * The songs the user uploaded (the user page's "song upload" entry): the single-song upload
 * history that SingleMusicHistoryFetcher reads, one page of 30 at a time, the next page loaded
 * when the list is scrolled to its end. A tap plays the list from the tapped song.
 */
public class UgcUploadHistoryNewSongFragment extends DelegateFragment {

    private HistorySongAdapter adapter;
    private ListView listView;
    private TextView emptyView;
    private Subscription subscription;
    private int page;
    private boolean hasMore = true;
    private boolean loading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // the common title bar (which the title delegate binds) above the list
        LinearLayout page = new LinearLayout(inflater.getContext());
        page.setOrientation(LinearLayout.VERTICAL);
        page.addView(inflater.inflate(R.layout.common_title_bar, page, false));
        FrameLayout root = new FrameLayout(inflater.getContext());
        page.addView(root, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        listView = new ListView(inflater.getContext());
        emptyView = new TextView(inflater.getContext());
        emptyView.setGravity(android.view.Gravity.CENTER);
        emptyView.setVisibility(View.GONE);
        root.addView(listView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(emptyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return page;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setTitle("上传的歌曲");
        adapter = new HistorySongAdapter(getContext(), this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (adapter.getMusic(position) != null) {
                    UgcSongPlayer.playSongList(UgcUploadHistoryNewSongFragment.this, adapter.getSongs(), position);
                }
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    loadNextPage();
                }
            }
        });
        loadNextPage();
    }

    private void loadNextPage() {
        if (loading || !hasMore) {
            return;
        }
        loading = true;
        final int nextPage = page + 1;
        subscription = Observable.just(nextPage)
                .observeOn(Schedulers.io())
                .map(new Func1<Integer, UgcHistoryPage>() {
                    @Override
                    public UgcHistoryPage call(Integer p) {
                        UgcHistoryPage result = SingleMusicHistoryFetcher.fetchSingleMusic(p);
                        if (result.success == 1 && EmptyUtils.isNotEmpty(result.tasks)) {
                            ArrayList<UgcMusic> musics = new ArrayList<UgcMusic>();
                            for (UgcTask task : result.tasks) {
                                musics.add((UgcMusic) task.getData());
                            }
                            // Marks the songs that are already on this device, off the main thread.
                            UgcSongConverter.scanUgcMusics(musics, getSourcePath());
                        }
                        return result;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<UgcHistoryPage>() {
                    @Override
                    public void call(UgcHistoryPage result) {
                        loading = false;
                        if (!isAlive()) {
                            return;
                        }
                        if (result.success == 1) {
                            page = nextPage;
                            hasMore = result.hasMore;
                            ArrayList<UgcMusic> musics = new ArrayList<UgcMusic>(adapter.getMusics());
                            if (result.tasks != null) {
                                for (UgcTask task : result.tasks) {
                                    musics.add((UgcMusic) task.getData());
                                }
                            }
                            adapter.setMusics(musics);
                        } else {
                            hasMore = false;
                        }
                        boolean empty = adapter.getCount() == 0;
                        emptyView.setText(result.success == 1 ? "还没有上传过歌曲" : "加载失败");
                        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
                    }
                });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }
}
