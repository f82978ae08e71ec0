/*
 * Shows one user's short videos as a list under a header with avatar, name, description and count,
 * acting as the view for ShortVideoPresenter. Arguments supply the user id, name, source and page
 * entry. The first load starts in onFragmentInit, and the presenter then drives the screen through
 * the show*, setItems, footer and loading-more callbacks. Scrolling down near the end requests the
 * next page, guarded by the shared loadingMore flag, and item taps reach the presenter only after
 * network and login checks. The presenter is released when the view is destroyed.
 */
package com.zaltatro.android.app.fanxing.shortvideo.view;

import com.zaltatro.framework.events.EventBusKeys;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zaltatro.android.app.fanxing.shortvideo.entity.ShortVideoItem;
import com.zaltatro.android.app.fanxing.shortvideo.presenter.ShortVideoPresenter;
import com.zaltatro.android.app.fanxing.shortvideo.util.ShortVideoUtils;
import com.zaltatro.android.app.fanxing.spv.cache.AdapterRefreshEvent;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.TitleBarDelegate;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.common.utils.RecyclerViewScrollListener;
import com.zaltatro.android.mv.MvPlaybackHelper;
import com.zaltatro.common.base.ktvplayingbar.KGCommonCircularImageView;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 短视频 二级列表
 */

public class ShortVideoSubFragment extends DelegateFragment implements View.OnClickListener, ShortVideoView, TitleBarDelegate.BackListener, TitleBarDelegate.TitleTapListener {

    /**
     * Created lazily by getPresenter and cleared in onDestroyView, so reach it through
     * getPresenter except where it is null-checked.
     */
    private ShortVideoPresenter presenter;
    private ShortVideoSubAdapter adapter;
    private KGRecyclerView recyclerView;
    private View loadingView;
    private View refreshView;
    private Button refreshButton;
    private View emptyView;
    private TextView tipsText;

    /**
     * Both are inflated once. The footer is added and removed to show that a page is loading.
     */
    private View headerView;
    private View footerView;

    private long userId;
    private String userName;
    private KGCommonCircularImageView avatarImage;
    private TextView userNameText;
    private TextView descriptionText;
    private TextView countText;

    /**
     * Copied into every trace report and into the play queue title.
     */
    private String source;
    private int pageEntry;
    /**
     * True while a next page loads. It blocks new loadNextPage calls from the scroll listener and
     * decides whether pressing back releases the presenter.
     */
    private boolean loadingMore;

    /**
     * Returns null when the parent is null, so a missing container yields a null child instead of
     * failing here.
     */
    private <T extends View> T findChild(int id, View parent) {
        if (parent != null) {
            return parent.findViewById(id);
        }
        return null;
    }

    @Override
    protected void onFragmentInit() {
        super.onFragmentInit();

        parseArguments();

        // Loads for the user id read just above, so parseArguments must run first.
        getPresenter().loadData(userId); // 首次加载
    }

    @Override
    public void onClick(View v) {
        if (v != null && v.getId() == R.id.btn_refresh) {
            // Returns to the loading state before retrying the same load.
            showLoading();
            getPresenter().loadData(userId);
        }
    }

    private void parseArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            userId = bundle.getLong("short_video_user_id", 0);
            userName = bundle.getString("short_video_user_name", "");
            source = bundle.getString("short_video_source", "");
            // When a bundle exists, missing keys fall back to id 0, empty strings and page entry
            // 9. With no bundle the fields keep Java defaults, so userName and source stay null.
            pageEntry = bundle.getInt("short_video_page_entry", 9);

            DebugLog.log("ShortVideoSubFragment", "curUserId: " + userId
                    + "; curUserName: " + userName
                    + "; curSource: " + source
                    + "; pageEntry:" + pageEntry);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.short_video_sub_layout, container, false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registered here so onEventMainThread receives AdapterRefreshEvent, and onDetach
        // unregisters from the default EventBus.
        EventBusKeys.register(getClass().getClassLoader(), "ShortVideoSubFragment", this); // 绑定到当前页面
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        enableTitleDelegate();
        initDelegates();
        // The views must exist before the title setup and showLoading below touch them.
        initViews();

        getTitleDelegate().setTitle(userName);
        getTitleDelegate().setMenuVisible(false);
        getTitleDelegate().setSearchVisible(false);
        getTitleDelegate().setBackListener(this);
        getTitleDelegate().setTitleTapListener(this);

