/*
 * Spins a playing-bar avatar view. run() loops on its own thread, adding to a shared angle in
 * PlaybarRotation every 42 ms and posting rotateTask, which copies that angle onto the view on its
 * UI thread. The loop ends when it is stopped or interrupted. setPaused and setStopped steer it
 * through volatile flags.
 */
package com.zaltatro.android.app.additionalui.playingbar;

import com.zaltatro.android.app.playbar.KGPlayingBarAvatarImageView;
import com.zaltatro.android.app.playbar.PlaybarRotation;
import com.zaltatro.common.utils.DebugLog;

public class AlbumRotateRunnable implements Runnable {

	private final KGPlayingBarAvatarImageView view;
	private Runnable rotateTask;
	/**
	 * These are volatile because other threads set them while run() polls them.
	 */
	private volatile boolean stopped = false;
	private volatile boolean paused;

	public AlbumRotateRunnable(KGPlayingBarAvatarImageView view) {
		this.view = view;
		rotateTask = new Runnable() {

			@Override
			public void run() {
				AlbumRotateRunnable.this.view.setRotateAngle(PlaybarRotation.getAngle());
			}
		};
	}

	public void setStopped(boolean stopped) {
		if (DebugLog.DEBUG) {
			DebugLog.d("xyz log RotateRunnable 设置停止" + stopped);
		}
		this.stopped = stopped;
		// Leaving the stopped state also clears any pause, so a restarted loop rotates at once.
		if (stopped == false) {
			paused = false;
		}
	}

	public void rotateTo(float angle) {
		// Drops any queued angle update before the jump, then sets the view and the shared angle
		// to the same value.
		view.removeCallbacks(rotateTask);
		view.setRotateAngle(angle);
		PlaybarRotation.setAngle(angle);
	}

	public void start() {
		rotateTo(0);
		view.post(rotateTask);
		view.postInvalidate();
	}

	public boolean isPaused() {
		return paused;
	}

	public void setPaused(boolean paused) {
		if (DebugLog.DEBUG) {
			DebugLog.d("xyz log RotateRunnable 设置暂停" + paused);
		}
		this.paused = paused;
	}

	@Override
	public void run() {
		// Locking on the view lets only one loop drive a given view; a second run() waits until
		// the first one ends.
		synchronized (view) {
			if (DebugLog.DEBUG) {
				DebugLog.e("xyz log", "开始旋转线程");
			}
			while (!stopped) {
				if (isPaused()) {
					// 暂停时不转动
				} else {
					// 每 42ms 转 0.504 度
					PlaybarRotation.setAngle(PlaybarRotation.getAngle() + 0.504F);
					// Wraps past a full turn: 359.8 + 0.504 = 360.304 becomes 0.304. At 0.504
					// degrees per 42 ms, a full turn takes about 30 s.
					if (PlaybarRotation.getAngle() > 360) {
						PlaybarRotation.setAngle(PlaybarRotation.getAngle() - 360);
					}
					view.post(rotateTask);
					view.postInvalidate();
					try {
						Thread.sleep(42);
					} catch (InterruptedException e) {
						e.printStackTrace();
						// Restores the interrupt flag and leaves the loop so the thread can
						// finish.
						Thread.currentThread().interrupt();
						break;
					}
				}
			}
			if (DebugLog.DEBUG) {
				DebugLog.e("xyz log", "停止旋转线程");
			}
		}
	}
}
