/*
 * Adds rounded corners, a skin-aware fill or outline colour and a pressed-state alpha to a View
 * that delegates to it. The constructor reads the XML attributes once. The owning view then
 * supplies its size through updateCornerPath and calls drawCorners while drawing, which clips the
 * canvas to the rounded path or paints the path with a Paint created on first draw. applySkin
 * re-resolves the colour from the skin engine and redraws, and the pressed alpha changes only when
 * updatePressedAlpha is called.
 */
package com.zaltatro.android.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.zaltatro.android.app.common.comment.util.SkinColors;
import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.widget.SkinAware;

public class CornerLayoutHelper implements SkinAware {
    private View view;
    private Context context;

    private String skinColorName = null;
    /**
     * Passed with skinColorName to getColorWithFallback.
     */
    private Integer skinColorId = null;
    /**
     * 0 means unset; a non-zero solidColor wins over strokeColor and over the skin colour when
     * painting.
     */
    private int solidColor, strokeColor;

    private float radiusTopLeft = 0;
    private float radiusTopRight = 0;
    private float radiusBottomLeft = 0;
    private float radiusBottomRight = 0;
    /**
     * true fills the path, false only outlines it.
     */
    private boolean fullStyle = false;
    private float pressedAlpha = 1.0f;
    private float normalAlpha = 1.0f;
    /**
     * true clips drawing to the rounded path instead of painting it.
     */
    private boolean clipEnabled = false;

    private RectF cornerRect;
    private Path cornerPath;
    /**
     * Set when any radius attribute is present; drawCorners does nothing while false.
     */
    private boolean cornerEnabled;
    private Paint fillPaint;

    public CornerLayoutHelper(View view, AttributeSet attrs) {
        this.view = view;
        this.context = view.getContext();

        applyAttributes(attrs);
    }

