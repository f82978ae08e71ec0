package com.zaltatro.android.app.msgchat.revenuechat.delegate;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.app.msgchat.adapter.BaseChatMsgAdapter;
import com.zaltatro.android.app.msgchat.bean.ChatMsgEntityForUI;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.msgcenter.notify.MsgTextUtils;
import com.zaltatro.android.msgdelegate.base.BaseChatMsgDelegate;
import com.zaltatro.common.msgcenter.commonui.delegate.BaseMsgDelegate;
import com.zaltatro.viper.R;

/**
 * Renders a system notice of a chat (type 5): its text ("content", else "alert") centred under
 * the time, with no avatar and no bubble.
 */
public class SystemDelegate extends BaseChatMsgDelegate<ChatMsgEntityForUI> {

    public SystemDelegate(DelegateFragment fragment, BaseChatMsgAdapter adapter) {
        super(fragment.getContext(), adapter);
    }

    @Override
    public View createView(LayoutInflater inflater, ChatMsgEntityForUI data) {
        return inflater.inflate(R.layout.kg_chat_msg_system_item, null, false);
    }

    @Override
    public BaseMsgDelegate.MsgViewHolder createViewHolder(View view) {
        SystemViewHolder viewHolder = (SystemViewHolder) view.getTag();
        if (viewHolder == null) {
            viewHolder = new SystemViewHolder(view);
            view.setTag(viewHolder);
        }
        return viewHolder;
    }

    @Override
    public void updateViews(BaseMsgDelegate.MsgViewHolder viewHolder, ChatMsgEntityForUI data, int position) {
        super.updateViews(viewHolder, data, position);
        SystemViewHolder holder = (SystemViewHolder) viewHolder;
        holder.textView.setText(MsgTextUtils.getContentOrAlert(data.message));
    }

    private static class SystemViewHolder extends BaseMsgDelegate.MsgViewHolder {
        TextView textView;

        SystemViewHolder(View view) {
            super(view);
            textView = (TextView) view.findViewById(R.id.kg_chat_msg_system_text);
        }
    }
}
