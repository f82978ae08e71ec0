package com.zaltatro.android.app.msgchat.image.receive;

import android.app.Activity;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.zaltatro.common.ResourceIds;

/**
 * Plays the animated picture (a GIF) of the image preview page: it runs while the page shows and
 * stops when the page goes. The picture is the drawable of the page's zoom image.
 */
public class PreviewGifPlayer {

    /** Nothing to play: no page, or its picture is not animated. */
    public boolean isIgnored(Activity activity) {
        return findAnimation(activity) == null;
    }

    public void resume(Activity activity) {
        Animatable animation = findAnimation(activity);
        if (animation != null && !animation.isRunning()) {
            animation.start();
        }
    }

    public void release(Activity activity) {
        Animatable animation = findAnimation(activity);
        if (animation != null && animation.isRunning()) {
            animation.stop();
        }
    }

    private static Animatable findAnimation(Activity activity) {
        if (activity == null) {
            return null;
        }
        View view = activity.findViewById(ResourceIds.Id.zoom_image);
        Drawable drawable = view instanceof ImageView ? ((ImageView) view).getDrawable() : null;
        return drawable instanceof Animatable ? (Animatable) drawable : null;
    }
}
