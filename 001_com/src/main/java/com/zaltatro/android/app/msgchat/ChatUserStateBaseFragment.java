/*
 * Base for chat screens whose sending, receiving, id and type rules come from a pluggable
 * ChatStateSource chosen from the chat's dependency info. setupChatSource picks a friend, group or
 * user state and copies its chat id into chatPrefix. Each ChatStateSource query then forwards to
 * that delegate, falling back to permissive defaults while none is set. It also turns stored
 * message entities into UI entities, choosing a revenue-chat wrapper for chat messages.
 */
package com.zaltatro.android.app.msgchat;

import com.zaltatro.android.app.msgchat.bean.ChatMsgEntityForUI;
import com.zaltatro.android.app.msgchat.state.ChatStateFriend;
import com.zaltatro.android.app.msgchat.state.ChatStateGroup;
import com.zaltatro.android.app.msgchat.state.ChatStateSource;
import com.zaltatro.android.app.msgchat.state.ChatStateUser;
import com.zaltatro.android.app.msgchat.revenuechat.RevenueChatListener;
import com.zaltatro.android.app.msgchat.revenuechat.entity.RevenueChatMsgEntity;
import com.zaltatro.android.msgcenter.notify.MsgEntityChecker;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.msgcenter.commonui.MsgChatDependInfo;
import com.zaltatro.common.msgcenter.entity.MsgEntity;
import com.zaltatro.common.msgcenter.entity.MsgTypes;

import java.util.ArrayList;
import java.util.List;

public abstract class ChatUserStateBaseFragment<T extends ChatPresenter> extends ChatBaseFragment<ChatPresenter> implements ChatStateSource, RevenueChatListener {


    protected ChatStateSource delegate;
    /**
     * Starts as "chat:" and is replaced by the delegate's chat id in setupChatSource.
     */
    protected String chatPrefix = "chat:";
    private boolean isSystemChat = false;


    protected void setupChatSource(MsgChatDependInfo chatInfo) {
        // extraFlag 1 selects the friend state and marks the chat as a system chat. Otherwise a
        // positive extraCount selects the group state. Anything else becomes a one-to-one chat
        // between the logged-in user and targetUid.
        if (chatInfo.extraFlag == 1) {
            this.setDelegate(new ChatStateFriend(chatInfo.targetUid));
            isSystemChat = true;
        } else if (chatInfo.extraCount > 0) {
            this.setDelegate(new ChatStateGroup(chatInfo.extraCount));
        } else {
            this.setDelegate(new ChatStateUser(UserVipHelper.getLoginUserId(), chatInfo.targetUid));
        }
        // Must run after setDelegate, since getChatId returns "" while no delegate is set.
        chatPrefix = getChatId();
    }

    public void setDelegate(ChatStateSource delegate) {
        this.delegate = delegate;
    }


    @Override
    public boolean canSend() {
        // Without a delegate, sending and receiving are both allowed.
        if (delegate != null)
            return delegate.canSend();
        return true;
    }

    @Override
    public boolean canReceive() {
        if (delegate != null)
            return delegate.canReceive();
        return true;
    }

    @Override
    public String getChatId() {
        String id = "";
        if (delegate != null)
            id = delegate.getChatId();
        return id;
    }

    @Override
    public boolean isSystemChat() {
        return isSystemChat;
    }

    @Override
    public int getChatType() {
        int chatType = 0;
        // The type is parsed from the suffix of the delegate's chat id; without a delegate it
        // stays 0.
        if (delegate != null)
            chatType = MsgTypes.parseIdSuffix(delegate.getChatId());
        return chatType;
    }

    protected List<ChatMsgEntityForUI> convertMsgList(List<MsgEntity> entities) {
        // Null or empty input yields a new empty list rather than null, so callers can iterate
        // without checks; the same holds for convertMsgArray.
        if (entities != null && entities.size() > 0) {
            int size = entities.size();
            List<ChatMsgEntityForUI> chatMsgEntities = new ArrayList<>(size);
            for (MsgEntity entity : entities) {
                ChatMsgEntityForUI msgEntityForUI = toUiEntity(entity);
                chatMsgEntities.add(msgEntityForUI);
            }
            return chatMsgEntities;
        }
        return new ArrayList<>(1);
    }

    public List<ChatMsgEntityForUI> convertMsgArray(MsgEntity[] entityArray) {
        if (entityArray != null && entityArray.length > 0) {
            int size = entityArray.length;
            List<ChatMsgEntityForUI> chatMsgEntities = new ArrayList<>(size);
            for (MsgEntity entity : entityArray) {
                ChatMsgEntityForUI msgEntityForUI = toUiEntity(entity);
                chatMsgEntities.add(msgEntityForUI);
            }
            return chatMsgEntities;
        }
        return new ArrayList<>(1);
    }

    private ChatMsgEntityForUI toUiEntity(MsgEntity entity) {
        // Entities that MsgEntityChecker treats as chat messages get the revenue-chat wrapper; all
        // others get the plain UI entity.
        if (MsgEntityChecker.isChatMessage(entity))
            return new RevenueChatMsgEntity(entity);

        return new ChatMsgEntityForUI(entity);
    }

}
