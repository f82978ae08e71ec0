/*
 * Shows the list of users who visited in the recent week and switches one of four panels into
 * view: loading, list, empty tips or refresh. prepareData starts the request from onAttach, before
 * any view exists, so the outcome is kept in visitors, loadState and isDataLoaded. Whichever comes
 * last draws it: showListData on first start, or the loader callback once isFragmentStarted is
 * true. Views are looked up in onViewCreated and the adapter is wired in onActivityCreated.
 * Tapping a row opens that user's page, and onDestroyView releases the loader and adapter.
 */
package com.zaltatro.android.recentweek;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.TitleBarDelegate;
import com.zaltatro.android.netmusic.discovery.ui.ScrollListenerAdapter;
import com.zaltatro.android.recentweek.adapter.RecentWeekVisitorListAdapter;
import com.zaltatro.android.recentweek.util.RecentWeekHelper2;
import com.zaltatro.common.userCenter.UserListEntry;
import com.zaltatro.android.recentweek.util.RecentWeekHelper;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.userCenter.PersonalInfo;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ViewHolderUtils;
import com.zaltatro.viper.R;

import java.util.ArrayList;

/**
 * 最近一周被访问的Fragment
 *
 */
public class RecentWeekVisitorListFragment extends DelegateFragment {

    private static final String TAG = "RecentWeekVisitorListFragment";
    // 最近一周被访问的用户的列表
    private ArrayList<UserListEntry> visitors = new ArrayList<>();
    // 最近一周被访问的总数
    private int visitorCount = 0;

    private View refreshBar;
    private Button refreshButton;
    private View loadingBar;
    private View emptyBar;
    private TextView tipsText;
    private ListView listView;

    // 当前用户id
    private long userId;
    private RecentWeekVisitorListAdapter adapter;
    private RecentWeekHelper dataLoader;
    /**
     * Stays -1 until prepareData runs; 2 means a request was sent and 1 means the helper reported
     * unavailable, which showListData maps to the refresh panel.
     */
    private int loadState = -1;
    /**
     * Set either at once when the helper is unavailable or when the loader callback arrives;
     * showListData draws nothing while it is false.
     */
    private boolean isDataLoaded = false;

    /**
     * Tells the loader callback whether it may draw now or must leave drawing to showListData.
     */
    private boolean isFragmentStarted = false;

    @Override
    protected void onFragmentInit() {
        super.onFragmentInit();
        userId = UserVipHelper.getLoginUserId();
        Bundle bundle = getArguments();
        // Without arguments visitorCount stays 0, so any non-empty result is broadcast as a
        // changed total.
        if (bundle != null)
            visitorCount = bundle.getInt("visitorCount", 0);
    }

    @Override
    public void onFragmentFirstStart() {
        super.onFragmentFirstStart();
        isFragmentStarted = true;

        // Draws only if the result already arrived; otherwise the loader callback draws when it
        // does.
        showListData();
    }

    private void prepareData() {
        // When unavailable no request is made, and loadState 1 makes showListData show the refresh
        // panel.
        if (RecentWeekHelper2.isAvailable(getContext(), true)) {
            loadState = 2;
            loadVisitorList();
        } else {
            loadState = 1;
            isDataLoaded = true;
        }
    }

    @Override
    public void onAttach(Activity activiy) {
        super.onAttach(activiy);
        if (DebugLog.enabled)
            DebugLog.log(TAG, "onAttach");

        // Runs before onCreateView, so the request can be in flight while the layout is inflated.
        prepareData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kg_recent_week_visitor_list_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initTitleBar();
        initViews();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needs listView from initViews, which runs in onViewCreated before Android calls
        // onActivityCreated; the adapter must exist before showListData or the callback calls
        // adapter.setData.
        initListView();
    }

