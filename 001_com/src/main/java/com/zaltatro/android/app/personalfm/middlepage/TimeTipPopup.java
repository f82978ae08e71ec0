/*
 * Shows a small floating time label above the seek bar while it is dragged, attached straight to
 * the window manager rather than to the view tree. The first showTime builds the view and its
 * window params; later calls reattach the label if it was hidden. Each call then sizes the window
 * to a fixed time template, moves it along the bar by the given percentage and sets the text. Each
 * call also reschedules a one-second hide on the host's UI handler, so the label goes away one
 * second after the last update.
 */
package com.zaltatro.android.app.personalfm.middlepage;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.zaltatro.android.netmusic.radio.runner.LogHelper;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.utils.DateFormatUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.viper.R;

public class TimeTipPopup {
	private int anchorWidth;
	private int[] location;
	private WindowManager windowManager;
	private WindowManager.LayoutParams layoutParams;
	private MiddlePageViewRegistry.ViewProvider host;

	/**
	 * True while the label is attached. It is set before addView and cleared before removal, and
	 * it decides whether showTime must add the view again.
	 */
	private boolean shown;
	private ShapeDrawable background;

	private boolean longFormat;
	private int screenWidth;
	private int marginX;
	private int offsetX;
	private int offsetY;
	/**
	 * Lets setupView run once, on the first showTime, when the host's seek bar and fragment
	 * context can be read.
	 */
	private boolean firstRun = true;
	/**
	 * Removed and posted again with a one-second delay on every update, so only the latest post
	 * hides the label.
	 */
	private Runnable hideTask;

	private TextView timeText = null;
	private int color;

	public TimeTipPopup(MiddlePageViewRegistry.ViewProvider host) {
		this.host = host;
		this.hideTask = new Runnable() {
			@Override
			public void run() {
				TimeTipPopup.this.hide();
			}
		};
	}

	public void showTime(int percentage, long seconds) {
		if (this.firstRun) {
			setupView();
			this.firstRun = false;
		}
		try {
			// On the first call, setupView has already attached the view and set shown, so this
			// branch is skipped. After a hide, it reattaches the view and reapplies color, which
			// picks up any value stored by refreshSkin.
			if (!this.shown) {
				this.shown = true;
				this.windowManager.addView(this.timeText, this.layoutParams);
				setBackgroundColor(this.color);
			}
		} catch (Throwable t) {
			LogHelper.logThrowable("torahlog fatal", t);
			return;
		}
		updateTimeFormat(seconds);
		// Place the tip above the seek bar, following the progress position
		WindowManager.LayoutParams params = this.layoutParams;
		int seekBarWidth = this.anchorWidth;
		// x runs from marginX at 0 percent to anchorWidth + marginX - offsetX at 100 percent, the
		// offset growing with the percentage. Example: width 600, marginX 45, offsetX 30 and 50
		// percent give 300 + 45 - 15 = 330.
		params.x = ((int) ((((double) seekBarWidth) * 1.0d) * ((double) percentage) / 100.0d)) + this.marginX
				- ((int) ((((double) this.offsetX) * 1.0d) * ((double) percentage) / 100.0d));
		this.host.getSeekBar().getLocationOnScreen(this.location);
		// y is the bar's top on screen minus the bar's own height minus offsetY, which places the
		// label above the bar.
		this.layoutParams.y = (this.location[1] - this.host.getSeekBar().getMeasuredHeight()) - this.offsetY;
		String timeTip = DateFormatUtils.format((Context) null, seconds);
		this.timeText.setText(timeTip);
		// Applies the new x and y together with any size change made by updateTimeFormat.
		this.windowManager.updateViewLayout(this.timeText, this.layoutParams);
		this.host.getUiHandler().removeCallbacks(this.hideTask);
		this.host.getUiHandler().postDelayed(this.hideTask, 1000L);
	}

	/**
	 * Re-measures only when needed. That is the first call, when the width is still the
	 * non-positive wrap value, or when seconds cross 3600 in either direction. Example: 3599 uses
	 * the short template, 3600 switches once to the long one, and later long values skip
	 * measuring.
	 */
	private void updateTimeFormat(long seconds) {
		if (this.layoutParams.width <= 0) {
			if (seconds >= 3600) {
				setTimeText("00:00:00");
				this.longFormat = true;
			} else {
				setTimeText("00:00");
				this.longFormat = false;
			}
		} else if (seconds >= 3600 && !this.longFormat) {
			setTimeText("00:00:00");
			this.longFormat = true;
		} else if (seconds < 3600 && this.longFormat) {
			setTimeText("00:00");
			this.longFormat = false;
		}
	}

