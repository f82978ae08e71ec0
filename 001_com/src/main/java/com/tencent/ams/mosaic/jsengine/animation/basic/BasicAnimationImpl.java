/*
 * Turns a script-side animation description into a fusion-widget Animator bound to a Layer's
 * AnimatorLayer. setAnimationParams stores a key path plus from/to JS objects, and getAnimator
 * later switches on that key path to build an alpha, rotation, rotationX, rotationY, scale or
 * translate animator. Each branch converts from/to to Maps through QuickJSUtils and reads the
 * value named by the key path, with a fallback default. setAnimationParams must run first; until
 * it does, mKeyPath is null and getAnimator returns null.
 */
package com.tencent.ams.mosaic.jsengine.animation.basic;

import androidx.annotation.NonNull;

import com.tencent.ams.fusion.widget.animatorview.animator.AlphaAnimator;
import com.tencent.ams.fusion.widget.animatorview.animator.Animator;
import com.tencent.ams.fusion.widget.animatorview.animator.RotationAnimator;
import com.tencent.ams.fusion.widget.animatorview.animator.RotationXAnimator;
import com.tencent.ams.fusion.widget.animatorview.animator.RotationYAnimator;
import com.tencent.ams.fusion.widget.animatorview.animator.ScaleAnimator;
import com.tencent.ams.fusion.widget.animatorview.animator.TranslateAnimator;
import com.tencent.ams.fusion.widget.animatorview.layer.AnimatorLayer;
import com.tencent.ams.hippo.quickjs.android.JSContext;
import com.tencent.ams.hippo.quickjs.android.JSObject;
import com.tencent.ams.mosaic.jsengine.QuickJSUtils;
import com.tencent.ams.mosaic.jsengine.animation.AnimationBase;
import com.tencent.ams.mosaic.jsengine.animation.layer.Layer;
import com.tencent.ams.mosaic.utils.MosaicUtils;

import java.util.Map;

public class BasicAnimationImpl extends AnimationBase implements BasicAnimation {

    private static final String TAG = "BasicAnimationImpl";

    /**
     * These names serve twice: as the key path values matched by the switch in getAnimator, and as
     * the keys looked up inside the from/to objects.
     */
    private static final String PROPERTY_OPACITY = "opacity";
    private static final String PROPERTY_ROTATION = "rotation";
    private static final String PROPERTY_ROTATION_X = "rotationX";

    private static final String PROPERTY_ROTATION_Y = "rotationY";
    private static final String PROPERTY_SCALE = "scale";
    private static final String PROPERTY_SCALE_X = "scaleX";

    private static final String PROPERTY_SCALE_Y = "scaleY";
    private static final String PROPERTY_PROGRESS = "progress";
    private static final String PROPERTY_POSITION = "position";

    private static final String PROPERTY_X = "x";
    private static final String PROPERTY_Y = "y";

    private static final String PROPERTY_DX = "dx";
    private static final String PROPERTY_DY = "dy";

    /**
     * Chooses which animator getAnimator builds; an unmatched value leaves the animator null.
     */
    private String mKeyPath;
    /**
     * Start and end descriptions; either may be null, in which case every value read from it falls
     * back to its default.
     */
    private JSObject mFrom;
    private JSObject mTo;

    public BasicAnimationImpl(JSContext context) {
        super(context);
    }

    @Override
    public void setAnimationParams(String keyPath, JSObject from, JSObject to) {
        this.mKeyPath = keyPath;
        this.mFrom = from;
        this.mTo = to;
    }

