/*
 * Shows and edits the signed-in user's account page: name, nickname, avatar, VIP status and grade,
 * bound phone, password change, account cancellation and logout. onViewCreated seeds a guest
 * profile from the launching intent or a JSON cache, builds the views, and hands refresh requests
 * to a UserCenterActionHelper built around a work-looper handler. UserInfoHandler on the main
 * looper consumes the result messages (profile success or failure, avatar steps, VIP status),
 * fills userInfo and redraws the views. Local broadcasts and BindEvent callbacks re-queue the same
 * work messages 3004 and 3018 after login, profile edits or phone binding. An avatar change runs
 * from the picker, through camera or album, to the crop activity and the bound presenter's upload,
 * linked by request codes 11, 12 and 13. onDestroy tears down the receiver, the handler queue and
 * both Rx subscriptions.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.app.flexowebview.KugouWebUtils;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.imagecrop.CropImage;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.download.DownloadManager;
import com.zaltatro.android.helper.UmengUtils;
import com.zaltatro.android.musiczone.edit.UserSignatureEditActivity;
import com.zaltatro.android.userCenter.UserCenterHelper;
import com.zaltatro.android.userCenter.UserInfoUtils;
import com.zaltatro.android.useraccount.KGOnListenerScrollView;
import com.zaltatro.android.useraccount.ModifyInfoPresenter;
import com.zaltatro.android.useraccount.ProfileEditContract;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.optionlist.OptionListDialog;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.permission.Action;
import com.zaltatro.common.permission.GrantAction;
import com.zaltatro.common.permission.KGCommonRational;
import com.zaltatro.common.permission.KGPermission;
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
import com.zaltatro.common.userinfo.SetOrBindPhoneActivity;
import com.zaltatro.common.userinfo.helper.LoginHelper;
import com.zaltatro.common.utils.BitmapUtils2;
import com.zaltatro.common.utils.CacheManager;
import com.zaltatro.common.utils.CameraUtils;
import com.zaltatro.common.utils.CommonUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.SystemUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileHelper2;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.ImageUtil;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.base.ktvplayingbar.KGCommonCircularImageView;
import com.zaltatro.framework.musicfees.FeeChecker;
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
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Implements ProfileEditView so the bound ProfileEditPresenter can report avatar uploads, messages
 * and loading state back to this page. Every row click goes through the single onClick switch.
 */
public class ViperUserCenterFragment extends DelegateFragment implements View.OnClickListener,ProfileEditContract.ProfileEditView {

    private static final String TAG = "ViperUserCenterFragment";

    private RelativeLayout modifyPasswordContainer;
    private RelativeLayout buyMusicContainer;
    private RelativeLayout changeBindingPhoneContainer;
    private RelativeLayout cancelAccountContainer;
    private TextView userNameText;
    private TextView nickNameText;

    private TextView hifiVipStatus;
    private LinearLayout refreshBar;
    private View loadingBar;
    private KGOnListenerScrollView scrollView;

    public int pendingState = 0;
    public int refreshState = 0;

    boolean pendingRefresh = false;

    /**
     * Latest private profile, set by UserInfoHandler on message 2001. It stays null until the
     * first successful fetch, and most view updates and click branches return early while it is
     * null.
     */
    public UserPrivateInfoResultInfo userInfo;

    private TextView changeBindingPhoneText;
    private TextView bindingPhoneText;

    private ProfileEditContract.ProfileEditPresenter presenter;

    /**
     * Bound to the main looper and built in initHandlers; onDestroy clears its queue.
     */
    public Handler mainHandler;
    /**
     * Work-looper handler that receives the numbered requests this class sends (3004, 3005, 3017,
     * 3018).
     */
    private Handler workHandler;
    private UserCenterActionHelper userCenterPresenter;

    /**
     * Set only by a BindEvent that reports a pending login. While it is true, a kgopen account
     * still sees the password row.
     */
    private boolean hasPendingLogin = false;

    private boolean loaded = false;

    /**
     * Shared by checkAccountBinding and refreshUserProfile. Starting either one overwrites this
     * field, and refreshUserProfile also cancels whatever subscription it held.
     */
    private Subscription userInfoSubscription;

    /**
     * Comes from the intent's "user_info" extra, else from the JSON cache that refreshUserProfile
     * writes, else a new empty entity. It is never null after onViewCreated.
     */
    private GuestUserInfoEntity userInfoEntity;
    private KGCommonCircularImageView avatarView;

    private RelativeLayout hifiGradeInfo;
    private TextView hifiGradeText;
    /**
     * Grade request started in loadVipGrade and cancelled in onDestroy.
     */
    Subscription loadSubscription;
    /**
     * Stays -1 when the fragment has no arguments. With arguments but no "source_from" key,
     * Bundle.getInt returns 0. onClick traces grade and VIP clicks only for 0 or 1.
     */
    private int sourceFrom = -1;

