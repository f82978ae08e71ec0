package com.zaltatro.android.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.zaltatro.android.app.additionalui.BarHost;
import com.zaltatro.android.app.additionalui.playingbar.BottomTabView;
import com.zaltatro.android.app.additionalui.playingbar.PlayingBarManager;
import com.zaltatro.android.app.additionalui.playingbar.SharePlayBar;
import com.zaltatro.android.app.additionalui.queue.PlayQueueBar;
import com.zaltatro.android.app.boot.FrameworkContentView;
import com.zaltatro.android.common.utils.FlyAnimationUtil;
import com.zaltatro.android.app.boot.a.BootContent;
import com.zaltatro.android.app.boot.startup.SplashManager;
import com.zaltatro.android.app.sleepcountdown.SleepCountdownDialog;
import com.zaltatro.android.audioidentify.AudioIdentifyResultFragment;
import com.zaltatro.android.audioidentify.helper.ShiquIntentHandler;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.common.widget.EditModeFooter;
import com.zaltatro.android.kuqun.player.KuqunPlayerManager;
import com.zaltatro.android.msgcenter.notify.ViperMessageHelper;
import com.zaltatro.android.mymusic.LocalMusicManager;
import com.zaltatro.android.skin.utils.SkinUpdateManager;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.ViewPagerFrameworkDelegate;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.constant.KGIntent;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.notify.NotificationHelper;
import com.zaltatro.common.permission.PermissionActivity;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.hw.app.fragment.HiFiMainFragmentContainer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * The main screen. Its content is the fragment framework (pages stacked by the delegate above the
 * main container) with the playing bar at the bottom and the edit-mode footer as a window of its
 * own. It routes the intents that other screens, notifications and widgets send it, runs the
 * start-up jobs once its first face is on screen and finishes the splash's work.
 */
