/*
 * Shows the message and privacy settings screen and keeps it in step with local preferences,
 * server-side privacy data and the recent-week listening switch. onCreate reads the intent,
 * inflates the preference XML, then initPreferences looks up every preference, strips most
 * categories and starts two background loads (user info privacy, music zone privacy plus black
 * users) whose results add or remove rows in the privacy category. The recent-week switch lives in
 * weekSwitchOn: it is taken from the intent or queried through RecentWeekHelper, flipped locally
 * by the sub-checkbox and written back in onPause only after a local flip. Event-bus handlers
 * react to privacy changes and removed black users by re-deriving which privacy rows are shown.
 */
package com.zaltatro.android.setting.activity;

import com.zaltatro.framework.events.EventBusKeys;

import com.zaltatro.common.environment.UserVipHelper;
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
import com.zaltatro.android.recentweek.RecentWeekListener;
import com.zaltatro.android.recentweek.util.RecentWeekHelper2;
import com.zaltatro.android.recentweek.util.RecentWeekHelper;
import com.zaltatro.android.userCenter.BlackListActivity;
import com.zaltatro.android.userCenter.privacy.PrivacyInfo;
import com.zaltatro.android.userCenter.privacy.UserInfoPrivacyUtil;
import com.zaltatro.common.msgcenter.store.MsgSettingManager;
import com.zaltatro.common.msgcenter.event.MsgRefreshEvent;
import com.zaltatro.common.preferences.provider.PreferenceRegistry;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.framework.common.utils.LoginCallback;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.setting.UserInfoPrivacyChangedEvent;
import com.zaltatro.framework.setting.preferences.SettingPreferences;
import com.zaltatro.framework.setting.preference.KGCheckBoxPreference;
import com.zaltatro.framework.setting.preference.KGListPreference;
import com.zaltatro.framework.setting.preference.KGPreference;
import com.zaltatro.framework.setting.preference.KGPreferenceScreen;
import com.zaltatro.framework.setting.preference.Preference;
import com.zaltatro.framework.setting.preference.PreferenceCategory;
import com.zaltatro.framework.setting.preference.PreferenceFragment;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.ktv.framework.common.util.CollectionUtils;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class ViperSettingMsgFragment extends PreferenceFragment
        implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener {
    /**
     * Intent extra; when true the screen is rebuilt to show only the user-info privacy list, and
     * weekSwitchOn is queried instead of read from the extras.
     */
    public static final String FROM_USER_CENTER = "from_user_center";
    public static final String sReWeekSwitch = "reweekswitch";
    private RecentWeekHelper recentWeekHelper;
    /**
     * Local copy of the recent-week switch; starts true, can be replaced by an intent extra, a
     * server query result or a user flip.
     */
    private boolean weekSwitchOn = true;
    /**
     * Set on the first local flip of the sub-checkbox; onPause only pushes weekSwitchOn to the
     * server when this is true.
     */
    private boolean pendingSwitchChange = false;
    /**
     * Must be set before readIntentExtras, because syncWeekSwitch reads it to decide whether a
     * server query is allowed.
     */
    private boolean supportsRecentWeek = false;

    /**
     * Sub-checkbox of the listen-ranking row; null until the user taps it or the week callback
     * fetches it, so every use is null-checked.
     */
    private KGSlideMenuSkinLayout slideMenuLayout;

    private PreferenceCategory notifyCategory;
    private PreferenceCategory msgCategory;
    private PreferenceCategory chatCategory;
    private PreferenceCategory category4;
    private PreferenceCategory category5;
    private PreferenceCategory privacyCategory;

    private KGCheckBoxPreference notificationCheckBox;
    private KGCheckBoxPreference soundCheckBox;
    private KGCheckBoxPreference vibrationCheckBox;
    private KGCheckBoxPreference redTipsCheckBox;
    private KGCheckBoxPreference strangerCheckBox;
    private KGCheckBoxPreference fxFollowCheckBox;
    private KGCheckBoxPreference specialCheckBox;
    private KGListPreference whisperList;
    private KGCheckBoxPreference listenRankingCheckBox;
    private KGCheckBoxPreference commentSwitchCheckBox;
    private KGListPreference userInfoLookList;

    private KGPreference blacklistPref;
    private KGPreference screenLockerPref;
    private KGPreference taSettingPref;
    private KGListPreference musicZoneLookList;

    private KGPreferenceScreen screenRoot;
    /**
     * Black users from the music zone privacy request; empty or null hides the TA setting row, and
     * the list is passed to MZTaSettingActivity.
     */
    private ArrayList<BlackUser> blackUsers;
    private CommentStatusHelper commentController;
    /**
     * Last known user-info privacy value as a string; null until the background load or a privacy
     * event sets it, and sent along with comment switch updates.
     */
    private String currentPrivacyValue = null;

    private boolean fromUserCenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before readIntentExtras so that syncWeekSwitch sees whether a user is logged in.
        supportsRecentWeek = UserVipHelper.hasLoginUser();
        readIntentExtras();
        setContentView(R.layout.setting_msg);
        setupContentView(findViewById(R.id.contentview));
        this.addPreferencesFromResource(R.xml.st_message);
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setTitle(R.string.st_message_value);
        getTitleDelegate().setMenuVisible(false);
        getTitleDelegate().setSearchVisible(false);

        // Listens to the default shared preferences so that WHISPER_KEY and KUQUNCHAT_KEY edits
        // are mirrored in onSharedPreferenceChanged.
        android.preference.PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
        initPreferences();
        EventBusKeys.register(getClassLoader(), getClass().getName(), this);
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        if (getIntent() != null) {
            fromUserCenter = intent.getBooleanExtra(FROM_USER_CENTER, false);
            Bundle bundle = intent.getExtras();
            // The extras value is used only when not opened from the user center; otherwise, or
            // without extras, the switch is queried. At this point slideMenuLayout is still null,
            // so a skipped query changes nothing visible.
            if (bundle != null && !fromUserCenter)
                weekSwitchOn = bundle.getBoolean(sReWeekSwitch, true);
            else {
                syncWeekSwitch();
            }
        } else {
            syncWeekSwitch();
        }
    }

    private void initPreferences() {
        screenRoot = (KGPreferenceScreen) findPreference("PREFERENCE_SCREEN");
        msgCategory = (PreferenceCategory) findPreference("CATEGORY_KEY_0");
        notifyCategory = (PreferenceCategory) findPreference("CATEGORY_KEY_1");

        chatCategory = (PreferenceCategory) findPreference("CATEGORY_KEY_2");

        category4 = (PreferenceCategory) findPreference("CATEGORY_KEY_4");

        category5 = (PreferenceCategory) findPreference("CATEGORY_KEY_5");

        privacyCategory = (PreferenceCategory) findPreference("CATEGORY_KEY_6");

        notificationCheckBox = (KGCheckBoxPreference) findPreference("NOTIFICATION_KEY");
        notificationCheckBox.setStateListener(new KGCheckBoxPreference.OnStateChangedListener() {
            @Override
            public void onStateChanged(boolean isChecked) {
                onNotificationToggled(isChecked);
            }
        });

        soundCheckBox = (KGCheckBoxPreference) findPreference("SOUND_KEY");

        vibrationCheckBox = (KGCheckBoxPreference) findPreference("VIBRATION_KEY");

        redTipsCheckBox = (KGCheckBoxPreference) findPreference("REDTIPS_KEY");

        strangerCheckBox = (KGCheckBoxPreference) findPreference("STRANGE_KEY");
        fxFollowCheckBox = (KGCheckBoxPreference) findPreference("FXFOLLOW_KEY");
        specialCheckBox = (KGCheckBoxPreference) findPreference("SPECIAL_KEY");
        listenRankingCheckBox = (KGCheckBoxPreference) findPreference("LISTENRANKING_KEY");
        commentSwitchCheckBox = (KGCheckBoxPreference) findPreference("COMMENT_SWITCH_KEY");

        listenRankingCheckBox.setSubCheckListener(new KGCheckBoxPreference.OnSubCheckboxListener() {

            @Override
            public void onSubCheckboxClick(KGSlideMenuSkinLayout subCheckbox) {
                if (RecentWeekHelper2.isAvailable(getActivity(), true)) {
                    slideMenuLayout = subCheckbox;
                    weekSwitchOn = !weekSwitchOn;
                    pendingSwitchChange = true;
                    slideMenuLayout.setChecked(weekSwitchOn);
                    slideMenuLayout.updateSkin();
                }
            }

            @Override
            public boolean isSubChecked() {
                return weekSwitchOn;
            }

        });

        userInfoLookList = (KGListPreference) findPreference("USERINFO_WHICH_LOOK_KEY");

        // Loads user info privacy off the main thread. An infoVisible outside 0..2 leaves
        // everything unchanged. Example: infoVisible 1 sets the list to "1", shows the
        // listen-ranking row and the comment switch, and checks the switch only if commentVisible
        // is 1; infoVisible 0 hides both rows.
        TaskExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                PrivacyInfo pri = UserInfoPrivacyUtil.getUserInfoPrivacy();
                if (pri.infoVisible < 0 || pri.infoVisible > 2) {
                    return;
                }
                userInfoLookList.setValue(pri.infoVisible + "");
                final boolean visible = !"0".equals(pri.infoVisible + "");
                setListenRankingVisible(visible);
                initCommentVisible(pri.infoVisible != 0, pri.commentVisible == 1);
                currentPrivacyValue = pri.infoVisible + "";
            }
        });

        taSettingPref = (KGPreference) findPreference(getString(R.string.st_message_ta_key));
        taSettingPref.setOnPreferenceClickListener(this);

        musicZoneLookList = (KGListPreference) findPreference("MUSIC_ZONE_WHICH_LOOK_KEY");
        // Fetches the music zone privacy type and black user list in the background, then shows
        // the TA setting row only if that list is non-empty.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                MusicZonePrivacyProtocol.Result zoneBlackInfo = new MusicZonePrivacyProtocol().request();
                musicZoneLookList.setValue(zoneBlackInfo.privacyType + "");
                blackUsers = zoneBlackInfo.blackUsers;
                updateTaSettingVisibility();
            }
        });

        // The selection is posted so that it runs after the list view has been laid out with its
        // rows.
        if (getIntent() != null && getIntent().getIntExtra("from", 0) == 1) {
            getListView().post(new Runnable() {
                @Override
                public void run() {
                    getListView().setSelection(10);
                }
            });
        }

        whisperList = (KGListPreference) findPreference("WHISPER_KEY");
        // Cases 1 to 3 and the default branch store an empty whisper value; case 4 stores a fixed
        // non-empty value. Both the stored preference and the list row are set together so they
        // match.
        switch (MsgSettingManager.addSettingForTag("__CHAT:SETTING:TYPE__")) {
            case 1:
            case 2:
            case 3:
                AudioSettingsPreferences.getInstance().setWhisperKey("");
                whisperList.setValue("");
                break;
            case 4:
                AudioSettingsPreferences.getInstance().setWhisperKey("不接收所有聊天");
                whisperList.setValue("不接收所有聊天");
                break;
            default:
                if (SettingPreferences.getInstance().isUserStar()) {
                    AudioSettingsPreferences.getInstance().setWhisperKey("");
                    whisperList.setValue("");
                } else {
                    AudioSettingsPreferences.getInstance().setWhisperKey("");
                    whisperList.setValue("");
                }
        }

        blacklistPref = (KGPreference) findPreference(getString(R.string.st_message_blacklist_key));
        blacklistPref.setOnPreferenceClickListener(this);

        // Applies the current notification state once at start; when enabled this configures the
        // screen locker row before its category is detached below.
        onNotificationToggled(AudioSettingsPreferences.getInstance().isNotificationEnabled());
        chatCategory.removePreference(strangerCheckBox);
        chatCategory.removePreference(fxFollowCheckBox);

        specialCheckBox.setLayoutResource(R.layout.preference_item_single);
        // Detaches these categories from the root. Outside the user-center path this leaves the
        // other preferences of the XML screen on the root.
        screenRoot.removePreference(notifyCategory);
        screenRoot.removePreference(chatCategory);
        screenRoot.removePreference(category4);

        screenRoot.removePreference(category5);
        screenRoot.removePreference(privacyCategory);
        // From the user center the whole screen is replaced by the privacy category holding only
        // the user-info list, shown under the privacy title.
        if (fromUserCenter) {
            screenRoot.removeAll();
            privacyCategory.removeAll();
            privacyCategory.addPreference(userInfoLookList);
            privacyCategory.setLayoutResource(R.layout.preference_item_gone);
            screenRoot.addPreference(privacyCategory);
            getTitleDelegate().setTitle(R.string.st_message_privacy_value);
        }

        updateScreenLockerPref();

        ViewCompat.setOverScrollMode(findViewById(android.R.id.list), ViewCompat.OVER_SCROLL_NEVER);
    }

    // 评论开关的显示与监听
    public void initCommentVisible(boolean visible, Boolean commentSwitchStatus) {
        // A null status leaves the current checked state as is; privacy events pass null because
        // they carry no comment setting.
        if (commentSwitchStatus != null) {
            commentSwitchCheckBox.setCommentSwitchChecked(commentSwitchStatus);
        }
        //可见性逻辑
        if (!visible) {
            privacyCategory.removePreference(commentSwitchCheckBox);
        } else {
            privacyCategory.addPreference(commentSwitchCheckBox);
            // Each visible call creates a new helper and replaces the state listener. A toggle is
            // tracked, sent with currentPrivacyValue, and the checkbox is then set to the Boolean
            // the callback returns.
            commentController = new CommentStatusHelper();
            commentSwitchCheckBox.setStateListener(new KGCheckBoxPreference.OnStateChangedListener() {
                @Override
                public void onStateChanged(final boolean isChecked) {
                    BackgroundServiceUtil.trackTask(
                            new EasyTraceTask(EasyTraceIds.COMMENT_VISIBLE_SWITCH).setFt(isChecked ? "空间评论对他人可见" : "关闭空间评论对他人可见")
                    );

                    commentController.updatePrivacySetting(isChecked, currentPrivacyValue, new LoginCallback<Boolean, Void>() {
                        @Override
                        public void onResult(Boolean aBoolean) {
                            commentSwitchCheckBox.setCommentSwitchChecked(aBoolean);
                        }
                    });
                }
            });
        }
    }

    /**
     * Stores the new privacy value, where "0" hides the listen-ranking and comment rows and any
     * other value shows them. After showing, a posted scroll by two items runs once the list has
     * updated.
     */
    public void onEvent(UserInfoPrivacyChangedEvent event) {
        currentPrivacyValue = event.value;
        boolean visible = !"0".equals(event.value);
        setListenRankingVisible(visible);
        initCommentVisible(visible, null);
        if (visible) {
            getListView().post(new Runnable() {
                @Override
                public void run() {
                    getListView().smoothScrollByOffset(2);
                }
            });
        }
    }

    /**
     * Removes the first black user whose id matches; the break leaves the loop right after
     * removal, as continuing the for-each over the changed list would throw a
     * ConcurrentModificationException. The TA row is then re-evaluated even if nothing was
     * removed.
     */
    public void onEvent(UserRemovedEvent event) {
        if (!CollectionUtils.isEmpty(blackUsers)) {
            for (BlackUser bu : blackUsers) {
                if (bu.userid == event.userId) {
                    blackUsers.remove(bu);
                    break;
                }
            }
        }
        updateTaSettingVisibility();
    }

    private void updateTaSettingVisibility() {
        if (CollectionUtils.isEmpty(blackUsers)) {
            privacyCategory.removePreference(taSettingPref);
        } else {
            privacyCategory.addPreference(taSettingPref);
        }
    }


    // 是否要对其他人可见
    private void setListenRankingVisible(boolean visible) {
        if (visible) {
            privacyCategory.addPreference(listenRankingCheckBox);
        } else {
            privacyCategory.removePreference(listenRankingCheckBox);
        }
    }

    /**
     * Queries the server only for a logged-in user with recent-week available; the query result
     * arrives in onWeekChanged. Otherwise it only redraws the sub-checkbox if one has been
     * captured.
     */
    private void syncWeekSwitch() {
        if (supportsRecentWeek && RecentWeekHelper2.isAvailable(this, false))
            getRecentWeekHelper().querySwitch(com.zaltatro.common.environment.UserVipHelper.getUserId());
        else if (slideMenuLayout != null) {
            slideMenuLayout.setChecked(weekSwitchOn);
            slideMenuLayout.updateSkin();
        }
    }

    /**
     * Creates the helper lazily on first use and keeps it, so the query, update and callbacks all
     * share one listener.
     */
    private RecentWeekHelper getRecentWeekHelper() {
        if (recentWeekHelper == null) {
            recentWeekHelper = new RecentWeekHelper(this, new RecentWeekListener() {
                @Override
                public void onWeekChanged(boolean isOpened) {
                    // When notifications are off the sub-checkbox may not have been captured yet,
                    // so it is fetched from the listen-ranking row before being redrawn with the
                    // queried state.
                    boolean visible = AudioSettingsPreferences.getInstance().isNotificationEnabled();
                    weekSwitchOn = isOpened;
                    if (visible) {
                        if (slideMenuLayout != null) {
                            slideMenuLayout.setChecked(isOpened);
                            slideMenuLayout.updateSkin();
                        }
                    } else {
                        if (slideMenuLayout == null) {
                            slideMenuLayout = listenRankingCheckBox.getSubCheckbox();
                        }
                        if (slideMenuLayout != null) {
                            slideMenuLayout.setChecked(weekSwitchOn);
                            slideMenuLayout.updateSkin();
                        }
                    }
                }

                @Override
                public void onActionClicked(int which) {
                    // Only action 1 flips the local switch; any other value leaves it unchanged.
                    if (which == 1) {
                        weekSwitchOn = !weekSwitchOn;
                        if (slideMenuLayout != null) {
                            slideMenuLayout.setChecked(weekSwitchOn);
                            slideMenuLayout.updateSkin();
                        }
                    }
                }
            });
        }
        return recentWeekHelper;
    }

    /**
     * Enabling only reconfigures the screen locker row; disabling detaches the notification and
     * chat categories. Either way a MsgRefreshEvent carrying the new state is posted.
     */
    private void onNotificationToggled(boolean visible) {
        if (visible) {
            updateScreenLockerPref();
        } else {
            screenRoot.removePreference(notifyCategory);
            screenRoot.removePreference(chatCategory);
        }
        EventBus.getDefault().post(new MsgRefreshEvent(visible));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Writes the switch back only if the user flipped it here, a user is logged in and
        // recent-week is available, so merely opening the screen sends nothing.
        if (supportsRecentWeek && pendingSwitchChange && RecentWeekHelper2.isAvailable(this, false)) {
            getRecentWeekHelper().updateSwitch(weekSwitchOn, com.zaltatro.common.environment.UserVipHelper.getUserId());
        }
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Matches by key string: the blacklist row opens BlackListActivity and the TA row opens
        // MZTaSettingActivity with the loaded black users. Both paths return false.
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
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Mirrors the two chat keys into PreferenceRegistry under the audio prefs name followed by
        // the key; for a prefs name "P" the whisper key is stored as "PWHISPER_KEY". Other keys
        // are ignored.
        if ("WHISPER_KEY".equals(key)) {
            String value = prefs.getString(key, "");
            PreferenceRegistry.putString(AudioSettingsPreferences.getInstance().getPrefsName() + "" + key, value);
        } else if ("KUQUNCHAT_KEY".equals(key)) {
            String value = prefs.getString(key, "");
            PreferenceRegistry.putString(AudioSettingsPreferences.getInstance().getPrefsName() + "" + key, value);
        }
    }

    private void updateScreenLockerPref() {
        // Looked up again on every call; the null check covers a lookup that finds no row.
        screenLockerPref = (KGPreference) findPreference(getString(R.string.st_message_topfloat_screenlocker_notification_key));
        if (screenLockerPref != null) {
            final int romVersion = PermissionGuideHelper.getRomVersionCode();
            // If the ROM version passes the check, tapping the row opens
            // MessagePerChangingActivity with that version; otherwise the row is removed from the
            // notification category.
            final boolean showScreenLocker = PermissionGuideHelper.isPositive(romVersion);
            if (showScreenLocker) {
                Intent intent = new Intent(getActivity(), MessagePerChangingActivity.class);
                intent.putExtra(MessagePerChangingActivity.SYSTEM_TYPE, romVersion);
                screenLockerPref.setIntent(intent);
            } else {
                notifyCategory.removePreference(screenLockerPref);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops delivery of the onEvent handlers after the screen is destroyed.
        EventBus.getDefault().unregister(this);
    }
}
