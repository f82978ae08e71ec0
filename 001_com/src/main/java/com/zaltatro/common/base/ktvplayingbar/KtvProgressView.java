/*
 * Draws a circular progress ring: a full 360° track and, over it, an arc from 12 o'clock covering
 * progress times 360 degrees. setProgress stores the fraction and starts a handler loop. Every
 * frameInterval ms the loop copies the fraction into the drawn angle and invalidates. The loop
 * ends when repeat is false, when the view is not VISIBLE, or when stop or reset clears the queue;
 * reset also zeroes the arc and redraws.
 */
package com.zaltatro.common.base.ktvplayingbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.zaltatro.common.ResourceIds;

import java.lang.ref.WeakReference;

/**
 * KTV悬浮球的进度条
 * 
 * 
 */
public class KtvProgressView extends View {
	private Context context;
	private int strokeWidth = 4;

	private int trackColor = 0xe6ffffff;
	private int progressColor = 0xff2d86ee;
	private float baseStartAngle = 0;
	private float baseSweep = 360;

	/**
	 * -90 degrees is 12 o'clock in Canvas angles, and positive sweeps run clockwise. Example:
	 * progress 0.25 gives a 90° arc ending at 3 o'clock.
	 */
	private float progressStartAngle = -90;
	private float progressSweep = 270;

	private float progressAngle = 0;
	private long cycleDuration = 5000;
	private long frameInterval = 100;
	private float progress;
	
	private Paint paint = new Paint();
	private ProgressHandler handler;
	private boolean repeat = true;
	private boolean running;

	public KtvProgressView(Context context) {
		super(context);
		init(context);
	}

	public KtvProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public KtvProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		// The dimension resource's pixel size replaces the default stroke width of 4.
		int position = context.getResources().getDimensionPixelSize(
				ResourceIds.DimenIds.ktv_mini_bar_progress_width);
		strokeWidth = position;
		handler = new ProgressHandler(this);

	}

	public void reset() {
		running = false;
		// Clears every pending frame so the loop ends. reset then redraws with an empty arc, while
		// stop leaves the last drawn angle in place.
		handler.removeCallbacksAndMessages(null);
        progressAngle = 0;
        progress = 0;
        invalidate();
	}
	
	public void stop() {
	    running = false;
        handler.removeCallbacksAndMessages(null);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawBaseArc(canvas);
		drawProgressArc(canvas);
	}
	
	private void drawBaseArc(Canvas canvas){
	    paint.setAntiAlias(true);
	    paint.setColor(trackColor);
	    paint.setStyle(Paint.Style.STROKE);
	    paint.setStrokeWidth(strokeWidth);
	    float left = 0;
	    float top = 0;
	    float right = getWidth() - 0;
	    float bottom = getHeight() - 0;
	
	    // Strokes are centred on the oval, so insetting by the full stroke width leaves a gap of
	    // half the width at each edge.
	    RectF bounds = new RectF(left + strokeWidth, top + strokeWidth, right
	            - strokeWidth, bottom - strokeWidth);
	    canvas.drawArc(bounds, baseStartAngle, baseSweep, false, paint);
	}
	
	private void drawProgressArc(Canvas canvas){
	    paint.setAntiAlias(true);
        paint.setColor(progressColor);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        float left = 0;
        float top = 0;
        float right = getWidth() - 0;
        float bottom = getHeight() - 0;
        RectF bounds = new RectF(left + strokeWidth, top + strokeWidth, right
                - strokeWidth, bottom - strokeWidth);
        canvas.drawArc(bounds, progressStartAngle, progressAngle, false, paint);
	}

	private static class ProgressHandler extends Handler {

		private WeakReference<KtvProgressView> view;

		public ProgressHandler(KtvProgressView view) {
			this.view = new WeakReference<KtvProgressView>(view);
		}

		@Override
		public void handleMessage(Message msg) {
			KtvProgressView v = view.get();
			// Returning here also ends the loop, because no next frame is posted; a later
			// setProgress starts it again.
			if (v == null || v.getVisibility() != View.VISIBLE) {
				return;
			}
			if (msg.what == 1) {
				if(!v.repeat){
					return;
				}
				// The next frame is queued before the angle update, so one message stays pending
				// for as long as the loop runs.
				v.handler.sendEmptyMessageDelayed(1, v.frameInterval);
				v.progressAngle = v.progress * 360;
				v.invalidate();
			}
		}

	}

	public void setRepeat(boolean repeat) {
		this.repeat = repeat;
	}

	/**
	 * Stores the value and queues a frame if none is pending; the arc changes on the next handler frame.
	 */
	public void setProgress(float progress) {
		this.progress = progress;
		running = true;
		// Only one frame message is queued at a time; a value set between frames is picked up by
		// the pending frame.
		if (!handler.hasMessages(1)) {
			handler.sendEmptyMessage(1);
		}
	}

}
