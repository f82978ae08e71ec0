/*
 * Backs the music cloud search results list. Each row shows a cloud file with its highlighted
 * names, checked state and quality icon, and then either an upload button or a more button
 * depending on upload mode. Tapping a row's play icon queues its position and starts a fly-in
 * animation; when the animation ends, PlayHandler adds every queued song to playback. The more
 * button builds a KGMusic copy of the file and opens a trimmed song menu, whose upload entry
 * reports back through the constructor's callback. In upload mode, upload taps go to the
 * UploadListener instead, and checked-state overrides from updateCheckedStates appear only when
 * rows are next bound.
 */
package com.zaltatro.android.musiccloud.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.entity.MusicCloudInfo;
import com.zaltatro.android.common.utils.FlyAnimationUtil;
import com.zaltatro.android.common.utils.QualityIconHelper;
import com.zaltatro.android.common.utils.QuickMenuHelper;
import com.zaltatro.android.common.widget.songItem.MusicCloudSongItem;
import com.zaltatro.android.musiccloud.MusicCloudUtils;
import com.zaltatro.android.musiccloud.bean.MusicCloudFile;
import com.zaltatro.android.mymusic.PlayingItemContainer;
import com.zaltatro.android.mymusic.adapter.CloudPlayingViewRecyclerAdapter;
import com.zaltatro.android.mymusic.playingcover.MusicSource;
import com.zaltatro.android.mymusic.playlist.CloudEncryptUtils;
import com.zaltatro.common.exception.CommonException;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.ViperTraceCodes;
import com.zaltatro.hw.app.ui.dialog.music.IconEntry;
import com.zaltatro.hw.app.ui.dialog.music.MusicMenuDialog;
import com.zaltatro.hw.app.ui.dialog.music.factory.BasicMenuFactory;
import com.zaltatro.hw.app.ui.dialog.music.item.MusicMenuItem;
import com.zaltatro.hw.app.ui.dialog.music.item.ShareMenuItem;
import com.zaltatro.hw.app.ui.dialog.music.item.FavoriteMenuItem;
import com.zaltatro.hw.app.ui.dialog.music.item.SingerMenuItem;
import com.zaltatro.hw.app.ui.dialog.music.item.UploadMenuItem;
import com.zaltatro.viper.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.functions.Action0;
import rx.functions.Action1;

public class MusicCloudSearchAdapter extends CloudPlayingViewRecyclerAdapter<MusicCloudFile> implements OnClickListener {

	/**
	 * Fetched once in the constructor and used in bindPlaceholder to turn each file's quality into
	 * an icon bitmap.
	 */
	private QualityIconHelper qualityUtils;
	/**
	 * Receives the file chosen through the menu's upload entry; when null, that entry does
	 * nothing.
	 */
	private Action1<MusicCloudFile> callback;
	// Overrides the checked state of files by id, see updateCheckedStates
	private HashMap<Long, Integer> checkedStates;
	private DelegateFragment fragment;
	private Context context;
	/**
	 * Positions whose play icon was tapped but not yet played. playClickListener adds to it and
	 * PlayHandler drains and clears it, so taps made during one animation are played together, in
	 * tap order, by the first message that arrives.
	 */
	private List<Integer> pendingPositions = new ArrayList<Integer>();
	/**
	 * When true, rows show the upload button and file size in place of the more button.
	 */
	private boolean uploadMode;
    /**
     * Keyed by audio id. Entry 0 of each list replaces the song name and entry 1 replaces the
     * singer name, and a null entry keeps the plain text.
     */
    private HashMap<Long, List<SpannableString>> highlightMap;
    private UploadListener uploadListener;
	/**
	 * Last position found playing by getPlayingPosition; it is returned again when no row matches
	 * on a later call, and starts at 0.
	 */
	private int playingPosition;
	/**
	 * Handed to each song item when it is bound; defaults to true.
	 */
	private boolean canUseNetService = true;

