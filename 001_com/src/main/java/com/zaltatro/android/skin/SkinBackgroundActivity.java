/*
 * Hosts the skin center screen. Setup starts with the title bar, whose "manage" button is hidden.
 * After the first layout pass, setup registers the screen for download and EventBus callbacks,
 * attaches SkinMainFragment and posts SkinRefreshEvent. The manage button's visibility is
 * recomputed on an IO thread whenever a download succeeds, a skin is applied or a refresh event
 * arrives. The fragment reports results through a callback, which either shows an update dialog or
 * posts SkinEvent. onDestroy releases the downloader, theme manager and cache singletons, and
 * static helpers send download and apply traces tagged by entry source.
 */
package com.zaltatro.android.skin;

import com.zaltatro.framework.events.EventBusKeys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zaltatro.android.app.slide.event.ListenSlideEvent;
import com.zaltatro.android.app.swipeback.KGSwipeBackActivity;
import com.zaltatro.android.common.delegate.TitleBarDelegate;
import com.zaltatro.android.rx.SubscriptionUtils;
import com.zaltatro.android.skin.download.SkinDownloader;
import com.zaltatro.android.skin.entity.SkinDownloadTask;
import com.zaltatro.android.skin.entity.ThemeItem;
import com.zaltatro.android.skin.event.SkinEvent;
import com.zaltatro.android.skin.event.SkinRefreshEvent;
import com.zaltatro.android.skin.listener.ThumbClickListener;
import com.zaltatro.android.skin.utils.SkinThemeCache;
import com.zaltatro.android.skin.utils.SkinThemeHelper;
import com.zaltatro.android.skin.widget.SkinPreviewController;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.skinpro.config.SkinPrefs;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.common.utils.EmptyUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 皮肤背景界面
 */
