/*
 * Shows a VIP purchase popup for one OrderInfo and passes that order to an OnOrderPayListener when
 * the buy button or the ad image is tapped. initLayout finds the views, wires one shared click
 * listener and wraps two bitmaps in ReleasableBitmapDrawable, which dismiss releases. Each show
 * reports a successful funnel stat and each pay click reports code 4005, both through one lazily
 * built KpiEntity. setTipText splits its input on "#" into a highlighted first tip and a plain
 * second tip.
 */
package com.zaltatro.android.useraccount.order;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.common.widget.KGScaleImageView;
import com.zaltatro.android.useraccount.order.OrderUtils.OrderInfo;
import com.zaltatro.common.base.ui.ReleasableBitmapDrawable;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.framework.musicfees.ui.MusicFeeBaseDialog;
import com.zaltatro.framework.statistics.kpi.FunnelStatTask;
import com.zaltatro.framework.statistics.kpi.CsccStatisticsSender;
import com.zaltatro.framework.statistics.kpi.entity.KpiEntity;
import com.zaltatro.viper.R;

/**
 * @description VIP下单弹出框
 * 
 */
public class VipOrderDialog extends MusicFeeBaseDialog {

	/**
	 * 下单监听器接口
	 * 
	 */
	public interface OnOrderPayListener {

		/**
		 * 响应支付
		 * 
		 * @param order
		 */
		public void onPay(OrderInfo order);

	}

	/**
	 * Optional; when it is null, a pay click still dismisses and reports the stat.
	 */
	private OnOrderPayListener orderPayListener;

	private OrderInfo order;

	private ReleasableBitmapDrawable bottomBgDrawable = null;
	private ReleasableBitmapDrawable adDrawable = null;
	private TextView tipView;
	private TextView secondTipView;

	/**
	 * The buy button and the ad image both pay, the background and the close button only dismiss,
	 * and other ids are ignored.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.kg_music_dialog_pkg_buy:
				case R.id.kg_music_dialog_ad:
					onPayClicked();
					break;
				case R.id.kg_music_dialog_bg:
				case R.id.kg_music_dialog_close:
					dismiss();
					break;
			}
		}
	};

	/**
	 * 构造下单弹出框
	 * 
	 * @param context
	 *            上下文
	 * @param order
	 *            订单
	 */
	public VipOrderDialog(Context context, OrderInfo order) {
		super(context, R.style.PopDialogTheme);
		setCanceledOnTouchOutside(true);
		this.order = order;
		// initLayout runs last and sets tipView and secondTipView, which setTipText relies on.
		initLayout();
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.kg_vip_order_dailog;
	}

