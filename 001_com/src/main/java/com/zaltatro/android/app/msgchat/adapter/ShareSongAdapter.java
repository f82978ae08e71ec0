package com.zaltatro.android.app.msgchat.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zaltatro.android.app.msgchat.sharesong.ShareSongEvent;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.R;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.widget.ViewUtils;
import com.zaltatro.common.widget.AbstractKGAdapter;
import com.zaltatro.framework.musicfees.FeeChecker;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import de.greenrobot.event.EventBus;

/**
 * Song picker for sharing into chat. Each row can preview-play its song or send it; sending posts
 * a ShareSongEvent and closes the fragment.
 */
public class ShareSongAdapter extends AbstractKGAdapter<KGSong> {
	private Context context;
	private int selectedPosition;
	private long sourceId;
	private DelegateFragment fragment;
	
	/**
	 * Set to true once this adapter starts playback through playAll, and never cleared in this
	 * class. Send uses it so that playback started elsewhere isn't paused.
	 */
	private boolean playRequested = false;

	public ShareSongAdapter(DelegateFragment fragment) {
		super();
		this.fragment = fragment;
		context = fragment.getContext();
	}

	public void setSourceId(long sourceId) {
		this.sourceId = sourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SongViewHolder holder = null;
		// A new row gets its views looked up once and kept in a tagged SongViewHolder. A recycled
		// row reuses that holder.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.kg_chat_msg_share_song_item, null);
			holder = new SongViewHolder();
			holder.nameText = (TextView) convertView.findViewById(R.id.song_name);
			holder.singerText = (TextView) convertView.findViewById(R.id.singer_name);
			holder.tryListenButton = (Button) convertView.findViewById(R.id.btn_try_listen);
			holder.sendButton = (Button) convertView.findViewById(R.id.btn_send);
			convertView.setTag(holder);
		} else {
			holder = (SongViewHolder) convertView.getTag();
		}

		KGSong song = getItem(position);

		holder.nameText.setText(song.getSongName());
		holder.singerText.setText(song.getSingerName());

		// Both checks must hold for the row to use disabled colors. Otherwise the name uses the
		// primary color and the singer the secondary color.
		if (FeeChecker.hasFeeInfo(song.getFeeInfo()) && FeeChecker.isCopyrightLimited(song.getFeeInfo())) {
			holder.nameText.setTextColor(SkinEngine.getInstance().getColorByType(SkinColorType.PRIMARY_DISABLE_TEXT));
			holder.singerText.setTextColor(SkinEngine.getInstance().getColorByType(SkinColorType.PRIMARY_DISABLE_TEXT));
		} else {
			holder.nameText.setTextColor(SkinEngine.getInstance().getColorByType(SkinColorType.PRIMARY_TEXT));
			holder.singerText.setTextColor(SkinEngine.getInstance().getColorByType(SkinColorType.SECONDARY_TEXT));

		}

		// The pause label shows only when this row's song is the current song and is playing. In
		// every other case the play label shows.
		if (PlaybackServiceUtil.isCurrentSong(song)) {
			if (PlaybackServiceUtil.isPlaying()) {
				holder.tryListenButton.setText("暂停");
			} else {
				holder.tryListenButton.setText("播放");
			}
		} else {
			holder.tryListenButton.setText("播放");
		}

		// A fresh listener is set on each bind, and the position is read from the tag when
		// clicked.
		holder.tryListenButton.setTag(position);
		holder.tryListenButton.setOnClickListener(new TryListenClickListener());

		holder.sendButton.setTag(song);
		holder.sendButton.setOnClickListener(new SendSongClickListener());
		return convertView;
	}

	class SongViewHolder {
		TextView nameText;
		TextView singerText;
		Button tryListenButton;
		Button sendButton;
	}

	class TryListenClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			ViewUtils.disableTemporarily(v, 500);

			int position = (Integer) v.getTag();

			KGSong[] songs = getSongs();
			// The tag may point past the list if the list shrank after the row was bound, so the
			// click is dropped.
			if (position >= songs.length)
				return;
			
			// This is the same element as songs[position], since getSongs copies the list in
			// order.
			KGSong song = dataList.get(position);
			
			if (FeeChecker.hasFeeInfo(song.getFeeInfo()) && FeeChecker.isCopyrightLimited(song.getFeeInfo())) {
				showCopyrightDialog();
				return;
			}
			
			// For the current song, a click only toggles pause and play. Any other song starts
			// playback of the whole list, beginning at this row.
			if (PlaybackServiceUtil.isCurrentSong(song)) {
				if (PlaybackServiceUtil.isPlaying()) {
					PlaybackServiceUtil.pause();
				} else {
					PlaybackServiceUtil.play();
				}
			} else {
				
				playRequested = true;
				PlaybackServiceUtil.playAll(context, songs, position, -3L,
						"86", fragment.getContext().getMusicFeesDelegate());
				
			}

		}
	}


	class SendSongClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			ViewUtils.disableTemporarily(v, 500);

			KGSong song = (KGSong) v.getTag();

			if (FeeChecker.hasFeeInfo(song.getFeeInfo()) && FeeChecker.isCopyrightLimited(song.getFeeInfo())) {
				showCopyrightDialog();
				return;
			}

			// Pauses only if something is playing and this adapter has started playback at some
			// point.
			if (PlaybackServiceUtil.isPlaying() && playRequested) {
				PlaybackServiceUtil.pause();
			}
			
			ShareSongEvent event = new ShareSongEvent(0);
			event.setSong(song);
			event.setSourceId(sourceId);
			// The event goes out on the default EventBus before the fragment finishes. Subscribers
			// receive the song and the sourceId set through setSourceId.
			EventBus.getDefault().post(event);
			fragment.finish();
		}
	}

	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}

	/**
	 * Builds a new single-button dialog on each call.
	 */
	private void showCopyrightDialog() {
		MessageDialog dialog = new MessageDialog(context);
		dialog.setTitleVisible(false);
		dialog.setMessage("版权方不给我们这首歌了，先听听别的吧。");
		dialog.setButtonMode(1);
		dialog.setPositiveText("我知道了");
		dialog.show();
	}
	
	/**
	 * Copies the list in order into a new array. An empty list gives an empty array.
	 */
	public KGSong[] getSongs() {
		int size = dataList.size();
		KGSong[] songs = new KGSong[size];
		for (int i = 0; i < size; ++i) {
			songs[i] = dataList.get(i);
		}
		return songs;
	}

}
