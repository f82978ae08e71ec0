package com.zaltatro.android.common.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zaltatro.android.common.delegate.DelegateFragment;

/**
 * A page whose content is built after its view exists. A page that answers isLazyEnabled() with
 * true builds it in onLazyCreate once the first frame has been laid out, and is pending until then;
 * any other page builds it at once in initFragment. Either sets its layout with setLazyContentView.
 */
public abstract class KGLazyFragment extends DelegateFragment {

	private FrameLayout lazyHolder;
	private View rootContainer;
	private boolean lazyPending = true;

	protected boolean isLazyEnabled() {
		return false;
	}

	/** Whether the page may be swiped away; a page that must stay answers false. */
	protected boolean canSwipe() {
		return canSlide();
	}

	/** Builds the content of a page that is not lazy. */
	protected void initFragment(Bundle savedInstanceState) {
	}

	/** Builds the content of a lazy page. */
	protected void onLazyCreate(Bundle savedInstanceState) {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		lazyHolder = new FrameLayout(inflater.getContext());
		return lazyHolder;
	}

	@Override
	public void onViewCreated(View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		lazyPending = true;
		if (!isLazyEnabled()) {
			lazyPending = false;
			initFragment(savedInstanceState);
			return;
		}
		view.post(new Runnable() {
			@Override
			public void run() {
				if (!lazyPending || getView() == null) {
					return;
				}
				lazyPending = false;
				onLazyCreate(savedInstanceState);
				// The resume that came while the content was pending is handed on now.
				if (isResumed()) {
					onFragmentResume();
				}
			}
		});
	}

	/** A lazy page that is still pending builds its content before its own onActivityCreated work goes on. */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (lazyPending && isLazyEnabled() && getView() != null) {
			lazyPending = false;
			onLazyCreate(savedInstanceState);
		}
	}

	/** Inflates the layout into this page's view; its root becomes the root container. */
	public void setLazyContentView(int layoutResId) {
		lazyHolder.removeAllViews();
		rootContainer = LayoutInflater.from(lazyHolder.getContext()).inflate(layoutResId, lazyHolder, false);
		lazyHolder.addView(rootContainer);
	}

	public View getRootContainer() {
		return rootContainer;
	}

	/** True while a lazy page's content is not built yet. */
	public boolean isLazyPending() {
		return lazyPending;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		lazyPending = true;
		rootContainer = null;
		lazyHolder = null;
	}
}
