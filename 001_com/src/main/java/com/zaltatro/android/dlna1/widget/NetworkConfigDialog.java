/*
 * Builds a dialog that shows a network SSID and collects its password through a
 * KeyboardUtil-driven keyboard. The constructor sets the layout, wires the views and then attaches
 * one KeyboardUtil that the password field and its show-password toggle share, along with pwdKey.
 * A back press hides that keyboard before the dialog itself reacts. Callers read the result
 * through getSsid and getPassword.
 */
package com.zaltatro.android.dlna1.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.app.dialog.base.ButtonDialog;
import com.zaltatro.common.base.KGInputEditText;
import com.zaltatro.common.useraccount.keyboard.KeyboardTouchListener;
import com.zaltatro.common.useraccount.keyboard.KeyboardTransformationMethod;
import com.zaltatro.common.useraccount.keyboard.KeyboardUtil;
import com.zaltatro.common.useraccount.widget.CheckPasswordImageView;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.widget.ViewUtils;
import com.zaltatro.viper.R;

import java.util.Random;

public class NetworkConfigDialog extends ButtonDialog {
	
	private TextView ssidText;
	private KGInputEditText passwordInput;
	private CheckPasswordImageView showPasswordButton;
	private Button selectOtherButton;
	private OnOtherSelectListener listener;
	/**
	 * Stays 0 unless DebugLog.isDebug is set; then nextInt(125) gives 0 to 124, plus 1, so 1 to
	 * 125.
	 */
	private int pwdKey;
	/**
	 * Kept beside the displayed text so getSsid returns what setSsid was given; null until setSsid
	 * runs.
	 */
	private String ssid;

	private KeyboardUtil keyboardUtil;
	
	public NetworkConfigDialog(Activity context,ButtonCallback callback, OnOtherSelectListener listener) {
		super(context, callback);
		
		if (DebugLog.isDebug) {
	        this.pwdKey = (1 + new Random().nextInt(125));
	    }
		
		setCanceledOnTouchOutside(false);
		// The layout must be in place before initViews looks up views, and pwdKey must be settled
		// before initViews and initKeyboard hand it out.
		setContentView(R.layout.kugou_box_config_dialog);
		this.listener = listener;
		initViews();
		// Runs after initViews because it uses passwordInput and showPasswordButton, which
		// initViews assigns.
		initKeyboard();
	}

	private void initViews() {
		setTitleText(R.string.config_dialog_config_network_title);
		getTitleText().setTextColor(getContext().getResources().getColor(R.color.white));
		setOkText("配置");
		
		selectOtherButton = (Button) findViewById(R.id.select_other);
		ssidText = (TextView) findViewById(R.id.kugou_box_config_ssid);
		passwordInput = (KGInputEditText) findViewById(R.id.kugou_box_config_password);
		passwordInput.setPassword(false);
		
		showPasswordButton = (CheckPasswordImageView) findViewById(R.id.kg_pwd_show);
		// The toggle gets the same key here and the same KeyboardUtil in initKeyboard, so it acts
		// on the keyboard state the password field uses.
		showPasswordButton.setPwdKey(pwdKey);
		showPasswordButton.setInputEditText(passwordInput);

		selectOtherButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onOtherSelect();
				}
			}
		});
	}
	
	@SuppressLint("ClickableViewAccessibility")
	private void initKeyboard() {
		LinearLayout passwordLayout = (LinearLayout) findViewById(R.id.password_layout);
		keyboardUtil = new KeyboardUtil(getWindow().getDecorView(), getOwnerActivity(), passwordLayout, null);
		keyboardUtil.setPwdKey(pwdKey);
		
		passwordInput.getEditText().setOnTouchListener(new KeyboardTouchListener(keyboardUtil, 6, -1, null));
		passwordInput.getEditText().setTransformationMethod(new KeyboardTransformationMethod());
		ViewUtils.prepareEditText(passwordInput.getEditText());
        showPasswordButton.setKeyboardUtil(keyboardUtil);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event counts; held-key repeats go straight to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			// Back closes the in-app keyboard first when it is showing
			if (keyboardUtil.isShowing) {
				// Returning true after these three steps consumes the press, so the default back
				// handling does not run while the keyboard was up.
				keyboardUtil.hideKeyboard();
				keyboardUtil.restoreLayout();
				keyboardUtil.clearState();
				return true;
			}
			return super.onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}

	public void setSsid(String ssid) {
		ssidText.setText(ssid);
		this.ssid = ssid;
	}
	
	public String getPassword() {
		// Reads the field's text at call time rather than a cached copy.
		return passwordInput.getEditText().getText().toString();
	}
	
	public String getSsid() {
		return ssid;
	}

	public interface OnOtherSelectListener {
		public void onOtherSelect();
	}
}
