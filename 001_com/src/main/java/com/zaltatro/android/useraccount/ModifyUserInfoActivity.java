/*
 * Shows and edits the logged-in user's profile: avatar, nickname, account and ID, sex, location,
 * birthday, signature, interest tags, job and a completion-progress bar. onCreate takes a
 * GuestUserInfoEntity from the intent, or from a JSON cache keyed by user ID. setupViews then
 * picks a profile-edit presenter by entry source, builds the handlers, finds views, wires click
 * listeners and local broadcasts, and asks UserInfoEditor to load data. UiHandler handles result
 * messages on the main thread, storing them in mUserInfo and redrawing; edits returned from other
 * screens arrive in onActivityResult and mostly end by posting message 3004 to the work handler.
 * The source value decides which presenter, which entity fields hold avatar and nickname, and
 * which rows are shown.
 */
package com.zaltatro.android.useraccount;

import com.zaltatro.framework.events.EventBusKeys;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.common.imagecrop.CropImage;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.common.widget.KGTagListView;
import com.zaltatro.android.download.DownloadManager;
import com.zaltatro.android.musiczone.edit.UserSignatureEditActivity;
import com.zaltatro.android.musiczone.util.TagParser;
import com.zaltatro.android.userCenter.UserCenterHelper;
import com.zaltatro.android.useraccount.event.ModifyUserEvent;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.dialog8.optionlist.OptionListDialog;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.permission.PermissionHandler;
import com.zaltatro.common.service.connection.MessageUtil;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.utils.ColorUtils;
import com.zaltatro.common.userCenter.GuestUserInfoEntity;
import com.zaltatro.common.userCenter.protocol.GuestInfoFetcher;
import com.zaltatro.common.useraccount.BindEvent;
import com.zaltatro.common.useraccount.entity.UserAccountInfo;
import com.zaltatro.common.useraccount.entity.UserPrivateInfoResultInfo;
import com.zaltatro.common.userinfo.helper.LoginHelper;
import com.zaltatro.common.utils.BitmapUtils2;
import com.zaltatro.common.utils.CacheManager;
import com.zaltatro.common.utils.CameraUtils;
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
import com.zaltatro.viper.R;
import com.tencent.qmethod.pandoraex.monitor.ClipboardMonitor;
import com.tencent.smtt.sdk.CookieSyncManager;

