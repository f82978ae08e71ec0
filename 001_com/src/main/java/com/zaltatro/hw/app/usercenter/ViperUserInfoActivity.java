/*
 * Shows and edits the signed-in account: user name, nickname, avatar, VIP status, grade and
 * password change. onCreate takes a GuestUserInfoEntity from the intent, or from a JSON cache
 * keyed by the login user id. It then runs setupUi, which wires the views, creates a main-looper
 * UiHandler, a work-looper handler and a UserInfoEditor, and registers a local broadcast receiver.
 * When the network and service flag allow it, setupUi also asks the editor to refresh. UiHandler
 * turns result codes into view updates. Avatar changes go from a picker to the camera or album,
 * through cropping with request 13, to the avatar presenter's upload. RxJava subscriptions fetch
 * points, send codes and refresh the cached profile, and onDestroy cancels them.
 */
package com.zaltatro.hw.app.usercenter;

import com.zaltatro.framework.events.EventBusKeys;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.common.imagecrop.CropImage;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.download.DownloadManager;
import com.zaltatro.android.helper.UmengUtils;
import com.zaltatro.android.musiczone.edit.UserSignatureEditActivity;
import com.zaltatro.android.userCenter.UserCenterHelper;
import com.zaltatro.android.useraccount.KGOnListenerScrollView;
import com.zaltatro.android.useraccount.ModifyAvatarBaseActivity;
import com.zaltatro.android.useraccount.ModifyInfoHandler;
import com.zaltatro.android.useraccount.ModifyInfoPresenter;
import com.zaltatro.android.useraccount.ProfileEditContract;
import com.zaltatro.android.useraccount.UserInfoEditor;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.dialog8.optionlist.OptionListDialog;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.permission.PermissionHandler;
import com.zaltatro.common.service.connection.MessageUtil;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.statistics.ViperChargeSource;
import com.zaltatro.common.userCenter.GuestUserInfoEntity;
import com.zaltatro.common.userCenter.protocol.GuestInfoFetcher;
import com.zaltatro.common.useraccount.BindEvent;
import com.zaltatro.common.useraccount.app.KgUserFirstLoginActivity;
import com.zaltatro.common.useraccount.entity.Account;
import com.zaltatro.common.useraccount.entity.UserAccountInfo;
import com.zaltatro.common.useraccount.entity.UserPoints;
import com.zaltatro.common.useraccount.entity.UserPrivateInfoResultInfo;
import com.zaltatro.common.useraccount.login.MobileCodeApi;
import com.zaltatro.common.useraccount.login.UserPointsFetcher;
import com.zaltatro.common.userinfo.helper.LoginHelper;
import com.zaltatro.common.utils.BitmapUtils2;
import com.zaltatro.common.utils.CacheManager;
import com.zaltatro.common.utils.CameraUtils;
import com.zaltatro.common.utils.CommonUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileHelper2;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.ImageUtil;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.base.ktvplayingbar.KGCommonCircularImageView;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.hw.app.util.ViperUtils;
import com.zaltatro.viper.R;
import com.tencent.smtt.sdk.CookieSyncManager;

import de.greenrobot.event.EventBus;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;

import rx.Subscription;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 账号管理
 */
public class ViperUserInfoActivity extends ModifyAvatarBaseActivity implements View.OnClickListener {

    /**
     * Request code for the nickname editor; onActivityResult reads the "nickName" extra when this
     * code returns.
     */
    public static final int                          NICKNAME_REQUESTCODE      = 100;
    /**
     * Intent extra holding a parcelable GuestUserInfoEntity; when it is absent, onCreate falls
     * back to the cache.
     */
    public static final String                       EXTRA_USER_INFO_ENTITY    = "user_info";
    /**
     * Local action that makes the receiver queue codes 3004 and 3018 with no delay, unlike the 100
     * ms of requestRefresh.
     */
    public static final String                       ACTION_REFRESH_REQUEST    = "com.zaltatro.android.action.refresh_request";
    /**
     * Int extra handed to ModifyInfoPresenter; it defaults to 0 when missing.
     */
    public static final String                       EXTRA_SOURCE              = "extra_source";
    /**
     * Non-null after onCreate, because every branch there assigns an object. refreshSingerProfile
     * replaces it only with a non-null fetch result, and the nickname and avatar results edit it
     * in place.
     */
    private GuestUserInfoEntity                      userInfoEntity;

    private TextView nickNameText;
    private TextView userNameText;
    private TextView hifiVipStatusText;
    private RelativeLayout hifiGradeInfo;
    private TextView hifiGradeText;
    private KGCommonCircularImageView userAvatar;
    private RelativeLayout modifyPasswordContainer;
    private RelativeLayout buyMusicContainer;

    private View loadingBar;
    private LinearLayout refreshBar;
    private KGOnListenerScrollView scrollView;

