/*
 * Base dialog for a paid-music prompt. It finds its views in the constructor and wires one shared
 * click listener to the ad image, background, close icon and three buttons. In onCreate it may
 * take the first fee task's song and then applies the stored title and button texts, which reach
 * the views only when refreshViews runs. Subclasses set the protected text fields and override the
 * click hooks and reportResult. Ad images load asynchronously through Glide, and adInfo is set
 * only once a bitmap has arrived, so a tap on the ad before that ends in onResult(4004).
 */
package com.zaltatro.framework.musicfees.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.common.widget.KGScaleImageView;
import com.zaltatro.common.base.ui.ReleasableBitmapDrawable;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.musicfees.mediastore.entity.FeeSong;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.framework.musicfees.MusicPackageAdInfo;
import com.zaltatro.framework.musicfees.VipInfoLauncher;
import com.zaltatro.framework.musicfees.privilege.MusicFeeHelper;
import com.zaltatro.framework.musicfees.privilege.MusicFeeUtils;
import com.zaltatro.framework.musicfees.ui.MusicFeesImpl;
import com.zaltatro.framework.musicfees.ui.OnPayRequestListener;
import com.zaltatro.framework.musicfees.ui.delegatetask.core.contract.DelegateTaskContract;
import com.zaltatro.viper.R;

public class BaseFeeDialog extends FeeAdStatisticsTask {

    private static final String TAG = "b";
    protected FeeSong song;
    protected com.zaltatro.framework.musicfees.MusicPackageAdInfo adInfo;
    protected KGScaleImageView adView;
    private ReleasableBitmapDrawable adDrawable;
    private View bgView;
    private TextView positiveBtn;
    private TextView negativeBtn;
    private TextView downloadBtn;
    private TextView tipView;
    protected CharSequence title;
    protected CharSequence positiveText;
    protected CharSequence negativeText;
    protected CharSequence downloadText;
    private ReleasableBitmapDrawable bottomBgDrawable;
    private View bottomBg;
    private OnPayRequestListener delegate;

    /**
     * One listener serves every clickable view and routes by view id. The background and the close
     * icon both dismiss first and then call onCancelClick, so subclass cancel handling runs with
     * the dialog already closing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.kg_music_dialog_ad:
                    onAdClick();
                    break;
                case R.id.kg_music_dialog_bg:
                case R.id.kg_music_dialog_close:
                    dismiss();
                    onCancelClick(view);
                    break;
                case R.id.kg_music_download_btn:
                    onDownloadClick(view);
                    break;
                case R.id.kg_music_negative_btn:
                    onNegativeClick(view);
                    break;
                case R.id.kg_music_positive_btn:
                    onPositiveClick(view);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The call order matters: bindClickListeners dereferences adView, bgView and the three
     * buttons, so it must follow initLayout and bindButtons or it throws NullPointerException.
     * Texts are not applied here, so subclasses can still set them after super returns, because
     * onCreate applies them.
     */
    public BaseFeeDialog(Context context, DelegateTaskContract delegateTask) {
        super(context, R.style.PopDialogTheme);
        this.delegateTask = delegateTask;
        setCanceledOnTouchOutside(true);

        initLayout();
        bindButtons();
        bindClickListeners();

    }

    /**
     * Image shown in the ad slot until an ad bitmap arrives; subclasses may override it.
     */
    protected int getDefaultIconRes() {
        return R.drawable.common_viper_default_icon;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.kg_music_pkg_fee_base_dailog;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        log("onCreate");
        syncSong();
        refreshViews();
    }


    private void syncSong() {

        // The song is replaced only when the fee feature is on and the first task carries a song;
        // otherwise the previous value stays, and that is what reportResult later passes to
        // MusicFeeUtils.isNotFeeGoods.
        if (MusicFeeHelper.isFeeEnabled() && feeTasks.get(0) != null && feeTasks.get(0).getSong() != null) {
            song = feeTasks.get(0).getSong();
        }

    }

    protected void initLayout() {


        adView = (KGScaleImageView) findViewById(R.id.kg_music_dialog_ad);
        tipView = ((TextView) findViewById(R.id.kg_music_dialog_tip));
        bottomBg = findViewById(R.id.kg_music_dialog_bottom_bg);
        bgView = findViewById(R.id.kg_music_dialog_bg);
        int i = getContext().getResources()
                .getDimensionPixelSize(R.dimen.dialog8_margin_horizontal);

        // The horizontal content padding is the dialog margin minus 7dp. For example, a 60px
        // margin at density 3 (7dp = 21px) leaves 39px on each side.
        i = i - DeviceUtils.dpToPx(getContext(), 7.0F);

        findViewById(R.id.kg_music_dialog_content).setPadding(i, 0, i, 0);
    }

