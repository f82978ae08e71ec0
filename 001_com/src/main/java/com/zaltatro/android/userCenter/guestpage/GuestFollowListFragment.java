/*
 * Shows the people a given user follows, or with type 1 the hosts they follow, reading user id,
 * source and type from the fragment arguments. The paging base calls createRequest for each page
 * and hands results to onDataLoaded or onMoreDataLoaded, which replace or extend the adapter's
 * rows. onFollowListLoaded then retitles the page with the total count. The adapter lives from
 * onViewCreated until onDestroyView, where it is released.
 */
package com.zaltatro.android.userCenter.guestpage;

import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.userCenter.ListPageLoadFragmentBase;
import com.zaltatro.android.userCenter.UserListAdapter;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.userCenter.FollowListResult;
import com.zaltatro.common.userCenter.protocol.StarStatusApi;
import com.zaltatro.common.userCenter.protocol.UserRecordApi;
import com.zaltatro.common.userCenter.protocol.UserRelationListProvider;
import com.zaltatro.viper.R;

public class GuestFollowListFragment extends ListPageLoadFragmentBase {

    private long userId;
    private UserListAdapter adapter;
    private int source;
    private int type;// 0：关注 1：关注的主播

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        userId = getArguments().getLong("user_id");
        source = getArguments().getInt("source", 0);
        type = getArguments().getInt("type", 0);
        adapter = new UserListAdapter(this, null);
        // Marks the list as the viewer's own when the requested id matches the logged-in user's
        // id.
        adapter.setSelf(userId == UserVipHelper.getLoginInfo().userId);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void initTitleBar() {
        super.initTitleBar();
        // Any type other than 1 falls back to the plain follow title; the count is added later in
        // onFollowListLoaded.
        if (type == 0) {
            getTitleDelegate().setTitle("关注");
        } else if (type == 1) {
            getTitleDelegate().setTitle("关注的主播");
        } else {
            getTitleDelegate().setTitle("关注");
        }
    }


    @Override
    protected int getSource() {
        return source;
    }

    @Override
    protected FollowListResult createRequest() {
        // Type 1 goes to the record API with a fixed page size of 30; every other type goes to the
        // relation list provider with source and type passed through. Both use the base's
        // currentPage.
        if (type == 1) {
            return new UserRecordApi().fetchUserRecords(type, userId, currentPage, 30);
        } else {
            return new UserRelationListProvider().fetchRelationListWithType(userId, currentPage, 0, source, type);
        }
    }

    @Override
    protected BaseAdapter getAdapter() {
        return adapter;
    }

    @Override
    protected void onDataLoaded(FollowListResult result) {
        adapter.setData(result);
    }

    @Override
    protected void onMoreDataLoaded(FollowListResult result) {
        adapter.appendData(result);
    }


    @Override
    protected void onUserUpdated(StarStatusApi.StarStatusResult result) {
        // The adapter only exists after onViewCreated, so a status update arriving earlier is
        // dropped.
        if (adapter != null) {
            adapter.updateStarStatus(result);
        }
    }

    @Override
    protected void initEmptyView(View emptyView) {
        // An OutOfMemoryError while decoding the icon is caught and logged so the captions below
        // are still set up.
        try {
            ImageView iv = (ImageView) this.emptyView.findViewById(R.id.empty_icon);
            iv.setImageResource(R.drawable.kg_mv_empty_icon);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        TextView tvPrimaryTitle = (TextView) emptyView.findViewById(R.id.empty_primary_title);
        TextView tvSecondaryTitle = (TextView) emptyView.findViewById(R.id.empty_secondary_title);
        TextView tvFindStars = (TextView) emptyView.findViewById(R.id.empty_add_friend);
        tvPrimaryTitle.setVisibility(View.VISIBLE);
        tvSecondaryTitle.setVisibility(View.GONE);
        tvFindStars.setVisibility(View.GONE);
        emptyView.findViewById(R.id.empty_icon).setVisibility(View.VISIBLE);
        tvPrimaryTitle.setText("还没有关注的人");

    }

    @Override
    public void setLoading(boolean isLoading) {
        super.setLoading(isLoading);
        // Applied after the base update, so the spinner ends hidden and the empty view shown for
        // either value of isLoading.
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Needs onViewCreated to have run, since that is where the adapter is created.
        adapter.release();
    }

    @Override
    public void onListItemClick(ListView gridView, View view, int position, long id) {
        super.onListItemClick(gridView, view, position, id);
    }

    @Override
    public void onFollowListLoaded(FollowListResult result, boolean isRefresh) {
        super.onFollowListLoaded(result, isRefresh);

        String title;
        if (type == 0) {
            title = "关注";
        } else if (type == 1) {
            title = "关注的主播";
        } else {
            title = "关注";
        }
        // Same type-to-label mapping as initTitleBar, now combined with the total count from the
        // loaded result.
        getTitleDelegate().setTitle(buildTitle(title, result.getTotalCount()));
    }

    @Override
    public void onPageStateChanged(int state, int page, boolean hasMore) {
    }

    @Override
    public void onCountChanged(boolean isLoading, long count) {
    }

    @Override
    protected String getListName() {
        return "关注列表";
    }

    @Override
    public int getHeaderCount() {
        return 0;
    }

    @Override
    public int getFooterCount() {
        return 0;
    }

    @Override
    public ListView getListView() {
        return null;
    }

    @Override
    public void onRefreshStart() {
    }

}
