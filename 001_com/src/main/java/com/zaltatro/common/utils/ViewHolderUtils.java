package com.zaltatro.common.utils;

import android.util.SparseArray;
import android.view.View;

/**
 * 通过SparseArray实现Tag cache
 * 
 */
public class ViewHolderUtils {


    /**
     * 通过ID获取子视图，并缓存在父视图的Tag中。<br>
     * <br>
     * 例子:<br>
     * 
     * <pre>
     * ImageView imageView = {@link ViewHolderUtils}.findViewCached(view, R.id.icon);
     * imageView.setImageResource(R.drawable.icon);
     * </pre>
     * 
     * @param view
     *        保存子视图缓存的父视图。
     * @param id
     *        子视图ID。
     * @param <T>
     *        返回的视图类型。
     * @return 找到的子视图。
     */

    @SuppressWarnings("unchecked")
    public static <T extends View> T findViewCached(View view, int id) {
        // The view's tag must be unset or already this SparseArray; a tag of any other type throws
        // ClassCastException.
        SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
        if (viewHolder == null) {
            viewHolder = new SparseArray<View>();
            view.setTag(viewHolder);
        }
        View childView = viewHolder.get(id);
        if (childView == null) {
            childView = view.findViewById(id);
            // A null result is stored, but get still returns null for it, so findViewById runs
            // again on the next call.
            viewHolder.put(id, childView);
        }
        return (T) childView;
    }
}
