/*
 * Builds and runs the settings screen: it loads preference entries from XML, binds click listeners
 * and change listeners to them, and keeps their summaries in step with the stored audio settings.
 * Changes flow in through onSharedPreferenceChanged, which mirrors selected keys into
 * PreferenceRegistry and forwards every change to the SettingHelper, and through
 * onPreferenceClick, which opens sub-screens, dialogs or background jobs. Slow work such as
 * measuring cache folders, fetching VIP status and clearing chat records runs off the main thread,
 * through WorkHandler or TaskExecutor. Results come back through mainHandler as "what" codes
 * shared with the worker side. Registrations made in onCreate (broadcast receiver, event bus,
 * shared-preference listener) are undone in onDestroy.
 */
package com.zaltatro.android.setting.activity;

import com.zaltatro.framework.events.EventBusKeys;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.zaltatro.android.app.ActivityNavigator;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.about.AboutFragment;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.android.app.dialog.custom.CommonDialog;
import com.zaltatro.android.app.dialog.confirmdialog.DesktopLyrConfirmDialog;
import com.zaltatro.android.app.dialog.confirmdialog.HeadsetPrefDialog;
import com.zaltatro.android.app.dialog.confirmdialog.UpdateConfirmDialog;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.app.userfeedback.FeedBackFragment;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.setting.SettingsManager;
import com.zaltatro.android.setting.bootsound.activity.BootSoundsSettingActivity;
import com.zaltatro.android.setting.bootsound.event.BootSoundSetEvent;
import com.zaltatro.android.setting.event.ChatRecordEvent;
import com.zaltatro.android.setting.message.MessageSettingCallback;
import com.zaltatro.android.setting.message.MessageSettingDialog;
import com.zaltatro.android.update.UpdateManager;
import com.zaltatro.common.userCenter.UserCenterManager;
import com.zaltatro.android.userCenter.invite.contact.InviteContactFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.business.unicom.UnicomSettings;
import com.zaltatro.common.business.chinanet.TrafficStatsReport;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.msgcenter.core.MsgLocalStore;
import com.zaltatro.common.msgcenter.event.MsgRefreshEvent;
import com.zaltatro.common.msgcenter.store.MsgDao;
import com.zaltatro.common.msgcenter.store.MsgSettingManager;
import com.zaltatro.common.preferences.provider.PreferenceRegistry;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.settings.autodownload.AutoDownloadUtil;
import com.zaltatro.common.statistics.StatisticsDispatcher;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.utils.FileHelper2;
import com.zaltatro.common.utils.CacheManager;
import com.zaltatro.framework.common.utils.CacheUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.setting.SettingHelper;
import com.zaltatro.framework.setting.preference.KGCheckBoxPreference;
import com.zaltatro.framework.setting.preference.KGListPreference;
import com.zaltatro.framework.setting.preference.KGPreference;
import com.zaltatro.framework.setting.preference.Preference;
import com.zaltatro.framework.setting.preference.PreferenceCategory;
import com.zaltatro.framework.setting.preference.PreferenceFragment;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.useraccount.requests.VipStatusFetcher;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.io.File;

/**
 * 设置界面
 */
public class SettingFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener {
    /**
     * These message codes are private final ints with constant initializers, so Java treats them
     * as compile-time constants and they can serve as case labels in both handlers' switch
     * statements; workHandler and mainHandler share the same numbering.
     */
    private final int clearDoneMsg = 1;
    private final int clearFailedMsg = 13;
    private final int cacheSizeMsg = 2;
    private final int cacheSizeShowMsg = 3;
    private final int vipToastMsg = 4;
    private final int vipResultMsg = 5;
    private final int netErrorMsg = 7;
    private final int noUpdateMsg = 8;
    private final int updateDialogMsg = 9;
    private final int unusedMsg = 12;
    private KGPreference aboutPref;
    private KGListPreference swingAccuracyPref;
    private KGCheckBoxPreference allowHeadsetPref;
    private KGListPreference downloadTypePref;
    private KGListPreference netPlayTypePref;
    private KGPreference clearCachePref;
    private Toast toast;
    private ProgressDialog progressDialog;
    private boolean lyricTipsPending = false;
    private WorkHandler workHandler;
    private Preference downloadedFolderPref;
    private KGPreference autoHelloPref;
    private KGPreference qualityPref;
    /**
     * Total cache size in bytes. WorkHandler writes it on the worker looper's thread and
     * mainHandler reads it when formatting the clear-cache summary.
     */
    private long cacheSize = 0;
    private static final KGPreference updatePref = null;

    /**
     * Set inside updateLock when a click is allowed to start an update check. The net-error,
     * no-update and update-dialog cases in mainHandler clear it again.
     */
    private boolean updateChecking = false;
    private Object updateLock = new Object();
    /**
     * Time of the last accepted update check, in milliseconds. A new click must come more than 600
     * ms after it to be accepted.
     */
    private long lastCheckTime = 0L;
    private SettingHelper prefHelper;
    private KGCheckBoxPreference autoHelloSwitchPref;
    private KGCheckBoxPreference autoRotateIconPref;

