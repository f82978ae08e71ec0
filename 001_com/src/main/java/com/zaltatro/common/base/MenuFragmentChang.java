/*
 * Placeholder fragment that inflates a shared layout holding a loading view and a failure view. On
 * view creation it hides the layout's retry button, colours the failure text opaque white and
 * starts in the loading state. showLoading and showFail switch between the two views, and showFail
 * also sets the message.
 */
package com.zaltatro.common.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.common.ResourceIds;

/**
 * 唱menu占位Fragment.
 */
public class MenuFragmentChang extends AbsFrameworkFragment {

	private View loadingView;
	private View failView;
	private TextView failText;

	public MenuFragmentChang() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		return inflater.inflate(ResourceIds.Layout2.comm_framework_menufrag_dex, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		loadingView = view.findViewById(ResourceIds.Id.menu_frag_dex_loading);
		failView = view.findViewById(ResourceIds.Id.menu_frag_dex_fail);
		failText = view.findViewById(ResourceIds.Id.dex_fail_text);
		failText.setTextColor(0xffffffff);
		view.findViewById(ResourceIds.Id.dex_fail_btn_retry).setVisibility(View.GONE);
		showLoading();
	}

	public void showLoading() {
		if (loadingView != null)
			loadingView.setVisibility(View.VISIBLE);
		if (failView != null)
			failView.setVisibility(View.GONE);
	}

	/**
	 * A call made before onViewCreated finds all three fields null and does nothing, so the
	 * failure state is not remembered for a view created later.
	 */
	public void showFail(String message) {
		if (loadingView != null)
			loadingView.setVisibility(View.GONE);
		if (failView != null)
			failView.setVisibility(View.VISIBLE);
		if (failText != null)
			failText.setText(message);
	}

}
