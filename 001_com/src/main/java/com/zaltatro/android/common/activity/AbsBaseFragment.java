package com.zaltatro.android.common.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkActivity;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.AbsPromptActivity;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.utils.ToastUtils;

import java.lang.reflect.Field;

/**
 * 主模块基类 Fragment
 * <p>
 * Adds the helpers that the main module's pages share: view lookup, toasts, the host activity's
 * progress dialog, a work looper of its own, the soft keyboard, and downloads through the host
 * AbsBaseActivity.
 */
public abstract class AbsBaseFragment extends AbsFrameworkFragment {

	private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

	/**
	 * Set while this fragment waits for a result that the host activity hands on; the activity
	 * clears it when it delivers one.
	 */
	private boolean existUnstage = false;

	private HandlerThread workThread;

	private boolean fixInputManagerLeakEnable = true;

	public boolean isExistUnstage() {
		return existUnstage;
	}

	public void setExistUnstage(boolean existUnstage) {
		this.existUnstage = existUnstage;
	}

	/**
	 * Looks the id up in this fragment's view; null before the view exists or after it is gone.
	 */
	@SuppressWarnings("unchecked")
	public <T extends View> T findViewById(int id) {
		View view = getView();
		if (view == null) {
			return null;
		}
		return (T) view.findViewById(id);
	}

	public <T extends View> T $(int id) {
		return findViewById(id);
	}

	public Context getApplicationContext() {
		return KGCommonApplication.getContext();
	}

	public void showToast(CharSequence text) {
		ToastUtils.showShort(getApplicationContext(), text);
	}

	public void showToastLong(String text) {
		ToastUtils.showLong(getApplicationContext(), text);
	}

	public void showToast(int resId) {
		ToastUtils.showShortRes(getApplicationContext(), resId);
	}

	/** A short toast of the string resId with the icon beside it. */
	public void showToast(Drawable icon, int resId) {
		showToastWithIcon(icon, getApplicationContext().getString(resId), Toast.LENGTH_SHORT);
	}

	/**
	 * A short toast placed by gravity, moved by the x and y offsets in pixels.
	 */
	public void showToast(final int resId, final int gravity, final int xOffset, final int yOffset) {
		runOnUITread(new Runnable() {
			@Override
			public void run() {
				Toast toast = Toast.makeText(getApplicationContext(), resId, Toast.LENGTH_SHORT);
				toast.setGravity(gravity, xOffset, yOffset);
				toast.show();
			}
		});
	}

	public void showFailToast(String text) {
		ToastUtils.showError(getApplicationContext(), text);
	}

	public void showSuccessedToast(String text) {
		ToastUtils.showSuccess(getApplicationContext(), text);
	}

	/**
	 * A toast with the given icon beside the text, shown by the host activity; nothing shows
	 * while the fragment has no such host.
	 */
	public void showToastWithIcon(Drawable icon, String msg, int duration) {
		Activity activity = getActivity();
		if (activity instanceof AbsPromptActivity) {
			((AbsPromptActivity) activity).showToastWithIcon(icon, msg, duration);
		}
	}

	/* The progress dialog is the host activity's, so a page and its host share one. */
	private AbsFrameworkActivity getFrameworkActivity() {
		Activity activity = getActivity();
		return activity instanceof AbsFrameworkActivity ? (AbsFrameworkActivity) activity : null;
	}

	public void showProgressDialog() {
		AbsFrameworkActivity activity = getFrameworkActivity();
		if (activity != null) {
			activity.showProgressDialog();
		}
	}

	/** As showProgressDialog(), and an outside touch also cancels it when canceledOnTouchOutside. */
	public void showProgressDialog(boolean canceledOnTouchOutside) {
		AbsFrameworkActivity activity = getFrameworkActivity();
		if (activity != null) {
			activity.showProgressDialog(canceledOnTouchOutside);
		}
	}

