/*
 * Renders an information message inside the shared info frame, reusing the KTV info layout. The
 * title is the constructor's prefix, a full-width comma and the parsed info text. Received
 * messages show a fixed enter-room label on the action view. bindView stores the parsed pid on the
 * container under a class-wide tag key. A tap on the container reports the room entry and launches
 * with that pid.
 */
package com.zaltatro.android.app.msgchat.delegate;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.android.app.msgchat.adapter.BaseChatMsgAdapter;
import com.zaltatro.android.app.msgchat.bean.ChatMsgEntityForUI;
import com.zaltatro.android.app.msgchat.parser.PerfectInfoMsg;
import com.zaltatro.android.chat.base.MsgAdapterBase;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.msgcenter.commonui.TagIdGenerator;
import com.zaltatro.common.msgcenter.commonui.delegate.BaseMsgDelegate;
import com.zaltatro.common.utils.InterviewLauncher;
import com.zaltatro.fanxing.telemetry.InviteFansReporter;
import com.zaltatro.viper.R;

public class PerfectInfoItem extends MsgAdapterBase<ChatMsgEntityForUI> implements View.OnClickListener {

    private DelegateFragment fragment;

    /**
     * Given once at construction; buildInfo puts it before every message's info, so prefix "A" and
     * info "B" give "A，B".
     */
    private String prefix;

    /**
     * pid对应的tag
     */
    private static final int tagKey = TagIdGenerator.next();

    public PerfectInfoItem(DelegateFragment fragment, BaseChatMsgAdapter mAdapter, String str) {
        super(fragment.getContext(), mAdapter);
        this.fragment = fragment;
        this.prefix = str;
    }

    @Override
    public View newView(LayoutInflater context, ChatMsgEntityForUI entity) {
        View parent = newInfoFrameView(context, entity);
        // Same layout as the KTV info item, which is why the holder looks up the same view ids.
        context.inflate(R.layout.kg_chat_msg_ktv_getinfo_item, (ViewGroup) parent.findViewById(R.id.kg_chat_content_container));
        return parent;
    }

    @Override
    public BaseMsgDelegate.BaseHolder createHolder(View view) {
        // A new holder is built whenever the view carries none as its tag; listeners go on the new
        // holder's container.
        PerfectInfoHolder holder = (PerfectInfoHolder) view.getTag();
        if (holder == null) {
            holder = new PerfectInfoHolder(view);
            holder.container.setOnLongClickListener(longClickListener);
            // The container is the only view given this click listener; the operate view has none.
            holder.container.setOnClickListener(this);
        }
        return holder;
    }

    @Override
    public void bindView(BaseMsgDelegate.BaseHolder holder, ChatMsgEntityForUI entity, int position) {
        super.bindView(holder, entity, position);
        PerfectInfoHolder viewHolder = (PerfectInfoHolder) holder;
        PerfectInfoMsg perfectInfoInChat = new PerfectInfoMsg(entity.message);
        try {
            extraBinder.bindExtra(viewHolder.avatarView, entity);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        // Only received messages show the action label; for sent ones it is hidden.
        if (entity.isReceived()) {
            viewHolder.operate.setVisibility(View.VISIBLE);
            viewHolder.operate.setText("进入直播间");
        } else {
            viewHolder.operate.setVisibility(View.GONE);
        }
        viewHolder.title.setText(buildInfo(perfectInfoInChat.getInfo()));
        // Both tags are refreshed on every bind so a recycled container always points at its
        // current message and pid.
        viewHolder.container.setTag(msgTagKey, entity);
        viewHolder.container.setTag(tagKey, perfectInfoInChat.getPid());
    }

    private String buildInfo(String info) {
        return prefix + "，" + info;
    }

    @Override
    public void onClick(View v) {
        // The pid is read from the tag written in bindView; a launch happens only for the two
        // listed view ids.
        String pid = (String) v.getTag(tagKey);
        if (v.getId() == R.id.kg_chat_perfectinfo_operate ||
                v.getId() == R.id.kg_chat_ktv_getinfo_layout) {
            // The room entry is reported before the launch.
            InviteFansReporter.reportEnterRoom(context);
            InterviewLauncher.launch(context, pid, 0);
        }
    }

    private static class PerfectInfoHolder extends ChatViewHolderBase {

        TextView title;
        TextView operate;
        View container;

        public PerfectInfoHolder(View v) {
            super(v);
            title = (TextView) v.findViewById(R.id.kg_chat_text);
            operate = (TextView) v.findViewById(R.id.kg_chat_perfectinfo_operate);
            container = v.findViewById(R.id.kg_chat_ktv_getinfo_layout);
        }
    }
}
