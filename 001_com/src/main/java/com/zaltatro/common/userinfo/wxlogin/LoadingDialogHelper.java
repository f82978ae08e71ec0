/*
 * Manages one progress dialog for an activity. The dialog is built lazily on the first show and
 * reused after that. Every show and hide is posted to the UI thread, so callers may use any
 * thread.
 */
package com.zaltatro.common.userinfo.wxlogin;

import android.app.Activity;

import com.zaltatro.common.R;
import com.zaltatro.common.widget.KGProgressDialog;

public class LoadingDialogHelper {

		private KGProgressDialog progressDialog;
		private Activity activity;

		public LoadingDialogHelper(Activity activity) {
			this.activity = activity;
		}

		public void showLoading() {
			showLoadingMessage(activity.getResources().getString(R.string.waiting));
		}

		public void showLoadingMessage(final String message) {
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// The loading text is set only when the dialog is first built; later calls
					// reuse it with its first text. It cannot be dismissed by touch or back.
					if (progressDialog == null) {
						progressDialog = new KGProgressDialog(activity);
						progressDialog.setCanceledOnTouchOutside(false);
						progressDialog.setCancelable(false);
						progressDialog.setLoadingText(message);
					}

					if (!activity.isFinishing() && !progressDialog.isShowing()) {
						progressDialog.show();
					}
				}
			});
		}

		public void hideLoading() {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				}
			});
		}
		
		
	}