    private void initListView() {
        // The loading panel stays until a result or an error picks another panel.
        showLoadingView();

        adapter = new RecentWeekVisitorListAdapter(getContext(), visitors, this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openVisitorProfile(position);
            }
        });

        listView.setOnScrollListener(new ScrollListenerAdapter() {
            @Override
            public void onScrollStateChanged(int state) {
                // Glide requests resume when the list starts a fling and pause when touch
                // scrolling begins; the idle state leaves them as they are.
                if (state == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    Glide.with(RecentWeekVisitorListFragment.this)
                            .resumeRequests();
                } else if (state == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    Glide.with(RecentWeekVisitorListFragment.this)
                            .pauseRequests();
                }
            }
        });
    }

    /**
     * 打开访问者的个人页
     */
    private void openVisitorProfile(int position) {
        // Positions past the end of visitors are ignored, so a tap there opens nothing.
        if (visitors != null && visitors.size() > 0) {
            if (position < visitors.size()) {
                UserListEntry visitor = visitors.get(position);
                if (visitor != null) {
                    PersonalInfo userInfo = buildUserInfo(visitor);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("personal_info", userInfo);
                    bundle.putInt("source", 0);
                    NavigationUtils.startNewestUserCenter((AbsFrameworkFragment) this, bundle);
                }
            }
        }
    }

    /**
     * 将VisitorInfo对象转换为PersonalInfo对象
     *
     * @param visitor 访问者的信息
     * @return 访问者的个人页对象
     */
    private PersonalInfo buildUserInfo(UserListEntry visitor) {
        // Only id, nickname, avatar and gender are carried over to the profile page.
        long userId = visitor.getUserId();
        String nickName = visitor.getNickName();
        String portraitUrl = visitor.getPic();
        int genderInt = visitor.getSex();

        PersonalInfo userInfo = new PersonalInfo();
        userInfo.setUserId(userId);
        userInfo.setNickname(nickName);
        userInfo.setAvatar(portraitUrl);
        userInfo.setGender(genderInt);
        return userInfo;
    }

    private void initTitleBar() {
        enableTitleDelegate();
        enableListDelegate(null);
        initDelegates();
        getTitleDelegate().setTitle("最近听过的人");
        getTitleDelegate().setMenuVisible(false);
        getTitleDelegate().setSearchVisible(false);
        getTitleDelegate().setLegacyFlag(false);
        getTitleDelegate().setBackListener(new TitleBarDelegate.BackListener() {
            @Override
            public void onBackClick(View v) {
                finish(true);
            }
        });

        getTitleDelegate().setTitleTapListener(new TitleBarDelegate.TitleTapListener() {
            @Override
            public void onTitleMultiTap(View v) {
                if (getListDelegate() != null) {
                    getListDelegate().scrollToTop();
                }
            }
        });
    }

    private void initViews() {
        View rootView = findViewById(R.id.kg_recent_week_visitorlist_container);
        emptyBar = ViewHolderUtils.findViewCached(rootView, R.id.kg_recent_week_visitorlist_common_empty_bar);
        tipsText = (TextView) ViewHolderUtils.findViewCached(emptyBar, R.id.show_tips);
        loadingBar = ViewHolderUtils.findViewCached(rootView, R.id.kg_recent_week_visitorlist_loading_bar);
        refreshBar = ViewHolderUtils.findViewCached(rootView, R.id.kg_recent_week_visitorlist_refresh_bar);

        // 刷新按钮
        refreshButton = (Button) ViewHolderUtils.findViewCached(refreshBar, R.id.btn_refresh);
        // The list view belongs to the list delegate enabled in initTitleBar, so initTitleBar must
        // run before initViews.
        listView = getListDelegate().getListView();
        listView.setHeaderDividersEnabled(false);
        listView.setDivider(null);

        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryLoad();
            }
        });
    }

    private void retryLoad() {
        // If the helper is still unavailable, loadVisitorList replaces this loading panel with the
        // refresh panel again.
        showLoadingView();
        loadVisitorList();
    }

    /**
     * 处理网络请求返回的数据
     */
    private void showListData() {
        if (DebugLog.enabled) {
            DebugLog.log(TAG, "start showListData1");
        }
        if (isDataLoaded) {
            // Example: the helper was unavailable at attach, so loadState is 1 and the refresh
            // panel shows; with loadState 2 the list or the empty panel shows, depending on
            // visitors.
            if (loadState == 0) {
                showEmptyView();
            } else if (loadState == 1) {
                showErrorView();
            } else if (loadState == 2) {
                if (DebugLog.enabled) {
                    DebugLog.log(TAG, "start refreshVisitorListView1");
                }
                adapter.setData(visitors);
                refreshVisitorListView();
            }
        }
    }

    /**
     * 加载最近一周被访问的用户列表
     */
    private void loadVisitorList() {
        // Availability is checked again on each call, because a retry can come long after the
        // check in prepareData.
        if (!RecentWeekHelper2.isAvailable(getContext(), true))
            showErrorView();
        else
            getDataLoader().requestVisitors(userId, 0);
    }

    private RecentWeekHelper getDataLoader() {
        if (dataLoader == null) {
            // Created lazily and kept until onDestroyView; the callback closes over this
            // fragment's fields, so after release the next call builds a new loader.
            dataLoader = new RecentWeekHelper(getContext(), null, null, new VisitorLoadCallback() {
                @Override
                public void onVisitorsLoaded(int visitorCount, ArrayList<UserListEntry> visitorList) {
                    if (visitorList != null) {
                        int totalCount = visitorList.size();
                        // The size of the returned list is compared, not the visitorCount argument
                        // the callback receives.
                        notifyVisitCountChanged(totalCount);

                        // Example: 30 entries are all appended; with 150, only entries 0 to 99 are
                        // copied, each inserted at index i, so they land before anything already
                        // in visitors; an empty or null list adds nothing.
                        if (totalCount > 0 && totalCount <= 100) {
                            visitors.addAll(visitorList);
                        } else if (totalCount > 100) {
                            if (DebugLog.enabled)
                                DebugLog.log(TAG, "visitorList size is over 100");

                            for (int i = 0; i < 100; i++)
                                visitors.add(i, visitorList.get(i));
                        }
                    }

                    // Set even for a null list, so showListData still draws, here the empty panel.
                    isDataLoaded = true;
                    if (DebugLog.enabled) {
                        DebugLog.log(TAG, "mIsDataLoaded true");
                    }
                    // Before the first start the adapter may not be bound yet, so drawing is left
                    // to showListData.
                    if (isFragmentStarted) {
                        if (DebugLog.enabled) {
                            DebugLog.log(TAG, "start showListData2");
                        }
                        adapter.setData(visitors);
                        refreshVisitorListView();
                    }
                }
            });
        }

        return dataLoader;
    }

    /**
     * 通知访问总数发生改变
     *
     * @param newCount 变化后的访问总数
     */
    private void notifyVisitCountChanged(int newCount) {
        // Example: arguments gave 5 and 7 entries loaded, so 7 is broadcast; 5 loaded sends
        // nothing. The field itself is not updated.
        if (newCount != visitorCount) {
            Intent intent = new Intent("notify_update_visit_total_count");
            intent.putExtra("visit_total_count", newCount);
            BroadcastUtils.dispatch(intent, true);
        }
    }

    /**
     * 更新列表视图
     */
    private void refreshVisitorListView() {
        // An empty list shows the empty tips instead of an empty list view; a null adapter leaves
        // the panels unchanged.
        if (visitors != null && visitors.size() > 0) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
                showListView();
            }
        } else
            showEmptyView();
    }

    /**
     * 显示空视图
     */
    private void showEmptyView() {
        // The tips text is set again on each call, as the refresh panel leaves it untouched.
        tipsText.setText(getResources().getString(R.string.kg_recent_week_visitorlist_empty_tips));
        tipsText.setVisibility(View.VISIBLE);
        emptyBar.setVisibility(View.VISIBLE);
        loadingBar.setVisibility(View.GONE);
        refreshBar.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
    }

    /**
     * 显示错误视图
     */
    private void showErrorView() {
        // Only the refresh panel stays visible; its button calls retryLoad.
        emptyBar.setVisibility(View.GONE);
        loadingBar.setVisibility(View.GONE);
        refreshBar.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
    }

    /**
     * 显示加载视图
     */
    private void showLoadingView() {
        emptyBar.setVisibility(View.GONE);
        loadingBar.setVisibility(View.VISIBLE);
        refreshBar.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
    }

    /**
     * 显示列表视图
     */
    private void showListView() {
        emptyBar.setVisibility(View.GONE);
        loadingBar.setVisibility(View.GONE);
        refreshBar.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both fields are set to null after release, so a new view builds a fresh loader and
        // adapter.
        releaseDataLoader();
        releaseAdapter();
    }

    private void releaseDataLoader() {
        if (dataLoader != null) {
            dataLoader.release();
            dataLoader = null;
        }
    }

    private void releaseAdapter() {
        if (adapter != null) {
            adapter.release();
            adapter = null;
        }
    }

    @Override
    public boolean hasMenu() {
        return false;
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

}
