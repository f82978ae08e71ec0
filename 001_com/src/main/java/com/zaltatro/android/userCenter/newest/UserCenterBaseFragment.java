/*
 * Forms the shared base for user center tab fragments: it holds the user id, paging state, adapter
 * and loader, and turns loader results into list and footer states. onCreate reads the user id and
 * name from the arguments and builds the layout manager, scroll listener and statistics manager.
 * onViewCreated then adopts a parent that implements UserCenterHost, whose user id replaces the
 * argument. Paging runs as follows: when scrolling stops near the end, the listener calls
 * loadNextPage, which advances pageNo and asks the StatusLoader for both pages. The loader answers
 * through onListLoaded/onMoreLoaded, which merge items, toggle the footer and paging, and roll
 * pageNo back on empty or failed pages. Subclasses must assign adapter and presenter before any of
 * these callbacks run.
 */
package com.zaltatro.android.userCenter.newest;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.mv.MVPlaybackFragment;
import com.zaltatro.android.common.subscription.RequestManager;
import com.zaltatro.android.userCenter.guesthead.GuestHeadHelper;
import com.zaltatro.android.userCenter.newest.adapter.UserCenterVideoArticleAdapter;
import com.zaltatro.android.userCenter.newest.entity.MusicZoneUserInfo;
import com.zaltatro.android.userCenter.newest.entity.UCenterItemEntity;
import com.zaltatro.android.userCenter.newest.entity.UCenterStatusEntity;
import com.zaltatro.android.userCenter.newest.status.StatusLoader;
import com.zaltatro.common.userCenter.GuestUserInfoEntity;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.ktv.framework.common.util.CollectionUtils;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.List;

public class UserCenterBaseFragment extends DelegateFragment {
    /**
     * Stays null until onViewCreated finds a parent implementing the interface; every host-backed
     * getter below falls back to a default value while it is null.
     */
    protected UserCenterHost host;

    // 父页面注入参数
    // 用户id
    protected long userId;
    protected String userName;

