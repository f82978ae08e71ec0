/*
 * Drives splash audio through the shared MediaPlayerLoader player, and acts only when a splash is
 * set and its media type is 3; otherwise each method returns at once. pause() records the playback
 * position and the time it paused. start() uses those values to resume as if playback had
 * continued in the meantime. A failure to get the player clears SplashState.enabled, which
 * reportResult() turns into a success or failure trace event.
 */
package com.zaltatro.android.app.boot.audio;

import android.media.MediaPlayer;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.splash.SplashState;
import com.zaltatro.android.splash.entity.Splash;
import com.zaltatro.common.service.connection.CommonServiceUtil2;
import com.zaltatro.common.statistics.easytrace.task.ItemTask;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;

import java.io.IOException;

public class SplashAudioPlayer implements SplashAudioController {

	/**
	 * A value of -1 means not paused. start only seeks and resumes when both values are positive.
	 */
	private long pausedAt = -1;
	private int pausePosition = -1;
	private Splash splash;

	@Override
	public void start() {
		if (splash == null || splash.getMediaType() != 3) {
			return;
		}

		MediaPlayer player = null;
		try {
			player = MediaPlayerLoader.getInstance().getPlayer();
		} catch (IOException e) {
			e.printStackTrace();
			SplashState.getInstance().enabled = false;
		}

		if (player != null) {
			if(pausedAt > 0 && pausePosition > 0) {
				// Example: paused at position 2000 ms and resumed 1500 ms later gives 3500. If the
				// track lasts 3000 ms, the seek goes to 2500 instead, 500 ms before the end.
				int duration = (int) (pausePosition + (DisplayUtils.getCurrentMillis() - pausedAt));
				if (player.getDuration() > duration) {
					player.seekTo(duration);
				} else {
					player.seekTo(player.getDuration() - 500);
				}
				player.start();
			}
		}
	}

	@Override
	public void pause() {
		if (splash == null || splash.getMediaType() != 3) {
			return;
		}

		MediaPlayer player = null;
		try {
			player = MediaPlayerLoader.getInstance().getPlayer();
		} catch (IOException e) {
			e.printStackTrace();
			SplashState.getInstance().enabled = false;
		}
		if (player != null) {
			// Only a playing player is recorded and paused, so a second pause keeps the position
			// saved by the first.
			if (player.isPlaying()) {
				pausePosition = player.getCurrentPosition();
				pausedAt = DisplayUtils.getCurrentMillis();
				player.pause();
			}
		}
	}

	@Override
	public void release() {
		if (splash == null || splash.getMediaType() != 3) {
			return;
		}

		// Releases the player and drops the loader singleton, so any later getInstance call starts
		// from a new loader.
		MediaPlayerLoader.getInstance().releaseAll();
	}

	@Override
	public void reportResult() {
		if (splash == null || splash.getMediaType() != 3) {
			return;
		}

		if (SplashState.getInstance().enabled) {
			CommonServiceUtil2.submitEasyTrace(new ItemTask(KGApplication
					.getContext(), EasyTraceIds.SPLASH_AUDIO_RESULT).setFs("成功"));

		} else {
			CommonServiceUtil2.submitEasyTrace(new ItemTask(KGApplication
					.getContext(), EasyTraceIds.SPLASH_AUDIO_RESULT).setFs("失败"));
		}
	}

	@Override
	public void setSplash(Splash splash) {
		this.splash = splash;
	}
}
