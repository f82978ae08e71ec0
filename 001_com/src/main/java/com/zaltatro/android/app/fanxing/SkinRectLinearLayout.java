/*
 * Linear layout that clips its children to a rounded rectangle and, when the skin is applied,
 * paints a rounded background with a one-pixel outline in skin colours. The corner radius,
 * background flag and clip flag come from XML, and the radius falls back to a dimension resource.
 * The clip path is built lazily during dispatchDraw and cached. onMeasure clears that cache
 * whenever the measured size changes, so the path keeps matching the current bounds.
 */
package com.zaltatro.android.app.fanxing;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.viper.R;
import com.tencent.qmethod.pandoraex.monitor.DeviceInfoMonitor;

public class SkinRectLinearLayout
  extends LinearLayout
  implements SkinAware
{
  private boolean clipContent = true;
  private float cornerRadius = 0.0F;
  /**
   * Starts false, so the first clipped draw builds the path.
   */
  private boolean pathValid;
  private Path roundRectPath = new Path();
  private boolean roundBackground = true;
  
  public SkinRectLinearLayout(Context paramContext)
  {
    this(paramContext, null);
  }
  
  public SkinRectLinearLayout(Context paramContext, AttributeSet paramAttributeSet)
  {
    this(paramContext, paramAttributeSet, 0);
  }
  
  public SkinRectLinearLayout(Context paramContext, AttributeSet paramAttributeSet, int paramInt)
  {
    super(paramContext, paramAttributeSet, paramInt);
    readAttributes(paramContext, paramAttributeSet);
  }
  
  // The path is cached until the measured size changes
  private Path getRoundRectPath()
  {
    if (this.pathValid) {
      return this.roundRectPath;
    }
    this.roundRectPath.reset();
    // Uses the laid-out size: at 200x100 with radius 12, the path is a 200x100 rectangle with
    // 12-pixel rounded corners.
    int i = getWidth();
    int j = getHeight();
    RectF localRectF = new RectF(0.0F, 0.0F, i, j);
    this.roundRectPath.addRoundRect(localRectF, this.cornerRadius, this.cornerRadius, Path.Direction.CW);
    this.pathValid = true;
    return this.roundRectPath;
  }
  
  private void readAttributes(Context paramContext, AttributeSet paramAttributeSet)
  {
    if (paramAttributeSet != null)
    {
      TypedArray typedArray = paramContext.obtainStyledAttributes(paramAttributeSet, R.styleable.SkinRectLinearLayout);
      if (typedArray != null)
      {
        // Indices 0, 1 and 2 are positions in the SkinRectLinearLayout styleable array: radius,
        // round background and clip content.
        this.cornerRadius = typedArray.getDimension(0, getResources().getDimension(R.dimen.kan_main_common_round_conner));
        this.roundBackground = typedArray.getBoolean(1, true);
        this.clipContent = typedArray.getBoolean(2, true);
        typedArray.recycle();
      }
      else
      {
        this.cornerRadius = getResources().getDimension(R.dimen.kan_main_common_round_conner);
      }
    }
    else
    {
      this.cornerRadius = getResources().getDimension(R.dimen.kan_main_common_round_conner);
    }
    DeviceInfoMonitor.getModel();
    // clipPath needs a software layer on these API levels
    if ((Build.VERSION.SDK_INT < 19) && (Build.VERSION.SDK_INT >= 11)) {
      setLayerType(1, null);
    }
  }
  
  private void updateBackground()
  {
    if (!this.roundBackground)
    {
      setBackgroundDrawable(null);
      return;
    }
    int i = SkinEngine.getInstance().getColorByType(SkinColorType.MSG_BOX);
    int j = SkinEngine.getInstance().getColorByType(SkinColorType.LINE);
    GradientDrawable localGradientDrawable = new GradientDrawable();
    // Shape 0 is a rectangle; setCornerRadius rounds it with the same radius the clip path uses.
    localGradientDrawable.setShape(0);
    localGradientDrawable.setCornerRadius(this.cornerRadius);
    localGradientDrawable.setColor(i);
    // A 1-pixel stroke in the skin's line colour outlines the message-box colour fill.
    localGradientDrawable.setStroke(1, j);
    setBackgroundDrawable(localGradientDrawable);
  }
  
  @Override
  public void applySkin()
  {
    updateBackground();
  }
  
  @Override
  protected void dispatchDraw(Canvas paramCanvas)
  {
    if (this.clipContent) {
      try
      {
        // If the canvas rejects clipPath, the exception is logged and the children are drawn
        // unclipped.
        paramCanvas.clipPath(getRoundRectPath());
      }
      catch (UnsupportedOperationException localUnsupportedOperationException)
      {
        localUnsupportedOperationException.printStackTrace();
      }
    }
    super.dispatchDraw(paramCanvas);
  }
  
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    // The previous measured size has to be read before super.onMeasure replaces it.
    int oldWidth = getMeasuredWidth();
    int oldHeight = getMeasuredHeight();
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    if (this.clipContent)
    {
      widthMeasureSpec = getMeasuredWidth();
      heightMeasureSpec = getMeasuredHeight();
      // Only a real size change invalidates the cached path; repeated measures at the same size
      // keep it.
      if ((widthMeasureSpec != oldWidth) || (heightMeasureSpec != oldHeight)) {
        this.pathValid = false;
      }
    }
  }

  public SkinRectLinearLayout setRoundBackground(boolean roundBackground) {
    // The background is rebuilt only in applySkin, so this flag takes visible effect at the next
    // skin application.
    this.roundBackground = roundBackground;
    invalidate();
    return this;
  }
}
