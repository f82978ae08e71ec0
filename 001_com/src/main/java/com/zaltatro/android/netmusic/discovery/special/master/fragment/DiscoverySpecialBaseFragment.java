/*
 * Base fragment for a discovery tab that shows a grid list in one of three states: a loading bar,
 * a refresh bar with a retry button, or the list itself with an optional loading footer.
 * onViewCreated wires up these views, registers a login/logout receiver and creates a NetRequestor
 * that starts playback when songs arrive. onDestroyView unregisters the receiver and releases the
 * requestor, so the two methods must stay paired. Subclasses fill in the empty hooks (initList,
 * initViews, onRefreshData, onUserLogin and others) to load data and switch between states.
 * refresh() clears the adapter, shows the loading bar and then hands off to onRefreshData.
 */
package com.zaltatro.android.netmusic.discovery.special.master.fragment;

import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RotateDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.Channel;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.widget.KGGridListView;
import com.zaltatro.android.netmusic.discovery.DiscoverySpecialItemEntity;
import com.zaltatro.android.netmusic.discovery.adapter.SpecialAdapter;
import com.zaltatro.android.netmusic.discovery.ui.DiscoverySubFragmentBase;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.userCenter.FollowChangedEvent2;
import com.zaltatro.common.userCenter.FollowUser;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.loading.LoadingManager;
import com.zaltatro.framework.netmusic.personalfm.NetRequestor;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.viper.R;

import java.util.List;

public class DiscoverySpecialBaseFragment extends DiscoverySubFragmentBase {
    protected KGGridListView listView;
    protected SpecialAdapter adapter;
    protected RequestManager glideManager;

    protected View refreshBar;
    protected View loadingBar;
    protected View footerProgress;

    /**
     * Read by the playlist playback callback to choose the source path; nothing in this class sets
     * it.
     */
    protected boolean isLoadingMore = false;
    /**
     * Set when the user taps the retry button, just before refresh runs; nothing in this class
     * clears it.
     */
    protected boolean refreshRequested;
    protected boolean isEmptyShown = false;
    protected int pageIndex = 0;
    protected int pageSize;

    protected String sourcePath;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        registerLoginReceiver();

