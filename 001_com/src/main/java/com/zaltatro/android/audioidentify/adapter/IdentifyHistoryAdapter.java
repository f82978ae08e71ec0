/*
 * Backs the audio-identification history list with two row layouts, chosen by viewMode. Mode 1
 * shows one row per saved identify record, with its result, relative time and play/pause state;
 * any other mode shows song rows built from musicList, falling back to the record's own music. Row
 * toggle buttons carry their position and a Boolean in view tags, and menuClickListener2 reads
 * them into playItem. playItem records selectedPosition, optionally refreshes the download icon in
 * musicMenu and opens MusicMenuDialog. Inline menu grids share gridAdapter2 and menuCallback2,
 * whose afterClick clears menuShown2 and rebinds. setMusicList must be called before song rows are
 * bound, because createView reads musicList directly.
 */
package com.zaltatro.android.audioidentify.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.zaltatro.android.audioidentify.AbstractMenuItemClickListener;
import com.zaltatro.android.common.adapter.MenuAdapter2;
import com.zaltatro.android.common.adapter.MenuItemActionListener;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.entity.MusicHunterRecord;
import com.zaltatro.android.common.utils.FlyAnimationUtil;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.common.utils.QualityIconHelper;
import com.zaltatro.android.common.widget.BtnToggleMenu;
import com.zaltatro.android.common.widget.songItem.SongItem;
import com.zaltatro.common.exception.CommonException;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.ipcheck.IpCheckHelper;
import com.zaltatro.common.skin.SkinUtils;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.widget.SkinBasicIconBtn;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.AbstractKGAdapter;
import com.zaltatro.framework.musicfees.privilege.MusicFeeInfoConverter;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.hw.app.ui.dialog.music.MusicMenuDialog;
import com.zaltatro.viper.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import rx.functions.Action0;
import rx.functions.Action1;

public class IdentifyHistoryAdapter extends AbstractKGAdapter<MusicHunterRecord> {

	private DelegateFragment fragment;
	private Context context;
	private LayoutInflater inflater;

	// 菜单
	private Menu musicMenu;
	// 历史记录菜单
	private Menu recordMenu;
	/**
	 * A single menu adapter is shared by every row's inline GridView, and menuCallback2 hands it
	 * to the click handling, so all grids show the same menu contents.
	 */
	private MenuAdapter2 gridAdapter2;
	/**
	 * Reassigned to the grid of each newly inflated row; its background is reset from the current
	 * theme on every bind.
	 */
	private GridView gridView2;
	/**
	 * Together with selectedPosition, decides which single row shows its menu grid; afterClick
	 * sets it back to false.
	 */
	private boolean menuShown2 = false;
	// 该参数用于控制UI展示，默认为音乐搜索试听模式，展示匹配的歌曲列表
	private int viewMode = 0;
	// 播放和暂停 icon
	private int playingPosition = -1;
	/**
	 * Receives the row position when MusicMenuDialog reports back through the Action0 given in
	 * playItem; it may be null.
	 */
	private Action1<Integer> positionCallback;

	// 识别到的音乐
	private List<KGMusicForUI> musicList;

	public void setViewMode(int mode) {
		this.viewMode = mode;
	}

	/**
	 * context is taken from the fragment's activity before buildMusicMenu and buildRecordMenu run,
	 * because both create their Menu from the context field.
	 */
	public IdentifyHistoryAdapter(DelegateFragment fragment, MenuItemActionListener menuAdapter,
								  Action1<Integer> positionCallback) {
		this.fragment = fragment;
		this.context = fragment.getActivity();
		this.menuAdapter = menuAdapter;
		musicMenu = buildMusicMenu();
		recordMenu = buildRecordMenu();
		inflater = LayoutInflater.from(context);
		gridAdapter2 = new MenuAdapter2(context);
		dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		timeFormat = new SimpleDateFormat("HH:mm:ss");
		qualityHelper = QualityIconHelper.getInstance(context);
		this.positionCallback = positionCallback;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        // viewMode 1 selects the record layout; every other value, including the default 0,
        // selects the song layout.
        if (viewMode != 1) {
            return createView(position, convertView, parent);
        } else {
            return createRecordView(position, convertView, parent);
        }

    }

	@Override
	public MusicHunterRecord getItem(int position) {
		return getMusic(position);
	}

