/*
 * Shows a dialog as a full-width panel anchored to the bottom of the screen, with an optional blur
 * behind it. A subclass fills in the hooks: prepareShow runs before the window attributes are set,
 * and onDismiss and onDismissStateChanged run on the dismiss path. isBlurEnabled and
 * getBlurTargetView opt the subclass into blur. showPopup works as a toggle. The blur is applied
 * only after the first layout pass that follows show, and both close paths release it before the
 * window goes.
 */
package com.zaltatro.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;

import com.zaltatro.common.app.monitor.MonitorManager;
import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.widget.blur.delegate.DialogBlurDelegate;

public abstract class PopupDialog extends Dialog {
	
	private Window window;
	/**
	 * Display width read once in the constructor; every showPopup call sizes the window to it, so
	 * a later rotation is not picked up.
	 */
	private int screenWidth;
	/**
	 * Set to true by initDefaults; none of the methods here reads it again.
	 */
	private boolean canceledOnTouchOutside;
	private DialogBlurDelegate blurDelegate;
	/**
	 * Holds the one-shot layout listener between show and the first layout; null when no blur is
	 * pending.
	 */
	private ViewTreeObserverRegister globalLayoutRegister;

	/** animation style */
	private int animationStyle;
	protected boolean animationDisabled = false;

	public PopupDialog(Context context) {
		super(context, ResourceIds.style.PopMenu);
		// "window" is the value of Context.WINDOW_SERVICE.
		WindowManager windowManager = (WindowManager) context.getSystemService("window");
		setCanceledOnTouchOutside(true);
		initDefaults();
		screenWidth = windowManager.getDefaultDisplay().getWidth();
		window = getWindow();		
	}
	
	private void initDefaults() {
		canceledOnTouchOutside = true;
		animationStyle = ResourceIds.style.DialogShowStyle;
	}
	
	protected void prepareShow() {
	}
	
	@Deprecated
	protected void prepareDismiss() {
	}

	/** Runs in dismiss, before the window goes; a subclass resets its views here. */
	protected void onDismiss() {
	}

	/** Cancels the dialog: its cancel listener runs, then dismiss. */
	public void cancelDialog() {
		cancel();
	}

	public void dismissDialog() {
		dismiss();
	}
	
	protected void onDismissStateChanged(boolean dismissing) {
	}
	
	protected View getBlurTargetView() {
		return null;
	}
	
	protected boolean isBlurEnabled() {
		return false;
	}
	
	/**
	 * show the PopupDialog
	 */
	public void showPopup() {
	    
	    // A second call while the dialog is visible closes it through the overridden dismiss()
	    // instead of showing it again.
	    if(isShowing()) {
	        dismiss();
            return;
        }
		prepareShow();
		WindowManager.LayoutParams params = window.getAttributes();
		// A subclass can set animationDisabled to make the window appear and vanish without any
		// transition.
		if (!animationDisabled) {

			params.windowAnimations = animationStyle;
		} else {
			params.windowAnimations = 0;
		}
		params.width = screenWidth;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;

		window.setAttributes(params);
		window.setGravity(Gravity.BOTTOM);
		// The blur listener is registered after show, so that the target view is already attached
		// when its layout pass arrives.
		super.show();
		setupBlur();
	}
	
	/**
	 * close the PopupDialog
	 */
	public void closePopup() {
		// This calls super.dismiss() directly, so the overridden dismiss() does not run.
		// onDismissStateChanged(false) and onDismiss() are skipped on this path.
		prepareDismiss();
		onDismissStateChanged(true);
		releaseBlur();
	    super.dismiss();
	    MonitorManager.getInstance().reportFlag(true, this);
	}
	
	@Override
    public void dismiss() {
	    // Subclass hooks run before the window is removed, so views are still attached while they
	    // reset.
	    onDismissStateChanged(false);
	    onDismiss();
	    releaseBlur();
        super.dismiss();
        // Reports this dialog to MonitorManager with flag true; closePopup makes the same report.
        MonitorManager.getInstance().reportFlag(true, this);
	}
	
	private void setupBlur() {
		if (isBlurEnabled()) {
			if (blurDelegate == null) {
				blurDelegate = new DialogBlurDelegate();
			}
			globalLayoutRegister = new ViewTreeObserverRegister();
			// The listener fires on the next global layout, when the target view has real bounds.
			// It applies the blur once and then unregisters itself, so later layouts do not blur
			// again.
			globalLayoutRegister.register(getBlurTargetView(),
					new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							blurDelegate.apply(getBlurTargetView());
							globalLayoutRegister.unregister();
							globalLayoutRegister = null;
						}
					});			
		}
	}
	
	private void releaseBlur() {
		// Clears a listener that has not fired yet, for example on a dismiss before the first
		// layout, so the blur is not applied to a closed dialog.
		if (globalLayoutRegister != null) {
			globalLayoutRegister.unregister();
			globalLayoutRegister = null;
		}
		if (blurDelegate != null) {
			blurDelegate.release();
		}
	}

}
