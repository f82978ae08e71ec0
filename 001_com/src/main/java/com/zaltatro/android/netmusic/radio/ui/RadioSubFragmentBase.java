/*
 * Abstract base for radio tab fragments. After view creation it adopts the parent fragment as host
 * if that parent implements RadioHost, and then forwards fragment starts and song downloads to it.
 * Without a host, both calls fall back to DelegateFragment. Subclasses supply the tab type and
 * their view, data and listener setup, and may override the empty show, hide and refresh hooks.
 */
package com.zaltatro.android.netmusic.radio.ui;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGSong;

public abstract class RadioSubFragmentBase extends DelegateFragment {

	protected RadioHost host;
	protected int tabType;

	public RadioSubFragmentBase() {
		// getTabType is called while the object is still being constructed, so it must return a
		// value that does not rely on subclass fields.
		tabType = getTabType();
	}

	public abstract int getTabType();

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Fragment fragment = getParentFragment();
		if (fragment instanceof RadioHost) {
			// Until this point, or when the parent is not a RadioHost, host is null and the
			// forwarding methods fall through to super.
			host = (RadioHost) fragment;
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
	public void downloadMusicWithSelector(KGSong kgsong, String sec) {
		if (host != null) {
			host.downloadMusicWithSelector(kgsong, sec);
		} else {
			super.downloadMusicWithSelector(kgsong, sec);
		}
	}

	public abstract void initView();

	public abstract void loadData();

	public abstract void bindListeners();

	public void onShow() {

	}

	public void onHide() {

	}

	public void onRefresh() {
		
	}

	public interface RadioHost {

		void startFragment(Class<? extends Fragment> clazz, Bundle bundle);

		void downloadMusicWithSelector(KGSong kgsong, String sec);
	}
}
