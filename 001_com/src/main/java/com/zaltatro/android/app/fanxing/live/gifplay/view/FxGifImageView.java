/*
 * Plays a local GIF file in an ImageView through Glide and keeps the loaded GifDrawable so it can
 * be paused, resumed or stopped. startPlay clears any earlier Glide request and loads the file
 * into a target whose callback installs and starts the drawable. pausePlay and resumePlay only act
 * once that drawable has arrived. stopPlay drops the drawable, cancels loading and empties the
 * view.
 */
package com.zaltatro.android.app.fanxing.live.gifplay.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import androidx.core.view.ViewCompat;
import com.zaltatro.fanxing.util.Logger2;

import java.io.File;

public class FxGifImageView extends ImageView {
    private static final String TAG = "FxGifImageView";
    /**
     * Set only when a Glide load completes and reset to null by stopPlay; pause and resume do
     * nothing while it is null.
     */
    private GifDrawable currentDrawable;
    /**
     * Path of the last file passed to startPlay, recorded before its load finishes.
     */
    private String currentPath;
    private Target<GifDrawable> glideTarget;
    private boolean stopped;

    public FxGifImageView(Context context) {
        super(context);
    }

    public FxGifImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FxGifImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void startPlay(File file) {
        if (file != null && file.getName().endsWith(".gif")) {
            String url = file.getAbsolutePath();
            // the same gif is already running, nothing to do
            if (!isDrawableRunning() || !TextUtils.equals(url, this.currentPath)) {
                Logger2.debug(TAG, "startPlay url -> " + url);
                this.currentPath = url;
                // Both the view's own request and the previous target are cleared so an earlier
                // load cannot deliver its drawable after this one.
                Glide.clear(this);
                if (this.glideTarget != null) {
                    Glide.clear(this.glideTarget);
                }
                this.glideTarget = Glide.with(getContext()).load(file).asGif().dontTransform().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(false).into(new SimpleTarget<GifDrawable>() {
                    @Override
                    public void onResourceReady(GifDrawable resource, GlideAnimation<? super GifDrawable> glideAnimation) {
                        if (resource != null) {
                            FxGifImageView.this.setImageDrawable(resource);
                            FxGifImageView.this.currentDrawable = resource;
                            FxGifImageView.this.currentDrawable.start();
                        }
                    }
                });
            }
        }
    }

    public void pausePlay() {
        if (this.currentDrawable != null) {
            this.currentDrawable.stop();
        }
    }

    public void resumePlay() {
        if (this.currentDrawable != null) {
            this.currentDrawable.start();
        }
    }

    public void stopPlay() {
        this.stopped = true;
        if (this.currentDrawable != null) {
            this.currentDrawable.stop();
            this.currentDrawable = null;
        }
        // Clearing the requests here keeps a load that is still in flight from installing a
        // drawable after the stop.
        Glide.clear(this);
        if (this.glideTarget != null) {
            Glide.clear(this.glideTarget);
        }
        setImageDrawable(null);
        ViewCompat.setBackground((View) this, (Drawable) null);
        Logger2.info(TAG, "stopPlay url -> " + this.currentPath);
    }

    private com.bumptech.glide.request.Request getTargetRequest() {
        return this.glideTarget != null ? this.glideTarget.getRequest() : null;
    }

    private boolean isDrawableRunning() {
        return this.currentDrawable != null && this.currentDrawable.isRunning();
    }

    public boolean isDrawablePaused() {
        return this.currentDrawable != null && !this.currentDrawable.isRunning();
    }
}
