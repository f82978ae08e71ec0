/*
 * Renders the transfer history with one row per PcMusic. Each row's numeric status is mapped to a
 * direction icon, a status text, a progress value, a small result badge and the action areas that
 * are shown. Clicks go out through the SongActionListener. The play area either pauses or starts
 * playback, depending on whether the row matches selectedPosition and whether the listener reports
 * that it is playing. selectedPosition changes only through setPlayingPosition, so the owner must
 * call it when playback moves to another row and then refresh the list so the play/stop icon
 * follows.
 */
package com.zaltatro.android.mediatransfer.aptransfer.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaltatro.common.module.mediatransfer.entity.PcMusic;
import com.zaltatro.common.widget.AbstractKGAdapter;
import com.zaltatro.resources.R;

import java.text.DecimalFormat;

public class TransferHistoryAdapter extends AbstractKGAdapter<PcMusic> {
	private Context context;
	/**
	 * Row marked by the owner through setPlayingPosition; -1 means no row, since no position ever
	 * equals it.
	 */
	private int selectedPosition = -1;
	private LayoutInflater inflater;
	private WifiTransferRecAndSendFragment.SongActionListener actionListener;
	
	public TransferHistoryAdapter(Context context, WifiTransferRecAndSendFragment.SongActionListener actionListener){
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.actionListener = actionListener;
	}
	