	@Override
	public int getCount() {
		// Record mode counts only the records through super.getCount(), while song mode also
		// depends on musicList.
		if (viewMode != 1) {
			return countVisible();
		} else {
			return super.getCount();
		}
	}

	// 取记录列表和歌曲列表中较小的数量
	private int countVisible() {
		// A null list counts as 0. With 5 records and no musicList the song view shows no rows;
		// with 5 records and 3 songs it shows 3.
		int dataWaitingSize = 0;
		int musicWaitingSize = 0;
		int netDataList = 0;
		if (dataList != null) {
			dataWaitingSize = dataList.size();
		}

		if (musicList != null) {
			netDataList = musicList.size();
		}

		if (dataWaitingSize > netDataList) musicWaitingSize = netDataList;
		else musicWaitingSize = dataWaitingSize;
		return musicWaitingSize;
	}

	public MusicHunterRecord getMusic(int position) {
		// Returns null outside 0..size-1 and stamps the identify download source 10012 on the
		// record's music each time it is read.
		if (position < 0 || position >= dataList.size()) return null;
		if (dataList.get(position).getMusic() != null) {
			dataList.get(position).getMusic().setDownloadSource(10012);
		}
		return dataList.get(position);
	}

	/**
	 * One holder class serves both layouts: song rows fill songItem and menuGrid, and record rows
	 * fill title, time, stateIcon, toggleMenu and menuGrid.
	 */
	class ItemViewHolder {
		TextView title;
		TextView time;
		SkinBasicIconBtn stateIcon;
		BtnToggleMenu toggleMenu;
		GridView menuGrid;
		SongItem songItem;
	}

	private View createView(int position, View convertView, ViewGroup parent) {
		ItemViewHolder holder = null;
		if (convertView == null) {
			// The grid's listener and adapter are attached only when the row is first inflated;
			// recycled rows keep them through the holder tag.
			convertView = inflater.inflate(R.layout.audio_identify_history_list_music_item1, null);
			holder = new ItemViewHolder();
			holder.songItem = ((SongItem) convertView.findViewById(R.id.song_item));
			holder.menuGrid = ((GridView) convertView.findViewById(R.id.audio_list_menu_gridview));
			gridView2 = holder.menuGrid;
			gridView2.setOnItemClickListener(menuCallback2);
			gridView2.setAdapter(gridAdapter2);

			convertView.setTag(holder);
		} else {
			holder = (ItemViewHolder) convertView.getTag();
		}

		gridView2.setBackgroundResource(SkinUtils.getCurrentTheme().getMenuBgResId());

		MusicHunterRecord mData = getMusic(position);

		// Rows inside musicList use the matching song; otherwise the record's own KGMusic is
		// wrapped in a KGMusicForUI so the row still binds.
		if (position < musicList.size()) {
			holder.songItem.bindMusic(musicList.get(position), position);
			if (qualityHelper != null) {
				QualityIconHelper.setIconBitmap(
						holder.songItem.getQualityIcon(),
						qualityHelper.getMusicBitmap(musicList.get(position)));
			}

		} else {
			KGMusicForUI kgSong = new KGMusicForUI(mData.getMusic());
			holder.songItem.bindMusic(kgSong, position);
			if (qualityHelper != null) {
				QualityIconHelper.setIconBitmap(
						holder.songItem.getQualityIcon(),
						qualityHelper.getMusicBitmap(kgSong));
			}

		}

		// The play button carries the whole record, so playClickListener2 can pull its music when
		// the fly animation ends.
		holder.songItem.getInsetPlayIcon().setTag(mData);
		holder.songItem.getInsetPlayIcon().setOnClickListener(playClickListener2);

		// The Boolean under audio_list_adapter_position becomes playItem's isRefreshDownload. It
		// is true only for records with resultType 3, which also get one grid column per musicMenu
		// item. It is reset to false first because the button may be recycled from a resultType 3
		// row.
		holder.songItem.getToggleMenuBtn().setTag(R.id.audio_list_adapter_position, false);
		if (mData.getResultType() == 3) {
			holder.songItem.getToggleMenuBtn().setTag(R.id.audio_list_adapter_position, true);
			holder.menuGrid.setNumColumns(musicMenu.size());
		}
		holder.songItem.getToggleMenuBtn().setTag(R.id.net_song_position, position);
		holder.songItem.getToggleMenuBtn().setOnClickListener(menuClickListener2);

		holder.songItem.setCanUseNetService(networkAvailable);

		// Only the row at selectedPosition shows its grid, and only while menuShown2 is true;
		// every other row, recycled or not, is hidden.
		if (selectedPosition == position && menuShown2) {
			holder.menuGrid.setVisibility(View.VISIBLE);
			if (gridAdapter2 != null) {
				gridAdapter2.notifyDataSetChanged();
			}
		} else {
			holder.menuGrid.setVisibility(View.GONE);
		}
		return convertView;
	}

