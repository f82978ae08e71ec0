package com.zaltatro.android.netmusic.discovery.special.master.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.netmusic.bills.SpecialDetailFragment;
import com.zaltatro.android.netmusic.discovery.DiscoverySpecialItemEntity;
import com.zaltatro.android.netmusic.discovery.adapter.CategoryItemAdapter;
import com.zaltatro.android.netmusic.discovery.adapter.SpecialAdapter;
import com.zaltatro.android.netmusic.discovery.banner.DiscoverySpecialManager;
import com.zaltatro.android.netmusic.discovery.ui.CategoryPanel;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.viper.R;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 歌单页的“推荐”标签：按分类分页列出推荐歌单。再次点选标签时打开或收起分类面板，选定分类后从第一页重新加载
 */
public class DiscoverySpecialFragment extends DiscoverySpecialBaseFragment {
    private static final String DEFAULT_CATEGORY_NAME = "推荐";

    private CategoryPanel categoryPanel;
    protected int categoryId = 0;
    protected String categoryName = DEFAULT_CATEGORY_NAME;
    private Subscription loadSubscription;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kg_discovery_special_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new SpecialAdapter(getActivity(), new SpecialAdapter.SpecialAdapterListener() {
            @Override
            public void bindItem(View itemView, DiscoverySpecialItemEntity.SpecialItem specialItem, int position) {
                DiscoverySpecialFragment.this.bindItem(itemView, specialItem, position);
            }

            @Override
            public void onItemClick(DiscoverySpecialItemEntity.SpecialItem specialItem, int position) {
                openSpecial(specialItem);
            }
        }, glideManager);
        listView.setGridAdapter(adapter, "GRID");
        if (canRefresh()) {
            refresh();
        } else {
            showRefreshState();
        }
    }

    @Override
    protected void initViews(View view) {
        categoryPanel = new CategoryPanel();
        categoryPanel.init(this, view.findViewById(R.id.kg_discovery_category_panel));
        categoryPanel.setItemListener(new CategoryItemAdapter.OnCategoryClickListener() {
            @Override
            public void onCategoryClick(int id, String name) {
                categoryPanel.dismissPopup(true);
                if (id == categoryId || !canRefresh()) {
                    return;
                }
                categoryId = id;
                categoryName = name;
                setStatusText(name);
                refresh();
            }
        });
    }

    /** 再次点选本标签：打开或收起分类面板 */
    @Override
    public void onHide() {
        if (categoryPanel == null || categoryPanel.hasPrevious()) {
            return;
        }
        if (categoryPanel.hasNext()) {
            categoryPanel.dismissPopup(true);
        } else {
            categoryPanel.selectCategory(categoryId);
        }
    }

    @Override
    protected int getPosition() {
        return 0;
    }

    @Override
    protected String getSourceSuffix() {
        return categoryName;
    }

    @Override
    protected void onRefreshData() {
        pageIndex = 0;
        requestPage(false);
    }

    @Override
    protected void onLoadEnd() {
        // pageSize 是服务端给的总数，列表已有全部歌单或已到页数上限时不再加载
        if (!isLoadingMore && adapter.getCount() < pageSize && pageIndex < getPageLimit()) {
            requestPage(true);
        }
    }

    private void requestPage(final boolean loadMore) {
        if (loadSubscription != null && !loadSubscription.isUnsubscribed()) {
            loadSubscription.unsubscribe();
        }
        isLoadingMore = loadMore;
        if (loadMore) {
            showFooterLoading();
        }
        final int requestCategory = categoryId;
        final int page = pageIndex + 1;
        loadSubscription = Observable.just(page)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Integer, DiscoverySpecialItemEntity>() {
                    @Override
                    public DiscoverySpecialItemEntity call(Integer pageNumber) {
                        return new DiscoverySpecialManager(getActivity()).requestSpecialsPage(requestCategory, pageNumber, 0);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<DiscoverySpecialItemEntity>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        onPageLoaded(null, loadMore);
                    }

                    @Override
                    public void onNext(DiscoverySpecialItemEntity entity) {
                        onPageLoaded(entity, loadMore);
                    }
                });
    }

    private void onPageLoaded(DiscoverySpecialItemEntity entity, boolean loadMore) {
        isLoadingMore = false;
        if (entity != null && entity.isSuccess() && entity.specialItems != null && !entity.specialItems.isEmpty()) {
            pageIndex++;
            pageSize = entity.total;
            adapter.addItems(entity.specialItems);
            adapter.notifyDataSetChanged();
            showListState();
        } else if (!loadMore || adapter.getCount() == 0) {
            showRefreshState();
        } else {
            hideFooterLoading();
            showToast("加载失败");
        }
    }

    /** 卡片上的播放：播放该歌单 */
    @Override
    protected void bindItem(View view, DiscoverySpecialItemEntity.SpecialItem item, int position) {
        if (item == null || !DisplayUtils.checkNetworkAvailable(getActivity())) {
            return;
        }
        playbackHelper.clickPlaylistWithSource(view, item.userId, item.specialId, getSourcePath());
    }

    private void openSpecial(DiscoverySpecialItemEntity.SpecialItem specialItem) {
        if (specialItem == null) {
            return;
        }
        if (!DisplayUtils.isNetworkConnected(getContext())) {
            showToast(R.string.no_network);
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("title_key", specialItem.specialName);
        bundle.putInt("list_id", specialItem.slId);
        bundle.putString("playlist_name", specialItem.specialName);
        bundle.putInt("source_type", 3);
        bundle.putLong("list_user_id", specialItem.userId);
        bundle.putInt("specialid", specialItem.specialId);
        bundle.putString("global_collection_id", specialItem.globalCollectionId);
        bundle.putInt("list_type", 2);
        bundle.putInt("play_count", (int) specialItem.playCount);
        bundle.putInt("collect_count", specialItem.collectCount);
        bundle.putString("extra_image_url", specialItem.imageUrl);
        bundle.putBoolean("from_discovery", true);
        startFragment(SpecialDetailFragment.class, bundle);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (categoryPanel != null) {
            categoryPanel.release();
        }
        if (loadSubscription != null) {
            loadSubscription.unsubscribe();
        }
    }
}
