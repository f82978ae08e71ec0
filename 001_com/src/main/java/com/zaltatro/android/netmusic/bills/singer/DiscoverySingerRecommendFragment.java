package com.zaltatro.android.netmusic.bills.singer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.bills.singer.c.FollowedSingerEntry;
import com.zaltatro.android.netmusic.bills.singer.c.ViewTyped;
import com.zaltatro.android.netmusic.bills.singer.protocol.RecommendSingerLoader;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.userCenter.FollowedSingerInfo;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.viper.R;

import java.util.ArrayList;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 小编推荐歌手: the editors' recommended singers, opened from the "more" button of the singer
 * tab's recommend header. The rows are the singer tab's recommend rows; the followed singers the
 * tab passes in ("follow_list") mark the rows already followed.
 */
public class DiscoverySingerRecommendFragment extends DelegateFragment {

    /** One page holds the whole recommend list, as the singer tab loads its rank lists. */
    private static final int PAGE_SIZE = 100;

    private RecyclerView recyclerView;
    private DiscoverySingerAdapter adapter;
    private View loadingBar;
    private View refreshBar;
    private Subscription loadSubscription;
    private BroadcastReceiver loginReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kg_discovery_singer_recommend_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setTitle("小编推荐");
        loadingBar = view.findViewById(R.id.loading_bar);
        refreshBar = view.findViewById(R.id.refresh_bar);
        refreshBar.findViewById(R.id.btn_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!DisplayUtils.isNetworkAvailable(getContext())) {
                    ToastUtils.show(getContext(), R.string.no_network);
                } else if (!LoginManager.isOnline()) {
                    DisplayUtils.showOfflineDialog(getContext());
                } else {
                    loadSingers();
                }
            }
        });
        recyclerView = (RecyclerView) view.findViewById(R.id.kg_discovery_singer_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        adapter = new DiscoverySingerAdapter(this);
        recyclerView.setAdapter(adapter);
        // A follow tap made while logged out waits for the login; the adapter replays it.
        loginReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                adapter.notifyLoginChanged();
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.viper.user_login_success");
        filter.addAction("com.zaltatro.viper.user_logout");
        filter.addAction("action_login_activity_finish");
        BroadcastUtils.registerLocal(loginReceiver, filter);
        loadSingers();
    }

    private void loadSingers() {
        if (loadSubscription != null) {
            loadSubscription.unsubscribe();
        }
        loadingBar.setVisibility(View.VISIBLE);
        refreshBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        loadSubscription = Observable.just(PAGE_SIZE)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Integer, RecommendSingerLoader.RecommendSingerResult>() {
                    @Override
                    public RecommendSingerLoader.RecommendSingerResult call(Integer pageSize) {
                        return new RecommendSingerLoader(getContext()).loadSingers(1, pageSize);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<RecommendSingerLoader.RecommendSingerResult>() {
                    @Override
                    public void call(RecommendSingerLoader.RecommendSingerResult result) {
                        if (result == null || result.status != 1) {
                            showRefresh();
                            return;
                        }
                        showSingers(result.singers);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        showRefresh();
                    }
                });
    }

    private void showRefresh() {
        loadingBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        refreshBar.setVisibility(View.VISIBLE);
    }

    private void showSingers(ArrayList<FollowedSingerEntry> singers) {
        // A singer is marked followed when the passed list holds its id (its sort index).
        ArrayList<FollowedSingerInfo> followed = getArguments() == null ? null
                : getArguments().<FollowedSingerInfo>getParcelableArrayList("follow_list");
        ArrayList<ViewTyped> items = new ArrayList<ViewTyped>();
        for (FollowedSingerEntry entry : singers) {
            entry.setFollowedInfo(null);
            if (followed != null) {
                for (FollowedSingerInfo info : followed) {
                    if (info.getSingerId() == entry.getSortIndex()) {
                        entry.setFollowedInfo(info);
                    }
                }
            }
            items.add(entry);
        }
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
        loadingBar.setVisibility(View.GONE);
        refreshBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        BroadcastUtils.unregisterReceiver(loginReceiver);
        if (loadSubscription != null) {
            loadSubscription.unsubscribe();
        }
    }
}
