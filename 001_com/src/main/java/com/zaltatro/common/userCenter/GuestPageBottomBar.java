/*
 * Drives a bottom action bar with follow and chat buttons for the user held in userId, in a normal
 * layout and a singer layout, and exposes block and report actions to its host. Each click first
 * passes a login, network and service-flag check, then goes to a host listener or is handled
 * directly. Follow toggles and blacklist requests are queued to a worker handler on the
 * caller-supplied looper. Their outcomes come back through a main-looper handler, which updates
 * both follow buttons and shows toasts. After release() the fragment reference is null, so late
 * follow results are ignored.
 */
package com.zaltatro.common.userCenter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.dialog8.BottomDialog;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.msgcenter.commonui.MsgChatDependInfo;
import com.zaltatro.common.msgcenter.entity.RelationshipEntity;
import com.zaltatro.common.msgcenter.utils.MsgParser;
import com.zaltatro.common.msgcenter.event.MsgRefreshEvent;
import com.zaltatro.common.service.connection.CommonServiceUtil2;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.statistics.easytrace.CommonEasyTraceIds;
import com.zaltatro.common.statistics.easytrace.task.ExtendedItemTask;
import com.zaltatro.common.toast.CustomToast;
import com.zaltatro.common.useraccount.app.KgUserLoginAndRegActivity;
import com.zaltatro.common.userCenter.protocol.FriendAddProtocol;
import com.zaltatro.common.userCenter.protocol.UserRelationApi;
import com.zaltatro.common.userinfo.protocol.BlackListProtocol;
import com.zaltatro.common.utils.DisplayUtils;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

/**
 * Must be built through create(), because the constructor is private and reads the activity from
 * the fragment.
 */
public class GuestPageBottomBar extends RelativeLayout implements View.OnClickListener {
    /**
     * Message codes: TOGGLE_FOLLOW and BLOCK_USER go to the worker handler, and FOLLOW_FAILED,
     * FOLLOW_STATE_CHANGED and SHOW_TOAST go to the main handler.
     */
    private static final int BLOCK_USER = 2;
    private static final int FOLLOW_FAILED = 3;
    private static final int FOLLOW_STATE_CHANGED = 4;
    private static final int SHOW_TOAST = 5;
    private static final int TOGGLE_FOLLOW = 1;

    private long userId;
    private int source;
    /**
     * The code treats 1 and 3 as following and any other value, such as 0 or 2, as not following;
     * this value picks between the unfollow dialog and a direct follow request.
     */
    private int followStatus;
    /**
     * Stays -1 unless the host sets it, and only 0 and 1 cause trace events to be sent, so by
     * default no analytics are submitted.
     */
    private int biSource = -1;

    private View normalHeaderLayout;
    private View chatLayout;
    private View followLayout;
    private View singerLayout;

    private ImageView followIcon;
    private TextView followText;
    private ImageView singerFollowIcon;
    private TextView singerFollowText;

    /**
     * When true and no kan listener is set, a chat click closes the hosting fragment instead of
     * opening a new chat.
     */
    private boolean fromChatFragment = false;
    private BottomDialog dialog;
    /**
     * Shared by the unfollow and block dialogs; each builder dismisses the one showing before
     * replacing it, so at most one is open at a time.
     */
    private MessageDialog popDialog;
    private String nickName;
    private String iconUrl;
    private MsgChatDependInfo dependInfo;

    /**
     * Held weakly so the bar does not keep the fragment alive; release() sets it to null, and
     * getFragment() then returns null.
     */
    private WeakReference<AbsFrameworkFragment> fragmentRef;
    private WorkerHandler workerHandler;
    private MainHandler mainHandler;

    private InviteClickListener inviteClickListener;
    private KanItemClickListener kanItemClickListener;
    private FollowClickListener followClickListener;
    private SingerClickListener singerClickListener;

