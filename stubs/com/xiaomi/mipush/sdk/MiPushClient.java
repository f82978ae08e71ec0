// Stand-in for the Xiaomi MiPush SDK, which no registry serves: only the members this app calls. The MiPush service is not on this host, so nothing registers.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers the app, its aliases and topics with MiPush. With no MiPush service here nothing is
 * registered: there is no registration id and no alias.
 */
public class MiPushClient {
	public static void registerPush(Context context, String appId, String appKey) {
	}

	public static void unregisterPush(Context context) {
	}

	public static String getRegId(Context context) {
		return null;
	}

	public static List<String> getAllAlias(Context context) {
		return new ArrayList<String>();
	}

	public static void setAlias(Context context, String alias, String category) {
	}

	public static void unsetAlias(Context context, String alias, String category) {
	}

	public static void subscribe(Context context, String topic, String category) {
	}

	public static void unsubscribe(Context context, String topic, String category) {
	}

	public static void pausePush(Context context, String category) {
	}

	public static void resumePush(Context context, String category) {
	}

	public static void clearNotification(Context context) {
	}

	/** Unregisters the token of the unified push service; none is registered here. */
	public static void unRegisterToken(Context context, UPSUnRegisterCallBack callback) {
	}

	/** Told the outcome of unRegisterToken. */
	public interface UPSUnRegisterCallBack {
	}
}
