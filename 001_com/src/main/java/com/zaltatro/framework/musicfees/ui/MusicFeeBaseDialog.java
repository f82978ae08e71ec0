/*
 * Abstract dialog base that inflates a shared frame with a background image layer and a content
 * layer, adds the subclass layout from getLayoutResId to the content layer, and sets the frame as
 * window content in a full-screen window. show registers a pre-draw listener on the root that
 * sizes the background image to the content layer's measured size and calls onDialogPreDraw on
 * each change, and dismiss unregisters it. show sets UserVipHelper.setFlag10084 to true and
 * dismiss sets it to false. Neither shows nor dismisses the dialog when the context is a finishing
 * Activity.
 */
package com.zaltatro.framework.musicfees.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnPreDrawListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zaltatro.common.R;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.widget.ViewTreeObserverRegister;

public abstract class MusicFeeBaseDialog extends Dialog {

	private static final String TAG = "a";
	public static final int LAYOUT_RES_ID = R.layout.base_dialog_layout;
	protected Context context;
	private ViewGroup rootLayout;
	private ViewGroup contentLayer;
	private ViewGroup customContainer;
	private ImageView backgroundLayer;
	private ViewTreeObserverRegister preDrawRegister;

	/**
	 * Last content size copied to the background. Both start at 0, so the first non-zero
	 * measurement always counts as a change.
	 */
	private int contentWidth;
	private int contentHeight;

	/**
	 * Returning false cancels the current draw pass, and true lets it go on. Example: content
	 * first measured at 600x400 sets the background to 600x400, stores the size and calls
	 * onDialogPreDraw(600, 400). A later pass still at 600x400 returns true without touching
	 * layout params.
	 */
	private OnPreDrawListener preDrawListener = new OnPreDrawListener() {

		@Override
		public boolean onPreDraw() {
			if (DebugLog.isDebug)
				DebugLog.log(TAG, "onPreDraw");
			if (contentLayer == null || backgroundLayer == null) {
				if (DebugLog.isDebug)
					DebugLog.log(TAG, "mContentLayer == null Or mBackgroundLayer == null");
				return true;
			}

			int iWidth = contentLayer.getMeasuredWidth();
			int iHeight = contentLayer.getMeasuredHeight();
			// The content is not measured yet, so this frame is skipped and the check repeats on
			// the next pass.
			if (iWidth == 0 || iHeight == 0) {
				if (DebugLog.isDebug)
					DebugLog.log(TAG, "width = 0 Or height = 0, return");
				return false;
			}

			if (contentWidth == iWidth && contentHeight == iHeight) {
				if (DebugLog.isDebug)
					DebugLog.log(TAG, "no ui change, return.");
				return true;
			}

			// keep the background layer the same size as the content layer
			ViewGroup.LayoutParams lp = backgroundLayer.getLayoutParams();
			lp.width = iWidth;
			lp.height = iHeight;
			backgroundLayer.setLayoutParams(lp);

			contentWidth = iWidth;
			contentHeight = iHeight;

			onDialogPreDraw(contentWidth, contentHeight);

			return true;
		}
	};
	private boolean interactive;

	/**
	 * initLayout calls the abstract getLayoutResId during construction, before subclass field
	 * initializers run, so overrides must not depend on subclass instance fields.
	 */
	protected MusicFeeBaseDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		interactive = true;
		initLayout();
		setupWindow(context);
		// The root frame is centred, full width and as tall as its content inside a window that
		// setupWindow has already stretched to the screen.
		super.setContentView(getRootLayout(), createContentLayoutParams());
	}

	private void initLayout() {
		LayoutInflater inflater = LayoutInflater.from(context);

		ViewGroup rootLayout = (ViewGroup) inflater.inflate(LAYOUT_RES_ID, null);
		ImageView backgroundLayer = (ImageView) rootLayout.findViewById(R.id.backgroungLayer);
		ViewGroup contentLayer = (ViewGroup) rootLayout.findViewById(R.id.contentLayer);

		this.rootLayout = rootLayout;
		this.backgroundLayer = backgroundLayer;
		this.contentLayer = contentLayer;

		customContainer = (ViewGroup) inflater.inflate(getLayoutResId(), null);
		if (customContainer != null) {
			contentLayer.addView(customContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	}

	protected FrameLayout.LayoutParams createContentLayoutParams() {
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;
		return lp;
	}

	abstract protected int getLayoutResId();

	protected ViewGroup getRootLayout() {
		return rootLayout;
	}

	protected boolean onDialogPreDraw(int width, int height) {
		if (DebugLog.isDebug)
			DebugLog.log(TAG, "onDialogPreDraw:" + width + "x" + height);
		return false;
	}

	private final void setupWindow(Context context) {
		if (isNotActivityContext(context)) { // 在非Activity的Context中弹出对话框必须提供不同的窗口类型给Window
			getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		}
		fillScreen();
	}

	/**
	 * Clearing the decor view's padding lets the MATCH_PARENT attributes reach the screen edges.
	 */
	protected void fillScreen() {
		// force to full screen size
		Window win = getWindow();
		if (win != null) {
			win.getDecorView().setPadding(0, 0, 0, 0);
			WindowManager.LayoutParams lp = win.getAttributes();
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.MATCH_PARENT;
			win.setAttributes(lp);
		}
	}

	@Override
	public void dismiss() {
		if (DebugLog.isDebug)
			DebugLog.log(TAG, "removeOnPreDrawListener");
		// The flag and the listener are cleared even when the finishing-Activity check below skips
		// the actual dismiss.
		UserVipHelper.setFlag10084(false);
		if (preDrawRegister != null) {
			preDrawRegister.unregister();
			preDrawRegister = null;
		}
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		} else {
			// Dismissing a dialog whose window is already detached can throw
			// IllegalArgumentException, which is caught here and logged only in debug builds.
			try {
				super.dismiss();
			} catch (IllegalArgumentException e) {
				if (DebugLog.isDebug)
					DebugLog.logError(TAG, "dialog.dismiss() cast an Exception : " + e.toString());
			}
		}
	}

	@Override
	public void show() {
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		} else {
			if (DebugLog.isDebug)
				DebugLog.log(TAG, "addOnPreDrawListener");
			// The listener is registered before super.show so it sees the first pre-draw of the
			// new window.
			preDrawRegister = new ViewTreeObserverRegister();
			preDrawRegister.register(rootLayout, preDrawListener);
			super.show();
			UserVipHelper.setFlag10084(true);
		}
	}

	private boolean isNotActivityContext(Context context) {
		return !(context instanceof Activity);
	}

	public void setInteractive(boolean interactive) {
		this.interactive = interactive;
	}

	public void setCancelOnBackFlag(boolean b) {
	}

}
