/*
 * Text view that tints its compound drawables with the skin's primary text colour and sets its
 * alpha from its state. applySkin snapshots the current compound drawables, builds the colour
 * filter and then applies it. drawableStateChanged re-applies that filter and sets alpha to 0.4
 * when idle and 0.1 when pressed, focused or selected.
 */
package com.zaltatro.android.app.fanxing;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.entity.SkinColorType;

public class SkinSecondaryIconText
  extends TextView
  implements SkinAware
{
  /**
   * Snapshot taken in applySkin: before the first applySkin the tint step does nothing, and
   * drawables set later stay untinted until applySkin runs again.
   */
  private Drawable[] compoundDrawables;
  private ColorFilter tintFilter;
  
  public SkinSecondaryIconText(Context paramContext)
  {
    super(paramContext);
  }
  
  public SkinSecondaryIconText(Context paramContext, AttributeSet paramAttributeSet)
  {
    super(paramContext, paramAttributeSet);
  }
  
  public SkinSecondaryIconText(Context paramContext, AttributeSet paramAttributeSet, int paramInt)
  {
    super(paramContext, paramAttributeSet, paramInt);
  }
  
  private void applyTint()
  {
    Drawable[] arrayOfDrawable = this.compoundDrawables;
    if (arrayOfDrawable == null) {
      return;
    }
    int i = 0;
    int j = arrayOfDrawable.length;
    while (i < j)
    {
      Drawable localDrawable = arrayOfDrawable[i];
      if (localDrawable != null) {
        // mutate stops the filter from reaching other views that share this drawable's constant
        // state.
        localDrawable.mutate().setColorFilter(this.tintFilter);
      }
      i += 1;
    }
  }
  
  private void updateTint()
  {
    this.compoundDrawables = getCompoundDrawables();
    int i = SkinEngine.getInstance().getColorByType(SkinColorType.PRIMARY_TEXT);
    SkinEngine.getInstance();
    this.tintFilter = SkinEngine.createTintFilter(i);
  }
  
  @Override
  public void applySkin()
  {
    updateTint();
    applyTint();
  }
  
  @Override
  protected void drawableStateChanged()
  {
    super.drawableStateChanged();
    applyTint();
    float f;
    if ((!isPressed()) && (!isFocused()) && (!isSelected())) {
      f = 0.4F;
    } else {
      f = 0.1F;
    }
    setAlpha(f);
  }
}
