/*
 * Shows the articles tab of the user center, using the paging, state and host plumbing inherited
 * from UserCenterBaseFragment. The layout is inflated here, but the list is only wired up the
 * first time the tab becomes visible: adapter and StatusLoader (both given type 2), the shared
 * layout manager and the scroll listener. It then requests the list page (owner view only) and the
 * dynamic page for the current pageNo. Results come back through the base class callbacks. Tapping
 * an item opens a web fragment with that item's webUrl.
 */
package com.zaltatro.android.userCenter.newest;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.netmusic.discovery.flow.ui.FlowSpecialWebFragment;
import com.zaltatro.android.userCenter.newest.adapter.UserCenterVideoArticleAdapter;
import com.zaltatro.android.userCenter.newest.entity.UCenterItemEntity;
import com.zaltatro.android.userCenter.newest.status.StatusLoader;
import com.zaltatro.android.userCenter.newest.view.UserCenterRecyclerView;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

public class UserCenterArticleListFragment extends UserCenterBaseFragment {
    private UserCenterRecyclerView recyclerView2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kg_newest_usercenter_status, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Kept so that the lazy setup in setUserVisibleHint can find the recycler view; that setup
        // needs this assignment to have run before the tab first becomes visible.
        rootView = view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Fires on every change to visible, not just the first; svar1 carries one of two
            // labels chosen by isGuestMode().
            BackgroundServiceUtil.trackTask(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceIds.USER_CENTER_ARTICLE_TAB_SHOW).setSvar1(isGuestMode() ? "客态"
                    : "主态"));
        }
        // List is set up and loaded lazily the first time the tab becomes visible
        if (isVisibleToUser && !dataLoaded) {
            // Set before any loading, so later visibility changes skip setup even when the network
            // check below returns early.
            dataLoaded = true;
            adapter = new UserCenterVideoArticleAdapter(getActivity());
            adapter.setContentType(2);
            recyclerView2 = (UserCenterRecyclerView) rootView.findViewById(R.id.kg_usercenter_child_recyclerview);
            // The layout manager and scroll listener are the ones the base onCreate built;
            // UserCenterScrollListener reads positions from this same layoutManager.
            recyclerView2.setLayoutManager(layoutManager);
            recyclerView2.setAdapter(adapter);
            // Hands the base's shared dataList to the adapter; the base state methods re-set this
            // same list to refresh an empty view.
            adapter.setItems(dataList);
            recyclerView2.addOnScrollListener(scrollListener);
            presenter = new StatusLoader(this, 2, statistics);
            if (!isGuestMode()) {
                // The list page is requested only when not in guest mode, while the dynamic page
                // further down is requested in both modes.
                presenter.loadListPage(pageNo);
            }
            adapter.setOnItemActionListener(new UserCenterVideoArticleAdapter.OnItemActionListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // Guards against a click arriving while the adapter has no items; position
                    // indexes the adapter's items directly.
                    if (adapter.getItems() != null && adapter.getItems().size() > 0) {
                        BackgroundServiceUtil.trackTask(new EasyTraceTask(UserCenterArticleListFragment.this.getActivity(),
                                EasyTraceIds.USER_CENTER_ARTICLE_CLICK).setSvar2(String.valueOf(((UCenterItemEntity) adapter.getItems().get(position)).id)).setSvar1(isGuestMode() ? "客态" : "主态"));
                        // The click event is tracked before this check, so it is recorded even
                        // when no network is available and nothing opens.
                        if(!NetworkUtils.ensureNetworkAvailable(UserCenterArticleListFragment.this.getActivity())) {
                            return;
                        }
                        Bundle bundle = new Bundle();
                        bundle.putString("web_url", ((UCenterItemEntity) adapter.getItems().get(position)).webUrl);
                        FragmentLauncher.startFragment(FlowSpecialWebFragment.class, bundle);
                    }
                }

                @Override
                public void onRetry() {
                    if(!NetworkUtils.ensureNetworkAvailable(UserCenterArticleListFragment.this.getActivity())) {
                        return;
                    }
                    // Retry reloads only the dynamic page, using the current pageNo and this
                    // fragment's userId.
                    presenter.loadDynamicPage(pageNo, UserCenterArticleListFragment.this.userId);
                }
            });
            if(!NetworkUtils.ensureNetworkAvailable(getActivity())) {
                // With no network on first show, the retry view appears if the adapter is empty
                // and the dynamic load is skipped; any list page request above has already been
                // sent.
                showErrorState();
                return;
            }
            presenter.loadDynamicPage(pageNo, userId);
        }
    }
}
