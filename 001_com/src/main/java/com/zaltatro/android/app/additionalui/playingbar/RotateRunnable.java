/*
 * Spins the mini album cover. Its run loop adds 0.504 degrees to the shared PlaybarRotation angle
 * about every 42 ms and posts a UI task that copies the angle onto the view. The stopped and
 * paused flags are volatile, so setters called on other threads are seen by the loop. Stopping
 * ends the loop, while pausing keeps it running but skips the steps. rotateTo and start set the
 * angle directly and drop any queued UI update.
 */
package com.zaltatro.android.app.additionalui.playingbar;

import com.zaltatro.android.app.playbar.PlaybarRotation;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.widget.playbar.KGMiniPlayingBarAvatarImageView;

/**
 * 专辑封面旋转常见的 runnable
 * 
 */
public class RotateRunnable implements Runnable {
	private final KGMiniPlayingBarAvatarImageView avatarView;// 专辑封面view
	private Runnable rotateTask;//UI线程执行的旋转任务
	private volatile boolean stopped = false; //是否结束任务
	private volatile boolean paused; // 是否暂停

	public RotateRunnable(final KGMiniPlayingBarAvatarImageView albumImg) {
		this.avatarView = albumImg;
		rotateTask = new Runnable() {
			@Override
			public void run() {
				avatarView.setRotateAngle(PlaybarRotation.getAngle());
			}
		};
	}

	/**
	 * 设置是否要终止动画
	 * 
	 * @param stopped
	 */
	public void setStopped(boolean stopped) {
		if (DebugLog.DEBUG) {
			DebugLog.print("zed log RotateRunnable 设置停止" + stopped);
		}
		this.stopped = stopped;
		if(!stopped){
			paused = false; //恢复运行时同时取消暂停
		}
	}

	/**
	 * 跳到指定角度
	 * 
	 * @param to
	 *            起始角度
	 */
	public void rotateTo(float to) {
		// Removing the queued UI task first keeps an older posted angle from overwriting the jump.
		avatarView.removeCallbacks(rotateTask);
		avatarView.setRotateAngle(to);
		PlaybarRotation.setAngle(to);
	}

	/**
	 * 设置起始角度为0并刷新封面
	 */
	public void start() {
		rotateTo(0);
		avatarView.post(rotateTask);
		avatarView.postInvalidate();
	}

	public boolean isPaused() {
		return paused;
	}

	/**
	 * 设置是否暂停
	 */
	public void setPaused(boolean paused) {
		if(DebugLog.DEBUG){
			DebugLog.print("zed log RotateRunnable 设置暂停" + paused);
		}
		this.paused = paused;
	}

	/**
	 * 循环旋转直到被停止
	 */
	@Override
	public void run() {
		// Locks on the view, so two runs for the same view cannot loop at the same time.
		synchronized (avatarView) {
			// 0.504 degrees every 42 ms is 12 degrees per second, one full turn every 30 seconds.
			float delta = 0.504f;
			if(DebugLog.DEBUG){
				DebugLog.error("zed log", "开始旋转线程");
			}
			while (!stopped) {
				if (isPaused()) {
					continue;
				}
				PlaybarRotation.setAngle(PlaybarRotation.getAngle() + delta);
				// Wraps only after passing 360: for example, 359.9 + 0.504 = 360.404 becomes
				// 0.404.
				if (PlaybarRotation.getAngle() > 360) {
					PlaybarRotation.setAngle(PlaybarRotation.getAngle() - 360);
				}
				avatarView.post(rotateTask);
				avatarView.postInvalidate();
				try {
					Thread.sleep(42);
				} catch (InterruptedException e) {
					DebugLog.printException(e);
					// Restores the interrupt flag before leaving the loop, so the executor thread
					// still sees it.
					Thread.currentThread().interrupt();
					break;
				}
			}
			if(DebugLog.DEBUG){
				DebugLog.error("zed log", "停止旋转线程");
			}
		}
	}
}
