package com.zaltatro.ringtone.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Phone number dialog of the ringtone module: a phone field, a code field with the button that
 * requests the code, and confirm / cancel buttons. The views are built in code. Subclasses set
 * them up in initViews, get the confirm click in submit and the cancel click (or back key) in
 * notifyCancel.
 */
public class BaseDialog extends Dialog {
    protected final Context context;
    protected TextView titleView;
    protected TextView messageView;
    protected EditText phoneInput;
    protected EditText codeInput;
    protected Button requestButton;
    protected Button confirmButton;
    protected Button cancelButton;
    /** Kept so a title or message set before show() appears once the views exist. */
    private CharSequence title;
    private CharSequence message;

    public BaseDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(buildContent());
        applyText(titleView, title);
        applyText(messageView, message);
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                notifyCancel();
            }
        });
        initViews();
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }

    private View buildContent() {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(dp(16), dp(16), dp(16), dp(8));

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setVisibility(View.GONE);
        root.addView(titleView);

        messageView = new TextView(context);
        messageView.setVisibility(View.GONE);
        root.addView(messageView);

        phoneInput = new EditText(context);
        phoneInput.setInputType(InputType.TYPE_CLASS_PHONE);
        phoneInput.setSingleLine(true);
        root.addView(phoneInput, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout codeRow = new LinearLayout(context);
        codeRow.setOrientation(LinearLayout.HORIZONTAL);
        codeRow.setGravity(Gravity.CENTER_VERTICAL);
        codeInput = new EditText(context);
        codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        codeInput.setSingleLine(true);
        codeInput.setHint("验证码");
        codeRow.addView(codeInput, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        requestButton = new Button(context);
        requestButton.setText("获取验证码");
        codeRow.addView(requestButton);
        root.addView(codeRow);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.END);
        cancelButton = new Button(context);
        cancelButton.setText(android.R.string.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyCancel();
            }
        });
        confirmButton = new Button(context);
        confirmButton.setText(android.R.string.ok);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        buttons.addView(cancelButton);
        buttons.addView(confirmButton);
        root.addView(buttons);
        return root;
    }

    /** Called once the views exist, from onCreate. */
    protected void initViews() {
    }

    /** Confirm button; closes the dialog unless overridden. */
    protected void submit() {
        dismiss();
    }

    /** Cancel button and back key; closes the dialog unless overridden. */
    protected void notifyCancel() {
        dismiss();
    }

    private static void applyText(TextView view, CharSequence text) {
        if (view != null) {
            view.setText(text);
            view.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        this.title = title;
        applyText(titleView, title);
    }

    public void setTitle(String title) {
        setTitle((CharSequence) title);
    }

    public void setMessage(CharSequence message) {
        this.message = message;
        applyText(messageView, message);
    }
}
