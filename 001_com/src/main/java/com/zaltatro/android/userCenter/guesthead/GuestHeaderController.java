/*
 * Drives the follow and private-chat buttons in a visited user's profile header. init binds the
 * views and creates two handlers: follow requests run through requestHandler on the caller's
 * looper, and results come back through uiHandler on the main looper. Clicks go to the login
 * screen when no user is logged in. Otherwise they open a chat page or send a follow request,
 * chosen by the shared followState, where 1 and 3 count as followed. doFollowRequest makes the
 * network call, posts bus events, saves the relationship and notifies the listener, then the UI
 * handler restyles the buttons and shows a toast. init must run before any other method, since it
 * sets the views, context and handlers.
 */
package com.zaltatro.android.userCenter.guesthead;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.userCenter.skin.BackgroundHelper;
import com.zaltatro.android.userCenter.newest.NewestUserCenterMainFragment;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.msgcenter.commonui.MsgChatDependInfo;
import com.zaltatro.common.msgcenter.entity.RelationshipEntity;
import com.zaltatro.common.msgcenter.utils.MsgParser;
import com.zaltatro.common.msgcenter.event.MsgRefreshEvent;
import com.zaltatro.common.service.connection.CommonServiceUtil2;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.statistics.easytrace.CommonEasyTraceIds;
import com.zaltatro.common.statistics.easytrace.task.ExtendedItemTask;
import com.zaltatro.common.toast.CustomToast;
import com.zaltatro.common.userCenter.FollowChangedEvent;
import com.zaltatro.common.userCenter.FollowResult2;
import com.zaltatro.common.userCenter.FollowStateEvent;
import com.zaltatro.common.userCenter.FollowTrace;
import com.zaltatro.common.userCenter.GuestChatEvent;
import com.zaltatro.common.userCenter.protocol.FriendAddProtocol;
import com.zaltatro.common.userCenter.protocol.UserRelationApi;
import com.zaltatro.common.userCenter.wid.SkinSelectorTextView;
import com.zaltatro.common.useraccount.app.KgUserLoginAndRegActivity;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.ButtonCornerView;
import com.zaltatro.framework.musicfees.FeeChecker;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

/**
 * 访客头部封装的一些事件 比如关注，发送私信
 */
public class GuestHeaderController implements View.OnClickListener {

    // 后台线程处理的关注请求
    private final static int FOLLOW_PROGRESS = 1;
    // 主线程处理的结果消息
    private static final int FOLLOW_FAILED = 3;
    /**
     * Handled by uiHandler; arg2 carries the new follow state and obj the user id as a Long.
     */
    private final static int FOLLOW_SUCCESS = 4;
    /**
     * Handled by uiHandler, which shows obj as the toast text and passes arg1 as the toast type.
     */
    private static final int SHOW_MSG = 5;


    /**
     * Held weakly so this controller does not keep the host fragment alive; getFragment returns
     * null once it is cleared.
     */
    private WeakReference<DelegateFragment> fragmentRef;
    /**
     * Target user of every follow request, bus event, saved relationship and chat opened from this
     * header.
     */
    private long userId;
    /**
     * Passed to both follow protocols and, through normalizeState, into the chat info built by
     * openChat.
     */
    private int sourceType;
    /**
     * The fragment's activity captured in init; used for toasts, resources, backgrounds and
     * starting the login activity.
     */
    private Context context;

    /**
     * Runs doFollowRequest on the looper given to init rather than on the main looper.
     */
    private FollowMessageHandler requestHandler;
    /**
     * Bound to the main looper so view updates and toasts after a request run on the UI thread.
     */
    private UiMessageHandler uiHandler;

    // 关注状态
    private int followState;

    // 底部的布局
    private View bottomLayout;
    // 私信图标所在布局
    private View charLayout;
    // 关注所在布局
    private View followLayout;
    // 关注图标
    private ImageView iconView;
    // 关注文字
    private SkinSelectorTextView followText;

    // 聊天来源和标志位
    private String chatSource;
    /**
     * chatSource and chatTag are copied into the chat info as the target's avatar URL and nickname
     * when openChat builds it.
     */
    private String chatTag;

    /**
     * When non-null, a chat click opens the chat with this info instead of building a new one in
     * openChat.
     */
    private MsgChatDependInfo chatInfo;

    /**
     * Optional extra follow button set through setFollowButton; updateFollowView restyles it only
     * when it is non-null.
     */
    private ButtonCornerView followButton;

    // 回调监听器
    private FollowStateListener resultListener;
    /**
     * When true, a chat click finishes the host fragment and posts a GuestChatEvent instead of
     * opening the chat page here.
     */
    private boolean guestMode = false;

