/*
 * Abstract base for a tabbed local-music page that hosts child tab fragments in a swipe pager.
 * Subclasses supply parallel per-tab arrays (tags, classes, fragment slots, refresh flags), which
 * onActivityCreated fills before initFragments turns them into pager tabs. A page change runs
 * through onPageSelected, which lets the tab being left react and drops its search and edit modes.
 * Once the swipe settles, onPageScrollStateChanged refreshes the new tab if it was flagged. A
 * centered text overlay can be attached to the window and hidden after a delay through a handler.
 * A local broadcast receiver lives from onActivityCreated to onDestroyView and opens the backup
 * page after login.
 */
package com.zaltatro.android.mymusic.localmusic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.DelegateListener;
import com.zaltatro.android.common.delegate.EditModeDelegate;
import com.zaltatro.android.common.delegate.SearchDelegate;
import com.zaltatro.android.common.delegate.SwipeDelegate;
import com.zaltatro.android.mymusic.localmusic.backupRecovery.presenter.BackupPresenter;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.utils.PlayingBarSizeUtil;
import com.zaltatro.common.utils.StatisticsManager;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.viper.R;

import java.lang.ref.WeakReference;

public abstract class AbsLocalBaseMainFragment<T extends LocalCommonBaseFragment> extends DelegateFragment implements DelegateListener.OnDelegateListener {

    /**
     * Holds the page weakly so that a registered receiver does not keep a destroyed page alive. A
     * login success whose source is one of the two backup sources opens the backup page with a
     * matching path label. A login success with any other source is ignored. Every other action in
     * the filter goes to onBroadcastAction.
     */
    static class LoginReceiver extends BroadcastReceiver {
        private WeakReference<AbsLocalBaseMainFragment> fragmentRef;

        public LoginReceiver(AbsLocalBaseMainFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            AbsLocalBaseMainFragment fragment = fragmentRef.get();
            // Broadcasts that arrive after the page is gone or no longer alive are dropped.
            if (fragment == null || !fragment.isAlive()) return;
            String action = intent.getAction();
            if ("com.zaltatro.viper.user_login_success".equals(action)) {
                String source = intent.getStringExtra("source");
                if ("backup_recovery_menu".equals(source)) {
                    BackupPresenter.startBackupPage(fragment, "backup_recovery_menu", "本地音乐/右上角更多菜单/恢复助手");
                } else if ("backup_recovery_refresh".equals(source)) {
                    BackupPresenter.startBackupPage(fragment, "backup_recovery_refresh", "本地音乐/空白页恢复助手按钮");
                }
            } else {
                fragment.onBroadcastAction(action);
            }
        }
    }

    /**
     * Message 1 hides the overlay and detaches it from the window; every other message does
     * nothing. The weak reference means a pending delayed message does not keep the page alive.
     */
    static class OverlayHandler extends Handler {
        private final WeakReference<AbsLocalBaseMainFragment> fragmentRef;

