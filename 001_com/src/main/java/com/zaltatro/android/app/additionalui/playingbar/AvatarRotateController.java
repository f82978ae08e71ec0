/*
 * Spins the playing bar's album covers: one task turns the large cover, and a second turns the
 * mini cover when a mini view is given. Both tasks run on a single-thread executor created in the
 * constructor. scheduleRotation and scheduleMiniRotation each check that the thread is idle, then
 * queue their task after a 30 ms delay posted on the view. start resets every cover to angle 0 and
 * starts the tasks. pause, resume and stop only change flags on the tasks. release shuts the
 * executor down, after which isIdle is true and delayed submits do nothing.
 */
package com.zaltatro.android.app.additionalui.playingbar;

import android.graphics.Bitmap;

import com.zaltatro.android.app.playbar.KGPlayingBarAvatarImageView;
import com.zaltatro.android.app.playbar.PlaybarRotation;
import com.zaltatro.common.widget.playbar.KGMiniPlayingBarAvatarImageView;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * 完成专辑封面的旋转工作
 * 
 */
public class AvatarRotateController {
	/**
	 * A fixed pool with one thread, so each rotation loop blocks it while it runs; isIdle and the
	 * delayed submits read its shutdown state.
	 */
	private ExecutorService executor;
	/**大封面的view*/
	private KGPlayingBarAvatarImageView avatarView;
	/**大封面的旋转Task*/
	private AlbumRotateRunnable rotateController;
	/**第二个封面的view*/
	private KGPlayingBarAvatarImageView secondAvatarView;
	/**小封面的view*/
	private KGMiniPlayingBarAvatarImageView miniAvatarView;
	/**小封面的旋转task*/
	private RotateRunnable miniRotateTask;

	/**
	 * 刷新大小封面的位图数据
	 */
	public void refreshBitmaps(){
		// The large task is flagged stopped before the bitmap is reapplied, so it must be
		// rescheduled with scheduleRotation to spin again.
		rotateController.setStopped(true);
		// Runs on the view's UI thread and reapplies the view's own bitmap and current angle, so
		// the cover redraws without changing position.
		avatarView.post(new Runnable() {
			@Override
			public void run() {
				Bitmap cover = null;
				cover = avatarView.getmBitmap();
				avatarView.setImageBitmap(cover);
				avatarView.setRotateAngle(avatarView.getRotateAngle());
			}
		});
		// A null mini view means no mini task was created in the constructor, so every mini step
		// is guarded by this check.
		if(miniAvatarView!=null) {
			miniRotateTask.setStopped(true);
			miniAvatarView.post(new Runnable() {
				@Override
				public void run() {
					Bitmap cover = null;
					cover = miniAvatarView.getmBitmap();
					miniAvatarView.setImageBitmap(cover);
					miniAvatarView.setRotateAngle(miniAvatarView.getRotateAngle());
				}
			});
		}
	}
	/**
	 * The constructor always creates the executor, so in practice this becomes true only after
	 * release.
	 */
	public boolean isIdle(){
		return executor ==null || executor.isShutdown();
	}
	/**
	 * Sets one angle on all covers, but only the large task is told through rotateTo; the mini
	 * task keeps its own angle source.
	 */
	public void applyAngle(float mAngle){
		avatarView.setRotateAngle(mAngle);
		rotateController.rotateTo(mAngle);
		// 第二专辑封面的旋转角度
		secondAvatarView.setRotateAngle(mAngle);
		if(miniAvatarView!=null){
			miniAvatarView.setRotateAngle(mAngle);
		}
	}
	/**
	 * Stops both loops first, then zeroes every cover before the tasks' start.
	 * RotateRunnable.start only posts one redraw; running its loop is left to
	 * scheduleMiniRotation.
	 */
	public void start(){
		rotateController.setStopped(true);
		if(miniAvatarView!=null){
			miniRotateTask.setStopped(true);
		}
		applyAngle(0);
		rotateController.start();
		if(miniAvatarView!=null){
			miniRotateTask.start();
		}
	}
	public void pause(){
		rotateController.setPaused(true);
		if(miniAvatarView!=null)
			miniRotateTask.setPaused(true);
	}
	public void resume(){
		rotateController.setPaused(false);
		if(miniAvatarView!=null)
			miniRotateTask.setPaused(false);
	}
	public void stop(){
		rotateController.setStopped(true);
		if(miniAvatarView!=null)
			miniRotateTask.setStopped(true);
	}
	public AvatarRotateController(KGPlayingBarAvatarImageView avatarView,
			KGPlayingBarAvatarImageView secondAvatarView, KGMiniPlayingBarAvatarImageView miniAvatarView) {
		this.avatarView = avatarView;
		this.secondAvatarView = secondAvatarView;
		this.miniAvatarView = miniAvatarView;
		executor = Executors.newFixedThreadPool(1);
		rotateController = new AlbumRotateRunnable(this.avatarView);
		if(miniAvatarView!=null){
			miniRotateTask = new RotateRunnable( miniAvatarView);
		}
	}
	public void scheduleRotation(float to){
		// The cast holds because Executors.newFixedThreadPool returns a ThreadPoolExecutor. A loop
		// is queued only while no loop runs, so repeated calls don't stack loops.
		if(((ThreadPoolExecutor)executor).getActiveCount()==0){
			// Only during kuqun playback does `to` set the angle first; otherwise the value is
			// ignored.
			if(PlaybackServiceUtil.isKuqunPlaying()){
				rotateController.rotateTo(to);
			}
			rotateController.setStopped(false);
			PlaybarRotation.setAnimating(false);
			// The submit waits 30 ms and rechecks the executor, since release may shut it down in
			// between and execute on a shut-down pool throws RejectedExecutionException.
			avatarView.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (executor != null && !executor.isShutdown()) {
						executor.execute(rotateController);
					}
				}
			}, 30L);
		}
	}
	public void scheduleMiniRotation(float to){
		if(miniAvatarView!=null && ((ThreadPoolExecutor)executor).getActiveCount()==0){
			if(PlaybackServiceUtil.isKuqunPlaying()){
				miniRotateTask.rotateTo(to);
			}
			// This must come before submission: RotateRunnable.run loops only while not stopped,
			// and clearing the flag also clears paused.
			miniRotateTask.setStopped(false);
			miniAvatarView.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (executor != null && !executor.isShutdown()) {
						executor.execute(miniRotateTask);
					}
				}
			}, 30L);
		}
	}
	/**
	 * shutdown does not interrupt a running loop, so both tasks are also flagged stopped to make
	 * their loops exit.
	 */
	public void release(){
		if(executor!=null)
			executor.shutdown();
		if(rotateController!=null)
			rotateController.setStopped(true);
		if(miniRotateTask!=null)
			miniRotateTask.setStopped(true);
	}
}