	private SpannableString buildHighlightedText(String str){
		SpannableString content;
		try{
			// The span runs from the first "[" to one before the last "]", because removing "["
			// shifts later text left by one: "ab[cd]e" gives start 2 and end 4, so "abcde" has
			// "cd" coloured opaque orange. Missing, reversed or empty brackets give plain text
			// with the brackets removed.
			int start = str.indexOf("[");
			int end = str.lastIndexOf("]") - 1;

			str = str.replace("[","");
			str = str.replace("]","");

			if(start >=0 && end >=0 && end>start){
				content = new SpannableString(str);
				content.setSpan(new ForegroundColorSpan(0xffff9c01), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}else{
				content = new SpannableString(str);
			}

		} catch (Exception e) {
			content = new SpannableString(str);
		}

		return content;
	}

	public void setTipText(String tipText) {
		// Needs exactly one "#"; anything else leaves both tip views unchanged. "Open [VIP]#Cancel
		// anytime" highlights "VIP" in the first tip and puts the rest in the second.
		String[] strs = tipText.split("#");
		if (strs.length != 2)
			return;

		tipView.setText(buildHighlightedText(strs[0]));
		secondTipView.setText(strs[1]);
	}

	private void initLayout() {
		KGScaleImageView adImage = (KGScaleImageView) findViewById(R.id.kg_music_dialog_ad);
		tipView = (TextView) findViewById(R.id.kg_music_dialog_tip);
		secondTipView = (TextView) findViewById(R.id.kg_music_dialog_second_tip);
		TextView pkgbuy = (TextView) findViewById(R.id.kg_music_dialog_pkg_buy);
		View bottomBgView = findViewById(R.id.kg_music_dialog_bottom_bg);
		View bg = findViewById(R.id.kg_music_dialog_bg);
		adImage.setOnClickListener(clickListener);
		pkgbuy.setOnClickListener(clickListener);
		bg.setOnClickListener(clickListener);
		View close = findViewById(R.id.kg_music_dialog_close);
		close.setOnClickListener(clickListener);

		// Horizontal padding on each side is the dialog8_margin_horizontal dimension minus 7dp,
		// with no top or bottom padding.
		int contentPadding = getContext().getResources().getDimensionPixelSize(
				R.dimen.dialog8_margin_horizontal)
				- DeviceUtils.dpToPx(getContext(), 7.0F);

		findViewById(R.id.kg_music_dialog_content).setPadding(contentPadding, 0, contentPadding, 0);
		Bitmap skin_main_bg = null;
		try {
			BitmapDrawable tmpDrawable = (BitmapDrawable) getContext()
					.getResources().getDrawable(R.drawable.skin_main_bg);
			// Uses the skin bitmap only when the resource is a BitmapDrawable with an unrecycled
			// bitmap, and otherwise wraps null; a non-bitmap drawable makes the cast throw and
			// skips the rest of the setup.
			if (null != tmpDrawable && null != tmpDrawable.getBitmap()
					&& !tmpDrawable.getBitmap().isRecycled()) {
				skin_main_bg = tmpDrawable.getBitmap();
			}

			bottomBgDrawable = new ReleasableBitmapDrawable(skin_main_bg);
			bottomBgView.setBackgroundDrawable(bottomBgDrawable);

			tmpDrawable = (BitmapDrawable) getContext().getResources()
					.getDrawable(getPayIconRes());
			// Falls back to the skin background bitmap when the pay icon bitmap is missing or
			// recycled.
			Bitmap payIconBitmap = skin_main_bg;
			if (null != tmpDrawable && null != tmpDrawable.getBitmap()
					&& !tmpDrawable.getBitmap().isRecycled()) {
				payIconBitmap = tmpDrawable.getBitmap();
			}

			adDrawable = new ReleasableBitmapDrawable(payIconBitmap);
			adImage.setImageDrawable(adDrawable);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected boolean onDialogPreDraw(int width, int height) {
		return super.onDialogPreDraw(width, height);
	}

	@Override
	public void show() {
		super.show();
		// -1 is the success marker, so every show counts as a successful display.
		reportOrderStat(-1);
	}

	private void reportOrderStat(int errorCode) {
		if (errorCode == -1) {
			getStatEntity().setSuccess(true);
		} else {
			getStatEntity().setSuccess(false);
			getStatEntity().setErrorCode(errorCode);
		}

		// The entity is shared across calls and the success path does not reset errorCode, so a
		// code set earlier stays on the entity.
		CsccStatisticsSender.sendOrderStat(new FunnelStatTask(getStatEntity()));
	}

	private KpiEntity statEntity = null;

	/**
	 * Built once per dialog with a fixed source id and stat type, then reused for every report.
	 */
	private KpiEntity getStatEntity() {
		if (null == statEntity) {
			statEntity = new KpiEntity();
			statEntity
					.setSourceId(3033);
			statEntity.setStatType(2052);
		}

		return statEntity;
	}

	@Override
	public void dismiss() {
		// Releases the bitmap wrappers after the window closes; either field stays null if
		// initLayout failed before creating it.
		super.dismiss();
		if (adDrawable != null) {
			adDrawable.release();
		}
		if (bottomBgDrawable != null) {
			bottomBgDrawable.release();
		}
	}

	private void onPayClicked() {
		if (null != orderPayListener) {
			// The order goes to the listener before dismiss, and afterwards the click is reported
			// as unsuccessful with code 4005.
			orderPayListener.onPay(order);
		}
		dismiss();
		reportOrderStat(4005);
	}

	public void setOrderPayListener(OnOrderPayListener orderPayListener) {
		this.orderPayListener = orderPayListener;
	}

	private int getPayIconRes() {
		return R.drawable.kg_music_order_pay;
	}

}
