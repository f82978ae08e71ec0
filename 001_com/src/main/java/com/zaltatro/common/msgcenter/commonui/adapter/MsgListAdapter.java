/*
 * Backs a message list by handing each row's view creation and binding to a MsgItemRenderer that a
 * subclass picks per position. When a row view is first built, its renderer is stored on the view
 * under a tag key, and later recycled views are rebound through that same renderer. Rows with no
 * renderer get a fixed fallback layout and are never bound. The login user id and an optional chat
 * id are kept for subclasses to use.
 */
package com.zaltatro.common.msgcenter.commonui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.msgcenter.commonui.MsgViewKeys;
import com.zaltatro.common.msgcenter.commonui.renderer.MsgItemRenderer;
import com.zaltatro.common.msgcenter.commonui.bean.MsgEntityBaseForUI;
import com.zaltatro.common.widget.AbstractKGAdapter;

public abstract class MsgListAdapter<T extends MsgEntityBaseForUI> extends AbstractKGAdapter<T> {
    /**
     * Key under which each row view stores the renderer that built it; recycled views read the
     * renderer back from here.
     */
    private static final int viewTagKey = MsgViewKeys.tagKey();
    protected Context context;
    protected LayoutInflater inflater;
    /**
     * Read once at construction, so a later change of login user is not reflected.
     */
    protected long userId = 0;
    /**
     * Stays 0 when the single-argument constructor is used.
     */
    protected long chatId = 0;

    public MsgListAdapter(Context context) {
        super();
        this.context = context;
        // Runs after context is assigned, because the inflater is built from it.
        init();
    }

    public MsgListAdapter(Context context, long chatId) {
        this(context);
        this.chatId = chatId;
    }

    private void init() {
        userId = UserVipHelper.getLoginUserId();
        inflater = LayoutInflater.from(context);
    }

    /**
     * May return null, which makes getView inflate the fallback layout instead of a rendered row.
     */
    protected abstract MsgItemRenderer<T> getItemRenderer(int i);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView;
        if (convertView == null) {
            // The renderer is chosen by position only when a view is newly created; a recycled
            // view keeps the renderer stored on it.
            MsgItemRenderer<T> renderer = getItemRenderer(position);
            if (renderer == null) {
                itemView = LayoutInflater.from(context).inflate(ResourceIds.Layout2.kg_chat_msg_no_default_item, parent, false);
            } else {
                itemView = renderer.createView(LayoutInflater.from(parent.getContext()), dataList.get(position));
                // A new holder is created from the view on every bind rather than being cached on
                // the view.
                renderer.bindViewHolder(renderer.createViewHolder(itemView), dataList.get(position), position);
            }
            // Stores null for fallback rows, so a recycled fallback view is returned untouched.
            itemView.setTag(viewTagKey, renderer);
        } else {
            itemView = convertView;
            MsgItemRenderer<T> renderer = (MsgItemRenderer<T>) itemView.getTag(viewTagKey);
            if (renderer != null) {
                renderer.bindViewHolder(renderer.createViewHolder(itemView), dataList.get(position), position);
            }
        }
        return itemView;
    }
}
