/*
 * Centered dialog that prompts a VIP upgrade about cloud capacity. The open button dismisses the
 * dialog and starts the HiFi VIP info page with a charge source chosen from type. The close button
 * only dismisses. The content view is inflated in the constructor, but titleView and both buttons
 * are found and wired only in bindViews. bindViews must therefore run before setTitle has any
 * effect or any click is handled. setType should be called before the open button is tapped.
 */
package com.zaltatro.android.musiccloud.ui.dialog;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.dialog.control.DialogControl;
import com.zaltatro.common.statistics.ViperChargeSource;
import com.zaltatro.common.widget.KGTransImageView;
import com.zaltatro.common.widget.button.KGCommonButton;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.viper.R;

public class CloudCapacityDialog extends DialogControl implements View.OnClickListener {
    private Context context;
    private View contentView;
    private TextView titleView;
    private KGCommonButton openVipButton;
    private KGTransImageView closeButton;
    private DelegateFragment fragment;
    /**
     * 0 selects the default charge source, and 1 and 2 select the two alternates in onClick. Any
     * other value falls back to the default.
     */
    int type=0;

    public CloudCapacityDialog(DelegateFragment fragment,@NonNull Context context) {
        super(context, R.style.fx_custom_dialog_style);
        this.context=context;
        this.fragment=fragment;
        initWindow(context);
        contentView=View.inflate(context, R.layout.viper_cloud_svip_dialog_body,null);
        setContentView(contentView);
        setCanceledOnTouchOutside(true);
    }

    protected void initWindow(Context context) {
        Window window = getWindow();
        if (window == null) {
            return;
        }

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Each side is padded by 13% of the screen width, so with MATCH_PARENT width the dialog
        // spans the middle 74%. On a 1080 px wide screen, (int)(1080 × 0.13) is 140 px per side,
        // which leaves 800 px.
        int padding = (int) (metrics.widthPixels * 0.13f);
        window.getDecorView().setPadding(padding, 0, padding, 0);

        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }

    public void setType(int type){
        this.type=type;
    }

    public void bindViews() {
        if (this.contentView != null) {
            titleView = this.contentView.findViewById(R.id.title_view);
            openVipButton = this.contentView.findViewById(R.id.viper_disk_music_open_vip_btn);
            closeButton= this.contentView.findViewById(R.id.viper_close_btn);
            openVipButton.setOnClickListener(this);
            closeButton.setOnClickListener(this);
        }
    }


    public void setTitle(String title){
        // A null or empty title is ignored. The call also does nothing until bindViews has found
        // titleView, so the layout's own text stays.
        if(titleView!=null && !StringUtils.isEmpty((CharSequence) title))
        titleView.setText(title);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.viper_disk_music_open_vip_btn:
                dismiss();
                String source= ViperChargeSource.sourceId2052;
                if(type==1){
                    source=ViperChargeSource.sourceId205201;
                }else if(type==2){
                    source=ViperChargeSource.sourceId205202;
                }
                NavigationUtils.startHiFiVipInfoWithTitle(fragment.getActivity(),"",source);
                break;
            case R.id.viper_close_btn:
                dismiss();
                break;

            default:
                break;
        }

    }
}
