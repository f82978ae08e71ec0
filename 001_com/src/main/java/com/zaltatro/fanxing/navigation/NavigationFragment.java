/*
 * Builds and drives the side menu: a header that shows either a login prompt or the user's
 * nickname, coin balance and avatar, plus a grid of menu items, a skin button, a home button and
 * an exit button. Grid taps and deferred jumps become Messages carrying a "menuName" string, which
 * menuHandler dispatches to pages opened asynchronously through FanxingModule. Login state arrives
 * through a local broadcast receiver and several EventBus events, and each refreshes the header
 * through notifyReady and updateManagerMenu. A jump that needs an account login waits in jumpMsg
 * until login completes, and is dropped on pause. The last shown profile is cached in a private
 * preferences file so it can be restored before fresh data arrives.
 */
package com.zaltatro.fanxing.navigation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.MenuCard;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.entity.FxUserInfoEntity;
import com.zaltatro.common.useraccount.app.KgUserLoginAndRegActivity;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.fanxing.base.BaseFragment;
import com.zaltatro.fanxing.base.entity.KGLoginSuccessEvent;
import com.zaltatro.fanxing.base.entity.LoginSuccessEvent;
import com.zaltatro.fanxing.base.entity.LogoutSuccessEvent;
import com.zaltatro.fanxing.base.entity.SealUserEvent;
import com.zaltatro.fanxing.base.entity.StopServiceEvent;
import com.zaltatro.fanxing.base.entity.UpdateRedDotEvent;
import com.zaltatro.fanxing.base.session.GlobalUserManager;
import com.zaltatro.fanxing.delegate.FanxingModule;
import com.zaltatro.fanxing.delegate.IFanxingTargetWrapperManager;
import com.zaltatro.fanxing.delegate.SimpleErrorAction1;
import com.zaltatro.fanxing.events.FanxingEvent;
import com.zaltatro.fanxing.statistics.FanxingStatistics;
import com.zaltatro.fanxing.main.entity.CMyLiveRoomEvent;
import com.zaltatro.fanxing.main.livecount.SyncMyLiveRoomCountHelper;
import com.zaltatro.fanxing.pro.http.ApiConfig;
import com.zaltatro.fanxing.pro.http.ErrorResponse;
import com.zaltatro.fanxing.user.UserManager2;
import com.zaltatro.fanxing.util.DialogHelper;
import com.zaltatro.fanxing.util.NumberUtil;
import com.zaltatro.glide.CircleCropTransformation;

import de.greenrobot.event.EventBus;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * 导航侧滑菜单
 */
public class NavigationFragment extends BaseFragment implements View.OnClickListener, MenuCard.PageListener {
    private TextView loginText;
    private RelativeLayout userInfoLayout;
    private View loginLayout;
    private ImageView userImage;
    private TextView nicknameText;
    private TextView remainderText;
    private ImageView systemMessageImage;

    private GridView menuGridView;
    private MenuAdapter2 menuAdapter;
    /**
     * Starts at construction time rather than zero, so clicks in the first clickIntervalMillis
     * after the fragment is created are ignored too.
     */
    private long lastClickTime = System.currentTimeMillis();
    /**
     * Minimum gap between accepted clicks in onClick; for example, a second tap 1000 ms after an
     * accepted one is dropped, and one 1600 ms after it goes through.
     */
    private long clickIntervalMillis = 1500L;
    /**
     * Mirrors the red dot set by UpdateRedDotEvent and is forwarded as the "hasMsg" extra when the
     * user's own space is opened.
     */
    private boolean hasSystemMessage;
    private View changeSkinLayout;
    private View changeSkinLayout1;
    private View homeText;
    private View exitButton; // 退出按钮

    /**
     * Name of the preferences file shared by saveOfflineUserInfo and restoreOfflineUserInfo; both
     * sides must use the same keys.
     */
    private static final String OFFLINE_DATA = "KAN_OFFLINE_DATA";

    /**
     * The group (kuqun) id an H5 link asked to open while the auto login was still running
     * (NavigationUtils, command 309); 0 when none is waiting.
     */
    public static int currentTab;

