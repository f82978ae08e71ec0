/*
 * Fee dialog that finds the ad image, tip text, buy button and background views in its layout and
 * narrows the content's side padding. It loads the skin background and a quality icon into
 * releasable drawables and routes all clicks through one listener. Subclasses override initViews
 * and getIconResId, which run during construction, and the onAdClicked, onBuyClicked and
 * onCloseClicked hooks, which the click listener calls.
 */
package com.zaltatro.framework.musicfees.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.common.widget.KGScaleImageView;
import com.zaltatro.common.base.ui.ReleasableBitmapDrawable;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.framework.musicfees.privilege.QualityPrivilege;
import com.zaltatro.viper.R;

public class MusicFeeDialog extends MusicFeeBaseDialog {

	protected int feeType = 0;
	protected int quality = AudioQuality.QUALITY_SUPER.getCode();
	protected OnPayRequestListener actionListener;
	protected TextView buyButton;
	protected KGScaleImageView adImage;
	protected TextView tipText;
	private View bottomBackground;
	private View backgroundView;
	ReleasableBitmapDrawable backgroundDrawable;
	ReleasableBitmapDrawable adDrawable;

	public MusicFeeDialog(Context context, int feeType, int quality) {
		super(context, R.style.PopDialogTheme);
		this.feeType = feeType;
		this.quality = quality;
		setCanceledOnTouchOutside(true);
		adImage = (KGScaleImageView) findViewById(R.id.kg_music_dialog_ad);
		tipText = (TextView) findViewById(R.id.kg_music_dialog_tip);
		buyButton = (TextView) findViewById(R.id.kg_music_dialog_pkg_buy);
		bottomBackground = findViewById(R.id.kg_music_dialog_bottom_bg);
		backgroundView = findViewById(R.id.kg_music_dialog_bg);
		// Side padding is the dialog8 horizontal margin minus 7dp converted to pixels. For
		// example, a 30px margin and a 14px conversion leave 16px on each side.
		int screenMargin = getContext().getResources().getDimensionPixelSize(R.dimen.dialog8_margin_horizontal);
		screenMargin = screenMargin - DeviceUtils.dpToPx(getContext(), 7.0F);
		findViewById(R.id.kg_music_dialog_content).setPadding(screenMargin, 0, screenMargin, 0);
		// Runs after the view lookups, so overrides can use those views, but before subclass field
		// initializers have run.
		initViews();
		loadBackground();
		// clickListener is a field initializer, which runs before this constructor body, so it is
		// already set here.
		bindClickListeners();
	}

	protected void initViews() {

	}

	private void loadBackground() {
		Bitmap backgroundSrc = null;
		try {
			// A resource that is not a BitmapDrawable throws ClassCastException, which the catch
			// below handles, and the steps after the failure are skipped.
			BitmapDrawable backgroundDrawableSrc = (BitmapDrawable) getContext().getResources().getDrawable(R.drawable.skin_main_bg);
			if (backgroundDrawableSrc != null && backgroundDrawableSrc.getBitmap() != null
					&& !backgroundDrawableSrc.getBitmap().isRecycled()) {
				backgroundSrc = backgroundDrawableSrc.getBitmap();
			}
			// If the skin bitmap is missing or recycled, backgroundSrc stays null and the drawable
			// wraps null.
			backgroundDrawable = new ReleasableBitmapDrawable(backgroundSrc);
			bottomBackground.setBackgroundDrawable(backgroundDrawable);

			// falls back to the background bitmap when the icon is unusable
			BitmapDrawable adBitmapDrawable = (BitmapDrawable) getContext().getResources().getDrawable(getIconResId(quality));
			if (adBitmapDrawable != null && adBitmapDrawable.getBitmap() != null && !adBitmapDrawable.getBitmap().isRecycled()) {
				backgroundSrc = adBitmapDrawable.getBitmap();
			}
			adDrawable = new ReleasableBitmapDrawable(backgroundSrc);
			adImage.setImageDrawable(adDrawable);

		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected int getIconResId(int quality) {
		return R.drawable.common_viper_default_icon;

	}

	private void bindClickListeners() {
		adImage.setOnClickListener(clickListener);
		buyButton.setOnClickListener(clickListener);
		backgroundView.setOnClickListener(clickListener);
		findViewById(R.id.kg_music_dialog_close).setOnClickListener(clickListener);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.kg_music_dialog_ad:
				onAdClicked();
				break;
			case R.id.kg_music_dialog_pkg_buy:
				onBuyClicked();
				break;
			// Background taps and the close button dismiss first, so onCloseClicked always runs
			// after dismiss.
			case R.id.kg_music_dialog_bg:
			case R.id.kg_music_dialog_close:
				dismiss();
				onCloseClicked(v);
				break;
			}
		}
	};

	protected void onAdClicked() {
	}

	protected void onBuyClicked() {
	}

	protected void onCloseClicked(View view) {
	}

	public void setTipText(String text) {
		tipText.setText(text);
	}

	public void setBuyText(String buyText) {
		buyButton.setText(buyText);
	}

	@Override
	public void show() {
		super.show();
	}

	@Override
	protected boolean onDialogPreDraw(int width, int height) {
		return super.onDialogPreDraw(width, height);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.kg_music_base_fee_dailog;
	}

	/**
	 * Blocked only when no user is logged in and the privilege check fails. feeType 1 checks the
	 * listen privilege and every other value checks the download privilege. The parameters shadow
	 * the fields of the same names.
	 */
	public boolean isFeeBlocked(int feeType, int quality) {
		if (feeType == 1) {
			if (!UserVipHelper.hasLoginUser() && !QualityPrivilege.hasListenQualityPrivilege(quality, 0)) {
				return true;
			}
		} else {
			if (!UserVipHelper.hasLoginUser() && !QualityPrivilege.hasDownloadQualityPrivilege(quality, null)) {
				return true;
			}
		}
		return false;
	}

	public void setActionListener(OnPayRequestListener callback) {
		this.actionListener = callback;
	}

}
