package com.zaltatro.android.app;

import com.zaltatro.framework.events.EventBusKeys;

import com.zaltatro.framework.musicfees.privilege.MusicFeeHelper;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.zaltatro.android.app.common.comment.util.UserBadgeHelper;
import com.zaltatro.android.app.eq.EQFunctionUtil;
import com.zaltatro.android.app.eq.event.ViperEqStatusEvent;
import com.zaltatro.android.app.eq.utils.HifiFeeUtil;
import com.zaltatro.android.app.slide.LoginPresenter;
import com.zaltatro.android.app.slide.SlidePreferences;
import com.zaltatro.android.app.slide.event.ListenSlideEvent;
import com.zaltatro.android.app.widget.KGDeskLyricLockBtn;
import com.zaltatro.android.app.widget.SlideSecondNameView;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.utils.AudioPlaybackUtils;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.common.widget.KGSlideMenuSkinLayout;
import com.zaltatro.android.desktoplyric.DesktopLyricPermissionActivity;
import com.zaltatro.common.filemanager.service.util.DownloadFacade;
import com.zaltatro.android.download.DownloadHistory;
import com.zaltatro.android.lyric.utils.OSType;
import com.zaltatro.android.msgcenter.MsgJumpUtils;
import com.zaltatro.android.musiccloud.MusicCloudManager;
import com.zaltatro.android.musiccloud.ui.MusicCloudMainFragment;
import com.zaltatro.android.netmusic.search.SearchMainFragment;
import com.zaltatro.android.scan.activity.ScanTypeFragment;
import com.zaltatro.android.setting.bootsound.event.BootSoundSetEvent;
import com.zaltatro.android.skin.event.ThemeSetEvent;
import com.zaltatro.android.userCenter.event.UpdateUserStarVipEvent;
import com.zaltatro.android.userCenter.newest.NewestUserCenterMainFragment;
import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.ApmReporter;
import com.zaltatro.common.apm.lifecycle.ApmStateTracker;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.MenuCard;
import com.zaltatro.common.base.UserHeaderImageView;
import com.zaltatro.common.base.VIPMusicImageView;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.business.chinanet.TrafficStatsReport;
import com.zaltatro.common.business.unicom.config.UnicomCardType;
import com.zaltatro.common.business.unicom.UnicomProxyHelper;
import com.zaltatro.common.business.unicom.config.PeriodUtils;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.PopDialog;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.msgcenter.store.MsgSettingManager;
import com.zaltatro.common.msgcenter.api.MsgSettingProtocol;
import com.zaltatro.common.msgcenter.event.MsgRefreshEvent;
import com.zaltatro.common.msgcenter.utils.UnreadIconUtil;
import com.zaltatro.common.network.ipcheck.IpCheckHelper;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.statistics.StatisticsDispatcher;
import com.zaltatro.common.toast.CustomToast;
import com.zaltatro.common.userCenter.PersonalInfo;
import com.zaltatro.common.userCenter.protocol.StarStatusApi;
import com.zaltatro.common.userCenter.protocol.UserGradeProvider;
import com.zaltatro.common.userCenter.protocol.UserInfoProtocol;
import com.zaltatro.common.useraccount.entity.UserData;
import com.zaltatro.common.useraccount.entity.UserAccountInfo;
import com.zaltatro.common.useraccount.event.EventUserLogin;
import com.zaltatro.common.userinfo.helper.LoginHelper;
import com.zaltatro.common.utils.ImageUtil;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.ErrorReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.StatisticsManager;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.CameraUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.fanxing.main.entity.WifiCheckOnlyEvent;
import com.zaltatro.framework.musicfees.VipInfoLauncher;
import com.zaltatro.framework.musicfees.vip2.VipLevelUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.setting.preferences.SettingPreferences;
import com.zaltatro.framework.statistics.easytrace.TraceEvents;
import com.zaltatro.framework.statistics.easytrace.task.ClickTraceTask;
import com.zaltatro.framework.statistics.kpi.ChargeStatParams;
import com.zaltatro.framework.statistics.kpi.CsccStatisticsSender;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 管理侧边栏界面
 */
