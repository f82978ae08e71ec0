/*
 * Builds the bottom bar from three stacked parts: a row of three tabs at the bottom, a play bar
 * above it, and a bottom-aligned listen panel that draws beneath both. Tab clicks post
 * HiFiMainFragmentContainer tab switches. PresenterConfig events delivered to onEventMainThread
 * mark the selected tab, and both paths keep currentTab in step. The play bar's song-name pager
 * shows the previous, current and next song: setupPager builds it once, refreshPager rebuilds it,
 * and resetPager tears it down when the queue is empty. A user swipe becomes an ItemConfig event
 * carrying a next-or-previous flag, and the pager stays touch-locked until refreshPager unlocks
 * it.
 */
package com.zaltatro.android.app.additionalui.playingbar;

import com.zaltatro.framework.events.EventBusKeys;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.zaltatro.android.app.additionalui.SongNameViewPagerAdapter;
import com.zaltatro.android.app.additionalui.TabPlayBarView;
import com.zaltatro.android.app.player.musicpkg.ListenPromptController;
import com.zaltatro.android.app.player.musicpkg.PlayerListenPanel;
import com.zaltatro.android.app.player.view.KGMarqueeTextView3;
import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.mymusic.FavPlaylistLoader;
import com.zaltatro.android.musiccircle.Utils.ThrottleTimer;
import com.zaltatro.common.base.TabAnimationView;
import com.zaltatro.common.base.maincontainer.ItemConfig;
import com.zaltatro.common.base.maincontainer.PresenterConfig;
import com.zaltatro.common.environment.VariableStore;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.base.ViewPager;
import com.zaltatro.common.widget.base.NavigationBarCompat;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.setting.preferences.SettingPreferences;
import com.zaltatro.hw.app.fragment.HiFiMainFragmentContainer;
import com.zaltatro.hw.app.ui.view.HiFiMainFragmentTabView;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements PanelShowingChecker so the listen panel can ask isPanelShowing; the constructor hands
 * this to the panel through setPromptListener(1, this).
 */
public class BottomTabView extends RelativeLayout implements ListenPromptController.PanelShowingChecker {

    private int tabWidth;
    private int barPaddingLeft;
    private int barPaddingBottom;
    private int barPaddingTop;
    /**
     * Static, so every instance shares tabHeight and maxHeight, and the most recent initDimens or
     * setHeight call decides the value.
     */
    public static int tabHeight;
    public static int maxHeight;
    /**
     * The bar's base height: the three paddings added together, plus the navigation bar height
     * when there is one.
     */
    public int tabBarHeight;
    /**
     * Created lazily on the first click on myTab, with a 300 ms window.
     */
    private ThrottleTimer musicCircleTimer = null;

    private TabAnimationView myTab;
    private TabAnimationView recordTab;
    private TabAnimationView tingTab;
    /**
     * Index of the selected tab: 0 is tingTab, 1 is recordTab, 2 is myTab, matching their
     * left-to-right order in tabLayout.
     */
    private int currentTab;

    private LinearLayout tabLayout;
    private TabPlayBarView playBarView;

    private PlayerListenPanel playerListenPanel;


