/*
 * Abstract base for the tab fragments inside a radio search screen. Once its view is created, it
 * takes the parent fragment as host if that parent implements RadioSearchHost. From then on it
 * forwards fragment starts, first-start waits and song downloads to the host, and otherwise uses
 * the inherited DelegateFragment behaviour. Subclasses supply the tab type and their own view,
 * data and listener setup, and may override the empty show, hide and refresh hooks.
 */
package com.zaltatro.android.netmusic.radio.ui;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGSong;

public abstract class RadioSearchSubFragmentBase extends DelegateFragment {

	protected RadioSearchHost host;
	protected int tabType;

	public RadioSearchSubFragmentBase() {
		// This runs during construction, before subclass fields are set, so getTabType must not
		// depend on subclass instance state.
		tabType = getTabType();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Fragment fragment = getParentFragment();
		if (fragment instanceof RadioSearchHost) {
			// host stays null until the view exists and when the parent is not a RadioSearchHost,
			// so earlier calls use the inherited behaviour.
			host = (RadioSearchHost) fragment;
		}
	}

	@Override
	public void startFragment(Class<? extends Fragment> clazz, Bundle bundle) {

		if (host != null) {
			host.startFragment(clazz, bundle);
		} else {
			super.startFragment(clazz, bundle);
		}
	}

	@Override
	public void waitForFragmentFirstStart() {
		if (host != null) {
			host.waitForFragmentFirstStart();
		} else {
			super.waitForFragmentFirstStart();
		}
	}

	@Override
	public void downloadMusicWithSelector(KGSong kgsong, String sec) {
		if (host != null) {
			host.downloadMusicWithSelector(kgsong, sec);
		} else {
			super.downloadMusicWithSelector(kgsong, sec);
		}
	}

	public abstract int getTabType();

	public abstract void initView();

	public abstract void loadData();

	public abstract void bindListeners();

	public void onShow() {

	}

	public void onHide() {

	}

	public void onRefresh() {
		
	}

	public interface RadioSearchHost {

		void startFragment(Class<? extends Fragment> clazz, Bundle bundle);

		void waitForFragmentFirstStart();

		void downloadMusicWithSelector(KGSong kgsong, String sec);
	}
}
