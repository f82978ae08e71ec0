/*
 * Base for message-row renderers: a subclass builds a row view, makes a holder from it and fills
 * the holder with one entity at one position. The list adapter calls these three steps in that
 * order.
 */
package com.zaltatro.common.msgcenter.commonui.renderer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.zaltatro.common.msgcenter.commonui.MsgViewKeys;

public abstract class MsgItemRenderer<T> {
    public static abstract class ViewHolder {
    }

    /**
     * A tag key from MsgViewKeys that subclasses can use to store data on views.
     */
    public static final int viewTagKey = MsgViewKeys.tagKey();
    protected Context context;
    /**
     * Raw adapter type, so the renderer can reach the list that owns it.
     */
    protected com.zaltatro.common.msgcenter.commonui.adapter.MsgListAdapter adapter;

    public MsgItemRenderer(Context context, com.zaltatro.common.msgcenter.commonui.adapter.MsgListAdapter adapter) {
        this.context = context;
        this.adapter = adapter;
    }

    public abstract View createView(LayoutInflater inflater, T entity);
    public abstract ViewHolder createViewHolder(View itemView);
    public abstract void bindViewHolder(ViewHolder holder, T entity, int position);
}
