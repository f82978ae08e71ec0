/*
 * Shows another user's profile page: a header with avatar, nickname, signature, grade and star
 * mark, four cards that open listen, live, sing and play pages, and a bottom bar that holds the
 * follow state and handles block and report. On first start, the profile fetch runs on the work
 * looper through BackgroundHandler message 8, and the star-status fetch runs in parallel on
 * TaskExecutor. The two meet under loadLock. On success loadGuestInfo always posts message 4, and
 * it adds the star data only if that data has already arrived; otherwise loadRelationInfo posts it
 * later as message 10. Plugin modules behind the live and play cards load on demand through
 * message 9 and report back as message 1 or 2. EventBus follow and blacklist events and local
 * login and logout broadcasts keep the page in step, and onDestroyView releases everything it
 * registered.
 */
package com.zaltatro.android.userCenter;

import com.zaltatro.framework.events.EventBusKeys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.common.comment.util.UserBadgeHelper;
import com.zaltatro.android.app.msgchat.ChatFragment;
import com.zaltatro.android.app.msgchat.picture.FullScreenActivity;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.TitleBarDelegate;
import com.zaltatro.android.common.widget.KGCircularImageViewWithLabel;
import com.zaltatro.android.msgcenter.MsgJumpUtils;
import com.zaltatro.android.netmusic.bills.SingerDetailFragment;
import com.zaltatro.android.userCenter.event.UserFollowEvent;
import com.zaltatro.android.userCenter.newest.NewestUserCenterMainFragment;
import com.zaltatro.android.useraccount.OtherUserInfoActivity;
import com.zaltatro.android.useraccount.UserVipManager;
import com.zaltatro.common.base.AbsFrameworkActivity;
import com.zaltatro.common.base.BitmapBlur;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.diagnostic.FmModuleLoader;
import com.zaltatro.common.diagnostic.PluginModule;
import com.zaltatro.common.diagnostic.StorageUtils;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.module.launcher.ModuleLauncher;
import com.zaltatro.common.msgcenter.commonui.MsgChatDependInfo;
import com.zaltatro.common.msgcenter.utils.UnreadIconUtil;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.entity.SkinPage;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.utils.ColorUtils;
import com.zaltatro.common.statistics.easytrace.task.ItemTask;
import com.zaltatro.common.userCenter.BlacklistEvent;
import com.zaltatro.common.userCenter.FollowChangedEvent;
import com.zaltatro.common.userCenter.FollowStateEvent;
import com.zaltatro.common.userCenter.GuestPageBottomBar;
import com.zaltatro.common.userCenter.PersonalInfo;
import com.zaltatro.common.userCenter.SourceLabelHelper;
import com.zaltatro.common.userCenter.protocol.StarStatusApi;
import com.zaltatro.common.userCenter.protocol.UserGradeProvider;
import com.zaltatro.common.userCenter.protocol.UserInfoProvider;
import com.zaltatro.common.useraccount.app.KgUserLoginAndRegActivity;
import com.zaltatro.common.userinfo.friendstore.FriendTable;
import com.zaltatro.common.utils.BitmapUtils2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ImageUtil;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.common.widget.ItalicTextView;
import com.zaltatro.common.widget.RoundCornerImageView;
import com.zaltatro.fanxing.delegate.FanxingModule;
import com.zaltatro.fanxing.delegate.IFanxingTargetWrapperManager;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.ktv.delegate.DialogDelegate;
import com.zaltatro.ktv.delegate.ErrorReporter;
import com.zaltatro.ktv.delegate.KtvModuleLoader;
import com.zaltatro.ktv.delegate.KtvTargetManager;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 首页-个人详细信息-访客页面-Fragment
 */
public class GuestUserinfoMainFragment extends DelegateFragment implements View.OnClickListener {
    /**
     * 主线程消息处理
     */
    private static class UiHandler extends Handler {
        /**
         * Held weakly so queued messages do not keep a destroyed fragment reachable; every case
         * reads the fragment through get() after the null check below.
         */
        private WeakReference<GuestUserinfoMainFragment> fragmentRef = null;

        public UiHandler(Looper looper, GuestUserinfoMainFragment fragment) {
            super(looper);
            this.fragmentRef = new WeakReference<GuestUserinfoMainFragment>(fragment);
        }

