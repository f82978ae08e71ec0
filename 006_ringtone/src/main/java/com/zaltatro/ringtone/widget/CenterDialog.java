/*
 * Builds a centered popup dialog from a fixed layout. Its middle area holds views the caller adds,
 * and it also has a title, an ok button, a cancel button and, if the layout has one, a close view.
 * The constructor inflates the layout and wires the buttons, so the setters below can be used as
 * soon as construction returns. An ok click calls the DialogListener's onOk and then dismisses;
 * cancel and close clicks only dismiss. Each click and each show is first reported to
 * DataCollector, and any failure there is swallowed so the dialog still reacts.
 */
package com.zaltatro.ringtone.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.widget.PopupDialog;
import com.zaltatro.moduleringtone.R;

public class CenterDialog extends PopupDialog {

    private Context context;
    private LinearLayout centerView;
    private View cancelView;
    private View okDivider;
    private TextView titleView;
    private Button okButton;
    private DialogListener listener;
    private LinearLayout closeView;

    /**
     * The listener may be null; in that case ok only dismisses the dialog.
     */
    public CenterDialog(Context context, DialogListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.diy_widget_dialog);
        initViews();
    }

    private void initViews() {
        centerView = (LinearLayout) findViewById(R.id.center_view);
        cancelView = findViewById(R.id.btn_cancel);
        titleView = (TextView) findViewById(R.id.title);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reporting errors are swallowed so the click still dismisses the dialog.
                try {
                    DataCollector.getForeCollector().onClick(v);
                } catch (Throwable e) {
                }
                dismissDialog();
            }
        });
        okButton = (Button) findViewById(R.id.btn_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getForeCollector().onClick(v);
                } catch (Throwable e) {
                }
                // The listener runs before dismissal, while the dialog is still showing.
                onOkClicked();
                dismissDialog();
            }
        });
        okDivider = findViewById(R.id.kg_btn_ok_divider);
        closeView = (LinearLayout) findViewById(R.id.common_dialog_title_close);
        // The close view is optional in the layout; when it is absent, no close handler is
        // attached.
        if (closeView != null) {
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getForeCollector().onClick(v);
                    } catch (Throwable e) {
                    }
                    dismissDialog();
                }
            });
        }

    }

    public void hideConfirmArea() {
        // The confirm area is the ok button and its divider.
        okDivider.setVisibility(View.GONE);
        hideOkButton();
    }

    public void showDialog() {
        super.show();
    }

    @Override
    public void dismissDialog() {
        super.dismissDialog();
    }

    /**
     * Removes every view added through addContentView, leaving the area empty for new content.
     */
    public void clearContent() {
        centerView.removeAllViews();

    }

    @Override
    public void setTitle(int resId) {
        // Resolves the text through the stored context and passes it through
        // setTitle(CharSequence), so a resource title follows the same empty-text rule.
        setTitle(context.getText(resId));
    }

    public void setTitleText(String title) {
        // An empty or null title is ignored, so the previous title text stays instead of being
        // blanked.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        // A null title is passed on as null, which setTitleText ignores.
        setTitleText(title == null ? null : title.toString());
    }

    /**
     * Assumes the cancel view in the layout is a Button; any other view type makes this cast throw
     * ClassCastException.
     */
    public void setCancelText(String value) {
        ((Button) cancelView).setText(value);
    }

    public void addContentView(View view) {
        // Null views are skipped silently.
        if (view != null)
            centerView.addView(view);
    }

    protected void onOkClicked() {
        if (listener != null)
            listener.onOk();
    }

    protected void onCancelClicked() {
        if (listener != null)
            listener.onCancel();
    }

    public void hideOkButton() {
        okButton.setVisibility(View.GONE);
    }

    /**
     * Looked up on each call rather than cached.
     */
    public LinearLayout getTitleLayout() {
        return (LinearLayout) findViewById(R.id.title_layout);
    }

    @Override
    public void show() {
        try {
            // The page report comes before showDialog, and a failure in it is swallowed so the
            // dialog still appears.
            DataCollector.getForeCollector().reportFramePage(this);
        } catch (Throwable e) {
        }

        showDialog();
    }
    /**
     * Callback for the dialog's buttons; onOk runs from the ok button before the dialog closes.
     */
    public static interface DialogListener {

        public void onOk();

        public void onCancel();
    }
}
