package com.zaltatro.android.msgdelegate.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.TextView;

import com.zaltatro.android.app.msgchat.adapter.BaseChatMsgAdapter;
import com.zaltatro.android.app.msgchat.bean.ChatMsgEntityForUI;
import com.zaltatro.common.msgcenter.commonui.TagIdGenerator;
import com.zaltatro.common.msgcenter.commonui.bean.MsgEntityBaseForUI;
import com.zaltatro.common.msgcenter.commonui.delegate.BaseMsgDelegate;
import com.zaltatro.common.msgcenter.utils.DateCheckUtils;
import com.zaltatro.viper.R;

/**
 * A row of the chat list: the common frame (time title, avatar, the message's own content in
 * kg_chat_content_container, the other side's messages on the left and the user's on the right), the
 * avatar bound by the chat adapter, and a long press that opens the message's menu. Subclasses
 * inflate their content into the frame and bind it in updateViews.
 */
public abstract class BaseChatMsgDelegate<T extends ChatMsgEntityForUI> extends BaseMsgDelegate<T> {
    /** the key under which a row's views carry their message */
    protected static final int msgTagKey = TagIdGenerator.next();

    /** binds the avatar of a message */
    protected final BaseChatMsgAdapter extraBinder;

    /** Opens the message menu (the adapter's) over the row of the pressed view; the view carries its message under msgTagKey. */
    protected final View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            Object entity = v.getTag(msgTagKey);
            if (!(entity instanceof MsgEntityBaseForUI)) {
                return false;
            }
            return extraBinder.onLongPress(findRow(v), (MsgEntityBaseForUI) entity);
        }
    };

    public BaseChatMsgDelegate(Context context, BaseChatMsgAdapter adapter) {
        super(context, adapter);
        this.extraBinder = adapter;
    }

    @Override
    public void bindViewHolder(MsgViewHolder holder, T entity, int position) {
        updateViews(holder, entity, position);
    }

    /** Shows the time above the message when the list marked it to be shown. */
    public void updateViews(MsgViewHolder holder, T entity, int position) {
        View title = holder.itemView.findViewById(R.id.kg_chat_msg_item_title);
        if (title instanceof TextView) {
            if (entity.isShowTime()) {
                ((TextView) title).setText(DateCheckUtils.formatTime(entity.addtime, true, true));
                title.setVisibility(View.VISIBLE);
            } else {
                title.setVisibility(View.GONE);
            }
        }
    }

    /** The row frame for a message; the caller inflates its content into kg_chat_content_container. */
    protected View newInfoFrameView(LayoutInflater inflater, MsgEntityBaseForUI entity) {
        View frame = inflater.inflate(R.layout.kg_chat_msg_frame_item, null, false);
        boolean received = entity.uid != entity.myuid;
        frame.findViewById(R.id.kg_chat_msg_row).setLayoutDirection(
                received ? View.LAYOUT_DIRECTION_LTR : View.LAYOUT_DIRECTION_RTL);
        return frame;
    }

    /** The row (the list's child) that holds the view. */
    private static View findRow(View view) {
        View row = view;
        ViewParent parent = row.getParent();
        while (parent instanceof ViewGroup && !(parent instanceof AbsListView)) {
            row = (View) parent;
            parent = row.getParent();
        }
        return row;
    }
}
