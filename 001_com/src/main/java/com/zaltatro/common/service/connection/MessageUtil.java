/*
 * Keeps one process-wide binding to KGMessageService and exposes the bound MessageService through
 * static state, mostly guarded by the `lock` monitor. bindToService binds and starts the service.
 * The connection callback stores the interface and tells every registered MessageListener, and a
 * disconnect clears it and tells them again. Push start and stop go through updateFollowAnchor:
 * when no interface is held yet, the wanted state is parked in a FollowAnchorListener and applied
 * once the connection callback fires; otherwise it is applied at once. Stopping push releases it
 * on the service, then unbinds and sends an exit action 500 ms later.
 */
package com.zaltatro.common.service.connection;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.push.RealtimeClient;
import com.zaltatro.common.service.KGMessageService;
import com.zaltatro.common.service.MessageService;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ServiceBinder;

import java.util.ArrayList;

public class MessageUtil {
	/**
	 * Zero-length array used only as a monitor; bindToService, attachService,
	 * unbindFromMessageService and onServiceConnected all hold it while touching the binding
	 * fields.
	 */
	private static byte[] lock = new byte[0];
	private static MessageServiceConnection sConnection;
	/**
	 * Volatile so that isServiceBound and the push methods read the value written by the binder
	 * callback without taking the lock.
	 */
	public static volatile MessageService messageService;

	private static Object initLock = new Object();
	/**
	 * Set false just before each bind attempt, and true when onServiceConnected runs or when
	 * startService throws.
	 */
	static boolean connected;
	/**
	 * Set once an interface has been stored. Together with isExited, checkServiceBinded uses it to
	 * decide whether to bind again.
	 */
	private static boolean hasBoundOnce = false;

	/**
	 * Guarded by its own monitor in addListener and in both connection callbacks.
	 */
	private static ArrayList<MessageListener> listeners = new ArrayList<MessageListener>();
	private static boolean contextBindSuccess = false;
	private static boolean isExited = false;

	/**
	 * Only ever incremented, so only the first four disconnects can send the stop action.
	 */
	private static int disconnectCount = 0;

	/**
	 * Null and duplicate listeners are ignored. If an interface is already held, the new listener
	 * gets onConnectionChanged(true) at once, because the connection callback it would otherwise
	 * wait for has already run.
	 */
	public static void addListener(MessageListener listener) {
		if (listener != null) {
			synchronized (listeners) {
				if (!listeners.contains(listener)) {
					listeners.add(listener);
				}
			}
			if (isServiceBound()) {
				listener.onConnectionChanged(true);
			}
		}
	}

	public interface MessageListener {

		public void onConnectionChanged(boolean connected);

		public void onDisconnected();

	}

	/**
	 * Returns true at once if an interface is held. Otherwise it binds with flags 0 and also
	 * starts the service. The return value is the bindService result, not proof that
	 * onServiceConnected has run, so messageService can still be null afterwards.
	 */
	public static boolean bindToService(Context context) {
		if (DebugLog.isEnabled)
			DebugLog.trace("exit::MessageUtil::", "*************bindToService begin********");

		synchronized (lock) {
			if (messageService != null) {
				return true;
			}
			if (DebugLog.isEnabled) {
				DebugLog.debug("exit::MessageUtil::", "*************bindToService********");
			}
			if (DebugLog.isEnabled) {
				DebugLog.debug("exit::MessageUtil::", "");
			}
			if (sConnection == null) {
				sConnection = new MessageServiceConnection();
			}
			connected = false;
			contextBindSuccess = ServiceBinder.bindService(context, KGMessageService.class, sConnection, 0);
			try {
				context.startService(new Intent(context, KGMessageService.class));
			} catch (Exception e) {
				e.printStackTrace();
				// A failed startService reports the whole attempt as failed, even if bindService
				// itself succeeded.
				contextBindSuccess = false;
				connected = true;
			}
			if (DebugLog.isEnabled) {
				DebugLog.trace("exit::MessageUtil::", "*************bindToService end contextBindSuccess" + contextBindSuccess + "********");
			}
			return contextBindSuccess;
		}
	}

	/**
	 * The first stored interface wins: a later connection in the foreground process keeps the
	 * existing one.
	 */
	private static boolean attachService(MessageService service) {
		synchronized (lock) {
			if (messageService != null) {
				return true;
			}
			messageService = service;
			hasBoundOnce = true;
			return true;
		}
	}

