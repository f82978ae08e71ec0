/*
 * Clips the image to a rounded rectangle by drawing into stacked layers: a white rounded rect, a
 * SRC_IN mask layer and an alpha layer holding the image. An optional overlay bitmap can be drawn
 * over the image inside the mask, and the whole view can be dimmed.
 */
package com.zaltatro.fm.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.zaltatro.common.base.KGImageView;
import com.zaltatro.modulefm.R;

/**
 * Image view clipped to a rounded rectangle, with an optional overlay bitmap.
 */
public class KGFMRoundImageView extends KGImageView {


	private final RectF rect = new RectF();
	/**
	 * Starts as 2 dp and is converted to pixels in init(), so on a density of 3 it becomes 6 px.
	 * setRectAdius stores its argument with no conversion.
	 */
	private float cornerRadius = 2;

	private final Paint maskPaint = new Paint();
	private final Paint backgroundPaint = new Paint();
	private final Paint bitmapPaint = new Paint();

	private Bitmap defaultBitmap=null;

	private boolean isShadow=false;

	private int alpha=0xFF;

	public KGFMRoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public KGFMRoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		
		maskPaint.setAntiAlias(true);
		maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		
		backgroundPaint.setAntiAlias(true);
		backgroundPaint.setColor(0xFFFFFFFF);
		
		cornerRadius = cornerRadius * getResources().getDisplayMetrics().density;
		ensureDefaultBitmap();
	}

	public void setRectAdius(float rect) {
		cornerRadius = rect;
		invalidate();
	}
	
	public void setIsShadow(boolean isShadow){
		this.isShadow=isShadow;
		invalidate();
	}
	
	public void setIsAlpha(boolean foo){
		// true gives a layer alpha of 100 out of 255, about 39% opacity; false restores full
		// opacity.
		this.alpha=foo?100:0xFF;
		invalidate();
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		final int w=getWidth();
		final int h=getHeight();
		// draw() uses this rect for every layer, so it stays empty until the first layout.
		rect.set(0, 0, w, h);
	}

	@Override
	public void draw(Canvas canvas) {
		
		final int saveCount = canvas.saveLayer(rect, backgroundPaint, Canvas.ALL_SAVE_FLAG);
		canvas.drawRoundRect(rect, cornerRadius, cornerRadius, backgroundPaint);
		// When this layer is restored, SRC_IN keeps its pixels only where the white rounded rect
		// beneath is opaque, which cuts off the corners.
		canvas.saveLayer(rect, maskPaint, Canvas.ALL_SAVE_FLAG);
		canvas.saveLayerAlpha(rect, alpha, Canvas.ALL_SAVE_FLAG);
		super.draw(canvas);
		if(isShadow&&defaultBitmap!=null&&!defaultBitmap.isRecycled()){
			// The overlay is stretched to the whole view rect and drawn inside the mask layer, so
			// it is rounded too.
			canvas.drawBitmap(defaultBitmap, new Rect(0,0,defaultBitmap.getWidth(),defaultBitmap.getHeight()), rect, bitmapPaint);
		}
		// One restore pops all three layers in order, applying the alpha first and then the mask.
		canvas.restoreToCount(saveCount);
		
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		ensureDefaultBitmap();
		super.setImageBitmap(bm);
	}

	@Override
	public void setImageResource(int resId) {
		ensureDefaultBitmap();
		super.setImageResource(resId);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		ensureDefaultBitmap();
		super.setImageDrawable(drawable);
	}

	private void ensureDefaultBitmap(){
		// Reloads the overlay when it is missing or recycled; each image setter calls this first.
		if(defaultBitmap==null||defaultBitmap.isRecycled()){
			defaultBitmap=BitmapFactory.decodeResource(getResources(), R.drawable.fm_distinguish_default_image_normal);
		}
	}
	
}
