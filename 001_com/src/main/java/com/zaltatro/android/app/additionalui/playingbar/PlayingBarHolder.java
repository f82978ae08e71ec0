/*
 * Builds the playing bar's view tree. It takes a shared root view from BootContentView, detaches
 * it from any earlier parent, binds its child views to fields and wires the listeners. Clicks on a
 * fixed set of target views pass through one forwarder to the single listener given later by
 * setClickListener. The rest of the class exposes the bound views. Some interface accessors return
 * views whose layout ids differ from the accessor names.
 */
package com.zaltatro.android.app.additionalui.playingbar;

import android.content.Context;
import android.content.res.Resources;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.app.playbar.KGPlayingBarAvatarImageView;
import com.zaltatro.android.app.playbar.PlayingBarMenu;
import com.zaltatro.android.app.playbar.PlayingBarRightRelativeLayout;
import com.zaltatro.android.app.player.musicpkg.PlayerListenPanel;
import com.zaltatro.android.app.player.view.KGMarqueeTextView3;
import com.zaltatro.android.app.player.view.PlayerGestureView;
import com.zaltatro.android.common.widget.KGDeskLyricViewMini;
import com.zaltatro.common.base.TouchableRelativeLayout;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.utils.PlayingBarSizeUtil;
import com.zaltatro.common.widget.KGCornerImageView;
import com.zaltatro.common.widget.KGMiniPlayingBarPlayBtnProgressBg;
import com.zaltatro.common.widget.KGSeekBar;
import com.zaltatro.common.widget.touchcontrol.InterceptableFrameLayout;
import com.zaltatro.android.app.boot.a.BootContentView;
import com.zaltatro.framework.lyric2.EventLyricView;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.List;

public class PlayingBarHolder implements PlayingBarViews {

	/**
	 * Kept for the dimension and string lookups made after construction.
	 */
	private Resources resources;
	private View rootView;

	private TouchableRelativeLayout clickableLayout;
	private PlayingBarMenu playingBarMenu;
	private KGDeskLyricViewMini lyricMini;
	private TextView lyricMiniFail;

	private View bufferingIcon;
	private KGPlayingBarAvatarImageView albumArt;
	private KGCornerImageView albumImage;
	private KGPlayingBarAvatarImageView albumArtDefault;
	private View albumArtLayout;
	private KGMarqueeTextView3 songName;
	private KGMarqueeTextView3 singerName;
	private KGMarqueeTextView3 displayName;
	private View albumLayout;
	private View textLayout;
	private PlayingBarRightRelativeLayout rightLayout;
	private KGSeekBar seekBar;
	private ImageButton nextButton;
	private ImageView toggleButton;
	private KGMiniPlayingBarPlayBtnProgressBg progressBg;
	private View playButtonGroup;
	private ImageView currentListButton;
	private ImageView unicomIcon;
	private ImageView usbAudioIcon;
	private ImageView vipIcon;
	private PlayerListenPanel listenPanel;

	/**
	 * The single receiver of forwarded clicks. It is null until setClickListener is called, and
	 * clicks made before then are dropped.
	 */
	private View.OnClickListener clickListener;
	/**
	 * Filled in bindViews, so setupListeners must run after it to attach the forwarder to every
	 * entry.
	 */
	private List<View> clickTargets = new ArrayList<View>();
	/**
	 * Gates only the album-art touch handler. When false, that handler leaves seek bar focus
	 * alone.
	 */
	private boolean touchEnabled = true;

