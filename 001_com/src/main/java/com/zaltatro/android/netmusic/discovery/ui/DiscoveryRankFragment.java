package com.zaltatro.android.netmusic.discovery.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.netmusic.bills.rankinglist.RankInfo;
import com.zaltatro.android.netmusic.bills.rankinglist.RankingSingleSongFragment;
import com.zaltatro.android.netmusic.bills.rankinglist.protocol.RankInfoLoader;
import com.zaltatro.android.netmusic.discovery.DiscoveryRankListAdapter;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.viper.R;

import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * The ranking tab of the discovery page (also opened alone, then with its own title bar): the
 * list of rankings with their top three songs. A tap opens the ranking's song list, the play
 * button of a row plays it (DiscoveryRankListAdapter).
 */
public class DiscoveryRankFragment extends DiscoverySubFragmentBase {
    private ListView listView;
    private View loadingBar;
    private View refreshBar;
    private DiscoveryRankListAdapter adapter;
    private Subscription loadSubscription;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kg_discovery_rank_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without a hosting page the fragment runs alone and shows its own title bar.
        if (hostFragment == null) {
            findViewById(R.id.common_title_bar).setVisibility(View.VISIBLE);
            enableTitleDelegate();
            initDelegates();
            getTitleDelegate().setTitle("排行榜");
        }
        listView = (ListView) view.findViewById(R.id.rank_list);
        loadingBar = view.findViewById(R.id.loading_bar);
        refreshBar = view.findViewById(R.id.refresh_bar);
        view.findViewById(R.id.btn_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!DisplayUtils.isNetworkAvailable(getContext())) {
                    ToastUtils.show(getContext(), R.string.no_network);
                    return;
                }
                loadRanks();
            }
        });
        AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                int index = position - listView.getHeaderViewsCount();
                if (index >= 0 && index < adapter.getCount()) {
                    openRank(adapter.getItem(index));
                }
            }
        };
        adapter = new DiscoveryRankListAdapter(this, getSourcePath(), itemClick, Glide.with(this), false);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClick);
        loadRanks();
    }

    /** Loads the rankings on an io thread; shows the retry bar when nothing came back. */
    private void loadRanks() {
        if (loadSubscription != null) {
            loadSubscription.unsubscribe();
        }
        showLoading();
        loadSubscription = Observable.fromCallable(new Callable<List<RankInfo>>() {
            @Override
            public List<RankInfo> call() {
                return new RankInfoLoader(getContext()).requestRankList();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<RankInfo>>() {
                    @Override
                    public void call(List<RankInfo> ranks) {
                        if (ranks == null || ranks.isEmpty()) {
                            showRefresh();
                            return;
                        }
                        adapter.setData(ranks);
                        adapter.notifyDataSetChanged();
                        showList();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        showRefresh();
                    }
                });
    }

    private void openRank(RankInfo rank) {
        if (rank == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("rank_name", rank.getRankName());
        bundle.putInt("rank_id", rank.getRankId());
        bundle.putInt("rank_type", rank.getRankType());
        bundle.putString("list_image_url", rank.getListImageUrl());
        bundle.putString("detail_image_url", rank.getDetailImageUrl());
        bundle.putString("rank_description_intro", rank.getDescription());
        bundle.putString("key_identifier", getSourcePath());
        startFragment(RankingSingleSongFragment.class, bundle);
    }

    private void showLoading() {
        loadingBar.setVisibility(View.VISIBLE);
        refreshBar.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
    }

    private void showRefresh() {
        loadingBar.setVisibility(View.GONE);
        refreshBar.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
    }

    private void showList() {
        loadingBar.setVisibility(View.GONE);
        refreshBar.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }

    @Override
    public ListView getListView() {
        return listView;
    }

    @Override
    public void onRetry() {
        loadRanks();
    }

    @Override
    public void onDestroyView() {
        if (loadSubscription != null) {
            loadSubscription.unsubscribe();
            loadSubscription = null;
        }
        super.onDestroyView();
    }
}
