package com.zaltatro.android.cpm;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.cpm.model.FXCommonCPMModel;
import com.zaltatro.android.cpm.view.FxCommonCPMBannerImageView;
import com.zaltatro.common.dialog.control.DialogControl;
import com.zaltatro.viper.R;

/**
 * The pushed ad popup: the ad's banner image over its title, text and button. The banner loads on
 * its own (loadBanner may run before the views are bound, to fetch the image ahead); the listener
 * hears when it has loaded or failed, and when the button is tapped.
 */
public class AdPopup extends DialogControl implements View.OnClickListener {

    public interface AdPopupListener {
        void onButtonClick();

        void onLoadSuccess();

        void onLoadFailed();
    }

    private final View rootView;
    private FXCommonCPMModel model;
    private AdPopupListener listener;
    private Bitmap banner;

    public AdPopup(Context context) {
        super(context, R.style.fx_custom_dialog_style);
        rootView = View.inflate(context, R.layout.fx_cpm_push_ad_popup, null);
        setContentView(rootView);
    }

    public void setModel(FXCommonCPMModel model) {
        this.model = model;
    }

    public void setListener(AdPopupListener listener) {
        this.listener = listener;
    }

    /** Binds the model's title, text and button label, and the banner if it has loaded. */
    public void initView() {
        if (model == null) return;
        ((TextView) rootView.findViewById(R.id.fx_cpm_push_ad_title)).setText(model.getTitle());
        ((TextView) rootView.findViewById(R.id.fx_cpm_push_ad_text)).setText(model.getText());
        TextView button = (TextView) rootView.findViewById(R.id.fx_cpm_push_ad_button);
        button.setText(model.getButton());
        button.setOnClickListener(this);
        if (banner != null) {
            ((FxCommonCPMBannerImageView) rootView.findViewById(R.id.fx_cpm_push_ad_banner)).setImageBitmap(banner);
        }
    }

    public void loadBanner(String url) {
        if (TextUtils.isEmpty(url)) return;
        com.bumptech.glide.Glide.with(getContext()).load(url).asBitmap()
                .into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource,
                                                com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> animation) {
                        banner = resource;
                        ((FxCommonCPMBannerImageView) rootView.findViewById(R.id.fx_cpm_push_ad_banner)).setImageBitmap(resource);
                        if (listener != null) listener.onLoadSuccess();
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        if (listener != null) listener.onLoadFailed();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        if (listener != null) listener.onButtonClick();
    }
}
