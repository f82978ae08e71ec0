/*
 * Shows the users who supported a song comment. Arguments supply the starting count and the
 * comment ids. CommentPageLoader fetches pages and reports back through the CommentViewCallback
 * methods, which append supporters, correct the count in the title, and switch between the
 * loading, content, empty and error states. The first page is requested in onViewCreated and later
 * pages through loadMore, and tapping a row opens that user's profile.
 */
package com.zaltatro.android.app.player.comment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.UserCenterNavigator;
import com.zaltatro.android.app.common.comment.AbsListViewLoadMoreFragment;
import com.zaltatro.android.app.common.comment.entity.CommentCountEvent;
import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.common.comment.entity.CommentSubmitData;
import com.zaltatro.android.app.player.comment.adapter.SupporterAdapter;
import com.zaltatro.android.app.player.comment.loader.CommentPageLoader;
import com.zaltatro.android.app.player.comment.loader.CommentViewCallback;
import com.zaltatro.android.common.delegate.TitleBarDelegate;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.framework.common.utils.EmptyUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

import java.lang.ref.WeakReference;

/**
 * 歌曲评论 支持者列表页
 */
public class SongCommentSupporterFragment extends AbsListViewLoadMoreFragment implements CommentViewCallback {

    private ListView supporterList;
    private SupporterAdapter adapter;
    /**
     * Fetches supporter pages and also owns the hasMore flag that hasMore and setHasMore read and
     * write.
     */
    private CommentPageLoader presenter;

    /**
     * Starts from the supporter_count argument and is replaced by the count the server reports
     * whenever the two differ.
     */
    private int supporterCount;

    @Override
    protected void onFragmentInit() {
        super.onFragmentInit();

        Bundle arguments = getArguments();
        // Arguments are read without a null check, so the fragment must be created with an
        // arguments bundle.
        this.supporterCount = arguments.getInt("supporter_count");
        String hash = arguments.getString("comment_cid");
        String childrenId = arguments.getString("request_children_id");
        this.presenter = new CommentPageLoader(this, childrenId, hash, true, arguments.getString("cmt_code_generator"));
        this.presenter.setKeyword(arguments.getString("key_request_source"));
    }