	/**
	 * Registers menuClickListener as the base adapter's right-menu handler, so both the base class
	 * and each row's toggle button open showMoreMenu.
	 */
	public MusicCloudSearchAdapter(final DelegateFragment fragment, Action1<MusicCloudFile> callback) {
		super(fragment.getContext(), fragment);
		this.fragment = fragment;
		this.context = fragment.getContext();
		this.callback = callback;
		qualityUtils = QualityIconHelper.getInstance(context);
		setRightMenuClickListener(menuClickListener);
	}

	/**
	 * Read only during binding, so rows already on screen change only once they are bound again.
	 */
	public void setUploadMode(boolean uploadMode) {
		this.uploadMode = uploadMode;
	}

	public void setUploadListener(UploadListener uploadListener) {
		this.uploadListener = uploadListener;
	}

	@Override
	public int[] getAllPositions() {
		int[] positions = new int[getDatas().size()];
		for (int i = 0, len = getDatas().size(); i < len; i++) {
			positions[i] = i;
		}

		return positions;
	}

	/** The row after the last song, where the list's footer sits. */
	public int getFooterPosition() {
		return getDataCount();
	}

	/**
	 * Returns a new array holding the same file objects; a null or empty list gives an empty
	 * array, never null.
	 */
	public MusicCloudFile[] getFiles() {
		List<MusicCloudFile> files = getDatas();
		if (files != null && files.size() > 0) {
			return files.toArray(new MusicCloudFile[files.size()]);
		} else {
			return new MusicCloudFile[0];
		}
	}

	@Override
	protected boolean canShowPlayingItem(int position, View view, KGRecyclerView.ViewHolder holder, MusicCloudFile recentSong,
			int viewType) {
		PlayingItemContainer container = (PlayingItemContainer) view;
		MusicCloudSongItem cloudSongItem = (MusicCloudSongItem) container.songItem;
		return false;
	}

	@Override
	protected KGRecyclerView.ViewHolder createItemViewHolder(PlayingItemContainer container, int viewType) {
		return new SearchItemHolder(container);
	}

    public void setHighlightMap(HashMap<Long, List<SpannableString>> map) {
        this.highlightMap = map;
    }

	public void refresh() {
	}

	@Override
	public void setMenuAnimationListener(QuickMenuHelper.MenuAnimationListener animationListener) {
	}

	/**
	 * Reads the row position from the keyed adapter-position tag, which must hold an Integer. The
	 * song is played only once the fly-in animation ends and its message reaches the handler.
	 */
	private OnClickListener playClickListener = new OnClickListener() {
		@Override
		public void onClick(final View v) {
			int pos = (Integer) v.getTag(R.id.audio_list_adapter_position);
			pendingPositions.add(pos);
			FlyAnimationUtil.flyInToPlaylist(context, v, new FlyAnimationUtil.AnimationCallback() {

				@Override
				public void onAnimationFinished() {
					handler.sendEmptyMessage(PlayHandler.Play);
				}
			});
		}
	};

