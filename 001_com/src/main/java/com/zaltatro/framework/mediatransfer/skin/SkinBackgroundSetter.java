package com.zaltatro.framework.mediatransfer.skin;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.zaltatro.common.skinpro.manager.SkinEngine;

/**
 * Cuts the skin's wallpaper for a transfer screen off the main thread: the bottom part for the bottom bar, the
 * top part for the area under the title bar. The listener gets the drawable on the main thread.
 */
public class SkinBackgroundSetter {

    public interface SkinChangeListener {
        /** skin is null when the wallpaper could not be loaded. */
        void onBackgroundLoaded(int viewId, Drawable skin);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void loadBackground(final boolean bottom, final int viewId, final SkinChangeListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Drawable skin = null;
                try {
                    skin = bottom ? SkinEngine.getInstance().getBottomBitmapDrawable()
                            : SkinEngine.getInstance().getTopBitmapDrawable();
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                final Drawable result = skin;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onBackgroundLoaded(viewId, result);
                    }
                });
            }
        }, "SkinBackgroundSetter").start();
    }
}
