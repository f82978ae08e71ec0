/*
 * Backs a list of NAS browse results in which folder rows come first and file rows follow, both
 * reached through one flat position. getView binds a recycled row holder as a folder row, a
 * parent-level row or a song row, where a song row has a cover, a quality icon, an add button and
 * an inline menu grid. The inline menu runs on shared state: toggleMenu records which item key is
 * open, then notifyDataSetChanged redraws so getView can size and show the grid for that key.
 * Add-to-playlist taps queue positions, and after a fly animation a handler turns them into KGFile
 * objects and hands them to the playback service on a new thread.
 */
package com.zaltatro.hw.app.fragment.listenslide.nas;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.zaltatro.android.common.adapter.MenuAdapter2;
import com.zaltatro.android.common.adapter.MenuItemActionListener;
import com.zaltatro.android.common.utils.FlyAnimationUtil;
import com.zaltatro.android.common.utils.QuickMenuHelper;
import com.zaltatro.android.common.utils.QualityIconHelper;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.roundedimageview.RoundedImageView;
import com.zaltatro.framework.scan.ScanUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.hw.app.fragment.listenslide.dlna.didl.DidlContainer;
import com.zaltatro.hw.app.fragment.listenslide.dlna.didl.DidlItem;
import com.zaltatro.viper.R;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class NasItemAdapter extends BaseAdapter {

	/**
	 * Folder rows take adapter positions 0 to size-1, ahead of every file.
	 */
	private List<DidlContainer> folderItems = new ArrayList<DidlContainer>();
	/**
	 * File rows, offset in adapter positions by folderItems.size().
	 */
	private List<DidlItem> fileItems = new ArrayList<DidlItem>();
	private LayoutInflater inflater;
	private QualityIconHelper bitmapHelper;
	/**
	 * Pool of drawables that randomCoverRes picks from for items whose cover is missing or still
	 * loading.
	 */
	private int[] defaultCovers;
	/**
	 * Maps an item objectId to its chosen default cover, so a row keeps the same placeholder
	 * across redraws.
	 */
	private HashMap<String, Integer> coverCache;

	private RequestManager glideManager;

	private Context context;

	private MenuAdapter2 menuGridAdapter;

	private MenuItemActionListener menuCallback;

	private Menu menu;
	private ListView listView;
	private boolean scrolling;
	/**
	 * When set, one refresh is replayed as soon as scrolling comes to rest; see the scroll
	 * listener.
	 */
	private boolean pendingRefresh;
	/**
	 * Called after each notifyDataSetChanged of this adapter.
	 */
	private OnDataChangeListener dataListener;
	private HandlerThread workerThread;

	/**
	 * The lists are kept by reference, so changes made to them show after the next
	 * notifyDataSetChanged; the list view gets this adapter's scroll listener in place of any set
	 * before.
	 */
	public NasItemAdapter(Context context, ListView listView,
			List<DidlContainer> folderItems, List<DidlItem> fileItems,
			MenuItemActionListener actionListener, Menu menu,
			RequestManager manager) {
		defaultCovers = new int[] {
				R.drawable.nas_song_default_imag_1,
				R.drawable.nas_song_default_imag_2,
				R.drawable.nas_song_default_imag_3,
				R.drawable.nas_song_default_imag_6,
				R.drawable.nas_song_default_imag_7 };

		coverCache = new HashMap<String, Integer>();

		bitmapHelper = QualityIconHelper.getInstance(context);
		glideManager = manager;
		this.context = context;
		this.listView = listView;
		inflater = LayoutInflater.from(context);
		this.folderItems = folderItems;
		this.fileItems = fileItems;
		this.menuCallback = actionListener;
		this.menu = menu;
		menuGridAdapter = new MenuAdapter2(this.context);
		// Height of one menu-grid row; an open grid is one or two of these tall.
		itemHeight = this.context.getResources().getDimension(R.dimen.hw_140px_height);
		
		// Started here and stopped by release().
		workerThread = new HandlerThread("");
		workerThread.start();

		this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Idle clears the scrolling flag and runs a deferred refresh if one was flagged;
				// any other scroll state marks the list as scrolling.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					scrolling = false;
					if (pendingRefresh) {
						pendingRefresh = false;
						notifyDataSetChanged();
					}
				} else {
					scrolling = true;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	@Override
	public int getCount() {
		// For example, 3 folders and 4 files give 7 rows: positions 0-2 are folders and 3-6 are
		// files.
		return folderItems.size() + fileItems.size();
	}

	@Override
	public Object getItem(int position) {
		// With 3 folders, position 5 maps to fileItems index 2; a position at or past getCount
		// returns null.
		if (position < folderItems.size()) {
			return folderItems.get(position);
		} else if (position >= folderItems.size() && position < getCount()) {
			return fileItems.get(position - folderItems.size());
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Also tells dataListener, so outside views react to every refresh, including those from
	 * toggleMenu and collapseMenu.
	 */
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		if (dataListener != null)
			dataListener.onChanged();
	}

	/**
	 * Holds a row's child views on the row's tag, so recycled rows skip findViewById.
	 */
	class ItemViewHolder {
		CheckBox checkBox;
		TextView titleView;
		LinearLayout singerInfoLayout;
		RoundedImageView albumCover;
		ImageView qualityView;
		TextView singerView;
		ImageView iconView;
		ImageView menuToggleView;
		GridView menuGrid;
		RelativeLayout itemLayout;
		ImageView addToPlaylistView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DidlContainer folderItem;
		DidlItem fileItem;
		ItemViewHolder holder;
		if (convertView == null) {
			holder = new ItemViewHolder();
			convertView = inflater.inflate(R.layout.gz_nas_itemlist_item, null);
			holder.checkBox = ((CheckBox) convertView.findViewById(R.id.checkBox));
			holder.titleView = ((TextView) convertView.findViewById(R.id.title));
			holder.singerInfoLayout = ((LinearLayout) convertView.findViewById(R.id.singer_info_layout));
			holder.albumCover = ((RoundedImageView) convertView.findViewById(R.id.album_cover));
			holder.qualityView = ((ImageView) convertView.findViewById(R.id.song_quality));
			holder.singerView = ((TextView) convertView.findViewById(R.id.title_singer));
			holder.iconView = ((ImageView) convertView.findViewById(R.id.icon));
			holder.menuToggleView = (ImageView) convertView.findViewById(R.id.btn_toggle_menu);
			holder.menuGrid = (GridView) convertView.findViewById(R.id.audio_list_menu_gridview);
			// A freshly inflated row starts with its menu grid hidden.
			holder.menuGrid.setVisibility(View.GONE);
			holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.audio_item);
			holder.addToPlaylistView = (ImageView) convertView.findViewById(R.id.add_to_playlist);
			convertView.setTag(holder);
		} else {
			holder = (ItemViewHolder) convertView.getTag();
		}

		// Reset on each bind because a recycled row may come from a song row that showed these.
		holder.checkBox.setVisibility(View.GONE);
		holder.addToPlaylistView.setVisibility(View.GONE);
		if (getItem(position) instanceof DidlContainer) {
			folderItem = (DidlContainer) getItem(position);
			if (folderItem == null)
				return null;

			String singerInfo = "";

			// A count of zero sets the empty text but hides the info layout; a negative count
			// leaves the text empty; a positive count builds begin text, number and end text, e.g.
			// 12 children give the begin string, "12" and the end string.
			if (folderItem.childCount == 0) {
				singerInfo = context.getString(R.string.has_nothing);
				holder.singerInfoLayout.setVisibility(View.GONE);
				holder.albumCover.setVisibility(View.GONE);
				holder.qualityView.setVisibility(View.GONE);
			} else if (folderItem.childCount < 0) {
				holder.singerInfoLayout.setVisibility(View.GONE);
				holder.albumCover.setVisibility(View.GONE);
				holder.qualityView.setVisibility(View.GONE);
			} else {
				if (folderItem.childCount > 0) {
					singerInfo = singerInfo
							+ context.getString(R.string.has_child_item_begin);
					singerInfo = singerInfo + String.valueOf(folderItem.childCount);
					singerInfo = singerInfo + context.getString(R.string.has_child_item_end);
				}

				holder.singerInfoLayout.setVisibility(View.VISIBLE);
				holder.albumCover.setVisibility(View.GONE);
				holder.qualityView.setVisibility(View.GONE);
			}

			holder.menuToggleView.setVisibility(View.GONE);
			holder.addToPlaylistView.setVisibility(View.GONE);
			holder.iconView.setVisibility(View.VISIBLE);

			// flagUnused marks the parent-level entry, shown with an up icon and a fixed label
			// instead of the folder title.
			if (folderItem.flagUnused) {
				holder.titleView.setText("上一级");
				holder.singerView.setText("");
				holder.iconView.setImageResource(R.drawable.gz_up_little);
			} else {
				holder.titleView.setText(folderItem.title);
				holder.singerView.setText(singerInfo);
				holder.iconView.setImageResource(R.drawable.d1_nas_folder_icon);
			}
		} else {
			fileItem = (DidlItem) getItem(position);
			if (fileItem == null)
				return null;
			String singerName = "";

			// The same parent-level marker for file entries; the menu toggle is INVISIBLE, so it
			// still takes its space in the row.
			if (fileItem.flagUnused) {
				holder.titleView.setText("上一级");
				holder.singerView.setText("");
				holder.iconView.setImageResource(R.drawable.gz_up_little);
				holder.iconView.setVisibility(View.VISIBLE);
				holder.albumCover.setVisibility(View.GONE);
				holder.qualityView.setVisibility(View.GONE);
				holder.addToPlaylistView.setVisibility(View.GONE);
				holder.menuToggleView.setVisibility(View.INVISIBLE);
			} else {

				holder.singerInfoLayout.setVisibility(View.VISIBLE);
				holder.albumCover.setVisibility(View.VISIBLE);
				holder.qualityView.setVisibility(View.VISIBLE);

				singerName = artistName(fileItem.artist);
				String coverUrl = fileItem.coverUrl;
				// The default cover is fixed per objectId: shown directly when there is no URL,
				// otherwise used as Glide's placeholder and error image.
				int defaultCover = pickCoverRes(fileItem.objectId);
				if (!TextUtils.isEmpty(coverUrl)) {
					loadCover(coverUrl, holder.albumCover, defaultCover);
				} else {
					// 显示默认封面
					holder.albumCover.setImageDrawable(this.context.getResources().getDrawable(defaultCover));
				}
				holder.albumCover.setTag(R.id.album_cover, position);

				// The quality code comes from bitrate and extension, is mapped to an icon index,
				// then to a bitmap.
				int quality = QualityIconHelper.detectQuality(fileItem.bitrate, 0, 0, fileItem.extension);
				quality = bitmapHelper.toIconIndex(quality);
				Bitmap qulityBitmap = bitmapHelper.getBitmapForCode(quality);
				holder.qualityView.setImageBitmap(qulityBitmap);
				holder.qualityView.setTag(R.id.song_quality, position);
				String musicName = songTitle(fileItem.title);

				holder.titleView.setText(musicName);
				holder.singerView.setText(singerName);
				holder.menuToggleView.setVisibility(View.VISIBLE);
				holder.addToPlaylistView.setVisibility(View.VISIBLE);
				holder.iconView.setVisibility(View.GONE);
				holder.addToPlaylistView.setOnClickListener(this.addToPlaylistListener);
				// addToPlaylistListener reads this position tag to find the tapped item.
				holder.addToPlaylistView.setTag(Integer.valueOf(position));
			}

			// menuToggleClickListener reads this tag as the row position.
			holder.menuToggleView.setTag(Integer.valueOf(position));
			holder.menuToggleView.setOnClickListener(this.menuToggleClickListener);

			holder.menuGrid.setOnItemClickListener(this.menuItemClickListener);
			holder.menuGrid.setAdapter(this.menuGridAdapter);

			// The open grid is matched by objectId rather than position, and expandedPosition is
			// refreshed to where that item sits now. Menus over five items get 5 columns and two
			// rows' height, e.g. 7 items give 5 columns at itemHeight*2; 4 items give 4 columns at
			// itemHeight.
			if ((this.expandedKey.equals(fileItem.objectId)) && (this.menuExpanded)) {
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.menuGrid
						.getLayoutParams();
				this.expandedPosition = position;
				
				if (this.menu.size() > 5) {
					holder.menuGrid.setNumColumns(5);
					params.height = ((int) (itemHeight * 2.0F));
				} else {
					holder.menuGrid.setNumColumns(this.menu.size());
					params.height = ((int) itemHeight);
				}
				holder.menuGrid.setLayoutParams(params);

				// Visibility changes only when QuickMenuHelper.isPositionExpanded is false for
				// this position; otherwise it is left as it is.
				if (!(QuickMenuHelper.isPositionExpanded(position))) {
					holder.menuGrid.setVisibility(View.VISIBLE);
				}
			} else if (!(QuickMenuHelper.isPositionExpanded(position))) {
				holder.menuGrid.setVisibility(8);
			}
		}

		return convertView;
	}
	
	private void loadCover(String coverUrl, RoundedImageView view,
			int defaultCover) {
		// Asks for a 400-sized variant of the cover URL through StringUtils.getResizedImageUrl;
		// the default cover shows while loading and on failure.
		String url = StringUtils.getResizedImageUrl(coverUrl, 400);
		glideManager.load(url)
				.placeholder(defaultCover)
				.error(defaultCover)
				.into(view);
	}

	// Keeps one randomly chosen default cover per item key
	private int pickCoverRes(String uniqueHint) {
		// A first call on an empty map stores a random cover at once. Otherwise the key set is
		// scanned for uniqueHint, and a result of 0 means no entry, since drawable ids are
		// nonzero, so a new random cover is picked and stored.
		int coverRes = 0;
		if (coverCache.size() == 0) {
			coverRes = randomCoverRes();
			coverCache.put(uniqueHint, coverRes);
		} else {
			Set<String> keySet = coverCache.keySet();
			Iterator<String> iterator = keySet.iterator();
			while (iterator.hasNext()) {
				String cacheKey = iterator.next();

				if (uniqueHint.equals(cacheKey)) {
					coverRes = coverCache.get(cacheKey);
					break;
				}
			}
			if (coverRes == 0) {
				coverRes = randomCoverRes();
				coverCache.put(uniqueHint, coverRes);
			}
		}

		return coverRes;
	}

	/**
	 * Picks an index from 0 to 4; the length check falls back to the first cover if the pool had
	 * fewer than five entries.
	 */
	private int randomCoverRes() {
		SecureRandom random = new SecureRandom();
		int i = random.nextInt(5);
		int coverRes = R.drawable.nas_song_default_imag_1;
		if (i < defaultCovers.length) {
			coverRes = defaultCovers[i];
		}
		return coverRes;
	}

	/**
	 * The close animation runs only when a menu is open at a known position, but the open flag is
	 * cleared and the list redrawn in every case, so getView hides the grid.
	 */
	public void collapseMenu(QuickMenuHelper.MenuAnimationListener paramMenuAnimationListener) {
		if ((this.menuExpanded) && (this.expandedPosition >= 0)) {
			QuickMenuHelper.animateMenuExpand(-1, this.expandedPosition, 
					this.listView, paramMenuAnimationListener);
		}

		this.menuExpanded = false;

		notifyDataSetChanged();
	}

	// Message 1: add the queued positions to the playlist off the UI thread
	private Handler playHandler = new Handler() {
		// The queue is copied and cleared before conversion, so taps made during the service call
		// start a new batch. Positions are turned into items through getItem, and the service call
		// runs on a new thread, which then posts message 2.
		public void handleMessage(Message paramAnonymousMessage) {
			if (paramAnonymousMessage.what == 1) {
				Integer[] arrayOfInteger = new Integer[pendingAddPositions.size()];
				arrayOfInteger = pendingAddPositions.toArray(arrayOfInteger);
				pendingAddPositions.clear();

				final KGFile[] arrayOfKGFile = new KGFile[arrayOfInteger.length];
				if (arrayOfInteger.length > 0) {
					for (int i = 0;; i++) {
						if (i >= arrayOfInteger.length)
							 break;
						DidlItem obj = (DidlItem) getItem(arrayOfInteger[i]);
						arrayOfKGFile[i] = BrowseNASFragment.toKGFile(obj);
					}
					new Thread() {
						public void run() {
							PlaybackServiceUtil.addSongs(context, arrayOfKGFile, false, "NAS", null);
							playHandler.sendEmptyMessage(2);
						}
					}.start();
				}
			}
		}
	};

	/**
	 * Tapping a grid entry first collapses the menu and gives the item to menuCallback only when
	 * the collapse animation ends, passing expandedPosition as the row; getMenuId reports that
	 * entry's id.
	 */
	private AdapterView.OnItemClickListener menuItemClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> adapterView, View itemView, int position, long id) {
			if ((NasItemAdapter.this.menuCallback == null) || (NasItemAdapter.this.menuGridAdapter == null)) {
				return;
			}

			final MenuItem menuItem = (MenuItem) NasItemAdapter.this.menuGridAdapter.getItem(position);
			NasItemAdapter.this.collapseMenu(new QuickMenuHelper.MenuAnimationListener() {
				public void onMenuAnimationEnd(Animation paramAnonymousAnimation) {
					if (NasItemAdapter.this.menuCallback != null) {
						NasItemAdapter.this.menuCallback.onMenuItemClick(menuItem, NasItemAdapter.this.expandedPosition, itemView);
					}
				}
				
				public int getMenuId() {
					return menuItem.getItemId();
				}
			});
		}
	};

	private View.OnClickListener menuToggleClickListener = new View.OnClickListener() {
		// Ignores taps when there is no menu or no position tag; any exception from toggleMenu is
		// logged instead of thrown.
		public void onClick(View itemView) {
			DebugLog.info("aaaaaa", "aaaaaa");
			if ((menu == null) || (menu.size() < 1)) {
				return;
			}
			if (itemView.getTag() == null) {
				return;
			}
			try {
				Integer position = (Integer) itemView.getTag();
				NasItemAdapter.this.toggleMenu(position.intValue());
			} catch (Exception e) {
				DebugLog.error("test", "下载管理适配器出现异常---" + e.getMessage());
			}
		}
	};

	private float itemHeight;
	private boolean menuExpanded = false;

	private int expandedPosition = -1;
	private String expandedKey = "";
	private String alignment = "left";

	public void toggleMenu(int position) {
		// lastPosition is taken before the state changes so QuickMenuHelper can resize the row
		// that was open. Tapping the same objectId flips open and closed; a different item always
		// opens. E.g. open at 2, then tap 5: lastPosition 2, expandedPosition 5, menuExpanded
		// true. The position must be a file row, since the item is cast to DidlItem.
		int lastPosition = this.menuExpanded ? this.expandedPosition : -1;

		if ((this.menu == null) || (this.menu.size() < 1)) {
			return;
		}

		if (this.menuGridAdapter == null) {
			return;
		}
		this.menuGridAdapter.setMenu(this.menu);
		DidlItem obj = (DidlItem) getItem(position);
		if (this.expandedKey.equals(obj.objectId))
			this.menuExpanded = (!this.menuExpanded);
		else
			this.menuExpanded = true;
		
		this.expandedPosition = position;
		this.expandedKey = obj.objectId;
		
		// Row heights are set through QuickMenuHelper only for menus over five items, which need
		// two rows.
		if (this.menu.size() > 5) {
			int expendedHeigthPosition = this.menuExpanded ? 
					this.expandedPosition : -1;
			
			QuickMenuHelper.setMenuHeight(expendedHeigthPosition,
					lastPosition, this.listView, itemHeight * 2.0F);
		}

		notifyDataSetChanged();
	}

	/**
	 * The setters swap the list references without notifying; callers refresh afterwards.
	 */
	public void setFolderItems(ArrayList<DidlContainer> paramArrayList) {
		this.folderItems = paramArrayList;
	}

	public void setFileItems(List<DidlItem> fileItems2) {
		this.fileItems = fileItems2;
	}

	public List<DidlContainer> getFolderItems() {
		return this.folderItems;
	}

	public List<DidlItem> getFileItems() {
		return this.fileItems;
	}

	/**
	 * These clear the held lists in place, so lists passed in from outside are emptied too.
	 */
	public void clearFolderItems() {
		this.folderItems.clear();
	}

	public void clearFileItems() {
		this.fileItems.clear();
	}

	public void release() {
		workerThread.quit();
	}

	/**
	 * Fired from this adapter's notifyDataSetChanged.
	 */
	interface OnDataChangeListener {
		void onChanged();
	}
	
	private String artistName(String artistName) {
		// An empty name, or either unknown label, becomes the unknown label; otherwise the text
		// before the first " - " is kept, e.g. "Band - Song" gives "Band". The index > 0 test
		// leaves a leading " - " untouched.
		if (!(TextUtils.isEmpty(artistName))
				&& !("未知歌手".equals(artistName))
				&& !("Unknown".equals(artistName))) {
			int index = artistName
					.indexOf(" - ");
			if (index > 0) {
				artistName = artistName.substring(0, index).trim();
			}

		} else {
			artistName = "未知歌手";
		}
		return artistName;
	}
	
	private String songTitle(String baseTitle) {
		// Keeps the text after the first " - ", e.g. "Band - Song" gives "Song"; a title with no
		// separator is unchanged, and null or empty gives "".
		if (!(TextUtils.isEmpty(baseTitle))) {
			int index = baseTitle
					.indexOf(" - ");
			int start = index + 3;

			if (index > 0 && baseTitle.length() > index) {
				baseTitle = baseTitle.substring(start).trim();
			}
		} else {
			baseTitle = "";
		}
		return baseTitle;
	}

	private View.OnClickListener addToPlaylistListener = new View.OnClickListener() {
		// Formats that are not audio are rejected with a toast. Otherwise the position is queued
		// and message 1 is sent when the fly animation ends, so taps made before a message is
		// handled are added as one batch.
		public void onClick(View paramAnonymousView) {
			Integer position = (Integer) paramAnonymousView.getTag();

			DidlItem obj = (DidlItem) getItem(position.intValue());
			if (!(ScanUtil.getInstance(KGCommonApplication.getContext()).isAudioFile(obj.extension))) {
				ToastUtils.showToast(KGCommonApplication.getContext(), "添加到播放列表失败，不支持该文件格式");
				return;
			}
			pendingAddPositions.add(position);
			FlyAnimationUtil.flyInToPlaylist(NasItemAdapter.this.context,
					paramAnonymousView,
					new FlyAnimationUtil.AnimationCallback() {
						public void onAnimationFinished() {
							playHandler.sendEmptyMessage(1);
						}
					});
		}
	};
	/**
	 * Row positions waiting for playHandler; the handler empties the queue each time it runs.
	 */
	private List<Integer> pendingAddPositions = new ArrayList<Integer>();
}
