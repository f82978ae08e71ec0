/*
 * Full-width promotion dialog driven by a ViperPushPopModel. The banner image loads
 * asynchronously, and an optional subsidy block shows song and welfare artwork. Showing, image
 * results, banner clicks and dismissal are reported to a ViperPushPopDialogListener. The expected
 * order is setModel, initialize (which binds the views and rejects a null model),
 * populateContents, loadBackgroundImage and show. The model's main key selects the subsidy block
 * and a bundled first-day image, and its class id selects a VIP info refresh and the statistics
 * value sent with the display and click events.
 */
package com.zaltatro.hw.app.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zaltatro.android.cpm.view.FxCommonCPMBannerImageView;
import com.zaltatro.android.useraccount.ViperVipInfoUtils;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.dialog.control.DialogControl;
import com.zaltatro.common.statistics.tracing.TraceDispatcher;
import com.zaltatro.common.useraccount.entity.PushPopEntity;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.common.widget.KGTransImageView;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.hw.app.ui.model.ViperPushPopModel;
import com.zaltatro.viper.R;

import java.lang.ref.WeakReference;

public class ViperPushPopDialog extends DialogControl implements View.OnClickListener {
    private ViperPushPopModel model;
    private ViperPushPopDialogListener listener;
    private Context context;
    private boolean shown = false;

    //控件
    private FxCommonCPMBannerImageView bannerImage;
    private KGTransImageView closeButton;
    private ImageView openButton, welfareContent;
    private View contentLayout;
    private TextView songName;
    private ImageView songCover;
    private View rootView;

    public ViperPushPopDialog(@NonNull Context context) {
        super(context, R.style.fx_custom_dialog_style);
        this.context = context;
        applyWindowLayout(context);
        rootView = View.inflate(context, R.layout.viper_push_pop_dialog, null);
        setContentView(rootView);
        // bindViews turns outside-touch cancelling back on, so this setting only holds until
        // initialize runs.
        setCanceledOnTouchOutside(false);//外边界点击无效
    }