    /**
     * Posts a switch only when the clicked tab differs from currentTab. It sets currentTab at
     * once, so a second tap that comes before any PresenterConfig does not post again.
     */
    private OnClickListener tabClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == myTab) {
                if (currentTab != 2) {
                    HiFiMainFragmentContainer.postTabSwitch(2, 1, true);
                    currentTab = 2;
                }
                if (musicCircleTimer == null) {
                    musicCircleTimer = new ThrottleTimer(300L);
                }
                // Runs on every myTab click, including clicks on a tab that is already selected.
                musicCircleTimer.tryAcquire();
            } else if (v == recordTab) {
                if (currentTab != 1) {
                    HiFiMainFragmentContainer.postTabSwitch(1, 1, true);
                    currentTab = 1;
                }
            } else if (v == tingTab) {
                if (currentTab != 0) {
                    HiFiMainFragmentContainer.postTabSwitch(0, 1, true);
                    currentTab = 0;
                }
            }
        }
    };

    public BottomTabView(Context context) {
        this(context, null);
    }

    public BottomTabView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The order matters. initDimens must come before createViews because the bar's layout params
     * use tabBarHeight. createViews must come before initChildViews, which adds the views it
     * makes. The listen panel read below exists only after createViews.
     */
    public BottomTabView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Must be set before initChildViews, which reads context for the screen width, and before
        // isPanelShowing casts it.
        this.context = context;
        initDimens();
        createViews(context);
        initChildViews();
        EventBusKeys.register(context.getClassLoader(), HiFiMainFragmentTabView.class.getName(), this);
        // Picks the starting tab. It is index 0 when the default ting tab is enabled and the
        // app-start default is not 1. Otherwise it is index 2, and false is stored under key
        // 10098. Size 1 is one of the sizes onEventMainThread accepts.
        if (DisplayUtils.isDefaultTingTabEnabled() && SettingPreferences.getInstance().getAppStartDefault() != 1) {
            EventBus.getDefault().post(new PresenterConfig().setIndex(0).setSize(1).setVisible(false));
        } else {
            EventBus.getDefault().post(new PresenterConfig().setIndex(2).setSize(1).setVisible(false));
            VariableStore.getInstance().putBoolean(10098, false);
        }

        PlayerListenPanel listenPanel = getPlayerListenPanel();
        listenPanel.setPromptListener(1, this);
    }

    public PlayerListenPanel getPlayerListenPanel() {
        return playerListenPanel;
    }

    private void initDimens() {
        barPaddingLeft = getResources().getDimensionPixelSize(R.dimen.hw_76px_height);
        barPaddingBottom = getResources().getDimensionPixelSize(R.dimen.hw_50px_height);
        barPaddingTop = getResources().getDimensionPixelOffset(R.dimen.hw_96px_height);
        tabHeight = DisplayUtils.dpToPx(65f);
        // Example: paddings of 40, 30 and 50 px give 120 px, and a 48 px navigation bar makes it
        // 168 px.
        tabBarHeight = barPaddingLeft + barPaddingBottom + barPaddingTop;
        if (NavigationBarCompat.hasNavigationBar()) {//判断是否有虚拟导航栏
            tabBarHeight = tabBarHeight + NavigationBarCompat.getNavigationBarHeight();//加上虚拟导航栏的高度
        }
        // Resets the shared maxHeight to the base height; setHeight may raise it later.
        maxHeight = tabBarHeight;
    }

    private boolean isOnResume = false;

    public void setIsOnResume(boolean isOnResume) {
        this.isOnResume = isOnResume;
    }

    /**
     * Grows the bar by height above its base, and zero or a negative value returns it to the base.
     * Example: base 168 and height 100 give 268. It changes the existing layout params object,
     * which createViews set, and mirrors the result into maxHeight.
     */
    public void setHeight(int height) {
        ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
        if (height > 0) {
            layoutParams.height = tabBarHeight + height;
        } else {
            layoutParams.height = tabBarHeight;
        }
        maxHeight = layoutParams.height;
    }

    private void createViews(Context context) {
        // Sized with tabBarHeight, so initDimens must already have run.
        setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, tabBarHeight));
        tabLayout = new LinearLayout(context);
        tabLayout.setId(R.id.bottom_tab_layout);
        tabLayout.setBackgroundColor(getResources().getColor(R.color.viper_main_tab_view_bg_color));
        RelativeLayout.LayoutParams tab_bar_params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        tabLayout.setLayoutParams(tab_bar_params);
        // The rule is added after setLayoutParams, but it changes the same params object the view
        // now holds, so it still applies.
        tab_bar_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        tabLayout.setOrientation(LinearLayout.HORIZONTAL);

        myTab = new TabAnimationView(context, false);
        myTab.setImageResource(R.drawable.viper_tab_my_unselect_icon);
        myTab.setImageAnimResource(R.drawable.viper_tab_my_select_icon);
        String my = context.getResources().getString(R.string.viper_bottom_tab_main_text);
        myTab.setText(my);
        myTab.setSelectedTextIv(R.drawable.viper_tab_my_select_icon_txt);
        myTab.setContentDescription(my);
        // myTab is added last and so sits at the right edge; this left padding moves its content
        // toward the middle.
        myTab.getFlContent().setPadding(DeviceUtils.dpToPxDefault(30f), 0, 0, 0);

        recordTab = new TabAnimationView(context, false);
        recordTab.setImageResource(R.drawable.viper_tab_record_unselect_icon);
        recordTab.setImageAnimResource(R.drawable.viper_tab_record_select_icon);
        String tabRecord = context.getResources().getString(R.string.viper_bottom_tab_record_text);
        recordTab.setText(tabRecord);
        recordTab.setSelectedTextIv(R.drawable.viper_tab_recorder_select_icon_txt);
        recordTab.setContentDescription(tabRecord);

        tingTab = new TabAnimationView(context, false);
        tingTab.setImageResource(R.drawable.viper_tab_yueku_unselect_icon);
        tingTab.setImageAnimResource(R.drawable.viper_tab_yueku_select_icon);
        String ting = context.getResources().getString(R.string.viper_bottom_tab_ting_text);
        tingTab.setText(ting);
        tingTab.setSelectedTextIv(R.drawable.viper_tab_yueku_select_icon_txt);
        tingTab.setContentDescription(ting);
        // tingTab is added first and sits at the left edge, so its padding goes on the right.
        tingTab.getFlContent().setPadding(0, 0, DeviceUtils.dpToPxDefault(30f), 0);

        playBarView = new TabPlayBarView(context);
        playBarView.setId(R.id.bottom_tab_play_bar);
        RelativeLayout.LayoutParams play_bar_params = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        playBarView.setLayoutParams(play_bar_params);
        // Keeps the play bar directly above the tab row, found through the row's id.
        play_bar_params.addRule(RelativeLayout.ABOVE, R.id.bottom_tab_layout);
        // setupPager and refreshPager drive the pager taken from the play bar here.
        songNamePager = playBarView.getSongNamePager();
        playerListenPanel = new PlayerListenPanel(getContext());
        playerListenPanel.setId(R.id.kg_play_music_pkg_viewstub);
        playerListenPanel.setListenPanelMode(1);
        RelativeLayout.LayoutParams music_pkg_panel_params = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, DeviceUtils.dpToPxDefault(145f));
        playerListenPanel.setLayoutParams(music_pkg_panel_params);
        // The 145 dp panel is pinned to the bottom, overlapping the tab row instead of stacking
        // above it.
        music_pkg_panel_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Bottom padding lifts the tabs above the navigation bar; initDimens added the same height
        // to tabBarHeight.
        if (NavigationBarCompat.hasNavigationBar()) {
            int navigationBarHeight = NavigationBarCompat.getNavigationBarHeight();
            tabLayout.setPadding(0,0,0, navigationBarHeight);
        }
    }

    private void initChildViews() {
        // The items are given half the screen width each, and the shortfall is shared by weight.
        // Example: on a 1080 px screen the three items ask for 1620 px, each gives up 180 px, and
        // each ends up 360 px, a third of the screen.
        tabWidth = DisplayUtils.getScreenWidth(context) / 2;
        // add the tab items
        LinearLayout.LayoutParams item_params = new LinearLayout.LayoutParams(
                tabWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        item_params.weight = 1;
        // The left-to-right order ting, record, my matches tab indices 0, 1 and 2.
        tabLayout.addView(tingTab, item_params);
        tabLayout.addView(recordTab, item_params);
        tabLayout.addView(myTab, item_params);

        myTab.setOnClickListener(tabClickListener);
        recordTab.setOnClickListener(tabClickListener);
        tingTab.setOnClickListener(tabClickListener);

        // RelativeLayout draws children in the order they are added, so the panel is at the
        // bottom, the play bar is over it, and the tabs are on top.
        addView(playerListenPanel);
        addView(playBarView);
        addView(tabLayout);
    }

    /**
     * Only configs with size 1 or 2 are handled. Each index from 0 to 2 selects one tab. Any other
     * index clears all three and is still stored in currentTab.
     */
    public void onEventMainThread(PresenterConfig config) {
        if (config == null) {
            return;
        }
        if (config.getSize() == 2 || config.getSize() == 1) {
            int index = config.getIndex();
            myTab.setSelected(2 == index);
            recordTab.setSelected(1 == index);
            tingTab.setSelected(0 == index);
            currentTab = index;
        }
    }

    public void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }

    public TabPlayBarView getTabPlayBarLayout() {
        return playBarView;
    }

    @Override
    public boolean isPanelShowing() {
        // Showing needs both setIsOnResume(true) and a resumed host. The cast requires the view to
        // be created with an AbsBaseActivity context.
        return isOnResume && ((AbsBaseActivity) context).isActivityResumed();
    }

