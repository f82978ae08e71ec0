/*
 * Rounded image view that darkens itself with a translucent rounded overlay while pressed, focused
 * or selected, unless setNeedDrawStateMask(false) turns that off. drawableStateChanged sets the
 * overlay flag, and onDraw paints the overlay after the image. When the skin is applied, the image
 * is replaced by a near-transparent fill of the skin's basic widget color.
 */
package com.zaltatro.common.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.roundedimageview.RoundedImageView;

public class UserCenterCornerImageView extends RoundedImageView implements SkinAware {
  private boolean stateMaskVisible = false;

  private int maskColor = 0;
  private boolean drawStateMask = true;//是否显示的点击的蒙层，部分页面不需要显示

  private int cornerRadius;

  private Paint maskPaint;

  private int bitmapWidth;
  private int bitmapHeight;

  public void setNeedDrawStateMask(boolean drawStateMask) {
    this.drawStateMask = drawStateMask;
  }

  public UserCenterCornerImageView(Context context) {
    super(context);
    init();
  }

  public UserCenterCornerImageView(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public UserCenterCornerImageView(Context context, @Nullable AttributeSet attrs,
      int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  private void init() {
    maskColor = Color.parseColor("#4c000000");
    maskPaint = new Paint();
    maskPaint.setAntiAlias(true);
    // The overlay color is black with alpha 0x44 (68 of 255).
    maskPaint.setColor(0x44000000);
    maskPaint.setStyle(Paint.Style.FILL);
    cornerRadius = DisplayUtils.getDimensionPixelSize(getContext(), ResourceIds.DimenIds.hw_8px_height);
    // The overlay in onDraw uses the same radius, so its corners match the image's rounding.
    setCornerRadius(cornerRadius);
  }

  @Override
  protected void drawableStateChanged() {
    super.drawableStateChanged();
    // Both branches invalidate, so the overlay appears or disappears on the next draw.
    if (!isPressed() && !isFocused() && !isSelected()) {
      stateMaskVisible = false;
      invalidate();
    } else {
      stateMaskVisible = true;
      invalidate();
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    if (stateMaskVisible && drawStateMask) {
      // Covers the measured size and is drawn after super.onDraw, so it sits over the image.
      RectF rectF = new RectF(0f, 0, (float) this.getMeasuredWidth(),
          (float) this.getMeasuredHeight());
      canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, maskPaint);
    }
  }

  @Override
  public void applySkin() {
    int newColor = SkinEngine.getInstance().getColorByType(SkinColorType.BASIC_WIDGET);
    // The color keeps the skin color's RGB and forces alpha to 0x0f, e.g. 0xFF336699 becomes
    // 0x0F336699. With both bitmap sizes positive, a bitmap of that size is filled; otherwise a
    // ColorDrawable is used.
    if (bitmapWidth > 0 && bitmapHeight > 0) {
      Bitmap bitmap = createColorBitmap(
          ((0x0f << 24) | (newColor & 0x00ffffff)), bitmapWidth, bitmapHeight);
      setImageBitmap(bitmap);
    } else {
      setImageDrawable(new ColorDrawable(((0x0f << 24) | (newColor & 0x00ffffff))));
    }
  }

  private Bitmap createColorBitmap(@ColorInt int newColor,
      int w, int h) {
    // ARGB_8888 keeps the low alpha of the fill.
    Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    Rect rect = new Rect(0, 0, w, h);
    Canvas canvas = new Canvas(result);
    Paint paint = new Paint();
    paint.setColor(newColor);
    paint.setAntiAlias(true);
    paint.setStyle(Paint.Style.FILL);
    canvas.drawRect(rect, paint);
    return result;
  }
}