    /**
     * Dismissed, if showing, before the login screen is started for a logged-out click.
     */
    private MessageDialog loginDialog;

    /**
     * Must be called first. Shows the bottom bar, hides the chat button until a follow state is
     * applied, clears the follow text and routes both layout clicks to onClick.
     */
    public void init(View rootView, long userId, int type, DelegateFragment fragment, Looper looper) {
        this.fragmentRef = new WeakReference<DelegateFragment>(fragment);
        this.userId = userId;
        sourceType = type;
        this.context = fragment.getActivity();
        requestHandler = new FollowMessageHandler(looper, this);
        uiHandler = new UiMessageHandler(Looper.getMainLooper(), this);

        bottomLayout = rootView.findViewById(R.id.kg_user_info_guest_main_header_bottom_layout);
        bottomLayout.setVisibility(View.VISIBLE);

        charLayout = rootView.findViewById(R.id.kg_user_info_guest_main_header_char_layout);
        followLayout = rootView.findViewById(R.id.kg_user_info_guest_main_header_follow_layout);

        // Made visible again by updateFollowView, so the chat button only appears once
        // setFollowState has run.
        charLayout.setVisibility(View.INVISIBLE);
        followText = (SkinSelectorTextView) followLayout.findViewById(R.id.kg_user_info_guest_main_header_follow_txt);
        followText.setText("");
        charLayout.setOnClickListener(this);
        followLayout.setOnClickListener(this);
    }

    public void setGuestMode(boolean b) {
        this.guestMode = b;
    }

    /**
     * Stores the listener that doFollowRequest calls with 0 on failure, 1 after unfollowing and 2
     * after following; the call runs on requestHandler's looper, not necessarily the main thread.
     */
    public void openChatWithInfo(FollowStateListener listener) {
        this.resultListener = listener;
    }

    public String getChatTag() {
        return chatTag;
    }

    public void setChatTag(String chatTag) {
        this.chatTag = chatTag;
    }

    public String getChatSource() {
        return chatSource;
    }

    public void setChatSource(String chatSource) {
        this.chatSource = chatSource;
    }

    /**
     * Updates the shared state that decides between follow and unfollow on the next click, then
     * restyles the views for it.
     */
    public void setFollowState(int state) {
        this.followState = state;
        updateFollowView(state, followText, iconView);
    }

    public int getFollowState() {
        return followState;
    }

