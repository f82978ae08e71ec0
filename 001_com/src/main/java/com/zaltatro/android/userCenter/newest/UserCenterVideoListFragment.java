/*
 * Shows a user's video list in a tab that builds its adapter, RecyclerView wiring and StatusLoader
 * lazily, on the first visible hint, guarded by dataLoaded. onViewCreated only keeps the root view
 * for that later lookup. After setup the loader is asked for the page at pageNo and reports back
 * to this fragment. Tapping an item plays its video through playMv.
 */
package com.zaltatro.android.userCenter.newest;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.userCenter.newest.adapter.UserCenterVideoArticleAdapter;
import com.zaltatro.android.userCenter.newest.entity.UCenterItemEntity;
import com.zaltatro.android.userCenter.newest.status.StatusLoader;
import com.zaltatro.android.userCenter.newest.view.UserCenterRecyclerView;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

/**
 * 个人中心视频列表
 */
public class UserCenterVideoListFragment extends UserCenterBaseFragment {

    private UserCenterRecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kg_newest_usercenter_status, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Kept because the RecyclerView is looked up later, in setUserVisibleHint, not here.
        this.rootView = view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            BackgroundServiceUtil.trackTask(new EasyTraceTask(KGCommonApplication.getContext(),
                    EasyTraceIds.USER_CENTER_VIDEO_TAB).setSvar1(!this.isGuestMode() ? "主态" : "客态"));
        }
        // dataLoaded is set first, so this setup runs once per fragment instance, even if the
        // network check below fails.
        if (isVisibleToUser && !this.dataLoaded) {
            this.dataLoaded = true;
            this.adapter = new UserCenterVideoArticleAdapter(this.getActivity());
            this.adapter.setContentType(1);
            this.recyclerView = (UserCenterRecyclerView) this.rootView.findViewById(R.id.kg_usercenter_child_recyclerview);
            this.recyclerView.setLayoutManager(this.layoutManager);
            this.recyclerView.setAdapter(adapter);
            this.adapter.setItems(this.dataList);
            this.recyclerView.addOnScrollListener(this.scrollListener);
            // Built with 1, where the status tab passes 3.
            this.presenter = new StatusLoader(this, 1, this.statistics);
            // Outside guest mode, the list page for pageNo is requested before the dynamic page
            // below.
            if (!this.isGuestMode()) {
                this.presenter.loadListPage(this.pageNo);
            }
            this.adapter.setOnItemActionListener(new UserCenterVideoArticleAdapter.OnItemActionListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // Taps are ignored while the item list is null or empty. The tapped item is
                    // cast to UCenterItemEntity for its id, hash and title. The click is counted
                    // before the network check, so it is counted even when playback is skipped.
                    if (UserCenterVideoListFragment.this.adapter.getItems() != null && UserCenterVideoListFragment.this.adapter.getItems().size() > 0) {
                        BackgroundServiceUtil.trackTask(new EasyTraceTask(getActivity(), EasyTraceIds.USER_CENTER_VIDEO_CLICK)
                                .setSvar2(String.valueOf(((UCenterItemEntity) UserCenterVideoListFragment.this.adapter.getItems().get(position)).id)).setSvar1(!UserCenterVideoListFragment.this.isGuestMode() ? "主态" : "客态"));
                        if (!NetworkUtils.ensureNetworkAvailable(getActivity())) {
                            return;
                        }
                        UserCenterVideoListFragment.this.playMv(((UCenterItemEntity) UserCenterVideoListFragment.this.adapter.getItems().get(position)).hash, ((UCenterItemEntity) UserCenterVideoListFragment.this.adapter.getItems().get(position)).title);
                    }
                }

                @Override
                public void onRetry() {
                    if (!NetworkUtils.ensureNetworkAvailable(getActivity())) {
                        return;
                    }
                    // Retries at the current pageNo.
                    presenter.loadDynamicPage(pageNo, userId);
                }

            });
            // Without network only the retry view is shown. Since dataLoaded is already true,
            // later visible hints do not request again, which leaves the adapter's onRetry as the
            // way to load.
            if (!NetworkUtils.ensureNetworkAvailable(getActivity())) {
                this.showErrorState();
                return;
            }
            this.presenter.loadDynamicPage(this.pageNo, this.userId);

        }
    }
}
