/*
 * Binds a section title row: the text comes from BackupTitleItem, and the bold line appears only
 * when the item is enabled.
 */
package com.zaltatro.android.musiccloud.ui;

import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.musiccloud.bean.BackupTitleItem;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.viper.R;

public class TitleViewHolder extends KGRecyclerView.ViewHolder<BackupTitleItem> {

    private TextView titleText;
    private View boldLine;

    public TitleViewHolder(View itemView) {
        super(itemView);
        titleText = itemView.findViewById(R.id.tv_tips);
        boldLine = itemView.findViewById(R.id.view_bold_line);
    }

    @Override
    public void bindData(BackupTitleItem data, int adapterPosition) {
        super.bindData(data, adapterPosition);
        titleText.setText(data.getText());
        boolean enable = data.isEnabled();
        // GONE rather than INVISIBLE, so a hidden line takes up no space in the row.
        boldLine.setVisibility(enable ? View.VISIBLE : View.GONE);
    }
}
