/*
 * Reports whether the shared animator has started, returning false when none is set.
 */
package com.zaltatro.android.app.player.cover;

import android.animation.ObjectAnimator;

public class AnimationChecker {

	private static ObjectAnimator animator;
	
	public static boolean isAnimating() {
		return animator != null ? animator.isStarted() : false;
	}
    
}
