/*
 * Binds albums into list rows showing the cover, title, artist, either a publish date or a
 * new-album badge, a quality badge and a play button. The constructor decodes four badge bitmaps
 * once. setQualityVisible and setSource5 store state that getView reads on each bind, so set them
 * before the list is redrawn. getView reuses inflated rows through a ViewHolder2 kept in the
 * view's tag, picks the badge from the mode, the album's quality code and a stored settings tag,
 * and wires the play button to pass the row's album, view, position and source to the registered
 * OnPlayClickListener.
 */
package com.zaltatro.hw.app.fragment.repo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.netmusic.ablumstore.entity.KGHeightAdaptiveImageView;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.widget.roundedimageview.RoundedImageView;
import com.zaltatro.hw.biz.repo.entity.HifiAlbum;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 无损专辑列表适配器
 */
public class HifiAlbumAdapter2 extends BaseAdapter {

	private static final String TAG = "p";
	private List<HifiAlbum> albums = new ArrayList<HifiAlbum>();
	private String source = "";
	private Context context;
	private Bitmap newAlbumIcon;
	private Bitmap cdIcon;
	private Bitmap hiresIcon;
	private Bitmap dsdIcon;
	private OnPlayClickListener playClickListener;
	/**
	 * When false, getView hides the quality badge in every row regardless of mode or quality.
	 */
	private boolean qualityVisible = true;

	public void setQualityVisible(boolean qualityVisible) {
		this.qualityVisible = qualityVisible;
	}

	/** Whether a row keeps a selected state; the collection page's album list keeps none. */
	private boolean selectable = true;

	public void setSelectable(boolean selectable) {
		this.selectable = selectable;
	}

	private int mode = 0;


	public HifiAlbumAdapter2(Context activity) {
		this.context = activity;

		loadBitmaps();
	}

	/**
	 * This string is passed unchanged to every play click, so set it before the user can tap play.
	 */
	public void setSource5(String source) {
		DebugLog.e(TAG, "setSource() :" + source);
		this.source = source;
	}

	public List<HifiAlbum> getAlbums() {
		return albums;
	}

	public void addAlbums(List<HifiAlbum> albumList) {
		if (albums != null) {
			albums.addAll(albumList);
			notifyDataSetChanged();
		}
	}

