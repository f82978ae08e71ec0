/*
 * Shows an inflated footer bar in a full-width popup window and forwards its clicks and its
 * dismissal to one listener held in a static field. The constructor inflates the layout, builds
 * the popup, hooks dismissal and binds the click handler; showAt and dismiss then open and close
 * it. Because the listener is static, every footer instance reports to whichever listener was set
 * last, and events are dropped while it is null.
 */
package com.zaltatro.fm.mycenter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.modulefm.R;

public class EditModeFooter {

	final View footerView;
	private LayoutInflater inflater;
	private PopupWindow popupWindow;
	private static EditModeListener listener;

	/**
	 * An Activity's own inflater is preferred; any other context falls back to the system inflater
	 * service.
	 */
	public EditModeFooter(Context context) {
		if (context instanceof Activity) {
			inflater = ((Activity) context).getLayoutInflater();
		} else {
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		footerView = inflater.inflate(R.layout.fm_editmode_footer_bar, null);

		popupWindow = new PopupWindow(footerView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				notifyWindowDismiss();
			}
		});
		popupWindow.setAnimationStyle(R.style.MediaMenuAnimation);
		bindFooterClick();
	}

	public void showAt(final View parent, int gravity, int x, int y) {
		popupWindow.showAtLocation(parent, gravity, x, y);
	}

	public void dismiss() {
		// Does nothing when the popup is not showing, so repeated calls are harmless.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	public void bindFooterClick() {
		footerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Click logging is wrapped so that a failure in the collector cannot stop the
					// click from reaching the listener.
					DataCollector.getForeCollector().onClick(v);
				} catch (Throwable e) {
				}
				dispatchClick(v);
			}
		});
	}

	public static synchronized void setListener(EditModeListener listener) {
		EditModeFooter.listener = listener;
	}

	private void dispatchClick(View v) {
		if (listener != null) {
			listener.onEditModeBtnClick(v);
		}
	}

	private void notifyWindowDismiss() {
		if (listener != null) {
			listener.onEditModeWindowDismiss();
		}
	}

	public static interface EditModeListener {
		void onEditModeBtnClick(View v);

		void onEditModeWindowDismiss();
	}

}