    private void applyAttributes(AttributeSet attrs) {
        cornerPath = new Path();
        cornerRect = new RectF();
        if (null != attrs) {
            TypedArray ta = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.CommonCornerLayout);
            // A single radius attribute sets all four corners and takes precedence; the per-corner
            // attributes are read only when it is absent.
            if (ta.hasValue(ResourceIds.Styleable.CommonCornerLayout_common_corner_radius)) {
                radiusTopLeft = ta.getDimensionPixelSize(ResourceIds.Styleable.CommonCornerLayout_common_corner_radius,
                        0);
                radiusTopRight = ta.getDimensionPixelSize(ResourceIds.Styleable.CommonCornerLayout_common_corner_radius,
                        0);
                radiusBottomLeft = ta.getDimensionPixelSize(ResourceIds.Styleable.CommonCornerLayout_common_corner_radius,
                        0);
                radiusBottomRight = ta.getDimensionPixelSize(ResourceIds.Styleable.CommonCornerLayout_common_corner_radius,
                        0);
                cornerEnabled = true;
            } else {
                if (ta.hasValue(ResourceIds.Styleable.CommonCornerLayout_common_corner_radius_top_left)) {
                    radiusTopLeft = ta.getDimensionPixelOffset(
                            ResourceIds.Styleable.CommonCornerLayout_common_corner_radius_top_left, 0);
                    cornerEnabled = true;
                }
                if (ta.hasValue(ResourceIds.Styleable.CommonCornerLayout_common_corner_radius_top_right)) {
                    radiusTopRight = ta.getDimensionPixelOffset(
                            ResourceIds.Styleable.CommonCornerLayout_common_corner_radius_top_right, 0);
                    cornerEnabled = true;
                }
                if (ta.hasValue(ResourceIds.Styleable.CommonCornerLayout_common_corner_radius_bottom_left)) {
                    radiusBottomLeft = ta.getDimensionPixelOffset(
                            ResourceIds.Styleable.CommonCornerLayout_common_corner_radius_bottom_left, 0);
                    cornerEnabled = true;
                }
                if (ta.hasValue(ResourceIds.Styleable.CommonCornerLayout_common_corner_radius_bottom_right)) {
                    radiusBottomRight = ta.getDimensionPixelOffset(
                            ResourceIds.Styleable.CommonCornerLayout_common_corner_radius_bottom_right, 0);
                    cornerEnabled = true;
                }
            }
            if (ta.hasValue(ResourceIds.Styleable.CommonCornerLayout_common_skin_color)) {
                skinColorId = ta.getResourceId(ResourceIds.Styleable.CommonCornerLayout_common_skin_color,
                        0);
                // An id of 0 means the attribute is not a resource reference, so no entry name is
                // stored and the skin colour is not used.
                if (skinColorId != 0) {
                    skinColorName = context.getResources()
                            .getResourceEntryName(ta.getResourceId
                                    (ResourceIds.Styleable.CommonCornerLayout_common_skin_color, 0));
                }
            }
            if (ta.hasValue(ResourceIds.Styleable.CommonCornerLayout_common_corner_style_full)) {
                fullStyle = ta.getBoolean(ResourceIds.Styleable.CommonCornerLayout_common_corner_style_full,
                        false);
            }
            if (ta.hasValue(ResourceIds.Styleable.CommonCornerLayout_common_alpha_in_pressed_state)) {
                pressedAlpha = ta.getFloat(ResourceIds.Styleable.CommonCornerLayout_common_alpha_in_pressed_state,
                        1.0f);
            }
            if (ta.hasValue(ResourceIds.Styleable.CommonCornerLayout_common_alpha_in_normal_state)) {
                normalAlpha = ta.getFloat(ResourceIds.Styleable.CommonCornerLayout_common_alpha_in_normal_state,
                        1.0f);
            }
            if (ta.hasValue(ResourceIds.Styleable.CommonCornerLayout_common_corner_radius_clip)) {
                clipEnabled = ta.getBoolean(ResourceIds.Styleable.CommonCornerLayout_common_corner_radius_clip,
                        false);
            }
            if (ta.hasValue(ResourceIds.Styleable.CommonCornerLayout_common_corner_solid_color)) {
                solidColor = ta.getColor(ResourceIds.Styleable.CommonCornerLayout_common_corner_solid_color,
                        0);
            }
            if (ta.hasValue(ResourceIds.Styleable.CommonCornerLayout_common_corner_stroke_color)) {
                strokeColor = ta.getColor(ResourceIds.Styleable.CommonCornerLayout_common_corner_stroke_color,
                        -1);
            }
            // solidColor is 0 both when unset and when given as fully transparent, and either way
            // the view gets a transparent background; this runs only when attributes were
            // supplied.
            if (solidColor == 0) {
                view.setBackgroundColor(Color.TRANSPARENT);
            } else {
                view.setBackgroundColor(solidColor);
            }
            // Returns the TypedArray to the system pool; it must not be read afterwards.
            ta.recycle();
        }
    }

    public void setCornerEnabled(boolean cornerEnabled) {
        this.cornerEnabled = cornerEnabled;
        view.invalidate();
    }

    /**
     * Must be called with the view's current size before drawCorners, otherwise the path is empty
     * or matches an old size. The radii array holds x and y pairs clockwise from top-left, as
     * addRoundRect expects: top-left, top-right, bottom-right, bottom-left.
     */
    public void updateCornerPath(int width, int height) {
        cornerRect.set(0, 0, width, height);
        cornerPath.reset();
        cornerPath.addRoundRect(cornerRect, new float[]{radiusTopLeft, radiusTopLeft, radiusTopRight,
                radiusTopRight, radiusBottomRight, radiusBottomRight, radiusBottomLeft, radiusBottomLeft},
                Path.Direction.CW);
    }

    public void drawCorners(Canvas canvas) {
        if (!cornerEnabled)
            return;
        ensurePaint();
        // A clip only affects what is drawn on this canvas afterwards, so in clip mode this has to
        // run before the view draws its content.
        if (clipEnabled) {
            canvas.clipPath(cornerPath);
        } else {
            canvas.drawPath(cornerPath, fillPaint);
        }
    }

    @Override
    public void applySkin() {
        updatePaintColor();
        view.invalidate();
    }

    /**
     * The colour is resolved once, when the paint is created; later changes arrive through
     * applySkin.
     */
    private void ensurePaint() {
        if (null == fillPaint) {
            fillPaint = new Paint();
            fillPaint.setAntiAlias(true);
            updatePaintColor();
        }
    }

    private void updatePaintColor() {
        // Before the first draw there is no paint, so applySkin only redraws and ensurePaint
        // resolves the colour later.
        if (null == fillPaint)
            return;
        // Priority is solid colour, then stroke colour, then the named skin colour with
        // normalAlpha applied when it is not 1, else transparent. Example: solid 0 and a red
        // stroke give red.
        if (solidColor != 0 || strokeColor != 0) {
            fillPaint.setColor(solidColor != 0 ? solidColor : strokeColor);
        } else if (!TextUtils.isEmpty(skinColorName)) {
            if (normalAlpha == 1.0f) {
                fillPaint.setColor(SkinEngine.getInstance()
                        .getColorWithFallback(skinColorName, skinColorId));
            } else {
                fillPaint.setColor(SkinColors.withAlpha(SkinEngine.getInstance()
                        .getColorWithFallback(skinColorName, skinColorId), normalAlpha));
            }
        } else {
            fillPaint.setColor(Color.TRANSPARENT);
        }
        fillPaint.setStyle(fullStyle ? Paint.Style.FILL : Paint.Style.STROKE);
    }

    public void updatePressedAlpha() {
        // A pressedAlpha of 1 leaves the current alpha while pressed; release always resets to 1,
        // not to normalAlpha, which only affects the skin paint colour.
        if (view.isPressed()) {
            if (pressedAlpha != 1.0f) {
                view.setAlpha(pressedAlpha);
            }
        } else {
            view.setAlpha(1.0f);    // 默认透明度是1
        }
    }
}
