/*
 * Runs the first-launch guide: a ViewPager of guide fragments with a circle indicator and a skip
 * button, plus an optional app recommendation page. That page is appended once RecommendGuide
 * reports a ready image, the showApp extra is set and Wi-Fi is active. GuidePagerAdapter describes
 * pages as IntPair entries, but its count comes from the shared pageCount field rather than its
 * list size, so pageCount must be raised before a page is added. Page callbacks drive the skip
 * button, the indicator and enter animations. onTouch finishes the activity on a long left swipe
 * on a last page that is not the recommend page, and finish() broadcasts a tip event, stops
 * fragment animations and picks the exit transition.
 */
package com.zaltatro.android.app.startguide;

import com.zaltatro.framework.events.EventBusKeys;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Parcelable;
import android.os.Process;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.android.app.startguide.indicator.CirclePageIndicator;
import com.zaltatro.android.app.startguide.recommend.RecommendGuide;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.skin.SkinUpdateActivity;
import com.zaltatro.android.skin.utils.SkinUpdateManager;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.KGImageView;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.percent.PercentRelativeLayout;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

/**
 * Acts as its own skip-button click listener, ViewPager touch listener and page-change listener,
 * so the swipe and scroll flags below are shared between those callbacks.
 */
public class GuideActivity extends FragmentActivity implements View.OnClickListener, View.OnTouchListener, ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    private GuidePagerAdapter pagerAdapter;

    private View skipButton;
    private CirclePageIndicator pageIndicator;

    /**
     * Result code set in finish() on every exit path, whether the guide was skipped, swiped away
     * or ended from the recommend page.
     */
    public static final int MY_RESULT_OK = 999;

    private KGImageView topBgView;

    /**
     * Touch-down coordinates, compared on ACTION_UP to measure a swipe; isSwipeCandidate is
     * cleared once vertical drift passes verticalSlop.
     */
    private int touchDownX;
    private int touchDownY;
    private boolean isSwipeCandidate;

    /**
     * Created lazily by getWorkLooper and quit in onDestroy.
     */
    HandlerThread workThread;
    private RecommendGuide recommendController;
    private final int maxPages = 4;
    private int fromType = 0;
    private boolean showApp = false;
    /**
     * Page count the adapter reports: one less than guideLayouts.length for the guide-only set,
     * raised to the full length by addAppRecommendPage.
     */
    private int pageCount = GuideFragment.guideLayouts.length - 1;
    boolean isShowGuide = false;
    public static final int FROM_DB = 99;
    public static final int FROM_MAIN = 100;
    public static final String FROM_GUIDE_ACTIVITY = "from_guide_activity";
    ConnectivityReceiver connectivityReceiver;
    /**
     * Becomes true only when the last position is selected and that page is not the recommend
     * page; onTouch checks it before finishing.
     */
    private boolean canFinishBySwipe = false;
    /**
     * Set by onPageScrolled whenever the offset is nonzero and cleared on page selection or
     * ACTION_DOWN, so an ACTION_UP that ends a real page scroll never counts as a finishing swipe.
     */
    private boolean isScrolling = false;
    /**
     * Both defaults are replaced in onCreate by a quarter of the screen width, e.g. a 1080 px wide
     * screen gives 270 px for each.
     */
    private int swipeDistance = 150;
    private int verticalSlop = 100;
    private int currentPage = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isShowGuide = getIntent().getBooleanExtra("is_show_guide", false);
        swipeDistance = DisplayUtils.getScreenWidth(KGApplication.getContext()) / 4;
        verticalSlop = swipeDistance;
        // The title and fullscreen requests come before setContentView, because Android only
        // accepts requestWindowFeature before content is set.
        if (DisplayUtils.getSdkInt() >= 21) {
            enableFullScreen();
        }
        setContentView(R.layout.kg_guide_main_layout);
        this.showApp = getIntent().getBooleanExtra("showApp", false);
        // On this package type the recommend page is never offered, whatever the extra says.
        if (KGSystemUtil.isGooglePackage()) {
            this.showApp = false;
        }
        this.fromType = getIntent().getIntExtra("from_type", 0);
        this.topBgView = (KGImageView) findViewById(R.id.top_bg_view);
        RelativeLayout.LayoutParams topLayoutParams = (RelativeLayout.LayoutParams) this.topBgView.getLayoutParams();
        // The top background takes 68% of the screen height, e.g. 1920 px gives 1305 px once the
        // cast truncates 1305.6.
        topLayoutParams.height = (int) ((float) DisplayUtils.getScreenHeight(KGApplication.getContext()) * 0.68f);
        this.pageIndicator = (CirclePageIndicator) findViewById(R.id.guide_indicator);
        this.viewPager = (ViewPager) findViewById(R.id.guide_viewpager);
        this.skipButton = findViewById(R.id.ibtn_skip);
        this.skipButton.setOnClickListener(this);
        this.viewPager.setOnTouchListener(this);

        // 跳过按钮离底部太近时，把它抬到导航栏之上
        PercentRelativeLayout.LayoutParams lp = (PercentRelativeLayout.LayoutParams) this.skipButton.getLayoutParams();
        int screenHeight = DisplayUtils.getScreenSize(KGCommonApplication.getContext())[1];
        float bottmomPercent = lp.getPercentLayoutInfo().bottomMarginPercent;
        int navigationBarHeight = DisplayUtils.getNavigationBarHeight(getActivityContext());
        // The percent margin is turned into pixels and compared with the navigation bar; e.g. 0.03
        // of 1920 px is 57 px, which is below a 126 px bar, so the margin becomes (126 + 2dp in
        // px) / 1920.
        int skipBottom = (int) (bottmomPercent * screenHeight);
        if (skipBottom <= navigationBarHeight) {
            int pixels = DisplayUtils.dip2px(KGCommonApplication.getContext(), 2.0F);
            lp.getPercentLayoutInfo().bottomMarginPercent = (navigationBarHeight + pixels) * 1.0f / screenHeight;
        }
        this.pagerAdapter = new GuidePagerAdapter(getSupportFragmentManager());

        // The enter event is only traced when the guide was opened with from_type FROM_MAIN.
        if (fromType == FROM_MAIN) {
            BackgroundServiceUtil.trackTask(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceIds.GUIDE_ENTER));
        }
        if (this.viewPager != null) {
            this.viewPager.setAdapter(this.pagerAdapter);

            // Fills the adapter after it is attached; this also reads RecommendGuide's ready flag,
            // so the recommend page can appear right away.
            addGuidePages();

            this.pageIndicator.setViewPager(this.viewPager);
            // The dot count is set once here from the guide-only pageCount, so a recommend page
            // added later does not add a dot.
            this.pageIndicator.setCount(pageCount - 1);
            this.viewPager.setOnPageChangeListener(this);
        } else {
            // Without the pager there is nothing to show, so the guide ends at once; the setup
            // below still runs.
            finish();
        }
        bindCopyrightClicks();
        connectivityReceiver = new ConnectivityReceiver();
        IntentFilter connectivityIntent = new IntentFilter();
        connectivityIntent.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // The connectivity receiver drives recommend-item requests while no recommend page exists;
        // onDestroy removes it with unregisterGlobal.
        BroadcastUtils.registerReceiver2(connectivityReceiver, connectivityIntent);
        EventBusKeys.register(getClassLoader(), RecommendGuide.class.getName(), this);
    }

    private void bindCopyrightClicks() {
        final View serverView = findViewById(R.id.guide_copyright_server);
        if (serverView != null) {
            serverView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragmentLauncher.showServiceAgreement(GuideActivity.this);
                }
            });
        }
        final View privacyView = findViewById(R.id.guide_copyright_privacy);
        if (privacyView != null) {
            privacyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragmentLauncher.showPrivacyPolicy(GuideActivity.this);
                }
            });
        }
    }

    protected boolean[] pageFlags = {true, true, true, true, true, true};

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Re-selects the page held in currentPage, which onPageSelected keeps up to date.
        super.onRestoreInstanceState(savedInstanceState);
        if (viewPager != null) {
            viewPager.setCurrentItem(currentPage);
        }
    }

    @Override
    public void onClick(View v) {
        // Skipping is traced first, then goes through the same finish() as every other exit.
        if (v.getId() == R.id.ibtn_skip) {
            sendEasyTrace(EasyTraceIds.GUIDE_SKIP);
            skipGuide();
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void enableFullScreen() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= 11;
    }

    public void setBackroundColor(int color) {
        this.viewPager.setBackgroundColor(color);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Flag 1 is added while resumed and removed in onPause, so SkinUpdateManager sees it only
        // while the guide is in the foreground.
        SkinUpdateManager.getInstance().addFlag(1);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SkinUpdateManager.getInstance().removeFlag(1);
    }

    private void addGuidePages() {
        // The four guide pages are type 0 with layout indexes 0 to 3, matching their positions.
        this.pagerAdapter.addPage(new IntPair(0, 0));
        this.pagerAdapter.addPage(new IntPair(0, 1));
        this.pagerAdapter.addPage(new IntPair(0, 2));
        this.pagerAdapter.addPage(new IntPair(0, 3));

        // 推荐图片已就绪时追加推荐页
        onEventMainThread(null);
    }

    @Override
    public void finish() {
        // Every exit goes through here: the result code, the broadcast and the framework finish
        // happen first, then cached fragments stop their animations, then the exit transition is
        // chosen.
        setResult(MY_RESULT_OK);

        this.finishInternal();
        notifyFragments();
        // While a skin update is running, the update screen opens with a fade; otherwise the guide
        // slides out left and, if MediaActivity is still referenced and the setting allows it,
        // that activity shows its no-update dialog.
        if (SkinUpdateManager.getInstance().isUpdating()) {
            startActivity(new Intent(this, SkinUpdateActivity.class));
            overridePendingTransition(0, R.anim.fade_out);
        } else {
            overridePendingTransition(0, R.anim.guide_slide_out_left);
            if (MediaActivity.mediaActivityWeakReference != null && MediaActivity.mediaActivityWeakReference.get() != null && CommonSettingPrefs.getInstance().isShowSkinUpdateDialog()) {
                MediaActivity.mediaActivityWeakReference.get().showSkinNoUpdateDialog();
            }
        }
    }

    private void notifyFragments() {
        // Uses getCachedFragment, so pages that were never built, or whose soft reference was
        // cleared, are skipped rather than created just to be stopped.
        int count = this.pagerAdapter.getCount();
        for (int i = 0; i < count; i++) {
            Fragment fragment = this.pagerAdapter.getCachedFragment(i);
            if (fragment instanceof GuideFragment) {
                ((GuideFragment) fragment).stopAnimations();
            }
        }
    }

    private void finishInternal() {
        // Broadcasts the proxy-tip action with whether the guide was explicitly shown, then calls
        // the framework finish directly, bypassing this class's override.
        Intent intent = new Intent("com.zaltatro.viper.action_unicom_proxy_tip");
        intent.putExtra("isFromGuideActivity", isShowGuide);
        BroadcastUtils.send(intent);
        super.finish();
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Always returns false so the ViewPager still gets every event; this listener only watches
        // for a finishing swipe.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = (int) event.getX();
                touchDownY = (int) event.getY();
                isSwipeCandidate = true;
                isScrolling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                int deltaY = (int) event.getY() - touchDownY;
                if (Math.abs(deltaY) > verticalSlop) {
                    isSwipeCandidate = false;
                }
                break;
            case MotionEvent.ACTION_UP:
                // An UP that ends a page scroll only clears the flag and is never treated as a
                // swipe.
                if (isScrolling) {
                    isScrolling = false;
                    break;
                }
                int x = (int) event.getX();
                int y = (int) event.getY();
                // Finishing needs all of these: swipe-finishing allowed, vertical drift under
                // verticalSlop, movement to the left and a length beyond swipeDistance. E.g. with
                // swipeDistance 270, down at x=900 and up at x=600 gives -300, which is leftward
                // and longer than 270, so the guide finishes; up at x=700 gives -200 and does not.
                if (canFinishBySwipe && isSwipeCandidate) {
                    if (!isScrolling && (Math.abs(y - touchDownY) < verticalSlop) && ((x - touchDownX) < 0)) {
                        if (Math.abs(x - touchDownX) > swipeDistance) {
                            finish();
                        }
                    }
                }
                break;
        }
        return false;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // The skip button is disabled while the user drags and enabled again at rest; SETTLING
        // leaves it unchanged.
        switch (state) {
            case ViewPager.SCROLL_STATE_IDLE://空闲状态
                this.skipButton.setEnabled(true);
                break;
            case ViewPager.SCROLL_STATE_DRAGGING:
                this.skipButton.setEnabled(false);
                break;
            case ViewPager.SCROLL_STATE_SETTLING:
                break;
        }
    }

    private void notifyCurrentPageSelected() {
        // Only a page that is already built plays its enter animation; nothing is created here.
        Fragment fragment = this.pagerAdapter.getCachedFragment(currentPage);
        if (fragment instanceof GuideFragment) {
            ((GuideFragment) fragment).playEnterAnimation();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        updateSkipButtonVisibility(position, positionOffset);

        DebugLog.trace("wwhLog", "OFFSET :" + positionOffset);
        // Any nonzero offset marks a real scroll, which the next ACTION_UP in onTouch will ignore.
        if (positionOffset > 0f) {
            isScrolling = true;
        }
        // The indicator only follows positions below pageCount - 2, so moving among the last pages
        // does not move it.
        if (this.pageIndicator != null && position < (pageCount - 2)) {
            this.pageIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    private void updateSkipButtonVisibility(int position, float positionOffset) {
        // 从第三页向后滑动时，偏移量不超过30%才显示跳过按钮
        if (position >= 2 && (position != 2 || !(positionOffset <= 0.3f))) {
            if (this.skipButton.getVisibility() == View.VISIBLE) {
                this.skipButton.setVisibility(View.GONE);
            }
        } else if (this.skipButton.getVisibility() == View.GONE) {
            this.skipButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Handed to GuideAppRecommendFragment through getGuideAppRecPageCallback; it fills the page
     * from RecommendGuide's static image, key and round-icon flag, and ends the guide once the
     * user taps start.
     */
    private GuideAppRecommendFragment.RecommendCallback appRecPageCallback = new GuideAppRecommendFragment.RecommendCallback() {

        @Override
        public void onRecommendReady(GuideAppRecommendFragment fragment) {
            // showLayout returns false while the fragment's views are not yet bound, and then
            // nothing is set.
            if (fragment.showLayout()) {
                fragment.setAppIcon(RecommendGuide.image);
                fragment.setCheckBoxText(RecommendGuide.currentKey);
                fragment.setCheckBoxChecked(RecommendGuide.isRoundIcon);
            }
        }

        @Override
        public void onRecommendResult(boolean confirmed) {
            // With the box checked, the network type decides: no or unknown network shows a toast,
            // sends the download broadcast and finishes; 2G, 3G or 4G shows a toast and finishes
            // without the broadcast; any other type sends the broadcast and finishes.
            if (confirmed) {
                String networkStr = DisplayUtils.getNetworkType(getActivityContext());
                if ("unknown".equals(networkStr) || "nonetwork".equals(networkStr)) {
                    ToastUtils.show(getActivityContext(), "网络原因无法下载");
                    sendRecommendDownloadBroadcast(false);
                    finish();
                } else if ("2G".equals(networkStr) || "3G".equals(networkStr)
                        || "4G".equals(networkStr)) {
                    ToastUtils.show(getActivityContext(), "已检测到手机切换到移动网络，不为您下载推荐应用");
                    finish();
                } else {
                    sendRecommendDownloadBroadcast(false);
                    GuideActivity.this.finish();
                }
            } else {
                GuideActivity.this.finish();
            }
        }
    };

    public GuideAppRecommendFragment.RecommendCallback getGuideAppRecPageCallback() {
        return appRecPageCallback;
    }

    @Override
    public void onPageSelected(int position) {
        isScrolling = false;
        // currentPage also feeds notifyCurrentPageSelected and onRestoreInstanceState.
        currentPage = position;
        if (this.pageIndicator != null && position < (pageCount - 2)) {
            this.pageIndicator.onPageSelected(position);
        }
        notifyCurrentPageSelected();
        // 到达最后一页时，只有最后一页不是推荐页才允许左滑结束
        if ((position + 1) == pageCount) {
            // getItem may rebuild the fragment if its soft reference was cleared. The flag only
            // changes when the last position is selected; other positions leave it as it was.
            if (pagerAdapter.getItem(position) != null && pagerAdapter.getLastPageInfo().getFirst() != 1) {
                canFinishBySwipe = true;
            } else {
                canFinishBySwipe = false;
            }
        }
        maybeSendDisplayedEvent(position);
    }

    /**
     * Makes sure the displayed broadcast goes out at most once per activity instance, the first
     * time the recommend page is selected as the last page.
     */
    private boolean displayEventSent = false;

    private void maybeSendDisplayedEvent(int position) {
        // getCount() is pageCount, so this matches the last position only when it holds the
        // recommend page (type 1).
        if (position == pagerAdapter.getCount() - 1 && pagerAdapter.getLastPageInfo().getFirst() == 1) {
            if (!displayEventSent) {
                displayEventSent = true;
                BroadcastUtils.send(new Intent("app.event.displayed"));
            }
        }
    }

    /**
     * showDialog is sent as fromDialog; every call in this class passes false.
     */
    private void sendRecommendDownloadBroadcast(boolean showDialog) {
        Intent intent = new Intent("com.zaltatro.android.recommend.download.start");
        intent.putExtra("fromDialog", showDialog);
        BroadcastUtils.send(intent);
    }

    /**
     * Lazily starts one background-priority HandlerThread and hands out its looper on every later
     * call; onDestroy quits it.
     */
    public Looper getWorkLooper() {
        if (workThread == null) {
            workThread = new HandlerThread("GuideActivity", Process.THREAD_PRIORITY_BACKGROUND);
            workThread.start();
        }
        return workThread.getLooper();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases what the activity set up: the guide state is reset, and the connectivity
        // receiver, the work thread, the latest RecommendGuide's receivers and the event bus
        // registration are all removed.
        GuideState.getInstance().reset();
        BroadcastUtils.unregisterGlobal(connectivityReceiver);
        if (workThread != null) {
            workThread.quit();
        }
        if (recommendController != null) {
            recommendController.unregisterReceivers();
        }
        EventBus.getDefault().unregister(this);
        unregisterUnicomReceiver();
    }

    private void skipGuide() {
        finish();
    }


    /**
     * The event argument is ignored, and is null when called from addGuidePages; only
     * RecommendGuide's static imageReady flag decides whether the recommend page is added. The
     * name follows greenrobot EventBus's convention for delivery on the main thread.
     */
    public void onEventMainThread(RecommendGuide.RecommendEvent event) {
        boolean isReady = RecommendGuide.imageReady;
        if (isReady) {
            addAppRecommendPage();
        }
    }

    private void addAppRecommendPage() {
        // A last page of type 1 means the recommend page already exists, so repeated events never
        // add it twice.
        if (pagerAdapter.getLastPageInfo().getFirst() != 1) {
            if (this.showApp && NetworkUtils.isWifiActive(getActivityContext())) {
                // pageCount must grow before addPage, since addPage refuses once the cached
                // fragment count equals getCount(); the new page is type 1 with second value 5.
                pageCount = GuideFragment.guideLayouts.length;
                this.pagerAdapter.addPage(new IntPair(1, 5));
            }
        }
    }

    private void sendEasyTrace(EasyTraceIds actionId) {
        // Trace events are recorded only when the guide was opened with from_type FROM_MAIN.
        if (fromType == FROM_MAIN) {
            BackgroundServiceUtil.trackTask(new EasyTraceTask(KGCommonApplication.getContext(), actionId));
        }
    }

    private void unregisterUnicomReceiver() {
        if (unicomReceiver != null) {
            BroadcastUtils.unregisterReceiver(unicomReceiver);
        }
    }

    class ConnectivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                // While no recommend page exists, every connectivity change builds a new
                // RecommendGuide and requests an item. The previous one is unregistered first, and
                // the latest one is unregistered in onDestroy.
                if (pagerAdapter.getCount() > 0 && pagerAdapter.getLastPageInfo().getFirst() != 1 && showApp) {
                    if (recommendController != null) {
                        recommendController.unregisterReceivers();
                    }
                    recommendController = new RecommendGuide(GuideActivity.this);
                    recommendController.setPendingDisplay(false);
                    recommendController.setPendingDownload(false);
                    recommendController.requestItem();
                    pagerAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // An IllegalStateException from the framework's back handling is printed and swallowed, so
        // pressing back does not crash the guide.
        try {
            super.onBackPressed();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    private BroadcastReceiver unicomReceiver = null;

    private Context getActivityContext() {
        return this;
    }

    /**
     * Each page is an IntPair whose first value picks a recommend page (1) or a guide page, and
     * whose second value picks the guide layout index. Fragments sit behind SoftReferences keyed
     * by position and are rebuilt on demand in getItem.
     */
    private class GuidePagerAdapter extends FragmentPagerAdapter {

        private ArrayList<IntPair> pages;
        private SparseArray<SoftReference<GuideFragment>> fragmentRefs;

        public GuidePagerAdapter(FragmentManager fm) {
            super(fm);
            this.pages = new ArrayList<IntPair>();
            this.fragmentRefs = new SparseArray<SoftReference<GuideFragment>>();
        }

        public void addPage(IntPair page) {
            // 所有页面都已创建
            if (fragmentRefs != null && fragmentRefs.size() == getCount()) {
                return;
            }

            this.pages.add(page);

            int position = this.pages.size() - 1;
            SoftReference<GuideFragment> ref = new SoftReference<GuideFragment>(createFragment(position, page));
            fragmentRefs.put(position, ref);
            notifyDataSetChanged();
        }

        public IntPair getPageInfo(int index) {
            if (index >= 0 && index < pages.size()) {
                return this.pages.get(index);
            }
            return null;
        }

        @Override
        protected String getItemTag(int index) {
            // The tag depends only on the index, so a fragment the FragmentManager keeps across
            // recreation is found again by instantiateItem and findOrCreateFragment.
            return "android:switcher:" + index;
        }

        public IntPair getLastPageInfo() {
            // Needs at least one added page; with an empty list, get(-1) throws.
            return this.pages.get(this.pages.size() - 1);
        }

        private GuideFragment createFragment(int position, IntPair page) {
            // A null page, which getPageInfo returns for a position past the list, yields no
            // fragment.
            if (page == null) {
                return null;
            }
            if (1 == page.getFirst()) {
                return createRecommendFragment(position);
            } else {
                return findOrCreateFragment(page.getSecond(), position);
            }
        }

        private GuideFragment findOrCreateFragment(int index, int position) {
            // Looks up the tag of the layout index, so a guide fragment the FragmentManager
            // already holds is reused with its existing arguments; only a new one gets the
            // position argument.
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(getItemTag(index));
            GuideFragment guide = null;
            if (fragment instanceof GuideFragment) {
                if (DebugLog.isDebug) {
                    DebugLog.log("zzk", "exist fragment");
                }
                guide = (GuideFragment) fragment;
            } else {
                if (DebugLog.isDebug) {
                    DebugLog.log("zzk", "new fragment");
                }
                guide = createGuideFragment(index);
                Bundle args = new Bundle();
                args.putInt("position", position);
                guide.setArguments(args);
            }
            return guide;
        }

        private GuideAppRecommendFragment createRecommendFragment(int position) {
            GuideAppRecommendFragment guide = new GuideAppRecommendFragment();
            Bundle args = new Bundle();
            args.putInt("position", position);
            guide.setArguments(args);
            return guide;
        }

        private GuideFragment createGuideFragment(int index) {
            // Indexes 0 to 3 map to their own subclasses; any other index falls back to the plain
            // GuideFragment.
            switch (index) {
                case 0:
                    return new GuideFirstFragment();
                case 1:
                    return new GuideSecondFragment();
                case 2:
                    return new GuideThirdFragment();
                case 3:
                    return new GuideFourthFragment();
                default:
                    return new GuideFragment();
            }

        }

        @Override
        public Fragment getItem(int position) {
            // Positions are added in order from 0, so a SparseArray size at or below the position
            // means no entry yet. A missing or collected reference is rebuilt from the page list
            // and cached again; a position with no page returns null.
            SoftReference<GuideFragment> ref = fragmentRefs.size() <= position ? null : fragmentRefs.get(position);
            if (ref == null || ref.get() == null) {
                GuideFragment fragment = createFragment(position, getPageInfo(position));
                if (fragment != null) {
                    fragmentRefs.put(position, new SoftReference<GuideFragment>(fragment));
                }
                return fragment;
            } else {
                return ref.get();
            }
        }

        /**
         * Never creates a fragment; returns null for pages that were never built or were
         * collected.
         */
        public Fragment getCachedFragment(int position) {
            SoftReference<GuideFragment> ref = fragmentRefs.size() <= position ? null : fragmentRefs.get(position);
            return ref != null ? ref.get() : null;
        }

        @Override
        public int getCount() {
            // Reports the activity's pageCount, not the page list size, so the two can differ.
            return pageCount;
        }

    }

    /**
     * Attach/detach pager adapter that batches all fragment operations of one update into a single
     * transaction, which finishUpdate commits. Fragments scrolled away stay in the FragmentManager
     * and are found again through getItemTag.
     */
    public static abstract class FragmentPagerAdapter extends PagerAdapter {
        private final FragmentManager fragmentManager;
        private FragmentTransaction curTransaction = null;
        private Fragment curPrimaryItem = null;

        public FragmentPagerAdapter(FragmentManager fm) {
            fragmentManager = fm;
        }

        public abstract Fragment getItem(int position);

        protected abstract String getItemTag(int position);

        @Override
        public void startUpdate(ViewGroup container) {
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The transaction opens lazily and is shared with destroyItem until finishUpdate
            // commits it.
            if (curTransaction == null) {
                curTransaction = fragmentManager.beginTransaction();
            }

            final String tag = getItemTag(position);
            Fragment item = fragmentManager.findFragmentByTag(tag);
            // A fragment already registered under the tag is re-attached; otherwise getItem
            // supplies one, which is added with that tag.
            if (item != null) {
                curTransaction.attach(item);
            } else {
                item = getItem(position);
                curTransaction.add(container.getId(), item, getItemTag(position));
            }
            // Pages other than the current primary start with their menu and user-visible hint
            // off; setPrimaryItem turns these on for the selected page.
            if (item != curPrimaryItem) {
                item.setMenuVisibility(false);
                item.setUserVisibleHint(false);
            }

            return item;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (curTransaction == null) {
                curTransaction = fragmentManager.beginTransaction();
            }
            // Detaching keeps the fragment in the FragmentManager, so a later instantiateItem
            // re-attaches it instead of building a new one.
            curTransaction.detach((Fragment) object);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            Fragment fragment = (Fragment) object;
            if (fragment != curPrimaryItem) {
                if (curPrimaryItem != null) {
                    curPrimaryItem.setMenuVisibility(false);
                    curPrimaryItem.setUserVisibleHint(false);
                }
                if (fragment != null) {
                    fragment.setMenuVisibility(true);
                    fragment.setUserVisibleHint(true);
                }
                curPrimaryItem = fragment;
            }

        }

        @Override
        public void finishUpdate(ViewGroup container) {
            if (curTransaction != null) {
                // Commits allowing state loss and runs pending transactions at once, so the
                // fragments of this update are in place before the pager continues.
                curTransaction.commitAllowingStateLoss();
                curTransaction = null;
                fragmentManager.executePendingTransactions();
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return ((Fragment) object).getView() == view;
        }

        @Override
        public Parcelable saveState() {
            // No adapter state is saved, so restoreState has nothing to read; pages come back
            // through the fragment tags instead.
            return null;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

    }

}
