/*
 * Full-screen pager that previews gallery media and lets the user mark items for sending. The
 * activity is the presenter's view: onCreate builds the views, then the presenter pulls the items,
 * the start index and the shared selection and calls back to fill the pager, the title and the
 * send button. Page swipes and the title-bar select button go through the presenter, which updates
 * the selection and tells the activity what to redraw. Sending returns RESULT_OK with an empty
 * intent, while back either cancels or returns RESULT_OK, depending on GalleryConfig.
 */
package com.zaltatro.android.gallery.preview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.zaltatro.android.app.msgchat.image.widget.PreviewViewPager;
import com.zaltatro.android.app.swipeback.KGSwipeBackActivity;
import com.zaltatro.android.common.delegate.TitleBarDelegate;
import com.zaltatro.android.gallery.GalleryConfig;
import com.zaltatro.android.gallery.data.MediaItem;
import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.base.NavigationBarCompat;

import java.util.List;
import java.util.Locale;

public class KGImagePickerPreviewActivity extends KGSwipeBackActivity implements View.OnClickListener, PreviewView {
	private PreviewViewPager viewPager;
	/** 标题栏上的选择按钮 */
	private ImageButton selectButton;
	/** 底部的发送按钮 */
	private TextView sendTextView;

	/**
	 * Created in onCreate only after the views exist, because its start() calls straight back into
	 * this activity.
	 */
	private PreviewPresenter presenter;

	/**
	 * Rebuilt on each showContentView call from the presenter's item list.
	 */
	private PreviewImagesAdapter adapter;

	//单选图片时隐藏选择按钮
	public static final String SELECT_SINGLE_PIC = "select_single_pic";
	/**
	 * Read from the SELECT_SINGLE_PIC extra; when true the select button stays hidden and pressing
	 * send selects the current page itself.
	 */
	private boolean singlePic = false;
	