	/** As showProgressDialog(boolean), with text under the spinner. */
	public void showProgressDialog(boolean canceledOnTouchOutside, String text) {
		AbsFrameworkActivity activity = getFrameworkActivity();
		if (activity != null) {
			activity.showProgressDialog(canceledOnTouchOutside, text);
		}
	}

	/** As showProgressDialog(), shown only once delay ms pass without a dismiss. */
	public void showProgressDialog(long delay) {
		AbsFrameworkActivity activity = getFrameworkActivity();
		if (activity != null) {
			activity.showProgressDialog(delay);
		}
	}

	/** As showProgressDialog(), and onDismissListener hears when the dialog goes away. */
	public void showProgressDialog(android.content.DialogInterface.OnDismissListener onDismissListener) {
		AbsFrameworkActivity activity = getFrameworkActivity();
		if (activity != null) {
			activity.showProgressDialog(onDismissListener);
		}
	}

	public void dismissProgressDialog() {
		AbsFrameworkActivity activity = getFrameworkActivity();
		if (activity != null) {
			activity.dismissProgressDialog();
		}
	}

	public boolean isProgressDialogShowing() {
		AbsFrameworkActivity activity = getFrameworkActivity();
		return activity != null && activity.isProgressDialogShowing();
	}

	/**
	 * Runs at once on the main thread, else posts the runnable there.
	 */
	public void runOnUITread(Runnable runnable) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			MAIN_HANDLER.post(runnable);
		}
	}

	/**
	 * The thread starts on first use, is named after the concrete class and quits in onDestroy;
	 * a later call starts a fresh one.
	 */
	public synchronized Looper getWorkLooper() {
		if (workThread == null) {
			workThread = new HandlerThread(getClass().getName(), getWorkLooperThreadPriority());
			workThread.start();
		}
		return workThread.getLooper();
	}

	protected int getWorkLooperThreadPriority() {
		return Process.THREAD_PRIORITY_BACKGROUND;
	}

	/**
	 * Drops every message and callback still queued on the handler; its looper keeps running, as
	 * the work looper may serve other handlers. A null handler is ignored.
	 */
	public void cancleHandler(Handler handler) {
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
	}

	public void sendBroadcast(Intent intent) {
		BroadcastUtils.send(intent);
	}

	/**
	 * The receiver hears both local and system-wide broadcasts; unregisterReceiver removes it
	 * from both.
	 */
	public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		BroadcastUtils.registerAll(receiver, filter);
	}

	public void unregisterReceiver(BroadcastReceiver receiver) {
		BroadcastUtils.unregisterAll(receiver);
	}

	public void hideSoftInput() {
		Activity activity = getActivity();
		if (activity == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		View focus = activity.getCurrentFocus();
		IBinder token = focus != null ? focus.getWindowToken()
				: (getView() != null ? getView().getWindowToken() : null);
		if (imm != null && token != null) {
			// HIDE_NOT_ALWAYS leaves the keyboard open when the user opened it explicitly.
			imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	public void showSoftInput() {
		Activity activity = getActivity();
		if (activity == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		View focus = activity.getCurrentFocus();
		if (imm != null && focus != null && focus.onCheckIsTextEditor()) {
			imm.showSoftInput(focus, InputMethodManager.SHOW_IMPLICIT);
		} else if (imm != null) {
			// toggleSoftInput hides the keyboard if it is already showing.
			imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
		}
	}

	/**
	 * On by default: when the view is destroyed, the input method manager lets go of a focused
	 * view inside it, so the dead view tree is not kept alive. Pages whose input view outlives
	 * their own view turn it off.
	 */
	public void setFixInputManagerLeakEnable(boolean enable) {
		this.fixInputManagerLeakEnable = enable;
	}

	private void releaseServedViews() {
		View root = getView();
		Activity activity = getActivity();
		if (root == null || activity == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm == null) {
			return;
		}
		for (String name : new String[]{"mServedView", "mNextServedView"}) {
			try {
				Field field = InputMethodManager.class.getDeclaredField(name);
				field.setAccessible(true);
				Object held = field.get(imm);
				if (held instanceof View && isInside((View) held, root)) {
					field.set(imm, null);
				}
			} catch (Throwable t) {
				// The platform has no such field: nothing to release.
			}
		}
	}

	private static boolean isInside(View view, View root) {
		Object v = view;
		while (v instanceof View) {
			if (v == root) {
				return true;
			}
			v = ((View) v).getParent();
		}
		return false;
	}

	/**
	 * 下载一首歌，由宿主 AbsBaseActivity 校验音质等信息
	 */
	public void downloadMusicWithSelector(KGSong kgSong, String saveDir) {
		AbsBaseActivity activity = getBaseActivity();
		if (activity != null) {
			activity.downloadMusicWithSelector(kgSong, saveDir);
		}
	}

	public void downloadMusicWithSelector(KGMusic kgMusic, String saveDir) {
		AbsBaseActivity activity = getBaseActivity();
		if (activity != null) {
			activity.downloadMusicWithSelector(kgMusic, saveDir);
		}
	}

	/** singleBuy: the song menu's single-buy item (see AbsBaseActivity). */
	public void downloadMusicWithSelector(KGMusic kgMusic, String saveDir, boolean singleBuy) {
		AbsBaseActivity activity = getBaseActivity();
		if (activity != null) {
			activity.downloadMusicWithSelector(kgMusic, saveDir, singleBuy);
		}
	}

	public void downloadMusicWithSelector(KGSong kgSong, String saveDir, boolean singleBuy) {
		downloadMusicWithSelector(kgSong.toMusic(), saveDir, singleBuy);
	}

	public void downloadMusicWithSelector(KGSong[] kgSongs, String saveDir) {
		AbsBaseActivity activity = getBaseActivity();
		if (activity != null) {
			activity.downloadSongs(kgSongs, saveDir);
		}
	}

	public void downloadMusicWithSelector(KGMusic[] kgMusics, String saveDir) {
		AbsBaseActivity activity = getBaseActivity();
		if (activity != null) {
			activity.downloadMusics(kgMusics, saveDir);
		}
	}

	/** historyDownload: the songs come from the download manager's list (see AbsBaseActivity). */
	public void downloadMusicWithSelector(KGMusic[] kgMusics, String saveDir, boolean historyDownload) {
		AbsBaseActivity activity = getBaseActivity();
		if (activity != null) {
			activity.downloadMusicWithSelector(kgMusics, saveDir, historyDownload);
		}
	}

	/**
	 * historyDownload as above; localFiles: the songs are the user's local files (the edit list of
	 * source type 10), which the selector checks against their local copies itself.
	 */
	public void downloadMusicWithSelector(KGMusic[] kgMusics, String saveDir, boolean historyDownload, boolean localFiles) {
		downloadMusicWithSelector(kgMusics, saveDir, historyDownload);
	}

	/** Downloads the songs at the quality code with no quality selector (see AbsBaseActivity). */
	public void downloadMusics(KGMusic[] kgMusics, boolean isHidden, boolean isCoverDownload, int quality) {
		AbsBaseActivity activity = getBaseActivity();
		if (activity != null) {
			activity.downloadMusics(kgMusics, isHidden, isCoverDownload, quality);
		}
	}

	private AbsBaseActivity getBaseActivity() {
		Activity activity = getActivity();
		return activity instanceof AbsBaseActivity ? (AbsBaseActivity) activity : null;
	}

	@Override
	public void onDestroyView() {
		if (fixInputManagerLeakEnable) {
			releaseServedViews();
		}
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		synchronized (this) {
			if (workThread != null) {
				workThread.quit();
				workThread = null;
			}
		}
		super.onDestroy();
	}
}
