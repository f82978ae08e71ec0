package com.zaltatro.android.app.msgchat.delegate;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.msgchat.adapter.BaseChatMsgAdapter;
import com.zaltatro.android.app.msgchat.bean.ChatMsgEntityForUI;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.msgdelegate.base.BaseChatMsgDelegate;
import com.zaltatro.common.msgcenter.commonui.bean.MsgEntityBaseForUI;
import com.zaltatro.common.msgcenter.commonui.delegate.BaseMsgDelegate;
import com.zaltatro.framework.share.entity.ShareList;
import com.zaltatro.viper.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Renders a shared song list: a playlist (share type 2, message type 254) or an album (share type
 * 4, message type 255), as ShareFriendListFragment hands them to the chat ("bill", "album"). The
 * card shows the list's cover, name and owner; a click hands the list to the ShareCallback, which
 * opens it. The body is a JSON object with the list under the keys of {@link #toBody}.
 */
public class ShareDelegate extends BaseChatMsgDelegate<ChatMsgEntityForUI> implements View.OnClickListener {

    /** Opens a shared list: the list, whether it is a private share, and its list ids and types. */
    public interface ShareCallback {
        void onShare(ShareList shareList, boolean isPrivate, ArrayList<Integer> shareUserIds, ArrayList<Integer> vipUserIds);
    }

    private final DelegateFragment fragment;
    private final int shareType;
    private final ShareCallback callback;

    public ShareDelegate(DelegateFragment fragment, BaseChatMsgAdapter adapter, int shareType, ShareCallback callback) {
        super(fragment.getContext(), adapter);
        this.fragment = fragment;
        this.shareType = shareType;
        this.callback = callback;
    }

    /** The message body of a shared list of the given share type (2 playlist, 4 album). */
    public static String toBody(ShareList list, int shareType) {
        JSONObject json = new JSONObject();
        try {
            json.put("msgtype", shareType == 4 ? 255 : 254);
            json.put("content", list.getShareText());
            json.put("listid", list.getListId());
            json.put("name", list.getName());
            json.put("imgurl", list.getImageUrl());
            json.put("userid", list.getUserId());
            json.put("nickname", list.getNickname());
            json.put("count", list.getCount());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /** The list that a body carries; null when it does not parse. */
    static ShareList fromBody(String body) {
        if (TextUtils.isEmpty(body)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(body);
            ShareList list = new ShareList();
            list.setListId(json.optInt("listid"));
            list.setName(json.optString("name"));
            list.setImageUrl(json.optString("imgurl"));
            list.setUserId(json.optString("userid"));
            list.setNickname(json.optString("nickname"));
            list.setCount(json.optInt("count"));
            list.setShareText(json.optString("content"));
            return list;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public View createView(LayoutInflater inflater, ChatMsgEntityForUI data) {
        View view = newInfoFrameView(inflater, (MsgEntityBaseForUI) data);
        inflater.inflate(R.layout.kg_chat_msg_share_list_item,
                (ViewGroup) view.findViewById(R.id.kg_chat_content_container));
        return view;
    }

    @Override
    public BaseMsgDelegate.MsgViewHolder createViewHolder(View view) {
        ShareViewHolder viewHolder = (ShareViewHolder) view.getTag();
        if (viewHolder == null) {
            viewHolder = new ShareViewHolder(view);
            viewHolder.content.setOnClickListener(this);
            viewHolder.content.setOnLongClickListener(longClickListener);
            view.setTag(viewHolder);
        }
        return viewHolder;
    }

    @Override
    public void updateViews(BaseMsgDelegate.MsgViewHolder viewHolder, ChatMsgEntityForUI data, int position) {
        super.updateViews(viewHolder, data, position);
        ShareViewHolder holder = (ShareViewHolder) viewHolder;
        holder.content.setTag(msgTagKey, data);
        try {
            extraBinder.bindExtra(holder.avatarView, data);
        } catch (OutOfMemoryError e) {e.printStackTrace();}
        ShareList list = fromBody(data.message);
        holder.title.setText(list == null ? null : list.getName());
        holder.subtitle.setText(list == null ? null : list.getNickname());
        holder.image.setImageDrawable(null);
        if (list != null && !TextUtils.isEmpty(list.getImageUrl())) {
            Glide.with(fragment).load(list.getImageUrl()).into(holder.image);
        }
    }

    @Override
    public void onClick(View view) {
        Object data = view.getTag(msgTagKey);
        if (!(data instanceof ChatMsgEntityForUI) || callback == null) {
            return;
        }
        ShareList list = fromBody(((ChatMsgEntityForUI) data).message);
        if (list == null) {
            return;
        }
        ArrayList<Integer> listIds = new ArrayList<>();
        listIds.add(list.getListId());
        ArrayList<Integer> listTypes = new ArrayList<>();
        listTypes.add(shareType);
        callback.onShare(list, false, listIds, listTypes);
    }

    private static class ShareViewHolder extends ChatViewHolderBase {
        View content;
        ImageView image;
        TextView title;
        TextView subtitle;

        ShareViewHolder(View view) {
            super(view);
            content = view.findViewById(R.id.kg_chat_share_content);
            image = (ImageView) view.findViewById(R.id.kg_chat_share_image);
            title = (TextView) view.findViewById(R.id.kg_chat_share_title);
            subtitle = (TextView) view.findViewById(R.id.kg_chat_share_subtitle);
        }
    }
}