    @Override
    public Animator getAnimator(@NonNull Layer layer) {
        // A missing key path or layer yields null before any JS conversion happens.
        if (mKeyPath == null || layer == null) {
            return null;
        }

        // The animator targets the layer's AnimatorLayer, so a layer without one cannot be
        // animated and null is returned.
        AnimatorLayer animatorLayer = layer.getAnimatorLayer();
        if (animatorLayer == null) {
            return null;
        }

        Animator animator = null;
        switch (mKeyPath) {
            case PROPERTY_OPACITY:
                // Opacity and scale fall back to 1.0 and rotations to 0, so a missing from or to
                // value means the element's unchanged state.
                float fromOpacity = getProperty(mFrom, PROPERTY_OPACITY, 1.0f);
                float toOpacity = getProperty(mTo, PROPERTY_OPACITY, 1.0f);
                animator = new AlphaAnimator(animatorLayer, fromOpacity, toOpacity);
                break;
            case PROPERTY_ROTATION:
                float fromRotation = getProperty(mFrom, PROPERTY_ROTATION, 0f);
                float toRotation = getProperty(mTo, PROPERTY_ROTATION, 0f);
                RotationAnimator rotationAnimator = new RotationAnimator(animatorLayer);
                rotationAnimator.setRotationDegrees(fromRotation, toRotation);
                animator = rotationAnimator;
                break;
            case PROPERTY_ROTATION_X:
                float fromRotationX = getProperty(mFrom, PROPERTY_ROTATION_X, 0f);
                float toRotationX = getProperty(mTo, PROPERTY_ROTATION_X, 0f);
                RotationXAnimator rotationXAnimator = new RotationXAnimator(animatorLayer);
                rotationXAnimator.setRotationDegrees(fromRotationX, toRotationX);
                animator = rotationXAnimator;
                break;
            case PROPERTY_ROTATION_Y:
                float fromRotationY = getProperty(mFrom, PROPERTY_ROTATION_Y, 0f);
                float toRotationY = getProperty(mTo, PROPERTY_ROTATION_Y, 0f);
                RotationYAnimator rotationYAnimator = new RotationYAnimator(animatorLayer);
                rotationYAnimator.setRotationDegrees(fromRotationY, toRotationY);
                animator = rotationYAnimator;
                break;
            case PROPERTY_SCALE:
                float fromScale = getProperty(mFrom, PROPERTY_SCALE, 1.0f);
                float toScale = getProperty(mTo, PROPERTY_SCALE, 1.0f);
                // Both outcomes of this anchor check build the same ScaleAnimator, with the same
                // factor on both axes.
                if ((layer.getAnchorPointX() != Float.MIN_VALUE) && (layer.getAnchorPointY() != Float
                        .MIN_VALUE)) {
                    animator = new ScaleAnimator(animatorLayer, fromScale, toScale, fromScale, toScale);
                } else {
                    animator = new ScaleAnimator(animatorLayer, fromScale, toScale, fromScale, toScale);
                }
                break;
            case PROPERTY_SCALE_X:
            case PROPERTY_SCALE_Y:
                // scaleX and scaleY share one branch that reads both axes from both objects, so
                // key path "scaleX" with only scaleX given leaves Y at 1.0 on both ends.
                float fromScaleX = getProperty(mFrom, PROPERTY_SCALE_X, 1.0f);
                float fromScaleY = getProperty(mFrom, PROPERTY_SCALE_Y, 1.0f);
                float toScaleX = getProperty(mTo, PROPERTY_SCALE_X, 1.0f);
                float toScaleY = getProperty(mTo, PROPERTY_SCALE_Y, 1.0f);
                if ((layer.getAnchorPointX() != Float.MIN_VALUE) && (layer.getAnchorPointY() != Float
                        .MIN_VALUE)) {
                    animator = new ScaleAnimator(animatorLayer, fromScaleX, toScaleX, fromScaleY, toScaleY);
                } else {
                    animator = new ScaleAnimator(animatorLayer, fromScaleX, toScaleX, fromScaleY, toScaleY);
                }
                break;
            // from/to may each be an absolute position or a relative offset, and the two may mix;
            // both end up as translations for TranslateAnimator.
            case PROPERTY_POSITION:
                Object fromObj = getPositionOrOffset(mFrom);
                Object toObj = getPositionOrOffset(mTo);
                float fromTranslationX = 0, fromTranslationY = 0;
                float toTranslationX = 0, toTranslationY = 0;
                // An offset is already a translation and is used as is.
                if (fromObj instanceof PositionOffset) {
                    fromTranslationX = ((PositionOffset) fromObj).dx;
                    fromTranslationY = ((PositionOffset) fromObj).dy;
                } else {
                    Position position = (Position) fromObj;
                    // An absolute point becomes a translation relative to the layer's current
                    // origin: a point at 200px on x with the layer at x 50 gives a translation of
                    // 150.
                    fromTranslationX = position.x - animatorLayer.getX();
                    fromTranslationY = position.y - animatorLayer.getY();
                }
                if (toObj instanceof PositionOffset) {
                    toTranslationX = ((PositionOffset) toObj).dx;
                    toTranslationY = ((PositionOffset) toObj).dy;
                } else {
                    Position position = (Position) toObj;
                    toTranslationX = position.x - animatorLayer.getX();
                    toTranslationY = position.y - animatorLayer.getY();
                }
                animator = new TranslateAnimator(animatorLayer, fromTranslationX, toTranslationX, fromTranslationY, toTranslationY);
                break;
            default:
                break;

        }
        // Base-class parameters are applied to whatever animator was built, including a null one
        // from the default case.
        setAnimatorBaseParams(animator, layer);
        return animator;
    }

