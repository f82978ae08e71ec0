package com.zaltatro.common.base.uiframe;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a fragment whose frame is shown at once, before the fragment itself is attached: the kind
 * of frame (viewType: 0 the player's, 3 the favourites', 1 the normal one) and what the normal
 * frame's placeholder shows (FragmentViewNormalAnimationFirst reads these).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface AnimationAccelerate {

    int viewType() default 1;

    String titleText() default "";

    boolean titleBarTransparent() default false;

    boolean hasFakeContent() default false;

    /** A dimension resource: the fake content's height. */
    int fakeContentHeight() default 0;

    /** A colour resource: the fake content's colour. */
    int fakeContentColor() default 0;

    boolean skinEnable() default true;

    /** A colour resource: the background when the skin is not enabled. */
    int backgroundColor() default 0;

    boolean animationFirstForbiddenEnable() default false;

    boolean hasPlayingBar() default true;
}