	public void setMusicList(List<KGMusicForUI> musicList) {
		this.musicList = musicList;
	}


	public List<KGMusicForUI> getMusicList() {
		return musicList;
	}

	/**
	 * Clears the list object that was passed to setMusicList, so the caller's list is emptied too;
	 * it throws NullPointerException if no list was set.
	 */
	public void clearMusicList() {
		musicList.clear();
	}

	SimpleDateFormat dateFormat;
	SimpleDateFormat timeFormat;
	QualityIconHelper qualityHelper;

	@SuppressLint("ResourceAsColor")
	private View createRecordView(int position, View convertView, ViewGroup parent) {
		ItemViewHolder holder = null;
		if (convertView == null) {
			// Record rows wire the toggle button's listener once, at inflation, while the button's
			// tags are refreshed on every bind below.
			convertView = inflater.inflate(R.layout.audio_identify_history_list_record_item, null);
			holder = new ItemViewHolder();
			holder.stateIcon = (SkinBasicIconBtn) convertView.findViewById(R.id.img_history_state);
			holder.title = (TextView) convertView.findViewById(androidx.media.R.id.title);
			holder.time = (TextView) convertView.findViewById(androidx.media.R.id.time);
			holder.toggleMenu = ((BtnToggleMenu) convertView.findViewById(R.id.btn_toggle_menu));
			holder.toggleMenu.setOnClickListener(menuClickListener2);
			holder.menuGrid = ((GridView) convertView.findViewById(R.id.audio_list_menu_gridview));
			gridView2 = holder.menuGrid;
			gridView2.setOnItemClickListener(menuCallback2);
			gridView2.setAdapter(gridAdapter2);
			convertView.setTag(holder);
		} else {
			holder = (ItemViewHolder) convertView.getTag();
		}
		// Stores the position on the title view under the same id that song rows use for their
		// Boolean tag.
		holder.title.setTag(R.id.audio_list_adapter_position, Integer.valueOf(position));
		gridView2.setBackgroundResource(SkinUtils.getCurrentTheme().getMenuBgResId());
		MusicHunterRecord mData = getMusic(position);
		// 1-未识别， 2-识别成功，3-识别失败
		int titleTextColor = SkinEngine.getInstance().getColorByType(SkinColorType.PRIMARY_TEXT);

		// Record rows always pass false as isRefreshDownload, and their grid is sized to
		// recordMenu.
		holder.toggleMenu.setTag(R.id.audio_list_adapter_position, false);
		holder.menuGrid.setNumColumns(recordMenu.size());

		// Each title is a result chip string followed by getResultTypeCount(). Only unidentified
		// records (type 1) get the headline text color; type 2 and any other value keep the
		// primary color.
		if (mData.getResultType() == 1) {
			holder.title.setText(context.getString(R.string.audio_identify_unknown_chip) + mData.getResultTypeCount());
			titleTextColor = SkinEngine.getInstance().getColorByType(SkinColorType.HEADLINE_TEXT);

		} else if (mData.getResultType() == 2) {
			holder.title.setText(context.getString(R.string.audio_identify_success_chip) + mData.getResultTypeCount());

		} else {
			holder.title.setText(context.getString(R.string.audio_identify_failure_chip) + mData.getResultTypeCount());

		}
		holder.title.setTextColor(titleTextColor);

		// A relative label such as 今天 HH:mm:ss is preferred. When formatRelativeTime returns null
		// (older than the day before yesterday, or unparseable), the raw saved string is shown
		// instead.
		try {
			String time = mData.getSaveDateTime();
			String displayTime = formatRelativeTime(time);
			if (displayTime != null) {
				holder.time.setText(displayTime);
			} else {
				holder.time.setText(time);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The recording-type suffix is appended after the time text is set: type 0 marks listen
		// identification, and any other value marks humming.
		if (mData.getRecordType() == 0) {
			holder.time.setText(holder.time.getText() + "（听歌识曲）");
		} else {
			holder.time.setText(holder.time.getText() + "（哼唱识别）");
		}

		holder.toggleMenu.setTag(R.id.net_song_position, position);

		if (selectedPosition == position && menuShown2) {
			holder.menuGrid.setVisibility(View.VISIBLE);

			if (gridAdapter2 != null) {
				gridAdapter2.notifyDataSetChanged();
			}
		} else {
			holder.menuGrid.setVisibility(View.GONE);

		}

		// The state icon shows pause only on the row equal to playingPosition and play on all
		// others.
		if (playingPosition == position) {
			holder.stateIcon.setImageResource(R.drawable.bg_audio_history_pause);
		} else {
			holder.stateIcon.setImageResource(R.drawable.bg_audio_history_play);
		}

		return convertView;
	}


	private boolean networkAvailable = true;
	int selectedPosition = -1;


	@Override
	public void notifyDataSetChanged() {
		// The flag is reloaded from IpCheckHelper.isIpForbidden() before every rebind, so each
		// song row's setCanUseNetService sees the value current at that moment.
		networkAvailable = IpCheckHelper.isIpForbidden();

		super.notifyDataSetChanged();
	}

	public Menu buildMusicMenu() {
		// Items are ordered 0 to 5 by the third argument. The download item's icon can later be
		// replaced through KGSystemUtil.changeDownloadIconState in playItem.
		Menu menu = DisplayUtils.createMenu(context);
		menu.add(0, R.id.pop_rightmenu_playlater, 0, R.string.pop_rightmenu_item_playlater)
				.setIcon(R.drawable.audio_list_item_rightmenu_playlater);
		menu.add(0, R.id.pop_rightmenu_download, 1, R.string.pop_rightmenu_download)
				.setIcon(R.drawable.audio_list_item_rightmenu_down);
		menu.add(0, R.id.pop_rightmenu_addto, 2, R.string.pop_rightmenu_addto)
				.setIcon(R.drawable.audio_list_item_rightmenu_addto);
		menu.add(0, R.id.pop_rightmenu_shareto, 3, R.string.pop_rightmenu_share)
				.setIcon(R.drawable.audio_list_item_rightmenu_share);
		menu.add(0, R.id.pop_rightmenu_info, 4, R.string.pop_rightmenu_info)
				.setIcon(R.drawable.audio_list_item_rightmenu_info);
		menu.add(0, R.id.pop_rightmenu_delete, 5, R.string.pop_rightmenu_delete)
				.setIcon(R.drawable.audio_list_item_rightmenu_delete);
		return menu;
	}

	public Menu buildRecordMenu() {
		Menu menu = DisplayUtils.createMenu(context);
		menu.add(0, R.id.pop_rightmenu_history_identify, 0, R.string.pop_rightmenu_history_identify)
				.setIcon(R.drawable.audio_list_item_rightmenu_identify);
		menu.add(0, R.id.pop_rightmenu_history_delete, 0, R.string.pop_rightmenu_history_delete)
				.setIcon(R.drawable.audio_list_item_rightmenu_delete);
		return menu;
	}

	public void playItem(final int position, boolean isRefreshDownload,
						 final boolean forceInfoDialog) {
		// Reopening the playing row while its menu is shown only rebinds, unless forceInfoDialog
		// is set. menuClickListener2 always sets it, so toggle-button taps always reach the
		// dialog.
		if (playingPosition == position && menuShown2 && !forceInfoDialog) {
			notifyDataSetChanged();
		} else {
			try {
				// If either menu is null or empty, the method returns without opening anything.
				if (musicMenu == null || musicMenu.size() < 1 || recordMenu == null || recordMenu.size() < 1) {
					return;
				}
				if (gridAdapter2 == null) {
					return;
				}

				if (musicList != null) {

					KGMusicForUI kgSong = musicList.get(position);
					// Only when isRefreshDownload is set does musicMenu get a download icon
					// derived from the song's fee info.
					if (isRefreshDownload && kgSong != null) {
						this.musicMenu = KGSystemUtil.changeDownloadIconState(
								MusicFeeInfoConverter.toMusicFeeInfo(kgSong), musicMenu);
					}
				}
				// selectedPosition is set before the dialog opens so that
				// menuCallback2.getPosition reports this row.
				selectedPosition = position;
				// The dialog receives the song from musicList, not the record. When the dialog
				// fires its Action0, the position is handed to positionCallback.
				MusicMenuDialog.showWithCallback(context, fragment, musicList.get(position), false, true, new Action0() {

					@Override
					public void call() {
						if (positionCallback != null) {
							positionCallback.call(position);
						}
					}
				});

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

    /**
     * 获取和当前的时间差
     *
     * @param time yyyy-MM-dd HH:mm:ss 格式的时间字符串
     */
    private String formatRelativeTime(String time) {

        // Returns null unless the time falls today, yesterday or the day before yesterday.
        String timeShow = null;
        try {
            long msTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
            Calendar calendar = Calendar.getInstance();
            // todayStartMs is the time elapsed since local midnight, at second precision; at
            // 10:00:00, for example, it is 36,000,000.
            long todayStartMs = (calendar.get(Calendar.HOUR_OF_DAY) * 3600 +
                    calendar.get(Calendar.MINUTE) * 60 + calendar.get(Calendar.SECOND)) * 1000;
            long currentMs = calendar.getTimeInMillis(); // 当前时间 精确到毫秒
            long diff = currentMs - msTime;
            // Continuing the 10:00 example: a record from 08:00 today has a diff of 7,200,000 and
            // shows 今天. One from 20:00 yesterday has a diff of 50,400,000, which is under
            // 86,400,000 + 36,000,000, and shows 昨天. A future time gives a negative diff and also
            // shows 今天.
            if (diff < todayStartMs) {
                timeShow = "今天 " + timeFormat.format(msTime);
            } else if (diff < 24 * 3600 * 1000 + todayStartMs) {
                timeShow = "昨天 " + timeFormat.format(msTime);
            } else if (diff < 48 * 3600 * 1000 + todayStartMs) {
                timeShow = "前天 " + timeFormat.format(msTime);
            }

        } catch (Exception e) {
            timeShow = null;
            e.printStackTrace();
        }
        return timeShow;
    }

	private View.OnClickListener menuClickListener2 = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The position tag is required; the Boolean tag, when present, becomes
			// isRefreshDownload. Record rows carry false, and song rows carry false or true.
			Object posObj = v.getTag(R.id.net_song_position);
			Object viewMode = v.getTag(R.id.audio_list_adapter_position);
			if (posObj == null || !(posObj instanceof Integer)) {
				return;
			}
			int position = ((Integer) posObj).intValue();
			if (position > -1) {
				if (viewMode != null && viewMode instanceof Boolean) {
					playItem(position, (boolean) viewMode, true);
				} else {
					// Without a Boolean tag, the download icon is refreshed by default.
					playItem(position, true, true);
				}
			}
		}

	};


	private View.OnClickListener playClickListener2 = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Playback is refused with a notice when UserVipHelper reports the service flag as
			// off.
			if (!UserVipHelper.isServiceFlag()) {
				DisplayUtils.showServiceUnavailable(context);
				return;
			}

			final MusicHunterRecord record = (MusicHunterRecord) v.getTag();
			UserVipHelper.setPlaySource("听歌识曲历史页面");
			FlyAnimationUtil.flyInToPlaylist(context, v,
					new FlyAnimationUtil.AnimationCallback() {
						@Override
						public void onAnimationFinished() {
							// The song is added only after the fly-in animation finishes, and
							// records without music are skipped.
							KGMusic mMusic = record.getMusic();
							if (mMusic == null) {
								return;
							}
							mMusic.setSourceType(3);

							try {
								PlaybackServiceUtil.addSong(context,
										mMusic, false, fragment.getPagePath(),
										fragment.getContext()
												.getMusicFeesDelegate());
							} catch (CommonException e) {
								e.printStackTrace();
							}
						}
					});
		}
	};

	private MenuItemActionListener menuAdapter;

	private AbstractMenuItemClickListener menuCallback2 = new AbstractMenuItemClickListener() {

		@Override
		public void afterClick() {
			// Any menu item click closes the inline menu and rebinds the rows.
			menuShown2 = false;
			notifyDataSetChanged();
		}

		@Override
		public int getPosition() {
			// Menu actions apply to the row last chosen in playItem.
			return selectedPosition;
		}

		@Override
		public MenuItemActionListener getCallback() {
			return menuAdapter;
		}

		@Override
		public MenuAdapter2 getAdapter() {
			return gridAdapter2;
		}
	};
}