    @Override
    public void setPresenter(ProfileEditContract.ProfileEditPresenter presenter) {
        // Routes through bindPresenter so the presenter is also attached to this view.
        this.bindPresenter((ProfileEditContract.ProfileEditPresenter)presenter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.viper_user_info_activity,container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // getContext() here returns the hosting activity, whose launching intent may carry the
        // profile.
        userInfoEntity = getContext().getIntent().getParcelableExtra("user_info");
        if (userInfoEntity == null) {
            if (DebugLog.isDebug) {
                DebugLog.logDebug(TAG, "拿缓存--");
            }
            userInfoEntity = new GuestUserInfoEntity();
            //如果对象为null，则使用缓存接口进行尝试读取
            CacheManager cacheManager = CacheManager.getInstance(getActivity(), "NewestUserCenterMainFragment");
            String json = cacheManager.getString(String.valueOf(UserVipHelper.getUserId()));
            if (!TextUtils.isEmpty(json)) {
                // A cache entry that parses to null keeps the empty entity created above.
                GuestUserInfoEntity entity = new Gson().fromJson(json, GuestUserInfoEntity.class);
                if (entity != null) {
                    userInfoEntity = entity;
                }
            }
        }

        if (getArguments() != null) {
            sourceFrom = getArguments().getInt("source_from");
        }

        // Must run before loadVipGrade, because its main-thread callback writes to hifiGradeText,
        // which is bound inside initViews.
        initViews();

        // The logout layout is given this fragment so its own logout flow can act on this page.
        ViperLogoutLayout logoutButton = (ViperLogoutLayout) findViewById(R.id.btn_login_out_layout);
        logoutButton.setCurFragment(this);

        loadVipGrade();
    }

    private void loadVipGrade() {
        // Fetches the points on an IO thread and applies them on the main thread. The emitted id
        // string is ignored, because the fetcher reads the user id again itself.
        loadSubscription = Observable.just("" + UserVipHelper.getUserId())
                .subscribeOn(Schedulers.io())
                .map(new Func1() {
                    @Override
                    public Object call(Object o) {
                        return fetchPoints((String) o);
                    }

                    public UserPoints fetchPoints(String input) {
                        UserPointsFetcher fetcher = new UserPointsFetcher();
                        return fetcher.fetchUserPoints(getContext(), UserVipHelper.getUserId());
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        applyVipGrade((UserPoints) o);
                    }

                    public void applyVipGrade(UserPoints userPointsResult) {
                        // Only a status of 1 persists the grade name. Any non-null result still
                        // updates the visible text, so a non-1 status shows the name derived from
                        // whatever points came back.
                        if (userPointsResult != null && userPointsResult.getStatus() == 1) {
                            UserVipHelper.setHifiGrade(ViperUtils.getEarLevelName(userPointsResult.getPoints()));
                        }
                        if (userPointsResult != null) {
                            hifiGradeText.setText(ViperUtils.getEarLevelName(userPointsResult.getPoints()));
                        }
                    }
                });
    }

    private void initViews() {
        // The title delegate must be enabled and the delegates initialised before the title calls
        // below.
        enableTitleDelegate(null);
        initDelegates();

        getTitleDelegate().setTitle(getString(R.string.viper_account_center_title));
        getTitleDelegate().setRightButtonVisible(false);
        getTitleDelegate().setMenuVisible(false);
        getTitleDelegate().setSearchVisible(false);
        getTitleDelegate().setBackImageRes(R.drawable.comm_titlebar_back_selector);

        // Order matters. The presenter is bound first. The handlers and action helper must exist
        // before the receiver and the refresh calls use them. refreshUserText needs the views that
        // bindViews binds.
        requestPrivateInfo();
        initHandlers();
        initScrollAndLoading();
        bindViews();
        registerReceiver();
        refreshUserText();

        // 检测联网状态，查看数据加载情况
        if (!DisplayUtils.isNetworkAvailable(getActivity())) {
            scrollView.setVisibility(View.VISIBLE); // 显示滑动界面
            loadingBar.setVisibility(View.GONE);
            refreshBar.setVisibility(View.GONE);
        } else if (!BackgroundServiceUtil.isOnlineMode()) {
            DisplayUtils.showOfflineDialog(getContext());
            scrollView.setVisibility(View.VISIBLE); // 显示滑动界面
            loadingBar.setVisibility(View.GONE);
            refreshBar.setVisibility(View.GONE);
        } else {
            // A fetch starts only here, with both network and online mode. The loading bar set in
            // initScrollAndLoading stays until UserInfoHandler handles 2001 or 2002.
            userCenterPresenter.sendRefresh();
            userCenterPresenter.sendPendingUpdate();
        }

        EventBusKeys.register(getClass().getClassLoader(), getClass().getName(), this);
    }

    private void refreshUserText() {
        // Fills the header from stored account values so something shows before the network fetch
        // returns.
        userNameText.setText(UserVipHelper.getUserName());
        nickNameText.setText(UserVipHelper.getNickname());
        // userInfo is still null at this point, so if no cached avatar file exists, showAvatar
        // returns without changing the image.
        loadAvatar(CommonSettingPrefs.getInstance().getUserImageUrl());
        refreshHifiVipStatus();

    }
    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // The user-info get-success, get-failed and bind-mobile-fail actions reach onReceive but
        // match no branch there, so they do nothing.
        intentFilter.addAction("com.zaltatro.viper.action.ACTION_USER_INFO_GET_SUCCESS");
        intentFilter.addAction("com.zaltatro.viper.action.ACTION_USER_INFO_GET_FAILED");
        intentFilter.addAction("com.zaltatro.viper.action.ACTION_USERINFO_MODIFY_SUCCESS");
        intentFilter.addAction("com.zaltatro.android.action.notify_ui_bind_mobile_fail");
        intentFilter.addAction("com.zaltatro.android.action.refresh_request");
        intentFilter.addAction("com.zaltatro.viper.user_logout");
        intentFilter.addAction("com.zaltatro.viper.user_login_success");
        intentFilter.addAction("com.zaltatro.viper.cancellation_account");
        // Registered with the local broadcast helper; onDestroy unregisters it and nulls the
        // field.
        BroadcastUtils.registerLocal(userInfoReceiver, intentFilter);
    }

    private void bindViews() {
        findViewById(R.id.viper_nickname_module_container).setOnClickListener(this);
        findViewById(R.id.viper_hifi_vip_info).setOnClickListener(this);
        findViewById(R.id.viper_login_out_container).setOnClickListener(this);
        avatarView = (KGCommonCircularImageView) findViewById(R.id.viper_user_avatar);
        avatarView.setOnClickListener(this);
        userNameText = (TextView) findViewById(R.id.viper_user_name_text);
        nickNameText = (TextView) findViewById(R.id.viper_user_nick_name_text);
        hifiVipStatus = (TextView) findViewById(R.id.viper_hifi_vip_status);
        hifiGradeInfo = (RelativeLayout) findViewById(R.id.viper_hifi_grade_info);
        hifiGradeInfo.setOnClickListener(this);
        hifiGradeText = (TextView) findViewById(R.id.viper_hifi_grade_text);
        hifiGradeText.setText(UserVipHelper.getHifiGrade());
        modifyPasswordContainer = (RelativeLayout) findViewById(R.id.viper_modify_password_container);
        modifyPasswordContainer.setOnClickListener(this);
        buyMusicContainer = (RelativeLayout) findViewById(R.id.viper_buy_music_container);
        buyMusicContainer.setOnClickListener(this);
        changeBindingPhoneContainer = (RelativeLayout) findViewById(R.id.viper_change_binding_phone_container);
        changeBindingPhoneContainer.setOnClickListener(this);
        cancelAccountContainer = (RelativeLayout) findViewById(R.id.viper_user_info_cancel_account_container);
        changeBindingPhoneText = (TextView) findViewById(R.id.viper_change_binding_phone_text);
        bindingPhoneText = (TextView) findViewById(R.id.viper_user_info_binding_phone);
        cancelAccountContainer.setOnClickListener(this);

        // The kgopen check reads the stored user name. The same rule is reapplied when a
        // login-success broadcast arrives.
        if(isKgOpenAccount() && !hasPendingLogin){
            // hides when the user logged in via kgopen
            modifyPasswordContainer.setVisibility(View.GONE);
        }
        else{
            modifyPasswordContainer.setVisibility(View.VISIBLE);
        }


    }

