/*
 * Lists local music folders, each with a display name, a path and a song count. setData first
 * sorts the incoming list in place: a "vpr" folder goes first, then folders whose path is a key of
 * the configured folder map. The sorted list is then passed to the base adapter. getView uses the
 * configured title where one exists, and prefers an attached per-folder music list over the
 * entity's stored count.
 */
package com.zaltatro.android.scan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.entity.SongEntity;
import com.zaltatro.common.widget.AbstractKGAdapter;
import com.zaltatro.framework.scan.ScanUtil;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalFolderListAdapter extends AbstractKGAdapter<SongEntity> {

	private Context context;

	/**
	 * Configured titles keyed by path, loaded in the constructor; the null checks in hasTitleFor
	 * and sortMappedFirst allow for this map being null.
	 */
	private Map<String, String> pathToTitle = new HashMap<String, String>();
	/**
	 * Reset to true for every folder on each setData, and nothing in this adapter reads it.
	 */
	private Map<String, Boolean> checkedStates = new HashMap<String, Boolean>();

	/**
	 * Per-folder music lists keyed by folder path; while this is null, every row shows
	 * getSongCount.
	 */
	Map<String, ArrayList<LocalMusic>> musicByFolder;

	public LocalFolderListAdapter(Context context) {
		this.context = context;

		// The returned instance is not kept; only the static getConfigFolders result is stored.
		ScanUtil.getInstance(this.context);
		this.pathToTitle = ScanUtil.getConfigFolders();
	}

	private void setAllChecked(List<SongEntity> songs, boolean checked) {
		checkedStates.clear();
		for (SongEntity song : songs) {
			checkedStates.put(song.getFolderPath(), checked);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LocalFolderViewHolder holder;

		if (convertView == null) {
			holder = new LocalFolderViewHolder();

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.hw_viper_local_folder_list_item,
					null);

			holder.countText = (TextView) convertView.findViewById(R.id.line2);
			holder.nameText = (TextView) convertView
					.findViewById(R.id.folder_name);
			holder.pathText = (TextView) convertView
					.findViewById(R.id.folder_path);

			convertView.setTag(holder);
		} else {
			holder = (LocalFolderViewHolder) convertView.getTag();
		}

		SongEntity song = getItem(position);
		String title = song.getFolderName();
		String path = song.getDataUri();

		// The title is looked up by data URI, whereas the sort tests the folder path. A matched
		// title is also written back into the entity through setDisplayName.
		if (hasTitleFor(path)) {
			title = pathToTitle.get(path);
			song.setDisplayName(title);
		}
		holder.pathText.setText(song.getFolderPath());
		holder.nameText.setText(title);
		int count = song.getSongCount();
		// A non-empty list overrides the stored count: with getSongCount 12 and a list of 10 the
		// row shows 10, while an empty or missing list leaves 12.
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

	@Override
	public void setData(List<SongEntity> items) {
		sortMappedFirst(items);
		super.setData(items);
	}

	/**
	 * The list must not be null, because setAllChecked iterates it before the null check. With
	 * fewer than two items or a null map the order is unchanged. The caller's own list is
	 * reordered.
	 */
	private void sortMappedFirst(List<SongEntity> songs) {
		setAllChecked(songs, true);

		if (pathToTitle != null && pathToTitle.keySet() != null && songs != null && songs.size() >= 2) {

			// Stable sort with configured folders first, each group keeping its incoming order.
			// A "vpr" folder, which the DAO lists first, stays ahead of all others.
			Collections.sort(songs, new Comparator<SongEntity>() {

				@Override
				public int compare(SongEntity song1, SongEntity song2) {
					// getFolderName must be non-null for every item, since equals is called on it;
					// two "vpr" folders compare equal and keep their order.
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

	class LocalFolderViewHolder {
		TextView countText;
		TextView nameText;
		TextView pathText;
	}
}
