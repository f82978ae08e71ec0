package com.zaltatro.android.app.msgchat;

import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.app.msgchat.adapter.ChatMsgAdapter;
import com.zaltatro.android.app.msgchat.bean.ChatMsgEntityForUI;
import com.zaltatro.android.app.msgchat.delegate.ShareDelegate;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.userCenter.GuestUserinfoMainFragment;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.msgcenter.MsgManager;
import com.zaltatro.common.msgcenter.commonui.MsgChatDependInfo;
import com.zaltatro.common.msgcenter.entity.MsgCallback;
import com.zaltatro.common.msgcenter.entity.MsgEntity;
import com.zaltatro.common.msgcenter.entity.MsgListEntity;
import com.zaltatro.framework.share.entity.ShareList;
import com.zaltatro.viper.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * The chat with one user (or group) named by the "chat_depend_info" argument: its messages from
 * the message store (MsgManager.getMsgList) in ChatMsgAdapter, new and sent messages as the
 * message manager announces them for the chat's tag, and text sent through MsgManager.sendMsg.
 */
public class ChatFragment extends ChatUserStateBaseFragment<ChatPresenter> {

    /** Set on the user page opened from a chat, so that its chat button goes back to the chat. */
    public static final String KEY_IS_FROM_CHAT = "key_is_from_chat";

    /** The messages loaded per page. */
    private static final int PAGE_SIZE = 20;

    private MsgChatDependInfo chatInfo;
    private ChatMsgAdapter<ChatMsgEntityForUI> adapter;
    private ListView listView;
    private EditText inputView;
    private final ChatDelegate chatDelegate = new ChatDelegate();
    private boolean selecting = false;

    /** Loads the chat's messages again, e.g. when a notification of it is clicked on this page. */
    public class ChatDelegate {
        public void refreshMessages() {
            loadMessages();
        }
    }

    private final MsgCallback msgCallback = new MsgCallback() {
        @Override
        public int onNewMsgs(MsgEntity[] msgs, boolean isNoMore, int flags) throws RemoteException {
            postRefresh();
            return 0;
        }

        @Override
        public int onMsgAdded(long msgId, MsgEntity entity, int flags) throws RemoteException {
            postRefresh();
            return 0;
        }

        @Override
        public int onSendFail(long msgId, MsgEntity entity, boolean success, int errorFlag, String errorMsg, int flags)
                throws RemoteException {
            postRefresh();
            return 0;
        }
    };