	private View.OnClickListener clickForwarder = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (clickListener == null)
				return;
			// Views outside clickTargets are ignored even if the forwarder was attached to them.
			if (clickTargets.contains(v)) {
				clickListener.onClick(v);
			}
		}

	};

	public PlayingBarHolder(Context context) {
		resources = context.getResources();
		// The root may already sit in a parent. Android allows a view only one parent, so it is
		// removed first and the caller can then add it elsewhere.
		rootView = BootContentView.getInstance().getPlayBarView(context);
		ViewParent parent = rootView.getParent();
		if (parent != null && parent instanceof ViewGroup) {
			ViewGroup pViewGroup = (ViewGroup) parent;
			pViewGroup.removeView(rootView);
		}
		((InterceptableFrameLayout) rootView).setInterceptEnabled(false);
		// Binding comes first because setupListeners reads fields that bindViews fills.
		bindViews(rootView);
		setupListeners();
	}

	private void bindViews(View view) {
		clickableLayout = (TouchableRelativeLayout) view.findViewById(R.id.playing_bar_clickable_layout);
		playingBarMenu = (PlayingBarMenu) view.findViewById(R.id.kg_playingbarmenu_main);
		lyricMini = (KGDeskLyricViewMini) view.findViewById(R.id.playingbar_lyric_mini);
		lyricMiniFail = (TextView) view.findViewById(R.id.playingbar_lyric_mini_fail);

		bufferingIcon = view.findViewById(R.id.playing_bar_buffering_icon);
		albumArt = (KGPlayingBarAvatarImageView) view.findViewById(R.id.playing_bar_albumart);
		albumArtDefault = (KGPlayingBarAvatarImageView) view.findViewById(R.id.playing_bar_albumart_default);
		albumArtLayout = view.findViewById(R.id.playing_bar_albumart_layout);

		songName = (KGMarqueeTextView3) view.findViewById(R.id.playing_bar_song_name);
		singerName = (KGMarqueeTextView3) view.findViewById(R.id.playing_bar_singer_name);
		textLayout = view.findViewById(R.id.playing_bar_text_layout);
		rightLayout = (PlayingBarRightRelativeLayout) view.findViewById(R.id.kg_playing_bar_right_right_layout);
		seekBar = (KGSeekBar) view.findViewById(R.id.playing_bar_seeker);
		// init runs only when the layout has a seek bar.
		if (seekBar != null) {
			seekBar.init();
		}
		nextButton = (ImageButton) view.findViewById(R.id.playing_bar_next);
		toggleButton = (ImageView) view.findViewById(R.id.playing_bar_toggle);
		progressBg = (KGMiniPlayingBarPlayBtnProgressBg) view.findViewById(R.id.playing_bar_progress_bg);
		// The play button background draws both its progress and its circle.
		progressBg.setEnableProgress(true);
		progressBg.setEnableCircle(true);
		currentListButton = (ImageView) view.findViewById(R.id.playing_bar_current_list);

		playButtonGroup = view.findViewById(R.id.kg_playing_bar_play_button_group);

		unicomIcon = (ImageView) view.findViewById(R.id.playing_unicom);
		usbAudioIcon = (ImageView) view.findViewById(R.id.img_usb_audio_out);
		vipIcon = (ImageView) view.findViewById(R.id.playing_vip);
		albumImage = (KGCornerImageView) view.findViewById(R.id.playing_bar_album_image);
		displayName = (KGMarqueeTextView3) view.findViewById(R.id.playing_bar_display_name);
		albumLayout = view.findViewById(R.id.playing_bar_album_layout);
		// Five click targets in all. The last two are looked up on rootView, which is the same
		// view passed in by the constructor.
		clickTargets.add(albumArt);
		clickTargets.add(rightLayout);
		clickTargets.add(albumLayout);
		clickTargets.add(rootView.findViewById(R.id.kg_playing_bar_right_left_layout));
		clickTargets.add(rootView.findViewById(R.id.playing_bar_clickable_bg));

		// The listen panel starts hidden and is set to mode 1.
		listenPanel = (PlayerListenPanel) view.findViewById(R.id.kg_play_music_pkg_viewstub);
		listenPanel.setVisibility(View.GONE);
		listenPanel.setListenPanelMode(1);
	}

	private void setupListeners() {
		for (View v : clickTargets) {
			v.setOnClickListener(clickForwarder);
		}
		// While a finger is down on the album art, the seek bar is not focusable; focus returns on
		// ACTION_UP. Returning false lets the view's own click handling still run.
		albumArt.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (!touchEnabled)
					return false;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					seekBar.setFocusable(false);
					break;
				case MotionEvent.ACTION_UP:
					seekBar.setFocusable(true);
					break;
				}
				return false;
			}

		});
		// Records the right layout's measured height once, at its first layout change. The
		// listener then removes itself, so later layouts do not overwrite the stored height.
		rightLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
					int oldRight, int oldBottom) {
				PlayingBarSizeUtil.setPlayingBarHeight(v.getMeasuredHeight());
				v.removeOnLayoutChangeListener(this);
			}

		});
		// Swallows ACTION_UP only after a rightward drag while isMyEnable is false, which stops
		// that release from becoming a click. Example: down at x=100, move to 115 gives 15 > 10,
		// so moved is set. A move to 80 gives -20 and does not count.
		rightLayout.setOnTouchListener(new View.OnTouchListener() {

			// Per-gesture state, reset on every ACTION_DOWN.
			boolean moved;
			float downX;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					moved = false;
					downX = event.getX();
					break;
				case MotionEvent.ACTION_UP:
					if (((PlayingBarRightRelativeLayout) v).isMyEnable() || !moved)
						break;
					return true;
				case MotionEvent.ACTION_MOVE:
					if (event.getX() - downX > 10) {
						moved = true;
					}
					break;
				}
				return false;
			}

		});

		// The menu's behind offset and its touch margin threshold both come from the album
		// background size dimension.
		playingBarMenu.setBehindOffsetRes(R.dimen.kg_playing_bar_album_background_size);
		playingBarMenu.setTouchmodeMarginThreshold(resources
				.getDimensionPixelSize(R.dimen.kg_playing_bar_album_background_size));
	}

	public void setTouchEnabled(boolean enabled) {
		this.touchEnabled = enabled;
	}

	public View getRootView() {
		return rootView;
	}

	public TouchableRelativeLayout getClickableLayout() {
		return clickableLayout;
	}

	public PlayingBarMenu getPlayingBarMenu() {
		return playingBarMenu;
	}

	public KGDeskLyricViewMini getLyricMini() {
		return lyricMini;
	}

	public TextView getLyricMiniFail() {
		return lyricMiniFail;
	}

	@Override
	public View getExtraView() {
		// Returns the buffering icon view.
		return bufferingIcon;
	}

	@Override
	public KGPlayingBarAvatarImageView getAvatarView() {
		return albumArt;
	}

	public KGCornerImageView getAlbumImage() {
		return albumImage;
	}

	public KGPlayingBarAvatarImageView getAlbumArtDefault() {
		return albumArtDefault;
	}

	@Override
	public View getMoreView() {
		// Returns the album art layout view.
		return albumArtLayout;
	}

	public KGMarqueeTextView3 getSingerName() {
		return singerName;
	}

	@Override
	public KGMarqueeTextView3 getSongNameView() {
		return songName;
	}

	public KGMarqueeTextView3 getDisplayName() {
		return displayName;
	}

	@Override
	public View getRightArea() {
		// Returns the text layout that holds the song and singer names.
		return textLayout;
	}

	public PlayingBarRightRelativeLayout getRightLayout() {
		return rightLayout;
	}

	public KGSeekBar getSeekBar() {
		return seekBar;
	}

	@Override
	public ImageButton getPlayButton() {
		// Returns the view bound from R.id.playing_bar_next.
		return nextButton;
	}

	@Override
	public ImageView getPrevButton() {
		// Returns the view bound from R.id.playing_bar_toggle.
		return toggleButton;
	}

	@Override
	public ImageView getNextButton() {
		// Returns the view bound from R.id.playing_bar_current_list.
		return currentListButton;
	}

	@Override
	public View getTitleArea() {
		// Returns the play button group view.
		return playButtonGroup;
	}

	@Override
	public ImageView getDividerView() {
		// Returns the view bound from R.id.playing_unicom.
		return unicomIcon;
	}

	public ImageView getUsbAudioIcon() {
		return usbAudioIcon;
	}

	public ImageView getVipIcon() {
		return vipIcon;
	}

	public void setLyricViewClickListener2(EventLyricView.OnLyricViewClickListener lyricViewClickListener) {
		// Looked up on every call. The cast requires the view at that id to be a
		// PlayerGestureView.
		PlayerGestureView lyricTouchView = (PlayerGestureView) rootView.findViewById(R.id.kg_playingbar_left_lyric);
		lyricTouchView.setLyricViewClickListener(lyricViewClickListener);
	}

	/**
	 * Replaces any earlier listener; all forwarded target clicks go to the newest one.
	 */
	public void setClickListener(View.OnClickListener listener) {
		this.clickListener = listener;
	}

	public void applyLyricTheme(boolean shouldPlayLauncherLrc) {
		// Does nothing when the layout has no mini lyric view.
		if (lyricMini == null)
			return;
		// The background takes the skin's primary text color, falling back to the color resource.
		// The front color takes the skin's playing-bar progress color.
		lyricMini.setBackgroundColor(SkinEngine.getInstance().getColorWithFallback("skin_playerbar_primary_text"
				,R.color.skin_playerbar_primary_text));
		lyricMini.setFrontColor(SkinEngine.getInstance().getColorByType(SkinColorType.PLAYINGBAR_PROGRESS));
		// The default message is the slogan string when the flag is true, and the loading-lyrics
		// string otherwise.
		lyricMini.setDefaultMsg(shouldPlayLauncherLrc ? resources.getString(R.string.kugou_slogan) : resources
				.getString(R.string.kg_playingbar_default_loading_lrc));
	}

	/**
	 * 设置 歌词加载失败 提示是否显示（显示时隐藏歌词控件）
	 */
	public void setLyricFailVisible(boolean visible) {
		// The lyric view becomes INVISIBLE, so it keeps its space while the failure text shows.
		// The failure text, when hidden, is GONE and takes no space.
		if (visible) {
			lyricMiniFail.setVisibility(View.VISIBLE);
			lyricMini.setVisibility(View.INVISIBLE);
		} else {
			lyricMiniFail.setVisibility(View.GONE);
			lyricMini.setVisibility(View.VISIBLE);
		}
	}

	public PlayerListenPanel getListenPanel() {
		return listenPanel;
	}

	public KGMiniPlayingBarPlayBtnProgressBg getProgressBg() {
		return progressBg;
	}

}
