package com.tencent.ams.mosaic.jsengine.animation.basic;

import androidx.annotation.NonNull;

import com.tencent.ams.fusion.widget.animatorview.animator.Animator;
import com.tencent.ams.hippo.quickjs.android.JSObject;
import com.tencent.ams.mosaic.jsengine.animation.layer.Layer;

/**
 * An animation of one key path from one value to another, set from JS.
 */
public interface BasicAnimation {

    void setAnimationParams(String keyPath, JSObject from, JSObject to);

    Animator getAnimator(@NonNull Layer layer);
}