	/**
	 * Converts bytes to MB and rounds to one decimal with "#.#". If the rounded value is below
	 * 0.1, meaning it rounds to 0, the KB value is shown instead. E.g. 5000 gives m≈0.0048, which
	 * formats as "0" and returns "4.9KB"; 3000000 gives m≈2.86 and returns "2.9M".
	 */
	private String formatSize(long size) {

		try {
		DecimalFormat df = new DecimalFormat("#.#");
		double k = (double) size / 1024;
		
		double m = k / 1024;
		
		String sm = df.format(m);
		// Parsing the formatted string back means the threshold is tested on the rounded value,
		// not the raw one; a ParseException lands in the catch and yields an empty string.
		float fm = df.parse(sm).floatValue();
		
		
		if(fm < 0.1) {
			String sk = df.format(k);
			return sk + "KB";
		}
		return sm + "M";
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return "";
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final TransferHistoryViewHolder holder;
		if (convertView == null) {
			holder = new TransferHistoryViewHolder();
			convertView = inflater.inflate(R.layout.kg_wifi_transfer_select_history_adapter, null);
			holder.nameView = (TextView) convertView.findViewById(R.id.song_name);
			holder.stateButton = (ImageButton) convertView.findViewById(R.id.transfer_state_img);
			holder.stateView = (TextView) convertView.findViewById(R.id.state);
			holder.progressBar = (ProgressBar)convertView.findViewById(R.id.file_progress);
			holder.successLayout = (LinearLayout) convertView.findViewById(R.id.operator_success_layout);
			holder.sizeView = (TextView) convertView.findViewById(R.id.file_size);
			holder.cancelLayout = (LinearLayout) convertView.findViewById(R.id.operator_cancel_layout);
			holder.playLayout = (LinearLayout) convertView.findViewById(R.id.operator_play_layout);
			holder.playButton = (ImageButton) convertView.findViewById(R.id.play_or_stop);
			holder.littleStateImage = (ImageView) convertView.findViewById(R.id.transfer_state_little_img);
			convertView.setTag(holder);
		} else {
			holder = (TransferHistoryViewHolder) convertView.getTag();
		}
		final PcMusic music = getItem(position);
		holder.nameView.setText(music.title);
		// The size text is formatted from music.id, the same field used as the progress
		// denominator below.
		holder.sizeView.setText(formatSize(music.id));
		// Listeners are rebuilt on every bind because the captured position and music must belong
		// to the row now shown, not to the row the recycled view last held.
		holder.playLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the selected row while playing pauses; tapping it while paused, or
				// tapping any other row, asks the listener to play this song. E.g. with
				// selectedPosition 3 and playing, tapping row 3 pauses and tapping row 5 plays row
				// 5.
				if(selectedPosition == position) {
					if(actionListener.isPlaying()){
						actionListener.onPauseClick();
					} else {
						actionListener.onSongPlayClick(music, position);
					}
				} else {
					actionListener.onSongPlayClick(music, position);
				}
				
			}
		});
		holder.cancelLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Hands this row's music to onSongAdd; note that every status branch below sets
				// cancelLayout to GONE.
				actionListener.onSongAdd(music);
			}
		});
		
		// states 5, 8, 7, 6, 9 are outgoing transfers; 3, 2, 0, 1, 4 incoming ones
		if(music.status == 5) {
			holder.stateButton.setImageResource(R.drawable.kg_transfer_send);
			holder.stateView.setText("正在发送");
			holder.cancelLayout.setVisibility(View.GONE);
			holder.playLayout.setVisibility(View.GONE);
			holder.successLayout.setVisibility(View.GONE);
			// Progress is music.size over music.id as a percentage: size 512 and id 2048 give 25.
			// With id 0 the double division gives Infinity, cast to Integer.MAX_VALUE, or NaN when
			// size is also 0, cast to 0.
			holder.progressBar.setProgress((int)((double)music.size / (double)music.id * 100));
			holder.littleStateImage.setVisibility(View.GONE);
		} else if(music.status == 8) {
			holder.stateButton.setImageResource(R.drawable.kg_transfer_send);
			holder.stateView.setText("已取消");
			holder.progressBar.setProgress(0);
			holder.cancelLayout.setVisibility(View.GONE);
			holder.playLayout.setVisibility(View.GONE);
			holder.successLayout.setVisibility(View.GONE);
			holder.littleStateImage.setVisibility(View.GONE);
		} else if(music.status == 7) {
			holder.stateButton.setImageResource(R.drawable.kg_transfer_send);
			holder.stateView.setText("发送失败");
			holder.progressBar.setProgress(0);
			holder.cancelLayout.setVisibility(View.GONE);
			holder.playLayout.setVisibility(View.GONE);
			holder.successLayout.setVisibility(View.GONE);
			// Statuses 7 and 2 show the failure badge and 6 and 1 the success badge; all other
			// statuses hide it.
			holder.littleStateImage.setVisibility(View.VISIBLE);
			holder.littleStateImage.setImageResource(R.drawable.kg_transfer_failth_little);
		} else if(music.status == 6) {
			holder.stateButton.setImageResource(R.drawable.kg_transfer_send);
			holder.stateView.setText("已发送");
			holder.progressBar.setProgress(0);
			holder.cancelLayout.setVisibility(View.GONE);
			holder.playLayout.setVisibility(View.GONE);
			holder.successLayout.setVisibility(View.GONE);
			holder.littleStateImage.setVisibility(View.VISIBLE);
			holder.littleStateImage.setImageResource(R.drawable.kg_transfer_success_little);
		} else if(music.status == 9) {
			holder.stateButton.setImageResource(R.drawable.kg_transfer_send);
			holder.stateView.setText("等待中");
			holder.progressBar.setProgress(0);
			holder.cancelLayout.setVisibility(View.GONE);
			holder.playLayout.setVisibility(View.GONE);
			holder.successLayout.setVisibility(View.GONE);
			holder.littleStateImage.setVisibility(View.GONE);
		} else if(music.status == 3) {
			holder.stateButton.setImageResource(R.drawable.kg_transfer_receive);
			holder.stateView.setText("对方已取消");
			holder.progressBar.setProgress(0);
			holder.cancelLayout.setVisibility(View.GONE);
			holder.playLayout.setVisibility(View.GONE);
			holder.successLayout.setVisibility(View.GONE);
			holder.littleStateImage.setVisibility(View.GONE);
		}else if(music.status == 2) {
			holder.stateButton.setImageResource(R.drawable.kg_transfer_receive);
			holder.stateView.setText("接收失败");
			holder.progressBar.setProgress(0);
			holder.cancelLayout.setVisibility(View.GONE);
			holder.playLayout.setVisibility(View.GONE);
			holder.successLayout.setVisibility(View.GONE);
			holder.littleStateImage.setVisibility(View.VISIBLE);
			holder.littleStateImage.setImageResource(R.drawable.kg_transfer_failth_little);
		} else if(music.status == 0) {
			holder.stateButton.setImageResource(R.drawable.kg_transfer_receive);
			holder.stateView.setText("正在接收");
			// Same percentage as the sending case; only statuses 5 and 0 show non-zero progress.
			holder.progressBar.setProgress((int)((double)music.size / (double)music.id * 100));
			holder.cancelLayout.setVisibility(View.GONE);
			holder.playLayout.setVisibility(View.GONE);
			holder.successLayout.setVisibility(View.GONE);
			holder.littleStateImage.setVisibility(View.GONE);
		} else if(music.status == 1) {
			holder.stateButton.setImageResource(R.drawable.kg_transfer_receive);
			holder.stateView.setText("已接收");
			holder.progressBar.setProgress(0);
			holder.cancelLayout.setVisibility(View.GONE);
			// Only a received song (status 1) shows the play area.
			holder.playLayout.setVisibility(View.VISIBLE);
			holder.successLayout.setVisibility(View.GONE);
			holder.littleStateImage.setVisibility(View.VISIBLE);
			holder.littleStateImage.setImageResource(R.drawable.kg_transfer_success_little);
		} else if(music.status == 4) {
			holder.stateButton.setImageResource(R.drawable.kg_transfer_receive);
			holder.stateView.setText("等待中");
			holder.progressBar.setProgress(0);
			holder.cancelLayout.setVisibility(View.GONE);
			holder.playLayout.setVisibility(View.GONE);
			holder.successLayout.setVisibility(View.GONE);
			holder.littleStateImage.setVisibility(View.GONE);
		} 
		
		// A status outside 0 to 9 matches no branch above and keeps whatever the recycled view
		// showed before. The stop icon appears only on the selected row while the listener reports
		// playing; every other row shows play.
		if(selectedPosition == position && actionListener.isPlaying()) {
			holder.playButton.setImageResource(R.drawable.kg_transfer_stop);
		} else {
			holder.playButton.setImageResource(R.drawable.kg_transfer_play);
		}
		
		return convertView;
	}
	
	public void setPlayingPosition(int position) {
		selectedPosition = position;
	}
	
	public int getPlayingPosition() {
		return selectedPosition;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	static final class TransferHistoryViewHolder {
		
		TextView nameView;
		TextView sizeView;
		ImageButton stateButton;
		TextView stateView;
		ProgressBar progressBar;
		
		LinearLayout successLayout;
		LinearLayout cancelLayout;
		LinearLayout playLayout;
		
		ImageButton playButton;
		ImageView littleStateImage;

	}

}