    private static final String updateContent = null;
    private static final String updateTitle = null;
    private AutoDownloadUtil autoDownloadUtil;
    private KGCheckBoxPreference autoDownloadSongPref;

    private MessageSettingDialog messageDialog;

    /**
     * An empty anonymous implementation; it overrides none of the callback's methods.
     */
    private MessageSettingCallback settingCallback = new MessageSettingCallback() {};

    private UserCenterManager userCenterManager = null;

    /**
     * Creates the helper on first use and reuses it afterwards. onDestroy calls release only when
     * this method has actually created it.
     */
    public AutoDownloadUtil getAutoDownloadUtil() {
        if (autoDownloadUtil == null) {
            autoDownloadUtil = new AutoDownloadUtil(getActivity());
            // Keeps the stored auto-download flag and the visible switch of autoDownloadSongPref
            // in agreement whenever the helper's dialog changes the setting.
            autoDownloadUtil.setOnChangeListener(new AutoDownloadUtil.OnChangeListener() {
                @Override
                public void onAutoDownloadChanged(boolean open) {
                    AudioSettingsPreferences.getInstance().setAutoDownloadSong(open);
                    autoDownloadSongPref.setCommentSwitchChecked(open);
                }
            });
        }
        return autoDownloadUtil;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_activity);
        addPreferencesFromResource(R.xml.preferences);
        registerEventBus();
        // The worker handler runs on the looper returned by getWorkLooper, so cache scans and VIP
        // requests posted to it do not block the UI thread.
        workHandler = new WorkHandler(getWorkLooper());

        prefHelper = new SettingHelper(this);
        // Registers on the default SharedPreferences. This matches the unregister call in
        // onDestroy; without that call the listener would keep this fragment reachable after it is
        // destroyed.
        android.preference.PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
        unicomPref = (KGPreference) findPreference(getString(R.string.st_unicom_key));
        if (unicomPref != null) {
            unicomPref.setOnPreferenceClickListener(this);
            if (UnicomSettings.getInstance().getSubStatus() == 1) {
                unicomPref.setSummary("");
            } else {
                unicomPref.setSummary("");
            }
            // Shows the "new" icon until the entry has been clicked once; onPreferenceClick sets
            // the clicked flag for this key.
            if (!UnicomSettings.getInstance().isEntryClicked()) {
                unicomPref.setIconResId(R.drawable.icon_new);
            }
        }
        autoDownloadSongPref = (KGCheckBoxPreference) findPreference("AUTO_DOWNLOAD_SONG");
        autoDownloadSongPref.setOnPreferenceClickListener(this);
        autoDownloadSongPref.setActionListener(new KGCheckBoxPreference.OnActionClickListener() {
            @Override
            public void onActionClick() {
                getAutoDownloadUtil().showDialog();
            }
        });