    // 请求页码
    protected int pageNo = 1;
    protected RecyclerView recyclerView;
    protected UserCenterVideoArticleAdapter adapter;
    protected RequestManager statistics;
    protected View rootView;
    protected boolean dataLoaded;
    protected UserCenterScrollListener scrollListener;
    protected StatusLoader presenter;
    protected LinearLayoutManager layoutManager;
    /**
     * This list is passed to the adapter by the state methods; nothing in this class adds items to
     * it.
     */
    protected List<UCenterItemEntity> dataList = new ArrayList<UCenterItemEntity>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing key gives -1; the int is widened into the long field, and getArguments() must
        // not be null here.
        userId = getArguments().getInt("extra_userid", -1);
        userName = getArguments().getString("extra_name", "");
        initStatistics();
        layoutManager = new LinearLayoutManager(getActivity());
        scrollListener = new UserCenterScrollListener();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Fragment parent = getParentFragment();
        if (parent instanceof UserCenterHost) {
            host = (UserCenterHost) parent;
            // From view creation on, userId follows the host rather than the argument value.
            userId = host.getUserId();
        }
    }

    private void initStatistics() {
        statistics = RequestManager.create();
    }

    public boolean isHostActive() {
        if (host != null) {
            return host.isLoggedIn();
        }
        return false;
    }

    public int getHostType() {
        if (host != null) {
            return host.getHostType();
        }
        return 0;
    }

    public boolean isGuestMode() {
        if (host != null) {
            return host.isGuestMode();
        }
        // Without a host the fragment is treated as a guest view.
        return true;
    }

    public GuestUserInfoEntity getGuestInfo() {
        GuestUserInfoEntity entity = null;
        if (host != null) {
            entity = host.getGuestInfo();
        }
        // When the host supplies no entity, a fallback is built from the argument-derived userId
        // and userName.
        if (entity == null) {
            entity = new GuestUserInfoEntity();
            entity.setRegisterTime(userId);
            entity.setName(userName);
        }
        return entity;
    }

    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        if (host != null) {
            return host.getUserName();
        }
        return "";
    }

    public GuestHeadHelper getGuestHead() {
        if (host != null) {
            return host.getGuestHead();
        }
        return null;
    }

    /**
     * Checks the network first, then login, stopping at the first failure with a toast or a login
     * dialog; it returns true only when both pass.
     */
    protected boolean checkNetworkAndLogin() {
        if (!DisplayUtils.isNetworkAvailable(getApplicationContext())) {
            showToast(R.string.no_network);
            return false;
        }

        if (!LoginManager.isLoggedIn()) {
            DisplayUtils.showLoginDialog(getContext());
            return false;
        }
        return true;
    }

    public void setLoadEnabled(boolean enabled) {
        if (scrollListener != null) {
            scrollListener.setEnabled(enabled);
        }
    }

    public void loadNextPage() {
        // The footer is shown while the page loads; pageNo is advanced before both loader calls,
        // so both request the same page. The scroll listener sets its loading flag after this
        // returns.
        adapter.setFooterVisible(true);
        pageNo++;
        presenter.loadListPage(pageNo);
        presenter.loadDynamicPage(pageNo, userId);
    }

    public void onStatusLoaded(UCenterStatusEntity response, boolean cached) {

    }

    public void onListLoaded(MusicZoneUserInfo result) {
        // Success means status 1 with a non-empty list; anything else, including null, disables
        // paging and hides the footer.
        if (result != null && result.status == 1 && !CollectionUtils.isEmpty(result.list)) {
            adapter.mergeItems(result.list, true);
            // For example, a first page of 4 items stops paging and hides the footer. A first page
            // of 5 or more, or any later page, keeps paging on.
            if (pageNo == 1 && result.list.size() < 5) {
                setLoadEnabled(false);
                adapter.setFooterVisible(false);
            } else {
                setLoadEnabled(true);
                adapter.setFooterVisible(true);
            }
            // Clearing the flag lets the next idle scroll near the end request another page.
            scrollListener.setLoading(false);
        } else {
            setLoadEnabled(false);
            adapter.setFooterVisible(false);
        }
    }

    public void onMoreLoaded(MusicZoneUserInfo more) {
        if (more != null && more.status == 1) {
            if (!CollectionUtils.isEmpty(more.list)) {
                // Merges with false where onListLoaded passes true; the adapter decides what that
                // flag changes.
                adapter.mergeItems(more.list, false);
                scrollListener.setLoading(false);
                if (pageNo == 1 && more.list.size() < 5) {
                    setLoadEnabled(false);
                    adapter.setFooterVisible(false);
                } else {
                    setLoadEnabled(true);
                    adapter.setFooterVisible(true);
                }
            } else if (CollectionUtils.isEmpty(adapter.getItems())) {
                // 无数据也无错误信息显示空view
                showLoadingState();
            } else {
                // Rolls back the page that came back empty, so the next request reuses its number;
                // an empty page 3 leaves pageNo at 2.
                if (pageNo > 1) {
                    pageNo--;
                }
                adapter.setFooterVisible(false);
                showToast("无更多内容");
            }
        } else {
            // The same rollback for a failed or null response; for example, a failed page 2
            // returns pageNo to 1.
            if (pageNo > 1) {
                pageNo--;
            }
            showToast(R.string.net_error);
            if (CollectionUtils.isEmpty(adapter.getItems())) {
                // 列表无item时显示retry界面
                showErrorState();
            }
            // Paging stays off after an error, until a later successful result re-enables it.
            setLoadEnabled(false);
            adapter.setFooterVisible(false);
        }
    }

    /**
     * Each of the three state methods acts only when the adapter has no items. It sets one adapter
     * flag, then re-sets the shared empty list so the adapter redraws with that flag.
     */
    public void showLoadingState() {
        if (CollectionUtils.isEmpty(adapter.getItems())) {
            adapter.setShowEmpty(true);
            adapter.setItems(dataList);
        }
    }

    public void showEndState() {
        if (CollectionUtils.isEmpty(adapter.getItems())) {
            adapter.setShowLoading(true);
            adapter.setItems(dataList);
        }
    }

    public void showErrorState() {
        if (CollectionUtils.isEmpty(adapter.getItems())) {
            adapter.setShowRetry(true);
            adapter.setItems(dataList);
        }
    }

    public void onGuestInfoLoaded(GuestUserInfoEntity response) {

    }

    public void onRefreshData() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the RequestManager created in onCreate.
        statistics.release();
    }

    public void playMv(String hash, String audioId) {
        // Builds a one-item quick-play list; the bundle's hash, filename, singer and source are
        // read back from that item, and play position 0 selects it.
        ArrayList<MV> quickPlayList = new ArrayList<>(0);
        MV se = new MV("");
        se.setHash(hash);
        se.setAudioId(audioId);
        se.setSource("个人中心");
        // The singer comes from getGuestInfo, so without a host entity it is the argument name.
        se.setSinger(getGuestInfo().getName());
        se.setUserId(userId);
        quickPlayList.add(se);

        Bundle bundle = new Bundle();
        bundle.putBoolean("mv_is_list_data", false);
        bundle.putBoolean("mv_is_update_data", true);
        bundle.putBoolean("is_from_flow", true);
        bundle.putString("mv_hash_key", quickPlayList.get(0).getHash());
        bundle.putString("mv_filename_key", quickPlayList.get(0).getFilename());
        bundle.putString("mv_singer_key", quickPlayList.get(0).getSinger());
        bundle.putString("mv_source_key", quickPlayList.get(0).getSource());
        bundle.putInt("mv_play_pos", 0);
        bundle.putParcelableArrayList("mv_quick_play_array", quickPlayList);
        bundle.putBoolean("mv_quick_play", true);
        startFragmentFromRecent(MVPlaybackFragment.class, bundle, true);
    }

    /**
     * Starts disabled and stays inert until a load result calls setLoadEnabled(true).
     */
    public class UserCenterScrollListener extends RecyclerView.OnScrollListener {
        private boolean loading;
        private int lastVisible;
        private int itemCount;
        private boolean enabled = false;
        private int threshold = 5;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (!enabled) {
                return;
            }
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                itemCount = layoutManager.getItemCount();
                lastVisible = layoutManager.findLastVisibleItemPosition();
                // With threshold 5 and itemCount 20, stopping at lastVisible 15 or beyond triggers
                // a load. The loading flag then blocks repeats until a result calls
                // setLoading(false).
                if (!loading && (lastVisible >= (itemCount - threshold))) {
                    loadNextPage();
                    loading = true;
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }

        public void setLoading(boolean loading) {
            this.loading = loading;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

    }

    /**
     * Implemented by the parent fragment and looked up in onViewCreated; it supplies the user,
     * login and guest-mode state that the getters above forward.
     */
    public interface UserCenterHost {
        int getHostType();

        boolean isGuestMode();

        GuestUserInfoEntity getGuestInfo();

        String getUserName();

        long getUserId();

        boolean isLoggedIn();

        GuestHeadHelper getGuestHead();
    }
}
