/*
 * Shows the desktop-lyric guide as a PopDialog body. The constructor looks up the body views,
 * wires both buttons and binds step texts from the TipsProvider. It then picks between the tips
 * block and an alternate block using the provider's shouldHideTips. Any dismissal, including one
 * after either button, broadcasts a request to close the desktop lyric. Subclasses can override
 * the text getters or applyBlur to change what is shown.
 */
package com.zaltatro.android.app.overlay.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zaltatro.android.app.overlay.tips.TipsProvider;
import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.constant.KGIntent;
import com.zaltatro.common.dialog8.PopDialog;

public class BaseOverlayDialog extends PopDialog implements OverlayDialog {

    protected TextView primaryText;
    protected TextView titleText;
    protected TextView secondaryText1;
    protected TextView secondaryText2;
    protected LinearLayout tipsLayout;
    protected ImageView closeButton;
    protected Button settingButton;
    protected Context context4;
    protected int type;
    protected View contentView4;
    protected View miuiV6Content;

    @NonNull
    private TipsProvider tipsProvider;

    public BaseOverlayDialog(Context context, int type, TipsProvider tipsProvider) {
        // The lookups in releaseBlur run right after this call and use settingButton at once, so
        // the body views must already exist when the parent constructor returns.
        super(context);
        context4 = context;
        this.type = type;
        this.tipsProvider = tipsProvider;
        releaseBlur();
        initLayout2();
    }

    /**
     * Finds the body views, labels the settings button and installs the click and dismiss
     * handlers.
     */
    private void releaseBlur() {
        tipsLayout = (LinearLayout) findViewById(ResourceIds.Id.content_tips_ly);
        primaryText = (TextView) findViewById(ResourceIds.Id.content_tips_primary_txt);
        titleText = (TextView) findViewById(ResourceIds.Id.content_tips_title);
        secondaryText1 = (TextView) findViewById(ResourceIds.Id.content_tips_secondary_txt1);
        secondaryText2 = (TextView) findViewById(ResourceIds.Id.content_tips_secondary_txt2);
        miuiV6Content = findViewById(ResourceIds.Id.lyric_tips_for_miuiv6_content);
        closeButton = (ImageView) findViewById(ResourceIds.Id.dialog_cancel);
        settingButton = (Button) findViewById(ResourceIds.Id.btn_go_to_setting);
        settingButton.setText("立即设置");

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons dismiss before notifying the listener from PopDialog's
                // getClickListener; if none is set, the click only closes the dialog.
                dismiss();
                if (getClickListener() != null) {
                    getClickListener().onNegativeClick();
                }
            }
        });

        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (getClickListener() != null) {
                    getClickListener().onPositiveClick();
                }
            }
        });

        // closing the guide also closes the desktop lyric, without a toast
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dismiss();
                // This runs on every dismissal, so the settings button also ends with this
                // broadcast, sent with isFromDialogClose set to true.
                KGIntent kgIntent = new KGIntent("com_zaltatro_android_close_desktop_lyric_without_toast");
                kgIntent.putExtra("isFromDialogClose", true);
                BroadcastUtils.send(kgIntent);
            }
        });

    }

    private void initLayout2() {
        // When applyBlur is true, the tips block is hidden and miuiV6Content is shown, otherwise
        // the reverse. For example, MiuiVersionTipsProvider with type 2 or 3 returns true.
        tipsLayout.setVisibility(applyBlur() ? View.GONE : View.VISIBLE);
        miuiV6Content.setVisibility(applyBlur() ? View.VISIBLE : View.GONE);
        bindTexts();

        setTitleVisible(false);
        setButtonMode(3);
        clearBodyPadding();
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the body fills the width and wraps its
        // height.
        setPopLayoutParams(new FrameLayout.LayoutParams(-1, -2));
    }

    protected boolean applyBlur() {
        return tipsProvider.shouldHideTips();
    }

    protected String getSecondaryText1() {
        return tipsProvider.getSecondaryText1();
    }

    protected String getSecondaryText2() {
        return tipsProvider.getSecondaryText2();
    }

    private void bindTexts() {
        primaryText.setText(context4.getResources().getString(ResourceIds.StringRes2.dialog_lyric_tips_second_txt));
        // The secondary texts go through the overridable getters rather than the provider, so a
        // subclass can swap them.
        secondaryText1.setText(getSecondaryText1());
        secondaryText2.setText(getSecondaryText2());
    }

    @Override
    protected View createBodyView() {
        // Inflated with a null parent; the view is kept in contentView4 and handed to PopDialog as
        // the dialog body.
        contentView4 = LayoutInflater.from(getContext()).inflate(ResourceIds.Layout2.lyric_tips_content_layout, null);
        return contentView4;
    }

    public void setTitleText(String title) {
        titleText.setText(title);
    }

    public void setPrimaryText(String title) {
        primaryText.setText(title);
    }

}
