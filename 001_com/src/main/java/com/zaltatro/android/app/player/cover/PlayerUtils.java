package com.zaltatro.android.app.player.cover;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.app.player.config.PlayerModeNotifier;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.utils.BitmapUtils2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.io.FileInputStream;
import java.io.InputStream;

/**
 * View, size and image helpers shared by the player screens and song lists.
 */
public class PlayerUtils {

	private static final PlayerUtils INSTANCE = new PlayerUtils();

	/** The mode that requestMode resolved last: "Normal", "Radio" or "KuqunMode". */
	public volatile String currentMode = "Normal";

	public static PlayerUtils getInstance() {
		return INSTANCE;
	}

	/**
	 * Resolves the player mode from the playback service and tells the listener: "KuqunMode" while a
	 * group plays, "Radio" in channel mode (queue mode 1, which playChannel enters), else "Normal".
	 * While the service is not bound the mode is unknown and the listener hears onModeOff. The answer
	 * comes on the main thread after the caller's current step, so a page asking while it is being
	 * built hears it once its posted content is in place.
	 */
	public void requestMode(final PlayerModeNotifier.ModeListener listener) {
		boolean known = PlaybackServiceUtil.checkServiceBinded();
		if (known) {
			if (PlaybackServiceUtil.isKuqunPlaying()) {
				currentMode = "KuqunMode";
			} else if (PlaybackServiceUtil.getQueueMode() == 1) {
				currentMode = "Radio";
			} else {
				currentMode = "Normal";
			}
		}
		final PlayerModeNotifier notifier = new PlayerModeNotifier(known, currentMode);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				notifier.dispatchTo(listener);
			}
		});
	}

	/** The online switch "listen.switchparam.viper_clear_enable" for the viper clear quality; on unless the config turns it off. */
	public static boolean isViperEnabled() {
		return ConfigManager2.getInstance().getBoolean(AppConfigKeys.LISTEN_SWITCHPARAM_VIPER_CLEAR_ENABLE, true);
	}

	/** Keeps the view's content above the navigation bar, where the device has one. */
	public static void updatePlayerBottomPadding(View view) {
		if (view == null) {
			return;
		}
		Context context = view.getContext();
		int bottom = DisplayUtils.hasNavigationBar(context) ? DisplayUtils.getNavigationBarHeight(context) : 0;
		view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), bottom);
	}

	/** {width, height} of the screen in pixels. */
	public static int[] getScreenSize(Context context) {
		return DisplayUtils.getScreenSize(context);
	}

	/** The square album cover fills the screen width. */
	public static int[] getCoverSize(Context context) {
		int width = getScreenSize(context)[0];
		return new int[]{width, width};
	}

	public static void setViewsVisible(boolean visible, View... views) {
		for (View view : views) {
			if (view != null) {
				view.setVisibility(visible ? View.VISIBLE : View.GONE);
			}
		}
	}

	public static void setViewsEnabled(boolean enabled, View... views) {
		for (View view : views) {
			if (view != null) {
				view.setEnabled(enabled);
			}
		}
	}

	public static void showViews(View... views) {
		setViewsVisible(true, views);
	}

	public static void hideViews(View... views) {
		setViewsVisible(false, views);
	}

	/** Hides the views but keeps their space. */
	public static void makeViewsInvisible(View... views) {
		for (View view : views) {
			if (view != null) {
				view.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Shows or hides the live-room entry (the fan live pop) inside the player page's root view,
	 * while the page shows or leaves; a pop that was not shown stays hidden when shown again.
	 */
	public static void setRoomInfoVisible(View root, boolean visible) {
		if (root == null) {
			return;
		}
		View pop = root.findViewById(com.zaltatro.viper.R.id.player_pop_layout);
		if (pop == null) {
			return;
		}
		if (!visible) {
			pop.setTag(com.zaltatro.viper.R.id.player_pop_layout, pop.getVisibility() == View.VISIBLE);
			pop.setVisibility(View.GONE);
		} else if (Boolean.TRUE.equals(pop.getTag(com.zaltatro.viper.R.id.player_pop_layout))) {
			pop.setVisibility(View.VISIBLE);
		}
	}

	/** The player page is left: the activity's system bars come back from the page's immersive mode. */
	public static void onPageLeave(android.app.Activity activity) {
		if (activity == null || activity.getWindow() == null) {
			return;
		}
		activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
	}

	public static boolean isVisible(View view) {
		return view != null && view.getVisibility() == View.VISIBLE;
	}

	public static float dipToPx(Context context, float dp) {
		return dp * context.getResources().getDisplayMetrics().density;
	}

	/** Lyric sizes and margins are stored in dp. */
	public static float toTextSize(Context context, float textSize) {
		return dipToPx(context, textSize);
	}

	public static float toRowMargin(Context context, float rowMargin) {
		return dipToPx(context, rowMargin);
	}

	public static float toCellMargin(Context context, float cellMargin) {
		return dipToPx(context, cellMargin);
	}

	/** The fraction resource, or 0 where the resource is missing. */
	public static float getFractionSafe(Resources resources, int id) {
		try {
			return resources.getFraction(id, 1, 1);
		} catch (Resources.NotFoundException e) {
			return 0f;
		}
	}

	/** Decodes the file down to about size ({width, height}); exact scales to it exactly. */
	public static Bitmap decodeFileScaled(String path, int[] size, boolean exact) {
		if (TextUtils.isEmpty(path)) {
			return null;
		}
		try {
			return decodeScaled(new FileInputStream(path), size, exact);
		} catch (Exception e) {
			if (DebugLog.isDebug) {
				DebugLog.printException(e);
			}
			return null;
		}
	}

	public static Bitmap decodeResourceScaled(Resources resources, int id, int[] size, boolean exact) {
		try {
			return decodeScaled(resources.openRawResource(id), size, exact);
		} catch (Exception e) {
			if (DebugLog.isDebug) {
				DebugLog.printException(e);
			}
			return null;
		}
	}

	private static Bitmap decodeScaled(InputStream in, int[] size, boolean exact) throws Exception {
		try {
			return BitmapUtils2.decodeScaledStream(in, size[0], size[1], exact);
		} finally {
			in.close();
		}
	}

	public static int getMaxVolume(Context context) {
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		return am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	}

	public static int getCurrentVolume(Context context) {
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		return am.getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	/** Fills the fields that target lacks from source. */
	public static void copyMissingMusicInfo(KGMusic target, KGMusic source) {
		if (target == null || source == null) {
			return;
		}
		if (TextUtils.isEmpty(target.getHash())) {
			target.setHash(source.getHash());
		}
		if (TextUtils.isEmpty(target.getDisplayName())) {
			target.setDisplayName(source.getDisplayName());
		}
		if (TextUtils.isEmpty(target.getTrackName())) {
			target.setTrackName(source.getTrackName());
		}
		if (TextUtils.isEmpty(target.getArtistName())) {
			target.setArtistName(source.getArtistName());
		}
		if (TextUtils.isEmpty(target.getSingerName())) {
			target.setSingerName(source.getSingerName());
		}
		if (TextUtils.isEmpty(target.getAlbumName())) {
			target.setAlbumName(source.getAlbumName());
		}
		if (TextUtils.isEmpty(target.getAlbumId())) {
			target.setAlbumId(source.getAlbumId());
		}
		if (target.getMixId() <= 0) {
			target.setMixId(source.getMixId());
		}
		if (target.getSongId() <= 0) {
			target.setSongId(source.getSongId());
		}
		if (target.getDuration() <= 0) {
			target.setDuration(source.getDuration());
		}
	}
}
