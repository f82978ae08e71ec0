/*
 * Shows a user's friends list, paged through UserPagedListProvider, with user id and source read
 * from the fragment arguments. The paging base calls createRequest per page using its currentPage,
 * then onDataLoaded replaces the adapter's rows or onMoreDataLoaded appends to them, and
 * onFollowListLoaded retitles the page with the total count. The adapter is created in
 * onViewCreated and released in onDestroyView, so every adapter use depends on that order.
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
import com.zaltatro.common.userCenter.protocol.UserPagedListProvider;
import com.zaltatro.viper.R;

public class GuestFriendFragment extends ListPageLoadFragmentBase {
    private UserListAdapter adapter;
    private long userId;
    private int source;
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        userId = getArguments().getLong("user_id");
        source = getArguments().getInt("source", 0);
        adapter = new UserListAdapter(this, null);
        // Tells the adapter whether the listed user is the logged-in user.
        adapter.setSelf(userId == UserVipHelper.getLoginInfo().userId);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void initTitleBar() {
        super.initTitleBar();
        getTitleDelegate().setTitle("好友");
    }

    @Override
    protected int getSource() {
        return source;
    }

    @Override
    protected FollowListResult createRequest() {
        // The page number comes from the base class's currentPage; no page size is passed here.
        return new UserPagedListProvider().fetchPagedList(userId, currentPage);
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
        // Status updates can arrive before onViewCreated has created the adapter; those are
        // ignored.
        if (adapter != null) {
            adapter.updateStarStatus(result);
        }
    }



    @Override
    public void setLoading(boolean isLoading) {
        super.setLoading(isLoading);
        // Applied after the base update, so for either value of isLoading the spinner is hidden
        // and the empty view shown.
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initEmptyView(View emptyView) {
        // Decoding the icon can throw OutOfMemoryError; it is caught and logged so the captions
        // are still configured.
        try {
            ImageView iv = (ImageView) this.emptyView.findViewById(R.id.empty_icon);
            iv.setImageResource(R.drawable.kg_mv_empty_icon);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        TextView tvPrimaryTitle = (TextView) emptyView.findViewById(R.id.empty_primary_title);
        TextView tvSecondaryTitle = (TextView) emptyView.findViewById(R.id.empty_secondary_title);
        TextView tvFindStars = (TextView) emptyView.findViewById(R.id.empty_add_friend);
        // Only the icon and the primary caption stay visible; the secondary caption and the
        // add-friend view are hidden.
        tvPrimaryTitle.setVisibility(View.VISIBLE);
        tvSecondaryTitle.setVisibility(View.GONE);
        tvFindStars.setVisibility(View.GONE);
        emptyView.findViewById(R.id.empty_icon).setVisibility(View.VISIBLE);
        tvPrimaryTitle.setText("还没有好友");
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Relies on onViewCreated having created the adapter.
        adapter.release();
    }

    @Override
    public void onListItemClick(ListView gridView, View view, int position, long id) {
        super.onListItemClick(gridView, view, position, id);
    }

    @Override
    public void onFollowListLoaded(FollowListResult result, boolean isRefresh) {
        super.onFollowListLoaded(result, isRefresh);
        // Replaces the plain title set in initTitleBar with one that includes the total friend
        // count.
        getTitleDelegate().setTitle(buildTitle("好友", result.getTotalCount()));
    }

    @Override
    protected String getListName() {
        return "好友列表";
    }

    /**
     * Page-state, count and refresh callbacks do nothing here, and zero header and footer counts
     * are reported.
     */
    @Override
    public void onPageStateChanged(int state, int page, boolean hasMore) {
    }

    @Override
    public void onCountChanged(boolean isLoading, long count) {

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
