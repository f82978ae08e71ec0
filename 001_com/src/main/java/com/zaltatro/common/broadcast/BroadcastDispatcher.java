/*
 * Fans each broadcast out to this process's LocalBroadcastManager and, for non-sticky intents, to
 * a bound IBroadcast service. Non-sticky intents that arrive before the service is set are queued,
 * and setService replays the queue in arrival order and then empties it.
 */
package com.zaltatro.common.broadcast;

import android.content.Intent;
import android.os.Binder;
import android.os.RemoteException;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class BroadcastDispatcher {

	private static BroadcastDispatcher instance;

	private IBroadcast service;

	/**
	 * Non-sticky intents sent while service is null; created on first need and guarded by this.
	 */
	private List<Intent> pendingIntents;

	public static BroadcastDispatcher getInstance() {
		if (instance == null) {
			instance = new BroadcastDispatcher();
		}
		return instance;
	}

	/**
	 * Assigns the service before taking the lock, so dispatch calls that take the lock afterwards
	 * deliver directly; setting null leaves the queue untouched.
	 */
	public void setService(IBroadcast service) {
		this.service = service;
		if (service != null) {
			synchronized (this) {
				if (pendingIntents != null) {
					for (Intent intent : pendingIntents) {
						if (DebugLog.enabled) {
							DebugLog.log("burone-service", "send pedding broadcast: action = " + intent.getAction());
						}
						deliver(service, intent);
					}
					pendingIntents.clear();
				}
			}
		}
	}

	public void dispatch(Intent intent, boolean sticky) {
		if (intent == null) {
			return;
		}

		LocalBroadcastManager.getInstance(KGCommonApplication.getContext()).sendBroadcast(intent);
		// Sticky intents go only to the local manager and are never queued.
		if (!sticky) {
			if (service != null) {
				deliver(service, intent);
			} else {
				synchronized (this) {
					// Re-reads the service under the lock so an intent cannot be queued after
					// setService has already replayed the queue.
					IBroadcast current = service;
					if (current != null) {
						deliver(current, intent);
						return;
					}
					if (pendingIntents == null) {
						pendingIntents = new ArrayList<>();
					}
					pendingIntents.add(intent);
				}
			}
		}
	}

	private void deliver(IBroadcast client, Intent intent) {
		// A bridge that is no proxy lives in this process, which the local send above already reached.
		if (client instanceof Binder) {
			return;
		}
		try {
			client.send(intent);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	public boolean isConnected() {
		return (service != null);
	}

}
