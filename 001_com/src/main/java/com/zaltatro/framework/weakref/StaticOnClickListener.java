/*
 * A View.OnClickListener that forwards clicks to a weakly held ClickCallback, so the view does not
 * keep the callback reachable. After the callback is collected, clicks do nothing except log in
 * debug builds.
 */
package com.zaltatro.framework.weakref;

import android.view.View;

import com.zaltatro.common.utils.DebugLog;

import java.lang.ref.WeakReference;

public class StaticOnClickListener implements View.OnClickListener {

	public interface ClickCallback{
		public void onClick(View view);
	}

	private WeakReference<ClickCallback> listener;

	/**
	 * If the callback is referenced only here, for example an anonymous instance, it can be
	 * collected and clicks will silently stop.
	 */
	public StaticOnClickListener(ClickCallback staticOnClickListener) {
		this.listener = new WeakReference<ClickCallback>(staticOnClickListener);
	}

	@Override
	public void onClick(View v) {
		ClickCallback argumentsListener = listener.get();
		if (argumentsListener != null) {
			argumentsListener.onClick(v);
		} else {
			if (DebugLog.isDebug) {
				DebugLog.e("StaticOnClickListener", "staticOnClickListener is null");
			}
		}

	}

}