	/**
	 * Reads the row position from the view's plain tag, unlike playClickListener, which uses the
	 * keyed tag.
	 */
	private OnClickListener menuClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			showMoreMenu(position);
		}
	};
	/**
	 * Holds the adapter through a weak reference, so a message still waiting does not keep the
	 * adapter alive.
	 */
	private PlayHandler handler = new PlayHandler(this);

	// Plays the queued positions once the fly-in animation has finished
	private static class PlayHandler extends Handler {

		private WeakReference<MusicCloudSearchAdapter> adapterRef;

		public PlayHandler(MusicCloudSearchAdapter adapterView) {
			this.adapterRef = new WeakReference<MusicCloudSearchAdapter>(adapterView);
		}

		private static final int Play = 1;

		@Override
		public void handleMessage(Message msg) {
			MusicCloudSearchAdapter adapter;
			adapter = adapterRef.get();

			if (adapter == null) {
				return;
			}
			switch (msg.what) {
			case PlayHandler.Play:
				for (Integer pos : adapter.pendingPositions) {
					if (pos >= 0 && pos < adapter.datas.size()) {
						MusicCloudFile musicCloudFile = (MusicCloudFile) adapter.datas.get(pos);
						if (musicCloudFile != null) {
							musicCloudFile.setSourceType(1005);
							musicCloudFile.resetPlayState();
						}

                        CloudEncryptUtils.forceDownloadMusic(musicCloudFile);

                        // A failure to add one song is logged and the loop carries on with the
                        // next position.
                        try {
                            PlaybackServiceUtil.addSong(adapter.fragment.getContext(), musicCloudFile, false,
                                    adapter.fragment.getPagePath(), adapter.fragment.getContext().getMusicFeesDelegate());
                        } catch (CommonException e) {
                            DebugLog.printException(e);
                        }
                    }
                }
                // Cleared after the loop, so later animation-end messages find nothing left to
                // replay.
                adapter.pendingPositions.clear();
                break;
			}
		}
	}


	/**
	 * Hides the soft keyboard first, even when the position turns out to be outside the list or
	 * its entry is null and the method returns early. The list's own file gets its display name
	 * rewritten to "artist - track" before the menu copy is made.
	 */
	public void showMoreMenu(final int position) {
		fragment.hideSoftInput();
		if (position < 0 || position >= getDatas().size()) {
			return;
		}
		final MusicCloudFile file = (MusicCloudFile) getDatas().get(position);
		if (file == null) {
			return;
		}
		file.setDisplayName(file.getArtistName() + " - " + file.getTrackName());

		KGMusic music = null;
		MusicCloudInfo cloudInfo = new MusicCloudInfo();

		// The clone path copies the whole file and then sets size, extension and cloud info. If
		// cloning is refused, a KGMusic is built field by field with the same cloud info plus
		// hash, names, duration, mix id and audio id.
		try {
			music = (KGMusic) file.clone();
			music.setSize(file.getSize());
			music.setExtName(file.getExtName());
			cloudInfo.setMixId(file.getMixId());
			cloudInfo.setCloudPath(file.getCloudPath());
			cloudInfo.setSize(file.getSize());
			cloudInfo.setDuration(file.getDuration());
			cloudInfo.setQuality(file.getQuality());
			cloudInfo.setDuration(file.getDuration());
			cloudInfo.setFileName(file.getFileName());
			cloudInfo.setUrl(file.getUrl());
			music.setMusicCloudInfo(cloudInfo);

		} catch (CloneNotSupportedException e) {
			DebugLog.printException(e);

			music = new KGMusic();
			music.setHashValue(file.getHashValue());
			music.setTrackName(file.getTrackName());
			music.setArtistName(file.getArtistName());
			music.setDisplayName(file.getDisplayName());
			cloudInfo.setMixId(file.getMixId());
			cloudInfo.setCloudPath(file.getCloudPath());
			cloudInfo.setFileName(file.getFileName());
			cloudInfo.setDuration(file.getDuration());
			cloudInfo.setSize(file.getSize());
			cloudInfo.setQuality(file.getQuality());
			cloudInfo.setDuration(file.getDuration());
			cloudInfo.setUrl(file.getUrl());
			music.setMusicCloudInfo(cloudInfo);
			music.setDuration(file.getDuration());
			music.setMixId(file.getMixId());
			music.setAudioId(file.getAudioId());
		}

		// The menu is built for the KGMusic copy, not for the list's file.
		List<IconEntry> items = new BasicMenuFactory().createMenuItems(context, fragment, music);
		// Singer, music, share and favorite entries are removed from the basic menu, and an upload entry
		// that hands the file to the constructor's callback is added instead.
		MusicMenuDialog.removeMenuItems(items, SingerMenuItem.class);
		MusicMenuDialog.removeMenuItems(items, MusicMenuItem.class);
		MusicMenuDialog.removeMenuItems(items, ShareMenuItem.class);
		MusicMenuDialog.removeMenuItems(items, FavoriteMenuItem.class);
		// The callback receives the list's file, not the KGMusic copy.
		items.add(new UploadMenuItem(context, fragment, new Action0() {

			@Override
			public void call() {
				if (callback != null) {
					callback.call(file);
				}
			}
		}));
		// Turns share off and sets the two trace codes before the dialog is shown.
		MusicMenuDialog.MusicMenuBuilder builder = new MusicMenuDialog.MusicMenuBuilder(fragment, music, items);
		builder.setShowShare(false).setNeedsLoad(false).setShowVip(false).setTraceInfo(ViperTraceCodes.songListPageExpose)
				.setTraceInfoSecondary(ViperTraceCodes.songListPageClick).loadAndShow();
	}

	/**
	 * Wires the play icon and the more button once per holder; data for each row is bound in
	 * bindPlaceholder.
	 */
	private class SearchItemHolder extends PlayingItemContainerViewHolder {

        private MusicCloudSongItem songItem;

		public SearchItemHolder(final PlayingItemContainer container) {
			super(container);

			// Makes each row as wide as the list and as tall as its content.
			container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
            songItem = (MusicCloudSongItem) container.songItem;

            songItem.getInsetPlayIcon().setOnClickListener(playClickListener);
            songItem.getToggleMenuBtn().setOnClickListener(menuClickListener);
        }

		@Override
		public void bindPlaceholder(int position, View container, MusicCloudFile recentSong, int viewType) {
			super.bindPlaceholder(position, container, recentSong, viewType);
			if (recentSong == null) {
				return;
			}

			songItem.getAlbumIcon().setVisibility(View.GONE);
			songItem.setEditMode(isEditMode());
			songItem.setAudioSelectedPos(position);
			// The checked state starts from the file and is overridden by checkedStates when the
			// file has a positive audio id that appears there. For example, a checked file whose
			// id maps to 0 ends up unchecked, and the result is written back to the file.
			int v = recentSong.isChecked() ? 1 : 0;

            if (checkedStates != null && recentSong.getAudioId() > 0
                    && checkedStates.containsKey(recentSong.getAudioId())) {
                v = checkedStates.get(recentSong.getAudioId());
            }
            recentSong.setChecked(v == 1);
            // The local-file icon is shown only outside upload mode.
            songItem.setMusicCloudFileCheckLocalIcon(!uploadMode);
            songItem.setData(recentSong, 6);
            songItem.setCanUseNetService(canUseNetService);
            songItem.getInsetPlayIcon().setVisibility(View.VISIBLE);
            songItem.getIndicator().setVisibility(View.GONE);
            songItem.getMusicCloudIcon().setVisibility(View.GONE);
            // Edit mode hides the upload button. Otherwise, upload mode shows the upload button
            // and hides the more button, and the size text and upload button carry the file as
            // their tag and send taps to this adapter's onClick.
            if (isEditMode()) {
                songItem.getLeftIconContainer().setVisibility(View.VISIBLE);
                songItem.setUploadBtnVisible(false, -1);
            } else {
                songItem.getLeftIconContainer().setVisibility(View.VISIBLE);
				songItem.setUploadBtnVisible(uploadMode,
						R.drawable.kg_music_cloud_upload_btn_new);
				if (uploadMode) {
                    songItem.getToggleMenuBtn().setVisibility(View.GONE);
                } else {
                    songItem.getToggleMenuBtn().setVisibility(View.VISIBLE);
                }

				if (songItem.getMusicCloudUploadTv() != null) {
                    songItem.getMusicCloudUploadTv().setTag(recentSong);
                    songItem.getMusicCloudUploadTv().setOnClickListener(MusicCloudSearchAdapter.this);
                    songItem.getMusicCloudUploadTv().setText(MusicCloudUtils.formatSize(recentSong.getSize()));
				}
				if (songItem.getMusicCloudUploadBtn() != null) {
                    songItem.getMusicCloudUploadBtn().setTag(recentSong);
                    songItem.getMusicCloudUploadBtn().setOnClickListener(MusicCloudSearchAdapter.this);
				}
			}

			// A music type of -1 shows the tag icon.
			if (recentSong.getMusicType() == -1) {
				songItem.getTagIconView().setVisibility(View.VISIBLE);
			} else {
                songItem.getTagIconView().setVisibility(View.GONE);
            }

			// The current song uses the headline color at full alpha. Other rows use the primary
			// color, and their alpha is not set here.
			if (PlaybackServiceUtil.isCurrentSong(recentSong.getHashValue(), recentSong.getDisplayName(), recentSong.getMixId())) {
                songItem.getSongNameView().setTextColor(
                        SkinEngine.getInstance().getColorByType(SkinColorType.HEADLINE_TEXT));
                songItem.getSingerNameView().setTextColor(
                        SkinEngine.getInstance().getColorByType(SkinColorType.SECONDARY_TEXT));
                songItem.getSongNameView().setAlpha(1);
                songItem.getSingerNameView().setAlpha(1);
			} else {
                songItem.getSongNameView().setTextColor(
                        SkinEngine.getInstance().getColorByType(SkinColorType.PRIMARY_TEXT));
                songItem.getSingerNameView().setTextColor(
                        SkinEngine.getInstance().getColorByType(SkinColorType.SECONDARY_TEXT));
            }

			QualityIconHelper.setIconBitmap(songItem.getQualityIcon(), qualityUtils.getBitmapForCode(qualityUtils
					.toIconIndex(recentSong.getQuality())));

			// Runs last, so highlighted text replaces the names setData put in. Each list must
			// hold at least two entries, or get(1) throws.
			if (highlightMap != null) {
				List<SpannableString> temp = highlightMap.get(recentSong.getAudioId());
				if (temp != null) {
                    songItem.getSongNameView().setText(temp.get(0) == null ? recentSong.getTrackName() : temp.get(0));
					songItem.getSingerNameView().setText(temp.get(1) == null ? recentSong.getArtistName() : temp.get(1));
				}
			}
		}

		@Override
		public void bindSong(int position, View container, MusicSource source, MusicCloudFile recentSong) {
			super.bindSong(position, container, source, recentSong);

			PlayingItemContainer playingContainer = (PlayingItemContainer) container;
			if (uploadMode) {
				playingContainer.getToggleMenu().setVisibility(View.GONE);
				playingContainer.bindUpload(MusicCloudUtils.formatSize(recentSong.getSize()),
						recentSong);
			} else {
				playingContainer.getToggleMenu().setVisibility(View.VISIBLE);
				playingContainer.hideUpload();
			}
		}
	}

	@Override
	public long getItemId(int position) {
        return getItem(position) != null ? getItem(position).getUploadedBytes()
                : super.getItemId(position);
    }

	@Override
	public long[] getItemIds() {
		List<MusicCloudFile> cloudFiles = getDatas();
		long[] ids = new long[cloudFiles.size()];
		for (int i = 0; i < cloudFiles.size(); i++) {
            ids[i] = cloudFiles.get(i).getUploadedBytes();
        }
		return ids;
	}

	@Override
	public int getPlayingPosition() {
		if (getDatas() != null && getDatas().size() > 0) {
			for (int i = 0, len = getDatas().size(); i < len; i++) {
				MusicCloudFile file = getDatas().get(i);
				if (PlaybackServiceUtil.isCurrentSong(file)) {
					playingPosition = i;
					break;
				}
			}
			return playingPosition;
		} else {
			return 0;
		}
	}

	@Override
	public void onClick(View v) {
        switch (v.getId()) {
            case R.id.kg_musiccloud_upload_tv:
            case R.id.kg_musiccloud_upload_btn:
                if (uploadListener != null) {
                    MusicCloudFile musicCloudFile = (MusicCloudFile) v.getTag();
                    uploadListener.onUploadClick(musicCloudFile);
				}
				break;
			}
	}

	/**
	 * Merges into the existing map instead of replacing it, so ids missing from files keep their
	 * earlier override, and ids of 0 or less are skipped. Rows show the change the next time they
	 * are bound.
	 */
	public void updateCheckedStates(List<KGMusicForUI> files) {
		if (files == null) {
			return;
		}

		if (checkedStates == null) {
			checkedStates = new HashMap<Long, Integer>();
		}

		for (KGMusicForUI file : files) {
			if (file.getAudioId() > 0) {
				checkedStates.put(file.getAudioId(), file.isChecked() ? 1 : 0);
			}
		}
	}

	public void setCanUseNetService(boolean canUseNetService) {
		this.canUseNetService = canUseNetService;
	}

	/**
	 * Told which file's upload text or button was tapped in upload mode.
	 */
	public interface UploadListener {
		public void onUploadClick(MusicCloudFile musicCloudFile);
	}
}
