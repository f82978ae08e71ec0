/*
 * Emulates view transform properties by attaching a zero-duration, fill-after Animation to a View.
 * On each draw, applyTransformation writes the stored alpha and a matrix built from the stored
 * rotation, scale, pivot and translation. Setters record the view's transformed bounds, change the
 * field, then invalidate the parent over the union of old and new bounds, so both the vacated and
 * the newly covered areas repaint. One instance is cached per view in a weak map, and each
 * instance holds its view only weakly, so neither keeps the view alive.
 */
package com.zaltatro.android.netmusic.radio.widget;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/**
 * An animation that controls the transform properties of a View. This behaves the same as the transform properties
 * (translationX, scaleY, etc.) introduced in Honeycomb, but works on older releases.
 */
public final class TransformAnimation extends Animation
{
    // Build.VERSION_CODES.HONEYCOMB = 11
    public static final boolean BELOW_HONEYCOMB = Build.VERSION.SDK_INT < 11;
    /**
     * Keys are weak, so an entry disappears once its view is garbage-collected.
     */
    private static final WeakHashMap<View, TransformAnimation> animatorsByView =
            new WeakHashMap<View, TransformAnimation>();

    private final WeakReference<View> viewRef;
    private final Camera camera = new Camera();

    private float alpha = 1.0f;
    private float translationX;
    private float translationY;
    private float scaleX = 1.0f;
    private float scaleY = 1.0f;
    private float rotationX;
    private float rotationY;
    private float rotationZ;
    private boolean hasPivot;
    private float pivotX;
    private float pivotY;

    private final RectF oldBounds = new RectF();
    private final RectF newBounds = new RectF();
    private final Matrix matrix = new Matrix();

    /**
     * Gets the transform animator for the given view, creating it if necessary.
     */
    public static TransformAnimation getInstance(View view)
    {
        TransformAnimation animator = animatorsByView.get(view);
        // A cached animator is reused only while it is still the view's current animation; if the
        // view's animation was replaced or cleared, a new one is created and attached.
        if (animator == null || !(animator == view.getAnimation()))
        {
            animator = new TransformAnimation(view);
            animatorsByView.put(view, animator);
        }
        return animator;
    }

    private TransformAnimation(View view)
    {
        // Zero duration with fill-after keeps the transformation applied after the animation ends,
        // so the view stays transformed.
        setDuration(0);
        setFillAfter(true);
        view.setAnimation(this);
        this.viewRef = new WeakReference<View>(view);
    }

    /**
     * Sets the translationX property of the view.
     */
    public void setTranslationX(float translationX)
    {
        // Equal values skip the bounds work and the invalidate.
        if (this.translationX != translationX)
        {
            storeBounds();
            this.translationX = translationX;
            invalidateBounds();
        }
    }

    /**
     * Sets the translationY property of the view.
     */
    public void setTranslationY(float translationY)
    {
        if (this.translationY != translationY)
        {
            storeBounds();
            this.translationY = translationY;
            invalidateBounds();
        }
    }

    /**
     * Gets the x property of the view.
     */
    public float getX()
    {
        View v = viewRef.get();
        // For example, left 100 and translationX 20 give x 120; setX(150) on that view sets
        // translationX to 50.
        return v == null ? 0.0f : v.getLeft() + translationX;
    }

    /**
     * Sets the x property of the view.
     */
    public void setX(float x)
    {
        View v = viewRef.get();
        if (v != null)
            setTranslationX(x - v.getLeft());
    }

    /**
     * Gets the y property of the view.
     */
    public float getY()
    {
        View v = viewRef.get();
        return v == null ? 0.0f : v.getTop() + translationY;
    }

    /**
     * Sets the y property of the view.
     */
    public void setY(float y)
    {
        View v = viewRef.get();
        if (v != null)
            setTranslationY(y - v.getTop());
    }

    private void storeBounds()
    {
        View v = viewRef.get();
        if (v != null)
        {
            computeBounds(oldBounds, v);
        }
    }

    private void invalidateBounds()
    {
        View view = viewRef.get();
        if (view != null && view.getParent() != null)
        {
            RectF bounds = newBounds;
            computeBounds(bounds, view);
            // The union covers where the view was and where it now is; floor and ceil round
            // outward so partly covered pixels repaint.
            bounds.union(oldBounds);
            ((View) view.getParent()).invalidate(
                    (int) Math.floor(bounds.left),
                    (int) Math.floor(bounds.top),
                    (int) Math.ceil(bounds.right),
                    (int) Math.ceil(bounds.bottom));
        }
    }

    private void computeBounds(RectF bounds, View view)
    {
        // Maps the view's local rectangle through the current transform and offsets it by left and
        // top, giving bounds in parent coordinates.
        bounds.set(0, 0, view.getWidth(), view.getHeight());
        final Matrix m = matrix;
        // The reset is needed because transformMatrix only concatenates onto the matrix when
        // rotation is zero.
        m.reset();
        transformMatrix(m, view);
        m.mapRect(bounds);

        bounds.offset(view.getLeft(), view.getTop());
        // cheap way to ensure the resulting bounds aren't negative
        if (bounds.right < bounds.left)
        {
            float temp = bounds.right;
            bounds.right = bounds.left;
            bounds.left = temp;
        }
        if (bounds.bottom < bounds.top)
        {
            float temp = bounds.top;
            bounds.top = bounds.bottom;
            bounds.bottom = temp;
        }
    }

    private void transformMatrix(Matrix m, View view)
    {
        final float w = view.getWidth();
        final float h = view.getHeight();
        // Without an explicit pivot, the view's centre is used.
        final float px = hasPivot ? pivotX : w / 2;
        final float py = hasPivot ? pivotY : h / 2;
        final float rx = rotationX;
        final float ry = rotationY;
        final float rz = rotationZ;

        if (rx != 0 || ry != 0 || rz != 0)
        {
            Camera camera = this.camera;
            camera.save();
            camera.rotateX(rx);
            camera.rotateY(ry);
            camera.rotateZ(-rz);
            camera.getMatrix(m);
            camera.restore();
            // The camera rotates about the origin; moving the pivot to the origin first and back
            // afterwards makes the rotation turn about the pivot.
            m.preTranslate(-px, -py);
            m.postTranslate(px, py);
        }
        final float sx = scaleX;
        final float sy = scaleY;
        if (sx != 1 || sy != 1)
        {
            m.postScale(sx, sy);
            // Scaling about the origin moves the pivot, so this shift puts it back: with w 100, px
            // 50 and sx 2, the shift is -(0.5)(200 - 100) = -50, and x 50 maps to 100 - 50 = 50.
            m.postTranslate(-(px / w) * (sx * w - w), -(py / h) * (sy * h - h));
        }
        // Translation is applied last, so it is in unscaled parent pixels.
        m.postTranslate(translationX, translationY);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t)
    {
        // interpolatedTime is ignored; every frame applies the same current state.
        View view = viewRef.get();
        if (view != null)
        {
            t.setAlpha(alpha);
            transformMatrix(t.getMatrix(), view);
        }
    }
}
