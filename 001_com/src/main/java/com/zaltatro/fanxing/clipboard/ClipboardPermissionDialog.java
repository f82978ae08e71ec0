/*
 * Bottom dialog asking whether the app may read clipboard data. The constructor configures the
 * dialog and looks up the body views; the accept and deny buttons then call the caller's callback,
 * store the choice in CommonSettingPrefs and dismiss. A checkbox decides which of four state codes
 * each button stores.
 */
package com.zaltatro.fanxing.clipboard;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.dialog8.BottomDialog;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.utils.CacheUtils;

/**
 * 剪切板读取权限弹窗
 */
public class ClipboardPermissionDialog extends BottomDialog {

    private CacheUtils.Callback callback;
    /**
     * Toggled by the checkbox container; both buttons read it to pick the stored state.
     */
    private boolean checked = false;
    private View checkboxContainer;
    private ImageView checkboxImage;
    private TextView denyButton;
    private TextView acceptButton;
    /**
     * Context passed to CacheUtils.getValue when the user accepts.
     */
    private Context hostContext;

    public ClipboardPermissionDialog(Context context, CacheUtils.Callback callback) {
        super(context);
        this.callback = callback;
        this.hostContext = context;
        initDialog();
    }

    private void initDialog() {
        hideNegativeButton();
        setTitleVisible(false);
        hideBottomDivider();
        hideBoldDivider();
        // Neither Back nor an outside tap closes the dialog, so it ends only through the two
        // buttons.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        releaseBlur();
    }

    @Override
    protected View[] createBodyViews() {
        // Inflated without a parent; this single view is the dialog's body.
        View v = getLayoutInflater().inflate(ResourceIds.Layout.check_clipboard_permission_dialog, null);
        return new View[]{v};
    }

    /**
     * Looks up the views from the layout returned by createBodyViews and wires their listeners.
     * Called from the constructor after super(), so the views must already be findable by then.
     */
    public void releaseBlur() {
        denyButton = (TextView) findViewById(ResourceIds.Id.btn_deny);
        acceptButton = (TextView) findViewById(ResourceIds.Id.btn_accept);
        checkboxContainer = findViewById(ResourceIds.Id.checkbox_container);
        checkboxImage = (ImageView) findViewById(ResourceIds.Id.imv_checkbox);
        // Accept stores state 4 when the box is ticked and 3 otherwise; the callback runs before
        // the state is saved and the dialog dismissed.
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //允许访问剪切板数据
                callback.onAccept(CacheUtils.getValue(hostContext, ""));
                //记录用户的选择，是否勾选决定记录的状态值
                if(checked) {
                    CommonSettingPrefs.getInstance().setCheckClipboardState(4);
                }else{
                    CommonSettingPrefs.getInstance().setCheckClipboardState(3);
                }
                ClipboardPermissionDialog.this.dismiss();
            }
        });
        // Deny stores 2 when ticked; unticked it stores 1 and also records the temporary deny
        // time, which the ticked path does not.
        denyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //拒绝访问剪切板数据
                callback.onDeny();
                //记录用户的选择，是否勾选决定记录的状态值
                if(checked) {
                    CommonSettingPrefs.getInstance().setCheckClipboardState(2);
                }else {
                    CommonSettingPrefs.getInstance().setCheckClipboardState(1);
                    CommonSettingPrefs.getInstance().setClipboardDenyTemporaryTime();
                }
                ClipboardPermissionDialog.this.dismiss();
            }
        });
        checkboxContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unticking clears the image to nothing rather than showing an unselected
                // drawable.
                checked = !checked;
                if (checked) {
                    checkboxImage.setImageResource(ResourceIds.Drawable.check_clipboard_checkbox_selected);
                } else {
                    checkboxImage.setImageDrawable(null);
                }
            }
        });
    }
}
