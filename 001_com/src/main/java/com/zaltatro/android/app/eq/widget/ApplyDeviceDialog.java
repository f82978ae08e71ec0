/*
 * Pop-up form for a device brand and model. show() skins both fields for the current theme, opens
 * the dialog, then puts focus and the soft keyboard on the brand field. setPresetBrand fills the
 * brand and moves focus and keyboard to the model field. initLayout passes both trimmed strings to
 * the DeviceSubmitListener and dismisses only when the listener returns true or none is set.
 * onStop hides the keyboard, and applyBlur empties both fields for reuse.
 */
package com.zaltatro.android.app.eq.widget;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.zaltatro.common.dialog8.PopDialog;
import com.zaltatro.common.skinpro.config.SkinPrefs;
import com.zaltatro.viper.R;

public class ApplyDeviceDialog extends PopDialog{
    private EditText brandInput;
    private EditText modelInput;
    private DeviceSubmitListener listener;
    /**
     * Created in the constructor, so the delayed keyboard requests run on the looper of the thread
     * that built the dialog.
     */
    private Handler handler;
    public ApplyDeviceDialog(Context context, DeviceSubmitListener listener) {
        super(context);
        this.listener = listener;
        View v = LayoutInflater.from(context).inflate(R.layout.viper_apply_device_dialog, null);
        onDecorViewShown(v);

        setTitle(getContext().getString(R.string.viper_dialog_add_device_title));
        setPositiveText("提交申请");
        setButtonMode(1);
        setCanceledOnTouchOutside(true);
        setDismissable(false);

        brandInput = (EditText) v.findViewById(R.id.brand_input);
        modelInput = (EditText) v.findViewById(R.id.model_input);
        handler = new Handler();
    }
    public interface DeviceSubmitListener{boolean onSubmit(String deviceBrand, String deviceModel);}
    public static class DeviceInfo2{public String brand; public String model;
        public DeviceInfo2(String brand, String model){this.brand=brand;this.model=model;}}
    /**
     * show() ends by focusing the brand field, so call this after show() for focus to stay on the
     * model field.
     */
    public void setPresetBrand(String brand){
        brandInput.setText(brand);
        modelInput.setFocusable(true);
        modelInput.requestFocus();
        // The keyboard request is posted 50 ms later instead of made at once, so it runs after the
        // focus change and the dialog's showing have been processed by the looper.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager fetchIMEService = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                fetchIMEService.showSoftInput(modelInput, 0);
            }
        }, 50);
    }

    @Override
    public void show() {
        if (SkinPrefs.isSkinDeep()) {
            brandInput.setBackgroundResource(R.drawable.common_edittext_bg_deep);
            modelInput.setBackgroundResource(R.drawable.common_edittext_bg_deep);
        } else {
            brandInput.setBackgroundResource(R.drawable.common_edittext_bg);
            modelInput.setBackgroundResource(R.drawable.common_edittext_bg);
        }
        // super.show() runs before releaseBlur so the focus and keyboard request target a window
        // that is already shown.
        super.show();
        releaseBlur();
    }

    /**
     * Nothing else here clears the inputs, so text from an earlier submission stays until this is
     * called.
     */
    public void applyBlur(){
        brandInput.setText("");
        modelInput.setText("");
    }

    private void releaseBlur(){
        brandInput.setFocusable(true);
        brandInput.requestFocus();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager fetchIMEService = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                fetchIMEService.showSoftInput(brandInput, 0);
            }
        }, 50);
    }

    @Override
    protected void initLayout() {
        super.initLayout();

        // Starts true so that with no listener the dialog always closes; a listener returning
        // false keeps it open with the typed text intact.
        boolean dismiss = true;
        if (listener != null) {
            dismiss = listener.onSubmit(brandInput.getText().toString().trim(), modelInput.getText().toString().trim());
        }
        if (dismiss) {
            dismiss();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Both fields sit in the same dialog window, so the brand field's token hides the keyboard
        // whichever field held focus.
        InputMethodManager fetchIMEService = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        fetchIMEService.hideSoftInputFromWindow(brandInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