    public ChatDelegate getChatDelegate() {
        return chatDelegate;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.kg_chat_fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(getLayoutId(), container, false);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        if (args != null && args.getSerializable("chat_depend_info") instanceof MsgChatDependInfo) {
            chatInfo = (MsgChatDependInfo) args.getSerializable("chat_depend_info");
        } else {
            chatInfo = new MsgChatDependInfo(null, 0, 0);
        }
        setupChatSource(chatInfo);
        listView = (ListView) view.findViewById(R.id.kg_chat_msg_list);
        inputView = (EditText) view.findViewById(R.id.kg_chat_input);
        adapter = new ChatMsgAdapter<ChatMsgEntityForUI>(this, this);
        listView.setAdapter(adapter);
        view.findViewById(R.id.kg_chat_send_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendText(inputView.getText().toString());
            }
        });
        TextView titleView = (TextView) view.findViewById(R.id.kg_chat_title);
        titleView.setText(chatInfo.targetUserNickName);
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGuestPage();
            }
        });
        MsgManager.getInstance().registerPushCallback(getChatId(), msgCallback);
        loadMessages();
        sendSharedItem(args);
    }

    /**
     * Sends what the share page handed over (ShareFriendListFragment): a playlist under "bill", an
     * album under "album" (ShareDelegate's card), or a song under "song" (its share text, else its
     * name, as a text message). The keys are removed so that the share goes out once.
     */
    private void sendSharedItem(Bundle args) {
        if (args == null) {
            return;
        }
        ShareList bill = args.getParcelable("bill");
        ShareList album = args.getParcelable("album");
        KGSong song = args.getParcelable("song");
        args.remove("bill");
        args.remove("album");
        args.remove("song");
        if (bill != null) {
            sendBody(ShareDelegate.toBody(bill, 2));
        } else if (album != null) {
            sendBody(ShareDelegate.toBody(album, 4));
        } else if (song != null) {
            sendText(TextUtils.isEmpty(song.getShareText()) ? song.getDisplayName() : song.getShareText());
        }
    }

    @Override
    public void onDestroyView() {
        MsgManager.getInstance().unregisterPushCallback(getChatId(), msgCallback);
        if (adapter != null) {
            adapter.clearSubscriptions();
        }
        super.onDestroyView();
    }

    /**
     * The other user's page, as opened from a chat (source 5 with the chat's depend info): its chat
     * button then goes back to this chat.
     */
    private void openGuestPage() {
        if (chatInfo.targetUid <= 0 || isSystemChat()) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putLong("guest_user_id", chatInfo.targetUid);
        bundle.putInt("source", 5);
        bundle.putSerializable("chat_depend_info", chatInfo);
        bundle.putBoolean(KEY_IS_FROM_CHAT, true);
        startFragment(GuestUserinfoMainFragment.class, bundle);
    }

    private void postRefresh() {
        runOnUITread(new Runnable() {
            @Override
            public void run() {
                loadMessages();
            }
        });
    }

    /** The latest page of the chat, read off the main thread, oldest first in the list. */
    private void loadMessages() {
        final String tag = getChatId();
        final long myUid = UserVipHelper.getLoginUserId();
        Observable.just(tag)
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, List<ChatMsgEntityForUI>>() {
                    @Override
                    public List<ChatMsgEntityForUI> call(String t) {
                        MsgListEntity page = MsgManager.getInstance().getMsgList(t, myUid, 0, PAGE_SIZE, true);
                        return convertMsgList(page == null ? null : page.messages);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<ChatMsgEntityForUI>>() {
                    @Override
                    public void call(List<ChatMsgEntityForUI> messages) {
                        if (!isAlive() || adapter == null) {
                            return;
                        }
                        adapter.replaceItems(messages);
                        listView.setSelection(adapter.getCount() - 1);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    /** A text message: its body carries "msgtype" 201 and the text under "content", as TextDelegate reads it. */
    private void sendText(String text) {
        if (text == null || TextUtils.isEmpty(text.trim())) {
            return;
        }
        if (!isAvailable()) {
            showErrorToast(0);
            return;
        }
        JSONObject body = new JSONObject();
        try {
            body.put("msgtype", 201);
            body.put("content", text);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        inputView.setText("");
        sendBody(body.toString());
    }

    private void sendBody(String body) {
        if (!canSend()) {
            return;
        }
        MsgManager.getInstance().sendMsg(UserVipHelper.getLoginUserId(), chatInfo.targetUid, body, true, 0, 0);
    }

    // RevenueChatListener

    @Override
    public long getChatInfo() {
        return chatInfo == null ? 0 : chatInfo.targetUid;
    }

    @Override
    public String getPerfectInfoParams() {
        return null;
    }

    @Override
    public boolean isSelecting() {
        return selecting;
    }

    /** No message is selected: this chat has no selection mode (isSelecting stays false). */
    @Override
    public int getSelectedCount() {
        return 0;
    }

    // The long-pressed message's menu (ChatMsgPopupWindow, its one item "复制") over its bubble.

    @Override
    public void showSelectedMenu() {
        adapter.showPressedPopup();
    }

    @Override
    public void showMenu() {
        adapter.showPressedPopup();
    }

    @Override
    public void showLimitedMenu() {
        adapter.showPressedPopup();
    }

    @Override
    public boolean canDeleteMessage() {
        return !isSystemChat();
    }

    @Override
    public String getAvatarFilePath() {
        return chatInfo == null ? null : chatInfo.targetUserAvatarPath;
    }

    @Override
    public String getOriginalAvatarUrl() {
        return chatInfo == null ? null : chatInfo.targetUserAvatarUrl;
    }

    @Override
    public String getThumbAvatarUrl() {
        return chatInfo == null ? null : chatInfo.targetUserAvatarUrl;
    }
}
