/*
 * Shows a full-screen prompt asking the user to bind either a mobile number or WeChat, chosen by
 * the type passed in. onCreate inflates the layout, stretches the window and wires the close,
 * backdrop and bind buttons, then loads the skin background bitmap into the bottom view. show()
 * raises the UserVipHelper flag, tracks the stat task and registers a pre-draw listener that keeps
 * the background's bounds matched to that view's measured size. dismiss() clears the flag and the
 * listener, then releases the background.
 */
package com.zaltatro.common.useraccount.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.base.ui.ReleasableBitmapDrawable;
import com.zaltatro.common.dialog.control.DialogControl;
import com.zaltatro.common.statistics.easytrace.task.ItemTask;
import com.zaltatro.common.userinfo.UserInfoState;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.widget.ViewTreeObserverRegister;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;

public class BindAccountDialog extends DialogControl {
	private DialogClickListener listener;
	private View bottomBgView;
	ReleasableBitmapDrawable background;
	/**
	 * Picks the icon and texts in bindViews: 0 and 1 are handled, and any other value leaves the
	 * layout's own content in place.
	 */
	private int bindType = 0;

	/**
	 * Tracked by each show() that gets past the finishing check; replace it through setStatTask
	 * before showing to report a different event.
	 */
	private ItemTask statTask = new ItemTask(getContext(), EasyTraceIds.BIND_DIALOG_SHOW);
	private ViewTreeObserverRegister observerRegister;
	/**
	 * Last measured size of bottomBgView seen by preDrawListener; both start at 0, so the first
	 * non-empty measurement always counts as a change.
	 */
	private int uiWidth;
	private int uiHeight;

