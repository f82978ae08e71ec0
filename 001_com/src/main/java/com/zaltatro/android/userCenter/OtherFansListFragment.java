/*
 * Shows a paged list of one user's fans, using the same argument-reading and adapter lifecycle as
 * the follow list. Every page comes from one UserPageApi call. The adapter is flagged as self when
 * the viewed id equals the login info's user id. The title-bar add-friend button appears only for
 * the owner when idType is 2. The owner's empty view shows a message without an add-friend button.
 */
package com.zaltatro.android.userCenter;

import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.userCenter.FollowListResult;
import com.zaltatro.common.userCenter.protocol.StarStatusApi;
import com.zaltatro.common.userCenter.protocol.UserPageApi;
import com.zaltatro.viper.R;

public class OtherFansListFragment extends ListPageLoadFragmentBase {

    private UserListAdapter adapter; // 适配器
    private long userId;
    private int idType;
    private int source;

    @Override
    public void onViewCreated(View paramView, Bundle paramBundle) {
        super.onViewCreated(paramView, paramBundle);

        // Bundle.getLong gives 0 when user_id is missing; source defaults to 0 and idType to -1.
        userId = getArguments().getLong("user_id");
        source = getArguments().getInt("source", 0);
        idType = getArguments().getInt("id_type", -1);

        adapter = new UserListAdapter(this,null) ;
        // The adapter gets idType before any data arrives, since onDataLoaded only calls setData.
        adapter.setIdType(idType);
        // Ownership is taken from getLoginInfo().userId here, while the title bar and empty view
        // compare against getUserId().
        adapter.setSelf(userId == UserVipHelper.getLoginInfo().userId);
    }

    @Override
    public void onActivityCreated(Bundle paramBundle) {
        super.onActivityCreated(paramBundle);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        adapter.release();
    }

    @Override
    public void initTitleBar() {
        super.initTitleBar();
        getTitleDelegate().setTitle("粉丝");

        // Three conditions must all hold: idType 2, a positive logged-in id and that id equal to
        // userId. If any one fails, the button stays hidden.
        if (idType == 2 && UserVipHelper.getUserId() > 0 && UserVipHelper.getUserId() == userId) {
            getTitleDelegate().setAddFriendVisible(true);
            getTitleDelegate().setAddFriendImage(R.drawable.ic_common_title_bar_add_friend);
            getTitleDelegate().setAddFriendListener(new View.OnClickListener() {
                @Override
                public void onClick(View paramView) {
                    NavigationUtils.startAddFriend((AbsFrameworkFragment) OtherFansListFragment.this);
                }
            });
        }

    }

    @Override
    protected FollowListResult createRequest() {

        UserPageApi userPageApi = new UserPageApi();
        // A source of 2 is sent to the API as 0, while getSource still reports 2. For example,
        // source 2 calls fetchUserPage(userId, page, 0, 0, idType), and source 5 passes 5.
        if (source == 2) {
            return userPageApi.fetchUserPage(userId, currentPage, 0, 0, idType);
        } else {
            return userPageApi.fetchUserPage(userId, currentPage, source, 0, idType);
        }
    }

    @Override
    protected int getSource() {
        return source;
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
    protected void onUserUpdated(StarStatusApi.StarStatusResult paramResult) {
        // The guard drops updates that arrive before onViewCreated has built the adapter.
        if (adapter != null)
            adapter.updateStarStatus(paramResult);
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);
    }

    @Override
    protected String getListName() {
        return "粉丝列表";
    }

    @Override
    public void initEmptyView(View view) {
        // This uses getUserId for ownership, the same check as the title bar, and has no
        // positive-id check.
        boolean bool = (userId == UserVipHelper.getUserId());
        if (bool) {
            // An OutOfMemoryError while loading the icon drawable is swallowed, so the texts are
            // still set up.
            try {
                ImageView imageView = (ImageView) rootView.findViewById(R.id.empty_icon);
                imageView.setImageResource(R.drawable.kg_mv_empty_icon);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }

            TextView primaryTitle = (TextView) view.findViewById(R.id.empty_primary_title);
            TextView secondaryTitle = (TextView) view.findViewById(R.id.empty_secondary_title);

            primaryTitle.setVisibility(View.VISIBLE);
            secondaryTitle.setVisibility(View.VISIBLE);
            // The shared empty layout contains an add-friend button, which is hidden for the fans
            // list.
            view.findViewById(R.id.empty_add_friend).setVisibility(View.GONE);
            view.findViewById(R.id.empty_icon).setVisibility(View.VISIBLE);
            primaryTitle.setText("还没有粉丝");
            secondaryTitle.setText("多多表现自己，积攒人气吧");
        }
    }

    @Override
    public void onPageStateChanged(int state, int page, boolean hasMore) {

    }

    @Override
    public void onRefreshStart() {

    }

    @Override
    public int getFooterCount() {
        return 0;
    }

    @Override
    public void onCountChanged(boolean enableLoadingMore, long count) {

    }

    @Override
    public ListView getListView() {
        return null;
    }

    @Override
    public int getHeaderCount() {
        return 0;
    }

}
