/*
 * Implements IFactoryPush on top of MiPushClient. register reads the app id and key from manifest
 * meta-data and starts registration; the token arrives later through onReceiveToken, which may run
 * before or after login. The shared state is sRegId (the token), kugouId (0 when logged out) and
 * the registered flag. Each token or user change is sent through MIReportDeviceProtocol, and an
 * alias derived from the user id is bound or cleared. Alias calls do nothing until setPushType has
 * supplied both keys.
 */
package com.zaltatro.sdk.push.mi;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.zaltatro.sdk.external.base.push.agent.KGPushAgent;
import com.zaltatro.sdk.external.base.push.service.IFactoryPush;
import com.zaltatro.sdk.external.base.push.service.InternalLogUtil;
import com.zaltatro.sdk.external.base.push.service.PushProxy;
import com.zaltatro.sdk.external.base.push.service.util.InternalUtils;
import com.zaltatro.sdk.push.helper.HttpCallback;
import com.xiaomi.mipush.sdk.MiPushClient;

public class MIPushWrapper implements IFactoryPush {
	public static final String TAG = "PushWrapper";
	/**
	 * Empty until onReceiveToken, and reset to empty by release.
	 */
	private volatile String sRegId = "";
	private String PUSH_KEY, PUSH_KEY_TEST;
	private long kugouId = 0;
	private final MIReportDeviceProtocol protocol;
	public static final int PUSH_TYE_PASS_THROUGH = 0;
	public static final int PUSH_TYE_NOTIFICATION_BAR = 1;
	private int mPushTye;
	private static final String SYS = "sys_";
	/**
	 * Until this is set, login and logout only store kugouId.
	 */
	private boolean registered;

	public MIPushWrapper() {
		protocol = new MIReportDeviceProtocol(KGPushAgent.get().config().KUGOU_API_KEY_MI,
				KGPushAgent.get().config().KUGOU_SECRET_KEY_MI);
	}

	@Override
	public void register(Context context) {
		String MI_APPID = null;
		String MI_APPKEY = null;
		try {
			ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle metaData = applicationInfo.metaData;
			// metaData is null when the manifest has none; the resulting exception is caught, both
			// values stay null, and registration is skipped.
			MI_APPID = metaData.getString("com.zaltatro.sdk.push.mi.appid");
			MI_APPKEY = metaData.getString("com.zaltatro.sdk.push.mi.appkey");
		} catch (Exception e) {
			e.printStackTrace();
			InternalLogUtil.i(TAG, "can't find info in AndroidManifest.xml");
		}

		if (!TextUtils.isEmpty(MI_APPID) && !TextUtils.isEmpty(MI_APPKEY)) {
			// Values are trimmed, so whitespace around the manifest values is ignored.
			MiPushClient.registerPush(context, MI_APPID.trim(), MI_APPKEY.trim());
		} else {
			InternalLogUtil.e(TAG, "keys error!");
		}
		// Set even when the keys were missing.
		registered = true;
	}

	@Deprecated
	public void setPushType(int pushTye, String pubKey, String testKey) {
		mPushTye = pushTye;
		PUSH_KEY = pubKey;
		PUSH_KEY_TEST = testKey;
	}

	@Override
	public void login(Context context, long kugouId, String token) {
		InternalLogUtil.d(TAG, "login success");
		// Stored before the registered check, so a token that arrives later is still reported with
		// this user.
		this.kugouId = kugouId;
		if (!registered) {
			return;
		}
		registerAlias(context, kugouId);

		// 登录时 可能未获取到token，主动去请求注册
		if (TextUtils.isEmpty(sRegId)) {
			register(context);
		} else {
			reportToken(sRegId, kugouId);
		}
	}

	@Override
	public void logout(Context context) {
		InternalLogUtil.d(TAG, "logout success");
		kugouId = 0;
		if (!registered) {
			return;
		}
		clearAlias(context, null);
		// The token is reported again with user id 0, matching the cleared kugouId.
		reportToken(sRegId, 0);
	}

	@Override
	public void release(Context context) {
		clearAlias(context, null);
		MiPushClient.unregisterPush(context);
		kugouId = 0;
		reportToken(sRegId, 0);
		// Cleared only after reportToken, because an empty id makes reportToken return without a
		// request.
		sRegId = "";
		registered = false;
	}

	@Override
	public void onReceiveToken(String token) {
		sRegId = token;
		// onReceiveToken 可能在登录前调用
		reportToken(token, kugouId);
		// On arrival, the alias follows the current login: it is bound for a user, and every alias
		// is removed otherwise.
		if (kugouId > 0) {
			registerAlias(KGPushAgent.get().getApplication(), kugouId);
		} else {
			clearAlias(KGPushAgent.get().getApplication(), null);
		}
	}

	@Override
	public void clearAllNotifications(Context context) {
		MiPushClient.clearNotification(context);
	}

	private void reportToken(final String regId, final long kugouId) {
		// An empty token is never sent.
		if (TextUtils.isEmpty(regId)) {
			return;
		}
		protocol.request(regId, kugouId, new HttpCallback() {
			@Override
			public void onSuccess(String result) {
				InternalLogUtil.d(TAG, "reportToken success! kugouId: " + kugouId);
			}

			@Override
			public void onFail(Integer errorCode, String description) {
				InternalLogUtil.d(TAG, "reportToken error:" + errorCode);
			}
		});
	}

	private boolean clearAlias(Context context, String alias) {
		if (TextUtils.isEmpty(PUSH_KEY) || TextUtils.isEmpty(PUSH_KEY_TEST)) {
			return false;
		}
		boolean flag = false;
		// Every alias except the given one is unset. With a null alias, all are removed and false
		// is returned.
		for (String a : MiPushClient.getAllAlias(context)) {
			if (a != null && a.equals(alias)) {
				flag = true;
				//包含当前设置的alias
			} else {
				MiPushClient.unsetAlias(context, a, null);
			}
		}
		return flag;
	}

	private boolean registerAlias(Context context, long kugouId) {
		if (TextUtils.isEmpty(PUSH_KEY) || TextUtils.isEmpty(PUSH_KEY_TEST)) {
			return false;
		}
		final String alias = getAlias(kugouId);
		InternalLogUtil.d(TAG, "alias:" + alias);
		// setAlias is requested only when the alias is not already present, and true means a new
		// alias was requested.
		if (!clearAlias(context, alias)) {
			MiPushClient.setAlias(context, alias, null);
			return true;
		} else {
			return false;
		}
	}

	private String getAlias(long kugouId) {
		// 别名: md5([sys_] + kugouId + pushKey)
		StringBuilder builder = new StringBuilder();
		// With type 0 (the default), id 42 and key K, the hashed string is "42K"; with the
		// notification-bar type it is "sys_42K". PushProxy.DEBUG selects the test key.
		builder.append(mPushTye == PUSH_TYE_PASS_THROUGH ? "" : SYS);
		String pushKey = PushProxy.DEBUG ? PUSH_KEY_TEST : PUSH_KEY;
		return InternalUtils.getMd5(builder.append(kugouId).append(pushKey).toString());
	}
}