    private void initScrollAndLoading() {
        // Starts with the loading bar shown and the content hidden. A UserInfoHandler result or a
        // no-network branch in initViews changes them later.
        scrollView = (KGOnListenerScrollView) findViewById(R.id.user_info_scrollView);
        loadingBar = findViewById(R.id.loading_bar);
        loadingBar.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.GONE);

        refreshBar = (LinearLayout) findViewById(R.id.refresh_bar);

        Button refreshButton = (Button) findViewById(R.id.btn_refresh);
        // Retry path. In offline mode only the dialog is shown; otherwise the retry bar is swapped
        // for the loading bar, and a fresh fetch plus a pending update are requested.
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!BackgroundServiceUtil.isOnlineMode()) {
                    DisplayUtils.showOfflineDialog(getContext());
                } else {
                    refreshBar.setVisibility(View.GONE);
                    loadingBar.setVisibility(View.VISIBLE);
                    userCenterPresenter.sendRefresh();
                    userCenterPresenter.sendPendingUpdate();
                }
            }
        });

    }

    private void initHandlers() {
        // getContext() is the hosting activity. Its work looper backs workHandler, which the
        // action helper receives for its requests.
        mainHandler = new UserInfoHandler(getContext().getMainLooper(), this);
        workHandler = new UserCenterHandler(getContext().getWorkLooper(), this);
        userCenterPresenter = new UserCenterActionHelper(this, workHandler);
    }

    private void requestPrivateInfo() {
        // The launch source defaults to 0 when the extra is missing. It is passed to the presenter
        // bound here, which later handles uploadAvatar.
        int source = getContext().getIntent().getIntExtra("extra_source", 0);
        ModifyInfoPresenter modifyInfoPresenter = new ModifyInfoPresenter(source);
        bindPresenter(modifyInfoPresenter);
    }

    private BroadcastReceiver userInfoReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // A password change forces a full sign-out: the saved login entry is rewritten under
            // the same name and id, the session is cleared, the login screen opens and this page
            // finishes. Any other profile edit only triggers a delayed refresh.
            if ("com.zaltatro.viper.action.ACTION_USERINFO_MODIFY_SUCCESS".equals(intent.getAction())) {
                boolean isModifyPassword = intent.getBooleanExtra("is_modify_password", false);
                if (isModifyPassword) {
                    // log out if the user change the login password
                    LoginHelper.getInstance().saveUserInfo(UserVipHelper.getUserName(),"", UserVipHelper.getUserId(), null);

                    logout();

                    KGSystemUtil.startLoginFragment(getContext(),false,false);
                    sendBroadcast(new Intent("com.zaltatro.viper.user_logout"));
                    MessageUtil.unbindFromMessageService(getContext());
                    finish();
                } else {
                    refreshUserInfo();
                }
            } else if ("com.zaltatro.android.action.refresh_request".equals(intent.getAction())) {
                // Removing before sending collapses repeated broadcasts into one pending request
                // per code, sent with no delay.
                workHandler.removeMessages(3004);
                workHandler.sendEmptyMessage(3004);
                workHandler.removeMessages(3018);
                workHandler.sendEmptyMessage(3018);
            } else if ("com.zaltatro.viper.user_logout".equals(intent.getAction())) {
                finish();
            } else if ("com.zaltatro.viper.user_login_success".equals(intent.getAction())) {
                // Same visibility rule as in bindViews, recomputed after the new login.
                if (isKgOpenAccount() && !hasPendingLogin) {
                    modifyPasswordContainer.setVisibility(View.GONE);
                } else {
                    modifyPasswordContainer.setVisibility(View.VISIBLE);
                }
                refreshUserInfo();
            } else if ("com.zaltatro.viper.cancellation_account".equals(intent.getAction())) {
                // Status 0 only shows a toast. Status 1 signs out and closes the page only when
                // the cancelled id equals the current user id. Any other status, or a different
                // id, is ignored.
                long id = intent.getLongExtra("kugouid", 0);
                int status = intent.getIntExtra("status", 0);
                String fr = intent.getStringExtra("fr"); //账号注销来源
                if (status == 0) {
                    ToastUtils.showText(getActivity(), "原账号注销失败");
                } else if (status == 1 && UserVipHelper.getUserId() == id) {
                    LoginHelper.getInstance().removeUserByName(CommonSettingPrefs.getInstance().getLoveUsername());
                    UserInfoUtils.logout();

                    finish();
                }
            }
        }

    };

    private void refreshUserInfo() {
        // Same collapse as the refresh broadcast, except each request waits 100 ms.
        workHandler.removeMessages(3004);
        workHandler.sendEmptyMessageDelayed(3004, 100);
        workHandler.removeMessages(3018);
        workHandler.sendEmptyMessageDelayed(3018, 100);
    }


    /**
     * Clears VIP and login state, the token and the login type, drops download tasks, announces
     * the logout broadcast and unbinds from the message service. It does not finish the page, so
     * the caller does that.
     */
    private void logout() {
        // 清空登录信息
        clearUserSettings();
        CookieSyncManager.createInstance(getContext());

        UserVipHelper.setToken("");
        UserCenterHelper.reset();
        CommonSettingPrefs.getInstance().setViperLoginType(0);

        DownloadManager.getInstance().clearTasks();

        this.sendBroadcast(new Intent("com.zaltatro.viper.user_logout"));

        MessageUtil.unbindFromMessageService(getContext());

    }

    /**
     * 清理用户相关信息
     */
    private void clearUserSettings() {
        UserVipHelper.setUserType(0);
        CommonSettingPrefs.getInstance().setLocalVipType(0);
        UserVipHelper.setVipLevel(0);
        UserCenterHelper.reset();
    }

    /**
     * Picks one of four texts: expired, active with the formatted expiry date, empty, or not
     * activated.
     */
    private void refreshHifiVipStatus() {
        String hifiVipStatusTxt = "";

        DebugLog.logDebug(TAG, "isHifiVIP:" + UserVipHelper.isVipMember());
        if (UserVipHelper.isVipMember()) {
            // A negative day count selects the out-of-date text. Zero or more selects the active
            // text, whose "{days}" placeholder is replaced by the short expiry date rather than by
            // a day count.
            int dayCount = CommonUtils.daysUntilExpiry(UserVipHelper.getVipEndTime());

            if (dayCount < 0) {
                hifiVipStatusTxt = getString(R.string.hifi_vip_outof_date);
            } else {
                String expireDate = UserVipHelper.getVipEndTime();
                String shortFormat = CommonUtils.formatDateOnly(expireDate);
                hifiVipStatusTxt = getString(R.string.viper_hifi_vip_has_activate);
                hifiVipStatusTxt = hifiVipStatusTxt.replace("{days}", shortFormat);
            }
        } else {
            String endTime = UserVipHelper.getVipEndTime();

            // A non-member whose stored end time equals the unknown-status string gets an empty
            // label. Any other value, including an empty one, gets the not-activated text.
            if (!TextUtils.isEmpty(endTime) && getString(R.string.viper__hifi_vip_status_unknown).equals(endTime)) {
                hifiVipStatusTxt = "";
            } else {
                hifiVipStatusTxt = getString(R.string.viper_hifi_vip_unactivate);
            }
        }

        hifiVipStatus.setText(hifiVipStatusTxt);
    }

    // 更新界面内容
    public void updateViews() {

        // Copied to a local so the null check and the use see the same reference.
        UserPrivateInfoResultInfo info = userInfo;
        if (info != null) {
            userNameText.setText(info.getUserName());
        }

        updateAvatarAndNickName();
    }

    /**
     * Chooses the avatar source. If the fetched URL is empty or matches the stored URL, only the
     * cached file is used. Otherwise the cached file for the stored URL is shown first, and
     * showAvatar's Glide load of the fetched URL replaces it.
     */
    private void updateAvatarAndNickName() {
        String highQualityurl = CommonSettingPrefs.getInstance().getUserImageUrl();

        // Returning here also skips the nickname, so with no profile neither field changes.
        if (userInfo == null) {
            return;
        }

        String url = userInfo.getAvatarUrl();
        if (TextUtils.isEmpty(url) || highQualityurl.equals(url)) {
            loadAvatar(highQualityurl);
        } else {
            showAvatar(CommonSettingPrefs.getInstance().buildImageSavePath(highQualityurl));
        }

        nickNameText.setText(userInfo.getNickName());
    }

    private void loadAvatar(String highQualityurl) {
        // The cache path is built from the stored URL. A missing path or file falls back to
        // showAvatar(null), which sets the default image and starts a network load only once
        // userInfo exists.
        String cachePath = CommonSettingPrefs.getInstance().buildImageSavePath(highQualityurl);
        if (TextUtils.isEmpty(cachePath) || !FileUtils.exists(cachePath)) {
            showAvatar(null);
            return;
        }

        Bitmap bitmap = ImageUtil.decodeFile(cachePath);
        avatarView.setImageBitmap(bitmap);
    }

    private void showAvatar(String path) {
        // Without a profile there is no network URL to load, so nothing changes, not even the
        // default image.
        if (userInfo == null) {
            return;
        }

        if (TextUtils.isEmpty(path) || !FileUtils.exists(path)) {// 使用本地默认图片
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                    R.drawable.icon_user_image_default);
            avatarView.setImageBitmap(bitmap);
        } else {
            Bitmap bitmap = ImageUtil.decodeFile(path);
            avatarView.setImageBitmap(bitmap);
        }

        // 再加载网络头像覆盖显示
        Glide.with(this).load(userInfo.getAvatarUrl()).asBitmap().into(new SimpleTarget() {
            @Override
            public void onResourceReady(Object resource, GlideAnimation glideAnimation) {
                showBitmap((Bitmap) resource, glideAnimation);
            }

            public void showBitmap(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                // A null or recycled bitmap is skipped. An out-of-memory error while setting it
                // leaves the local image in place.
                if (bitmap != null && !bitmap.isRecycled()) {
                    try {
                        avatarView.setImageBitmap(bitmap);
                    } catch (OutOfMemoryError ignored) {
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Every click, including the avatar, needs a network; without one only a failure toast
        // shows.
        if (!DisplayUtils.isNetworkAvailable(getContext())) {
            showFailToast(R.string.kg_no_network);
            return;
        }
        switch (v.getId()) {
            case R.id.viper_hifi_grade_info:
                // Both sources trace the same grade-click id; sourceFrom -1 skips tracing.
                if (sourceFrom == 0) {
                    ViperChargeSource.trace(ViperChargeSource.HIFI_GRADE_CLICK);
                } else if (sourceFrom == 1) {
                    ViperChargeSource.trace(ViperChargeSource.HIFI_GRADE_CLICK);
                }

                // Opens the grade page at the configured static URL.
                NavigationUtils.startHiFiVipInfoWeb(getActivity(), ConfigManager2.getInstance().getString(ListenConfigKeys.listenHifiStaticVipGrade));
                break;
            case R.id.viper_hifi_vip_info:
                if (sourceFrom == 0) {
                    ViperChargeSource.trace(ViperChargeSource.HIFI_VIP_CLICK_SOURCE_DEFAULT);
                } else if (sourceFrom == 1) {
                    ViperChargeSource.trace(ViperChargeSource.HIFI_VIP_CLICK_SOURCE_OTHER);
                }
                NavigationUtils.startHiFiVipInfoDefault(getActivity());
                break;
            case R.id.viper_change_binding_phone_container:
                // With a bound mobile, the action dialog offers the phone change. Otherwise the
                // bind screen opens with is_jump_once set.
                if (userInfo != null && !TextUtils.isEmpty(userInfo.getMobile())) {
                    userCenterPresenter.showAccountActionDialog(userInfo, 0, true);
                } else {
                    Intent intent = new Intent(getActivity(), SetOrBindPhoneActivity.class);
                    intent.putExtra("is_jump_once", true);
                    getActivity().startActivity(intent);
                }
                break;
            case R.id.viper_buy_music_container:
                NavigationUtils.startMyAssetFromCenter(this, true);
                break;
            case R.id.viper_nickname_module_container:
                // Request code 100 returns the edited nickname to onActivityResult, which updates
                // the label, the entity and the cached profile.
                Intent nameIntent = new Intent(getActivity(), UserSignatureEditActivity.class);
                nameIntent.putExtra("clickType", 6);
                nameIntent.putExtra("data", nickNameText.getText().toString());

                if (userInfo != null) {
                    nameIntent.putExtra("sex", userInfo.getSex());
                }
                nameIntent.putExtra("fromType", 0);
                startActivityForResult(nameIntent, 100);
                break;
            case R.id.viper_modify_password_container:
                // Blocks a second tap for 500 ms.
                DisplayUtils.preventDoubleClick(v, 500);
                // A kgopen account without a pending login asks the work handler (3017 with arg1
                // 3) instead of opening the password screen. Otherwise accountType 2 first checks
                // the phone binding, and other types open the screen directly.
                if (isKgOpenAccount() && !hasPendingLogin) {
                    if (checkLoggedIn()) {
                        showProgressDialog();
                        workHandler.removeMessages(3017);
                        Message msg = workHandler.obtainMessage(3017, 3, 0);
                        msg.sendToTarget();
                    }
                } else {
                    if (userInfo == null) {
                        return;
                    }
                    if (userInfo.getAccountType() == 2) {
                        checkAccountBinding();
                    } else {
                        userCenterPresenter.openModifyPassword(userInfo, false);
                    }
                }
                break;
            case R.id.viper_user_info_cancel_account_container:
                showCancelAccountDialog();
                break;
            case R.id.viper_login_out_container:
                startActivity(new Intent(getActivity(), KgUserFirstLoginActivity.class));
                break;
            case R.id.viper_user_avatar:
                // The click is traced before the network and online checks, so attempts that stop
                // there are counted too.
                BackgroundServiceUtil.trackTask(new EasyTraceTask(getApplicationContext(), EasyTraceIds.USER_AVATAR_CLICK));
                if (!DisplayUtils.isNetworkAvailable(getActivity())) {
                    ToastUtils.showResToast(getActivity(), R.string.no_network);
                    return;
                }
                if (!BackgroundServiceUtil.isOnlineMode()) {
                    DisplayUtils.showOfflineDialog(getActivity());
                    return;
                }

                showAvatarPicker();
                break;
            case R.id.btn_refresh:
                if (!BackgroundServiceUtil.isOnlineMode()) {
                    DisplayUtils.showOfflineDialog(getContext());
                } else {
                    refreshBar.setVisibility(View.GONE);
                    loadingBar.setVisibility(View.VISIBLE);
                    userCenterPresenter.sendRefresh();
                    userCenterPresenter.sendPendingUpdate();
                }
                break;
        }

    }

    /**
     * Nothing is shown for a second tap within 1.5 s, and offline mode shows the offline dialog
     * instead.
     */
    private void showCancelAccountDialog() {
        if (FeeChecker.isFastDoubleClick()) {
            return;
        }

        if (!BackgroundServiceUtil.isOnlineMode()) {
            DisplayUtils.showOfflineDialog(getActivity());
            return;
        }

        MessageDialog dialog = new MessageDialog(getContext());
        dialog.setTitleVisible(false);
        dialog.setButtonMode(2);
        dialog.setPositiveText("现在去注销");
        dialog.setNegativeText("取消");
        dialog.setMessage("VIPERHiFi使用的飞音账号体系，注销后，账号绑定手机、第三方账号等信息将被释放，账号将无法登录飞音旗下产品（如飞音音乐、飞音直播、飞音短片等），账号内资产将无法找回");
        dialog.setClickListener(new DialogClickListener() {
            @Override
            public void onOptionClick(DialogOption option) {
            }

            @Override
            public void onPositiveClick() {
                // The configured URL wins; an empty config value falls back to the built-in
                // address.
                String url = ConfigManager2.getInstance().getString(AppConfigKeys.LISTEN_HIFI_STATIC_CANCEL_ACCOUNT_V3);
                if (TextUtils.isEmpty(url)) {
                    url = "https://h5.account.example/account/v-9d8e052d/index.html";
                }
                KugouWebUtils.startWebActivity(getActivity(), getString(R.string.viper_user_info_cancel_account), url);
            }

            @Override
            public void onNegativeClick() {

            }
        });
        dialog.show();
    }


    /**
     * 绑定手机检测
     */
    public void checkAccountBinding() {
        // Checks run in the order network, online mode, profile. Only when all pass does the
        // progress dialog appear, so an early return never leaves it open.
        if (!DisplayUtils.isNetworkAvailable(getContext())) {
            showToast(R.string.kg_no_network);
            return;
        }

        if (!BackgroundServiceUtil.isOnlineMode()) {
            DisplayUtils.showOfflineDialog(getActivity());
            return;
        }

        if (userInfo == null) {
            return;
        }

        showProgressDialog();

        // Sends a verification code to the profile's mobile with type 3 on an IO thread. A status
        // of 1 opens the password screen with its flag true; anything else, including a null
        // account, opens it with false.
        userInfoSubscription = Observable.just(userInfo)
                .subscribeOn(Schedulers.io())
                .map(new Func1() {
                    @Override
                    public Object call(Object o) {
                        return fetchAccount((UserPrivateInfoResultInfo) o);
                    }

                    public Account fetchAccount(UserPrivateInfoResultInfo input) {
                        MobileCodeApi api = new MobileCodeApi();
                        Account account = api.sendCode(userInfo.getMobile(), 3);
                        return account;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        handleAccount((Account) o);
                    }

                    public void handleAccount(Account account) {
                        // Dismissed before branching, so both outcomes close the dialog.
                        dismissProgressDialog();
                        if (account != null && account.getStatus() == 1) {
                            userCenterPresenter.openModifyPassword(userInfo, true);
                        } else {
                            userCenterPresenter.openModifyPassword(userInfo, false);
                        }
                    }
                });
    }

    /**
     * Returns false, after showing the offline dialog, only when the app is in offline mode. No
     * login state is read.
     */
    private boolean checkLoggedIn() {
        boolean loggedIn = true;
        if (!BackgroundServiceUtil.isOnlineMode()) {
            loggedIn = false;
            DisplayUtils.showOfflineDialog(getActivity());
        }
        return loggedIn;
    }

    /* *
     * 是否是用户名前缀为kgopen的账号
     * */
    private boolean isKgOpenAccount() {
        // True only for a non-empty stored name that starts with "kgopen": for example "kgopen123"
        // matches, "user" does not.
        return (!TextUtils.isEmpty(UserVipHelper.getUserName()) && UserVipHelper.getUserName().startsWith("kgopen"));
    }

    private void showAvatarPicker() {
        // Position 0 is the camera and 1 the album. The values array is passed to the dialog, but
        // the listener switches on position.
        CharSequence[] texts = new CharSequence[]{
                "拍照", "相册"};
        final CharSequence[] values = new CharSequence[]{
                "0", "1"};

        final OptionListDialog dialog = new OptionListDialog(getActivity(), texts, values, -1);
        dialog.setTitleText("修改头像");
        // Captured so the permission callbacks, which run later, can start the camera against this
        // fragment.
        final ViperUserCenterFragment fragment = this;

        dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                switch (position) {
                    case 0: {// 拍照

                        // Requests camera permission with a rationale. Denial shows a failure
                        // toast; a grant opens the camera only when an SD card is present, and
                        // shows the same toast otherwise.
                        KGPermission.with(fragment.getActivity())
                                .runtime()
                                .permission("android.permission.CAMERA")
                                .rationale(new KGCommonRational.Builder(getActivity())
                                        .setTitleResId(R.string.comm_rational_show_camera_ask)
                                        .setContentResId(R.string.comm_rational_camera_content_upload_avatar)
                                        .setLocationResId(R.string.comm_rational_permission_location)
                                        .build())
                                .onDenied(new Action<List<String>>() {
                                    @Override
                                    public void onAction(List<String> data) {
                                        handleDenied(data);
                                    }

                                    public void handleDenied(List<String> data) {
                                        ToastUtils.showTextWithIcon(KGCommonApplication.getContext(), false, KGCommonApplication.getContext().getString(R.string.kg_edit_information_select_camera_fail));
                                    }
                                })
                                .onGranted(new GrantAction() {
                                    @Override
                                    public void onTokenAction(String token, Object data) {
                                        handleGranted(token, (List) data);
                                    }

                                    public void handleGranted(String token, List<String> data) {
                                        if (SystemUtils.hasSdCard()) {
                                            try {
                                                if (fragment != null) {
                                                    CameraUtils.takePhoto(fragment);
                                                }
                                            } catch (ActivityNotFoundException e) {
                                                if (DebugLog.isDebug) {
                                                    DebugLog.logException(e);
                                                }
                                                if (fragment != null) {
                                                    ToastUtils.showTextWithIcon(fragment.getActivity(), false, "相机启动失败，稍后重试，或检测SD卡是否可用");
                                                }
                                            }
                                        } else {
                                            ToastUtils.showTextWithIcon(KGCommonApplication.getContext(), false, KGCommonApplication.getContext().getString(R.string.kg_edit_information_select_camera_fail));

                                        }
                                    }
                                })
                                .start();
                        break;
                    }
                    case 1: // 相册
                        // The album path makes no permission request.
                        CameraUtils.openAlbum(fragment);
                        break;
                }
                // The dialog is dismissed right after either choice, while the permission flow
                // continues on its own.
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored for every request code.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // Album result: the picked Uri goes straight to cropping, and a null intent is
            // ignored.
            case 11:// 相册
                if (data == null) {
                    return;
                }
                cropAvatar(data.getData());
                break;
            case 12:// 拍照
                // Camera result: the capture file is cropped only when CameraUtils flagged a photo
                // and the file exists. The flag is reset after cropping so a later result cannot
                // reuse the old file.
                if (CameraUtils.photoTaken && FileUtils.exists(CameraUtils.capturePath)) {
                    cropAvatar(Uri.fromFile(new FileHelper2(CameraUtils.capturePath)));
                    CameraUtils.photoTaken = false;
                }
                break;
            // Crop result: when the action string is "inline-data", the bitmap is decoded from the
            // "data" extra by BitmapUtils2. Otherwise the action is parsed as a Uri and read
            // through MediaStore, and read errors leave the bitmap null.
            case 13: // 剪切后回调
                Bitmap bitmap = null;
                Intent intent = data;
                String scheme = intent.getAction();
                if (!TextUtils.isEmpty(scheme) && "inline-data".equals(scheme)) {
                    String bitmapData = intent.getStringExtra("data");
                    if (!TextUtils.isEmpty(bitmapData)) {
                        bitmap = BitmapUtils2.decode(bitmapData);
                    }
                } else {
                    Uri img = Uri.parse(scheme);
                    try {
                        bitmap = MediaStore.Images.Media.getBitmap(getContext().getContentResolver(), img);
                    } catch (FileNotFoundException e) {
                        if (DebugLog.isDebug) {
                            DebugLog.logMessage(e.getMessage());
                        }
                    } catch (IOException e) {
                        if (DebugLog.isDebug) {
                            DebugLog.logMessage(e.getMessage());
                        }
                    }
                }

                // The network and online checks come after decoding but before the upload; a
                // failed decode simply uploads nothing.
                if (!DisplayUtils.isNetworkAvailable(getActivity())) {
                    ToastUtils.showResToast(getActivity(), R.string.no_network);
                    return;
                }
                if (!BackgroundServiceUtil.isOnlineMode()) {
                    DisplayUtils.showOfflineDialog(getActivity());
                    return;
                }

                if (bitmap != null) {
                    // The outcome returns through onAvatarUploadSuccess or the presenter's
                    // showMessage calls.
                    presenter.uploadAvatar(bitmap);
                }

                break;
            // Nickname edit result: the new name updates the label and the entity, then a delayed
            // work refresh and a profile refetch follow.
            case 100: {
                String nickName = data.getStringExtra("nickName");
                nickNameText.setText(nickName);
                userInfoEntity.setNickName(nickName);
                scheduleRefreshDelayed();
                refreshUserProfile();
            }
            break;
            default:
                break;
        }
    }

    private void refreshUserProfile() {
        // Cancels any running fetch held in the shared field, including a binding check started by
        // checkAccountBinding.
        if (userInfoSubscription != null && !userInfoSubscription.isUnsubscribed()) {
            userInfoSubscription.unsubscribe();
        }

        if (DebugLog.isDebug) {
            DebugLog.logError(TAG, "更新看唱的资料");
        }

        // The fetch runs on IO. The second map runs on the main thread, replaces userInfoEntity
        // and writes its JSON under the user id into the same cache onViewCreated reads. A null
        // fetch result leaves both untouched.
        userInfoSubscription = Observable.just(UserVipHelper.getUserId())
                .subscribeOn(Schedulers.io())
                .map(new Func1() {
                    @Override
                    public Object call(Object o) {
                        return fetchGuestInfo((Long) o);
                    }

                    public GuestUserInfoEntity fetchGuestInfo(Long input) {
                        return GuestInfoFetcher.fetch(input);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1() {
                    @Override
                    public Object call(Object o) {
                        return saveEntity((GuestUserInfoEntity) o);
                    }

                    public Object saveEntity(GuestUserInfoEntity entity) {
                        if (entity != null) {
                            userInfoEntity = entity;
                            String json = new Gson().toJson(entity);
                            CacheManager cacheManager = CacheManager.getInstance(getApplicationContext(), "NewestUserCenterMainFragment");
                            cacheManager.putString(String.valueOf(UserVipHelper.getUserId()), json);
                        }
                        return null;
                    }
                })
                .subscribe();
    }


    /**
     * Unlike refreshUserInfo, the messages sent after clearing carry obj set to true.
     */
    private void scheduleRefreshDelayed() {
        workHandler.removeMessages(3004);
        workHandler.removeMessages(3018);

        sendRefreshMessages(100);
    }

    /**
     * Both messages use the same delay, so with 100 each fires about 100 ms later, 3004 queued
     * before 3018.
     */
    private void sendRefreshMessages(int delay) {
        Message msg = Message.obtain();
        msg.what = 3004;
        msg.obj = true;
        workHandler.sendMessageDelayed(msg, delay);

        Message msg1 = Message.obtain();
        msg1.what = 3018;
        msg1.obj = true;
        workHandler.sendMessageDelayed(msg1, delay);
    }

    private void cropAvatar(Uri image) {
        // Asks the crop screen for an 800 by 800 output; the result returns under request code 13.
        Intent intent = CameraUtils.createIntent(getContext(), CropImage.class);
        intent.putExtra("moduleId", 1);
        intent.putExtra("outputX", 800);
        intent.putExtra("outputY", 800);
        intent.setData(image);
        startActivityForResult(intent, 13);
    }

    /**
     * A pending-login event only sets the flag. Type 103 carries the new phone, with empty or null
     * data treated as empty: it is stored on userInfo, a refresh is scheduled and the phone row is
     * redrawn.
     */
    public void onEventMainThread(BindEvent event) {
        if (event != null && event.isPendingLogin()) {
            hasPendingLogin = true;
        } else if (event != null && 103 == event.getType()) {
            String phone = "";
            if (!TextUtils.isEmpty((String) event.data)) {
                phone = (String) event.data;
            }
            if (userInfo != null) {
                userInfo.setMobile(phone);
            }
            refreshUserInfo();
            updateBindingPhone(phone);
        }
    }


    private void updateBindingPhone(String phone) {
        // An empty phone switches the row to the bind title and clears the number.
        if (!TextUtils.isEmpty(phone)) {
            changeBindingPhoneText.setText(getResources().getString(R.string.viper_user_info_change_binding_phone));
            bindingPhoneText.setText(maskPhone(phone));
        } else {
            changeBindingPhoneText.setText(getResources().getString(R.string.kg_userinfo_bind_mobile_bind_title_bind));
            bindingPhoneText.setText("");
        }
    }

    /**
     * Numbers of 11 or more characters keep the first three and everything from index 7, so
     * "12345678901" becomes "123****8901". Shorter numbers are shown unmasked, and empty or null
     * gives an empty string.
     */
    private String maskPhone(String phone) {
        if (!TextUtils.isEmpty(phone)) {
            if (phone.length() >= 11) {
                return phone.substring(0, 3) + "****" + phone.substring(7, phone.length());
            } else {
                return phone;
            }
        } else {
            return "";
        }
    }

    /**
     * Both toast helpers resolve the string resource and pair it with a success or failure icon.
     */
    private void showSuccessToast(int res) {
        showToastWithIcon(getContext().getResources().getDrawable(R.drawable.common_toast_succeed), getContext().getResources().getString(res), 0);
    }

    private void showFailToast(int res) {
        showToastWithIcon(getContext().getResources().getDrawable(R.drawable.common_toast_fail), getContext().getResources().getString(res), 0);
    }

    /**
     * The presenter's loading callbacks map onto the page's own progress dialog.
     */
    @Override
    public void showLoadingDialog() {
        showProgressDialog();
    }

    @Override
    public void dismissLoadingDialog() {
        dismissProgressDialog();
    }

    /**
     * Replaces the stored presenter and attaches this view to it; both setPresenter and
     * requestPrivateInfo call it.
     */
    public void bindPresenter(ProfileEditContract.ProfileEditPresenter presenter) {
        this.presenter = presenter;
        presenter.attachView(this);
    }

    @Override
    public void onAvatarUploadSuccess(String url) {
        // The entity is updated at once so the next cache write keeps the new URL. The Glide load
        // is skipped for an empty URL and shows the default image on error.
        userInfoEntity.setAvatarUrl(url);

        if(!TextUtils.isEmpty(url)){
            Glide.with(this).load(url).fitCenter().error(R.drawable.icon_user_image_default).into(avatarView);
        }

        // Then both the work-handler refresh and the guest profile refetch run.
        refreshUserInfo();
        refreshUserProfile();
    }

    @Override
    public void onNickNameUploadSuccess(String newName) {
    }

    @Override
    public void showMessage(@StringRes int resId) {
        showToast(getString(resId));
    }

    @Override
    public void showMessage(String msg) {
        showToast(msg);
    }

    /**
     * Clears pending main-looper messages, dialogs, the receiver, the event registration and both
     * Rx subscriptions, so queued messages and Rx results are not delivered to the destroyed page.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }

        if (userCenterPresenter != null) {
            userCenterPresenter.dismissDialogs();
        }

        if (userInfoReceiver != null) {
            // The field is nulled so a repeated destroy does not unregister twice.
            BroadcastUtils.unregisterReceiver(userInfoReceiver);
            userInfoReceiver = null;
        }

        EventBus.getDefault().unregister(this);

        if(loadSubscription!=null){
            loadSubscription.unsubscribe();
            loadSubscription = null;
        }

        if (userInfoSubscription != null) {
            userInfoSubscription.unsubscribe();
            userInfoSubscription = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        UmengUtils.onResume(getContext());
    }

    @Override
    public void onPause() {
        super.onPause();
        UmengUtils.onPause(getContext());
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    /**
     * The fragment is held weakly so queued messages do not keep it alive. Messages arriving after
     * it is collected or its view is destroyed (a work-looper reply sent after onDestroy) are dropped.
     */
    static class UserInfoHandler extends Handler {
        WeakReference<ViperUserCenterFragment> fragmentRef;

        public UserInfoHandler(Looper looper, ViperUserCenterFragment fragment) {
            super(looper);
            fragmentRef = new WeakReference<ViperUserCenterFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            ViperUserCenterFragment fragment = fragmentRef.get();
            if (fragment == null || !fragment.isAlive()) {
                return;
            }

            DebugLog.logDebug(TAG,"msg.what:"+msg.what);

            switch (msg.what) {
                case 2001: // 用户信息获取成功
                    UserPrivateInfoResultInfo ppinfo = (UserPrivateInfoResultInfo) msg.obj;

                    // When arg1 is 1 and a profile already exists, only its mobile is copied from
                    // the message. Otherwise the whole profile is replaced and the name, avatar
                    // and nickname are redrawn.
                    if (msg.arg1 == 1 && fragment.userInfo != null) {
                        fragment.userInfo.setMobile(ppinfo.getPhone());
                    } else {
                        fragment.userInfo = ppinfo;
                        fragment.updateViews();
                    }

                    // Any success shows the content and hides both bars.
                    fragment.scrollView.setVisibility(View.VISIBLE);
                    fragment.loadingBar.setVisibility(View.GONE);
                    fragment.refreshBar.setVisibility(View.GONE);

                    // Only when the cached entity has no nickname are its nickname and avatar
                    // seeded from the profile. Only on that path does this case also fill the
                    // phone row.
                    if (fragment.userInfo != null &&  fragment.userInfoEntity != null && TextUtils.isEmpty(fragment.userInfoEntity.getNickName())) {
                        fragment.userInfoEntity.setNickName(fragment.userInfo.getNickName());
                        fragment.userInfoEntity.setAvatarUrl(fragment.userInfo.getAvatarUrl());
                        fragment.updateBindingPhone(fragment.userInfo.getMobile());
                        fragment.updateAvatarAndNickName();
                    }

                    break;
                case 2002: // 用户信息获取失败
                    ppinfo = (UserPrivateInfoResultInfo) msg.obj;

                    // Error code "20018" opens the login-tips dialog and leaves the bars
                    // unchanged. Any other failure, or a null result, shows the retry bar and the
                    // title bar with its right button.
                    if (ppinfo != null && "20018".equals(ppinfo.getErrorCode())) {
                        KGSystemUtil.showLoginTipsDialog(fragment.getContext());
                    } else {
                        fragment.scrollView.setVisibility(View.GONE);
                        fragment.loadingBar.setVisibility(View.GONE);
                        fragment.refreshBar.setVisibility(View.VISIBLE);
                        fragment.getTitleDelegate().setTitleBarVisible(true);
                        fragment.getTitleDelegate().setRightButtonVisible(true);
                    }

                    break;
                case 2004:
                    Bitmap bitmap = (Bitmap) msg.obj;

                    // The bitmap is written as JPEG to the avatar path before the work handler is
                    // asked (3005) to continue. It is then recycled, so nothing may use the
                    // message's bitmap after this case.
                    FileUtils.prepareFile(CameraUtils.avatarPath);
                    ImageUtil.saveBitmap(bitmap, CameraUtils.avatarPath, Bitmap.CompressFormat.JPEG);
                    fragment.showProgressDialog();
                    fragment.workHandler.removeMessages(3005);
                    fragment.workHandler.sendEmptyMessage(3005);
                    bitmap.recycle();
                    break;

                case 2005:
                    if (DebugLog.isDebug) {
                        DebugLog.logInfo("musicfees", "MSG_UPLOAD_IMAGE_SUCCESS");
                    }
                    if (fragment.userInfo != null) {
                        // The profile's avatar URL is set to the stored URL, so
                        // updateAvatarAndNickName takes its cache-only branch.
                        String highQualityUrl = CommonSettingPrefs.getInstance().getUserImageUrl();
                        fragment.userInfo.setAvatarUrl(highQualityUrl);
                    }

                    // 重新加载到本地控件
                    fragment.updateAvatarAndNickName();
                    fragment.dismissProgressDialog();
                    fragment.showSuccessToast(R.string.upload_image_success);

                    // Posts UserAccountInfo(1) on the default EventBus so other subscribers see
                    // the new avatar.
                    EventBus.getDefault().post(new UserAccountInfo(1));

                    break;
                case 2006:
                    fragment.dismissProgressDialog();
                    break;
                case 2024:
                    // Redraws the VIP label from the stored values.
                    fragment.refreshHifiVipStatus();
                    break;
                case 2025:
                    // A failure still redraws the label from whatever values are stored.
                    fragment.showFailToast(R.string.viper_can_not_get_hifi_vip_status);
                    fragment.refreshHifiVipStatus();
                    break;
            }
        }

    }

}