	/**
	 * Unlike attachService, this always overwrites the field and sets hasBoundOnce even when
	 * asInterface gives null.
	 */
	private static void initService(IBinder service) throws RemoteException {
		messageService = MessageService.MessageServiceStub.asInterface(service);
		if (messageService == null) {
			if (DebugLog.isEnabled)
				DebugLog.warn("exit::MessageUtil::", "initForeService failed sIMessageService is null");
		}
		hasBoundOnce = true;
	}

	/**
	 * Marks the app as exited before unbinding. It drops sConnection so that the next
	 * bindToService creates a fresh connection object. If unbindService throws, the exception is
	 * logged and contextBindSuccess keeps its old value.
	 */
	public static void unbindFromMessageService(Context context) {
		Log.i("exit", "unbindFromMessageService");

		setExited(true);
		synchronized (lock) {
			if (sConnection != null) {
				try {
					context.unbindService(sConnection);
					contextBindSuccess = false;
				} catch (Exception e) {
					Log.d("exit", "unbindFromService: " + e.getLocalizedMessage());
				}
				if (DebugLog.isEnabled)
					DebugLog.trace("exit::MessageUtil::unbindFromMessageService", "====== unbindFromMessageService = nul ====");
				messageService = null;
				sConnection = null;
			}
		}
	}

