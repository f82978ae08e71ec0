/*
 * Progress bar whose progress layer is tinted with the skin's common-widget color, plus a one-shot
 * timer that swaps in a long-wait style. Construction tints the current layer drawable in place or
 * builds a default one. startTimer sets the normal web style and schedules a task that, after the
 * LoadingManager time spec, posts the long-time style to the main thread; stopTimer cancels it.
 */
package com.zaltatro.common.skinpro.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ProgressBar;

import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.widget.loading.LoadingManager;
import com.zaltatro.common.widget.loading.TimeSpec;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class SkinCommonProgressBar extends ProgressBar implements SkinAware {

	/**
	 * Non-null only between startTimer and stopTimer; a cancelled Timer cannot be reused, so each
	 * start creates a new one.
	 */
	public Timer timer;
	/**
	 * Read once from LoadingManager in each constructor, so later changes there do not reach an
	 * existing bar.
	 */
	public int timeSpec;
	private static final int DELAY_ONE_SECOND = 1000;

	public SkinCommonProgressBar(Context context) {
		super(context);
		timeSpec = LoadingManager.getInstance().getTimeSpec();
		initDrawable();
	}

	public SkinCommonProgressBar(Context context, AttributeSet attrs, int style) {
		super(context, attrs, style);
		timeSpec = LoadingManager.getInstance().getTimeSpec();
		initDrawable();
	}

	public SkinCommonProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		timeSpec = LoadingManager.getInstance().getTimeSpec();
		initDrawable();
	}

	private void initDrawable() {
		setProgressDrawable(getProgressBarBgDrawable());
	}

	public void startTimer() {
		// Cancels any pending timer first, so repeated starts do not leave two tasks waiting to
		// change the style.
		stopTimer();

		setProgressStyle(ResourceIds.DrawableRes2.kg_web_progress_bar_style);

		timer = new Timer();
		if (DebugLog.isEnabled()) {
			DebugLog.log("yabin", "SkinCommonProgressBar-->startTimer,mTimeSpec=" + timeSpec);
		}
		// The delay is in milliseconds: if TimeSpec.toSeconds returns 5, the task fires once after
		// 5000 ms.
		timer.schedule(new ProgressTimerTask(SkinCommonProgressBar.this), TimeSpec.toSeconds(timeSpec) * DELAY_ONE_SECOND);
	}

	public void stopTimer() {
		if (DebugLog.isEnabled()) {
			DebugLog.log("yabin", "SkinCommonProgressBar-->stopTimer,");
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	public void setProgressStyle(int mProgressStyle) {

		// Copies the old drawable's bounds onto the newly loaded one so it covers the same area.
		Rect rect = getProgressDrawable().getBounds();

		setProgressDrawable(getResources().getDrawable(mProgressStyle));

		getProgressDrawable().setBounds(rect);
	}

	private static class ProgressTimerTask extends TimerTask {
		/**
		 * Weak so that a pending task does not keep the bar alive; the task does nothing if the
		 * bar has already been collected.
		 */
		private WeakReference<SkinCommonProgressBar> barRef;
		SkinCommonProgressBar progressBar;

		public ProgressTimerTask(SkinCommonProgressBar mProgressBar) {
			super();
			this.barRef = new WeakReference<SkinCommonProgressBar>(mProgressBar);
		}

		@Override
		public void run() {
			progressBar = barRef.get();
			if (progressBar != null) {
				// Timer runs its tasks on a background thread, so the style change is posted to
				// the main looper, where views may be touched.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						progressBar.setProgressStyle(ResourceIds.DrawableRes2.kg_web_progress_long_time_bar_style);
					}
				});

			}
		}

	}

	private Drawable getProgressBarBgDrawable() {
		// Recolors the existing drawable only when it has both a progress and a secondary-progress
		// layer; any other case falls back to a freshly built default drawable.
		LayerDrawable layerDrawable = (LayerDrawable) getProgressDrawable();
		if (layerDrawable != null) {
			Drawable drawable1 = layerDrawable.findDrawableByLayerId(android.R.id.progress);
			if (drawable1 != null) {
				Drawable drawable2 = layerDrawable.findDrawableByLayerId(android.R.id.secondaryProgress);
				if (drawable2 != null) {
					int filter = SkinEngine.getInstance().getColorByType(SkinColorType.COMMON_WIDGET);
					drawable1.setColorFilter(SkinEngine.getInstance().createTintFilter(filter));
					layerDrawable.setDrawableByLayerId(0, drawable1);
					return layerDrawable;
				}
			}
		}
		return createDefaultDrawable();
	}

	private Drawable createDefaultDrawable() {
		// 阴影样式
		GradientDrawable drawable2 = new GradientDrawable();
		drawable2.setColor(0x4d000000);
		ClipDrawable shadowDrawable = new ClipDrawable(drawable2, Gravity.LEFT, ClipDrawable.HORIZONTAL);

		// 前景样式
		GradientDrawable drawable1 = new GradientDrawable();
		int filter = SkinEngine.getInstance().getColorByType(SkinColorType.COMMON_WIDGET);
		drawable1.setColor(filter);
		ClipDrawable shapeDrawable = new ClipDrawable(drawable1, Gravity.LEFT, ClipDrawable.HORIZONTAL);

		LayerDrawable mLayerDrawable = new LayerDrawable(new Drawable[] { shapeDrawable, shadowDrawable });
		mLayerDrawable.setId(0, android.R.id.progress);
		mLayerDrawable.setId(1, android.R.id.secondaryProgress);

		return mLayerDrawable;
	}

	@Override
	public void applySkin() {
		setProgressDrawable(getProgressBarBgDrawable());
	}
}
