/*
 * Collects a device brand and model in a popup with a title and a single confirm button, then
 * hands the trimmed pair to a DeviceConfirmListener. Showing the dialog moves focus to the brand
 * field and opens the keyboard. setBrand fills in the brand and moves focus and the keyboard to
 * the model field. initLayout hides the keyboard, asks the listener, and dismisses only when it
 * returns true, so a listener can keep the dialog open to reject the input; dismiss and onStop
 * both hide the keyboard again.
 */
package com.zaltatro.hw.app.ui.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.zaltatro.common.base.KGInputEditText;
import com.zaltatro.common.dialog8.PopDialog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.viper.R;

public class AddDeviceDialog extends PopDialog {
    private KGInputEditText brandInput;
    private KGInputEditText modelInput;
    private DeviceConfirmListener listener;

    public AddDeviceDialog(Context context, DeviceConfirmListener listener) {
        super(context);
        this.listener = listener;
        
        // Inflated with a null parent and passed to onDecorViewShown before the field lookups
        // below, which search inside this same view.
        View content = LayoutInflater.from(context).inflate(R.layout.break_in_apply_model_dialog, null);
        onDecorViewShown(content);
        
        setTitle("添加设备");
        setPositiveText("确认");
        getPositiveButton().setTextColor(getContext().getResources().getColor(R.color.viper_break_in_model_color));
        setButtonMode(1);
        setCanceledOnTouchOutside(true);
        setDismissable(false);
        
        brandInput = (KGInputEditText) content.findViewById(R.id.brand_input);
        modelInput = (KGInputEditText) content.findViewById(R.id.model_input);
    }
    
    /**
     * For a known brand: after filling it in, focus and the soft keyboard go to the model field so
     * the user types the model next.
     */
    public void setBrand(String brand) {
        brandInput.setText(brand);
        modelInput.setFocusable(true);
        modelInput.requestFocus();
        DisplayUtils.showSoftInput(context, modelInput.getEditText());
    }
    
    @Override
    public void show() {
        super.show();
        focusBrandInput();
    }

    /**
     * Clears both fields; focus and the keyboard are left as they are.
     */
    public void applyBlur() {
        brandInput.setText("");
        modelInput.setText("");
    }
    
    private void focusBrandInput() {
        brandInput.setFocusable(true);
        brandInput.requestFocus();
        DisplayUtils.showSoftInput(context, brandInput.getEditText());
    }
    
    @Override
    protected void initLayout() {
        super.initLayout();
        releaseBlur();
        // Starts true so that, with no listener set, the dialog simply dismisses.
        boolean result = true;
        if (listener != null) {
            // Both values are trimmed, so whitespace-only input arrives as an empty string; a
            // false return leaves the dialog open with its text intact.
            result = listener.confirm(
                    brandInput.getText().toString().trim(), 
                    modelInput.getText().toString().trim());
        }
        if (result) {
            dismiss();
        }
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        releaseBlur();
    }
    
    @Override
    public void dismiss() {
        super.dismiss();
        releaseBlur();
    }
    
    public void releaseBlur() {
        // Hiding is tried only when a view in the dialog holds focus, because the window token
        // comes from that view; any exception from the input manager is printed and ignored.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null && imm != null) {
            try {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public interface DeviceConfirmListener {
        boolean confirm(String brand, String model);
    }

    /**
     * Plain holder pairing a brand with a model, filled directly from the constructor arguments.
     */
    public static class DeviceInfo2 {
        public String brand;
        public String model;

        public DeviceInfo2(String b, String m) {
            this.brand = b;
            this.model = m;
        }
    }

}
