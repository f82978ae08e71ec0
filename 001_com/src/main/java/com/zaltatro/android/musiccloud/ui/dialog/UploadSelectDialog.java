/*
 * Pop-up dialog that asks how to upload. The normal option reports mode 1 and the Wi-Fi-only
 * option reports mode 2 through OnUploadSelectListener, while cancel dismisses. createBodyView
 * inflates the option layout and wires the clicks, and setupWindow pads and sizes the window. The
 * listener is assigned after the base constructor and setupLayout return. That order is harmless
 * because the listener is read only when an option is clicked.
 */
package com.zaltatro.android.musiccloud.ui.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.zaltatro.common.dialog8.PopDialog;
import com.zaltatro.viper.R;

public class UploadSelectDialog extends PopDialog implements View.OnClickListener {
    private View bodyView;
    private View uploadOptionView; //普通上传（使用流量）
    private View wifiUploadOptionView; //仅使用WiFi上传
    private View cancelOptionView;// 取消

    public UploadSelectDialog(Context context, OnUploadSelectListener listener) {
        super(context);
        setupLayout();
        this.listener = listener;
    }

    private void setupLayout() {
        setButtonMode(3);
        setTitleVisible(false);
        // The padding and the pop layout's top margin are both set to zero, so the inflated
        // options sit flush inside the container.
        getBodyContainer().setPadding(0, 0, 0, 0);
        ((FrameLayout.LayoutParams) getPopLayout().getLayoutParams()).topMargin = 0;
    }


    @Override
    protected View createBodyView() {
        bodyView = LayoutInflater.from(getContext()).inflate(R.layout.viper_music_upload_flow_tips_layout, null);
        initOptionViews();

        return bodyView;
    }

    private void initOptionViews() {
        cancelOptionView = bodyView.findViewById(R.id.cancel_option_view);
        cancelOptionView.setOnClickListener(this);
        uploadOptionView = bodyView.findViewById(R.id.upload_option_view);
        uploadOptionView.setOnClickListener(this);
        wifiUploadOptionView = bodyView.findViewById(R.id.wifi_upload_option_view);
        wifiUploadOptionView.setOnClickListener(this);
    }

    @Override
    protected void setupWindow(Context context) {
        // super runs first, so the padding and size set below replace whatever the base class set.
        super.setupWindow(context);
        Window window = getWindow();
        // The same dimension is used for the left and right padding. With MATCH_PARENT width, the
        // window is the screen width minus twice that value.
        int padding = context.getResources().getDimensionPixelSize(R.dimen.hw_90px_height);
        window.getDecorView().setPadding(padding, 0, padding, 0);

        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }




    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_option_view:
                dismiss();
                break;
            case R.id.upload_option_view:
                // Option taps do not dismiss the dialog; the listener is left to close it.
                if (listener != null) {
                    listener.onSelect(1);
                }
                break;

            case R.id.wifi_upload_option_view:
                if (listener != null) {
                    listener.onSelect(2);
                }
                break;
            default:
                break;
        }
    }

    private OnUploadSelectListener listener;

    public interface OnUploadSelectListener {
        void onSelect(int mode);
    }
}
