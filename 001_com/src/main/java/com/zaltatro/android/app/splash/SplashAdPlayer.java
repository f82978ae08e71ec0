/*
 * Plays the launch sound for the splash screen on a background task and lets callers stop it now
 * or after a delay. play records whether a splash was supplied, then hands a task to TaskExecutor
 * that builds a LaunchSoundPlayer unless playback is already running or this instance has already
 * started one. Every instance shares the static player field: each new player releases the
 * previous one, and stop acts on whichever player the field holds at that moment.
 */
package com.zaltatro.android.app.splash;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.setting.SettingsManager;
import com.zaltatro.android.splash.entity.Splash;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.framework.common.utils.LaunchSoundPlayer;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.util.Timer;
import java.util.TimerTask;

public class SplashAdPlayer {
	private boolean hasSplashData = false;
	private boolean started = false;

	public void play(final Splash splash) {
		// Set synchronously, so isSplashAvailable reflects the latest play call even if the task
		// later returns early.
		hasSplashData = null != splash;

		TaskExecutor.getInstance().execute(new Runnable() {
			// The player created by this task; the static field may later hold a newer one.
			private LaunchSoundPlayer own = null;
			private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					// Starts whatever the static field holds when preparation finishes, which may
					// be a player created after this task's own.
					if (null != player) {
						player.start();
					}
				}
			};
			private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// Releases only while the field still points at this task's player, so a late
					// completion cannot release a newer player that replaced it.
					if (null != own && player == own) {
						own.release();
						player = null;
					}
				}
			};

			@Override
			public void run() {
				// 已在播放时不播放开屏音
				if (PlaybackServiceUtil.isServiceConnected() && PlaybackServiceUtil.isPlaying()) {
					return;
				}

				try {
					// The early return for active playback above leaves started false, so a later
					// play on this instance may still try; once past here, further tasks do
					// nothing.
					if (started) {
						return;
					}
					started = true;
					Context context = KGApplication.getContext();
					if (SettingsManager.isBootSoundEnabled(context)) {
						// The old player is released but the field is not cleared; the next
						// assignment overwrites it.
						releaseShared();
						own = new LaunchSoundPlayer(context, splash, completionListener, preparedListener);
						player = own;
						player.reportStat();
					} else if (AudioSettingsPreferences.getInstance().isFeatureOff()) {
						releaseShared();
						player = new LaunchSoundPlayer();
						player.reportStat();
					}
				} catch (Exception e) {
					// started stays true after a failure, so this instance will not retry.
					if (DebugLog.enabled)
					DebugLog.log(Log.getStackTraceString(e));
				}
			}
		});
	}

	public boolean isSplashAvailable() {
		return hasSplashData;
	}

	public void stopAfterDelay(long delay) {
		// Each call creates its own Timer thread; cancelling it after stop lets that thread end.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				stop();
				timer.cancel();
			}
		}, delay);
	}

	public void stop() {
		// Reading the field once keeps a concurrent null assignment from the completion listener
		// from landing between the check and the call.
		LaunchSoundPlayer current = player;
		if (null != current) {
			current.stop();
		}
	}

	private static LaunchSoundPlayer player = null;

	private static void releaseShared() {
		LaunchSoundPlayer previous = player;
		if (null != previous) {
			previous.release();
		}
	}
}
