/*
 * Shows a full-screen dialog with a title, a description and a square cover image set over a
 * blurred, darkened copy of that cover. The constructor reads the Bundle, inflates the layout,
 * binds views and text, and sizes the window. It then loads the cover from a local file or through
 * Glide and slides the content up. Each time a cover bitmap becomes available,
 * setBlurredBackground rebuilds the background, and layoutFadeOverlay sizes the top and bottom
 * fade edges after layout. The cancel button runs the reverse slide, and the dialog dismisses
 * itself when that animation ends.
 */
package com.zaltatro.android.netmusic.bills.singer.a;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.dialog8.SafeDialog;
import com.zaltatro.android.common.widget.ImageLoader;
import com.zaltatro.android.netmusic.bills.singer.view.FadeOverLinearLayout;
import com.zaltatro.common.base.BitmapBlur;
import com.zaltatro.common.utils.BitmapUtils3;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileHelper2;
import com.zaltatro.common.utils.ImageUtil;
import com.zaltatro.viper.R;

import java.lang.ref.WeakReference;

public class DetailInfoDialog extends SafeDialog {
    private int screenWidth;
    private int screenHeight;
    private String title, rankTitle, singer, description, path;
    private String imageUrl;
    private TextView titleView, introView;
    private ImageView coverView = null, cancelButton;
    private LinearLayout mainLayout, detailLayout;
    private ScrollView detailScroll;
    private Context context;
    private FadeOverLinearLayout fadeLayout;
    /**
     * Set once the intro's bottom padding has been extended, so later layoutFadeOverlay runs don't
     * add it again.
     */
    private boolean introPadded;

    /**
     * Values of the Bundle's "type" key that choose which string becomes the title; any other
     * value falls back to the plain title.
     */
    public static int TYPE_SINGER = 3;
    public static int TYPE_RANK = 5;
    private int type;

    public DetailInfoDialog(DelegateFragment paramFragment, Bundle paramBundle, String paramString) {
        super(paramFragment.getContext(), R.style.DetailInfoDialog);
        readArguments(paramFragment, paramBundle, paramString);
    }

    /**
     * Order matters: the Bundle fields are read before setupWindow because findViews and bindText
     * use path, imageUrl, type and the titles. coverView stays null until findViews assigns it, so
     * setClickable must come last. An empty or missing image URL becomes a fallback name before it
     * goes through getSizedImageUrl.
     */
    private void readArguments(DelegateFragment paramFragment, Bundle paramBundle, String paramString) {
        this.context = paramFragment.getContext();
        // Inflated here so that findViewById inside findViews can find the layout's views.
        setContentView(R.layout.detail_info_layout);
        this.title = paramBundle.getString("mTitle");
        this.rankTitle = paramBundle.getString("rank_title");
        this.singer = paramBundle.getString("singer");
        this.description = paramBundle.getString("description");
        this.path = paramBundle.getString("path");
        this.imageUrl = paramBundle.getString("imageurl");
        type = paramBundle.getInt("type", TYPE_SINGER);
        if (TextUtils.isEmpty(imageUrl)) {
            imageUrl = "default.jpg";
        }
        imageUrl = DisplayUtils.getSizedImageUrl(getContext(), imageUrl, 1, true);

        setupWindow();
        coverView.setClickable(true);
    }

    /**
     * Views and text are bound first, then the window is made as wide as the display and
     * match-parent (-1) in height.
     */
    private void setupWindow() {
        WindowManager localWindowManager = (WindowManager) this.context.getSystemService("window");
        this.screenWidth = localWindowManager.getDefaultDisplay().getWidth();
        this.screenHeight = localWindowManager.getDefaultDisplay().getHeight();
        findViews();
        bindText();
        Window localWindow = getWindow();
        WindowManager.LayoutParams localLayoutParams = localWindow.getAttributes();
        localLayoutParams.width = this.screenWidth;
        localLayoutParams.height = -1;
        localWindow.setAttributes(localLayoutParams);
    }

