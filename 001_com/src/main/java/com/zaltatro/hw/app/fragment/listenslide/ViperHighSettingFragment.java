/*
 * Provides a settings screen for playback, lyric display, network and privacy options, built as a
 * swipe-back activity that handles its own row clicks and switch toggles. onCreate inflates the
 * layout and sets up the title bar. initViews then loads each switch from AudioSettingsPreferences
 * before attaching listeners, and a local broadcast receiver is registered so the screen follows
 * changes made elsewhere. Row clicks open other screens or system settings and record trace tasks,
 * while switch changes write back to AudioSettingsPreferences, show toasts and notify services.
 * Desktop lyrics depend on the float-window permission and share one apply path between user
 * toggles and incoming broadcasts.
 */
package com.zaltatro.hw.app.fragment.listenslide;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zaltatro.android.app.slide.event.ListenSlideEvent;
import com.zaltatro.android.app.swipeback.KGSwipeBackActivity;
import com.zaltatro.android.app.widget.KGDeskLyricLockBtn;
import com.zaltatro.android.desktoplyric.FloatWindowPermissionHelper;
import com.zaltatro.android.setting.activity.ClearCachedFileActivity;
import com.zaltatro.android.setting.activity.PrivacySettingActivity;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.filemanager.service.util.DownloadFacade;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.hw.app.ui.view.switchbutton.SwitchButton;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

/**
 * Acts as the click listener for every row and the lock button, and as the checked-change listener
 * for every switch, telling them apart by view id.
 */
