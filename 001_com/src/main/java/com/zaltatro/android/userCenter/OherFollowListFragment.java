/*
 * Shows a paged list of the users that one user follows, with loading and paging driven by
 * ListPageLoadFragmentBase. onViewCreated reads user_id, source and id_type from the arguments;
 * these values then steer the title bar, the request built in createRequest and the
 * UserListAdapter. When the viewed id equals the logged-in id, the list comes from UserListApi2
 * and the title bar and empty view offer add-friend actions. Otherwise it comes from
 * UserRelationListProvider using currentPage. The adapter is built in onViewCreated and released
 * in onDestroyView, and the adapter callbacks rely on that lifetime.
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
import com.zaltatro.common.userCenter.protocol.UserListApi2;
import com.zaltatro.common.userCenter.protocol.UserRelationListProvider;
import com.zaltatro.viper.R;

public class OherFollowListFragment extends ListPageLoadFragmentBase {

    /**
     * Defaults to 0 when the argument is absent; passed to the relation provider and reported
     * through getSource.
     */
    private int source;
    private UserListAdapter adapter;
    /**
     * Bundle.getLong gives 0 when user_id is missing, so a missing id never matches a logged-in
     * user with a positive id.
     */
    private long userId;
    /**
     * Defaults to -1 when id_type is absent; it is handed to the adapter and to both request
     * paths.
     */
    private int idType;

    @Override
    public void onViewCreated(View paramView, Bundle paramBundle) {
        super.onViewCreated(paramView, paramBundle);

        userId = getArguments().getLong("user_id");
        source = getArguments().getInt("source", 0);
        idType = getArguments().getInt("id_type", -1);
        // A new adapter is built for each view, so a view created again after onDestroyView does
        // not reuse the released one.
        adapter = new UserListAdapter(this,null);
        adapter.setIdType(idType);
    }

    @Override
    public void onActivityCreated(Bundle paramBundle) {
        super.onActivityCreated(paramBundle);
    }

    @Override
    public void initTitleBar() {
        super.initTitleBar();
        getTitleDelegate().setTitle("关注");

        // Only the logged-in user's own follow list offers the add-friend button
        if (UserVipHelper.getUserId() > 0 && UserVipHelper.getUserId() == userId) {
            getTitleDelegate().setAddFriendVisible(true);
            getTitleDelegate().setAddFriendImage(R.drawable.ic_common_title_bar_add_friend);
            getTitleDelegate().setAddFriendListener(new View.OnClickListener() {
                @Override
                public void onClick(View paramView) {
                    NavigationUtils.startAddFriend((AbsFrameworkFragment) OherFollowListFragment.this);
                }
            });
        }
    }

    @Override
    protected int getSource() {
        return source;
    }

    @Override
    protected FollowListResult createRequest() {
        // Unlike initTitleBar, there is no positive-id check here. A userId of 0 matched against a
        // getUserId of 0 also takes the own-list branch.
        boolean bool = (userId == UserVipHelper.getUserId());
        if (bool) {
            // The own-list call passes a fixed 0 instead of currentPage, so every page load sends
            // the same first argument.
            return new UserListApi2().fetchList(0, idType);
        } else {
            // Other users' lists are fetched page by page, with source and idType passed through
            // unchanged.
            return new UserRelationListProvider().fetchRelationList(userId, currentPage, source, idType);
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
    protected void onUserUpdated(StarStatusApi.StarStatusResult paramResult) {
        // The adapter stays null until onViewCreated runs, so this guard drops star-status updates
        // that arrive before then.
        if (adapter != null)
            adapter.updateStarStatus(paramResult);
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);
    }

    @Override
    protected String getListName() {
        return "关注列表";
    }

    @Override
    protected void initEmptyView(View view) {
        // Only the owner's empty state is customised. For anyone else, the empty layout keeps
        // whatever it already shows.
        boolean bool = (userId == UserVipHelper.getUserId());
        if (bool) {
            // The icon is found through rootView, while the texts use the view parameter. An
            // OutOfMemoryError while loading the drawable is swallowed, so the remaining setup
            // still runs.
            try {
                ImageView imageView = (ImageView) rootView.findViewById(R.id.empty_icon);
                imageView.setImageResource(R.drawable.kg_mv_empty_icon);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }

            TextView primaryTitle = (TextView) view.findViewById(R.id.empty_primary_title);
            TextView secondaryTitle = (TextView) view.findViewById(R.id.empty_secondary_title);
            TextView addFriendButton = (TextView) view.findViewById(R.id.empty_add_friend);

            primaryTitle.setVisibility(View.VISIBLE);
            secondaryTitle.setVisibility(View.VISIBLE);
            addFriendButton.setVisibility(View.VISIBLE);
            // The icon is made visible even when setting its image failed above.
            view.findViewById(R.id.empty_icon).setVisibility(View.VISIBLE);
            primaryTitle.setText("还没有关注的人");
            secondaryTitle.setText("关注感兴趣的朋友, 订阅ta的动态");
            addFriendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View paramView) {
                    Bundle localBundle = new Bundle();
                    // This opens SearchFriendFragment with an empty Bundle, unlike the title-bar
                    // button, which goes through NavigationUtils.startAddFriend.
                    startFragment(SearchFriendFragment.class, localBundle, false);
                }

            });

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
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This releases the adapter created in onViewCreated. The field keeps the released
        // instance until the next onViewCreated replaces it.
        adapter.release();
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