// 播放歌名 pager
    private List<String> songNames = new ArrayList<>();
    private SongNameViewPagerAdapter songNameAdapter;
    private BottomTabViewPager songNamePager;
    private Context context;
    /**
     * The pager item where the current drag began, or -1 when no drag is being tracked.
     */
    private int pagerDragStartItem = -1;
    /**
     * Set when the pager reports state 1 and cleared by resetPagerDragState.
     */
    private boolean userDraggingPager = false;
    /**
     * Guards setupPager so it builds the pager only once; resetPager clears it.
     */
    private boolean pagerInitialized = false;
    /**
     * Index into songNames for the last selected page, worked out in onPageSelected.
     */
    private int currentPageIndex = 0;
    private long lastSwitchTime = 0;
    /**
     * Set when a backward swipe is refused, so the page selection that follows the bounce-back
     * only resets drag state.
     */
    private boolean pendingPageReset = false;

    /**
     * Appends previous, current and next names in that order, skipping nulls, so the list holds 0
     * to 3 names. It does not clear the list, so callers clear it first. With fewer than three
     * names the current song is not necessarily at index 1.
     */
    private void collectSongNames() {
        KGSong preSong = PlaybackServiceUtil.getLastSong();
        KGSong currentSong = PlaybackServiceUtil.getCurrentSong();
        KGSong nextSong = PlaybackServiceUtil.getNeighborSong(true);
        if (preSong != null) {
            DebugLog.print("initData==preSong:" + preSong.getSongName());
            songNames.add(preSong.getSongName());
        }
        if (currentSong != null) {
            DebugLog.print("initData==currentSong:" + currentSong.getSongName());
            songNames.add(currentSong.getSongName());
        }
        if (nextSong != null) {
            DebugLog.print("initData==nextSong:" + nextSong.getSongName());
            songNames.add(nextSong.getSongName());
        }
    }

    /**
     * pagerInitialized is set before the empty check, so a call that finds no names still blocks
     * later calls until resetPager clears the flag.
     */
    public void setupPager() {
        if (pagerInitialized) return;
        pagerInitialized = true;
        songNames.clear();
        collectSongNames();
        if (songNames.size() == 0) return;

        // The pager is made visible only once at least one name exists.
        getTabPlayBarLayout().setSongNamePagerVisible(true);

        songNamePager.setPageMargin(DeviceUtils.dpToPx(getContext(), 12f));
        songNamePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // 不能后退而回弹时，只重置状态，不重新切歌
                if (pendingPageReset) {
                    // Consumes the flag on the selection caused by the forced bounce-back.
                    pendingPageReset = false;
                    resetPagerDragState();
                    return;
                }
                // Maps the raw position to an index in songNames; both branches give the position
                // modulo the list size. With 3 names, position 1 gives i = 299 % 3 = 2 and index
                // 1. Position 297 gives i = 0, treated as 3, and index 0. Position 301 takes the
                // else branch and gives 1.
                currentPageIndex = 0;
                if (position < songNames.size() * 100) {
                    int i = (songNames.size() * 100 - position) % songNames.size();
                    currentPageIndex = (songNames.size() - (i <= 0 ? songNames.size() : i));
                } else {
                    currentPageIndex = (position - songNames.size() * 100) % songNames.size();
                }
                if (currentPageIndex < 0 || currentPageIndex >= songNames.size()) return;

                // Null when the selection did not come from a tracked user drag, or when the page
                // did not change.
                final Boolean scrollNext = computeScrollDirection(position);
                if (DebugLog.DEBUG) {
                    DebugLog.log("BottomTabView", "onPageSelected: position=" + position
                        + ", mPagerDragStartItem=" + pagerDragStartItem
                        + ", mUserDraggingPager=" + userDraggingPager
                        + ", scrollNext=" + scrollNext);
                }
                if (scrollNext != null) {
                    // A backward swipe is refused while FavPlaylistLoader reports guess-you-like
                    // playing. The pager scrolls forward one page instead, and pendingPageReset
                    // makes the resulting onPageSelected call skip all of this.
                    if (!scrollNext && FavPlaylistLoader.isGuessYouLikePlaying()) {
                        ToastUtils.show(getContext(), "猜你喜欢不能后退");
                        pendingPageReset = true;
                        songNamePager.setCurrentItem(position + 1, true);
                        return;
                    }
                    // Touch stays locked until refreshPager unlocks it, so no second swipe can
                    // start before the names are rebuilt.
                    songNamePager.lockTouch();
                    EventBus.getDefault().post(new ItemConfig(2, scrollNext));
                }
                // Clears drag tracking whether or not an event was posted.
                resetPagerDragState();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
                if (DebugLog.DEBUG) {
                    DebugLog.log("BottomTabView", "onPageScrollStateChanged: state=" + arg0);
                }
                // State 1 starts a drag; the item showing at that moment becomes the start point
                // for computeScrollDirection.
                if (arg0 == 1) {
                    userDraggingPager = true;
                    pagerDragStartItem = songNamePager.getCurrentItem();
                    if (DebugLog.DEBUG) {
                        DebugLog.log("BottomTabView", "onPageScrollStateChanged: mPagerDragStartItem=" + pagerDragStartItem);
                    }
                } else if (arg0 == 0 && isPagerIdle()) {
                    resetPagerDragState();
                }
            }
        });
        songNamePager.setOnClickListener(new BottomTabViewPager.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A tap on a song name posts ItemConfig(1) whatever the position.
                EventBus.getDefault().post(new ItemConfig(1));
            }
        });

        // The adapter is built after the listeners are set; the start item is chosen right after.
        songNameAdapter = new SongNameViewPagerAdapter(getContext(), songNames, playBarView);
        songNamePager.setAdapter(songNameAdapter);
        // With three names, item 1 is the current song. With fewer names, item 0 is used, as in
        // refreshPager.
        songNamePager.setCurrentItem(songNames.size() == 3 ? 1 : 0, false);
    }

    /**
     * Acts only when the playback queue is empty. It clears pagerInitialized so the next
     * setupPager builds again, hides the pager and drops the names.
     */
    public void resetPager() {
        if (PlaybackServiceUtil.isQueueEmpty()) {
            pagerInitialized = false;
            resetPagerDragState();
            getTabPlayBarLayout().setSongNamePagerVisible(false);
            songNames.clear();
        }
    }

    /**
     * Rebuilds the adapter from fresh names whatever the value of pagerInitialized, and keeps the
     * listeners set in setupPager. With no names it returns before building or unlocking touch.
     */
    public void refreshPager() {
        resetPagerDragState();
        songNames.clear();
        collectSongNames();
        if (songNames.size() == 0) return;

        songNameAdapter = new SongNameViewPagerAdapter(getContext(), songNames, playBarView);
        songNamePager.setAdapter(songNameAdapter);
        songNamePager.setCurrentItem(songNames.size() == 3 ? 1 : 0, false);
        songNamePager.unlockTouch();
    }

    /**
     * 根据拖拽起始页与当前页，判断是滑到下一首还是上一首。
     */
    private Boolean computeScrollDirection(int position) {
        // True means a swipe to a later page (next song) and false an earlier one. Example: a drag
        // starting at 1 that selects 2 gives true, and one that selects 0 gives false.
        if (!userDraggingPager || pagerDragStartItem == -1) {
            return null;
        }
        if (position == pagerDragStartItem) {
            return null;
        }
        return position > pagerDragStartItem;
    }

    private void resetPagerDragState() {
        pagerDragStartItem = -1;
        userDraggingPager = false;
    }

    /**
     * True when no drag is tracked or there is no pager. Otherwise true only if the pager is back
     * on the page where the drag began.
     */
    private boolean isPagerIdle() {
        if (!userDraggingPager || pagerDragStartItem == -1) {
            return true;
        }
        if (songNamePager == null) {
            return true;
        }
        if (DebugLog.DEBUG) {
            DebugLog.log("BottomTabView", "shouldResetPagerScrollTrackStateOnIdle: currentItem="
                + songNamePager.getCurrentItem()
                + ", mPagerDragStartItem=" + pagerDragStartItem);
        }
        return songNamePager.getCurrentItem() == pagerDragStartItem;
    }

    public View getPlayBarLoadingView() {
        return getTabPlayBarLayout().getLoadingView();
    }

    public KGMarqueeTextView3 getPlayBarSongNameView() {
        return getTabPlayBarLayout().getSongNameView();
    }

    /**
     * The widest the tab bar's song name may be: the width of the row that holds it, less the
     * loading view's while that shows. Before the row is laid out there is no limit.
     */
    public int getSongNameMaxWidth(boolean loading) {
        // The row is the song-name view's parent; with no parent, or before layout gives it a
        // width, there is no limit.
        View row = (View) getPlayBarSongNameView().getParent();
        if (row == null || row.getWidth() <= 0) {
            return Integer.MAX_VALUE;
        }
        // Example: a 600 px row with 20 px padding on each side leaves 560 px, and a 40 px loading
        // view showing leaves 520 px. A negative result is clamped to 0.
        int width = row.getWidth() - row.getPaddingLeft() - row.getPaddingRight();
        View loadingView = getPlayBarLoadingView();
        if (loading && loadingView != null) {
            width -= loadingView.getWidth();
        }
        return Math.max(width, 0);
    }

    /**
     * Delegates to the play bar, which works out the height from the flag.
     */
    public int getPlayBarHeightWithOffset(boolean phlonePadAnimForPlay) {
        return getTabPlayBarLayout().getBarHeight(phlonePadAnimForPlay);
    }
}
