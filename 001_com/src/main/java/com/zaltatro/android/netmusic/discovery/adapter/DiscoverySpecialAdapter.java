/*
 * Binds playlist entries into list rows and routes taps on them. getView reuses a row through its
 * holder or inflates a new one, then loads the cover with Glide and fills in the name. It then
 * shows either an editor-recommend label or a formatted play count, and tags the play button and
 * the row container with the position. Two shared click listeners read that position tag back,
 * fetch the current item with getItem and hand it to the DiscoverySpecialListener given at
 * construction. editRecommendCount is read on every bind, so a new value only affects rows bound
 * after it is set.
 */
package com.zaltatro.android.netmusic.discovery.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.zaltatro.common.widget.AbstractKGAdapter;
import com.zaltatro.android.common.entity.Channel;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.netmusic.discovery.DiscoverySpecialItemEntity;
import com.zaltatro.common.base.KGImageView;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.netmusic.personalfm.NetRequestor;
import com.zaltatro.viper.R;

import java.math.RoundingMode;
import java.text.DecimalFormat;

/**
 * 发现页—歌单适配器
 */

public class DiscoverySpecialAdapter extends
		AbstractKGAdapter<DiscoverySpecialItemEntity.SpecialItem> implements
		NetRequestor.RequestCallback {

	private LayoutInflater inflater;
	private Context context;
	private Fragment fragment;
	private DiscoverySpecialListener listener;
	/**
	 * Number of leading positions that may show the editor-recommend label instead of a play
	 * count; the default of zero turns the label off.
	 */
	private int editRecommendCount;

	/**
	 * Receives both kinds of row tap. The click listeners call it without a null check, so a
	 * listener must be supplied whenever rows can be tapped.
	 */
	public interface DiscoverySpecialListener {
		void onSpecialItemClick(DiscoverySpecialItemEntity.SpecialItem item);

		/** The play button's tap; the view is the button, where the play animation starts. */
		void onSpecialPlayClick(View playView, DiscoverySpecialItemEntity.SpecialItem item);
	}

	/**
	 * Shared by every row. The row index comes from the tapped view's tag at click time, so the
	 * item passed on is whatever getItem returns for that index at that moment. A tag that is not
	 * an Integer, or a null item, makes the tap do nothing.
	 */
	private View.OnClickListener itemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Object obj = v.getTag();
			if (obj instanceof Integer) {
				int i = (Integer) obj;
				DiscoverySpecialItemEntity.SpecialItem single = getItem(i);
				if (single != null) {
					listener.onSpecialItemClick(single);
				}
			}
		}
	};

	/**
	 * Same position lookup as itemClickListener, but it also hands over the tapped button view.
	 */
	private View.OnClickListener playClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Object obj = v.getTag();
			if (obj instanceof Integer) {
				int i = (Integer) obj;
				DiscoverySpecialItemEntity.SpecialItem single = getItem(i);
				if (single != null) {
					listener.onSpecialPlayClick(v, single);
				}
			}
		}
	};

	/**
	 * The context is the fragment's activity, so the fragment must be attached when the adapter is
	 * built; the fragment is also kept as the Glide lifecycle owner.
	 */
	public DiscoverySpecialAdapter(Fragment fragment,
			DiscoverySpecialListener listener) {
		this.context = fragment.getActivity();
		this.fragment = fragment;
		this.listener = listener;
		this.inflater = (LayoutInflater) this.context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DiscoverySpecialHolder holder = null;
		// A recycled view is reused only when its tag is this adapter's holder; otherwise a fresh
		// row is inflated, and its holder constructor stores itself in the tag.
		if (convertView != null) {
			Object obj = convertView.getTag();
			if (obj instanceof DiscoverySpecialHolder) {
				holder = (DiscoverySpecialHolder) obj;
			}
		}
		if (holder == null) {
			convertView = this.inflater.inflate(R.layout.kg_discovery_tag_special_item, null);
			holder = new DiscoverySpecialHolder(convertView);
		}

		DiscoverySpecialItemEntity.SpecialItem album = getItem(position);
		if (album != null) {
			// An empty url leaves imageUrl null, which Glide treats as a failed load, so it shows
			// the default playlist drawable.
			String imageUrl = null;
			if (!TextUtils.isEmpty(album.imageUrl)) {
				imageUrl = DisplayUtils.getSizedImageUrl(context, album.imageUrl,
						1, false);
			}
			// An OutOfMemoryError while starting the image load is swallowed so the rest of the
			// row still binds.
			try {
				Glide.with(fragment).load(imageUrl).error(
						R.drawable.playlist_default_icon).into(holder.cover);
			} catch (OutOfMemoryError e) {
			}

			// Setting empty text clears any name left over from the recycled row's previous item.
			if (!TextUtils.isEmpty(album.specialName)) {
				holder.nameText.setText(album.specialName);
			} else {
				holder.nameText.setText("");
			}

			// Example: with editRecommendCount 3, position 1 with 500 plays shows "编辑推荐" with the
			// icon hidden. Position 1 with 2000 plays, or position 3, shows the count instead.
			// Both branches set the icon visibility so a recycled row never keeps the other state.
			if(editRecommendCount > 0 && position < editRecommendCount && album.playCount < 1000){
				holder.listenText.setText("编辑推荐");
				holder.playlistIcon.setVisibility(View.GONE);
			} else {
				holder.listenText.setText(formatListenCount((int) album.playCount));
				holder.playlistIcon.setVisibility(View.VISIBLE);
			}
			// Position tags are rewritten on each bind so recycled views always point at their
			// current row.
			holder.playButton.setTag(position);
			holder.playButton.setOnClickListener(playClickListener);

			holder.container.setTag(position);
			holder.container.setOnClickListener(itemClickListener);
		}
		return convertView;
	}

	/**
	 * Counts from 0 to 9999 show as plain digits. Any other value is divided by 10000, cut toward
	 * zero to one decimal and suffixed with 万. For example, 123456 gives 12.3456, which shows as
	 * "12.3万", and 10000 gives "1万" because "#.#" drops a zero fraction.
	 */
	private String formatListenCount(int listenCount) {
		if (DebugLog.isDebug) {
			DebugLog.log("testNum", listenCount + "");
		}
		String listenText;
		if (listenCount < 10000 && listenCount >= 0) {
			listenText = String.valueOf(listenCount);
		} else {
			DecimalFormat decimalFormat = new DecimalFormat("#.#");
			decimalFormat.setRoundingMode(RoundingMode.DOWN);
			double count = listenCount / 10000.0;
			listenText = decimalFormat.format(count) + "万";
		}
		if (DebugLog.isDebug) {
			DebugLog.log("testNum", listenText);
		}
		return listenText;
	}

	/**
	 * Caches the row's child views; constructing it stores it in the row's tag, which is what
	 * getView checks on reuse.
	 */
	private class DiscoverySpecialHolder {
		public KGImageView cover;
		public TextView nameText;
		public TextView listenText;
		public ImageView playlistIcon;
		public View container;
		public ImageButton playButton;

		public DiscoverySpecialHolder(View v) {
			this.cover = (KGImageView) v.findViewById(R.id.tag_special_img);
			this.nameText = (TextView) v.findViewById(R.id.tag_special_name);
			this.listenText = (TextView) v.findViewById(R.id.tag_special_listen);
			this.playlistIcon = (ImageView) v.findViewById(R.id.playlist_icon);
			this.container = v.findViewById(R.id.tag_special_item_container);
			this.playButton = (ImageButton) v.findViewById(R.id.tag_special_play_icon);
			v.setTag(this);
		}
	}

	/**
	 * Null observers are ignored here because the framework's observable throws
	 * IllegalArgumentException when given null.
	 */
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}

	@Override
	public void onSongsLoaded(KGSong[] songs) {

	}

	@Override
	public void onRadioSongsLoaded(KGSong[] songs, int index, int priority,
			Channel channel) {

	}

	@Override
	public void onPlaylistSongsLoaded(KGSong[] playlistSongs, long playlistID,
			int playCount) {

	}

	/**
	 * Rows already on screen keep their old label or count until they are bound again.
	 */
	public void setEditRecommendCount(int editRecommendCount) {
		this.editRecommendCount = editRecommendCount;
	}
}
