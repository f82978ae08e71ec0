/*
 * Shows a full-screen prompt offering up to three binding options (phone, WeChat and QQ), each
 * displayed only when a click listener for it is supplied, with optional replacement tip text.
 * onCreate inflates the layout, stretches the window, wires the close and backdrop taps and the
 * option rows, then loads the skin background into the bottom view. show() sets the UserVipHelper
 * flag, tracks the stat task and registers a pre-draw listener that sizes the background to that
 * view. dismiss() clears the flag and the listener before releasing the background and closing.
 */
package com.zaltatro.common.useraccount.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.base.ui.ReleasableBitmapDrawable;
import com.zaltatro.common.dialog.control.DialogControl;
import com.zaltatro.common.statistics.easytrace.task.ItemTask;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.widget.ViewTreeObserverRegister;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;

public class BindMobileTipsDialog2 extends DialogControl {
	private DialogClickListener phoneListener;
	private DialogClickListener wechatListener;
	private DialogClickListener qqListener;
	private View bottomBgView;
	ReleasableBitmapDrawable background;
	/**
	 * Replaces the layout's tip text only when non-empty; null or an empty value keeps the
	 * layout's own text.
	 */
	private String tipsText;

	/**
	 * Reported by each show() that passes the finishing check, including one whose window add then
	 * throws BadTokenException.
	 */
	private ItemTask statTask = new ItemTask(getContext(), EasyTraceIds.BIND_DIALOG_SHOW);
	private ViewTreeObserverRegister observerRegister;
	/**
	 * Cached measured size of bottomBgView, starting at 0x0 and compared on every pre-draw.
	 */
	private int uiWidth;
	private int uiHeight;

	public BindMobileTipsDialog2(Context context, String tips, DialogClickListener phoneListener, DialogClickListener wechatListener, DialogClickListener qqListener) {
		super(context, ResourceIds.Style.PopDialogTheme);
		this.phoneListener = phoneListener;
		this.wechatListener = wechatListener;
		this.qqListener = qqListener;
		this.tipsText = tips;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceIds.Layout2.kg_bind_mobile_tips_v2_dailog);
		setupWindow();
		bindViews();
	}

	/**
	 * No decor padding and MATCH_PARENT both ways, so the backdrop view spans the display and
	 * catches taps outside the content.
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
		TextView tv = (TextView) findViewById(ResourceIds.Id.kg_bind_mobile_tips);
		if(!TextUtils.isEmpty(tipsText)){
			tv.setText(tipsText);
		}

		bottomBgView = findViewById(ResourceIds.Id.kg_fee_eq_bottom_bg);
		findViewById(ResourceIds.Id.kg_fee_eq_dialog_close).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		// For example, a 48px margin with 7dp converting to 21px leaves 27px of padding on each
		// side.
		int padding = getContext().getResources().getDimensionPixelSize(ResourceIds.DimenIds.dialog8_margin_horizontal) - DeviceUtils.dpToPx(getContext(), 7.0F);
		View dialogcontent = findViewById(ResourceIds.Id.kg_bind_mobile_dialog_content);
		dialogcontent.setPadding(padding, 0, padding, 0);
		// Giving the content a no-op listener makes it clickable, so its taps stop here rather
		// than reaching an enclosing view that dismisses.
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

		// Each option row is made visible and wired only when its listener is non-null; otherwise
		// it keeps the layout's visibility and gets no handler from this code.
		if (phoneListener != null) {
			View phoneView = findViewById(ResourceIds.Id.layoutPhone);
			phoneView.setVisibility(View.VISIBLE);
			phoneView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The callback receives this dialog and must dismiss it itself; nothing here
					// closes the dialog after an option tap.
					phoneListener.onOptionClick(BindMobileTipsDialog2.this, v);
				}
			});
		}

		if (wechatListener != null) {
			View wechatView = findViewById(ResourceIds.Id.layoutWechat);
			wechatView.setVisibility(View.VISIBLE);
			wechatView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					wechatListener.onOptionClick(BindMobileTipsDialog2.this, v);
				}
			});
		}

		if (qqListener != null) {
			View qqView = findViewById(ResourceIds.Id.layoutQQ);
			qqView.setVisibility(View.VISIBLE);
			qqView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					qqListener.onOptionClick(BindMobileTipsDialog2.this, v);
				}
			});
		}

		// Called after bottomBgView is assigned, since the background is attached to it.
		loadBackground();
	}

	/**
	 * Wraps the skin background bitmap for bottomBgView, passing null when the bitmap is missing
	 * or recycled. A ClassCastException from a non-bitmap resource, or an OutOfMemoryError, is
	 * printed and leaves background unchanged.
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
	 * Has effect only if called before show(), which passes this field to trackTask.
	 */
	public void setStatTask(ItemTask task) {
		this.statTask = task;
	}

	@Override
	public void show() {
		if (getContext() instanceof Activity && ((Activity) getContext()).isFinishing()) { //防御Crash
			return;
		}
		UserVipHelper.setFlag10084(true); //前台弹框标记
		BackgroundServiceUtil.trackTask(statTask); //统计弹窗展示
		observerRegister = new ViewTreeObserverRegister();
		// Registered before super.show(), so the first frame drawn already passes through
		// preDrawListener.
		observerRegister.register(bottomBgView, preDrawListener);

		// A BadTokenException while adding the window is swallowed; by then the flag is set, the
		// task tracked and the listener registered.
		try {
			super.show();
		} catch (WindowManager.BadTokenException e) {
		} //捕捉奇怪的莫名错误！
	}

	@Override
	public void dismiss() {
		// Cleared ahead of the finishing check, so the flag and the observer are reset even when
		// that check returns early.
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
		// Called before each frame; every path returns true so drawing continues.
		@Override
		public boolean onPreDraw() {
			if (bottomBgView == null) {
				return true;
			}
			int uiWidth2 = bottomBgView.getMeasuredWidth();
			int uiHeight2 = bottomBgView.getMeasuredHeight();
			// Same size as last time, e.g. 1080x600 twice in a row, needs no work; an initial 0x0
			// also matches here and sets no bounds.
			if (uiWidth == uiWidth2 && uiHeight == uiHeight2) {
				return true;
			}

			uiWidth = uiWidth2;
			uiHeight = uiHeight2;

			if (background != null) {
				// Stretches the background drawable to the view's new measured size.
				background.setBounds(0, 0, uiWidth2, uiHeight2);
			}

			if (DebugLog.enabled) {
				DebugLog.logDebug("zzm-log", "mUiWidth--" + uiWidth + "--mUiHeight:" + uiHeight);
			}
			return true;
		}
	};


}
