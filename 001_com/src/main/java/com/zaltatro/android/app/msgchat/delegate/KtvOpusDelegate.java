/*
 * Renders shared KTV opus messages as a card with a cover, a title and a singer, and on a tap asks
 * the KTV module to open the play page for that opus. createView picks the layout by message
 * direction, createViewHolder caches the holder on the row view, and updateViews binds the row
 * from KtvOpusShareMsg. onClick shows a progress dialog, gets the KtvTargetManager through an rx
 * subscription and starts PlayOpusFragment with the opus id. Both its success path and its error
 * path end in showToastOnMainThread, which dismisses that dialog.
 */
package com.zaltatro.android.app.msgchat.delegate;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ViewTarget;
import com.zaltatro.android.app.msgchat.adapter.BaseChatMsgAdapter;
import com.zaltatro.android.app.msgchat.bean.ChatMsgEntityForUI;
import com.zaltatro.android.app.msgchat.message.KtvOpusShareMsg;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.msgdelegate.base.BaseChatMsgDelegate;
import com.zaltatro.common.msgcenter.commonui.delegate.BaseMsgDelegate;
import com.zaltatro.ktv.android.song.entity.KtvOpusInfo;
import com.zaltatro.ktv.delegate.KtvModuleLoader;
import com.zaltatro.ktv.delegate.KtvTargetManager;
import com.zaltatro.viper.R;

import rx.functions.Action1;

/**
 * 作品消息
 *
 */

public class KtvOpusDelegate extends BaseChatMsgDelegate<ChatMsgEntityForUI> implements View.OnClickListener {

	/**
	 * Host fragment; it is used for Glide, the progress dialog, toasts and runOnUITread.
	 */
	private DelegateFragment fragment;

	public KtvOpusDelegate(DelegateFragment fragment, BaseChatMsgAdapter adapter) {
		super(fragment.getContext(), adapter);
		this.fragment = fragment;
	}

	@Override
	public View createView(LayoutInflater inflater, ChatMsgEntityForUI data) {
		ViewGroup parent;
		if (data != null && !data.isReceived())
			parent = (ViewGroup) inflater.inflate(
					R.layout.kg_chat_msg_share_ktv_opus_right, null);
		else
			parent = (ViewGroup) inflater.inflate(
					R.layout.kg_chat_msg_share_ktv_opus_left, null);
		return parent;
	}

	@Override
	public BaseMsgDelegate.MsgViewHolder createViewHolder(View view) {
		KtvOpusViewHolder viewHolder = (KtvOpusViewHolder) view.getTag();
		if (viewHolder == null) {
			viewHolder = new KtvOpusViewHolder(view);
			viewHolder.content.setOnClickListener(this);
			viewHolder.content.setOnLongClickListener(longClickListener);
			view.setTag(viewHolder);
		}
		return viewHolder;
	}

	@Override
	public void updateViews(BaseMsgDelegate.MsgViewHolder viewHolder, ChatMsgEntityForUI data, int position) {
		super.updateViews(viewHolder, data, position);
		final KtvOpusViewHolder holder = (KtvOpusViewHolder) viewHolder;
		KtvOpusShareMsg ktvOpusEntity = new KtvOpusShareMsg(data.message);
		KtvOpusInfo ktvOpusInfo = ktvOpusEntity.getOpusInfo();
		// Without opus info the row is reset, its msgTagKey tag is cleared and the method returns.
		if(ktvOpusInfo == null) {
			// The request is cleared through the view, which matches the ViewTarget bound to
			// songImage below.
			Glide.clear(holder.songImage);
			holder.songImage.setImageResource(R.drawable.icon_user_image_default);
			holder.title.setText(null);
			holder.singerName.setText(null);
			// With a null tag, onClick returns at once, so an empty row cannot start the play
			// page.
			holder.content.setTag(msgTagKey, null);
			return;
		}
		try {
			extraBinder.bindExtra(holder.avatarView, data);
		} catch (OutOfMemoryError e) {e.printStackTrace();}
		holder.songImage
				.setImageResource(R.drawable.icon_user_image_default);
		// The stored image path is resolved into a loadable URL before Glide receives it.
		String imageUrl = com.zaltatro.ktv.android.common.misc.UrlUtils.resolveImageUrl(ktvOpusInfo.getImagePath());
		Glide.with(fragment).load(imageUrl).asBitmap()
				.into(new ViewTarget<ImageView, Bitmap>(holder.songImage) {
					@Override
					public void onResourceReady(Bitmap resource,
							GlideAnimation<? super Bitmap> anim) {
						showBitmap(resource, anim);
					}

					public void showBitmap(Bitmap bitmap,
							GlideAnimation<? super Bitmap> transition) {
						holder.songImage.setImageBitmap(bitmap);
						holder.songImage.postInvalidate();
					}
				});

		holder.title.setText(ktvOpusInfo.getTitle());
		holder.singerName.setText(ktvOpusInfo.getSingerName());
		holder.content.setTag(msgTagKey, data);
	}

	private static class KtvOpusViewHolder extends ChatViewHolderBase {
		View content;
		ImageView songImage;
		TextView title,singerName;

		public KtvOpusViewHolder(View view) {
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
		if (chatMsgEntity == null) return;
		final KtvOpusInfo opus = new KtvOpusShareMsg(chatMsgEntity.message).getOpusInfo();
		if (opus != null && fragment != null) {
			// The dialog is shown before loading starts. showToastOnMainThread dismisses it on
			// success, on failure and on error, as long as the fragment is still alive.
			fragment.showProgressDialog();
			KtvModuleLoader.loadOnMain("ChatShareKtvOpusDelegate#onClick")
					.subscribe(new Action1<KtvTargetManager>() {

						@Override
						public void call(KtvTargetManager ktvTargetManager) {
							onDelegate(ktvTargetManager);
						}

						public void onDelegate(KtvTargetManager ktvTargetManager) {
							long opusId = opus.getOpusId();
							Bundle args = new Bundle();
							// The opus id reaches the play page in a new Bundle under
							// PLAY_OPUS_ID_KEY.
							args.putLong("PLAY_OPUS_ID_KEY", opusId);
							boolean successful = ktvTargetManager.getPanelDelegate().startPage("PlayOpusFragment", args);
							// On success a null message only dismisses the dialog; on failure the
							// retry prompt is toasted as well.
							if (successful) {
								showToastOnMainThread(null);
							} else {
								showToastOnMainThread("请重试");
							}
						}

					}, new Action1<Throwable>() {
						@Override
						public void call(Throwable throwable) {
							// A load error takes the same path as a failed startPage: dismiss the
							// dialog and show the retry prompt.
							onError(throwable);
						}

						public void onError(Throwable throwable) {
							showToastOnMainThread("请重试");
						}
					});
		}
	}

	public void showToastOnMainThread(final String message) {
		// When the fragment is null or no longer alive, nothing runs, so the dialog is not
		// dismissed and no toast appears.
		if (fragment == null || !fragment.isAlive())
			return;
		// Dismissing and toasting run inside one posted Runnable, so the dialog is always gone
		// before the toast shows.
		fragment.runOnUITread(new Runnable() {
			@Override
			public void run() {
				fragment.dismissProgressDialog();
				// A null or empty message only dismisses the dialog.
				if (!TextUtils.isEmpty(message))
					fragment.showToast(message);
			}
		});
	}
}
