/*
 * Bottom sheet that offers two or three text options, reports the tapped one as index 0, 1 or 2 to
 * a SearchPhotoDialog.OnSelectListener, and then closes. Showing and closing go through
 * KGBottomDialog's showDialog and dismissDialog.
 */
package com.zaltatro.android.app.dialog.menu;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.common.ResourceIds.Id;
import com.zaltatro.common.ResourceIds.Res_Layout2;
import com.zaltatro.common.widget.KGBottomDialog;

public class GetPhotoDialog extends KGBottomDialog implements View.OnClickListener {

    private TextView item1View, item2View, item3View;

    private SearchPhotoDialog.OnSelectListener listener;

    public GetPhotoDialog(Context context, OnDialogChangeListener onDialogChangeListener, boolean hasItem3) {
        super(context, onDialogChangeListener);

        View view = getLayoutInflater().inflate(Res_Layout2.skin_get_photo_dialog, null);
        setBodyView(view);

        item1View = (TextView) view.findViewById(Id.item1);
        item1View.setOnClickListener(this);
        item2View = (TextView) view.findViewById(Id.item2);
        item2View.setOnClickListener(this);

        // The third item and its divider are shown only when hasItem3 is true; otherwise item3View
        // stays null and gets no click listener.
        if (hasItem3) {
            item3View = (TextView) view.findViewById(Id.item3);
            item3View.setVisibility(View.VISIBLE);
            view.findViewById(Id.item3_divider).setVisibility(View.VISIBLE);
            item3View.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // With no listener set, a tap does nothing and the dialog stays open.
        if (listener == null) {
            return;
        }
        int id = v.getId();
        if (id == Id.item1) {

            listener.onSelect(0);
            dismiss();

        } else if (id == Id.item2) {

            listener.onSelect(1);
            dismiss();

        } else if (id == Id.item3) {

            listener.onSelect(2);
            dismiss();

        }
    }

    public void setOnSelectListener(SearchPhotoDialog.OnSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        showDialog();
    }

    /**
     * dismiss is redirected to dismissDialog, so the calls in onClick take that path too.
     */
    @Override
    public void dismiss() {
        dismissDialog();
    }
}
