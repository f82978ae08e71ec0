/*
 * Binds PcMusic entries to transfer list rows, showing each file's name, size in megabytes, a
 * state label and either a progress bar or a small result icon. getView reuses recycled rows
 * through a ViewHolder2 stored as the view tag. Each bind restores the title color, and for the
 * four known status values it also resets the progress and icons, so recycled rows do not carry
 * over another song's look.
 */
package com.zaltatro.android.mediatransfer.pctransfer.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaltatro.android.R;
import com.zaltatro.common.module.mediatransfer.entity.PcMusic;
import com.zaltatro.common.widget.AbstractKGAdapter;

import java.text.DecimalFormat;

/**
 * 传歌列表项适配器
 */
public class TransferSongAdapter extends AbstractKGAdapter<PcMusic> {
	private Context context;
	/**
	 * Two fixed decimals, used for the size text.
	 */
	private DecimalFormat format;

	public TransferSongAdapter(Context context) {
		this.context = context;
		format = new DecimalFormat("0.00");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder2 viewHolder2;
		// A ViewHolder keeps references to children views to avoid unneccessary
		// calls
		// to findViewById() on each row.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.transfer_song_list_item, null);

			// Creates a ViewHolder and store references to the children
			// views
			// we want to bind data to.
			viewHolder2 = new ViewHolder2();
			viewHolder2.title = (TextView) convertView
					.findViewById(R.id.transfer_song_filename);
			// The layout's original title colors are saved so each bind can restore them;
			// otherwise a row once grayed for a cancelled song would stay gray after reuse.
			viewHolder2.titleColors = viewHolder2.title.getTextColors();
			viewHolder2.stateButton = (ImageButton) convertView
					.findViewById(R.id.transfer_state_img);

			viewHolder2.stateIcon = (ImageView) convertView
					.findViewById(R.id.transfer_state_little_img);
			viewHolder2.stateText = (TextView) convertView
					.findViewById(R.id.state);
			viewHolder2.sizeText = (TextView) convertView
					.findViewById(R.id.file_size);

			viewHolder2.progressBar = (ProgressBar) convertView
					.findViewById(R.id.transfer_song_progress);
			convertView.setTag(viewHolder2);
		} else {
			// Get the ViewHolder back to get fast access to the TextViews.
			viewHolder2 = (ViewHolder2) convertView.getTag();
		}
		PcMusic pcMusic = getItem(position);
		viewHolder2.title.setText(pcMusic.title);
		viewHolder2.title.setTextColor(viewHolder2.titleColors);
		// id is read as a byte count: 1572864 / 1048576 = 1.5, shown as "1.50M".
		double d = pcMusic.id / (1024.0 * 1024);
		viewHolder2.sizeText.setText(format.format(d) + "M");
		// Status 0 shows the receive icon, the waiting label and a live progress bar with no
		// result icon; 1, 2 and 3 show a result icon and zero the bar. Any other status changes no
		// state view, leaving what the recycled row last showed.
		if (pcMusic.status == 0) {
			viewHolder2.stateButton.setImageResource(R.drawable.kg_transfer_receive);
			viewHolder2.stateText.setText("等待中");
			// A zero id would divide by zero, so the progress shows 0 instead.
			if (pcMusic.id == 0) {
				viewHolder2.progressBar.setProgress(0);
			} else {
				// Multiplying by 100L keeps the product in long range for large files; for
				// example, size 1048576 of id 4194304 gives 25.
				viewHolder2.progressBar.setProgress((int) (pcMusic.size * 100L / pcMusic.id));
			}
			viewHolder2.stateIcon.setVisibility(View.GONE);
		} else if (pcMusic.status == 1) {
			viewHolder2.stateText.setText("已接收");
			viewHolder2.stateIcon.setVisibility(View.VISIBLE);
			viewHolder2.stateIcon
					.setImageResource(R.drawable.kg_transfer_success_little);
			viewHolder2.progressBar.setProgress(0);
		} else if (pcMusic.status == 2) {
			viewHolder2.stateText.setText("发送失败");
			viewHolder2.stateIcon.setVisibility(View.VISIBLE);
			viewHolder2.stateIcon
					.setImageResource(R.drawable.kg_transfer_failth_little);
			viewHolder2.progressBar.setProgress(0);
		} else if (pcMusic.status == 3) {
			viewHolder2.stateText.setText("已取消");
			viewHolder2.stateIcon.setVisibility(View.VISIBLE);
			viewHolder2.stateIcon
					.setImageResource(R.drawable.kg_transfer_failth_little);
			viewHolder2.progressBar.setProgress(0);
			viewHolder2.title.setTextColor(context.getResources()
					.getColor(R.color.gray));
		}
		return convertView;
	}

	/**
	 * Child view references and the title's default colors, cached once per inflated row.
	 */
	class ViewHolder2 {
		public TextView title;
		public ImageButton stateButton;
		public TextView stateText;
		public ProgressBar progressBar;
		public ImageView stateIcon;
		public TextView sizeText;
		public ColorStateList titleColors;
	}

}
