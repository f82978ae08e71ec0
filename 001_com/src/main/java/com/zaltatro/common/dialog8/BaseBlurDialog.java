package com.zaltatro.common.dialog8;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zaltatro.common.widget.blur.delegate.DialogBlurDelegate;

/**
 * A bottom dialog that a subclass fills with its body view, above a close button bar that it may
 * hide. While it shows, a subclass that enables blur gets the screen behind its blur target as
 * that view's blurred background.
 */
public class BaseBlurDialog extends SafeDialog {

    protected Context context;
    private LinearLayout rootLayout;
    private LinearLayout bodyLayout;
    private View buttonBar;
    private DialogBlurDelegate blurDelegate;

    public BaseBlurDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        rootLayout = new LinearLayout(getContext());
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        bodyLayout = new LinearLayout(getContext());
        bodyLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.addView(bodyLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        Button close = new Button(getContext());
        close.setText(android.R.string.cancel);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        buttonBar = close;
        rootLayout.addView(close, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** The dialog spans the screen's width at its bottom. */
    protected void setupWindow() {
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    protected void addBodyView(View body) {
        bodyLayout.addView(body, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** Shows the body and the button bar; the views added so far can be found from here on. */
    protected void setupContent() {
        setContentView(rootLayout);
        setupWindow();
    }

    protected void setButtonsVisible(boolean visible) {
        buttonBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    protected boolean isBlurEnabled() {
        return false;
    }

    /** The view that gets the blurred background; none by default. */
    protected View getBlurTarget() {
        return null;
    }

    @Override
    public void show() {
        super.show();
        if (isBlurEnabled() && getWindow() != null) {
            // The target is blurred once it is laid out.
            getWindow().getDecorView().post(new Runnable() {
                @Override
                public void run() {
                    if (blurDelegate == null) {
                        blurDelegate = new DialogBlurDelegate();
                    }
                    blurDelegate.apply(getBlurTarget());
                }
            });
        }
    }

    @Override
    public void dismiss() {
        if (blurDelegate != null) {
            blurDelegate.release();
        }
        super.dismiss();
    }
}
