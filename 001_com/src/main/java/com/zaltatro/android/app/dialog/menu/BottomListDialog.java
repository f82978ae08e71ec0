/*
 * Shows a caller-supplied BaseAdapter as a fixed-height list below a title, with a negative button
 * that closes the dialog. The title layout comes from initLayout, and the list layout is added as
 * a body view in the constructor. Tapping a row, tapping outside or pressing the negative button
 * closes the dialog. onItemClick here only dismisses and passes the tapped row to nothing else.
 */
package com.zaltatro.android.app.dialog.menu;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.common.ResourceIds.Id;
import com.zaltatro.common.ResourceIds.Res_Layout2;
import com.zaltatro.common.dialog8.DialogListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.playlist.PlaylistDialog;
import com.zaltatro.common.utils.DeviceUtils;

public class BottomListDialog extends PlaylistDialog implements AdapterView.OnItemClickListener {

    private TextView titleView;
    protected View.OnClickListener clickListener;

    public BottomListDialog(Activity context, BaseAdapter adapter) {
        super(context);
        // The lookup runs straight after super(context), so it finds the view only if the title
        // layout is already attached during construction; setTitleRes writes to this view.
        titleView = (TextView) this.findViewById(Id.common_botton_dialog_titleview);

        View content = getLayoutInflater().inflate(Res_Layout2.comm_bottom_list_dialog_layout, null);
        addBodyViews(new View[]{content});

        ListView listView = (ListView) content.findViewById(Id.common_dialog_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // Fixes the list height at 288.5 dp converted to pixels, whatever the adapter's item
        // count.
        listView.getLayoutParams().height  = DeviceUtils.dpToPx(context,288.5f);
        setNegativeText("取消");
        setDialogListener(new DialogListener() {
            @Override
            public void onOptionClick(DialogOption option) {
            }

            @Override
            public void onNegativeClick() {

                // The isShowing check keeps dismiss from running on a dialog that is already
                // closed.
                if (isShowing()) {
                    dismiss();
                }
            }
        });
        setCanceledOnTouchOutside(true);//点击空白处dialog消失
    }

    @Override
    protected View initLayout() {
        return getLayoutInflater().inflate(Res_Layout2.comm_bottom_dialog_title_layout, null);
    }

    public void setTitleRes(int resID) {
        titleView.setText(resID);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (isShowing()) {
            dismiss();
        }
    }


    public void setClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }



    @Override
    public void show() {
        super.show();
    }
}