    protected ImageLoader loadingView;
    private void findViews() {
        fadeLayout = (FadeOverLinearLayout) findViewById(R.id.bill_fade_layout);
        detailScroll = findViewById(R.id.bill_info_detail_container);
        titleView = findViewById(R.id.bill_info_detail_title);
        introView = findViewById(R.id.bill_info_detail_intro);
        coverView = findViewById(R.id.bill_info_detail_img);
        mainLayout = findViewById(R.id.bill_info_main_layout);
        detailLayout = findViewById(R.id.bill_info_detail_layout);

        // From API 19 on, the detail layout's top padding also grows by the status bar height.
        if (DisplayUtils.getSdkInt() >= 19) {
            int navHeight = DisplayUtils.getStatusBarHeight(KGApplication.getContext());
            detailLayout.setPadding(detailLayout.getPaddingLeft(), detailLayout.getPaddingTop() + navHeight,
                    detailLayout.getPaddingRight(), detailLayout.getPaddingBottom());
        }

        setDefaultCover();

        cancelButton = findViewById(R.id.bill_info_btn_cancel);
        int navBarHeight = DeviceUtils.getNavigationBarHeight(KGApplication.getContext());
        // The cancel button is lifted by the bar height only when the device reports a navigation
        // bar and has no hardware keys.
        if (navBarHeight > 0 && DeviceUtils.hasNoHardwareKeys(KGApplication.getContext())) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) cancelButton.getLayoutParams();
            lp.bottomMargin += navBarHeight;
            cancelButton.setLayoutParams(lp);
        }

        ViewGroup.LayoutParams localLayoutParams = coverView.getLayoutParams();
        // Square cover at 7/12 of the screen width; a 1080-pixel-wide screen gives 1080*7/12 = 630
        // by 630.
        localLayoutParams.width = this.screenWidth * 7 / 12;
        localLayoutParams.height = localLayoutParams.width;
        coverView.setLayoutParams(localLayoutParams);
        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramAnonymousView) {
                if (loadingView != null)
                    loadingView.clearCache();
                // Exit slides from 0 down to screenHeight, and animateTranslation dismisses the
                // dialog when that ends.
                animateTranslation(0, screenHeight);

            }
        });

        // Stays null for a URL load, or when the file is missing or fails to decode. In those
        // cases setBlurredBackground falls back to whatever bitmap coverView shows, which is the
        // placeholder at first.
        Bitmap localBitmap = null;
        loadingView = new ImageLoader(this.context);
        try {
            // With no local path, the placeholder shows at once and Glide decodes the URL as
            // ARGB_8888. CoverLoadTarget later swaps in the cover and redoes the blur.
            if (TextUtils.isEmpty(this.path)) {
                coverView.setTag(imageUrl);
                try {
                    coverView.setImageResource(R.drawable.playlist_default_mine_create);
                    // The target holds the dialog only weakly, so a pending load doesn't keep a
                    // closed dialog reachable; its callbacks return early once the dialog is gone.
                    Glide.with(this.context).load(imageUrl).asBitmap().format(DecodeFormat.PREFER_ARGB_8888).into(new CoverLoadTarget(this));
                } catch (OutOfMemoryError ignored) {
                }
            } else {
                FileHelper2 helper = new FileHelper2(path);
                if (helper.exists()) {
                    localBitmap = ImageUtil.decodeFile(path);
                    if (localBitmap != null) {
                        coverView.setImageBitmap(localBitmap);
                    }
                }
            }
        } catch (OutOfMemoryError localOutOfMemoryError) {
            localOutOfMemoryError.printStackTrace();
        } catch (Exception localException) {
            localException.printStackTrace();
        }
        setBlurredBackground(localBitmap);


        // Entry slide from screenHeight up to 0, fading mainLayout in.
        animateTranslation(screenHeight, 0);
    }


    /**
     * Moves fadeLayout's translationY from start to end over 500 ms, speeding up as it goes, while
     * fading mainLayout. When start > end it is entering, e.g. screenHeight to 0, and alpha
     * follows the fraction from 0 to 1. Otherwise it is exiting, e.g. 0 to screenHeight: alpha
     * runs from 1 to 0 and the end listener dismisses the dialog.
     */
    private void animateTranslation(int start, int end) {
        final boolean fadeIn = start - end > 0;
        ValueAnimator anim = ValueAnimator.ofFloat(start, end);
        anim.setDuration(500);
        anim.setInterpolator(new AccelerateInterpolator());
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final Float value = (Float) animation.getAnimatedValue();
                final Float fraction = animation.getAnimatedFraction();
                fadeLayout.setTranslationY(value);
                mainLayout.setAlpha(fadeIn ? fraction : 1f - fraction);
            }
        });
        if (!fadeIn) {
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    DetailInfoDialog.this.dismiss();
                }
            });
        }
        anim.start();
    }


    /**
     * Out-of-memory while decoding the placeholder resource is swallowed, which leaves the view
     * without an image.
     */
    private void setDefaultCover() {
        try {
            coverView.setImageResource(R.drawable.playlist_default_mine_create);
        } catch (OutOfMemoryError ignored) {
        }
    }


    /**
     * Glide target that finishes a URL load. It shows the result on the dialog's cover and
     * rebuilds the blurred background from it.
     */
    static class CoverLoadTarget extends SimpleTarget {
        public final WeakReference<DetailInfoDialog> dialogRef;

        public CoverLoadTarget(DetailInfoDialog dialog) {
            this.dialogRef = new WeakReference<>(dialog);
        }

        @Override
        public void onResourceReady(Object resource, GlideAnimation glideAnimation) {
            applyCover((Bitmap) resource, glideAnimation);
        }


        /**
         * Shows the loaded bitmap when it is non-null, then blurs whatever bitmap coverView now
         * holds, as long as it isn't recycled. With a null resource, that is still the
         * placeholder.
         */
        public void applyCover(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
            if (dialogRef.get() == null) {
                return;
            }

            if (resource != null) {
                dialogRef.get().coverView.setImageBitmap(resource);
            }
            BitmapDrawable drawable = (BitmapDrawable) dialogRef.get().coverView.getDrawable();
            if (drawable != null) {
                Bitmap bm = drawable.getBitmap();
                if (bm != null && !bm.isRecycled()) {
                    dialogRef.get().setBlurredBackground(bm);
                }
            }
        }

        @Override
        public void onLoadFailed(Exception e, Drawable errorDrawable) {
            if (dialogRef.get() == null) {
                return;
            }
            BitmapDrawable cover = (BitmapDrawable) dialogRef.get().coverView.getDrawable();
            if (cover != null) {
                Bitmap coverBm = cover.getBitmap();
                if (coverBm != null && !coverBm.isRecycled()) {
                    dialogRef.get().setBlurredBackground(coverBm);
                }
            }
        }
    }


    /**
     * bitmap 为 null 时尝试读取 coverView 上的 bitmap
     */

    public void setBlurredBackground(Bitmap bitmap) {
        if (bitmap == null) {
            BitmapDrawable cover = (BitmapDrawable) coverView.getDrawable();
            if (cover != null)
                bitmap = cover.getBitmap();
            // With neither bitmap available, the current background is kept.
            if (bitmap == null)
                return;
        }
        // The source passes through ImageUtil.scaleDown with 16, then BitmapBlur.blur with 16,
        // then overlayColor with a translucent dark colour. The input bitmap itself is not
        // replaced.
        Bitmap blurredBitmap = ImageUtil.scaleDown(bitmap, 16);
        blurredBitmap = BitmapBlur.blur(context, blurredBitmap, 16);
        blurredBitmap = BitmapUtils3.overlayColor(blurredBitmap, Color.parseColor("#99333333"));
        // The previous background bitmap is recycled before it is replaced, since this can run
        // several times per dialog: once for the first cover and again when a loaded cover
        // arrives.
        BitmapDrawable drawable = (BitmapDrawable) mainLayout.getBackground();
        if (drawable != null) {
            Bitmap oldbitmap = drawable.getBitmap();
            if (oldbitmap != null && !oldbitmap.isRecycled()) {
                oldbitmap.recycle();
            }
        }
        // Fade sizes are recomputed with each new background.
        layoutFadeOverlay();
        BitmapDrawable bgDrawable = new BitmapDrawable(blurredBitmap);
        mainLayout.setBackgroundDrawable(bgDrawable);
    }

    /**
     * 内容高度不超过 ScrollView 的高度时，底部渐隐区域高度为 0
     */
    private void layoutFadeOverlay() {
        // Posted so it runs after the pending layout pass, when detailScroll and its child report
        // real heights.
        mainLayout.post(new Runnable() {
            public void run() {
                final int height = detailScroll.getHeight();
                // A 1200-pixel scroll gives a top fade of 120 and a bottom fade of 100. When the
                // text is taller than the scroll, the intro gains 50 pixels of bottom padding and
                // the bottom fade is 100; otherwise the bottom fade is 0.
                final int topBars = height / 10;
                final int bottomBars = height / 12;

                boolean needWrapAround = detailScroll.getChildAt(0).getHeight() > detailScroll.getHeight();
                // The flag makes sure the extra padding is added only once, even across repeated
                // runs.
                if (needWrapAround && !introPadded) {
                    introPadded = true;
                    introView.setPadding(introView.getPaddingLeft(), introView.getPaddingTop(),
                            introView.getPaddingRight(), introView.getPaddingBottom() + bottomBars / 2);
                }

                fadeLayout.setTopFadeHeight(topBars).setTotalHeight(height).setBottomFadeHeight(needWrapAround ? bottomBars : 0).apply();
            }
        });
    }

    /**
     * Title source by type: the singer name for TYPE_SINGER, the rank title for TYPE_RANK, and
     * otherwise the mTitle value. An empty description shows a string resource instead.
     */
    private void bindText() {
        if (type == TYPE_SINGER)
            this.titleView.setText(this.singer);
        else if (type == TYPE_RANK)
            this.titleView.setText(this.rankTitle);
        else
            this.titleView.setText(this.title);
        this.introView.setText(TextUtils.isEmpty(this.description) ? getContext().getResources().getString(R.string.bill_info_detail_empty_text) : this.description);
    }
}
