package com.zaltatro.android.chat.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.zaltatro.android.app.msgchat.adapter.BaseChatMsgAdapter;
import com.zaltatro.android.app.msgchat.bean.ChatMsgEntityForUI;
import com.zaltatro.android.msgdelegate.base.BaseChatMsgDelegate;

/**
 * A chat row delegate written with the hooks newView, createHolder and bindView.
 */
public abstract class MsgAdapterBase<T extends ChatMsgEntityForUI> extends BaseChatMsgDelegate<T> {

    public MsgAdapterBase(Context context, BaseChatMsgAdapter adapter) {
        super(context, adapter);
    }

    @Override
    public View createView(LayoutInflater inflater, T entity) {
        return newView(inflater, entity);
    }

    public abstract View newView(LayoutInflater inflater, T entity);

    @Override
    public MsgViewHolder createViewHolder(View itemView) {
        return createHolder(itemView);
    }

    public BaseHolder createHolder(View itemView) {
        return new BaseHolder(itemView);
    }

    @Override
    public void updateViews(MsgViewHolder holder, T entity, int position) {
        bindView((BaseHolder) holder, entity, position);
    }

    /** Binds the frame (the time title); subclasses bind their content after calling it. */
    public void bindView(BaseHolder holder, T entity, int position) {
        super.updateViews(holder, entity, position);
    }
}
