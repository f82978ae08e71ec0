package com.zaltatro.android.common.delegate;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.musiccloud.bean.MusicCloudFile;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.viper.R;

import java.util.List;

/**
 * The button that locates the playing song in a list (R.id.location_container): the host is
 * told of its clicks, and the callback scrolls the list to a row.
 */
public class LocationViewDelegate implements View.OnClickListener {

	/** Scrolls a list so that the row at position stands offset pixels below its top. */
	public interface LocationViewCallback {
		void onLocate(int position, int offset);

		/** Redraws the rows, so that the playing mark follows the song. */
		void refresh();

		/** Whether the user is scrolling or dragging the list. */
		boolean isScrolling();
	}

	/** The page that hosts the locate button. */
	public interface LocationViewHost {
		void onLocationClick(View view);
	}

	/** Locates rows of a plain list view. */
	public static class LocalLocationDelegate implements LocationViewCallback {
		protected final ListView listView;
		protected final ListAdapter adapter;
		private boolean scrolling;

		public LocalLocationDelegate(ListView listView, ListAdapter adapter) {
			this.listView = listView;
			this.adapter = adapter;
		}

		/** scrolling: whether the list counts as being scrolled from the start. */
		public LocalLocationDelegate(ListView listView, ListAdapter adapter, boolean scrolling) {
			this(listView, adapter);
			this.scrolling = scrolling;
		}

		@Override
		public void onLocate(int position, int offset) {
			if (listView != null) {
				listView.setSelectionFromTop(position, offset);
			}
		}

		@Override
		public void refresh() {
			if (adapter instanceof BaseAdapter) {
				((BaseAdapter) adapter).notifyDataSetChanged();
			}
		}

		@Override
		public boolean isScrolling() {
			return scrolling;
		}

		public void setScrolling(boolean scrolling) {
			this.scrolling = scrolling;
		}
	}

	/** Locates rows of a recycler view with a linear layout. */
	public static class ListHelper implements LocationViewCallback {
		protected final RecyclerView recyclerView;
		protected final RecyclerView.Adapter<?> adapter;
		private boolean scrolling;

		public ListHelper(RecyclerView recyclerView, RecyclerView.Adapter<?> adapter) {
			this.recyclerView = recyclerView;
			this.adapter = adapter;
		}

