package com.zaltatro.android.common.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view that shows a singer avatar once it is loaded; Callback hands on the loaded
 * bitmap and the local file it was saved to.
 */
public class AvatarLoadView extends ImageView {

    public interface Callback {
        void onLoaded(Bitmap bitmap, String path);
    }

    public AvatarLoadView(Context context) {
        super(context);
    }

    public AvatarLoadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