public class MediaActivity extends FrameworkActivity implements EditModeWindowProvider, BarHost,
        PlayingBarManager.PlayingBarListener, PlayingBarManager.PlayingBarStateProvider {

    /**
     * The live main screen for code that has no activity at hand; empty once it is destroyed.
     */
    public static WeakReference<MediaActivity> mediaActivityWeakReference;

    /**
     * True once the main screen has handled a meta change and told the player to refresh its
     * climax points.
     */
    public static boolean hadSendMetaChangedFinishBroadcast = false;

    private static final String ACTION_META_CHANGED = "com.zaltatro.android.music.metachanged";
    private static final String ACTION_REFRESH_CLIMAX = "com.zaltatro.viper.action.notify_refresh_climax_point";
    private static final String ACTION_REFRESH_CLIMAX_AGAIN = "com.zaltatro.viper.action.notify_refresh_climax_point_again";

    private FrameworkContentView contentView;
    private View playBarView;
    /** The playing bar's controller; it binds the boot content's preloaded bar view. */
    private PlayingBarManager playingBarManager;
    private PlayQueueBar queueBar;
    /** The main page's bottom tabs, which carry the small playing bar. */
    private BottomTabView bottomTab;
    private EditModeFooter editModeWindow;
    private final ScreenStateReceiver screenStateReceiver = new ScreenStateReceiver();
    private final FileNotifyHandler fileNotifyHandler = new FileNotifyHandler();
    private MusicScanHandler musicScanHandler;
    private final ArrayList<BootContent.ReadyCallback> readyCallbacks = new ArrayList<>();

    /**
     * Set when the player asked for a climax refresh before the first meta change was handled.
     */
    private boolean climaxRefreshPending = false;

    private final BroadcastReceiver playbackReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_META_CHANGED.equals(action)) {
                hadSendMetaChangedFinishBroadcast = true;
                // The queue reloads, and with it the bars' song names follow the song.
                if (queueBar != null) {
                    queueBar.resetProgress();
                }
                if (climaxRefreshPending) {
                    climaxRefreshPending = false;
                    BroadcastUtils.send(new Intent(ACTION_REFRESH_CLIMAX));
                }
            } else if (ACTION_REFRESH_CLIMAX_AGAIN.equals(action)) {
                if (hadSendMetaChangedFinishBroadcast) {
                    BroadcastUtils.send(new Intent(ACTION_REFRESH_CLIMAX));
                } else {
                    climaxRefreshPending = true;
                }
            } else if (KGIntent.sleepModeDialogAction.equals(action)) {
                // The sleep timer's last 30 seconds before it exits the app: its page closes on this broadcast, and
                // the main frame shows the countdown dialog, whose button cancels the timer.
                SleepCountdownDialog dialog = new SleepCountdownDialog(MediaActivity.this);
                dialog.updateNegativeText();
                dialog.show();
            }
        }
    };

    /**
     * Brings back the saved play queue when nothing is queued yet, so a scan started at launch does
     * not leave the player empty.
     */
    public static void resumePlaybackIfNeeded() {
        if (PlaybackServiceUtil.isQueueEmpty()) {
            PlaybackServiceUtil.restoreQueue();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mediaActivityWeakReference = new WeakReference<>(this);
        KGSystemUtil.setMediaActivityAlive(true);

        contentView = new FrameworkContentView(this);
        final BootContent bootContent = BootContent.getInstance();
        if (bootContent != null) {
            contentView.setFirstFaceListener(bootContent);
            // PlayingBarHolder takes the boot content's preloaded bar view and binds its parts.
            playingBarManager = new PlayingBarManager(this, getWorkLooper(), this);
            playBarView = playingBarManager.getRootView();
        }
        setContentView(contentView);
        delegate = new ViewPagerFrameworkDelegate(this, contentView, savedInstanceState);
        // The main page, first in the stack: the home container with the main tabs.
        startFragment(null, HiFiMainFragmentContainer.class, null, false, false, false, false);
        if (playBarView != null) {
            contentView.addView(playBarView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
            delegate.setPlayingBar(playBarView);
            bottomTab = new BottomTabView(this);
            contentView.addView(bottomTab, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    bottomTab.tabBarHeight, Gravity.BOTTOM));
            delegate.setMainPageBar(bottomTab);
            queueBar = new PlayQueueBar(this, getWorkLooper());
            queueBar.setActivity(this);
            queueBar.setPlaybarListener(playingBarManager);
            contentView.addView(queueBar.getQueueLayout(), new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            playingBarManager.setActivity(this);
            playingBarManager.setStateProvider(this);
            playingBarManager.setListener(this);
            playingBarManager.setQueueBar(queueBar);
            playingBarManager.bindBottomTab(bottomTab);
            playingBarManager.getLifecycleHelper().restoreState(savedInstanceState);
        }
        // The notes that fly from a tapped song to the play bar and to the menu (FlyAnimationUtil's anchors).
        ImageView[] notes = new ImageView[2];
        for (int i = 0; i < notes.length; i++) {
            notes[i] = new ImageView(this);
            notes[i].setImageResource(com.zaltatro.viper.R.drawable.kg_guide_note_animal);
            notes[i].setVisibility(View.GONE);
            contentView.addView(notes[i], new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        FlyAnimationUtil.setAnchors(notes[0], notes[1]);
        editModeWindow = new EditModeFooter(this);

        screenStateReceiver.registerScreenReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_META_CHANGED);
        filter.addAction(ACTION_REFRESH_CLIMAX_AGAIN);
        filter.addAction(KGIntent.sleepModeDialogAction);
        BroadcastUtils.registerLocal(playbackReceiver, filter);

        new QualitySettingInitializer().initQualitySettings();
        musicScanHandler = new MusicScanHandler(getWorkLooper());
        LocalMusicManager.registerReceiver();

        runWhenReady(new Runnable() {
            @Override
            public void run() {
                onFirstFaceReady();
            }
        });
        handleIntent(getIntent(), true);
    }

    /**
     * Runs once the first face is on screen: the splash's touch guard starts from now, its reports
     * go out and an ad the user tapped on the splash opens. Then the background jobs start.
     */
    private void onFirstFaceReady() {
        SplashManager.getInstance().recordShowUptime();
        SplashManager.getInstance().postFinishReport();
        SplashManager.getInstance().showSplash(this);
        new NavigationViewHelper(this).updateLayout();
        // The bottom tabs show over the main page, the playing bar over the other pages that have one.
        delegate.refreshBars();
        musicScanHandler.scheduleScan(5000L);
        new OtherJobs().runJobs(this);
        new ViperUpgradeChecker().checkEqUpgrade();
    }

    /**
     * Runs the action next on the main thread when the boot content has shown its first face (or
     * there is none), else when it does.
     */
    private void runWhenReady(final Runnable action) {
        final BootContent bootContent = BootContent.getInstance();
        if (bootContent == null || bootContent.isFirstFaceDone()) {
            // Posted, so that it runs once this screen is in front (FragmentLauncher follows it from onResume).
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        action.run();
                    }
                }
            });
            return;
        }
        BootContent.ReadyCallback callback = new BootContent.ReadyCallback() {
            @Override
            public void onReady() {
                bootContent.removeReadyCallback(this);
                readyCallbacks.remove(this);
                if (!isFinishing()) {
                    action.run();
                }
            }
        };
        readyCallbacks.add(callback);
        bootContent.addReadyCallback(callback);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent, false);
    }

    /**
     * isBooted is true for the intent that created this screen: page jumps then wait for the first
     * face.
     */
    private void handleIntent(final Intent intent, boolean isBooted) {
        if (intent == null) {
            return;
        }
        if (isBooted) {
            IntentStubs.onIntentStart(intent);
        } else {
            IntentStubs.onIntentNew(intent);
        }
        fileNotifyHandler.handleFileNotify(this, intent);
        if (intent.hasExtra("shiqu_data")) {
            ShiquIntentHandler.handleIntent(intent, this, isBooted);
        }
        final String data = intent.getDataString();
        final String action = intent.getAction();
        final String fragmentName = intent.getStringExtra("key_fragment_class_full_name");
        runWhenReady(new Runnable() {
            @Override
            public void run() {
                // A tapped notification's click handler runs with this screen as its context.
                NotificationHelper.getInstance().shouldHandle(MediaActivity.this, intent);
                // A tapped push (its message as the splash hands it on) opens the page its message names.
                ViperMessageHelper.handleViperIntent(MediaActivity.this, intent);
                if (!TextUtils.isEmpty(data)) {
                    NavigationUtils.handleViperHifiUrl(MediaActivity.this, data, false);
                }
                if (!TextUtils.isEmpty(fragmentName)) {
                    startFragmentByName(fragmentName, intent.getBundleExtra("key_fragment_args"));
                }
                handleAction(intent, action);
            }
        });
    }

    private void handleAction(Intent intent, String action) {
        if ("com.zaltatro.viper.action.show_login_view".equals(action)) {
            NavigationUtils.startLogin(this);
        } else if ("com.zaltatro.viper.action.show_record_permission".equals(action)) {
            PermissionActivity.permissionSetting(this, null);
        } else if ("com.zaltatro.viper.action.show_audio_identify_result".equals(action)) {
            Parcelable song = intent.getParcelableExtra("kgsong");
            if (song instanceof KGSong) {
                ArrayList<KGSong> songs = new ArrayList<>();
                songs.add((KGSong) song);
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("key_song_list", songs);
                bundle.putBoolean("key_is_from_desk_identify", true);
                startFragment(null, AudioIdentifyResultFragment.class, bundle, true, false, false, false);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void startFragmentByName(String className, Bundle args) {
        try {
            Class<?> clazz = Class.forName(className);
            if (Fragment.class.isAssignableFrom(clazz)) {
                startFragment(null, (Class<? extends Fragment>) clazz, args, true, false, false, false);
            }
        } catch (ClassNotFoundException e) {
            DebugLog.error("MediaActivity", e);
        }
    }

    /**
     * Stacks a page of the given class above target (or above the page on top when target is
     * null), with the flags of AbsFrameworkFragment.startFragmentOnUIThread.
     */
    public void startFragment(AbsFrameworkFragment target, Class<? extends Fragment> clazz, Bundle bundle,
                              boolean anim, boolean forceNewInstance, boolean fromRecent, boolean flagNewInstanceIndex) {
        if (delegate != null) {
            delegate.startFragment(target, clazz, bundle == null ? new Bundle() : bundle, anim,
                    forceNewInstance, fromRecent, flagNewInstanceIndex, false);
        }
    }

    public void showPlayerFragment() {
        if (delegate != null) {
            delegate.showPlayerFragment(true);
        }
    }

    /**
     * A touch carried over from the splash is taken by the splash manager and does not reach the
     * pages.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (SplashManager.getInstance().handleTouch(event, this)) {
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (playingBarManager != null) {
            bottomTab.setIsOnResume(true);
            // Posted to the bar: it runs once the bar is in the window, so the layout listener the
            // bar's resume adds sits on the window's live tree observer and can remove itself.
            playBarView.post(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        playingBarManager.getLifecycleHelper().onResume();
                    }
                }
            });
        }
    }

    @Override
    protected void onPause() {
        if (playingBarManager != null) {
            bottomTab.setIsOnResume(false);
            playingBarManager.getLifecycleHelper().onPause();
        }
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (playingBarManager != null) {
            playingBarManager.getLifecycleHelper().saveState(outState);
        }
    }

    /** The share playing bar goes above the pages, at the bottom like the playing bar. */
    @Override
    public void attachSharePlayBar(SharePlayBar sharePlayBar) {
        contentView.addView(sharePlayBar.getView(), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    /** A tap on the playing bar (or on its lyric) opens the player. */
    @Override
    public void onPlayingBarClick(View view) {
        showPlayerFragment();
    }

    @Override
    public void onPlayingBarStateChanged(boolean isPlayerMenuChange) {
        if (isPlayerMenuChange) {
            showPlayerFragment();
        }
    }

    // The bar changes its own views for the kuqun, song and FM modes and the empty queue; the main
    // screen has nothing more to change.
    @Override
    public void onPlayingBarUpdated() {
    }

    @Override
    public void onPlayingBarHidden() {
    }

    @Override
    public void onPlayingBarShown() {
    }

    @Override
    public void onPlayingBarPaused() {
    }

    /** The bar is covered while the player page shows. */
    @Override
    public boolean isShowing() {
        return delegate != null && delegate.isPlayerFragmentShowing();
    }

    /** This app hosts no kuqun player: the playback service is handed none either. */
    @Override
    public KuqunPlayerManager getPlayer(boolean uiThread) {
        return null;
    }

    @Override
    public boolean isReady() {
        return delegate != null && delegate.isReady();
    }

    @Override
    public EditModeFooter getEditModeWindow() {
        return editModeWindow;
    }

    /**
     * The footer takes the playing bar's place while a list is edited.
     */
    @Override
    public void showEditModeWindow(int mode) {
        editModeWindow.applyMode(mode);
        editModeWindow.show();
        if (playBarView != null) {
            playBarView.setVisibility(View.GONE);
        }
    }

    /**
     * showPlayingBar: whether the page under the footer shows the playing bar again.
     */
    @Override
    public void hideEditModeWindow(boolean showPlayingBar) {
        editModeWindow.hide();
        if (playBarView != null && showPlayingBar) {
            playBarView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the skin download's progress; SkinUpdateManager writes the percentage into the dialog
     * and closes it when the new skin is loaded.
     */
    public void showSkinUpdateDialog() {
        final MessageDialog dialog = new MessageDialog(this);
        dialog.setTitle("正在更新皮肤");
        dialog.setMessage("0%");
        dialog.setButtonMode(1);
        dialog.setPositiveText("我知道了");
        // 4 is SkinUpdateManager's FLAG_SHOW_PERCENT: progress text and the dialog's outcome.
        SkinUpdateManager.getInstance().addFlag(4);
        SkinUpdateManager.getInstance().bindView(dialog, dialog.getMessageView());
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                SkinUpdateManager.getInstance().removeFlag(4);
            }
        });
        dialog.show();
    }

    /**
     * Tells once that the skin in use is too old to load; the flag that asks for it is cleared.
     */
    public void showSkinNoUpdateDialog() {
        MessageDialog dialog = new MessageDialog(this);
        dialog.setTitle("提示");
        dialog.setMessage("当前皮肤版本过低，请在皮肤中心更新");
        dialog.setButtonMode(1);
        dialog.setPositiveText("我知道了");
        dialog.show();
        CommonSettingPrefs.getInstance().setShowSkinUpdateDialog(false);
    }

    @Override
    protected void onDestroy() {
        BootContent bootContent = BootContent.getInstance();
        if (bootContent != null) {
            for (BootContent.ReadyCallback callback : new ArrayList<>(readyCallbacks)) {
                bootContent.removeReadyCallback(callback);
            }
        }
        readyCallbacks.clear();
        if (playingBarManager != null) {
            playingBarManager.onDestroy();
            bottomTab.unregisterEventBus();
        }
        editModeWindow.hide();
        FlyAnimationUtil.clearAnchors();
        screenStateReceiver.unregisterScreenReceiver();
        BroadcastUtils.unregisterReceiver(playbackReceiver);
        musicScanHandler.removeCallbacksAndMessages(null);
        LocalMusicManager.unregisterReceiver();
        if (mediaActivityWeakReference != null && mediaActivityWeakReference.get() == this) {
            mediaActivityWeakReference = null;
            KGSystemUtil.setMediaActivityAlive(false);
        }
        super.onDestroy();
    }
}