		@Override
		public void onLocate(int position, int offset) {
			if (recyclerView != null && recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
				((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(position, offset);
			} else if (recyclerView != null) {
				recyclerView.scrollToPosition(position);
			}
		}

		@Override
		public void refresh() {
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		public boolean isScrolling() {
			return scrolling;
		}

		public void setScrolling(boolean scrolling) {
			this.scrolling = scrolling;
		}
	}

	/** How long the button stays after the list has come to rest. */
	private static final long HIDE_DELAY = 3000L;

	private final DelegateFragment fragment;
	private final LocationViewCallback callback;
	private final LocationViewHost host;
	/** Which kind of list page this is; the pages pass their own number. */
	private final int scrollViewId;
	private final boolean needAdjustHeight;
	/** Stands in for the fragment's views when the button lies in another view tree. */
	private final View faultToleranceView;
	private View locationView;
	private List<?> songs;
	private int playingIndex = -1;
	/** While more pages are to come the button goes once the list rests; a full list keeps it. */
	private boolean autoHide = true;
	private final Runnable hideRunnable = new Runnable() {
		@Override
		public void run() {
			hide();
		}
	};

	public LocationViewDelegate(DelegateFragment fragment, LocationViewCallback callback, LocationViewHost host,
			int scrollViewId, boolean needAdjustHeight, View faultToleranceView) {
		this.fragment = fragment;
		this.callback = callback;
		this.host = host;
		this.scrollViewId = scrollViewId;
		this.needAdjustHeight = needAdjustHeight;
		this.faultToleranceView = faultToleranceView;
	}

	public void init() {
		locationView = faultToleranceView != null ? faultToleranceView.findViewById(R.id.location_container)
				: fragment.findViewById(R.id.location_container);
		if (locationView != null) {
			locationView.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		if (host != null) {
			host.onLocationClick(v);
		}
	}

	/** Scrolls the list through the callback. */
	public void locate(int position, int offset) {
		if (callback != null) {
			callback.onLocate(position, offset);
		}
	}

	public void hide() {
		if (locationView != null) {
			locationView.setVisibility(View.GONE);
		}
	}

	public void show() {
		if (locationView != null) {
			locationView.setVisibility(View.VISIBLE);
		}
	}

	public boolean isHidden() {
		return locationView == null || locationView.getVisibility() != View.VISIBLE;
	}

	/** The index of the playing song in the list last handed in, or -1. */
	public int getPlayingIndex() {
		return playingIndex;
	}

	/** Whether the playing song is in the list, so that locating it can work. */
	public boolean isAvailable() {
		return playingIndex >= 0;
	}

	/**
	 * Takes the list that the page shows and finds the playing song in it. While the user scrolls
	 * the button shows, if the song is there; once the list rests it goes after a while.
	 */
	public void updateLocation(List<?> songs) {
		this.songs = songs;
		playingIndex = findPlayingIndex(songs);
		if (locationView == null) {
			return;
		}
		locationView.removeCallbacks(hideRunnable);
		if (playingIndex < 0) {
			hide();
		} else if (callback != null && callback.isScrolling()) {
			show();
		} else if (!isHidden() && autoHide) {
			locationView.postDelayed(hideRunnable, HIDE_DELAY);
		}
	}

	/** sourcePath names the page that plays the list; the playing song is matched by its own keys. */
	public void updateLocation(List<?> songs, String sourcePath) {
		updateLocation(songs);
	}

	/** Paged lists tell whether more pages are to come; only then does the button hide by itself. */
	public void setHasMore(boolean hasMore) {
		autoHide = hasMore;
		if (!hasMore && locationView != null) {
			locationView.removeCallbacks(hideRunnable);
		}
	}

	/** Finds the playing song again in the list last handed in. */
	public void refresh() {
		updateLocation(songs);
	}

	/**
	 * Finds the playing song in songs; refresh redraws the rows, and the list scrolls to the song
	 * when scroll is set or the user asked for it.
	 */
	public void locate(List<?> songs, boolean refresh, boolean scroll, String sourcePath, boolean byUser) {
		updateLocation(songs, sourcePath);
		if (refresh && callback != null) {
			callback.refresh();
		}
		if (playingIndex >= 0 && (scroll || byUser)) {
			locate(playingIndex, 0);
		}
	}

	public void locate(List<?> songs, boolean refresh, boolean scroll, boolean byUser) {
		locate(songs, refresh, scroll, null, byUser);
	}

	public void locate(List<?> songs, boolean refresh, boolean scroll) {
		locate(songs, refresh, scroll, null, false);
	}

	/** Stops the pending hide when the page goes. */
	public void onDestroy() {
		if (locationView != null) {
			locationView.removeCallbacks(hideRunnable);
		}
	}

	/** The index of the playing song in songs, or -1. */
	public static int findPlayingIndex(List<?> songs) {
		if (songs == null) {
			return -1;
		}
		for (int i = 0; i < songs.size(); i++) {
			if (isCurrentSong(songs.get(i))) {
				return i;
			}
		}
		return -1;
	}

	private static boolean isCurrentSong(Object song) {
		if (song instanceof KGMusicForUI) {
			return PlaybackServiceUtil.isCurrentSong((KGMusicForUI) song);
		} else if (song instanceof KGMusic) {
			return PlaybackServiceUtil.isCurrentSong((KGMusic) song);
		} else if (song instanceof KGSong) {
			return PlaybackServiceUtil.isCurrentSong((KGSong) song);
		} else if (song instanceof KGFile) {
			return PlaybackServiceUtil.isCurrentSong((KGFile) song);
		} else if (song instanceof MusicCloudFile) {
			return PlaybackServiceUtil.isCurrentSong((MusicCloudFile) song);
		} else if (song instanceof KGMusicWrapper) {
			return PlaybackServiceUtil.isCurrentSong((KGMusicWrapper) song);
		}
		return false;
	}
}
