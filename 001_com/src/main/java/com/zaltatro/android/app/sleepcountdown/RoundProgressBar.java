/*
 * Draws a circular progress ring as a custom View: a full ring in one colour, an arc in a second
 * colour covering progress out of max, and a small dot where that arc ends. Colours, ring width,
 * max and style come from the RoundProgressBar styled attributes. setProgress clamps its value and
 * calls postInvalidate, so it can be called from any thread. The synchronized getters and setters
 * for max and progress share the view's lock.
 */
package com.zaltatro.android.app.sleepcountdown;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zaltatro.viper.R;

public class RoundProgressBar extends View {
	/**
	 * 画笔对象
	 */
	private Paint paint;

	/**
	 * 进度条圆环高亮显示的矩形 - 绘制弧线
	 */
	private RectF progressRect;
	/**
	 * 进度条圆点显示的矩形 - 绘制圆点
	 */
	private RectF dotRect;

	private Context context;

	/**
	 * 圆环的颜色
	 */
	private int circleColor;

	/**
	 * 圆环进度的颜色
	 */
	private int circleProgressColor;

	/**
	 * 文字的颜色
	 */
	private int textColor;

	/**
	 * 文字的大小
	 */
	private float textSize;

	/**
	 * 圆环的宽度
	 */
	private float roundWidth;

	/**
	 * 最大进度
	 */
	private int max;

	/**
	 * 当前进度
	 */
	private int progress;
	/**
	 * 是否显示文字
	 */
	private boolean showText;
	/**
	 * 设置进度的风格，实心或者空心
	 */
	private int progressStyle;

	/**
	 * Pixels per density-independent pixel, used to size the end dot at 1.6 dp from its centre.
	 */
	private float density;

	/**
	 * 进度条圆点颜色
	 */
	private int dotColor = Color.parseColor("#33ccff");

	/**
	 * Used when inflated from XML; it hands off to the three-argument constructor with defStyle 0.
	 */
	public RoundProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		this.context = context;
		density = context.getResources().getDisplayMetrics().density;
	}

	public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		density = context.getResources().getDisplayMetrics().density;

		paint = new Paint();
		progressRect = new RectF();
		dotRect = new RectF();

		TypedArray mTypedArray = context.obtainStyledAttributes(attrs,
				R.styleable.RoundProgressBar);
		// 获取自定义属性和默认值
		circleColor = mTypedArray.getColor(1, 0xFFFF0000);
		// Attributes are read by their position in the styleable array. Without a value the ring
		// is red, the progress green and max 1000, and the size defaults are raw pixels.
		circleProgressColor = mTypedArray.getColor(2, 0xFF00FF00);
		textColor = mTypedArray.getColor(5, 0xFF00FF00);
		textSize = mTypedArray.getDimension(7, 15);
		roundWidth = mTypedArray.getDimension(3, 5);
		max = mTypedArray.getInteger(0, 1000);
		showText = mTypedArray.getBoolean(6, true);
		progressStyle = mTypedArray.getInt(4, 0);
		
		// The TypedArray has to be recycled once every value is read.
		mTypedArray.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);
		/**
		 * 画圆环
		 */
		int centre = getWidth() / 2; // 获取圆心的x坐标
		// Only the width is used, so the centre's x and y are equal. A width of 200 with a ring
		// width of 10 gives centre 100 and radius 100 - 5 - 5 = 90, keeping the stroke inside the
		// view.
		int radius = (int) (centre - roundWidth / 2 - 5); // 圆环的半径
		paint.setColor(circleColor); // 设置圆环的颜色
		paint.setStyle(Paint.Style.STROKE); // 设置空心
		paint.setStrokeWidth(roundWidth); // 设置圆环的宽度
		paint.setAntiAlias(true); // 消除锯齿
		canvas.drawCircle(centre, centre, radius, paint); // 画出圆环
		if (max == 0) {
			return;
		}

		/**
		 * 画圆弧 ，画圆环的进度
		 */
		// 设置进度的圆环宽度
		paint.setStrokeWidth(roundWidth);
		// 设置进度的颜色
		paint.setColor(circleProgressColor);
		progressRect.set(centre - radius, centre - radius, centre + radius,
				centre + radius);

		switch (progressStyle) {
		case 0: // 空心
			paint.setStyle(Paint.Style.STROKE);
			// Starts at the top and sweeps counter-clockwise. Integer division: progress 250 of
			// 1000 gives -360 * 250 / 1000 = -90 degrees. onDraw divides by max, so it returns
			// after the ring when max is zero.
			canvas.drawArc(progressRect, -90, -360 * progress / max, false, paint); // 根据进度画圆弧
			break;
		case 1: // 实心
			// The solid style starts at the 3 o'clock position and sweeps clockwise as a filled
			// wedge, and nothing is drawn when progress is 0.
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			if (progress != 0)
				canvas.drawArc(progressRect, 0, 360 * progress / max, true, paint);
			break;
		}

		/**
		 * 小圆点
		 */
		double x = centre + Math.sin(Math.toRadians(360d * (max - progress) / max)) * radius;
		// Places the dot at an angle of 360 * (max - progress) / max clockwise from the top. With
		// progress 250 of 1000 that is 270°, so x = centre - radius and y = centre, the point
		// where the counter-clockwise hollow arc ends.
		double y = centre - Math.cos(Math.toRadians(360d * (max - progress) / max)) * radius;
		float dotX = (float) x;
		float dotY = (float) y;
		// A square 1.6 dp on each side of the centre, so the dot is 3.2 dp across.
		dotRect.set(dotX - 1.6f * density, dotY - 1.6f * density,
				dotX + 1.6f * density, dotY + 1.6f * density);
		paint.setColor(dotColor);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		canvas.drawOval(dotRect, paint);
	}

	public synchronized int getMax() {
		return max;
	}

	/**
	 * 设置进度的最大值
	 */
	public synchronized void setMax(int max) {
		// Zero is accepted: onDraw then draws the ring alone.
		if (max < 0) {
			throw new IllegalArgumentException("max not less than 0");
		}
		this.max = max;
	}

	/**
	 * 获取进度
	 */
	public synchronized int getProgress() {
		return progress;
	}

	/**
	 * 设置进度，此为线程安全控件，由于考虑多线的问题，需要同步 刷新界面调用postInvalidate()能在非UI线程刷新
	 */
	public synchronized void setProgress(int progress) {
		// Values above max are clamped, so 1200 with max 1000 stores 1000, while negative values
		// throw.
		if (progress < 0) {
			throw new IllegalArgumentException("progress not less than 0");
		}
		if (progress > max) {
			progress = max;
		}
		if (progress <= max) {
			this.progress = progress;
			postInvalidate();
		}
	}

	public int getCricleColor() {
		return circleColor;
	}

	/**
	 * The colour and size setters only store their value; the view uses it on its next draw, such
	 * as the one setProgress queues.
	 */
	public void setCricleColor(int cricleColor) {
		this.circleColor = cricleColor;
	}

	public int getCricleProgressColor() {
		return circleProgressColor;
	}

	public void setCricleProgressColor(int cricleProgressColor) {
		this.circleProgressColor = cricleProgressColor;
	}

	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public float getTextSize() {
		return textSize;
	}

	public void setTextSize(float textSize) {
		this.textSize = textSize;
	}

	public float getRoundWidth() {
		return roundWidth;
	}

	public void setRoundWidth(float roundWidth) {
		this.roundWidth = roundWidth;
	}
	public void setColorID(int id)
	{
		// The argument is used directly as the dot's colour value in paint.setColor.
		dotColor = id;
	}
}
