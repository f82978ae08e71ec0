/*
 * Finds child views by id and caches them in a SparseArray stored as the parent view's tag.
 */
package com.zaltatro.fanxing.util;

import android.util.SparseArray;
import android.view.View;

public class ViewHolderUtil
{
  public static <T extends View> T findViewWithCache(View paramView, int paramInt)
  {
    // The tag must be null or this SparseArray; any other tag object throws ClassCastException.
    SparseArray<View> localSparseArray = (SparseArray<View>)paramView.getTag();
    if (localSparseArray == null)
    {
      localSparseArray = new SparseArray<View>();
      paramView.setTag(localSparseArray);
    }
    View localView = (View)localSparseArray.get(paramInt);
    if (localView == null)
    {
      localView = paramView.findViewById(paramInt);
      localSparseArray.put(paramInt, localView);
    }
    return (T)localView;
  }
}