    /**
     * Static nested class, so it holds no reference to the fragment; it only reacts through
     * EventBus, UserManager2 and the static cache method, which lets it work with just the Context
     * it receives.
     */
    private static class UserLoginStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The success branch only posts KGLoginSuccessEvent, and the fragment's handler starts
            // the account login. The logout branch clears the account first, then wipes the
            // offline cache, so a later restore cannot show the old profile, and only then posts
            // events that reset the live-room state and report the logout.
            if ("com.zaltatro.viper.user_login_success".equals(action)) {
                if (DebugLog.enabled)
                    DebugLog.log("GlobalUser", "UserLoginStateReceiver ::USER_LOGIN_SUCCESS_ACTION ");
                // 通知登录成功
                EventBus.getDefault().post(new KGLoginSuccessEvent());
            } else if ("com.zaltatro.viper.user_logout".equals(action)) {
                // 通知登出
                // 清除帐户
                new UserManager2().logout(context);
                // 清除离线缓存的数据
                saveOfflineUserInfo(context, true);
                // 通知变更状态
                SyncMyLiveRoomCountHelper.getInstance().reset();
                // Posting a live-room event with false and zero counts right after the count
                // helper is reset keeps listeners in step with the cleared state.
                EventBus.getDefault().post(new CMyLiveRoomEvent(false, 0, 0));
                EventBus.getDefault().post(new LogoutSuccessEvent());
            }
        }
    }

    /**
     * Created in registerLoginReceiver and set back to null in unregisterLoginReceiver, so its
     * value also shows whether a registration is active.
     */
    private UserLoginStateReceiver loginReceiver;

    /**
     * Turns the broadcast-driven success event into an actual login attempt and shows the "logging
     * in" text on the login prompt.
     */
    @Override
    public void onEventMainThread(KGLoginSuccessEvent event) {
        // 注意判断调用方法的页面
        if (DebugLog.enabled)
            DebugLog.log("GlobalUser", "onEventMainThread ::KGLoginSuccessEvent ");

        // Acts only when the current menu fragment is a NavigationFragment, so another page that
        // receives the same event does not trigger a second login.
        if (getCurrentMenuFragment() != null && getCurrentMenuFragment() instanceof NavigationFragment) {
            if (DebugLog.enabled)
                DebugLog.log("GlobalUser", "onEventMainThread :: current NavigationFragment ");

            // 登录直播账户
            GlobalUserManager.tryLogin(activity);
            loginText.setText(getResources().getString(R.string.navigation_logining));
        }
    }

    /**
     * Shows the no-service message; passing true closes the menu once the user confirms.
     */
    public void onEventMainThread(StopServiceEvent event) {
        if (DebugLog.enabled)
            DebugLog.log("NavigationFragment", "onEventMainThread ::StopServiceEvent ");
        showMessageDialog(activity.getString(R.string.fx_no_service), true);
    }

    public void onEventMainThread(SealUserEvent event) {
        if (DebugLog.enabled)
            DebugLog.log("NavigationFragment", "onEventMainThread :: SealUserEvent ");
        if (event != null) {
            // The dialog only appears while this fragment is resumed, so a seal notice that
            // arrives in the background is not shown.
            if (isResumed)
                showMessageDialog(event.getMsg(), false);
        }
    }

    @Override
    public int getFragmentType() {
        return 2;
    }

    /**
     * Drops the message silently unless the activity exists and the current menu fragment is an
     * alive NavigationFragment with its menu open. The dialog cannot be cancelled, so the user
     * must press the button. When hideMenu is true the menu is also closed after the right button
     * is pressed.
     */
    private void showMessageDialog(String message, final boolean hideMenu) {
        if (activity == null)
            return;
        if (getCurrentMenuFragment() != null && getCurrentMenuFragment() instanceof NavigationFragment
                && getCurrentMenuFragment().isAlive() && getCurrentMenuFragment().isMenuOpen()) {
            String btnText = activity.getString(R.string.know);
            DialogHelper.showTextDialog(activity, message, btnText, null, new DialogHelper.DialogActionListener() {

                @Override
                public void onRightClick(Dialog dialog) {
                    dialog.dismiss();
                    if (hideMenu)
                        hideMenuIfOpen();
                }

                @Override
                public void onLeftClick(Dialog dialog) {
                    dialog.dismiss();
                }
            }).setCancelable(false);
        }
    }

    /**
     * Uses the same checks as showMessageDialog, so hideMenu(true) is only called on a live, open
     * menu.
     */
    private void hideMenuIfOpen() {
        if (getCurrentMenuFragment() != null && getCurrentMenuFragment() instanceof NavigationFragment
                && getCurrentMenuFragment().isAlive() && getCurrentMenuFragment().isMenuOpen()) {
            getCurrentMenuFragment().hideMenu(true);
        }
    }

    @Override
    protected boolean isLoginRequired() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fx_navigation_fragment, container, false);
    }

    /**
     * The order matters: initViews must assign loginText before bindClickListeners attaches a
     * listener to it, and the receiver is registered last so its events only arrive once the views
     * exist.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View parent = view.findViewById(R.id.comm_statusbar);
        View statusBar = parent.findViewById(R.id.comm_statusbar_view);
        DisplayUtils.setStatusBarHeight(statusBar, activity);
        initViews(view);
        bindClickListeners(view);
        registerLoginReceiver();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onViewCreated; the null check in unregisterLoginReceiver
        // makes a second call harmless.
        unregisterLoginReceiver();
    }

    /**
     * Finds the views, applies the computed margins, sets up the menu grid, then renders the
     * header from the current account state.
     */
    private void initViews(View view) {
        changeSkinLayout = view.findViewById(R.id.fx_menu_change_bg_layout);
        changeSkinLayout1 = view.findViewById(R.id.fx_menu_change_bg_layout1);
        exitButton = view.findViewById(R.id.navigation_exit_btn);
        homeText = view.findViewById(R.id.navigation_home_text);
        // The margins are computed from the screen width and the width of the "i looked" image so
        // the side buttons line up with the grid columns; see computeRightMargin and
        // computeLeftMargin.
        adjustChangeSkinMargins();
        adjustExitButtonMargin();
        adjustHomeTextMargin();

        userInfoLayout = (RelativeLayout) view.findViewById(R.id.navigation_user_info_layout);

        loginLayout = view.findViewById(R.id.navigation_login_layout);
        loginText = (TextView) loginLayout.findViewById(R.id.navigation_login_text);
        // Must run after loginText is found, because it edits loginText's own layout params.
        adjustLoginTextMargin();

        userImage = (ImageView) view.findViewById(R.id.navigation_user_image);
        nicknameText = (TextView) view.findViewById(R.id.navigation_nickname_text);
        remainderText = (TextView) view.findViewById(R.id.navigation_remainder_text);
        systemMessageImage = (ImageView) view.findViewById(R.id.system_message_img);

        menuGridView = (GridView) view.findViewById(R.id.menu_gridview);
        // The grid items' toString() values are the labels that menuHandler matches, so changing
        // the adapter's labels breaks the dispatch.
        menuAdapter = new MenuAdapter2(getActivity());
        menuGridView.setAdapter(menuAdapter);
        menuGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                // Each tap goes through menuHandler, not a direct call, so grid taps and deferred
                // login jumps share one dispatch path keyed on "menuName".
                Message msg = new Message();
                Bundle data = new Bundle();
                data.putString("menuName", menuAdapter.getItem(position).toString());
                msg.setData(data);
                menuHandler.sendMessage(msg);
            }
        });

        // updateUserViews shows live data when the user is fully logged in; the cached profile
        // then overrides the header when the getKugouId() id is set and matches the cache.
        updateUserViews();
        if (GlobalUserManager.getKugouId() > 0L) {
            restoreOfflineUserInfo();
        }
    }

    /**
     * Sets the right margin on the first skin button's params and assigns that same params object
     * to the second button, so both share one LayoutParams instance and any later change to one
     * affects both.
     */
    private void adjustChangeSkinMargins() {
        int rightMargin = computeRightMargin();
        RelativeLayout.LayoutParams ll = (RelativeLayout.LayoutParams) changeSkinLayout.getLayoutParams();
        ll.rightMargin = rightMargin;
        changeSkinLayout.setLayoutParams(ll);
        changeSkinLayout1.setLayoutParams(ll);
    }

    /**
     * The exit button sits 10 dp further in than the skin buttons; with the right margin of 4 px
     * from the example in computeRightMargin at density 3, this gives 4 + 30 = 34 px.
     */
    private void adjustExitButtonMargin() {
        int rightMargin = computeRightMargin();
        RelativeLayout.LayoutParams ll = (RelativeLayout.LayoutParams) exitButton.getLayoutParams();
        ll.rightMargin = rightMargin + DeviceUtils.dpToPx(getActivity(), 10.0F);
        exitButton.setLayoutParams(ll);
    }

    private void adjustLoginTextMargin() {
        int leftMargin = computeLeftMargin();
        RelativeLayout.LayoutParams ll = (RelativeLayout.LayoutParams) loginText.getLayoutParams();
        ll.leftMargin = leftMargin;
        loginText.setLayoutParams(ll);
    }

    /**
     * The home text sits 20 dp left of the login text; with a left margin of 82 px at density 3,
     * this gives 82 - 60 = 22 px.
     */
    private void adjustHomeTextMargin() {
        int leftMargin = computeLeftMargin();
        RelativeLayout.LayoutParams ll = (RelativeLayout.LayoutParams) homeText.getLayoutParams();
        ll.leftMargin = leftMargin - DeviceUtils.dpToPx(getActivity(), 20.0F);
        homeText.setLayoutParams(ll);
    }

    /**
     * 计算侧滑中间图片的右间距（即使用于修改背景的按钮的左间距）
     *
     * @return 右间距（像素）
     */
    private int computeRightMargin() {
        // Example at a width of 1080 px and density 3, taking dpToPx as dp times density, with a
        // 150 px image: (1080 - 66) / 3 = 338 by integer division, (338 - 150) / 2 = 94, and 94 -
        // 90 = 4 px. A narrow screen or wide image can make the result negative.
        int screenWidth = DeviceUtils.getScreenWidth(getActivity());
        int imgWidth = getImageWidth(R.drawable.fx_navigation_i_looked);
        int marginLeft = ((screenWidth - DeviceUtils.dpToPx(getActivity(), 22)) / 3 - imgWidth) / 2;
        return marginLeft - DeviceUtils.dpToPx(getActivity(), 30);
    }

    /**
     * 计算侧滑中间图片的左间距（即使用于修改背景的按钮的右间距）
     *
     * @return 左间距（像素）
     */
    private int computeLeftMargin() {
        int screenWidth = DeviceUtils.getScreenWidth(getActivity());
        int imgWidth = getImageWidth(R.drawable.fx_navigation_i_looked);
        // Same base value as computeRightMargin with 4 dp taken off instead of 30 dp; in the same
        // example, 94 - 12 = 82 px.
        int marginLeft = ((screenWidth - DeviceUtils.dpToPx(getActivity(), 22)) / 3 - imgWidth) / 2;
        return marginLeft - DeviceUtils.dpToPx(getActivity(), 4.0F);
    }

    /**
     * Decodes the drawable just to read its pixel width, which is the width after density scaling
     * of the resources.
     */
    private int getImageWidth(int resId) {
        return BitmapFactory.decodeResource(this.getResources(), resId).getWidth();
    }

    /**
     * Every clickable view routes to onClick, which tells them apart by view id; the two skin
     * buttons share one branch.
     */
    private void bindClickListeners(View view) {
        view.findViewById(R.id.navigation_user_info_details_layout).setOnClickListener(this);
        loginText.setOnClickListener(this);
        view.findViewById(R.id.navigation_home_text).setOnClickListener(this);
        view.findViewById(R.id.navigation_exit_btn).setOnClickListener(this);
        view.findViewById(R.id.fx_menu_change_bg_layout).setOnClickListener(this);
        view.findViewById(R.id.fx_menu_change_bg_layout1).setOnClickListener(this);
    }

    private void registerLoginReceiver() {
        loginReceiver = new UserLoginStateReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zaltatro.viper.user_login_success");
        intentFilter.addAction("com.zaltatro.viper.user_logout");
        // Registered through BroadcastUtils' local registration, so only broadcasts sent through
        // the same local channel reach it.
        BroadcastUtils.registerLocal(loginReceiver, intentFilter);
    }

    private void unregisterLoginReceiver() {
        if (loginReceiver != null) {
            BroadcastUtils.unregisterReceiver(loginReceiver);
            loginReceiver = null;
        }
    }

    /**
     * Applies a single debounce to all buttons, then branches on view id; each branch that needs
     * the network checks connectivity itself.
     */
    @Override
    public void onClick(View view) {
        if (System.currentTimeMillis() - lastClickTime < clickIntervalMillis) {
            return;
        }
        // Updated only when a click is accepted, so a run of rapid taps does not keep pushing the
        // window out.
        lastClickTime = System.currentTimeMillis();
        int viewId = view.getId();
        // Avatar area: with no getKugouId() id it opens login; with that id but no valid
        // getFanxingId() id it retries the account login; only when both ids are valid does it
        // open the user's own space.
        if (viewId == R.id.navigation_user_info_details_layout) {
            if (NetworkUtils.isConnected(activity)) {
                if (GlobalUserManager.getKugouId() > 0L) {
                    if ((GlobalUserManager.getFanxingId() > 0L) && GlobalUserManager.hasValidUserId()) {
                        openMySpace();
                        if (DebugLog.enabled) {
                            DebugLog.error("SidebarTrace", "侧边栏-头像");
                        }
                        FanxingStatistics.recordEvent(activity, "fx_click_sidebar_portrait");
                    } else {
                        // 登录直播账户
                        GlobalUserManager.tryLogin(activity);
                    }
                } else {
                    // Guards against starting login after the fragment or activity has gone away.
                    if (isAlive() && getActivity() != null) {
                        navigateToLogin((String) null);
                    }
                }
            } else {
                ToastUtils.show(activity, activity.getResources().getString(R.string.no_network));
            }

        } else if (viewId == R.id.navigation_login_text) {
            if (NetworkUtils.isConnected(activity)) {
                if (GlobalUserManager.getKugouId() > 0L) {
                    // Only acts when the first id exists but the second is missing or invalid; a
                    // fully logged-in user tapping here does nothing.
                    if ((GlobalUserManager.getFanxingId() <= 0L) || !GlobalUserManager.hasValidUserId()) {
                        // 登录直播账户
                        loginText.setText(activity.getResources().getString(R.string.navigation_geting_userinfo));
                        GlobalUserManager.tryLogin(activity);
                    }
                } else {
                    // With no getKugouId() id, this resets the prompt text and opens the login and
                    // register activity.
                    loginText.setText(activity.getResources().getString(R.string.navigation_login));
                    FanxingStatistics.recordEvent(getActivity(), FanxingEvent.LOGIN_CLICK);
                    startActivity(new Intent(getActivity(), KgUserLoginAndRegActivity.class));
                }
            } else {
                ToastUtils.show(activity, activity.getResources().getString(R.string.no_network));
                loginText.setText(activity.getResources().getString(R.string.navigation_login));
            }

        } else if (viewId == R.id.navigation_home_text) {
            // The main page is shown first; the server-address picker below appears only when
            // DebugLog is enabled.
            showMainFragment();
            if (DebugLog.isEnabled()) {
                new AlertDialog.Builder(getActivity()).setTitle("选择服务器地址").setItems(new String[] {
                        "http://live.example/show7", "http://test.live.example/show7", "手动输入" },
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dlg, int which) {

                                // Choices 0 and 1 set ApiConfig.baseUrl at once; choice 2 opens an
                                // input dialog whose text is stored as entered, without checks,
                                // when "ok" is pressed.
                                switch (which) {
                                    case 0:
                                        ApiConfig.baseUrl = "http://live.example/show7";
                                        break;

                                    case 1:
                                        ApiConfig.baseUrl = "http://test.live.example/show7";
                                        break;

                                    case 2:
                                        final EditText input = new EditText(activity);
                                        input.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                ViewGroup.LayoutParams.WRAP_CONTENT));
                                        input.setHint("请输入带http前缀的域名 ");
                                        input.setFocusableInTouchMode(true);
                                        input.setFocusable(true);
                                        input.requestFocus();
                                        DialogHelper.showCustomDialog(activity, input, "ok", "cancel", new DialogHelper.DialogActionListener() {
                                            @Override
                                            public void onRightClick(Dialog dialog) {
                                                DisplayUtils.hideKeyboard(activity);
                                                ApiConfig.baseUrl = input.getText().toString();
                                                dialog.dismiss();
                                            }

                                            @Override
                                            public void onLeftClick(Dialog dialog) {
                                                DisplayUtils.hideKeyboard(activity);
                                                dialog.dismiss();
                                            }
                                        });
                                        break;

                                    default:
                                        break;
                                }

                            }
                        }).create().show();
            }
        } else if (viewId == R.id.navigation_exit_btn) {
            // Exits the whole application through KGCommonApplication rather than just closing the
            // menu.
            KGCommonApplication.exit();
        } else if (viewId == R.id.fx_menu_change_bg_layout || viewId == R.id.fx_menu_change_bg_layout1) {
            if (DebugLog.enabled) {
                DebugLog.error("SidebarTrace", "侧边栏-换肤");
            }
            FanxingStatistics.recordEvent(activity, "fx_click_sidebar_skin");
            try {
                // The skin activity is loaded by class name, so if the class is missing any
                // exception is logged and swallowed, and the tap only records the statistic.
                startActivity(new Intent(getActivity(), Class.forName("com.zaltatro.android.skin.SkinBackgroundActivity")));
            } catch (Exception e) {
                e.printStackTrace();
                if (DebugLog.enabled)
                    DebugLog.warn("NavigationFragment", e.getMessage());
            }
        }
    }

    /**
     * Opens a menu page that needs a full login. The jump is stored in jumpMsg so it can be
     * replayed after an asynchronous login; without the getKugouId() id it opens login instead,
     * and with no network it only shows a toast.
     */
    private void jumpToMenuTarget(String title, final String type) {
        if (DeviceUtils.isNetworkConnected(activity)) {
            // Replaces any pending jump, so only the most recent menu choice runs after login.
            jumpMsg = new Message();
            Bundle data = new Bundle();
            data.putString("menuName", "jumpActivity");
            data.putString("title", title);
            data.putString("type", type);
            jumpMsg.setData(data);
            if (GlobalUserManager.getKugouId() > 0L) {
                if ((GlobalUserManager.getFanxingId() > 0L) && GlobalUserManager.hasValidUserId()) {// 存在已经登录的直播账户Id
                    if (DebugLog.enabled)
                        DebugLog.log("NavigationFragment", "startListAboutMe jumpMsg: " + jumpMsg);
                    // Copied to a local before the null check so the same Handler reference is
                    // both checked and used.
                    final Handler hostHandler = menuHandler;
                    if (hostHandler != null) {
                        hostHandler.sendMessage(jumpMsg);
                    }
                } else {
                    // 登录直播账户，并且需要登录成功后传递消息给目标页
                    GlobalUserManager.tryLogin(activity, new Runnable() {
                        @Override
                        public void run() {
                            // Sends only if the login really succeeded and the jump was not
                            // cleared in the meantime, for example by onPause or by an earlier
                            // delivery that ran openMenuPage.
                            if (GlobalUserManager.isLoggedIn() && menuHandler != null && jumpMsg != null) {
                                menuHandler.sendMessage(jumpMsg);
                            }
                            if (DebugLog.enabled) {
                                DebugLog.log("NavigationFragment", "tryLogin callback run..");
                            }
                        }
                    });
                }

            } else {// 跳转登录
                if (isAlive() && getActivity() != null) {
                    // Only the "follow" type adds an explanation to the login screen; other types
                    // pass null.
                    String loginMsg = "follow".equals(type) ? "登录后能关注艺人，并自动\n推送开播通知" : null;
                    navigateToLogin(loginMsg);
                }
            }
        } else {
            ToastUtils.show(activity, R.string.no_network);
        }
    }

    /**
     * Runs from menuHandler for "jumpActivity". "follow" opens the followed-list component; every
     * other type, "history" or "manager", opens the shared history and managed-rooms component,
     * which tells them apart by the EXTRA_TYPE extra.
     */
    private void openMenuPage(String title, String type) {
        Intent startIntent = new Intent();
        startIntent.putExtra("EXTRA_TITLE", title);
        startIntent.putExtra("EXTRA_TYPE", type);
        startIntent.putExtra("EXTRA_HAS_MENU", false);
        startIntent.putExtra("EXTRA_FROM_ACTIVITY", true);
        if ("follow".equals(type)) {
            FanxingModule.getInstanceAsynchronous()
                    .flatMap(new Func1<IFanxingTargetWrapperManager, Observable<?>>() {

                        @Override
                        public Observable<?> call(IFanxingTargetWrapperManager t) {
                            return t.getFanxingTargetWrapper().startFanxingComponentAsObservable("看-我关注的", NavigationFragment.this,
                                    startIntent.getExtras());
                        }
                    }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {

                        @Override
                        public void call(Object t) {
                        }
                    }, new SimpleErrorAction1());
        } else {
            FanxingModule.getInstanceAsynchronous()
                    .flatMap(new Func1<IFanxingTargetWrapperManager, Observable<?>>() {

                        @Override
                        public Observable<?> call(IFanxingTargetWrapperManager t) {
                            return t.getFanxingTargetWrapper().startFanxingComponentAsObservable("看-打开我管理的和我观看的历史",
                                    NavigationFragment.this, startIntent.getExtras());
                        }
                    }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {

                        @Override
                        public void call(Object t) {
                        }
                    }, new SimpleErrorAction1());

        }
        // Clearing here consumes the pending jump, so a later LoginSuccessEvent does not open the
        // same page again.
        jumpMsg = null;
    }

    /**
     * Second delivery path for a deferred jump: when the login success event arrives, the stored
     * jumpMsg, if any, is handed to menuHandler.
     */
    public void onEventMainThread(LoginSuccessEvent event) {
        if (DebugLog.enabled)
            DebugLog.log("NavigationFragment", "onEventMainThread LoginSuccessEvent jumpMsg：" + jumpMsg);
        if (event != null) {
            Handler hostHandler = menuHandler;
            Message temment = jumpMsg;
            if ((temment != null) && (hostHandler != null)) {
                hostHandler.sendMessage(temment);
            }
        }
    }

    /**
     * Pending "jumpActivity" message; set by jumpToMenuTarget and cleared by openMenuPage and
     * onPause.
     */
    Message jumpMsg = null;
    /**
     * Shadows nothing in the shown code; read only by the SealUserEvent handler to decide whether
     * a dialog may be shown.
     */
    private boolean isResumed = false;

    @Override
    public void onResume() {
        super.onResume();
        isResumed = true;
        if (DebugLog.enabled)
            DebugLog.log("NavigationFragment", "onResume...");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops a jump still waiting for login, so a page does not open after the user has left
        // this screen.
        jumpMsg = null;
        isResumed = false;
        if (DebugLog.enabled)
            DebugLog.log("NavigationFragment", "onPause...");
    }

    /**
     * The same id is passed as both current and target user, so the space page shows the user's
     * own profile; the result of the Observable is ignored and errors go to SimpleErrorAction1.
     */
    private void openMySpace() {
        Intent startIntent = new Intent();
        startIntent.putExtra("cur_user_id", GlobalUserManager.getFanxingId());
        startIntent.putExtra("target_user_id", GlobalUserManager.getFanxingId());
        startIntent.putExtra("flag_has_menu", true);
        startIntent.putExtra("hasMsg", hasSystemMessage);
        startIntent.putExtra("EXTRA_FROM_ACTIVITY", true);
        FanxingModule.getInstanceAsynchronous()
                .flatMap(new Func1<IFanxingTargetWrapperManager, Observable<?>>() {

                    @Override
                    public Observable<?> call(IFanxingTargetWrapperManager t) {
                        return t.getFanxingTargetWrapper().startFanxingComponentAsObservable("看-我的空间页",
                                NavigationFragment.this, startIntent.getExtras());
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {

                    @Override
                    public void call(Object t) {
                    }
                }, new SimpleErrorAction1());
    }

    /**
     * 根据当前账户状态，显示不同的界面
     *
     * @return 已登录且用户信息有效时返回 true
     */
    public boolean notifyReady() {
        // The prompt text is reset first, and the branches below replace it where needed. The
        // method returns true only when the user is logged in and getFanxingId() yields a valid
        // id; callers use that result to decide whether to fill in the profile fields.
        loginText.setText(activity.getResources().getString(R.string.navigation_login));
        if (GlobalUserManager.isLoggedIn() && GlobalUserManager.hasValidUserId()) {
            showLoggedInLayout();
            return true;
        } else {
            showLoggedOutLayout();
            // In the logged-out layout, the prompt asks to fetch user info when the first id
            // exists but the second is missing, and otherwise asks to log in.
            if (GlobalUserManager.getKugouId() > 0L) {
                if ((GlobalUserManager.getFanxingId() <= 0L) || !GlobalUserManager.hasValidUserId()) {
                    loginText.setText(activity.getResources().getString(R.string.navigation_get_userinfo));
                }
            } else {
                loginText.setText(activity.getResources().getString(R.string.navigation_login));
            }
        }
        return false;
    }

    /**
     * Both layout switches end in updateManagerMenu, so the "我管理的" item follows every change of
     * login state.
     */
    private void showLoggedInLayout() {
        loginLayout.setVisibility(View.GONE);
        userInfoLayout.setVisibility(View.VISIBLE);
        updateManagerMenu();
    }

    /**
     * Also tells listeners that the user is not in a live room, since a logged-out user cannot be.
     */
    private void showLoggedOutLayout() {
        loginLayout.setVisibility(View.VISIBLE);
        userInfoLayout.setVisibility(View.GONE);
        updateManagerMenu();
        // 修改状态为非直播间
        EventBus.getDefault().post(new CMyLiveRoomEvent(false, 0, 0));
    }

    private void updateUserViews() {
        if (notifyReady()) {
            showUserInfo();
        }
    }

    /**
     * Expects getCurrentUserInfo() to be non-null; it is only called after notifyReady has
     * confirmed a login.
     */
    private void showUserInfo() {
        setNickname(GlobalUserManager.getCurrentUserInfo().nickName);
        double coin = GlobalUserManager.getCurrentUserInfo().coin;
        setRemainder(coin);
    }

    private void setNickname(String kugouName) {
        nicknameText.setText(kugouName);
    }

    private void setRemainder(double count) {
        // The remainder label is the localized prefix followed by the count formatted by
        // NumberUtil.
        remainderText.setText(getResources().getString(R.string.navigation_remainder) + NumberUtil.formatNumber(count));
    }

    /**
     * Keeps the managed-rooms item at index 2 of the grid. It is removed at once when logged out;
     * when logged in, a coin request decides, and a positive getManagerRooms() adds the item if it
     * is absent while zero removes it if present.
     */
    private void updateManagerMenu() {
        if (!GlobalUserManager.isLoggedIn()) {
            // Assumes the adapter has an item at index 2; the label check keeps this from removing
            // some other item.
            if ((menuAdapter != null) && menuAdapter.getItem(2).toString().equals("我管理的")) {
                menuAdapter.removeMenuItem(2);
            }
            return;
        }
        if (DebugLog.enabled)
            DebugLog.log("NavigationFragment", "check2ShowManageLayout");
        // The request is asynchronous, so the login state is checked again inside onSuccess before
        // the item is added.
        new UserCoinRequest(getActivity()).requestUserCoin(GlobalUserManager.getFanxingId(),
                new UserCoinRequest.Callback2() {
                    @Override
                    public void onSuccess(SGetUserCoin userCoin) {
                        if (DebugLog.enabled)
                            DebugLog.log("NavigationFragment", "GetUserCoinProtocol success ManagerRooms=" + userCoin.getManagerRooms());
                        if (userCoin.getManagerRooms() > 0) {
                            if (GlobalUserManager.isLoggedIn() && !menuAdapter.getItem(2).toString().equals("我管理的")) {
                                menuAdapter.addMenuItem("我管理的", 2);
                            }
                        } else if ((menuAdapter != null) && menuAdapter.getItem(2).toString().equals("我管理的")) {
                            menuAdapter.removeMenuItem(2);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String message, ErrorResponse errorResponse) {
                        if (DebugLog.enabled)
                            DebugLog.log("NavigationFragment", "GetUserCoinProtocol fail msg:" + message);
                        // Only status code 10010 turns a failure into a dialog with the server
                        // message; other failures are just logged.
                        if (statusCode == 10010) {
                            showMessageDialog(message, false);
                        }
                    }
                });
    }

    /**
     * Shown when recharge is chosen with no getKugouId() id; the right button opens login and the
     * left one just dismisses. The returned dialog is not used by the caller.
     */
    private Dialog showRechargeLoginDialog() {
        return DialogHelper.showTextDialog(getActivity(), "尚未登录，不能进行充值操作", "登录", "取消", new DialogHelper.DialogActionListener() {

            @Override
            public void onRightClick(Dialog dialog) {
                FanxingStatistics.recordEvent(getActivity(), FanxingEvent.LOGIN_CLICK);
                startActivity(new Intent(activity, KgUserLoginAndRegActivity.class));
                dialog.dismiss();
            }

            @Override
            public void onLeftClick(Dialog dialog) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Created on the thread that builds the fragment, so messages run on that Looper; the value of
     * "menuName" picks the action, and a label that matches no branch is ignored.
     */
    private Handler menuHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String str = msg.getData().getString("menuName");
            // 注意目标的类型：
            // history:我看过的
            // follow:我关注的
            // manager:我管理的
            if (str.equals("我看过的")) {
                jumpToMenuTarget(getString(R.string.navigation_i_looked), "history");
                if (DebugLog.enabled) {
                    DebugLog.error("SidebarTrace", "侧边栏-我看过的");
                }
                FanxingStatistics.recordEvent(activity, "fx_click_sidebar_myhistory");
            } else if (str.equals("我关注的")) {
                jumpToMenuTarget(getString(R.string.navigation_i_followed), "follow");
                if (DebugLog.enabled) {
                    DebugLog.error("SidebarTrace", "侧边栏-我关注的");
                }
                FanxingStatistics.recordEvent(activity, "fx_click_sidebar_myconcern");
            } else if (str.equals("我管理的")) {
                jumpToMenuTarget(getString(R.string.navigation_i_managed), "manager");
            } else if (str.equals("充值星币")) {
                if (DebugLog.enabled)
                    DebugLog.log("NavigationFragment", "navigation_recharge_text clicked!");
                // Recharge checks only that getFanxingId() is positive, not hasValidUserId();
                // without the first id the login dialog is shown instead. The statistic below is
                // recorded on every branch.
                if (GlobalUserManager.getKugouId() > 0L) {
                    if (GlobalUserManager.getFanxingId() <= 0L) {
                        // 登录直播账户
                        GlobalUserManager.tryLogin(activity);
                    } else {
                        final Intent startIntent = new Intent();
                        startIntent.putExtra("EXTRA_FROM_ACTIVITY", true);
                        FanxingModule.getInstanceAsynchronous()
                                .flatMap(new Func1<IFanxingTargetWrapperManager, Observable<?>>() {

                                    @Override
                                    public Observable<?> call(IFanxingTargetWrapperManager t) {
                                        return t.getFanxingTargetWrapper().startFanxingComponentAsObservable(
                                                "看-充值页面", NavigationFragment.this, startIntent.getExtras());
                                    }
                                }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {

                            @Override
                            public void call(Object t) {
                            }
                        }, new SimpleErrorAction1());
                    }
                } else {
                    showRechargeLoginDialog();
                }
                if (DebugLog.enabled) {
                    DebugLog.error("SidebarTrace", "侧边栏-充值");
                }
                FanxingStatistics.recordEvent(activity, "fx_click_sidebar_recharge");
            } else if (str.equals("jumpActivity")) {
                // Reads back the title and type that jumpToMenuTarget put into the bundle.
                String title = msg.getData().getString("title");
                String type = msg.getData().getString("type");
                openMenuPage(title, type);
            } else if (str.equals("商城")) { // 商城
                final Intent startIntent = new Intent();
                startIntent.putExtra("EXTRA_FROM_ACTIVITY", true);
                FanxingModule.getInstanceAsynchronous()
                        .flatMap(new Func1<IFanxingTargetWrapperManager, Observable<?>>() {

                            @Override
                            public Observable<?> call(IFanxingTargetWrapperManager t) {
                                return t.getFanxingTargetWrapper().startFanxingComponentAsObservable("看-商城",
                                        NavigationFragment.this, startIntent.getExtras());
                            }
                        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {

                    @Override
                    public void call(Object t) {
                    }
                }, new SimpleErrorAction1());
                if (DebugLog.enabled) {
                    DebugLog.error("SidebarTrace", "侧边栏-商城");
                }
                FanxingStatistics.recordEvent(activity, "fx_click_sidebar_store");

            } else if (str.equals("搜索")) {
                final Intent startIntent = new Intent();
                // The search page is chosen through EXTRA_CLASS instead of EXTRA_FROM_ACTIVITY,
                // unlike the other menu pages.
                startIntent.putExtra("EXTRA_CLASS", "com.zaltatro.fanxing.livehall.fragment.SearchMainFragment");
                FanxingModule.getInstanceAsynchronous()
                        .flatMap(new Func1<IFanxingTargetWrapperManager, Observable<?>>() {

                            @Override
                            public Observable<?> call(IFanxingTargetWrapperManager t) {
                                return t.getFanxingTargetWrapper().startFanxingComponentAsObservable(
                                        "侧边栏启动-看-搜索主页", NavigationFragment.this, startIntent.getExtras());
                            }
                        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {

                    @Override
                    public void call(Object t) {
                    }
                }, new SimpleErrorAction1());
                FanxingStatistics.recordEvent(activity, "fx_click_sidebar_search");
            }
        }

    };

    /**
     * Re-renders the header and then writes the current profile to the offline cache, so the next
     * launch can show it before the network answers.
     */
    @Override
    protected void refreshUserInfo() {
        super.refreshUserInfo();
        if (DebugLog.enabled)
            DebugLog.log("GlobalUser", "onReceiveUserInfoChanged :: updateUserInfo ");
        updateUserViews();
        saveOfflineUserInfo(activity, false);
    }

    /**
     * Any method string other than the two handled here is ignored; the flag set here travels to
     * the space page through openMySpace.
     */
    public void onEventMainThread(UpdateRedDotEvent event) {
        if (event == null)
            return;
        if (event.method.equals("SHOW_RED_DOT")) {
            systemMessageImage.setVisibility(View.VISIBLE);
            hasSystemMessage = true;
        } else if (event.method.equals("HIDE_RED_DOT")) {
            systemMessageImage.setVisibility(View.GONE);
            hasSystemMessage = false;
        }
    }

    @Override
    public void onPageScrolled(MenuCard menuCard, int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(MenuCard menuCard, int state) {
        // 2: 菜单滑动进入停靠阶段
        if (state == 2 && isMenuOpen()) {
            if (DebugLog.enabled)
                DebugLog.log("GlobalUser", "NavigationFragment ::onPageScrollStateChanged ");
            // Returns early if the hosting activity has died, so no view update or login starts on
            // a dead screen.
            if (!DisplayUtils.isActivityAlive(getActivity())) {
                return;
            }
            // A logged-in user gets a refreshed header; otherwise a login is attempted, but only
            // when the network is up. The open statistic is recorded each time the menu settles
            // open.
            if (GlobalUserManager.isLoggedIn() && GlobalUserManager.hasValidUserId()) {
                updateUserViews();
            } else {
                if (DeviceUtils.isNetworkConnected(activity)) {
                    GlobalUserManager.tryLogin(activity);
                }
            }
            FanxingStatistics.recordEvent(getActivity(), FanxingEvent.SIDEBAR_OPEN);
        }
    }

    @Override
    public void onPageSelected(MenuCard menuCard, int position, int duration) {
    }

    @Override
    public void onPageSelectedAfterAnimation(MenuCard menuCard, int position, int duration) {
    }

    /**
     * 显示离线缓存的用户数据
     */
    private void restoreOfflineUserInfo() {
        // Runs only from initViews, after the live header has been rendered, and replaces it with
        // cached data when the cache belongs to the current account.
        SharedPreferences sp = getActivity().getSharedPreferences(OFFLINE_DATA, Context.MODE_PRIVATE);
        if (null == sp)
            return;

        // Missing keys fall back to empty strings and zero; a zero getKugouId() id in the cache
        // always fails the check below.
        String userName = sp.getString("user_name", "");
        String imageUrl = sp.getString("image_url", "");
        int coin = sp.getInt("coin", 0);
        long kugouId = sp.getLong("kugou_id", 0);

        /**
         * 如果userInfo为空，或者缓存的kugouId与当前的不一致，或其中一个为0，则不显示离线数据
         * */
        if (kugouId == 0 || null == GlobalUserManager.getCurrentUserInfo() || !(kugouId == GlobalUserManager.getKugouId())
                || GlobalUserManager.getKugouId() == 0) {
            return;
        }
        // The avatar is loaded through Glide with a circular crop, and the default image is used
        // if the cached URL fails to load.
        Glide.with(this).load(imageUrl).error(R.drawable.icon_user_image_default)
                .transform(new BitmapTransformation[] {new CircleCropTransformation(activity)}).into(userImage);
        setNickname(userName);
        setRemainder(coin);
        // Switches to the logged-in layout, which also runs updateManagerMenu to refresh the
        // managed-rooms item.
        showLoggedInLayout();
    }

    /**
     * 把用户数据保存到本地，做离线的展示 也用于清空已保存的用户数据，当前用户在退出登录的时候在执行
     *
     * @param context
     * @param needClear
     */
    public static void saveOfflineUserInfo(Context context, boolean needClear) {
        // Static so the broadcast receiver can call it with only a Context. When needClear is true
        // it wipes the whole file and returns.
        SharedPreferences sp = context.getSharedPreferences(OFFLINE_DATA, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        if (needClear) {
            editor.clear();
            editor.commit();
            return;
        }
        // Dereferenced without a check, so saving requires getCurrentUserInfo() to return a user.
        FxUserInfoEntity user = GlobalUserManager.getCurrentUserInfo();
        editor.putString("user_name", user.nickName);
        editor.putString("image_url", user.userLogoM6);
        // The coin is stored as an int, so a fractional balance is cut off; for example, 12.7 is
        // saved as 12.
        editor.putInt("coin", (int) user.coin);
        editor.putLong("kugou_id", user.kugouId);
        // commit() writes synchronously, so the cache is on disk before the method returns.
        editor.commit();
    }

}
