/*
 * Renders KTV song-invite chat messages and, on a tap, opens the KTV message list for that
 * message's type. createView picks the right-hand layout for sent messages and the left-hand one
 * otherwise. createViewHolder builds a KtvInviteViewHolder and caches it on that view. updateViews
 * parses the entity's message into a KtvInviteMsg and fills the row according to msgtype.
 * updateViews stores the entity under msgTagKey on the content view and onClick reads it back from
 * there, so a row must be bound before it is clicked.
 */
package com.zaltatro.android.app.msgchat.delegate;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.app.msgchat.adapter.BaseChatMsgAdapter;
import com.zaltatro.android.app.msgchat.bean.ChatMsgEntityForUI;
import com.zaltatro.android.app.msgchat.message.KtvInviteMsg;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.msgdelegate.base.BaseChatMsgDelegate;
import com.zaltatro.common.msgcenter.commonui.delegate.BaseMsgDelegate;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.ktv.delegate.ErrorReporter;
import com.zaltatro.ktv.delegate.KtvModuleLoader;
import com.zaltatro.ktv.delegate.KtvTargetManager;
import com.zaltatro.ktv.delegate.MessageDelegate;
import com.zaltatro.viper.R;

import rx.functions.Action1;

public class KtvInviteDelegate extends BaseChatMsgDelegate<ChatMsgEntityForUI> implements
		View.OnClickListener {

	/**
	 * Host fragment; onClick passes it to openMessageList as the page that opens the list.
	 */
	private DelegateFragment fragment;

	public KtvInviteDelegate(DelegateFragment fragment,
			BaseChatMsgAdapter adapter) {
		super(fragment.getContext(), adapter);
		this.fragment = fragment;
	}

	@Override
	public View createView(LayoutInflater inflater, ChatMsgEntityForUI data) {
		ViewGroup parent;
		// Received messages and a null entity both take the left layout; only a non-null entity
		// that was not received takes the right one.
		if (data != null && !data.isReceived())
			parent = (ViewGroup) inflater.inflate(
					R.layout.kg_chat_msg_ktv_song_invite_right, null);
		else
			parent = (ViewGroup) inflater.inflate(
					R.layout.kg_chat_msg_ktv_song_invite_left, null);
		return parent;
	}

	@Override
	public BaseMsgDelegate.MsgViewHolder createViewHolder(final View view) {
		// The holder is cached in the row view's plain tag, so a recycled view reuses it and its
		// click and long-click listeners are attached once per inflated view.
		KtvInviteViewHolder viewHolder = (KtvInviteViewHolder) view.getTag();
		if (viewHolder == null) {
			viewHolder = new KtvInviteViewHolder(view);
			viewHolder.content.setOnClickListener(this);
			viewHolder.content.setOnLongClickListener(longClickListener);
			view.setTag(viewHolder);
		}
		return viewHolder;
	}

	@Override
	public void updateViews(BaseMsgDelegate.MsgViewHolder viewHolder, ChatMsgEntityForUI data, int position) {
		super.updateViews(viewHolder, data, position);
		KtvInviteMsg share = new KtvInviteMsg(data.message);
		KtvInviteViewHolder holder = (KtvInviteViewHolder) viewHolder;
		// The entity is kept under msgTagKey on the content view so onClick can recover which
		// message was tapped.
		holder.content.setTag(msgTagKey, data);
		try {
			// An OutOfMemoryError while binding avatar extras is printed and swallowed, so the
			// rest of the row still renders.
			extraBinder.bindExtra(holder.avatarView, data);
		} catch (OutOfMemoryError e) {e.printStackTrace();}
		// Hidden first because a recycled row may still show it; only the 213/222 branch can make
		// it visible again.
		holder.bottomLayout.setVisibility(View.GONE);
		// Each branch sets the icon, title, song line and otherInfo visibility for itself, since a
		// recycled row keeps the previous message's values. Only 213/222, 217 and 220 fill and
		// show otherInfo; 221, 214 and 218 hide it.
		switch (data.msgtype) {
		case 213:
		case 222:
		{
			holder.icon.setImageResource(R.drawable.kg_chat_invite_song_icon);
			holder.title.setText("约你唱首歌");
			holder.otherInfo.setText(context.getString(R.string.ktv_chat_invite_gift,
					share.getInvite().gift));
			holder.songName.setText(buildSongName(context, share.getInvite().songName,
					share.getInvite().singerName));
			holder.otherInfo.setVisibility(View.VISIBLE);
			// The bottom layout shows only when bottomState is exactly 1; any other value hides
			// it.
			if (share.getInvite().bottomState == 1)
				holder.bottomLayout.setVisibility(View.VISIBLE);
			else
				holder.bottomLayout.setVisibility(View.GONE);
			break;
		}
		case 221:
			holder.icon
					.setImageResource(R.drawable.kg_chat_invite_has_receive_icon);
			holder.title.setText("已确认收歌");
			// 221, 217, 214 and 218 build the song line from resultSingerName, while 213/222 and
			// 220 use singerName.
			holder.songName.setText(buildSongName(context, share.getInvite().songName,
					share.getInvite().resultSingerName));
			holder.otherInfo.setVisibility(View.GONE);
			break;
		case 217:
			holder.icon
					.setImageResource(R.drawable.kg_chat_invite_has_refuse_receive_icon);
			holder.title.setText("已拒绝收歌");
			holder.otherInfo.setText(context.getString(
					R.string.ktv_chat_invite_refuse_reason, share.getInvite().refuseReason));
			holder.songName.setText(buildSongName(context, share.getInvite().songName,
					share.getInvite().resultSingerName));
			holder.otherInfo.setVisibility(View.VISIBLE);
			break;
		case 220:
			holder.icon
					.setImageResource(R.drawable.kg_chat_invite_has_refuse_record);
			holder.title.setText("拒绝录唱");
			holder.otherInfo.setText(context.getString(
					R.string.ktv_chat_invite_refuse_reason, share.getInvite().refuseReason));
			holder.songName.setText(buildSongName(context, share.getInvite().songName,
					share.getInvite().singerName));
			holder.otherInfo.setVisibility(View.VISIBLE);
			break;
		case 214:
			holder.icon.setImageResource(R.drawable.kg_chat_invite_has_sing_icon);
			holder.title.setText("我已经唱了");
			holder.songName.setText(buildSongName(context, share.getInvite().songName,
					share.getInvite().resultSingerName));
			holder.otherInfo.setVisibility(View.GONE);
			break;
		case 218:
			holder.icon
					.setImageResource(R.drawable.kg_chat_invite_has_complain_icon);
			holder.title.setText("已申诉");
			holder.songName.setText(buildSongName(context, share.getInvite().songName,
					share.getInvite().resultSingerName));
			holder.otherInfo.setVisibility(View.GONE);
			break;
		default:
			// Any other type only writes a log line, and only when DebugLog.isDebug is set.
			if (DebugLog.isDebug)
				DebugLog
						.log("devuser", "ChatKtvInviteDelegate updateViews default.");
		}
	}

	/**
	 * Looks up the invite row's views once per inflated view; bottomLayout and content are plain
	 * Views because only their visibility, tag and listeners are used.
	 */
	private static class KtvInviteViewHolder extends ChatViewHolderBase {
		public KtvInviteViewHolder(View view) {
			super(view);
			bottomLayout = view.findViewById(R.id.kg_chat_msg_item_bottom);
			icon = (ImageView) view
					.findViewById(R.id.kg_chat_invite_song_image);
			title = (TextView) view.findViewById(R.id.kg_chat_invite_title);
			songName = (TextView) view.findViewById(R.id.kg_chat_invite_song_name);
			otherInfo = (TextView) view.findViewById(R.id.kg_chat_invite_other_info);
			content = view.findViewById(R.id.kg_chat_invite_content);
		}

		View bottomLayout, content;
		ImageView icon;
		TextView songName, otherInfo, title;
	}

	/**
	 * Joins title and singer with "-", so "Song" and "Singer" give "Song-Singer". With an empty or
	 * null singer, only the title is used. The result is then formatted with context.
	 */
	private String buildSongName(Context context, String title, String singer) {
		String songName = title;
		if (!TextUtils.isEmpty(singer))
			songName += "-" + singer;
		return context.getString(R.string.ktv_chat_invite_song_name, songName);
	}

	@Override
	public void onClick(View view) {
		// This is the entity that updateViews stored under msgTagKey; the invite is parsed again
		// from its message on each click.
		final ChatMsgEntityForUI chatMsg = (ChatMsgEntityForUI) view
				.getTag(msgTagKey);
		final KtvInviteMsg share = new KtvInviteMsg(chatMsg.message);
		// The KtvTargetManager arrives through an rx subscription rather than a direct return, and
		// errors go to ErrorReporter instead of the success action.
		KtvModuleLoader.loadOnMain(
				"ChatKtvInviteDelegate#onClick")
				.subscribe(new Action1() {
					@Override
					public void call(Object ktvTargetManager) {
						// The raw Action1 hands over an Object, so it is cast to KtvTargetManager
						// here.
						onDelegate((KtvTargetManager) ktvTargetManager);
					}

					public void onDelegate(KtvTargetManager ktvTargetManager) {
						MessageDelegate delegate = ktvTargetManager
								.getMessageDelegate();
						// The invite is removed by its inviteId before the message list for this
						// entity's msgtype is opened from the host fragment.
						delegate.removeMessage(share.getInvite().inviteId);
						delegate.openMessageList(fragment, chatMsg.msgtype);
					}
				}, new ErrorReporter());
	}
}