	private static class MessageServiceConnection implements ServiceConnection {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			synchronized (lock) {
				DebugLog.trace("exit::MessageUtil::onServiceConnected " + KGCommonApplication.isForeProcess(), "======begin " + messageService + " ======");
				try {
					// The foreground process keeps any existing interface, and the support process
					// replaces it. In any other process nothing is stored, but listeners are still
					// notified.
					if (KGCommonApplication.isForeProcess()) {
						attachService(MessageService.MessageServiceStub.asInterface(service));
					} else if (KGCommonApplication.isSupportProcess()) {
						initService(service);
					}

					synchronized (listeners) {
						if (listeners != null) {
							for (MessageListener listener : listeners) {
								if (listener != null) {
									// Listeners get true only when an interface is actually held
									// after the step above.
									listener.onConnectionChanged(messageService != null);
								}
							}
						}
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				// Set even when initService throws RemoteException, so it only records that the
				// callback ran.
				connected = true;
				if (DebugLog.isEnabled) {
					DebugLog.trace("exit::MessageUtil::onServiceConnected", "======end " + messageService + " ======");
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			Log.d("test", "common service onServiceDisconnected-->");
			DebugLog.trace("exit::MessageUtil::onServiceDisconnected", "====== sIMessageService = null ==== " + name + "; isForeProcess "
					+ KGCommonApplication.isForeProcess());
			// Clearing the field makes isServiceBound false and sends the next updateFollowAnchor
			// down the bind path.
			messageService = null;
			connected = false;

			synchronized (listeners) {
				if (listeners != null) {
					for (MessageListener listener : listeners) {
						if (listener != null) {
							listener.onDisconnected();
						}
					}
				}
			}

			disconnectCount++;
			// The stop action goes only while the service is still listed as running and only on
			// disconnects 1 to 4; from the fifth disconnect on, nothing is sent.
			if (disconnectCount < 5 && DisplayUtils.isServiceRunning(KGCommonApplication.getContext(), KGMessageService.class.getName())) {
				Intent intent = new Intent("intent_action_stop_services");
				intent.setClass(KGCommonApplication.getContext(), KGMessageService.class);
				KGCommonApplication.getContext().startService(intent);
			}

		}
	}

	/**
	 * Returns true only when an interface is held; callers skip their remote call on false. It
	 * binds when bindService never succeeded, or when it did succeed, an interface was once stored
	 * and the app has not exited. The remaining case (bound but never connected, or exited) only
	 * logs.
	 */
	protected static boolean checkServiceBinded() {
		Log.d("exit::MessageUtil::", "checkServiceBinded: ---- ");
		if (messageService != null)
			return true;
		boolean needBind = false;
		if (!contextBindSuccess) {
			needBind = true;
		} else {
			// 曾经连接过且未退出，则重新bind
			if (hasBoundOnce && !isExited()) {
				needBind = true;
			}
		}
		if (needBind) {
			bindToService(KGCommonApplication.getContext());
		} else {
			if (DebugLog.isEnabled)
				DebugLog.error("exit::MessageUtil::", "checkServiceBinded error contextBindSuccess " + contextBindSuccess + ", sHasBindedOnce " + hasBoundOnce + ", isExited " + MessageUtil.isExited);
		}
		return false;
	}

	public static boolean isExited() {
		return isExited;
	}

	public static void setExited(boolean isExited) {
		MessageUtil.isExited = isExited;
	}

	/**
	 * 初始化消息推送
	 */
	public static void initPush() {
		// When the realtime client is enabled, push through this service is skipped entirely.
		if (RealtimeClient.enabled)
			return;

		updateFollowAnchor(true);
	}

	/**
	 * 停止消息推送
	 */
	public static void stopPush() {
		if (RealtimeClient.enabled)
			return;
		updateFollowAnchor(false);
	}

	/**
	 * A delay of zero or less runs on the caller's thread. Otherwise the work is posted to the
	 * main looper, e.g. doStopPush's 500 ms.
	 */
	public static void exitWithDelay(long delay) {
		final Runnable runnable = new Runnable() {
			@Override
			public void run() {
				unbindFromMessageService(KGCommonApplication.getContext());
				stopService(KGMessageService.class);
			}
		};
		if (delay <= 0) {
			runnable.run();
		} else {
			new Handler(Looper.getMainLooper()).postDelayed(runnable, delay);
		}
	}

	/**
	 * Delivers the exit action by starting the given service class with it, rather than by calling
	 * stopService.
	 */
	private static void stopService(Class serviceClass) {
		Intent intent = new Intent("intent_action_exit_app");
		intent.setClass(KGCommonApplication.getContext(), serviceClass);
		KGCommonApplication.getContext().startService(intent);
	}

	// 有关注主播，则开启接收消息的推送
	public static void updateFollowAnchor(boolean hasFollowAnchor) {
		Log.d("message", "updateFollowAnchor: " + hasFollowAnchor);
		if (messageService == null) {
			setFollowAnchor(hasFollowAnchor);
			bindToService(KGCommonApplication.getContext());
		} else {
			applyFollowAnchor(hasFollowAnchor);
		}
	}

	/**
	 * Reuses the first FollowAnchorListener found, so repeated calls update one listener instead
	 * of adding more. A new one is added through addListener, which applies the state at once if
	 * an interface has appeared by then.
	 */
	private static void setFollowAnchor(boolean hasFollowAnchor) {
		for (MessageListener listener : listeners) {
			if (listener instanceof FollowAnchorListener) {
				((FollowAnchorListener) listener).setFollowAnchor(hasFollowAnchor);
				return;
			}
		}
		FollowAnchorListener listener = new FollowAnchorListener();
		listener.setFollowAnchor(hasFollowAnchor);
		addListener(listener);
	}

	private static void applyFollowAnchor(boolean hasFollowAnchor) {
		if (hasFollowAnchor) {
			Log.d("initpush", "updateFollowAnchor " + hasFollowAnchor);
			doInitPush();
		} else {
			doStopPush();
		}
	}

	// 初始化消息服务
	private static void doInitPush() {
		if (RealtimeClient.enabled)
			return;

		// When not yet bound, checkServiceBinded may start a bind and returns false, so initPush
		// is not called on this pass.
		if (checkServiceBinded()) {
			try {
				Log.d("initpush", "before   sIMessageService.initPush();");
				messageService.initPush();
				Log.d("initpush", "after   sIMessageService.initPush();");

			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	// 停止消息服务
	public static void doStopPush() {
		if (RealtimeClient.enabled)
			return;

		if (checkServiceBinded()) {
			try {
				messageService.releasePush();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		MessageUtil.exitWithDelay(500);
	}

	/**
	 * Holds the last requested push state and re-applies it on every connection callback, whatever
	 * the connected argument is.
	 */
	static class FollowAnchorListener implements MessageListener {

		boolean hasFollowAnchor = false;

		public void setFollowAnchor(boolean hasFollowAnchor) {
			this.hasFollowAnchor = hasFollowAnchor;
		}

		@Override
		public void onConnectionChanged(boolean connected) {
			applyFollowAnchor(hasFollowAnchor);
		}

		@Override
		public void onDisconnected() {
		}
	};

	/**
	 * Reports only whether an interface reference is held, not whether the remote process is
	 * alive.
	 */
	public static boolean isServiceBound() {
		return messageService != null;
	}

}
