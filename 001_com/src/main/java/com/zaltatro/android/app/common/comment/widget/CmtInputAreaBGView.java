/*
 * A FrameLayout background that shows either the skin's "skin_tab" drawable or a blurred copy of
 * the skin's bottom bitmap. The blurred form is used only with a custom skin active, the
 * custom-skin-blur setting off, and setShowBlur(true). The blur is built on an io thread and set
 * on the main thread, with the skin's LINE colour shown meanwhile. All instances share one blurred
 * drawable through a static weak reference, so it is rebuilt only after it has been collected.
 */
package com.zaltatro.android.app.common.comment.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

import com.zaltatro.common.base.BitmapBlur;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.skinpro.config.SkinPrefs;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.viper.R;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class CmtInputAreaBGView extends FrameLayout implements SkinAware {
	private boolean showBlur = false;
	/**
	 * Static and weak: this is shared by every instance, and the collector may clear it once no
	 * view holds the drawable.
	 */
	private static WeakReference<Drawable> blurCache;

	public CmtInputAreaBGView(@NonNull Context context) {
		super(context);
	}

	public CmtInputAreaBGView(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	public CmtInputAreaBGView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setShowBlur(boolean isShow) {
		showBlur = isShow;
		applySkin();
	}

	@Override
	public void applySkin() {
		// All three conditions must hold for the blur path; in every other case the plain skin_tab
		// drawable is set at once.
		if (SkinPrefs.isCustomSkin() && !CommonSettingPrefs.getInstance().isCustomSkinBlur() && showBlur) {
			setBackgroundColor(SkinEngine.getInstance().getColorByType(SkinColorType.LINE));
			loadBlurBackground();
		} else {
			setBackgroundDrawable(SkinEngine.getInstance().getDrawable("skin_tab", R.drawable.skin_tab));
		}
	}

	private void loadBlurBackground() {
		// The view is held weakly so the background work does not keep it alive. If the view has
		// been collected, the result is dropped.
		final WeakReference<CmtInputAreaBGView> viewRef = new WeakReference<>(this);
		Observable.just((Object) null)
				.subscribeOn(Schedulers.io())
				.map(new Func1<Object, Drawable>() {
					@Override
					public Drawable call(Object o) {
						// The class lock makes concurrent loads from several instances wait. The
						// first one builds the blur, and later ones find it in blurCache.
						synchronized (CmtInputAreaBGView.class) {
							return getBlurBackground();
						}
					}
				})
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<Drawable>() {
					@Override
					public void call(Drawable drawable) {
						CmtInputAreaBGView bgView = viewRef.get();
						if (bgView != null) {
							// A null result means there was no usable bitmap or the blur returned
							// nothing, so the view falls back to skin_tab.
							if (drawable != null) {
								bgView.setBackgroundDrawable(drawable);
							} else {
								bgView.setBackgroundDrawable(SkinEngine.getInstance().getDrawable("skin_tab", R.drawable.skin_tab));
							}
						}
					}
				});
	}

	private Drawable getBlurBackground() {
		Drawable blurDrawable;
		// Reuses the shared blur while some view still references it, skipping the copy and blur
		// work.
		if (blurCache != null && (blurDrawable = blurCache.get()) != null) {
			return blurDrawable;
		}

		Drawable inputEditBgDrawable = SkinEngine.getInstance().getBottomBitmapDrawable();

		if (inputEditBgDrawable == null) {
			return null;
		}

		Bitmap inputEditBgBitmap;
		// Only a bitmap-backed drawable can be blurred; any other drawable type yields null and
		// the skin_tab fallback.
		if (!(inputEditBgDrawable instanceof BitmapDrawable)) {
			return null;
		} else {
			inputEditBgBitmap = ((BitmapDrawable) inputEditBgDrawable).getBitmap();
		}

		if (inputEditBgBitmap == null) {
			return null;
		}

		Bitmap tempBitmap = Bitmap.createBitmap(inputEditBgBitmap);
		tempBitmap = BitmapBlur.blur(getContext(), tempBitmap, 300);

		if (tempBitmap == null) {
			return null;
		}

		Drawable drawable = new BitmapDrawable(getResources(), tempBitmap);
		// The cache is set before returning, so later calls from any instance reuse this drawable
		// while it stays reachable.
		blurCache = new WeakReference<>(drawable);
		return drawable;
	}
}
