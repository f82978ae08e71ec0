/*
 * Shows a full-screen dialog with a collection's title, its intro text and a cover image behind
 * them, darkened by a translucent black layer. Callers set the cover URL, title and intro through
 * the setters, then call initViews, then show. bindContent reads those fields once, and show
 * scrolls a view that only initViews assigns. The background is the fallback bitmap if it is
 * usable, otherwise the processed source bitmap. When the source bitmap is unusable, the cover is
 * also fetched from the URL with Glide, retrying once, and a loaded image replaces whatever
 * background was set. Each background built by applyBlurredBackground then triggers a
 * bottom-padding check on the intro.
 */
package com.zaltatro.hw.app.fragment.record.widget;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.dialog8.SafeDialog;
import com.zaltatro.android.common.widget.MarqueeTextView;
import com.zaltatro.android.netmusic.bills.special.superior.util.SuperiorImageHelper;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.BitmapUtils3;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.viper.R;

public class CollectionDetailDialog extends SafeDialog implements
        View.OnClickListener {

    /**
     * Bound to the activity's main looper; dismiss clears every callback and message still queued
     * on it.
     */
    private Handler handler;
    private DelegateFragment fragment;
    private String coverUrl;
    private MarqueeTextView titleView;
    private CollectionDialogInfoTextView introView;
    private String title;
    private String intro;
    private int screenHeight;
    private int screenWidth;
    /**
     * Image passed in by the creator; bindContent processes it into the background when there is
     * no usable fallbackBitmap.
     */
    private Bitmap sourceBitmap;
    private ImageView backgroundView;
    /**
     * Preferred background when present and not recycled; also the first choice of
     * applyFallbackBackground after a failed load.
     */
    private Bitmap fallbackBitmap;
    private View mainLayout;
    private ImageView cancelButton;
    private ScrollView scrollView;
    private int defaultIndex = -1;

    private boolean initialized = false;

    /**
     * The window gets a fully transparent ColorDrawable, so only the inflated layout is drawn.
     */
    public CollectionDetailDialog(DelegateFragment fragment, Bitmap bitmap,
                                  Bitmap nullBitmap) {
        super(fragment.getContext(), R.style.PopMenuFullScreen);
        handler = new Handler(fragment.getActivity().getMainLooper());
        this.fragment = fragment;
        defaultIndex = defaultIndex;
        sourceBitmap = bitmap;
        fallbackBitmap = nullBitmap;
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setTitleText(String title) {
        this.title = title;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    /**
     * 初始化基本界面布局
     */
    public void initViews() {
        setContentView(R.layout.viper_collection_detail_dialog_layout);
        setupWindow();
        titleView = ((MarqueeTextView) findViewById(R.id.collection_info_detail_title));
        mainLayout = findViewById(R.id.special_info_main_layout);
        backgroundView = ((ImageView) findViewById(R.id.special_info_main_layout_bg));
        mainLayout.setOnClickListener(this);
        introView = ((CollectionDialogInfoTextView) findViewById(R.id.collection_info_detail_intro));
        cancelButton = ((ImageView) findViewById(R.id.special_info_btn_cancel));
        cancelButton.setOnClickListener(this);
        // onClick reacts only to the cancel button, so taps on this layout and on mainLayout reach
        // the listener and are ignored.
        findViewById(R.id.collection_info_detail_layout)
                .setOnClickListener(this);
        bindContent();


        scrollView = ((ScrollView) findViewById(R.id.kg_special_info_detail_container));
        // On API 19 and above setupWindow makes the system bars translucent, and the main layout's
        // padding is reset to zero here.
        if (Build.VERSION.SDK_INT >= 19) {
            DisplayUtils.getStatusBarHeight(KGCommonApplication.getContext());
            mainLayout.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * 设置dialog窗口属性
     */
    public void setupWindow() {
        int[] screenSize = DisplayUtils.getScreenSize(mContext);
        screenHeight = screenSize[1];
        screenWidth = screenSize[0];
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = screenWidth;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
        dialogWindow.setWindowAnimations(R.style.fx_dialog_show_fade);
    }

    private void bindContent() {
        String introStr;
        titleView.setText(this.title);
        // An empty intro shows a placeholder text, and the intro view then wraps its content
        // instead of filling the width.
        if (StringUtils.isEmpty(this.intro)) {
            introStr = "暂无简介";
        } else {
            introStr = this.intro;
        }
        ViewGroup.LayoutParams layoutParams = introView
                .getLayoutParams();
        layoutParams.width = TextUtils.isEmpty(this.intro) ? ViewGroup.LayoutParams.WRAP_CONTENT
                : ViewGroup.LayoutParams.MATCH_PARENT;

        introView.setLayoutParams(layoutParams);
        introView.setText(introStr);
        introView.setAutoText(introStr);

        // A usable fallbackBitmap wins over the source bitmap; a null or recycled one sends the
        // source bitmap through applyBlurredBackground.
        if ((this.fallbackBitmap != null)
                && (!this.fallbackBitmap.isRecycled())) {
            BitmapDrawable localBitmapDrawable = new BitmapDrawable(
                    this.fallbackBitmap);
            backgroundView.setImageDrawable(localBitmapDrawable);
        } else {
           applyBlurredBackground(this.sourceBitmap);
        }

        // Runs regardless of the branch above, so a fallback background can later be replaced by
        // the downloaded cover.
        if (!BitmapUtils3.isAvailable(this.sourceBitmap)) {
            loadCoverImage();
        }

    }

    /**
     * Posted so that the heights are read after layout. With a scroll view 1200 px high, h is 100,
     * and 50 px is added to the intro's bottom padding when the scroll view's child is taller than
     * 1200 px. Every run that finds overflow adds to the current padding again.
     */
    private void adjustIntroPadding() {
        mainLayout.post(new Runnable() {
            public void run() {
                int layoutHeight = CollectionDetailDialog.this.scrollView.getHeight();

                DisplayUtils.dip2px(getContext(), 70.0F);
                int h = layoutHeight / 12;
                boolean overflow = scrollView.getChildAt(0).getHeight() > scrollView.getHeight();

                if (overflow) {
                    introView.setPadding(introView.getPaddingLeft(), introView.getPaddingTop(), introView.getPaddingRight(), introView.getPaddingBottom() + h / 2);
                }
            }
        });

    }

    /**
     * Limits retryLoadCover to a single extra attempt for the dialog's lifetime.
     */
    private boolean hasRetried = false;

    /**
     * Posted to mainLayout so the request starts from the UI thread. The URL passes through
     * StringUtils.resizeImageUrl with 480. Both listener callbacks return false, so Glide carries
     * on with its normal handling of the result.
     */
    private void loadCoverImage() {
        mainLayout.post(new Runnable() {
            public void run() {
                String url = StringUtils.resizeImageUrl(coverUrl, 480);
                Glide.with(fragment)
                        .load(url)
                        .asBitmap()
                        .listener(new RequestListener<String, Bitmap>() {
                            @Override
                            public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                                DebugLog.logException(e);
                                // retryLoadCover queues a second request, and
                                // applyFallbackBackground then shows a fallback until that request
                                // finishes.
                                retryLoadCover();
                                applyFallbackBackground();
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Bitmap bitmap, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                applyBlurredBackground(bitmap);
                                return false;
                            }
                        })
                        .into(0x80000000, 0x80000000);
            }
        });

    }

    private void retryLoadCover() {
        if (!hasRetried) {
            hasRetried = true;
            loadCoverImage();
        }
    }

    /**
     * Scales the image to the screen size and crops the full scaled area. It merges the result
     * with a screen-sized translucent black bitmap and sets that as the background. A null or
     * recycled bitmap falls back to applyFallbackBackground instead.
     */
    private void applyBlurredBackground(Bitmap bitmap) {
        if ((bitmap == null) || (bitmap.isRecycled())) {
            applyFallbackBackground();
        } else {
            int screenWidth = DeviceUtils.getScreenWidth(getContext());
            int screenHeight = DeviceUtils.getScreenHeight(getContext());
            Bitmap firstCrop = SuperiorImageHelper.scaleBitmap(getContext(), bitmap, screenWidth,
                    screenHeight);

            // The early returns here and below leave the current background in place and skip
            // adjustIntroPadding.
            if (firstCrop == null) return;

            int imgWidth = firstCrop.getWidth();
            int imgHeight = firstCrop.getHeight();
            if (imgWidth <= 0 || screenWidth <= 0) return;
            Bitmap crop = BitmapUtils3.cropBitmap(firstCrop, 0, 0, imgWidth, imgHeight);

            Bitmap masker = BitmapUtils3.createColorBitmap(Color.parseColor("#66000000"), screenWidth, screenHeight);
            Bitmap maskedBitmap = SuperiorImageHelper.mergeBitmaps(crop, masker);

            BitmapDrawable maskedDrawable = new BitmapDrawable(maskedBitmap);
            backgroundView.setImageDrawable(maskedDrawable);
        }
        adjustIntroPadding();
    }

    /**
     * Uses fallbackBitmap when BitmapUtils3 reports it usable; otherwise it uses the
     * special_playlist_head_bg drawable.
     */
    private void applyFallbackBackground() {
        if (BitmapUtils3.isAvailable(fallbackBitmap)) {
            backgroundView.setImageDrawable(new BitmapDrawable(
                    this.fallbackBitmap));
        } else {
            backgroundView.setImageDrawable(mContext.getResources()
                    .getDrawable(R.drawable.special_playlist_head_bg));
        }
    }

    @Override
    public void show() {
        super.show();
        scrollView.scrollTo(0, 0);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.special_info_btn_cancel) {
            this.dismiss();
        }
    }

    @Override
    public void dismiss() {
        // Queued handler work is removed only after the dialog is dismissed.
        super.dismiss();
        handler.removeCallbacksAndMessages(null);
    }
}