        /**
         * Runs on the main looper. Cases 4, 5 and 10 carry results from loadGuestInfo and
         * loadRelationInfo. Cases 1 and 2 carry module load results from loadModuleAsync, with the
         * module name in obj. Cases 12 and 13 follow queryGuestUserGrade for the logged-in user's
         * own grade.
         */
        @Override
        public void handleMessage(Message msg) {
            if (fragmentRef == null || fragmentRef.get() == null) {
                return;
            }
            switch (msg.what) {
                case 1:// 模块加载成功
                    // Success is applied only while the fragment is alive, since
                    // onModuleLoadResult may then reopen the module page; failure is applied
                    // regardless.
                    if (fragmentRef.get().isAlive()) {
                        fragmentRef.get().onModuleLoadResult((String) msg.obj, true);
                    }
                    break;
                case 2:// 模块加载失败
                    fragmentRef.get().onModuleLoadResult((String) msg.obj, false);
                    break;
                case 4://加载到用户信息
                    // arg1 is 0 when star status was not yet known, 1 for a star and 2 otherwise;
                    // arg2 is the star id, which bindUserInfo passes on as the singer id.
                    fragmentRef.get().bindUserInfo((PersonalInfo) msg.obj,msg.arg1,msg.arg2);
                    break;
                case 5://加载用户信息失败
                    fragmentRef.get().showLoadFailedView();
                    break;
                case 12:// 获取用户等级成功
                    // 取消对话框并打开h5页面
                    fragmentRef.get().dismissProgressDialog();
                    // Reached after message 11 fetched and stored the logged-in user's grade, so
                    // the progress dialog shown by the grade click is closed before the grade web
                    // page opens.
                    MsgJumpUtils.openWebUrl(fragmentRef.get().getContext(), "http://growth.example/webapp/growthSystem/android/" +
                                    "static/index.html",
                            R.string.kg_user_grade_title);
                    break;
                case 13:/// 获取用户等级失败
                    // 取消对话框并弹出toast
                    fragmentRef.get().dismissProgressDialog();
                    fragmentRef.get().showFailToast("数据加载失败,请稍后再试!");
                    break;
                case 10:// 获取明星信息成功
                    // obj is the Boolean star flag, arg1 the star id and arg2 the visitor grade or
                    // -1; loadRelationInfo sends it only after message 4 was posted.
                    fragmentRef.get().updateGradeAndSinger((Boolean) msg.obj, msg.arg1, msg.arg2);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Callbacks from the bottom bar's star-singer entry; like the handlers, it holds the fragment
     * weakly and does nothing once the fragment is gone or not alive.
     */
    private static class SingerClickHandler implements GuestPageBottomBar.SingerClickListener {
        private WeakReference<GuestUserinfoMainFragment> fragmentRef = null;

        public SingerClickHandler(GuestUserinfoMainFragment fragment) {
            this.fragmentRef = new WeakReference<GuestUserinfoMainFragment>(fragment);
        }

        @Override
        public void onSingerClick() {
            // 回调,用于切换到Singer的 详情页面
            if (fragmentRef == null || fragmentRef.get() == null) {
                return;
            }
            GuestUserinfoMainFragment fragment = fragmentRef.get();
            if (!fragment.isAlive()) {
                return;
            }
            // starSingerId is set above 0 only by updateGradeAndSinger for a star with a positive
            // id, so clicks on a non-star page are ignored.
            if (fragment.starSingerId > 0) {
                Bundle bundle = new Bundle();
                // The value originated from Message.arg1, an int, so narrowing it back loses
                // nothing.
                bundle.putInt("singer_id_search", (int) fragment.starSingerId);
                // This writes into this fragment's own arguments bundle, not into the bundle
                // passed to the singer page.
                fragment.getArguments().putString("key_custom_identifier", "歌手");
                fragment.startFragment(SingerDetailFragment.class, bundle);
            }
        }

        @Override
        public void onSingerFollowResult(int result) {
            if (fragmentRef == null || fragmentRef.get() == null) {
                return;
            }
            GuestUserinfoMainFragment fragment = fragmentRef.get();
            if (!fragment.isAlive()) {
                return;
            }
            // Passes the follow result to UserInfoUtils with both the singer id and the guest id,
            // again only for a star page.
            if (fragment.starSingerId > 0) {
                UserInfoUtils.notifyUserRelationChanged(result, fragment.starSingerId, fragment.guestUserId);
            }
        }
    }

    /**
     * Bound to the looper from getWorkLooper(); it runs the blocking work for messages 7, 8, 9 and
     * 11 and reports results back through UiHandler on the main looper.
     */
    private static class BackgroundHandler extends Handler {
        private WeakReference<GuestUserinfoMainFragment> fragmentRef = null;

        public BackgroundHandler(Looper looper, GuestUserinfoMainFragment fragment) {
            super(looper);
            this.fragmentRef = new WeakReference<GuestUserinfoMainFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (fragmentRef == null || fragmentRef.get() == null) {
                return;
            }
            switch (msg.what) {
                case 7:// 预加载会员信息
                    // Uses the application context, so the refresh needs nothing from the fragment
                    // beyond the null check above.
                    UserVipManager.refreshUserInfo(KGApplication.getContext());
                    break;
                case 8:// 加载访客用户信息
                    // Holds this looper until the profile fetch and its hand-off with
                    // loadRelationInfo have finished.
                    fragmentRef.get().loadGuestInfo();
                    if (DebugLog.isDebug) {
                        DebugLog.debug("vz-test", "BackGroundHandler end");
                    }
                    break;
                case 9:// 异步加载模块
                    // obj is the module name posted by openFanxingModule or openGameModule.
                    fragmentRef.get().loadModuleAsync((String) msg.obj);
                    break;
                case 11:// 获取访客用户等级
                    // Queries the logged-in user's grade, not the guest's; because the id matches
                    // the current user, queryGuestUserGrade then posts 12 or 13.
                    fragmentRef.get().queryGuestUserGrade(UserVipHelper.getUserId());
                    break;
                default:
                    break;
            }
        }
    }

    // 访客用户id
    private long guestUserId;
    // 访客用户信息
    private PersonalInfo personalInfo;
    /**
     * Created in initViews and used by menu actions, events and binding; onDestroyView treats a
     * null value as a sign that setup stopped at the invalid-id check.
     */
    private GuestPageBottomBar bottomBar;
    // 该用户的明星歌手id
    private long starSingerId;
    private KGCircularImageViewWithLabel avatarView;

    private TextView usernameView;
    private ItalicTextView gradeView;

    private TextView accountView;
    private View loadingRefreshBg;
    private View loadingBar;
    private Button refreshButton;
    // 加载失败,请重试
    private LinearLayout refreshBar;
    private TextView detailInfoView;
    // 听卡片区域
    private View tingCardLayout;
    private View fxCardLayout;
    private View changCardLayout;
    private View wanCardLayout;
    // 听卡片文字
    private TextView tNicknameView;
    /**
     * These are filled in fillUserInfoViews. The t and w cards use getNickName and getPic, the k
     * card uses getFxNickName and getFxPic, and the c card uses getKtvNickName and getKtvPic.
     */
    private TextView kNicknameView;
    private TextView cNicknameView;
    private TextView wNicknameView;

    // 听卡片图片
    private RoundCornerImageView tAvatarView;
    private RoundCornerImageView kAvatarView;
    private RoundCornerImageView cAvatarView;
    private RoundCornerImageView wAvatarView;

    // 查看id 来源
    private int source;
    // 查看id 来源
    private int fromSource;
    // 来自
    private TextView fromSourceView;
    /**
     * 20dp in pixels, set in initViews; the blur pipeline needs it before its io step trims the
     * skin bitmap.
     */
    private int blurCutSize;
    // 模块状态
    private int fanxingState = 0, ktvState = 0, gameState = 0;
    /**
     * Both handlers are created in onActivityCreated only after a valid guest id is read, so they
     * stay null when the page finishes early.
     */
    private BackgroundHandler backgroundHandler;
    private UiHandler uiHandler;
    private boolean isFromChat = false;
    /**
     * Chat context handed to the bottom bar; read only when source is 5 and the chat_depend_info
     * argument is present.
     */
    private MsgChatDependInfo dependInfo;
    /**
     * Written by loadGuestInfo on the work looper; loadRelationInfo reads it under loadLock to
     * decide whether message 10 may be sent.
     */
    private PersonalInfo fetchedUserInfo;
    /**
     * Result of the star-status fetch, written on the TaskExecutor thread and read by
     * loadGuestInfo under loadLock.
     */
    private StarStatusApi.StarStatusResult starStatus;
    /**
     * Kept so that a rebuilt blur pipeline, such as after a skin change, and onDestroyView can
     * cancel the running one.
     */
    private Subscription blurSubscription;
    private ImageView blurBackgroundView;
    /**
     * Each loader sets its own flag under loadLock and checks the other's, so when the star fetch
     * succeeds its data reaches the UI from whichever loader finishes last.
     */
    private boolean userInfoLoaded = false;
    private boolean relationLoaded = false;
    /**
     * Visitor grade stored by loadGuestInfo; -1 means unknown, which updateGradeAndSinger treats
     * as nothing to show.
     */
    private int grade = -1;
    /**
     * Guards the check-and-set of userInfoLoaded and relationLoaded between the work looper and
     * the TaskExecutor thread.
     */
    private final Object loadLock = new Object();

    /**
     * Registered locally in onActivityCreated and unregistered in onDestroyView.
     */
    private final BroadcastReceiver logoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Logout closes the page through finish(true); a login closes it only in the branch
            // below.
            if ("com.zaltatro.viper.user_logout".equals(action)) {
                finish(true);
            } else if ("com.zaltatro.viper.user_login_success".equals(action)) {
                // 登陆成功时，如果之前是自己的信息页面，则退出当前页面
                if (UserVipHelper.getUserId() == guestUserId) {
                    finish();
                }
            }
        }
    };

