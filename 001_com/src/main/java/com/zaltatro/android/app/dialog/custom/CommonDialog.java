/*
 * Builds a concrete dialog on ButtonDialog that uses the shared common dialog layout, with a title
 * bar, a content text, a tip text and a resizable container. Each constructor sets the content
 * view, and the onContentChanged chain runs during that call, so the title, button and divider
 * fields are ready right after it. The title bar starts hidden and shows again when a title is
 * set. Setters write straight to the views and listeners, which ButtonDialog's click handling then
 * reads.
 */
package com.zaltatro.android.app.dialog.custom;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.app.dialog.base.ButtonDialog;
import com.zaltatro.common.ResourceIds.Id;
import com.zaltatro.common.ResourceIds.Layout;
import com.zaltatro.common.utils.DebugLog;

public class CommonDialog extends ButtonDialog {
    protected View titleBar = null;
    protected TextView contentText = null;
    protected TextView tipText = null;
    private View container;

    public CommonDialog(Activity context) {
        super(context);
        // The numbered debug logs mark how far construction got, which helps tell which lookup
        // failed.
        if (DebugLog.isDebug) DebugLog.e("vz-KGCommonDialog", "1");
        // Runs the TitleDialog and ButtonDialog onContentChanged checks, so a layout without the
        // required ids throws here.
        setContentView(Layout.common_dialog_layout);
        if (DebugLog.isDebug) DebugLog.e("vz-KGCommonDialog", "2");
        container = findViewById(Id.common_dialog_container);
        if (DebugLog.isDebug) DebugLog.e("vz-KGCommonDialog", "3");
        titleBar = findViewById(Id.common_dialog_title_bar);
        if (DebugLog.isDebug) DebugLog.e("vz-KGCommonDialog", "4");
        // Hidden by default; showTitle and setTitle(int) make it visible again.
        titleBar.setVisibility(View.GONE);
        if (DebugLog.isDebug) DebugLog.e("vz-KGCommonDialog", "5");
        contentText = (TextView) findViewById(Id.common_dialog_content_text);
        tipText = (TextView) findViewById(Id.common_dialog_tip_text);
        if (DebugLog.isDebug) DebugLog.e("vz-KGCommonDialog", "6");
    }

    public CommonDialog(Context context) {
        super(context);
        setContentView(Layout.common_dialog_layout);
        container = findViewById(Id.common_dialog_container);
        titleBar = findViewById(Id.common_dialog_title_bar);
        titleBar.setVisibility(View.GONE);
        contentText = (TextView) findViewById(Id.common_dialog_content_text);
        tipText = (TextView) findViewById(Id.common_dialog_tip_text);
    }

    /**
     * 设置ok按钮是否可见
     */
    public void setOkButtonVisibility(int visiblity) {
        okButton.setVisibility(visiblity);
    }

    public void setCancelButtonVisibility(int visiblity) {
        cancelButton.setVisibility(visiblity);
    }

    /**
     * 设置ok按钮标签
     */
    public void setOkButtonLabel(String label) {
        okButton.setText(label);
    }

    public void setOkButtonLabelRes(int labelRes) {
        okButton.setText(labelRes);
    }

    /**
     * 设置cancel按钮标签
     */
    public void setCancelButtonLabel(String label) {
        cancelButton.setText(label);
    }

    /**
     * ButtonDialog calls this after the ButtonCallback and before dismissing; replacing it does
     * not remove any ClickCallback.
     */
    public void setOkListener(View.OnClickListener listener) {
        this.okListener = listener;
    }

    public void setCancelListener(View.OnClickListener listener) {
        this.cancelListener = listener;
    }

    /**
     * Shows the title bar and sets the text in one call, so a title is never set on a hidden bar.
     */
    public void showTitle(String title) {
        titleBar.setVisibility(View.VISIBLE);
        titleText.setText(title);
    }

    @Override
    public void setTitle(int titleRes) {
        titleBar.setVisibility(View.VISIBLE);
        titleText.setText(titleRes);
    }

    public void setContentText(String content) {
        contentText.setText(content);
    }

    public void setContentText(int contentRes) {
        contentText.setText(contentRes);
    }

    public void setContainerMinHeight(int height) {
        container.setMinimumHeight(height);
    }
}