    /**
     * States 1 and 3 get the disabled background and a 30%-alpha white button; any other state
     * gets the common widget background, white text and a plain white button.
     */
    private void updateFollowView(int state, TextView text, ImageView imageView) {
        if (state == 1) {
            this.followText.setCurrType(1);
            this.followLayout.setBackgroundDrawable(BackgroundHelper.getBackground(context, SkinColorType.BASIC_WIDGET_DISABLE, false));
            if (followButton != null) {
                followButton.setText("");
                followButton.setColorStyle(context.getResources().getColor(R.color.white_30alpha), 3, true);
            }

        } else if (state == 3) {
            this.followText.setCurrType(3);
            this.followLayout.setBackgroundDrawable(BackgroundHelper.getBackground(context, SkinColorType.BASIC_WIDGET_DISABLE, false));
            if (followButton != null) {
                followButton.setText("");
                followButton.setColorStyle(context.getResources().getColor(R.color.white_30alpha), 3, true);
            }
        } else {
            this.followText.setCurrType(-1);
            followText.setText("");
            followText.setTextColor(Color.WHITE);
            this.followLayout.setBackgroundDrawable(BackgroundHelper.getBackground(context, SkinColorType.COMMON_WIDGET));
            if (followButton != null) {
                followButton.setText("");
                followButton.setColorStyle(context.getResources().getColor(R.color.white), 3, true);
            }
        }
        // Runs for every state, so this is what reveals the chat button hidden in init.
        charLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing before init, while bottomLayout is still null.
     */
    public void setBottomVisible(boolean isVisible) {
        if (bottomLayout == null) {
            return;
        }
        if (isVisible) {
            bottomLayout.setVisibility(View.VISIBLE);
        } else {
            bottomLayout.setVisibility(View.GONE);
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // A logged-out user is sent to the login screen for any click except the singer layout;
        // that id matches none of the branches below, so its click does nothing here.
        if (!UserVipHelper.hasLoginUser() && id != R.id.kg_userinfo_guest_header_singer_layout) {
            if (loginDialog != null && loginDialog.isShowing()) {
                loginDialog.dismiss();
            }
            Intent intent = new Intent(context, KgUserLoginAndRegActivity.class);
            context.startActivity(intent);
        } else {
            if (id == R.id.kg_user_info_guest_main_header_char_layout) {
                CommonServiceUtil2.submitEasyTrace(new ExtendedItemTask(context, CommonEasyTraceIds.GUEST_HEAD_CHAT_CLICK));
                // In guest mode the chat is handed off through the event bus: the host fragment is
                // finished and a GuestChatEvent is posted. If the fragment is already gone, this
                // falls through to opening the chat directly.
                if (guestMode) {
                    if (fragmentRef != null && fragmentRef.get() != null) {
                        fragmentRef.get().finish();
                        EventBus.getDefault().post(new GuestChatEvent(userId));
                        return;
                    }
                }
                if (chatInfo != null) {
                    openChatFromInfo(chatInfo);
                } else {
                    openChat(userId, sourceType);
                }
            } else if (id == R.id.kg_user_info_guest_main_header_follow_layout
                    || id == R.id.kg_userinfo_guest_header_follow_layout_singer
                    || id == R.id.kg_title_follow) {
                // Guards run in order: a fast repeat click is dropped, then a missing network
                // shows a toast, then an unavailable service shows its notice, all before any
                // request is queued.
                if (FeeChecker.isFastDoubleClick()) {
                    return;
                }
                if (!DisplayUtils.isNetworkAvailable(context)) {
                    showToastRes(R.string.kg_no_network, -1);
                    return;
                }
                if (!UserVipHelper.isServiceFlag()) {
                    DisplayUtils.showServiceUnavailable(context);
                } else if (followState != 3 && followState != 1) {
                    // Not followed yet: record the follow traces, then queue the request. arg2
                    // carries the current state, which doFollowRequest uses to choose follow over
                    // unfollow.
                    CommonServiceUtil2.submitEasyTrace(new ExtendedItemTask(context, CommonEasyTraceIds.GUEST_HEAD_FOLLOW_CLICK));
                    // easy trace
                    ExtendedItemTask item = new ExtendedItemTask(KGCommonApplication.getContext(), CommonEasyTraceIds.FOLLOW_USER);
                    item.setSvar1("");
                    CommonServiceUtil2.submitEasyTraceWithContext(item, KGCommonApplication.getContext());
                    FollowTrace.trace("");
                    requestHandler.obtainMessage(FOLLOW_PROGRESS, 0, followState, Long.valueOf(userId)).sendToTarget();
                } else {
                    // Already followed (1 or 3): the same message is queued, and doFollowRequest
                    // takes the unfollow path because of the state it carries.
                    requestFollowDirect();
                }
            }
        }
    }

    /**
     * Follow-only entry point without click tracing; returns silently when the state is already 1
     * or 3, so it never unfollows.
     */
    public void tryFollow() {
        if (!DisplayUtils.isNetworkAvailable(context)) {
            showToastRes(R.string.kg_no_network, -1);
            return;
        }
        if (!UserVipHelper.isServiceFlag()) {
            DisplayUtils.showServiceUnavailable(context);
        } else {
            if (followState == 3 || followState == 1) {
                return;
            }
            requestHandler.obtainMessage(FOLLOW_PROGRESS, 0, followState, Long.valueOf(userId)).sendToTarget();
        }
    }

    /**
     * Routes the button's clicks to onClick, where they act only if the view id matches one of the
     * follow ids handled there.
     */
    public void setFollowButton(ButtonCornerView followRoot) {
        this.followButton = followRoot;
        if (this.followButton != null) {
            this.followButton.setOnClickListener(this);
        }
    }

    /**
     * Queues the request carrying the current state; for states 1 and 3 this leads to an unfollow
     * in doFollowRequest.
     */
    private void requestFollowDirect() {
        FollowTrace.trace("");
        requestHandler.obtainMessage(FOLLOW_PROGRESS, 0, followState, Long.valueOf(userId)).sendToTarget();
    }

    /**
     * Builds the chat arguments from the target id and source type, then starts the chat fragment
     * by class name.
     */
    private void openChat(long outId, int originId) {
        Bundle bundle = new Bundle();
        DelegateFragment f = getFragment();
        // The host is matched by simple class name; for that host the two type flags are copied
        // from its arguments, and Bundle.getInt gives 0 for a missing key.
        if (f != null && f.getClass().getSimpleName().equals("NewestUserCenterMainFragment")) {
            Bundle args = f.getArguments();
            if (args != null) {
                bundle.putInt("key_svip_type", args.getInt("key_svip_type"));
                bundle.putInt("key_smp_type", args.getInt("key_smp_type"));
            }
        }
        // normalizeState keeps source types 0 to 5 and turns any other value into 0.
        MsgChatDependInfo dependInfo = new MsgChatDependInfo(CommonSettingPrefs.getInstance().getUserImageSavePath(), outId, normalizeState(originId));
        dependInfo.targetUserAvatarUrl = getChatSource();
        dependInfo.targetUserNickName = getChatTag();
        bundle.putSerializable("chat_depend_info", dependInfo);
        // If the class cannot be loaded, the stack trace is printed and no chat opens.
        try {
            FragmentLauncher.startFragment((Class) Class.forName("com.zaltatro.android.app.msgchat.ChatFragment"), bundle);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the stored chatInfo field as it is, so the svip flags and chatSource/chatTag used by
     * openChat are not applied; any exception while starting is printed and swallowed.
     */
    private void openChatFromInfo(MsgChatDependInfo chatInfo) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("chat_depend_info", this.chatInfo);
        try {
            FragmentLauncher.startFragment((Class) Class.forName("com.zaltatro.android.app.msgchat.ChatFragment"), bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on requestHandler's looper. States 1 and 3 mean followed, so the request unfollows; any
     * other state follows.
     */
    private void doFollowRequest(long userId, int state) {
        // 回调给监听器的结果: 0 失败, 1 取消关注成功, 2 关注成功
        int objId = 2;
        FollowResult2 result;
        if (state != 1 && state != 3) {
            FriendAddProtocol msg = new FriendAddProtocol();
            result = msg.addFriend(sourceType, userId);
            if (result != null && result.isSuccess()) {
                // After a follow, relation 1 gives state 3 and anything else gives 1; e.g.
                // following from state 0 with relation 1 ends at 3.
                if (result.getRelation() == 1) {
                    state = 3;
                } else {
                    state = 1;
                }
                // The new state is broadcast, saved as the stored relationship, and a message-list
                // refresh is requested.
                EventBus.getDefault().post(new FollowStateEvent(this.userId, 2, state));

                RelationshipEntity relationshipEntity = new RelationshipEntity();
                relationshipEntity.userId = this.userId;
                relationshipEntity.relation = state;
                MsgParser.saveRelationship(relationshipEntity);
                EventBus.getDefault().post(new MsgRefreshEvent(true));
            } else {
                objId = 0;
            }
        } else {
            result = new UserRelationApi().requestFollowState(sourceType, userId);
            if (result != null && result.isSuccess()) {
                // Unfollowing maps 1 to 0 and 3 to 2; e.g. unfollowing from 3 ends at 2.
                if (state == 1) {
                    state = 0;
                } else {
                    state = 2;
                }
                EventBus.getDefault().post(new FollowStateEvent(this.userId, 1, state));

                RelationshipEntity relationshipEntity = new RelationshipEntity();
                relationshipEntity.userId = this.userId;
                relationshipEntity.relation = state;
                MsgParser.saveRelationship(relationshipEntity);
                EventBus.getDefault().post(new MsgRefreshEvent(true));
                objId = 1;
            } else {
                objId = 0;
            }
        }
        FollowTrace.traceResult("", result);
        // On success the UI gets the new state; on a failed result it gets the error code in arg1
        // and the unchanged original state in arg2. A null result sends no UI message, so the
        // views keep their pre-click look, though the listener still gets 0.
        if (result != null && result.isSuccess()) {
            EventBus.getDefault().post(new FollowChangedEvent(0, userId, state));
            uiHandler.obtainMessage(FOLLOW_SUCCESS, 0, state, Long.valueOf(userId)).sendToTarget();
        } else if (result != null) {
            uiHandler.obtainMessage(FOLLOW_FAILED, result.getErrorCode(), state).sendToTarget();
        }
        // Called on this worker looper for every outcome, including a null result.
        if (resultListener != null) {
            resultListener.onFollowStateChanged(objId);
        }
    }


    /**
     * Static with a weak host reference so queued messages do not keep the controller alive; a
     * message for a collected controller is dropped.
     */
    private static class FollowMessageHandler extends Handler {

        private WeakReference<GuestHeaderController> hostRef;

        public FollowMessageHandler(Looper looper, GuestHeaderController host) {
            super(looper);
            this.hostRef = new WeakReference<GuestHeaderController>(host);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FOLLOW_PROGRESS:
                    if (hostRef == null || hostRef.get() == null) {
                        break;
                    }
                    hostRef.get().doFollowRequest(((Long) msg.obj).longValue(), msg.arg2);
                    break;
            }
        }
    }

    /**
     * Main-thread counterpart that dispatches results back to the controller under the same
     * weak-reference rule.
     */
    private static class UiMessageHandler extends Handler {

        private WeakReference<GuestHeaderController> hostRef;

        public UiMessageHandler(Looper looper, GuestHeaderController host) {
            super(looper);
            this.hostRef = new WeakReference<GuestHeaderController>(host);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FOLLOW_FAILED:
                    if (hostRef == null || hostRef.get() == null) {
                        break;
                    }
                    hostRef.get().onFollowFailed(msg.arg1, msg.arg2);
                    break;
                case FOLLOW_SUCCESS:
                    if (hostRef == null || hostRef.get() == null) {
                        break;
                    }
                    hostRef.get().onFollowSucceeded(((Long) msg.obj).longValue(), msg.arg2);
                    break;
                case SHOW_MSG:
                    if (hostRef == null || hostRef.get() == null) {
                        break;
                    }
                    hostRef.get().showToast((String) msg.obj, msg.arg1);
                    break;
            }
        }
    }

    /**
     * Null when the fragment has been collected or init has not run.
     */
    private DelegateFragment getFragment() {
        if (fragmentRef != null && fragmentRef.get() != null) {
            return fragmentRef.get();
        }
        return null;
    }

    /**
     * Resolves the string resource, then shows it with the given toast type.
     */
    private void showToastRes(int resId, int toastType) {
        String strErr = context.getString(resId);
        showToast(strErr, toastType);
    }

    /**
     * Callers pass either -1 or a drawable resource id as toastType, which is forwarded unchanged.
     */
    private void showToast(String msg, int toastType) {
        CustomToast.showIconToast(context, toastType, msg, 0)
                .show();
    }

    /**
     * Skipped when the host fragment is gone or not alive. The view is reset to sourceState, the
     * state before the request, so a failed follow or unfollow leaves the button as it was.
     */
    private void onFollowFailed(int result, int sourceState) {
        AbsFrameworkFragment fragment = getFragment();
        if (fragment == null || !fragment.isAlive()) {
            return;
        }
        setFollowState(sourceState);


        // The branch depends first on whether a follow (state not 1 or 3) or an unfollow failed,
        // then on the server error code; each branch shows a toast with the fail icon.
        if (sourceState != 1 && sourceState != 3) {
            if (result == 31701) {
                showToast("", R.drawable.common_toast_fail);
            } else if (result == 31704) {
                showToast("", R.drawable.common_toast_fail);
            } else if (result == 31703) {
                showToast("", R.drawable.common_toast_fail);
            } else if (result == 31712) {
                showToast("", R.drawable.common_toast_fail);
            } else if (result == 20001) {
                showToast("", R.drawable.common_toast_fail);
            } else if (result == 31702) {
                showToast("", R.drawable.common_toast_fail);
            } else {
                showToast("", R.drawable.common_toast_fail);
            }
        } else {
            if (result == 20001) {
                showToast("", R.drawable.common_toast_fail);
            } else {
                showToast("", R.drawable.common_toast_fail);
            }
        }
    }

    /**
     * The FollowChangedEvent is posted before the alive check, so other listeners hear of the
     * change even when this header is gone.
     */
    private void onFollowSucceeded(long userId, int sourceState) {
        DelegateFragment fragment = getFragment();
        EventBus.getDefault().post(new FollowChangedEvent(0, userId, sourceState));

        if (fragment == null || !fragment.isAlive()) {
            return;
        }
        // Called before setFollowState so the fragment receives the old value of followState and
        // then the new one; e.g. a follow from 0 with relation 1 passes 0 and 3.
        if (fragment instanceof NewestUserCenterMainFragment) {
            ((NewestUserCenterMainFragment) fragment).updateFollowState(followState, sourceState);
        }
        setFollowState(sourceState);
        if (sourceState != 1 && sourceState != 3) {
            showToast("", R.drawable.common_toast_succeed);
        } else {
            showToast("", R.drawable.common_toast_succeed);
        }
    }

    /**
     * Example: 4 stays 4, while 7 or -1 falls to the default 0.
     */
    private int normalizeState(int orge) {
        int state = 0;
        switch (orge) {
            case 0:
                state = 0;
                break;
            case 1:
                state = 1;
                break;
            case 2:
                state = 2;
                break;
            case 3:
                state = 3;
                break;
            case 4:
                state = 4;
                break;
            case 5:
                state = 5;
                break;
        }
        return state;
    }

    /**
     * Implemented by callers of openChatWithInfo; receives 0, 1 or 2 from doFollowRequest on the
     * request looper.
     */
    public static interface FollowStateListener {

        void onFollowStateChanged(int state);
    }
}
