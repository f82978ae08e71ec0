/*
 * Draws its image clipped to a circle centred in the view. Layout records the view bounds and a
 * radius of half the shorter side. draw then masks the image with offscreen layers: a filled
 * circle is drawn first, and the image is composited onto it with SRC_IN so only pixels inside the
 * circle survive. Turning round off bypasses both steps, and autoTrans dims the view while it is
 * pressed, focused or selected.
 */
package com.zaltatro.common.base.ktvplayingbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.zaltatro.common.base.KGImageView;
import com.zaltatro.common.utils.CommonUtils;

/**
 * 圆形头像
 * 
 */
public class KGCommonCircularImageView extends KGImageView {

   private boolean round = true; // 是否切成圆形
   private boolean autoTrans = true; // 是否自动调元素透明度

   private final RectF bounds = new RectF();
   /**
    * Starts at 2 and is scaled by density in initPaints; onLayout overwrites it on every layout
    * while round is true.
    */
   private float radius = 2f;

   private final Paint maskPaint = new Paint();
   private final Paint borderPaint = new Paint();
   private final Paint ringPaint = new Paint();

   
   
   public KGCommonCircularImageView(Context context) {
      super(context);
      initPaints(context, null);
   }

   public KGCommonCircularImageView(Context context, AttributeSet attrs) {
      super(context, attrs);
      initPaints(context, attrs);
   }

   public KGCommonCircularImageView(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
      initPaints(context, attrs);
   }

   private void initPaints(Context context, AttributeSet attrs) {
      maskPaint.setAntiAlias(true);
      // SRC_IN keeps the layer's pixels only where the destination, here the circle, is already
      // opaque.
      maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
      
      borderPaint.setAntiAlias(true);
      float borderWidth = CommonUtils.dpToPx(getContext(), 1f);
      borderPaint.setStrokeWidth(borderWidth);
      borderPaint.setColor(0xFFFFFFFF);
      
      ringPaint.setAntiAlias(true);
      ringPaint.setStyle(Paint.Style.STROKE);
      float density = getResources().getDisplayMetrics().density;
      radius = radius * density;      
   }

   @Override
   protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
      super.onLayout(changed, left, top, right, bottom);

      // Bounds and radius are refreshed only by layouts that happen while round is true.
      if (!round) {
         return;
      }
      
      int width = getWidth();
      int height = getHeight();
      
      bounds.set(0, 0, width, height);
      
      // The shorter side is used so the circle fits. Example: a 120 by 80 view with zero padding
      // gives w = 80 and a radius of 40, centred at (60, 40).
      int w = width > height ? height : width;      
      radius = ((float) w - getCircleDrawablePadding() * 2)  / 2;      
   }
   
   /**
    * 返回绘制到圆的四条边上的东西之间与视图边缘的距离
    * 
    * @return float 距离像素
    */
   public float getCircleDrawablePadding() {
      return 0f;
   }
   
   @Override
   public void draw(Canvas canvas) {
      if (!round) {
         super.draw(canvas);
         return;
      }

      // The outer layer holds the circle shape. The inner layer, drawn with maskPaint, receives
      // the image and is composited onto the circle when it is restored, so the two restores must
      // stay in this order.
      canvas.saveLayer(bounds, borderPaint, Canvas.ALL_SAVE_FLAG);
      //绘制圆形遮罩
      canvas.drawCircle(bounds.width() / 2, bounds.height() / 2,
            radius - ringWidth, borderPaint);
      
      canvas.saveLayer(bounds, maskPaint, Canvas.ALL_SAVE_FLAG);
      super.draw(canvas);
      canvas.restore();
      // A ring is drawn only when ringWidth is positive; the mask circle above shrinks by the same
      // width so the ring sits around the image.
      if(ringWidth > 0){
         canvas.drawCircle(bounds.width() / 2, bounds.height() / 2,
               radius - ringWidth / 2, ringPaint);
      }
      canvas.restore();
   }

   /**
    * 是否切成圆形
    * 
    * @param round
    */
   public void setRound(boolean round) {
      this.round = round;
      invalidate();
   }

   /**
    * 是否自动调元素透明度
    * 
    * @param autoTrans
    */
   public void setAutoTrans(boolean autoTrans) {
      // Takes effect at the next drawable state change; the current alpha is left as it is.
      this.autoTrans = autoTrans;
   }

   @Override
   protected void drawableStateChanged() {
      super.drawableStateChanged();

      if (autoTrans) {
         // Example: pressing the view drops it to 0.3 alpha, and releasing it restores 1 when it
         // is not also focused or selected.
         setAlpha(isPressed() || isFocused() || isSelected() ? 0.3f : 1f);
      }
   }

   
   
   //外环的宽度
   private int ringWidth = 0;
   private final int borderWidth = 0;
   private int extraPadding = 0;
   int drawOffset = 0;
}