        refreshBar = view.findViewById(R.id.refresh_bar);
        loadingBar = view.findViewById(R.id.loading_bar);
        ((Button) refreshBar.findViewById(R.id.btn_refresh)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // canRefresh already shows a toast or the offline dialog when it fails, so the
                // click simply returns.
                if (!canRefresh()) {
                    return;
                }
                refreshRequested = true;
                refresh();
            }
        });

        glideManager = Glide.with(this);

        listView = (KGGridListView) view.findViewById(R.id.special_list);
        // A subclass hook that runs after listView is found and before the footer view is
        // attached.
        initList();
        listView.setItemVerticalSize(ViewGroup.LayoutParams.MATCH_PARENT);

        // The footer holds the progress view that showFooterLoading and hideFooterLoading toggle.
        View footerLayout = getContext().getLayoutInflater().inflate(R.layout.loading_layout_for_grid, listView, false);
        footerProgress = footerLayout.findViewById(R.id.progress_footer);
        listView.addFooterView(footerLayout);

        initViews(view);
        // Built against d(), so when a host fragment exists, the host and its source path are
        // used.
        playbackHelper = new NetRequestor(d(), new NetRequestor.RequestCallback() {
            @Override
            public void onSongsLoaded(KGSong[] kgSongs) {
                // Null or empty song arrays are ignored, and nothing plays.
                if (kgSongs != null && kgSongs.length > 0) {
                    PlaybackServiceUtil.playAll(getActivity(), kgSongs, -1, -3L, getPagePath(), getContext().getMusicFeesDelegate());
                }
            }

            @Override
            public void onPlaylistSongsLoaded(KGSong[] kgSongs, long specialId, int fmId) {
                if (kgSongs != null && kgSongs.length > 0) {
                    // While isLoadingMore is true, the fixed ",110" segment is appended to the
                    // page path.
                    String path = isLoadingMore ? getPagePath() + ",110" : getPagePath();
                    PlaybackServiceUtil.playAll(getActivity(), kgSongs, -1, -3L, path, getContext().getMusicFeesDelegate(), specialId, fmId);
                }

            }

            // Radio results are ignored here.
            @Override
            public void onRadioSongsLoaded(KGSong[] kgSongs, int position, int id, Channel channel) {
            }
        }, d().getSourcePath());
    }

    protected void initViews(View view) {
    }

    /**
     * Tears down what onViewCreated set up: the login receiver and the playback requestor.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterLoginReceiver();
        if (playbackHelper != null) {
            playbackHelper.release();
        }
    }

    protected boolean isFirstLoad = false;
    protected boolean isLoaded = false;

    /**
     * Returns the host fragment when there is one, and this fragment otherwise.
     */
    protected DelegateFragment d() {
        DelegateFragment host = getHostFragment();
        return host != null ? host : this;
    }

    /**
     * The adapter must already be set, and nothing in this class sets it. When canRefresh fails,
     * the view is left as it was and only the toast or dialog appears.
     */
    public void refresh() {
        if (canRefresh()) {
            adapter.clearData();
            adapter.notifyDataSetChanged();
            showLoadingState();
            onRefreshData();
        }
    }

    /**
     * Guards against a view that has not been created yet and against an empty list.
     */
    @Override
    public void scrollToTop() {
        super.scrollToTop();
        if (listView != null && listView.getCount() > 0) {
            listView.setSelection(0);
        }
    }

    /**
     * A subclass hook that starts the actual load after refresh has cleared the list and shown the
     * loading bar.
     */
    protected void onRefreshData() {

    }

    public boolean canRefresh() {
        return checkNetwork(true);
    }

    /**
     * Runs two checks in order: device connectivity first, then whether LoginManager allows
     * network access. The first check to fail shows a toast or the offline dialog respectively,
     * but only when isShowToast is true, and returns false.
     */
    public boolean checkNetwork(boolean isShowToast) {
        if (!DisplayUtils.isNetworkAvailable(getContext())) {
            if (isShowToast) {
                ToastUtils.showToast(getContext(), R.string.no_network);
            }
            return false;
        }

        if (!LoginManager.canAccessNetwork()) {
            if (isShowToast) {
                DisplayUtils.showOfflineDialog(getContext());
            }

            return false;
        }
        return true;
    }

    /**
     * Makes the footer visible and starts its spinner on the scanning_img child; hideFooterLoading
     * reverses both steps.
     */
    protected void showFooterLoading() {
        footerProgress.setVisibility(View.VISIBLE);
        LoadingManager.getInstance().startLoading(footerProgress, R.id.scanning_img);
    }

    protected void hideFooterLoading() {
        footerProgress.setVisibility(View.GONE);
        LoadingManager.getInstance().stopLoading(footerProgress, R.id.scanning_img);
    }

    /**
     * Each of the three state methods shows exactly one of the refresh bar, the loading bar and
     * the list, and all of them hide the footer spinner.
     */
    public void showLoadingState() {
        refreshBar.setVisibility(View.GONE);
        hideFooterLoading();
        listView.setVisibility(View.GONE);
        loadingBar.setVisibility(View.VISIBLE);
    }

    public void showRefreshState() {
        refreshBar.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        loadingBar.setVisibility(View.GONE);
        hideFooterLoading();
    }

    public void showListState() {
        refreshBar.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        loadingBar.setVisibility(View.GONE);
        hideFooterLoading();
    }

    /**
     * Routes the login and logout broadcasts to the onUserLogin and onUserLogout hooks; any other
     * action is ignored.
     */
    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.zaltatro.viper.user_logout".equals(action))
                onUserLogout();
            else if ("com.zaltatro.viper.user_login_success".equals(action))
                onUserLogin();
        }

    };
    protected NetRequestor playbackHelper;

    private void registerLoginReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.viper.user_login_success");
        filter.addAction("com.zaltatro.viper.user_logout");
        BroadcastUtils.registerLocal(loginReceiver, filter);
    }

    private void unregisterLoginReceiver() {
        BroadcastUtils.unregisterReceiver(loginReceiver);
    }

    public void onUserChanged(FollowChangedEvent2 event) {
    }

    protected void onUserLogin() {
    }

    protected void onUserLogout() {
    }

    @Override
    public ListView getListView() {
        return listView;
    }

    @Override
    public void onPageShown() {
    }

    @Override
    public void onPageHidden() {

    }

    protected void initList() {

    }

    protected void onLoadStart() {
    }

    protected void onLoadEnd() {
    }

    protected int getPosition() {
        return -1;
    }

    public void onHide() {
    }

    public void onShow() {
    }

    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
    }

    protected void bindItem(View v, DiscoverySpecialItemEntity.SpecialItem item, int position) {

    }

    /**
     * The list is fetched only when the parent is a SpecialMainFragment. Otherwise the method
     * returns null, so callers must handle null.
     */
    public List<FollowUser> getMasterList() {
        Fragment parentFragment = getParentFragment();
        if (parentFragment != null && parentFragment instanceof SpecialMainFragment) {
            return ((SpecialMainFragment) parentFragment).fetchUserPlaylists();
        } else {
            return null;
        }
    }

    public void setStatusText(String text) {
        TextView view = getStatusView();
        if (view == null) {
            return;
        }
        view.setText(text);
    }

    /**
     * Turns the RotateDrawable on the right side of the tab title, which is index 2 of
     * getCompoundDrawables; a missing drawable or one of another type is left alone. The level
     * runs from 0 to 10000 across the drawable's rotation range. With pointUp true, the animation
     * goes from 0 to 10000 over duration, and with false it goes from 10000 to 0. With animation
     * false, the end level is set at once.
     */
    public void setArrowRotation(boolean pointUp, boolean animation, long duration) {
        TextView view = getStatusView();
        if (view == null) {
            return;
        }
        Drawable drawable = view.getCompoundDrawables()[2];
        if (drawable == null || !(drawable instanceof RotateDrawable)) {
            return;
        }

        RotateDrawable rotateDrawable = (RotateDrawable) drawable;
        int fromLevel = pointUp ? 0 : 10000;
        int toLevel = pointUp ? 10000 : 0;
        if (animation) {
            ObjectAnimator.ofInt(rotateDrawable, "level", fromLevel, toLevel).setDuration(duration).start();
        } else {
            rotateDrawable.setLevel(toLevel);
        }
    }

    /**
     * Returns null when getPosition is negative (the base default is -1) or when the parent is not
     * a SpecialMainFragment. So setStatusText and setArrowRotation do nothing unless a subclass
     * returns a real tab position.
     */
    private TextView getStatusView() {
        Fragment parentFragment = getParentFragment();
        if (getPosition() < 0 || parentFragment == null || !(parentFragment instanceof SpecialMainFragment)) {
            return null;
        }
        return ((SpecialMainFragment) parentFragment).getTabTitleView(getPosition());
    }

    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    /**
     * Appends the suffix with a slash when it is non-empty, so sourcePath "a" with suffix "b"
     * gives "a/b". With the default empty suffix, the stored path comes back unchanged.
     */
    @Override
    public String getSourcePath() {
        String sourcePath = this.sourcePath;
        if (!TextUtils.isEmpty(getSourceSuffix())) {
            sourcePath = sourcePath + "/" + getSourceSuffix();
        }
        return sourcePath;
    }

    @Override
    public int getPageLimit() {
        return Integer.MAX_VALUE;
    }

    /**
     * Empty by default, so getSourcePath adds nothing.
     */
    protected String getSourceSuffix() {
        return "";
    }
}
