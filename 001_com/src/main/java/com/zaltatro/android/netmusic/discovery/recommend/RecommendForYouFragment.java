package com.zaltatro.android.netmusic.discovery.recommend;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.bills.SpecialDetailFragment;
import com.zaltatro.android.netmusic.discovery.adapter.DiscoveryRecListItemHolder;
import com.zaltatro.android.netmusic.discovery.adapter.card.DiscoveryRecAdapter;
import com.zaltatro.android.netmusic.discovery.adapter.card.ItemBean;
import com.zaltatro.android.netmusic.discovery.dailybills.DailyBillFragment;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

import java.util.ArrayList;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 个性化推荐的"更多"：推荐页猜你喜欢的整张歌单列表（RecommendPlaylistLoader，先读缓存，没有缓存再请求）。
 * 点一行打开歌单详情；"每日歌曲推荐"打开每日推荐页。
 */
public class RecommendForYouFragment extends DelegateFragment implements DiscoveryRecAdapter.ItemCallback {
    private static final String DAILY_NAME = "每日歌曲推荐";

    private final ArrayList<RecommendInfo> items = new ArrayList<RecommendInfo>();
    private RecommendAdapter adapter;
    private ListView listView;
    private View loadingBar;
    private View refreshBar;
    private View emptyBar;
    private Subscription subscription;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.new_song_publish_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        enableTitleDelegate(null);
        initDelegates();
        getTitleDelegate().setTitle("个性化推荐");
        view.findViewById(R.id.common_list_header_ly).setVisibility(View.GONE);
        listView = (ListView) view.findViewById(android.R.id.list);
        loadingBar = view.findViewById(R.id.loading_bar);
        refreshBar = view.findViewById(R.id.refresh_bar);
        emptyBar = view.findViewById(R.id.common_empty);
        refreshBar.findViewById(R.id.btn_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                load();
            }
        });
        adapter = new RecommendAdapter(Glide.with(this));
        listView.setAdapter(adapter);
        load();
    }

    private void load() {
        showState(loadingBar);
        subscription = Observable.just(0)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Integer, ArrayList<RecommendInfo>>() {
                    @Override
                    public ArrayList<RecommendInfo> call(Integer ignored) {
                        return RecommendPlaylistLoader.getInstance(getApplicationContext()).loadPlaylists(Boolean.TRUE, false);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ArrayList<RecommendInfo>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        showState(items.isEmpty() ? refreshBar : null);
                    }

                    @Override
                    public void onNext(ArrayList<RecommendInfo> list) {
                        items.clear();
                        if (list != null) {
                            for (RecommendInfo info : list) {
                                // Entries without a playlist (the guess radio) have no page here;
                                // the daily songs entry keeps its own page.
                                if (info != null && (info.specialId > 0 || DAILY_NAME.equals(info.specialName))) {
                                    items.add(info);
                                }
                            }
                        }
                        adapter.notifyDataSetChanged();
                        showState(list == null ? refreshBar : items.isEmpty() ? emptyBar : null);
                    }
                });
    }

    private void showState(View bar) {
        loadingBar.setVisibility(bar == loadingBar ? View.VISIBLE : View.GONE);
        refreshBar.setVisibility(bar == refreshBar ? View.VISIBLE : View.GONE);
        emptyBar.setVisibility(bar == emptyBar ? View.VISIBLE : View.GONE);
        listView.setVisibility(bar == null ? View.VISIBLE : View.GONE);
    }

    @Override
    public <Bean> void onItemClick(String path, View itemView, Bean item) {
        if (!(item instanceof RecommendInfo)) {
            return;
        }
        RecommendInfo info = (RecommendInfo) item;
        if (info.specialId <= 0) {
            BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.DAILY_SONGS_OPEN));
            Bundle bundle = new Bundle();
            bundle.putBoolean("isfromrecpage", true);
            startFragment(DailyBillFragment.class, bundle);
            return;
        }
        if (!DisplayUtils.isNetworkAvailable(getContext())) {
            showToast(R.string.no_network);
            return;
        }
        BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.GUESS_PLAYLIST_OPEN));
        Bundle bundle = new Bundle();
        bundle.putInt("activity_index_key", 19);
        bundle.putString("title_key", info.specialName);
        bundle.putInt("list_id", info.slid);
        bundle.putString("playlist_name", info.specialName);
        bundle.putString("from_hash", info.fromHash);
        bundle.putInt("source_type", 3);
        bundle.putLong("list_user_id", info.suid);
        bundle.putInt("specialid", info.specialId);
        bundle.putString("global_collection_id", info.globalCollectionId);
        bundle.putInt("list_type", 2);
        bundle.putInt("play_count", info.playCount);
        bundle.putInt("collect_count", info.collectCount);
        bundle.putBoolean("from_discovery", true);
        bundle.putString("extra_image_url", info.imgUrl);
        startFragment(SpecialDetailFragment.class, bundle);
    }

    @Override
    public <Bean> void onItemAction(String path, View itemView, Bean item) {
        onItemClick(path, itemView, item);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    private class RecommendAdapter extends BaseAdapter {
        private final RequestManager glide;

        RecommendAdapter(RequestManager glide) {
            this.glide = glide;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public RecommendInfo getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RecommendRow row;
            if (convertView == null) {
                row = new RecommendRow(LayoutInflater.from(parent.getContext()));
                convertView = row.getView();
                convertView.setTag(R.id.list_item_name, row);
            } else {
                row = (RecommendRow) convertView.getTag(R.id.list_item_name);
            }
            row.bind(parent.getContext(), glide, getItem(position));
            return convertView;
        }
    }

    private class RecommendRow extends DiscoveryRecListItemHolder<RecommendInfo> {
        RecommendRow(LayoutInflater inflater) {
            super("个性化推荐/更多", inflater, RecommendForYouFragment.this);
            setPlayIconVisible(false);
        }

        @Override
        protected ItemBean getItemData(RecommendInfo data) {
            return ItemBean.fromRecommend(data);
        }
    }
}