    private void bindButtons() {
        negativeBtn = ((TextView) findViewById(R.id.kg_music_negative_btn));
        positiveBtn = ((TextView) findViewById(R.id.kg_music_positive_btn));
        downloadBtn = ((TextView) findViewById(R.id.kg_music_download_btn));
    }

    /**
     * Builds new releasable drawables for the bottom background from the skin bitmap and for the
     * ad slot from getDefaultIconRes. A bitmap is used only if it exists and is not recycled, and
     * the skin drawable otherwise wraps null. A resource that is not a BitmapDrawable throws
     * ClassCastException, which the generic catch absorbs. OutOfMemoryError is caught too, so a
     * failed decode leaves the dialog open without these images.
     */
    private void loadBackground() {

        try {
            BitmapDrawable skinDrawable = (BitmapDrawable) getContext().getResources().getDrawable(R.drawable.skin_main_bg);
            Bitmap bitmap = null;
            if ((skinDrawable != null) && (skinDrawable.getBitmap() != null) && (!skinDrawable.getBitmap().isRecycled())) {
                bitmap = skinDrawable.getBitmap();
            }
            this.bottomBgDrawable = new ReleasableBitmapDrawable(bitmap);
            this.bottomBg.setBackgroundDrawable(this.bottomBgDrawable);

            BitmapDrawable bitmapDrawable = (BitmapDrawable) getContext().getResources().getDrawable(getDefaultIconRes());
            if ((bitmapDrawable != null) && (bitmapDrawable.getBitmap() != null) && (!bitmapDrawable.getBitmap().isRecycled())) {
                bitmap = bitmapDrawable.getBitmap();
            }
            this.adDrawable = new ReleasableBitmapDrawable(bitmap);
            this.adView.setImageDrawable(this.adDrawable);

        } catch (OutOfMemoryError error) {

            error.printStackTrace();

        } catch (Exception e) {

            e.printStackTrace();

        }

    }


    private void bindClickListeners() {
        this.adView.setOnClickListener(this.clickListener);
        this.bgView.setOnClickListener(this.clickListener);
        findViewById(R.id.kg_music_dialog_close).setOnClickListener(this.clickListener);
        this.negativeBtn.setOnClickListener(this.clickListener);
        this.positiveBtn.setOnClickListener(this.clickListener);
        this.downloadBtn.setOnClickListener(this.clickListener);
    }

    /**
     * Call this again after changing the text fields. Each call replaces both drawables with new
     * ones, so an ad bitmap set earlier by loadAdImage is replaced by the default icon.
     */
    public void refreshViews() {
        updateTitle();
        updateButtons();
        loadBackground();
    }


    /**
     * With no ad info, or with jump type 4 or 5, only onResult(4004) runs. Other types broadcast
     * the ad info, report a failed KPI with code 4004, dismiss, and notify the delegate task. In that case the task
     * must be a MusicFeesImpl or the cast throws.
     */
    protected void onAdClick() {
        log("onAdClick");
        MusicPackageAdInfo info = this.adInfo;
        if (info != null) {
            if (info.getJumpType() != 5 && this.adInfo.getJumpType() != 4) {
                Intent intent = new Intent("music.download.dialog.jump.ad");
                intent.putExtra("ad_info", this.adInfo);
                BroadcastUtils.send(intent);
                reportKpi(false, 4004);
                dismiss();

                if (delegateTask != null) {

                    ((MusicFeesImpl)delegateTask).onAdJumped();
                }
            } else {
                onResult(4004);
            }
        } else {
            onResult(4004);
        }
    }


    /**
     * Runs two steps in order. A delegate with no logged-in user triggers onPayRequested, and then
     * reportResult runs whether or not a user is logged in.
     */
    public void onResult(int code) {

        if (this.delegate != null && !UserVipHelper.hasLoginUser()) {
            this.delegate.onPayRequested();
        }

        reportResult(code);

    }


    /**
     * Launches the VIP info screen with the KPI entity's hash and page and whether the current
     * song is a non-fee item. CoinFeeDialog overrides this to buy coins instead.
     */
    protected void reportResult(int code) {
        VipInfoLauncher.startVipInfoWithCopyright(this.getContext(), 3, this.getKpiEntity().getHash(),
                this.getKpiEntity().getPage(), MusicFeeUtils.isNotFeeGoods(song));
    }


    /**
     * Null until loadAdImage has delivered a bitmap.
     */
    @Override
    public com.zaltatro.framework.musicfees.MusicPackageAdInfo getAdInfo() {
        return this.adInfo;
    }


    /**
     * The click hooks here only log. Subclasses override them and call super to keep the log line.
     */
    protected void onPositiveClick(View view) {
        log("onPositiveButtonClick");
    }

