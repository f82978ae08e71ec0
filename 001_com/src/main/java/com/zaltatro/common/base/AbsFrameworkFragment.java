/*
 * Base class for fragments hosted by an AbsFrameworkActivity whose ViewPagerFrameworkDelegate owns
 * the fragment stack, menus and player panel. Most navigation, menu and player helpers read the
 * delegate from the hosting activity. They do nothing, or return null or false, when the activity
 * has no delegate. Between onViewCreated and onDestroyView the fragment is marked alive, and a
 * comma-separated page path is built from the caller's path plus getThisPage;
 * startFragmentOnUIThread hands that path to the next fragment. Messages and worker threads can
 * wait for onFragmentFirstStart. Tab index and saved state go through the delegate on save and
 * come back on attach and start.
 */
package com.zaltatro.common.base;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;

import com.zaltatro.common.app.monitor.MonitorManager;
import com.zaltatro.common.base.callback.FragmentCallback;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.datacollect.event.ViewRef;
import com.zaltatro.common.dialog8.DialogManager;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ViewAnimatorCompat;
import com.zaltatro.framework.statistics.session.SessionTracker;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class AbsFrameworkFragment extends AbsSkinFragment implements
		FragmentCallback {
	/**
	 * Argument key for the caller's page path. startFragmentOnUIThread writes it into the new
	 * fragment's Bundle and onViewCreated reads it back.
	 */
	private static final String KEY_SOURCE_PATH = "KEY_SOURCE_PATH";
	/**
	 * Source type codes. getFragmentSourceType returns SOURCETYPE_TING unless a subclass overrides
	 * it.
	 */
	public static final int SOURCETYPE_CHANG = 3;
	public static final int SOURCETYPE_KAN = 2;
	public static final int SOURCETYPE_TING = 1;
	public static final int SOURCETYPE_UNKNOW = 0;
	public static final int SOURCETYPE_WAN = 4;
	/**
	 * Scroll states passed to onScreenStateChanged.
	 */
	public static final int STATE_DRAGGING = 1;
	public static final int STATE_IDLE = 0;
	public static final int STATE_SETTLING = 2;
	private static final String TAG = "AbsFrameworkFragment";
	/**
	 * Fragment type codes. getFragmentType returns TYPE_INNER unless overridden.
	 */
	public static final int TYPE_INNER = 1;
	public static final int TYPE_MENU = 2;
	public static final int TYPE_OUTER = 4;
	public static final int TYPE_PLAYER = 3;

	/**
	 * True from onViewCreated until onDestroyView. It is read and written only through the
	 * synchronized isAlive/setAlive.
	 */
	private boolean isAlive = false;
	/**
	 * Set in onActivityCreated. No method shown here sets it back to false.
	 */
	private boolean activityCreated = false;
	/**
	 * Guards onFragmentInit so it runs at most once per instance, even if onAttach is called again
	 * or notifyFragmentInit was called earlier.
	 */
	private boolean isFragmentInited = false;

	/**
	 * Views whose touches the sliding container should ignore. The add/remove/clear helpers always
	 * act on the top parent fragment's list, so nested children share their root's list.
	 */
	ArrayList<View> mIgnoredViews = new ArrayList<View>();

	/**
	 * Zero-length array used only as the monitor for waitForFragmentFirstStart (wait) and
	 * onFragmentFirstStart (notifyAll).
	 */
	private final byte[] firstStartLock = new byte[0];
	/**
	 * Set by onAttach or setActivity. Many helpers below dereference it directly, so they need the
	 * fragment to be attached first.
	 */
	private AbsFrameworkActivity mAbsFrameworkActivity;
	/**
	 * Built in onViewCreated. It stays null until then, so anything read before the view exists
	 * sees null.
	 */
	protected String mPagePath;
	/**
	 * Delay in milliseconds handed to showMenuDelayed in onFragmentResume. It is a public instance
	 * field, so it can be changed per instance.
	 */
	public int DELAY_SHOW_MENU = 1000;

	/**
	 * One-shot request. The next onResume clears it and calls onFragmentFirstStart.
	 */
	private boolean invokeFragmentFirstStartBySelf = false;

	/**
	 * Once set, queued messages are sent at once instead of waiting. No method shown here clears
	 * it.
	 */
	private boolean fragmentFirstStartInvoked = false;

    /**
     * Appends ":sub" only when getSubPage is 0 or more. For example, with mPagePath "3,5" and sub
     * page 2 the result is "3,5:2". The default sub page of -1 leaves the path as it is.
     */
    public String getPagePath()
    {
        String result = mPagePath;
        final int thisPage = getSubPage();
        if (thisPage >= 0) {
            result = result + ":" + thisPage;
        }
        return result;
    }

    /**
     * Key for this page. It is the same number getThisPage places at the end of the page path.
     */
    public int getPageKey(){
        return getThisPage();
    }

	/**
	 * 标记Fragment的状态：是否还存活（是否可见）<br>
	 * 注意：这个状态通过onViewCreated()和onDestroyView()来判断，所以如果子类重写这两个方法，
	 * 请在super()的地方正确递进关系
	 * @param isAlive
	 */
	private synchronized void setAlive(boolean isAlive) {
		this.isAlive = isAlive;
	}

	/**
	 * 是否还存活（是否可见）
	 * @return
	 */
	public synchronized boolean isAlive() {
		return isAlive;
	}

	/**
	 * Null-tolerant form of isAlive, for callers that hold a reference which may be gone.
	 */
	public static boolean judgeFragmentAlive(AbsFrameworkFragment fragment) {
		return fragment != null && fragment.isAlive();
	}

	/**
	 * @return Fragment 类型
	 */
	public int getFragmentType() {
		return TYPE_INNER;
	}


	public int getFragmentSourceType() {
		return SOURCETYPE_TING;
	}

	/**
	 * 是否有常驻播放条（默认有）
	 * @return
	 */
	public boolean hasPlayingBar() {
		return true;
	}

	/**
	 * 是否有ktv悬浮条（默认没有）
	 * @return
	 */
	public boolean hasKtvMiniBar() {
		return false;
	}

	/**
	 * 是否有menu（默认有）
	 * @return
	 */
	public boolean hasMenu() {
		return true;
	}

	public boolean getDisallowMenuCardIntercept(){
		return false;
	}

	public int getTypeMenu() {
		return 1;
	}

	/**
	 * Page number appended as the last segment of mPagePath in onViewCreated. The default is 0.
	 */
	public int getThisPage() {
		return 0;
	}

	/**
	 * Returning -1 means there is no sub page. Values of 0 or more are appended after a colon by
	 * getPagePath and startFragmentOnUIThread.
	 */
	public int getSubPage() {
		return -1;
	}

	/**
	 * 退出时的动画是否使用平移动画（默认使用）
	 * @return
	 */
	public boolean hasFinishAnim() {
		return true;
	}

	public boolean isKGFragmentLifeCycleDelay() {
		return false;
	}

	/**
	 * No-op hooks that subclasses override to react to being covered or entered.
	 */
	public void onFragmentPreCovered(){}

	/**
	 * 执行进入的回调
	 */
	public void onBeforeEnterFragmentCallback(boolean isAnimationDisabled) {
	}


	/**
	 * 设置Activity
	 * 
	 * @param activity
	 */
	public void setActivity(AbsFrameworkActivity activity) {
		this.mAbsFrameworkActivity = activity;
	}

	/**
	 * The cast turns a host activity of the wrong type into a ClassCastException with a clearer
	 * message. The activity field must be set before restoreSavedFragmentState, because that calls
	 * getDelegate, which reads the field.
	 */
	@Override
	public void onAttach(Activity activity) {
		log("onAttach,activity="+activity.getClass().getSimpleName());
		super.onAttach(activity);
		try {
			mAbsFrameworkActivity = (AbsFrameworkActivity) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must be AbsFrameworkActivity");
		}
		notifyFragmentInit();
		restoreSavedFragmentState();
	}

	/**
	 * Public, so a caller can run the one-time init before attach. onAttach then skips it.
	 */
	public void notifyFragmentInit() {
        if (!isFragmentInited) {
            isFragmentInited = true;
            onFragmentInit();
        }
    }

	/**
	 * 初始化，该方法在onAttach时被调用
	 */
	protected void onFragmentInit() {
	
	}

	/**
	 * 恢复（重建）之前保存的Fragment信息<br>
	 * 将当前Fragment对应的Bundle赋值给当前Fragment的mSavedFragmentState
	 * 
	 */
	private void restoreSavedFragmentState() {
		// Looks up state saved by onSaveInstanceState, keyed by class name, so instances of the
		// same class share one entry. It writes that state into the library Fragment's private
		// mSavedFragmentState by reflection. If the field cannot be found or set, the exception is
		// caught, logged, and nothing is restored.
		ViewPagerFrameworkDelegate delegate = getDelegate();
		if (delegate != null) {
			Bundle savedInstanceState = delegate.getSavedFragmentState(this.getClass()
					.getName());
			if (savedInstanceState != null) {
				log("restoreSavedFragmentState:mSavedInstanceState="+savedInstanceState,false);
				try {
					Field field = Fragment.class
							.getDeclaredField("mSavedFragmentState");
					field.setAccessible(true);
					log("restoreSavedFragmentState:before set"+field.get(this),false);
					field.set(this, savedInstanceState);
					log("restoreSavedFragmentState:after set "+field.get(this),false);
				} catch (Exception e) {
					e.printStackTrace();
					log("restoreSavedFragmentState relate fail",false);
				}
			}

		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Marked alive only after super returns, so subclasses see isAlive() true from their own
		// onViewCreated onward.
		setAlive(true);
        if (view != null) {
            // Tags the root view with "fragment:" plus the class name under a fixed key.
            // onFragmentResume and the data-collector post read this tag back.
            view.setTag(1342177279, "fragment:" + getClass().getName());
        }
        Log.d(TAG, "onResume: " + view.getTag(1342177279));
		Bundle bundle = getArguments();
		if (bundle != null) {
			String str = null;
			// An OutOfMemoryError while reading the argument is caught and leaves str null, which
			// is then treated as "no source path".
			try {
				str = bundle.getString(KEY_SOURCE_PATH);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				log("onViewCreated Bundle getString oom",false);
			}
			// A missing path, or one equal to "0", starts a new path. For example, with
			// getThisPage() 5: a null path gives "5", "3" gives "3,5", and "0:2" gives "0:2,5".
			if (str == null || str.equals("0")) {
				str = "";
				mPagePath = str + getThisPage();
			} else {
				mPagePath = str + "," + getThisPage();
			}
		} else {
			mPagePath = "" + getThisPage();
		}
		log(this.getClass().getSimpleName() + "  PagePath = " + mPagePath, false);
	}

	@Override
	public void onDestroyView() {
		// Cleared before super so code running during teardown already sees the fragment as not
		// alive.
		setAlive(false);
		super.onDestroyView();
	}

	/**
	 * getIgnoredViews(...):获取需要忽略滑动事件的View.
	 * 
	 * @return ArrayList<View>
	 */
	public ArrayList<View> getIgnoredViews() {
		// Returns null when this fragment is a ScrollableHost, because getTopParentFragment yields
		// null for it. Callers must handle null.
		AbsFrameworkFragment fragment = getTopParentFragment();
		if (fragment == null)
			return null;
		return fragment.mIgnoredViews;
	}

	public void addIgnoredView(View v) {
		// contains() keeps the list free of duplicates, so adding the same view twice stores it
		// once.
		AbsFrameworkFragment fragment = getTopParentFragment();
		if (fragment == null)
			return;
		ArrayList<View> mIgnoredViews = fragment.mIgnoredViews;
		if (!mIgnoredViews.contains(v)) {
			mIgnoredViews.add(v);
		}
	}

	public void clearIgnoredViews() {
		AbsFrameworkFragment fragment = getTopParentFragment();
		if (fragment == null)
			return;
		fragment.mIgnoredViews.clear();
	}

	public void removeIgnoredView(View v) {
		AbsFrameworkFragment fragment = getTopParentFragment();
		if (fragment == null)
			return;
		fragment.mIgnoredViews.remove(v);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key callbacks are not consumed by default; subclasses return true to claim an event.
		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		return false;
	}

	/**
	 * The flag is set before notifyAll so waiting threads leave their loop, and queued messages
	 * are flushed last. Messages queued before this call are delivered after the waiters are
	 * released.
	 */
	public void onFragmentFirstStart() {
	    if (DebugLog.isDebug) {
            log("onFragmentFirstStart");
        }
		setFragmentFirstStartInvoked();
		synchronized (firstStartLock) {
			firstStartLock.notifyAll();
		}
		excuteMessageAfterFirstStart();
	}

	/**
	 * Blocks a worker thread until onFragmentFirstStart runs. On the main looper it throws,
	 * because waiting there would block the thread the start runs on. The flag is rechecked in a
	 * loop while holding firstStartLock. The notifier must also take that lock, so it cannot slip
	 * between the check and wait(). An interrupt is printed and the wait continues.
	 */
	public void waitForFragmentFirstStart() {
		//如果主线程走进了这里，包括RT的主线程和普通的主线程
		if (Looper.myLooper() == Looper.getMainLooper()) {
			throw new IllegalStateException("不能在主线程上执行");
		}
        // A subclass can opt out through disableWaitFirstStartInRTMode, but only when
        // render-thread support is also reported; then the method returns without waiting.
        if (disableWaitFirstStartInRTMode() && ViewAnimatorCompat.isRenderThreadSupported()) {
            return;
        }
		//如果已经初始化过了，直接返回
		if (isFragmentFirstStartInvoked()) {
			return;
		}
		synchronized (firstStartLock) {
			while (!isFragmentFirstStartInvoked()) {
				try {
					firstStartLock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Hook used by waitForFragmentFirstStart. Returning true skips the wait when render-thread
	 * support is present.
	 */
	protected boolean disableWaitFirstStartInRTMode() {
	    return false;
    }

    public void onFragmentRestart() {
        if (DebugLog.isDebug) {
            log("onFragmentRestart");
        }
    }

    public void onFragmentStop() {
        if (DebugLog.isDebug) {
            log("onFragmentStop");
        }
	}

	/**
	 * Reports an object count, sets soft-input mode when the host activity's simple class name
	 * matches the one checked, and schedules the menu after DELAY_SHOW_MENU if hasMenu() is true.
	 * The view-tag log is wrapped in try because the view may be absent.
	 */
	public void onFragmentResume() {
        MonitorManager.getInstance().reportObjectCount(this, 3);
        if (DebugLog.isDebug) {
            log("onFragmentResume");
        }
		if (mAbsFrameworkActivity != null) {
			if(mAbsFrameworkActivity.getClass().getSimpleName().equals("MediaActivity")){
				onInitSoftInputMode();
			}
			//如果当前的Fragment有Menu，则延迟展示
			ViewPagerFrameworkDelegate delegate = mAbsFrameworkActivity.getDelegate();
			if (hasMenu() && delegate != null) {
				delegate.showMenuDelayed(this 
						, DELAY_SHOW_MENU);
			}
		}
        try{
            if (getView() != null && getView().getTag(1342177279) != null) {
                Log.d(TAG, "onFragmentResume: " + getView().getTag(1342177279));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
	}

	/**
	 * Reports an object count, then tells the delegate this fragment paused, if there is a
	 * delegate.
	 */
	public void onFragmentPause() {
	    MonitorManager.getInstance().reportObjectCount(this, 1073741827);
	    if (DebugLog.isDebug) {
            log("onFragmentPause");
        }
		if (mAbsFrameworkActivity != null) {
			ViewPagerFrameworkDelegate delegate = mAbsFrameworkActivity.getDelegate();
			if (delegate != null) {
    			delegate.onFragmentPause(this);
			}
		}
	}

	public void onPersistentFragmentRestart() {
        if (DebugLog.isDebug) {
            log("onPersistentFragmentRestart");
        }
	}

	/**
	 * 页面滑动状态切换的回调
	 * 
	 * @param state
	 *            STATE_IDLE 页面平稳状态; STATE_DRAGGING 页面滑动中 未切换;
	 *            STATE_SETTLING 页面滑动中 切换页面中
	 */
	public void onScreenStateChanged(int state) {
		// State names are built only when logging is enabled. An unknown state value logs "null".
		if (DebugLog.isEnabled()) {
			String myState = null;
			switch (state) {
			case STATE_IDLE:
				myState = "idle";
				break;
			case STATE_DRAGGING:
				myState = "dragging";
				break;
			case STATE_SETTLING:
				myState = "settling";
				break;

			default:
				break;
			}
			log("onScreenStateChanged: " + myState);
		}
	}

	public static final String FLAG_NEW_INSTANCE = "flag_new_instance";

	/**
	 * Makes the next onResume trigger onFragmentFirstStart from inside this fragment.
	 */
	public void setInvokeFragmentFirstStartBySelf() {
		invokeFragmentFirstStartBySelf = true;
	}

	public boolean isInvokeFragmentFirstStartBySelf() {
		return invokeFragmentFirstStartBySelf;
	}

	public synchronized void setFragmentFirstStartInvoked() {
		fragmentFirstStartInvoked = true;
	}

	public synchronized boolean isFragmentFirstStartInvoked() {
		return fragmentFirstStartInvoked;
	}

	// if you have overrided this method, you must call super().
	@Override
    public void onResume() {
        log("onResume");
        super.onResume();
        // The flag is cleared before the call, so the first-start path runs once per request even
        // if onResume runs again.
        if (invokeFragmentFirstStartBySelf) {
            invokeFragmentFirstStartBySelf = false;
            onFragmentFirstStart();
        }
        setCurFragmentTagForDataCollectorInOnResume();
        SessionTracker.refresh();
    }

    /**
     * Only runs when there is no delegate. It posts to the current looper so the page-info report
     * runs after onResume returns, when the view and its tag can be read. A missing view or tag
     * throws inside the Runnable and is caught there. The outer try catches a failing getDelegate,
     * for example when the activity is not yet set.
     */
    private void setCurFragmentTagForDataCollectorInOnResume() {
        try {
            if (getDelegate() == null) {
                final Handler manHander = new Handler(Looper.myLooper());
                manHander.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Log.d(TAG, "onResume: " + getView().getTag(1342177279));
                            ViewRef mRefoundIconview = new ViewRef(getView().getTag(1342177279).toString(), getView());
                            DataCollector.asFore().onPageInfoShow(mRefoundIconview);
                            //设置Fragment的onResume tag
                            DataCollector.asFore().setResumeName(getView().getTag(1342177279).toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
	 * 启动fragment
	 * @param clazz
	 * @param bundle
	 * @param anim
	 * @param forceNewInstance 是否强制创建一个新的，默认是否一个栈顶为此class的实例
	 */
	protected void startFragmentOnUIThread(final Class<? extends Fragment> clazz,
			final Bundle bundle, final boolean anim, final boolean forceNewInstance, final boolean fromRecent) {
		// Each shorter overload passes its missing flags as false. This one also uses no explicit
		// target.
		startFragmentOnUIThread(null, clazz, bundle, anim, forceNewInstance, fromRecent);
	}

	protected void startFragmentOnUIThread(final AbsFrameworkFragment target,
										   final Class<? extends Fragment> clazz, final Bundle bundle, final boolean anim,
										   final boolean forceNewInstance, final boolean fromRecent) {
		startFragmentOnUIThread(target, clazz, bundle, anim, forceNewInstance, fromRecent, false);
	}

	protected void startFragmentOnUIThread(final AbsFrameworkFragment target,
			final Class<? extends Fragment> clazz, final Bundle bundle, final boolean anim,
			final boolean forceNewInstance, final boolean fromRecent, final boolean flagNewInstanceIndex) {
		startFragmentOnUIThread(target, clazz, bundle, anim, forceNewInstance, fromRecent, flagNewInstanceIndex, false);
	}

	/**
	 * Main start path. It needs mAbsFrameworkActivity to be set, and does nothing when there is no
	 * delegate. A non-null caller Bundle is written into directly. The page path passed on gets
	 * the sub page appended: "3,5" with sub 2 becomes "3,5:2", an empty path becomes "0:2", and
	 * sub -1 leaves it as is. A null target means the top parent fragment is the origin. All
	 * dialogs are dismissed after the start request.
	 */
	protected void startFragmentOnUIThread(final AbsFrameworkFragment target, final Class<? extends Fragment> clazz, final Bundle bundle, final boolean anim,
			final boolean forceNewInstance, final boolean fromRecent, final boolean flagNewInstanceIndex , final boolean interceptFinshSelf) {
		ViewPagerFrameworkDelegate delegate = mAbsFrameworkActivity.getDelegate();
		if (delegate != null) {
			Bundle bd = bundle;
			if (bd == null)
				bd = new Bundle();
			String path = mPagePath;
			final int thisPage = getSubPage();
			if (thisPage >= 0) {
				if (TextUtils.isEmpty(path)) {
					path = "0:" + thisPage;
				} else {
					path = path + ":" + thisPage;
				}
			}
			bd.putString(KEY_SOURCE_PATH, path);
			delegate.startFragment(target == null ? getTopParentFragment() : target,
					clazz, bd, anim, forceNewInstance, fromRecent, flagNewInstanceIndex , interceptFinshSelf );

			DialogManager.getInstance().dismissAll();
		}
	}

	/**
	 * 由于栈的特性，启动的fragment位于当前fragment得上层（栈尽头）
	 * @param clazz
	 * @param bundle
	 */
	public void startFragment(final Class<? extends Fragment> clazz,
							  final Bundle bundle) {
		// Animated start that may reuse an existing instance, not marked as coming from recents.
		startFragmentOnUIThread(clazz, bundle, true, false, false);
	}

	/**
	 * 由于栈的特性，启动的fragment位于当前fragment得上层（栈尽头）
	 * @param clazz
	 * @param bundle
	 * @param anim
	 */
	public void startFragment(final Class<? extends Fragment> clazz,
			final Bundle bundle, final boolean anim) {
		startFragmentOnUIThread(clazz, bundle, anim, false, false);
	}
	/**
	 * 启动fragment
	 * @param clazz
	 * @param bundle
	 * @param anim
	 * @param interceptFinshSelf
	 */
	public void startFragment(final Class<? extends Fragment> clazz,
			final Bundle bundle, final boolean anim, final boolean interceptFinshSelf) {
		startFragmentOnUIThread(null, clazz, bundle, anim, false, false, false, interceptFinshSelf);

	}
	/**
	 * 由于栈的特性，启动的fragment位于当前fragment得上层（栈尽头）
	 * @param clazz
	 * @param bundle
	 */
	public void startFragmentFromRecent(final Class<? extends Fragment> clazz,
			final Bundle bundle) {
		// Start marked as coming from recents, without animation.
		startFragmentOnUIThread(clazz, bundle, false, false, true);
	}

	/**
	 * 由于栈的特性，启动的fragment位于当前fragment得上层（栈尽头）
	 * @param clazz
	 * @param bundle
	 * @param anim
	 */
	public void startFragmentFromRecent(final Class<? extends Fragment> clazz,
			final Bundle bundle, final boolean anim) {
		startFragmentOnUIThread(clazz, bundle, anim, false, true);
	}

	/**
	 * 由于栈的特性，启动的fragment位于当前fragment得上层（栈尽头）
	 * @param clazz
	 * @param bundle
	 */
	public void replaceFragment(final Class<? extends Fragment> clazz,
			final Bundle bundle) {
		// Same as startFragment but with forceNewInstance true, which per the main overload's doc
		// forces a new instance rather than reusing one.
		startFragmentOnUIThread(clazz, bundle, true, true, false);
	}

	/**
	 * 由于栈的特性，启动的fragment位于当前fragment得上层（栈尽头）
	 * @param clazz
	 * @param bundle
	 * @param anim
	 */
	public void replaceFragment(final Class<? extends Fragment> clazz,
			final Bundle bundle, final boolean anim) {
		startFragmentOnUIThread(clazz, bundle, anim, true, false);
	}

	public void startFragmentWithTarget(final AbsFrameworkFragment target,
			final Class<? extends Fragment> clazz, final Bundle bundle) {
		// Start from an explicit origin fragment instead of the top parent, without animation by
		// default.
		startFragmentOnUIThread(target, clazz, bundle, false, false, false);
	}

	public void startFragmentWithTarget(final AbsFrameworkFragment target,
			final Class<? extends Fragment> clazz, final Bundle bundle, final boolean anim) {
		startFragmentOnUIThread(target, clazz, bundle, anim, false, false);
	}

	public void startFragmentWithTarget(final AbsFrameworkFragment target,
			final Class<? extends Fragment> clazz, final Bundle bundle, final boolean anim, final boolean forceNewInstance) {
		startFragmentOnUIThread(target, clazz, bundle, anim, forceNewInstance, false);
	}

    public void startFragmentWithContinuous(final Class<? extends Fragment> clazz, final Bundle bundle) {
        // Sets flagNewInstanceIndex to true, with animation.
        startFragmentOnUIThread(null, clazz, bundle, true, false, false, true);
    }

    public void startFragmentWithContinuous(final Class<? extends Fragment> clazz, final Bundle bundle, final boolean anim) {
        startFragmentOnUIThread(null, clazz, bundle, anim, false, false, true);
    }
	/**
	 * 获取当前fragment
	 * @return
	 */
	public AbsFrameworkFragment getCurrentFragment() {
		// Checks the activity for null first, so it is safe to call before attach and returns null
		// then.
		if (mAbsFrameworkActivity == null) {
			return null;
		}
		ViewPagerFrameworkDelegate delegate = mAbsFrameworkActivity.getDelegate();
		if (delegate != null) {
			return delegate.getCurrentFragment();
		}
		return null;
	}

	/**
	 * 获取当前fragment的上一个fragment
	 * @return
	 */
	public AbsFrameworkFragment getLastFragment() {
		// Unlike getCurrentFragment, it reads the activity field without a null check, so the
		// fragment must be attached.
		ViewPagerFrameworkDelegate delegate = mAbsFrameworkActivity.getDelegate();
		if (delegate != null) {
			return delegate.getLastFragment();
		}
		return null;
	}

	/**
	 * 获取主fragment
	 * @return
	 */
	public MainFragmentContainer getMainFragmentContainer() {
		// Falls back to getActivity() and caches the result. That cast throws if the host is not
		// an AbsFrameworkActivity.
		if (mAbsFrameworkActivity == null)
			mAbsFrameworkActivity = (AbsFrameworkActivity) getActivity();
		if (mAbsFrameworkActivity != null) {
			ViewPagerFrameworkDelegate delegate = mAbsFrameworkActivity.getDelegate();
			if (delegate != null) {
				return delegate.getMainFragmentContainer();
			}
		}
		return null;
	}

	/**
	 * 获取主fragment内的当前fragment
	 * @return
	 */
	public AbsFrameworkFragment getMainCurrentFragment() {
		MainFragmentContainer main = getMainFragmentContainer();
		if (main != null) {
			return main.getCurrentFragment();
		}
		return null;
	}

	/**
	 * 获取主fragment内的主频fragment
	 * @return
	 */
	public AbsFrameworkFragment getMainTingFragment() {
		MainFragmentContainer main = getMainFragmentContainer();
		if (main != null) {
			return main.getTingFragment();
		}
		return null;
	}

	/*
	 * 取到嵌套最外层的Fragment
	 */
	protected AbsFrameworkFragment getTopParentFragment() {
		// A ScrollableHost has no top parent and gets null. Otherwise the walk climbs to the
		// outermost parent: for root > mid > this it returns root. The final cast throws if that
		// root is not an AbsFrameworkFragment.
		if (this instanceof ScrollableHost)
			return null;

		Fragment f = getParentFragment();

		if (f == null) {
			return this;
		}

		Fragment returnFragment = f;

		// 向上查找
		while (f != null) {
			f = f.getParentFragment();
			if (f != null) {
				returnFragment = f;
			}
		}

		return (AbsFrameworkFragment) returnFragment;
	}

    /**
     * Same climb, but it starts from this fragment and returns null instead of throwing when the
     * root is not an AbsFrameworkFragment. It does not special-case ScrollableHost.
     */
    public AbsFrameworkFragment getFrameworkFragment() {
        AbsFrameworkFragment result = null;
        Fragment fragment = this;
        while(fragment != null) {
            final Fragment parent = fragment.getParentFragment();
            if (parent == null) {
                break;
            } else {
                fragment = parent;
            }
        }

        if (fragment instanceof AbsFrameworkFragment) {
            result = (AbsFrameworkFragment) fragment;
        }
        return result;
    }

    public void doSomething(FragmentActivity fragmentActivity, int includeid){}

    /**
	 * 获取当前的Tab
	 */
	public int getTab() {
		return 0;
	}

	public void setTab(int tab) {
	}


	/**
	 * Animated finish.
	 */
	public void finish() {
		finish(false);
	}
	/**
	 * 退出
	 * @param isAlbumOpened
	 */
	public void finish(final boolean isAlbumOpened) {

		// Runs on the UI thread and reads the delegate at run time. It finishes the top parent
		// fragment, so calling it from a nested child closes the whole root fragment. The true
		// argument differs from finishWithoutAnimation.
		mAbsFrameworkActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				ViewPagerFrameworkDelegate delegate = mAbsFrameworkActivity.getDelegate();
				
				if (delegate != null) {
					log("finish");
					delegate.finishFragment(getTopParentFragment(),
							true);
				} else {
					if ( DebugLog.isDebug ) {
						DebugLog.logError( "vz123", "AbsFrameworkFragment.finish error delegate is null" );
					}
				}
			}
		});
	}


	/**
	 * 设置播放器的显示/隐藏
	 * @param show
	 */
	public void showPlayerFragment( boolean show ){
		// Like the menu and main-page helpers below, this forwards to the delegate and does
		// nothing, or returns false, without one. The activity field must already be set.
		ViewPagerFrameworkDelegate delegate = mAbsFrameworkActivity.getDelegate();
		if( null != delegate ){
			delegate.showPlayerFragment(show );
		}
	}
	/**
	 * 播放器fragment是否正在展示
	 * @return
	 */
	public boolean isPlayerFragmentShowing(){
		ViewPagerFrameworkDelegate delegate = mAbsFrameworkActivity.getDelegate();
		if( null != delegate ){
			return delegate.isPlayerFragmentShowing();
		}
		return false;
	}
	/**
	 * 播放器fragment是否正在滑动中
	 * @return
	 */
	public boolean isPlayerFragmentScrolling(){
		ViewPagerFrameworkDelegate delegate = mAbsFrameworkActivity.getDelegate();
		if( null != delegate ){
			return delegate.isPlayerFragmentScrolling();
		}
		return false;
	}
	/**
	 * 显示菜单
	 * @param anim
	 */
	public void showMenu( boolean anim ){
		ViewPagerFrameworkDelegate delegate = mAbsFrameworkActivity.getDelegate();
		if( null != delegate ){
			delegate.showMenu( anim );
		}
	}

	/**
	 * 显示左边侧栏
	 * @param anim
	 */
	public void showLeftMenu( boolean anim ){
		ViewPagerFrameworkDelegate delegate = mAbsFrameworkActivity.getDelegate();
		if( null != delegate ){
			delegate.showLeftMenu( anim );
		}
	}
	/**
	 * 隐藏菜单
	 * @param anim
	 */
	public void hideMenu( boolean anim ){
		ViewPagerFrameworkDelegate delegate = mAbsFrameworkActivity.getDelegate();
		if( null != delegate ){
			delegate.hideMenu( anim );
		}
	}
	/**
	 * 菜单是否正在显示
	 * @return
	 */
	public boolean isMenuOpen(){
		ViewPagerFrameworkDelegate delegate = mAbsFrameworkActivity.getDelegate();
		if( null != delegate ){
			return delegate.isMenuOpen();
		}
		return false;
	}
	/**
	 * 左边侧栏是否正在显示
	 * @return
	 */
	public boolean isLeftMenuOpen(){
		ViewPagerFrameworkDelegate delegate = mAbsFrameworkActivity.getDelegate();
		if( null != delegate ){
			return delegate.isLeftMenuOpen();
		}
		return false;
	}
	/**
	 * 菜单是否正在滑动中
	 * @return
	 */
	public boolean isMenuScrolling(){
		ViewPagerFrameworkDelegate delegate = mAbsFrameworkActivity.getDelegate();
		if( null != delegate ){
			return delegate.isMenuScrolling();
		}
		return false;
	}
	/**
	 * 显示主页
	 */
	public void showMainFragment(){
		ViewPagerFrameworkDelegate delegate = mAbsFrameworkActivity.getDelegate();
		if( null != delegate ){
			delegate.showMainFragment();
		}
	}

	/**
	 * 显示主页
	 */
	public void showMainFragment(boolean anim){
		ViewPagerFrameworkDelegate delegate = mAbsFrameworkActivity.getDelegate();
		if( null != delegate ){
			delegate.showMainFragment(anim);
		}
	}

	public void onNewBundle(Bundle arguments) {
		log("arguments:"+arguments,false);
	}

	/**
	 * 更新当前fragment对应的Menu
	 */
	public void updateCurrentFragmentMenu() {
		ViewPagerFrameworkDelegate delegate = mAbsFrameworkActivity.getDelegate();
		if (delegate != null) {
			delegate.updateCurrentFragmentMenu();
		}
	}

	/**
	 * 获取当前Fragment对应的Menu Fragment
	 * @return
	 */
	public AbsFrameworkFragment getCurrentMenuFragment() {
		ViewPagerFrameworkDelegate delegate = mAbsFrameworkActivity.getDelegate();
		if (delegate != null) {
			return delegate.getCurrentMenuFragment();
		}
		return null;
	}

	/**
	 * Returns null when the activity has no delegate. It dereferences the activity field, so
	 * attach or setActivity must have happened first.
	 */
	public ViewPagerFrameworkDelegate getDelegate() {
		ViewPagerFrameworkDelegate delegate = mAbsFrameworkActivity.getDelegate();
		if (delegate != null) {
			return delegate;
		}
		return null;
	}

	/* =============== log ============= */
	private void log(String msg) {
		 // Lifecycle trace, printed only in debug builds and prefixed with the concrete class
		 // name.
		 if (DebugLog.isDebug) {
	            DebugLog.trace("FragmentLifeCycle", getClass().getSimpleName()+"-->"+msg);
	        }
	}
	/**
	 * Prints only when debug is on and proMode is true.
	 */
	private void log(String msg, boolean proMode) {
		if (DebugLog.isDebug && proMode) {
            DebugLog.log(TAG, msg);
        }
	}


	/**
	 * 对应的container是否可以滑动
	 * @return
	 */
	public boolean canSlide(){
		return true;
	}


	public  boolean isShowByMySelf(){
		return false;
	}

	public void onSlideCallback(boolean right) {
		log("onSlideCallback toLeft:" + right);
	}
    public void onSlideAfterAnimationCallback(boolean toLeft) {
        log("onSlideAfterAnimationCallback - toLeft: " + toLeft);
    }

    public boolean onLayerChange(){
        return true;
    }

	/**
	 * Pans the window for the keyboard and keeps the keyboard hidden on entry. It does nothing
	 * once the fragment is detached from its activity.
	 */
	public void onInitSoftInputMode() {
		Activity activity = getActivity();
		if (activity != null) {
 
			activity.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
							| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		}
	}
 
	/**
	 * Fragment首次启动前发送的消息暂存于此，首次启动后再统一发送
	 */
	public List<Message> mWaitMessages = Collections
			.synchronizedList(new ArrayList<Message>(5));

	/**
	 * Sets the target only when a handler is given, so a null handler needs a message that already
	 * has one. The check of the flag and the add happen under the list's lock, which the flush
	 * also takes. So each message is either queued before the flush or sent straight away, never
	 * lost in between.
	 */
	public void sendMessageExcuteAfterFirstStart(Handler mHandler, Message msg) {
		if (mHandler != null) {
			msg.setTarget(mHandler);
		}
		synchronized (mWaitMessages) {
			if (isFragmentFirstStartInvoked()) {
				msg.sendToTarget();
			} else {
				mWaitMessages.add(msg);
				log("sendMessageExcuteAfterFirstStart:"+msg.what,false);
			}
		}
	}

	/**
	 * fragment首次启动后，发送所有等待中的消息
	 */
	public void excuteMessageAfterFirstStart() {
		// Sends queued messages in the order they were added, then empties the queue under the
		// same lock.
		synchronized (mWaitMessages) {
			for (Message msg : mWaitMessages) {
				msg.sendToTarget();
				log("excuteMessageAfterFirstStart:"+msg.what,false);
			}
			mWaitMessages.clear();
		}
	}
	
	/**
	 * 取出并移除等待中的指定消息
	 */
	public Message getAndRemoveWaitingMessage(int what) {
		// Returns the first queued message with a matching what and removes it, or returns null if
		// none matches. When several share a what, only the earliest is taken.
		Message msg = null;
		for (Message message : mWaitMessages) {
			if (message.what == what) {
				msg= message;
				break;
			}
		}
		if (msg != null) {
			mWaitMessages.remove(msg);
		}
		log("getAndRemoveWaitingMessage:"+(msg != null ? msg.what :null),false);
		return msg;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		log("onStart");
		// The tab is restored only under a delegate, matching onSaveInstanceState, which saves it
		// only then.
		if (getDelegate() != null) {
			onRestoreFragmentBundle();
		}
	}

	/**
	 * 不在框架界面的fragment调用此方法时，参数Bundle建议使用：getArguments<br />
	 * 在框架界面的fragment调用此方法时，参数Bundle建议使用：由onSaveInstanceState方法返回的Bundle<br />
	 * 
	 * @param outState
	 */
	private final void onSaveFragmentBundle(Bundle outState) {
		// A NullPointerException from getTab falls back to tab 0.
		int tab = 0;
		try {
			tab = getTab();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		// Copies outState into a new Bundle so adding the tab key does not change the framework's
		// Bundle. It is stored with the main container's delegate under this fragment's container
		// id.
		Bundle fragmentBundle = new Bundle();
		if (outState != null) {
			fragmentBundle.putAll(outState);
		}

		fragmentBundle.putInt("SkinTab_Indicator",
				tab);
		
		log(this.getClass().getSimpleName()+"--getContainerId--"+getId(), false);
        MainFragmentContainer mainFragmentContainer = getMainFragmentContainer();
        if (mainFragmentContainer != null && mainFragmentContainer.getDelegate() != null){
            getMainFragmentContainer().getDelegate().saveFragmentBundle(
                    fragmentBundle, getId());
        }


	}

	/**
	 * Reads the nested Bundle under FRAGMENT_BUNDLE_KEY and applies the tab only when it is above
	 * 0. The stored value is reset to 0 first, so it is applied once. For example, stored 2 calls
	 * setTab(2), and the next onStart finds 0 and does nothing.
	 */
	private final void onRestoreFragmentBundle() {

		if (getArguments() == null) {
			return;
		}
		log("onRestoreFragmentBundle");
		Bundle fragmentBundle = null;
		try {
			fragmentBundle = getArguments()
					.getBundle(ViewPagerFrameworkDelegate.FRAGMENT_BUNDLE_KEY);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		if (fragmentBundle != null) {
			int tifu = fragmentBundle
					.getInt("SkinTab_Indicator");
			log(this.getClass().getSimpleName()+".setTab -- "+ViewPagerFrameworkDelegate.FRAGMENT_BUNDLE_KEY+"--"+tifu,false);
			if (tifu > 0) {
				fragmentBundle.putInt(
						"SkinTab_Indicator", 0);
				setTab(tifu);
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		log("-->,onSaveInstanceState");
		super.onSaveInstanceState(outState);
		// Saves the tab Bundle first, then the full state keyed by id and class name.
		// restoreSavedFragmentState later looks it up by that class name.
		if (getDelegate() != null) {
			onSaveFragmentBundle(outState);

			getDelegate().saveFragmentState(
					outState, getId(), getClass().getName());
		}
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		log("onActivityCreated");
		activityCreated = true;
	}

	/** Whether onActivityCreated has run for this fragment. */
	public boolean isActivityCreated() {
		return activityCreated;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
		log("onCreateView");
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
	    log("onCreate");
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onPause() {
		log("onPause");
		super.onPause();
	}

	@Override
	public void onDestroy() {
		log("onDestroy");
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		log("onDetach");
		super.onDetach();
	}

	/**
	 * Passes the hint to super except in one case: a request to become visible when the current
	 * hint is false, the lifecycle is below STARTED and there is no FragmentManager. That request
	 * is dropped, so an early "visible" hint is not recorded before attach.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// 未附加到FragmentManager的早期状态下，不设置变为可见的提示
		if (getUserVisibleHint() || !isVisibleToUser
				|| getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED) || getFragmentManager() != null) {
			super.setUserVisibleHint(isVisibleToUser);
			log("setUserVisibleHint(" + isVisibleToUser + ")");
		}
	}

	/**
	 * 主线程执行的关闭Fragment
	 */
	public void finishWithoutAnimation() {
		// Same UI-thread finish of the top parent as finish, but with false and no error log when
		// the delegate is missing.
		mAbsFrameworkActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				ViewPagerFrameworkDelegate delegate = mAbsFrameworkActivity.getDelegate();

				if (delegate != null) {
					log("finish");
					delegate.finishFragment(getTopParentFragment(),
							false);
				} 
			}
		});
	}

}
