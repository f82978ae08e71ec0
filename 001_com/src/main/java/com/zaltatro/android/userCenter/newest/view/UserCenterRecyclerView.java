package com.zaltatro.android.userCenter.newest.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The list of one profile tab (statuses, videos, articles).
 */
public class UserCenterRecyclerView extends RecyclerView {

    public UserCenterRecyclerView(Context context) {
        super(context);
    }

    public UserCenterRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UserCenterRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
