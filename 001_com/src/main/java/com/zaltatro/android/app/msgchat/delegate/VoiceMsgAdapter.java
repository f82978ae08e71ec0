/*
 * Renders voice messages inside the chat list. newView wraps a right or left voice bubble in the
 * common info frame, depending on whether the message was sent or received. bindViewHolder shows
 * the duration, sizes the bubble by duration, and chooses the downloaded file if it exists, else
 * the URL. It then sets a tap handler that toggles playback along with the bubble's frame
 * animation. Playback goes through PlaybackServiceUtil.playKuqunExpand with a
 * VoicePlaybackCallback. That callback acts only on events for its own path: it starts the
 * animation on start, and stops it and unregisters itself on finish.
 */
package com.zaltatro.android.app.msgchat.delegate;

import android.graphics.drawable.AnimationDrawable;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.app.msgchat.adapter.BaseChatMsgAdapter;
import com.zaltatro.android.app.msgchat.bean.ChatMsgEntityForUI;
import com.zaltatro.android.app.msgchat.entity.VoiceMsgEntity;
import com.zaltatro.android.app.msgchat.util.ChatUiUtil;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.kuqun.player.KuqunPlayerCallback2;
import com.zaltatro.android.chat.base.MsgAdapterBase;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.msgcenter.commonui.delegate.BaseMsgDelegate;
import com.zaltatro.common.utils.FileHelper2;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.viper.R;

public class VoiceMsgAdapter extends MsgAdapterBase<ChatMsgEntityForUI> {
	private DelegateFragment fragment;

	public VoiceMsgAdapter(DelegateFragment fragment, BaseChatMsgAdapter chatAdapter) {
		super(fragment.getContext(), chatAdapter);
		this.fragment = fragment;
	}

	@Override
	public View newView(LayoutInflater layoutInflater, ChatMsgEntityForUI msg) {
		View v = newInfoFrameView(layoutInflater, msg);
		ViewGroup contentContainer = (ViewGroup) v.findViewById(R.id.kg_chat_content_container);
		// A null message falls through to the left-side layout.
		if (msg != null && !msg.isReceived()) {
			layoutInflater.inflate(R.layout.kg_chat_msg_voice_right_item, contentContainer);
		} else {
			layoutInflater.inflate(R.layout.kg_chat_msg_voice_left_item, contentContainer);
		}
		return v;
	}

	@Override
	public BaseMsgDelegate.MsgViewHolder createViewHolder(View view) {
		// The holder is stored in the view's tag, so its views are looked up once per row view.
		VoiceViewHolder vh = (VoiceViewHolder) view.getTag();
		if (vh == null) {
			vh = new VoiceViewHolder(view);
			view.setTag(vh);
		}
		return vh;
	}