    private UserInfoEditor userInfoPresenter;
    /**
     * Set to true by a successful BindEvent and never reset here. Together with isKgOpenUser it
     * decides whether the password row is shown and which path a password click takes.
     */
    private boolean userInfoChanged = false;
    /**
     * Handler on the work looper, created in initHandlers. Codes 3004, 3005, 3017 and 3018 are
     * queued on it, so it must exist before the receiver or any click can fire.
     */
    private Handler handler;
    /**
     * Registered in registerActions and unregistered in onDestroy, where the field is nulled so
     * that unregistering happens only once.
     */
    private BroadcastReceiver userInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.zaltatro.viper.action.ACTION_USERINFO_MODIFY_SUCCESS".equals(intent.getAction())) {
                // A password change ends the session. The user info is saved again with an empty
                // second argument, local data is cleared, the login page opens, and this screen
                // finishes. logout() has already sent the logout broadcast and stopped push before
                // these lines send them again.
                if (intent.getBooleanExtra("is_modify_password", false)) {
                    LoginHelper.getInstance().saveUserInfo(UserVipHelper.getUserName(), "", UserVipHelper.getLoginUserId(), null);
                    logout();
                    //打开登录页
                    KGSystemUtil.startLoginFragment(ViperUserInfoActivity.this, false, false);
                    //发退出登录的广播
                    sendBroadcast(new Intent("com.zaltatro.viper.user_logout"));
                    MessageUtil.stopPush();
                    finish();
                } else {
                    // Any other successful change only reloads the info, after a 100 ms delay.
                    requestRefresh();
                }
            } else if (ACTION_REFRESH_REQUEST.equals(intent.getAction())) {
                // Each code is removed before it is sent, so at most one copy of 3004 and one of
                // 3018 are ever pending.
                handler.removeMessages(3004);
                handler.sendEmptyMessage(3004);
                handler.removeMessages(3018);
                handler.sendEmptyMessage(3018);
            } else if ("com.zaltatro.viper.user_logout".equals(intent.getAction())) {
                finish();
            } else if ("com.zaltatro.viper.user_login_success".equals(intent.getAction())) {
                // A login may change the user name, so the password-row rule from bindViews is
                // checked again before reloading.
                if (isKgOpenUser() && !userInfoChanged) {
                    modifyPasswordContainer.setVisibility(View.GONE);
                } else {
                    modifyPasswordContainer.setVisibility(View.VISIBLE);
                }
                requestRefresh();
            }
        }
    };

    /**
     * Static, and holding the activity only weakly, so queued messages do not keep a finished
     * activity from being collected.
     */
    static class UiHandler extends Handler {

        WeakReference<ViperUserInfoActivity> activityRef;

        public UiHandler(Looper looper, ViperUserInfoActivity activity) {
            super(looper);
            activityRef = new WeakReference<ViperUserInfoActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ViperUserInfoActivity activity = activityRef.get();
            // Messages that arrive after the activity has been collected are dropped.
            if (activity == null) {
                return;
            }
            DebugLog.debug("ViperUserInfoActivity", "msg.what:" + msg.what);
            switch (msg.what) {
                case 2001://用户信息获取成功
                    UserPrivateInfoResultInfo userInfo = (UserPrivateInfoResultInfo) msg.obj;
                    // With arg1 == 1 and info already loaded, only the extra info is merged and
                    // the views keep their data. Otherwise the whole object replaces mUserInfo and
                    // initViewData rebinds the views. For example, arg1 0 on the first load runs
                    // the else branch.
                    if (msg.arg1 == 1 && activity.mUserInfo != null) {
                        activity.mUserInfo.setExtraInfo(userInfo.getExtraInfo());
                    } else {
                        activity.mUserInfo = userInfo;
                        activity.initViewData();
                    }
                    activity.scrollView.setVisibility(View.VISIBLE);
                    activity.loadingBar.setVisibility(View.GONE);
                    activity.refreshBar.setVisibility(View.GONE);
                    // Fills a cached entity that has no name from the server nickname and picture,
                    // so later cache writes carry them.
                    if (activity.mUserInfo != null && activity.userInfoEntity != null && TextUtils.isEmpty(activity.userInfoEntity.getName())) {
                        activity.userInfoEntity.setName(activity.mUserInfo.getNickName());
                        activity.userInfoEntity.setHeadImage(activity.mUserInfo.getPic());
                        activity.refreshUserViews();
                    }
                    break;
                case 2002://用户信息获取失败
                    UserPrivateInfoResultInfo failInfo = (UserPrivateInfoResultInfo) msg.obj;
                    // Error code "20018" opens the login tips dialog and leaves the loading and
                    // refresh views unchanged.
                    if (failInfo != null && "20018".equals(failInfo.getErrorCode())) {
                        KGSystemUtil.showLoginTipsDialog(activity);
                    } else {
                        // Any other failure swaps the loading bar for the refresh bar and shows
                        // the title bar and its right button.
                        activity.scrollView.setVisibility(View.GONE);
                        activity.loadingBar.setVisibility(View.GONE);
                        activity.refreshBar.setVisibility(View.VISIBLE);
                        activity.getTitleDelegate().setTitleBarVisible(true); // as the same 2002 branch in ViperUserCenterFragment
                        activity.getTitleDelegate().setRightButtonVisible(true);
                    }
                    break;
                case 2004:
                    Bitmap bitmap = (Bitmap) msg.obj;
                    // The old file is deleted before the JPEG is written to the same path. Code
                    // 3005 is then queued, and only after that is the bitmap recycled, so the
                    // bitmap must not be used after this case.
                    FileUtils.deleteFile(CameraUtils.avatarPath);
                    ImageUtil.saveBitmap(bitmap, CameraUtils.avatarPath, Bitmap.CompressFormat.JPEG);
                    activity.showProgressDialog();
                    activity.handler.removeMessages(3005);
                    activity.handler.sendEmptyMessage(3005);
                    bitmap.recycle();
                    break;
                case 2005:
                    if (DebugLog.isDebug) {
                        DebugLog.info("musicfees", "MSG_UPLOAD_IMAGE_SUCCESS");
                    }
                    // The stored image URL becomes the info's picture before refreshUserViews
                    // compares the two. The EventBus post then tells other subscribers that the
                    // account info changed.
                    if (activity.mUserInfo != null) {
                        String imageName = CommonSettingPrefs.getInstance().getUserImageUrl();
                        activity.mUserInfo.setPic(imageName);
                    }
                    activity.refreshUserViews();
                    activity.dismissProgressDialog();
                    activity.showSuccessToast(R.string.upload_image_success);
                    EventBus.getDefault().post(new UserAccountInfo(1));

                    break;
                case 2006:
                    activity.dismissProgressDialog();
                    break;
                case 2024:
                    activity.updateHifiStatus();
                    break;
                case 2025:
                    activity.showErrorToast(R.string.viper_can_not_get_hifi_vip_status);
                    // Unlike code 2024, this path shows an error toast first and then redraws the
                    // status from the locally held VIP values.
                    activity.updateHifiStatus();
                    break;
                default:
                    break;
            }
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.viper_user_info_activity);
        // The entity comes from the intent when the caller passed one, and the cache is read only
        // when it did not.
        userInfoEntity = (GuestUserInfoEntity) getIntent().getParcelableExtra(EXTRA_USER_INFO_ENTITY);
        if (userInfoEntity == null) {
            if (DebugLog.isDebug) {
                DebugLog.debug("ViperUserInfoActivity", "拿缓存--");
            }
            userInfoEntity = new GuestUserInfoEntity();
            // The cache key is the login user id as a decimal string under the
            // "NewestUserCenterMainFragment" name, the same key refreshSingerProfile writes.
            String cacheKey = String.valueOf(UserVipHelper.getLoginUserId());
            CacheManager cacheManager = CacheManager.get(getActivity(), "NewestUserCenterMainFragment");
            String userInfoEntitycache = cacheManager.getAsString(cacheKey);
            if (!TextUtils.isEmpty(userInfoEntitycache)) {
                GuestUserInfoEntity cacheEntity = new Gson().fromJson(userInfoEntitycache, GuestUserInfoEntity.class);
                // A null parse result keeps the empty new entity instead of null.
                if (cacheEntity != null) {
                    userInfoEntity = cacheEntity;
                }
            }
        }
        // setupUi must run before loadUserInfo, because the points callback writes into
        // hifiGradeText, which bindViews assigns.
        setupUi();
        ViperLogoutLayout logoutLayout = (ViperLogoutLayout) findViewById(R.id.btn_login_out_layout);
        logoutLayout.setCurActivity(getActivity());
        loadUserInfo();
    }

    /**
     * Subscription for the points fetch; onDestroy cancels it.
     */
    Subscription loadSubscription;
    /**
     * Used by both getCode and refreshSingerProfile. refreshSingerProfile unsubscribes any earlier
     * subscription before replacing it.
     */
    private Subscription loadSubscriptionForCode;
    private void loadUserInfo() {
        // The fetch runs on an IO thread and the result is applied on the main thread. The grade
        // name is stored in UserVipHelper only when the status is 1, but any non-null result
        // updates the text.
        loadSubscription = Observable.just("" + UserVipHelper.getLoginUserId())
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, UserPoints>() {
                    @Override
                    public UserPoints call(String s) {
                        return new UserPointsFetcher().fetchUserPoints(context, UserVipHelper.getLoginUserId());
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<UserPoints>() {
                    @Override
                    public void call(UserPoints result) {
                        if (result != null) {
                            if (result.getStatus() == 1) {
                                UserVipHelper.setHifiGrade(ViperUtils.getEarLevelName(result.getLevel()));
                            }
                            hifiGradeText.setText(ViperUtils.getEarLevelName(result.getLevel()));
                        }
                    }
                });
    }

    private void setupUi() {
        // The title delegate is enabled first because every getTitleDelegate call below depends on
        // it.
        enableTitleDelegate(null);
        initDelegates();
        getTitleDelegate().setTitle(getString(R.string.viper_account_center_title));
        getTitleDelegate().setRightButtonVisible(false);
        getTitleDelegate().setMenuVisible(false);
        getTitleDelegate().setSearchVisible(false);
        getTitleDelegate().setBackImageRes(R.drawable.comm_titlebar_back_selector);
        // The presenter, the handlers and the views are created before registerActions, so a
        // broadcast never finds a null handler or a null password row. bindUserText also needs the
        // views bound first.
        initPresenter();
        initHandlers();
        initRefreshViews();
        bindViews();

        registerActions();
        bindUserText();
        // Offline, the content shows right away with the locally stored text and no request is
        // made. When the service flag is off, a notice is added. Otherwise the loading bar stays
        // until UiHandler gets 2001 or 2002.
        if (!DisplayUtils.isNetworkAvailable(getActivity())) {
            scrollView.setVisibility(View.VISIBLE);
            loadingBar.setVisibility(View.GONE);
            refreshBar.setVisibility(View.GONE);
        } else if (!UserVipHelper.isServiceFlag()) {
            DisplayUtils.showServiceUnavailable(this);
            scrollView.setVisibility(View.VISIBLE);
            loadingBar.setVisibility(View.GONE);
            refreshBar.setVisibility(View.GONE);
        } else {
            userInfoPresenter.notifyInfoRefresh();
            userInfoPresenter.notifyInfoReset();
        }
        // Registers this activity through EventBusKeys, keyed by its class name. onDestroy
        // unregisters it from the default EventBus.
        EventBusKeys.register(getClassLoader(), getClass().getName(), this);
    }

    /**
     * Fills the views from locally stored values so something shows before the server answers.
     */
    private void bindUserText() {
        userNameText.setText(UserVipHelper.getUserName());
        nickNameText.setText(UserVipHelper.getNickname());
        loadAvatar(CommonSettingPrefs.getInstance().getUserImageUrl());
        updateHifiStatus();
    }

    private void registerActions() {
        // The filter lists seven actions, but onReceive reacts to only four; the other three reach
        // it and match no branch.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.viper.action.ACTION_USER_INFO_GET_SUCCESS");
        filter.addAction("com.zaltatro.viper.action.ACTION_USER_INFO_GET_FAILED");
        filter.addAction("com.zaltatro.viper.action.ACTION_USERINFO_MODIFY_SUCCESS");
        filter.addAction("com.zaltatro.android.action.notify_ui_bind_mobile_fail");
        filter.addAction(ACTION_REFRESH_REQUEST);
        filter.addAction("com.zaltatro.viper.user_logout");
        filter.addAction("com.zaltatro.viper.user_login_success");
        BroadcastUtils.registerLocal(userInfoReceiver, filter);
    }

    private void bindViews() {
        findViewById(R.id.viper_nickname_module_container).setOnClickListener(this);
        findViewById(R.id.viper_hifi_vip_info).setOnClickListener(this);
        findViewById(R.id.viper_login_out_container).setOnClickListener(this);
        userAvatar = (KGCommonCircularImageView) findViewById(R.id.viper_user_avatar);
        userAvatar.setOnClickListener(this);
        userNameText = (TextView) findViewById(R.id.viper_user_name_text);
        nickNameText = (TextView) findViewById(R.id.viper_user_nick_name_text);
        hifiVipStatusText = (TextView) findViewById(R.id.viper_hifi_vip_status);
        hifiGradeInfo = (RelativeLayout) findViewById(R.id.viper_hifi_grade_info);
        hifiGradeInfo.setOnClickListener(this);
        hifiGradeText = (TextView) findViewById(R.id.viper_hifi_grade_text);
        // Shows the cached grade until loadUserInfo returns the current one.
        hifiGradeText.setText(UserVipHelper.getHifiGrade());

        modifyPasswordContainer = (RelativeLayout) findViewById(R.id.viper_modify_password_container);
        modifyPasswordContainer.setOnClickListener(this);
        buyMusicContainer = (RelativeLayout) findViewById(R.id.viper_buy_music_container);
        buyMusicContainer.setOnClickListener(this);
        // The row is shown for user names without the "kgopen" prefix, or after a successful bind.
        // This is the same rule the receiver and onClick apply.
        if (!isKgOpenUser() || userInfoChanged) {
            modifyPasswordContainer.setVisibility(View.VISIBLE);
        } else {
            modifyPasswordContainer.setVisibility(View.GONE);
        }
    }

    private void initRefreshViews() {
        scrollView = (KGOnListenerScrollView) findViewById(R.id.user_info_scrollView);
        loadingBar = findViewById(R.id.loading_bar);
        // The screen starts in the loading state; setupUi or UiHandler later switches it.
        loadingBar.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.GONE);
        refreshBar = (LinearLayout) findViewById(R.id.refresh_bar);
        Button refreshBtn = (Button) findViewById(R.id.btn_refresh);
        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retry checks only the service flag and then repeats the refresh sequence
                // from setupUi.
                if (!UserVipHelper.isServiceFlag()) {
                    DisplayUtils.showServiceUnavailable(ViperUserInfoActivity.this);
                } else {
                    refreshBar.setVisibility(View.GONE);
                    loadingBar.setVisibility(View.VISIBLE);
                    userInfoPresenter.notifyInfoRefresh();
                    userInfoPresenter.notifyInfoReset();
                }
            }
        });
    }

    private void initHandlers() {
        // mUIHandler runs on the main looper for view updates, while the work-looper handler is
        // the one UserInfoEditor receives.
        mUIHandler = new UiHandler(getMainLooper(), this);
        handler = new ModifyInfoHandler(getWorkLooper(), this);
        userInfoPresenter = new UserInfoEditor(this, handler);
    }

    private void initPresenter() {
        // Passes EXTRA_SOURCE to the presenter, with 0 when the extra is missing.
        setPresenter(new ModifyInfoPresenter(getIntent().getIntExtra(EXTRA_SOURCE, 0)));
    }

    private void requestRefresh() {
        handler.removeMessages(3004);
        // Both codes are delayed by 100 ms, and because earlier copies are removed first, a burst
        // of requests collapses into one.
        handler.sendEmptyMessageDelayed(3004, 100);
        handler.removeMessages(3018);
        handler.sendEmptyMessageDelayed(3018, 100);
    }

    /**
     * Clears local user data, the cached image, the third-platform setting and download tasks,
     * then sends the logout broadcast and stops push.
     */
    private void logout() {
        clearLocalUserData();
        CookieSyncManager.createInstance(this);
        CommonSettingPrefs.getInstance().cacheUserImage("");
        UserCenterHelper.reset();
        CommonSettingPrefs.getInstance().setUserThirdPlatform(0);
        DownloadManager.getInstance().clearTasks();
        //发退出登录的广播
        sendBroadcast(new Intent("com.zaltatro.viper.user_logout"));
        MessageUtil.stopPush();
    }

    private void clearLocalUserData() {
        // Resets the wallet balance, the remaining-VIP count and the music type to zero.
        CommonSettingPrefs.getInstance().setWalletUserLastBalanceNum("0");
        CommonSettingPrefs.getInstance().setMediaStoreLastVipRemainNum(0);
        CommonSettingPrefs.getInstance().setUserMusicType(0);

        UserCenterHelper.reset();
    }

    private void updateHifiStatus() {
        DebugLog.debug("ViperUserInfoActivity", "isHifiVIP:" + UserVipHelper.isVipValid());
        String status;
        if (UserVipHelper.isVipValid()) {
            // With a valid VIP and a negative day count, the out-of-date text is shown. Otherwise
            // "{days}" in the activated text is replaced by the formatted end date, so the text
            // carries a date, not a number of days.
            int days = CommonUtils.daysUntilExpiry(UserVipHelper.getVipEndTime());
            if (days < 0) {
                status = getString(R.string.hifi_vip_outof_date);
            } else {
                String dayStr = CommonUtils.formatDateOnly(UserVipHelper.getVipEndTime());
                status = getString(R.string.viper_hifi_vip_has_activate).replace("{days}", dayStr);
            }
        } else {
            String endTime = UserVipHelper.getVipEndTime();
            // Without a valid VIP, an empty end time or any end time other than the unknown-status
            // string shows the unactivated text. An end time equal to that string leaves the
            // status blank.
            if (TextUtils.isEmpty(endTime) || !getString(R.string.viper__hifi_vip_status_unknown).equals(endTime)) {
                status = getString(R.string.viper_hifi_vip_unactivate);
            } else {
                status = "";
            }
        }
        hifiVipStatusText.setText(status);
    }

    /**
     * Called by UiHandler on 2001 after mUserInfo is replaced.
     */
    public void initViewData() {
        if (mUserInfo != null) {
            userNameText.setText(mUserInfo.getUserName());
        }
        refreshUserViews();
    }

    private void refreshUserViews() {
        // Does nothing until server info exists. If the server picture is non-empty and differs
        // from the stored URL, the file saved for the stored URL is shown while showAvatar starts
        // loading the server picture. Otherwise loadAvatar handles the stored URL.
        String localPhotoUrl = CommonSettingPrefs.getInstance().getUserImageUrl();
        if (mUserInfo == null) {
            return;
        }
        String photoUrl = mUserInfo.getPic();
        if (!TextUtils.isEmpty(photoUrl) && !localPhotoUrl.equals(photoUrl)) {
            showAvatar(CommonSettingPrefs.getInstance().buildImageSavePath(localPhotoUrl));
        } else {
            loadAvatar(localPhotoUrl);
        }

        nickNameText.setText(mUserInfo.getNickName());
    }

    private void loadAvatar(String url) {
        // A saved file for the URL is decoded and shown directly. Without one, showAvatar(null)
        // shows the default image and loads the server picture.
        String path = CommonSettingPrefs.getInstance().buildImageSavePath(url);
        if (!TextUtils.isEmpty(path) && FileUtils.isFileExist(path)) {
            Bitmap bitmap = ImageUtil.loadBitmap(path);
            userAvatar.setImageBitmap(bitmap);
        } else {
            showAvatar(null);
        }
    }

    private void showAvatar(String url) {
        // Returns without touching the image when no server info exists yet, so an early call from
        // bindUserText with no local file leaves the view as it is.
        if (mUserInfo == null) {
            return;
        }
        if (!TextUtils.isEmpty(url) && FileUtils.isFileExist(url)) {
            Bitmap bitmap = ImageUtil.loadBitmap(url);
            userAvatar.setImageBitmap(bitmap);
        } else {
            // The local file, or the default drawable when there is no file, shows at once as a
            // placeholder until Glide answers.
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_user_image_default);
            userAvatar.setImageBitmap(bitmap);
        }

        // Glide loads the server picture and replaces the placeholder when it is ready. A recycled
        // bitmap is skipped, and an OutOfMemoryError keeps the image already shown.
        Glide.with(this).load(mUserInfo.getPic())
                .asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                if (resource != null && !resource.isRecycled()) {
                    try {
                        userAvatar.setImageBitmap(resource);
                    } catch (OutOfMemoryError e) {
                        // keep the avatar already shown
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Every click first needs a network; without one, only an error toast appears.
        if (!DisplayUtils.isNetworkAvailable(this)) {
            showErrorToast(R.string.kg_no_network);
            return;
        }
        Intent intent;
        switch (v.getId()) {
            case R.id.viper_nickname_module_container:
                intent = new Intent(getActivity(), UserSignatureEditActivity.class);
                // The editor gets click type 6, the current nickname, the sex when info is loaded
                // and from-type 0. Its result returns under NICKNAME_REQUESTCODE.
                intent.putExtra("clickType", 6);
                intent.putExtra("data", nickNameText.getText().toString());
                if (mUserInfo != null) {
                    intent.putExtra("sex", mUserInfo.getSex());
                }
                intent.putExtra("fromType", 0);
                startActivityForResult(intent, NICKNAME_REQUESTCODE);
                break;
            case R.id.viper_hifi_vip_info:
                NavigationUtils.startHiFiVipInfoDefault(getActivity());
                break;
            case R.id.viper_hifi_grade_info:
                // The charge source id is set before the grade page opens, and the page URL is
                // read from config.
                ViperChargeSource.setSourceId(ViperChargeSource.sourceId200301);
                NavigationUtils.startHiFiVipInfoWeb(getActivity(), ConfigManager2.getInstance().getString(ListenConfigKeys.listenHifiStaticVipGrade));
                break;
            case R.id.viper_modify_password_container:
                // Blocks a second tap for 500 ms.
                DisplayUtils.preventDoubleClick(v, 500);
                // A "kgopen" user who has not bound shows a progress dialog and queues code 3017
                // with arg1 3. Other users need loaded info: bind type 2 sends a code first, and
                // any other bind type opens the editor at once.
                if (isKgOpenUser() && !userInfoChanged) {
                    if (!ensureLoggedIn()) {
                        return;
                    }
                    showProgressDialog();
                    handler.removeMessages(3017);
                    handler.obtainMessage(3017, 3, 0).sendToTarget();
                } else {
                    if (mUserInfo == null) {
                        return;
                    }
                    if (mUserInfo.getBindType() == 2) {
                        getCode();
                    } else {
                        userInfoPresenter.openModifyPassword(mUserInfo, false);
                    }
                }
                break;
            case R.id.viper_buy_music_container:
                intent = new Intent(getActivity(), ViperPurchasedActivity.class);
                startActivity(intent);
                break;
            case R.id.viper_login_out_container:
                intent = new Intent(getActivity(), KgUserFirstLoginActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_refresh:
                if (!UserVipHelper.isServiceFlag()) {
                    DisplayUtils.showServiceUnavailable(this);
                } else {
                    refreshBar.setVisibility(View.GONE);
                    loadingBar.setVisibility(View.VISIBLE);
                    userInfoPresenter.notifyInfoRefresh();
                    userInfoPresenter.notifyInfoReset();
                }
                break;
            case R.id.viper_user_avatar:
                // The click is recorded before the network and service checks, so blocked taps are
                // counted too.
                BackgroundServiceUtil.trackTask(new EasyTraceTask(getApplicationContext(), EasyTraceIds.CLICK_USER_AVATAR));
                if (!DisplayUtils.isNetworkAvailable(getActivity())) {
                    ToastUtils.showShortRes(getActivity(), R.string.no_network);
                    return;
                }
                if (!UserVipHelper.isServiceFlag()) {
                    DisplayUtils.showServiceUnavailable(getActivity());
                    return;
                }
                showAvatarPicker();
                break;
        }
    }
    /**
     * Checks the network, the service flag and the loaded info, then sends a code with type 3 to
     * the account's mobile on an IO thread. The editor opens with true only when the result has
     * status 1; a null or failed result still opens it, with false.
     */
    public void getCode() {
        if (!DisplayUtils.isNetworkAvailable(getBaseContext())) {
            showToast(R.string.kg_no_network);
            return;
        }
        if (!UserVipHelper.isServiceFlag()) {
            DisplayUtils.showServiceUnavailable(getActivity());
            return;
        }
        if (mUserInfo == null) {
            return;
        }
        showProgressDialog();
        loadSubscriptionForCode = Observable.just(mUserInfo).subscribeOn(Schedulers.io()).map(new Func1<UserPrivateInfoResultInfo, Account>() {
            @Override
            public Account call(UserPrivateInfoResultInfo info) {
                return new MobileCodeApi().sendCode(mUserInfo.getMobile(), 3);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Account>() {
            @Override
            public void call(Account account) {
                dismissProgressDialog();
                if (account != null && account.getStatus() == 1) {
                    userInfoPresenter.openModifyPassword(mUserInfo, true);
                } else {
                    userInfoPresenter.openModifyPassword(mUserInfo, false);
                }
            }
        });
    }
    /**
     * Checks only the service flag. When the flag is off it shows the notice and returns false.
     */
    private boolean ensureLoggedIn() {
        if (!UserVipHelper.isServiceFlag()) {
            DisplayUtils.showServiceUnavailable(getActivity());
            return false;
        }
        return true;
    }

    /**
     * True only for a non-empty user name that starts with "kgopen"; an empty name gives false.
     */
    private boolean isKgOpenUser() {
        return !TextUtils.isEmpty(UserVipHelper.getUserName()) && UserVipHelper.getUserName().startsWith("kgopen");
    }

    private void showAvatarPicker() {
        // Option 0 takes a photo after the camera permission is granted, and option 1 opens the
        // album. The dialog is dismissed after either choice.
        final OptionListDialog dialog = new OptionListDialog(context,
                new CharSequence[]{"拍照", "相册"}, new CharSequence[]{"0", "1"}, -1);
        dialog.setTitleText("修改头像");
        dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        PermissionHandler.requestPermission(getActivity(), "android.permission.CAMERA",
                                R.string.kg_edit_information_select_camera_fail, new Runnable() {
                                    @Override
                                    public void run() {
                                        // Devices without a camera get the failure toast. If no
                                        // activity can handle the camera intent, a retry toast is
                                        // shown instead of a crash.
                                        if (DeviceUtils.hasCamera(KGCommonApplication.getContext())) {
                                            try {
                                                if (context != null && context instanceof Activity) {
                                                    CameraUtils.takePhoto(((Activity) context));
                                                }
                                            } catch (ActivityNotFoundException e) {
                                                if (DebugLog.isDebug) {
                                                    DebugLog.printStack(e);
                                                }
                                                ToastUtils.showToast(context, false, "相机启动失败，稍后重试，或检测SD卡是否可用");
                                            }
                                        } else {
                                            ToastUtils.showToast(KGCommonApplication.getContext(), false, KGCommonApplication
                                                    .getContext().getString(R.string.kg_edit_information_select_camera_fail));
                                        }
                                    }
                                }, new Runnable() {
                                    // Runs when the camera permission is refused and shows the
                                    // same failure toast.
                                    @Override
                                    public void run() {
                                        ToastUtils.showToast(KGCommonApplication.getContext(), false, KGCommonApplication
                                                .getContext().getString(R.string.kg_edit_information_select_camera_fail));
                                    }
                                });

                        break;
                    case 1:
                        CameraUtils.openAlbum(ViperUserInfoActivity.this);
                        break;
                }
                dialog.dismiss();
            }

        });
        dialog.show();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored for every request code.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 12:
                // Cropping starts only when the photo flag is set and the capture file exists. The
                // flag is cleared only on that path.
                if (CameraUtils.photoTaken) {
                    if (FileUtils.isFileExist(CameraUtils.capturePath)) {
                        cropAvatar(Uri.fromFile(new FileHelper2(CameraUtils.capturePath)));
                        CameraUtils.photoTaken = false;
                    }
                }
                break;
            case 11:
                // The picked image's URI goes straight to cropping.
                if (data != null) {
                    Uri uri = data.getData();
                    cropAvatar(uri);
                }
                break;
            case 13:
                String action;
                Bitmap image = null;
                // 13 is the request code that cropAvatar uses. An action of "inline-data" means
                // the "data" extra holds a file path to decode. Any other action is parsed as a
                // URI and read through MediaStore, and read errors leave image null.
                action = data.getAction();
                if (!TextUtils.isEmpty(action) && "inline-data".equals(action)) {
                    String tmpfile = data.getStringExtra("data");
                    if (!TextUtils.isEmpty(tmpfile)) {
                        image = BitmapUtils2.decodeFile(tmpfile);
                    }
                } else {
                    Uri uri = Uri.parse(action);
                    try {
                        image = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                    } catch (FileNotFoundException e) {
                        if (DebugLog.isDebug) {
                            DebugLog.print(e.getMessage());
                        }
                    } catch (IOException e) {
                        if (DebugLog.isDebug) {
                            DebugLog.print(e.getMessage());
                        }
                    }
                }
                // Uploading needs a network, the service flag and a decoded image; otherwise the
                // cropped image is dropped.
                if (!DisplayUtils.isNetworkAvailable(getActivity())) {
                    ToastUtils.showShortRes(getActivity(), R.string.no_network);
                } else if (!UserVipHelper.isServiceFlag()) {
                    DisplayUtils.showServiceUnavailable(getActivity());
                } else {
                    if (image != null) {
                        avatarPresenter.uploadAvatar(image);
                    }
                }
                break;
            case NICKNAME_REQUESTCODE:
                // Updates the shown nickname and the entity, replaces pending refreshes with ones
                // that carry true, and re-fetches the cached profile.
                String nickName = data.getStringExtra("nickName");
                nickNameText.setText(nickName);
                userInfoEntity.setName(nickName);
                handleAvatarUploadResult();
                refreshSingerProfile();
                break;
        }

    }

    private void refreshSingerProfile(){
        // Cancels any earlier subscription stored in this field before replacing it.
        if (loadSubscriptionForCode != null && !loadSubscriptionForCode.isUnsubscribed()) {
            loadSubscriptionForCode.unsubscribe();
        }
        if (DebugLog.isDebug) {
            DebugLog.e("ViperUserInfoActivity", "更新看唱的资料");
        }
        // The fetch runs on an IO thread. On the main thread, a non-null result replaces
        // userInfoEntity and is written as JSON under the same cache key onCreate reads. The map
        // returns null because only its side effect is needed.
        loadSubscriptionForCode = Observable.just(UserVipHelper.getLoginUserId())
                .subscribeOn(Schedulers.io())
                .map(new Func1<Long, GuestUserInfoEntity>() {
                    @Override
                    public GuestUserInfoEntity call(Long userId) {
                        return GuestInfoFetcher.fetch(userId);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<GuestUserInfoEntity, Object>() {
                    @Override
                    public Object call(GuestUserInfoEntity entity) {
                        if (entity != null) {
                            userInfoEntity = entity;
                            String userInfoEntitycache = new Gson().toJson(entity);
                            CacheManager cacheManager = CacheManager.get(getApplicationContext(), "NewestUserCenterMainFragment");
                            cacheManager.put(String.valueOf(UserVipHelper.getLoginUserId()), userInfoEntitycache);
                        }
                        return null;
                    }
                }).subscribe();
    }
    private void handleAvatarUploadResult() {
        // Pending 3004 and 3018 are removed first, so only the messages scheduled below remain.
        handler.removeMessages(3004);
        handler.removeMessages(3018);
        scheduleRefresh(100);
    }

    private void scheduleRefresh(int delayMillis) {
        // These are the same two codes as in requestRefresh, but each carries Boolean true in obj
        // instead of being empty. They are sent without removing earlier copies.
        Message msg = Message.obtain();
        msg.what = 3004;
        msg.obj = true;
        handler.sendMessageDelayed(msg, delayMillis);
        Message msg2 = Message.obtain();
        msg2.what = 3018;
        msg2.obj = true;
        handler.sendMessageDelayed(msg2, delayMillis);
    }

    /**
     * 裁剪头像
     */
    private void cropAvatar(Uri uri) {
        // Requests an 800 by 800 crop with module id 1, and the result returns under request code
        // 13.
        Intent intent = CameraUtils.createIntent(this, CropImage.class);
        intent.putExtra("moduleId", 1);
        intent.putExtra("outputX", 800);
        intent.putExtra("outputY", 800);
        intent.setData(uri);
        startActivityForResult(intent, 13);
    }

    /**
     * Called on the main thread for bind events. Only a successful event sets the flag, and
     * nothing here clears it.
     */
    public void onEventMainThread(BindEvent event) {
        if (event != null && event.isSuccess()) {
            userInfoChanged = true;
        }
    }

    /*复用处理头像上传修改*/
    private ProfileEditContract.ProfileEditPresenter avatarPresenter;

    @Override
    public void setAvatarPresenter(ProfileEditContract.ProfileEditPresenter presenter) {
        avatarPresenter = presenter;
        // The view is attached at once so the presenter can call back into onAvatarUpdateSuccess.
        avatarPresenter.attachView(this);
    }
    @Override
    public void onAvatarUpdateSuccess(String filePath) {
        // The entity is updated even for an empty path, but Glide loads only a non-empty one,
        // falling back to the default image on error. A delayed reload and a cache refresh follow.
        userInfoEntity.setHeadImage(filePath);
        if (!TextUtils.isEmpty(filePath)) {
            Glide.with(this).load(filePath).fitCenter().error(R.drawable.icon_user_image_default).into(userAvatar);
        }
        requestRefresh();
        refreshSingerProfile();
    }

    private void showSuccessToast(int res) {
        // Shows a short toast with the success icon and the given string resource.
        showToastWithIcon(context.getResources().getDrawable(R.drawable.common_toast_succeed),
                context.getResources().getString(res), Toast.LENGTH_SHORT);
    }

    private void showErrorToast(int res) {
        // Shows a short toast with the failure icon and the given string resource.
        showToastWithIcon(context.getResources().getDrawable(R.drawable.common_toast_fail),
                context.getResources().getString(res), Toast.LENGTH_SHORT);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued UI messages so no result reaches views after destruction.
        if (mUIHandler != null) {
            mUIHandler.removeCallbacksAndMessages(null);
        }
        if (userInfoPresenter != null) {
            userInfoPresenter.dismissDialogs();
        }
        if (userInfoReceiver != null) {
            BroadcastUtils.unregisterReceiver(userInfoReceiver);
            userInfoReceiver = null;
        }
        EventBus.getDefault().unregister(this);
        // Both subscriptions are cancelled and nulled, so callbacks for a fetch or code request
        // that is still running do not touch this activity.
        if (loadSubscription != null) {
            loadSubscription.unsubscribe();
            loadSubscription = null;
        }
        if (loadSubscriptionForCode != null) {
            loadSubscriptionForCode.unsubscribe();
            loadSubscriptionForCode = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards resume to UmengUtils, paired with the pause call below.
        UmengUtils.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        UmengUtils.onPause(this);
    }
}
