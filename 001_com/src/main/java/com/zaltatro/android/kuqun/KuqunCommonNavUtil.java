/*
 * Opens kuqun screens in two ways. The async methods register a KuqunCallback with
 * ObserverRegistry for KuqunNavigator; when onSuccess delivers the navigator, they cast it and
 * forward the arguments captured in the closure. The other methods navigate straight to
 * CoolGroupMainFragment through ServiceRouter. Nothing opens until the registry calls back, and
 * among these methods only openKuqunChat reacts to onError.
 */
package com.zaltatro.android.kuqun;

import android.os.Bundle;

import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.router.ServiceRouter;
import com.zaltatro.framework.router.registry.ObserverRegistry;

/**
 * 酷群跳转工具类
 */
public class KuqunCommonNavUtil {

	/**
	 * The caller fragment is captured and used later, whenever the callback fires.
	 */
	public static void openFragmentAsync(final AbsFrameworkFragment caller, final int id, final String from) {
		ObserverRegistry.getInstance().register(KuqunNavigator.class, new KuqunCallback() {

			@Override
			public void onSuccess(Object info) {
				invokeNavigator((KuqunNavigator) info);
			}

			@Override
			public void onError(Object data) {

			}

			void invokeNavigator(KuqunNavigator info) {
				info.openFragment(caller, id, from);
			}
		});
	}

	public static void openKuqunChat(final AbsBaseActivity activity, final int kuquntype, final String from) {
		if (DebugLog.isEnabled()) {
			DebugLog.log("torahlog KuqunCommonNavUtil", "openKuqunChatFragment --- " + "source:" + from);
		}
		ObserverRegistry.getInstance().register(KuqunNavigator.class, new KuqunCallback() {

			@Override
			public void onSuccess(Object info) {
				invokeNavigator((KuqunNavigator) info);
			}

			@Override
			public void onError(Object data) {
				activity.showToast("加载酷群失败");
			}

			void invokeNavigator(KuqunNavigator info) {
				// Passes -1 as the timeout and an empty OpenChatCallback, which declares no
				// methods, so nothing reports completion back.
				info.openChat(activity, kuquntype, from, -1, new KuqunCommonNavUtil.OpenChatCallback() {
				});
			}
		});
	}

	public static void closeCoolGroupMain() {
		ServiceRouter.getInstance().navigate("kugou@moduleTingKuqun@CoolGroupMainFragment", null);
	}

	public static void showCoolGroupMain() {
		ServiceRouter.getInstance().navigate("kugou@moduleTingKuqun@CoolGroupMainFragment", null);
	}

	public static void openDiscoveryTab(DelegateFragment fra, int tabIndexInDiscovery) {
		Bundle bundle = new Bundle();
		// Only the tab index is added; the target is the same fragment showCoolGroupMain opens,
		// given this bundle instead of null.
		bundle.putInt("kuqun_discovery_pre_select_tab", tabIndexInDiscovery);
		ServiceRouter.getInstance().navigate("kugou@moduleTingKuqun@CoolGroupMainFragment", bundle);
	}

	public static void openFragmentWithParamsAsync(final AbsFrameworkFragment caller, final int kuquntype,
			final int targetid, final String fromnick, final String params_name, final String params_value) {
		ObserverRegistry.getInstance().register(KuqunNavigator.class, new KuqunCallback() {
			@Override
			public void onSuccess(Object data) {
				invokeNavigator((KuqunNavigator) data);

			}

			@Override
			public void onError(Object data) {

			}

			void invokeNavigator(KuqunNavigator navigator) {
				navigator.openFragmentWithParams(caller, kuquntype, targetid, fromnick, params_name, params_value);
			}
		});
	}

	/**
	 * Marker interface with no methods; openKuqunChat passes an empty anonymous instance.
	 */
	public static interface OpenChatCallback {
	}

}
