/*
 * Plays short "fly" animations that move a view from a point on screen toward the bottom, ending
 * at screen height minus 100dp. Two views registered with setAnchors are kept in static fields
 * shared by all callers. flyFromViewToView animates the view passed to it, and the other flyFrom
 * methods animate the anchor view with playSongAnimation: a vertical drop and fade, with the
 * callback sent through a handler 700 ms after the fade starts. flyToMenu and flyInToPlaylist
 * animate the menu view with playFlyAnimation: a curved path to mid-screen with a spin and fade,
 * with the callback when the spin ends. Without setAnchors these calls do nothing.
 */
package com.zaltatro.android.common.utils;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;

import com.zaltatro.android.mymusic.FavPlaylistLoader;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.service.fm.KGFmPlaybackServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

public class FlyAnimationUtil {

	/**
	 * Held statically until clearAnchors runs, so the views stay referenced until then.
	 */
	private static View anchorView;
	private static View menuView;

	/**
	 * Created with no Looper argument, so it uses the looper of the thread that first loads this
	 * class and runs callbacks there. Messages with any other what, or whose obj is not a callback
	 * (null included), are ignored.
	 */
	private static Handler animationHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				if (msg.obj instanceof AnimationCallback) {
					((AnimationCallback) msg.obj).onAnimationFinished();
				}
			}
		}
	};

	public static void setAnchors(View anchor, View menu) {
		FlyAnimationUtil.anchorView = anchor;
		FlyAnimationUtil.menuView = menu;
	}

	public static void clearAnchors() {
		FlyAnimationUtil.anchorView = null;
		FlyAnimationUtil.menuView = null;
	}

	public static View getAnchorView() {
		return anchorView;
	}

	public static View getMenuView() {
		return menuView;
	}

	/**
	 * Starts at fromView's visible rectangle and animates toView, not the anchor view.
	 */
	public static void flyFromViewToView(Context context, View fromView, View toView, AnimationCallback callback) {
		Rect rect = new Rect();
		fromView.getGlobalVisibleRect(rect);
		playSongAnimation(toView, callback, rect.left, rect.top, rect.left, (DisplayUtils.getScreenSize(context)[1] - DisplayUtils.dip2px(context, 100)));
	}

	public static void flyFromViewPosition(Context context, View fromView, AnimationCallback callback) {
		int[] viewLocation = new int[2];
		fromView.getLocationOnScreen(viewLocation);
		playSongAnimation(getAnchorView(), callback, viewLocation[0], viewLocation[1], viewLocation[0], (DisplayUtils.getScreenSize(context)[1] - DisplayUtils.dip2px(context, 100)));
	}

	public static void flyFromLeftEdge(Context context, View fromView, AnimationCallback callback) {
		int[] viewLocation = new int[2];
		fromView.getLocationOnScreen(viewLocation);
		// Uses a fixed x of 10 pixels instead of the view's x.
		playSongAnimation(getAnchorView(), callback, 10, viewLocation[1], 10, (DisplayUtils.getScreenSize(context)[1] - DisplayUtils.dip2px(context, 100)));
	}

	public static void flyFromHalfHeight(Context context, View fromView, AnimationCallback callback) {
		int[] viewLocation = new int[2];
		fromView.getLocationOnScreen(viewLocation);
		// Integer math: a y of 301 gives 301 / 2 * 3 = 150 * 3 = 450, so the start sits well below
		// the view.
		playSongAnimation(getAnchorView(), callback, 10, viewLocation[1] / 2 * 3, 10, (DisplayUtils.getScreenSize(context)[1] - DisplayUtils.dip2px(context, 100)));
	}

	public static void flyFromCenterX(Context context, View fromView, AnimationCallback callback) {
		int[] viewLocation = new int[2];
		fromView.getLocationOnScreen(viewLocation);
		// Starts 8dp left of fromView's horizontal centre, e.g. x 100 and width 200 give 200
		// pixels minus 8dp.
		playSongAnimation(getAnchorView(), callback, viewLocation[0] + fromView.getWidth() / 2 - DisplayUtils.dip2px(context, 8), viewLocation[1],
				viewLocation[0] + fromView.getWidth() / 2 - DisplayUtils.dip2px(context, 8),
				(DisplayUtils.getScreenSize(context)[1] - DisplayUtils.dip2px(context, 100)));
	}

	private static void playSongAnimation(final View view, final AnimationCallback callback, float startX,
										  float startY, float endX, float endY) {

		// A null view, such as when setAnchors was not called, skips both the animation and the
		// callback.
		if (view == null) {
			if (DebugLog.isDebug) {
				DebugLog.print("lumo_listItemClick", "doPlaySongAnimation  view == null");
			}
			return;
		}

		view.bringToFront();
		view.setVisibility(View.VISIBLE);
		// false lets each child keep its own interpolator instead of sharing the set's.
		AnimationSet set = new AnimationSet(false);
		set.setStartOffset(200);

		// 水平方向保持在起点，只做竖直方向的平移
		Animation tranAnimation = new TranslateAnimation(startX, startX, startY, endY);
		tranAnimation.setDuration(500);
		tranAnimation.setInterpolator(new AccelerateInterpolator(1.0f));
		Animation alphaAnim = new AlphaAnimation(1, 0.4f);
		alphaAnim.setDuration(500);
		alphaAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				// Only one callback is pending at a time: a new flight starting within 700 ms
				// cancels the earlier callback.
				animationHandler.removeMessages(1);
				Message msg = new Message();
				msg.what = 1;
				msg.obj = callback;
				// The callback comes from the handler 700 ms after the fade starts, not from
				// onAnimationEnd.
				animationHandler.sendMessageDelayed(msg, 700);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				view.setVisibility(View.GONE);
			}
		});
		set.addAnimation(tranAnimation);
		set.addAnimation(alphaAnim);
		if (DebugLog.isDebug) {
			DebugLog.print("lumo_listItemClick", "doPlaySongAnimation  " + set);
		}
		view.startAnimation(set);
	}

	public static void flyToMenu(Context context, View fromView) {
		if (getMenuView() == null) {
			return;
		}
		int[] point = DisplayUtils.getScreenSize(context);
		int width = point[0];
		int height = point[1];
		int[] viewLocation = new int[2];
		fromView.getLocationOnScreen(viewLocation);
		// Starts 10 pixels right of fromView's left edge and 10 pixels above its top.
		float startY = viewLocation[1] - 10;
		float startX = viewLocation[0] + 10;
		if (fromView.getTag() instanceof MenuItem) {
			// For a view tagged with a MenuItem, the start moves a further 45dp up and 10dp right,
			// using densityDpi / 160 as the dp scale; at 480 dpi that is 135 and 30 pixels.
			startY -= (((float) context.getResources().getDisplayMetrics().densityDpi / 160f) * 45f);
			startX += (((float) context.getResources().getDisplayMetrics().densityDpi / 160f) * 10f);
		}
		// The argument order here is startX, endX, startY, endY, unlike playSongAnimation; no
		// callback is passed.
		playFlyAnimation(getMenuView(), startX, width / 2, startY,
				height - DisplayUtils.dip2px(context, 100), null);
	}

	public static void flyInToPlaylist(Context context, View fromView, AnimationCallback callback) {
		// In these playback states a message is shown and the method returns without animating or
		// calling the callback.
		if (KGFmPlaybackServiceUtil.isKGFmBuffering()) {
			KGCommonApplication.showMsg("收音机播放中，暂不支持插入歌曲");
			return;
		}

		if (PlaybackServiceUtil.isRadioPlaying() || FavPlaylistLoader.isGuessYouLikePlaying()) {
			KGCommonApplication.showMsg("电台播放中，暂不支持插入歌曲");
			return;
		}

		if (PlaybackServiceUtil.isKuqunPlaying()) {
			KGCommonApplication.showMsg("酷群播放中，暂不支持插入歌曲");
			return;
		}

		if (getMenuView() == null) {
			return;
		}
		int[] point = DisplayUtils.getScreenSize(context);
		int width = point[0];
		int height = point[1];
		int[] viewLocation = new int[2];
		fromView.getLocationOnScreen(viewLocation);
		float startY = viewLocation[1] - 10;
		float startX = viewLocation[0] + 10;
		if (fromView.getTag() instanceof MenuItem) {
			startY -= (((float) context.getResources().getDisplayMetrics().densityDpi / 160f) * 45f);
			startX += (((float) context.getResources().getDisplayMetrics().densityDpi / 160f) * 10f);
		}
		playFlyAnimation(getMenuView(), startX, width / 2, startY,
				height - DisplayUtils.dip2px(context, 100), callback);
	}

	/**
	 * Has no null check on view; both callers return early when the menu view is null.
	 */
	private static void playFlyAnimation(final View view, float startX, float endX, float startY, float endY,
										 final AnimationCallback callback) {

		view.bringToFront();
		view.setVisibility(View.VISIBLE);
		AnimationSet set = new AnimationSet(false);

		// X and Y move in separate translations so that Y can use the quadratic interpolator while
		// X stays linear, which gives a curved path; the set combines the two.
		TranslateAnimation translateAnimX = new TranslateAnimation(startX, endX, 0, 0);
		translateAnimX.setDuration(600);


		TranslateAnimation translateAnimY = new TranslateAnimation(0, 0, startY, endY);
		translateAnimY.setDuration(600);
		translateAnimY.setInterpolator(new QuadraticInterpolator());

		Animation alphaAnim = new AlphaAnimation(1, 0.4f);
		alphaAnim.setDuration(600);

		// A full turn around the view's own centre. All four parts last 600 ms, so this listener
		// fires when the whole flight ends.
		RotateAnimation rotateAnim = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnim.setDuration(600);
		rotateAnim.setInterpolator(new AccelerateInterpolator(2.0f));
		rotateAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (view == null) {
					return;
				}
				// Hides the view first, then calls the callback if one was given.
				view.setVisibility(View.GONE);
				if (callback != null) {
					callback.onAnimationFinished();
				}
			}
		});

		set.addAnimation(alphaAnim);
		set.addAnimation(rotateAnim);
		set.addAnimation(translateAnimX);
		set.addAnimation(translateAnimY);

		view.setAnimation(set);
		set.start();
	}


	/**
	 * Notified when a flight ends: 700 ms after the fade starts for playSongAnimation, and at the
	 * end of the spin for playFlyAnimation.
	 */
	public static interface AnimationCallback {
		public void onAnimationFinished();
	}

}