	public void clearAlbums() {
		if (albums != null) {
			albums.clear();
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		if (albums != null) {
			return albums.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int location) {
		if (location >= 0 && albums != null && location < albums.size()) {
			return albums.get(location);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder2 vh;
		if (convertView == null) {
			vh = new ViewHolder2(

					convertView = LayoutInflater
							.from(context)
							.inflate(
									R.layout.viper_hires_album_list_item,
									parent, false));

			convertView.setTag(vh);
		} else {
			vh = (ViewHolder2) convertView.getTag();
		}


		// Indexes directly, so position must lie within albums or this throws.
		HifiAlbum album = albums.get(position);
		if (album != null) {

			// The tag records which URL this cover was last bound to.
			vh.cover.setTag(album.getCoverUrl());
			vh.cover.setAdjustViewBounds(true);
			vh.cover.requestLayout();
			com.bumptech.glide.Glide.with(context)
					.load(album.getCoverUrl())
					.error(R.drawable.viper_playlist_zone_default_icon)
					.into(vh.cover);

			// load name,for avoiding been recycled.
			if (!TextUtils.isEmpty(album.getAlbum_name())) {
				vh.name.setText(album.getAlbum_name());
			} else {
				vh.name.setText(context.getString(R.string.bill_no_name));
			}

			if (!TextUtils.isEmpty(album.getAuthorName())) {
				vh.singer.setText(album.getAuthorName());
			} else {
				vh.singer.setText("未知歌手");
			}

			// load date,for avoiding been recycled.
			if (mode == 1) {
				vh.publishTime.setVisibility(View.GONE);
				vh.digitalIcon.setVisibility(View.GONE);
				vh.qualityIcon.setVisibility(qualityVisible ?
						View.VISIBLE : View.GONE);
				vh.qualityIcon.setImageBitmap(newAlbumIcon);
			}else{
				// TextUtils.isEmpty is checked first, so a null date short-circuits before
				// contains is called; an exact zero date and one that only contains it, e.g.
				// "0000-00-00 00:00:00", both fall back to the not-time string.
				if (TextUtils.isEmpty(album.getPublish_date()) || "0000-00-00".equals(album.getPublish_date()) || album.getPublish_date().contains("0000-00-00")) {
					vh.publishTime.setText("发行时间: " + context.getString(R.string.album_not_time));
				} else {
					vh.publishTime.setText("发行时间: " + album.getPublish_date());
				}

				if (DebugLog.isDebug()) {
					DebugLog.log(TAG, "getView()专辑音质类型Quality:" + album.getQuality());
				}

				vh.digitalIcon.setVisibility(View.GONE);

				// Quality code 2 shows the CD badge, 3 the hi-res badge and 4 the DSD badge; any
				// other code, e.g. 0 or 1, hides the badge here.
				switch (album.getQuality()) {
				case 2:
					// cd归属地
					vh.qualityIcon.setImageBitmap(cdIcon);
					vh.qualityIcon.setVisibility(View.VISIBLE);

					break;
				case 3:
					// hires 归属地
					vh.qualityIcon.setImageBitmap(hiresIcon);
					vh.qualityIcon.setVisibility(View.VISIBLE);

					break;
				case 4:
					// DSD 归属地
					vh.qualityIcon.setImageBitmap(dsdIcon);
					vh.qualityIcon.setVisibility(View.VISIBLE);
					break;
				default:
					vh.qualityIcon.setVisibility(View.GONE);
					break;
				}

				// When the stored hi-res area tag equals 91, every row shows the DSD badge,
				// overriding the per-album choice made by the switch above.
				if (CommonSettingPrefs.getInstance().getHiresAreaSelectedTag() == 91) {

					vh.digitalIcon.setVisibility(View.GONE);
					vh.qualityIcon.setImageBitmap(dsdIcon);
					vh.qualityIcon.setVisibility(View.VISIBLE);
				}else{
					vh.digitalIcon.setVisibility(View.GONE);
				}
			}

			if(!qualityVisible){

				vh.qualityIcon.setVisibility(View.GONE);
			} else {

				vh.qualityIcon.setVisibility(View.VISIBLE);
			}

			// A new listener is set on each bind, replacing the one from the row's previous
			// position, so a recycled row plays its current album.
			vh.playButton.setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							DebugLog.e(
									TAG,
									"mPlay--onClick() 点击 专辑" + position
											+ " 播放");
							if (playClickListener != null) {
								// The list is checked again at click time because it may have
								// shrunk since the row was bound, e.g. after clearAlbums; the
								// listener then gets a null album with the old position.
								if (albums != null
										&& albums.size() > position) {
									playClickListener.onPlayClick(albums
											.get(position), v, position, source);
								} else {
									playClickListener.onPlayClick(null, v, position, source);
								}
							}
						}
					});

		}

		return convertView;
	}

	private void loadBitmaps() {
		newAlbumIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.hw_recomm_new_album);
		cdIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.hw_recomm_cd_icon);
		hiresIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.hw_recomm_hires_icon);
		dsdIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.hw_recomm_dsd_icon);
	}

	public void recycle() {

	}

	public interface OnPlayClickListener {
		void onPlayClick(HifiAlbum album, View view, int position, String source);
	}

	/**
	 * A null listener is ignored, so once set, the listener cannot be removed through this method.
	 */
	public void setOnPlayClickListener(OnPlayClickListener listener) {
		if (listener != null) {
			this.playClickListener = listener;
		}
	}

	/**
	 * Holds the row's child views found once at inflation; here the cover is a
	 * KGHeightAdaptiveImageView rather than a RoundedImageView.
	 */
	public static class ViewHolder2 {
		KGHeightAdaptiveImageView cover;
		TextView name;
		TextView singer;
		TextView publishTime;
		LinearLayout playButton;
		RoundedImageView qualityIcon;
		RoundedImageView digitalIcon;

		public ViewHolder2(View v){
			cover = (KGHeightAdaptiveImageView)v.findViewById(R.id.album_img);
			name = (TextView) v.findViewById(R.id.album_name);
			singer = (TextView) v.findViewById(R.id.singer_name);
			publishTime = (TextView) v.findViewById(R.id.publish_time);
			qualityIcon = (RoundedImageView) v.findViewById(R.id.quality_icon);
			digitalIcon = (RoundedImageView) v.findViewById(R.id.digital_album_icon);
			playButton = (LinearLayout)v.findViewById(R.id.item_play);
		}
	}
}