    /**
     * 从动画配置中获取位置，和偏移量
     */
    private Object getPositionOrOffset(JSObject jsObject) {
        Object result = null;

        if (jsObject != null) {
            // The whole JS object is converted to a Map on each call, and the "position" entry is
            // then read from it.
            Map<String, Object> objectMap = QuickJSUtils.covertJSObjectToMap(mJSContext, jsObject);
            if (objectMap != null) {
                Object object = objectMap.get(PROPERTY_POSITION);
                // The value must itself be a Map; a plain number under "position" falls through to
                // the zero offset.
                if (object instanceof Map) {
                    Map<String, Object> positionMap = (Map<String, Object>) object;
                    Object xObject = positionMap.get(PROPERTY_X);
                    Object yObject = positionMap.get(PROPERTY_Y);
                    // Both coordinates must be numbers; one missing or non-numeric coordinate
                    // makes the code try dx/dy instead.
                    if ((xObject instanceof Number) && (yObject instanceof Number)) {
                        float x = MosaicUtils.dp2px(((Number) xObject).floatValue());
                        float y = MosaicUtils.dp2px(((Number) yObject).floatValue());
                        result = new Position(x, y);
                    } else {
                        Object dxObject = positionMap.get(PROPERTY_DX);
                        Object dyObject = positionMap.get(PROPERTY_DY);
                        if ((dxObject instanceof Number) && (dyObject instanceof Number)) {
                            float dx = MosaicUtils.dp2px(((Number) dxObject).floatValue());
                            float dy = MosaicUtils.dp2px(((Number) dyObject).floatValue());
                            result = new PositionOffset(dx, dy);
                        }
                    }
                }
            }
        }
        // Falling back to a zero offset makes a missing from or to mean "stay where the layer is".
        if (result == null) {
            result = new PositionOffset(0, 0);
        }
        return result;
    }

    /**
     * Reads one top-level entry from the converted map. Only a value that is a Float instance is
     * taken; any other type, including other Number types, null or absent entries, yields
     * defaultValue.
     */
    private float getProperty(JSObject jsObject, String propertyPath, float defaultValue) {
        float value = defaultValue;
        if (jsObject != null) {
            Map<String, Object> objectMap = QuickJSUtils.covertJSObjectToMap(mJSContext, jsObject);
            if (objectMap != null) {
                Object object = objectMap.get(propertyPath);
                if (object instanceof Float) {
                    value = (float) object;
                }
            }
        }
        return value;
    }

    /**
     * Absolute target point in pixels, to be turned into a translation against the layer's
     * position.
     */
    private static class Position {
        float x;
        float y;

        Position(float x, float y) {
            this.x = x;
            this.y = y;
        }
    }

    /**
     * Relative displacement in pixels, used directly as a translation.
     */
    private static class PositionOffset {
        float dx;
        float dy;

        PositionOffset(float dx, float dy) {
            this.dx = dx;
            this.dy = dy;
        }
    }
}
