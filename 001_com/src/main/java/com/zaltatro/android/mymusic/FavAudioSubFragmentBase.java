/*
 * Base class for the tabs of a favorites audio page. In onViewCreated it takes the parent fragment
 * as a ParentFragmentCallback if the parent implements it; getSourcePath and the download calls
 * then go through the parent instead of the inherited versions. It registers a local receiver for
 * login, logout and finished MV downloads and turns those broadcasts into overridable hooks; the
 * receiver is unregistered and the parent link cleared in onDestroyView. It keeps playlist info
 * read from a FavPlaylistLoader and a synchronized cache of highlighted title and artist spans
 * keyed by song id.
 */
package com.zaltatro.android.mymusic;

import com.zaltatro.android.mymusic.localmusic.LocalMusicUtils;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.mymusic.cloudtool.CloudLoadCallback;
import com.zaltatro.framework.mymusic.cloudtool.sync.SyncCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class FavAudioSubFragmentBase extends DelegateFragment {

	protected FavPlaylistLoader playlistLoader;
	protected Playlist playlist;
	protected long playlistId;
	protected boolean initialized = false;
    /**
     * This runs during construction by calling the overridable getPageIndex. With the base chain
     * getPageIndex → getTabType → pageId, the field is still 0 at that moment, so pageId becomes 0
     * unless a subclass overrides one of these methods.
     */
    protected int pageId = getPageIndex();
    protected boolean updatesPaused = false;
    protected ParentFragmentCallback parentCallback;

	/**
	 * Each entry holds two spans, title then artist, and either may be null. Writes lock on the
	 * map itself.
	 */
	protected HashMap<Long, List<SpannableString>> spannableCache = new HashMap<>();

	/**
	 * Highlights only the first match in each name. The names are lowercased but the keyword is
	 * not, so "Hello" with "ll" highlights 2..4 while "LL" highlights nothing. The keyword must
	 * not be null. An empty name stores null in its slot, any earlier entry for the song is
	 * replaced, and the result is always true.
	 */
	protected boolean cacheHighlightedNames(long songId, String title, String artist, String keyword) {
		List<SpannableString> nameList = new ArrayList<SpannableString>();
		SpannableString titleSpan;
		if (!TextUtils.isEmpty(title)) {
			titleSpan = new SpannableString(title);
			if (title.toLowerCase().contains(keyword)) {
				int start = title.toLowerCase().indexOf(keyword);
				// Flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text inserted at either edge is
				// not coloured.
				titleSpan.setSpan(new ForegroundColorSpan(SkinEngine.getInstance()
						.getColorByType(SkinColorType.HEADLINE_TEXT)), start, start + keyword.length(), 33);
			}
			nameList.add(titleSpan);
		} else {
			nameList.add(null);
		}
		if (!TextUtils.isEmpty(artist)) {
			titleSpan = new SpannableString(artist);
			if (artist.toLowerCase().contains(keyword)) {
				int start = artist.toLowerCase().indexOf(keyword);
				titleSpan.setSpan(new ForegroundColorSpan(SkinEngine.getInstance()
						.getColorByType(SkinColorType.HEADLINE_TEXT)), start, start + keyword.length(), 33);
			}
			nameList.add(titleSpan);
		} else {
			nameList.add(null);
		}
		synchronized (this.spannableCache) {
			this.spannableCache.put(Long.valueOf(songId), nameList);
		}
		return true;
	}

	protected boolean cacheMagicEyeNames(long songId, String title, String artist, String keyword,
			String titlePinyin, String artistPinyin, boolean isFuzzyMatch) {
		List<SpannableString> nameList = new ArrayList<>();
		SpannableString titleSpan = LocalMusicUtils.highlightKeyword(title, keyword, titlePinyin, isFuzzyMatch);
		SpannableString artistSpan = LocalMusicUtils.highlightKeyword(artist, keyword, artistPinyin, isFuzzyMatch);
		// If neither name matches, the method returns false and the cache is left as it was.
		// Otherwise both spans are stored, and one of them may be null.
		if ((titleSpan == null) && (artistSpan == null)) {
			return false;
		}
		nameList.add(titleSpan);
		nameList.add(artistSpan);
		synchronized (this.spannableCache) {
			this.spannableCache.put(Long.valueOf(songId), nameList);
		}
		return true;
	}

	private final BroadcastReceiver loginReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.zaltatro.viper.user_login_success".equals(action)) {
            	FavAudioSubFragmentBase.this.onUserLogin();
            } else if ("com.zaltatro.viper.user_logout".equals(action)) {
            	FavAudioSubFragmentBase.this.onUserLogout();
            } else if (action.equals("com.zaltatro.viper.action.download_mv_complete")) {
            	String hash = intent.getStringExtra("musichash");
            	// The hash comes from the intent's "musichash" extra and may be null.
            	FavAudioSubFragmentBase.this.onMvDownloaded(hash);
            }
        }
    };

	/*
	 * The page hooks below have default bodies for the tab (FavMVlistFragment) that defines the
	 * list hooks further down instead: entering loads, a login or data change refreshes, a logout
	 * clears, and a cloud sync runs its sync. The other tabs override each of them.
	 */
	public void onPageEnter() {
		loadData();
	}

	public int getPageIndex() {
		return getTabType();
	}

	public boolean supportsDownload() {
		return false;
	}

	public void onDataChanged() {
		refresh();
	}

	public void onUserLogin() {
		refresh();
	}

	public void onUserLogout() {
		clearData();
	}

	public void onCloudSync(final CloudLoadCallback.CloudLoadListener cloudLoadListener) {
		// Wraps the listener in a SyncCallback, so a null listener is fine and start and finish
		// are passed on only when one is given.
		sync(new SyncCallback() {
			@Override
			public void onSyncStart() {
				if (cloudLoadListener != null) {
					cloudLoadListener.onStart();
				}
			}

			@Override
			public void onSyncFinish(boolean success) {
				if (cloudLoadListener != null) {
					cloudLoadListener.onFinish(success);
				}
			}
		});
	}

	public void onPlayStarted() {
	}

	/** Loads the tab's list the first time the tab is entered. */
	public void loadData() {
	}

	/** Reloads the tab's list. */
	public void refresh() {
	}

	/** Empties the tab's list (logged out). */
	public void clearData() {
	}

	/** Syncs the tab's list with the cloud; the callback hears the start and the end. */
	public void sync(SyncCallback syncCallback) {
	}

	/** Filters the tab's list by the keyword. */
	protected void search(String keyword) {
	}

	public boolean supportsSort() {
		return false;
	}

	public void showSortDialog() {
	}

	/** The tab's type; by default the page id taken from getPageIndex. */
	public int getTabType() {
		return pageId;
	}

	public void scrollToTop() {
	}

	protected void onMvDownloaded(String hash) {
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
        Fragment fragment = getParentFragment();
        // Any other parent leaves parentCallback null, so the calls below use the inherited
        // DelegateFragment versions.
        if (fragment instanceof ParentFragmentCallback) {
            this.parentCallback = (ParentFragmentCallback) fragment;
        }
		IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.viper.user_login_success");
        filter.addAction("com.zaltatro.viper.user_logout");
        filter.addAction("com.zaltatro.viper.action.download_mv_complete");
        BroadcastUtils.registerLocal(this.loginReceiver, filter);
	}

	protected void loadPlaylistInfo() {
		// playlistLoader must already be set, as FavAudioGuessFragment does. The playlist and id
		// are read only after load has run.
		this.playlistLoader.load(getContext());
		this.playlist = this.playlistLoader.getPlaylist();
		this.playlistId = this.playlistLoader.getPlaylistId();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
        if (this.loginReceiver != null) {
            BroadcastUtils.unregisterReceiver(this.loginReceiver);
        }
        // Once cleared, getSourcePath and the download calls fall back to the inherited versions.
        this.parentCallback = null;
	}

	public void pauseUpdates() {
		this.updatesPaused = true;
	}

	public void resumeUpdates() {
		this.updatesPaused = false;
	}

	@Override
	public String getSourcePath() {
		return this.parentCallback != null ? this.parentCallback.getSourcePath() : super.getSourcePath();
	}

	@Override
    public void downloadMusicWithSelector(KGMusic music, String hint) {
        if (this.parentCallback != null) {
            this.parentCallback.downloadMusicWithSelector(music, hint);
        } else {
            super.downloadMusicWithSelector(music, hint);
        }
    }

    @Override
    public void downloadMusicWithSelector(KGMusic[] musicArray, String hint) {
        if (this.parentCallback != null) {
            this.parentCallback.downloadMusicWithSelector(musicArray, hint);
        } else {
            super.downloadMusicWithSelector(musicArray, hint);
        }
    }

    public Playlist getPlaylist() {
    	return this.playlist;
    }

    public View createSpacerView() {
        // A blank, non-interactive TextView 10 dp tall. At a density of 3.0, for example, dip2px
        // makes it 30 px.
        TextView spacer = new TextView(getContext());
        spacer.setHeight(DisplayUtils.dip2px(getContext(), 10.0f));
        spacer.setClickable(false);
        spacer.setFocusable(false);
        return spacer;
    }

	@Override
	protected void onSkinAllChanged() {
		super.onSkinAllChanged();
	}

    public interface ParentFragmentCallback {

        String getSourcePath();

        void downloadMusicWithSelector(KGMusic music, String hint);

        void downloadMusicWithSelector(KGMusic[] musicArray, String hint);

    }
}