        public OverlayHandler(AbsLocalBaseMainFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            AbsLocalBaseMainFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.isAlive()) {
                switch (msg.what) {
                    case 1:
                        if (fragment.overlayView != null) {
                            fragment.overlayView.setVisibility(View.GONE);
                            fragment.removeOverlayFromWindow();
                            return;
                        }
                        return;
                    default:
                        return;
                }
            }
        }
    }

    /**
     * Index into the per-tab arrays; it starts on the first tab and changes only in
     * onPageSelected.
     */
    public int currentTab = 0;
    /**
     * One flag per tab: when it is set, the tab's list is refreshed the next time that tab becomes
     * current and scrolling stops, and then the flag is cleared.
     */
    protected boolean[] needsRefresh;
    private WindowManager windowManager;
    /**
     * Set in onPageSelected and consumed in onPageScrollStateChanged, so the refresh waits until
     * the swipe has ended rather than running mid-scroll.
     */
    private boolean tabChanged = false;
    protected OverlayHandler hideHandler;
    /**
     * initFragments walks fragments.length and indexes tags and fragmentClasses with the same
     * index, so those arrays must be at least as long.
     */
    protected T[] fragments;
    protected String[] tags;
    /**
     * True while overlayView is attached to the window; showOverlayText checks it so the view is
     * not added twice.
     */
    private boolean overlayShown = false;
    protected TextView overlayView;
    protected Class<T>[] fragmentClasses;
    private LoginReceiver loginReceiver;

    /**
     * The create methods are called once each from onActivityCreated, in the order tags, classes,
     * fragments, flags.
     */
    protected abstract boolean[] createFragmentFlags();

    protected abstract T[] createFragments();

    protected abstract Class<T>[] createFragmentClasses();

    protected abstract String[] createTags();

    /**
     * Receives the new index while currentTab still holds the old one, so an override can read
     * both.
     */
    protected abstract void onTabChanging(int i);

    /**
     * Runs at the end of initFragments, after the built tabs are handed to the swipe delegate.
     */
    protected abstract void setupTabs();

    // Inflates the overlay text view, initially hidden.
    private void onComplete() {
        // Inflated with no parent because it is attached directly to the window, not to this
        // page's view tree.
        View content = LayoutInflater.from(getContext()).inflate(R.layout.overlay_view, null);
        this.overlayView = (TextView) content;
        content.setVisibility(View.GONE);
    }

    // Adds the overlay text view to the window, centered.
    private void getContentView() {
        try {
            // The view wraps its content as an application window. Flags 24 combine not-focusable
            // and not-touchable, so the overlay never takes focus or touches.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(-2, -2, 2, 24, -3);
            params.gravity = 17;
            if (this.windowManager == null) {
                this.windowManager = (WindowManager) getContext().getSystemService("window");
            }
            this.windowManager.addView(this.overlayView, params);
            this.overlayShown = true;
        } catch (Exception e) {
            e.printStackTrace();
            this.overlayView = null;
            this.overlayShown = false;
        }
    }

    /**
     * The window is only touched when the overlay exists and has a parent. overlayShown is cleared
     * in every case, so the next show attaches again.
     */
    protected void removeOverlayFromWindow() {
        if (this.windowManager == null) {
            this.windowManager = (WindowManager) getContext().getSystemService("window");
        }
        TextView textView = this.overlayView;
        if (!(textView == null || textView.getParent() == null)) {
            this.windowManager.removeViewImmediate(this.overlayView);
        }
        this.overlayShown = false;
    }

    /**
     * Called from onPageSelected before currentTab moves, so it acts on the tab being left: it
     * first exits search mode, then edit mode.
     */
    protected void leaveCurrentTab() {
        if (this.fragments[this.currentTab] != null) {
            SearchDelegate searchDelegate = this.fragments[this.currentTab].getSearchHelper();
            if (searchDelegate != null && searchDelegate.isSearchMode()) {
                searchDelegate.exitSearchMode();
            }
            EditModeDelegate editModeDelegate = this.fragments[this.currentTab].getViewDelegate();
            if (editModeDelegate != null && editModeDelegate.isEditing()) {
                editModeDelegate.exitEditMode();
            }
        }
    }

    /**
     * Subclasses add their own actions through addReceiverActions before registration; those
     * actions then reach onBroadcastAction.
     */
    protected void registerLoginReceiver() {
        this.loginReceiver = new LoginReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.viper.user_login_success");
        addReceiverActions(filter);
        BroadcastUtils.registerLocal(this.loginReceiver, filter);
    }

    protected void addReceiverActions(IntentFilter filter) {
    }

    protected void reportPageHide() {
        StatisticsManager.getInstance().endPage("LocalMusic");
    }

    protected void onBroadcastAction(String action) {
    }

    /**
     * With changeTab true, as in onResume, nothing is reported unless getCurrentFragment() is this
     * page. It pairs with reportPageHide in onPause.
     */
    protected void reportPageShow(boolean changeTab) {
        if (changeTab && getCurrentFragment() != this) {
            return;
        }
        StatisticsManager.getInstance().startPage("LocalMusic", EasyTraceIds.ENTER_LOCAL_MUSIC);
    }

    /**
     * With saved state, children are looked up by tag in the child fragment manager. Without it,
     * each class is created through its no-argument constructor and gets this page's arguments. A
     * slot stays null if the lookup finds nothing or creation throws, and that tab is left out of
     * the builder. The loop still continues. Each tab key is its index as text, e.g. "0", "1". It
     * needs the arrays that onActivityCreated sets.
     */
    protected void initFragments(Bundle savedState) {
        SwipeDelegate.SwipeTabBuilder builder = new SwipeDelegate.SwipeTabBuilder();
        int i = 0;
        while (i < this.fragments.length) {
            try {
                if (savedState != null) {
                    this.fragments[i] = (T) getChildFragmentManager().findFragmentByTag(this.tags[i]);
                } else {
                    this.fragments[i] = (T) this.fragmentClasses[i].newInstance();
                    this.fragments[i].setArguments(getArguments());
                }
                if (this.fragments[i] != null) {
                    builder.addTab(this.fragments[i], "" + i, this.tags[i]);
                }
            } catch (java.lang.InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e2) {
                e2.printStackTrace();
            }
            i++;
        }
        getSwipeDelegate().setTabs(builder);
        setupTabs();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The arrays are built here, before any initFragments call or page event reads them.
        this.tags = createTags();
        this.fragmentClasses = createFragmentClasses();
        this.fragments = createFragments();
        this.needsRefresh = createFragmentFlags();
        this.hideHandler = new OverlayHandler(this);
        registerLoginReceiver();
    }

    /**
     * Forwards the callback only to children that exist and are alive.
     */
    @Override
    public void onBeforeEnterFragmentCallback(boolean isForward) {
        super.onBeforeEnterFragmentCallback(isForward);
        for (T fragment : this.fragments) {
            if (fragment != null && fragment.isAlive()) {
                fragment.onBeforeEnterFragmentCallback(isForward);
            }
        }
    }

    /**
     * Inflates the overlay on first use and attaches it if needed. If the attach fails,
     * overlayView is null and the text is skipped.
     */
    protected void showOverlayText(String text) {
        if (this.overlayView == null) {
            onComplete();
        }
        if (!this.overlayShown) {
            getContentView();
        }
        if (this.overlayView != null) {
            this.overlayView.setText(text);
            this.overlayView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Removing any pending message 1 first makes each call restart the delay. For example, calls
     * at 0 ms and 300 ms with a delay of 1000 hide the overlay at 1300 ms. hideHandler must
     * already exist from onActivityCreated.
     */
    protected void hideOverlayDelayed(int delay) {
        this.hideHandler.removeMessages(1);
        this.hideHandler.sendEmptyMessageDelayed(1, delay);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Out-of-range positions and reselecting the current tab are ignored. The order matters:
        // the subclass hook runs, the old tab gets onPageChanged with the new index, and
        // leaveCurrentTab clears the old tab's modes. Only then does currentTab change.
        if (position >= 0 && position < this.fragments.length && position != this.currentTab) {
            onTabChanging(position);
            if (this.fragments[this.currentTab] != null) {
                this.fragments[this.currentTab].onPageChanged(position);
            }
            leaveCurrentTab();
            this.currentTab = position;
            this.tabChanged = true;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // State 0 is the pager's idle state. Example: tab 2 is flagged and the user swipes to it;
        // onPageSelected sets tabChanged, then at idle tab 2 refreshes and its flag is cleared, so
        // a later visit does not refresh again.
        if (state == 0 && this.tabChanged) {
            this.tabChanged = false;
            if (this.needsRefresh[this.currentTab] && this.fragments[this.currentTab] != null) {
                this.fragments[this.currentTab].refreshList();
                this.needsRefresh[this.currentTab] = false;
            }
            if (getTitleDelegate() != null) {
                getTitleDelegate().updateTitleBar();
            }
        }
    }

    @Override
    public void onTabSelected(int index) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the playing bar height under "play_bar_height" before the superclass saves its
        // own state.
        outState.putInt("play_bar_height", PlayingBarSizeUtil.getPlayingBarHeight());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        // Only the first tab is told about a full skin change.
        if (this.fragments != null && this.fragments[0] != null) {
            this.fragments[0].onSkinAllChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        reportPageShow(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        reportPageHide();
    }

    @Override
    public void onFragmentRestart() {
        super.onFragmentRestart();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with registerLoginReceiver from onActivityCreated.
        BroadcastUtils.unregisterReceiver(this.loginReceiver);
    }
}
