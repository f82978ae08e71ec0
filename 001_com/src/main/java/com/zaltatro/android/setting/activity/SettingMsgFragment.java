/*
 * Builds the message and privacy settings screen from a preference XML and then reshapes it at run
 * time. Categories are removed when no user is logged in, the screen is cut down to one privacy
 * item when opened from the user center, and rows are shown or hidden as async privacy and
 * music-zone results and EventBus events arrive. The listen-ranking switch is held in
 * listenRankingOn: it comes from the intent or a RecentWeekHelper query, is toggled locally, and
 * is sent back through updateSwitch in onPause. Changes to the whisper and KUQUNCHAT preferences
 * are copied to PreferenceRegistry under per-user keys.
 */
package com.zaltatro.android.setting.activity;

import com.zaltatro.framework.events.EventBusKeys;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.core.view.ViewCompat;

import com.zaltatro.android.app.player.comment.loader.CommentStatusHelper;
import com.zaltatro.android.common.widget.KGSlideMenuSkinLayout;
import com.zaltatro.android.msgcenter.MessagePerChangingActivity;
import com.zaltatro.android.msgcenter.notify.PermissionGuideHelper;
import com.zaltatro.android.musiccircle.bean.BlackUser;
import com.zaltatro.android.musiccircle.event.UserRemovedEvent;
import com.zaltatro.android.musiccircle.protocol.MusicZonePrivacyProtocol;
import com.zaltatro.android.musiccircle.fragment.MZTaSettingActivity;
import com.zaltatro.android.recentweek.RecentWeekSwitchCallback;
import com.zaltatro.android.recentweek.util.RecentWeekHelper;
import com.zaltatro.android.recentweek.util.RecentWeekHelper2;
import com.zaltatro.android.userCenter.BlackListActivity;
import com.zaltatro.android.userCenter.privacy.PrivacyInfo;
import com.zaltatro.android.userCenter.privacy.UserInfoPrivacyUtil;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.msgcenter.event.MsgRefreshEvent;
import com.zaltatro.common.msgcenter.store.MsgSettingManager;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.preferences.provider.PreferenceRegistry;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.framework.common.utils.LoginCallback;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.setting.preference.KGCheckBoxPreference;
import com.zaltatro.framework.setting.preference.KGListPreference;
import com.zaltatro.framework.setting.preference.KGPreference;
import com.zaltatro.framework.setting.preference.KGPreferenceScreen;
import com.zaltatro.framework.setting.preference.Preference;
import com.zaltatro.framework.setting.preference.PreferenceCategory;
import com.zaltatro.framework.setting.preference.PreferenceFragment;
import com.zaltatro.framework.setting.preferences.SettingPreferences;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * 消息设置
 */
