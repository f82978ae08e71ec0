package com.zaltatro.common.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.zaltatro.android.userCenter.UserInfosMainFragment;
import com.zaltatro.android.userCenter.newest.NewestUserCenterMainFragment;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.privacy.PrivacyUtil;

import java.lang.ref.WeakReference;

/**
 * Starts pages from code that holds no fragment of its own. It follows the framework activity in
 * front (register() hooks it to the application) and hands each start to that activity's current
 * fragment, so the new page stacks above it as with AbsFrameworkFragment.startFragment.
 */
public class FragmentLauncher {

	private static WeakReference<AbsFrameworkActivity> topActivity = new WeakReference<>(null);
	/** The application whose activities are followed (one a process; a test host makes a new one a test). */
	private static Application registered;

	private static final Application.ActivityLifecycleCallbacks TRACKER = new Application.ActivityLifecycleCallbacks() {
		@Override
		public void onActivityCreated(Activity activity, Bundle bundle) {
			track(activity);
		}

		@Override
		public void onActivityStarted(Activity activity) {
		}

		@Override
		public void onActivityResumed(Activity activity) {
			track(activity);
		}

		@Override
		public void onActivityPaused(Activity activity) {
		}

		@Override
		public void onActivityStopped(Activity activity) {
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
			if (topActivity.get() == activity) {
				topActivity = new WeakReference<>(null);
			}
		}
	};

	/** Follows the application's framework activities from now on; later calls for the same application do nothing. */
	public static synchronized void register(Application app) {
		if (registered != app && app != null) {
			app.registerActivityLifecycleCallbacks(TRACKER);
			registered = app;
		}
	}

	private static void track(Activity activity) {
		if (activity instanceof AbsFrameworkActivity && ((AbsFrameworkActivity) activity).getDelegate() != null) {
			topActivity = new WeakReference<>((AbsFrameworkActivity) activity);
		}
	}

	/** The page on top of the framework activity in front, or null when there is none. */
	public static AbsFrameworkFragment getCurrentFragment() {
		AbsFrameworkActivity activity = topActivity.get();
		if (activity == null || activity.isFinishing()) {
			return null;
		}
		ViewPagerFrameworkDelegate delegate = activity.getDelegate();
		return delegate == null ? null : delegate.getCurrentFragment();
	}

	public static void startFragment(final Class<? extends Fragment> clazz, final Bundle bundle) {
		// A caller on a worker looper (the scan page's) starts the page on the main thread, where views may change.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					startFragment(clazz, bundle);
				}
			});
			return;
		}
		AbsFrameworkFragment current = getCurrentFragment();
		if (current != null) {
			current.startFragment(clazz, bundle);
		}
	}

	public static void startFragment(Class<? extends Fragment> clazz, Bundle bundle, boolean anim) {
		AbsFrameworkFragment current = getCurrentFragment();
		if (current != null) {
			current.startFragment(clazz, bundle, anim);
		}
	}

	/** The flags are those of AbsFrameworkFragment.startFragmentOnUIThread, fromRecent as startFragmentFromRecent sets it. */
	public static void startFragment(Class<? extends Fragment> clazz, Bundle bundle, boolean anim,
			boolean forceNewInstance, boolean fromRecent) {
		AbsFrameworkFragment current = getCurrentFragment();
		if (current != null) {
			current.startFragmentOnUIThread(clazz, bundle, anim, forceNewInstance, fromRecent);
		}
	}

	/** Brings an existing page of that class forward instead of stacking a new one. */
	public static void showFragment(Class<? extends Fragment> clazz, Bundle bundle) {
		AbsFrameworkFragment current = getCurrentFragment();
		if (current != null) {
			current.replaceFragment(clazz, bundle);
		}
	}

	/** The user center reads the user from "guest_user_id". */
	public static void startUserCenter(Bundle bundle) {
		startFragment(NewestUserCenterMainFragment.class, bundle);
	}

	public static void startUserInfo(Bundle bundle) {
		startFragment(UserInfosMainFragment.class, bundle);
	}

	public static void openUserPage(long userId, int source, boolean anim) {
		Bundle bundle = new Bundle();
		bundle.putLong("guest_user_id", userId);
		bundle.putInt("source", source);
		AbsFrameworkFragment current = getCurrentFragment();
		if (current != null) {
			current.startFragment(UserInfosMainFragment.class, bundle, anim);
		}
	}

	/** PrivacyUtil.privacyUrlList holds the user agreement first, then the privacy policy. */
	public static void showServiceAgreement(Context context) {
		PrivacyUtil.startPrivacyTextActivity(context, "用户服务协议", PrivacyUtil.privacyUrlList.get(0));
	}

	public static void showPrivacyPolicy(Context context) {
		PrivacyUtil.startPrivacyTextActivity(context, "隐私政策", PrivacyUtil.privacyUrlList.get(1));
	}

	public static void openServiceAgreement(AbsFrameworkActivity activity) {
		showServiceAgreement(activity);
	}

	public static void openPrivacyPolicy(AbsFrameworkActivity activity) {
		showPrivacyPolicy(activity);
	}

	/** The sign-in terms of the carrier that offers one-key login: China Mobile's. */
	public static void openOperatorAgreement(AbsFrameworkActivity activity) {
		openCarrierTerms(activity, "中国移动认证服务条款", ListenConfigKeys.listenUsermoduleStaticAgreementCmcc);
	}

	/** China Unicom's sign-in terms. */
	public static void openOperatorAgreementType2(AbsFrameworkActivity activity) {
		openCarrierTerms(activity, "中国联通认证服务条款", ListenConfigKeys.listenUsermoduleStaticAgreementUnicom);
	}

	/** China Telecom's account terms. */
	public static void openOperatorAgreementType3(AbsFrameworkActivity activity) {
		openCarrierTerms(activity, "中国电信天翼账号服务条款", ListenConfigKeys.listenUsermoduleStaticAgreementTelecom);
	}

	/** The carrier's terms page, at the address that the config gives for it. */
	private static void openCarrierTerms(Context context, String title, ConfigKey urlKey) {
		PrivacyUtil.startPrivacyTextActivity(context, title, ConfigManager2.getInstance().getString(urlKey));
	}
}