        swingAccuracyPref = (KGListPreference) findPreference("SWING_ACCURACY");
        // The list preference stores its value as a string, so the numeric swing accuracy is
        // turned into a string by concatenating it with an empty string.
        if (swingAccuracyPref != null)
            swingAccuracyPref.setValue("" + AudioSettingsPreferences.getInstance().getSwingAccuracy());
        allowHeadsetPref = (KGCheckBoxPreference) findPreference("ALLOW_HEADSET");
        allowHeadsetPref.setOnPreferenceClickListener(this);
        allowHeadsetPref.setNextText("");
        allowHeadsetPref.showNextText();
        // Tapping the extra text beside the headset checkbox opens HeadsetPrefDialog. Tapping the
        // checkbox itself goes through onPreferenceClick instead.
        allowHeadsetPref.setTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DebugLog.isDebug) {
                    DebugLog.d("", "click allowHeadsetPref");
                }
                new HeadsetPrefDialog(getActivity()).show();
            }
        });
        autoHelloSwitchPref = (KGCheckBoxPreference) findPreference("AUTO HELLO KUGOU_SWITCH_KEY");
        autoRotateIconPref = (KGCheckBoxPreference) findPreference("AUTO_ROTATE_ICON");
        // The red guide dot on the avatar-rotate option is shown only when the launching intent
        // carries show_avatar_rotate_guide set to true. With no extras, or with the flag false,
        // the dot is hidden.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.getBoolean("show_avatar_rotate_guide")) {
            autoRotateIconPref.showRedPoint();
        } else {
            autoRotateIconPref.hideRedPoint();
        }
        downloadTypePref = (KGListPreference) findPreference("DOWNLOAD_TYPE_KEY");
        netPlayTypePref = (KGListPreference) findPreference("NETPLAY_TYPE_KEY");

        autoHelloKugouPref = (KGCheckBoxPreference) findPreference("AUTO HELLO KUGOU_KEY");
        autoHelloPref = (KGPreference) findPreference(getString(R.string.st_auto_hello_kugou_key));
        autoHelloPref.setOnPreferenceClickListener(this);
        // Adds or removes the boot-sound entry from its category before the summary is set, so the
        // summary is only written to an entry that may be visible.
        updateAutoHelloPref();
        setAutoHelloSummary(FileUtils.getFileName(AudioSettingsPreferences.getInstance().getBootSoundPath()));
        clearCachePref = (KGPreference) findPreference(getString(R.string.st_clear_cache_file_key));
        clearCachePref.setOnPreferenceClickListener(this);
        clearChatRecordPref = (KGPreference) findPreference(getString(R.string.st_clear_chat_record_key));
        clearChatRecordPref.setOnPreferenceClickListener(this);
        offlineCloudListPref = (KGCheckBoxPreference) findPreference("OFFLINE_CLOUD_LIST");
        // Only when the OS version string starts with "2.3" and some component can handle this
        // intent is an extra entry appended to the first category of the preference screen.
        // Tapping that entry launches the intent.
        Intent intent = new Intent("com.bel.android.dspmanager.SPEAKER");
        if (DisplayUtils.getOsVersion().startsWith("2.3")){
            if (DisplayUtils.isIntentAvailable(SettingFragment.this, intent)) {
                PreferenceCategory category = (PreferenceCategory) this
                        .getPreferenceScreen().getPreference(0);
                Preference localPreference = new Preference(SettingFragment.this);
                localPreference
                        .setTitle(R.string.st_voice_setting_title);
                localPreference
                        .setSummary(R.string.st_voice_setting_summary);
                localPreference.setIntent(intent);
                category.addPreference(localPreference);
            }
        }
        downloadedFolderPref = findPreference("DOWNLOADED_FOLDER");
        if (downloadedFolderPref != null) {
            downloadedFolderPref.setSummary(AudioSettingsPreferences.getInstance().getDefaultDownloadFolder());
        }
        downloadedFolderPref.setOnPreferenceClickListener(this);

        // Each action below reaches settingReceiver. The receiver acts on download-folder changes,
        // skin changes, notification refresh and connectivity changes.
        IntentFilter action = new IntentFilter();
        action.addAction("com.zaltatro.viper.setting_downloaded_changed");
        action.addAction("com.zaltatro.android.music.minilyricchanged");
        action.addAction("com.zaltatro.android.skin_change");
        action.addAction("com.zaltatro.android.notification_setting_refresh");
        action.addAction("com.zaltatro.viper.action.net_mode_changed");
        action.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        action.addAction("com.zaltatro.android.dlnafunctionchange");
        BroadcastUtils.registerAll(settingReceiver, action);
        qualityPref = (KGPreference) findPreference(getString(R.string.quality_setting_key));
        qualityPref.setOnPreferenceClickListener(this);

        // Called again in onResume and on every connectivity broadcast, so the network-related
        // view state is refreshed whenever the screen returns or the connection changes.
        refreshNetworkState();

        aboutPref = (KGPreference) findPreference(getString(R.string.st_about_key));
        aboutPref.setOnPreferenceClickListener(this);
        skinChangePref = (KGPreference) findPreference(getString(R.string.st_skin_change_key));
        skinChangePref.setOnPreferenceClickListener(this);
        feedbackPref = (KGPreference) findPreference(getString(R.string.st_feedback_key));
        feedbackPref.setOnPreferenceClickListener(this);

        messagePref = (KGPreference) findPreference(getString(R.string.st_message_key));
        messagePref.setOnPreferenceClickListener(this);
        if (updatePref != null) {
            updatePref.setOnPreferenceClickListener(this);
            updatePref.setSummary(DisplayUtils.getVersionName(this) + "");
            int tmpVersion = DisplayUtils.getVersionCode(context);
            if (ConfigManager2.getInstance().getInt(com.zaltatro.common.config.ListenConfigKeys.listenOtherparamNewestVersion) > tmpVersion) {
                updatePref.setIconResId(R.drawable.icon_new);
            }
        }
    }

    /**
     * 设置开机欢迎语的标题
     */
    private void setAutoHelloSummary(String str) {
        if (AudioSettingsPreferences.getInstance().isFeatureOff()){
            autoHelloPref.setSummary(str);
        }else{
            autoHelloPref.setSummary("");
        }
    }

    private KGPreference unicomPref;

    private KGPreference messagePref;

    private KGCheckBoxPreference autoHelloKugouPref;
    private KGPreference clearChatRecordPref;
    private KGCheckBoxPreference offlineCloudListPref;
    private KGPreference skinChangePref;
    private KGPreference feedbackPref;

    private DesktopLyrConfirmDialog desktopLyrDialog;

    @Override
    public void onResume() {
        super.onResume();
        refreshNetworkState();
        workHandler.sendEmptyMessage(cacheSizeMsg);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        progressDialog = null;
        BroadcastUtils.unregisterAll(settingReceiver);

        unregisterEventBus();
        android.preference.PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);

        if (messageDialog != null)
            messageDialog.close();

        if (autoDownloadUtil != null)
            autoDownloadUtil.release();
    }

    @Override
    protected void onSkinBgChanged() {
        super.onSkinBgChanged();
        if (DebugLog.isDebug) {
            DebugLog.d("", "onSkinBgChanged and finish");
        }
        finish();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if ("DESKTOP_LYR".equals(key) || "LOCK_SCREEN_KEY".equals(key) || "AUTO_RECEIVE_MSG_PUSH".equals(key)
                || "OFFLINE_MODE".equals(key) || "OFFLINE_CLOUD_LIST".equals(key)) {
            // Boolean keys are mirrored as the strings "true" or "false" under the prefs name
            // followed by the key. For example, toggling OFFLINE_MODE on stores "true" under that
            // prefs name plus "OFFLINE_MODE".
            boolean status = sharedPreferences.getBoolean(key, false);

            PreferenceRegistry.putString(AudioSettingsPreferences.getInstance().getPrefsName() + "" + key, status + "");

            if (DebugLog.isDebug) {
                DebugLog.e("", "key------" + key + "," + status);
            }

            if ("OFFLINE_MODE".equals(key)) {
                // Switching offline mode in either direction makes NetworkUtils release its
                // services.
                NetworkUtils.releaseServices();
            }
        } else if ("SWING_ACCURACY".equals(key) || "DOWNLOADED_FOLDER".equals(key) || "OFFLINEPLAY_NET_TYPE".equals(key) || "OFFLINEPLAY_QUALITY".equals(key)) {
            String str = sharedPreferences.getString(key, "");
            PreferenceRegistry.putString(AudioSettingsPreferences.getInstance().getPrefsName() + "" + key, str);
            if (DebugLog.isDebug) {
                DebugLog.e("test", "key------" + key + "," + str);
            }

        } else if ("DOWNLOAD_TYPE_KEY".equals(key)) {

            String currentPref = AudioSettingsPreferences.getInstance().getDownloadType();
            findPreference(key).setSummary(getDownloadTypeSummary(currentPref));

        } else if ("NETPLAY_TYPE_KEY".equals(key)) {

            String currentPref = AudioSettingsPreferences.getInstance().getNetplayType();
            // Writes back the value it just read. The summary is then derived from that same
            // value.
            AudioSettingsPreferences.getInstance().setNetplayType(currentPref);
            findPreference(key).setSummary(getNetPlayTypeSummary(currentPref));


        } else if ("SCREEN_ON_KEY".equals(key)) {
            // Applies the keep-screen-on choice straight away, then rebuilds the summary from
            // DisplayUtils rather than from the raw stored value.
            SettingsManager.applyScreenOnSetting(this);
            findPreference(key).setSummary(DisplayUtils.getScreenOnSummary(this));

        } else if (getString(R.string.st_download_avatar_key).equals(key)) {
        } else if (getString(R.string.st_download_lyric_key).equals(key)) {
        } else if ("SWING_ACCURACY".equals(key)) {

        }
        if ("DESKTOP_LYR".equals(key)) {
            // If the confirm dialog should be shown, it is created on first need and reused after
            // that. Otherwise the desktop-lyric state is broadcast at once, and lyricTipsPending
            // is reset after each toggle so it applies to a single change only.
            if (DesktopLyrConfirmDialog.shouldShow(this)) {
                if (desktopLyrDialog == null) {
                    desktopLyrDialog = new DesktopLyrConfirmDialog(this);
                }
                desktopLyrDialog.show();
            } else {
                if (lyricTipsPending) {
                    toggleDesktopLyrNoTips();
                } else {
                    toggleDesktopLyr();
                }
                lyricTipsPending = false;
            }
        } else if ("AUTO HELLO KUGOU_KEY".equals(key)) {
            updateAutoHelloPref();
        }
        prefHelper.onPreferenceChanged(sharedPreferences, key);
    }

    /**
     * An empty value and "HIGH" both give an empty summary. "AUTO" and every other value,
     * including null, give the manual-choice text. For example, "LOW" falls through to the final
     * return.
     */
    private String getDownloadTypeSummary(String key) {
        if ("".equals(key))
            return "";
        if ("HIGH".equals(key))
            return "";
        if ("AUTO".equals(key))
            return "下载时手动选择";
        return "下载时手动选择";
    }

    /**
     * Follows the same mapping as getDownloadTypeSummary: an empty value or "HIGH" gives an empty
     * string, and every other value gives the network-based automatic text.
     */
    private String getNetPlayTypeSummary(String key) {
        if ("".equals(key))
            return "";
        if ("HIGH".equals(key))
            return "";
        if ("AUTO".equals(key))
            return "根据网络类型自动选择";
        return "根据网络类型自动选择";
    }

    @Override
    public boolean onPreferenceClick(Preference pref) {
        if (getString(R.string.st_clear_cache_file_key).equals(pref.getKey())) {
            BackgroundServiceUtil.trackTask(new EasyTraceTask(getActivity(), EasyTraceIds.CLEAR_CACHE_FILE));
            startActivity(new Intent(this, ClearCachedFileActivity.class));
            return true;
        } else if (getString(R.string.st_auto_hello_kugou_key).equals(pref.getKey())) {
            BackgroundServiceUtil.trackTask(new EasyTraceTask(getApplicationContext(), EasyTraceIds.BOOT_SOUND_SETTING));
            startActivity(new Intent(this, BootSoundsSettingActivity.class));
            return true;
        } else if ("AUTO HELLO KUGOU_SWITCH_KEY".equals(pref.getKey())) {
            updateAutoHelloPref();
        }
        else if (getString(R.string.st_clear_chat_record_key).equals(pref.getKey())) {
            showClearChatDialog();
            return true;
        } else if (getString(R.string.st_skin_change_key).equals(pref.getKey())) {
            NavigationUtils.startSkinBackgroundWithIds(getActivity(), null, 1);
            BackgroundServiceUtil.trackTask(new EasyTraceTask(getApplicationContext(), EasyTraceIds.SKIN_CHANGE));
            return true;
        }
        if ("DLNA_FUNCTION_NEW".equals(pref.getKey())) {
            startActivity(new Intent(this, DLNASettingFragment.class));
        } else if ("AUTO_DOWNLOAD_SONG".equals(pref.getKey())) {
            // When LoginManager refuses auto-download, the checkbox is forced back to unchecked
            // and an explanation dialog is shown. The method returns true whether or not the check
            // passes.
            if (!LoginManager.canAutoDownload()) {
                ((KGCheckBoxPreference) pref).setChecked(false);
                showToastDialog();
            }
            return true;
        }
        if (getString(R.string.st_skin_change_key).equals(pref.getKey())) {
            return true;
        } else if (getString(R.string.st_check_update_key).equals(pref.getKey())) {
            BackgroundServiceUtil.trackTask(new EasyTraceTask(getApplicationContext(), EasyTraceIds.CHECK_UPDATE));
            // When offline mode blocks the network and a traffic confirmation is needed, only a
            // mobile-data warning is shown. No progress dialog appears and no check starts.
            if (NetworkUtils.isBlockedByOfflineMode(this) && (DisplayUtils.needsTrafficConfirm(this))) {
                DisplayUtils.showMobileWarning(getActivity(), "");
                return true;
            }
            if (DebugLog.isDebug)
                DebugLog.d("Setting", "" + System.currentTimeMillis());
            // One progress dialog is created on first use and reused for later checks. It is
            // re-skinned every time it is shown.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.update_wait_info));
            }
            progressDialog.show();
            updateViewSkin(progressDialog.getWindow().getDecorView());
            checkStartTime = System.currentTimeMillis();
            // 防止短时间内重复检查更新
            synchronized (updateLock) {
                // The check is accepted only if no check is already running and more than 600 ms
                // have passed. For example, with lastCheckTime at 10,000 a click at 10,500 is
                // refused (500 ≤ 600), while one at 10,700 sets the flag and moves lastCheckTime
                // to 10,700. The progress dialog above is shown in both cases.
                if (!updateChecking) {
                    if (checkStartTime - lastCheckTime > 600L) {
                        updateChecking = true;
                        lastCheckTime = checkStartTime;
                    }
                }


            }
        }
        if (getString(R.string.st_about_key).equals(pref.getKey())) {
            BackgroundServiceUtil.trackTask(new EasyTraceTask(getApplicationContext(), EasyTraceIds.ABOUT));
            startActivity(new Intent(this, AboutFragment.class));
        }

        if (getString(R.string.st_match_contacts).equals(pref.getKey())) {
            // Inviting contacts needs a logged-in user; without one, the login screen opens
            // instead.
            if (UserVipHelper.hasLoginUser()) {
                openInviteContacts();
            } else {
                NavigationUtils.startLogin(getActivity());
            }
        }

        if (getString(R.string.st_message_key).equals(pref.getKey())) {
            // A new dialog is built on every click and the field keeps the latest one, so
            // onDestroy closes only the most recent dialog.
            messageDialog = new MessageSettingDialog(getActivity());
            messageDialog.open();
        }

        if (getString(R.string.st_feedback_key).equals(pref.getKey())) {
            BackgroundServiceUtil.trackTask(new EasyTraceTask(getApplicationContext(), EasyTraceIds.FEEDBACK));
            Intent intent = new Intent(this, FeedBackFragment.class);
            intent.putExtra("canSwipe", false);
            intent.putExtra("enter_from", "");
            startActivity(intent);
        }

        if ("DOWNLOADED_FOLDER".equals(pref.getKey())) {
            BackgroundServiceUtil.trackTask(new EasyTraceTask(getActivity(), EasyTraceIds.DOWNLOADED_FOLDER));
        }

        if (getString(R.string.st_unicom_key).equals(pref.getKey())) {
            // Reports the entry click with code 3 and marks the entry as clicked, so the "new"
            // icon set in onCreate is not added the next time the screen is built.
            StatisticsDispatcher.dispatch(new TrafficStatsReport(this, 3));
            UnicomSettings.getInstance().setEntryClicked(true);
            ActivityNavigator.openMonthlyTrafficDefault(getApplicationContext());
        }

        if (getString(R.string.quality_setting_key).equals(pref.getKey())) {
            startActivity(new Intent(this, QualitySettingFragment.class));
        }

        return false;
    }

    private void updateAutoHelloPref() {
        // The boot-sound entry is removed from CATEGORY_KEY_0 while isFeatureOff is false. It is
        // added back, with its summary refreshed from the current boot sound path, while
        // isFeatureOff is true.
        PreferenceCategory category = (PreferenceCategory) findPreference("CATEGORY_KEY_0");
        if (!AudioSettingsPreferences.getInstance().isFeatureOff()) {
            category.removePreference(autoHelloPref);
        } else {
            category.addPreference(autoHelloPref);
            setAutoHelloSummary(FileUtils.getFileName(AudioSettingsPreferences.getInstance().getBootSoundPath()));
        }
    }

    private void openInviteContacts() {
        // The launched fragment receives clear_new_status set to true, and the click is recorded
        // as a MATCH_CONTACTS trace.
        Bundle bundle = new Bundle();
        bundle.putBoolean("clear_new_status", true);
        FragmentLauncher.startFragment(InviteContactFragment.class, bundle, false, false, true);
        BackgroundServiceUtil.trackTask(new EasyTraceTask(EasyTraceIds.MATCH_CONTACTS));
    }

    public void toggleDesktopLyr() {
        // Both branches send the same play-state-changed broadcast, so receivers read the new
        // desktop-lyric state themselves.
        if (AudioSettingsPreferences.getInstance().isDesktopLyr()) {
            BroadcastUtils.send(new Intent("com.zaltatro.android.music.playstatechanged"));
        } else {
            BroadcastUtils.send(new Intent("com.zaltatro.android.music.playstatechanged"));
        }
    }

    public void toggleDesktopLyrNoTips() {
        if (AudioSettingsPreferences.getInstance().isDesktopLyr()) {
            BroadcastUtils.send(new Intent("com.zaltatro.android.music.playstatechanged"));
        } else {
            BroadcastUtils.send(new Intent("com.zaltatro.android.music.playstatechanged"));
        }
    }

    /**
     * Runs on the worker looper passed in from onCreate. It does the blocking work and hands its
     * results to mainHandler, which touches the views.
     */
    private class WorkHandler extends Handler {
        public WorkHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case cacheSizeMsg:
                    // 统计各类缓存占用的空间
                    String cachedst = null;
                    File cache = getActivity().getExternalCacheDir();
                    if (cache == null) {
                        cache = getActivity().getCacheDir();
                    }
                    if (cache != null) {
                        cachedst = cache.getPath();
                    }
                    // This local shadows the field of the same name, which is why the total below
                    // is written through SettingFragment.this.
                    long cacheSize = 0;
                    if (cachedst != null) {
                        cacheSize = CacheUtils.getFolderSize(new FileHelper2(cachedst));
                    }
                    long[] resultdownload = CacheUtils.getCacheFileStats(CommonConstants.DOWNLOAD_CACHE_DIR);
                    long[] resultoffline = CacheUtils.getCacheFileStats(CommonConstants.OFFLINE_CACHE_DIR);
                    long[] resultlocal = CacheUtils.getCacheFileStats(CommonConstants.LOCAL_CACHE_DIR);
                    long[] resultlisten = CacheUtils.getCacheFileStats(CommonConstants.LISTEN_CACHE_DIR);
                    long logsize = CacheUtils.getFolderSize(new FileHelper2(CommonConstants.LOG_DIR));
                    logsize += CacheUtils.getFolderSize(new FileHelper2(CommonConstants.CRASH_LOG_DIR));
                    long tmpfilesize = CacheUtils.getFolderSize(new FileHelper2(CommonConstants.TEMP_FILE_DIR));
                    long imgsize = CacheManager.getInstance().getCacheSize(0xFFFF);
                    long[] cloudSize = CacheUtils.getCacheFileStats(CommonConstants.CLOUD_CACHE_DIR);
                    long[] radioSize = CacheUtils.getCacheFileStats(CommonConstants.RADIO_CACHE_DIR);
                    long disSize = CacheUtils.getFolderSize(new FileHelper2(CommonConstants.DISCOVERY_CACHE_DIR));
                    // Adds element 1 of each stats array to the folder sizes, the log and
                    // crash-log sizes and the image cache size. A total below 1024 bytes is shown
                    // as zero; for example, 900 bytes becomes 0 while 2048 stays 2048.
                    SettingFragment.this.cacheSize = resultdownload[1] + resultoffline[1]
                            + resultlocal[1] + resultlisten[1] + logsize + tmpfilesize + cacheSize + imgsize + cloudSize[1] + disSize + radioSize[1];
                    if (SettingFragment.this.cacheSize < 1024)
                        SettingFragment.this.cacheSize = 0;
                    // The value 3 equals cacheSizeShowMsg. Removing any pending copy first means a
                    // burst of scans leaves only one summary update in the queue.
                    mainHandler.removeMessages(3);
                    mainHandler.sendEmptyMessage(3);
                    break;
                case vipToastMsg:
                    // The VIP status request runs here on the worker thread. Only a status of "1"
                    // produces a follow-up; any other status shows nothing.
                    VipStatusFetcher.VipResult vipResult = new VipStatusFetcher().fetchVipStatus(String.valueOf(UserVipHelper.getLoginUserId()), SettingFragment.this);
                    if ("1".equals(vipResult.status)) {
                        Message msg1 = new Message();
                        msg1.what = vipResultMsg;
                        msg1.obj = vipResult.msg;
                        mainHandler.sendMessage(msg1);
                    }
                    break;
            }
        }
    }

    /**
     * Chooses the dialog text from the user's VIP level. Only for level 65530 does the dialog show
     * an OK button, and that button opens the login fragment.
     */
    public void showToastDialog() {
        String contentStr = "";
        String btStr = "";
        if (UserVipHelper.getVipLevel() == 65530) {
            contentStr = "";
            btStr = "";
        } else {
            if (UserVipHelper.getVipLevel() == 0) {
                contentStr = "";
                btStr = "";
            } else {
                if (UserVipHelper.getVipLevel() == 3 || UserVipHelper.getVipLevel() == 4) {
                    contentStr = "";
                    btStr = "";
                }
            }
        }
        CommonDialog llDialog = new CommonDialog(this);
        llDialog.setTitleText("");
        llDialog.setContentText(contentStr);
        llDialog.setCancelButtonLabel("");
        llDialog.setOkButtonVisibility(android.view.View.GONE);
        if (UserVipHelper.getVipLevel() == 65530) {
            llDialog.setOkButtonVisibility(android.view.View.VISIBLE);
            llDialog.setOkButtonLabel(btStr);
            llDialog.setOkListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    KGSystemUtil.startLoginFragment(SettingFragment.this, false, false);
                }
            });
        } else {
            llDialog.setCancelButtonLabel("");
        }
        llDialog.show();
    }

    /**
     * With needOpenVip set, the dialog stays open after OK because auto-dismiss is off. OK posts
     * vipToastMsg to the worker, whose result later reopens this method with needOpenVip false to
     * show the server's message.
     */
    public void showToastDialog(boolean needOpenVip, String contentStr) {
        CommonDialog llDialog = new CommonDialog(this);
        llDialog.setTitleText("");
        llDialog.setContentText(contentStr);
        llDialog.setCancelButtonLabel("");
        llDialog.setOkButtonVisibility(android.view.View.GONE);
        if (needOpenVip) {
            llDialog.setOkButtonVisibility(android.view.View.VISIBLE);
            llDialog.setOkButtonLabel("");
            llDialog.setContentText(contentStr);
            llDialog.setAutoDismiss(false);
            llDialog.setOkListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    workHandler.sendEmptyMessage(vipToastMsg);
                }
            });
        }
        llDialog.show();
    }

    private long checkStartTime = 0L;
    private MessageDialog clearChatDialog = null;

    /**
     * Confirming first shows the progress dialog, then starts clearing in the background. The
     * progress dialog is dismissed by mainHandler's done or failed case.
     */
    private void showClearChatDialog() {
        clearChatDialog = new MessageDialog(this);
        clearChatDialog.setTitle("");
        clearChatDialog.setMessage("确定清空酷群和消息中心所有消息记录？");
        clearChatDialog.setClickListener(new DialogClickListener() {

            @Override
            public void onPositiveClick() {
                showProgressDialog();
                clearChatRecords();
            }

            @Override
            public void onOptionClick(DialogOption dialogOption) {
            }

            @Override
            public void onNegativeClick() {
                // Cancelling dismisses the dialog and drops the reference, but only if it is still
                // showing.
                if (clearChatDialog != null && clearChatDialog.isShowing()) {
                    clearChatDialog.dismiss();
                    clearChatDialog = null;
                }
            }
        });
        clearChatDialog.show();
    }

    private void clearChatRecords() {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // A logged-in user's messages are cleared through MsgLocalStore. Otherwise the DAO
                // records and message settings are cleared directly. Only the logged-in path can
                // fail, and failure returns before any events are posted.
                if (UserVipHelper.hasLoginUser()) {

                    if (!MsgLocalStore.getInstance().clearAll(context)) {
                        mainHandler.removeMessages(clearFailedMsg);
                        mainHandler.sendEmptyMessage(clearFailedMsg);
                        return;
                    }
                } else {
                    MsgDao.clearInvalidMsgs();
                    MsgDao.clearInvalidCon();
                    MsgSettingManager.clearExtraData();
                    MsgSettingManager.clearAllSettings();
                }
                // Listeners are told to refresh before the done message is sent. The done toast is
                // delayed by 500 ms, and any earlier pending done message is removed first.
                EventBus.getDefault().post(new MsgRefreshEvent(false));
                EventBus.getDefault().post(new ChatRecordEvent(ChatRecordEvent.TYPE_CLEARED));
                mainHandler.removeMessages(clearDoneMsg);
                mainHandler.sendEmptyMessageDelayed(clearDoneMsg, 500L);
            }
        });

    }

    /**
     * EventBus delivers BootSoundSetEvent here by the onEvent method name. Only events flagged
     * isModifyName change the summary.
     */
    public void onEvent(BootSoundSetEvent event) {
        if (event.isModifyName) {
            setAutoHelloSummary(event.getBootSoundName());
        }
    }

    /**
     * Registration goes through EventBusKeys with this class's loader and name, while
     * unregisterEventBus removes the subscriber from the default EventBus.
     */
    private void registerEventBus() {
        EventBusKeys.register(getClassLoader(), SettingFragment.class.getName(), this);
    }

    private void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void showToast(int resId) {
        if (toast == null) {
            toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);
        }
        ToastUtils.setText(toast, resId);
        toast.show();
    }

    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        if (DebugLog.isDebug) {
            DebugLog.e("", "onSkinAllChanged");
        }
        if (allowHeadsetPref.getSubCheckbox() != null) {
            allowHeadsetPref.getSubCheckbox().updateSkin();
        }
        if (autoHelloSwitchPref.getSubCheckbox() != null) {
            autoHelloSwitchPref.getSubCheckbox().updateSkin();
        }
        if (autoRotateIconPref.getSubCheckbox() != null) {
            autoRotateIconPref.getSubCheckbox().updateSkin();
        }
        if (autoDownloadSongPref.getSubCheckbox() != null) {
            autoDownloadSongPref.getSubCheckbox().updateSkin();
        }
        if (autoHelloPref != null) {
            autoHelloPref.refresh();
        }
    }

    /**
     * Built without a looper argument, so it binds to the looper of the thread that constructs the
     * fragment. It applies results from the workers to the views.
     */
    private Handler mainHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case clearDoneMsg:
                    dismissProgressDialog();
                    Toast.makeText(getApplicationContext(), "已清空所有聊天记录", Toast.LENGTH_SHORT).show();
                    break;
                case clearFailedMsg:
                    dismissProgressDialog();
                    Toast.makeText(getApplicationContext(), "清空所有聊天记录失败", Toast.LENGTH_SHORT).show();
                    break;
                case cacheSizeShowMsg:
                    // Reads the total that WorkHandler stored in the field and formats it for the
                    // clear-cache entry.
                    clearCachePref.setSummary(StringUtils.formatFileSize(cacheSize));
                    clearCachePref.refresh();
                    break;
                case vipResultMsg:
                    // Stores a per-user boolean under the user id followed by
                    // "_userhandselvip_request" before showing the server's message without a VIP
                    // button.
                    CommonSettingPrefs.getInstance().putBoolean(UserVipHelper.getLoginUserId() + "_userhandselvip_request",
                            true);
                    String str = (String) msg.obj;
                    showToastDialog(false, str);
                    break;
                case vipToastMsg:
                    showToastDialog(true, LoginManager.getVipTip());
                    break;
                case netErrorMsg:
                    // Each update-check outcome clears updateChecking and dismisses the progress
                    // dialog, so a later click can start a new check.
                    updateChecking = false;
                    progressDialog.dismiss();
                    showToast(R.string.net_error);
                    break;
                case noUpdateMsg:
                    updateChecking = false;
                    progressDialog.dismiss();
                    showToast(R.string.no_update);
                    break;
                case updateDialogMsg:
                    // Takes updateLock so the flag is cleared under the same lock that
                    // onPreferenceClick uses to set it.
                    synchronized (updateLock) {
                        progressDialog.dismiss();
                        UpdateConfirmDialog dialog = new UpdateConfirmDialog(SettingFragment.this, "", updateTitle,
                                UpdateManager.getApkPath(), updateContent.toString(), 1);
                        dialog.show();
                        updateChecking = false;
                    }
                default:
                    break;

            }
        }
    };

    private BroadcastReceiver settingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A non-empty downloaded_folder extra is saved to the audio settings and shown as the
            // entry's summary. A null or empty extra is ignored.
            if ("com.zaltatro.viper.setting_downloaded_changed".endsWith(action)) {
                String downloadpath = intent.getStringExtra("downloaded_folder");
                if (!TextUtils.isEmpty(downloadpath)) {
                    AudioSettingsPreferences.getInstance().setDownloadedFolder(downloadpath);
                    downloadedFolderPref.setSummary(downloadpath);
                }
            } else if ("com.zaltatro.android.skin_change".equals(action)) {
                // A skin change finishes the hosting activity, but only if the fragment is still
                // attached to one.
                if (getActivity() != null) {
                    getActivity().finish();
                }
            } else if ("com.zaltatro.android.notification_setting_refresh".equals(action)) {
                if (DebugLog.isDebug) {
                    DebugLog.d("", "unicom_setting_refresh");
                }
                // Rebuilds the Unicom entry's summary from the current subscription status and
                // redraws it.
                if (unicomPref != null) {
                    if (UnicomSettings.getInstance().getSubStatus() == 1) {
                        unicomPref.setSummary("");
                    } else {
                        unicomPref.setSummary("");
                    }
                    unicomPref.refresh();
                }

            } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                refreshNetworkState();
            }
        }
    };


    /**
     * Called from onCreate, onResume and the connectivity branch of settingReceiver.
     */
    private void refreshNetworkState() {
    }
}
