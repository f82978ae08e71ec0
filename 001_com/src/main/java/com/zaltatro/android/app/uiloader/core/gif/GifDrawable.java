package com.zaltatro.android.app.uiloader.core.gif;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Movie;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/**
 * Plays a GIF image: the frames are decoded from the data and drawn scaled to the bounds, looping
 * while the drawable runs. Decoding data that is no GIF throws IllegalArgumentException.
 */
public class GifDrawable extends Drawable implements Animatable {

    /** Frame time of a GIF that gives no duration of its own. */
    private static final int DEFAULT_DURATION = 1000;
    private static final long FRAME_DELAY = 16;

    private final Movie movie;
    private boolean running;
    private long startTime;

    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            if (running) {
                invalidateSelf();
                scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_DELAY);
            }
        }
    };

    public GifDrawable(Context context, GifSource source, byte[] data) {
        this.movie = data == null ? null : Movie.decodeByteArray(data, 0, data.length);
        if (movie == null) {
            throw new IllegalArgumentException("not a GIF image");
        }
    }

    @Override
    public void draw(Canvas canvas) {
        int duration = movie.duration() > 0 ? movie.duration() : DEFAULT_DURATION;
        long elapsed = running ? SystemClock.uptimeMillis() - startTime : 0;
        movie.setTime((int) (elapsed % duration));
        Rect bounds = getBounds();
        canvas.save();
        canvas.translate(bounds.left, bounds.top);
        if (movie.width() > 0 && movie.height() > 0) {
            canvas.scale(bounds.width() / (float) movie.width(), bounds.height() / (float) movie.height());
        }
        movie.draw(canvas, 0, 0);
        canvas.restore();
    }

    @Override
    public int getIntrinsicWidth() {
        return movie.width();
    }

    @Override
    public int getIntrinsicHeight() {
        return movie.height();
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void start() {
        if (running) {
            return;
        }
        running = true;
        startTime = SystemClock.uptimeMillis();
        scheduleSelf(nextFrame, startTime + FRAME_DELAY);
    }

    @Override
    public void stop() {
        running = false;
        unscheduleSelf(nextFrame);
    }

    @Override
    public boolean isRunning() {
        return running;
    }
}