    /**
     * The worker handler runs on the supplied looper, while result handling always runs on the
     * main looper.
     */
    private GuestPageBottomBar(long userId, int source, AbsFrameworkFragment fragment, Looper looper) {
        super(fragment.getActivity());

        this.fragmentRef = new WeakReference<>(fragment);
        this.userId = userId;
        this.source = source;
        this.workerHandler = new WorkerHandler(looper, this);
        this.mainHandler = new MainHandler(Looper.getMainLooper(), this);

        // Inflates into this view itself, so later findViewById calls search the bar's own
        // children.
        LayoutInflater.from(getContext()).inflate(ResourceIds.Layout2.comm_guest_page_bottom_bar, this);

        normalHeaderLayout = findViewById(ResourceIds.Id.userinfo_guest_header_normal_layout);
        chatLayout = findViewById(ResourceIds.Id.kg_user_info_guest_main_header_chat_layout);
        followLayout = findViewById(ResourceIds.Id.kg_user_info_guest_main_header_follow_layout);
        // The normal and singer follow buttons share the same inner ids, so each icon and text is
        // looked up inside its own container to avoid getting the wrong one.
        followIcon = (ImageView)followLayout.findViewById(ResourceIds.Id.kg_user_info_guest_main_header_follow_icon);
        followText = (TextView)followLayout.findViewById(ResourceIds.Id.kg_user_info_guest_main_header_follow_txt);
        followText.setText("关注");

        singerLayout = findViewById(ResourceIds.Id.userinfo_guest_header_singer_layout);
        View singerFollowLayout = findViewById(ResourceIds.Id.kg_userinfo_guest_header_follow_layout_singer);
        View singerChatLayout = findViewById(ResourceIds.Id.kg_userinfo_guest_header_chat_layout_singer);
        View singerContainer = findViewById(ResourceIds.Id.kg_userinfo_guest_header_singer_layout);

        singerFollowIcon = (ImageView)singerFollowLayout.findViewById(ResourceIds.Id.kg_user_info_guest_main_header_follow_icon);
        singerFollowText = (TextView)singerFollowLayout.findViewById(ResourceIds.Id.kg_user_info_guest_main_header_follow_txt);
        singerFollowText.setText("关注");

        // All five targets share onClick, which tells them apart by view id.
        chatLayout.setOnClickListener(this);
        followLayout.setOnClickListener(this);
        singerFollowLayout.setOnClickListener(this);
        singerChatLayout.setOnClickListener(this);
        singerContainer.setOnClickListener(this);
    }

