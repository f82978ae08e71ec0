/*
 * Static wrappers over two broadcast channels: the process-local LocalBroadcastManager and
 * system-wide context broadcasts, with sends routed through BroadcastDispatcher. Every register
 * and unregister catches any Throwable and only prints it, so a failed or repeated unregister does
 * not reach the caller.
 */
package com.zaltatro.common.broadcast;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zaltatro.common.app.KGCommonApplication;

public class BroadcastUtils {
	public static void registerReceiver2(BroadcastReceiver broadcastReceiver, IntentFilter intentFilter) {
		try {
			KGCommonApplication.getContext()
					.registerReceiver(broadcastReceiver, intentFilter);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
	
	public static void unregisterGlobal(BroadcastReceiver receiver) {
		try {
            KGCommonApplication.getContext().unregisterReceiver(receiver);
        } catch (Throwable t) {
            t.printStackTrace();
        }
	}
	
	public static void registerLocal(BroadcastReceiver broadcastReceiver, IntentFilter intentFilter) {
		try {
			LocalBroadcastManager.getInstance(KGCommonApplication.getContext()).registerReceiver(broadcastReceiver, intentFilter);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
	
	public static void unregisterReceiver(BroadcastReceiver receiver) {
		try {
            LocalBroadcastManager.getInstance(KGCommonApplication.getContext()).unregisterReceiver(receiver);
        } catch (Throwable t) {
            t.printStackTrace();
        }
	}

	/**
	 * Registers on the local channel first and then system-wide, so the receiver hears intents
	 * sent either way; pair it with unregisterAll.
	 */
	public static void registerAll(BroadcastReceiver broadcastReceiver, IntentFilter intentFilter) {
		registerLocal(broadcastReceiver, intentFilter);
		registerReceiver2(broadcastReceiver, intentFilter);
	}

	public static void unregisterAll(BroadcastReceiver receiver) {
		unregisterReceiver(receiver);
		unregisterGlobal(receiver);
	}

	/**
	 * Non-sticky: reaches local receivers at once, and the bound service either at once or when it
	 * is set.
	 */
	public static void send(Intent intent) {
		dispatch(intent, false);
	}
	
	public static void dispatch(Intent intent, boolean sticky) {
		BroadcastDispatcher.getInstance().dispatch(intent, sticky);
	}

	/**
	 * Bypasses the dispatcher; only receivers registered with the context get it, not local-only
	 * ones.
	 */
	public static void sendGlobal(Intent intent) {
		KGCommonApplication.getContext().sendBroadcast(intent);
	}

	/**
	 * True once a non-null service has been set on the dispatcher.
	 */
	public static boolean isServiceBound() {
		return BroadcastDispatcher.getInstance().isConnected();
	}
	
}
