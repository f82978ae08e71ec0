/*
 * Hosts a three-tab swipe page whose tabs are a recommend, a music-library and a hi-res child
 * fragment, wired through the swipe delegate with custom tab views and a scaled indicator bitmap.
 * State changes from an ActivityEntryPresenter drive a banner image loaded through Glide, a
 * loading dialog, toasts and navigation. Showing or hiding the banner shifts the tab strip's left
 * margin. Page selection forwards pause and resume to the child fragments and emits tracing
 * events, while login, logout and connectivity broadcasts feed back into the presenter or reload
 * the tabs. onActivityCreated sets all of this up in a fixed order, and onDestroyView and
 * onDestroy remove the listener and receivers again.
 */
package com.zaltatro.hw.app.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.event.TabSwitchEvent;
import com.zaltatro.android.app.flexowebview.KugouWebUtils;
import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.DelegateListener;
import com.zaltatro.android.common.delegate.SwipeDelegate;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.statistics.ViperChargeSource;
import com.zaltatro.common.statistics.tracing.TraceDispatcher;
import com.zaltatro.common.statistics.easytrace.task.ItemTask;
import com.zaltatro.common.swipeTab.SwipeTabView;
import com.zaltatro.common.swipeTab.TabView;
import com.zaltatro.common.swipeTab.TabViewProvider;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DeviceInfoUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.ViperTraceCodes;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.hw.app.fragment.callback.Callback2;
import com.zaltatro.hw.app.fragment.repo.DiscoverySubFragmentBase;
import com.zaltatro.hw.app.fragment.repo.RecommendFragment;
import com.zaltatro.hw.app.fragment.repo.entrance.ActivityEntryPresenter;
import com.zaltatro.hw.app.fragment.repo.entrance.EntryState;
import com.zaltatro.hw.app.fragment.repo.hires2.HiResFragment;
import com.zaltatro.hw.app.fragment.repo.musiclibrary.MusicLibraryFragment;
import com.zaltatro.hw.app.fragment.widget.RecTabView;
import com.zaltatro.hw.app.support.observable.ChangeListener;
import com.zaltatro.hw.app.ui.dialog.LoadingProgressDialog;
import com.zaltatro.uilib.widget.imageview.KGUIImageView;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

/**
 * Receives page events from the swipe delegate enabled in onActivityCreated; invoke() from
 * Callback2 only re-reports the visible tab.
 */
public class ViperRepoFragment extends DelegateFragment implements View.OnClickListener, DelegateListener.OnDelegateListener, Callback2 {
    private final int tabCount = 3;
    /**
     * Single presenter per fragment: its state is observed by bindRepoData, it is reloaded, paused
     * or stopped by ActionReceiver, and it is force-refreshed in onDestroy.
     */
    private final ActivityEntryPresenter repoDataManager = new ActivityEntryPresenter();
    /**
     * Indexed by tab position 0..2 and filled by getTabFragment, either with fresh instances or
     * with whatever the child fragment manager returns for each tag after a restore.
     */
    private DelegateFragment[] tabFragments = new DelegateFragment[3];
    private ActionReceiver actionReceiver;
    private RequestManager glideRequestManager;
    private SwipeTabView swipeTabView;
    /**
     * Passed to SwipeTabBuilder.addTab and used again to find restored children, so index i must
     * line up with the fragment class created for index i in getTabFragment.
     */
    private final String[] tabTags = {"d1_hifirepo_nav_recommend", "d1_hifirepo_nav_music_library", "d1_hifirepo_nav_hires"};
    /**
     * Ensures the manual first-start call on tab 2 in onPageSelected happens once per fragment
     * instance.
     */
    private boolean isFirstStart = true;
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public String getSourcePath() {
        return "首页";
    }

