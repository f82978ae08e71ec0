/*
 * Draws a cover image stretched over its bounds, shades it with a radial gradient, a skin tint and
 * a fixed black overlay, then fills a curved region at the bottom edge with a transparent SRC_IN
 * paint. Subclasses add content through drawOverlay, which runs between the image and the shading
 * layers. The curve and the gradient are rebuilt on every bounds change, and updateTint rereads
 * the skin color.
 */
package com.zaltatro.android.netmusic.bills.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.utils.ColorUtils;

/**
 * 曲面封面的Drawable，屏幕上显示的曲面（二次贝赛尔曲线）和背后的渐变都由这个类管理
 */
public class CurvedCoverDrawable extends Drawable {

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG); //绘图画笔
	private Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG); //蒙层画笔，以SRC_IN模式沿二次贝塞尔曲线绘制
	private Path curvePath = new Path(); //二次贝塞尔曲线
	private RadialGradient shader;
	private int tintColor; //蒙层颜色
	private Bitmap bitmap;
	private int overlayColor;

	public CurvedCoverDrawable(@DrawableRes int drawableResId) {

		maskPaint.setColor(Color.TRANSPARENT);
		maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		Resources resources = KGApplication.getContext().getResources();
		bitmap = BitmapFactory.decodeResource(resources, drawableResId);
		tintColor = ColorUtils.withAlpha(SkinEngine.getInstance().getColorByType(SkinColorType.COMMON_WIDGET), 0.2f);
		overlayColor = Color.argb(51, 0, 0, 0);
	}

	@Override
	public void draw(@NonNull Canvas canvas) {
		// Layer order is image, subclass overlay, gradient rect, tint, overlay color, then the
		// curve. setAlpha and setColorFilter only change paint, so the two drawColor fills ignore
		// them.
		canvas.drawBitmap(bitmap, null, getBounds(), paint);
		drawOverlay(canvas);
		canvas.drawRect(getBounds(), paint);
		canvas.drawColor(tintColor);
		canvas.drawColor(overlayColor);
		canvas.drawPath(curvePath, maskPaint);
	}

	protected void drawOverlay(@NonNull Canvas canvas){
		//用于给子类绘制接口的空方法
	}

	@Override
	public void setAlpha(int i) {
		paint.setAlpha(i);
	}

	@Override
	public void setColorFilter(@Nullable ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		return 0;
	}

	@Override
	public void setBounds(int left, int top, int right, int bottom) {
		super.setBounds(left, top, right, bottom);
		updatePath();
		updateShader();
	}

	public void updateTint(){
		tintColor = ColorUtils.withAlpha(SkinEngine.getInstance().getColorByType(SkinColorType.COMMON_WIDGET), 0.2f);
		invalidateSelf();
	}

	private void updateShader() {
		int height = getBounds().height();
		int width = getBounds().width() / 2;
		// The radius reaches from the center to a corner. For 400 by 200 bounds the center is
		// (200, 100) and r = sqrt(200² + 100²) ≈ 223.6. Empty bounds give r = 0, and the previous
		// shader stays on the paint.
		float r = (float) Math.sqrt(Math.pow(width, 2) + Math.pow(height / 2, 2));
		if (r <= 0) {
			return;
		}
		shader = new RadialGradient(width, height / 2, r,
				0,
				Color.argb(0xe6, 0, 0, 0), Shader.TileMode.CLAMP);
		paint.setShader(shader);
	}

	private void updatePath() {
		int height = getBounds().height();
		int width = getBounds().width();
		curvePath.reset();
		// For 600 by 300 bounds the curve runs from (0, 300) to (600, 300) with control point
		// (300, 200), peaking at y = 250. Filling closes it along the bottom edge.
		curvePath.moveTo(0, height);
		curvePath.quadTo(width / 2,
				height - (width / 6),
				width, height);
	}
}