    protected void onNegativeClick(View view) {

        log("onNegativeButtonClick");
    }

    protected void onDownloadClick(View view) {
        log("onDownloadButtonClick");
    }

    protected void onCancelClick(View view) {
        log("onCancel");
    }

    /**
     * Uses the image URL and falls back to the banner URL when it is empty; if both are empty
     * nothing loads and adInfo is unchanged. The bitmap is swapped into the existing adDrawable,
     * so loadBackground must have created it first, which onCreate does.
     */
    public void loadAdImage(final MusicPackageAdInfo adInfo) {
        if (adInfo == null) {
            return;
        }
        String imgUrl = adInfo.getImage();
        if (TextUtils.isEmpty(imgUrl)) {
            imgUrl = adInfo.getBannerUrl();
        }
        if (!TextUtils.isEmpty(imgUrl))
            Glide.with(getContext()).load(imgUrl).asBitmap().into(new com.bumptech.glide.request.target.SimpleTarget() {
                @Override
                public void onResourceReady(Object object, com.bumptech.glide.request.animation.GlideAnimation glideAnimation) {
                    showBitmap((Bitmap) object, glideAnimation);
                }

                public void showBitmap(Bitmap bitmap, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {
                    // The passed info is stored only together with a usable bitmap, which keeps
                    // onAdClick from jumping to an ad whose image never appeared.
                    if ((bitmap != null) && (!bitmap.isRecycled())) {
                        BaseFeeDialog.this.adDrawable.setBitmap(bitmap);
                        BaseFeeDialog.this.adInfo = adInfo;
                    }
                }
            });
    }


    /**
     * Stores the text so later refreshes keep it and sets it on the view at once. Visibility is
     * not touched here and changes only in updateTitle, so a tip hidden for being empty reappears
     * only after refreshViews.
     */
    public void setTip(CharSequence tip) {
        title = tip;
        tipView.setText(title);
    }

    private void updateTitle() {
        if (tipView == null) {
            return;
        }
        // An empty or null title hides the tip with GONE, so it takes no space.
        if (!TextUtils.isEmpty(title)) {
            tipView.setVisibility(View.VISIBLE);
            tipView.setText(title);

        } else {
            tipView.setVisibility(View.GONE);
        }
    }

    private void updateButtons() {
        if (TextUtils.isEmpty(positiveText)) {

            positiveBtn.setVisibility(View.GONE);

        } else {

            positiveBtn.setText(positiveText);
            positiveBtn.setVisibility(View.VISIBLE);

        }

        if (TextUtils.isEmpty(negativeText)) {

            negativeBtn.setVisibility(View.GONE);

        } else {

            negativeBtn.setText(negativeText);
            negativeBtn.setVisibility(View.VISIBLE);
        }


        // When both buttons show, the left, middle and right spacers all show. When exactly one
        // shows, only the outer spacers show. When neither shows, the spacers keep their previous
        // state.
        if (positiveBtn.getVisibility() == View.VISIBLE && negativeBtn.getVisibility() == View.VISIBLE) {
            findViewById(R.id.button_left_spacer).setVisibility(View.VISIBLE);
            findViewById(R.id.button_right_spacer).setVisibility(View.VISIBLE);
            findViewById(R.id.button_middle_spacer).setVisibility(View.VISIBLE);
        } else if (positiveBtn.getVisibility() == View.VISIBLE || negativeBtn.getVisibility() == View.VISIBLE) {
            findViewById(R.id.button_left_spacer).setVisibility(View.VISIBLE);
            findViewById(R.id.button_right_spacer).setVisibility(View.VISIBLE);
            findViewById(R.id.button_middle_spacer).setVisibility(View.GONE);
        }


        // The download button and the bottom pad never show together: with download text the
        // button shows and the pad is removed, and with empty text it is the reverse.
        if (!TextUtils.isEmpty(downloadText)) {

            downloadBtn.setText(downloadText);
            downloadBtn.setVisibility(View.VISIBLE);
            findViewById(R.id.kg_music_dialog_bottom_pad).setVisibility(View.GONE);
        } else {

            downloadBtn.setVisibility(View.GONE);
            findViewById(R.id.kg_music_dialog_bottom_pad).setVisibility(View.VISIBLE);
        }

    }

    /**
     * Logs at error level only when logging is enabled, DebugLog.isDebug is set and the message is
     * not empty.
     */
    private void log(String msg) {
        if ((DebugLog.isLogEnabled()) && (!TextUtils.isEmpty(msg))) {
            if (DebugLog.isDebug)
                DebugLog.e(TAG, msg);
        }
    }

    /**
     * Listener read by onResult; null means no pay request is sent.
     */
    public void setDelegate(OnPayRequestListener listener) {
        this.delegate = listener;
    }
}
