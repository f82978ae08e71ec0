/*
 * Builds a popup dialog from a fixed layout with a title, a container for caller-supplied views, a
 * cancel button, an optional close area and an OK button that setOkListener makes visible. The
 * constructor sets the layout first and then looks up the views, and every setter relies on those
 * fields being filled. Cancel and close clicks are passed to click tracking first and then cancel
 * the dialog; tracking errors are swallowed. Showing reports the dialog as a page before it
 * appears, and dismissing hides the OK divider again.
 */
package com.zaltatro.fm.views;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.widget.PopupDialog;
import com.zaltatro.modulefm.R;

public class CenterViewDialog extends PopupDialog {

	private Context context;
	private LinearLayout centerView;
	private View cancelButton;
	private TextView titleView;
	private Button okButton;
	private View okDivider;
	private View.OnClickListener okClickListener;

	private LinearLayout closeView;
	private DialogCallback callback;

	public CenterViewDialog(Context paramContext,
			DialogCallback paramDialogCallback) {
		super(paramContext);
		this.context = paramContext;
		this.callback = paramDialogCallback;
		// Feature 1 is Window.FEATURE_NO_TITLE, which must be requested before setContentView or
		// Android throws.
		requestWindowFeature(1);
		setContentView(R.layout.fm_widget_dialog);
		// Views are looked up only after the layout is set; before that, findViewById would return
		// null.
		initViews();
	}

	private void initViews() {
		this.centerView = ((LinearLayout) findViewById(R.id.center_view));
		this.cancelButton = findViewById(R.id.btn_cancel);
		this.titleView = ((TextView) findViewById(R.id.title));
		this.cancelButton.setOnClickListener(new View.OnClickListener() {

			public void handleClick(View paramAnonymousView) {
				cancelDialog();
			}

			@Override
			public void onClick(View paramAnonymousView) {
				// Click tracking must never break the dialog
				try {
					DataCollector.getForeCollector().onClick(paramAnonymousView);
				} catch (Throwable exception) {
				}
				handleClick(paramAnonymousView);
			}
		});

		this.okButton = ((Button) findViewById(R.id.btn_ok));
		this.okDivider = findViewById(R.id.kg_btn_ok_divider);

		this.closeView = ((LinearLayout) findViewById(R.id.common_dialog_title_close));
		// The layout may have no close area, so the listener is attached only when the view
		// exists.
		if (closeView != null)
			closeView.setOnClickListener(new View.OnClickListener() {
				public void handleClick(View paramAnonymousView) {
					cancelDialog();
				}

				@Override
				public void onClick(View paramAnonymousView) {
					try {
						DataCollector.getForeCollector().onClick(paramAnonymousView);
					} catch (Throwable exception) {
					}
					handleClick(paramAnonymousView);
				}
			});

	}

	@Override
	public void onDismiss() {
		// The divider stays hidden on the next show unless setOkListener is called again.
		this.okDivider.setVisibility(View.GONE);
		super.onDismiss();
	}

	public void showDialog() {
		super.show();
	}

	@Override
	public void cancelDialog() {
		super.cancelDialog();
	}

	public void setTitle(int paramInt) {
		setTitle(context.getText(paramInt));
	}

	public void setTitleText(String paramString) {
		if (!TextUtils.isEmpty(paramString)) {
			titleView.setText(paramString);
		}
	}

	/**
	 * A null argument keeps the current title.
	 */
	public void setTitle(CharSequence paramCharSequence) {
		setTitleText(paramCharSequence == null ? null : paramCharSequence.toString());
	}

	public void setOkText(String paramCharSequence) {
		okButton.setText(paramCharSequence);
	}

	public void addCenterView(View paramView) {
		if (paramView != null)
			centerView.addView(paramView);
	}

	protected void notifyConfirm() {
		if (callback != null)
			callback.onConfirm();
	}

	protected void notifyCancel() {
		if (callback != null)
			callback.onCancel();
	}

	/**
	 * The button and divider are shown even for a null listener, and in that case any earlier
	 * listener is kept.
	 */
	public void setOkListener(View.OnClickListener paramOnClickListener) {
		okButton.setVisibility(View.VISIBLE);
		okDivider.setVisibility(View.VISIBLE);
		if (paramOnClickListener != null) {
			okClickListener = paramOnClickListener;
			okButton.setOnClickListener(okClickListener);
		}
	}

	public void setCancelListener(View.OnClickListener paramOnClickListener) {
		// This replaces the default listener, so the cancel button no longer records the click or
		// cancels the dialog unless the new listener does so itself.
		if (paramOnClickListener != null && cancelButton != null)
			cancelButton.setOnClickListener(paramOnClickListener);
	}

	public void show() {
		try {
			DataCollector.getForeCollector().reportFramePage(this);
		} catch (Throwable exception) {
		}
		// showDialog calls super.show(), so this call does not come back into this method.
		showDialog();
	}

	public static abstract interface DialogCallback {
		public abstract void onConfirm();

		public abstract void onCancel();
	}

}
