/*
 * Base page for the running radio screens that turns off the menu, the playing bar and the slide
 * gesture. The back key is consumed and routed to finishPage, which closes the page unless a
 * subclass overrides it.
 */
package com.zaltatro.android.netmusic.radio.runner;

import android.view.KeyEvent;

import com.zaltatro.android.common.delegate.DelegateFragment;

public class AbstractRunningRadioFragment extends DelegateFragment {

	@Override
	public boolean hasMenu() {
		return false;
	}

	@Override
	public boolean hasPlayingBar() {
		return false;
	}

	@Override
	public boolean canSlide() {
		return false;
	}

	public void finishPage() {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				finishPage();
				return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
