package com.zaltatro.hw.app.fragment.listenslide;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.Prediction;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.app.ActivityNavigator;
import com.zaltatro.android.app.about.DebugActivity;
import com.zaltatro.android.app.about.GuideFlagHelper;
import com.zaltatro.android.app.flexowebview.KugouWebUtils;
import com.zaltatro.android.app.swipeback.KGSwipeBackActivity;
import com.zaltatro.android.update.UpdateCheckTask;
import com.zaltatro.android.update.UpdateState;
import com.zaltatro.android.update.UpdateManager2;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.network.LogUploader;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.lifecycle.events.LifecycleEvent2;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.hw.app.util.PlayerTypeHolder;
import com.zaltatro.ktv.base.util.RateLimiter;
import com.zaltatro.viper.R;
import com.tencent.qmethod.pandoraex.monitor.InstalledAppListMonitor;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ViperAboutActivity extends KGSwipeBackActivity implements View.OnClickListener, UpdateManager2.UpdateListener {
    public static boolean isDownLoading;
    private TextView newAppText;
    private View contentScrollView;
    private GestureLibrary gestureLibrary;
    private UpdateManager2 updateManager;
    /**
     * Holds the latest drawn gesture. The overlay listener writes it before sending message 1001,
     * and GestureHandler reads it on the work looper, so a newer stroke can replace it before the
     * handler runs.
     */
    private Gesture gesture;
    private GestureOverlayView gestureOverlay;
    private GestureHandler gestureHandler;

    /**
     * Rebuilt on each successful badge refresh. Its checked flag is true when the saved newest
     * version is above the installed version code. It stays null if the first refresh throws
     * before assignment.
     */
    private UpdateState updateStatus;
    private TextView userAgreementView;
    private TextView copyrightGuidelinesView;
    private TextView privacyPolicyView;
    private TextView privacyPolicyAbstractView;
    private TextView childrenPrivacyPolicyView;
    private TextView treatyView;
    private ImageView redDotIcon;
    private TextView copyrightView;
    private ProgressDialog progressDialog;

    /**
     * Serves the legal-document views and the filing-number view. Each id picks a fixed title and
     * address, and an id outside this set throws IllegalArgumentException, so any new view wired
     * to this listener needs its own branch.
     */
    private View.OnClickListener linkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String title, url;
            final int id = view.getId();

            if (id == R.id.kg_about_user_agreement) {
                title = "VIPER HiFi用户服务协议";
                url = "https://h5.zaltatro.com/privacy/v-8c0850f0/index.html";
            } else if (id == R.id.kg_about_privacy_policy) {
                title = "VIPER HiFi隐私政策";
                url = "https://h5.zaltatro.com/vo-activity/9e7eebc0-41ca-11ec-aa71-99c763efcfb2/index.html";
                // Opening the privacy policy records the guide as shown and hides the red dot at
                // once, which keeps it consistent with the needsGuide check made in initViews.
                GuideFlagHelper.markGuideShown();
                redDotIcon.setVisibility(View.GONE);
            } else if (id == R.id.kg_about_privacy_policy_abstract) {
                title = "VIPER HiFi隐私政策摘要";
                url = "https://h5.zaltatro.com/privacy/v-47a9abf6/index.html";
            } else if (id == R.id.kg_about_children_privacy_policy) {
                title = "VIPER HiFi儿童隐私政策";
                url = "https://h5.zaltatro.com/privacy/v-eb58cdd0/index.html";
            } else if (id == R.id.kg_about_copyright_guidelines) {
                title = "VIPER HiFi投诉指引";
                url = "https://h5.zaltatro.com/vo-activity/059d7a80-32ec-11ec-8c39-050d6134b1a1/index.html";
            } else if (id == R.id.kg_about_treaty) {
                title = "社区自律公约";
                url = "https://h5.zaltatro.com/privacy/v-d2d8dc89/index.html";
            } else if (id == R.id.about_filing_number_v) {
                url = "https://beian.miit.gov.cn/";
                title = "ICP/IP地址/域名信息备案管理系统";
            } else {
                throw new IllegalArgumentException();
            }

            startViperWebActivity(context, url, title);
        }
    };

    /**
     * Starts the KGFelxoWebActivity to display the given URL and title.
     *
     * @param context The context of the activity.
     * @param url     The URL to display in the WebView.
     * @param title   The title of the WebView.
     */
    public void startViperWebActivity(Context context, String url, String title) {
        // The target activity is named by a class string, so a rename of that class is not caught
        // at compile time. The extras carry the address, the title and a wait-for-first-start flag
        // set to false.
        Bundle bundle = new Bundle();
        bundle.putString("web_url", url);
        bundle.putString("web_title", title);
        bundle.putBoolean("kg_felxo_web_fragment_is_waitfor_fragmentfirststart", false);
        Intent intent = new Intent();
        intent.setClassName(context, "com.zaltatro.android.app.flexowebview.KGFelxoWebActivity");
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hw_about_activity);
        // debugHandler must exist before any gesture can be matched, because GestureHandler posts
        // message 3 to it.
        debugHandler = new DebugHandler(this);

        enableRxLifeDelegate();
        initTitleBar();
        initViews();

        // Gesture matching runs on the looper from getWorkLooper, which keeps the raw
        // gesture-library load off the main thread. onDestroy quits this looper.
        gestureHandler = new GestureHandler(getWorkLooper(), this);
        updateManager = UpdateManager2.getInstance();
        updateManager.addListener(this);
        // This call sets updateStatus from the saved newest version, so the test below sees its
        // result. If the version lookup threw on this first call, updateStatus stays null and no
        // forced check starts.
        refreshUpdateBadge();

        // A forced check starts only when a status exists and its checked flag is false.
        // refreshUpdateBadge sets that flag to false when the saved newest version is not above
        // the installed one.
        if (updateStatus != null && !updateStatus.getChecked()) {
            updateManager.setForceCheck(true);
            updateManager.performUpdate();
        }

        gestureOverlay = findViewById(R.id.about_gesture);
        gestureOverlay.setGestureVisible(false);
        // The overlay is excluded from swipe-back handling, so strokes drawn on it reach the
        // overlay instead of the swipe-back layout.
        getSwipeBackLayout().addIgnoredView(gestureOverlay);
        gestureOverlay.addOnGesturePerformedListener(new GestureOverlayView.OnGesturePerformedListener() {
            @Override
            public void onGesturePerformed(GestureOverlayView overlayView, Gesture performedGesture) {
                ViperAboutActivity.this.gesture = performedGesture;
                // Message 1001 is the only code GestureHandler acts on.
                ViperAboutActivity.this.gestureHandler.sendEmptyMessage(1001);
            }
        });

        contentScrollView.setOnTouchListener(new ScrollTouchListener());
    }

    private void initViews() {
        TextView version = findViewById(R.id.hw_about_version);
        LinearLayout contactUsLayout = findViewById(R.id.hw_about_contact_us_layout);
        LinearLayout termsAndConditionsLayout = findViewById(R.id.hw_about_terms_and_conditions_layout);
        LinearLayout firmwareUpgradeLayout = findViewById(R.id.hw_about_firmware_upgrade_layout);
        LinearLayout checkForUpdateLayout = findViewById(R.id.hw_about_check_for_update_layout);
        findViewById(R.id.hw_about_check_for_upload_log).setOnClickListener(this);
        newAppText = findViewById(R.id.hw_about_new_app_tv);
        contentScrollView = findViewById(R.id.about_content_scrollview);

        // The firmware row and its divider are shown only when the player type is not a phone
        // player.
        if (PlayerTypeHolder.isPhonePlayer()) {
            firmwareUpgradeLayout.setVisibility(View.GONE);
            findViewById(R.id.hw_about_firmware_upgrade_divider).setVisibility(View.GONE);
        } else {
            firmwareUpgradeLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.hw_about_firmware_upgrade_divider).setVisibility(View.VISIBLE);
        }

        // Set the version text.
        version.setText(Html.fromHtml(getString(R.string.about_version_code, DisplayUtils.getVersionName(this))));

        // Set click listeners.
        contactUsLayout.setOnClickListener(this);
        termsAndConditionsLayout.setOnClickListener(this);
        firmwareUpgradeLayout.setOnClickListener(this);
        checkForUpdateLayout.setOnClickListener(this);

        userAgreementView = findViewById(R.id.kg_about_user_agreement);
        privacyPolicyView = findViewById(R.id.kg_about_privacy_policy);
        childrenPrivacyPolicyView = findViewById(R.id.kg_about_children_privacy_policy);
        privacyPolicyAbstractView = findViewById(R.id.kg_about_privacy_policy_abstract);
        copyrightGuidelinesView = findViewById(R.id.kg_about_copyright_guidelines);
        treatyView = findViewById(R.id.kg_about_treaty);
        redDotIcon = findViewById(R.id.comm_red_dot_icon_iv);
        copyrightView = findViewById(R.id.textview_copyright);

        String copyrightText = getString(R.string.copyright_format, getCopyrightYear(DisplayUtils.getBuildTime()));
        copyrightView.setText(copyrightText);

        if (GuideFlagHelper.needsGuide()) {
            redDotIcon.setVisibility(View.VISIBLE);
        } else {
            redDotIcon.setVisibility(View.GONE);
        }

        userAgreementView.setOnClickListener(linkClickListener);
        privacyPolicyView.setOnClickListener(linkClickListener);
        childrenPrivacyPolicyView.setOnClickListener(linkClickListener);
        privacyPolicyAbstractView.setOnClickListener(linkClickListener);
        copyrightGuidelinesView.setOnClickListener(linkClickListener);
        treatyView.setOnClickListener(linkClickListener);
        findViewById(R.id.about_filing_number_v).setOnClickListener(linkClickListener);
    }

    /**
     * This method returns the year of a given timestamp.
     *
     * @param timestamp The time in milliseconds since January 1, 1970.
     * @return The year of the timestamp.
     */
    private int getCopyrightYear(long timestamp) {
        Date date = new Date(timestamp);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy", Locale.getDefault());
        return Integer.parseInt(dateFormat.format(date));
    }

    /**
     * This method initializes the title bar of the activity.
     */
    private void initTitleBar() {
        enableTitleDelegate();
        initDelegates();

        getTitleDelegate().setTitle(R.string.pop_menu_help_update);
        getTitleDelegate().setMenuVisible(false);
    }

    /**
     * This method is called when a new version of the app is detected.
     *
     * @param version The new version of the app.
     */
    @Override
    public void onNewVersion(int version) {
        // Called both by the update manager as a listener and directly from onUpdateResult. The
        // version argument is not used: the badge always re-reads the saved newest version.
        refreshUpdateBadge();
    }

    /**
     * This method refreshes the update badge in the about activity.
     */
    private void refreshUpdateBadge() {
        try {
            int androidNewestVersion = UpdateManager2.getNewestVersion();
            int androidCurrentVersion = InstalledAppListMonitor.getPackageInfo(getPackageManager(), getPackageName(), 0).versionCode;
            updateStatus = new UpdateState();

            // For example, a saved newest version of 120 against an installed 118 shows the
            // new-app label and sets checked to true. An equal or lower saved version hides the
            // label and sets checked to false.
            if (androidNewestVersion > androidCurrentVersion) {
                newAppText.setVisibility(View.VISIBLE);
                updateStatus.setChecked(true);
            } else {
                newAppText.setVisibility(View.GONE);
                updateStatus.setChecked(false);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            // Ignored.
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.hw_about_check_for_update_layout) {
            checkForUpdate();
        } else if (id == R.id.hw_about_contact_us_layout) {
            ActivityNavigator.startActivityWithSwipe(context, ContactUsActivity.class, false);
        } else if (id == R.id.hw_about_check_for_upload_log) {
            uploadLog();
        } else if (id == R.id.hw_about_firmware_upgrade_layout) {
            ActivityNavigator.startActivityWithSwipe(context, FirmwareUpdateActivity.class, false);
        } else if (id == R.id.hw_about_terms_and_conditions_layout) {
            // The terms page address is read from config at click time, not stored with the view.
            String listenHifiStaticVipAgreement = ConfigManager2.getInstance().getString(ListenConfigKeys.listenHifiStaticVipAgreement);
            KugouWebUtils.startWebActivityCanSwipe(this, getString(R.string.hw_about_terms_and_conditions), listenHifiStaticVipAgreement, false);
        }
    }

    private void uploadLog() {
        // The dialog is shown before the work starts, and both the result path and the error path
        // dismiss it.
        showProgressDialog(true, "正在上传日志");

        // The upload runs on the io scheduler and is dropped once the activity reaches DESTROY.
        // The result is handled on the main thread.
        Observable.just((Object) null).observeOn(Schedulers.io()).map(new Func1() {
            @Override
            public Object call(Object o) {
                return doUpload(o);
            }

            public LogUploader.UploadResult doUpload(Object obj) {
                return LogUploader.upload();
            }
        }).compose(bindUntilEvent(LifecycleEvent2.DESTROY)).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                onResult((LogUploader.UploadResult) o);
            }

            public void onResult(LogUploader.UploadResult result) {
                // Success requires a non-null result whose code is 1. Any other code, like a
                // thrown error, shows the retry toast.
                if (result != null && result.code == 1) {
                    ToastUtils.show(ViperAboutActivity.this, "上传成功");
                } else {
                    ToastUtils.show(ViperAboutActivity.this, "上传失败，请重试");
                }
                dismissProgressDialog();
            }
        }, new Action1() {
            @Override
            public void call(Object o) {
                onError((Throwable) o);
            }

            public void onError(Throwable throwable) {
                ToastUtils.show(ViperAboutActivity.this, "上传失败，请重试");
                dismissProgressDialog();
            }
        });
    }

    /**
     * Starts the process of checking for updates.
     */
    private void checkForUpdate() {
        // The statistics event is tracked before the offline test, so taps are counted even when
        // offline.
        BackgroundServiceUtil.trackTask(new EasyTraceTask(getApplicationContext(), EasyTraceIds.aboutCheckUpdate));

        // The offline dialog replaces the check only when both offline conditions hold.
        if (NetworkUtils.isBlockedByOfflineMode(this) && DisplayUtils.isOfflineMode(this)) {
            DisplayUtils.showOfflineDialog(getActivity());
            return;
        }

        if (DebugLog.enabled) {
            DebugLog.log("Setting", "" + System.currentTimeMillis());
        }

        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }

        progressDialog.setMessage(getString(R.string.update_wait_info));

        // The single dialog instance is reused. One that is already visible is dismissed and shown
        // again before its text size is adjusted.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        progressDialog.show();
        setTextSizeRecursive(progressDialog.getWindow().getDecorView());

        // The lock makes the test and set of isChecking atomic with its clearing in
        // onUpdateResult. A tap while a check runs, or one rejected by
        // RateLimiter.isTooFrequent(200), returns here with the dialog still showing.
        synchronized (updateLock) {
            if (isChecking || RateLimiter.isTooFrequent(200)) return;

            isChecking = true;

            // When startUpdateCheck returns true, the dialog stays up until onUpdateResult
            // dismisses it. When it returns false, the dialog is dismissed here.
            if (startUpdateCheck()) return;

            if (progressDialog != null) progressDialog.dismiss();
        }
    }

    /**
     * Starts the update check task.
     *
     * @return True if the update check task was started successfully, false otherwise.
     */
    private boolean startUpdateCheck() {
        ViperAboutActivity activity = this;

        // The callback captures the activity directly and routes the result code and version into
        // onUpdateResult. The return value of canUpdate decides whether the caller keeps the
        // dialog.
        UpdateCheckTask updateCheckTask = new UpdateCheckTask(getActivity(), (result, newVersion) -> {
            activity.onUpdateResult(result, newVersion);
        });

        return updateCheckTask.canUpdate();
    }

    /**
     * Set under updateLock in checkForUpdate and cleared in onUpdateResult. While it is true,
     * further update taps return early.
     */
    private boolean isChecking = false;
    private final Object updateLock = new Object();

    /**
     * This method is called when the update check finishes.
     *
     * @param result     The result of the update check.
     * @param newVersion The new version of the update.
     */
    private void onUpdateResult(int result, int newVersion) {
        // Dismissal and clearing the flag happen under the same lock checkForUpdate uses, so a new
        // tap sees either the old check running or none at all.
        synchronized (updateLock) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            isChecking = false;
        }

        // A negative result stops here without saving. A result of zero or above stores newVersion
        // and then refreshes the badge through onNewVersion.
        if (result < 0) return;

        UpdateManager2.saveNewestVersion(newVersion);
        onNewVersion(newVersion);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (gestureHandler != null) {
            try {
                // Quitting the work looper lets its loop return. Dropping the handler reference
                // and removing the listener means neither the looper nor the UpdateManager2
                // singleton keeps calling into this activity.
                gestureHandler.getLooper().quit();
            } catch (Exception e) {
                e.printStackTrace();
            }
            gestureHandler = null;
        }

        if (updateManager != null) {
            updateManager.removeListener(this);
        }
    }

    /**
     * Runs on the work looper and holds the activity weakly, so pending messages neither keep a
     * destroyed activity alive nor act on one that is finishing.
     */
    private static class GestureHandler extends Handler {
        private final WeakReference<ViperAboutActivity> activityRef;

        public GestureHandler(Looper looper, ViperAboutActivity activity) {
            super(looper);
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);

            ViperAboutActivity activity = null;
            if (activityRef != null) {
                activity = activityRef.get();
            }

            if (activity == null || activity.isFinishing()) {
                return;
            }

            if (message.what == 1001) {
                // The gesture library is reloaded from the raw resource on every message, not
                // cached between gestures.
                activity.gestureLibrary = GestureLibraries.fromRawResource(activity, R.raw.mygestures);

                // If the library fails to load or no gesture was stored, the message is dropped
                // with only a debug log.
                if (!activity.gestureLibrary.load() || activity.gesture == null) {
                    if (DebugLog.enabled) {
                        DebugLog.log("AboutActivity", "Gesture File NOT Loaded or Gesture Failed");
                    }
                    return;
                }

                ArrayList<Prediction> predictions = activity.gestureLibrary.recognize(activity.gesture);
                for (int i = 0; i < predictions.size(); i++) {
                    Prediction prediction = predictions.get(i);
                    // Each prediction named info with a score above 2.0 posts one message 3 to
                    // DebugHandler, so more than one match posts more than one message.
                    if ((prediction.score > 2.0D) && (prediction.name.equals("info"))) {
                        activity.debugHandler.sendEmptyMessage(3);
                    }
                }
            }
        }
    }

    private void openDebugScreen() {
        // The finishing check stops a late message from starting the debug screen over an activity
        // that is closing.
        if (!isFinishing()) {
            startActivity(new Intent(this, DebugActivity.class));
        }
    }

    /**
     * Bound to the main looper, so openDebugScreen starts the activity from the UI thread. It also
     * holds the activity weakly, and 3 is the only message code it handles.
     */
    static class DebugHandler extends Handler {
        private final WeakReference<ViperAboutActivity> activityRef;

        public DebugHandler(ViperAboutActivity activity) {
            super(Looper.getMainLooper());
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ViperAboutActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            if (msg.what == 3) {
                activity.openDebugScreen();
            }
        }
    }

    private DebugHandler debugHandler;

    /**
     * On each move event, the gesture overlay is shown when the content is scrolled to the top and
     * hidden otherwise, so gestures can only be drawn at the top. Returning false leaves the event
     * to the view's own scrolling.
     */
    private class ScrollTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    // Show or hide the gesture overlay depending on the scroll y position.
                    if (view.getScrollY() == 0) {
                        gestureOverlay.setVisibility(View.VISIBLE);
                    } else {
                        if (gestureOverlay.getVisibility() == View.VISIBLE) {
                            gestureOverlay.setVisibility(View.GONE);
                        }
                    }
                    break;

                default:
                    break;
            }

            return false;
        }
    }
}
