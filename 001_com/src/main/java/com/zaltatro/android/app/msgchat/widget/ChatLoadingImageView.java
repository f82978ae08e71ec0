/*
 * An ImageView that runs the comm_loading animation only while it is attached and visible. The
 * animation starts on attachment if the view is already visible, and again whenever visibility
 * changes back to visible. It is cleared on detachment or when the view becomes invisible or gone.
 */
package com.zaltatro.android.app.msgchat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.zaltatro.common.ResourceIds;

public class ChatLoadingImageView extends ImageView {

	public ChatLoadingImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ChatLoadingImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ChatLoadingImageView(Context context) {
		super(context);
	}

	/**
	 * Attached to window.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		if (getVisibility() == View.VISIBLE) {
			startAnimation(AnimationUtils.loadAnimation(getContext(), ResourceIds.anim.comm_loading));
		}
	}

	/**
	 * Detached from window.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		clearAnimation();
	}

	/**
	 * On visibility changed.
	 *
	 * @param changedView
	 *            the changed view
	 * @param visibility
	 *            the visibility
	 */
	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);

		// changedView may be this view or an ancestor, and visibility is the value that changed
		// there. The else branch also requires this view's own visibility to be VISIBLE before
		// starting.
		if (visibility == View.INVISIBLE || visibility == View.GONE) {
			clearAnimation();
		} else {
			if (getVisibility() == View.VISIBLE) {
				startAnimation(AnimationUtils.loadAnimation(getContext(), ResourceIds.anim.comm_loading));
			}
		}
	}

}