	/**
	 * Backgrounds for the select button: a circle tinted with the skin's widget colour when
	 * selected, a transparent drawable otherwise.
	 */
	private Drawable selectedDrawable;
	private Drawable unselectedDrawable;
	/**
	 * Clickable area around the send text; a click on it takes the same send path as a click on
	 * the text.
	 */
	private View sendContainer;

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Makes the navigation bar translucent only on devices that have one; the window can be
		// null, so it is checked first.
		if (NavigationBarCompat.hasNavigationBar()) {
			Window window = getWindow();
			if (window != null) {
				window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without a valid gallery configuration there is nothing to preview, so the screen closes
		// at once with RESULT_CANCELED, before any layout is set.
		if (!GalleryConfig.getInstance().isValid()) {
			setResult(Activity.RESULT_CANCELED);
			finishWithoutAnimation();
			return;
		}

		setContentView(ResourceIds.Layout2.album_square_select_photos_preview_layout);
		this.singlePic = getIntent().getBooleanExtra(SELECT_SINGLE_PIC,false);
		// Order matters: initViews finds the pager and send views, initTitleBar creates
		// selectButton, and bindListeners needs both, so reordering these calls would reach null
		// views.
		initViews();
		initTitleBar();
		bindListeners();
		// The presenter starts only after the views exist, since start() synchronously calls
		// refreshPageInfo, showContentView and refreshSelectedCount; the max count is set first
		// because toggleSelection compares against it.
		try {
			presenter = new PreviewPresenter(this);
			presenter.setMaxCount(GalleryConfig.getInstance().getMaxCount());
			presenter.start();
		} catch (Exception e) {
			if (DebugLog.isDebug) {
				DebugLog.printException(e);
			}
			// A failure while loading closes the screen without setting a result, so the caller
			// sees Android's default RESULT_CANCELED.
			finishWithoutAnimation();
		}
	}

	/**
	 * 初始化titlebar
	 */
	private void initTitleBar() {
		enableTitleDelegate();
		initDelegates();
		getTitleDelegate().setShadowVisible(false);
		getTitleDelegate().setSearchVisible(false);
		getTitleDelegate().setLegacyFlag(false);
		getTitleDelegate().setBackListener(new TitleBarDelegate.BackListener() {
			@Override
			public void onBackClick(View v) {
				// When the config asks to cancel on back, the activity finishes without a result
				// (RESULT_CANCELED by default); otherwise back counts as confirming and returns
				// RESULT_OK.
				if (GalleryConfig.getInstance().shouldCancelOnBack()) {
					KGImagePickerPreviewActivity.this.finish();
				} else {
					finishWithResult();
				}
			}
		});

		((ImageView) getTitleDelegate().findTitleView(ResourceIds.Id.common_title_bar_checkbox)).setVisibility(View.GONE);
		selectButton = (ImageButton) getTitleDelegate().findTitleView(ResourceIds.Id.common_title_bar_checkbox2);
		selectButton.setVisibility(View.VISIBLE);
		if (singlePic && null != selectButton) {
			selectButton.setVisibility(View.GONE);
		}
		// mutate() gives this drawable its own state, so the skin colour filter does not tint
		// other users of the same resource.
		selectedDrawable = getResources().getDrawable(ResourceIds.DrawableRes2.com_circle_drawable).mutate();
		selectedDrawable.setColorFilter(SkinEngine.getInstance().getColorByType(SkinColorType.COMMON_WIDGET), PorterDuff.Mode.SRC_IN);
		unselectedDrawable = new ColorDrawable(Color.TRANSPARENT);
	}

	/**
	 * 初始化视图
	 */
	private void initViews() {
		viewPager = (PreviewViewPager) findViewById(ResourceIds.Id.images_preview_viewpager);
		sendContainer = (View) findViewById(ResourceIds.Id.images_send_container);
		sendTextView = (TextView) findViewById(ResourceIds.Id.images_send_textview);
		// Plain send text at first; in multi-select mode refreshSelectedCount later replaces it
		// with a count suffix.
		sendTextView.setText(GalleryConfig.getInstance().getSendText());
	}

	/**
	 * 绑定监听器
	 */
	private void bindListeners() {
		selectButton.setOnClickListener(selectClickListener);
		viewPager.setOnPageChangeListener(pageChangeListener);
		sendContainer.setOnClickListener(this);
		sendTextView.setOnClickListener(this);
	}

	/**
	 * 返回结果并关闭界面
	 */
	private void finishWithResult() {
		// The intent carries no extras: selection changes are made directly on the MediaSelection
		// the presenter took from PreviewDataHolder.
		Intent intent = new Intent();
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == ResourceIds.Id.images_send_textview || id == ResourceIds.Id.images_send_container) {
			//统一调用一下，添加到多选数组
			if(singlePic){
				presenter.toggleSelection(this,true);
			}
			finishWithResult();
		}
	}

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			// Keeps the presenter's current index in step with the pager, so the select button
			// acts on the visible item.
			presenter.onPageSelected(position);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};

	private View.OnClickListener selectClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Asks for the opposite of the button's selected flag, which refreshSelected keeps in
			// sync with the selection, so each tap flips the visible item.
			presenter.toggleSelection(KGImagePickerPreviewActivity.this, !selectButton.isSelected());
		}
	};

	@Override
	public void onPointerCaptureChanged(boolean hasCapture) {
	}

	@Override
	public void showLoadingView() {
	}

	@Override
	public void refreshPageInfo(String info) {
		getTitleDelegate().setTitle(info);
	}

	@Override
	public void showContentView(List<MediaItem> items, int currentIndex) {
		adapter = new PreviewImagesAdapter(this, items);
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(currentIndex);

		// Called directly because the pager reports no page change when the start index is already
		// current (for example 0 on a fresh pager), which would leave the title and select button
		// unset.
		presenter.onPageSelected(currentIndex);
	}

	@Override
	public void refreshSelectedCount(int count) {
		// Single-picture mode keeps send enabled and shows no count, since the picture is selected
		// at send time.
		if (singlePic) {
			selectButton.setVisibility(View.GONE);
			sendTextView.setClickable(true);
			sendTextView.setEnabled(true);
		} else {
			// Multi-select disables sending while nothing is selected; the label shows count and
			// limit, e.g. send text "Send", count 2 and max 9 give "Send (2/9)".
			sendTextView.setClickable(count > 0);
			sendTextView.setEnabled(count > 0);
			sendContainer.setEnabled(count > 0);
			String str = GalleryConfig.getInstance().getSendText();
			sendTextView.setText(String.format(Locale.getDefault(), "%s (%d/%d)", str, count, GalleryConfig.getInstance().getMaxCount()));
		}
	}

	private void showSelectedState() {
		selectButton.setImageResource(ResourceIds.DrawableRes2.kg_image_picker_album_check_box);
		selectButton.setBackgroundDrawable(selectedDrawable);
	}

	private void showUnselectedState() {
		selectButton.setImageResource(ResourceIds.DrawableRes2.kg_image_preview_unselected);
		selectButton.setBackgroundDrawable(unselectedDrawable);
	}

	@Override
	public void refreshSelected(boolean isSelected) {
		if (isSelected) {
			showSelectedState();
		} else {
			showUnselectedState();
		}
		// The select click listener reads this flag to decide whether the next tap adds or
		// removes.
		selectButton.setSelected(isSelected);
	}

	@Override
	public void showCannotSelectedMore() {
		// The configured limit is passed into the message as a format argument.
		ToastUtils.showToast(this, getString(ResourceIds.StringRes2.kg_multi_image_cannt_slected_more, GalleryConfig.getInstance().getMaxCount()));
	}
}
