/*
 * Image view that reads four corner radii, a border width and colour list, an oval flag and a
 * scale type from XML in its three-argument constructor; the one-argument constructor reads
 * nothing and keeps the field defaults. Each radius becomes an x/y pair in the eight-value
 * cornerRadii array. The border and oval setters request a redraw when the change can be seen.
 * Negative radii or a negative border width in XML throw IllegalArgumentException, after the
 * attribute array has been recycled.
 */
package com.zaltatro.android.app.fanxing;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.zaltatro.common.ResourceIds;

public class SelectableRoundedImageView
  extends ImageView
{
  // Indexed by the value of the android:scaleType attribute
  private static final ScaleType[] scaleTypes = { ScaleType.MATRIX, ScaleType.FIT_XY, ScaleType.FIT_START, ScaleType.FIT_CENTER, ScaleType.FIT_END, ScaleType.CENTER, ScaleType.CENTER_CROP, ScaleType.CENTER_INSIDE };
  /**
   * Border width in pixels: whole pixels when read from XML, and density-scaled, possibly
   * fractional, when set through setBorderWidthDP.
   */
  private float borderWidth = 0.0F;
  // Two values (x, y) per corner: left-top, right-top, right-bottom, left-bottom
  private float[] cornerRadii = { 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F };
  private boolean cropTop = false;
  private float leftBottomRadius = 0.0F;
  private float leftTopRadius = 0.0F;
  /**
   * Kept non-null: the constructor and setBorderColor both fall back to this same single-colour
   * list when no colour is supplied.
   */
  private ColorStateList mBorderColors = ColorStateList.valueOf(-16777216);
  private boolean oval = false;
  private float rightBottomRadius = 0.0F;
  private float rightTopRadius = 0.0F;
  private int scaleIndex = 0;
  
  public SelectableRoundedImageView(Context paramContext)
  {
    super(paramContext);
  }
  
  public SelectableRoundedImageView(Context paramContext, AttributeSet paramAttributeSet, int paramInt)
  {
    super(paramContext, paramAttributeSet, paramInt);
    TypedArray typedArray = paramContext.obtainStyledAttributes(paramAttributeSet, ResourceIds.Styleable.SelectableRoundedImageView, paramInt, 0);
    // getInt returns -1 when scaleType is absent, so the view keeps its own scale type; otherwise
    // the value indexes scaleTypes, e.g. 6 selects CENTER_CROP.
    paramInt = typedArray.getInt(ResourceIds.Styleable.SelectableRoundedImageView_android_scaleType, -1);
    if (paramInt >= 0) {
      setScaleType(scaleTypes[paramInt]);
    }
    // getDimensionPixelSize converts the dimension to whole pixels and yields 0 when the attribute
    // is missing.
    this.leftTopRadius = ((float)typedArray.getDimensionPixelSize(ResourceIds.Styleable.SelectableRoundedImageView_sriv_left_top_corner_radius, 0));
    this.rightTopRadius = ((float)typedArray.getDimensionPixelSize(ResourceIds.Styleable.SelectableRoundedImageView_sriv_right_top_corner_radius, 0));
    this.leftBottomRadius = ((float)typedArray.getDimensionPixelSize(ResourceIds.Styleable.SelectableRoundedImageView_sriv_left_bottom_corner_radius, 0));
    this.rightBottomRadius = ((float)typedArray.getDimensionPixelSize(ResourceIds.Styleable.SelectableRoundedImageView_sriv_right_bottom_corner_radius, 0));
    if ((this.leftTopRadius < 0.0F) || (this.rightTopRadius < 0.0F) || (this.leftBottomRadius < 0.0F) || (this.rightBottomRadius < 0.0F))
    {
      // Recycling before the throw returns the array even on invalid input.
      typedArray.recycle();
      throw new IllegalArgumentException("radius values cannot be negative.");
    }
    // Bottom corners are stored right-bottom first, so leftTop 8 and rightBottom 4 give
    // {8,8,rt,rt,4,4,lb,lb}.
    this.cornerRadii = new float[] { this.leftTopRadius, this.leftTopRadius, this.rightTopRadius, this.rightTopRadius, this.rightBottomRadius, this.rightBottomRadius, this.leftBottomRadius, this.leftBottomRadius };
    this.borderWidth = ((float)typedArray.getDimensionPixelSize(ResourceIds.Styleable.SelectableRoundedImageView_sriv_border_width, 0));
    if (this.borderWidth < 0.0F)
    {
      typedArray.recycle();
      throw new IllegalArgumentException("border width cannot be negative.");
    }
    // getColorStateList yields null when the attribute is unset, and the check below replaces it
    // with the default.
    this.mBorderColors = typedArray.getColorStateList(ResourceIds.Styleable.SelectableRoundedImageView_sriv_border_color);
    if (this.mBorderColors == null) {
      this.mBorderColors = ColorStateList.valueOf(-16777216);
    }
    this.oval = typedArray.getBoolean(ResourceIds.Styleable.SelectableRoundedImageView_sriv_oval, false);
    typedArray.recycle();
  }

  public SelectableRoundedImageView(Context paramContext, AttributeSet paramAttributeSet)
  {
    this(paramContext, paramAttributeSet, 0);
  }
  
  public float getBorderWidth()
  {
    return this.borderWidth;
  }
  
  public int getBorderColor()
  {
    return this.mBorderColors.getDefaultColor();
  }
  
  public ColorStateList getBorderColors()
  {
    return this.mBorderColors;
  }
  
  public float getCornerRadius()
  {
    // Reports only the left-top radius read from XML; setCornerRadii writes cornerRadii but not
    // this field.
    return this.leftTopRadius;
  }
  
  public void setBorderColor(int paramInt)
  {
    setBorderColor(ColorStateList.valueOf(paramInt));
  }
  
  public void setBorderColor(ColorStateList paramColorStateList)
  {
    // An equal list returns without a redraw; a null argument never equals the non-null current
    // list, so it reaches the fallback below.
    if (this.mBorderColors.equals(paramColorStateList)) {
      return;
    }
    ColorStateList localColorStateList = paramColorStateList;
    if (paramColorStateList == null) {
      localColorStateList = ColorStateList.valueOf(-16777216);
    }
    this.mBorderColors = localColorStateList;
    // With zero width no border is visible, so a colour change alone needs no redraw.
    if (this.borderWidth > 0.0F) {
      invalidate();
    }
  }
  
  public void setBorderWidthDP(float paramFloat)
  {
    // Converts dp to pixels, e.g. 1.5 dp at density 2.0 gives 3 px; an unchanged result skips the
    // redraw.
    paramFloat = getResources().getDisplayMetrics().density * paramFloat;
    if (this.borderWidth == paramFloat) {
      return;
    }
    this.borderWidth = paramFloat;
    invalidate();
  }
  
  // Radii are given in dp and converted to pixels
  public void setCornerRadii(float leftTopRadius, float rightTopRadius, float leftBottomRadius, float rightBottomRadius)
  {
    DisplayMetrics localDisplayMetrics = getResources().getDisplayMetrics();
    leftTopRadius *= localDisplayMetrics.density;
    rightTopRadius *= localDisplayMetrics.density;
    leftBottomRadius *= localDisplayMetrics.density;
    rightBottomRadius *= localDisplayMetrics.density;
    this.cornerRadii = new float[] { leftTopRadius, leftTopRadius, rightTopRadius, rightTopRadius, rightBottomRadius, rightBottomRadius, leftBottomRadius, leftBottomRadius };
  }
  
  public void setCropTop(boolean paramBoolean)
  {
    this.cropTop = paramBoolean;
  }

  public void setOval(boolean oval) {
    this.oval = oval;
    invalidate();
  }
}
