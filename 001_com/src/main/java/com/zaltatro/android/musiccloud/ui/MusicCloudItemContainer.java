/*
 * Plain FrameLayout that only keeps the Context it was built with and can be inflated from XML.
 */
package com.zaltatro.android.musiccloud.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MusicCloudItemContainer extends FrameLayout {

    private Context context;

    public MusicCloudItemContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }
}