public class ViperHighSettingFragment extends KGSwipeBackActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Clickable rows, each bound to onClick in initViews.
     */
    private View appStartDefaultView;
    private View notificationView;
    private View privacySettingView;
    private View songDownloadPathView;
    private View clearCacheView;
    private View aboutView;
    private View aboutPersonalView;
    private View aboutPersonalNoticeView;
    private View aboutShareView;

    /**
     * Each switch mirrors an AudioSettingsPreferences value read in initViews, and its changes
     * arrive in onCheckedChanged.
     */
    private SwitchButton allowContinuePlaySwitch;
    private SwitchButton allowFloat32Switch;
    private SwitchButton onlyWifiNetworkSwitch;
    private SwitchButton lockscreenLyricSwitch;
    private SwitchButton desktopLyricSwitch;
    private SwitchButton carLyricSwitch;
    private TextView notificationStatusText;
    private TextView songUploadPathText;
    /**
     * Created and registered in onCreate, unregistered in onDestroy.
     */
    private BroadcastReceiver settingReceiver;
    /**
     * Last desktop lyric state set by the permission callbacks or by applyDesktopLyricState;
     * onDenied reads it back to reset the switch.
     */
    private boolean desktopLyricOn = false;
    /**
     * Built once by initAllowContinuePlayDialog and shown each time the continue-play switch is
     * turned on.
     */
    private MessageDialog allowContinuePlayDialog;
    private KGDeskLyricLockBtn desktopLyricLockBtn;
    /**
     * True only while the receiver pushes a new offline-mode value into the only-Wi-Fi switch;
     * onCheckedChanged reads it to skip the close toast.
     */
    private boolean netModeChanged = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       // The layout must be set before initViews, which looks up every view by id.
       setContentView(R.layout.viper_high_setting_fragment);
        // The title delegate is enabled and the delegates are initialized before getTitleDelegate
        // is used below.
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setTitle("设置");
        getTitleDelegate().setMenuVisible(false);
        getTitleDelegate().setSearchVisible(false);
        initViews();
        // Registered after initViews because the receiver writes to the path text, the switches
        // and the lock button.
        registerSettingReceiver();
    }

    /**
     * Each switch gets its stored value before its listener is attached, so these initial
     * setChecked calls do not run onCheckedChanged and its saves, toasts and traces.
     */
    private void initViews() {
        notificationView = findViewById(R.id.notification_view);
        notificationView.setOnClickListener(this);
        appStartDefaultView = findViewById(R.id.app_start_default_view);
        appStartDefaultView.setOnClickListener(this);
        privacySettingView = findViewById(R.id.privacy_setting_view);
        privacySettingView.setOnClickListener(this);
        songDownloadPathView = findViewById(R.id.song_download_path_view);
        songDownloadPathView.setOnClickListener(this);
        clearCacheView = findViewById(R.id.clear_cache_view);
        clearCacheView.setOnClickListener(this);
        aboutView = findViewById(R.id.about_view);
        aboutView.setOnClickListener(this);
        aboutPersonalView = findViewById(R.id.about_personal_view);
        aboutPersonalView.setOnClickListener(this);
        aboutPersonalNoticeView = findViewById(R.id.about_personal_notice_view);
        aboutPersonalNoticeView.setOnClickListener(this);
        aboutShareView = findViewById(R.id.about_share_view);
        aboutShareView.setOnClickListener(this);

        onlyWifiNetworkSwitch = (SwitchButton)findViewById(R.id.only_wifi_network_switch);
        onlyWifiNetworkSwitch.setChecked(AudioSettingsPreferences.getInstance().isOfflineMode());
        onlyWifiNetworkSwitch.setOnCheckedChangeListener(this);
        desktopLyricLockBtn= (KGDeskLyricLockBtn) findViewById(R.id.desktop_lyric_lock_btn);
        desktopLyricLockBtn.setOnClickListener(this);
        // The button reads its own stored lock state, and is shown only while
        // isDesktopLyricEnabled holds; 0 is the value of View.VISIBLE.
        desktopLyricLockBtn.updateLockState();
            desktopLyricLockBtn.setVisibility(this.isDesktopLyricEnabled() ? 0 : View.GONE);
        desktopLyricSwitch = (SwitchButton)findViewById(R.id.desktop_lyric_switch);
        // Uses isDesktopLyricEnabled rather than the raw preference, so a stored on value without
        // overlay permission shows the switch as off.
        desktopLyricSwitch.setChecked(isDesktopLyricEnabled());
        desktopLyricSwitch.setOnCheckedChangeListener(this);
        lockscreenLyricSwitch = (SwitchButton)findViewById(R.id.lockscreen_lyric_switch);
        lockscreenLyricSwitch.setChecked(AudioSettingsPreferences.getInstance().isLockScreen());
        lockscreenLyricSwitch.setOnCheckedChangeListener(this);
        carLyricSwitch = (SwitchButton) findViewById(R.id.car_lyric_switch);
        DebugLog.log("蓝牙歌词==="+AudioSettingsPreferences.getInstance().isCarLyric());
        carLyricSwitch.setChecked(AudioSettingsPreferences.getInstance().isCarLyric());
        carLyricSwitch.setOnCheckedChangeListener(this);

        allowContinuePlaySwitch = (SwitchButton)findViewById(R.id.allow_continue_play_switch);
        allowContinuePlaySwitch.setChecked(AudioSettingsPreferences.getInstance().isContinuePlayWhenInterrupt());
        allowContinuePlaySwitch.setOnCheckedChangeListener(this);
        allowFloat32Switch = (SwitchButton)findViewById(R.id.allow_float_32_switch);
        allowFloat32Switch.setChecked(AudioSettingsPreferences.getInstance().isAllowFloat32Play());
        allowFloat32Switch.setOnCheckedChangeListener(this);
        notificationStatusText = (TextView)findViewById(R.id.notification_status_text);
        songUploadPathText = (TextView)findViewById(R.id.song_upload_path_text);
        // The dialog is prepared here so onCheckedChanged only has to show it.
        initAllowContinuePlayDialog();
    }


    /**
     * Needs both the stored desktop lyric flag and overlay permission: with the preference true
     * but the permission revoked, this returns false, the switch starts off and the lock button
     * stays hidden.
     */
    private boolean isDesktopLyricEnabled()
    {
        return AudioSettingsPreferences.getInstance().isDesktopLyr() && DisplayUtils.canDrawOverlays(this.context);
    }

    /**
     * The null check makes repeat calls keep the first dialog and its listeners.
     */
    private void initAllowContinuePlayDialog() {
        if (allowContinuePlayDialog == null) {
            allowContinuePlayDialog = new MessageDialog(this);
            allowContinuePlayDialog.setTitle(R.string.hw_allow_continue_play_dialog_title);
            allowContinuePlayDialog.setMessageRes(R.string.hw_allow_continue_play_dialog_content);
            // A touch outside cannot dismiss it, so the buttons or a cancel are the only ways out.
            allowContinuePlayDialog.setCanceledOnTouchOutside(false);
            allowContinuePlayDialog.getPositiveButton().setText(R.string.hw_allow_continue_play_dialog_confirm);
            allowContinuePlayDialog.getNegativeButton().setText(R.string.hw_allow_continue_play_dialog_cancel);
            allowContinuePlayDialog.setClickListener(new DialogClickListener() {
                @Override
                public void onPositiveClick() {
                    // Only confirming stores continue-play as on; the switch is already checked,
                    // because turning it on is what opened the dialog.
                    AudioSettingsPreferences.getInstance().setContinuePlayWhenInterrupt(true);
                    allowContinuePlayDialog.dismiss();
                }

                @Override
                public void onNegativeClick() {
                    // If the preference is still off, the switch is turned back off so it matches
                    // the stored value.
                    if (!AudioSettingsPreferences.getInstance().isContinuePlayWhenInterrupt() && allowContinuePlayDialog != null) {
                        allowContinuePlaySwitch.setChecked(false);
                    }
                }

                @Override
                public void onOptionClick(DialogOption dialogOption) {

                }
            });
            allowContinuePlayDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // A cancel, such as the back key, undoes the switch the same way as the
                    // negative button.
                    if (!AudioSettingsPreferences.getInstance().isContinuePlayWhenInterrupt() && allowContinuePlaySwitch != null) {
                        allowContinuePlaySwitch.setChecked(false);
                    }
                }
            });
        }
    }

    private void updateNotificationStatus() {
        // Runs from onResume, so the text reflects any change made in the system notification
        // settings opened from this screen.
        if (DisplayUtils.isNotificationEnabled(getApplicationContext())) {
            notificationStatusText.setText("已开启");
        } else {
            notificationStatusText.setText("未开启  ");
        }
    }

    /**
     * Listens for network-mode, download-folder, desktop-lyric and lyric-lock actions, all handled
     * in SettingReceiver.onReceive.
     */
    private void registerSettingReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.viper.action.net_mode_changed");
        filter.addAction("com.zaltatro.viper.setting_downloaded_changed");
        filter.addAction("com_zaltatro_android_close_desktop_lyric_without_toast");
        filter.addAction("com_zaltatro_android_switch_lyric_status");
        filter.addAction("com.zaltatro.android.music.minilyricchanged");
        filter.addAction("com.zaltatro.viper.minilyric.islock");
        settingReceiver = new SettingReceiver(this);
        BroadcastUtils.registerLocal(settingReceiver, filter);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateNotificationStatus();
        // The folder text is reloaded on every resume, in addition to the updates pushed by the
        // receiver.
        songUploadPathText.setText(AudioSettingsPreferences.getInstance().getDefaultDownloadFolder());
    }



    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the receiver stops touching this screen's
        // views once it is destroyed.
        unregisterSettingReceiver();
    }

    private void unregisterSettingReceiver() {
        BroadcastUtils.unregisterReceiver(settingReceiver);
    }

    @Override
    public void onClick(View view) {
        // Most rows record a trace task and then start an activity with canSwipe set to false.
        switch (view.getId()) {
            // The three privacy rows open web pages through startViperWebActivity, each with a
            // fixed URL and title.
            case R.id.about_personal_notice_view:
                startViperWebActivity(this.context,"https://h5.musicapp.example/privacy/v-4863958b/index.html","VIPER HiFi APP应用权限说明");
                break;
            case R.id.about_personal_view:
                startViperWebActivity(this.context,"https://h5.musicapp.example/privacy/v-2a294d0d/index.html","VIPER HiFi APP收集个人信息清单");
                break;
            case R.id.about_share_view:
                startViperWebActivity(this.context,"https://h5.musicapp.example/privacy/v-10b0a5b7/index.html","第三方信息共享清单");
                break;
            case R.id.about_view:
                BackgroundServiceUtil.trackTask(new EasyTraceTask(getActivityContext(), EasyTraceIds.ABOUT_CLICK));
                Intent intent = new Intent(getActivityContext(), ViperAboutActivity.class);
                intent.putExtra("canSwipe",false);
                startActivity(intent);
                break;
            case R.id.app_start_default_view:
                BackgroundServiceUtil.trackTask(new EasyTraceTask(getActivityContext(), EasyTraceEvent.EVENT_20136));
                Intent startPageIntent = new Intent(getActivityContext(), AppStartDefalutFragment.class);
                startPageIntent.putExtra("canSwipe",false);
                startActivity(startPageIntent);
                break;
            case R.id.clear_cache_view:
                BackgroundServiceUtil.trackTask(new EasyTraceTask(getActivityContext(), EasyTraceEvent.EVENT_20138));
                Intent intentClearCache = new Intent(getActivityContext(), ClearCachedFileActivity.class);
                intentClearCache.putExtra("canSwipe",false);
                startActivity(intentClearCache);
                break;
            case R.id.privacy_setting_view:
                // Unlike most other rows, no trace task is recorded; ENTER_TYPE passes "setting"
                // as the entry point.
                Intent intentprivacy = new Intent(getActivityContext(), PrivacySettingActivity.class);
                intentprivacy.putExtra("canSwipe",false);
                intentprivacy.putExtra("ENTER_TYPE", "setting");
                startActivity(intentprivacy);
                break;
            case R.id.song_download_path_view:
                // Only the trace task is recorded, and no screen is opened.
                BackgroundServiceUtil.trackTask(new EasyTraceTask(getActivityContext(), EasyTraceEvent.EVENT_20139));
                break;
            case R.id.desktop_lyric_lock_btn:
                // The new state is the inverse of the button's current one. It is stored, applied
                // to the button and passed to the playback service, with a toast and trace
                // matching it; for example, an unlocked button becomes locked and shows the lock
                // toast.
                boolean isLock = !desktopLyricLockBtn.isLocked();
                AudioSettingsPreferences.getInstance().setDesktopLyricLock(isLock);
                desktopLyricLockBtn.setLocked(isLock);
                if (isLock) {
                    BackgroundServiceUtil.trackTask(new EasyTraceTask(getActivityContext(), EasyTraceIds.DESKTOP_LYRIC_LOCK));
                    ToastUtils.showSuccess(KGCommonApplication.getContext(), "桌面歌词已锁定，可下拉通知栏解锁");
                } else {
                    BackgroundServiceUtil.trackTask(new EasyTraceTask(getActivityContext(), EasyTraceIds.DESKTOP_LYRIC_UNLOCK));
                    ToastUtils.showSuccess(KGCommonApplication.getContext(), "桌面歌词已解锁");
                }
                PlaybackServiceUtil.setDeskLyricLocked(isLock);
                break;
            case R.id.notification_view:
                BackgroundServiceUtil.trackTask(new EasyTraceTask(getActivityContext(), EasyTraceEvent.EVENT_20141));
                // Any exception from building or starting the settings intent is logged and shown
                // as an error toast instead of ending the activity.
                try {
                    openNotificationSettings();
                } catch (Exception e) {
                    DebugLog.logException(e);
                    ToastUtils.showError(getActivityContext(), "抱歉！该系统版本不支持直接跳转到接收新消息通知页面");
                }
                break;
            default:
                break;
        }


    }

    /**
     * Starts the web activity by class-name string, passing the URL, the title and a false
     * wait-for-first-start flag in one extras bundle. The given context starts it.
     */
    public void startViperWebActivity(Context context, String url, String title) {
        Bundle bundle = new Bundle();
        bundle.putString("web_url",url);
        bundle.putString("web_title",title);
        bundle.putBoolean("kg_felxo_web_fragment_is_waitfor_fragmentfirststart", false);

        Intent intent = new Intent();
        intent.setClassName(context, "com.zaltatro.android.app.flexowebview.KGFelxoWebActivity");
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Picks the intent by API level: 26 and up pass the package in the platform extra, 21 to 25
     * pass app_package and app_uid, 19 opens the app details page with a package URI, and lower
     * levels build the same URI with fromParts. On API 24, for example, the second branch runs.
     * Exceptions reach the catch in onClick.
     */
    private void openNotificationSettings() {
        Intent intent = new Intent();


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //这种方案适用于 API 26, 即8.0（含8.0）以上可以用
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, getActivityContext().getPackageName());
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //这种方案适用于 API21——25，即 5.0——7.1 之间的版本可以使用
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra("app_package", getActivityContext().getPackageName());
            intent.putExtra("app_uid", getActivityContext().getApplicationInfo().uid);
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            //这种方案适用于 API 19, 即4.4
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse("package:" + getActivityContext().getPackageName()));
        } else {
            //4.4以下没有从app跳转到应用通知设置页面的Action，可考虑跳转到应用详情页面
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", getActivityContext().getPackageName(), null));
        }

        // FLAG_ACTIVITY_NEW_TASK starts the system settings page in a task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private Context getActivityContext() {
        // Returns the inherited context field, which is used for intents, dialogs and toasts.
        return context;
    }

    private void updateOnlyWifiSwitch() {
        // Sets the switch from the stored offline mode; the receiver calls this with
        // netModeChanged raised.
        if (AudioSettingsPreferences.getInstance().isOfflineMode()) {
            onlyWifiNetworkSwitch.setChecked(true);
        } else {
            onlyWifiNetworkSwitch.setChecked(false);
        }
    }

    /**
     * Holds the activity through a WeakReference and applies each matched action to the screen's
     * preferences and views.
     */
    private class SettingReceiver extends BroadcastReceiver {
        private final WeakReference<ViperHighSettingFragment> fragmentRef;

        public SettingReceiver(ViperHighSettingFragment activity) {
            fragmentRef = new WeakReference<ViperHighSettingFragment>(activity);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            ViperHighSettingFragment fragment = fragmentRef.get();
            // Returns without doing anything once the referenced activity has been collected.
            if (fragment == null)
                return;
            String action = intent.getAction();
            if ("com.zaltatro.viper.setting_downloaded_changed".endsWith(action)) {
                String downloadedFolder = intent.getStringExtra("downloaded_folder");
                // A missing or empty folder extra is ignored; otherwise the folder is stored and
                // shown.
                if (!TextUtils.isEmpty(downloadedFolder)) {
                    AudioSettingsPreferences.getInstance().setDownloadedFolder(downloadedFolder);
                    songUploadPathText.setText(downloadedFolder);
                }
            } else if ("com_zaltatro_android_switch_lyric_status".equals(action)||"com.zaltatro.android.music.minilyricchanged".equals(action)) {
                // Re-applies the stored desktop lyric value with collectEvent false, so no trace
                // or status-bar broadcast is sent. The toast shows unless the sender passes
                // needShowToast as false.
                boolean needShowToast = intent.getBooleanExtra("needShowToast", true);
                toggleDesktopLyric(AudioSettingsPreferences.getInstance().isDesktopLyr(), false, needShowToast);

            } else if ("com_zaltatro_android_close_desktop_lyric_without_toast".equals(action)) {
                // The float-window permission error toast is skipped when isFromDialogClose is
                // true; desktop lyrics are then turned off with no further toast.
                if (!intent.getBooleanExtra("isFromDialogClose", false)) {
                    ToastUtils.showError(getActivity(), "获取悬浮窗权限失败，请重新开启桌面歌词");
                }
                toggleDesktopLyric(false, false, false);
            } else if ("com.zaltatro.viper.minilyric.islock".equals(action)) {
                    // Refreshes the lock button from its stored state.
                    if(desktopLyricLockBtn != null)
                        desktopLyricLockBtn.updateLockState();
            } else if ("com.zaltatro.viper.action.net_mode_changed".equals(action)) {
                // Marks a switch-off caused by this update as system-driven, so onCheckedChanged
                // suppresses its "close only Wi-Fi" toast.
                netModeChanged = true;
                updateOnlyWifiSwitch();
                netModeChanged = false;
            }
        }
    }

    /**
     * Turning on asks for the float-window permission every time and finishes asynchronously. The
     * state is applied only in onGranted. A denial turns the switch back off and leaves the
     * preference unchanged. Turning off is applied at once.
     */
    private void toggleDesktopLyric(boolean isOpen, boolean collectEvent, boolean needShowToast) {

        if (DebugLog.isDebug) {
            DebugLog.log("devSet", "deskTop state: " + isOpen);
        }
        if (isOpen) {
            //开启歌词需判断悬浮窗权限,每次开启都需判断
            FloatWindowPermissionHelper.checkPermission(this.getActivity(), 0, new FloatWindowPermissionHelper.SimplePermissionCallback() {
                @Override
                public void onGranted() {
                    // The flag is set before the shared apply step, which writes the same value
                    // again.
                    desktopLyricOn = true;
                    applyDesktopLyricState(isOpen, collectEvent, needShowToast);

                }

                @Override
                public void onDenied() {
                    // Only the flag and the switch change here: no event is posted, and no toast
                    // or trace is shown.
                    desktopLyricOn = false;
                    desktopLyricSwitch.setChecked(desktopLyricOn);
                }
            });
            return;
        } else {
            applyDesktopLyricState(isOpen, collectEvent, needShowToast);
        }
    }

    /**
     * Shared by user toggles and broadcasts. It records the state, posts a ListenSlideEvent on the
     * default EventBus, stores the preference, then syncs the switch and the lock button.
     */
    private void applyDesktopLyricState(boolean isOpen, boolean collectEvent, boolean needShowToast) {
        desktopLyricOn = isOpen;
        EventBus.getDefault().post(new ListenSlideEvent(3, isOpen));
        AudioSettingsPreferences.getInstance().setDesktopLyr(isOpen);
        desktopLyricSwitch.setChecked(isOpen);
        desktopLyricLockBtn.updateLockState();
        // Visibility is computed after the preference write, so it follows the new value combined
        // with the overlay permission.
        desktopLyricLockBtn.setVisibility(this.isDesktopLyricEnabled() ? View.VISIBLE : View.GONE);
        // With a toast requested, opening picks the text by whether playback is running, and
        // closing uses the close text.
        if (needShowToast) {
            if (isOpen) {
                if (PlaybackServiceUtil.isPlaying()) {
                    showToast(R.string.kg_slide_menu_toast_open_desktop_lrc, false);
                } else {
                    showToast(R.string.kg_slide_menu_toast_open_desktop_lrc_no_playing, false);
                }
            } else {
                ToastUtils.showToast(getActivityContext(), R.string.kg_slide_menu_toast_close_desktop_lrc);
            }
        }
        // collectEvent is true only for user toggles from onCheckedChanged, so only those record a
        // trace and send the status-bar lyric broadcast.
        if (collectEvent) {
            if (isOpen) {
                BackgroundServiceUtil.trackTask(new EasyTraceTask(getApplicationContext(), EasyTraceIds.DESKTOP_LYRIC_OPEN));
            } else {
                BackgroundServiceUtil.trackTask(new EasyTraceTask(getApplicationContext(), EasyTraceIds.DESKTOP_LYRIC_CLOSE));
            }
            BroadcastUtils.send(new Intent("com_zaltatro_android_switch_statusbar_lyric_status"));
        }
    }

    private void showToast(int resId, boolean isPressGuide) {
        // Shows a toast from the string resource on the activity context.
        ToastUtils.showToast(getActivityContext(), resId);
    }

    private void uncheckCarLyricSwitch() {
        // The listener is detached while unchecking, so setChecked(false) cannot run
        // onCheckedChanged again and reopen the disclaimer. The stored value is then set to false.
        carLyricSwitch.setOnCheckedChangeListener(null);
        carLyricSwitch.setChecked(false);
        carLyricSwitch.setOnCheckedChangeListener(this);
        AudioSettingsPreferences.getInstance().setCarLyric(false);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each case stores the new value and may also show a dialog, toast or trace, or send a
        // broadcast.
        switch(buttonView.getId()) {
            case R.id.allow_float_32_switch:
                AudioSettingsPreferences.getInstance().setAllowFloat32Play(isChecked);
                break;

            case R.id.car_lyric_switch:
                // Branches on the stored value, not isChecked. When stored off, a disclaimer
                // dialog opens: confirming checks the switch and stores true, while the negative
                // button or a cancel unchecks through uncheckCarLyricSwitch. When stored on, the
                // switch and the preference are set to false at once.
                final boolean car=AudioSettingsPreferences.getInstance().isCarLyric();
                if(!car){//打开的时候有个弹窗
                    MessageDialog carLyricDialog = new MessageDialog(getActivityContext());
                    carLyricDialog.setTitle("免责声明");
                    carLyricDialog.setMessage("开启本设置显示歌词，为了你的行车安全，请谨慎操作专心驾驶。");
                    carLyricDialog.setCanceledOnTouchOutside(false);
                    carLyricDialog.setPositiveText("确认开启");
                    carLyricDialog.setNegativeText("取消");
                    carLyricDialog.setClickListener(new DialogClickListener() {
                        @Override
                        public void onPositiveClick() {
                            buttonView.setChecked(!car);
                            AudioSettingsPreferences.getInstance().setCarLyric(!car);
                        }

                        @Override
                        public void onNegativeClick() {
                            uncheckCarLyricSwitch();
                        }

                        @Override
                        public void onOptionClick(DialogOption dialogOption) {
                        }
                    });
                    carLyricDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            uncheckCarLyricSwitch();
                        }
                    });
                    carLyricDialog.show();
                }else{
                    buttonView.setChecked(!car);
                    AudioSettingsPreferences.getInstance().setCarLyric(!car);
                }
                break;

            case R.id.allow_continue_play_switch:
                // Turning on only opens the confirmation dialog, and the preference becomes true
                // in its positive handler. Turning off stores false at once.
                if (isChecked) {
                    if (allowContinuePlayDialog != null) {
                        allowContinuePlayDialog.show();
                    }
                } else {
                    AudioSettingsPreferences.getInstance().setContinuePlayWhenInterrupt(false);
                }
                break;
            case R.id.desktop_lyric_switch:
                // User toggles record traces and show toasts, and turning on waits for the
                // permission check.
                toggleDesktopLyric(isChecked, true, true);
                break;
            case R.id.lockscreen_lyric_switch:
                // Stores the value, broadcasts the lock-screen key action and mirrors the value in
                // the selected state, then shows a toast and records a trace for on or off.
                buttonView.setChecked(isChecked);
                AudioSettingsPreferences.getInstance().setLockScreen(isChecked);
                BroadcastUtils.send(new Intent("com.zaltatro.viper.action.lockscreenkey"));
                buttonView.setSelected(isChecked);
                if (isChecked) {
                    ToastUtils.showToast(getActivity(), R.string.kg_slide_menu_toast_open_lockscreen_lrc);
                } else {
                    ToastUtils.showToast(getActivity(), R.string.kg_slide_menu_toast_close_lockscreen_lrc);
                }
                if(isChecked) {
                    BackgroundServiceUtil.trackTask(new EasyTraceTask(getApplicationContext(), EasyTraceIds.LOCKSCREEN_LYRIC_OPEN));
                }else{
                    BackgroundServiceUtil.trackTask(new EasyTraceTask(getApplicationContext(), EasyTraceIds.LOCKSCREEN_LYRIC_CLOSE));
                }
                break;

            case R.id.only_wifi_network_switch:
                // The mode is stored first. Network services are then released, and download access
                // is recomputed from that refreshed state.
                AudioSettingsPreferences.getInstance().setOfflineMode(isChecked);
                NetworkUtils.releaseServices();
                DownloadFacade.setNetworkEnabled(NetworkUtils.isConnected(getActivity()));
                // The close toast is skipped when the receiver drove the change, and the flag is
                // cleared here as well.
                if (isChecked) {
                    ToastUtils.showToast(getActivity(), R.string.kg_slide_menu_toast_open_only_wifi);
                } else {
                    if (!netModeChanged) {
                        ToastUtils.showToast(getActivity(), R.string.kg_slide_menu_toast_close_only_wifi);
                    }
                    netModeChanged = false;
                }
                if(isChecked){
                    BackgroundServiceUtil.trackTask(new EasyTraceTask(getApplicationContext(), EasyTraceIds.ONLY_WIFI_OPEN));
                }else {
                    BackgroundServiceUtil.trackTask(new EasyTraceTask(getApplicationContext(), EasyTraceIds.ONLY_WIFI_CLOSE));
                }
             break;
            default:
                break;
        }
    }
}
