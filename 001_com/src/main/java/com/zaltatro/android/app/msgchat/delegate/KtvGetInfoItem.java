/*
 * Renders a KTV information-request message inside the shared info frame. The title comes from the
 * parsed message text. Received messages also show an action button whose label is chosen by
 * message type, while sent messages hide it. Tapping the button loads the KTV module
 * asynchronously. It then marks the opus id given at construction as read and opens the KTV
 * message list for the tapped message's type.
 */
package com.zaltatro.android.app.msgchat.delegate;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.android.app.msgchat.adapter.BaseChatMsgAdapter;
import com.zaltatro.android.app.msgchat.bean.ChatMsgEntityForUI;
import com.zaltatro.android.app.msgchat.parser.KtvGetInfoMsg;
import com.zaltatro.android.chat.base.MsgAdapterBase;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.msgcenter.commonui.delegate.BaseMsgDelegate;
import com.zaltatro.ktv.delegate.ErrorReporter;
import com.zaltatro.ktv.delegate.KtvModuleLoader;
import com.zaltatro.ktv.delegate.KtvTargetManager;
import com.zaltatro.ktv.delegate.MessageDelegate;
import com.zaltatro.viper.R;

public class KtvGetInfoItem extends MsgAdapterBase<ChatMsgEntityForUI> implements View.OnClickListener {

    private DelegateFragment fragment;
    /**
     * Set once in the constructor and used by every click, whichever row was tapped.
     */
    private long opusId = 0;

    public KtvGetInfoItem(DelegateFragment fragment, BaseChatMsgAdapter mAdapter, long opusId) {
        super(fragment.getContext(), mAdapter);
        this.fragment = fragment;
        this.opusId = opusId;
    }

    @Override
    public View newView(LayoutInflater context, ChatMsgEntityForUI entity) {
        View parent = newInfoFrameView(context, entity);
        context.inflate(R.layout.kg_chat_msg_ktv_getinfo_item, (ViewGroup) parent.findViewById(R.id.kg_chat_content_container));
        return parent;
    }

    @Override
    public BaseMsgDelegate.BaseHolder createHolder(View view) {
        KtvGetInfoHolder holder = (KtvGetInfoHolder) view.getTag();
        if (holder == null) {
            holder = new KtvGetInfoHolder(view);
            // Only the action button opens the message list; the container gets just the
            // long-click handler.
            holder.operate.setOnClickListener(this);
            holder.container.setOnLongClickListener(longClickListener);
            view.setTag(holder);
        }
        return holder;
    }

    @Override
    public void bindView(BaseMsgDelegate.BaseHolder holder, ChatMsgEntityForUI entity, int position) {
        super.bindView(holder, entity, position);
        KtvGetInfoHolder viewHolder = (KtvGetInfoHolder) holder;
        KtvGetInfoMsg infoParser = new KtvGetInfoMsg(entity.message);
        // Both views carry the entity, so onClick and the long-click handler can find the tapped
        // message.
        viewHolder.operate.setTag(msgTagKey, entity);
        viewHolder.container.setTag(msgTagKey, entity);
        try {
            extraBinder.bindExtra(viewHolder.avatarView, entity);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        // The button exists only for received messages; for sent ones it is hidden, so no click
        // can reach onClick.
        if (entity.isReceived()) {
            viewHolder.operate.setVisibility(View.VISIBLE);
            viewHolder.operate.setText(typeToText(entity.msgtype));
        } else {
            viewHolder.operate.setVisibility(View.GONE);
        }
        viewHolder.title.setText(infoParser.getText());
    }

    @Override
    public void onClick(View v) {
        // The message comes from the tag written in bindView, so the list opened matches the
        // tapped row's type.
        final ChatMsgEntityForUI msg = (ChatMsgEntityForUI) v.getTag(msgTagKey);
        KtvModuleLoader.loadOnMain("ChatKtvGetInfoDelegate#onClick")
                .subscribe(new rx.functions.Action1() {
                    @Override
                    public void call(Object o) {
                        KtvTargetManager ktvTargetManager = (KtvTargetManager) o;
                        final MessageDelegate messageDelegate = ktvTargetManager.getMessageDelegate();
                        // The read mark is set before the list opens; both use the module returned
                        // by the loader.
                        messageDelegate.markRead(opusId);
                        messageDelegate.openMessageList(fragment, msg.msgtype);
                    }
                }, new ErrorReporter());
    }

    /**
     * Types 208, 209 and 211 each get their own label; any other type yields an empty string, so a
     * received message of another type shows a button with no text.
     */
    private String typeToText(int msgtype) {
        String text = "";
        if (msgtype == 208) {
            text = "上传照片";
        } else if (msgtype == 209) {
            text = "发给她";
        }else if(msgtype == 211){
            text = "完善资料";
        }

        return text;
    }

    private static class KtvGetInfoHolder extends ChatViewHolderBase {

        TextView title;
        TextView operate;
        View container;

        public KtvGetInfoHolder(View v) {
            super(v);
            title = (TextView) v.findViewById(R.id.kg_chat_text);
            operate = (TextView) v.findViewById(R.id.kg_chat_perfectinfo_operate);
            container = v.findViewById(R.id.kg_chat_ktv_getinfo_layout);
        }
    }
}
