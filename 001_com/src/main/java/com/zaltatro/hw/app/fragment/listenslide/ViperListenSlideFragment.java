/*
 * Drives a side menu with three groups of configurable entries: up to four tiles in a first row,
 * up to two tiles with "new" dots in a second row, and a list backed by SlideSettingsAdapter, plus
 * login, logout, settings and exit buttons. onViewCreated looks up the views, then a background
 * thread fetches the remote menu config, stores it, and hands the stored copy to bindSlideSettings
 * on the UI thread. onActivityCreated then registers the broadcast receivers and starts
 * auto-login. Taps on tiles and list rows all go to handleSlideAction, which dispatches on the
 * entry's local id and on whether it is a web page, then records the entry's subtitle as seen.
 * Broadcasts and EventBus events keep login visibility, the list contents and the status texts of
 * single rows current (quality, USB output, first-pay price, sleep countdown, parental mode), and
 * each such row is rebound in place through refreshItemByResId.
 */
package com.zaltatro.hw.app.fragment.listenslide;

import com.zaltatro.framework.events.EventBusKeys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.zaltatro.android.app.ActivityNavigator;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.android.app.flexowebview.KugouWebUtils;
import com.zaltatro.android.app.setting.ParentalPatternStateActivity;
import com.zaltatro.android.app.setting.YoungModeChangedEvent;
import com.zaltatro.android.app.slide.LoginPresenter;
import com.zaltatro.android.app.slide.LoginViewHost;
import com.zaltatro.android.common.events.TimeChangedEvent;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.widget.MyListView;
import com.zaltatro.android.download.DownloadHistory;
import com.zaltatro.android.helper.UmengUtils;
import com.zaltatro.android.musiccloud.MusicCloudManager;
import com.zaltatro.android.scan.activity.ScanTypeFragment;
import com.zaltatro.android.userCenter.UserInfoUtils;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.base.ScrollableHost;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.entity.viperconfig.ViperConfigEntity;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.statistics.ViperChargeSource;
import com.zaltatro.common.statistics.easytrace.task.ItemTask;
import com.zaltatro.common.useraccount.app.KgUserFirstLoginActivity;
import com.zaltatro.common.useraccount.entity.UserData;
import com.zaltatro.common.userinfo.helper.LoginHelper;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.ThreadUtil2;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.utils.ViperConfigUtils;
import com.zaltatro.common.youngmode.YoungModeManager;
import com.zaltatro.framework.events.PlaylistChangedEvent;
import com.zaltatro.framework.event.SongChangedEvent;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.setting.preferences.SettingPreferences;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.hw.app.slide.SlideSettingsAdapter;
import com.zaltatro.hw.app.util.ViperSlideIconMap;
import com.zaltatro.hw.biz.viperconfig.ViperConfigLoader;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ViperListenSlideFragment extends DelegateFragment implements View.OnClickListener, LoginViewHost, ScrollableHost {

    /**
     * Handles work messages for the login flow: what 1 logs in online with the UserData carried in
     * obj, and what 4 resumes pending downloads. It holds the fragment weakly and drops any
     * message once the fragment is gone or no longer alive.
     */
    static class UserDataHandler extends Handler {
        private WeakReference<ViperListenSlideFragment> mReference;

        @Override
        public void handleMessage(Message msg) {
            ViperListenSlideFragment fragment = mReference.get();
            if (fragment == null || !fragment.isAlive()) {
                return;
            }
            switch (msg.what) {
                case 1:
                    UserData userData = (UserData) msg.obj;
                    // The password argument is an empty string; only the user name and token from
                    // the message are passed on.
                    fragment.loginPresenter.loginOnline(true, userData.getUserName(), "", userData.getToken(), fragment.getContext());
                    break;
                case 4:
                    // Downloads left from the history resume once, then the flag is cleared so
                    // later messages do nothing.
                    if (SettingPreferences.getInstance().isDownloadHistroyFirstUpload()) {
                        DownloadHistory.resumeDownloads(2);
                        SettingPreferences.getInstance().setDownloadHistroyFirstUpload(false);
                        break;
                    }
                    break;
            }
        }
    }

    /**
     * Treats what 2 and 3 the same way: it reports the presenter's error code in some form, then
     * resets the locally stored user settings.
     */
    static class LoginFailHandler extends Handler {
        private WeakReference<ViperListenSlideFragment> mReference;

        @Override
        public void handleMessage(Message msg) {
            ViperListenSlideFragment fragment = mReference.get();
            if (fragment == null || !fragment.isAlive()) {
                return;
            }
            switch (msg.what) {
                case 2:
                case 3:
                    // A null or empty error code falls through to the generic failure toast. Codes
                    // 20018 and 20017 clear the stored login state and send a token-error
                    // broadcast instead of a toast. Any other code is shown as a toast.
                    if (fragment.loginPresenter.errorCode != null && !"".equals(fragment.loginPresenter.errorCode)) {
                        if (fragment.loginPresenter.errorCode.equals("20018") || fragment.loginPresenter.errorCode.equals("20017")) {
                            LoginHelper.getInstance().clearLoginState();
                            BroadcastUtils.send(new Intent("login_token_err"));
                        } else {
                            fragment.showToast(fragment.loginPresenter.errorCode);
                        }
                    } else {
                        fragment.showToast(R.string.kg_love_login_fail);
                    }

                    // Runs after every branch above, so the user preferences are reset whatever
                    // the error code was.
                    fragment.clearUserSettings(true);
                    break;
            }
        }
    }

    /**
     * One receiver class serves both the fragment-registered receiver and the local-broadcast
     * receiver. It maps each action onto a UI refresh and ignores broadcasts once the fragment is
     * dead.
     */
    private class SlideReceiver extends BroadcastReceiver {
        private final WeakReference<ViperListenSlideFragment> fragmentRef;

        public SlideReceiver(ViperListenSlideFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            ViperListenSlideFragment fragment = this.fragmentRef.get();
            if (fragment == null || !fragment.isAlive()) {
                return;
            }
            String action = intent.getAction();
            if ("com.zaltatro.viper.action.sleep.alarm.timer".equals(action)) {
                // The remaining time is read from the background service, and the countdown starts
                // only if that time is positive.
                startSleepTimer();
            } else if ("music_alarm_stop_action".equals(action)) {
                cancelSleepTimer();
            } else if ("com.zaltatro.viper.user_login_success".equals(action)) {
                updateLoginVisibility();
                refreshFirstPayPrice();

                // The list is rebuilt only when the logged-in user id differs from
                // userEndNumberKey, the id loadThirdSlideSettings last built for, because
                // end-number filtering depends on that id. For example, a key of "1001" and a new
                // id of 1001 leave the list as it is, while id 2002 triggers a rebuild.
                boolean isRefreshAdapter = false;
                if (!userEndNumberKey.equals("" + UserVipHelper.getLoginUserId())) {
                    isRefreshAdapter = true;
                }
                refreshAdapter(isRefreshAdapter);
            } else if ("com.zaltatro.viper.action.buy_vip_success".equals(action)) {
                updateLoginVisibility();
                refreshFirstPayPrice();

                boolean isRefreshAdapter = false;
                if (!userEndNumberKey.equals("" + UserVipHelper.getLoginUserId())) {
                    isRefreshAdapter = true;
                }
                refreshAdapter(isRefreshAdapter);
            } else if ("com.zaltatro.viper.user_logout".equals(action)) {
                updateLoginVisibility();
                // Logout always rebuilds, which drops rows that were shown only because of the
                // previous user's id.
                refreshAdapter(true);
            } else if ("android.intent.action.TIMEZONE_CHANGED".equals(action) || "android.intent.action.TIME_SET".equals(action)) {
                // Time and timezone changes are re-posted as a TimeChangedEvent, so
                // onEventMainThread(TimeChangedEvent) re-evaluates the parental row on the main
                // thread.
                EventBus.getDefault().post(new TimeChangedEvent());
            }

        }
    }

    private final String TAG = "ViperListenSlideFragment";
    private BroadcastReceiver alarmReceiver;
    private Timer countdownTimer;
    private Runnable countdownTask;
    /**
     * Written from the Timer thread in scheduleCountdown and read on the main thread when the
     * countdown row is refreshed, which is why it is volatile.
     */
    private volatile long millisLeft;
    private BroadcastReceiver hifiCallbackReceiver;
    private UserDataHandler workHandler;
    private LoginFailHandler uiHandler;
    /**
     * Set in onResume only while the menu is open. onPause subtracts it to get the time the menu
     * was visible.
     */
    private long resumeTimeMillis;

    /**
     * First and second lists are replaced by the config's lists in bindSlideSettings. The third
     * list keeps its object and is cleared and refilled in place by loadThirdSlideSettings.
     */
    private List<ViperConfigEntity.SlideSettings> firstSlideSettings = new ArrayList<>();
    private List<ViperConfigEntity.SlideSettings> secondSlideSettings = new ArrayList<>();
    private List<ViperConfigEntity.SlideSettings> thirdSlideSettings = new ArrayList<>();
    /**
     * Login user id as a string at the last build of the third list. SlideReceiver compares it
     * with the current id to decide whether a login changed the user.
     */
    private String userEndNumberKey = "";

    /**
     * Assigned on the background thread in onViewCreated and read in bindSlideSettings, which runs
     * only after the UI post.
     */
    private ViperConfigEntity viperConfig;
    private ViperConfigUtils configStore;

    private RequestManager requestManager;
    /**
     * Maps a local id to a bundled drawable. It is used as Glide's error image when a remote icon
     * fails to load, and it is passed to the adapter.
     */
    private ViperSlideIconMap iconResolver;

    private LinearLayout firstSlideLayout1;
    private LinearLayout firstSlideLayout2;
    private LinearLayout firstSlideLayout3;
    private LinearLayout firstSlideLayout4;


    private ImageView firstSlideIcon1;
    private ImageView firstSlideIcon2;
    private ImageView firstSlideIcon3;
    private ImageView firstSlideIcon4;

    private TextView firstSlideTitle1;
    private TextView firstSlideTitle2;
    private TextView firstSlideTitle3;
    private TextView firstSlideTitle4;


    private LinearLayout secondSlideLayout1;
    private LinearLayout secondSlideLayout2;


    private ImageView secondSlideIcon1;
    private ImageView secondSlideIcon2;
    private ImageView secondSlideRedDot1;
    private ImageView secondSlideRedDot2;


    private TextView secondSlideTitle1;
    private TextView secondSlideTitle2;


    private LinearLayout loginView;
    private LinearLayout logoutView;
    private LinearLayout exitView;
    private LinearLayout settingView;

    private MyListView slideList;
    private SlideSettingsAdapter slideAdapter;

    private MessageDialog logoutDialog;

    /**
     * Two login states: logging in (2) and default (3). showLoginningView and clearUserSettings
     * switch between them.
     */
    private final int loginStateLoggingIn = 2;
    private final int loginStateDefault = 3;
    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that
     * constructs the fragment. The Timer thread posts countdownTask through it so row refreshes
     * are not run on the Timer thread itself.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    private LoginPresenter loginPresenter;
    /**
     * Set false by showLoginningView and true by clearUserSettings.
     */
    private boolean loginFinished = false;
    private int loginState = loginStateDefault;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root's layout params from the XML are not resolved
        // against the container.
        return inflater.inflate(R.layout.viper_listenslide_fragment, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Registers this fragment's onEvent and onEventMainThread handlers for the events at the
        // end of the class.
        EventBusKeys.register(getApplicationContext().getClassLoader(), getActivity().getClass().getName(), this);

        requestManager = Glide.with(this);
        configStore = new ViperConfigUtils();
        iconResolver = new ViperSlideIconMap();

        // initViews must finish before the background task posts bindSlideSettings, because that
        // method writes to the views looked up here.
        initViews();

        ThreadUtil2.execute(new Runnable() {
            public void run() {
                ViperConfigLoader configLoader = new ViperConfigLoader();
                // On a successful fetch the config is saved and three of its flags are copied into
                // UserVipHelper.
                viperConfig = configLoader.fetchConfig();
                if (viperConfig != null) {
                    configStore.saveConfig(viperConfig);

                    UserVipHelper.setBaiduOnkeyLimitSongCount(viperConfig.getBaiduOnkeyLimitSongCount());
                    UserVipHelper.setBiRealSendOpen(viperConfig.isBiRealSendOpen());
                    UserVipHelper.setCanShowFlowTipsDialog(viperConfig.isCanShowFlowTipsDialog());
                }
                // Read back from the store in every case, so a failed fetch falls back to the last
                // saved config. If the store yields null, bindSlideSettings skips all entries.
                viperConfig = configStore.getConfig();

                runOnUITread(new Runnable() {
                    public void run() {
                        bindSlideSettings();
                    }
                });

            }
        });
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Receivers update views found in initViews, so they are registered only after the view
        // exists.
        registerReceivers();

        loginPresenter = new LoginPresenter(this, getContext());

        // Auto-login can call back into showLoginningView and use the handlers exposed through
        // LoginViewHost.
        loginPresenter.autoLogin();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page time is only counted while the slide menu is open; onPause applies the same check.
        if (getDelegate().isLeftMenuOpen()) {
            UmengUtils.onPageStart(getClass().getSimpleName());
            resumeTimeMillis = System.currentTimeMillis();
        }

        // Status texts may have changed while another screen was in front, so both are recomputed
        // on every resume. Each call changes nothing until the adapter exists.
        refreshSettingsSubtitle();
        refreshEnabledStatus();
    }


    private void refreshSettingsSubtitle() {
        // Uses the Wi-Fi quality setting when on Wi-Fi and the mobile-network quality setting
        // otherwise.
        int quality = DisplayUtils.isWifiConnected(getContext()) ? SettingPreferences.getInstance().getPlayWifiQuality() : SettingPreferences.getInstance().getPlay2gQuality();
        String qualityDesc = StringUtils.getQualityName(quality, true);
        // The row is rebound only when the label actually changed, which avoids redrawing it on
        // every resume or song change.
        if (slideAdapter != null && !qualityDesc.equals(slideAdapter.getQualityText())) {
            slideAdapter.setQualityText(qualityDesc);
            // Row id 7 is the one handleSlideAction opens the quality settings screen for.
            refreshItemByResId(7);
        }
    }

    private void refreshEnabledStatus() {
        // Label for row id 6, the entry that opens the USB-output screen. It switches between the
        // not-enabled and enabled text, and the row is redrawn only on a change.
        String newStr = "未开启";
        boolean isEnable = AudioSettingsPreferences.getInstance().isUsbOut();
        if (isEnable) {
            newStr = "已开启";
        }
        if (slideAdapter != null && !newStr.equals(slideAdapter.getUnopenedText())) {
            slideAdapter.setUnopenedText(newStr);
            refreshItemByResId(6);
        }
    }

    private void refreshFirstPayPrice() {
        // The subtitle for row id 11 gets a price text only when getUserHadWelfare returns 0 and
        // the price is non-zero. For example, 0 and 15 give "首开15元". Any other pair gives "",
        // which clears a price shown before.
        int speedUp = UserVipHelper.getUserHadWelfare();
        int payPrice = UserVipHelper.getWelfarePrice();

        String payPriceStr = "";
        if (speedUp == 0 && payPrice != 0) {
            payPriceStr = "首开" + payPrice + "元";
        }

        if (slideAdapter != null && !payPriceStr.equals(slideAdapter.getSubtitleText())) {
            slideAdapter.setSubtitleText(payPriceStr);
            refreshItemByResId(11);
        }
    }

    /**
     * Finds the first adapter entry with the given local id and rebinds just that row by passing
     * its current child view back to getView, without notifying the whole list. Rows off screen
     * are left to normal recycling. It needs slideAdapter to be non-null, and every caller checks
     * that first.
     */
    private void refreshItemByResId(int localResId) {
        int position = -1;
        for (int i = 0, len = slideAdapter.getSlideSettings().size(); i < len; i++) {
            if (((ViperConfigEntity.SlideSettings) slideAdapter.getSlideSettings().get(i)).getLocalResId() == localResId) {
                position = i;
                break;
            }
        }
        if (position != -1) {
            View view;
            int firstVisiblePosition = slideList.getFirstVisiblePosition();
            int lastVisiblePosition = slideList.getLastVisiblePosition();
            // Only rows currently on screen need to be rebound
            if (position >= firstVisiblePosition && position <= lastVisiblePosition) {
                // Child views are indexed from the first visible row: position 5 with first
                // visible 3 is child 2.
                view = slideList.getChildAt(position - firstVisiblePosition);
                slideAdapter.getView(position, view, slideList);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getDelegate().isLeftMenuOpen()) {
            UmengUtils.onPageEnd(getClass().getSimpleName());
            // Integer division truncates to whole seconds: resumed at 10,000 ms and paused at
            // 73,500 ms reports 63.
            int time = (int) ((System.currentTimeMillis() - resumeTimeMillis) / 1000);
            UmengUtils.onEventWithDuration(getContext(), getClass().getSimpleName().toString(), time);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Receivers are removed first so no broadcast reaches the fragment while the rest is torn
        // down.
        unregisterReceivers();

        if (requestManager != null) {
            requestManager.onDestroy();
        }

        // The Timer is cancelled and any queued countdownTask removed, so no pending tick
        // refreshes rows after destruction.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        handler.removeCallbacks(countdownTask);

        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onScreenStateChanged(int screenType) {
        super.onScreenStateChanged(screenType);
    }


    /**
     * First- and second-row tiles start GONE and become visible in bindSlideSettings only for
     * entries that exist. Because of this, onClick's index lookups stay within the lists.
     */
    private void initViews() {

        firstSlideLayout1 = (LinearLayout) findViewById(R.id.first_slide_layout_1);
        firstSlideLayout1.setVisibility(View.GONE);
        firstSlideLayout1.setOnClickListener(this);

        firstSlideLayout2 = (LinearLayout) findViewById(R.id.first_slide_layout_2);
        firstSlideLayout2.setVisibility(View.GONE);
        firstSlideLayout2.setOnClickListener(this);

        firstSlideLayout3 = (LinearLayout) findViewById(R.id.first_slide_layout_3);
        firstSlideLayout3.setVisibility(View.GONE);
        firstSlideLayout3.setOnClickListener(this);

        firstSlideLayout4 = (LinearLayout) findViewById(R.id.first_slide_layout_4);
        firstSlideLayout4.setVisibility(View.GONE);
        firstSlideLayout4.setOnClickListener(this);

        firstSlideIcon1 = (ImageView) findViewById(R.id.first_slide_icon_1);
        firstSlideIcon2 = (ImageView) findViewById(R.id.first_slide_icon_2);
        firstSlideIcon3 = (ImageView) findViewById(R.id.first_slide_icon_3);
        firstSlideIcon4 = (ImageView) findViewById(R.id.first_slide_icon_4);

        firstSlideTitle1 = (TextView) findViewById(R.id.first_slide_title_1);
        firstSlideTitle2 = (TextView) findViewById(R.id.first_slide_title_2);
        firstSlideTitle3 = (TextView) findViewById(R.id.first_slide_title_3);
        firstSlideTitle4 = (TextView) findViewById(R.id.first_slide_title_4);

        secondSlideLayout1 = (LinearLayout) findViewById(R.id.second_slide_layout_1);
        secondSlideLayout1.setVisibility(View.GONE);
        secondSlideLayout1.setOnClickListener(this);

        secondSlideLayout2 = (LinearLayout) findViewById(R.id.second_slide_layout_2);
        secondSlideLayout2.setVisibility(View.GONE);
        secondSlideLayout2.setOnClickListener(this);


        secondSlideIcon1 = (ImageView) findViewById(R.id.second_slide_icon_1);
        secondSlideIcon2 = (ImageView) findViewById(R.id.second_slide_icon_2);
        secondSlideRedDot1 = (ImageView) findViewById(R.id.second_slide_icon_red_1);
        secondSlideRedDot2 = (ImageView) findViewById(R.id.second_slide_icon_red_2);

        secondSlideTitle1 = (TextView) findViewById(R.id.second_slide_title_1);
        secondSlideTitle2 = (TextView) findViewById(R.id.second_slide_title_2);

        settingView = (LinearLayout) findViewById(R.id.setting_view);
        settingView.setOnClickListener(this);

        loginView = (LinearLayout) findViewById(R.id.login_view);
        loginView.setOnClickListener(this);

        logoutView = (LinearLayout) findViewById(R.id.logout_view);
        logoutView.setOnClickListener(this);

        exitView = (LinearLayout) findViewById(R.id.exit_view);
        exitView.setOnClickListener(this);


        slideList = (MyListView) findViewById(R.id.slide_list);

        slideList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int postion, long id) {

                if (thirdSlideSettings == null || thirdSlideSettings.size() == 0 || postion < 0 || postion > thirdSlideSettings.size()) {
                    return;
                }
                ViperConfigEntity.SlideSettings slideSettings = thirdSlideSettings.get(postion);
                if (slideSettings != null) {
                    handleSlideAction(slideSettings);
                }

            }
        });

        // Posted through handler by the Timer every second, and it only forwards to
        // refreshCountdown.
        countdownTask = new Runnable() {
            @Override
            public void run() {
                refreshCountdown();
            }
        };

    }

    /**
     * Runs on the UI thread after the config load. It fills the tiles from the first two config
     * lists, builds the adapter from the filtered third list, then recomputes the status texts.
     */
    private void bindSlideSettings() {
        updateLoginVisibility();

        if (viperConfig != null) {
            firstSlideSettings = viperConfig.getSlideSettingsFirst();
            secondSlideSettings = viperConfig.getSlideSettingsSecond();
            loadThirdSlideSettings(viperConfig);

            if (firstSlideSettings != null && firstSlideSettings.size() > 0) {
                firstSlideLayout1.setVisibility(View.VISIBLE);
                // Glide loads the remote icon and shows the local drawable for the entry's id if
                // the load fails. The same pattern repeats for every tile below.
                requestManager.load(firstSlideSettings.get(0).getIconUrl()).error(iconResolver.getIconRes(firstSlideSettings.get(0).getLocalResId())).into(firstSlideIcon1);
                firstSlideTitle1.setText(firstSlideSettings.get(0).getTitle());

                if (firstSlideSettings.size() > 1) {
                    firstSlideLayout2.setVisibility(View.VISIBLE);
                    requestManager.load(firstSlideSettings.get(1).getIconUrl()).error(iconResolver.getIconRes(firstSlideSettings.get(1).getLocalResId())).into(firstSlideIcon2);
                    firstSlideTitle2.setText(firstSlideSettings.get(1).getTitle());
                }

                if (firstSlideSettings.size() > 2) {
                    firstSlideLayout3.setVisibility(View.VISIBLE);
                    requestManager.load(firstSlideSettings.get(2).getIconUrl()).error(iconResolver.getIconRes(firstSlideSettings.get(2).getLocalResId())).into(firstSlideIcon3);
                    firstSlideTitle3.setText(firstSlideSettings.get(2).getTitle());
                }

                if (firstSlideSettings.size() > 3) {
                    firstSlideLayout4.setVisibility(View.VISIBLE);
                    requestManager.load(firstSlideSettings.get(3).getIconUrl()).error(iconResolver.getIconRes(firstSlideSettings.get(3).getLocalResId())).into(firstSlideIcon4);
                    firstSlideTitle4.setText(firstSlideSettings.get(3).getTitle());
                }
            }

            if (secondSlideSettings != null && secondSlideSettings.size() > 0) {
                String readStr = CommonSettingPrefs.getInstance().getViperSlideClickItem();
                secondSlideLayout1.setVisibility(View.VISIBLE);
                requestManager.load(secondSlideSettings.get(0).getIconUrl()).error(iconResolver.getIconRes(secondSlideSettings.get(0).getLocalResId())).into(secondSlideIcon1);
                secondSlideTitle1.setText(secondSlideSettings.get(0).getTitle());
                // The red dot stays hidden if the entry's subtitle already appears in the saved
                // clicked string. Otherwise it is shown only for entries flagged new.
                if (readStr.contains(secondSlideSettings.get(0).getSubtitle())) {
                    secondSlideRedDot1.setVisibility(View.INVISIBLE);
                } else {
                    secondSlideRedDot1.setVisibility(secondSlideSettings.get(0).isNew() ? View.VISIBLE : View.INVISIBLE);
                }

                if (secondSlideSettings.size() > 1) {
                    secondSlideLayout2.setVisibility(View.VISIBLE);
                    requestManager.load(secondSlideSettings.get(1).getIconUrl()).error(iconResolver.getIconRes(secondSlideSettings.get(1).getLocalResId())).into(secondSlideIcon2);
                    secondSlideTitle2.setText(secondSlideSettings.get(1).getTitle());
                    if (readStr.contains(secondSlideSettings.get(1).getSubtitle())) {
                        secondSlideRedDot2.setVisibility(View.INVISIBLE);
                    } else {
                        secondSlideRedDot2.setVisibility(secondSlideSettings.get(1).isNew() ? View.VISIBLE : View.INVISIBLE);
                    }
                }
            }

            if (thirdSlideSettings != null && thirdSlideSettings.size() > 0) {
                // A fresh adapter is built on each bind. The parental row is set afterwards
                // because refreshParentalPatternItem needs the adapter.
                slideAdapter = new SlideSettingsAdapter(getContext(), thirdSlideSettings, iconResolver, requestManager);
                slideList.setAdapter(slideAdapter);
                refreshParentalPatternItem();
            }
        }

        // These also run when the config is null. With no adapter they then change nothing.
        refreshSettingsSubtitle();
        refreshEnabledStatus();
    }

    /**
     * Two SlideReceiver instances are created. The first is registered through the fragment for
     * sleep-timer, login, purchase, logout and clock actions. The second is registered on the
     * local broadcast channel for one callback action. unregisterReceivers removes both in
     * onDestroy.
     */
    private void registerReceivers() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zaltatro.viper.action.sleep.alarm.timer");
        intentFilter.addAction("music_alarm_stop_action");
        intentFilter.addAction("com.zaltatro.viper.user_login_success");
        intentFilter.addAction("com.zaltatro.viper.action.buy_vip_success");
        intentFilter.addAction("com.zaltatro.viper.user_logout");
        intentFilter.addAction("android.intent.action.TIMEZONE_CHANGED");
        intentFilter.addAction("android.intent.action.TIME_SET");
        this.alarmReceiver = new SlideReceiver(this);
        this.registerReceiver(this.alarmReceiver, intentFilter);


        IntentFilter callbackIntentFilter = new IntentFilter();
        this.hifiCallbackReceiver = new SlideReceiver(this);
        callbackIntentFilter.addAction("com.zaltatro.viper.hifi_vip_callback");
        BroadcastUtils.registerLocal(this.hifiCallbackReceiver, callbackIntentFilter);
    }

    private void unregisterReceivers() {
        this.unregisterReceiver(this.alarmReceiver);
        BroadcastUtils.unregisterReceiver(this.hifiCallbackReceiver);
    }

    @Override
    public void onClick(View view) {
        ViperConfigEntity.SlideSettings slideSettings = null;
        switch (view.getId()) {
            // The index matches the tile order, and tile n is visible, and so clickable, only when
            // the list has at least n entries.
            case R.id.first_slide_layout_1:
                slideSettings = firstSlideSettings.get(0);
                break;
            case R.id.first_slide_layout_2:
                slideSettings = firstSlideSettings.get(1);
                break;
            case R.id.first_slide_layout_3:
                slideSettings = firstSlideSettings.get(2);
                break;
            case R.id.first_slide_layout_4:
                slideSettings = firstSlideSettings.get(3);
                break;
            case R.id.second_slide_layout_1:
                // The dot is hidden at once, and handleSlideAction stores the subtitle so it stays
                // hidden at the next bind.
                secondSlideRedDot1.setVisibility(View.INVISIBLE);
                slideSettings = secondSlideSettings.get(0);
                break;
            case R.id.second_slide_layout_2:
                secondSlideRedDot2.setVisibility(View.INVISIBLE);
                slideSettings = secondSlideSettings.get(1);
                break;
            case R.id.setting_view:
                BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceEvent.EVENT_20178));

                Intent intent = new Intent(getContext(), ViperHighSettingFragment.class);
                intent.putExtra("canSwipe", true);
                startActivity(intent);
                break;
            case R.id.login_view:
                BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceEvent.EVENT_20179).setFt("登录"));
                NavigationUtils.startLogin(getContext());
                break;
            case R.id.logout_view:
                BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceEvent.EVENT_20179).setFt("退出登录"));
                showLogoutDialog();
                break;
            case R.id.exit_view:
                BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceEvent.EVENT_20180));
                // Tracks the event before exiting the application.
                KGCommonApplication.exit();
                break;
        }

        // Only tile taps set slideSettings; the fixed buttons handle themselves above.
        if (slideSettings != null) {
            handleSlideAction(slideSettings);
        }
    }

    /**
     * Sets the charge source id only for logged-in users, then opens the default VIP info page
     * either way.
     */
    private void openNavigationPage() {
        if (UserVipHelper.hasLoginUser()) {
            ViperChargeSource.setSourceId(ViperChargeSource.sourceId200101);
        }
        NavigationUtils.startHiFiVipInfoDefault(getActivity());
    }

    private void openLoginPage() {
        final Intent intent = new Intent(getActivity(), KgUserFirstLoginActivity.class);
        startActivity(intent);
    }

    /**
     * A logged-in user gets the user center with source_from 1 after the tracking event. Anyone
     * else gets the first-login activity.
     */
    private void openMusicCloudOrLogin() {
        if (UserVipHelper.hasLoginUser()) {
            BackgroundServiceUtil.trackTask(new ItemTask(getContext(), EasyTraceEvent.EVENT_20037));
            Bundle data = new Bundle();
            data.putInt("source_from", 1);
            NavigationUtils.startViperUserCenter(this, data);
        } else {
            openLoginPage();
        }

    }

    /**
     * Central handler for every tile and list tap. Web entries (isH5) and native entries each
     * switch on the local id. When the tap is not cut short by an early return, the subtitle is
     * then stored so "new" markers can be hidden.
     */
    private void handleSlideAction(ViperConfigEntity.SlideSettings slideSettings) {
        int localResId = slideSettings.getLocalResId();
        boolean isH5 = slideSettings.isH5();
        String url = slideSettings.getJumpUrl();

        // Ids of zero or below do nothing and are not recorded as clicked.
        if (localResId <= 0) {
            return;
        }

        if (isH5) {
            // Web entries need a network and a URL. Without either, the tap returns before
            // anything is recorded.
            if (!DisplayUtils.isNetworkAvailable(KGCommonApplication.getContext())) {
                ToastUtils.show(KGCommonApplication.getContext(), R.string.no_network);
                return;
            }
            if (TextUtils.isEmpty(url)) {
                return;
            }
            Bundle mbundle = new Bundle();
            Intent mIntent = null;
            // The page title comes from the entry's clicked sub-object, and is empty when that is
            // absent.
            String title = slideSettings.getClicked() == null ? "" : slideSettings.getClicked().getTitle();
            switch (localResId) {
                case 8:
                    BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceEvent.EVENT_20174));
                    BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceEvent.EVENT_20220).setSvar1("侧边栏"));
                    ViperChargeSource.setSourceId(ViperChargeSource.sourceId203505);
                    NavigationUtils.startHiFiVipInfo(getActivity(), "", false);
                    break;
                case 9:
                    BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceEvent.EVENT_20166));
                    KugouWebUtils.openWebFragment(title, url);
                    break;
                case 10:
                    BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceEvent.EVENT_20176));
                    NavigationUtils.startHiFiVipInfoWithSource(getActivity(), url, title, null);
                    break;
                case 11:
                    BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceEvent.EVENT_20175));
                    openNavigationPage();
                    break;
                case 12:

                    // In young mode id 12 shows the young-mode dialog and returns, so the tap is
                    // not recorded.
                    if (YoungModeManager.isYoungModeActive()) {
                        YoungModeManager.showYoungModeDialog(getContext());
                        return;
                    }

                    // Opens the page as a full-screen web fragment with no title bar and no
                    // playing bar.
                    mbundle = new Bundle();
                    mbundle.putString("web_url", url);
                    mbundle.putString("web_title", title);
                    mbundle.putBoolean("extra_full_page", true);
                    mbundle.putBoolean("felxo_fragment_has_playing_bar", false);
                    mbundle.putBoolean("is_hide_titlebar", true);
                    FragmentLauncher.startFragment(KGFelxoWebFragment.class, mbundle);
                    break;
                case 15:
                    // A too-frequent tap returns without opening the feedback screen or recording
                    // the click.
                    if (DisplayUtils.isClickTooFrequent()) {
                        return;
                    }
                    BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.CLICK_FEEDBACK));

                    mbundle = new Bundle();
                    mIntent = new Intent(getActivity(), FeedbackHelpActivity.class);
                    mbundle.putString("web_url", url);
                    mbundle.putBoolean("felxo_fragment_has_menu", false);
                    mbundle.putBoolean("felxo_fragment_has_title_menu", false);
                    mbundle.putBoolean("felxo_fragment_has_playing_bar", false);
                    mIntent.putExtras(mbundle);
                    startActivity(mIntent);

                    break;
                case 17:
                    // In young mode id 17 shows dialog type 2 and returns early, like id 12.
                    if (YoungModeManager.isYoungModeActive()) {
                        YoungModeManager.showDialogOfType(getContext(), 2);
                        return;
                    }
                    BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceEvent.EVENT_20188));
                    KugouWebUtils.openWebFragment(title, url);
                    break;
                // Any other web id opens with its URL, its title if there is one, and keyboard
                // support.
                default:
                    mbundle.putString("web_url", url);
                    if (!TextUtils.isEmpty(title)) {
                        mbundle.putString("web_title", title);
                    }
                    mbundle.putBoolean("extra_need_keyboard", true);
                    NavigationUtils.startHiFiVipInfoWithBundle(getActivity(), mbundle);
                    break;
            }
        } else {
            // Native entries map an id to a screen. Ids 19 to 23 are rows built locally in
            // loadThirdSlideSettings. An id with no case opens nothing but still reaches the click
            // recording below.
            Intent intent = null;
            switch (localResId) {
                case 1:
                    BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceEvent.EVENT_20098));
                    ActivityNavigator.openViperEq(getContext());
                    break;
                case 2:
                    BackgroundServiceUtil.trackTask(new EasyTraceTask(getApplicationContext(), EasyTraceIds.CLICK_SCAN_WIFI));
                    ActivityNavigator.openScanAndWifi(getContext());
                    break;
                case 3:
                    BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceEvent.EVENT_20140));
                    // Ids 3 and 5 open inside the delegate's main fragment container rather than
                    // as a new activity.
                    NavigationUtils.startBrowseNas(getDelegate().getMainFragmentContainer(), null);
                    break;
                case 4:
                    intent = new Intent(getContext(), ScanTypeFragment.class);
                    intent.putExtra("from_type", 1);
                    intent.putExtra("canSwipe", true);
                    startActivity(intent);
                    break;
                case 5:
                    BackgroundServiceUtil.trackTask(new EasyTraceTask(getApplicationContext(), EasyTraceEvent.EVENT_20095));
                    ViperChargeSource.setSourceId(ViperChargeSource.sourceId2039);
                    NavigationUtils.startBreakIn(getDelegate().getMainFragmentContainer(), null);
                    break;
                case 6:
                    BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceEvent.EVENT_20107));
                    intent = new Intent(getContext(), ExclusiveUsbOutputActivity.class);
                    intent.putExtra("canSwipe", true);
                    startActivity(intent);
                    break;
                case 7:
                    BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceEvent.EVENT_20137));
                    ViperQualitySettingTabFragment.start(getContext());
                    break;
                case 13:
                    BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.CLICK_MUSIC_ALARM));
                    ActivityNavigator.openMusicAlarm(getContext());
                    break;
                case 14:
                    BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceEvent.EVENT_20177));
                    openMusicCloudOrLogin();
                    break;
                case 18:
                    openParentalPatternPage();
                    break;
                case 19:
                    BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceEvent.EVENT_20255));
                    openMusicCloudPage();
                    break;
                case 20:
                    openAboutPage();
                    break;
                case 21:
                    openFlexoWebActivity(getActivity(), "https://h5.app.example/privacy/v-2a294d0d/index.html", "VIPER HiFi APP收集个人信息清单");
                    break;
                case 22:
                    openFlexoWebActivity(getActivity(), "https://h5.app.example/privacy/v-10b0a5b7/index.html", "第三方信息共享清单");
                    break;
                case 23:
                    openFlexoWebActivity(getActivity(), "https://h5.app.example/export/v-565215d6/index.html", "VIPER HiFi 个人信息副本导出");
                    break;
            }
        }

        // Remember clicked items by subtitle so their "new" marker is not shown again
        String readStr = CommonSettingPrefs.getInstance().getViperSlideClickItem();
        // For example, a saved "a," and the subtitle "b" become "a,b,", and the row is then
        // rebound so its marker updates.
        if (TextUtils.isEmpty(readStr) || !TextUtils.isEmpty(slideSettings.getSubtitle()) && !readStr.contains(slideSettings.getSubtitle())) {
            readStr += slideSettings.getSubtitle() + ",";
            CommonSettingPrefs.getInstance().setViperSlideClickItem(readStr);
            if (slideAdapter != null) {
                refreshItemByResId(slideSettings.getLocalResId());
            }
        }
    }


    /**
     * Starts the web activity by class name through the given context. It passes the URL and
     * title, with the wait-for-first-start flag set to false.
     */
    public void openFlexoWebActivity(Context context, String url, String title) {
        Bundle mbundle = new Bundle();
        mbundle.putString("web_url", url);
        mbundle.putString("web_title", title);
        mbundle.putBoolean("kg_felxo_web_fragment_is_waitfor_fragmentfirststart", false);

        Intent intent = new Intent();
        intent.setClassName(context, "com.zaltatro.android.app.flexowebview.KGFelxoWebActivity");
        intent.putExtras(mbundle);
        context.startActivity(intent);
    }

    /**
     * Opened for id 18. refreshParentalPatternItem keeps this row's status text current.
     */
    private void openParentalPatternPage() {
        Intent intent = new Intent(getActivity(), ParentalPatternStateActivity.class);
        startActivity(intent);
    }

    /**
     * Tracks the About click, then opens the About activity for id 20.
     */
    private void openAboutPage() {
        BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.CLICK_ABOUT));
        Intent intent = new Intent(getContext(), ViperAboutActivity.class);
        startActivity(intent);
    }

    /**
     * Cloud mode 2, or mode 4 while the manager's current state is not 1, shows an information
     * dialog instead of opening the cloud page.
     */
    private void openMusicCloudPage() {
        int cloudMode = MusicCloudManager.getCloudMode();
        boolean mIsCallCloudMode = (cloudMode == 2) || (cloudMode == 4 && MusicCloudManager.getInstance().getCurrentState() != 1);
        if (mIsCallCloudMode) {
            showMusicCloudTipsDialog();
        } else {
            NavigationUtils.startMusicCloud(this);
        }
    }

    /**
     * A one-button dialog with no title. The positive button is tinted with the skin's primary
     * text colour.
     */
    private void showMusicCloudTipsDialog() {
        MessageDialog dialog = new MessageDialog(getContext());
        dialog.setTitleVisible(false);
        dialog.setButtonMode(1);
        dialog.setPositiveText("我知道了");
        dialog.getPositiveButton().setTextColor(SkinEngine.getInstance().getColorByType(SkinColorType.PRIMARY_TEXT));
        dialog.setMessage(getResources().getString(R.string.music_cloud_tips_dialog_message_2));
        dialog.show();
    }


    /**
     * Does nothing unless isUpdate is true, or when no config is stored. It refills the third list
     * from the stored config and creates the adapter here if bindSlideSettings never made one,
     * which happens when the list was empty at bind time.
     */
    private void refreshAdapter(boolean isUpdate) {
        if (isUpdate) {
            ViperConfigEntity config = configStore.getConfig();
            if (config == null) {
                return;
            }
            loadThirdSlideSettings(config);

            if (slideAdapter == null) {
                slideAdapter = new SlideSettingsAdapter(getContext(), thirdSlideSettings, iconResolver, requestManager);
                slideList.setAdapter(slideAdapter);
            }
            slideAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Clears the list first, so a missing or empty config list leaves the menu list empty.
     * userEndNumberKey is updated before the early return, so SlideReceiver compares against the
     * latest build even then.
     */
    private void loadThirdSlideSettings(ViperConfigEntity viperConfig) {
        List<ViperConfigEntity.SlideSettings> slideSettings = viperConfig.getSlideSettingsThird();
        thirdSlideSettings.clear();

        userEndNumberKey = "" + UserVipHelper.getLoginUserId();
        if (slideSettings == null || slideSettings.size() == 0) {
            return;
        }
        for (ViperConfigEntity.SlideSettings slideSetting : slideSettings) {
            // Null entries and entries flagged hidden are never shown.
            if (slideSetting == null || slideSetting.isHide()) {
                continue;
            }

            if (!slideSetting.isH5() && ViperSlideIconMap.iconMap != null) {
                if (!ViperSlideIconMap.iconMap.containsKey(slideSetting.getLocalResId())) {
                    break;
                }
            }

            // Items limited by end number are only shown to users whose id ends with one of them
            if (slideSetting.isShowEndNumber()) {
                String[] endNumbers = slideSetting.getEndNumber();
                if (endNumbers != null && endNumbers.length > 0) {
                    for (String endNumber : endNumbers) {
                        // Example: user id 123457 with end numbers "7" and "9" matches "7", so the
                        // entry is added once. Empty end numbers are skipped because any id ends
                        // with an empty string.
                        if (!TextUtils.isEmpty(endNumber) && userEndNumberKey.endsWith(endNumber)) {
                            thirdSlideSettings.add(slideSetting);
                            break;
                        }
                    }
                }
            } else {
                // Only unrestricted entries bring extra rows. Id 9 is followed by the local cloud
                // row (id 19). Id 18 is followed by four local rows in the order 21, 23, 22, 20.
                thirdSlideSettings.add(slideSetting);
                if (slideSetting.getLocalResId() == 9) {
                    thirdSlideSettings.add(createMusicCloudSlide());
                }

                if (slideSetting.getLocalResId() == 18) {
                    thirdSlideSettings.add(createPersonalInfoSlide());
                    thirdSlideSettings.add(createCopySlide());
                    thirdSlideSettings.add(createThirdPartyShareSlide());
                    thirdSlideSettings.add(createAboutSlide());
                }
            }

        }
    }

    /**
     * Local entry for handleSlideAction case 19 (openMusicCloudPage). It is flagged new and has a
     * subtitle, so it takes part in the clicked-subtitle tracking.
     */
    private ViperConfigEntity.SlideSettings createMusicCloudSlide() {
        ViperConfigEntity.SlideSettings musicSlide = new ViperConfigEntity.SlideSettings();
        musicSlide.setTitle("音乐云盘");
        musicSlide.setSubtitle("歌曲永久保存");
        musicSlide.setH5(false);
        musicSlide.setLocalResId(19);
        musicSlide.setNew(true);
        musicSlide.setIconUrl("");
        return musicSlide;
    }

    /**
     * Local entry for case 20, which opens the About activity. Unlike the other local rows, it has
     * a remote icon URL.
     */
    private ViperConfigEntity.SlideSettings createAboutSlide() {
        ViperConfigEntity.SlideSettings aboutSlide = new ViperConfigEntity.SlideSettings();
        aboutSlide.setTitle("关于VIPER HiFi");
        aboutSlide.setH5(false);
        aboutSlide.setLocalResId(20);
        aboutSlide.setIconUrl("http://media.app.example/viper_slide_about_icon-2023091474D1.png");
        return aboutSlide;
    }

    /**
     * Ids 21, 23 and 22 map to handleSlideAction cases that open fixed web pages through
     * openFlexoWebActivity.
     */
    private ViperConfigEntity.SlideSettings createPersonalInfoSlide() {
        ViperConfigEntity.SlideSettings personalInfoSlide = new ViperConfigEntity.SlideSettings();
        personalInfoSlide.setTitle("个人信息收集清单");
        personalInfoSlide.setH5(false);
        personalInfoSlide.setLocalResId(21);
        personalInfoSlide.setIconUrl("");
        return personalInfoSlide;
    }

    private ViperConfigEntity.SlideSettings createCopySlide() {
        ViperConfigEntity.SlideSettings copySlide = new ViperConfigEntity.SlideSettings();
        copySlide.setTitle("个人信息副本导出");
        copySlide.setH5(false);
        copySlide.setLocalResId(23);
        copySlide.setIconUrl("");
        return copySlide;
    }

    private ViperConfigEntity.SlideSettings createThirdPartyShareSlide() {
        ViperConfigEntity.SlideSettings copySlide = new ViperConfigEntity.SlideSettings();
        copySlide.setTitle("第三方信息共享清单");
        copySlide.setH5(false);
        copySlide.setLocalResId(22);
        copySlide.setIconUrl("");
        return copySlide;
    }


    /**
     * Exactly one of the login and logout buttons is visible, depending on whether a user is
     * logged in.
     */
    private void updateLoginVisibility() {
        boolean isLogin = UserVipHelper.hasLoginUser();
        loginView.setVisibility(isLogin ? View.GONE : View.VISIBLE);
        logoutView.setVisibility(isLogin ? View.VISIBLE : View.GONE);
    }

    private void startSleepTimer() {
        millisLeft = BackgroundServiceUtil.getSleepMillisLeft();
        scheduleCountdown(false);
    }

    /**
     * Setting millisLeft to zero makes scheduleCountdown stop any Timer and show the not-enabled
     * label.
     */
    private void cancelSleepTimer() {
        millisLeft = 0L;
        scheduleCountdown(false);
    }

    /**
     * With time left, it replaces any running Timer, refreshes at once, then ticks every second
     * after a first delay of 1000 ms (500 ms with fastTick; both callers pass false). Each tick
     * posts countdownTask to the main handler, then re-reads the remaining time from the service.
     * Once that reads zero or less, ticks still post the refresh but stop querying. With no time
     * left, the Timer is cancelled and the row shows not-enabled.
     */
    private void scheduleCountdown(boolean fastTick) {
        long delayMillis = 1000L;
        if (fastTick) {
            delayMillis = 500L;
        }
        if (millisLeft > 0) {
            if (countdownTimer != null) {
                countdownTimer.cancel();
            }
            refreshCountdown();
            countdownTimer = new Timer();
            countdownTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    handler.post(countdownTask);
                    if (millisLeft <= 0) {
                        return;
                    }
                    millisLeft = BackgroundServiceUtil.getSleepMillisLeft();
                    DebugLog.d("SleepTimer", "mMilliLeft:" + millisLeft);
                }
            }, delayMillis, 1000L);
        } else {
            if (countdownTimer != null) {
                countdownTimer.cancel();
                countdownTimer = null;
            }
            refreshCountdown();
        }
    }

    private void refreshCountdown() {
        updateCountdownText();
    }

    /**
     * Writes to row id 13, the entry handleSlideAction opens the music alarm for. It returns
     * quietly until the adapter exists.
     */
    public void updateCountdownText() {
        if (slideAdapter == null) {
            return;
        }
        if (millisLeft > 0) {
            slideAdapter.setDisabledStatusText(formatDuration(millisLeft));
            refreshItemByResId(13);
        } else {
            slideAdapter.setDisabledStatusText("未开启");
            refreshItemByResId(13);
        }
    }

    /**
     * Under an hour the result is minutes:seconds, so 125,000 ms gives "02:05". From an hour up it
     * adds hours, so 3,725,000 ms (3725 s) gives "1:02:05".
     */
    private String formatDuration(long millis) {
        long totalSeconds = millis / 1000;
        if (totalSeconds < 3600) {
            return String.format("%1$02d:%2$02d", totalSeconds / 60, totalSeconds % 60);
        }
        return String.format("%1$01d:%2$02d:%3$02d", totalSeconds / 3600, (totalSeconds % 3600) / 60, totalSeconds % 60);
    }


    /**
     * A single dialog is created lazily and reused, and its texts and listener are set again
     * before each show. Confirming logs out through UserInfoUtils, then dismisses.
     */
    private void showLogoutDialog() {
        if (logoutDialog == null) {
            logoutDialog = new MessageDialog(getContext());
        }
        logoutDialog.setMessage("确定要退出当前账号？");
        logoutDialog.setPositiveText("退出");
        logoutDialog.setTitleVisible(false);
        logoutDialog.setCanceledOnTouchOutside(false);
        logoutDialog.setClickListener(new DialogClickListener() {
            @Override
            public void onPositiveClick() {
                UserInfoUtils.logout();
                logoutDialog.dismiss();
            }

            @Override
            public void onNegativeClick() {
                logoutDialog.dismiss();
            }

            @Override
            public void onOptionClick(DialogOption dialogOption) {

            }
        });
        logoutDialog.show();
    }


    /**
     * Resets the presenter's success state and marks login as finished in the default state. It
     * then zeroes the VIP type, music type and grade, and blanks the nickname in the shared
     * preferences.
     */
    private void clearUserSettings(boolean z) {
        if (DebugLog.DEBUG) {
            DebugLog.d("slide_user", "login out");
        }
        loginPresenter.clearLoginSucceeded();
        if (!loginFinished) {
            loginFinished = true;
        }
        loginState = loginStateDefault;
        CommonSettingPrefs.getInstance().setLocalVipType(0);
        CommonSettingPrefs.getInstance().setUserMusicType(0);
        CommonSettingPrefs.getInstance().setLoveLoginNickName("");
        CommonSettingPrefs.getInstance().setUserGrade(0);
    }

    /**
     * Ignored when a user is already logged in. Otherwise it marks the login as running.
     */
    @Override
    public void showLoginningView() {
        if (DebugLog.DEBUG) {
            DebugLog.d("slide_user", "login ing");
        }
        if (UserVipHelper.hasLoginUser()) {
            return;
        }
        loginFinished = false;
        loginState = loginStateLoggingIn;
    }

    @Override
    public void onScrolled(float f, float f1, float f2, int state, float factor) {

    }

    @Override
    public void onScrollStarted(int value) {

    }

    @Override
    public void onScrollFinished(int value) {

    }

    /**
     * Part of LoginViewHost, which hands these two handler fields to the login flow.
     */
    @Override
    public android.os.Handler getUIHandler() {
        return uiHandler;
    }

    @Override
    public android.os.Handler getWorkHandler() {
        return workHandler;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            hideMenu(true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Three labels: not enabled without a parental password, expired when the password is overdue,
     * and enabled otherwise. The row is set without a change check.
     */
    private void refreshParentalPatternItem() {
        String newStr = "未开启";
        if (UserVipHelper.hasParentalPassword()) {
            if (UserVipHelper.isParentalPatternOverdue()) {
                newStr = "密码已过期";
            } else {
                newStr = "已开启";
            }
        }
        if (slideAdapter != null) {
            slideAdapter.setOffStatusText(newStr);
            refreshItemByResId(18);
        }

    }

    /**
     * EventBus delivers onEvent on the posting thread and the onEventMainThread methods on the
     * main thread. Song and playlist changes both recompute the quality label.
     */
    public void onEvent(SongChangedEvent event) {
        refreshSettingsSubtitle();
    }

    public void onEventMainThread(PlaylistChangedEvent event) {
        refreshSettingsSubtitle();
    }

    public void onEventMainThread(TimeChangedEvent event) {
        refreshParentalPatternItem();
    }

    /**
     * Switching young mode can change the parental state, so the row is refreshed.
     */
    public void onEventMainThread(YoungModeChangedEvent event) {
        refreshParentalPatternItem();
        if (DebugLog.isLogEnabled())
            DebugLog.e("slide_event", "ParentalPatternStateChangeEvent:ListenSlideFragment");
    }
}
