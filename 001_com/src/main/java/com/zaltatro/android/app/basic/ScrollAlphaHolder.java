/*
 * Fades registered views in step with a scroll offset. scrollTo clamps the offset to 0..maxHeight,
 * divides it by maxHeight, passes the fraction through the interpolator and applies the result as
 * view alpha and as background drawable alpha. onScrollChanged filters out repeat calls once the
 * views are fully opaque.
 */
package com.zaltatro.android.app.basic;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.zaltatro.common.utils.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class ScrollAlphaHolder {
  private int maxHeight = 0;
  private List<View> alphaViews = new ArrayList<View>();
  private List<View> backgroundViews = new ArrayList<View>();
  private float currentAlpha = 0;
  private int lastTarget = -1;
  private int lastScroll;
  private AlphaInterpolator alphaInterpolator;

  /**
   * Non-positive heights are ignored; until a positive one is set, scrollTo does nothing.
   */
  public void setMaxHeight(int maxheight) {
    if (maxheight > 0) {
      maxHeight = maxheight;
    }
  }

  public void addAlphaView(View view) {
    alphaViews.add(view);
  }

  public void scrollTo(int height, boolean reverse) {
    if (DebugLog.isDebug) {
      DebugLog.log(
          "ScrollViewAlphaHolder",
          "scrollTo mAlpha=" + currentAlpha + " height=" + height + " mMaxHeight=" + maxHeight);
    }
    if (maxHeight <= 0) return;
    // Stored before clamping, so it keeps raw values such as negative offsets.
    lastScroll = height;
    if (height < 0) {
      height = 0;
    } else if (height > maxHeight) {
      height = maxHeight;
    }

    // E.g. maxHeight 200 and height 50 give 0.25; a height of 300 clamps to 200 and gives 1; with
    // reverse, the linear interpolator turns 0.25 into 0.75.
    float linearAlpha = height / (float) maxHeight;

    float v = getInterpolator().interpolate(linearAlpha);
    if (reverse) {
      v = 1 - v;
    }

    currentAlpha = v;
    applyBackgroundAlpha(v);
    applyAlpha(v);
  }

  public void onScrollChanged(int target) {
    if (lastTarget == target && currentAlpha == 1) {
      return;
    }

    lastTarget = target;

    // lastTarget is already updated above, so a later call with the same target is also skipped
    // while alpha stays 1.
    if (target >= maxHeight && currentAlpha == 1) {
      return;
    }

    scrollTo(target, false);
  }

  private void applyAlpha(float alpha) {
    for (View v : alphaViews) {
      if (v != null) {
        v.setAlpha(alpha);
      }
    }
  }

  private void applyBackgroundAlpha(float alpha) {
    for (View v : backgroundViews) {
      if (v != null) {
        applyDrawableAlpha(alpha, v);
      }
    }
  }

  private void applyDrawableAlpha(float alpha, View v) {
    Drawable background = v.getBackground();
    if (background != null) {
      // Scales to the drawable's 0..255 range with truncation, e.g. 0.5 becomes 127.
      int i = ((int) (alpha * 255));
      background.setAlpha(i);
      v.setBackgroundDrawable(background);
    }
  }

  public AlphaInterpolator getInterpolator() {
    if (alphaInterpolator == null) {
      alphaInterpolator = new LinearAlphaInterpolator();
    }
    return alphaInterpolator;
  }

  public void setInterpolator(AlphaInterpolator alphaInterpolator) {
    this.alphaInterpolator = alphaInterpolator;
  }
}
