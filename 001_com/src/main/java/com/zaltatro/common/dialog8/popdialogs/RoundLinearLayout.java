/*
 * LinearLayout that clips everything it draws, children included, to a rectangle with 7 dp rounded
 * corners. onLayout keeps rect at the view's size, and draw uses it for two offscreen layers: a
 * white rounded mask, then the normal drawing composited onto that mask.
 */
package com.zaltatro.common.dialog8.popdialogs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.LinearLayout;

import com.zaltatro.common.utils.DebugLog;

/**
 * 用于设置圆角的线性布局
 */
public class RoundLinearLayout extends LinearLayout {
	private final RectF rect = new RectF();
	private final Paint clipPaint = new Paint(); // 用于裁剪内容的画笔
	private final Paint maskPaint = new Paint(); // 用于绘制最终遮罩的画笔
	/**
	 * Corner radius in pixels, e.g. 7 dp at density 2.0 is 14 px; it is 0 when display metrics are
	 * missing.
	 */
	private int radius;

	public RoundLinearLayout(Context context) {
		super(context);
		initPaints();
	}

	public RoundLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}

	public RoundLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initPaints();
	}

	private float dpToPx(Context context, int dp) {
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		return displayMetrics != null ? TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics) : 0;
	}

	private void initPaints() {
		radius = (int) dpToPx(getContext(), 7);

		// 用于裁剪内容
		clipPaint.setAntiAlias(true);
		clipPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

		// 用于绘制遮罩
		maskPaint.setAntiAlias(true);
		maskPaint.setColor(Color.WHITE);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		int width = getWidth();
		int height = getHeight();
		// The layers in draw use these bounds, so the mask follows every size change.
		rect.set(0, 0, width, height);
	}

	@Override
	public void draw(Canvas canvas) {
		try {
			// 创建一个新的图层
			canvas.saveLayer(rect, maskPaint, Canvas.ALL_SAVE_FLAG);
			canvas.drawRoundRect(rect, radius, radius, maskPaint);
			// The inner layer's paint uses SRC_IN, so when it is merged back only pixels that fall
			// on the mask remain.
			canvas.saveLayer(rect, clipPaint, Canvas.ALL_SAVE_FLAG);
			super.draw(canvas);
			canvas.restore(); // 将画面的内容与源图层合并，确保内容被遮罩裁剪
			// The second restore puts the masked result on the real canvas; an exception is
			// printed only when debug logging is enabled.
			canvas.restore();
		} catch (Exception e) {
			if (DebugLog.isDebugEnabled()) {
				e.printStackTrace();
			}
		}
	}
}