public class SkinBackgroundActivity extends KGSwipeBackActivity
        implements SkinDownloader.DownloadListener2, ThumbClickListener {

    public static final String SIGNAL_EXTEND_MAIN_MENU = "signal_extend_main_menu";

    /** 通知引导页结束 */
    public static final String SIGNAL_FINISH_GUIDE_ACTIVITY = "singal_finish_guide_activity";

    /** 来源的Key */
    public static final String ARG_FROM_ID = "_arg_from_id";

    /** 来源的ID: 默认值 */
    public static final int FROM_ID_UNKNOWN = -1;
    /** 来源的ID: 侧边栏 */
    public static final int FROM_ID_SLIDE_PANEL = 0;
    /** 来源的ID: 设置界面 */
    public static final int FROM_ID_SETTING_FRAGMENT = 1;
    /** 来源的ID: 闪屏广告 */
    public static final int FROM_ID_SPLASH_ACITIVITY = 2;
    /** 来源的ID: 文字链广告 */
    public static final int FROM_ID_CONTENT_LINK = 3;

    private TextView manageButton;
    private SkinDownloader skinManager;
    private MessageDialog updateDialog;
    private SkinMainFragment mainFragment;
    private SkinThemeHelper skinOperator;
    private Subscription subscription;

    /**
     * Read from the intent in onCreate and stored; it is not read again within this class.
     */
    private int chargeEnterId = 0;
    /**
     * Set at the start of onDestroy so the runnable posted by initAfterLayout can abort if it runs
     * later.
     */
    private boolean destroyed = false;
    /**
     * True after onCreate and onResume, false after onPause and after a thumbnail preview starts;
     * it decides whether a failed skin check shows a dialog or posts an event.
     */
    private boolean resumed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resumed = true;

        setContentView(R.layout.kg_skinbackground_activity);
        // Must follow setContentView because it looks up the fragment container.
        adjustTopMargin();
        initTitle();
        if (getIntent() != null) {
            // getIntent() is null-checked here, but postSlideEvent and setupFragment call it
            // without a check.
            chargeEnterId = getIntent().getIntExtra("charge_enter_id", 0);
        }
        // Setup that needs the fragment and listeners is deferred until after the first layout
        // pass.
        initAfterLayout(savedInstanceState);
        postSlideEvent();
    }

    /** 通知侧边栏 */
    private void postSlideEvent() {
        // Only entries from the slide panel post the event, 400ms after onCreate.
        if (getIntent().getIntExtra(ARG_FROM_ID, FROM_ID_UNKNOWN) == FROM_ID_SLIDE_PANEL)
            getWindow().getDecorView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new ListenSlideEvent(1));
                }
            }, 400);
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    /**
     * 页面布局后的初始化
     */
    private void initAfterLayout(final Bundle bundle) {
        // A runnable posted to the decor view runs after the current layout pass; the activity may
        // finish or be destroyed before then, hence the two guards.
        getWindow().getDecorView().post(new Runnable() {

            @Override
            public void run() {
                if (destroyed)
                    return;

                if (isFinishing())
                    return;

                // The downloader is fetched before setupFragment, which hands it to the fragment;
                // reversing this order would pass null.
                registerSkinManager();
                registerEventBus();
                setupFragment(bundle);
                // Posted after registerEventBus so this activity's own onEventMainThread also
                // receives it and refreshes the manage button.
                EventBus.getDefault().post(new SkinRefreshEvent());
            }

        });
    }

    /**
     * 注册皮肤管理器
     */
    private void registerSkinManager() {
        skinManager = SkinDownloader.getInstance();
        skinManager.addListener(this);
    }

    /**
     * 配置标题
     */
    private void initTitle() {
        enableTitleDelegate();
        getTitleDelegate().setSearchVisible(false);
        initDelegates();
        getTitleDelegate().setTitleRes(R.string.title_skin_bg);
        getTitleDelegate().setCustomTextVisible(true);
        getTitleDelegate().setTitleTapListener(new TitleBarDelegate.TitleTapListener() {
            @Override
            public void onTitleMultiTap(View v) {
                if(mainFragment!=null){
                    mainFragment.selectFirstTab();
                }
            }
        });
        manageButton = getTitleDelegate().getCustomTextButton();
        manageButton.setText(R.string.title_skin_manager);
        manageButton.setVisibility(View.GONE);
        manageButton.setOnClickListener(manageClickListener);
        // onDestroy calls cancelRequests on this helper without a null check, so initTitle must
        // run before the activity can be destroyed.
        skinOperator = new SkinThemeHelper(this);
    }

    private final View.OnClickListener manageClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            startActivity(new Intent(SkinBackgroundActivity.this, SkinManageActivity.class));
        }
    };

    /**
     * 加载Fragment
     */
    private void setupFragment(Bundle bundle) {
        final FragmentManager manager = getSupportFragmentManager();
        final FragmentTransaction transaction = manager.beginTransaction();
        // On recreation, the fragment already restored under the same tag is reused; only a newly
        // created fragment gets the entry source.
        if (bundle != null) {
            mainFragment = (SkinMainFragment) getSupportFragmentManager().findFragmentByTag("SkinMainFragment");
            if (mainFragment != null)
                transaction.replace(R.id.fragment_container, mainFragment, "SkinMainFragment");
        }
        Intent i = getIntent();
        int fromId = i.getIntExtra(ARG_FROM_ID, FROM_ID_UNKNOWN);
        if (mainFragment == null) {
            mainFragment = new SkinMainFragment();
            mainFragment.setFromId(fromId);
            transaction.add(R.id.fragment_container, mainFragment, "SkinMainFragment");
        }

        //[start]来源为闪屏广告
        if (FROM_ID_SPLASH_ACITIVITY == fromId) {
            BackgroundServiceUtil.trackTask(new EasyTraceTask(getBaseContext(), EasyTraceIds.XM)
                    .setSvar1("闪屏广告，从闪屏广告跳转到皮肤中心后上报"));
        } else if (FROM_ID_CONTENT_LINK == fromId) { //来源为文字链广告
            BackgroundServiceUtil.trackTask(new EasyTraceTask(getBaseContext(), EasyTraceIds.XL)
                    .setSvar1("文字链广告，从文字链广告跳转到皮肤中心后上报"));
        }
        //[end]来源为闪屏广告
        mainFragment.setCallback(fragmentCallback);
        // The callback, thumb listener and downloader are set on every setup because a restored
        // fragment does not keep these references.
        mainFragment.setThumbListener(this);
        mainFragment.setSkinDownloader(skinManager);
        // commitAllowingStateLoss does not throw if the activity has already saved its state.
        transaction.commitAllowingStateLoss();
    }

    /**
     * 刷新"管理"按钮
     */
    private void refreshManageButton() {
        // Any earlier pending check is unsubscribed so that only the latest result sets the
        // button.
        SubscriptionUtils.unsubscribe(subscription);
        subscription = Observable.just("")
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String s) {
                        if (skinOperator == null)
                            return false;

                        // Runs on an IO thread; the button shows if any local theme is listed or
                        // the current skin is neither the custom skin nor the default skin.
                        return EmptyUtils.isNotEmpty(skinOperator.listLocalThemes(false))
                                || (!SkinPrefs.isCustomSkin() && !SkinPrefs.isDefaultSkin());
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean show) {
                        // The result arrives on the main thread, where the button is checked
                        // before use.
                        if (manageButton == null)
                            return;

                        manageButton.setVisibility(show ? View.VISIBLE : View.GONE);
                    }
                });
    }

    /**
     * 创建更新提醒对话框
     */
    private void createUpdateDialog() {
        updateDialog = new MessageDialog(this);
        updateDialog.setButtonMode(0);
        updateDialog.setTitle(R.string.skin_update_dialog_title);
        updateDialog.setMessageRes(R.string.skin_update_dialog_message);
        updateDialog.setNegativeText(getString(R.string.skin_update_dialog_negative));
    }

    /**
     * 去掉皮肤管理器
     */
    private void unbindSkinManager() {
        // All tasks are cancelled and this listener is removed before the shared instance is
        // released.
        if (skinManager != null) {
            skinManager.cancelAll();
            skinManager.onDestroy();
            skinManager.clearProgress();
            skinManager.removeListener(this);
        }
        SkinDownloader.releaseInstance();
    }

    @Override
    public void refresh() {
    }

    @Override
    public void onStart(SkinDownloadTask task) {
    }

    /**
     * Only successful downloads refresh the button; start and error callbacks do nothing here.
     */
    @Override
    public void notifySuccess(SkinDownloadTask task) {
        refreshManageButton();
    }

    @Override
    public void onError(SkinDownloadTask task, int errorCode, int msg) {
    }

    /**
     * 注册EventBus
     */
    private void registerEventBus() {
        // Registration goes through EventBusKeys using this class's name, while unregistering
        // calls the default EventBus directly.
        EventBusKeys.register(getClassLoader(), SkinBackgroundActivity.class.getName(), this);
    }

    /**
     * 取消注册EventBus
     */
    private void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * 支持响应EventBus事件
     */
    public void onEventMainThread(SkinRefreshEvent event) {
        // EventBus delivers onEventMainThread handlers on the main thread, so the refresh starts
        // there.
        refreshManageButton();
    }

    /**
     * 调整内容容器的顶部边距
     */
    private void adjustTopMargin() {
        View container = findViewById(R.id.fragment_container);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) container.getLayoutParams();
        // The container is pushed down by the status bar height so that content starts below the
        // status bar.
        params.topMargin = DisplayUtils.getStatusBarHeight(this);
        container.setLayoutParams(params);
    }

    @Override
    public void onDestroy() {
        // Set before anything else so a still-pending initAfterLayout runnable sees it and
        // returns.
        destroyed = true;
        super.onDestroy();
        SkinThemeManager.releaseInstance();
        getTitleDelegate().onDelegateDestroy();
        unbindSkinManager();
        SkinThemeCache.getInstance().clearInstance();
        unregisterEventBus();
        SubscriptionUtils.unsubscribe(subscription);
        skinOperator.cancelRequests();
        System.gc();
    }

    /**
     * 显示更新对话框
     */
    private void showUpdateDialog() {
        if (updateDialog == null)
            createUpdateDialog();
        updateDialog.show();
    }

    private final SkinMainFragment.SkinCallback fragmentCallback = new SkinMainFragment.SkinCallback() {
        @Override
        public void onSkinCheckFailed() {
            // When the screen is paused or a preview is open, an event is posted instead of a
            // dialog.
            if (resumed)
                showUpdateDialog();
            else
                EventBus.getDefault().post(new SkinEvent(1));
        }

        @Override
        public void onSkinApplied() {
            EventBus.getDefault().post(new SkinEvent(2));
            refreshManageButton();
        }

        @Override
        public void onDownloadFailed() {
            EventBus.getDefault().post(new SkinEvent(3));
        }
    };


    @Override
    protected void onSkinChanged(int changeType) {
        // 通知广播接收者皮肤已变更
        Intent intent = new Intent();
        intent.setAction("com.zaltatro.viper.skin_changed");
        intent.putExtra("change_type",
                changeType);
        BroadcastUtils.send(intent);
    }

    @Override
    public void onThumbClicked(View view, ThemeItem item, SkinPreviewController.PreviewSource source) {
        if (skinOperator != null) {
            skinOperator.previewTheme(view, item, source, false, 1);
            // Marked not resumed so that a skin-check failure during the preview posts an event
            // instead of a dialog.
            resumed = false;
        }
    }

    public boolean onStateButtonClicked(ThemeItem item) {
        // Uses skinOperator without the null check that onThumbClicked makes, relying on initTitle
        // having run.
        return skinOperator.checkThemeAccess(item, false);
    }

    /**
     * 往trace中添加皮肤中心的source（侧边栏/皮肤中心/皮肤详情页）
     *
     * @param task     添加source到task
     */
    private static void sendTrace(int fromFlag, EasyTraceIds task) {
        // Null ids are ignored; only slide-panel and settings entries get a source, and other
        // values send the task without one.
        if (task == null) {
            return;
        }
        EasyTraceTask sendTask = new EasyTraceTask(task);
        switch (fromFlag) {
            case FROM_ID_SLIDE_PANEL:
                sendTask.setSource("侧边栏/皮肤中心/皮肤详情页");
                break;
            case FROM_ID_SETTING_FRAGMENT:
                sendTask.setSource("侧边栏/设置/皮肤中心/皮肤详情页");
                break;
            default:
                break;
        }
        BackgroundServiceUtil.trackTask(sendTask);
    }

    /**
     * 下载皮肤统计
     */
    public static void sendDownloadSkinTrace(int fromFlag) {
        sendTrace(fromFlag, EasyTraceIds.SD);
    }

    /**
     * 应用皮肤统计
     */
    public static void sendApplySkinTrace(int fromFlag) {
        sendTrace(fromFlag, EasyTraceIds.SC);
    }

}
