package com.zaltatro.android.app.msgchat.delegate;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.zaltatro.common.msgcenter.commonui.adapter.MsgListAdapter;
import com.zaltatro.common.msgcenter.commonui.bean.MsgEntityBaseForUI;
import com.zaltatro.common.msgcenter.commonui.delegate.BaseMsgDelegate;
import com.zaltatro.viper.R;

/**
 * Renders a message of a type the chat list does not know: an empty row, as MsgListAdapter shows
 * when there is no renderer, so unknown messages take no space.
 */
public class DefaultDelegate extends BaseMsgDelegate<MsgEntityBaseForUI> {

    public DefaultDelegate(Context context, MsgListAdapter adapter) {
        super(context, adapter);
    }

    @Override
    public View createView(LayoutInflater inflater, MsgEntityBaseForUI entity) {
        return inflater.inflate(R.layout.kg_chat_msg_no_default_item, null, false);
    }

    @Override
    public MsgViewHolder createViewHolder(View itemView) {
        return new MsgViewHolder(itemView);
    }
}
