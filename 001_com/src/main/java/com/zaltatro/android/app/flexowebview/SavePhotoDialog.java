/*
 * Builds a bottom dialog with a single save-photo row and no title. Tapping the row passes the
 * click to the caller's listener and then dismisses the dialog.
 */
package com.zaltatro.android.app.flexowebview;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.common.dialog8.BottomDialog;
import com.zaltatro.viper.R;

public class SavePhotoDialog extends BottomDialog {
    public SavePhotoDialog(Context context, final View.OnClickListener listener) {
        super(context);
        View itemView = LayoutInflater.from(context).inflate(R.layout.kg_kuqun_chat_dialog_item, getCustomLayer(), false);

        TextView tvMenu = (TextView) itemView.findViewById(R.id.textViewContent);
        // Row height and text size come from the dialog8 dimension resources. Text size is set in
        // raw pixels because getDimension already returns pixels.
        tvMenu.getLayoutParams().height = context.getResources().getDimensionPixelSize(R.dimen.dialog8_row_height);
        tvMenu.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.dialog8_bottom_area_text_size));
        tvMenu.setText(R.string.player_menu_save_photo);
        setTitleVisible(false);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                dismiss();
            }
        });

        addBodyView(itemView);

    }

}