public class ListenSlideFragment extends DelegateFragment implements View.OnClickListener,
        com.zaltatro.android.app.slide.LoginViewHost, com.zaltatro.android.app.slide.SkinUpdateChecker.SkinUpdateCallback,
        MenuCard.PageListener {
    /**
     * Broadcast action registered in initData's local filter. When it arrives, the receiver reads
     * the subscription status from the settings singleton instead of the "tip_key" extra, then
     * refreshes the monthly-traffic row and the VIP badges.
     */
    public static final String ACTION_UPDATE_SPECIAL_VIEW = "action_update_unicom_view";
    /**
     * 缓存用户自定义头像
     */
    private static Bitmap lastUserBmp;
    /**
     * 登陆成功
     */
    private static final int LOGIN_SUCCESS = 1;

    /**
     * Upper bound in pixels for one menu row, read from a dimension resource in
     * calculateItemHeight. It is static, so every instance shares the last value read.
     */
    private static int ITEM_MAX_HEIGHT;

    /**
     * Lower bound in pixels for one menu row. When the content area cannot fit all rows at this
     * height, rows still get this height and the column overflows.
     */
    private static int ITEM_MIN_HEIGHT;

    /**
     * Computed pixel height given to every entry row and switch row by resetContentView. It is
     * static, so a new instance reuses it until calculateItemHeight runs again.
     */
    private static float mEachItemHeight;
    /**
     * WorkHandler answers this code by resuming download type 2 once, guarded by the "first
     * upload" preference flag, which it then clears.
     */
    private static final int LOGIN_SUCCESS_UPLOAD_DOWNLOAD_HISTORY = 35;
    /**
     * WorkHandler expects msg.obj to be a UserData and starts an online login with its account and
     * token and an empty password.
     */
    private static final int MSG_LOGIN = 3;

    /**
     * 刷新睡眠模式倒数
     */
    private static final int MSG_REFRESH_SLEEP_COUNTDOWN = 4;

    /**
     * 工作线程：查询流量卡信息
     */
    private static final int MSG_QUERY_STANDRAD_SIM = 37;
    /**
     * The same code is used on both handlers: the worker reads the four switch preferences into a
     * boolean[4] and sends that array to UIHandler under this code, which applies it to the views.
     */
    private static final int UI_MSG_INIT_CHECKBOX_STATE = 36;
    private static final int WORK_SKIN_UPDATE_CHECK = 30;
    /**
     * UIHandler expects msg.obj to be a SkinUpdateBean and runs it through updateSkinUpdateInfo.
     */
    private static final int UI_DISPLAY_SKIN_RED_TIP = 33;
    /**
     * UIHandler hides the small red-dot button beside the header skin icon.
     */
    private static final int UI_DISMISS_SKIN_RED_TIP = 34;
    /**
     * LOGIN_ERROR and LOGIN_FAIL share one UIHandler case, which toasts or clears login state
     * based on the presenter's error code and then shows the logged-out header.
     */
    private static final int LOGIN_ERROR = 9;
    private static final int LOGIN_FAIL = 10;
    public static final int MSG_GET_NEW_GAME_INFO = 26;
    public static final int MSG_GET_NEW_GAME_FROM_PROTOCOL = 27;
    public static final int MSG_SHOW_NEW_GAME_TIPS = 28;
    private static final int MSG_GET_SKIN_PARAM = 32;
    private static final int MSG_SYNC_PLAYLIST_TIPS = 31;
    public static final int MSG_BTN_OFFINE_MODE_TOGGLE = 29;
    private static final int MSG_GET_SIM_CARD = 40;
    /**
     * Fetches the user grade on the worker thread. Callers remove any queued copy first, so a
     * burst of requests results in one network call.
     */
    private static final int MSG_GET_USER_GRADE = 41;
    /**
     * Reply from MSG_QUERY_STANDRAD_SIM. msg.obj is the SIM string, and UIHandler dismisses the
     * progress dialog and opens the monthly-traffic page with it.
     */
    private static final int MSG_SHOW_STANDRAD_SIM_PAGE = 38;
    /**
     * Fires once a second while a sleep countdown runs. It is cancelled when the countdown text is
     * cleared and in onDestroyView, and the sleep broadcast replaces it with a fresh Timer.
     */
    private Timer mTimer;
    /**
     * Remaining sleep time in milliseconds. The timer thread subtracts 1000 per tick and stops
     * subtracting at zero. The UI thread reads it in refreshSleepModeCountdownText, and a negative
     * value clears the text.
     */
    private long mMilliLeft;
    /**
     * Posted to UIHandler on every timer tick so the countdown text is changed only on the main
     * thread.
     */
    private Runnable mTimerRunnable;
    /**
     * Selected sleep-alarm index. A value of -1 makes refreshSleepModeCountdownText clear the text
     * and stop the timer.
     */
    private long mMusicAlarmSelected;
    /**
     * Static, so the flag outlives one view. onDestroyView resets it so the next view reads the
     * avatar again.
     */
    private static boolean isMainUserHeadInit;//首页用户头像只在首次打开侧边栏的时候请求
    private final String MY_TAG = "ListenSlideFragment";
    /**
     * Counts live views: onViewCreated increments it and copies it into objId, and onDestroyView
     * decrements it. Only the view that got objId 1 starts the avatar-load APM tracker on login
     * success.
     */
    private static int objCount;//统计实例
    com.zaltatro.android.app.guide.GuideHelper mHelper;
    /**
     * Connectivity broadcasts are skipped the first time they reach this instance, so registering
     * the receiver does not set off a re-login attempt.
     */
    private boolean isFirstReceiveNetChange = true;
    /**
     * Local copies of the offline, desktop-lyric, lock-screen and desktop-lock states. onClick
     * flips a copy before passing it on, so they must match the stored preferences;
     * updateCheckboxState reloads them.
     */
    private boolean offlineOpen, deskTopOpen, lockScreenOpen, isDeskLock;
    /**
     * Lets the countdown show 00:00 for one tick. The first refresh at zero sets it, and the next
     * refresh sees it set, cancels the timer and clears the text.
     */
    private boolean zeroOnce = false;
    private ImageButton mSkinNewRedDot;
    private ImageButton mChangeSkinView;
    private LinearLayout mSettingView;
    private LinearLayout mExitView;

    private View mMsgCenterView;
    private View mMusicCloudView;
    private View mSkinCenterView;
    private View mVipView;
    private View mMonthlytrafficView;
    private View mMusicalarmView;
    private View mEqualizerView;
    private View mBootSoundView;
    private View mTools;
    private View mRing;
    private View mWishSongsView;
    private UserHeaderImageView mHeaderIcon;
    private ViewStub mMenuContent;
    private ViewSwitcher mHeaderNameSwitcher;
    private TextView mHeaderNameText;
    private LinearLayout mHeaderNameLayout;

    private RelativeLayout headlayout;
    private VIPMusicImageView vipImageView;// 用户VIP图标

    private VIPMusicImageView musicImageView;
    private TextView mLoadText;
    private TextView userGrade_tv;
    private View userGrade_tvLayout;
    private KGSlideMenuSkinLayout mOfflineSwitch;

    private View mOfflineSwitchLy;
    private KGSlideMenuSkinLayout mDeskTopSwitch;

    private View mDeskTopSwitchLy;
    private KGSlideMenuSkinLayout mLockScreenSwitch;

    private View mLockScreenSwitchLy;
    private View midLine;

    private View mMidLineLy;
    private View[] contentViews;
    private View mMenuHeader;
    private View mMenuBottom;

    private View headerBottomClickableView;

    /**
     * 登陆成功
     */
    public static final int LOGIN_STATE_LOGINED = 1;
    /**
     * 登录中
     */
    public static final int LOGIN_STATE_LOGINNING = 2;
    /**
     * 未登录
     */
    public static final int LOGIN_STATE_LOGOUT = 3;

    /**
     * True when the "menu_index" argument is "left", its default. showLoginedView compares it with
     * the open side so the name switch only animates on the visible menu.
     */
    private boolean isLeftMenu = false;
    /**
     * 维护侧边栏的登陆状态
     */
    private int mLoginState = LOGIN_STATE_LOGOUT;
    /**
     * Set in calculateItemHeight when the wish-songs config value is 0. initContentView then hides
     * the wish-songs row.
     */
    private static boolean isHideWishSongsItem;
    private static boolean isBootSoundSwitchOpen;
    /**
     * Public and static, so other classes can read whether the monthly-traffic row is hidden
     * without holding this fragment.
     */
    public static boolean isHideTrafficMonth;
    /**
     * Static counter added to the class name when registering with EventBusKeys, so each attach
     * uses a distinct key such as "...ListenSlideFragment0", then "...1".
     */
    private static int fragmentIndex = 0;

    /**
     * 二次确认退出
     */
    private com.zaltatro.common.dialog8.popdialogs.MessageDialog mExitDialog;
    protected com.zaltatro.common.dialog8.DialogClickListener mExitDialogListener;

    /**
     * Host activity cast in onAttach. showCheckboxToast asks it whether the menu is open, and
     * onKeyDown asks it to hide the menu.
     */
    private FrameworkActivity mFrameworkActivity;
    private KGDeskLyricLockBtn mKGDeskLyricLockBtn;
    /**
     * Created in initData and set to null in onDestroyView. Receiver branches and UIHandler read
     * it through the fragment, after the isAlive check.
     */
    private LoginPresenter loginPresenterCompl;

    private UIHandler mUIHandler;

    private WorkHandler mWorkHandler;

    /**
     * Previous scroll state of the menu card. onPageScrollStateChanged compares it with the new
     * state to spot the move from 0 to 1 and then refreshes the traffic row once.
     */
    private int mOnPageScrollState = 0;

    private ListenSlideReceiver mReceiver;
    private View mView;// 根View

    /**
     * Set by the net-mode-changed broadcast before the offline switch is refreshed. When the
     * offline mode is next turned off, the "closed" toast is skipped once and the flag is cleared.
     */
    private boolean isFromOffLineDialog = false;// 是否是处于断网后，被动打开离线开关
    /**
     * Static one-shot guards: each is set true before its work and cleared by a 250 ms
     * postDelayed, so repeat triggers inside that window do nothing. Static, so they also cover
     * the other menu instance.
     */
    public static boolean deskTopOnce, loginSuccessOnce, offlineOnce, eqSettingOnce;
    /**
     * This instance's number, copied from objCount in onViewCreated. Value 1 enables APM tracking
     * in sendLoginSuccessMessage.
     */
    private int objId = 0;
    /**
     * UIHandler answers this code by refreshing the header VIP badges.
     */
    private static final int SHOW_GLOD_ICO = 2;

    /**
     * Static pixel height left for entry rows after the header, footer and status bar. Zero means
     * not yet measured, so onViewCreated measures it once for all instances.
     */
    private static float mContentHeight = 0;
    /**
     * 菜单项数目
     */
    private float mItemCount;
    /**
     * Present only between a login-success message on instance 1 and the end of the avatar load.
     * UIHandler finishes, flushes and clears it when no new avatar is loading or when the load
     * fails to start.
     */
    private ApmStateTracker apmSupporter;

    /**
     * Guards stopLoading on the avatar so it runs once per loading cycle. showLoginningView clears
     * it, and the logged-in or logged-out views set it after stopping the spinner.
     */
    private boolean isFinishedLogin;

    private boolean isAutoLogin;

    public com.zaltatro.common.msgcenter.helper.MessageCenterHelper msgUtil;

    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        if (mOfflineSwitch != null) {
            mOfflineSwitch.applySkin();
        }
        if (mDeskTopSwitch != null) {
            mDeskTopSwitch.applySkin();
        }
        if (mLockScreenSwitch != null) {
            mLockScreenSwitch.applySkin();
        }
        if (mKGDeskLyricLockBtn != null) {
            mKGDeskLyricLockBtn.applySkin();
        }
        if (mVipView != null) {
            // 皮肤更改
            if (com.zaltatro.common.environment.UserVipHelper.hasLoginUser()
                    && ((com.zaltatro.common.environment.UserVipHelper.getVipLevel() > 0 && com.zaltatro.common.environment.UserVipHelper.getVipLevel() < 5) || (getMusicTypeForComEnv() > 0 && getMusicTypeForComEnv() < 5))) {
                // Same rule as showVipView: the VIP check mark is re-tinted only for a logged-in
                // user with VIP level 1 to 4 or music type 1 to 4.
                ImageView okView = (ImageView) mVipView.findViewById(R.id.kg_listen_slide_menu_item_ok);
                updateOkView(okView);
            }
        }
        if (mSkinCenterView != null) {
            updateSkinName();
        }
        if (mMonthlytrafficView != null) {
            // Status 1 or 6 is the same test updateUnicomView uses to show the check mark on the
            // monthly-traffic row, so only a visible mark is re-tinted.
            final int status = com.zaltatro.common.business.unicom.UnicomSettings.getInstance().getProxyStatus();
            if (status == 1 || status == 6) {
                ImageView okView = (ImageView) mMonthlytrafficView.findViewById(R.id.kg_listen_slide_menu_item_ok);
                updateOkView(okView);
            }
        }
        // false is passed here, as in onViewCreated and onPageSelected. Only
        // checkSkinUpdateNotice, on scroll idle, passes true.
        skinUpdateChecker.loadLocalSkinInfo(false);
    }

    private com.zaltatro.android.app.slide.SkinUpdateChecker skinUpdateChecker;

    @Override
    public void checkLocalSkinInfoFinish(com.zaltatro.android.app.slide.skinupdate.SkinUpdateBean updateBean) {
        updateSkinUpdateInfo(updateBean);
    }

    @Override
    public void checkOnlineSkinInfoFinish(com.zaltatro.android.app.slide.skinupdate.SkinUpdateBean updateBean) {
        // Online results are dropped while the delegate is busy, so a late network answer does not
        // change the row during navigation.
        if (!getDelegate().isBusy()) {
            updateSkinUpdateInfo(updateBean);
        }
    }

    /**
     * Shows the red "new skin" style only when the bean is non-null, needs an update, is marked to
     * show and has not been clicked. Any other case, including null, restores the plain skin name.
     */
    private void updateSkinUpdateInfo(com.zaltatro.android.app.slide.skinupdate.SkinUpdateBean updateBean) {
        if (updateBean != null && updateBean.needUpdate() && updateBean.getShow() && !updateBean.getClicked()) {
            updateSkinRedView(true);
            // updateSkinRedView(true) runs first because it looks up mSKinRedView when it is still
            // null, so the view exists before the bean is bound.
            mSKinRedView.bindSkinUpdate(updateBean);
        } else {
            updateSkinRedView(false);
        }
    }

    /**
     * Chooses the skin row's secondary text. A custom skin gets a fixed label, the built-in skin
     * gets the default-name string, and any other skin shows the name from CommonSettingPrefs. An
     * empty SkinPrefs name leaves the text as it is.
     */
    private void updateSkinName() {
        if (com.zaltatro.common.skinpro.config.SkinPrefs.isCustomSkin()) {
            updateSkinNameText("自定义皮肤");
        } else {
            String skinName = com.zaltatro.common.skinpro.config.SkinPrefs.getSkinName();
            if (!TextUtils.isEmpty(skinName)) {
                // This spelling matches the literal resetPrivilegeSkin loads, so the comparison
                // must use the same string.
                if (skinName.equals("defalut_skin")) {
                    updateSkinNameText(getString(R.string.skin_name_default));
                } else {
                    // The name shown comes from CommonSettingPrefs' used-skin name, not the
                    // SkinPrefs name just tested, which is only checked for the default case.
                    String curSkinName = CommonSettingPrefs.getInstance().getUsedSkinName();
                    skinName = curSkinName;
                    updateSkinNameText(skinName);
                }
            }

        }
    }

    /**
     * Stores the name in the checker even when the text is hidden. updateSkinRedView(false) later
     * restores it from getSkinInfo, so the name is kept while the red tip shows.
     */
    private void updateSkinNameText(String name) {
        SlideSecondNameView extraText = (SlideSecondNameView) mSkinCenterView
                .findViewById(R.id.kg_listen_slide_menu_secondary_name);
        skinUpdateChecker.setSkinInfo(name);
        if (extraText.isTextVisible()) {
            extraText.setTextContent(name);
        }
    }

    /**
     * Runs on the main thread through mTimerRunnable. Trace from 2000 ms: shows "00:02", then
     * "00:01", then at 0 sets zeroOnce and shows "00:00", and the next tick cancels the timer and
     * clears the text.
     */
    private void refreshSleepModeCountdownText() {
        // Any of the three stop conditions clears the text and the timer, so a cancelled alarm or
        // a finished countdown uses the same path.
        if (mMilliLeft < 0 || mMusicAlarmSelected == -1 || zeroOnce) {
            if (mTimer != null) {
                mTimer.cancel();
                zeroOnce = false;
                mTimer = null;
            }
            if (mMusicAlarmText != null) {
                mMusicAlarmText.setTextContent("");
                // Nulling the cached view makes the next refresh look it up again after a new
                // countdown starts.
                mMusicAlarmText = null;
            }
            return;
        }
        // Reached once with zero left. The flag lets this tick draw "00:00" and makes the next
        // call take the stop path above.
        if (mMilliLeft == 0 && !zeroOnce) {
            zeroOnce = true;
        }
        if (mMusicAlarmText == null) {
            mMusicAlarmText = (SlideSecondNameView) mMusicalarmView
                    .findViewById(R.id.kg_listen_slide_menu_secondary_name);
        }
        // mMilliLeft is positive or zero here, since negative values returned above, so the
        // formatter never sees a negative count.
        final String sleepText = formatSleepCountdown(mMilliLeft);
        mMusicAlarmText.setTextContent(TextUtils.isEmpty(sleepText) ? "" : sleepText);
    }

    private String formatSleepCountdown(long sleepmode) {
        String msg = null;
        // Example: 125000 ms is 125 s and shows "02:05". 3725000 ms is 3725 s and shows "1:02:05".
        // The hours field has no upper limit on digits.
        long sleepModeSecs = sleepmode / 1000;
        // Milliseconds are truncated, not rounded: 1999 ms is 1 s and shows "00:01", and 3599999
        // ms is 3599 s and still uses the minutes branch as "59:59".
        if (sleepModeSecs < 3600) {
            // 小于一小时，只显示分钟和秒
            msg = String.format("%1$02d:%2$02d", sleepModeSecs / 60, sleepModeSecs % 60);
        } else {
            // 超过一小时，显示小时、分钟和秒
            msg = String.format("%1$01d:%2$02d:%3$02d", sleepModeSecs / 3600, sleepModeSecs % 3600 / 60,
                    sleepModeSecs % 60);
        }
        return msg;
    }

    private void initSkinParam() {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                com.zaltatro.common.environment.VariableStore.getInstance().putString(10050,
                        com.zaltatro.common.skinpro.config.SkinPrefs.resolveSkinCode(
                                com.zaltatro.common.skinpro.config.SkinPrefs.getSkinName()));
                com.zaltatro.common.environment.VariableStore.getInstance().putString(10051,
                        com.zaltatro.common.skinpro.config.SkinPrefs.getSkinName());
                com.zaltatro.common.environment.VariableStore.getInstance().putString(10052,
                        com.zaltatro.common.skinpro.config.SkinPrefs.getSkinVersion());
                com.zaltatro.common.environment.VariableStore.getInstance().putString(10053,
                        com.zaltatro.common.skinpro.config.SkinPrefs.getCustomSkinBlur());
                com.zaltatro.common.environment.VariableStore.getInstance().putString(10054,
                        com.zaltatro.common.skinpro.config.SkinPrefs.getCustomSkinAlpha());

                com.zaltatro.common.environment.VariableStore.getInstance().putBoolean(10055, true);
            }
        });
    }

    @Override
    public Handler getUIHandler() {
        return mUIHandler;
    }

    @Override
    public Handler getWorkHandler() {
        return mWorkHandler;
    }

    /**
     * Called by the receiver on a login-success broadcast. Instance 1 starts an APM tracker for
     * the avatar load, which UIHandler's LOGIN_SUCCESS case finishes.
     */
    public void sendLoginSuccessMessage() {
        if (objId == 1) {
            apmSupporter = new ApmStateTracker(ApmDataEnum.APM_TING_USER_HEAD_LOAD);
            apmSupporter.reportStart();
        }
        // Removes any queued LOGIN_SUCCESS, so several broadcasts in a row lead to one header
        // refresh.
        mUIHandler.removeMessages(LOGIN_SUCCESS);
        Message msg = Message.obtain();
        msg.what = LOGIN_SUCCESS;
        mUIHandler.sendMessage(msg);
    }

    /**
     * 校验皮肤权限：VIP过期时重置为默认皮肤，有权限时切换为对应的VIP/音乐包皮肤
     */
    private void checkPrivilegeForSkin() {
        // Three cases. A loaded VIP skin stays only for VIP members, and a loaded music-pack skin
        // only for music-pack users, otherwise it is reset. A non-default plain skin is swapped
        // for the stored privileged skin when the user now has that privilege.
        if (com.zaltatro.common.skinpro.config.SkinPrefs.isVipSkin()) {
            if (com.zaltatro.common.environment.UserVipHelper.isVipMember()) {
                if (DebugLog.enabled) {
                    DebugLog.debug("SkinEngine", "Vip用户!已加载的Vip皮肤验证通过！");
                }
            } else {
                if (DebugLog.enabled) {
                    DebugLog.debug("SkinEngine", "Vip过期用户!将切换为默认皮肤");
                }
                resetPrivilegeSkin();
            }
        } else if (com.zaltatro.common.skinpro.config.SkinPrefs.isMusicSkin()) {
            // 音乐包版皮肤验证
            if (com.zaltatro.common.environment.UserVipHelper.isMusicPackUser()) {
                if (DebugLog.enabled) {
                    DebugLog.debug("SkinEngine", "Vip用户!已加载的Vip皮肤验证通过！");
                }
            } else {
                if (DebugLog.enabled) {
                    DebugLog.debug("SkinEngine", "Vip过期用户!将切换为默认皮肤");
                }
                resetPrivilegeSkin();
            }
        } else {
            // The stored privileged skin name is used only when it is non-empty and the current
            // skin is not the built-in one.
            String skinName = CommonSettingPrefs.getInstance().getUsedVipSkinName();
            if (!TextUtils.isEmpty(skinName)
                    && !com.zaltatro.common.skinpro.config.SkinPrefs.isDefaultSkin()) {// 当前皮肤不为空并且为非内置皮肤
                if (checkSkinPrivilege(skinName)) {
                    if (DebugLog.enabled) {
                        DebugLog.debug("SkinEngine", "Vip/音乐包用户!将为改用户切换Vip/音乐包皮肤");
                    }
                    // Removes the prefix to get the folder name. "vip_blue" becomes "blue".
                    // "music_red" skips this line and becomes "red" on the next, which starts from
                    // the original name.
                    String targetSkin = skinName.contains("vip_") ? skinName.replace("vip_", "") : skinName;
                    targetSkin = skinName.contains("music_") ? skinName.replace("music_", "") : targetSkin;
                    com.zaltatro.common.skinpro.manager.SkinManager.getInstance().loadSkin(
                            com.zaltatro.common.skinpro.config.SkinPaths.ROOT_DIR + targetSkin);
                    com.zaltatro.common.skinpro.config.SkinPrefs.setSkinName(targetSkin);
                    // Announces the new theme after the skin loads and the name is saved, so
                    // listeners read the new name.
                    EventBus.getDefault().post(new ThemeSetEvent());
                }
            }
        }
    }

    /**
     * && binds tighter than ||, so this reads as (vip prefix and VIP member) or (music prefix and
     * music-pack user). A name with neither prefix fails.
     */
    private boolean checkSkinPrivilege(String skinName) {
        return skinName.startsWith("vip_") && com.zaltatro.common.environment.UserVipHelper.isVipMember()
                || skinName.startsWith("music_") && com.zaltatro.common.environment.UserVipHelper.isMusicPackUser();
    }

    /**
     * 当VIP过期，重置viper音效为默认
     */
    private void checkVipForViper() {
        // Decides on a worker thread whether the VIP sound effect may stay on. Non-VIP users go
        // through removeVipViper, and VIP users with a stored VIP effect path and car mode off get
        // it back through openVipViperEQ.
        if (DebugLog.enabled) {
            DebugLog.debug("slide_menu", "closeAndResetEQ");
        }
        // Static once-flag: calls within 250 ms of the first are skipped. Login success, logout,
        // login failure and privilege events can all arrive together.
        if (!eqSettingOnce) {
            if (DebugLog.enabled) {
                DebugLog.debug("slide_menu", "ResetEQ");
            }
            eqSettingOnce = true;
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // These preferences are read inside the worker task, so they reflect the state
                    // when the task runs, not when the event arrived.
                    boolean openVip = com.zaltatro.common.environment.UserVipHelper.isVipMember();
                    boolean notEmptyVip = !TextUtils.isEmpty(AudioSettingsPreferences
                            .getInstance().getEqCustomVipViperPath())
                            || !TextUtils.isEmpty(AudioSettingsPreferences.getInstance()
                                    .getEqCustomVipViperVpfPath());
                    // Car mode takes priority: while it is on, a VIP user's stored effect is not
                    // re-applied.
                    boolean notCar = !AudioSettingsPreferences.getInstance().isViperCarOpen();
                    if (!openVip) {
                        //取消非vip用户或过期用的音效
                        removeVipViper();

                    } else if (openVip && notEmptyVip && notCar) {
                        // 当是VIP用户，并且Vip音效路径不为空时
                        if (DebugLog.enabled) {
                            DebugLog.debug("EQViper", "Vip用户!将为改用户切换vip音效");
                        }
                        openVipViperEQ();
                    }
                }

            });

        }
        // The reset timer is posted through mDeskTopSwitch, so this method needs the content views
        // built. It is posted on every call, including skipped ones.
        mDeskTopSwitch.postDelayed(new Runnable() {
            @Override
            public void run() {
                eqSettingOnce = false;
                if (DebugLog.enabled) {
                    DebugLog.debug("slide_menu", "Reset eqSettingOnce");
                }
            }
        }, 250);

    }

    /**
     * Runs on the worker thread from checkVipForViper. It clears the zero-value bands, sets effect
     * mode 0, preset 0 and level 50, copies each stored VIP path into the active path only when
     * non-empty, and then turns the VIP effect on and the music-pack and car effects off.
     */
    private void openVipViperEQ() {
        PlaybackServiceUtil.removeByIndexes(com.zaltatro.android.app.eq.EqManager.ZERO_EQ_VALUES);
        // The values go to the playback service and to EqManager's stored band settings, so the
        // live effect and the saved state match.
        saveQVValue(0, 0, 50);
        UserVipHelper.setInt70(0);

        final String viperPath = AudioSettingsPreferences.getInstance().getEqCustomVipViperPath();
        if (!TextUtils.isEmpty(viperPath)) {
            AudioSettingsPreferences.getInstance().setEqCustomViperPath(viperPath);
        }
        final String viperVpfPath = AudioSettingsPreferences.getInstance().getEqCustomVipViperVpfPath();
        if (!TextUtils.isEmpty(viperVpfPath)) {
            AudioSettingsPreferences.getInstance().setEqCustomViperVpfPath(viperVpfPath);
        }
        // The -3 given here must match setViperEqSelect and notifyEQChange below, so every reader
        // agrees on which effect is active.
        com.zaltatro.android.app.eq.EqManager.applyViperMode(-3);
        // The .vpf path is passed first and the plain path second, the reverse of the order used
        // in the event posted at the end.
        PlaybackServiceUtil.reportEvent(viperVpfPath, viperPath, 8);
        // Sets the on flag after the mode is applied. removeVipViper and upgradeCheckFeeHiFiEq
        // read this flag to decide what to turn off later.
        AudioSettingsPreferences.getInstance().setViperEqOpen(true);
        AudioSettingsPreferences.getInstance().setMusicPackViperOn(false);// vip音效开启，关闭音乐包音效
        AudioSettingsPreferences.getInstance().setViperCarOpen(false);
        AudioSettingsPreferences.getInstance().setViperEqSelect(-3);

        EQFunctionUtil.notifyEQChange(0, true, false, -3);
        EventBus.getDefault().post(new ViperEqStatusEvent(0, 1, viperPath, viperVpfPath, 0, null));
    }

    /**
     * Loads the built-in skin only when the active skin is a VIP or music-pack skin, so a plain
     * user-chosen skin is kept on logout or login failure.
     */
    public void resetPrivilegeSkin() {
        if (com.zaltatro.common.skinpro.config.SkinPrefs.isVipSkin() || com.zaltatro.common.skinpro.config.SkinPrefs.isMusicSkin()) {
            com.zaltatro.common.skinpro.manager.SkinManager.getInstance().loadSkin("defalut_skin");
        }
    }

    /**
     * 取消非vip用户或过期用的音效
     */
    public void removeVipViper() {
        // Turns off the VIP sound effect for a user without VIP. It clears the active paths when
        // they match the stored VIP paths, turns off the hi-fi effect when its fee no longer
        // allows it, and resets the mode when it equals a preset's mode. Any reset reloads
        // whichever non-VIP effect remains on.
        final String viper_vip_path = AudioSettingsPreferences.getInstance().getEqCustomViperPath();
        final String vip_path = AudioSettingsPreferences.getInstance().getEqCustomVipViperPath();
        final String viper_vip_vpf_path = AudioSettingsPreferences.getInstance().getEqCustomViperVpfPath();
        final String vip_vpf_path = AudioSettingsPreferences.getInstance().getEqCustomVipViperVpfPath();
        // The mode is read once before anything changes. Later checks compare against this value
        // even after setInt70(0) runs.
        final int mode = com.zaltatro.common.environment.UserVipHelper.getInt70();// 当前mode

        // The active effect counts as the VIP one only when the active path equals the stored VIP
        // path, or the two .vpf paths are equal. An empty path never matches.
        boolean full_viper_vip = !TextUtils.isEmpty(viper_vip_path) && !TextUtils.isEmpty(vip_path)
                && viper_vip_path.equals(vip_path);
        // Either match is enough. With both active paths empty, ismatchPath is false and the VIP
        // settings stay as they are.
        boolean viper_vip_vpf = !TextUtils.isEmpty(viper_vip_vpf_path) && !TextUtils.isEmpty(vip_vpf_path)
                && viper_vip_vpf_path.equals(vip_vpf_path);
        boolean ismatchPath = full_viper_vip || viper_vip_vpf;

        boolean isReset = false;// 是否重置
        // Effect presets. A null or empty list skips the mode check below.
        final java.util.List<com.zaltatro.android.app.eq.EqPresetStore.Preset> ps = com.zaltatro.android.app.eq.EqPresetStore.getInstance()
                .getPresets();

        // The active paths and the on flag are cleared and the selection is set to 0. isReset
        // becomes true only when the saved mode is 0.
        if (ismatchPath) {
            // The stored VIP paths are kept so the effect comes back once the user is VIP again.
            // Only the active paths and the on flag are cleared.
            if (!AudioSettingsPreferences.getInstance().isViperEqOpen()) {
                AudioSettingsPreferences.getInstance().setEqCustomViperPath("");
                AudioSettingsPreferences.getInstance().setEqCustomViperVpfPath("");
            }
            AudioSettingsPreferences.getInstance().setViperEqOpen(false);
            AudioSettingsPreferences.getInstance().setEqCustomViperPath("");
            AudioSettingsPreferences.getInstance().setEqCustomViperVpfPath("");
            AudioSettingsPreferences.getInstance().setViperEqSelect(0);
            if (mode == 0) {
                isReset = true;
            }
        }
        // Same hi-fi fee check as upgradeCheckFeeHiFiEq. Here the selection index is kept and only
        // the on flag is turned off.
        if (com.zaltatro.android.app.eq.EqManager.isHiFiMode() && AudioSettingsPreferences.getInstance().isViperEqOpen()) {
            if (!HifiFeeUtil.canUseHifi()) {
                AudioSettingsPreferences.getInstance().setHiFiExpired(true);
                AudioSettingsPreferences.getInstance().setViperEqOpen(false);
                if (mode == 0) {
                    isReset = true;
                }
            }
        }

        // If the saved mode equals any preset's mode, the mode is set to 0 and a reset follows.
        // The loop stops at the first match.
        if (ps != null && ps.size() > 0) { // 有音效列表
            for (com.zaltatro.android.app.eq.EqPresetStore.Preset p : ps) {
                if (p.mode == mode) {
                    com.zaltatro.common.environment.UserVipHelper.setInt70(0);
                    isReset = true;
                    break;
                }
            }
        }
        // Resets the effect and then reloads one remaining effect. If effects follow the song, the
        // mode is reread, usually 0 after the line above. Otherwise the order is hi-fi flag, car
        // mode, normal preset, and if none is on, every value stays at its zero default.
        if (isReset) { // 重置为默认
            com.zaltatro.android.app.eq.EqManager.clearEq();
            int eq_mode = 0, eq_preset = 0;
            boolean isHiFi = false, isEqPreset = false, isViper = false;
            if (EQFunctionUtil.switchEQBySong()) {
                eq_mode = com.zaltatro.common.environment.UserVipHelper.getInt70();
            } else {
                // The hi-fi branch is taken only when its flag is still on, because the two blocks
                // above turn it off when they match.
                if (AudioSettingsPreferences.getInstance().isViperEqOpen()) {// 原来设置过HIFI
                    isHiFi = true;
                    eq_preset = AudioSettingsPreferences.getInstance().getViperEqSelect();
                    com.zaltatro.android.app.eq.EqManager.loadViperMode(eq_preset);
                } else if (AudioSettingsPreferences.getInstance().isViperCarOpen()) {// 设置为车载VIPER普通模式
                    isViper = true;
                    com.zaltatro.android.app.eq.EqManager.loadCarViper();
                } else if (AudioSettingsPreferences.getInstance().isNormalEqOpen()) {// 设置为其他音效
                    isEqPreset = true;
                    eq_preset = AudioSettingsPreferences.getInstance().getNormalEqSelect();
                    com.zaltatro.android.app.eq.EqManager.loadEqPreset(getActivity(), eq_preset);
                }

            }
            // One notification covers every branch, with flags saying which kind of effect, if
            // any, was reloaded.
            EQFunctionUtil.notifyEQChange(eq_mode, isHiFi, isEqPreset, eq_preset, isViper);
        }

    }

    /**
     * Sends mode A, preset B and level C to the playback service, then saves the same three values
     * through EqManager with the fragment's context.
     */
    private void saveQVValue(int Aindex, int Bindex, int Cindex) {
        PlaybackServiceUtil.setEffectMode(Aindex);
        PlaybackServiceUtil.setEffectPreset(Bindex);
        PlaybackServiceUtil.setEffectLevel(Cindex);
        com.zaltatro.android.app.eq.EqManager.setBandSettingA(getContext(), Aindex);// A模式，设置
        com.zaltatro.android.app.eq.EqManager.setBandSettingB(getContext(), Bindex);// B带宽，设置
        com.zaltatro.android.app.eq.EqManager.setBandSettingC(getContext(), Cindex);// C混响，设置
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {

            mFrameworkActivity = (FrameworkActivity) activity;

            EventBusKeys.register(mFrameworkActivity.getClassLoader(),
                    ListenSlideFragment.class.getName() + (fragmentIndex++), this);

        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must be AbsBaseActivity");
        }

    }

    /**
     * Called for ListenSlideEvent code 0. It rebuilds the views, listeners and data on the
     * existing root, and initData creates new handlers and a new receiver and registers it again.
     */
    public void inflateView() {
        if (DebugLog.enabled)
            DebugLog.debug("slide_menu", "ListenSlideFragment init");
        setupView(mView);
        attachListener();
        initData();
        if (DebugLog.enabled)
            DebugLog.debug("slide_menu", "ListenSlideFragment inited");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (DebugLog.enabled)
            DebugLog.debug("ListenSlideFragment", "onCreateView");
        return inflater.inflate(R.layout.kg_listen_slide_menu, container, false);
    }

    /**
     * Number of times the skin-button wiggle plays. animCounter starts at 1, and onAnimationEnd
     * replays until it reaches this value.
     */
    private static final int MAX_ANIM_REPEAT_TIME = 4;
    private Animation pushUpInAnim;
    private Animation pushUpOutAnim;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Created first because initData → checkSpecialContent → updateSkinName →
        // updateSkinNameText calls skinUpdateChecker.setSkinInfo.
        skinUpdateChecker = new com.zaltatro.android.app.slide.SkinUpdateChecker(this);

        // Numbers this instance. Only objId 1 starts APM tracking of the avatar load.
        objCount++;
        objId = objCount;
        if (DebugLog.enabled) {
            DebugLog.debug("ListenSlideFragment", "onViewCreated");
        }
        mView = view;

        DisplayUtils.fitStatusBar(findViewById(R.id.listen_layout), getContext());

        initHeadView(mView);

        initBottomView(mView);

        // mContentHeight is static, so only the first instance measures the screen. Later
        // instances reuse the height.
        if (mContentHeight == 0) {
            initContentEachItemHg();
        }

        initContentView(mView);
        attachListener();

        initMainUserHeadView();
        initData();

        // Reads local skin info once the views exist, so the skin row can show a red tip at once.
        skinUpdateChecker.loadLocalSkinInfo(false);
    }

    // 设置第一次进入界面的时候的引导
    private void initGuide() {
        if (!SettingPreferences.getInstance().hasClickGuideTool() && isLeftMenu) {
            mHelper = new com.zaltatro.android.app.guide.GuideHelper(getView());
            mHelper.show();
        }
    }

    private void initMainUserHeadView() {
        if (!isMainUserHeadInit) {
            UserHeaderImageView mainHeader = getMainHeaderView();
            if (mainHeader != null) {

                isMainUserHeadInit = true;

                boolean hasAccount = CommonSettingPrefs.getInstance().isLoveAutoLogin();
                if (!hasAccount) {
                    return;
                }
                String imgPath = CommonSettingPrefs.getInstance().getUserImageSavePath();

                if (!TextUtils.isEmpty(imgPath) && FileUtils.exists(imgPath)) {
                    lastUserBmp = ImageUtil.decodeFile(imgPath);
                }

            }
        }
    }

    private UserHeaderImageView getMainHeaderView() {
        return null;
    }

    private ListenSlideFragment getSelf() {
        return this;
    }

    /**
     * Measures the space left for rows. Example: screen 1920, status bar 60 on API 19 and later,
     * header 200, footer 150, gives 1920 - 60 - 200 - 150 - 1 = 1509 px.
     */
    private void initContentEachItemHg() {

        int screenHeight = DisplayUtils.getScreenSize(getActivity())[1];

        if (DebugLog.enabled) {
            DebugLog.debug("slide_menu", "screenHeight: " + screenHeight);
        }

        // From API 19 the status bar height is subtracted, since the layout is fitted under the
        // status bar there.
        if (DisplayUtils.getSdkVersion() >= 19) {
            int statusbarHeight = DisplayUtils.getStatusBarHeight(getApplicationContext());
            screenHeight = screenHeight - statusbarHeight;
        }

        int headerHeight = getResources().getDimensionPixelOffset(R.dimen.kg_listen_slide_menu_header_height);

        int bottomHeight = getResources().getDimensionPixelOffset(R.dimen.kg_listen_slide_menu_bottom_height);
        mContentHeight = screenHeight - headerHeight - bottomHeight - 1;

        if (DebugLog.enabled) {
            DebugLog.debug("slide_menu", "mContentHeight: " + mContentHeight);
        }

        // Row height depends on mContentHeight, so it is computed right after the height is known.
        calculateItemHeight();
    }

    /**
     * Counts entries whose visible flag is set. The flag, not the view's visibility, drives the
     * height maths.
     */
    private int getEntrysCountOnShow() {
        int visibleCount = 0;
        for (int i = 0; i < ENTRYS.length; i++) {
            if (ENTRYS[i].isVisible())
                visibleCount++;
        }
        return visibleCount;
    }

    /**
     * Chooses one height for all rows so the column fits the content area. It also refreshes the
     * wish-songs and boot-sound flags from config and preferences on each call.
     */
    private void calculateItemHeight() {

        isHideWishSongsItem = ConfigManager2.getInstance().getInt(
                com.zaltatro.android.app.config.AppConfigKeys.LISTEN_SWITCHPARAM_SONGSETSENTRY) == 0;
        isBootSoundSwitchOpen = AudioSettingsPreferences.getInstance().isBootSoundOn();

        // Visible entries plus the three switch rows plus half a row of spare space. Example: 10
        // visible entries give 13.5.
        mItemCount = getEntrysCountOnShow() + 3 + 0.5F;

        if (DebugLog.enabled) {
            DebugLog.debug("slide_menu", "mItemCount: " + mItemCount);
        }

        // 最大、最小item固定高度
        ITEM_MAX_HEIGHT = getResources().getDimensionPixelSize(R.dimen.kg_listen_slide_menu_item_max_height);

        ITEM_MIN_HEIGHT = getResources().getDimensionPixelSize(R.dimen.kg_listen_slide_menu_item_min_height);

        if (DebugLog.enabled) {
            DebugLog.debug("slide_menu", "ITEM_MAX_HEIGHT: " + ITEM_MAX_HEIGHT + " ITEM_MIN_HEIGHT: " + ITEM_MIN_HEIGHT);
        }

        // Between the bounds the rows share the space evenly. With 1509 px, 13.5 rows, max 120 and
        // min 80: 1620 > 1509 > 1080, so each row gets about 111.8 px.
        if (ITEM_MAX_HEIGHT * mItemCount > mContentHeight && mContentHeight > ITEM_MIN_HEIGHT * mItemCount) {
            mEachItemHeight = mContentHeight / mItemCount;
            if (DebugLog.enabled) {
                DebugLog.debug("slide_menu", "mEachItemHeight1: " + mEachItemHeight);
            }
        } else if (mContentHeight >= ITEM_MAX_HEIGHT * mItemCount) {
            mEachItemHeight = ITEM_MAX_HEIGHT;
            if (DebugLog.enabled) {
                DebugLog.debug("slide_menu", "mEachItemHeight2: " + mEachItemHeight);
            }
        } else {
            // Content of 1080 px or less with the same numbers falls here, so rows keep 80 px and
            // the column is taller than the area.
            mEachItemHeight = ITEM_MIN_HEIGHT;
            if (DebugLog.enabled) {
                DebugLog.debug("slide_menu", "mEachItemHeight3: " + mEachItemHeight);
            }
        }
    }

    @Override
    public void onResume() {

        if (DebugLog.enabled) {
            DebugLog.debug("ListenSlideFragment", "ListenSlideFragment onResume");
        }

        super.onResume();
        // 验证几个开关的有效性

        initCheckboxState();

        // Plays the skin-button wiggle only if setShowChangeSkinRelated asked for it. The call
        // clears that request.
        startChangeSkinPopupAnim();
        // From now on any page scroll stops the tip and the wiggle through onPageScrolled.
        skinChangerPopupShowed = true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (DebugLog.enabled) {
            DebugLog.debug("ListenSlideFragment", "onActivityCreated");
        }
    }

    /**
     * Creates the handlers and the receiver, then registers the receiver under three filters. It
     * starts auto-login, fills every row from stored state, reads the menu side from the arguments
     * and sets the header name animations.
     */
    private void initData() {

        // UIHandler uses the looper of the thread that builds it, which is the main thread here,
        // so its cases may touch views.
        mUIHandler = new UIHandler(this);
        // WorkHandler runs on the delegate's worker looper, where preference reads, SIM queries
        // and network grade requests happen.
        mWorkHandler = new WorkHandler(getWorkLooper(), this);
        mReceiver = new ListenSlideReceiver(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.viper.user_login_success");
        filter.addAction("com.zaltatro.viper.login_faild");
        filter.addAction("com.zaltatro.viper.user_logout");
        filter.addAction("com.zaltatro.android.userinfo.refrese_success");
        filter.addAction("com.zaltatro.viper.action.net_mode_changed");
        filter.addAction("com.zaltatro.android.autu_login");
        filter.addAction("com.zaltatro.viper.action.offline_list_refresh");
        filter.addAction("com.zaltatro.viper.add_net_fav_success");
        filter.addAction("com.zaltatro.viper.cloud_music_delete_success");
        filter.addAction("com.zaltatro.viper.cloud_music_saved");
        filter.addAction("com.zaltatro.viper.cloud_music_download");
        // 同步云端列表
        filter.addAction("com.zaltatro.viper.cloud_playlist_updateed");
        filter.addAction("com.zaltatro.viper.action.ACTION_USER_INFO_GET_SUCCESS");
        filter.addAction("com.zaltatro.viper.action.sleep.alarm.timer");
        filter.addAction("music_alarm_stop_action");
        filter.addAction("com.zaltatro.viper.minilyric.islock");
        filter.addAction("com.zaltatro.viper.action.buy_vip_success");
        filter.addAction("com_zaltatro_android_switch_lyric_status");
        filter.addAction("com_zaltatro_android_open_desktop_lyric_permission");
        filter.addAction("com.zaltatro.viper.action.eq.change");//侧边栏刷新对应EQ显示，viper，eq，关闭状态
        filter.addAction("com.zaltatro.viper.action_unicom_proxy_tip");
        filter.addAction("com.zaltatro.viper.action_unicom_go_to_buy");
        filter.addAction("com.zaltatro.viper.action_standrad_sim_status_change");
        filter.addAction("com.zaltatro.viper.action_chiannet_sim_is_changed");
        filter.addAction(ACTION_UPDATE_SPECIAL_VIEW);
        filter.addAction("com.zaltatro.android.action_update_vipmusic_state");
        filter.addAction("com.zaltatro.android.music.minilyricchanged");
        //刷新用户头像
        filter.addAction("com.zaltatro.android.update_user_image_action");
        // Local broadcasts cover login, user info, sleep timer, desktop-lyric, sound-effect,
        // traffic and avatar events. All of them go to the same receiver.
        BroadcastUtils.registerLocal(mReceiver, filter);

        IntentFilter filterall = new IntentFilter();
        filterall.addAction("com.zaltatro.android.dlnafunctionchange");
        filterall.addAction("com.zaltatro.viper.dlna_devicestate_change");
        filterall.addAction("com.zaltatro.viper.action.SWITCH_TO_LOCALPLAYER");
        filterall.addAction("android.kugou.fm.playdata.complete.init");
        filterall.addAction("com.zaltatro.android.music.playstatechanged");
        // These actions are registered through registerAll instead of registerLocal.
        BroadcastUtils.registerAll(mReceiver, filterall);

        IntentFilter networkFilter = new IntentFilter();
        networkFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Connectivity changes come through a third registration. The receiver skips the first one
        // it sees.
        BroadcastUtils.registerReceiver2(mReceiver, networkFilter);

        loginPresenterCompl = new LoginPresenter(this, getContext());
        // Starts auto-login as soon as the handlers exist, so its result can reach the header
        // through them.
        loginPresenterCompl.autoLogin();// 自动登陆

        // Must follow handler creation: it ends in initCheckboxState, which posts to mWorkHandler
        // and would do nothing while that is null.
        checkSpecialContent();

        // getArguments() must be non-null here. A missing "menu_index" key counts as the left
        // menu.
        isLeftMenu = getArguments().getString("menu_index", "left").equals("left");

        pushUpInAnim = AnimationUtils.loadAnimation(getContext(), R.anim.push_up_in);
        pushUpOutAnim = AnimationUtils.loadAnimation(getContext(), R.anim.push_up_out);
        // Sets the slide-up animations. showLoginningView and showLogoutView clear them for an
        // instant switch, and showLoginedView sets them again only for the open side.
        mHeaderNameSwitcher.setInAnimation(pushUpInAnim);
        mHeaderNameSwitcher.setOutAnimation(pushUpOutAnim);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Keeps objCount equal to the number of live views, so a new view numbered 1 can track the
        // avatar again.
        objCount--;
        // 睡眠模式监听
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;

        }

        // 解注册广播
        BroadcastUtils.unregisterAll(mReceiver);

        if (msgUtil != null) {
            msgUtil.release();
            msgUtil = null;
        }
        // 清空缓存自定义头像
        if (lastUserBmp != null) {
            // The bitmap is static, so recycling it here empties the cache for every instance. The
            // next view decodes the avatar again.
            lastUserBmp.recycle();
            lastUserBmp = null;
        }
        // Lets the next view read the main avatar again.
        isMainUserHeadInit = false;


        if (loginPresenterCompl != null) {
            // Clears the presenter's login-succeeded state before the reference is dropped, so a
            // new presenter starts clean.
            loginPresenterCompl.clearLoginSucceeded();
            loginPresenterCompl = null;
        }

        if (skinUpdateChecker != null) {
            skinUpdateChecker.unsubscribeAll();
        }
        // Pairs with the EventBusKeys registration in onAttach, so onEvent methods stop after the
        // view is gone.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Used only by inflateView. It finds the views again in the order header, content, footer.
     */
    private void setupView(View view) {
        initHeadView(view);
        initContentView(view);
        initBottomView(view);
    }

    /**
     * Finds the header views and sets click handlers on the blank area and the grade label. Then
     * it sets the star or VIP badges and shows the cached grade.
     */
    private void initHeadView(View view) {
        mMenuHeader = findViewById(R.id.kg_listen_slide_menu_header);
        mChangeSkinView = (ImageButton) view.findViewById(R.id.kg_listen_slide_menu_header_skin_entr);
        mSkinNewRedDot = (ImageButton) view.findViewById(R.id.kg_listen_slide_menu_header_skin_red_dot);
        headlayout = (RelativeLayout) findViewById(R.id.relative_layout_kg_listen_slide_menu_header_icon);
        mHeaderIcon = (UserHeaderImageView) view.findViewById(R.id.kg_listen_slide_menu_header_icon);
        mHeaderNameSwitcher = (ViewSwitcher) view.findViewById(R.id.kg_listen_slide_menu_header_name_switcher);
        mHeaderNameText = (TextView) view.findViewById(R.id.kg_listen_slide_menu_header_primary_name);
        mHeaderNameLayout = (LinearLayout) view.findViewById(R.id.kg_listen_slide_menu_header_name_container);
        vipImageView = (VIPMusicImageView) view.findViewById(R.id.kg_listen_slide_menu_header_secondary_vip_iv);
        musicImageView = (VIPMusicImageView) view.findViewById(R.id.kg_listen_slide_menu_header_secondary_music_iv);
        mLoadText = (TextView) view.findViewById(R.id.kg_listen_slide_menu_header_loading_text);
        userGrade_tv = (TextView) view.findViewById(R.id.userGrade_tv);
        userGrade_tvLayout = view.findViewById(R.id.userGrade_tv_layout);
        // Hidden first; showUserGrade, called a few lines below, makes it visible again with a
        // number.
        userGrade_tvLayout.setVisibility(View.GONE);
        headerBottomClickableView = view.findViewById(R.id.blank_clickable_view);
        headerBottomClickableView.setOnClickListener(this);

        userGrade_tvLayout.setOnClickListener(this);

        // Runs before showUserGrade so the name has its star icon or badges before the grade
        // appears.
        updateUserStarVipStatus();
        showUserGrade();
    }

    private void initBottomView(View view) {
        mMenuBottom = findViewById(R.id.kg_listen_slide_menu_bottom);
        mSettingView = (LinearLayout) view.findViewById(R.id.kg_listen_slide_menu_bottom_setting_container);
        mExitView = (LinearLayout) view.findViewById(R.id.kg_listen_slide_menu_bottom_exit_container);

    }

    /**
     * For a logged-in user with either star status at 1, the name gets a star icon and both VIP
     * badges are hidden. Otherwise the star icon is removed and the normal badges are drawn. A
     * logged-out user only loses the star icon.
     */
    private void updateUserStarVipStatus() {
        if (com.zaltatro.common.environment.UserVipHelper.hasLoginUser()) {
            boolean isHabbyStar = CommonSettingPrefs.getInstance().getUserStarVipStatus() == 1;
            boolean isTHabbyStar = CommonSettingPrefs.getInstance().getUserTmeStarVipStatus() == 1;
            // Passes the second status to setStarIcon, which can then tell the two star kinds
            // apart.
            if (isHabbyStar || isTHabbyStar) {
                UnreadIconUtil.setStarIcon(getContext(), mHeaderNameText, true, isTHabbyStar);
                vipImageView.setVisibility(View.GONE);
                musicImageView.setVisibility(View.GONE);
            } else {
                UnreadIconUtil.setStarIcon(getContext(), mHeaderNameText, false);
                updateUserVipState();
            }

        } else {
            UnreadIconUtil.setStarIcon(getContext(), mHeaderNameText, false);
        }
    }

    /**
     * Parses the grade JSON cached for the logged-in user id and clamps it to 0 through 99.
     * Examples: 150 shows 99, -3 shows 0, and a null parse result shows 0. The label is shown even
     * for grade 0.
     */
    private void showUserGrade() {
        String jsonStr = AudioSettingsPreferences.getInstance().getUserGradeDatas(
                com.zaltatro.common.environment.UserVipHelper.getLoginUserId());
        final UserGradeProvider.UserGradeResult result = UserGradeProvider.UserGradeResult.parseGrade(jsonStr);
        int grade = 0;
        if (result != null) {
            grade = result.grade;
        }
        // Clamping keeps the formatted label at no more than two digits.
        if (grade > 99) {
            grade = 99;
        } else if (grade < 0) {
            grade = 0;
        }
        userGrade_tv.setText(getString(R.string.kg_navigation_user_grade_info_fmt_grade, grade));
        userGrade_tvLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Runs on the worker thread for MSG_GET_USER_GRADE. It fetches the grade over the network and
     * caches it under the user id when status is 1.
     */
    private void getGrade() {
        UserGradeProvider.UserGradeResult result = new UserGradeProvider().fetchGrade(com.zaltatro.common.environment.UserVipHelper.getLoginUserId());
        if (result.status == 1) {
            AudioSettingsPreferences.getInstance().setUserGradeDatas(com.zaltatro.common.environment.UserVipHelper.getLoginUserId(), result.toString());
        }
        // Posted whatever the status, so UpdateUserStarVipEvent makes the main thread reread the
        // cache through showUserGrade.
        EventBus.getDefault().post(new UpdateUserStarVipEvent());
    }

    /**
     * Routes header, footer and switch clicks to onClick. Entry rows and the lock button get their
     * listener in initContentView.
     */
    private void attachListener() {
        mHeaderIcon.setOnClickListener(this);
        mChangeSkinView.setOnClickListener(this);
        mSettingView.setOnClickListener(this);
        mExitView.setOnClickListener(this);
        mHeaderNameLayout.setOnClickListener(this);
        mHeaderNameSwitcher.setOnClickListener(this);
        mOfflineSwitch.setOnClickListener(this);
        mDeskTopSwitch.setOnClickListener(this);
        mLockScreenSwitch.setOnClickListener(this);

        // A long press on the skin row opens the skin demo only while debug logging is on.
        mSkinCenterView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (DebugLog.isEnabled()) {
                    NavigationUtils.startSkinDemo(getContext());
                }
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });

    }

    /**
     * Runs on the worker thread. The index order is offline, desktop lyric, lock-screen lyric,
     * desktop-lyric lock, and updateCheckboxState reads it in the same order.
     */
    private boolean[] getCheckboxState() {
        boolean[] checkboxStates = new boolean[4];
        checkboxStates[0] = AudioSettingsPreferences.getInstance().isOfflineMode();
        checkboxStates[1] = AudioSettingsPreferences.getInstance().isDesktopLyr();
        checkboxStates[2] = AudioSettingsPreferences.getInstance().isLockScreen();
        checkboxStates[3] = AudioSettingsPreferences.getInstance().isDesktopLyricLock();
        return checkboxStates;
    }

    /**
     * Sends the read to the worker. mWorkHandler is null until initData runs, and then the call
     * does nothing.
     */
    private void initCheckboxState() {
        if (DebugLog.enabled) {
            DebugLog.debug("slide_menu", "initCheckboxState");
        }
        if (mWorkHandler != null) {
            // Drops a queued read so repeated calls while resuming or scrolling lead to one
            // preference read.
            mWorkHandler.removeMessages(UI_MSG_INIT_CHECKBOX_STATE);
            mWorkHandler.obtainMessage(UI_MSG_INIT_CHECKBOX_STATE).sendToTarget();
        }
    }

    /**
     * Main-thread half of the checkbox read. It copies the array into the local flags, then
     * updates each switch and its skin; any switch still null is skipped.
     */
    private void updateCheckboxState(boolean[] checkboxStates) {
        offlineOpen = checkboxStates[0];
        deskTopOpen = checkboxStates[1];
        lockScreenOpen = checkboxStates[2];
        isDeskLock = checkboxStates[3];

        if (mOfflineSwitch != null) {
            mOfflineSwitch.setChecked(offlineOpen);
            mOfflineSwitch.updateSkin();
        }
        if (mDeskTopSwitch != null) {
            mDeskTopSwitch.setChecked(deskTopOpen);
            mDeskTopSwitch.updateSkin();
        }
        if (mLockScreenSwitch != null) {
            mLockScreenSwitch.setChecked(lockScreenOpen);
            mLockScreenSwitch.updateSkin();
        }
        if (mKGDeskLyricLockBtn != null) {
            // The lock button only makes sense with desktop lyrics on, so it is hidden whenever
            // they are off.
            mKGDeskLyricLockBtn.setVisibility(deskTopOpen ? View.VISIBLE : View.GONE);
            mKGDeskLyricLockBtn.setLocked(isDeskLock);
        }
    }

    /**
     * Applies the offline (Wi-Fi only) switch. It tells other instances through event 2, saves the
     * preference, releases network services so they pick up the mode, sets whether downloads may
     * use the network, then toasts, traces and posts a Wi-Fi event.
     */
    private void handleOfflineSwitchAction(boolean offlineState) {
        if (DebugLog.enabled)
            DebugLog.debug("ListenSlideFragment", "offline state: " + offlineState);

        // Posted first so every instance's switch, including the other menu's, shows the new
        // state.
        EventBus.getDefault().post(new ListenSlideEvent(2, offlineState));

        AudioSettingsPreferences.getInstance().setOfflineMode(offlineState);

        // Called after the preference is saved, so services that restart read the new mode.
        NetworkUtils.releaseServices();
        com.zaltatro.common.filemanager.service.util.DownloadFacade.setNetworkEnabled(NetworkUtils.isConnected(getContext()));
        if (offlineState) {
            showCheckboxToast(R.string.kg_slide_menu_toast_open_only_wifi, false);
            BackgroundServiceUtil.trackTask(new ClickTraceTask(getApplicationContext(),
                    TraceEvents.ONLY_WIFI_ON));

        } else {
            // Skips the "closed" toast when the net-mode-changed broadcast set the flag, then
            // clears the flag so the next user action toasts as usual.
            if (!isFromOffLineDialog) {
                // 非断网开启时不显示toast
                showCheckboxToast(R.string.kg_slide_menu_toast_close_only_wifi, false);
            }
            isFromOffLineDialog = false;
            BackgroundServiceUtil.trackTask(new ClickTraceTask(getApplicationContext(),
                    TraceEvents.ONLY_WIFI_OFF));
        }

        EventBus.getDefault().post(new WifiCheckOnlyEvent(offlineState));

    }

    /**
     * Applies the desktop-lyric switch. When turning it on is blocked by the OS check, it opens
     * the permission screen and sets the local flag back to false without saving or posting
     * anything.
     */
    private void handleDeskTopSwitchAction(boolean deskTopState, boolean showTrace) {
        if (DebugLog.enabled)
            DebugLog.debug("ListenSlideFragment", "deskTop state: " + deskTopState);

        // Only turning on is checked. Turning off always goes through the normal path.
        if (deskTopState && OSType.isOsBlocked(getApplicationContext())) {
            startDesktopLyricPermissionActivity();
            deskTopOpen = false;
        } else {
            EventBus.getDefault().post(new ListenSlideEvent(3, deskTopState));

            AudioSettingsPreferences.getInstance().setDesktopLyr(deskTopState);
            if (deskTopState) {
                showCheckboxToast(R.string.kg_slide_menu_toast_open_desktop_lrc, false);
            } else {
                showCheckboxToast(R.string.kg_slide_menu_toast_close_desktop_lrc, false);
            }

            // Traces and the status-bar broadcast are only for user taps. Broadcast-driven calls
            // pass false so a sync does not record or re-broadcast a click.
            if (showTrace) {
                if (deskTopState) {
                    BackgroundServiceUtil.trackTask(new ClickTraceTask(getApplicationContext(),
                            TraceEvents.DESK_LYRIC_ON));
                } else {
                    BackgroundServiceUtil.trackTask(new ClickTraceTask(getApplicationContext(),
                            TraceEvents.DESK_LYRIC_OFF));
                }
                Intent intent = new Intent("com_zaltatro_android_switch_statusbar_lyric_status");
                BroadcastUtils.send(intent);
            }

        }
    }

    /**
     * 打开悬浮歌词权限引导界面
     */
    private void startDesktopLyricPermissionActivity() {
        // Starts the permission screen through an immutable PendingIntent. The 0, 0 transition
        // turns off the switch animation, and a cancelled intent is only printed.
        Intent intent = new Intent(getContext(), DesktopLyricPermissionActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(getContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE);

        try {
            pendingIntent.send();
            getContext().overridePendingTransition(0, 0);
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the lock-screen lyric switch. It syncs other instances through event 4, saves the
     * preference and broadcasts the lock-screen key action so the lyric service rereads it, then
     * toasts and traces.
     */
    private void handleLockScreenSwitchAction(boolean lockcreenState) {
        if (DebugLog.enabled)
            DebugLog.debug("ListenSlideFragment", "lockScreen state: " + lockcreenState);

        EventBus.getDefault().post(new ListenSlideEvent(4, lockcreenState));

        AudioSettingsPreferences.getInstance().setLockScreen(lockcreenState);

        // Sent after the preference is saved, so the receiver of the broadcast reads the new
        // value.
        Intent intent = new Intent("com.zaltatro.viper.action.lockscreenkey");
        BroadcastUtils.send(intent);

        // 打开锁屏歌词
        if (lockcreenState) {
            showCheckboxToast(R.string.kg_slide_menu_toast_open_lockscreen_lrc, false);
            BackgroundServiceUtil.trackTask(new ClickTraceTask(getApplicationContext(),
                    TraceEvents.LOCK_SCREEN_LYRIC_ON));
        } else { // 关闭锁屏歌词
            showCheckboxToast(R.string.kg_slide_menu_toast_close_lockscreen_lrc, false);
            BackgroundServiceUtil.trackTask(new ClickTraceTask(getApplicationContext(),
                    TraceEvents.LOCK_SCREEN_LYRIC_OFF));
        }

    }

    /**
     * Fills the header and every stateful row from stored settings. It runs once from initData,
     * after the handlers exist.
     */
    private void checkSpecialContent() {
        updateHeadView();
        updateVipView();
        updateUnicomView(com.zaltatro.common.business.unicom.UnicomSettings.getInstance().getSubStatus());
        updateUnicomViewRedTip();
        updateMusicAlarmState();
        upgradeCheckFeeHiFiEq();
        updateEqualizerState();
        updateSkinName();
        initCheckboxState();
        updateMsgCenterView();
    }

    /**
     * 读取睡眠定时状态，有剩余时间时每秒刷新倒计时
     */
    private void updateMusicAlarmState() {
        // Reads the alarm selection and remaining time, then starts a one-second timer if time is
        // left. With zero or less, no timer starts and the row keeps whatever text it has.
        mMusicAlarmSelected = com.zaltatro.android.app.login.LoginManager.getAlarmSelectedIndex();
        mMilliLeft = BackgroundServiceUtil.getSleepMillisLeft();
        mTimerRunnable = new Runnable() {
            @Override
            public void run() {
                refreshSleepModeCountdownText();
            }
        };
        // The first tick comes 1000 ms after scheduling, so a fresh view shows no countdown for
        // that first second.
        if (mMilliLeft > 0) {
            mTimer = new Timer();
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The refresh is queued before the subtraction, but it runs later on the main
                    // thread and reads mMilliLeft at that time.
                    mUIHandler.post(mTimerRunnable);
                    if (mMilliLeft <= 0) {
                        return;
                    }
                    // Stops at zero because of the check above. Reaching zero is left to
                    // refreshSleepModeCountdownText's zeroOnce handling.
                    mMilliLeft = mMilliLeft - 1000;
                }
            }, 1000, 1000);
        }
    }

    private void updateBootSoundState(String soundName) {
        SlideSecondNameView extraText = (SlideSecondNameView) mBootSoundView
                .findViewById(R.id.kg_listen_slide_menu_secondary_name);
        isBootSoundSwitchOpen = AudioSettingsPreferences.getInstance().isBootSoundOn();
        if (isBootSoundSwitchOpen) {
            extraText.setTextContent(soundName);
        } else {
            extraText.setTextContent("");
        }
    }

    /**
     * Inflates the content stub, finds the row views and fills each from ENTRYS. It sets cloud-row
     * visibility, sizes every row, then finds the switches and the lock button.
     */
    private void initContentView(View view) {
        if (DebugLog.enabled)
            DebugLog.debug("slide_menu", "initContentView");
        mMenuContent = (ViewStub) findViewById(R.id.kg_listen_slide_menu_content);
        // The stub is inflated only when it is still found.
        if (mMenuContent != null) {
            mMenuContent.inflate();
        }
        mMsgCenterView = view.findViewById(R.id.kg_listen_slide_menu_msg_center);
        mMusicCloudView = view.findViewById(R.id.kg_listen_slide_menu_music_cloud);
        mSkinCenterView = view.findViewById(R.id.kg_listen_slide_menu_my_friend);
        mVipView = view.findViewById(R.id.kg_listen_slide_menu_vip_center);
        mMonthlytrafficView = view.findViewById(R.id.kg_listen_slide_menu_monthly_traffic);
        mMusicalarmView = view.findViewById(R.id.kg_listen_slide_menu_music_alarm);
        mEqualizerView = view.findViewById(R.id.kg_listen_slide_menu_viper_audio);
        mBootSoundView = view.findViewById(R.id.kg_listen_slide_menu_boot_sound);
        mTools = view.findViewById(R.id.kg_listen_slide_menu_tools);
        mRing = view.findViewById(R.id.kg_listen_slide_menu_ring);

        mWishSongsView = view.findViewById(R.id.kg_listen_slide_menu_music_wish);

        // The traffic row starts visible. Later refreshes change only its check mark and subtitle.
        mMonthlytrafficView.setVisibility(View.VISIBLE);
        if (isHideWishSongsItem) {
            if (DebugLog.enabled) {
                DebugLog.debug("wish_entry", "songsetsentry switcher is closed!");
            }
            mWishSongsView.setVisibility(View.GONE);
        }
        mBootSoundView.setVisibility(View.GONE);
        // Must list the views in ENTRYS order, because index i is used for both arrays and for the
        // INDEX_OF constants. The check below compares lengths only.
        contentViews = new View[]{mMsgCenterView, mSkinCenterView, mVipView, mMonthlytrafficView,
                mMusicalarmView, mEqualizerView, mWishSongsView, mBootSoundView, mTools, mRing, mMusicCloudView};

        android.content.res.Resources res = getResources();
        ErrorReporter.assertCountMatch(contentViews.length, ENTRYS.length);
        // For each entry: title, icon, optional subtitle and click listener.
        for (int i = 0; i < ENTRYS.length; i++) {
            TextView primaryNameTextView = (TextView) contentViews[i]
                    .findViewById(R.id.kg_listen_slide_menu_primary_name);
            primaryNameTextView.setText(ENTRYS[i].titleRes);
            Drawable iconDrawable = res.getDrawable(ENTRYS[i].iconRes);
            // setCompoundDrawables needs explicit bounds. The drawable's minimum size is used.
            iconDrawable.setBounds(0, 0, iconDrawable.getMinimumWidth(), iconDrawable.getMinimumHeight());
            primaryNameTextView.setCompoundDrawables(iconDrawable, null, null, null);// 设置图标
            SlideSecondNameView extraText = (SlideSecondNameView) contentViews[i]
                    .findViewById(R.id.kg_listen_slide_menu_secondary_name);
            // -1 in subtitleRes means the entry has no fixed subtitle. Entries like the skin row
            // get theirs later.
            if (-1 != ENTRYS[i].subtitleRes) {
                extraText.setTextContent(ENTRYS[i].subtitleRes);
            }
            contentViews[i].setOnClickListener(this);// 点击事件

            //云音乐开关控制
            if (10 == ENTRYS[i].id) {
                if (MusicCloudManager.getCloudMode() == 2) {
                    ENTRYS[i].setVisible(false);
                    mMusicCloudView.setVisibility(View.GONE);
                } else if (MusicCloudManager.getCloudMode() == 4) {
                    if (!UserVipHelper.hasLoginUser()) { //没登陆关闭事件
                        ENTRYS[i].setVisible(false);
                        mMusicCloudView.setVisibility(View.GONE);
                        // A logged-out user in mode 4 also has the cloud state reset to 0.
                        MusicCloudManager.getInstance().setCurrentState(0);
                    } else { //登陆，走用户开关
                        if (MusicCloudManager.getInstance().getCurrentState() == 1) {
                            ENTRYS[i].setVisible(true);
                            mMusicCloudView.setVisibility(View.VISIBLE);
                        } else {
                            ENTRYS[i].setVisible(false);
                            mMusicCloudView.setVisibility(View.GONE);
                        }
                    }
                }
                // The visible count may have changed, so the row height is recomputed before
                // resetContentView runs below.
                calculateItemHeight();
            }
        }
        mOfflineSwitchLy = findViewById(R.id.kg_listen_slide_menu_switch_offline_item);
        mDeskTopSwitchLy = findViewById(R.id.kg_listen_slide_menu_switch_desk_top_item);
        mLockScreenSwitchLy = findViewById(R.id.kg_listen_slide_menu_switch_lock_screen_item);
        mMidLineLy = findViewById(R.id.kg_listen_slide_middle_line_ly);

        if (DebugLog.enabled)
            DebugLog.debug("slide_menu", "mEachItemHeight :" + mEachItemHeight);

        // Needs the switch row layouts found just above and the height from calculateItemHeight.
        resetContentView();

        mOfflineSwitch = (KGSlideMenuSkinLayout) view.findViewById(R.id.kg_listen_slide_menu_switch_offline);
        mDeskTopSwitch = (KGSlideMenuSkinLayout) view.findViewById(R.id.kg_listen_slide_menu_switch_desk_top);
        mLockScreenSwitch = (KGSlideMenuSkinLayout) view.findViewById(R.id.kg_listen_slide_menu_switch_lock_screen);
        mKGDeskLyricLockBtn = (KGDeskLyricLockBtn) view.findViewById(R.id.kg_listen_slide_menu_switch_lyric_lock_btn);
        mKGDeskLyricLockBtn.setOnClickListener(this);
        midLine = view.findViewById(R.id.kg_listen_slide_middle_line);

        if (DebugLog.enabled)
            DebugLog.debug("slide_menu", "initedContentView ");

        // Tapping anywhere on the menu background removes the skin tip and stops the wiggle.
        findViewById(R.id.listen_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopChangeSkinRelated();
            }
        });

        // The avatar shows a loading ring while login runs; showLoginningView starts it and the
        // logged-in or logged-out views stop it.
        mHeaderIcon.setShowLoadingCycle(true);

    }

    /**
     * 重置各个item的高度
     */
    private void resetContentView() {
        // Every entry row gets the height, hidden ones too; a GONE row takes no space, so this
        // changes nothing until it is shown.
        for (int i = 0; i < ENTRYS.length; i++) {
            resetLyHg(contentViews[i], (int) (mEachItemHeight));
        }
        resetLyHg(mOfflineSwitchLy, (int) (mEachItemHeight));
        resetLyHg(mDeskTopSwitchLy, (int) (mEachItemHeight));
        resetLyHg(mLockScreenSwitchLy, (int) (mEachItemHeight));
        // The divider gets a quarter row: 111.8 / 4 = 27.95, cast to 27 px.
        resetLyHg(mMidLineLy, (int) (mEachItemHeight / 4));
    }

    /**
     * The row's layout params must be LinearLayout params, since the cast would fail otherwise.
     * setLayoutParams makes the new height take effect.
     */
    private void resetLyHg(View ly, int height) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ly.getLayoutParams();
        lp.height = height;
        ly.setLayoutParams(lp);
    }

    /**
     * One menu row's data. The id equals its index in ENTRYS and the matching INDEX_OF constant,
     * and visible is changed at run time by the cloud and traffic logic.
     */
    static class EntryItem {
        public EntryItem(int id, int iconRes, int titleRes, int subtitleRes, boolean visible) {
            this.id = id;
            this.iconRes = iconRes;
            this.titleRes = titleRes;
            this.subtitleRes = subtitleRes;
            this.visible = visible;
        }

        /**
         * subtitleRes is -1 for rows without a fixed subtitle; titleRes and iconRes are resource
         * ids.
         */
        public int id, iconRes, titleRes, subtitleRes;
        public boolean visible;

        public boolean isVisible() {
            return visible;
        }

        public void setVisible(boolean visible) {
            this.visible = visible;
        }
    }

    /**
     * Shows or hides the cloud row when the cloud switch changes, then recomputes the row height
     * and resizes every row so the column still fits.
     */
    public void onEventMainThread(com.zaltatro.android.musiccloud.bean.EnabledFlag flag) {
        for (int i = 0; i < ENTRYS.length; i++) {
            if (10 == (ENTRYS[i].id)) {
                ENTRYS[i].setVisible(flag.isEnabled());
                mMusicCloudView.setVisibility(flag.isEnabled() ? View.VISIBLE : View.GONE);
                calculateItemHeight();
                resetContentView();
            }
        }
    }

    /**
     * Static, so visibility changes made by one instance are seen by the next. The wish-songs
     * entry reads its visibility from config when the class loads, and the boot-sound entry starts
     * hidden.
     */
    static final EntryItem[] ENTRYS = {
            new EntryItem(0, R.drawable.kg_listen_slide_menu_msg_btn_normal,
                    R.string.kg_listen_slide_menu_msg_center, -1, true),
            new EntryItem(1, R.drawable.kg_slide_skin_center_icon,
                    R.string.kg_listen_slide_menu_skin_center, -1, true),
            new EntryItem(2, R.drawable.kg_listen_slide_menu_vip_btn_normal,
                    R.string.kg_listen_slide_menu_vip_center, -1, true),
            new EntryItem(3, R.drawable.kg_listen_slide_menu_monthly_traffic_btn_normal,
                    R.string.kg_slide_menu_monthlytraffic, R.string.kg_listen_slide_menu_free_traffic, true),
            new EntryItem(4, R.drawable.kg_listen_slide_menu_music_alarm_btn_normal,
                    R.string.kg_slide_menu_musicalarm, -1, true),
            new EntryItem(5, R.drawable.kg_listen_slide_menu_viper_audio_btn_normal,
                    R.string.kg_listen_slide_menu_viper_audio, -1, true),
            new EntryItem(6, R.drawable.kg_listen_slide_menu_music_wish_btn_normal,
                    R.string.kg_slide_menu_wish_songs, -1, ConfigManager2.getInstance().getInt(
                    com.zaltatro.android.app.config.AppConfigKeys.LISTEN_SWITCHPARAM_SONGSETSENTRY) != 0),
            new EntryItem(7, R.drawable.kg_listen_slide_menu_boot_sound_icon,
                    R.string.kg_slide_menu_boot_sound, -1, false),
            new EntryItem(8, R.drawable.kg_listen_slide_menu_tools,
                    R.string.kg_slide_menu_tools, -1, true),
            new EntryItem(9, R.drawable.kg_listen_slide_menu_ring, R.string.kg_slide_menu_ring,
                    -1, true),
            new EntryItem(10, R.drawable.ic_title_menu_music_cloud,
                    R.string.kg_listen_slide_menu_music_cloud_private, -1, true),
    };

    /**
     * Positions in ENTRYS and contentViews. Position 1 is the skin-center row, whose view uses the
     * kg_listen_slide_menu_my_friend id.
     */
    public static final int INDEX_OF_MSG_CENTER = 0;
    public static final int INDEX_OF_MY_FRIEND = 1;
    public static final int INDEX_OF_VIP_CENTER = 2;
    public static final int INDEX_OF_TRAFFIC_MONTH = 3;
    public static final int INDEX_OF_MUSIC_ALARM = 4;
    public static final int INDEX_OF_EQUALIZER = 5;
    public static final int INDEX_OF_WISH_SONGS = 6;
    public static final int INDEX_OF_BOOT_SOUND = 7;
    public static final int INDEX_OF_TOOLS = 8;
    public static final int INDEX_OF_RING = 9;
    public static final int INDEX_OF_MUSICCLOUD = 10;

    private void updateVipView() {
        // 我的VIP
        showVipView();
    }

    /**
     * Returns 0 when music fees are off, otherwise the stored music type. updateUserVipState
     * passes it to the header badge.
     */
    public int getMusicTypeForSP() {
        if (!MusicFeeHelper.isFeeEnabled()) {
            return 0;
        }
        return CommonSettingPrefs.getInstance().getUserMusicType();
    }

    /**
     * Same rule as getMusicTypeForSP. The VIP check-mark tests and the VIP entry click use this
     * one.
     */
    public int getMusicTypeForComEnv() {
        if (!MusicFeeHelper.isFeeEnabled()) {
            return 0;
        }
        return CommonSettingPrefs.getInstance().getUserMusicType();
    }

    /**
     * 刷新VIP入口的勾选图标
     */
    private void showVipView() {
        // Shows a skin-tinted check mark on the VIP row for a logged-in user with VIP level 1 to 4
        // or music type 1 to 4. All other cases hide it.
        ImageView okView = (ImageView) mVipView.findViewById(R.id.kg_listen_slide_menu_item_ok);

        if (com.zaltatro.common.environment.UserVipHelper.hasLoginUser()) {
            // Both ranges exclude 0 and stop below 5. Level 5 with music type 0, for example,
            // hides the mark.
            if ((com.zaltatro.common.environment.UserVipHelper.getVipLevel() > 0 && com.zaltatro.common.environment.UserVipHelper.getVipLevel() < 5)
                    || (getMusicTypeForComEnv() > 0 && getMusicTypeForComEnv() < 5)) {
                okView.setVisibility(View.VISIBLE);
                // 获得当前皮肤的字体颜色
                updateOkView(okView);
            } else {
                okView.setVisibility(View.GONE);
            }
        } else {
            okView.setVisibility(View.GONE);
        }
    }

    /**
     * 联通代理：连接状态改变后更新UI展示
     */
    private void updateUnicomView(int status) {
        // For status 1 or 6 the monthly-traffic row shows a tinted check mark and hides its
        // subtitle. Any other status does the reverse. Nothing happens before the row exists.
        if (DebugLog.enabled) {
            DebugLog.verbose("unicom_view", "updateUnicomView" + status);
        }
        if (this.mMonthlytrafficView != null) {
            ImageView okView = (ImageView) mMonthlytrafficView.findViewById(R.id.kg_listen_slide_menu_item_ok);
            SlideSecondNameView extraText = (SlideSecondNameView) mMonthlytrafficView
                    .findViewById(R.id.kg_listen_slide_menu_secondary_name);
            if (status == 1 || status == 6) {
                okView.setVisibility(View.VISIBLE);
                updateOkView(okView);
                extraText.setVisibility(View.GONE);
            } else {
                okView.setVisibility(View.GONE);
                extraText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Loads the check-mark drawable and tints it with the skin's common widget color, so the mark
     * follows skin changes when onSkinAllChanged calls this again.
     */
    private void updateOkView(ImageView okView) {
        Drawable skinDrawable = getResources().getDrawable(R.drawable.kg_skin_check_mark);
        SkinEngine.getInstance();
        skinDrawable.setColorFilter(SkinEngine.createTintFilter(SkinEngine.getInstance().getColorByType(
                com.zaltatro.common.skinpro.entity.SkinColorType.COMMON_WIDGET)));
        okView.setImageDrawable(skinDrawable);
    }

    /**
     * Gives the message helper the message row's red dot and count views. onDestroyView releases
     * the helper.
     */
    private void updateMsgCenterView() {
        final View parentView = mMsgCenterView;
        // 消息中心
        final ImageView dotView = (ImageView) parentView.findViewById(R.id.kg_listen_slide_menu_red_dot);
        final TextView msgNum = (TextView) parentView.findViewById(R.id.kg_listen_slide_menu_red_dot_number);
        msgUtil = new com.zaltatro.common.msgcenter.helper.MessageCenterHelper(this.getActivity(), dotView, msgNum);
    }

    /**
     * Switches the skin row between the red-tip style (type 3) and plain text (type 0). It widens
     * the right padding while the tip shows and puts the normal padding back afterwards.
     */
    private void updateSkinRedView(boolean showNewRedTip) {
        if (mSKinRedView == null) {
            mSKinRedView = (SlideSecondNameView) mSkinCenterView
                    .findViewById(R.id.kg_listen_slide_menu_secondary_name);
        }

        mSKinRedView.setViewType(showNewRedTip ? 3 : 0);

        if (!showNewRedTip) {
            // Puts back the name stored by updateSkinNameText, since the tip style may have
            // replaced the text.
            mSKinRedView.setTextContent(skinUpdateChecker.getSkinInfo());
            mSkinCenterView.setPadding(mSkinCenterView.getPaddingLeft(), mSkinCenterView.getPaddingTop(),
                    getResources().getDimensionPixelSize(R.dimen.kg_listen_slide_menu_main_padding_right),
                    mSkinCenterView.getPaddingBottom());
        } else {

            mSkinCenterView.setPadding(mSkinCenterView.getPaddingLeft(), mSkinCenterView.getPaddingTop(),
                    getResources().getDimensionPixelSize(R.dimen.kg_listen_slide_menu_main_padding_right_for_skincenter),
                    mSkinCenterView.getPaddingBottom());
        }
    }

    /**
     * Shows the traffic red dot when the current SIM passes the isUnicomSim check and the tip
     * preference is still true, its default. handleMonthlyTrafficEntraClick clears the preference,
     * so the dot stays until the row is first tapped.
     */
    private void updateUnicomViewRedTip() {
        if (this.mMonthlytrafficView != null) {
            final View redDot = mMonthlytrafficView.findViewById(R.id.kg_listen_slide_menu_red_dot);
            if (redDot != null) {
                boolean show = PeriodUtils.isUnicomSim(com.zaltatro.common.business.unicom.UnicomSettings.getInstance()
                        .getCurrentSim());
                if (show) {
                    // The key is read here and cleared on click with the same name, so both places
                    // must keep it identical.
                    boolean monthlyProxy = SettingPreferences.getInstance().getBoolean(
                                    "MONTHLY_PROXY_SLIDERMENU_SHOW_RED_ICON_TIP", true);
                    if (monthlyProxy) {
                        redDot.setVisibility(View.VISIBLE);
                    } else {
                        redDot.setVisibility(View.GONE);
                    }
                } else {
                    redDot.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 按登录状态刷新头部
     */
    private void updateHeadView() {

        // A logged-in user wins over the local state. A login in progress shows the loading view,
        // and anything else shows the logged-out view, which does not count as a failure.
        if (com.zaltatro.common.environment.UserVipHelper.hasLoginUser()) {
            showLoginedView(CommonSettingPrefs.getInstance().getLoveLoginNickName());
        } else if (mLoginState == LOGIN_STATE_LOGINNING) {
            showLoginningView();
        } else {
            showLogoutView(false);
        }

    }

    @Override
    public void showLoginningView() {

        if (DebugLog.enabled) {
            DebugLog.verbose(MY_TAG, "showLoginningView");
        }

        if (DebugLog.enabled) {
            DebugLog.verbose("login_user", "login ing");
        }

        if (com.zaltatro.common.environment.UserVipHelper.hasLoginUser()) {
            return;
        }

        isFinishedLogin = false;
        mLoadText.setText(R.string.navigation_header_text_loginning);
        // The animations are cleared first so the switch back to the loading child is instant.
        if (mHeaderNameSwitcher.getDisplayedChild() != 0) {
            mHeaderNameSwitcher.setInAnimation(null);
            mHeaderNameSwitcher.setOutAnimation(null);

            mHeaderNameSwitcher.setDisplayedChild(0);

        }
        vipImageView.setVisibility(View.GONE);

        musicImageView.setVisibility(View.GONE);
        // Set before the avatar is drawn, so a click during loading takes the login path in
        // handleLogoutEntraClick.
        mLoginState = LOGIN_STATE_LOGINNING;
        if (lastUserBmp != null) {
            mHeaderIcon.setHeaderBitmap(lastUserBmp);
        } else {
            showHeaderView(R.drawable.icon_user_image_default, R.drawable.icon_user_image_default);
        }

        mHeaderIcon.startLoading();
    }

    /**
     * Shows the logged-in header: avatar, nickname and badges. The switch to the name child
     * animates only when the open menu is this side, and the loading ring stops once.
     */
    private void showLoginedView(String nickName) {
        if (DebugLog.enabled)
            DebugLog.verbose("login_user", "login ed");

        if (DebugLog.enabled)
            DebugLog.debug(MY_TAG, "showLoginedView: --nickname--" + nickName);

        updateUserHeadView();

        // 修复异常时显示容错
        if (TextUtils.isEmpty(nickName) || nickName.equals("null")) {
            nickName = CommonSettingPrefs.getInstance().getLoveLoginNickName();
        }
        mHeaderNameText.setText(nickName);

        mLoginState = LOGIN_STATE_LOGINED;
        if (mHeaderNameSwitcher.getDisplayedChild() != 1) {
            // Animations are set only when the menu is open and its side matches this instance.
            // Otherwise the previous animation settings stay as they are.
            if (isMenuOpen()) {
                boolean openLeft = isLeftMenuOpen();
                if ((openLeft && isLeftMenu) || (!openLeft && !isLeftMenu)) {
                    mHeaderNameSwitcher.setInAnimation(pushUpInAnim);
                    mHeaderNameSwitcher.setOutAnimation(pushUpOutAnim);
                }


            }
            mHeaderNameSwitcher.setDisplayedChild(1);
        }

        // Stops the ring once per loading cycle. A later refresh from updateHeadView finds the
        // flag set and leaves the ring alone.
        if (!isFinishedLogin) {
            mHeaderIcon.stopLoading();
            isFinishedLogin = true;
        }
    }

    /**
     * Shows the logged-out header. It clears the presenter's success state, picks the avatar,
     * switches to the text child instantly, and clears the badges and stored star and business
     * status before refreshing them.
     */
    private void showLogoutView(boolean isLoginFail) {
        if (DebugLog.enabled)
            DebugLog.verbose("login_user", "login out");

        if (DebugLog.enabled)
            DebugLog.debug(MY_TAG, "showLogoutView");
        loginPresenterCompl.clearLoginSucceeded();
        mHeaderIcon.setHeaderBitmap(null);
        // With an auto-login account and no failure, the cached or default avatar stays. After a
        // failure, or without an account, the skin's logged-out image is used.
        if (CommonSettingPrefs.getInstance().isLoveAutoLogin() && !isLoginFail) {

            if (lastUserBmp != null) {
                mHeaderIcon.setHeaderBitmap(lastUserBmp);
            } else {
                mHeaderIcon.setHeaderResourse(R.drawable.icon_user_image_default);
            }

        } else {
            showSkinHeaderView(R.drawable.skin_img_navigation_logout_default,
                    R.drawable.kg_listen_slide_menu_logout_btn_noraml);
        }

        if (mHeaderNameSwitcher.getDisplayedChild() != 0) {
            mHeaderNameSwitcher.setInAnimation(null);
            mHeaderNameSwitcher.setOutAnimation(null);
            mHeaderNameSwitcher.setDisplayedChild(0);

        }
        if (!isFinishedLogin) {
            mHeaderIcon.stopLoading();
            isFinishedLogin = true;
        }

        mLoadText.setText(R.string.kg_listen_slide_menu_logout);
        mLoginState = LOGIN_STATE_LOGOUT;
        // Passing not-logged-in hides both badges and resets the avatar's VIP frame to type 0.
        setHeaderVipType(0, 0, false, 0);
        // The star, star-auth and business values are reset so the next updateUserStarVipStatus
        // call draws plain badges.
        CommonSettingPrefs.getInstance().setUserStarVipStatus(0);
        CommonSettingPrefs.getInstance().setUserTmeStarVipStatus(0);
        CommonSettingPrefs.getInstance().setUserStarVipAuthInfo("");
        CommonSettingPrefs.getInstance().setUserBizStatus(0);
        updateUserStarVipStatus();
        showUserGrade();
    }

    /**
     * Called on logout. It frees the cached avatar so the next user does not see it.
     */
    private void resetHeadBitmap() {
        if (lastUserBmp != null) {
            lastUserBmp.recycle();
            lastUserBmp = null;
        }
    }

    /**
     * Avatar priority: the saved file on disk, then the cached static bitmap, then the default
     * image. The APM tracker is told whether the default was used, and the VIP badges are
     * refreshed afterwards.
     */
    private void updateUserHeadView() {
        Bitmap decodeFile = null;
        String imgPath = CommonSettingPrefs.getInstance().getUserImageSavePath();

        // The path must be non-empty and the file must exist before decoding. A failed decode
        // returns null and falls through to the cache.
        if (!TextUtils.isEmpty(imgPath) && FileUtils.exists(imgPath)) {
            if (DebugLog.enabled) {
                DebugLog.warn("user_head", "图片path存在且文件存在" + imgPath);
            }
            decodeFile = ImageUtil.decodeFile(imgPath);
        }

        boolean useDefaultHead = false;
        if (decodeFile != null) {
            // 自定义好的头像
            showHeaderView(decodeFile);
        } else if (lastUserBmp != null) {
            mHeaderIcon.setHeaderBitmap(lastUserBmp);
        } else {
            if (DebugLog.enabled) {
                DebugLog.warn("user_head", "图片不存在但路径存在 path:" + imgPath);
            }
            showHeaderView(R.drawable.icon_user_image_default
                    , R.drawable.icon_user_image_default);
            useDefaultHead = true;
        }
        if (apmSupporter != null) {
            apmSupporter.setForeground(useDefaultHead);
        }

        updateUserVipState();
        if (DebugLog.enabled) {
            DebugLog.verbose(MY_TAG, "updateUserHeadView");
        }
        if (DebugLog.enabled) {
            DebugLog.debug("img_path", imgPath);
        }
    }

    private void updateUserNickname(String nickName) {
        if (DebugLog.enabled)
            DebugLog.debug(MY_TAG, "updateUserNickname : --nickname--" + nickName);
        mHeaderNameText.setText(nickName);
    }

    /**
     * Star users get no badges. Without an auto-login account the badges use the fixed value
     * 0xfffa and music type 0. Otherwise the stored VIP type string is parsed; it must be a
     * decimal integer, since Integer.valueOf throws NumberFormatException otherwise.
     */
    private void updateUserVipState() {
        if (com.zaltatro.common.environment.UserVipHelper.hasLoginUser() && CommonSettingPrefs.getInstance().getUserStarVipStatus() == 1) {
            vipImageView.setVisibility(View.GONE);
            musicImageView.setVisibility(View.GONE);
            return;
        }
        int curVip;
        int musicIconType;

        // Reads the auto-login preference, not the live session. A user logged in this session
        // without that account still takes this branch.
        if (!CommonSettingPrefs.getInstance().isLoveAutoLogin()) {
            curVip = 0xfffa;
            musicIconType = 0;
            boolean isLoginedIn = com.zaltatro.common.environment.UserVipHelper.hasLoginUser();
            int isStar = 0;
            setHeaderVipType(curVip, musicIconType, isLoginedIn, isStar);
            return;
        }
        curVip = Integer.valueOf(CommonSettingPrefs.getInstance().getLocalVipTypeString());
        musicIconType = Integer.valueOf(getMusicTypeForSP());
        boolean isLoginedIn = com.zaltatro.common.environment.UserVipHelper.hasLoginUser();
        int isStar = CommonSettingPrefs.getInstance().getUserStarVipStatus();
        setHeaderVipType(curVip, musicIconType, isLoginedIn, isStar);
        if (DebugLog.enabled)
            DebugLog.debug(MY_TAG, "updateUserVipState: " + curVip);

    }

    /**
     * Badges are drawn only for a logged-in user. The avatar's VIP frame is set in every case, so
     * a logout resets it to 0.
     */
    private void setHeaderVipType(int vipType, int musicType, boolean loginedIn, int isStar) {
        if (loginedIn) {
            UserBadgeHelper userBadgeHelper = new UserBadgeHelper();
            userBadgeHelper.applyIconBadge(vipType, musicType, vipImageView, musicImageView, isStar, true);
        } else {
            vipImageView.setVisibility(View.GONE);
            musicImageView.setVisibility(View.GONE);
        }
        mHeaderIcon.setVipType(vipType, musicType);
    }

    private void showHeaderView(int res, int superRes) {

        mHeaderIcon.setHeaderResourse(superRes);
    }

    private void showSkinHeaderView(int res, int superRes) {

        mHeaderIcon.setHeaderResourse(superRes);
    }

    private void showHeaderView(Bitmap bitmap) {
        mHeaderIcon.setHeaderBitmap(bitmap);
    }

    /**
     * 初始化离线模式图标状态
     */
    private void initBtnOffineModeIcon() {
        // Rereads the offline preference after a net-mode change and updates the switch. Within
        // 250 ms of one call, further calls skip the network-service release.
        offlineOpen = AudioSettingsPreferences.getInstance().isOfflineMode();

        mOfflineSwitch.setChecked(offlineOpen);
        mOfflineSwitch.updateSkin();

        // offlineOnce is static, so both menu instances share the 250 ms window and only one
        // releases services.
        if (!offlineOnce) {
            offlineOnce = true;
            NetworkUtils.releaseServices();
            mOfflineSwitch.postDelayed(new Runnable() {
                @Override
                public void run() {
                    offlineOnce = false;
                }
            }, 250);
        }
    }

    /**
     * Builds the exit dialog once and reuses it. Confirming runs the full exit and cancelling
     * dismisses the dialog.
     */
    private PopDialog getExitDialog() {
        if (mExitDialog == null) {
            mExitDialog = new com.zaltatro.common.dialog8.popdialogs.MessageDialog(getActivity());
            mExitDialog.setTitleVisible(false);
            mExitDialog.setMessage("退出后，聊天消息可能无法及时通知到你。");
            mExitDialogListener = new com.zaltatro.common.dialog8.DialogClickListener() {
                @Override
                public void onPositiveClick() {
                    handleExitClick();
                }

                @Override
                public void onNegativeClick() {
                    closeExitDialog();
                }

                @Override
                public void onOptionClick(DialogOption option) {
                }
            };
            mExitDialog.setClickListener(mExitDialogListener);
        }

        return mExitDialog;
    }

    /**
     * Records the exit click, then shows the shared dialog.
     */
    public void showExitDialog() {
        BackgroundServiceUtil.trackTask(new ClickTraceTask(this.getApplicationContext(),
                TraceEvents.EXIT_CLICK));
        getExitDialog().show();
    }

    public void closeExitDialog() {
        getExitDialog().dismiss();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.kg_listen_slide_menu_header_icon
                || id == R.id.kg_listen_slide_menu_header_name_switcher
                || id == R.id.kg_listen_slide_menu_header_name_container
                || id == R.id.kg_listen_slide_menu_header_primary_name
                || id == R.id.blank_clickable_view) {
            handleLogoutEntraClick();
        } else if (R.id.kg_listen_slide_menu_header_skin_entr == id) {
            handleSkinEntraClick();
        } else if (R.id.kg_listen_slide_menu_msg_center == id) {
            handleMsgCenterClick();
        } else if (R.id.kg_listen_slide_menu_music_cloud == id) {
            handleMusicCloudClick();
        } else if (R.id.kg_listen_slide_menu_vip_center == id) {
            handleVipEntraClick();
        } else if (R.id.kg_listen_slide_menu_monthly_traffic == id) {
            handleMonthlyTrafficEntraClick();
        } else if (R.id.kg_listen_slide_menu_music_alarm == id) {
            handleMusicAlarmEntraClick();
        } else if (R.id.kg_listen_slide_menu_viper_audio == id) {
            handleViperAudioEntraClick();
        } else if (R.id.kg_listen_slide_menu_music_wish == id) {
            handleMusicWishEntraClick();
        } else if (R.id.kg_listen_slide_menu_bottom_setting_container == id) {
            handleSettingEntraClick();
        } else if (R.id.kg_listen_slide_menu_boot_sound == id) {
            handleBootSoundEntraClick();
        } else if (R.id.kg_listen_slide_menu_bottom_exit_container == id) {
            handleExitClick();
        } else if (R.id.kg_listen_slide_menu_switch_offline == id) {
            // The local copy is flipped first, and the handler saves it, so the switch and the
            // preference stay equal.
            offlineOpen = !offlineOpen;
            handleOfflineSwitchAction(offlineOpen);
        } else if (R.id.kg_listen_slide_menu_switch_desk_top == id) {
            deskTopOpen = !deskTopOpen;
            handleDeskTopSwitchAction(deskTopOpen, true);
        } else if (R.id.kg_listen_slide_menu_switch_lock_screen == id) {
            lockScreenOpen = !lockScreenOpen;
            handleLockScreenSwitchAction(lockScreenOpen);
        } else if (R.id.kg_listen_slide_menu_my_friend == id) {
            handleSkinEntraClick();
        } else if (R.id.kg_listen_slide_menu_tools == id) {
            handleToolsEntryClick();
        } else if (R.id.userGrade_tv_layout == id) {
            MsgJumpUtils.openWebUrl(getActivity(), "http://m.vendor.example/webapp/growthSystem/android/static/index.html", R.string.kg_user_grade_title);
        } else if (R.id.kg_listen_slide_menu_ring == id) {
            handleRingEntryClick();
        } else if (R.id.kg_listen_slide_menu_switch_lyric_lock_btn == id) {
            handletoggleLyrViewLoackState();
        }
        // Runs after every click, so any tap in the menu removes the skin tip and stops the
        // wiggle.
        stopChangeSkinRelated();
    }

    private void handleToolsEntryClick() {

        BackgroundServiceUtil.trackTask(new ClickTraceTask(getApplicationContext(), TraceEvents.TOOLS_CLICK));
        NavigationUtils.startKgTool(this);

    }


    private void handleRingEntryClick() {

        BackgroundServiceUtil.trackTask(new ClickTraceTask(getApplicationContext(), TraceEvents.RING_CLICK));
        boolean isIpForbidden = IpCheckHelper.isIpForbidden();
        if (!isIpForbidden) {
            IpCheckHelper.showForbiddenTip(1007);
            return;
        }

        ApmReporter.getInstance().recordTime(ApmDataEnum.APM_ENITER_RING_MAIN, -2L);
        NavigationUtils.startRingtoneMain((AbsFrameworkFragment) this);
    }

    /*
     * 桌面歌词锁定事件
     */
    private void handletoggleLyrViewLoackState() {
        // Updates the button first, then flips the flag, so both end in the new state. Event 10
        // mirrors it to other instances and the playback service applies the lock.
        mKGDeskLyricLockBtn.setLocked(!isDeskLock);
        isDeskLock = !isDeskLock;
        if (isDeskLock) {
            BackgroundServiceUtil.trackTask(new ClickTraceTask(
                    this.getContext(), TraceEvents.DESK_LYRIC_LOCK));
            showToast("已锁定桌面歌词");
        } else {
            BackgroundServiceUtil.trackTask(new ClickTraceTask(
                    this.getContext(), TraceEvents.DESK_LYRIC_UNLOCK));
            showToast("已解锁桌面歌词");
        }
        // Event 10 makes every instance's lock button show the same state.
        EventBus.getDefault().post(new ListenSlideEvent(10, isDeskLock));
        PlaybackServiceUtil.setDeskLyricLocked(isDeskLock);
    }

    /**
     * Logged-in users go to the user center. If the current page is already this user's center, a
     * new instance is started with the user id and flag_new_instance. Without a live login, the
     * local state picks login or user center.
     */
    private void handleLogoutEntraClick() {
        if (com.zaltatro.common.environment.UserVipHelper.hasLoginUser()) {
            // Opening a second copy with flag_new_instance avoids reusing the page already on top.
            if (getCurrentFragment() instanceof NewestUserCenterMainFragment && ((NewestUserCenterMainFragment) getCurrentFragment()).isCurrentUserPage()) {
                Bundle data = new Bundle();
                data.putLong("guest_user_id", com.zaltatro.common.environment.UserVipHelper.getLoginUserId());
                data.putString("user_info_source_page", "首页");
                data.putBoolean("flag_new_instance", true);
                startFragment(NewestUserCenterMainFragment.class, data);
            } else {
                UserCenterNavigator.openUserCenter(this, "首页");
            }
            BackgroundServiceUtil.trackTask(new ClickTraceTask(getContext(),
                    TraceEvents.USER_CENTER_CLICK));
        } else if (mLoginState == LOGIN_STATE_LOGOUT) {
            KGSystemUtil.startLoginFragment(getContext(), false, false, true);
            BackgroundServiceUtil.trackTask(new ClickTraceTask(getContext(),
                    TraceEvents.LOGIN_CLICK));
        } else if (mLoginState == LOGIN_STATE_LOGINED) {
            UserCenterNavigator.openUserCenter(this, "首页");
            BackgroundServiceUtil.trackTask(new ClickTraceTask(getContext(),
                    TraceEvents.USER_CENTER_CLICK));
        } else {
            KGSystemUtil.startLoginFragment(getContext(), false, false, true);
            BackgroundServiceUtil.trackTask(new ClickTraceTask(getContext(),
                    TraceEvents.LOGIN_CLICK));
        }

    }

    /**
     * Called from the background-thread HeadClickEvent handler. It records a logged-in or
     * logged-out head click with the same state rules as handleLogoutEntraClick.
     */
    private void traceClickMainHeadView() {
        if (DebugLog.enabled) {
            DebugLog.verbose("head_trace", "traceClickMainHeadView---->");
        }

        if (com.zaltatro.common.environment.UserVipHelper.hasLoginUser()) {

            BackgroundServiceUtil.trackTask(new ClickTraceTask(
                    getContext(), TraceEvents.HEAD_CLICK_LOGINED));

        } else if (mLoginState == LOGIN_STATE_LOGOUT) {
            BackgroundServiceUtil.trackTask(new ClickTraceTask(
                    getContext(), TraceEvents.HEAD_CLICK_LOGOUT));

        } else if (mLoginState == LOGIN_STATE_LOGINED) {

            BackgroundServiceUtil.trackTask(new ClickTraceTask(
                    getContext(), TraceEvents.HEAD_CLICK_LOGINED));
        } else {

            BackgroundServiceUtil.trackTask(new ClickTraceTask(
                    getContext(), TraceEvents.HEAD_CLICK_LOGOUT));
        }
    }

    /**
     * Without a network it only toasts. Otherwise the entry id starts at 1000 and becomes 0 for a
     * logged-in user whose fee state is above 1; only id 1000 sends the charge statistic before
     * the VIP page opens.
     */
    private void handleVipEntraClick() {
        BackgroundServiceUtil.trackTask(new ClickTraceTask(getApplicationContext(),
                TraceEvents.VIP_CENTER_CLICK));

        if (!DisplayUtils.isNetworkAvailable(getContext())) {
            showToast(R.string.no_network);
        } else {
            int mEnterId = 1000;
            if (com.zaltatro.common.environment.UserVipHelper.hasLoginUser()) {
                int state = VipLevelUtils.getFeeState(
                        com.zaltatro.common.environment.UserVipHelper.getVipLevel(), getMusicTypeForComEnv());
                // Example: fee state 2 gives entry id 0, so no charge statistic is sent. A
                // logged-out user keeps 1000.
                if (state > 1) {
                    mEnterId = 0;
                }
            }

            if (mEnterId == 1000) {
                CsccStatisticsSender.sendChargeStat(new ChargeStatParams(1000, 0));
            }
            VipInfoLauncher.startVipInfoWithPayRefreshSource(getContext(), 1, 0, mEnterId,
                    0, 1);

        }
    }

    /**
     * Clears the red-tip flag for a matching SIM, then posts event 5 so every instance hides its
     * dot. Without a network it shows a toast; otherwise it shows a progress dialog and asks the
     * worker for the SIM.
     */
    private void handleMonthlyTrafficEntraClick() {

        if (PeriodUtils.isUnicomSim(
                com.zaltatro.common.business.unicom.UnicomSettings.getInstance().getCurrentSim())) {
            SettingPreferences.getInstance().putBoolean("MONTHLY_PROXY_SLIDERMENU_SHOW_RED_ICON_TIP", false);
        }

        EventBus.getDefault().post(new ListenSlideEvent(5));

        if (!DisplayUtils.isNetworkAvailable(getContext())) {
            CustomToast.showIconToastById(getContext(), -1, R.string.comm_no_network, 0).show();
        } else {

            // The dialog stays until UIHandler handles MSG_SHOW_STANDRAD_SIM_PAGE and dismisses
            // it.
            showProgressDialog();
            getWorkHandler().sendEmptyMessage(MSG_QUERY_STANDRAD_SIM);

            BackgroundServiceUtil.trackTask(new ClickTraceTask(this.getContext(),
                    TraceEvents.MONTHLY_TRAFFIC_CLICK));

            StatisticsDispatcher.dispatch(new TrafficStatsReport(
                    KGApplication.getContext(), 37));
        }
    }

    private void handleMusicAlarmEntraClick() {
        BackgroundServiceUtil.trackTask(new ClickTraceTask(this.getApplicationContext(),
                TraceEvents.MUSIC_ALARM_CLICK));
        ApmReporter.getInstance().recordTime(ApmDataEnum.APM_ENTER_TIMER_CLOSE, -2L);
        ActivityNavigator.openMusicAlarm(getContext());
    }

    private void handleViperAudioEntraClick() {
        BackgroundServiceUtil.trackTask(new ClickTraceTask(this.getApplicationContext(),
                TraceEvents.SOUND_EFFECT_CLICK));
        ApmReporter.getInstance().recordTime(ApmDataEnum.APM_ENTER_SOUND_EFFECT, -2L);
        ActivityNavigator.openEqSettingsForSource(this, 2);
    }

    private void handleMusicScanEntraClick() {
        BackgroundServiceUtil.trackTask(new ClickTraceTask(getContext(),
                TraceEvents.MUSIC_SCAN_CLICK).setSource(getSourcePath()));
        Intent intent = new Intent(getContext(), ScanTypeFragment.class);
        intent.putExtra("from_type", 1);
        startActivity(intent);
    }

    private void handleMusicTransferClick() {
        BackgroundServiceUtil.trackTask(new ClickTraceTask(getApplicationContext(),
                TraceEvents.MUSIC_TRANSFER_CLICK));
        ActivityNavigator.openScanAndWifi(getContext());
    }

    private void handleMusicWishEntraClick() {
        NavigationUtils.startWishSongs((AbsFrameworkFragment) this);
    }

    private void handleBootSoundEntraClick() {
        BackgroundServiceUtil.trackTask(new ClickTraceTask(this.getApplicationContext(),
                TraceEvents.BOOT_SOUND_CLICK));
        ApmReporter.getInstance().recordTime(ApmDataEnum.APM_ENTER_PERSONAL_HELLO, -2L);
        ActivityNavigator.openBootSoundsSetting(getContext());
    }

    private void handleSettingEntraClick() {
        BackgroundServiceUtil.trackTask(new ClickTraceTask(this.getApplicationContext(),
                TraceEvents.SETTING_CLICK));
        ActivityNavigator.openMore(getContext());
    }

    /**
     * Records the play mode and exit click, flushes both statistics queues and stops usage timers
     * before the application exit call, so pending records are written first.
     */
    private void handleExitClick() {
        trancePlayMode();
        sendBiByQuit();
        SearchMainFragment.pendingSearch = false;
        BackgroundServiceUtil.trackTask(new ClickTraceTask(this.getApplicationContext(),
                TraceEvents.EXIT_CLICK));
        if (DebugLog.enabled) {
            DebugLog.debug("StatisticsBIManager", "按退出按钮");
        }
        // The default queue and the "AbsBase" queue are flushed separately.
        StatisticsManager.getInstance().flush();
        StatisticsManager.getInstance().flush("AbsBase");
        com.zaltatro.common.statistics.easytrace.UseTimeManager.getInstance().stopScreenOnTiming();
        com.zaltatro.common.statistics.easytrace.UseTimeManager.getInstance().stopPlaybackTiming();

        KGCommonApplication.exit();
    }

    /**
     * 点击消息中心按钮
     */
    private void handleMsgCenterClick() {
        // The APM begin and finish calls, both with the id "40000", bracket opening and refreshing
        // the message center, so their time is measured.
        com.zaltatro.common.apm.auto.ApmForegroundModel.getInstance().begin("40000");
        com.zaltatro.common.msgcenter.MsgCenterEntry.open();
        com.zaltatro.common.msgcenter.MsgCenterEntry.refresh();
        BackgroundServiceUtil.trackTask(new ClickTraceTask(this.getContext(),
                TraceEvents.MSG_CENTER_CLICK));
        com.zaltatro.common.apm.auto.ApmForegroundModel.getInstance().finish("40000");
    }

    /**
     * 点击我的云音乐
     */
    private void handleMusicCloudClick() {
        // A logged-out user goes to login with a source tag. The receiver reads that tag on login
        // success and opens the cloud page then.
        if (com.zaltatro.common.environment.UserVipHelper.hasLoginUser()) {
            startFragment(MusicCloudMainFragment.class, null);
            BackgroundServiceUtil.trackTask(new ClickTraceTask(this.getContext(), TraceEvents.MUSIC_CLOUD_CLICK)
                    .setFo("/侧边栏"));
        } else {
            KGSystemUtil.startLoginFragment(this.getContext(),
                    false, "broadcast_receive_goto_music_cloud_slide");
        }
    }

    /**
     * 点击皮肤中心按钮
     */
    private void handleSkinEntraClick() {
        // Opens skin center and records two trace events, a click and an enter.
        NavigationUtils.startSkinBackgroundWithIds(getContext(), null, 0);
        BackgroundServiceUtil.trackTask(new ClickTraceTask(getApplicationContext(), TraceEvents.SKIN_CENTER_CLICK));
        BackgroundServiceUtil.trackTask(new ClickTraceTask(getApplicationContext(), TraceEvents.SKIN_CENTER_ENTER));
    }

    /**
     * 点击我的好友按钮
     */
    private void handleMyFriendEntraClick() {

        ApmReporter.getInstance().recordTime(ApmDataEnum.APM_ENTER_MYFRIEND, -2L);
        com.zaltatro.android.friend.FollowManager.getInstance().openList(0);
        BackgroundServiceUtil.trackTask(
                new ClickTraceTask(this.getApplicationContext(),
                        TraceEvents.MY_FRIEND_CLICK));
    }

    private void sendBiByQuit() {
    }

    /**
     * Maps the current play mode's name resource to one of three trace events. Any other mode
     * records nothing.
     */
    private void trancePlayMode() {
        switch (PlaybackServiceUtil.getPlayMode().getNameRes()) {
            case R.id.playmode_repeat_all:
                BackgroundServiceUtil.trackTask(new ClickTraceTask(this.getApplicationContext(),
                        TraceEvents.PLAY_MODE_REPEAT_ALL).setSource("列表页播放模式"));
                break;
            case R.id.playmode_repeat_random:
                BackgroundServiceUtil.trackTask(new ClickTraceTask(this.getApplicationContext(),
                        TraceEvents.PLAY_MODE_RANDOM).setSource("列表页播放模式"));
                break;
            case R.id.playmode_repeat_single:
                BackgroundServiceUtil.trackTask(new ClickTraceTask(this.getApplicationContext(),
                        TraceEvents.PLAY_MODE_SINGLE).setSource("列表页播放模式"));
                break;
            default:
                break;
        }
    }

    /**
     * Code 1 means a login started and shows the loading header. Code 2 means it finished and
     * shows the logged-in or logged-out header based on the live session.
     */
    public void onEventMainThread(EventUserLogin event) {
        switch (event.eventWhat) {
            case 1:

                isAutoLogin = event.isAutoLogin;
                showLoginningView();
                break;
            case 2:

                if (com.zaltatro.common.environment.UserVipHelper.hasLoginUser()) {
                    showLoginedView(CommonSettingPrefs.getInstance().getLoveLoginNickName());
                } else {

                    showLogoutView(false);
                }

                break;
            default:
                break;
        }
    }

    /**
     * After a config update, rechecks hi-fi fee status, turns off hi-fi when it is no longer
     * allowed, refreshes the sound-effect row and reinitialises the business gate.
     */
    public void onEventMainThread(com.zaltatro.common.config.ConfigEventStub event) {
        HifiFeeUtil.refreshHifiFeeStatus();
        upgradeCheckFeeHiFiEq();
        updateEqualizerState();
        com.zaltatro.common.business.config.BusinessGate.init();
    }

    /**
     * Redraws star or VIP badges and the grade after getGrade or the star-status sync posts this
     * event.
     */
    public void onEventMainThread(UpdateUserStarVipEvent event) {
        updateUserStarVipStatus();
        showUserGrade();
    }

    /**
     * Keeps instances in step. Codes 2, 3 and 4 mirror the offline, desktop and lock-screen
     * switches, code 10 the lock button, code 5 the traffic red dot, code 1 marks the skin tip
     * clicked, and code 0 rebuilds the views.
     */
    public void onEventMainThread(ListenSlideEvent event) {
        switch (event.eventWhat) {
            case 0:
                inflateView();
                break;
            case 1:
                com.zaltatro.android.app.slide.SkinUpdateChecker.markSkinClicked(true);
                updateSkinRedView(false);
                updateSkinName();
                break;
            case 2:
                mOfflineSwitch.setChecked(event.eventFlag);
                mOfflineSwitch.updateSkin();
                break;
            case 3:
                mDeskTopSwitch.setChecked(event.eventFlag);
                mDeskTopSwitch.updateSkin();
                mKGDeskLyricLockBtn.setVisibility(event.eventFlag ? View.VISIBLE : View.GONE);
                break;
            case 4:
                mLockScreenSwitch.setChecked(event.eventFlag);
                mLockScreenSwitch.updateSkin();
                break;
            case 10:
                mKGDeskLyricLockBtn.setLocked(event.eventFlag);

                break;
            case 5:
                updateUnicomViewRedTip();
                break;
            default:
                break;
        }
    }

    /**
     * Only the event carrying UPDATE_EVENT_NAME refreshes the VIP check mark and header badges.
     */
    public void onEventMainThread(com.zaltatro.common.event.VipInfoUpdateEvent event) {
        if (com.zaltatro.common.event.VipInfoUpdateEvent.UPDATE_EVENT_NAME.equals(event.message)) {
            updateVipView();
            updateUserVipState();
        }
    }

    /**
     * Type 1 redraws the header, types 2 and 3 update the nickname when non-empty, and type 4 asks
     * the worker for a fresh grade.
     */
    public void onEventMainThread(UserAccountInfo mUserInfo) {
        switch (mUserInfo.eventType) {
            case 1:
                updateHeadView();
                break;
            case 2:
            case 3:
                if (!TextUtils.isEmpty(mUserInfo.nickname)) {
                    updateUserNickname(mUserInfo.nickname);
                }
                break;
            case 4:
                // The grade is fetched only when its label is showing. A queued request is dropped
                // first so one fetch runs.
                if (userGrade_tvLayout.getVisibility() == View.VISIBLE) {
                    getWorkHandler().removeMessages(MSG_GET_USER_GRADE);
                    getWorkHandler().sendEmptyMessage(MSG_GET_USER_GRADE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * A privilege change rechecks the VIP sound effect and tries to turn on hi-fi if it is now
     * allowed.
     */
    public void onEventMainThread(com.zaltatro.common.useraccount.privilege.PrivilegeEvent event) {
        checkVipForViper();
        HifiFeeUtil.tryActivateHifi();
    }

    public void onEventMainThread(com.zaltatro.android.userCenter.UserInfoSavedEvent uievent) {
        updateUserVipState();
    }

    /**
     * Only the listen-slide refresh action counts. Proxy on maps to status 1, which shows the
     * check mark, and off maps to 2, which shows the subtitle.
     */
    public void onEventMainThread(com.zaltatro.common.business.unicom.entity.TrafficMonthlyEvent tme) {
        if (DebugLog.enabled) {
            DebugLog.warn("TrafficMonthlyUtil", "TrafficMonthlyEvent");
        }
        if ("notify_refresh_listen_slide_fragment".equals(tme.getAction())) {
            if (UnicomProxyHelper.isUnicomProxyOn()) {
                updateUnicomView(1);
            } else {
                updateUnicomView(2);
            }
        }
    }

    /**
     * Runs on an EventBus background thread. The event's type is set to -1 after tracing, so other
     * subscribers that get the same event object skip it and one click is recorded once.
     */
    public void onEventBackgroundThread(com.zaltatro.common.base.HeadClickEvent event) {
        if (event.getType() == -1) {
            return;
        }
        if (event.getType() == 1) {
            event.setType(-1);
            traceClickMainHeadView();
        }
    }

    private void setupMonthlytrafficViewVisible(com.zaltatro.common.business.unicom.entity.SimInfo simInfo) {
        isHideTrafficMonth = !UnicomCardType.isMonthlyCard(simInfo.getImsi0())
                && !UnicomCardType.isDailyCard(simInfo.getImsi0())
                && !UnicomCardType.isMonthlyCard(simInfo.getImsi1())
                && !UnicomCardType.isDailyCard(simInfo.getImsi1());
        resetEntrys(INDEX_OF_TRAFFIC_MONTH, !isHideTrafficMonth);
        if (isHideTrafficMonth) {
            mMonthlytrafficView.setVisibility(View.GONE);
        } else {
            mMonthlytrafficView.setVisibility(View.VISIBLE);
        }
        calculateItemHeight();
        resetContentView();
    }

    /**
     * Changes the shared ENTRYS flag only. Callers must run calculateItemHeight and
     * resetContentView for the layout to follow.
     */
    public void resetEntrys(int index, boolean visible) {
        ENTRYS[index].setVisible(visible);
    }

    /**
     * Shows a dialog whose OK button opens login. The dismiss listener does nothing.
     */
    public void showToastDialog(String title, String message) {
        com.zaltatro.android.app.dialog.custom.CommonDialog dialog =
                new com.zaltatro.android.app.dialog.custom.CommonDialog(getContext());
        dialog.showTitle(title);
        dialog.setContentText(message);
        dialog.setOkButtonLabel("登录");
        dialog.setCancelButtonLabel("取消");
        dialog.setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavigationUtils.startLogin(ListenSlideFragment.this.getContext());
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
            }
        });
        dialog.show();
    }

    /**
     * Handles every registered broadcast. It keeps only a weak reference and does nothing once the
     * fragment is gone or no longer alive, so registration does not keep a dead fragment.
     */
    static class ListenSlideReceiver extends BroadcastReceiver {
        private final WeakReference<ListenSlideFragment> fragmentRef;

        public ListenSlideReceiver(ListenSlideFragment fragment) {
            fragmentRef = new WeakReference<ListenSlideFragment>(fragment);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final ListenSlideFragment fragment = fragmentRef.get();
            // Checked before any field is read, since the fragment may outlive its views.
            if (fragment == null || !fragment.isAlive()) {
                return;
            }

            String action = intent.getAction();

            if ("com.zaltatro.viper.user_login_success".equals(action)) {
                if (DebugLog.enabled) {
                    DebugLog.debug("slide_menu_lg", "Receive LoginSuccess");
                }
                if (DebugLog.enabled) {
                    DebugLog.verbose("user_head", "侧边栏接收到登录成功广播");
                }
                // Schedules the header refresh on the UI handler. Repeated broadcasts are merged
                // by sendLoginSuccessMessage.
                fragment.sendLoginSuccessMessage();

                PlaybackServiceUtil.refreshState();// 刷新播放界面

                // The static loginSuccessOnce guard limits the heavy follow-up below to once per
                // 250 ms across instances.
                if (!loginSuccessOnce) {
                    loginSuccessOnce = true;
                    if (DebugLog.enabled) {
                        DebugLog.debug("slide_menu", "LoginSuccessAction");
                    }

                    EventBus.getDefault().post(new MsgRefreshEvent(true));

                    // Background task: resumes download types 2 and 3 once, then clears the "first
                    // upload" flag so later logins skip it.
                    TaskExecutor.getInstance().execute(
                            new Runnable() {
                                @Override
                                public void run() {
                                    // 恢复下载
                                    if (SettingPreferences.getInstance().isDownloadHistroyFirstUpload()) {
                                        DownloadHistory.resumeDownloads(2);
                                        DownloadHistory.resumeDownloads(3);
                                        SettingPreferences.getInstance().setDownloadHistroyFirstUpload(false);
                                    }

                                }
                            });

                    // 私信总开关
                    TaskExecutor.getInstance().execute(
                            new Runnable() {
                                @Override
                                public void run() {
                                    // Fetches the message-switch setting. When status is 1 it
                                    // saves the flag and asks the message views to refresh again.
                                    final MsgSettingProtocol.Setting settingGet = MsgSettingProtocol.getCurrentSetting();
                                    if (settingGet != null && settingGet.status == 1) {
                                        MsgSettingManager.saveSettingFlag(settingGet.tag, "1", true);
                                        EventBus.getDefault().post(new MsgRefreshEvent(true));
                                    }
                                }
                            });

                    // 同步用户签名
                    TaskExecutor.getInstance().execute(
                            new Runnable() {
                                @Override
                                public void run() {
                                    UserInfoProtocol protocol = new UserInfoProtocol();
                                    // Fetches a brief user profile and stores the portrait value
                                    // in settings.
                                    PersonalInfo info = protocol.requestUserInfoBrief(1, 0);

                                    SettingPreferences.getInstance().setUserPortrait(info.getPortrait());
                                }
                            });

                    // 同步用户star-vip状态
                    TaskExecutor.getInstance().execute(
                            new Runnable() {
                                @Override
                                public void run() {
                                    // Fetches the star status for the logged-in user. On success
                                    // it stores both star flags, the auth info and the business
                                    // status.
                                    StarStatusApi.StarStatusResult result = new StarStatusApi().fetchStarStatus(String.valueOf(UserVipHelper.getLoginUserId()));

                                    if (result.isSuccess()) {
                                        int isStar = result.getStarStatus(UserVipHelper.getLoginUserId());
                                        CommonSettingPrefs.getInstance().setUserStarVipStatus(isStar);

                                        String authInfo = result.getAuthInfo(UserVipHelper.getLoginUserId());
                                        CommonSettingPrefs.getInstance().setUserStarVipAuthInfo(authInfo);

                                        int tmeIsStar = result.getTmeStarStatus(UserVipHelper.getLoginUserId());
                                        CommonSettingPrefs.getInstance().setUserTmeStarVipStatus(tmeIsStar);

                                        // Badges are redrawn only when either star flag is 1. A
                                        // zero result is stored without an event.
                                        if (isStar == 1 || tmeIsStar == 1) {
                                            EventBus.getDefault().post(new UpdateUserStarVipEvent());
                                        }
                                        int bizStatus = result.getBizStatus(UserVipHelper.getLoginUserId());
                                        CommonSettingPrefs.getInstance().setUserBizStatus(bizStatus);
                                    }
                                }
                            }
                    );

                    // Refreshes the grade through the worker, dropping any queued request first.
                    fragment.getWorkHandler().removeMessages(MSG_GET_USER_GRADE);
                    fragment.getWorkHandler().sendEmptyMessage(MSG_GET_USER_GRADE);

                    // After login: restore or drop privileged skins, check the VIP sound effect
                    // and try to turn on hi-fi, all with the new membership.
                    fragment.checkPrivilegeForSkin();// 登录成功，更换皮肤
                    fragment.checkVipForViper();// 登录成功，更换viper音效
                    HifiFeeUtil.tryActivateHifi();

                    // Clears the guard 250 ms later through the desktop switch's handler, so the
                    // next real login runs the follow-up again.
                    fragment.mDeskTopSwitch.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loginSuccessOnce = false;
                            if (DebugLog.enabled) {
                                DebugLog.debug("slide_menu", "Reset LoginSuccessSign");
                            }
                        }
                    }, 250);

                    // When login was started from a cloud entry, the source tag opens the cloud
                    // page with the matching trace path.
                    String from = intent.getStringExtra("source");
                    if ("broadcast_receive_goto_music_cloud_slide".equals(from)) {
                        fragment.startFragment(MusicCloudMainFragment.class, null);
                        BackgroundServiceUtil
                                .trackTask(new ClickTraceTask(fragment.getContext(),
                                        TraceEvents.MUSIC_CLOUD_CLICK)
                                        .setFo("/侧边栏"));
                    } else if ("broadcast_receive_goto_music_cloud_local".equals(from)) {
                        fragment.startFragment(MusicCloudMainFragment.class, null);
                        BackgroundServiceUtil
                                .trackTask(new ClickTraceTask(fragment.getContext(),
                                        TraceEvents.MUSIC_CLOUD_CLICK)
                                        .setFo("/本地音乐/右上角菜单"));
                    }
                }

            } else if ("com.zaltatro.viper.user_logout".equals(action)) {

                // Logout refreshes messages, header and VIP row, stops downloads if the setting
                // asks, drops privileged skin and sound effect, and frees the cached avatar.
                EventBus.getDefault().post(new MsgRefreshEvent(true));
                fragment.showLogoutView(false);
                fragment.updateVipView();
                if (AudioSettingsPreferences.getInstance().shouldStopDownloadOnLogout()) {
                    DownloadFacade.stopAllTasks();
                }

                fragment.resetPrivilegeSkin();//退出登陆，重置皮肤
                fragment.checkVipForViper();// 退出登录，重置VIPER音效
                fragment.resetHeadBitmap();
            } else if ("com.zaltatro.viper.login_faild".equals(action)) {
                fragment.resetPrivilegeSkin();//登陆失败重置皮肤
                fragment.checkVipForViper();// 登陆失败，重置VIPER音效

            } else if ("com.zaltatro.viper.action.net_mode_changed".equals(action)) {
                // Set before the switch refresh so the toast is skipped once. Without the switch
                // views built, it only releases network services.
                fragment.isFromOffLineDialog = true;
                if (fragment.mOfflineSwitch == null) {
                    NetworkUtils.releaseServices();
                    return;
                }

                fragment.initBtnOffineModeIcon();

            } else if ("com.zaltatro.viper.action.ACTION_USER_INFO_GET_SUCCESS".equals(action)) {
                fragment.updateVipView();
            } else if ("com.zaltatro.android.autu_login".equals(action)) {
                // Re-enables auto-login in the "Auto_login" preferences, then starts it.
                setCanAutuLoginSharedPreferences(true);
                fragment.loginPresenterCompl.autoLogin();// 自动登陆

            } else if ("com.zaltatro.viper.action.buy_vip_success".equals(action)) {
                Bundle b = intent.getExtras();
                // Reacts only when the extras hold status "1". The extras must carry a "status"
                // string whenever they are present.
                if (b != null && b.getString("status").equals("1")) {
                    if (DebugLog.enabled) {
                        DebugLog.verbose("musicfees", "ACTION_USER_BUY_VIP_SUCCESS");
                    }
                    fragment.updateUserVipState();
                    fragment.updateVipView();
                }
            } else if ("com_zaltatro_android_switch_lyric_status".equals(action)
                    || "com.zaltatro.android.music.minilyricchanged".equals(action)) {
                // Reads the saved desktop-lyric state and applies it without a trace or status
                // broadcast. The static deskTopOnce guard merges repeats within 250 ms.
                fragment.deskTopOpen = AudioSettingsPreferences.getInstance().isDesktopLyr();
                if (!deskTopOnce) {
                    deskTopOnce = true;
                    fragment.handleDeskTopSwitchAction(fragment.deskTopOpen, false);
                    fragment.mDeskTopSwitch.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            deskTopOnce = false;
                        }
                    }, 250);
                }
            } else if ("com_zaltatro_android_open_desktop_lyric_permission".equals(action)) {
                if (!deskTopOnce) {
                    deskTopOnce = true;
                    // The permission screen's broadcast turns desktop lyrics on, again without a
                    // trace, under the same 250 ms guard.
                    fragment.handleDeskTopSwitchAction(true, false);
                    fragment.mDeskTopSwitch.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            deskTopOnce = false;
                        }
                    }, 250);
                }
            } else if ("com.zaltatro.viper.action.sleep.alarm.timer".equals(action)
                    || "music_alarm_stop_action".equals(action)) {
                // Rereads the alarm and remaining time. If time is left and an alarm is selected,
                // the old timer is replaced with one whose first tick comes after 700 ms.
                // Otherwise one refresh runs, which clears the text.
                fragment.mMusicAlarmSelected = com.zaltatro.android.app.login.LoginManager.getAlarmSelectedIndex();
                fragment.mMilliLeft = BackgroundServiceUtil.getSleepMillisLeft();
                if (fragment.mMilliLeft > 0 && fragment.mMusicAlarmSelected != -1) {
                    if (fragment.mTimer != null) {
                        fragment.mTimer.cancel();
                    }

                    fragment.mTimer = new Timer();
                    fragment.mTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            fragment.mUIHandler.post(fragment.mTimerRunnable);
                            if (fragment.mMilliLeft <= 0) {
                                return;
                            }
                            fragment.mMilliLeft = fragment.mMilliLeft - 1000;
                        }
                    }, 700, 1000);
                } else {
                    fragment.mUIHandler.post(fragment.mTimerRunnable);
                }

            } else if ("com.zaltatro.viper.minilyric.islock".equals(action)) {
                // Uses the extra when present and falls back to the saved lock preference.
                fragment.isDeskLock = intent.getBooleanExtra("is_lock_extra",
                        AudioSettingsPreferences.getInstance().isDesktopLyricLock());
                fragment.mKGDeskLyricLockBtn.setLocked(fragment.isDeskLock);
            } else if ("com.zaltatro.viper.action.eq.change".equals(action)) {//侧边栏刷新对应EQ显示:viper,eq

                fragment.updateEqualizerState();
            } else if ("com.zaltatro.viper.action_unicom_proxy_tip".equals(action)
                    || ACTION_UPDATE_SPECIAL_VIEW.equals(action)) {
                int status;
                // From the guide activity, or for the special-view action, status comes from
                // settings. Otherwise the extras must carry "tip_key".
                if (intent.getBooleanExtra("isFromGuideActivity", false) || ACTION_UPDATE_SPECIAL_VIEW.equals(action)) {
                    status = com.zaltatro.common.business.unicom.UnicomSettings.getInstance().getSubStatus();
                } else {
                    status = intent.getExtras().getInt("tip_key");
                }

                // The badges are refreshed too, since the traffic status may change what they
                // show.
                fragment.updateUnicomView(status);
                fragment.updateUserVipState();

            } else if ("com.zaltatro.viper.action_unicom_go_to_buy".equals(action)) {
                // the select dialogs' and menus' buy button: the unicom package page, with where the user came from
                fragment.startActivity(new Intent(fragment.getContext(),
                        com.zaltatro.android.monthlyproxy.MonthlyProxyMainActivity.class).putExtras(intent));
            } else if ("com.zaltatro.android.action_update_vipmusic_state".equals(action)) {
                fragment.updateVipView();
                fragment.updateUserVipState();
            } else if ("com.zaltatro.android.update_user_image_action".equals(action)) {
                fragment.updateUserHeadView();
            } else if ("com.zaltatro.viper.action_standrad_sim_status_change".equals(action)
                    || "com.zaltatro.viper.action_chiannet_sim_is_changed".equals(action)) {
                // A SIM change rereads the subscription status and redraws the traffic row.
                fragment.updateUnicomView(com.zaltatro.common.business.unicom.UnicomSettings.getInstance().getSubStatus());
            } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                // Skips the first connectivity broadcast after registering. Later ones try a
                // re-login.
                if (fragment.isFirstReceiveNetChange) {
                    fragment.isFirstReceiveNetChange = false;
                    return;
                }
                boolean isHasNet = DisplayUtils.isNetworkAvailable();
                if (isHasNet) {
                    if (!BackgroundServiceUtil.isOnlineMode()) {
                        if (DebugLog.enabled) {
                            DebugLog.verbose("relogin_receiver", "无网络不登录");
                        }
                        return;
                    }
                    // Re-logs in only when online mode is on, login_type is 0, no other login has
                    // succeeded and an auto-login account exists. The flag is set before the call
                    // so later network changes do not start a second login.
                    boolean isFirstLogin = SlidePreferences.getInstance().getInt(
                            "login_type", 1) == 0;
                    if (isFirstLogin) {
                        // 有网，但是没有在自动登陆，那就有网自动登陆
                        if (LoginPresenter.otherLoginSucceeded || !CommonSettingPrefs.getInstance().isLoveAutoLogin()) {
                            if (DebugLog.enabled) {
                                DebugLog.verbose("relogin_receiver", "有网，但是正在自动登录");
                            }

                        } else {
                            LoginPresenter.otherLoginSucceeded = true;// 重置为正在登陆中
                            if (DebugLog.enabled) {
                                DebugLog.verbose("relogin_receiver", "接受广播，之前是离线登陆，有网重新登录");
                            }
                            setCanAutuLoginSharedPreferences(true);
                            fragment.loginPresenterCompl.loginWithStoredAccount();// 自动登陆
                        }
                    } else {
                        if (DebugLog.enabled) {
                            DebugLog.verbose("relogin_receiver", "之前不是离线登陆，不用重新登录");
                        }
                    }
                } else {
                    if (DebugLog.enabled) {
                        DebugLog.verbose("relogin_receiver", "无网络不登录");
                    }
                }
            }
        }
    }

    /**
     * Runs on the worker looper. Each case reads or fetches data there and, where views must
     * change, sends a message to UIHandler.
     */
    static class WorkHandler extends Handler {
        private final WeakReference<ListenSlideFragment> fragmentRef;

        public WorkHandler(Looper looper, ListenSlideFragment fragment) {
            super(looper);
            fragmentRef = new WeakReference<ListenSlideFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // Returns if the fragment was collected or is not alive, so late messages touch
            // nothing.
            final ListenSlideFragment fragment = fragmentRef.get();
            if (fragment == null || !fragment.isAlive()) {
                return;
            }
            switch (msg.what) {

                // msg.obj must be a UserData. The token goes as the fourth argument and the third
                // is empty.
                case MSG_LOGIN:
                    UserData userData = (UserData) msg.obj;
                    fragment.loginPresenterCompl.loginOnline(true, userData.getAccount(), "", userData
                            .getToken(), fragment.getContext());

                    break;

                case LOGIN_SUCCESS_UPLOAD_DOWNLOAD_HISTORY: {
                    // 恢复下载
                    if (SettingPreferences.getInstance().isDownloadHistroyFirstUpload()) {
                        DownloadHistory.resumeDownloads(2);
                        SettingPreferences.getInstance().setDownloadHistroyFirstUpload(false);
                    }
                }
                break;

                // Reads preferences here and sends the array to the UI handler under the same what
                // code.
                case UI_MSG_INIT_CHECKBOX_STATE:
                    boolean[] checkboxStates = fragment.getCheckboxState();
                    fragment.getUIHandler().obtainMessage(UI_MSG_INIT_CHECKBOX_STATE, checkboxStates)
                            .sendToTarget();
                    break;
                case MSG_GET_USER_GRADE:
                    fragment.getGrade();
                    break;
                case MSG_QUERY_STANDRAD_SIM: {
                    String sim = PeriodUtils.getSim();
                    if (DebugLog.enabled)
                        DebugLog.debug("kingcard_log", "侧边栏获取卡：" + sim);
                    Message msg1 = Message.obtain();
                    msg1.what = MSG_SHOW_STANDRAD_SIM_PAGE;
                    msg1.obj = sim;
                    fragment.getUIHandler().sendMessage(msg1);
                }
                break;

                default:
                    break;
            }
        }
    }

    /**
     * Runs on the main thread and applies login results, checkbox states, skin tips and the SIM
     * page to the views.
     */
    static class UIHandler extends Handler {
        private final WeakReference<ListenSlideFragment> fragmentRef;


        /**
         * The no-argument Handler constructor uses the current thread's looper. initData builds it
         * on the main thread.
         */
        public UIHandler(ListenSlideFragment fragment) {
            fragmentRef = new WeakReference<ListenSlideFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            final ListenSlideFragment fragment = fragmentRef.get();
            if (fragment == null || !fragment.isAlive()) {
                return;
            }

            switch (msg.what) {

                // Shows the logged-in header. When the avatar URL changed, it starts loading the
                // new image and reports to the APM tracker; in every path it then refreshes the
                // VIP row and badges.
                case LOGIN_SUCCESS:
                    fragment.showLoginedView(CommonSettingPrefs.getInstance().getLoveLoginNickName());
                    // Only a changed avatar URL starts a download. A started load leaves the
                    // tracker pending, and a failed start or no change finishes and clears it at
                    // once.
                    if (AudioPlaybackUtils.isCoverPathChanged(fragment.getContext(), CommonSettingPrefs.getInstance().getUserImageUrl())) {
                        boolean good = CameraUtils.loadAvatarImage(KGApplication.getContext(),
                                CommonSettingPrefs.getInstance().getUserImageUrl(), false,
                                fragment.apmSupporter);
                        if (fragment.apmSupporter != null) {
                            if (good) {
                                fragment.apmSupporter.reportState(true);
                                fragment.apmSupporter.markPending();
                            } else {
                                fragment.apmSupporter.reportFinish();
                                fragment.apmSupporter.reportState(false);
                                fragment.apmSupporter.flush();
                                fragment.apmSupporter = null;
                            }
                        }
                    } else {

                        if (fragment.apmSupporter != null) {
                            fragment.apmSupporter.reportFinish();
                            fragment.apmSupporter.reportState(false);
                            fragment.apmSupporter.flush();
                            fragment.apmSupporter = null;
                        }
                    }
                    fragment.updateVipView();
                    fragment.updateUserVipState();
                    break;
                case SHOW_GLOD_ICO: {
                    fragment.updateUserVipState();
                }
                break;

                case LOGIN_ERROR:
                case LOGIN_FAIL:

                    // A null or empty error code gets the generic failure toast.
                    if (fragment.loginPresenterCompl.errorCode != null
                            && !"".equals(fragment.loginPresenterCompl.errorCode)) {
                        // These two codes clear the stored login state and broadcast
                        // login_token_err instead of showing the code. Any other code is shown as
                        // toast text.
                        if (fragment.loginPresenterCompl.errorCode.equals("20018")
                                || fragment.loginPresenterCompl.errorCode.equals("20017")) {
                            LoginHelper.getInstance().clearLoginState();
                            BroadcastUtils.send(new Intent("login_token_err"));

                        } else {
                            fragment.showToast(fragment.loginPresenterCompl.errorCode);
                        }
                    } else {
                        fragment.showToast(R.string.kg_love_login_fail);
                    }
                    // Passes true so the logged-out view uses the skin's logged-out image, not the
                    // cached avatar.
                    fragment.showLogoutView(true);
                    break;
                case UI_DISPLAY_SKIN_RED_TIP: {
                    fragment.updateSkinUpdateInfo((com.zaltatro.android.app.slide.skinupdate.SkinUpdateBean) msg.obj);
                }
                break;
                case UI_DISMISS_SKIN_RED_TIP:
                    fragment.mSkinNewRedDot.setVisibility(View.GONE);
                    break;

                case UI_MSG_INIT_CHECKBOX_STATE:
                    boolean[] checkboxStates = (boolean[]) msg.obj;
                    fragment.updateCheckboxState(checkboxStates);
                    break;
                // Dismisses the progress dialog shown on click, then opens the monthly-traffic
                // page with the SIM string.
                case MSG_SHOW_STANDRAD_SIM_PAGE: {
                    fragment.dismissProgressDialog();
                    String sim = (String) msg.obj;
                    ActivityNavigator.openMonthlyTraffic(sim, fragment.getContext(), "from_listen_slide", true);

                    // Marks the card activated once when the SIM is a daily card.
                    if (UnicomCardType.isDailyCard(sim) && !com.zaltatro.common.business.unicom.UnicomSettings.getInstance().isKingCardActivated()) {
                        com.zaltatro.common.business.unicom.UnicomSettings.getInstance().setKingCardActivated(true);
                    }
                }
                break;
                default:
                    break;
            }
        }
    }

    /**
     * 检验是否Vip可以使用Hifi全频段均衡器
     */
    public void upgradeCheckFeeHiFiEq() {
        // Turns off the hi-fi effect when it is on but the fee no longer allows it. It marks hi-fi
        // as expired, clears the on flag and selection, and resets the equaliser.
        if (com.zaltatro.android.app.eq.EqManager.isHiFiMode() && AudioSettingsPreferences.getInstance().isViperEqOpen()) {
            if (!HifiFeeUtil.canUseHifi()) {
                AudioSettingsPreferences.getInstance().setHiFiExpired(true);
                AudioSettingsPreferences.getInstance().setViperEqOpen(false);
                AudioSettingsPreferences.getInstance().setViperEqSelect(0);
                com.zaltatro.android.app.eq.EqManager.clearEq();
            }
        }
    }
    /**
     * 更新EQ信息
     */
    private void updateEqualizerState() {

        // Shows the current effect's display name on the sound-effect row. An empty or null name
        // clears the text.
        SlideSecondNameView extraText = (SlideSecondNameView) mEqualizerView
                .findViewById(R.id.kg_listen_slide_menu_secondary_name);

        final String equalizerName = EQFunctionUtil.getCurrentEffectDisplayName();
        if (!TextUtils.isEmpty(equalizerName)) {
            extraText.setTextContent(equalizerName);
        } else {
            extraText.setTextContent("");
        }
    }

    SlideSecondNameView eqText;

    private SlideSecondNameView getEqTextView() {
        if (eqText == null) {
            eqText = (SlideSecondNameView) mEqualizerView
                    .findViewById(R.id.kg_listen_slide_menu_secondary_name);
        }
        return eqText;
    }


    /**
     * Shows the toast only when forced or when the host menu is open. Every caller here passes
     * false, so toggles driven by broadcasts while the menu is closed stay silent.
     */
    private void showCheckboxToast(int strResId, boolean confirmOnTop) {
        if (confirmOnTop || mFrameworkActivity.isMenuOpen()) {
            ToastUtils.show(getContext(), strResId);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {

        if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
            mFrameworkActivity.hideMenu(true);
            return true;
        }

        return super.onKeyDown(keyCode, event);

    }

    /**
     * Writes with commit(), which is synchronous, so the flag is saved before the auto-login that
     * follows reads it.
     */
    public static void setCanAutuLoginSharedPreferences(boolean can) {
        SharedPreferences sp = KGApplication.getContext().getSharedPreferences("Auto_login", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("canAutoLogin", can);
        editor.commit();
    }

    /**
     * Tip image added under the skin icon by showChangeSkinTip. It is null while no tip shows.
     */
    private ImageView ivChangeSkinTip;
    private ValueAnimator skinChangerPopupAnim;
    /**
     * Counts wiggle plays from 1. stopChangeSkinPopupAnim sets it past the maximum so the end
     * callback does not replay.
     */
    private int animCounter = 1;
    private boolean showChangeSkinTip = false;
    private boolean showChangeSkinAnim = false;
    /**
     * Set on resume. Once true, onPageScrolled stops the tip and wiggle on any scroll.
     */
    private boolean skinChangerPopupShowed = false;
    /**
     * Cached countdown text view. refreshSleepModeCountdownText clears it to null and looks it up
     * again.
     */
    private SlideSecondNameView mMusicAlarmText;
    private SlideSecondNameView mSKinRedView;

    /**
     * Sets both requests and shows the tip now. The wiggle waits for the next onResume, which
     * calls startChangeSkinPopupAnim.
     */
    public void setShowChangeSkinRelated(boolean show) {
        showChangeSkinTip = show;
        showChangeSkinAnim = show;
        showChangeSkinTip();
    }

    private void startChangeSkinRelated() {
        showChangeSkinTip();
        startChangeSkinPopupAnim();
    }

    /**
     * Removes the tip and stops the wiggle. Called on any click, background tap or page scroll.
     */
    private void stopChangeSkinRelated() {
        hideChangeSkinTip();
        stopChangeSkinPopupAnim();
    }

    @Override
    public void onPageScrolled(MenuCard menuCard, int position, float positionOffset, int positionOffsetPixels) {
        if (skinChangerPopupShowed) {
            stopChangeSkinRelated();
        }
    }

    @Override
    public void onPageSelected(MenuCard menuCard, int position, int state) {
        // A page change rereads local skin info unless the delegate is busy.
        if (!getDelegate().isBusy()) {
            skinUpdateChecker.loadLocalSkinInfo(false);
        }
    }

    @Override
    public void onPageSelectedAfterAnimation(MenuCard menuCard, int position, int state) {
    }

    @Override
    public void onPageScrollStateChanged(MenuCard menuCard, int state) {
        // Idle (0) resumes the avatar animation and checks for a skin notice. State 1 pauses it,
        // so it does not run during a drag.
        if (state == 0) {
            checkSkinUpdateNotice();
            mHeaderIcon.resumeAnim();
        } else if (state == 1) {
            mHeaderIcon.pauseAnim();
        }
        if (DebugLog.enabled)
            DebugLog.verbose("slide", "onPageScrollStateChanged" + state);
        // Idle with the menu open rereads switches, header, VIP row and badges, and refreshes the
        // account.
        if (state == 0 && isMenuOpen()) {
            initCheckboxState();
            updateHeadView();
            updateVipView();
            updateUserVipState();
            com.zaltatro.framework.useraccount.UserAccountHelper.refresh();
        } else if (state == 1) {
            // Only the move from 0 to 1 refreshes the traffic row, so one scroll does it once.
            if (mOnPageScrollState == 0) {// 打开时
                updateUnicomView(com.zaltatro.common.business.unicom.UnicomSettings.getInstance().getSubStatus());
            }
        }

        mOnPageScrollState = state;

        // State 2 hides the guide if one is showing.
        if (mOnPageScrollState == 2) {

            if (mHelper != null) {
                mHelper.hide();
            }
        }

    }

    private void checkSkinUpdateNotice() {
        skinUpdateChecker.loadLocalSkinInfo(true);
    }

    /**
     * One-shot: clears its flag, builds an image view below the header skin icon and adds it to
     * the menu's root layout.
     */
    private void showChangeSkinTip() {
        if (!showChangeSkinTip) {
            return;
        }

        this.showChangeSkinTip = false;
        ivChangeSkinTip = new ImageView(getContext());
        // Top edge of the icon's lower side, with the icon centred in the header. Example: header
        // 200 px, icon 60 px gives (200 - 60) / 2 + 60 = 130 px.
        int skinIconTop = (getResources().getDimensionPixelSize(R.dimen.kg_listen_slide_menu_header_height) -
                getResources().getDimensionPixelSize(R.dimen.kg_listen_slide_menu_header_skin_icon_height)) / 2 +
                getResources().getDimensionPixelSize(R.dimen.kg_listen_slide_menu_header_skin_icon_height);
        int tipHeight = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 26, getResources().getDisplayMetrics());
        // Keeps the image at a 54:13 ratio. At 3x density 26 dp is 78 px, and 78 * 54 / 13 = 324
        // px wide.
        int tipWidth = tipHeight * 54 / 13;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(tipWidth, tipHeight);
        layoutParams.topMargin = skinIconTop +  (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
        layoutParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.kg_listen_slide_menu_header_margin_right) +
                (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        ivChangeSkinTip.setBackgroundColor(Color.TRANSPARENT);
        ivChangeSkinTip.setLayoutParams(layoutParams);
        ivChangeSkinTip.setImageResource(R.drawable.src_change_skin_popup);
        ivChangeSkinTip.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ivChangeSkinTip.setAdjustViewBounds(true);

        // The root must be a RelativeLayout for the ALIGN_PARENT_RIGHT rule and the cast.
        RelativeLayout listenLayout = (RelativeLayout) findViewById(R.id.listen_layout);
        listenLayout.addView(ivChangeSkinTip);
    }

    /**
     * Removes the tip if present and clears the field, so repeat calls do nothing.
     */
    private void hideChangeSkinTip() {
        if (null != ivChangeSkinTip) {
            RelativeLayout listenLayout = (RelativeLayout) findViewById(R.id.listen_layout);
            listenLayout.removeView(ivChangeSkinTip);
            ivChangeSkinTip = null;
        }
    }

    /**
     * One-shot like the tip. It rotates the skin icon through the keyframe angles in degrees over
     * 700 ms, then replays with a 200 ms delay until animCounter reaches MAX_ANIM_REPEAT_TIME.
     */
    private void startChangeSkinPopupAnim() {
        if (!showChangeSkinAnim) {
            return;
        }

        showChangeSkinAnim = false;
        // Cancels a running wiggle before replacing it, so two animators do not rotate the icon at
        // once.
        if (null != skinChangerPopupAnim && skinChangerPopupAnim.isRunning()) {
            skinChangerPopupAnim.cancel();
        }
        skinChangerPopupAnim = ValueAnimator.ofFloat(
                0, -10, -20, 0, 20, 2, 16, 0);
        skinChangerPopupAnim.setDuration(700);
        skinChangerPopupAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Trace from animCounter 1: plays end at 1, 2 and 3, each bumping it and
                // replaying. At 4 the test fails and the icon's rotation is reset, giving four
                // plays in all.
                if (animCounter < MAX_ANIM_REPEAT_TIME) {
                    animCounter++;
                    animation.setStartDelay(200);
                    animation.start();
                } else {
                    // Dropping the animator lets stopChangeSkinPopupAnim skip it later.
                    skinChangerPopupAnim = null;
                    mChangeSkinView.setRotation(0);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // Resets the icon angle when cancelled mid-turn.
                mChangeSkinView.setRotation(0);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        skinChangerPopupAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float rotation = (Float) animation.getAnimatedValue();
                mChangeSkinView.setRotation(rotation);
            }
        });
        skinChangerPopupAnim.start();
    }

    /**
     * animCounter is set past the maximum before cancel, because cancelling an Animator also calls
     * onAnimationEnd. Without it, that callback could replay the wiggle.
     */
    private void stopChangeSkinPopupAnim() {
        if (null != skinChangerPopupAnim) {
            animCounter = MAX_ANIM_REPEAT_TIME + 1;
            skinChangerPopupAnim.cancel();
            skinChangerPopupAnim = null;
            mChangeSkinView.setRotation(0);
        }
    }

    @Override
    public int getFragmentType() {
        return 2;
    }

    @Override
    public String getIdentifier() {
        return "侧边栏";
    }

    public void onEventMainThread(BootSoundSetEvent event) {
    }
}
