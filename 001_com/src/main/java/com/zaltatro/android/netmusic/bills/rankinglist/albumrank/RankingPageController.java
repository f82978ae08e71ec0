package com.zaltatro.android.netmusic.bills.rankinglist.albumrank;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.netmusic.bills.rankinglist.albumrank.entity.AlbumRankResult;
import com.zaltatro.android.netmusic.bills.rankinglist.albumrank.protocol.AlbumRankProtocol;
import com.zaltatro.android.netmusic.bills.rankinglist.albumrank.protocol.AlbumRankType;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.viper.R;

import java.util.ArrayList;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Loads one tab of the album sales ranking into its list, the first time the tab shows: the
 * loading bar while the request runs, the retry bar when it fails, then the albums with a count
 * footer. The tab's blank head view shrinks as the shared header scrolls.
 */
public class RankingPageController {

    /** Rank types in tab order: today, week, total. */
    private static final int[] RANK_TYPES = {AlbumRankType.ONEDAY_RANK, AlbumRankType.SEVENDAYS_RANK,
            AlbumRankType.ALL_RANK};

    private final RankingAlbumAdapter adapter;
    private final RankingAlbumSongFragment fragment;
    private final int rankType;
    private final View loadingBar;
    private final View refreshBar;
    private final View emptyView;
    private final int headHeight;
    private ListView listView;
    private View countFooterView;
    private boolean loading;
    private boolean loaded;
    private Subscription subscription;

    public RankingPageController(RankingAlbumAdapter adapter, RankingAlbumSongFragment fragment, int tabIndex,
                                 String statisticsKey, View tabView) {
        this.adapter = adapter;
        this.fragment = fragment;
        this.rankType = RANK_TYPES[Math.max(0, Math.min(tabIndex, RANK_TYPES.length - 1))];
        this.loadingBar = tabView.findViewById(R.id.loading_bar);
        this.refreshBar = tabView.findViewById(R.id.refresh_bar);
        this.emptyView = tabView.findViewById(R.id.head_empty_view);
        this.headHeight = DisplayUtils.dip2px(fragment.getContext(), 240.0F);
        refreshBar.findViewById(R.id.btn_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                load();
            }
        });
    }

    /** Must run before the first result arrives, which fills this list and adds its footer. */
    public void attachListView(ListView listView, LayoutInflater inflater) {
        this.listView = listView;
        this.countFooterView = inflater.inflate(R.layout.playlist_list_foot, null);
    }

    /** The tab shows: its ranking loads once, unless a load is already running. */
    public void onPageShow() {
        if (!loaded) {
            load();
        }
    }

    private void load() {
        if (loading) {
            return;
        }
        loading = true;
        refreshBar.setVisibility(View.GONE);
        loadingBar.setVisibility(View.VISIBLE);
        if (subscription != null) {
            subscription.unsubscribe();
        }
        subscription = Observable.just(rankType)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Integer, AlbumRankResult>() {
                    @Override
                    public AlbumRankResult call(Integer type) {
                        return AlbumRankProtocol.loadRank(fragment.getContext(), type);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<AlbumRankResult>() {
                    @Override
                    public void call(AlbumRankResult result) {
                        applyResult(result);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        applyResult(null);
                    }
                });
    }

    private void applyResult(AlbumRankResult result) {
        loading = false;
        loadingBar.setVisibility(View.GONE);
        ArrayList<AlbumRankResult.ListEntity> albums = result == null || result.getStatus() != 1 ? null : result.getList();
        if (albums == null) {
            listView.setVisibility(View.GONE);
            refreshBar.setVisibility(View.VISIBLE);
            return;
        }
        loaded = true;
        adapter.setData(albums);
        adapter.notifyDataSetChanged();
        listView.setVisibility(View.VISIBLE);
        ((TextView) countFooterView.findViewById(R.id.list_size_text)).setText("共有" + albums.size() + "张专辑");
        listView.removeFooterView(countFooterView);
        listView.addFooterView(countFooterView, null, false);
        fragment.updateTimeStamp(adapter);
    }

    /** The shared header scrolled to scrollY; the blank head view keeps the list under it. */
    public void syncScrollY(int scrollY) {
        ViewGroup.LayoutParams params = emptyView.getLayoutParams();
        params.height = Math.max(0, headHeight - scrollY);
        emptyView.setLayoutParams(params);
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void release() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }
}
