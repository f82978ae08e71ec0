package com.zaltatro.android.app.msgchat.delegate;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.android.app.msgchat.adapter.BaseChatMsgAdapter;
import com.zaltatro.android.app.msgchat.bean.ChatMsgEntityForUI;
import com.zaltatro.android.msgcenter.notify.MsgTextUtils;
import com.zaltatro.android.msgdelegate.base.BaseChatMsgDelegate;
import com.zaltatro.common.msgcenter.commonui.delegate.BaseMsgDelegate;
import com.zaltatro.viper.R;

/**
 * Renders a text message: the body's "content" (or its "alert" when content is empty) in the row
 * frame; a long press opens the message menu.
 */
public class TextDelegate extends BaseChatMsgDelegate<ChatMsgEntityForUI> {

    public TextDelegate(Context context, BaseChatMsgAdapter adapter) {
        super(context, adapter);
    }

    @Override
    public View createView(LayoutInflater inflater, ChatMsgEntityForUI data) {
        View view = newInfoFrameView(inflater, data);
        inflater.inflate(R.layout.kg_chat_msg_text_item,
                (ViewGroup) view.findViewById(R.id.kg_chat_content_container));
        return view;
    }

    @Override
    public BaseMsgDelegate.MsgViewHolder createViewHolder(View view) {
        TextViewHolder viewHolder = (TextViewHolder) view.getTag();
        if (viewHolder == null) {
            viewHolder = new TextViewHolder(view);
            viewHolder.textView.setOnLongClickListener(longClickListener);
            view.setTag(viewHolder);
        }
        return viewHolder;
    }

    @Override
    public void updateViews(BaseMsgDelegate.MsgViewHolder viewHolder, ChatMsgEntityForUI data, int position) {
        super.updateViews(viewHolder, data, position);
        TextViewHolder holder = (TextViewHolder) viewHolder;
        holder.textView.setTag(msgTagKey, data);
        try {
            extraBinder.bindExtra(holder.avatarView, data);
        } catch (OutOfMemoryError e) {e.printStackTrace();}
        holder.textView.setText(MsgTextUtils.getContentOrAlert(data.message));
    }

    private static class TextViewHolder extends ChatViewHolderBase {
        TextView textView;

        public TextViewHolder(View view) {
            super(view);
            textView = (TextView) view.findViewById(R.id.kg_chat_msg_text);
        }
    }
}