	@Override
	public void bindViewHolder(final BaseMsgDelegate.MsgViewHolder holder, ChatMsgEntityForUI msg, int position) {
		super.bindViewHolder(holder, msg, position);
		// The voice fields are parsed from msg.message again on each bind.
		final VoiceMsgEntity voiceEntity = new VoiceMsgEntity(msg.message);
		final VoiceViewHolder vh = (VoiceViewHolder) holder;

		vh.lengthText.setText(String.valueOf(voiceEntity.getDuration()) + "\"");

		try {
			// An OutOfMemoryError from binding the avatar is caught so the rest of the row still
			// binds.
			extraBinder.bindExtra(vh.avatarView, msg);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}

        boolean isExist = false;
        String path = voiceEntity.getLocalPath();
        // The local path is used only if it names an existing regular file. With an empty path or
        // a missing file, the URL is played instead.
        if(!TextUtils.isEmpty(path)) {
        	FileHelper2 f = new FileHelper2(path);
        	isExist = f.exists() && f.isFile();
        }
        if(!isExist) {//如果文件没下载过，则使用在线地址
        	path = voiceEntity.getUrl();
        }
        
      //动态调整宽度
		ViewGroup.LayoutParams params = vh.contentBg.getLayoutParams();
        if(params != null) {
            // ChatUiUtil.getVoiceViewWidth turns the duration into the bubble width. This is
            // reapplied on each bind because rows are recycled.
            params.width = ChatUiUtil.getVoiceViewWidth(context, voiceEntity.getDuration());
            vh.contentBg.setLayoutParams(params);
            vh.contentBg.requestLayout();
        }

		if (msg.isReceived()) {
			vh.voiceImage.setBackgroundResource(R.drawable.kg_kuqun_chat_voice_left_light2);
			vh.voiceImage.setBackgroundResource(R.drawable.anim_chat_voice_left_light);
		} else {
			vh.voiceImage.setBackgroundResource(R.drawable.anim_chat_voice_right);
		}
		// The cast needs the chosen background to be an AnimationDrawable. Each tap handler
		// captures the animation from its own bind.
		final AnimationDrawable animation = (AnimationDrawable) vh.voiceImage.getBackground();
		// Only messages with msgtype 203 or 204 get a tap handler. Long click and the msgTagKey
		// tag are set for every message.
		if (msg.msgtype == 203 || msg.msgtype == 204) {
			
			final String playPath = path;
			vh.contentBg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (animation != null) {
						// The running animation is the only playing flag. A tap while it runs
						// stops it, resets it to the first frame and stops playback. Otherwise the
						// tap starts the animation and requests playback.
						if (animation.isRunning()) {
							animation.stop();
							animation.selectDrawable(0);
							stopVoice();
						} else {
							animation.start();
							playVoice(animation, playPath);
						}
					}
				}
			});

		}
		vh.contentBg.setOnLongClickListener(longClickListener);
		vh.contentBg.setTag(msgTagKey, msg);
	}

	private void stopVoice() {
		PlaybackServiceUtil.stopPreloaded();
	}

    private void playVoice(final AnimationDrawable drawable, final String path) {
		// With an empty path the method returns without asking for playback.
		if (TextUtils.isEmpty(path))
			return;
        try {
			PlaybackServiceUtil.playKuqunExpand(path, new VoicePlaybackCallback(fragment, drawable,
			        path, 1));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
	private static class VoicePlaybackCallback extends KuqunPlayerCallback2 {
		private AnimationDrawable drawable;
		private String path;
		private DelegateFragment fragment;
		public VoicePlaybackCallback(DelegateFragment fragment, AnimationDrawable drawable, String path, int playType) {
			super(playType);
			this.fragment = fragment;
			this.drawable = drawable;
			this.path = path;
		}
		
		@Override
		public void onPlayStart(String playPath, boolean hadBuffered) throws RemoteException {
			// Ignores start events for other paths. The drawable is touched on the UI thread
			// through the fragment.
			if (!TextUtils.isEmpty(playPath) && playPath.equals(path)) {
				fragment.runOnUITread(new Runnable() {
					@Override
					public void run() {
						if (drawable != null && !drawable.isRunning()) {
							drawable.start();
						}
					}
				});
			}
		}

		@Override
		public void onPlayFinished(final String playPath, final int status, boolean hadBuffered, int process) throws RemoteException {
			if (!TextUtils.isEmpty(playPath) && playPath.equals(path)) {
				fragment.runOnUITread(new Runnable() {
					@Override
					public void run() {
						if (drawable != null) {
							if (drawable.isRunning()) {
								drawable.stop();
								drawable.selectDrawable(0);
							}
						}
						if (status == 4 && playPath.startsWith("http://")) {
							NetworkUtils.ensureNetworkAvailable(fragment.getContext());
						}
					}
				});
				// Runs on the calling thread straight after posting the UI work, so the callback
				// stops receiving events once its own playback finishes.
				PlaybackServiceUtil.unregisterKuqunPlayer(this);
			}
		}
	}
	
	
	private static class VoiceViewHolder extends ChatViewHolderBase {
		ViewGroup contentBg;
		TextView lengthText;
		ImageView voiceImage;
		public VoiceViewHolder(View root) {
			super(root);
			// Looked up once per row view, because createViewHolder reuses the tagged holder.
			lengthText = (TextView) root.findViewById(R.id.kg_chat_voice_length);
			voiceImage = (ImageView) root.findViewById(R.id.kg_chat_voice_image);
			contentBg = (ViewGroup) root.findViewById(R.id.contentBg);
		}
	}
	
}