    /**
     * 设置窗口的水平边距和宽高
     */
    protected void applyWindowLayout(Context context) {

        Window window = getWindow();
        if (window == null) {
            return;
        }

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        // Horizontal padding on the decor view narrows the MATCH_PARENT window: on a 1080 px wide
        // screen each side gets (int)(1080 × 0.13) = 140 px, which leaves 800 px for content.
        // Without a window nothing is changed.
        int padding = (int) (metrics.widthPixels * 0.13f);//左右边距各为屏幕宽度的0.13
        window.getDecorView().setPadding(padding, 0, padding, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    public void setModel(ViperPushPopModel model) {
        this.model = model;
    }

    /**
     * Must run before populateContents and loadBackgroundImage, because both rely on the fields
     * bindViews fills; a null model throws here rather than failing later.
     */
    public void initialize() {

        if (model == null)
            throw new IllegalArgumentException("Argument can not be null!");

        bindViews(rootView);
    }

    /**
     * 用来关联控件的
     *
     * @param contentView
     */
    private void bindViews(View contentView) {

        if (contentView != null) {

            // 背景画布
            bannerImage = (FxCommonCPMBannerImageView) contentView.findViewById(R.id.viper_push_pop_dialog_bg);
            closeButton = (KGTransImageView) contentView.findViewById(R.id.viper_push_pop_dialog_close);
            closeButton.setNormalAlpha(0.8f);
            // 控制事件
            closeButton.setOnClickListener(this);
            bannerImage.setOnClickListener(this);
            //点击背景时关闭
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (isShowing()) dismiss();
                }
            });
            bannerImage.setClickCallback(new FxCommonCPMBannerImageView.ClickCallback() {
                @Override
                public void onClick() {
                    if (isShowing()) dismiss();
                }
            });

            // 如果是福利
            openButton = contentView.findViewById(R.id.viper_push_pop_dialog_open_btn);
            welfareContent = contentView.findViewById(R.id.viper_push_pop_dialog_welfare_content);

            contentLayout = contentView.findViewById(R.id.viper_push_pop_dialog_content_layout);
            songCover = contentView.findViewById(R.id.viper_push_pop_dialog_song_cover);
            songName = contentView.findViewById(R.id.viper_push_pop_dialog_song_name);

            // Overrides the constructor's setting, so once bound the dialog cancels on outside
            // touches.
            this.setCanceledOnTouchOutside(true);
        }
    }

    public void populateContents() {
        // Only the main keys new_6 and new_8+ show the content block; any other key, or a null
        // model, hides it.
        boolean isSubsidy = false;       //是否显示内容区域

        if (model != null) {

            isSubsidy = ("new_6".equals(model.getMain_key())
                    || "new_8+".equals(model.getMain_key()));
        }

        if (isSubsidy && model.getContents() != null) {
            for (PushPopEntity.ContentItem content : model.getContents()) {

                String key = content.getKey();
                String value = content.getValue();
                // Items with an empty key or value are skipped and unknown keys are ignored;
                // images are loaded asynchronously into their views.
                if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) continue;

                if ("top_title".equals(key)) {
                    if (welfareContent != null) com.bumptech.glide.Glide.with(getContext()).load(value).asBitmap().into(welfareContent);
                } else if ("song_cover".equals(key)) {
                    if (songCover != null) com.bumptech.glide.Glide.with(getContext()).load(value).asBitmap().into(songCover);
                } else if ("song_name".equals(key)) {
                    if (songName != null) songName.setText(value);
                } else if ("button".equals(key) && openButton != null) {
                    com.bumptech.glide.Glide.with(getContext()).load(value).asBitmap().into(openButton);
                }

            }
        }

        //设置显示或隐藏
        if (contentLayout != null) contentLayout.setVisibility(isSubsidy ? View.VISIBLE : View.GONE);
    }

    public void loadBackgroundImage(String url) {

        if (!TextUtils.isEmpty(url)) {
            try {

                //去掉地址中的"{size}/"
                String resultUrl = url;
                // Removes every "{size}/" segment when the URL has one between slashes; for
                // example, "a/{size}/b.jpg" becomes "a/b.jpg".
                if (url.contains("/{size}/")) {
                    resultUrl = url.replace("{size}/", "");
                }

                // Errors while building the request are printed and reported to the listener as a
                // load failure.
                com.bumptech.glide.Glide.with(getContext())
                        .load(resultUrl).asBitmap()
                        .into(new PushPopImageTarget(this));
            } catch (Exception e) {
                e.printStackTrace();
                notifyImageLoadFailed();
            }
        }

        // 新用户首日加载本地图
        if (model != null && "new_001".equals(model.getMain_key())) {
            com.bumptech.glide.Glide.with(getContext())
                    .load(R.drawable.viper_new_user_first_day_dialog).asBitmap()
                    .into(new PushPopImageTarget(this));
        }
    }

    /**
     * Holds the dialog only weakly, so a pending load does not keep a discarded dialog alive; a
     * result that arrives after the dialog has been collected is dropped with a debug log.
     */
    private static class PushPopImageTarget extends com.bumptech.glide.request.target.SimpleTarget {
        WeakReference<ViperPushPopDialog> dialogRef;

        @Override
        public void onResourceReady(Object resource, com.bumptech.glide.request.animation.GlideAnimation animation) {
            showBitmap((Bitmap) resource, animation);
        }

        PushPopImageTarget(ViperPushPopDialog dialog) {
            dialogRef = new WeakReference<>(dialog);
        }

        public void showBitmap(Bitmap bitmap, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> animation) {
            ViperPushPopDialog pushPopDialog = dialogRef.get();

            if (pushPopDialog == null) {
                if (DebugLog.isDebug)
                    DebugLog.logDebug("ViperPushPopDialog", "pushPopDialog close");
                return;
            }

            // A missing or recycled bitmap counts as a failed load.
            if (bitmap == null || bitmap.isRecycled()) {
                pushPopDialog.notifyImageLoadFailed();
                return;
            }

            try {
                if (DebugLog.isDebug) {
                    DebugLog.logDebug("ViperPushPopDialog", "bmp width: " + bitmap.getWidth());
                }

                // If the views were never bound, bannerImage is null; the resulting exception is
                // caught below and reported as a failed load.
                pushPopDialog.bannerImage.setImageBitmap(bitmap);

                // The close button becomes visible only when a listener is set, and onImageLoaded
                // fires after the bitmap is in place.
                if (pushPopDialog.listener != null) {
                    pushPopDialog.closeButton.setVisibility(View.VISIBLE);

                    pushPopDialog.listener.onImageLoaded();
                }
            } catch (Exception ex) {
                DebugLog.printException(ex);

                this.notifyLoadFailed();
            }
        }

        @Override
        public void onLoadFailed(Exception exception, Drawable errorDrawable) {
            super.onLoadFailed(exception, errorDrawable);
            this.notifyLoadFailed();
        }

        private void notifyLoadFailed() {
            ViperPushPopDialog pushPopDialog = dialogRef.get();
            if (pushPopDialog != null) {
                pushPopDialog.notifyImageLoadFailed();
            }
        }
    }

    private void notifyImageLoadFailed() {
        if (this.listener != null) {
            this.listener.onImageLoadFailed();
        }
    }

    public void setListener(ViperPushPopDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        // Activity是否已经销毁
        if (context instanceof Activity) {

            // A finishing Activity makes show return at once: no listener call, no display event,
            // and shown stays false. A non-Activity context is only logged and the dialog is still
            // shown.
            if (((Activity) context).isFinishing())
                return;
        } else {
            if (DebugLog.isDebug)
                DebugLog.logDebug(ViperPushPopDialog.class.getSimpleName(), "对话框出不来？看看 --- context:" + context);
        }

        super.show();

        // Class ids 163 and 165 hand a VIP info refresh to TaskExecutor once the dialog is shown.
        if (model != null && (model.getClass_id() == 163
                || model.getClass_id() == 165)) {

            if (DebugLog.isDebug) DebugLog.logDebug(ViperPushPopDialog.class.getSimpleName(), "refreshVipInfo");
            // 主动刷新会员信息
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    ViperVipInfoUtils.refreshVipInfo();
                }
            });
        }

        // 通知外部
        if (this.listener != null) {
            this.listener.onDialogShown();
        }

        // 统计：显示弹窗
        trackClick(0);
        shown = true;
    }

    @Override
    public void dismiss() {

        if (bannerImage != null) {
            // Clearing the callback leaves the banner's bitmap drawable without a reference back
            // to the view.
            Drawable drawable = bannerImage.getDrawable();
            if (drawable != null && drawable instanceof BitmapDrawable) {
                drawable.setCallback(null);
            }
        }

        // Activity是否已经销毁
        if (context instanceof Activity) {

            // If the Activity is finishing, this only logs and the dialog is still dismissed.
            if (((Activity) context).isFinishing() && DebugLog.isDebug)
                DebugLog.logDebug(ViperPushPopDialog.class.getSimpleName(), "dismiss while activity finishing");
        }

        // An IllegalArgumentException from the base dismiss is logged and swallowed, and
        // onDialogDismissed is still called afterwards; it fires on every dismiss call, even when
        // the dialog was not showing.
        try {
            super.dismiss();
        } catch (IllegalArgumentException e) {

            if (DebugLog.isDebug) DebugLog.logError(ViperPushPopDialog.class.getSimpleName(),
                    "dialog.dismiss() cast an Exception : " + e.toString());
        }

        if (this.listener != null) {
            this.listener.onDialogDismissed();
        }

    }

    @Override
    public void onClick(View v) {

        // Banner taps are reported and tracked only while the dialog is showing; this handler does
        // not dismiss, because the banner's click callback set in bindViews does that.
        switch (v.getId()) {

            case R.id.viper_push_pop_dialog_close:
                if (isShowing()) {
                    this.dismiss();
                }
                break;

            case R.id.viper_push_pop_dialog_bg:
                if (isShowing()) {
                    if (this.listener != null)
                        this.listener.onBannerClick();

                    // 统计：点击广告
                    trackClick(1);
                }
                break;

        }
    }


    /**
     * Type 0 sends EVENT_20067 (display) and type 1 sends EVENT_20068 (banner click); any other
     * value sends nothing.
     */
    private void trackClick(int type) {

        if (type == 0) {
            TraceDispatcher.runTask(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceEvent.EVENT_20067)
                    .setSvar1(buildStatSvar()));
        } else if (type == 1) {
            TraceDispatcher.runTask(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceEvent.EVENT_20068)
                    .setSvar1(buildStatSvar()));
        }
    }


    /**
     * Returns "null" when there is no model, "001" for main key new_001, and otherwise the class
     * id as text; for example, 163 gives "163".
     */
    private String buildStatSvar() {
        String svar = "null";

        if (model != null) {
            if ("new_001".equals(model.getMain_key())) {
                svar = "001";
            } else {
                svar = "" + model.getClass_id();
            }
        }

        return svar;
    }

    public interface ViperPushPopDialogListener {
        void onDialogShown();

        void onImageLoaded();

        void onImageLoadFailed();

        void onDialogDismissed();

        void onBannerClick();
    }


}