        // The screen stays in the loading state until the presenter reports content, empty or
        // refresh.
        showLoading();
    }

    public void onEventMainThread(AdapterRefreshEvent event) {
        // Redraws the rows when an AdapterRefreshEvent is posted; EventBus calls methods named
        // this way on the main thread.
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    @Override
    public void onBackClick(View v) {
        // A pending next-page load is cleaned up before leaving; otherwise release happens in
        // onDestroyView.
        if (loadingMore && presenter != null) presenter.release(); // 退出时清理未完成动作
        finish();
    }

    @Override
    public void onTitleMultiTap(View v) {
        // Tapping the title repeatedly scrolls back to the first row, but only when the list has
        // rows.
        if (adapter != null && adapter.getItemCount() > 0) recyclerView.smoothScrollToPosition(0);
    }

    private void initViews() {
        View parent = getView();
        loadingView = findChild(R.id.loading_view, parent);
        refreshView = findChild(R.id.refresh_view, parent);
        // These views are used without null checks here and in the show* methods, so the layouts
        // must contain all of these ids.
        refreshButton = findChild(R.id.btn_refresh, refreshView);
        refreshButton.setOnClickListener(this);
        emptyView = findChild(R.id.empty_view, parent);
        tipsText = findChild(R.id.show_tips, emptyView);

        // The empty view always shows the no-more-data text.
        tipsText.setVisibility(View.VISIBLE);
        tipsText.setText(getContext().getString(R.string.no_more_data));

        headerView = LayoutInflater.from(getContext()).inflate(R.layout.short_video_sub_header_view, null);
        headerView.setVisibility(View.VISIBLE);

        footerView = LayoutInflater.from(getContext()).inflate(R.layout.loading_layout2, null);
        footerView.setClickable(true);

        avatarImage = findChild(R.id.user_avatar, headerView);
        userNameText = findChild(R.id.user_name, headerView);
        descriptionText = findChild(R.id.user_description, headerView);
        countText = findChild(R.id.sv_count, headerView);

        initRecyclerView();
    }

    private void initRecyclerView() {
        recyclerView = findChild(R.id.short_video_recyclerview, getView());
        adapter = new ShortVideoSubAdapter(getContext());
        if (recyclerView != null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

            // header view
            recyclerView.addHeaderView(headerView);

            recyclerView.setAdapter(adapter);

            recyclerView.setOnItemClickListener(new KGRecyclerView.OnItemClickListener() {
                @Override
                public void onItemClick(KGRecyclerView parent, View view, int position, long id) {
                    // Without a network the tap only shows a toast, and when logged out it opens
                    // the login dialog. Only after both checks does the presenter get the
                    // position.
                    if (!DisplayUtils.isNetworkAvailable(getContext())) {
                        ToastUtils.show(getContext(), R.string.no_network);
                        return;
                    }
                    if (!LoginManager.isLoggedIn()) {
                        DisplayUtils.showLoginDialog(getContext());
                        return;
                    }

                    getPresenter().onItemClick(position);
                }
            });

            recyclerView.setOnScrollListener(new RecyclerViewScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Only downward scrolls are checked.
                    if (recyclerView.getLayoutManager() instanceof LinearLayoutManager && dy > 0) {
                        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                        int visibleItemCount = layoutManager.getItemCount();
                        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();

                        // Fires when the last visible position is within two of the end: with 20
                        // items, last visible 17 gives 18 >= 18. The flag turns true only once
                        // showFooter or setLoadingMore runs, so scrolls before that can repeat the
                        // request.
                        if (lastVisibleItemPosition + 1 >= visibleItemCount - 2 && !loadingMore) {
                            if (DebugLog.enabled) {
                                DebugLog.log("ShortVideoSubFragment", "loadMore");
                            }
                            getPresenter().loadNextPage(userId, true);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void showFooter() {
        // Set before the footer is added so the scroll check stops requesting pages.
        loadingMore = true;
        if (footerView != null) {
            recyclerView.addFooterView(footerView);
        }
    }

    @Override
    public void hideFooter() {
        // Cleared so scrolling can request another page.
        loadingMore = false;
        if (footerView != null) {
            recyclerView.removeFooterView(footerView);
        }
    }

    private ShortVideoPresenter getPresenter() {
        if (presenter == null) {
            // Rebuilt here if onDestroyView cleared it, so a later call gets a new presenter.
            presenter = new ShortVideoPresenter(this);
        }
        return presenter;
    }

    public void showLoading() {
        // Loading, refresh, list and empty are mutually exclusive: each show method makes exactly
        // one of the four visible.
        loadingView.setVisibility(View.VISIBLE);
        refreshView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public void hideLoading() {
        // Only hides the loading view; the caller picks the next state.
        if (loadingView.getVisibility() == View.VISIBLE) loadingView.setVisibility(View.GONE);
    }

    @Override
    public void showRefresh() {
        loadingView.setVisibility(View.GONE);
        refreshView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public void showContent() {
        loadingView.setVisibility(View.GONE);
        refreshView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public void showEmpty() {
        loadingView.setVisibility(View.GONE);
        refreshView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void setItems(List<ShortVideoItem> items) {
        if (adapter != null && items != null) {
            // setData already redraws the whole list, and the checks below add further
            // notifications.
            adapter.setData(items);

            if (adapter.getItemCount() <= 0) {
                adapter.notifyDataSetChanged();
            } else if (adapter.getItemCount() < items.size()) {
                // With 10 rows held against 15 items, this notifies 5 rows starting at position 9.
                int startPositionStart = adapter.getItemCount() - 1;
                int edgeCount = items.size() - adapter.getItemCount();
                adapter.notifyItemRangeChanged(startPositionStart, edgeCount);
            }

            // Reported on every non-null list the presenter delivers; string concatenation turns a
            // null source into "null".
            ShortVideoUtils.reportEvent(userId, source + "");
        }
    }

    @Override
    public void waitForStart() {
        // Delegates to the base fragment.
        waitForFragmentFirstStart();
    }

    @Override
    public void reportPlay(boolean isImmersive) {
        // Sends the play report with this screen's user id and source.
        ShortVideoUtils.reportPlay(userId, source, isImmersive);
    }

    @Override
    public void showUserAvatar(String avatarUrl) {
        if (!TextUtils.isEmpty(avatarUrl)) {
            // Loaded as a bitmap into a target that holds the fragment weakly, so a pending load
            // does not keep the fragment alive. An empty URL shows the default album image.
            Glide.with(this)
                    .load(avatarUrl)
                    .asBitmap()
                    .into(new BitmapTarget((ShortVideoSubFragment) getFragment()));
        } else {
            avatarImage.setImageResource(R.drawable.widget1_default_album);
        }
    }

    /**
     * Static, so it holds no implicit reference to the fragment. Every outcome ends with the
     * avatar set, falling back to the default album image.
     */
    static class BitmapTarget extends SimpleTarget {
        private WeakReference<ShortVideoSubFragment> fragmentRef;

        public BitmapTarget(ShortVideoSubFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        public void setBitmap(Bitmap bitmap, GlideAnimation<? super Bitmap> transition) {
            // Does nothing once the fragment has been collected.
            if (fragmentRef != null && fragmentRef.get() != null) {
                // A null or recycled bitmap, or an error while setting it, leaves the default
                // image.
                if (bitmap != null && bitmap != null && !bitmap.isRecycled()) {
                    try {
                        fragmentRef.get().avatarImage.setImageBitmap(bitmap);
                    } catch (Exception e) {
                        e.printStackTrace();
                        fragmentRef.get().avatarImage.setImageResource(R.drawable.widget1_default_album);
                    }
                } else {
                    fragmentRef.get().avatarImage.setImageResource(R.drawable.widget1_default_album);
                }
            }
        }

        @Override
        public void onResourceReady(Object resource, GlideAnimation transition) {
            setBitmap((Bitmap) resource, transition);
        }

        @Override
        public void onLoadFailed(Exception e, Drawable errorDrawable) {
            super.onLoadFailed(e, errorDrawable);
            if (fragmentRef != null && fragmentRef.get() != null) {
                fragmentRef.get().avatarImage.setImageResource(R.drawable.widget1_default_album);
            }
        }
    }

    @Override
    public void showUserDescription(String description) {
        // Hidden when empty so the header drops that line.
        if (!TextUtils.isEmpty(description)) {
            descriptionText.setText(description);
            descriptionText.setVisibility(View.VISIBLE);
        } else {
            descriptionText.setVisibility(View.GONE);
        }
    }

    @Override
    public void showUserName(String userName) {
        // Prefers the name from the presenter, then the one from the arguments, and hides the view
        // if both are empty.
        if (!TextUtils.isEmpty(userName)) {
            userNameText.setText(userName);
            userNameText.setVisibility(View.VISIBLE);
        } else if (!TextUtils.isEmpty(this.userName)) {
            userNameText.setText(this.userName);
            userNameText.setVisibility(View.VISIBLE);
        } else {
            userNameText.setVisibility(View.GONE);
        }
    }

    @Override
    public void showCount(long count) {
        // Negative counts show as 0, so -3 displays "0".
        long validCount = Math.max(0, count);
        String userCount = validCount + "";
        countText.setText(userCount);
        countText.setVisibility(View.VISIBLE);
    }

    @Override
    public void playMvs(ArrayList<MV> mvs, int index, String sid) {
        // Concatenation turns a null source into "null". The same title labels both the share
        // report and the play queue.
        String bigTitle = source + "";
        if (DebugLog.enabled) {
            DebugLog.log("", "" + bigTitle);
        }
        // A share report with the given sid is sent before playback starts.
        ShortVideoUtils.reportShare(userId, bigTitle, sid);

        // Plays the list from the given index, passing pageEntry from the arguments.
        new MvPlaybackHelper(this).playMvListWithQueue(mvs, bigTitle, index, "", pageEntry);
    }

    @Override
    public void setLoadingMore(boolean isLoadingMore) {
        // Sets the flag without touching the footer view.
        loadingMore = isLoadingMore;
    }

    @Override
    public void showNoMoreData() {
        // Only shows a toast; the list stays as it is.
        ToastUtils.show(getContext(), R.string.kg_kan_short_video_no_more_data_already);
    }

    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        // Rebinding picks up the new skin colours, which the adapter reads in bind.
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (presenter != null) {
            // Released and cleared so a later getPresenter call builds a new one.
            presenter.release(); // 退出时清理未完成动作
            presenter = null;
        }
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    @Override
    public ShortVideoSubFragment getFragment() {
        // showUserAvatar uses this to hand the fragment to BitmapTarget.
        return this;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Stops event delivery once the fragment is detached.
        EventBus.getDefault().unregister(this); // 从当前页面解绑
    }
}
