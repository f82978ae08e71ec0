/*
 * Launch screen shown when the app starts. onCreate may redirect: a duplicate launcher start
 * finishes at once, or a Weixin link is handed off. Otherwise onCreate builds the SplashCard view
 * and handler and dispatches push notification clicks. Once the window attaches, the splash data
 * is chosen and splash audio and ad playback begin. Each onResume runs the privacy check, which
 * leads to the main screen, the basic screen or a consent dialog. enterMediaActivity is the exit
 * to the main screen: it waits while the activity is stopped, replays in onRestart, and hands the
 * startup timer to BootTimeStats.
 */
package com.zaltatro.android.app.splash;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.zaltatro.android.app.AppInitializer;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.android.app.basic.BasicMainActivity;
import com.zaltatro.android.app.boot.SplashCard;
import com.zaltatro.android.app.boot.SplashDrawer;
import com.zaltatro.android.app.boot.audio.SplashAudioController;
import com.zaltatro.android.app.boot.audio.SplashAudioPlayer;
import com.zaltatro.android.app.boot.startup.BootTimeStats;
import com.zaltatro.android.app.boot.startup.SplashManager;
import com.zaltatro.android.common.utils.CostLogger;
import com.zaltatro.android.splash.SplashState;
import com.zaltatro.android.splash.entity.Splash;
import com.zaltatro.android.splash.util.SplashUtils;
import com.zaltatro.common.PMonitorManager;
import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.ApmReporter;
import com.zaltatro.common.app.BootTimeMonitor;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.app.provider.HeguiInitProvider;
import com.zaltatro.common.app.provider.HeguiPushContentProvider;
import com.zaltatro.common.permission.PermissionHandler;
import com.zaltatro.common.privacy.PrivacyPolicyManager;
import com.zaltatro.common.privacy.PrivacyUtil;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.IntentExtrasUtils;
import com.zaltatro.common.utils.SafeIntentWrapper;
import com.zaltatro.sdk.external.base.push.service.MessageDispatcher;
import com.zaltatro.viper.R;

