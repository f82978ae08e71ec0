package com.zaltatro.android.musiccircle.nearby;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.widget.KGPullListView;
import com.zaltatro.android.msgcenter.entity.MsgCommentEntity;
import com.zaltatro.android.musiccircle.MusicZoneCallbacks;
import com.zaltatro.android.musiccircle.drawable.MusicZoneLogoDrawable;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.preferences.BasePreferences;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.viper.R;

import java.util.ArrayList;

/**
 * Base of the music zone's tab pages (recommend, follow, nearby) inside MusicZoneMainFragment: a
 * pull list under the main page's header, with loading, error and empty views. List scrolls go to
 * the main page (a MusicZoneCallbacks), which moves its header and hands the other tabs the header
 * offset; pulling the list down far enough asks for a refresh; the main page's logo turns while the
 * page refreshes.
 */
public abstract class MusicZoneBaseFragment extends DelegateFragment {

    /** The main page as its tabs see it. */
    public interface MusicZoneBaseListener {
        MusicZoneLogoDrawable getLogoDrawable();

        void setPendingTab(int type);

        void onRefreshComplete(int type);

        LocationPresenter getLocationPresenter();

        void openMessageCenter();

        void onNewMessages(boolean isLogin, ArrayList<MsgCommentEntity> entities, int msgCount);
    }

    protected MusicZoneBaseListener baseListener;
    protected View loadingView;
    protected View errorView;
    protected View emptyView;
    protected GuideHelper guideHelper;
    protected MsgCommentHelper msgCommentHelper;
    private boolean refreshing = false;

    public void setBaseListener(MusicZoneBaseListener listener) {
        this.baseListener = listener;
    }

    /** The tab's type, which is also its index among the main page's tabs. */
    protected abstract int getPageType();

    /** Loads the page's content from the start. */
    protected abstract void refreshData();

    /** The list was pulled down far enough to refresh. */
    protected abstract void onRefreshRequested();

    /** The tab was shown again. */
    public abstract void onPageShown();

    /** The tip that the page's one-time guide shows. */
    protected abstract String getHintText();

    /** The page that opens other pages for this tab. */
    public abstract DelegateFragment getParentDelegate();

    /** The main page's play button: plays the tab's songs. */
    public abstract void onPlayAllClick(View view);

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The pull-list delegate must exist before subclasses add headers or set the adapter.
        enableKGPullListDelegate(null);
        initDelegates();
        loadingView = findViewById(R.id.loading_bar);
        errorView = findViewById(R.id.refresh_bar);
        emptyView = findViewById(R.id.common_empty);
        errorView.findViewById(R.id.btn_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.ensureNetworkAvailable(getContext())) {
                    refreshData();
                }
            }
        });
        guideHelper = new GuideHelper();
        msgCommentHelper = new MsgCommentHelper();

        KGPullListView listView = getKGPullListDelegate().getListView();
        listView.setDragEnabled(false);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (getParentFragment() instanceof MusicZoneCallbacks) {
                    ((MusicZoneCallbacks) getParentFragment()).onListScroll(view, firstVisibleItem,
                            visibleItemCount, totalItemCount, getPageType());
                }
            }
        });
        // As on the zone detail lists: released with at most a tenth of the stretch left after
        // pulling at least half the header's height.
        listView.setOnRollBackListener(new KGPullListView.RollBackListener() {
            @Override
            public void onRollBack(KGPullListView p, float left, float pulled, boolean touching) {
                if (!touching && left <= 0.1F && pulled >= 0.5F
                        && NetworkUtils.ensureNetworkAvailable(getContext())) {
                    onRefreshRequested();
                }
            }

            @Override
            public void onRollBackDone(KGPullListView p) {
            }
        });
    }

    public ListView getListView() {
        return getKGPullListDelegate().getListView();
    }

    /**
     * The main page's header has scrolled offset px of its range away: while offset < range, or
     * while row 0 is still at the top with its top at or below -offset, row 0 is pinned at -offset,
     * so all tabs show the same part of the header.
     */
    public void setHeaderOffset(int offset, int range) {
        ListView listView = getListView();
        if (listView == null) {
            return;
        }
        View first = listView.getChildAt(0);
        boolean pinFirst = offset < range
                || (listView.getFirstVisiblePosition() <= 0 && first != null && -offset <= first.getTop());
        if (pinFirst) {
            listView.setSelectionFromTop(0, -offset);
        }
    }

    /**
     * Opens the list of the signed-in user's own music-zone posts: the user's page (the main
     * page's "music zone list" menu). Without a signed-in user nothing opens.
     */
    public void openZoneList() {
        long userId = UserVipHelper.getLoginUserId();
        if (userId <= 0) {
            return;
        }
        com.zaltatro.android.app.NavigationUtils.startUserCenterWithSource(this, userId, 0, "音乐圈列表");
    }

    /** The first full load when the tab is first shown. */
    protected void refreshOnVisible() {
        refreshData();
    }

    /** The main page's logo turns while the page refreshes. */
    public void setRefreshing(boolean isRefreshing) {
        refreshing = isRefreshing;
        if (baseListener == null) {
            return;
        }
        if (isRefreshing) {
            if (baseListener.getLogoDrawable() != null) {
                baseListener.getLogoDrawable().start();
            }
        } else {
            baseListener.onRefreshComplete(getPageType());
        }
    }

    /** The user hid their location; only the nearby tab, which lists people by it, reacts. */
    public void onLocationCleared() {
    }

    /** Hides the page's loading view once its content or an error is there. */
    public void hideLoadingIndicator() {
        loadingView.setVisibility(View.GONE);
    }

    /** Whether another page may load: not while one is loading. */
    public boolean canLoadMore() {
        return !refreshing;
    }

    @Override
    public void onSkinAllChanged() {
        super.onSkinAllChanged();
    }

    /** Shows the page's guide tip once, the first time the page asks for it. */
    protected class GuideHelper {
        public void show() {
            GuidePrefs prefs = GuidePrefs.getInstance();
            String key = "guide_shown_" + getPageType();
            if (prefs.getBoolean(key, false)) {
                return;
            }
            prefs.putBoolean(key, true);
            ToastUtils.show(getContext(), getHintText());
        }
    }

    /** Hands the comments on the user's posts to the main page, which shows the new-message bar. */
    protected class MsgCommentHelper {
        private int pageType;

        public void setPageType(int pageType) {
            this.pageType = pageType;
        }

        public void onCommentsLoaded(boolean isSuccess, ArrayList<MsgCommentEntity> response, int page) {
            // Only the current first page of the tab that asked tells the main page.
            if (!isSuccess || page > 1 || pageType != getPageType() || baseListener == null) {
                return;
            }
            ArrayList<MsgCommentEntity> entities = response == null ? new ArrayList<MsgCommentEntity>() : response;
            baseListener.onNewMessages(UserVipHelper.hasLoginUser(), entities, entities.size());
        }

        /** A failed load leaves the bar as it is and ends the refresh. */
        public void showError(int errorCode) {
            setRefreshing(false);
        }

        public void hideLoading() {
            hideLoadingIndicator();
        }
    }

    /** Which page guides were shown, kept across restarts. */
    private static class GuidePrefs extends BasePreferences {
        private static GuidePrefs instance;

        private GuidePrefs() {
            super("music_zone_guide");
        }

        static synchronized GuidePrefs getInstance() {
            if (instance == null) {
                instance = new GuidePrefs();
            }
            return instance;
        }
    }
}