import de.greenrobot.event.EventBus;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ModifyUserInfoActivity extends ModifyAvatarBaseActivity implements
        View.OnClickListener {

    /**
     * Intent key for a parcelable GuestUserInfoEntity; when the extra is absent, onCreate falls
     * back to the JSON cache under C_KEY.
     */
    public static final String EXTRA_USER_INFO_ENTITY = "user_info";
    /**
     * Request code for the nickname edit screen; onActivityResult reads the "nickName" extra under
     * this code.
     */
    public static final int NICKNAME_REQUESTCODE = 100;
    public static final String EXTRA_SOURCE = "extra_source";// 页面来源的入口


    /**
     * The two FROM_TING values share every branch that tests for FROM_CHANG or FROM_KAN;
     * FROM_TING_NAVIGATION additionally hides the default info block and marks mUserInfo as coming
     * from navigation.
     */
    public static final int FROM_TING_OTHERS = 0; //听其他页面进入
    public static final int FROM_TING_NAVIGATION = 1; //听布局 tab 进入
    public static final int FROM_KAN = 2; //看 tab 进入
    public static final int FROM_CHANG = 3; //唱 tab 进入

    /**
     * Local broadcast action; receiving it drops any pending message 3004 on the work handler and
     * sends a new one at once.
     */
    public static final String ACTION_REFRESH_REQUEST = "com.zaltatro.android.action.refresh_request";
    /**
     * Interest tags parsed from mUserInfo tags; refreshInterestTags draws only from this list, so
     * it must be reassigned before that call.
     */
    private ArrayList<String> interests = new ArrayList<String>();
    private LinearLayout refreshBar;
    TextView signatureText;
    private TextView musicAgeText;
    private TextView sexText;
    private TextView locationText;
    TextView birthdayText;
    KGTagListView interestTagList;
    private LinearLayout interestContainer;
    LinearLayout interestDefaultContainer; //无兴趣标签时的默认视图
    private LinearLayout userInfoLayout;
    /**
     * Set to true by onEventMainThread when a BindEvent reports success.
     */
    private boolean modified = false;
    private ImageView avatarImageView;
    private TextView nickNameText;
    View avatarContainer;
    View nickNameContainer;
    private TextView accountText;
    private TextView accountIdText;
    private View accountIdContainer; //账号Id行
    private View accountContainer; //账号行
    TextView jobText; //职业
    private View defaultUserInfoView; //默认信息
    private ProgressBar progressBar; //资料完善进度
    private TextView progressDescriptionText; //资料完善进度描述(百分比)

    /**
     * Hidden by findTopViews and shown only when UiHandler handles a 2001 success message.
     */
    KGOnListenerScrollView userInfoScrollView;
    /**
     * Visible from findTopViews until a 2001 or 2002 message arrives, or until setupViews finds no
     * network or no login.
     */
    View loadingBar; // 加载动画
    Button refreshButton;
    View progressLine; // 进度分割线
    View progressContainer; // 进度视图
    /**
     * Presenter passed to setAvatarPresenter and attached to this view; the crop result is
     * uploaded through it.
     */
    ProfileEditContract.ProfileEditPresenter avatarPresenter;
    /**
     * Handler on the base class's work looper; this activity posts messages 3004, 3005 and 3015 to
     * it.
     */
    Handler workHandler;
    /**
     * Created in initHandlers with workHandler; starts the info load and opens the edit dialogs
     * and screens.
     */
    UserInfoEditor presenter;
    /**
     * Current subscription of refreshSingerProfile; kept so a running fetch can be cancelled
     * before a new one starts.
     */
    rx.Subscription subscription;

    /**
     * Source-dependent display data: FROM_CHANG reads avatar and nickname from getAvatar and
     * getHomepageUrl, FROM_KAN from getSignatureText and getBackgroundUrl, other sources from
     * getHeadImage and mUserInfo.
     */
    private GuestUserInfoEntity userEntity; //所有要展示的数据

    private int source = FROM_TING_OTHERS;//默认听其他页面

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base class must be created first, since the lines below use its activity context and
        // content view.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modify_user_info_activity);
        // getParcelableExtra returns null when the extra is missing, which triggers the cache
        // path.
        userEntity = getIntent().getParcelableExtra(EXTRA_USER_INFO_ENTITY);
        if (userEntity == null) {//未传入数据时读取本地缓存
            if (DebugLog.isDebug) {
                DebugLog.e("dev-log", "拿缓存--");
            }
            // Start from an empty entity so later getters never run on null, even when the cache
            // is missing or parses to null.
            userEntity = new GuestUserInfoEntity();//非空处理
            // Cache entries are stored per user under the login user ID as a string, e.g. ID 123
            // is stored under the key "123"; refreshSingerProfile writes the same key.
            String entry = CacheManager.get(getActivity(), C_KEY).getAsString(String.valueOf(UserVipHelper.getLoginUserId()));
            if (!TextUtils.isEmpty(entry)) {
                // A null parse result leaves the empty default in place.
                GuestUserInfoEntity entity = new Gson().fromJson(entry, GuestUserInfoEntity.class);
                if (entity != null) {
                    userEntity = entity;
                }
            }
        }
        // setupViews must run after userEntity is set, because initPresenter reads getOwnerFlag
        // from it.
        setupViews();
    }

    /**
     * Runs only for FROM_KAN: fetches a fresh GuestUserInfoEntity for the login user on an IO
     * thread, then on the main thread stores it in userEntity and rewrites the JSON cache that
     * onCreate reads.
     */
    private void refreshSingerProfile() {
        if (FROM_KAN != source) {// 从看入口进来才请求
            return;
        }
        // Cancelling a fetch still in progress stops an older, slower result from overwriting a
        // newer one.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        if (DebugLog.isDebug) {
            DebugLog.e("dev-log", "更新看唱的资料");
        }

        subscription = rx.Observable.just(Long.valueOf(UserVipHelper.getLoginUserId()))
                .subscribeOn(Schedulers.io()).map(new rx.functions.Func1() {//获取资料
                    @Override
                    public Object call(Object o) {
                        return fetchUserInfo((Long) o);
                    }

                    public GuestUserInfoEntity fetchUserInfo(Long userId) {
                        return GuestInfoFetcher.fetch(userId);
                    }
                }).observeOn(AndroidSchedulers.mainThread()).map(new rx.functions.Func1() { //缓存结果
                    @Override
                    public Object call(Object o) {
                        return cacheUserInfo((GuestUserInfoEntity) o);
                    }

                    public Object cacheUserInfo(GuestUserInfoEntity entity) {
                        // A null fetch result leaves both userEntity and the cache unchanged.
                        if (entity != null) {
                            userEntity = entity;
                            String json = new Gson().toJson(entity);
                            // The key matches the one onCreate reads, so the next open without an
                            // intent extra sees this data.
                            CacheManager.get(getApplicationContext(), C_KEY).put(String.valueOf(UserVipHelper.getLoginUserId()), json);
                        }
                        // The returned value is not used by the empty subscribe.
                        return null;
                    }
                }).subscribe();

    }

    /**
     * Cache name shared by the read in onCreate and the write in refreshSingerProfile.
     */
    private final static String C_KEY = "NewestUserCenterMainFragment";

    /**
     * Order matters here: initPresenter sets source before bindClickListeners reads it to hide
     * rows; initHandlers creates presenter and workHandler before the load call and before the
     * receiver can fire; findTopViews finds refreshBar and loadingBar before the checks below use
     * them.
     */
    private void setupViews() {
        this.enableTitleDelegate(null);
        initDelegates();
        getTitleDelegate().setTitle("编辑资料");
        getTitleDelegate().setMenuVisible(false);
        getTitleDelegate().setSearchVisible(false);
        getTitleDelegate().setShareVisible(false);
        getTitleDelegate().setBackImageRes(R.drawable.comm_titlebar_back_selector);
        initPresenter();//初始化处理数据交互
        initHandlers();//初始化各种操作callback handler listener
        findTopViews();//初始化各种视图
        bindClickListeners();//绑定各种操作监听
        registerReceivers();//注册事件广播
        // Offline: show the refresh bar instead of the loading bar; its button retries later.
        if (!DisplayUtils.isNetworkAvailable(this.getActivity())) {
            refreshBar.setVisibility(View.VISIBLE);
            loadingBar.setVisibility(View.GONE);
        } else if (!UserVipHelper.hasLoginUser()) {
            DisplayUtils.showLoginDialog(ModifyUserInfoActivity.this);
            refreshBar.setVisibility(View.VISIBLE);
            loadingBar.setVisibility(View.GONE);
        } else {//拉取用户资料
            // Online and logged in: start the load; the loading bar stays until UiHandler handles
            // 2001 or 2002.
            presenter.notifyInfoRefresh();
        }
        // onDestroy unregisters this object from EventBus.getDefault().
        EventBusKeys.register(getClassLoader(), getClass().getName(), this);
    }

    /**
     * Maps source to a presenter: 3 gives KtvProfileEditPresenter(2, ownerFlag), 2 gives
     * FanxingProfileEditPresenter(1), and any other value, including unknown numbers, gives
     * ModifyInfoPresenter(source).
     */
    private void initPresenter() {
        source = getIntent().getIntExtra(EXTRA_SOURCE, FROM_TING_OTHERS);
        if (source == FROM_CHANG) {//唱的入口 用ktv
            setPresenter(new KtvProfileEditPresenter(2, userEntity.getOwnerFlag()));
        } else if (source == FROM_KAN) {//看 用番星
            setPresenter(new FanxingProfileEditPresenter(1));
        } else { //默认听
            setPresenter(new ModifyInfoPresenter(source));
        }
    }

    /**
     * Only FROM_TING_NAVIGATION hides the default info block; every other source shows it.
     */
    private void updateDefaultInfoVisibility() {
        if (source == FROM_TING_NAVIGATION) {//如果是听来的 默认隐藏
            setDefaultInfoVisible(false);
        } else {//其他的默认显示
            setDefaultInfoVisible(true);
        }
    }

    private void setDefaultInfoVisible(boolean visible) {
        if (visible) {
            defaultUserInfoView.setVisibility(View.VISIBLE);
        } else {
            defaultUserInfoView.setVisibility(View.GONE);
        }
    }

    /**
     * The receiver acts on only three of these actions: modify success, refresh request and
     * logout. The get-success, get-failed and bind-fail actions reach onReceive but match no
     * branch.
     */
    private void registerReceivers() {
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("com.zaltatro.viper.action.ACTION_USER_INFO_GET_SUCCESS");
        iFilter.addAction("com.zaltatro.viper.action.ACTION_USER_INFO_GET_FAILED");
        iFilter.addAction("com.zaltatro.viper.action.ACTION_USERINFO_MODIFY_SUCCESS");
        iFilter.addAction("com.zaltatro.android.action.notify_ui_bind_mobile_fail");
        iFilter.addAction(ACTION_REFRESH_REQUEST);
        iFilter.addAction("com.zaltatro.viper.user_logout");
        BroadcastUtils.registerLocal(userInfoReceiver, iFilter);
    }

    /**
     * Sets the loading state: loading bar visible, content scroll view hidden until data arrives.
     */
    private void findTopViews() {
        userInfoScrollView = (KGOnListenerScrollView) this
                .findViewById(R.id.user_info_scrollView);

        loadingBar = (View) this.findViewById(R.id.loading_bar);
        loadingBar.setVisibility(View.VISIBLE);
        userInfoScrollView.setVisibility(View.GONE);
        refreshBar = (LinearLayout) this.findViewById(R.id.refresh_bar);
        refreshButton = (Button) this.findViewById(R.id.btn_refresh);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A retry needs a logged-in user; otherwise the login dialog is shown and the
                // refresh bar stays visible.
                if (!UserVipHelper.hasLoginUser()) {
                    DisplayUtils.showLoginDialog(ModifyUserInfoActivity.this);
                } else {
                    refreshBar.setVisibility(View.GONE);
                    loadingBar.setVisibility(View.VISIBLE);
                    presenter.notifyInfoRefresh();
                }
            }
        });
        progressBar = (ProgressBar) findViewById(R.id.kg_userinfo_complete_progress);
        // Both drawables take their colors from the skin engine at the moment they are created.
        progressBar.setBackgroundDrawable(createProgressBackground());
        progressBar.setProgressDrawable(createProgressDrawable());
        progressDescriptionText = (TextView) findViewById(R.id.kg_userinfo_complete_progress_descrip);
        progressLine = (View) findViewById(R.id.kg_userinfo_progress_line);
        progressContainer = (View) findViewById(R.id.kg_progress_container);
    }

    /**
     * Besides finding the row text views, this sets this activity as the click listener of each
     * row; onClick dispatches on the view ID.
     */
    private void bindClickListeners() {
        this.findViewById(R.id.modify_user_birthday_container).setOnClickListener(this);
        this.findViewById(R.id.modify_user_tv_sex_container).setOnClickListener(this);
        this.findViewById(R.id.modify_user_tv_location_container).setOnClickListener(this);
        this.findViewById(R.id.modify_user_signature_container).setOnClickListener(this);
        this.findViewById(R.id.modify_user_interest_container).setOnClickListener(this);
        this.findViewById(R.id.modify_user_job_container).setOnClickListener(this);
        this.findViewById(R.id.modify_user_interest_container_default).setOnClickListener(this);
        signatureText = (TextView) this
                .findViewById(R.id.modify_user_signature_content);
        musicAgeText = (TextView) this
                .findViewById(R.id.modify_user_tv_musicage);
        sexText = (TextView) this.findViewById(R.id.modify_user_tv_sex);
        locationText = (TextView) this
                .findViewById(R.id.modify_user_tv_location);
        jobText = (TextView) this.findViewById(R.id.modify_user_tv_job);
        birthdayText = (TextView) this
                .findViewById(R.id.modify_user_tv_birthday);
        interestTagList = (KGTagListView) this
                .findViewById(R.id.modify_user_interest_tagList);
        interestContainer = (LinearLayout) findViewById(R.id.modify_user_interest_container);
        interestDefaultContainer = (LinearLayout) findViewById(R.id.modify_user_interest_container_default);
        userInfoLayout = (LinearLayout) findViewById(R.id.user_info_layout);
        avatarImageView = (KGCommonCircularImageView) findViewById(R.id.modify_user_avatar_image_view);
        nickNameText = (TextView) findViewById(R.id.modify_user_nick_name_text_view);

        avatarContainer = this.findViewById(R.id.modify_user_avatar_container);
        avatarContainer.setOnClickListener(this);
        nickNameContainer = this.findViewById(R.id.modify_user_nick_name_container);
        nickNameContainer.setOnClickListener(this);
        accountText = (TextView) this.findViewById(R.id.modify_user_tv_account);
        accountIdText = (TextView) this.findViewById(R.id.modify_user_tv_account_id);
        accountIdContainer = this.findViewById(R.id.modify_user_tv_account_id_container);
        accountIdContainer.setOnClickListener(this);
        accountContainer = this.findViewById(R.id.modify_user_tv_account_container);
        accountContainer.setOnClickListener(this);
        defaultUserInfoView = this.findViewById(R.id.kg_default_user_info);


        View line_nick = findViewById(R.id.user_nickname_line);
        View line_avatar = findViewById(R.id.user_avatar_line);
        // The FROM_KAN source hides the avatar and nickname rows together with their divider
        // lines; every other source shows all four.
        if (source == FROM_KAN) {
            avatarContainer.setVisibility(View.GONE);
            nickNameContainer.setVisibility(View.GONE);
            line_nick.setVisibility(View.GONE);
            line_avatar.setVisibility(View.GONE);
        } else {
            avatarContainer.setVisibility(View.VISIBLE);
            nickNameContainer.setVisibility(View.VISIBLE);
            line_nick.setVisibility(View.VISIBLE);
            line_avatar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * mUIHandler runs on the main looper and workHandler on the base class's work looper.
     * UserInfoEditor gets workHandler, so workHandler must be built before it.
     */
    private void initHandlers() {
        mUIHandler = new UiHandler(this.getMainLooper(), this);
        workHandler = new ModifyInfoHandler(getWorkLooper(), this);
        presenter = new UserInfoEditor(this, workHandler);
    }

    /**
     * Fills the views from mUserInfo after UiHandler has replaced it. Empty strings leave the
     * layout's existing text, and avatar and nickname come from loadAvatarBySource.
     */
    public void initViewData() {
        accountText.setText(mUserInfo.getAccount());
        // The ID row shows the login user ID, not a field of mUserInfo.
        accountIdText.setText(String.valueOf(UserVipHelper.getLoginUserId()));
        setSexText(mUserInfo.getSex());
        if (!TextUtils.isEmpty(mUserInfo.getSignature())) {
            signatureText.setText(mUserInfo.getSignature());
        }
        if (!TextUtils.isEmpty(mUserInfo.getLocation())) {
            locationText.setText(mUserInfo.getLocation());
        }
        if (!TextUtils.isEmpty(mUserInfo.getRegTime())) {
            // Music age is derived from the server time and the registration time.
            musicAgeText.setText(UserBirthdayUtils.getTimeAgo(mUserInfo.getServerTime(), mUserInfo.getRegTime()));
        }
        if (!TextUtils.isEmpty(mUserInfo.getBirthday())) {
            birthdayText.setText(mUserInfo.getBirthday());
        }
        interests = TagParser
                .parseTags(mUserInfo.getTags());
        // The height callback is set before the tags are redrawn, so the height change from the
        // new tags reaches UiHandler as message 2020.
        setTagCallback();
        refreshInterestTags();
        if (!TextUtils.isEmpty(mUserInfo.getJob())) {
            jobText.setText(mUserInfo.getJob());//职业
        }
        //头像
        loadAvatarBySource();
        updateProgress();
        updateDefaultInfoVisibility();

    }

    /**
     * Listens for the local broadcasts registered in registerReceivers; onDestroy unregisters it
     * and sets it to null.
     */
    private BroadcastReceiver userInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.zaltatro.viper.action.ACTION_USERINFO_MODIFY_SUCCESS"
                    .equals(intent.getAction())) {
                // Password change: saves the user info with an empty second argument, logs out,
                // opens login, then finishes. logout() already sends the logout broadcast and
                // calls stopPush, so on this path both happen twice.
                if (intent.getBooleanExtra("is_modify_password", false)) {
                    LoginHelper.getInstance().saveUserInfo(
                            UserVipHelper.getUserName(), "",
                            UserVipHelper.getLoginUserId(), null);
                    logout();
                    KGSystemUtil.startLoginFragment(ModifyUserInfoActivity.this, false, false);
                    BroadcastUtils.send(new Intent("com.zaltatro.viper.user_logout"));
                    MessageUtil.stopPush();
                    finish();
                } else {
                    // Any other profile change posts message 3004 to the work handler after 100
                    // ms.
                    scheduleRefresh();
                }
            } else if (ACTION_REFRESH_REQUEST.equals(intent.getAction())) {
                // Removing first keeps at most one 3004 message queued.
                workHandler.removeMessages(3004);
                workHandler.sendEmptyMessage(3004);
            } else if ("com.zaltatro.viper.user_logout".equals(intent
                    .getAction())) {
                // The activity closes on any logout broadcast, including the one it sends itself.
                finish();
            }
        }
    };

    //是否来自听的入口
    private boolean isFromOthersOrNavigation() {
        // True for sources 0 and 1, the two FROM_TING values.
        return source == FROM_TING_NAVIGATION || source == FROM_TING_OTHERS;
    }

    /**
     * The progress row shows only for FROM_TING sources when mUserInfo allows it; for example, a
     * complete progress of 60 sets the bar to 60 and the text to "60%".
     */
    private void updateProgress() {
        if (isFromOthersOrNavigation() && mUserInfo.isCompleteProgressVisible()) {//先设定进度
            progressBar.setProgress(mUserInfo.getCompleteProgress());
            progressDescriptionText.setText(String.valueOf(mUserInfo.getCompleteProgress())
                    .concat("%"));
            progressContainer.setVisibility(View.VISIBLE);
            progressLine.setVisibility(View.VISIBLE);
        } else {
            progressContainer.setVisibility(View.GONE);
            progressLine.setVisibility(View.GONE);
        }
    }


    /**
     * 创建进度条背景
     */
    private Drawable createProgressBackground() {
        // Builds a two-layer drawable whose IDs are the ones ProgressBar looks up: layer 0 is the
        // headline color clipped horizontally from the left, and layer 1 is the primary text color
        // passed to withAlpha with 0.14. Both shapes have 15-pixel corners.
        GradientDrawable progressDrawable = new GradientDrawable();
        progressDrawable.setColor(SkinEngine.getInstance().getColorByType(SkinColorType.HEADLINE_TEXT));
        progressDrawable.setCornerRadius(15.0f);
        ClipDrawable clipDrawable = new ClipDrawable(progressDrawable,
                Gravity.LEFT, ClipDrawable.HORIZONTAL);
        GradientDrawable backgroundDrawable = new GradientDrawable();
        backgroundDrawable.setColor(ColorUtils.withAlpha(SkinEngine.getInstance().getColorByType(SkinColorType.PRIMARY_TEXT), 0.14f));
        backgroundDrawable.setCornerRadius(15.0f);
        LayerDrawable d = new LayerDrawable(new Drawable[]{clipDrawable, backgroundDrawable});
        d.setId(0, android.R.id.progress);
        d.setId(1, android.R.id.background);
        return d;
    }

    /**
     * ProgressBar sets this ClipDrawable's level from the progress, so the visible width grows
     * from the left; for example, progress 60 of a max of 100 shows the left 60% of the bar.
     */
    private Drawable createProgressDrawable() {
        GradientDrawable progressDrawable = new GradientDrawable();
        progressDrawable.setColor(SkinEngine.getInstance().getColorByType(SkinColorType.HEADLINE_TEXT));
        progressDrawable.setCornerRadius(15.0f);
        ClipDrawable clipDrawable = new ClipDrawable(progressDrawable,
                Gravity.LEFT, ClipDrawable.HORIZONTAL);
        return clipDrawable;
    }

    /**
     * 设置性别文本显示（1 男，0 女，其他保密）
     */
    private void setSexText(int gender) {
        // Value 2 has its own branch but gives the same text as the default, so unknown values
        // such as -1 also show "保密".
        String string = "保密";
        if (gender == 2) {
            string = "保密";
        } else if (gender == 1) {
            string = "男";
        } else if (gender == 0) {
            string = "女";
        }
        sexText.setText(string);
    }

    /**
     * Rebuilds the tag view from interests: clear, add each tag in order, then notify. A non-empty
     * list shows the tag container; an empty list shows the default container instead.
     */
    private void refreshInterestTags() {
        interestTagList.clearTags();
        for (int i = 0; i < interests.size(); i++) {
            interestTagList.addTag(interests.get(i));
        }
        interestTagList.notifyTagsChanged();
        if (interests.size() > 0) {
            interestDefaultContainer.setVisibility(View.GONE);
            interestContainer.setVisibility(View.VISIBLE);
        } else {
            interestDefaultContainer.setVisibility(View.VISIBLE);
            interestContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Forwards each height change of the tag list to UiHandler as message 2020 with the height in
     * arg1, so the layout change runs later on the main looper.
     */
    private void setTagCallback() {
        interestTagList.setCallBack(new KGTagListView.HeightCallback() {
            @Override
            public void onHeightChanged(int h) {
                Message msg = mUIHandler.obtainMessage();
                msg.what = 2020;
                msg.arg1 = h;
                mUIHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Without a network, every row is blocked with a failure toast before the switch is reached.
     */
    @Override
    public void onClick(View v) {
        if (!DisplayUtils.isNetworkAvailable(this)) {
            showFailToastRes(R.string.kg_no_network);
            return;
        }
        switch (v.getId()) {
            case R.id.modify_user_birthday_container:
                // 日记:修改生日
                BackgroundServiceUtil.trackTask(new EasyTraceTask(getApplicationContext(), EasyTraceIds.CLICK_MODIFY_BIRTHDAY));
                presenter.showNickNameDialog(mUserInfo);
                break;
            // No break here: both interest rows, the filled one and the default, open the same tag
            // editor.
            case R.id.modify_user_interest_container:
                // 日记:修改兴趣
            case R.id.modify_user_interest_container_default:
                DisplayUtils.preventDoubleClick(v, 500);
                BackgroundServiceUtil.trackTask(new EasyTraceTask(getApplicationContext(), EasyTraceIds.CLICK_MODIFY_INTEREST));
                presenter.openInterestTagsEdit(mUserInfo, source);
                break;
            case R.id.modify_user_signature_container:
                DisplayUtils.preventDoubleClick(v, 500);
                // 日记:修改个性签名
                BackgroundServiceUtil.trackTask(new EasyTraceTask(getApplicationContext(), EasyTraceIds.CLICK_MODIFY_SIGNATURE));
                presenter.openSignatureEdit(mUserInfo, 0, source);
                break;
            case R.id.modify_user_tv_location_container:
                DisplayUtils.preventDoubleClick(v, 500);
                // 日记:修改地点
                BackgroundServiceUtil.trackTask(new EasyTraceTask(getApplicationContext(), EasyTraceIds.CLICK_MODIFY_LOCATION));
                presenter.showTagsDialog(mUserInfo);
                break;
            case R.id.modify_user_tv_sex_container:// 日记:修改性别
                BackgroundServiceUtil.trackTask(new EasyTraceTask(getApplicationContext(), EasyTraceIds.CLICK_MODIFY_SEX));
                presenter.showGenderDialog(mUserInfo);
                break;
            // Copies the shown text, not a field of mUserInfo, so it copies whatever the row
            // currently displays.
            case R.id.modify_user_tv_account_container: //复制账号到剪切板
                copyToClipboard(accountText.getText().toString(), "账号");
                break;
            case R.id.modify_user_tv_account_id_container: //复制酷狗ID到剪切板
                copyToClipboard(accountIdText.getText().toString(), "酷狗ID");
                break;
            // Picks the trace ID by source, then needs network and a logged-in user before showing
            // the chooser.
            case R.id.modify_user_avatar_container:
                if (source == FROM_CHANG) {
                    BackgroundServiceUtil.trackTask(new EasyTraceTask(
                            getApplicationContext(), EasyTraceIds.CLICK_MODIFY_AVATAR_CHANG));
                } else if (source == FROM_KAN) {
                    BackgroundServiceUtil.trackTask(new EasyTraceTask(
                            getApplicationContext(), EasyTraceIds.CLICK_MODIFY_AVATAR_KAN));
                } else {
                    // 点击修改头像
                    BackgroundServiceUtil.trackTask(new EasyTraceTask(
                            getApplicationContext(), EasyTraceIds.CLICK_MODIFY_AVATAR));
                }
                if (!DisplayUtils.isNetworkAvailable(getActivity())) {
                    ToastUtils.showToastRes(getActivity(), R.string.no_network);
                    return;
                }
                if (!UserVipHelper.hasLoginUser()) {
                    DisplayUtils.showLoginDialog(getActivity());
                    return;
                }
                showAvatarChooser();
                break;
            // clickType tells the edit screen the source: 8 for FROM_CHANG, 7 for FROM_KAN, 6
            // otherwise. The current nickname text, sex and source go along, and the result
            // returns under NICKNAME_REQUESTCODE.
            case R.id.modify_user_nick_name_container:
                int clickType;
                if (source == FROM_CHANG) {
                    BackgroundServiceUtil.trackTask(new EasyTraceTask(
                            getApplicationContext(), EasyTraceIds.CLICK_MODIFY_NICKNAME_CHANG));
                    clickType = 8;
                } else if (source == FROM_KAN) {
                    BackgroundServiceUtil.trackTask(new EasyTraceTask(
                            getApplicationContext(), EasyTraceIds.CLICK_MODIFY_NICKNAME_KAN));
                    clickType = 7;
                } else {
                    // 点击修改昵称
                    BackgroundServiceUtil.trackTask(new EasyTraceTask(
                            getApplicationContext(), EasyTraceIds.CLICK_MODIFY_NICKNAME));
                    clickType = 6;
                }
                // 跳转昵称修改activity
                Intent intent = new Intent(getActivity(), UserSignatureEditActivity.class);
                // 设置点击类型
                intent.putExtra("clickType", clickType);
                intent.putExtra("data", nickNameText.getText().toString());
                intent.putExtra("sex", mUserInfo.getSex());
                intent.putExtra("fromType", source);
                this.startActivityForResult(intent, NICKNAME_REQUESTCODE);
                break;
            case R.id.modify_user_job_container:// 日记:修改职业
                BackgroundServiceUtil.trackTask(new EasyTraceTask(getApplicationContext(), EasyTraceIds.CLICK_MODIFY_JOB));
                presenter.openJobEdit(mUserInfo);
                break;
            default:
                break;
        }
    }

    /**
     * Index 0 takes a photo after the CAMERA permission is granted, and index 1 opens the album;
     * the dialog is dismissed after either. onActivityResult handles the album under code 11 and
     * the camera under code 12, and both lead to cropAvatar.
     */
    private void showAvatarChooser() {
        final OptionListDialog dialog = new OptionListDialog(context,
                new CharSequence[]{"拍照", "相册"},
                new CharSequence[]{"0", "1"}, -1);
        dialog.setTitleText("修改头像");
        dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
                switch (index) {
                    case 0: // 拍照
                        // The first Runnable runs when permission is granted and still checks for
                        // a camera; the second shows the same failure toast as a device with no
                        // camera.
                        PermissionHandler.requestPermission(view.getContext(), Manifest.permission.CAMERA,
                                R.string.kg_request_camera_notice, new Runnable() {
                                    @Override
                                    public void run() {
                                        if (DeviceUtils.hasCamera(context)) {
                                            try {
                                                // ActivityNotFoundException, raised when no activity
                                                // can handle the capture intent, is turned into a
                                                // toast.
                                                CameraUtils.takePhoto(ModifyUserInfoActivity.this);
                                            } catch (ActivityNotFoundException e) {
                                                if (DebugLog.isDebug) {
                                                    DebugLog.printStackTrace(e);
                                                }
                                                ToastUtils.showToast(KGApplication.getContext(),
                                                        false, "相机启动失败，稍后重试，或检测SD卡是否可用");
                                            }
                                        } else {
                                            ToastUtils.showToast(KGApplication.getContext(),
                                                    false, context.getString(R.string.kg_edit_information_select_camera_fail));
                                        }
                                    }
                                }, new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.showToast(KGApplication.getContext(),
                                                false, context.getString(R.string.kg_edit_information_select_camera_fail));
                                    }
                                });
                        break;
                    case 1: // 相册
                        CameraUtils.openAlbum(ModifyUserInfoActivity.this);
                        break;
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * Puts the content on the clipboard as a plain-text clip labelled "text", then toasts the hint
     * followed by a fixed suffix.
     */
    private void copyToClipboard(String content, String hint) {
        ClipboardManager myClipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData myClip = ClipData.newPlainText("text", content);
        ClipboardMonitor.setPrimaryClip(myClipboard, myClip);
        showToast(hint + "已复制到粘贴板");
    }

    /**
     * Opens CropImage with module 1 and an 800 by 800 output; the result comes back under request
     * code 13.
     */
    private void cropAvatar(Uri imageUri) {
        Intent i = CameraUtils.createIntent(this, CropImage.class);
        i.putExtra("moduleId", 1);
        i.putExtra("outputX", 800);
        i.putExtra("outputY", 800);
        i.setData(imageUri);
        startActivityForResult(i, 13);
    }


    /**
     * Also attaches this activity as the presenter's view, so the presenter can call back, for
     * example onAvatarUpdateSuccess.
     */
    @Override
    public void setAvatarPresenter(ProfileEditContract.ProfileEditPresenter newPresenter) {
        avatarPresenter = newPresenter;
        avatarPresenter.attachView(this);
    }

    /**
     * Stores the URL in the same source-specific field that loadAvatarFromNetworkAlt or
     * loadAvatarFromNetworkDefault reads, shows it with Glide unless it is empty, and schedules
     * message 3004. refreshSingerProfile acts only for FROM_KAN.
     */
    @Override
    public void onAvatarUpdateSuccess(String url) {//更新了什么设置什么
        if (source == FROM_KAN) { //看 fanxing
            userEntity.setSignatureText(url);
        } else if (source == FROM_CHANG) {//唱 ktv
            userEntity.setAvatar(url);
        } else {
            userEntity.setHeadImage(url);
        }
        if (!TextUtils.isEmpty(url)) {
            com.bumptech.glide.Glide.with(this).load(url).fitCenter().error(R.drawable.icon_user_image_default).into(avatarImageView);
        }
        scheduleRefresh();
        refreshSingerProfile();
    }

    /**
     * Same three-way source split as initPresenter: CHANG, KAN, and the default for everything
     * else.
     */
    private void loadAvatarBySource() {
        if (source == FROM_CHANG) { //唱 ktv
            loadAvatarFromNetworkDefault();
        } else if (source == FROM_KAN) {//从看来的
            loadAvatarFromNetworkAlt();
        } else {
            loadAvatarFromCache();
        }
    }

    /**
     * FROM_CHANG: the avatar is from getAvatar, and the nickname text is from getHomepageUrl.
     */
    private void loadAvatarFromNetworkDefault() {
        if (!TextUtils.isEmpty(userEntity.getAvatar())) {
            com.bumptech.glide.Glide.with(this).load(userEntity.getAvatar()).fitCenter().error(R.drawable.icon_user_image_default).into(avatarImageView);
        } else {
            avatarImageView.setImageResource(R.drawable.icon_user_image_default);
        }
        nickNameText.setText(userEntity.getHomepageUrl());
    }

    /**
     * FROM_KAN: the avatar is from getSignatureText, and the nickname text is from
     * getBackgroundUrl.
     */
    private void loadAvatarFromNetworkAlt() {
        if (!TextUtils.isEmpty(userEntity.getSignatureText())) {
            com.bumptech.glide.Glide.with(this).load(userEntity.getSignatureText()).fitCenter().error(
                    R.drawable.icon_user_image_default).into(avatarImageView);
        } else {
            avatarImageView.setImageResource(R.drawable.icon_user_image_default);
        }

        nickNameText.setText(userEntity.getBackgroundUrl());
    }

    /**
     * Default path: if the entity's head image is empty or equals the URL saved in prefs, the
     * local copy is decoded; otherwise Glide downloads the bitmap, shows it, and passes it to the
     * work handler as message 3015. Nothing happens while mUserInfo is null.
     */
    private void loadAvatarFromCache() {
        String current_url = CommonSettingPrefs.getInstance().getUserImageUrl();
        if (mUserInfo == null) {
            return;
        }
        String url = userEntity.getHeadImage();
        // The default image is set first, so something shows while Glide downloads.
        avatarImageView.setImageResource(R.drawable.icon_user_image_default);
        if (TextUtils.isEmpty(url) || current_url.equals(url)) {
            loadAvatarFromPath(current_url);
        } else {
            com.bumptech.glide.Glide.with(this)
                    .load(url)
                    .asBitmap()
                    .into(new com.bumptech.glide.request.target.SimpleTarget() {
                        @Override
                        public void onResourceReady(Object o, com.bumptech.glide.request.animation.GlideAnimation glideAnimation) {
                            onAvatarBitmapLoaded((Bitmap) o, glideAnimation);
                        }

                        public void onAvatarBitmapLoaded(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {
                            // A null or recycled bitmap is skipped, leaving the default image in
                            // place.
                            if (resource != null && !resource.isRecycled()) {
                                try {
                                    avatarImageView.setImageBitmap(resource);
                                    Message msg = Message.obtain();
                                    msg.obj = resource;
                                    msg.what = 3015;
                                    workHandler.sendMessage(msg);
                                } catch (java.lang.OutOfMemoryError e) {
                                    // 内存不足时保留默认头像
                                }
                            }
                        }
                    });
        }

        // This path takes the nickname from mUserInfo, unlike the other two paths, which read
        // userEntity.
        nickNameText.setText(mUserInfo.getNickName());

    }

    /**
     * Maps the URL to a local save path and decodes that file if it exists; a missing file or an
     * empty path shows the bundled default image.
     */
    private void loadAvatarFromPath(String fallback) {
        String headImgUrl = CommonSettingPrefs.getInstance()
                .buildImageSavePath(fallback);
        Bitmap bitmap;
        if (!TextUtils.isEmpty(headImgUrl)) {
            if (FileUtils.isFileExist(headImgUrl)) {
                bitmap = ImageUtil.decodeFile(headImgUrl);
                avatarImageView.setImageBitmap(bitmap);
            } else {
                bitmap = BitmapFactory.decodeResource(getResources(),
                        R.drawable.icon_user_image_default);
                avatarImageView.setImageBitmap(bitmap);
                if (DebugLog.isDebug) {
                    DebugLog.log("avatar-log", "头像路径！=null&&文件不存在，通知更新。");
                }
            }
        } else {
            bitmap = BitmapFactory.decodeResource(getResources(),
                    R.drawable.icon_user_image_default);
            avatarImageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Only RESULT_OK is handled; cancelled or other result codes fall through without any change.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case NICKNAME_REQUESTCODE: {
                        // The nickname goes into the source-specific field, e.g. FROM_CHANG writes
                        // setHomepageUrl, which loadAvatarFromNetworkDefault later reads.
                        String nickName = data.getStringExtra("nickName");
                        nickNameText.setText(nickName);
                        if (source == FROM_CHANG) { //从唱过来
                            userEntity.setHomepageUrl(nickName);
                        } else if (source == FROM_KAN) { //从看过来
                            userEntity.setBackgroundUrl(nickName);
                        } else {
                            userEntity.setName(nickName);
                        }
                        scheduleRefreshWithDelay();
                        refreshSingerProfile();
                    }
                    break;
                    case 11://相册
                        // A null intent from the picker skips cropping.
                        if (data != null) {
                            Uri uri = data.getData();
                            cropAvatar(uri);
                        }
                        break;
                    case 12: //相机
                        // Crops only when the photoTaken flag is set and the capture file exists,
                        // then clears the flag so a later result is not cropped twice.
                        if ((CameraUtils.photoTaken) && (FileUtils.isFileExist(CameraUtils.capturePath))) {
                            Uri fileUri = Uri.fromFile(new FileHelper2(CameraUtils.capturePath));
                            cropAvatar(fileUri);
                            CameraUtils.photoTaken = false;
                        }
                        break;
                    case 13: { // 裁剪图片后返回
                        String action = data.getAction();
                        Bitmap bitmap = null;

                        // The action "inline-data" means the extra "data" holds an encoded image
                        // string; any other action is parsed as the image URI.
                        if (!TextUtils.isEmpty(action) && "inline-data".equals(action)) {
                            // 裁剪之后直接返回图片数据
                            String file = data.getStringExtra("data");

                            if (!TextUtils.isEmpty(file)) {
                                bitmap = BitmapUtils2.toBitmap(file);
                            }

                        } else {
                            // 返回的是uri路径，直接从uri路径获取bitmap数据
                            Uri uri = Uri.parse(action);
                            try {
                                bitmap = MediaStore.Images.Media.getBitmap(
                                        this.getContentResolver(), uri);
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
                        // Network and login are checked after decoding; returning here drops the
                        // bitmap without uploading it.
                        if (!DisplayUtils.isNetworkAvailable(getActivity())) {
                            ToastUtils.showToastRes(getActivity(), R.string.no_network);
                            return;
                        }
                        if (!UserVipHelper.hasLoginUser()) {
                            DisplayUtils.showLoginDialog(getActivity());
                            return;
                        }

                        // A failed decode leaves bitmap null, and the upload is skipped without a
                        // message.
                        if (bitmap != null) {
                            avatarPresenter.uploadAvatar(bitmap);
                        }
                    }
                    break;
                    case 4002:// 个性签名
                        // Type 0 updates mUserInfo, the view and the refresh; type 1 and any other
                        // type change nothing.
                        String sign = (String) data.getCharSequenceExtra("data");

                        int type = data.getIntExtra("type", 0);
                        switch (type) {
                            case 0:
                                if (mUserInfo != null) {
                                    mUserInfo.setSignature(sign);
                                }
                                if (!TextUtils.isEmpty(sign)) {
                                    signatureText.setText(sign);
                                } else {
                                    // An empty signature shows the default text, but the empty
                                    // value is still stored in mUserInfo.
                                    signatureText.setText(R.string.kg_signature_default);
                                }
                                scheduleRefreshWithDelay();
                                break;
                            case 1:
                                break;
                        }

                        break;
                    case 4001:

                        // Only mUserInfo is updated here; the birthday view and refresh come from
                        // UiHandler message 2010.
                        String birthday = (String) data.getCharSequenceExtra("data");

                        if (this.mUserInfo != null) {
                            this.mUserInfo.setBirthdayText(birthday);
                        }

                        break;
                    case 4003:
                        // The picked job; a null intent sends an empty job to the presenter.
                        String mid = data != null ? data.getStringExtra("data") : "";
                        // The progress dialog opened here is closed by UiHandler on message 2021
                        // or 2022.
                        showProgressDialog();
                        presenter.sendSignature(mid);
                        break;
                    case 4004:// 兴趣
                        // Tags go through the same parse-and-redraw steps as initViewData.
                        String tags = (String) data.getCharSequenceExtra("data");
                        if (this.mUserInfo != null) {
                            this.mUserInfo.setTags(tags);
                        }
                        interests = TagParser.parseTags(tags);
                        refreshInterestTags();
                        scheduleRefreshWithDelay();
                        break;
                }
                break;
        }

    }

    /**
     * Both schedulers drop a pending 3004 message and post one after 100 ms; this one sends an
     * empty message, while scheduleRefreshWithDelay's message carries obj true.
     */
    private void scheduleRefresh() {
        workHandler.removeMessages(3004);
        workHandler.sendEmptyMessageDelayed(3004, 100);
    }

    private void scheduleRefreshWithDelay() {
        workHandler.removeMessages(3004);
        sendRefreshDelayed(100);
    }

    /**
     * Does not remove a pending 3004 message, so the 3000 ms call in UiHandler 2009 and 2010 adds
     * a second message after the 100 ms one.
     */
    private void sendRefreshDelayed(int delay) {
        Message msg = Message.obtain();
        msg.what = 3004;
        msg.obj = true;
        workHandler.sendMessageDelayed(msg, delay);
    }


    /**
     * Clears per-user settings and the cached avatar URL, sets the third-platform setting to 0,
     * clears download tasks, then broadcasts logout and stops push.
     */
    private void logout() {
        clearUserSettings();

        CookieSyncManager.createInstance(this);
        CommonSettingPrefs.getInstance().cacheUserImage("");

        // UserCenterHelper.reset also runs inside clearUserSettings, so it is called twice during
        // logout.
        UserCenterHelper.reset();

        CommonSettingPrefs.getInstance()
                .setUserThirdPlatform(0);
        DownloadManager.getInstance().clearTasks();
        BroadcastUtils.send(new Intent("com.zaltatro.viper.user_logout"));
        MessageUtil.stopPush();
    }

    /**
     * Resets the wallet balance to "0" and the VIP remaining count and music type to 0.
     */
    private void clearUserSettings() {
        CommonSettingPrefs.getInstance().setWalletUserLastBalanceNum("0");
        CommonSettingPrefs.getInstance().setMediaStoreLastVipRemainNum(0);
        CommonSettingPrefs.getInstance().setUserMusicType(0);
        UserCenterHelper.reset();
    }

    /**
     * EventBus delivers events to methods named onEventMainThread on the main thread.
     */
    public void onEventMainThread(BindEvent event) {
        if (event != null) {
            if (event.isSuccess()) {
                modified = true;
            }
        }
    }

    /**
     * Treats null, "" and "null" in any letter case as empty; for example, "NULL" gives true and "
     * " gives false.
     */
    public boolean isEmpty(String str) {
        if (TextUtils.isEmpty(str)) {
            return true;
        }
        if ("null".equalsIgnoreCase(str)) {
            return true;
        }
        return false;
    }

    /**
     * Removes pending UI messages, closes the presenter's dialogs, and unregisters from broadcasts
     * and EventBus. Setting the receiver to null keeps a second call from unregistering it again.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mUIHandler != null) {
            mUIHandler.removeCallbacksAndMessages(null);
        }
        if (presenter != null) {
            presenter.dismissDialogs();
        }
        if (userInfoReceiver != null) {
            BroadcastUtils.unregisterReceiver(userInfoReceiver);
            userInfoReceiver = null;
        }
        EventBus.getDefault().unregister(this);
    }


    /**
     * Shows a short toast with the success icon and the given text.
     */
    private void showSuccessToast(String msg) {
        showToastWithIcon(context.getResources().getDrawable(R.drawable.common_toast_succeed),
                msg, Toast.LENGTH_SHORT);
    }

    private void showSuccessToastRes(int msg) {
        showToastWithIcon(context.getResources().getDrawable(R.drawable.common_toast_succeed),
                context.getResources().getString(msg), Toast.LENGTH_SHORT);
    }

    /**
     * Shows a short toast with the failure icon and the text resource.
     */
    private void showFailToastRes(int msg) {
        showToastWithIcon(context.getResources().getDrawable(R.drawable.common_toast_fail),
                context.getResources().getString(msg), Toast.LENGTH_SHORT);
    }

    /**
     * Static, holding the activity through a WeakReference, so queued messages do not keep a
     * destroyed activity in memory; messages are dropped once it has been collected.
     */
    static class UiHandler extends Handler {
        WeakReference<ModifyUserInfoActivity> activityRef;

        public UiHandler(Looper mainLooper, ModifyUserInfoActivity activity) {
            super(mainLooper);
            activityRef = new WeakReference<ModifyUserInfoActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ModifyUserInfoActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case 2001: // 获取资料成功
                    UserPrivateInfoResultInfo userInfo = (UserPrivateInfoResultInfo) msg.obj;//拿到数据
                    // arg1 == 1 means only the completion progress changed; any other value
                    // replaces mUserInfo and redraws everything.
                    if (msg.arg1 == 1) {
                        activity.mUserInfo.setCompleteProgress(userInfo.getCompleteProgress());
                        activity.updateProgress();
                    } else {
                        activity.mUserInfo = userInfo;
                        activity.initViewData(); //更新UI
                    }
                    activity.userInfoScrollView.setVisibility(View.VISIBLE);
                    activity.loadingBar.setVisibility(View.GONE);
                    activity.refreshBar.setVisibility(View.GONE);
                    if (activity.mUserInfo != null) {
                        activity.mUserInfo.setFromNavigation(activity.source == FROM_TING_NAVIGATION ? true : false);
                    }
                    // When the entity has no name, the nickname and head image are copied from
                    // mUserInfo and the avatar is reloaded through the cache path, whatever the
                    // source.
                    if (activity.mUserInfo != null && activity.userEntity != null && TextUtils.isEmpty(activity.userEntity.getName())) {//如果没拿到数据，就把个人信息模块资料拿来用 此乃非常规操作
                        activity.userEntity.setName(activity.mUserInfo.getNickName());
                        activity.userEntity.setHeadImage(activity.mUserInfo.getHeadImageUrl());
                        activity.loadAvatarFromCache();
                    }
                    break;

                case 2002: // 获取资料失败
                    userInfo = (UserPrivateInfoResultInfo) msg.obj;
                    // Error code "20018" shows the login tips dialog and leaves the view states as
                    // they are; any other failure shows the refresh bar.
                    if (userInfo != null && "20018".equals(userInfo.getErrorCode())) {
                        KGSystemUtil.showLoginTipsDialog(activity);
                    } else {
                        activity.userInfoScrollView.setVisibility(View.GONE);
                        activity.loadingBar.setVisibility(View.GONE);
                        activity.refreshBar.setVisibility(View.VISIBLE);
                        activity.getTitleDelegate().setTitleBarVisible(true);
                        activity.getTitleDelegate().setMenuVisible(true);
                    }
                    break;
                // Replaces the file at avatarPath with the bitmap as a JPEG and shows the progress
                // dialog. Message 3005 is posted with at most one pending. The bitmap is recycled
                // after saving, so it must not be used afterwards.
                case 2004: // 裁剪后的头像保存并上传
                    Bitmap bitmap = (Bitmap) msg.obj;
                    FileUtils.deleteFile(CameraUtils.avatarPath);
                    ImageUtil.saveBitmap(bitmap,
                            CameraUtils.avatarPath, Bitmap.CompressFormat.JPEG);
                    activity.showProgressDialog();
                    activity.workHandler.removeMessages(3005);
                    activity.workHandler.sendEmptyMessage(3005);
                    bitmap.recycle();

                    break;
                case 2005: // 上传头像成功
                    if (DebugLog.isDebug) {
                        DebugLog.logInfo("musicfees", "MSG_UPLOAD_IMAGE_SUCCESS");
                    }
                    // The new URL is taken from the prefs value, not from the message.
                    if (activity.mUserInfo != null) {
                        String image = CommonSettingPrefs.getInstance()
                                .getUserImageUrl();
                        activity.mUserInfo.setHeadImageUrl(image);
                    }
                    activity.loadAvatarBySource(); //更新头像
                    activity.dismissProgressDialog();
                    activity.showSuccessToastRes(R.string.upload_image_success);
                    EventBus.getDefault().post(new UserAccountInfo(1));
                    break;
                case 2006: // 上传头像失败
                    activity.dismissProgressDialog();
                    break;
                // msg.obj must be a decimal string, e.g. "1" stores sex 1 and shows "男"; it is
                // parsed three times, for mUserInfo, the event and the text.
                case 2007: // 修改性别成功
                    if (activity.mUserInfo != null) {
                        activity.mUserInfo.setSex(Integer.valueOf((String) msg.obj));
                    }
                    EventBus.getDefault().post(new ModifyUserEvent(1)
                            .setType(Integer.valueOf((String) msg.obj)));
                    activity.setSexText(Integer.valueOf((String) msg.obj));
                    activity.scheduleRefreshWithDelay();
                    break;
                case 2009: // 修改地点成功
                    // data[0] is the location code and data[1] the name. A 100 ms refresh is
                    // followed, for FROM_TING sources, by a second one after 3000 ms.
                    String[] data = (String[]) msg.obj;
                    if (activity.mUserInfo != null) {
                        activity.mUserInfo.setLocationName(data[1]);
                        activity.mUserInfo.setLocationCode(data[0]);
                    }
                    EventBus.getDefault().post(new ModifyUserEvent(2)
                            .setName(data[1]));
                    activity.locationText.setText(data[1]);
                    activity.scheduleRefreshWithDelay();
                    if (activity.isFromOthersOrNavigation()) {
                        activity.sendRefreshDelayed(3000);
                    }
                    break;
                case 2010: // 修改生日成功
                    String birthday = (String) msg.obj;
                    if (activity.mUserInfo != null) {
                        activity.mUserInfo.setBirthday(birthday);
                    }
                    // The birthday travels in ModifyUserEvent(3) through setSignature.
                    EventBus.getDefault().post(new ModifyUserEvent(3)
                            .setSignature(birthday));

                    activity.birthdayText.setText(birthday);
                    activity.scheduleRefreshWithDelay();
                    if (activity.isFromOthersOrNavigation()) {
                        activity.sendRefreshDelayed(3000);
                    }
                    break;
                case 2020: // 兴趣标签容器高度变化
                    LinearLayout.LayoutParams params = ((LinearLayout.LayoutParams) activity.interestContainer
                            .getLayoutParams());
                    // arg1 holds the new tag-list height from setTagCallback; it becomes the
                    // container height, and both layouts are re-laid out and redrawn.
                    params.height = msg.arg1;
                    params.gravity = Gravity.CENTER_VERTICAL;
                    if (DebugLog.isDebug) {
                        DebugLog.e("userinfo", msg.arg1 + "");
                    }
                    activity.interestContainer.setLayoutParams(params);
                    activity.interestContainer.requestLayout();
                    activity.userInfoLayout.requestLayout();
                    activity.interestContainer.invalidate();
                    activity.userInfoLayout.invalidate();
                    break;
                case 2021: // 修改职业成功
                    // The dialog shown before presenter.sendSignature is closed before the result
                    // toast.
                    activity.dismissProgressDialog();
                    activity.showSuccessToast("修改职业成功");
                    // msg.obj holds the new job text, which is written to mUserInfo and to the job
                    // row.
                    String job = (String) msg.obj;
                    if (activity.mUserInfo != null) {
                        activity.mUserInfo.setJob(job);
                    }
                    activity.jobText.setText(job);
                    activity.scheduleRefreshWithDelay();
                    break;
                case 2022: // 修改职业失败
                    activity.dismissProgressDialog();
                    activity.showFailToast("修改职业失败");
                    break;
                default:
                    break;
            }

        }
    }


}
