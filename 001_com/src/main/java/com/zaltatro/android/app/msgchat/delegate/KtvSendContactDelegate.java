/*
 * Renders a chat message that lists contact details. It splits the contact string on ';' and shows
 * each recognised entry in its own view. createView nests the contact item layout inside the info
 * frame's content container. createViewHolder caches a SendContactViewHolder that gets only a
 * long-click listener. updateViews hides the QQ, WeChat and fallback views first, then shows only
 * those that an entry matches.
 */
package com.zaltatro.android.app.msgchat.delegate;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.android.app.msgchat.adapter.BaseChatMsgAdapter;
import com.zaltatro.android.app.msgchat.bean.ChatMsgEntityForUI;
import com.zaltatro.android.app.msgchat.message.KtvContactMsg;
import com.zaltatro.android.msgdelegate.base.BaseChatMsgDelegate;
import com.zaltatro.common.msgcenter.commonui.delegate.BaseMsgDelegate;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.viper.R;

public class KtvSendContactDelegate extends BaseChatMsgDelegate<ChatMsgEntityForUI> {

    public KtvSendContactDelegate(Context context, BaseChatMsgAdapter adapter) {
        super(context, adapter);
    }

    @Override
    public View createView(LayoutInflater inflater, ChatMsgEntityForUI data) {
        View view = newInfoFrameView(inflater, data);
        inflater.inflate(R.layout.kg_chat_msg_ktv_send_contact_item,
                (ViewGroup) view.findViewById(R.id.kg_chat_content_container));
        return view;
    }

    @Override
    public BaseMsgDelegate.MsgViewHolder createViewHolder(View view) {
        SendContactViewHolder viewHolder = (SendContactViewHolder) view.getTag();
        if (viewHolder == null) {
            viewHolder = new SendContactViewHolder(view);
            viewHolder.contactLayout.setOnLongClickListener(longClickListener);
            view.setTag(viewHolder);
        }
        return viewHolder;
    }

    @Override
    public void updateViews(BaseMsgDelegate.MsgViewHolder viewHolder,
                  final ChatMsgEntityForUI data, int position) {
        super.updateViews(viewHolder, data, position);
        KtvContactMsg contactInfo = new KtvContactMsg(data.message);
        SendContactViewHolder holder = (SendContactViewHolder) viewHolder;
        // The entity is kept under msgTagKey on the contact layout, the view that carries the
        // long-click listener.
        holder.contactLayout.setTag(msgTagKey, data);
        try {
            extraBinder.bindExtra(holder.avatarView, data);
        } catch (OutOfMemoryError e) {e.printStackTrace();}

        // All three views start hidden so a recycled row shows only this message's entries.
        holder.qqView.setVisibility(View.GONE);
        holder.wechatView.setVisibility(View.GONE);
        holder.otherText.setVisibility(View.GONE);

        // Each entry is tested for QQ before WeChat, and an entry that matches neither goes to
        // otherText.
        String[] contactArrays = StringUtils.split(contactInfo.getContact(), ";");
        for (String s : contactArrays) {
            //如：[QQ:10000] [微信:abablibababa]
            if (s.contains("QQ")) {
                holder.qqView.setVisibility(View.VISIBLE);
                int indexQQ = s.indexOf("QQ:");
                // For "QQ:10000", indexOf returns 0 and the substring from index 3 is "10000". A
                // later QQ entry overwrites the text of an earlier one.
                holder.qqText.setText(s.substring(indexQQ + 3, s.length()));
            } else if (s.contains("微信")) {
                holder.wechatView.setVisibility(View.VISIBLE);
                int indexWechat = s.indexOf("微信:");
                // The WeChat prefix is two characters plus the colon, so skipping 3 again leaves
                // only the value: "微信:abc" gives "abc".
                holder.wechatText.setText(s.substring(indexWechat + 3, s.length()));
            } else {
                //不明白联系方式
                holder.otherText.setVisibility(View.VISIBLE);
                // Each unrecognised entry replaces the text, so only the last one stays visible.
                holder.otherText.setText(s);
            }
        }

    }


    /**
     * Holds the QQ and WeChat rows with their text views, the fallback text and the layout that
     * receives long clicks.
     */
    private static class SendContactViewHolder extends ChatViewHolderBase {
        View qqView, wechatView, contactLayout;
        TextView qqText, wechatText, otherText;

        public SendContactViewHolder(View view) {
            super(view);
            qqText = (TextView) view.findViewById(R.id.kg_chat_qq_text);
            wechatText = (TextView) view.findViewById(R.id.kg_chat_wechat_text);
            qqView = (View) view.findViewById(R.id.kg_chat_send_contact_qq);
            wechatView = (View) view.findViewById(R.id.kg_chat_send_contact_wechat);
            contactLayout = (View) view.findViewById(R.id.kg_chat_send_contact_layout);
            otherText = (TextView) view.findViewById(R.id.kg_chat_send_contact_other);
        }
    }

}