    /**
     * Only one of the two layouts is visible at a time; setFollowStatus updates both, so switching
     * layouts shows the same follow state.
     */
    public void setSingerViewShow(boolean show) {
        normalHeaderLayout.setVisibility(show ? View.GONE : View.VISIBLE);
        singerLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setIsFromChatFragment(boolean isFromChat) {
        this.fromChatFragment = isFromChat;
    }

    public void setInviteClickListener(InviteClickListener listener) {
        this.inviteClickListener = listener;
    }

    public void setKanItemClickListener(KanItemClickListener listener) {
        this.kanItemClickListener = listener;
    }

    public void setFollowClickListener(FollowClickListener listener) {
        this.followClickListener = listener;
    }

    public void setSingerClickListener(SingerClickListener listener) {
        this.singerClickListener = listener;
    }

    public void setmUserid(long userid) {
        this.userId = userid;
    }

    public void setmBISource(int source) {
        this.biSource = source;
    }

    public void setShowKsong(boolean show) {
    }

    public String getmNickName() {
        return nickName;
    }

    public void setmNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getmIconUrl() {
        return iconUrl;
    }

    public void setmIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    /**
     * Stores the status that later clicks rely on, then repaints both the normal and singer
     * buttons.
     */
    public void setFollowStatus(int status) {
        this.followStatus = status;
        updateFollowView(status, followText, followIcon);
        updateFollowView(status, singerFollowText, singerFollowIcon);
    }

    public int getFollowStatus() {
        return followStatus;
    }

    /**
     * 1 and 3 each have their own text and icon; every other value, including 0, 2 or an unknown
     * code, shows the add-follow look.
     */
    private void updateFollowView(int status, TextView text, ImageView icon) {
        if (status == 1) {
            text.setText("已关注");
            icon.setImageResource(ResourceIds.DrawableRes2.kg_ic_followed);
        } else if (status == 3) {
            text.setText("互相关注");
            icon.setImageResource(ResourceIds.DrawableRes2.kg_ic_follow_each);
        } else {
            text.setText("关注");
            icon.setImageResource(ResourceIds.DrawableRes2.kg_ic_follow_add);
        }
    }

    /**
     * Once the fragment reference is null, any follow result delivered later fails the alive check
     * in onFollowFailed and onFollowStateChanged. Pending queued requests and toasts are dropped.
     */
    public void release() {
        fragmentRef = null;
        mainHandler.removeCallbacksAndMessages(null);
        workerHandler.removeCallbacksAndMessages(null);

        if (popDialog != null && popDialog.isShowing()) {
            popDialog.dismiss();
        }

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        // The singer container skips the login gate and goes on to its own network and service
        // checks; every other button sends a logged-out user to the login activity.
        if (!UserVipHelper.hasLoginUser() && viewId != ResourceIds.Id.kg_userinfo_guest_header_singer_layout) {
            if (popDialog != null && popDialog.isShowing()) {
                popDialog.dismiss();
            }

            Intent loginIntent = new Intent(getContext(), KgUserLoginAndRegActivity.class);
            getContext().startActivity(loginIntent);
            return;
        }

        // Chat clicks are handled in order of priority: kan listener, then closing the chat
        // fragment we came from, then stored depend info, then a fresh chat built from userId.
        if (viewId == ResourceIds.Id.kg_user_info_guest_main_header_chat_layout
                || viewId == ResourceIds.Id.kg_userinfo_guest_header_chat_layout_singer) {
            if (biSource == 1) {
                CommonServiceUtil2.submitEasyTrace(new ExtendedItemTask(
                                getContext(),
                                CommonEasyTraceIds.CHAT_CLICK_EVENT_ALT));
            }

            if (kanItemClickListener != null) {
                kanItemClickListener.onKanItemClick(1);
            } else if (fromChatFragment && fragmentRef != null && fragmentRef.get() != null) {
                // Finishing the fragment and posting ChatFinishEvent with userId lets listeners
                // react to this user's chat being closed.
                fragmentRef.get().finish();
                EventBus.getDefault().post(new ChatFinishEvent(userId));
            } else {
                if (dependInfo != null) {
                    openChatWithDependInfo(dependInfo);
                } else {
                    openChat(userId, source);
                }
            }
        } else if (viewId == ResourceIds.Id.kg_user_info_guest_main_header_follow_layout
                || viewId == ResourceIds.Id.kg_userinfo_guest_header_follow_layout_singer) {
            // A missing network shows a toast and a missing service flag shows the login dialog;
            // either one stops the click before any listener runs.
            if (!DisplayUtils.isNetworkAvailable(getContext())) {
                showToastResource(ResourceIds.StringRes2.kg_no_network, -1);
                return;
            } else if (!UserVipHelper.isServiceFlag()) {
                DisplayUtils.showLoginDialog(getContext());
                return;
            }

            // A kan listener takes over follow clicks entirely, with type 2, just as chat clicks
            // pass type 1.
            if (kanItemClickListener != null) {
                kanItemClickListener.onKanItemClick(2);
                return;
            }

            // The follow listener can consume the click by returning true; returning false lets
            // the default follow handling continue.
            if (followClickListener != null && followClickListener.onClick(v)) {
                return;
            }

            // Unfollowing needs confirmation through a dialog, while following is sent at once.
            // For example, with followStatus 0 the request goes straight to the worker.
            if (followStatus == 3 || followStatus == 1) {
                showUnfollowDialog();
            } else {
                if (biSource == 1) {
                    CommonServiceUtil2.submitEasyTrace(new ExtendedItemTask(
                                    getContext(),
                                    CommonEasyTraceIds.CHAT_CLICK_EVENT));
                    ExtendedItemTask task = new ExtendedItemTask(
                            getContext(),
                            CommonEasyTraceIds.FOLLOW_SOURCE_EVENT);
                    task.setSvar1("全网");
                    CommonServiceUtil2.submitEasyTraceWithContext(task, getContext());
                } else if (biSource == 0) {
                    ExtendedItemTask task = new ExtendedItemTask(
                            getContext(),
                            CommonEasyTraceIds.FOLLOW_SOURCE_EVENT);
                    task.setSvar1("全网");
                    CommonServiceUtil2.submitEasyTraceWithContext(task, getContext());
                }

                FollowTrace.trace("42124");
                // The current followStatus travels as arg2 and the user id as a boxed Long in obj;
                // toggleFollow works from this snapshot, not from the field.
                workerHandler.obtainMessage(TOGGLE_FOLLOW, 0, followStatus, Long.valueOf(userId)).sendToTarget();
            }
        } else if (viewId == ResourceIds.Id.kg_userinfo_guest_header_singer_layout) {
            if (!DisplayUtils.isNetworkAvailable(getContext())) {
                showToastResource(ResourceIds.StringRes2.kg_no_network, -1);
                return;
            } else if (!UserVipHelper.isServiceFlag()) {
                DisplayUtils.showLoginDialog(getContext());
                return;
            }

            // The singer click is only traced when a singer listener is set; the source label
            // depends on biSource and stays empty for any value other than 0 or 1.
            if (singerClickListener != null) {
                singerClickListener.onSingerClick();

                String biSourceText = "";
                if (biSource == 1) {
                    biSourceText = "个人客态中心/听";
                } else if (biSource == 0) {
                    biSourceText = "个人客态中心";
                }

                CommonServiceUtil2.submitEasyTrace(new ExtendedItemTask(
                        getContext(),
                        CommonEasyTraceIds.SINGER_CLICK_EVENT).setSource(biSourceText));
            }
        }
    }

    private void showUnfollowDialog() {
        if (popDialog != null && popDialog.isShowing()) {
            popDialog.dismiss();
        }

        // A new dialog is built for each click; the positive button sends the same toggle message
        // as a direct follow, carrying the current status, which is 1 or 3 here.
        popDialog = new MessageDialog(getContext());
        popDialog.setTitleVisible(false);
        popDialog.setMessage("确定对ta取消关注？");

        popDialog.setClickListener(new DialogClickListener() {
            @Override
            public void onPositiveClick() {
                FollowTrace.trace("42124");
                workerHandler.obtainMessage(TOGGLE_FOLLOW, 0, followStatus, Long.valueOf(userId)).sendToTarget();
            }

            @Override
            public void onOptionClick(DialogOption option) {
            }

            @Override
            public void onNegativeClick() {
            }
        });

        popDialog.show();
    }

    /**
     * Makes a blocking call and is run on the worker looper through BLOCK_USER, so its toasts are
     * posted to the main handler and not shown directly.
     */
    public void blockUser() {
        BlackListProtocol.BlackListOperationResult result = BlackListProtocol.operateBlackList(
                "" + userId,
                source,
                1,
                0,
                "",
                0);

        // Status 1 means success and posts BlacklistEvent with the current follow status;
        // otherwise the error codes listed choose between specific failure toasts and a generic
        // one.
        if (result.status == 1) {
            EventBus.getDefault().post(new BlacklistEvent(userId, followStatus));
            postToast("成功加黑名单", ResourceIds.DrawableRes2.common_toast_succeed);
        } else if (result.errorCode == 31704) {
            postToast("已经拉黑", ResourceIds.DrawableRes2.common_toast_fail);
        } else if (result.errorCode == 10403 || result.errorCode == 20001) {
            postToast("网络繁忙, 请重试", ResourceIds.DrawableRes2.common_toast_fail);
        } else {
            postToast("加入黑名单失败", ResourceIds.DrawableRes2.common_toast_fail);
        }
    }

    /**
     * Network and service flag are checked both before showing the dialog and again on confirm,
     * because either can change while the dialog is open.
     */
    public void showBlockDialog() {
        if (!DisplayUtils.isNetworkAvailable(getContext())) {
            showToastResource(ResourceIds.StringRes2.no_network, -1);
            return;
        } else if (!UserVipHelper.isServiceFlag()) {
            DisplayUtils.showLoginDialog(getContext());
            return;
        }

        if (popDialog != null && popDialog.isShowing()) {
            popDialog.dismiss();
        }

        popDialog = new MessageDialog(getContext());
        popDialog.setMessage("拉黑后，你将不再收到对方的消息，可在“设置-消息设置-黑名单”中解除。");
        popDialog.setTitle("加入黑名单");
        popDialog.setClickListener(new DialogClickListener() {
            @Override
            public void onPositiveClick() {
                if (biSource == 1) {
                    CommonServiceUtil2.submitEasyTrace(new ExtendedItemTask(
                                    getContext(),
                                    CommonEasyTraceIds.BLACKLIST_CLICK_EVENT));
                }

                if (!DisplayUtils.isNetworkAvailable(getContext())) {
                    showToastResource(ResourceIds.StringRes2.kg_no_network, -1);
                    return;
                } else if (!UserVipHelper.isServiceFlag()) {
                    DisplayUtils.showLoginDialog(getContext());
                } else {
                    // The blacklist request itself runs in blockUser on the worker looper.
                    workerHandler.sendEmptyMessage(BLOCK_USER);
                }

                popDialog.dismiss();
            }

            @Override
            public void onOptionClick(DialogOption option) {
            }

            @Override
            public void onNegativeClick() {
                popDialog.dismiss();
            }
        });

        popDialog.show();
    }

    /**
     * Starts the report activity by class name string, so this class needs no compile-time
     * reference to it. Any exception, such as the activity being missing, is swallowed and nothing
     * opens.
     */
    public void reportUser() {
        if (biSource == 1) {
            CommonServiceUtil2.submitEasyTrace(new ExtendedItemTask(
                            getContext(),
                            CommonEasyTraceIds.REPORT_CLICK_EVENT));
        }

        if (fragmentRef != null && fragmentRef.get() != null) {
            try {
                Intent intent = new Intent();
                intent.setClassName(fragmentRef.get().getActivity(), "com.zaltatro.android.app.msgchat.ReportDetailActivity");
                intent.putExtra("guest_user_id", userId);
                intent.putExtra("user_relation", followStatus);
                // Any source outside 0 to 4 is sent as 5.
                intent.putExtra("userFrom", normalizeSource(source));
                fragmentRef.get().startActivity(intent);
            } catch (Exception e) {
                return;
            }
        }
    }

    /**
     * Builds the chat arguments and starts the chat fragment through reflection; a missing class
     * only prints a stack trace.
     */
    private void openChat(long userId, int source) {
        Bundle bundle = new Bundle();

        Fragment fragment = getFragment();
        // The two type values are copied only when the host fragment's simple class name matches
        // exactly. Keys absent from its arguments are read as 0 by getInt.
        if (fragment != null && fragment.getClass().getSimpleName().equals("NewestUserCenterMainFragment")) {
            Bundle fragmentBundle = fragment.getArguments();
            if (fragmentBundle != null) {
                bundle.putInt("key_svip_type", fragmentBundle.getInt("key_svip_type"));
                bundle.putInt("key_smp_type", fragmentBundle.getInt("key_smp_type"));
            }
        }

        MsgChatDependInfo info = new MsgChatDependInfo(
                CommonSettingPrefs.getInstance().getUserImageSavePath(),
                userId,
                normalizeSource(source));
        // Avatar and nickname come from earlier setter calls and may be null if the host never set
        // them.
        info.targetUserAvatarUrl = getmIconUrl();
        info.targetUserNickName = getmNickName();
        bundle.putSerializable("chat_depend_info", info);

        try {
            FragmentLauncher.startFragment((Class) Class.forName("com.zaltatro.android.app.msgchat.ChatFragment"),
                    bundle);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void openChatWithDependInfo(MsgChatDependInfo info) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("chat_depend_info", dependInfo);

        try {
            FragmentLauncher.startFragment((Class) Class.forName("com.zaltatro.android.app.msgchat.ChatFragment"),
                    bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null for a null fragment, because the constructor dereferences it; callers must
     * check the result.
     */
    public static GuestPageBottomBar create(long userid, int source, AbsFrameworkFragment fragment, Looper looper) {
        return fragment != null ? new GuestPageBottomBar(userid, source, fragment, looper) : null;
    }

    // Runs on the worker looper. Result for the singer listener: 2 followed, 1 unfollowed, 0 failed.
    private void toggleFollow(long userId, int status) {
        // Starts at the follow-success value; only the unfollow success path and the failure paths
        // change it.
        int result = 2;
        FollowResult2 relationship;

        // Any status other than 1 or 3 is treated as not following, so the add request is sent.
        if (status != 1 && status != 3) {
            relationship = new FriendAddProtocol().addFriend(source, userId);
            if (relationship != null && relationship.isSuccess()) {
                // The new status comes from the server's reply. For example, starting from 0,
                // relation 1 gives 3 and any other relation gives 1.
                status = relationship.getRelation() == 1 ? 3 : 1;
                EventBus.getDefault().post(new FollowStateEvent(this.userId, 2, status));

                RelationshipEntity entity = new RelationshipEntity();
                entity.userId = this.userId;
                entity.relation = status;
                MsgParser.saveRelationship(entity);
                EventBus.getDefault().post(new MsgRefreshEvent(true));
            } else {
                result = 0;
            }
        } else {
            // Unfollow path: on success 1 becomes 0 and 3 becomes 2, so the result no longer
            // counts as following.
            relationship = new UserRelationApi().requestFollowState(source, userId);
            if (relationship != null && relationship.isSuccess()) {
                if (biSource == 1) {
                    CommonServiceUtil2.submitEasyTrace(new ExtendedItemTask(
                                    getContext(),
                                    CommonEasyTraceIds.FOLLOW_SUCCESS_EVENT));
                }
                status = status == 1 ? 0 : 2;
                EventBus.getDefault().post(new FollowStateEvent(this.userId, 1, status));

                RelationshipEntity entity = new RelationshipEntity();
                entity.userId = this.userId;
                entity.relation = status;
                MsgParser.saveRelationship(entity);
                EventBus.getDefault().post(new MsgRefreshEvent(true));
                result = 1;
            } else {
                result = 0;
            }
        }

        FollowTrace.traceResult("42124", relationship);

        // Success hands the new status to the main handler. A failed reply hands over its error
        // code in arg1 and the unchanged status in arg2, so the button can be restored. A null
        // reply sends no main message, but the singer listener below still gets 0.
        if (relationship != null && relationship.isSuccess()) {
            EventBus.getDefault().post(new FollowChangedEvent(0, userId, status));
            mainHandler.obtainMessage(FOLLOW_STATE_CHANGED, 0, status, Long.valueOf(userId)).sendToTarget();
        } else if (relationship != null) {
            mainHandler.obtainMessage(FOLLOW_FAILED, relationship.getErrorCode(), status).sendToTarget();
        }

        // Called on the worker looper, not the main thread, so a listener that touches views must
        // switch threads itself.
        if (singerClickListener != null) {
            singerClickListener.onSingerFollowResult(result);
        }
    }

    private AbsFrameworkFragment getFragment() {
        return (fragmentRef != null && fragmentRef.get() != null) ? fragmentRef.get() : null;
    }

    /**
     * Lets worker-thread code show a toast by carrying the text in obj and the icon resource in
     * arg1 to the main handler.
     */
    private void postToast(String msg, int resId) {
        mainHandler.obtainMessage(SHOW_TOAST, resId, 0, msg).sendToTarget();
    }

    private void showToastResource(int resId, int duration) {
        String msg = getContext().getString(resId);
        showToast(msg, duration);
    }

    private void showToast(String msg, int resId) {
        CustomToast.showIconToast(getContext(), resId, msg, 0).show();
    }

    /**
     * The first argument is the server error code and the second is the status from before the
     * request. Resetting to that status undoes nothing on screen but repaints both buttons. For
     * example, error 31703 while following from status 0 gives its own toast and returns.
     */
    private void onFollowFailed(int status, int followStatus) {
        AbsFrameworkFragment fragment = getFragment();
        if (fragment != null && fragment.isAlive()) {
            setFollowStatus(followStatus);

            // Statuses other than 1 and 3 mean a follow attempt failed and get per-code messages;
            // 1 and 3 mean an unfollow failed and get one of two messages.
            if (followStatus != 1 && followStatus != 3) {
                if (status == 20001) {
                    showToast("网络繁忙, 请重试", ResourceIds.DrawableRes2.common_toast_fail);
                } else if (status == 31701) {
                    showToast("由于对方设置，你无法对ta进行关注", ResourceIds.DrawableRes2.common_toast_fail);
                    return;
                } else if (status == 31704) {
                    showToast("你已经拉黑ta了，无法再关注", ResourceIds.DrawableRes2.common_toast_fail);
                    return;
                } else if (status == 31703) {
                    showToast("你关注的用户数已超过上限", ResourceIds.DrawableRes2.common_toast_fail);
                    return;
                } else if (status == 31712) {
                    showToast("对方的粉丝数已超过上限", ResourceIds.DrawableRes2.common_toast_fail);
                    return;
                } else {
                    showToast("关注失败", ResourceIds.DrawableRes2.common_toast_fail);
                    return;
                }
            } else if (status == 20001) {
                showToast("网络繁忙, 请重试", ResourceIds.DrawableRes2.common_toast_fail);
            } else {
                showToast("取消关注失败", ResourceIds.DrawableRes2.common_toast_fail);
            }
        }
    }

    /**
     * Runs only while the fragment is alive; the new status sets both buttons, and 1 or 3 picks
     * the follow-success toast over the unfollow one.
     */
    private void onFollowStateChanged(long userId, int status) {
        AbsFrameworkFragment fragment = getFragment();
        if (fragment != null && fragment.isAlive()) {
            setFollowStatus(status);

            if (status == 1 || status == 3) {
                showToast("关注成功", ResourceIds.DrawableRes2.common_toast_succeed);
            } else {
                showToast("已取消关注", ResourceIds.DrawableRes2.common_toast_succeed);
            }
        }
    }

    public void setDependInfo(MsgChatDependInfo info) {
        this.dependInfo = info;
    }

    /**
     * Keeps 0 to 4 as they are and maps everything else to 5; for example -1 and 7 both become 5.
     */
    private int normalizeSource(int source) {
        switch (source) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            case 4:
                return 4;
            case 5:
            default:
                return 5;
        }
    }

    public interface InviteClickListener {
    }

    /**
     * Called with 1 for a chat click and 2 for a follow click; when set, it replaces the bar's own
     * handling of both.
     */
    public interface KanItemClickListener {
        void onKanItemClick(int type);
    }

    /**
     * Return true to consume the follow click and skip the default dialog or request.
     */
    public interface FollowClickListener {
        boolean onClick(View v);
    }

    public interface SingerClickListener {
        void onSingerClick();

        /**
         * Receives 2 after a follow succeeds, 1 after an unfollow succeeds and 0 on failure,
         * called on the worker looper.
         */
        void onSingerFollowResult(int result);
    }

    // Delivers follow results and toasts on the main looper.
    private static class MainHandler extends Handler {
        /**
         * A weak reference, so queued messages do not keep a released bar alive; every case checks
         * that it is still reachable.
         */
        private WeakReference<GuestPageBottomBar> barRef;

        public MainHandler(Looper looper, GuestPageBottomBar bar) {
            super(looper);
            this.barRef = new WeakReference<>(bar);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FOLLOW_FAILED:
                    if (barRef != null && barRef.get() != null) {
                        barRef.get().onFollowFailed(msg.arg1, msg.arg2);
                    }
                    break;
                case FOLLOW_STATE_CHANGED:
                    if (barRef != null && barRef.get() != null) {
                        // obj holds a boxed Long, which the cast unboxes; arg2 holds the new
                        // status.
                        barRef.get().onFollowStateChanged((long) msg.obj, msg.arg2);
                    }
                    break;
                case SHOW_TOAST:
                    if (barRef != null && barRef.get() != null) {
                        barRef.get().showToast((String) msg.obj, msg.arg1);
                    }
                    break;
            }
        }
    }

    // Runs the follow and blacklist requests on the looper passed to the constructor.
    private static class WorkerHandler extends Handler {
        private WeakReference<GuestPageBottomBar> barRef;

        public WorkerHandler(Looper looper, GuestPageBottomBar bar) {
            super(looper);
            this.barRef = new WeakReference<>(bar);
        }

        @Override
        public void handleMessage(Message msg) {
            // Dispatches the blocking requests; because it runs on the constructor's looper, that
            // looper decides which thread makes the calls.
            switch (msg.what) {
                case TOGGLE_FOLLOW:
                    if (barRef != null && barRef.get() != null) {
                        // Passes the user id and status captured when the message was sent, not
                        // the current field values.
                        barRef.get().toggleFollow((long) msg.obj, msg.arg2);
                    }
                    break;
                case BLOCK_USER:
                    if (barRef != null && barRef.get() != null) {
                        barRef.get().blockUser();
                    }
                    break;
            }
        }
    }
}
