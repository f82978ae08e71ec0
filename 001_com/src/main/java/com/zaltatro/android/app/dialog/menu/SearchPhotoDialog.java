/*
 * Reports a tap on the view with id item_search_photo to an OnSelectListener as selection 0 and
 * then dismisses. GetPhotoDialog reuses the same interface with indexes up to 2.
 */
package com.zaltatro.android.app.dialog.menu;

import android.view.View;

import com.zaltatro.android.common.dialog.AbsBaseDialog;
import com.zaltatro.common.ResourceIds.Id;

public class SearchPhotoDialog extends AbsBaseDialog implements View.OnClickListener {
    private SearchPhotoDialog.OnSelectListener listener;

    public void setOnSelectListener(SearchPhotoDialog.OnSelectListener listener) {
        this.listener = listener;
    }

    public static interface OnSelectListener {
        /**
         * 用户点击选项时响应。
         *
         * @param selection 用户点击的选项序号
         */
        void onSelect(int selection);
    }

    @Override
    public void onClick(View v) {
        if (listener != null && v.getId() == Id.item_search_photo) {
            listener.onSelect(0);
            dismiss();
        }
    }
}
