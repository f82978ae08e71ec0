package com.zaltatro.android.common.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.common.activity.AbsBaseActivity;

/**
 * An activity that shows as a dialog: a title, the subclass's content (setContentView puts it in
 * the body) and a row of a negative and a positive button. The positive button runs
 * onPositiveButtonClick and the negative one onNegativeClick; both close the dialog unless a
 * subclass does otherwise.
 */
public abstract class BaseDialogActivity extends AbsBaseActivity {

    private TextView titleView;
    private FrameLayout body;
    protected Button negativeButton;
    protected Button positiveButton;
    /**
     * Set by a subclass before super.onCreate when its own layout draws the dialog's card: the
     * frame then has no white background of its own.
     */
    protected boolean customStyle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout frame = new LinearLayout(this);
        frame.setOrientation(LinearLayout.VERTICAL);
        frame.setBackgroundColor(customStyle ? 0 : 0xFFFFFFFF);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);

        titleView = new TextView(this);
        titleView.setTextSize(18);
        titleView.setTextColor(0xFF222222);
        titleView.setPadding(padding, padding, padding, padding / 2);
        frame.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        body = new FrameLayout(this);
        frame.addView(body, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(this);
        buttons.setGravity(Gravity.END);
        buttons.setPadding(padding / 2, 0, padding / 2, padding / 2);
        negativeButton = new Button(this);
        negativeButton.setText(android.R.string.cancel);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNegativeClick(v);
            }
        });
        positiveButton = new Button(this);
        positiveButton.setText(android.R.string.ok);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPositiveButtonClick(v);
            }
        });
        buttons.addView(negativeButton);
        buttons.addView(positiveButton);
        frame.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        super.setContentView(frame);
    }

    /** The subclass's content goes into the dialog's body. */
    @Override
    public void setContentView(int layoutResID) {
        body.removeAllViews();
        LayoutInflater.from(this).inflate(layoutResID, body, true);
    }

    @Override
    public void setContentView(View view) {
        body.removeAllViews();
        body.addView(view);
    }

    public void setDialogTitle(CharSequence title) {
        titleView.setText(title);
        titleView.setVisibility(title == null || title.length() == 0 ? View.GONE : View.VISIBLE);
    }

    public void setDialogTitle(int resId) {
        setDialogTitle(getString(resId));
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        setFinishOnTouchOutside(cancel);
    }

    public void setPositiveButtonText(CharSequence text) {
        positiveButton.setText(text);
    }

    public void setNegativeButtonText(CharSequence text) {
        negativeButton.setText(text);
    }

    public void setPositiveButtonVisible(boolean visible) {
        positiveButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setNegativeButtonVisible(boolean visible) {
        negativeButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    protected void onPositiveButtonClick(View view) {
        finish();
    }

    protected void onNegativeClick(View view) {
        finish();
    }
}
