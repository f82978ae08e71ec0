/*
 * Holds its fragment only weakly and hands each broadcast to a subclass's handleReceive, but only
 * while that fragment is still reachable and reports itself alive.
 */
package com.zaltatro.android.recentweek.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zaltatro.android.common.delegate.DelegateFragment;

import java.lang.ref.WeakReference;

public abstract class BroadcastReceiverUtils<T extends DelegateFragment> extends BroadcastReceiver {

	private WeakReference<T> fragmentRef;

	public BroadcastReceiverUtils(T fragment) {
		fragmentRef = new WeakReference<>(fragment);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		T fragment = fragmentRef.get();
		// Drops the broadcast once the fragment has been collected or is no longer alive.
		if (fragment == null || !fragment.isAlive()) {
			return;
		}
		handleReceive(context, intent, fragment);
	}

	public abstract void handleReceive(Context context, Intent intent, T fragment);
}