	public BindAccountDialog(Context context, int type, DialogClickListener listener) {
		super(context, ResourceIds.Style.PopDialogTheme);
		this.bindType = type;
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceIds.Layout2.kg_bind_mobile_or_wechat_dailog);
		setupWindow();
		bindViews();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Clears the shared user-info state whenever the dialog stops, however it was closed.
		UserInfoState.reset();
	}

	/**
	 * Removing decor padding and using MATCH_PARENT in both directions lets the layout's backdrop
	 * view cover the whole screen and receive taps outside the content.
	 */
	protected void setupWindow() {
		Window window = getWindow();
		window.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(params);
	}

	private void bindViews() {
		bottomBgView = findViewById(ResourceIds.Id.kg_fee_eq_bottom_bg);
		findViewById(ResourceIds.Id.kg_fee_eq_dialog_close).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		// Horizontal inset is the shared dialog margin minus 7dp; for example, a 40px margin with
		// 7dp converting to 14px gives 26px on each side.
		int padding = getContext().getResources().getDimensionPixelSize(ResourceIds.DimenIds.dialog8_margin_horizontal) - DeviceUtils.dpToPx(getContext(), 7.0F);
		View dialogcontent = findViewById(ResourceIds.Id.kg_bind_mobile_dialog_content);
		dialogcontent.setPadding(padding, 0, padding, 0);
		// Setting a listener makes the content clickable, so taps on it are consumed by this no-op
		// instead of reaching an enclosing view such as the dismissing backdrop.
		dialogcontent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) { }
		});

		findViewById(ResourceIds.Id.kg_bind_mobile_dialog_bg).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		Button gotoBindBtn = (Button)findViewById(ResourceIds.Id.kg_goto_bind);
		// 0: bind mobile, 1: bind WeChat
		if(bindType == 0) {
			ImageView.class.cast(findViewById(ResourceIds.Id.kg_bind_mobile_icon)).setImageResource(ResourceIds.DrawableRes2.kg_bind_mobile_icon);
			TextView.class.cast(findViewById(ResourceIds.Id.kg_bind_mobile_tips)).setText("为了你的账号安全，请绑定手机，绑定后可快速登录");
			gotoBindBtn.setText("绑定手机");
		} else if(bindType == 1) {
			ImageView.class.cast(findViewById(ResourceIds.Id.kg_bind_mobile_icon)).setImageResource(ResourceIds.DrawableRes2.kg_bind_wechat_icon);
			TextView.class.cast(findViewById(ResourceIds.Id.kg_bind_mobile_tips)).setText("为了你的账号安全，请绑定微信，绑定后可快速登录");
			gotoBindBtn.setText("绑定微信");
		}
		// The dialog stays open after the callback; the listener receives the dialog and decides
		// whether to dismiss it.
		gotoBindBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener != null) {
					listener.onOptionClick(BindAccountDialog.this, v);
				}
			}
		});
		// Runs last, after bottomBgView has been looked up, because the background is attached to
		// that view.
		loadBackground();
	}

	/**
	 * Wraps the skin background bitmap in a ReleasableBitmapDrawable for bottomBgView. A missing
	 * or recycled bitmap yields a wrapper around null. A resource that is not a BitmapDrawable
	 * throws ClassCastException, which, like an OutOfMemoryError, is only printed and leaves
	 * background as it was.
	 */
	public void loadBackground() {
		try {
			BitmapDrawable drawable = (BitmapDrawable) getContext().getResources().getDrawable(ResourceIds.DrawableRes2.skin_main_bg);
			Bitmap bmp = null;
			if (drawable != null && drawable.getBitmap() != null && !drawable.getBitmap().isRecycled()) {
				bmp = drawable.getBitmap();
			}
			background = new ReleasableBitmapDrawable(bmp);
			bottomBgView.setBackgroundDrawable(background);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Only affects tracking if called before show(), which reads this field.
	 */
	public void setStatTask(ItemTask task) {
		this.statTask = task;
	}

	@Override
	public void show() {
		// When the owning activity is finishing, nothing is set up: no flag, no tracking, no
		// listener.
		if (getContext() instanceof Activity && ((Activity) getContext()).isFinishing()) { //防御Crash
			return;
		}
		UserVipHelper.setFlag10084(true); //前台弹框标记
		BackgroundServiceUtil.trackTask(statTask); //统计弹窗展示
		// A fresh register on each show; dismiss() unregisters and nulls it, so show/dismiss
		// cycles do not accumulate listeners.
		observerRegister = new ViewTreeObserverRegister();
		observerRegister.register(bottomBgView, preDrawListener);
		super.show();
	}

	@Override
	public void dismiss() {
		// The flag and the listener are cleared before the finishing check, so they are reset even
		// when the early return skips release and super.dismiss().
		UserVipHelper.setFlag10084(false); //前台弹框标记
		if (observerRegister != null) {
			observerRegister.unregister();
			observerRegister = null;
		}

		if (getContext() instanceof Activity && ((Activity) getContext()).isFinishing()) { //防御Crash
			return;
		}
		if (background != null) {
			background.release();
		}
		super.dismiss();
	}

	/**
	 * 记录填充区的宽度和高度，在onPreDraw中使用。
	 */
	private ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
		// Runs before each frame of bottomBgView's tree; returning true on every path lets the
		// frame draw.
		@Override
		public boolean onPreDraw() {
			if (bottomBgView == null) {
				return true;
			}
			int uiWidth2 = bottomBgView.getMeasuredWidth();
			int uiHeight2 = bottomBgView.getMeasuredHeight();
			// Unchanged sizes are skipped, e.g. a second frame at 1080x600 after bounds were
			// already set to 1080x600. A 0x0 measurement matches the initial values, so no bounds
			// are set until the view has a size.
			if (uiWidth == uiWidth2 && uiHeight == uiHeight2) {
				return true;
			}

			uiWidth = uiWidth2;
			uiHeight = uiHeight2;

			if (background != null) {
				// Bounds follow the measured size so the background drawable fills bottomBgView.
				background.setBounds(0, 0, uiWidth2, uiHeight2);
			}

			if (DebugLog.enabled) {
				DebugLog.logDebug("zzm-log", "mUiWidth--" + uiWidth + "--mUiHeight:" + uiHeight);
			}
			return true;
		}
	};
}
