package com.zaltatro.common.msgcenter.commonui.delegate;

import android.content.Context;
import android.view.View;

import com.zaltatro.common.msgcenter.commonui.adapter.MsgListAdapter;
import com.zaltatro.common.msgcenter.commonui.renderer.MsgItemRenderer;

/**
 * A message row renderer whose holders keep their row view; the adapter's bind goes to
 * bindViewHolder with the delegate's own holder type.
 */
public abstract class BaseMsgDelegate<T> extends MsgItemRenderer<T> {

    public static class MsgViewHolder extends MsgItemRenderer.ViewHolder {
        public final View itemView;

        public MsgViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    public static class BaseHolder extends MsgViewHolder {
        public BaseHolder(View itemView) {
            super(itemView);
        }
    }

    public BaseMsgDelegate(Context context, MsgListAdapter adapter) {
        super(context, adapter);
    }

    @Override
    public abstract MsgViewHolder createViewHolder(View itemView);

    @Override
    public final void bindViewHolder(MsgItemRenderer.ViewHolder holder, T entity, int position) {
        bindViewHolder((MsgViewHolder) holder, entity, position);
    }

    public void bindViewHolder(MsgViewHolder holder, T entity, int position) {
    }
}
