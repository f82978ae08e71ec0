/*
 * Text view whose background is a rounded-rectangle GradientDrawable with a 15dp corner radius.
 * setIconAndText puts an icon left of the text. setTintColor then recolours that icon, the text
 * and a 0.5dp border of the background with one color.
 */
package com.zaltatro.android.kuqun;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaltatro.common.utils.DisplayUtils;

public class KuqunBgTransTextView extends TextView {

  private GradientDrawable background;

  public KuqunBgTransTextView(Context context) {
    this(context, null);
  }

  public KuqunBgTransTextView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public KuqunBgTransTextView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initBackground(context);
  }

  private void initBackground(Context context) {
    background = new GradientDrawable();
    background.setShape(GradientDrawable.RECTANGLE);
    background.setCornerRadius(DisplayUtils.dip2px(context, 15f));
    setBackgroundDrawable(background);
  }

  @Override
  protected void drawableStateChanged() {
    super.drawableStateChanged();
  }

  public void setIconAndText(int resId, String text) {
    Drawable drawable = getContext().getResources().getDrawable(resId);
    if (drawable != null) {
      // setCompoundDrawables draws nothing unless bounds are set, so the icon is sized to its
      // minimum width and height; a null drawable clears the left icon.
      drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
    }
    setCompoundDrawables(drawable, null, null, null);
    setText(text);
  }

  public void setTintColor(int colorId) {
    int color = getContext().getResources().getColor(colorId);
    Drawable[] drawables = getCompoundDrawables();
    for (Drawable drawable : drawables) {
      if (drawable != null) {
        // mutate gives this view its own drawable state, so the color filter does not carry over
        // to other users of the same resource.
        drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
      }
    }
    setTextColor(color);
    background.setStroke(DisplayUtils.dip2px(getContext(), 0.5f), color);
  }
}
