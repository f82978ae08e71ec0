package com.zaltatro.common.base.uiframe;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * The swipe frame of the half-screen embedded mode (FragmentViewNormal3, FragmentViewPlayer3): it
 * closes sideways as FragmentViewSwipeBase does.
 */
public abstract class FragmentViewSwipeBase3 extends FragmentViewSwipeBase {

    FragmentViewSwipeBase3(@NonNull Context context) {
        super(context);
    }
}
