/*
 * A top-anchored, full-width dialog that shows a title and a message about a permission. The text
 * is stored when the dialog is built and is only copied into the layout's two text views in
 * onCreate, when the dialog is first shown.
 */
package com.zaltatro.common.permission;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.zaltatro.common.ResourceIds;

public class PermissionRationalFloatDialog extends Dialog {

    /**
     * Plain strings are held here because the views do not exist until onCreate runs.
     */
    private String mTitleText;
    private String mContentText;

    private TextView mTitleTv;
    private TextView mContentTv;

    /**
     * The string resources are resolved against the given context right away, and the fourth
     * argument is not read.
     */
    @Deprecated
    public PermissionRationalFloatDialog(@NonNull Context context, @StringRes int title, @StringRes int content, @StringRes int ignored) {
        super(context, ResourceIds.Style.PopDialogTheme);
        mTitleText = context.getString(title);
        mContentText = context.getString(content);
    }

    /**
     * Same as the three-argument constructor, and the fourth string is not read.
     */
    @Deprecated
    public PermissionRationalFloatDialog(@NonNull Context context, String title, String content, String ignored) {
        super(context, ResourceIds.Style.PopDialogTheme);
        mTitleText = title;
        mContentText = content;
    }

    public PermissionRationalFloatDialog(@NonNull Context context, String title, String content) {
        super(context, ResourceIds.Style.PopDialogTheme);
        mTitleText = title;
        mContentText = content;
    }

    /**
     * Clearing the window background with a zero-colour drawable leaves only the layout's own
     * shape visible. Setting gravity TOP with MATCH_PARENT width pins the dialog to the top edge
     * across the whole screen width.
     */
    private void init() {
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(0));
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.TOP;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.Layout2.permission_rational_float_dialog);
        init();

        // The title is forced bold in code, whatever typeface the layout declares.
        mTitleTv = findViewById(ResourceIds.Id.permission_rational_dialog_title);
        mTitleTv.setText(mTitleText);
        mTitleTv.setTypeface(Typeface.DEFAULT_BOLD);
        mContentTv = findViewById(ResourceIds.Id.permission_rational_dialog_content);
        mContentTv.setText(mContentText);
    }
}