    private TitleBarDelegate.MenuListener menuListener = new TitleBarDelegate.MenuListener() {
        @Override
        public void onMenuPrepared(Menu menu) {
            // Item ids 0 and 1 are the ones matched in onMenuItemSelected.
            menu.add(0, 0, 0, R.string.kg_user_info_header_pop_menu_black_list)
                    .setIcon(R.drawable.kg_user_info_header_pop_menu_black_list_icon);
            menu.add(0, 1, 0, R.string.kg_user_info_header_pop_menu_report)
                    .setIcon(R.drawable.kg_user_info_header_pop_menu_report_icon);
        }

        @Override
        public void onMenuItemSelected(MenuItem item) {
            switch (item.getItemId()) {
                case 0:// 黑名单
                    // Both actions are delegated to the bottom bar, which was created with this
                    // guest's id.
                    bottomBar.blockUser();
                    break;
                case 1:// 举报
                    bottomBar.reportUser();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onMenuOpen(View v) {
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.kg_user_info_guest_main_fragment, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Order matters here. The guest id, source, from_source and chat info must be read before
        // initViews, which builds the bottom bar and the source label from them.
        // loadBlurredMenuBackground runs last because it needs the blurCutSize that initViews
        // sets.
        super.onActivityCreated(savedInstanceState);
        setInvokeFragmentFirstStartBySelf();
        // The -1 default makes a missing id fail the check below.
        guestUserId = getArguments().getLong("guest_user_id", -1);
        source = getArguments().getInt("source", 0);
        fromSource = getArguments().getInt("from_source", 0);
        isFromChat = getArguments().getBoolean(ChatFragment.KEY_IS_FROM_CHAT, false);
        // An invalid id finishes the page before handlers, views or receivers exist;
        // onFragmentFirstStart and onDestroyView both check for that case.
        if (guestUserId <= 0) {
            finish(true);
            return;
        }
        if (source == 5 && getArguments().containsKey(
                "chat_depend_info")) {
            dependInfo = (MsgChatDependInfo) getArguments()
                    .getSerializable("chat_depend_info");
        }
        backgroundHandler = new BackgroundHandler(getWorkLooper(), this);
        uiHandler = new UiHandler(Looper.getMainLooper(), this);
        initTitleDelegates();
        initViews();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zaltatro.viper.user_logout");
        intentFilter.addAction("com.zaltatro.viper.user_login_success");
        BroadcastUtils.registerLocal(logoutReceiver, intentFilter);

        DisplayUtils.hideSoftInput(getActivity());
        // Offline mode only triggers a dialog here; the loads still start on first start.
        if (!BackgroundServiceUtil.isOnlineMode()) {
            DisplayUtils.showOfflineDialog(getActivity());
        }
        EventBusKeys.register(getContext().getClassLoader(), GuestUserinfoMainFragment.class.getName(), this);
        loadBlurredMenuBackground();
    }

    /**
     * Builds the blurred header background from the current skin's menu page bitmap in two passes.
     * A cropped sharp copy is shown first, then the output of BitmapBlur replaces it. Cropping and
     * blurring run on the io scheduler and each view update runs on the main thread. A missing
     * skin bitmap or an empty crop ends the chain without a change.
     */
    private void loadBlurredMenuBackground() {
        // Cancels any earlier pipeline so a result from an older skin cannot overwrite this one.
        cancelBackgroundLoad();
        // Observable.just reads the skin bitmap right here on the calling thread, when the chain
        // is built, not when it is subscribed.
        blurSubscription = Observable.just(SkinEngine.getInstance().getPageBitmap(SkinPage.MENU))
                .filter(new Func1<Bitmap, Boolean>() {
                    @Override
                    public Boolean call(Bitmap bitmap) {
                        return bitmap != null;
                    }
                }).observeOn(Schedulers.io())
                .map(new Func1<Bitmap, Bitmap>() {
                    @Override
                    public Bitmap call(Bitmap sourceBitmap) {
                        // Both trims use blurCutSize, so it must already be set by initViews.
                        Bitmap cutBitmap = BitmapUtils2.cutBitmap(sourceBitmap,
                                blurCutSize);
                        return ImageUtil.cropBitmap(cutBitmap, blurCutSize);
                    }
                }).filter(new Func1<Bitmap, Boolean>() {
                    @Override
                    public Boolean call(Bitmap bitmap) {
                        return bitmap != null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<Bitmap, Bitmap>() {
                    @Override
                    public Bitmap call(Bitmap bitmap) {
                        // Shows the unblurred crop at once, so the header has a background while
                        // the blur step runs.
                        setBlurredBackground(bitmap);
                        return bitmap;
                    }
                }).observeOn(Schedulers.io()).map(new Func1<Bitmap, Bitmap>() {
                    @Override
                    public Bitmap call(Bitmap bitmap) {
                        return BitmapBlur.blur(getContext(), bitmap, 100);
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber<Bitmap>() {
                    @Override
                    public void onCompleted() {

                    }

                    // Errors are dropped; the view keeps whatever background it last had.
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Bitmap bitmap) {
                        setBlurredBackground(bitmap);
                    }
                });
    }

    private void cancelBackgroundLoad() {
        if (blurSubscription != null && !blurSubscription.isUnsubscribed()) {
            blurSubscription.unsubscribe();
        }
    }

    /**
     * Starts the two parallel loads; the null check covers a page that finished early in
     * onActivityCreated.
     */
    @Override
    public void onFragmentFirstStart() {
        super.onFragmentFirstStart();
        if (backgroundHandler == null) {
            return;
        }
        // Removing any queued message 8 first keeps at most one pending profile load on the work
        // looper.
        backgroundHandler.removeMessages(8);
        backgroundHandler.sendEmptyMessage(8);
        loadRelationInfo();
    }

    /**
     * A block of this guest clears the follow state locally; the event is ignored until
     * personalInfo has loaded with status 1.
     */
    public void onEventMainThread(final BlacklistEvent event) {
        if (event == null || event.getUserId() != guestUserId) {
            return;
        }
        if (personalInfo != null && personalInfo.getStatus() == 1) {
            //更新用户FriendInfo(isBlack)状态
            personalInfo.setFollowStatus(0);
            bottomBar.setFollowStatus(0);
        }
    }

    /**
     * Applies any follow status posted for this guest, including the one onEvent below posts, once
     * personalInfo is bound.
     */
    public void onEventMainThread(final FollowStateEvent event) {
        DebugLog.debug("jdoe_singer", "main: onEventMainThread mGuestUserid = " + guestUserId + ", getUserId() = " + event.getUserId());
        if (event == null || event.getUserId() != guestUserId) {
            return;
        }
        if (personalInfo != null) {
            personalInfo.setFollowStatus(event.getFollowStatus());
            bottomBar.setFollowStatus(event.getFollowStatus());
        }
    }

    /**
     * Handles follow changes on the star-singer account tied to this guest. EventBus runs onEvent
     * on the posting thread, so view updates go through runOnUITread. A handled event carries the
     * final status to apply. An unhandled event is turned into a status for the guest by
     * UserInfoUtils.applyFollowChange, broadcast as FollowStateEvent and FollowChangedEvent, and
     * then marked handled with that status.
     */
    public void onEvent(UserFollowEvent event) {
        if (event == null) {
            return;
        }
        // 判断明星参数
        if (event.getUserId() == starSingerId) {
            // starSingerId is 0 for non-stars, so an event whose user id is also 0 stops here.
            if (starSingerId <= 0) {
                return;
            }
            if (personalInfo == null) {
                return;
            }
            if (event.isHandled()) {
                final UserFollowEvent tempEvent = event;
                runOnUITread(new Runnable() {
                    @Override
                    public void run() {
                        // 更新状态
                        personalInfo.setFollowStatus(tempEvent.getFollowStatus());
                        bottomBar.setFollowStatus(tempEvent.getFollowStatus());
                    }
                });

                if (DebugLog.isDebug) {
                    DebugLog.debug("jdoe_singer", "main: onEvent followFocus = " + event.getFollowStatus());
                }

            } else {
                // Computes the guest's new follow status from the status the bottom bar currently
                // shows.
                int reverseFollowStatus = UserInfoUtils.applyFollowChange(event, bottomBar.getFollowStatus(), guestUserId);
                // 重设状态
                EventBus.getDefault().post(new FollowStateEvent(guestUserId, 1, reverseFollowStatus));
                // The FollowStateEvent just posted comes back to onEventMainThread above and
                // updates the bar on the main thread; FollowChangedEvent carries the same status.
                EventBus.getDefault().post(new FollowChangedEvent(0, guestUserId, reverseFollowStatus));
                // Marking the event handled with the new status means any later pass of this same
                // object through this method takes the first branch and only applies the status.
                event.setHandled(true).setFollowStatus(reverseFollowStatus);
            }

            if (DebugLog.isDebug) {
                DebugLog.debug("jdoe_singer", "main: onEvent = " + event.toString());
            }
        }
    }

    /**
     * Teardown mirrors onActivityCreated; a null bottomBar means setup stopped at the invalid-id
     * check, so nothing was registered.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (bottomBar == null) {
            return;
        }
        BroadcastUtils.unregisterReceiver(logoutReceiver);
        cancelBackgroundLoad();
        dismissProgressDialog();
        bottomBar.release();
        // Clearing both queues drops pending loads and results that have not started yet.
        uiHandler.removeCallbacksAndMessages(null);
        backgroundHandler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
    }

    /**
     * 初始化TitleBarDelegate和PlayingBarDelegate
     */
    private void initTitleDelegates() {
        // The play-mode and title delegates are enabled before any getTitleDelegate call; the
        // translucent background and bar style are applied after initDelegates.
        enablePlayModeDelegate();
        enableTitleDelegate(null);
        getTitleDelegate().setSearchVisible(false);
        getTitleDelegate().setSlideBackEnabled(false);
        getTitleDelegate().setMenuVisible(true);
        getTitleDelegate().setMenuListener(menuListener);

        initDelegates();
        getTitleDelegate().setTitleBackgroundResource(R.drawable.common_title_bar_translucent_bg);
        getTitleDelegate().setTitleBarStyle(1);
    }

    /**
     * A skin change resets the title background and rebuilds the blurred header from the new
     * skin's menu bitmap.
     */
    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        getTitleDelegate().setTitleBackgroundResource(R.drawable.common_title_bar_translucent_bg);
        loadBlurredMenuBackground();
    }

    private void initViews() {
        blurBackgroundView = (ImageView) findViewById(R.id.userinfo_icon_blur);
        // 20dp converted to pixels for the blur pipeline's trim.
        blurCutSize = DisplayUtils.dip2px(getContext(), 20.0f);
        loadingBar = findViewById(R.id.loading_bar);
        loadingBar.setVisibility(View.VISIBLE);
        loadingRefreshBg = $(R.id.loading_refresh_bg);
        refreshBar = (LinearLayout) findViewById(R.id.refresh_bar);
        refreshButton = (Button) findViewById(R.id.btn_refresh);

        // Retry after a failed load. It needs network and online mode, then hides the retry bar
        // and restarts the same two loads as onFragmentFirstStart.
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!DisplayUtils.isNetworkAvailable(getApplicationContext())) {
                    showToast(R.string.no_network);
                    return;
                }
                if (!BackgroundServiceUtil.isOnlineMode()) {
                    DisplayUtils.showOfflineDialog(getActivity());
                    return;
                }
                refreshBar.setVisibility(View.GONE);
                loadingBar.setVisibility(View.VISIBLE);
                loadingRefreshBg.setVisibility(View.VISIBLE);
                backgroundHandler.removeMessages(8);
                backgroundHandler.sendEmptyMessage(8);
                loadRelationInfo();
            }
        });
        avatarView = (KGCircularImageViewWithLabel) findViewById(R.id.user_avatar);
        gradeView = (ItalicTextView) findViewById(R.id.userOtherGrade_tv);
        gradeView.setOnClickListener(this);
        usernameView = (TextView) findViewById(R.id.username_text);
        accountView = (TextView) findViewById(R.id.account_text);
        detailInfoView = (TextView) findViewById(R.id.detail_info);
        detailInfoView.setOnClickListener(this);
        // Clicks anywhere on the detail container open the detail activity, just like the
        // detail_info text; the bottom bar is added to this same container at the end.
        ViewGroup container = $(R.id.user_info_detail_container);
        container.setOnClickListener(this);
        // 初始化卡片相关
        tingCardLayout = findViewById(R.id.kg_userinfo_ting_card_layout);
        fxCardLayout = findViewById(R.id.kg_userinfo_fx_card_layout);
        changCardLayout = findViewById(R.id.kg_userinfo_chang_card_layout);
        wanCardLayout = findViewById(R.id.kg_userinfo_wan_card_layout);
        tNicknameView = (TextView) findViewById(R.id.t_nickname);
        kNicknameView = (TextView) findViewById(R.id.k_nickname);
        cNicknameView = (TextView) findViewById(R.id.c_nickname);
        wNicknameView = (TextView) findViewById(R.id.w_nickname);
        tAvatarView = (RoundCornerImageView) findViewById(R.id.t_avatar);
        kAvatarView = (RoundCornerImageView) findViewById(R.id.k_avatar);
        cAvatarView = (RoundCornerImageView) findViewById(R.id.c_avatar);
        wAvatarView = (RoundCornerImageView) findViewById(R.id.w_avatar);
        fromSourceView = ((TextView) findViewById(R.id.kg_user_info_from_source));
        // The source label uses the skin's secondary text color at 80% alpha.
        int color = SkinEngine.getInstance().getColorByType(SkinColorType.SECONDARY_TEXT);
        color = ColorUtils.withAlpha(color, 0.8f);
        fromSourceView.setText(SourceLabelHelper.getSourceLabel(fromSource) + "");
        fromSourceView.setTextColor(color);

        DisplayUtils.setStatusBarHeight((Space) $(R.id.kg_user_info_main_top_space), getContext());

        tingCardLayout.setOnClickListener(this);
        fxCardLayout.setOnClickListener(this);
        changCardLayout.setOnClickListener(this);
        wanCardLayout.setOnClickListener(this);


        // 添加底部栏视图
        bottomBar = GuestPageBottomBar.create(guestUserId, source, this, getWorkLooper());
        bottomBar.setmBISource(0);
        bottomBar.setIsFromChatFragment(isFromChat);

        // Full width, wrapped height, with a 24dp margin below the bar.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = DisplayUtils.dip2px(getContext(), 24);
        bottomBar.setLayoutParams(params);
        bottomBar.setShowKsong(false);
        if (dependInfo != null) {
            bottomBar.setDependInfo(dependInfo);
        }
        // Passing the current child count as the index appends the bar as the container's last
        // child.
        container.addView(bottomBar, container.getChildCount());
    }

    @Override
    public void onClick(View v) {
        // All clicks are ignored until bindUserInfo has set personalInfo, even the grade click,
        // which does not read it.
        if (personalInfo == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.detail_info:
            case R.id.user_info_detail_container:// 用户详情页面
                Intent intent = new Intent();
                intent.setClass(getContext(), OtherUserInfoActivity.class);
                intent.putExtra("uid", guestUserId);
                //添加参数
                Bundle arguments = getArguments();
                // key_smp_type and key_svip_type are copied as ints; absent keys give 0.
                if (arguments != null) {
                    intent.putExtra("key_smp_type", arguments.getInt("key_smp_type"));
                    intent.putExtra("key_svip_type", arguments.getInt("key_svip_type"));
                }
                startActivity(intent);
                break;
            case R.id.kg_userinfo_ting_card_layout:// 切换详情界面-听卡片
                // The listen card hands the whole profile and the source to the page returned by
                // getChangeCardTargetClass.
                Bundle args = new Bundle();
                args.putSerializable("personal_info", personalInfo);
                args.putInt("source", source);
                startTargetFragment(getChangeCardTargetClass(), args);
                break;
            case R.id.kg_userinfo_fx_card_layout:// 切换详情界面-直播卡片
                // Each card passes isShow false, marking a user click; only such a call may
                // schedule a module load through message 9 after a failed start.
                openFanxingModule(false);
                break;
            case R.id.kg_userinfo_chang_card_layout:// 切换详情界面-唱卡片
                openKtvModule(false);
                break;
            case R.id.kg_userinfo_wan_card_layout:// 切换详情界面-玩卡片
                openGameModule(false);
                break;
            case R.id.userOtherGrade_tv:// 等级
                // The grade badge leads to the logged-in user's own grade page, so it needs
                // network, online mode and a login.
                if (!DisplayUtils.isNetworkAvailable(getApplicationContext())) {
                    showToast(R.string.no_network);
                    return;
                }
                if (!BackgroundServiceUtil.isOnlineMode()) {
                    DisplayUtils.showOfflineDialog(getActivity());
                    return;
                }
                if (UserVipHelper.hasLoginUser()) {
                    // 同时查看自己的等级
                    showProgressDialog();
                    // Message 11 fetches and stores the logged-in user's grade, and its reply, 12
                    // or 13, dismisses this dialog.
                    backgroundHandler.removeMessages(11);
                    backgroundHandler.sendEmptyMessage(11);
                } else {
                    // 跳转至app内登录
                    Intent loginIntent = new Intent(getContext(), KgUserLoginAndRegActivity.class);
                    getContext().startActivity(loginIntent);
                    getContext().overridePendingTransition(R.anim.activity_splash_in, R.anim.activity_splash_out);
                }
                // The click is tracked whether or not the user is logged in.
                ItemTask task = new ItemTask(getApplicationContext(),
                        EasyTraceIds.TA);
                task.setFo("侧边栏/个人信息页/我的好友/好友信息页").setSvar1("我的好友页/等级logo");
                BackgroundServiceUtil.trackTask(task);
                break;
            default:
                break;
        }
    }

    /**
     * 在后台线程加载访客信息
     */
    private void loadGuestInfo() {
        // Runs on the work looper. It resets the hand-off state before fetching, so a retry does
        // not reuse a previous result.
        userInfoLoaded = false;
        fetchedUserInfo = null;

        fetchedUserInfo = new UserInfoProvider().fetchUserInfo(guestUserId, 1, 0);

        // Both loaders call waitForFragmentFirstStart after their fetch and before taking
        // loadLock.
        waitForFragmentFirstStart();

        // A null result or a status other than 1 shows the retry bar through message 5.
        if (fetchedUserInfo == null || fetchedUserInfo.getStatus() != 1) {
            uiHandler.sendEmptyMessage(5);
        } else {
            // A new Message starts with arg1 and arg2 at 0. arg1 stays 0 when star status is not
            // in yet; bindUserInfo then skips the star and grade step and leaves it to message 10.
            final Message message = new Message();
            message.what = 4;
            message.obj = fetchedUserInfo;
            synchronized (loadLock) {
            // If the star fetch has already finished and succeeded, its data rides along with
            // message 4, and loadRelationInfo will not send message 10.
            if (relationLoaded &&
                    starStatus != null &&
                    starStatus.isSuccess()) {
                // Example: for a non-star guest, arg1 is 2 and arg2 is whatever getStarId returns;
                // if the grade query then returns status 1 and grade 7, the field grade becomes 7
                // and bindUserInfo shows it.
                message.arg1 = starStatus.isStar(guestUserId) ? 1 : 2;
                message.arg2 = starStatus.getStarId(guestUserId);
                // 如果不是明星,要获取等级
                if (message.arg1 == 2) {
                    // The grade goes into the field grade, not into the message, and a failed
                    // query leaves the field at its previous value, -1 at first. If the guest is
                    // the logged-in user, this call also posts 12 or 13.
                    UserGradeProvider.UserGradeResult result = queryGuestUserGrade(guestUserId);
                    if (result.status == 1) {
                        grade = result.grade;
                    }
                }
            }

            // Sending and flagging inside the lock means loadRelationInfo sees userInfoLoaded as
            // true only after message 4 is queued, so message 10 lands behind it on the UI queue.
            uiHandler.sendMessage(message);
            userInfoLoaded = true;
            }
            // Runs outside the lock on the work looper; it compares the profile with the local
            // friend table and may post PersonalInfoEvent.
            saveUserInfoIfChanged(fetchedUserInfo);
        }
    }

    /**
     * Fetches star status on a TaskExecutor thread in parallel with loadGuestInfo. It posts
     * message 10 only when the star fetch succeeded and the profile was already delivered;
     * otherwise the star data travels with message 4 or not at all.
     */
    private void loadRelationInfo() {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // These are reset outside the lock before the fetch, so loadGuestInfo does not
                // pick up a result from an earlier run.
                relationLoaded = false;
                starStatus = null;

                StarStatusApi starStatusApi = new StarStatusApi();
                starStatus = starStatusApi.fetchStarStatus(String.valueOf(guestUserId));

                waitForFragmentFirstStart();
                synchronized (loadLock) {
                relationLoaded = true;

                // Mirror of the check in loadGuestInfo. Message 10 is sent only when message 4
                // has already been posted with valid user info, so updateGradeAndSinger never runs before
                // bindUserInfo has set personalInfo from this path.
                if (starStatus.isSuccess() &&
                        userInfoLoaded &&
                        fetchedUserInfo != null &&
                        fetchedUserInfo.getStatus() == 1) {
                    final Message message = Message.obtain();
                    message.what = 10;
                    message.obj = starStatus.isStar(guestUserId);
                    message.arg1 = starStatus.getStarId(guestUserId);
                    message.arg2 = -1;
                    // 如果不是明星,要获取等级
                    if (!starStatus.isStar(guestUserId)) {
                        UserGradeProvider.UserGradeResult result = queryGuestUserGrade(guestUserId);
                        if (result.status == 1) {
                            // arg2 stays -1 when the grade query fails or the user
                            // is a star; arg1 is the singer id and obj the star flag.
                            message.arg2 = result.grade;
                        }
                    }
                    uiHandler.sendMessage(message);
                }
                }
            }
        });
    }

    /**
     * Blocking grade fetch for uID. Only when uID is the logged-in user's id does it also save the
     * result string in AudioSettingsPreferences and post 12 or 13, whichever caller passes that
     * id.
     */
    private UserGradeProvider.UserGradeResult queryGuestUserGrade(final long uID) {
        UserGradeProvider provider = new UserGradeProvider();
        UserGradeProvider.UserGradeResult result = provider.fetchGrade(uID);
        if (uID == UserVipHelper.getUserId()) {
            if (result.status == 1) {
                AudioSettingsPreferences.getInstance().setUserGradeDatas(UserVipHelper.getUserId(), result.toString());
                // Removing any pending message first keeps only one 12 or 13 queued when queries
                // overlap.
                uiHandler.removeMessages(12);
                uiHandler.sendEmptyMessage(12);
            } else {
                uiHandler.removeMessages(13);
                uiHandler.sendEmptyMessage(13);
            }
        }
        return result;
    }

    /**
     * Syncs the fetched profile into the local FriendTable. tmpInfo is compared, in order, with
     * getFxNickName, getKtvNickName and getNickName, and a null name in the fetched info is not
     * treated as a change. Any difference zeroes the stored friend and follow list versions and
     * posts PersonalInfoEvent.
     */
    private void saveUserInfoIfChanged(PersonalInfo info) {
        String[] tmpInfo = FriendTable.queryFriendNames(
                info.getUserId() + "", source);
        boolean isNeedNotify = false;
        if (tmpInfo != null) {
            if (info.getFxNickName() != null && !info.getFxNickName().equals(tmpInfo[0])) {
                isNeedNotify = true;
            } else if (info.getKtvNickName() != null && !info.getKtvNickName().equals(tmpInfo[1])) {
                isNeedNotify = true;
            } else if (info.getNickName() != null && !info.getNickName().equals(tmpInfo[2])) {
                isNeedNotify = true;
            }
        } else {
            // Having no cached row counts as a change.
            isNeedNotify = true;
        }
        // The result of queryGender is named followState but is compared against the profile's
        // gender.
        int followState = FriendTable.queryGender(info.getUserId() + "");
        if (info.getGender() != followState) {
            isNeedNotify = true;
        }

        // The row is written even when nothing changed.
        FriendTable.updateFriend(info);

        if (isNeedNotify) {
            CommonSettingPrefs.getInstance().setFriendListVer(0L);
            CommonSettingPrefs.getInstance().setFollowListVer(0L);
            EventBus.getDefault().post(new PersonalInfoEvent(info));
        }
    }

    /**
     * Swaps the spinner for the retry bar while keeping the background overlay visible.
     */
    private void showLoadFailedView() {
        loadingBar.setVisibility(View.GONE);
        refreshBar.setVisibility(View.VISIBLE);
        loadingRefreshBg.setVisibility(View.VISIBLE);
    }

    /**
     * UI-thread handler for message 4. isStarVipFlag is 0, 1 or 2 as set in loadGuestInfo, and
     * singerGrade carries the star id from arg2; the visitor grade comes from the field grade.
     */
    private void bindUserInfo(final PersonalInfo info,
                              int isStarVipFlag, int singerGrade) {
        // Shows the same failure view as message 5 when the result is not usable.
        if (info == null || info.getStatus() != 1) {
            loadingBar.setVisibility(View.GONE);
            refreshBar.setVisibility(View.VISIBLE);
            loadingRefreshBg.setVisibility(View.VISIBLE);
            return;
        }
        loadingBar.setVisibility(View.GONE);
        refreshBar.setVisibility(View.GONE);
        loadingRefreshBg.setVisibility(View.GONE);

        // Setting personalInfo enables the click handlers and the follow and blacklist event
        // handlers.
        personalInfo = info;

        bottomBar.setFollowStatus(info.getFollowStatus());
        bottomBar.setmIconUrl(info.getPic());
        bottomBar.setmNickName(info.getNickName());

        fillUserInfoViews(personalInfo);
        // A value of 0 means star status is not known yet, and message 10 calls
        // updateGradeAndSinger later. Example: arg1 2, arg2 0 and grade 7 give
        // updateGradeAndSinger(false, 0, 7).
        if (isStarVipFlag > 0) {
            updateGradeAndSinger(isStarVipFlag == 1, singerGrade, grade);
        }

        //勋章展现
        new UserBadgeHelper().applyIconBadge(info.getVipType(), info.getMusicPackType(),
                (ImageView) findViewById(R.id.iv_vip),
                (ImageView) findViewById(R.id.iv_mp), info.getYearType(),
                false);
    }

    /**
     * @param info 用户资料
     */
    private void fillUserInfoViews(PersonalInfo info) {
        // 加载用户信息
        if (info == null || info.getStatus() != 1) {
            return;
        }
        // The nickname is set first and the gender icon is appended to it; updateGradeAndSinger
        // later passes this same view to UnreadIconUtil.setStarIcon.
        usernameView.setText(info.getNickName());
        SpannableString gradeTextSpannable = UserInfoUtils.getGenderIcon(getContext(), info.getGender());
        if (gradeTextSpannable != null) {
            usernameView.append(gradeTextSpannable);
        }

        // 签名
        String signature = info.getSignature();
        // An empty signature hides the line; this method does not make it visible again on a later
        // bind.
        if (StringUtils.isEmpty(signature)) {
            accountView.setVisibility(View.GONE);
        } else {
            accountView.setText(signature);
        }

        // 填充卡片昵称
        tNicknameView.setText(info.getNickName());
        kNicknameView.setText(info.getFxNickName());
        cNicknameView.setText(info.getKtvNickName());
        wNicknameView.setText(info.getNickName());
        // 填充卡片图片
        com.bumptech.glide.Glide.with(this).load(info.getPic()).error(R.drawable.icon_user_image_default).into(tAvatarView);
        com.bumptech.glide.Glide.with(this).load(info.getFxPic()).error(R.drawable.icon_user_image_default).into(kAvatarView);
        com.bumptech.glide.Glide.with(this).load(info.getKtvPic()).error(R.drawable.icon_user_image_default).into(cAvatarView);
        com.bumptech.glide.Glide.with(this).load(info.getPic()).error(R.drawable.icon_user_image_default).into(wAvatarView);

        // 填充头部用户信息
        com.bumptech.glide.Glide.with(this).load(info.getPic()).error(R.drawable.icon_user_image_default).into(avatarView);
        // 查看头像大图
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), FullScreenActivity.class);
                // With no picture URL, the full-screen view gets the default icon resource
                // instead.
                if (!TextUtils.isEmpty(info.getPic())) {
                    intent.putExtra("url", info.getPic());
                } else {
                    intent.putExtra("res_id", R.drawable.icon_user_image_default);
                }
                startActivity(intent);
            }
        });
    }

    /**
     * 更新等级信息和明星信息
     *
     * @param isStarVip    是否为明星
     * @param singerId     明星id
     * @param visitorGrade 访客用户等级
     */
    public void updateGradeAndSinger(Boolean isStarVip, int singerId, int visitorGrade) {
        // Called on the main thread from bindUserInfo and from message 10. isStarVip is unboxed
        // below, so the Boolean must not be null.
        UnreadIconUtil.setStarIcon(getContext(),
                usernameView,
                isStarVip);
        // 如果用户为明星,不显示等級
        if (!isStarVip && visitorGrade != -1) {
            // Grades are clamped to 0..99, so 150 shows as 99; single digits such as 7 also get
            // the right margin from user_grade_right_margin.
            if (visitorGrade > 99) {
                visitorGrade = 99;
            }
            if (visitorGrade < 0) {
                visitorGrade = 0;
            }
            gradeView.setText(getString(R.string.kg_navigation_user_grade_info_fmt_grade, visitorGrade));
            if (visitorGrade < 10) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) gradeView.getLayoutParams();
                params.rightMargin = (int) getResources().getDimension(R.dimen.user_grade_right_margin);
                gradeView.setLayoutParams(params);
            }
            gradeView.setVisibility(View.VISIBLE);
        }
        if (DebugLog.isDebug) {
            DebugLog.debug("jdoe_singer", "main: isStarVip = " + isStarVip + ", starSingerId = " + singerId);
        }

        // A star with a positive singer id shows the bottom bar's singer entry and arms
        // SingerClickHandler; any other case zeroes starSingerId, so onEvent and the click handler
        // ignore it.
        if (isStarVip && singerId > 0) {
            starSingerId = singerId;
            bottomBar.setSingerViewShow(true);
        } else {
            starSingerId = 0;
            bottomBar.setSingerViewShow(false);
        }

        // A new listener is set on every call, and it holds the fragment only weakly.
        GuestPageBottomBar.SingerClickListener listener =
                new SingerClickHandler(this);
        bottomBar.setSingerClickListener(listener);
    }

    /**
     * 打开目标Fragment
     *
     * @param targetClass
     * @param bundle
     */
    private void startTargetFragment(Class targetClass, Bundle bundle) {
        // A null class or bundle is ignored, and an exception from startFragment is only printed,
        // so a bad target does not end the click with a crash.
        if (targetClass == null || bundle == null) {
            return;
        }
        try {
            startFragment(targetClass, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开直播模块
     */
    private void openFanxingModule(boolean isShow) {
        // Starts the live component with this guest's getFxNickName and getFxPic. If the start
        // fails, isShow is false and fanxingState is 0 or 3, a progress dialog is shown and
        // message 9 loads the module. onModuleLoadResult then calls back here with isShow true,
        // which cannot schedule another load.
        final Bundle args = new Bundle();
        args.putBoolean("isFromKgGuest", true);
        args.putLong("guest_user_id", guestUserId);
        args.putString("guest_nick_name", personalInfo.getFxNickName());
        args.putString("guest_pic", personalInfo.getFxPic());

        // The component start is chained after the asynchronous module instance; a successful
        // start needs no handling here.
        FanxingModule.getInstanceAsynchronous().flatMap(new Func1<IFanxingTargetWrapperManager,
                Observable<?>>() {
            @Override
            public Observable<?> call(IFanxingTargetWrapperManager manager) {
                return manager.
                        getFanxingTargetWrapper().startFanxingComponentAsObservable("看-我的个人页面",
                        GuestUserinfoMainFragment.this, args);
            }
        }).subscribe(new Action1() {
            @Override
            public void call(Object o) {

            }
        }, new Action1() {
            @Override
            public void call(Object o) {
                handleError((Throwable) o);
            }

            public void handleError(Throwable throwable) {
                // States 1 and 2 block a second load, so repeated clicks while a load is running
                // queue nothing more.
                if (!isShow && (fanxingState == 0 || fanxingState == 3)) {
                    showProgressDialog();
                    // obtainMessage with sendToTarget delivers to case 9 of BackgroundHandler on
                    // the work looper.
                    backgroundHandler.obtainMessage(9, net.jaltador.small.AppBundle.ANDROIDFANXING.getName()).sendToTarget();
                }
            }
        });

    }

    /**
     * 打开游戏模块
     */
    private void openGameModule(boolean isShow) {
        // Launches the game page directly when the game bundle is installed. Otherwise it runs the
        // same load-then-retry cycle as openFanxingModule, gated by gameState.
        try {
            if (net.jaltador.small.util.BundleStore.getInstance(getApplicationContext()).isInstalled(net.jaltador.small.AppBundle.MODULEGAME)) {
                JSONObject jsObject = new JSONObject();
                // game_type and the launch arguments false and 6 are passed as given; the page id
                // and the title come from the guest profile.
                jsObject.put("game_type", 20);
                jsObject.put("game_page_id", personalInfo.getUserId());
                jsObject.put("game_title", personalInfo.getNickName());
                ModuleLauncher.launch((AbsFrameworkActivity) getActivity(), jsObject.toString(), false, 6);
            } else if (!isShow && (gameState == 0
                    || gameState == 3)) {
                showProgressDialog();
                backgroundHandler.obtainMessage(9, net.jaltador.small.AppBundle.MODULEGAME.getName()).sendToTarget();
            }
        } catch (Exception e) {
            // A JSONException from put and any launch failure are printed and swallowed.
            e.printStackTrace();
        }
    }

    /**
     * 打开唱模块
     */
    private void openKtvModule(boolean isShow) {
        // Opens the sing pages through the KTV module's panel delegate on the main thread and
        // sends errors to ErrorReporter; this path does not schedule a module load itself.
        KtvModuleLoader.loadOnMain("GuestUserinfoMainFragment.java#startChangeGuestFragment")
                .subscribe(new Action1<KtvTargetManager>() {

                    @Override
                    public void call(KtvTargetManager ktvTargetManager) {
                        handleKtvTarget(ktvTargetManager);
                    }

                    public void handleKtvTarget(KtvTargetManager ktvTargetManager) {
                        DialogDelegate dialogDelegate = ktvTargetManager.getPanelDelegate();
                        Bundle params = new Bundle();
                        //是否显示K歌区域
                        if (personalInfo.getKtvState() >= 0) {
                            // A ktv state of 0 or more opens ZoneHomeFragment with the profile
                            // under personal_info, the player id and comeFrom 1; a negative state
                            // opens ZoneBlankFragment, which gets the profile under personalInfo
                            // instead.
                            params.putSerializable("personal_info", personalInfo);
                            params.putLong("zone_player_id", personalInfo.getUserId());
                            params.putInt("comeFrom", 1);
                            dialogDelegate.startPage("ZoneHomeFragment",
                                    params);
                        } else {
                            params.putSerializable("personalInfo", personalInfo);
                            dialogDelegate.startPage("ZoneBlankFragment", params);
                        }
                    }
                }, new ErrorReporter());
    }

    /**
     * 获取听卡片的目标类
     */
    private Class getChangeCardTargetClass() {
        // The listen card always opens NewestUserCenterMainFragment.
        return NewestUserCenterMainFragment.class;
    }

    /**
     * 模块加载结果处理
     *
     * @param moduleName
     * @param isSuccess
     */
    private void onModuleLoadResult(String moduleName, boolean isSuccess) {
        // Module states: 0 means not tried, 1 loading (set by loadModuleAsync), 2 loaded and 3
        // failed. On success the module is reopened only while the progress dialog from the click
        // is still showing.
        if (net.jaltador.small.AppBundle.ANDROIDFANXING.getName().equals(moduleName)) {
            fanxingState = isSuccess ? 2 : 3;
            if (isSuccess) {// 模块加载成功,弹出对话框
                if (isProgressDialogShowing()) {
                    // Passing isShow as true prevents a second failure from scheduling yet another
                    // load.
                    openFanxingModule(true);
                }
            } else {
                showToast("看模块加载失败");
            }

        } else if (net.jaltador.small.AppBundle.ANDROIDKTV.getName().equals(moduleName)) {// 唱模块
            ktvState = isSuccess ? 2 : 3;
            if (isSuccess) {// 模块加载成功,弹出对话框
                if (isProgressDialogShowing()) {
                    openKtvModule(true);
                }
            } else {
                showToast("唱模块加载失败");
            }
        } else if (net.jaltador.small.AppBundle.MODULEGAME.getName().equals(moduleName)) {// 游戏模块
            gameState = isSuccess ? 2 : 3;
            if (isSuccess) {// 模块加载成功,弹出对话框
                if (isProgressDialogShowing()) {
                    openGameModule(true);
                }
            } else {
                showToast("玩模块加载失败");
            }
        }
        // The dialog is dismissed after the reopen call, and also for module names that match no
        // branch.
        dismissProgressDialog();
    }

    /**
     * 异步加载模块
     *
     * @param moduleName 模块名称
     */
    private void loadModuleAsync(String moduleName) {
        // Runs on the work looper for message 9. A recognised module name is marked as loading and
        // loaded through FmModuleLoader when PluginModule knows it. The game module counts as
        // loaded after Small.isInstalled, whatever loadModule returned. The outcome goes back as
        // message 1 or 2 with the same name.
        boolean isAllowLoad = false;
        boolean load_result = false;
        if (net.jaltador.small.AppBundle.ANDROIDFANXING.getName().equals(moduleName)) {// 看模块
            isAllowLoad = true;
            fanxingState = 1;
        } else if (net.jaltador.small.AppBundle.ANDROIDKTV.getName().equals(moduleName)) {// 唱模块
            isAllowLoad = true;
            ktvState = 1;
        } else if (net.jaltador.small.AppBundle.MODULEGAME.getName().equals(moduleName)) {// 游戏
            isAllowLoad = true;
            gameState = 1;
        }

        if (isAllowLoad) {// 加载模块
            PluginModule mConnectionModule = PluginModule.fromModuleName(moduleName);
            if (mConnectionModule != null)
                load_result = FmModuleLoader.getInstance(getActivity()).loadModule(mConnectionModule);
            if (net.jaltador.small.AppBundle.MODULEGAME.getName().equals(moduleName)) {
                // 游戏模块为同步加载
                net.jaltador.small.Small.isInstalled(net.jaltador.small.AppBundle.MODULEGAME);
                load_result = true;
            }
            if (DebugLog.isDebug) {
                DebugLog.error("dex", "result:" + load_result);
            }
            // cleanSize is only logged; 4096 KB of available space gives 10 - 4096 / 1024 = 6.
            int cleanSize = 10 - (int) (StorageUtils.getAvailableSystemSizeKb() / 1024);
            if (DebugLog.isDebug) {
                DebugLog.info("dex", "cleanSize:" + cleanSize);
            }
            if (load_result) {
                uiHandler.sendMessage(uiHandler.obtainMessage(1, moduleName));
            } else {
                uiHandler.sendMessage(uiHandler.obtainMessage(2, moduleName));
            }
        } else {
            // An unknown name reports failure, which onModuleLoadResult turns into nothing but a
            // dialog dismiss.
            uiHandler.sendMessage(uiHandler.obtainMessage(2, moduleName));
        }
    }

    private void setBlurredBackground(Bitmap finalBitmap) {
        // Ignores null or recycled bitmaps and a missing view, so either pipeline pass may deliver
        // without a check of its own.
        if (finalBitmap != null && !finalBitmap.isRecycled() && blurBackgroundView != null) {
            blurBackgroundView.setBackgroundDrawable(ImageUtil.toDrawable(finalBitmap));
        }
    }

    /**
     * This page shows no playing bar.
     */
    @Override
    public boolean hasPlayingBar() {
        return false;
    }
}