	/**
	 * The template is set only so it can be measured. showTime then replaces it with the real
	 * time, so the window keeps the template's width while the digits change.
	 */
	private void setTimeText(String timeTip) {
		this.timeText.setText(timeTip);
		int widthSpec = View.MeasureSpec.makeMeasureSpec(0, 0);
		int heightSpec = View.MeasureSpec.makeMeasureSpec(0, 0);
		this.timeText.measure(widthSpec, heightSpec);
		this.layoutParams.height = this.timeText.getMeasuredHeight();
		this.layoutParams.width = this.timeText.getMeasuredWidth();
	}

	private void setupView() {

		color = SkinEngine.getInstance().getColorWithFallback(
				"skin_common_widget", R.color.skin_common_widget);
		this.location = new int[2];
		Rect anchorRect = new Rect();
		// The bar's visible width is read once here, and every later showTime reuses it.
		this.host.getSeekBar().getLocalVisibleRect(anchorRect);
		this.anchorWidth = anchorRect.width();
		this.windowManager = (WindowManager) this.host.getDelegateFragment()
				.getContext().getSystemService("window");
		this.timeText = (TextView) View.inflate(this.host
				.getDelegateFragment().getContext(),
				R.layout.kg_player_timetip_toast, null);
		this.layoutParams = new WindowManager.LayoutParams();
		if (Build.VERSION.SDK_INT >= 25) {
			this.layoutParams.type = 1000;
		} else {
			this.layoutParams.type = 2005;
		}
		WindowManager.LayoutParams params = this.layoutParams;
		params.flags = 8;
		params.flags = 262144 | params.flags;
		params.alpha = 1.0f;
		params.format = 1;
		params.width = -2;
		params.height = -2;
		params.gravity = 51;
		// Attaching here and then setting shown keeps the first showTime from adding the view a
		// second time.
		this.windowManager.addView(this.timeText, params);
		this.shown = true;
		// The drawable must exist before setBackgroundColor, which writes into its paint.
		this.background = createBackground();
		setBackgroundColor(this.color);
		if (Build.VERSION.SDK_INT >= 16) {
			this.timeText.setBackground(this.background);
		} else {
			this.timeText.setBackgroundDrawable(this.background);
		}
		this.screenWidth = DisplayUtils.getScreenWidth(KGCommonApplication
				.getContext());
		this.marginX = DisplayUtils.dpToPx(
				KGCommonApplication.getContext(), 15.0f);
		this.offsetX = DisplayUtils.dpToPx(
				KGCommonApplication.getContext(), 10.0f);
		this.offsetY = DisplayUtils.dpToPx(
				KGCommonApplication.getContext(), 40.0f);
	}

	/**
	 * A filled rectangle with a 2 dp radius on all four corners. Its color comes separately
	 * through the paint, so setBackgroundColor can recolor it.
	 */
	private ShapeDrawable createBackground() {
		int radius = DisplayUtils.dpToPx(
				KGCommonApplication.getContext(), 2.0f);
		RoundRectShape rectShape = new RoundRectShape(new float[] {
				(float) radius, (float) radius, (float) radius, (float) radius,
				(float) radius, (float) radius, (float) radius, (float) radius },
				null, null);
		ShapeDrawable drawable = new ShapeDrawable(rectShape);
		drawable.getPaint().setStyle(Paint.Style.FILL);
		return drawable;
	}

	private void setBackgroundColor(int color) {
		this.background.getPaint().setColor(color);
	}

	/**
	 * shown is cleared before removal, so even if removal throws, the next showTime tries to add
	 * the view again.
	 */
	private void hide() {
		try {
			this.shown = false;
			this.windowManager.removeViewImmediate(this.timeText);
		} catch (Throwable t) {
			LogHelper.logThrowable("torahlog fatal", t);
		}
	}

	/**
	 * Only stores the new color. It reaches the background the next time showTime reattaches the
	 * label after a hide.
	 */
	public void refreshSkin() {
		color = SkinEngine.getInstance().getColorWithFallback(
				"skin_common_widget", R.color.skin_common_widget);
	}
}
