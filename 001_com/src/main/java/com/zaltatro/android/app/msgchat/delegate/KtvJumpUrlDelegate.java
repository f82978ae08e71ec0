/*
 * Renders chat messages that carry a KTV jump link as a card with a cover image, a title and a
 * singer, and hands the link's URL to WebLauncher when the card is tapped. createView picks the
 * right layout for sent messages and the left one otherwise. createViewHolder caches a
 * KtvJumpUrlViewHolder on the row view. updateViews parses the message into KtvJumpUrlInfo, loads
 * the cover through Glide into a target held by the holder, and tags the content view with the
 * entity. onClick parses that tagged entity again to find the URL.
 */
package com.zaltatro.android.app.msgchat.delegate;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.zaltatro.android.app.msgchat.adapter.ChatMsgAdapter;
import com.zaltatro.android.app.msgchat.bean.ChatMsgEntityForUI;
import com.zaltatro.android.app.msgchat.message.KtvJumpUrlMsg;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.msgdelegate.base.BaseChatMsgDelegate;
import com.zaltatro.common.msgcenter.commonui.delegate.BaseMsgDelegate;
import com.zaltatro.ktv.android.song.entity.KtvJumpUrlInfo;
import com.zaltatro.ktv.framework.common.util.WebLauncher;
import com.zaltatro.viper.R;

/**
 * 跳转URL的消息
 *
 *
 */

public class KtvJumpUrlDelegate extends BaseChatMsgDelegate<ChatMsgEntityForUI>
		implements View.OnClickListener {

	/**
	 * Host fragment; it scopes the Glide request in updateViews and must be non-null for onClick
	 * to open a link.
	 */
	private DelegateFragment fragment;

	public KtvJumpUrlDelegate(DelegateFragment fragment, ChatMsgAdapter adapter) {
		super(fragment.getContext(), adapter);
		this.fragment = fragment;
	}

	@Override
	public View createView(LayoutInflater inflater, ChatMsgEntityForUI data) {
		ViewGroup parent;
		if (data != null && !data.isReceived())
			parent = (ViewGroup) inflater.inflate(
					R.layout.kg_chat_msg_share_ktv_jumpurl_right, null);
		else
			parent = (ViewGroup) inflater.inflate(
					R.layout.kg_chat_msg_share_ktv_jumpurl_left, null);
		return parent;
	}

	@Override
	public BaseMsgDelegate.MsgViewHolder createViewHolder(View view) {
		// Reusing the cached holder keeps a single pair of listeners on each inflated view.
		KtvJumpUrlViewHolder viewHolder = (KtvJumpUrlViewHolder) view.getTag();
		if (viewHolder == null) {
			viewHolder = new KtvJumpUrlViewHolder(view);
			viewHolder.content.setOnClickListener(this);
			viewHolder.content.setOnLongClickListener(longClickListener);
			view.setTag(viewHolder);
		}
		return viewHolder;
	}

	@Override
	public void updateViews(BaseMsgDelegate.MsgViewHolder viewHolder, ChatMsgEntityForUI data, int position) {
		super.updateViews(viewHolder, data, position);
		final KtvJumpUrlViewHolder holder = (KtvJumpUrlViewHolder) viewHolder;
		KtvJumpUrlMsg ktvJumpUrlEntity = new KtvJumpUrlMsg(data.message);
		KtvJumpUrlInfo song = ktvJumpUrlEntity.getJumpInfo();
		// Without jump info the method returns here after clearing the row's image and texts and
		// tagging it with this entity.
		if(song == null) {
			if (holder.imageTarget != null) Glide.clear(holder.imageTarget);
			holder.songImage.setImageResource(R.drawable.icon_user_image_default);
			holder.title.setText("");
			holder.singerName.setText("");
			// The entity is still tagged, so onClick finds it, but parsing it there also yields no
			// jump info and nothing opens.
			holder.content.setTag(msgTagKey, data);
			return;
		}
		try {
			extraBinder.bindExtra(holder.avatarView, data);
		} catch (OutOfMemoryError e) {e.printStackTrace();}
		holder.songImage
				.setImageResource(R.drawable.icon_user_image_default);
		String imageUrl = song.getImageUrl();
		// The earlier request is cleared before a new one starts; the default icon set just above
		// stays until the new bitmap arrives.
		if (holder.imageTarget != null) Glide.clear(holder.imageTarget);
		// A SimpleTarget is not bound to the ImageView, so Glide cannot replace it through the
		// view; keeping it in the holder lets the next bind clear it by this field.
		holder.imageTarget = Glide.with(fragment).load(imageUrl).asBitmap()
				.into(new SimpleTarget() {
					@Override
					public void onResourceReady(Object resource,
							GlideAnimation anim) {
						// The raw SimpleTarget delivers an Object, and asBitmap makes it a Bitmap.
						showBitmap((Bitmap) resource, anim);
					}

					public void showBitmap(Bitmap bitmap,
							GlideAnimation<? super Bitmap> transition) {
						holder.songImage.setImageBitmap(bitmap);
						holder.songImage.postInvalidate();
					}
				});

		holder.title.setText(song.getTitle());
		holder.singerName.setText(song.getSingerName());
		holder.content.setTag(msgTagKey, data);
	}

	private static class KtvJumpUrlViewHolder extends ChatViewHolderBase {
		View content;
		ImageView songImage;
		TextView title,singerName;
		/**
		 * The last Glide target started for this row, or null until the row is first bound with
		 * jump info.
		 */
		Target imageTarget;

		public KtvJumpUrlViewHolder(View view) {
			super(view);
			songImage = (ImageView) view.findViewById(R.id.kg_chat_invite_song_image);
			title = (TextView) view.findViewById(R.id.kg_chat_invite_title);
			singerName = (TextView) view.findViewById(R.id.kg_chat_ktv_opus_singer_name);
			content = view.findViewById(R.id.kg_chat_invite_content);
		}
	}

	@Override
	public void onClick(View view) {
		ChatMsgEntityForUI chatMsgEntity = (ChatMsgEntityForUI) view.getTag(msgTagKey);
		// A row that was never bound has no entity tag, so the tap is ignored.
		if (chatMsgEntity == null) return;
		KtvJumpUrlInfo song = new KtvJumpUrlMsg(chatMsgEntity.message).getJumpInfo();
		if (song != null && fragment != null) {
			WebLauncher.openWebUrl(song.getJumpUrl(), true);
		}

	}
}