    private static final String TITLE_RECOMMEND = "推荐";
    /**
     * Static, so it is shared by every instance; reportTabStat rewrites it for tabs 0 and 2 and
     * leaves it unchanged for tab 1.
     */
    public static String pageTitle = TITLE_RECOMMEND;
    /**
     * Registered with registerAll in onActivityCreated and removed in onDestroy; each connectivity
     * change that leaves a network available reloads every child tab.
     */
    private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The availability check skips the reload when the change was a loss of network, since
            // there would be nothing to fetch.
            if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction()) && DisplayUtils.isNetworkAvailable(getContext())) {
                int i2 = 0;
                while (i2 < ViperRepoFragment.this.tabFragments.length) {
                    ViperRepoFragment.this.tabFragments[i2].onReload();
                    i2++;
                }
            }
        }
    };
    private RelativeLayout actionBar;
    private View backBtn;
    private View searchIcon;
    private ImageButton searchButton;
    private KGUIImageView activity618Entry;
    /**
     * Pending Glide target for the banner; replaced by each loadBanner and nulled by hideBanner,
     * and the callbacks compare against it by identity so a stale load cannot touch the view.
     */
    private SimpleTarget<Bitmap> bgTarget;
    /**
     * Kept so onDestroyView can remove exactly this listener from the presenter state.
     */
    private ChangeListener<EntryState> tabChangeListener;
    /**
     * Built lazily by showLoadingDialog and set to null in onDestroyView, so the next view gets a
     * dialog tied to the current activity.
     */
    private LoadingProgressDialog loadingDialog;
    private ImageView repoBgBlur;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        return layoutInflater.inflate(R.layout.viper_repo_fragment, viewGroup, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must exist before bindRepoData, because loadBanner falls back to hideBanner while this
        // manager is null.
        this.glideRequestManager = Glide.with(this);
        // initViews runs first because adjustTopMargin reads actionBar, and enableSwipeDelegate
        // precedes initTabs, which relies on getSwipeDelegate.
        this.initViews();
        this.enableSwipeDelegate(this);
        this.initDelegates();
        this.initTabs(savedInstanceState);
        // Reports tab 0 as the starting page, which also sets pageTitle to the recommend title.
        this.reportTabStat(0);
        this.adjustTopMargin();
        this.applyActionBarStyle();
        this.adjustBlurHeight();
        // Looked up before updateTabMargin, which returns early while swipeTabView is null.
        swipeTabView = (SwipeTabView) this.findViewById(R.id.tab_view);
        if (swipeTabView != null) {
            swipeTabView.setBackgroundColor(Color.TRANSPARENT);
            swipeTabView.setSelectTabSize(19F);
            swipeTabView.setTabItemSize(17F);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) swipeTabView.getLayoutParams();
            swipeTabView.setLayoutParams(lp);
        }
        // Starts with a zero left margin; a successfully loaded banner later moves it to 72 dp.
        updateTabMargin(false);
        // ActionReceiver holds the fragment only through a WeakReference and ignores broadcasts
        // once the fragment is gone.
        this.actionReceiver = new ActionReceiver(this);
        IntentFilter localFilter = new IntentFilter();
        localFilter.addAction("goto_maganize");
        localFilter.addAction("goto_playlist");
        localFilter.addAction("com.zaltatro.android.music.listen_part_changed");
        localFilter.addAction("com.zaltatro.viper.user_login_success");
        localFilter.addAction("com.zaltatro.viper.user_logout");
        localFilter.addAction("com.zaltatro.viper.login_faild");
        localFilter.addAction("com.zaltatro.viper.login_all_activity_finish");
        // The in-app actions go through local registration, while the connectivity action below is
        // a system broadcast and uses registerAll.
        BroadcastUtils.registerLocal(this.actionReceiver, localFilter);
        IntentFilter filterWifi = new IntentFilter();
        filterWifi.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        BroadcastUtils.registerAll(this.connectivityReceiver, filterWifi);
        // Last step, so that presenter state changes reaching handleEvent find the views, Glide
        // manager and tab strip ready.
        bindRepoData();
    }

    /**
     * Sizes the blurred background to 69/72 of the screen width; when no activity is attached, the
     * view is looked up but keeps its layout height.
     */
    private void adjustBlurHeight() {
        repoBgBlur = (ImageView) findViewById(R.id.iv_repo_bg_blur);
        AbsBaseActivity activity = getContext();
        if (activity == null) return;
        // 背景高度为屏幕宽度的 69/72
        int screenWidth = DeviceInfoUtils.getScreenWidth(activity);
        RelativeLayout.LayoutParams lp =
                (RelativeLayout.LayoutParams) repoBgBlur.getLayoutParams();
        // Multiplying before dividing limits integer truncation: a 1080 px wide screen gives 1080
        // * 69 = 74520, then / 72 = 1035 px.
        lp.height = screenWidth * 69 / 72;
        repoBgBlur.setLayoutParams(lp);
    }

    /**
     * The style is applied only when a delegate exists; otherwise the delegate's default bar style
     * stays.
     */
    private void applyActionBarStyle() {
        if (getSwipeDelegate() != null) {
            getSwipeDelegate().setActionBarStyle(R.color.translucent_background, R.drawable.viper_repo_acitonbar);
        }
    }

    /**
     * backBtn, searchIcon and searchButton are used without null checks, so the layout must
     * contain them, while activity618Entry is optional and stays hidden until loadBanner shows it.
     */
    private void initViews() {
        this.actionBar = (RelativeLayout) this.findViewById(R.id.action_bar);
        this.actionBar.setVisibility(View.INVISIBLE);
        this.backBtn = this.findViewById(R.id.back_btn);
        this.searchIcon = this.findViewById(R.id.search_icon);
        this.backBtn.setOnClickListener(this);
        this.searchIcon.setOnClickListener(this);
        this.searchButton = (ImageButton) this.findViewById(R.id.viper_repo_search);
        this.searchButton.setOnClickListener(this);
        this.activity618Entry = (KGUIImageView) this.findViewById(R.id.iv_618_activity_entry);
        if (this.activity618Entry != null) {
            this.activity618Entry.setOnClickListener(this);
            this.activity618Entry.setVisibility(View.GONE);
        }
    }

    /**
     * The listener is added before load so state changes triggered by that load reach handleEvent.
     */
    private void bindRepoData() {
        this.tabChangeListener = new ChangeListener<EntryState>() {
            @Override
            public void onChanged(EntryState value, EntryState oldValue) {
                // handleEvent is given oldValue, the state held before this change.
                ViperRepoFragment.this.handleEvent(oldValue);
            }
        };
        this.repoDataManager.state.addListener(this.tabChangeListener);
        // The second argument is false here and true when the banner is tapped in onClick.
        this.repoDataManager.load(UserVipHelper.hasLoginUser(), false);
    }

    /**
     * Array order must match tab indices, and setupTabView matches these same strings to pick each
     * tab's icon.
     */
    private String[] getTabTitles() {
        Context context = getContext();
        return new String[]{context.getString(R.string.kg_viper_tab_rec), context.getString(R.string.kg_viper_music_library), context.getString(R.string.kg_viper_tab_hires)};
    }

    private void initTabs(Bundle bundle) {
        String[] tabTitles = this.getTabTitles();
        // The offscreen page limit equals the tab count, 3 here.
        this.getSwipeDelegate().setOffscreenPageLimit(tabTitles.length);
        SwipeDelegate.SwipeTabBuilder builder = new SwipeDelegate.SwipeTabBuilder();
        builder.addTab(this.getTabFragment(bundle, 0), tabTitles[0], this.tabTags[0]);
        builder.addTab(this.getTabFragment(bundle, 1), tabTitles[1], this.tabTags[1]);
        builder.addTab(this.getTabFragment(bundle, 2), tabTitles[2], this.tabTags[2]);
        setupTabView();
        this.getSwipeDelegate().setSwipeEnabled(true);
        this.getSwipeDelegate().setTabs(builder);
        setupIndicator();
        reportCurrentTab();
    }

    /**
     * The provider returns null when detached, and a title matching none of the three strings gets
     * icon 0.
     */
    private void setupTabView() {
        this.getSwipeDelegate().getSwipeTabView().setTabViewProvider(new TabViewProvider() {
            @Override
            public TabView createTabView(ViewParent parent, SwipeTabView.TabItem info) {
                Context context = getContext();
                if (context == null) {
                    return null;
                }
                CharSequence title = info.title;
                int icon = 0;
                if (TextUtils.equals(title, context.getString(R.string.kg_viper_tab_rec))) {
                    icon = R.drawable.hw_viper_icon_rec_tab_rec;
                } else if (TextUtils.equals(title, context.getString(R.string.kg_viper_tab_hires))) {
                    icon = R.drawable.hw_viper_icon_rec_tab_hires;
                } else if (TextUtils.equals(title, context.getString(R.string.kg_viper_music_library))) {
                    icon = R.drawable.hw_viper_icon_rec_tab_music_library;
                }
                RecTabView tabView = new RecTabView(context);
                tabView.setTitleAndIcon(title, icon);
                // Only the hi-res tab overrides the icon size, to 48 x 14 dp.
                if (TextUtils.equals(title, context.getString(R.string.kg_viper_tab_hires))) {
                    tabView.setIconSize(DisplayUtils.dpToPx(48), DisplayUtils.dpToPx(14));
                }
                return tabView;
            }
        });
        this.getSwipeDelegate().getSwipeTabView().setTabContainerGravity(Gravity.BOTTOM);
        this.getSwipeDelegate().getSwipeTabView().setCustomMarginLeftRight(DisplayUtils.dpToPx(15));
    }

    /**
     * Decodes the indicator drawable, scales it to 36 x 3 dp and recycles the decoded source
     * before handing the scaled bitmap to the tab view.
     */
    private void setupIndicator() {
        Context context = getContext();
        if (context == null) return;
        Bitmap src = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.hw_viper_icon_tab_indicator);
        Bitmap scaled = Bitmap.createScaledBitmap(src,
                DisplayUtils.dpToPx(36), DisplayUtils.dpToPx(3), true);
        src.recycle();
        this.getSwipeDelegate().getSwipeTabView().setIndicatorBitmap(scaled);
        this.getSwipeDelegate().getSwipeTabView().setIndicatorPaddingBottom(DisplayUtils.dpToPx(6));
    }

    /**
     * Maps presenter type codes: 1 loads the banner from label, 2 opens link, 3 starts the
     * delegate route, 4 shows a toast and hides the banner, 5 shows a toast, 6 and 7 show and
     * dismiss the loading dialog, and 0 hides the banner; any other code is ignored.
     */
    private void handleEvent(EntryState state) {
        if (state == null) {
            return;
        }
        switch (state.type) {
            case 1:
                // state.label is used as the banner image URL.
                loadBanner(state.label);
                break;
            case 2:
                openWebUrl(state.link);
                break;
            case 3:
                NavigationUtils.startDelegateRoute(this);
                break;
            case 4:
                // The toast is skipped when detached, but hideBanner still runs.
                if (getContext() != null) {
                    ToastUtils.showToast(getContext(), "活动已结束");
                }
                hideBanner();
                break;
            case 5:
                if (getContext() != null) {
                    ToastUtils.showToast(getContext(), "网络异常，请稍后重试");
                }
                break;
            case 6:
                showLoadingDialog();
                break;
            case 7:
                dismissLoadingDialog();
                break;
            case 0:
                hideBanner();
                break;
        }
    }

    /**
     * Builds one dialog that can be closed with back but not by touching outside; cancelling it
     * asks the presenter to retry, and a repeated call while it is showing does nothing.
     */
    private void showLoadingDialog() {
        AbsBaseActivity activity = getContext();
        if (activity == null) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new LoadingProgressDialog(activity);
            loadingDialog.setCancelable(true);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setLoadingText(getString(R.string.loading_tips_primary));
            loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface d) {
                    repoDataManager.retry();
                }
            });
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * Exceptions from dismiss are logged instead of propagated, so onDestroyView and handleEvent
     * carry on with their remaining steps.
     */
    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            try {
                loadingDialog.dismiss();
            } catch (Exception e) {
                DebugLog.logError(e);
            }
        }
    }

    /**
     * Cancels the previous request, hides the entry view, then starts a new load; the view becomes
     * visible again only in a successful callback of the newest target.
     */
    private void loadBanner(String imageUrl) {
        if (activity618Entry == null) {
            return;
        }
        // An empty URL or a missing Glide manager hides the banner and resets the tab margin
        // instead of loading.
        if (TextUtils.isEmpty(imageUrl) || glideRequestManager == null) {
            hideBanner();
            return;
        }
        SimpleTarget<Bitmap> previous = bgTarget;
        if (previous != null) {
            Glide.clear(this.bgTarget);
        }
        activity618Entry.setVisibility(View.GONE);
        activity618Entry.setImageDrawable(null);

        bgTarget =  new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                onBitmapReady(bitmap, glideAnimation);
            }
            public void onBitmapReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                // a newer request has replaced this target
                if (bgTarget != this) {
                    return;
                }
                // A null or recycled bitmap is treated as a failure; otherwise the image is shown
                // and the tab strip shifts right to make room for it.
                if (bitmap == null || bitmap.isRecycled()) {
                    hideBanner();
                } else {
                    activity618Entry.setImageBitmap(bitmap);
                    activity618Entry.setVisibility(View.VISIBLE);
                    updateTabMargin(true);
                }
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                // Same identity guard as the success path, so a failure of a replaced request
                // cannot hide a newer banner.
                if (bgTarget != this) {
                    return;
                }
                hideBanner();
            }
        };

        glideRequestManager.load(imageUrl)
                .asBitmap()
                .into(bgTarget);
    }

    /**
     * The context is used only to check attachment; the page opens with an empty title, and an
     * empty link does nothing.
     */
    private void openWebUrl(String pageLink) {
        Context context = getContext();
        if (TextUtils.isEmpty(pageLink) || context == null) {
            return;
        }
        KugouWebUtils.openWebFragment("", pageLink);
    }

    /**
     * The margin is reset first, even when the entry view is absent. Nulling bgTarget makes any
     * in-flight callback fail its identity check and return.
     */
    private void hideBanner() {
        updateTabMargin(false);
        SimpleTarget<Bitmap> previous = bgTarget;
        if (previous != null) {
            Glide.clear(this.bgTarget);
            bgTarget = null;
        }

        if (activity618Entry == null) {
            return;
        }
        activity618Entry.setImageDrawable(null);
        activity618Entry.setVisibility(View.GONE);
    }

    /**
     * The flag selects a 72 dp left margin or 0 without animating; when the margin already
     * matches, layout params are not reassigned, which avoids a needless relayout.
     */
    private void updateTabMargin(boolean animated) {
        if (swipeTabView == null) {
            return;
        }
        ViewGroup.LayoutParams params = swipeTabView.getLayoutParams();
        if (!(params instanceof  RelativeLayout.LayoutParams)) {
            return;
        }
        RelativeLayout.LayoutParams marginParams = (RelativeLayout.LayoutParams)params;
        int left = animated ? DisplayUtils.dpToPx(72) : 0;
        if (marginParams.leftMargin == left) {
            return;
        }
        marginParams.leftMargin = left;
        swipeTabView.setLayoutParams(marginParams);
    }

    /**
     * On restore, the child is looked up by tag and cast to DiscoverySubFragmentBase, and
     * findFragmentByTag yields null when no fragment carries that tag. Only freshly created
     * children receive this fragment's arguments.
     */
    private DelegateFragment getTabFragment(Bundle savedInstanceState, int index) {
        if (savedInstanceState != null) {
            tabFragments[index] = (DiscoverySubFragmentBase) this.getChildFragmentManager().findFragmentByTag(tabTags[index]);
        } else {
            switch (index) {
                case 0: {
                    tabFragments[0] = new RecommendFragment();
                    break;
                }
                case 1: {
                    tabFragments[1] = new MusicLibraryFragment();
                    break;
                }
                case 2: {
                    tabFragments[2] = new HiResFragment();
                    break;
                }
            }
            tabFragments[index].setArguments(this.getArguments());
        }
        return tabFragments[index];
    }

    private void adjustTopMargin() {
        // Adds the status bar height to the existing top margin, so repeated calls would stack; it
        // runs once, from onActivityCreated.
        if (DisplayUtils.getSdkInt() >= 19) {
            RelativeLayout.LayoutParams actionBarParams = (RelativeLayout.LayoutParams) this.actionBar.getLayoutParams();
            int statusBarHeight = DisplayUtils.getStatusBarHeight(this.getActivity());
            actionBarParams.topMargin += statusBarHeight;
            this.actionBar.setLayoutParams(actionBarParams);
        }
    }

    /**
     * Pauses the old child and resumes the new one first, then broadcasts the index as
     * current_page, then reports the stat.
     */
    public void onPageSelected(int pageIndex) {
        this.switchFragment(pageIndex);

        BroadcastUtils.dispatch(new Intent("current_page").putExtra("current_page", pageIndex), true);
        this.reportTabStat(pageIndex);
        // The first selection of tab 2 marks its first start as invoked and then runs
        // onFragmentFirstStart directly, once.
        if (pageIndex == 2 && isFirstStart) {
            isFirstStart = false;
            tabFragments[2].setFragmentFirstStartInvoked();
            tabFragments[2].onFragmentFirstStart();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Runs on every scroll state transition, so a single swipe can emit several exposure
        // events for whichever item is current.
        reportCurrentTab();
    }

    /**
     * Only tabs 0 and 2 send an ItemTask and change pageTitle; tab 1 sends nothing.
     */
    private void reportTabStat(int currentTab) {
        EasyTraceEvent event = EasyTraceEvent.EVENT_20002;
        if (currentTab == 0) {
            event = EasyTraceEvent.EVENT_20002;
            pageTitle = TITLE_RECOMMEND;
            BackgroundServiceUtil.trackTask(new ItemTask(getContext(), event));
        } else if (currentTab == 2) {
            event = EasyTraceEvent.EVENT_20070;
            pageTitle = "Hi-Res";
            BackgroundServiceUtil.trackTask(new ItemTask(getContext(), event));
        }
    }

    /**
     * -1 means no page has been selected yet, which switchFragment uses to resume the first page
     * without pausing anything.
     */
    private int currentPage = -1;

    /**
     * First call with index 0: currentPage becomes 0 and tab 0 resumes, then the second block sees
     * no change. A later call with 2 pauses tab 0, resumes tab 2 and stores 2. Repeating the same
     * index does nothing.
     */
    private void switchFragment(int index) {
        AbsFrameworkFragment fragment;
        if (this.currentPage < 0) {
            this.currentPage = index;
            fragment = this.tabFragments[index];
            if (fragment != null) {
                fragment.onFragmentResume();
            }
        }

        if (this.tabFragments != null && this.tabFragments.length > index) {
            if (this.currentPage != index) {
                if (this.currentPage >= 0 && this.currentPage < this.tabFragments.length) {
                    fragment = this.tabFragments[this.currentPage];
                    if (fragment != null) {
                        fragment.onFragmentPause();
                    }
                }

                if (index >= 0 && index < this.tabFragments.length) {
                    fragment = this.tabFragments[index];
                    if (fragment != null) {
                        fragment.onFragmentResume();
                    }
                }
            }
        }
        this.currentPage = index;
    }

    @Override
    public void onPageSelectedAfterAnimation(int index) {
        DebugLog.logDebug("onPageSelectedAfterAnimation");
        // Every tab except the first posts TabSwitchEvent(true) on the default EventBus before
        // normal selection handling.
        if (index != 0) {
            EventBus.getDefault().post(new TabSwitchEvent(true));
        }
        onPageSelected(index);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.back_btn) {
            this.finish();
        } else if (id != R.id.search_icon) {
            if (id == R.id.viper_repo_search) {
                NavigationUtils.startSearchFragment(this);
            } else if (id == R.id.iv_618_activity_entry) {
                // A banner tap reloads the presenter with true; the states that follow (loading,
                // link, route) come back through handleEvent.
                repoDataManager.load(UserVipHelper.hasLoginUser(), true);
            } else if (id == R.id.viper_benefits_layout) {
                ViperChargeSource.setSourceId(ViperChargeSource.sourceIdRepoBenefits);
                CommonSettingPrefs.getInstance().setViperBenefitsShakeIcon(true);
                BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceEvent.EVENT_20162).setSvar1("发现音乐-推荐"));
                Bundle bundle = new Bundle();
                bundle.putBoolean("extra_refresh_vipinfo_when_destory", true);
                // Opens the configured static welfare URL with the current source id appended as
                // ?source_id=, passing a flag to refresh VIP info when that page is destroyed.
                KugouWebUtils.openWebFragment("", ConfigManager2.getInstance().getString(ListenConfigKeys.listenHifiStaticWelfare) + "?source_id=" + ViperChargeSource.getSourceId(), true, bundle);
            }
        }
    }

    @Override
    public void onFragmentPause() {
        // Forwards the pause only to the child currently shown by the delegate.
        AbsFrameworkFragment f = getCurrentTabFragment();
        if (f != null) {
            f.onFragmentPause();
        }
    }


    @Override
    public void onFragmentResume() {
        // Runs the base resume first, then resumes only the visible child.
        super.onFragmentResume();
        AbsFrameworkFragment f = getCurrentTabFragment();
        if (f != null) {
            f.onFragmentResume();
        }
    }

    /**
     * Returns null when the array or delegate is missing, or when the current item lies past the
     * array's end.
     */
    private AbsFrameworkFragment getCurrentTabFragment() {
        if (tabFragments == null
                || getSwipeDelegate() == null) {
            return null;
        }
        int index = getSwipeDelegate().getCurrentItem();
        if (index < tabFragments.length) {
            return tabFragments[getSwipeDelegate().getCurrentItem()];
        }
        return null;
    }

    @Override
    public void onTabReselected(int tabIndex) {
    }

    @Override
    public void invoke() {
        reportCurrentTab();
    }

    private void reportCurrentTab() {
        int currentIndex = getSwipeDelegate().getCurrentItem();
        String[] tabTitles = this.getTabTitles();
        // Returns without reporting when the index is outside the title array; otherwise the tab
        // title is sent as svar1 of the exposure event.
        if (currentIndex < 0 || currentIndex >= tabTitles.length) {
            return;
        }
        TraceDispatcher.runTask(new EasyTraceTask(ViperTraceCodes.viperHomeTabExpose).setSvar1(tabTitles[currentIndex]));
    }

    /**
     * Dismisses the dialog and detaches the state listener, so later presenter changes no longer
     * reach handleEvent and the views of this destroyed view hierarchy.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        dismissLoadingDialog();
        if (tabChangeListener != null) {
            this.repoDataManager.state.removeListener(tabChangeListener);
            tabChangeListener = null;
        }
        loadingDialog = null;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Calls forceRefresh on the presenter before the two receivers registered in
        // onActivityCreated are removed.
        this.repoDataManager.forceRefresh();
        if (this.actionReceiver != null) {
            BroadcastUtils.unregisterReceiver(this.actionReceiver);
        }
        if (this.connectivityReceiver != null) {
            BroadcastUtils.unregisterAll(this.connectivityReceiver);
        }
    }

    /**
     * Routes in-app actions to the presenter or to the tabs through a weak fragment reference, and
     * does nothing once the fragment has been collected.
     */
    static class ActionReceiver extends BroadcastReceiver {
        private final WeakReference<ViperRepoFragment> fragmentRef;

        public ActionReceiver(ViperRepoFragment fragment) {
            fragmentRef = new WeakReference(fragment);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            ViperRepoFragment fragment = this.fragmentRef.get();
            if (fragment == null) {
                return;
            }
            String action = intent.getAction();
            // An action of goto_playlist returns here, and goto_maganize matches no branch below,
            // so neither has any effect.
            if ("goto_playlist".endsWith(action)) {
                return;
            }
            if ("com.zaltatro.android.music.listen_part_changed".equals(action)) {
                // A listen-part change asks each child tab to update its view margin.
                for (int i = 0; i < fragment.tabFragments.length; i++) {
                    fragment.tabFragments[i].updateViewMargin();
                }
            } else if ("com.zaltatro.viper.user_login_success".equals(action)) {
                // Login success reloads presenter data, login failure and finishing the login
                // activities pause it, and logout stops it.
                fragment.repoDataManager.reload();
            }  else if ("com.zaltatro.viper.login_all_activity_finish".equals(action)) {
                fragment.repoDataManager.onPause();
            }  else if ("com.zaltatro.viper.login_faild".equals(action)) {
                fragment.repoDataManager.onPause();
            }  else if ("com.zaltatro.viper.user_logout".equals(action)) {
                fragment.repoDataManager.onStop();
            }
        }
    }
}