public class SettingMsgFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener,
        Preference.OnPreferenceClickListener {

    /**
     * Created anew each time initCommentVisible shows the comment switch. It sends
     * comment-visibility changes along with currentPrivacyValue.
     */
    private CommentStatusHelper commentVisibilityHelper;
    /**
     * This is the sub-checkbox view of listenRankingPref. It stays null until the user taps it or
     * onSwitchResult fetches it, so every write to it is null-guarded.
     */
    private KGSlideMenuSkinLayout listenRankingLayout;
    private KGPreferenceScreen preferenceScreen;
    /**
     * These categories are looked up by key in initPreferences. Categories 1 and 2 follow the
     * notification switch, and 4, 5 and 6 are dropped without a login user. Category 6 is the one
     * changed at run time.
     */
    private PreferenceCategory categoryKey0;
    private PreferenceCategory categoryKey1;
    private PreferenceCategory categoryKey2;
    private PreferenceCategory categoryKey4;
    private PreferenceCategory categoryKey5;
    private PreferenceCategory categoryKey6;

    // 接收通知
    private KGCheckBoxPreference notificationPref;
    // 通知时选择声音,
    private KGCheckBoxPreference soundPref;
    // 通知时选择震动
    private KGCheckBoxPreference vibrationPref;
    // 通知时显示红点
    private KGCheckBoxPreference redTipsPref;

    private KGCheckBoxPreference strangePref;
    private KGCheckBoxPreference followPref;
    private KGCheckBoxPreference specialPref;
    private KGListPreference whisperPref;
    private KGCheckBoxPreference listenRankingPref;
    /**
     * This is the local value of the listen-ranking switch. It defaults to true and is set from
     * the intent extra, from server results, or from user taps. onFail with type 1 flips it back.
     */
    private boolean listenRankingOn = true;
    /**
     * 听歌排行开关有变化，在页面退出时同步
     */
    private boolean listenRankingChanged = false;
    private KGListPreference userInfoLookPref;
    private KGListPreference musicZoneLookPref;
    private KGPreference blacklistPref;
    private KGPreference taPref;
    private RecentWeekHelper recentWeekHelper;
    /**
     * Set once in onCreate from whether a user is logged in. It controls whether the switch is
     * queried from the server and whether it is sent back in onPause.
     */
    private boolean recentWeekEnabled = false;
    /**
     * This list is filled by the music-zone task, shrunk by UserRemovedEvent, and passed on to
     * MZTaSettingActivity. Whether it is empty decides whether taPref is shown.
     */
    private ArrayList<BlackUser> blackUsers;
    private KGPreference screenLockerPref;
    private KGCheckBoxPreference commentSwitchPref;
    /**
     * Holds the user-info visibility as a string ("0", "1" or "2"). It is set by the privacy task
     * or by UserInfoPrivacyChangedEvent and passed to updatePrivacySetting when the comment switch
     * flips.
     */
    private String currentPrivacyValue = null;
    /** 是否从个人中心进入 */
    private boolean fromUserCenter;
    /**
     * These are the intent extra keys: the initial listen-ranking state and the user-center entry
     * flag.
     */
    public static final String sReWeekSwitch = "reweekswitch";
    public static final String FROM_USER_CENTER = "from_user_center";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This must be set before readIntentExtras, because syncRecentWeekSwitch reads it to
        // decide whether to query the server.
        recentWeekEnabled = UserVipHelper.hasLoginUser();

        readIntentExtras();

        setContentView(R.layout.setting_msg);
        setupContentView(findViewById(R.id.contentview));
        addPreferencesFromResource(R.xml.st_message);

        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setTitleRes(R.string.st_message_value);
        getTitleDelegate().setSearchVisible(false);
        getTitleDelegate().setMenuVisible(false);

        // Watches the default SharedPreferences, which is where onSharedPreferenceChanged picks up
        // whisper and KUQUNCHAT changes to copy them per user.
        android.preference.PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
        initPreferences();

        // Registers the onEvent methods for privacy and user-removed events.
        EventBusKeys.register(getClassLoader(), getClass().getName(), this);
    }

    /**
     * The switch value is taken from the intent only when extras exist and the screen was not
     * opened from the user center. Otherwise syncRecentWeekSwitch runs. At this point
     * listenRankingLayout is still null, so that call has a visible effect only through a server
     * query.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        if (getIntent() != null) {
            fromUserCenter = intent.getBooleanExtra(SettingMsgFragment.FROM_USER_CENTER, false);
            Bundle extras = intent.getExtras();
            if (extras != null && !fromUserCenter) {
                listenRankingOn = extras.getBoolean(sReWeekSwitch, true);
            } else {
                syncRecentWeekSwitch();
            }
        } else {
            syncRecentWeekSwitch();
        }
    }

    private void initPreferences() {

        preferenceScreen = (KGPreferenceScreen) findPreference("PREFERENCE_SCREEN");

        categoryKey0 = (PreferenceCategory) findPreference("CATEGORY_KEY_0");
        categoryKey1 = (PreferenceCategory) findPreference("CATEGORY_KEY_1");
        categoryKey2 = (PreferenceCategory) findPreference("CATEGORY_KEY_2");
        categoryKey4 = (PreferenceCategory) findPreference("CATEGORY_KEY_4");
        categoryKey5 = (PreferenceCategory) findPreference("CATEGORY_KEY_5");
        categoryKey6 = (PreferenceCategory) findPreference("CATEGORY_KEY_6");

        notificationPref = (KGCheckBoxPreference) findPreference("NOTIFICATION_KEY");
        // Toggling notifications adds or removes categories 1 and 2 right away.
        notificationPref.setStateListener(new KGCheckBoxPreference.OnStateChangedListener() {

            @Override
            public void onStateChanged(boolean newState) {
                setNotificationEnabled(newState);
            }
        });

        soundPref = (KGCheckBoxPreference) findPreference("SOUND_KEY");
        vibrationPref = (KGCheckBoxPreference) findPreference("VIBRATION_KEY");
        redTipsPref = (KGCheckBoxPreference) findPreference("REDTIPS_KEY");

        strangePref = (KGCheckBoxPreference) findPreference("STRANGE_KEY");
        followPref = (KGCheckBoxPreference) findPreference("FXFOLLOW_KEY");
        specialPref = (KGCheckBoxPreference) findPreference("SPECIAL_KEY");

        listenRankingPref = (KGCheckBoxPreference) findPreference("LISTENRANKING_KEY");

        commentSwitchPref = (KGCheckBoxPreference) findPreference("COMMENT_SWITCH_KEY");

        listenRankingPref.setSubCheckListener(new KGCheckBoxPreference.OnSubCheckboxListener() {
            @Override
            public void onSubCheckboxClick(KGSlideMenuSkinLayout v) {
                // Taps are ignored when RecentWeekHelper2.isAvailable says no. An accepted tap
                // changes only local state and the view, and the server is updated later in
                // onPause.
                if (!RecentWeekHelper2.isAvailable(getActivity(), true)) {
                    return;
                }
                listenRankingLayout = v;
                listenRankingOn = !listenRankingOn;
                listenRankingChanged = true;
                listenRankingLayout.setChecked(listenRankingOn);
                listenRankingLayout.updateSkin();
            }

            @Override
            public boolean isSubChecked() {
                return listenRankingOn;
            }
        });

        userInfoLookPref = (KGListPreference) findPreference("USERINFO_WHICH_LOOK_KEY");
        // The task applies the result only for infoVisible values 0 through 2. For example,
        // infoVisible 1 with commentVisible 1 sets the list to "1", shows listen ranking, and adds
        // the comment switch checked. A value of 0 hides both rows, and an out-of-range value
        // leaves everything untouched.
        TaskExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                PrivacyInfo privacyInfo = UserInfoPrivacyUtil.getUserInfoPrivacy();
                if (privacyInfo.infoVisible >= 0 && privacyInfo.infoVisible <= 2) {
                    userInfoLookPref.setValue("" + privacyInfo.infoVisible);
                    setListenRankingVisible(!"0".equals("" + privacyInfo.infoVisible));
                    initCommentVisible(privacyInfo.infoVisible != 0, privacyInfo.commentVisible == 1);
                    currentPrivacyValue = "" + privacyInfo.infoVisible;
                }
            }
        });

        taPref = (KGPreference) findPreference(getString(R.string.st_message_ta_key));
        taPref.setOnPreferenceClickListener(this);

        musicZoneLookPref = (KGListPreference) findPreference("MUSIC_ZONE_WHICH_LOOK_KEY");

        // Copies the music-zone privacy type into its list preference and stores the black-user
        // list. taPref is then shown only if that list is non-empty.
        TaskExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                MusicZonePrivacyProtocol musiczone = new MusicZonePrivacyProtocol();
                MusicZonePrivacyProtocol.Result musicZoneInfo = musiczone.request();
                musicZoneLookPref.setValue("" + musicZoneInfo.privacyType);
                blackUsers = musicZoneInfo.blackUsers;
                updateTaPreferenceVisibility();
            }
        });

        // An intent extra "from" equal to 1 jumps the list to position 10. The jump is posted so
        // it runs on a later pass of the UI queue rather than during onCreate.
        if (getIntent() != null && getIntent().getIntExtra("from", 0) == 1) {
            getListView().post(new Runnable() {

                @Override
                public void run() {
                    getListView().setSelection(10);
                }
            });
        }

        whisperPref = (KGListPreference) findPreference("WHISPER_KEY");
        // Only result 4 stores the readable value, in both AudioSettingsPreferences and the list
        // preference. Results 1, 2 and 3 and every other value, whatever isUserStar returns, store
        // an empty string.
        switch (MsgSettingManager.addSettingForTag("__CHAT:SETTING:TYPE__")) {
            case 1:
                AudioSettingsPreferences.getInstance().setWhisperKey("");
                whisperPref.setValue("");
                break;
            case 2:
                AudioSettingsPreferences.getInstance().setWhisperKey("");
                whisperPref.setValue("");
                break;
            case 3:
                AudioSettingsPreferences.getInstance().setWhisperKey("");
                whisperPref.setValue("");
                break;
            case 4:
                AudioSettingsPreferences.getInstance().setWhisperKey("不接收所有聊天");
                whisperPref.setValue("不接收所有聊天");
                break;
            default:
                if (SettingPreferences.getInstance().isUserStar()) {
                    AudioSettingsPreferences.getInstance().setWhisperKey("");
                    whisperPref.setValue("");
                } else {
                    AudioSettingsPreferences.getInstance().setWhisperKey("");
                    whisperPref.setValue("");
                }
                break;
        }

        blacklistPref = (KGPreference) findPreference(getString(R.string.st_message_blacklist_key));
        blacklistPref.setOnPreferenceClickListener(this);
        AudioSettingsPreferences settings = AudioSettingsPreferences.getInstance();
        // This sets the initial visibility of categories 1 and 2 from the saved notification flag.
        // It also posts a MsgRefreshEvent.
        setNotificationEnabled(settings.isNotificationEnabled());

        // Without a login user, the stranger and follow rows are dropped, the special row gets the
        // single-item layout, and categories 4, 5 and 6 are removed from the screen.
        if (!UserVipHelper.hasLoginUser()) {
            categoryKey2.removePreference(strangePref);
            categoryKey2.removePreference(followPref);
            specialPref.setLayoutResource(R.layout.preference_item_single);
            preferenceScreen.removePreference(categoryKey4);
            preferenceScreen.removePreference(categoryKey5);
            preferenceScreen.removePreference(categoryKey6);
        }

        // From the user center, the screen is rebuilt to hold only category 6 with the user-info
        // visibility list, and the title is swapped for the privacy title.
        if (fromUserCenter) {
            preferenceScreen.removeAll();
            categoryKey6.removeAll();
            categoryKey6.addPreference(userInfoLookPref);
            categoryKey6.setLayoutResource(R.layout.preference_item_gone);
            preferenceScreen.addPreference(categoryKey6);
            getTitleDelegate().setTitleRes(R.string.st_message_privacy_value);
        }

        updateScreenLockerPreference();

        int oMode = ViewCompat.OVER_SCROLL_NEVER;
        ViewCompat.setOverScrollMode(findViewById(android.R.id.list), oMode);
    }

    /**
     * Reacts to a change of user-info visibility. A value of "0" hides listen ranking and the
     * comment switch; any other value shows both and scrolls the list by two items. Passing null
     * keeps the comment switch's checked state as it is.
     */
    public void onEvent(com.zaltatro.framework.setting.UserInfoPrivacyChangedEvent event) {
        currentPrivacyValue = event.value;
        boolean commentVisible = !"0".equals(event.value);
        setListenRankingVisible(commentVisible);
        initCommentVisible(commentVisible, null);

        if (commentVisible) {
            getListView().post(new Runnable() {

                @Override
                public void run() {
                    getListView().smoothScrollByOffset(2);
                }
            });
        }
    }

    /**
     * visible decides whether the comment switch sits in category 6. commentVisible, when not
     * null, sets its checked state first, so the state is applied even when the row is then
     * removed.
     */
    public void initCommentVisible(boolean visible, Boolean commentVisible) {

        if (commentVisible != null) {
            commentSwitchPref.setCommentSwitchChecked(commentVisible.booleanValue());
        }

        if (!visible) {
            categoryKey6.removePreference(commentSwitchPref);
            return;
        }

        categoryKey6.addPreference(commentSwitchPref);
        commentVisibilityHelper = new CommentStatusHelper();
        commentSwitchPref.setStateListener(new KGCheckBoxPreference.OnStateChangedListener() {
            @Override
            public void onStateChanged(boolean newState) {
                BackgroundServiceUtil.trackTask(new EasyTraceTask(EasyTraceIds.CLICK_SPACE_COMMENT_VISIBLE_SWITCH).setFt(newState ? "空间评论对他人可见" : "关闭空间评论对他人可见"));
                // The switch shows whatever value the callback returns. If updatePrivacySetting
                // reports false after the user turned it on, the row unchecks again.
                commentVisibilityHelper.updatePrivacySetting(newState, currentPrivacyValue, new LoginCallback<Boolean, Void>() {

                    @Override
                    public void onResult(Boolean t) {
                        commentSwitchPref.setCommentSwitchChecked(t.booleanValue());
                    }
                });
            }
        });
    }

    /**
     * Removes only the first black user whose userid matches the event, then recomputes taPref
     * visibility. An empty or null list skips the search but still refreshes the row.
     */
    public void onEvent(UserRemovedEvent data) {

        if (!com.zaltatro.ktv.framework.common.util.CollectionUtils.isEmpty((Collection<?>) blackUsers)) {
            for (Iterator<BlackUser> it = blackUsers.iterator(); it.hasNext(); ) {
                BlackUser user = it.next();
                if (user.userid == data.userId) {
                    it.remove();
                    break;
                }
            }
        }
        updateTaPreferenceVisibility();
    }

    private void updateTaPreferenceVisibility() {
        if (com.zaltatro.ktv.framework.common.util.CollectionUtils.isEmpty((Collection<?>) blackUsers)) {
            categoryKey6.removePreference(taPref);
        } else {
            categoryKey6.addPreference(taPref);
        }
    }

    private void setListenRankingVisible(boolean visible) {
        if (visible) {
            categoryKey6.addPreference(listenRankingPref);
        } else {
            categoryKey6.removePreference(listenRankingPref);
        }
    }

    /**
     * When the user is not logged in or the feature is unavailable, the local listenRankingOn is
     * re-applied to the existing view and nothing else happens. Otherwise the server is queried
     * and the answer arrives in onSwitchResult.
     */
    private void syncRecentWeekSwitch() {
        if (!recentWeekEnabled || !RecentWeekHelper2.isAvailable(SettingMsgFragment.this, false)) {
            if (listenRankingLayout != null) {
                listenRankingLayout.setChecked(listenRankingOn);
                listenRankingLayout.updateSkin();
            }
        } else {
            getRecentWeekHelper().querySwitch(UserVipHelper.getLoginUserId());
        }
    }

    /**
     * The helper is created lazily once and reused, so querySwitch and updateSwitch share the same
     * callbacks.
     */
    private RecentWeekHelper getRecentWeekHelper() {
        if (recentWeekHelper == null) {
            recentWeekHelper = new RecentWeekHelper(SettingMsgFragment.this, new RecentWeekSwitchCallback() {
                @Override
                public void onSwitchResult(boolean open) {
                    AudioSettingsPreferences settings = AudioSettingsPreferences.getInstance();
                    boolean isNotifictionEnabled = settings.isNotificationEnabled();
                    listenRankingOn = open;
                    if (isNotifictionEnabled) {
                        if (listenRankingLayout != null) {
                            listenRankingLayout.setChecked(open);
                            listenRankingLayout.updateSkin();
                        }
                    } else {
                        // When notifications are off, the sub-checkbox view is fetched from the
                        // preference if the user never tapped it, so the server value still
                        // reaches the screen. With notifications on, only an already known view is
                        // updated.
                        if (listenRankingLayout == null) {
                            listenRankingLayout = listenRankingPref.getSubCheckbox();
                        }
                        if (listenRankingLayout != null) {
                            listenRankingLayout.setChecked(listenRankingOn);
                            listenRankingLayout.updateSkin();
                        }
                    }
                }

                @Override
                public void onFail(int failType) {
                    // Only failType 1 is handled: it flips listenRankingOn, for example from true
                    // to false, and redraws the view. Other fail types leave state unchanged.
                    if (failType == 1) {
                        listenRankingOn = !listenRankingOn;
                        if (listenRankingLayout != null) {
                            listenRankingLayout.setChecked(listenRankingOn);
                            listenRankingLayout.updateSkin();
                        }
                    }
                }

            });
        }
        return recentWeekHelper;
    }

    /**
     * When categories 1 and 2 come back, updateScreenLockerPreference runs again. Every call,
     * whether enabling or disabling, posts a MsgRefreshEvent with the new flag.
     */
    private void setNotificationEnabled(boolean enabled) {
        if (enabled) {
            preferenceScreen.addPreference(categoryKey1);
            preferenceScreen.addPreference(categoryKey2);
            updateScreenLockerPreference();
        } else {
            preferenceScreen.removePreference(categoryKey1);
            preferenceScreen.removePreference(categoryKey2);
        }
        EventBus.getDefault().post(new MsgRefreshEvent(enabled));
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The switch is sent only if a user was logged in at creation, the user toggled it, and
        // the feature is available. listenRankingChanged is not cleared, so each later pause sends
        // the current value again.
        if (recentWeekEnabled && listenRankingChanged
                && RecentWeekHelper2.isAvailable(SettingMsgFragment.this, false)) {
            getRecentWeekHelper().updateSwitch(listenRankingOn,
                    UserVipHelper.getLoginUserId());
        }
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Preferences are matched by key strings from resources. The TA screen receives the
        // current blackUsers list under "black_users", and false is returned whatever was clicked.
        if (getString(R.string.st_message_blacklist_key).equals(preference.getKey())) {
            startActivity(new Intent(this, BlackListActivity.class));
        } else if (getString(R.string.st_message_ta_key).equals(preference.getKey())) {
            Intent intent = new Intent(this, MZTaSettingActivity.class);
            intent.putParcelableArrayListExtra("black_users", blackUsers);
            startActivity(intent);
        }

        return false;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if ("WHISPER_KEY".equals(key)) {
            String v = sharedPreferences.getString(key, "");
            // The value is stored under the user id joined with the key. For example, user 123
            // changing WHISPER_KEY writes to "123WHISPER_KEY".
            PreferenceRegistry.putString(UserVipHelper.getUserId() + "" + key, v);
        } else if ("KUQUNCHAT_KEY".equals(key)) {
            String v = sharedPreferences.getString(key, "");
            PreferenceRegistry.putString(UserVipHelper.getUserId() + "" + key, v);
        }
    }

    private void updateScreenLockerPreference() {
        // The row is looked up again on each call. Its whole handling is skipped when
        // findPreference returns null.
        screenLockerPref = (KGPreference) findPreference(getString(R.string.st_message_topfloat_screenlocker_notification_key));
        if (screenLockerPref != null) {
            int systemType = PermissionGuideHelper.getRomVersionCode();
            // ROM versions for which isPositive is false lose the row. The others get an intent
            // that opens MessagePerChangingActivity with that ROM code.
            if (!PermissionGuideHelper.isPositive(systemType)) {
                categoryKey1.removePreference(screenLockerPref);
            } else {
                Intent intent = new Intent(getActivity(), MessagePerChangingActivity.class);
                intent.putExtra(MessagePerChangingActivity.SYSTEM_TYPE, systemType);
                screenLockerPref.setIntent(intent);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters this screen from the default EventBus after super.onDestroy.
        EventBus.getDefault().unregister(this);
    }

}