import java.util.Hashtable;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SplashActivity extends Activity {
    public static final String BOOT_BY_SHORTCUT = "BOOT_BY_SHORTCUT";
    /**
     * Static, so after consent is given once in this process, every later instance goes straight
     * to the main screen.
     */
    private static boolean agreedPrivacy = false;// 用户是否输入了同意
    /**
     * -1 means the intent has not been read yet; isBootByShortcut caches 1 or 0 here on its first
     * call.
     */
    private int bootMode = -1;
    private final int splashDuration = 3 * 1000;
    private SplashCard splashCard;
    private SplashAdPlayer splashAdPlayer;
    private Splash splash;
    /**
     * Default transition pair; a shortcut boot replaces both with the _spec animations in
     * applySplashData.
     */
    private int enterAnim = R.anim.activity_splash_in;
    private int exitAnim = R.anim.activity_splash_out;
    /**
     * Stays false until the card reports it is shown; skip and click are ignored before then.
     */
    private boolean splashFaced = false;
    /**
     * Set when onCreate returned early, so onDestroy skips cleanup of objects that were never
     * built.
     */
    private boolean redirected = false;
    /**
     * Tracks whether the activity is stopped. enterMediaActivity stores pendingJump instead of
     * starting while stopped, and onRestart replays the jump.
     */
    private boolean stopped = false;
    private boolean pendingJump = false;
    /**
     * Started in the constructor, so the measured time includes everything before onCreate.
     */
    private BootTimeMonitor startupMonitor = new BootTimeMonitor(101);
    private CostLogger attachMonitor = new CostLogger("attatchMonitor");
    private boolean covered = false;
    private SplashHandler handler;
    private SplashAudioController splashAudio = null;


    private SplashCard.SplashShowListener splashFacedListener = new SplashCard.SplashShowListener() {

        @Override
        public void onShow() {
            onSplashFaced();
        }
    };

    private SplashDrawer.SplashBase drawerListener = new SplashDrawer.SplashBase() {
    };

    private SplashCard.SplashClickListener cardClickListener = new SplashCard.SplashClickListener() {

        // Each flag lets skip and click act at most once.
        private boolean skipped = false;
        private boolean clicked = false;

        @Override
        public void onSkip() {
            if (DebugLog.enabled) {
                DebugLog.debug("burone-boot", "onSkipClick");
            }
            if (!splashFaced) {
                return;
            }
            // A skip marks the splash finished, while a click marks the ad ready and sets the
            // state online; both then leave for the main screen.
            if (!skipped) {
                skipped = true;
                SplashManager.getInstance().markFinished();
                enterMain();
            }
        }

        @Override
        public void onSplashClick() {
            if (DebugLog.enabled) {
                DebugLog.debug("burone-boot", "onSplashClick");
            }
            if (!splashFaced) {
                return;
            }
            // A click is ignored unless a splash is set and its type is not 0.
            if (!hasValidType()) {
                return;
            }
            if (!clicked) {
                clicked = true;
                SplashState.getInstance().setOnline(true);
                SplashManager.getInstance().markAdReady();
                enterMain();
            }
        }

        private boolean hasValidType() {
            return splash != null && splash.getType() != 0;
        }

        private void enterMain() {
            // Removes any queued message 0, so the handler cannot call enterMediaActivity a second
            // time after this jump.
            handler.removeMessages(0);
            enterMediaActivity();
        }
    };

    public SplashActivity() {
        startupMonitor.start();
    }

    private Intent wrappedIntent;

    /**
     * Wraps the launch intent once and caches the wrapper. A null launch intent becomes an empty
     * Intent, so callers never get null. Every later read, and the retargeting in
     * enterMediaActivity, acts on this same cached object.
     */
    @Override
    public Intent getIntent() {
        if (wrappedIntent != null) {
            return wrappedIntent;
        }
        Intent intent = super.getIntent();
        if (intent == null) {
            intent = new Intent();
        }
        wrappedIntent = new SafeIntentWrapper(intent);
        return wrappedIntent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        startupMonitor.mark("onCreate() start");
        attachMonitor.start();
        ApmReporter.getInstance().recordTime(ApmDataEnum.APM_STARTUP_APP, -2L);
        ApmReporter.getInstance().recordWithFanxingInfo(ApmDataEnum.APM_STARTUP_APP, -2L);
        super.onCreate(savedInstanceState);
        // After a redirect nothing else is set up, so splashCard, handler and splashAudio stay
        // null.
        if (redirectIfNeeded()) {
            redirected = true;
            return;
        }
        initAppState();
        startupMonitor.mark("preCreate() end");
        setupCard();
        startupMonitor.mark("handleOnCreate() end");
        startupMonitor.mark("onCreate() end");

        dispatchPushIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Routes notification clicks to MessageDispatcher by action or data URI. The OPPO action needs
     * extras, and a VIEW action with the notify_detail URI goes to the HW handler. The VV check is
     * separate, not an else branch: a data URI containing the vpush detail scheme passes the
     * "data" extra in a map. If that extra is missing, Hashtable.put(null) throws
     * NullPointerException, the catch prints it, and the VV handler is not called.
     */
    private void dispatchPushIntent(Intent intent) {

        //收push
        try {
            String action = intent.getAction();
            //OPPO Push
            if ("com.zaltatro.viper.push.VIEW_OPPO".equals(action)) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    MessageDispatcher.onOPNotificationMessageClicked(this, getIntent());
                }
            } else if (Intent.ACTION_VIEW.equals(action) && intent.getData() != null
                && intent.getData().toString().startsWith("customscheme://com.zaltatro.viper/notify_detail")) {
                MessageDispatcher.onHWNotificationMessageClicked(this, getIntent());
            }

            //VV Push 携带数据
            if (intent.getData() != null
                && intent.getData().toString().contains("vpushscheme://com.zaltatro.viper/detail")) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    String data = bundle.getString("data");
                    Hashtable<String, String> map = new Hashtable<String, String>();
                    map.put("data", data);
                    MessageDispatcher.onVVNotificationMessageClicked(this, map);
                }
            }

        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * 是否有必要转发普通入口
     */
    private boolean redirectIfNeeded() {
        // A plain launcher MAIN start that is not the task root finishes at once, leaving the
        // existing task in front instead of showing a second splash.
        if (!isTaskRoot()) {
            //启动入口Activity 桌面点击后 LAUNCHER isTaskRoot = false ？？
            if (DebugLog.enabled) DebugLog.debug("SplashActivity", "isTaskRoot false");

            final Intent intent = getIntent();
            final String action = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)
                && TextUtils.equals(action, Intent.ACTION_MAIN)) {
                finish();
                if (DebugLog.enabled) DebugLog.debug("SplashActivity", "finish true");
                return true;
            }
        }

        // Any other intent counts as redirected only if the Weixin handler reports that it took
        // it.
        WeixinLinkHandler handler = new WeixinLinkHandler(this);
        return handler.handleWeixinIntent(getIntent());

    }

    private void initAppState() {
        KGCommonApplication.isExiting = false;
        //是否为cover机型
        if (DisplayUtils.isCoverInstall(this)) {
            if (DebugLog.enabled) {
                DebugLog.debug("splash", "SplashActivity isCover");
            }
            covered = true;
        }
        SplashUtils.debugEnabled = SplashUtils.isVersionUpgraded();
    }

    private void setupCard() {
        // When the database upgrade check returns true, no card, listeners or handler are created.
        if (SplashStartHelper.checkDbUpgrade(this)) {
            return;
        }

        SplashManager.getInstance().sourceType = DisplayUtils.getNetworkTypeValue(getApplicationContext());

        //无网络
        if (DisplayUtils.getNetworkTypeValue(getApplicationContext()) == 0) {
            SplashManager.getInstance().clickedFlag = true;
        } else if (DisplayUtils.isOfflineMode(getApplicationContext())) {
            SplashManager.getInstance().clickedFlag = true;
        }

        SplashCard card = new SplashCard(this);
        setContentView(card);
        card.getController().setShowListener(splashFacedListener);
        card.getController().setDrawerClickListener(drawerListener);
        card.getController().setClickListener(cardClickListener);
        splashCard = card;
        // Created in the same method that registers the click listener, so enterMain's handler is
        // non-null whenever a click can arrive.
        handler = new SplashHandler();
    }

    private boolean isBootByShortcut() {
        if (bootMode < 0) {
            bootMode = IntentExtrasUtils.getBooleanExtra(getIntent(), BOOT_BY_SHORTCUT,
                    false) ? 1 : 0;
        }
        if (DebugLog.enabled)
            DebugLog.debug("burone-", "isEspecialWay() = " + (bootMode == 1));
        return bootMode == 1;
    }


    /**
     * Runs after onCreate, once the window exists: the splash data is chosen first, then it is
     * shown.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        applySplashData();
        showSplash();
    }

    /**
     * splash is assigned only here, so a normal, non-covered boot leaves it null. For example,
     * with no shortcut flag and covered false, showSplash passes null and the ad player plays
     * null.
     */
    private void applySplashData() {
        if (isBootByShortcut()) {
            splash = Splash.createEmptySplash();
            enterAnim = R.anim.activity_splash_in_spec;
            exitAnim = R.anim.activity_splash_out_spec;
        }

        if (covered) {
            splash = Splash.createEmptySplash();
        }
    }

    private void showSplash() {
        // Resets the shared SplashManager state on every show, storing the current splash and
        // marking it not ready.
        SplashManager.getInstance().setSplash(splash);
        SplashManager.getInstance().setSplashReady(false);
        if (splashCard != null && splashCard.getController() != null) {
            splashCard.getController().resetDefault();
        }

        presentSplash(splash, false);
    }

    /**
     * showSplash always passes online as false, so SplashState is set offline and never receives
     * the splash on that path.
     */
    private void presentSplash(Splash splashData, boolean online) {
        splashAudio = new SplashAudioPlayer();
        splashAudio.setSplash(splashData);
        SplashState.getInstance().setOnline(false);

        if (online) {
            SplashState.getInstance().setSplash(splashData);
        }

        loadSplashAd(online);
    }

    /**
     * Cases traced: a shortcut boot creates no ad player. Online with media type 3 creates none
     * either. Online with a local voice plays splash. Every other case plays null.
     */
    private void loadSplashAd(boolean online) {
        if (isBootByShortcut()) {
            return;
        } else if (online && splash.getMediaType() == 3) {
            return;
        }

        splashAdPlayer = new SplashAdPlayer();
        if (online && splash.hasLocalVoice()) {
            splashAdPlayer.play(splash);
        } else {
            splashAdPlayer.play(null);
        }
    }

    /**
     * Saves the skip button area as the touch area, then enables skip and click.
     */
    private void onSplashFaced() {
        startupMonitor.mark("splash_faced");
        SplashManager.getInstance().setTouchArea(splashCard.getSkipRect());
        splashFaced = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (redirected) {
            return;
        }
        PermissionHandler.dismissBasicAcquireDialog();
        if (splashCard != null && splashCard.getController() != null) {
            splashCard.getController().cleanUp();

        }
        if (splashAudio != null) {
            splashAudio.release();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so returning from the background can jump straight to the main
        // screen once privacy is settled.
        checkPrivacyAndEnter();

        if (splashAudio != null) {
            splashAudio.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (DebugLog.enabled) {
            DebugLog.debug("burone-", "SplashActivity.onPause, isFinishing = " + isFinishing());
        }

        // Timers pause only when leaving without finishing, so time spent in the background is not
        // counted.
        if (!isFinishing()) {
            startupMonitor.pause();
            KGApplication.getBootTimeMonitor().pause();
        }

        pauseSplashAd();

        if (splashAudio != null) {
            splashAudio.pause();
        }
    }

    private void pauseSplashAd() {
        if (splashAdPlayer != null && splashAdPlayer.isSplashAvailable()) {
            // Stops the ad 500 ms after the pause, and only when an ad is available.
            splashAdPlayer.stopAfterDelay(500L);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        stopped = false;
        // Replays a jump that enterMediaActivity deferred while the activity was stopped.
        if (pendingJump) {
            pendingJump = false;
            enterMediaActivity();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopped = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result for request code 10011 continues to the main screen whatever resultCode is.
        if (10011 == requestCode) {
            enterMediaActivity();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The volume keys set skipFlag but still fall through to default handling, so the volume
        // still changes. Back is consumed, so it cannot dismiss the splash.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                SplashManager.getInstance().skipFlag = true;
                if (DebugLog.enabled) Log.e("luson", "KEYCODE_VOLUME_UP");
                return super.onKeyDown(keyCode, event);
            case KeyEvent.KEYCODE_BACK:
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                SplashManager.getInstance().skipFlag = true;
                if (DebugLog.enabled) DebugLog.debug("luson", "KEYCODE_VOLUME_DOWN");
                return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Starts a fresh SplashActivity without finishing this one.
     */
    public void restartSelft() {
        Intent mIntent = new Intent();
        mIntent.setClass(this, SplashActivity.class);
        startActivity(mIntent);
    }

    //已同意隐私政策或老用户直接进入主页，否则弹出隐私政策对话框
    private boolean checkPrivacyAndEnter() {

        // Checked in this order: consent already given this process, then old user, then the
        // dialog. Returns true only when the dialog is shown.
        if (agreedPrivacy) {
            enterMediaActivity();
            return false;
        }

        //如果是老用户，直接进入主页
        boolean oldUser = !PrivacyPolicyManager.getInstance().isNewInstallPrevAgree()
                && CommonSettingPrefs.getInstance().getVersionCode() > 0;
        if (oldUser) {
            enterMediaActivity();
            return false;
        }

        // On agree, post-consent initialization runs and the static flag is set before entering
        // the main screen. On decline, the app goes to BasicMainActivity.
        PrivacyUtil.showPrivacyDialog(this, new Runnable() {

            @Override
            public void run() {
                KGCommonApplication.initAfterAgree();
                PMonitorManager.getInstance().setPrivacyToPMonitor(true);
                agreedPrivacy = true;
                HeguiInitProvider.getInstance().onCreate();
                HeguiPushContentProvider.getInstance().onCreate();
                enterMediaActivity();
            }
        }, new Runnable() {

            @Override
            public void run() {
                enterBasicMain();
            }
        }, true);
        return true;
    }

    /**
     * Reuses the cached launch intent, retargeted to MediaActivity in the app's package, so extras
     * such as toGameCenter, jumpData and BOOT_BY_SHORTCUT reach the main screen.
     */
    private void enterMediaActivity() {
        if (isFinishing()) {
            return;
        }
        try {
            if (stopped) {
                pendingJump = true;
                return;
            }
            KGCommonApplication.setHasBasicPermission(PermissionHandler.hasBasicPermission(this));
            AppInitializer.warmUp();
            getIntent().setClass(this, MediaActivity.class);
            getIntent().setPackage(KGApplication.getAppPackageName());
            startActivity(getIntent());
            // Must follow startActivity to apply the chosen enter and exit animations.
            overridePendingTransition(enterAnim, exitAnim);
            if (DebugLog.enabled) {
                DebugLog.debug("burone-", "start MediaActivity ....");
            }

            if (splashAudio != null) {
                splashAudio.reportResult();
            }

            // The startup timer is stopped and handed to BootTimeStats only on a successful jump;
            // a throwable is reported instead, and the activity still finishes.
            startupMonitor.stop();
            BootTimeStats.getInstance().setAppMonitor(startupMonitor);
            finish();
        } catch (Throwable e) {
            if (DebugLog.enabled) DebugLog.info(Log.getStackTraceString(e));
            SplashStartHelper.reportStartCrash(e, 1000, false);
            finish();
        }
    }

    /**
     * The timers are paused, not stopped, and are not handed to BootTimeStats on this path.
     */
    private void enterBasicMain() {
        startupMonitor.pause();
        KGApplication.getBootTimeMonitor().pause();
        Intent intent = new Intent(this, BasicMainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Message 0 leads to enterMediaActivity, and any other what value is ignored.
     */
    private class SplashHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    enterMediaActivity();
                default:
                    break;
            }
        }
    }


}