    /** The page lists under the main screen's playing bar, which shows while it is open. */
    private void setPlayingBar() {
        if (getDelegate() != null) {
            getDelegate().setPlayingBarVisible(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kg_song_comment_supporter_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The title bar is set up before the list, and the list before the first load, so the
        // callbacks find the title delegate and the adapter ready.
        setPlayingBar();
        initTitleBar();
        initListView();

        // showLoadingView hides contentContainer, so nothing shows until onCommentsLoaded, the empty view
        // or the fail view makes it visible.
        showLoadingView();
        presenter.loadCurrentPage();
        applyEqTheme();
    }

    protected void initTitleBar() {
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setSearchVisible(false);
        // The title shows the count from the arguments until a loaded page reports a different
        // one.
        getTitleDelegate().setTitle(String.format(getString(R.string.kg_song_comment_support_title_count), supporterCount));
        getTitleDelegate().setLegacyFlag(false);
        getTitleDelegate().setBackListener(new TitleBarDelegate.BackListener() {
            @Override
            public void onBackClick(View v) {
                finish();
            }
        });
        getTitleDelegate().setTitleTapListener(new TitleBarDelegate.TitleTapListener() {
            @Override
            public void onTitleMultiTap(View view) {
                if (supporterList != null) {
                    // A multi-tap on the title scrolls the list back to its first row.
                    supporterList.setSelection(0);
                }
            }
        });
    }

    private void initListView() {
        supporterList = (ListView) findViewById(android.R.id.list);
        initListView(findViewById(R.id.supporter_list_layout),supporterList);
        // The adapter takes its theme from the same code check that applyEqTheme uses.
        adapter = new SupporterAdapter(getContext(), isEqTheme());
        supporterList.setAdapter(adapter);
        supporterList.setOnItemClickListener(new SupporterItemClickListener(this));
    }

    @Override
    protected boolean hasMore() {
        return presenter.isHasMore();
    }

    @Override
    protected void setHasMore(boolean has) {
        presenter.setHasMore(has);
    }

    @Override
    public void loadMore() {
        // With network, the footer spinner shows and the next page is requested. Without network,
        // the footer hides and hasMore is kept true, so the page still counts as having more to
        // load.
        if (NetworkUtils.ensureNetworkAvailable(getContext())) {
            loadingFooter.setVisibility(View.VISIBLE);
            presenter.loadCurrentPage();
        } else {
            if (loadingFooter != null && contentList != null) {
                loadingFooter.setVisibility(View.GONE);
            }
            setHasMore(true);
        }
    }

    @Override
    public void reload() {
        showLoadingView();
        presenter.loadCurrentPage();
    }

    @Override
    public void onDestroyView() {
        setFixInputManagerLeakEnable(false);
        super.onDestroyView();
        if (this.presenter != null) {
            this.presenter.release();
        }
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    @Override
    protected void showErrorView() {
        super.showErrorView();
        // contentContainer stays invisible while the fail view shows. The two are never visible
        // together.
        contentContainer.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void showLoadingView() {
        super.showLoadingView();
        // Like the error state, the loading state keeps contentContainer invisible. Only the
        // content and empty states make it visible.
        contentContainer.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void showContentView() {
        super.showContentView();
        contentContainer.setVisibility(View.VISIBLE);
    }

    @Override
    protected void showEmptyView() {
        super.showEmptyView();
        contentContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCommentsLoaded(CommentCountEvent event) {
        // Each page result first shows the content. It then syncs the title: a title built with 5
        // that receives a count of 7 is rewritten to show 7, and an equal count leaves it
        // untouched.
        showContentView();

        if (supporterCount != event.count) {
            supporterCount = event.count;
            getTitleDelegate().setTitle(String.format(getString(R.string.kg_song_comment_support_title_count), supporterCount));
        }

        // Supporters are appended rather than replaced, so pages build up in the order they
        // arrive. An empty page leaves the list as it is.
        if (EmptyUtils.isNotEmpty(event.supporters)) {
            adapter.addData(event.supporters);
            adapter.notifyDataSetChanged();
        }

        // Once the loader reports no more pages, the footer is hidden and removed from the list.
        if (!hasMore()) {
            loadingFooter.setVisibility(View.GONE);
            contentList.removeFooterView(loadingFooter);
        }
    }

    /**
     * Left empty because this page shows no top comment.
     */
    @Override
    public void onTopCommentLoaded(CommentEntity entity) {

    }

    @Override
    public void showNewCommentTip(int count) {
        // On this page this callback means an empty result: it shows the empty view and uses count
        // as the supporter count in the title.
        showEmptyView();
        if (supporterCount != count) {
            supporterCount = count;
            getTitleDelegate().setTitle(String.format(getString(R.string.kg_song_comment_support_title_count), supporterCount));
        }
    }

    @Override
    public void clearInputIfNeeded(boolean canceled) {
        // On a failed load, rows that are already listed stay, with a no-network toast and the
        // footer hidden. Only a failure with an empty list replaces the page with the error view.
        // The canceled argument is not used.
        if (adapter != null && adapter.getCount() != 0) {
            this.showToast(R.string.comm_no_network);
            loadingFooter.setVisibility(View.GONE);
            return;
        }
        showErrorView();
    }

    @Override
    public void initHandler() {
        waitForFragmentFirstStart();
    }

    public void applyEqTheme() {
        // The title colour and page background change only when the code check passes; otherwise
        // the defaults stay.
        if (isEqTheme()) {
            getTitleDelegate().setTitleBackgroundColor(getResources().getColor(R.color.kg_eq_title));
            getView().setBackgroundResource(R.drawable.eq_main_bg);
        }
    }

    private boolean isEqTheme(){
        // Compares the cmt_code_generator argument with one fixed value. Any other value, or no
        // value, gives false.
        String codeGenerate = getArguments().getString("cmt_code_generator");
        return "137f95631b6c93ca635718c0aaa86845".equals(codeGenerate);
    }

    /**
     * Handles row clicks. It reaches the fragment through a WeakReference and checks that the
     * fragment is still alive before using it.
     */
    private class SupporterItemClickListener implements AdapterView.OnItemClickListener {

        private WeakReference<SongCommentSupporterFragment> fragmentRef;

        public SupporterItemClickListener(SongCommentSupporterFragment fragment) {
            fragmentRef = new WeakReference<SongCommentSupporterFragment>(fragment);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            SongCommentSupporterFragment fragment = fragmentRef.get();
            // Stops when the fragment is gone or not alive, when there is no network, or when the
            // position is outside the adapter's range.
            if (fragment == null || !fragment.isAlive()) return;
            if (!NetworkUtils.ensureNetworkAvailable(fragment.getContext())) {
                return;
            }
            if (position < 0 || position >= fragment.adapter.getCount()) {
                return;
            }

            CommentSubmitData data = (CommentSubmitData) fragment.adapter.getItem(position);
            if (data != null) {
                // The supporter's userId string is parsed and compared with the logged-in user. A
                // match opens the user's own center. Otherwise a guest profile opens with the
                // supporter's name, picture, VIP type and user type.
                long userId = Long.parseLong(data.userId);
                if (UserVipHelper.getLoginUserId() == userId) {
                    //当前登录用户
                    UserCenterNavigator.openUserCenter(fragment, "评论");
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putLong("guest_user_id", userId);
                    bundle.putString("guest_nick_name", data.userName);
                    bundle.putInt("source", 0);
                    bundle.putString("guest_pic", data.userPic);
                    bundle.putInt("key_svip_type", data.vipType);
                    bundle.putInt("key_smp_type", data.userType);
                    NavigationUtils.startNewestUserCenter((AbsFrameworkFragment) fragment, bundle);
                }

                // Each click on a valid row is tracked with the outer fragment's
                // cmt_code_generator argument, whichever profile was opened.
                BackgroundServiceUtil.trackTask(new EasyTraceTask(KGApplication.getContext(), EasyTraceIds.SUPPORTER_ITEM_CLICK)
                        .setSty(getArguments().getString("cmt_code_generator")));
            }
        }
    }
}
