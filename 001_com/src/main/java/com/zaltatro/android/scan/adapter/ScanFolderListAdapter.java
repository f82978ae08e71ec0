/*
 * Drives a folder list that browses folders in display mode 1 and, in other modes, lets the user
 * pick folders to scan using per-folder checkboxes. Check state lives in a map keyed by folder
 * path. setData fills it through sortMappedFirst, and toggleChecked, selectAll, deselectAll and
 * uncheckFolders change it. The count methods read this map together with the optional per-folder
 * music lists. One shared click listener serves two targets: the menu button toggles an inline
 * menu tracked by menuPosition and menuOpen, and the right-hand area opens a screen for browsing
 * the folder.
 */
package com.zaltatro.android.scan.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.entity.SongEntity;
import com.zaltatro.android.common.utils.QuickMenuHelper;
import com.zaltatro.android.scan.activity.BoswerLocalMusicInDirActivity;
import com.zaltatro.android.scan.activity.ScanFragment;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.skinpro.widget.SkinCommonTransBtn;
import com.zaltatro.common.statistics.easytrace.task.ItemTask;
import com.zaltatro.common.widget.AbstractKGAdapter;
import com.zaltatro.framework.scan.ScanUtil;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.viper.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScanFolderListAdapter extends AbstractKGAdapter<SongEntity> {

	private Context context;

	/**
	 * A row whose background drawable is cleared on its next bind; getView resets this to -1
	 * straight after, so it applies once.
	 */
	private int highlightedPosition = -1;

	private Map<String, String> pathToTitle = new HashMap<String, String>();
	/**
	 * Maps folder path to checked flag; stays empty in display mode 1 because setAllChecked
	 * returns early there.
	 */
	private Map<String, Boolean> checkedFolders = new HashMap<String, Boolean>();

	/**
	 * Mode 1 shows folder icons and hides checkboxes; any other value shows checkboxes and the
	 * right-hand layout.
	 */
	private int displayMode = 1;

	private int transparentColor;

	private MenuListener menuListener;

	private View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag is the row position, rewritten by getView on each bind because recycled
			// views move between rows.
			int position = (Integer) v.getTag();
			if (v.getId() == R.id.btn_right_layout) {
				Intent intent = new Intent(context, BoswerLocalMusicInDirActivity.class);
				intent.putExtra("title_key", getItem(position).getFolderName());
				intent.putExtra("key_data_uri", getItem(position).getPath());

				// These casts need the context to be a ScanFragment and getFitlerFilesList to
				// return an ArrayList; an empty filter list adds no extra.
				List<String> filterList = ((ScanFragment)context).getFitlerFilesList();
				if (filterList.size() > 0) {
					intent.putStringArrayListExtra("filter", (ArrayList<String>) ((ScanFragment)context).getFitlerFilesList());
				}

				context.startActivity(intent);
				BackgroundServiceUtil
						.trackTask(new ItemTask(context, EasyTraceIds.RT));
			} else {
				toggleMenu(position);
				if (menuListener != null) {
					menuListener.menuButtonClicked();
				}
			}
		}
	};

	/**
	 * When menuOpen is true, this is the row whose inline menu is shown; it stays set after
	 * closing, so a second toggle on the same row reopens that menu.
	 */
	private int menuPosition = -1;
	private boolean menuOpen = false;

	private ListView listView;
	Map<String, ArrayList<LocalMusic>> musicByFolder;
	private HashMap<String, ArrayList<LocalMusic>> folderSongMap;

	public ScanFolderListAdapter(ListView listView, Context context, ArrayList<SongEntity> items, int displayMode, MenuListener menuListener) {
		this.context = context;
		this.listView = listView;
		this.displayMode = displayMode;
		this.menuListener = menuListener;
		ScanUtil.getInstance(this.context);
		this.pathToTitle = ScanUtil.getConfigFolders();
		transparentColor = context.getResources().getColor(android.R.color.transparent);
	}

	private void setAllChecked(List<SongEntity> songs, boolean checked) {
		// Does nothing in mode 1, leaving the map empty; otherwise it rebuilds the map, so paths
		// no longer in the list drop out.
		if (displayMode == 1 || checkedFolders == null) {
			return;
		}
		checkedFolders.clear();
		for (SongEntity song : songs) {
			checkedFolders.put(song.getFolderPath(), checked);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ScanFolderViewHolder holder;

		if (convertView == null) {
			holder = new ScanFolderViewHolder();

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.kg_scan_folder_list_item, null);

			holder.iconButton = (ImageButton) convertView
					.findViewById(R.id.icon);
			holder.checkBox = (CheckBox) convertView
					.findViewById(R.id.scan_item_checkbox);
			holder.pathText = (TextView) convertView
					.findViewById(R.id.audio_list_menu_gridview);
			holder.countText = (TextView) convertView
					.findViewById(R.id.line2);
			holder.nameText = (TextView) convertView
					.findViewById(R.id.folder_name);
			holder.menuButton = (ImageView) convertView
					.findViewById(R.id.btn_toggle_menu);
		holder.menuButton.setOnClickListener(itemClickListener);

			holder.subPathText = (TextView) convertView.findViewById(R.id.folder_path);
			holder.sdcardIcon = convertView.findViewById(R.id.sdcard_icon);

			holder.divider = convertView.findViewById(R.id.kg_scan_folder_item_divier);
			holder.divider2 = convertView.findViewById(R.id.kg_scan_folder_item_divier2);
			holder.rightLayout = convertView.findViewById(R.id.btn_right_layout);
			holder.arrowButton = (SkinCommonTransBtn) convertView.findViewById(R.id.jiantou_bton);

			convertView.setTag(holder);
		} else {
			holder = (ScanFolderViewHolder) convertView.getTag();
		}

		// Set on every bind because recycled row views keep their last background.
		convertView.setBackgroundColor(transparentColor);
		if (position == highlightedPosition) {
			convertView.setBackgroundDrawable(null);
			highlightedPosition = -1;
		}

		SongEntity song = getItem(position);
		String title = song.getFolderName();
		String path = song.getDataUri();

		holder.menuButton.setTag(position);

		// toggleChecked reads the entity back from this tag, so the tag is set even when the icon
		// is hidden.
		holder.iconButton.setTag(song);

		if (hasTitleFor(path)) {
			title = pathToTitle.get(path);
			song.setDisplayName(title);
		}
		if (displayMode == 1) {
			holder.iconButton.setImageResource(R.drawable.kg_folder_list_competitor_icon);
			holder.checkBox.setVisibility(View.GONE);
			holder.subPathText.setVisibility(View.VISIBLE);
			holder.subPathText.setText(song.getFolderPath());
		}
		else {
			//Hide iconButton on scan view
			holder.subPathText.setVisibility(View.VISIBLE);
			holder.subPathText.setText(song.getFolderPath());
			holder.iconButton.setVisibility(View.GONE);
			holder.checkBox.setVisibility(View.VISIBLE);
			// Unboxing needs an entry for this path; setAllChecked adds one for each row whenever
			// setData runs outside mode 1.
			holder.checkBox.setChecked(checkedFolders.get(song.getFolderPath()));
			holder.rightLayout.setVisibility(View.VISIBLE);
			holder.arrowButton.setFocusable(false);
			holder.rightLayout.setTag(position);
			holder.rightLayout.setOnClickListener(itemClickListener);
		}
		// The last row swaps to the second divider: with five rows, position 4 shows divider2 and
		// positions 0 to 3 show divider.
		if (position == getCount() - 1) {
			holder.divider.setVisibility(View.GONE);
			holder.divider2.setVisibility(View.VISIBLE);
		} else {
			holder.divider.setVisibility(View.VISIBLE);
			holder.divider2.setVisibility(View.GONE);
		}
		// Only the open menu's row shows the path panel and the pressed icon; rows that
		// QuickMenuHelper reports as expanded are left untouched in either case.
		if (menuPosition == position && menuOpen) {
			if (!QuickMenuHelper.isPositionExpanded(position)) {
				holder.pathText.setVisibility(View.VISIBLE);
				holder.menuButton
						.setImageResource(R.drawable.kg_item_ic_btn_more_menu_press);
			}
		} else if (!QuickMenuHelper.isPositionExpanded(position)) {
			holder.pathText.setVisibility(View.GONE);
			holder.menuButton
					.setImageResource(R.drawable.kg_item_ic_btn_more_menu);
		}

		//Show SD card icon
		if (song.getFolderPath() != null && CommonConstants.SD_PATH != null && !song.getFolderPath().startsWith(CommonConstants.SD_PATH)) {
			holder.sdcardIcon.setVisibility(View.VISIBLE);
		}
		else {
			holder.sdcardIcon.setVisibility(View.GONE);
		}
		holder.nameText.setText(title);
		holder.pathText.setText(path);
		int count = song.getSongCount();
		if (musicByFolder != null) {
			ArrayList<LocalMusic> musics = musicByFolder.get(song.getFolderPath());
			if (musics != null && musics.size() > 0) {
				count = musics.size();
			}
		}
		holder.countText.setText(context.getString(R.string.numofsongs, String
				.valueOf(count)));

		return convertView;
	}

	private boolean hasTitleFor(String s) {
		return pathToTitle != null && pathToTitle.keySet() != null && pathToTitle.keySet().contains(s);
	}

	public void toggleChecked(View view) {
		View iconButton = view.findViewById(R.id.icon);
		SongEntity song = (SongEntity) iconButton.getTag();
		// The view must be a row from getView, whose icon tag holds the entity, and the path must
		// already be in the map, or unboxing fails.
		boolean checked = !checkedFolders.get(song.getFolderPath());

		checkedFolders.put(song.getFolderPath(), checked);

		super.notifyDataSetChanged();
	}

	public Map<String, Boolean> getCheckedFolders() {
		return checkedFolders;
	}

	public void toggleMenu(int index) {
		// Example: with the menu open at row 2, toggleMenu(2) closes it and animates (-1, 2),
		// while toggleMenu(5) opens row 5 and animates (5, 2); when no menu is open, the last
		// position passed is -1.
		int lastMenuPosition = menuOpen ? menuPosition : -1;
		if (menuPosition == index) {
			menuOpen = !menuOpen;
		}
		else {
			menuOpen = true;
		}
		menuPosition = index;

		QuickMenuHelper.animateMenuExpand(menuOpen ? menuPosition : -1, lastMenuPosition, listView, null);

    	super.notifyDataSetChanged();
	}

	@Override
	public void setData(List<SongEntity> items) {
		// Outside mode 1, sorting also marks every folder checked before the base adapter receives
		// the list.
		sortMappedFirst(items);
		super.setData(items);
	}

	private void sortMappedFirst(List<SongEntity> songs) {
		// Outside mode 1 the list must not be null, because setAllChecked iterates it before the
		// null check below.
		setAllChecked(songs, true);

		if (pathToTitle != null && pathToTitle.keySet() != null && songs != null && songs.size() >= 2) {

			// Folders whose path is a configured key go first. Collections.sort is stable, so each
			// group keeps its incoming order. A folder named "vpr", which the DAO lists first, stays
			// ahead of all others.
			Collections.sort(songs, new Comparator<SongEntity>() {

				@Override
				public int compare(SongEntity song1, SongEntity song2) {
					// Two "vpr" folders compare equal, so the stable sort keeps their order; every
					// folder name must be non-null here.
					if (song1.getFolderName().equals("vpr") && song2.getFolderName().equals("vpr")) {
						return 0;
					}
					else if (song1.getFolderName().equals("vpr")) {
						return -1;
					}
					else if (song2.getFolderName().equals("vpr")) {
						return 1;
					}
					else if (!isMappedTitle(song1) && isMappedTitle(song2)) {
						return 1;
					}
					else if (isMappedTitle(song1) && !isMappedTitle(song2)) {
						return -1;
					}
					return 0;
				}

				private boolean isMappedTitle(SongEntity song1) {
					return pathToTitle.keySet().contains(song1.getFolderPath());
				}
			});
		}
	}

	public void selectAll() {
		setAllChecked(getDataList(), true);
		notifyDataSetChanged();
	}

	public void deselectAll() {
		setAllChecked(getDataList(), false);
		notifyDataSetChanged();
	}

	public int getTotalSongCount() {
		int totalCount = 0;
		// A folder with a non-empty music list adds that list's size, and any other folder adds
		// getSongCount: folder A with 10 listed songs (stored 12) plus folder B with no list and 5
		// gives 15.
		for (int i = 0; i < dataList.size(); i++) {
			SongEntity song = dataList.get(i);

			ArrayList<LocalMusic> list = null;
			if (musicByFolder != null) {
				list = musicByFolder.get(song.getFolderPath());
			}
			if (list != null && list.size() > 0) {
				totalCount += list.size();
			} else {
				totalCount += song.getSongCount();
			}
		}
		return totalCount;
	}

	public int getCheckedFolderCount() {
		int checkedCount = 0;

		for (String key : checkedFolders.keySet()) {
			// Counts true values over every key in the map, so changes from toggleChecked and
			// uncheckFolders show here; in mode 1 the map is empty and this returns 0.
			if (checkedFolders.get(key)) {
				checkedCount++;
			}
		}
		return checkedCount;
	}

	public int getCheckedSongCount() {
		int checkedCount = 0;

		for (int i = 0; i < dataList.size(); i++) {
			SongEntity song = dataList.get(i);
			// Each row's path needs an entry here; unchecked rows add nothing, and checked rows
			// add the same count getTotalSongCount would.
			if (checkedFolders.get(song.getFolderPath())) {

				ArrayList<LocalMusic> list = null;
				if (musicByFolder != null) {
					list = musicByFolder.get(song.getFolderPath());
				}
				if (list != null && list.size() > 0) {
					checkedCount += list.size();
				} else {
					checkedCount += song.getSongCount();
				}
			}
		}
		return checkedCount;
	}

	public void setMusicByFolder(Map<String, ArrayList<LocalMusic>> mMusicByFolder) {
		// No refresh follows; the new counts appear on the next getView or count call.
		musicByFolder = mMusicByFolder;
	}

	@Retention(RetentionPolicy.SOURCE)
	public @interface DisplayMode {}

	class ScanFolderViewHolder {
		ImageButton iconButton;
		CheckBox checkBox;
		TextView pathText;
		TextView countText;
		TextView nameText;
		ImageView menuButton;
		TextView subPathText;
		View sdcardIcon;
		View divider;
		View divider2;
		View rightLayout;
		SkinCommonTransBtn arrowButton;
	}

	public interface MenuListener {
		public void menuButtonClicked();
	}

	public void uncheckFolders(ArrayList<String> limitedFolders) {
		for (String path : limitedFolders) {
			// Only paths already in the map are set to false. Unknown paths are not added, and the
			// list is not redrawn here.
			if (checkedFolders.keySet().contains(path)) {
				checkedFolders.put(path, false);
			}
		}

	}

	public void setFolderSongMap(HashMap<String, ArrayList<LocalMusic>> folderSongMap) {
		this.folderSongMap = folderSongMap;
	}
}
