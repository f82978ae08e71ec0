/*
 * Image view that shows one of three song-cache icons and can retint itself when the skin changes.
 * Each show method stores its mode in iconMode and sets the matching drawables. applySkin rebuilds
 * both tint filters and then replays the stored mode, so the new filters reach the drawables.
 * Hiding the view sets the mode to -1, which makes the next applySkin clear both drawables.
 */
package com.zaltatro.android.common.widget.songItem;

import android.content.Context;
import android.graphics.ColorFilter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.widget.SkinAware;

public class SongItemCacheFlagView extends ImageView implements SkinAware {

	private static final int INVALID_STATE = 0;
	private static final int CACHE_FLAG = 1;
	private static final int DOWNLOAD_STATE = 2;

	private ColorFilter backgroundFilter;
	private ColorFilter flagFilter;

	/**
	 * Starts in download mode, so an applySkin before any show call displays the download-success
	 * icon.
	 */
	private int iconMode = DOWNLOAD_STATE;

	public SongItemCacheFlagView(Context context) {
		super(context);
	}

	public SongItemCacheFlagView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public int getIconMode() {
		return iconMode;
	}

	public void showInvalidState() {
		this.iconMode = INVALID_STATE;
		this.setBackgroundResource(ResourceIds.DrawableRes2.kg_local_invalid_song_cache_icon);
	}

	public void showCacheFlag() {
		iconMode = CACHE_FLAG;
		this.setBackgroundResource(ResourceIds.DrawableRes2.kg_local_invalid_song_cache_bg);
		// Before the first applySkin both filters are null, so the background and the flag are
		// drawn without tint.
		if (this.getBackground() != null) {
			this.getBackground().setColorFilter(this.backgroundFilter);
		}
		this.setImageResource(ResourceIds.DrawableRes2.kg_local_invalid_song_cache_flag);
		this.setColorFilter(this.flagFilter);
	}

	public void showDownloadSuccess() {
		iconMode = DOWNLOAD_STATE;
		this.setBackgroundResource(ResourceIds.DrawableRes2.kg_ico_download_success);
		// Clears any flag image left over from cache mode, because this icon is carried by the
		// background alone.
		this.setImageBitmap(null);
	}

	@Override
	public void setVisibility(int visibility) {

		super.setVisibility(visibility);
		if (visibility == View.GONE||visibility==View.INVISIBLE) {
			// -1 matches no case in applySkin. Making the view visible again does not restore a
			// mode, so a show method must be called to get an icon back.
			iconMode=-1;
		}
	}
	@Override
	public void applySkin() {

		this.backgroundFilter = SkinEngine.getInstance().createTintFilter(SkinEngine.getInstance().getColorByType(
				SkinColorType.BASIC_WIDGET));
		// The flag tint uses a constant color rather than a skin color, so only the background
		// follows the skin.
		this.flagFilter = SkinEngine.getInstance().createTintFilter(-1796320);

		switch (iconMode) {
		case INVALID_STATE:
			showInvalidState();
			break;
		case CACHE_FLAG:
			showCacheFlag();
			break;
		case DOWNLOAD_STATE:
			showDownloadSuccess();
			break;
		default:
			this.setImageBitmap(null);
			this.setBackgroundDrawable(null);
			break;
		}
	}

}
