package com.zaltatro.android.netmusic.radio.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.zaltatro.framework.netmusic.channel.model.RadioChannel;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.AbstractKGAdapter;

/**
 * The column of radio classes beside the channel list: one row for each class, the selected one
 * in the skin's accent colour.
 */
public class ChannelNavAdapter extends AbstractKGAdapter<RadioChannel> {
    private final Context context;
    private int selectedPosition;
    private int textColor;
    private int selectedColor;

    public ChannelNavAdapter(Context context) {
        this.context = context;
        refreshSkin();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    /** Puts a class row at the given index; the caller moves the selection with it. */
    public void insertData(int index, RadioChannel item) {
        dataList.add(index, item);
    }

    public void refreshSkin() {
        textColor = SkinEngine.getInstance().getColorByType(SkinColorType.PRIMARY_TEXT);
        selectedColor = SkinEngine.getInstance().getColorByType(SkinColorType.COMMON_WIDGET);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : createRow();
        RadioChannel channel = getItem(position);
        view.setText(channel == null ? "" : channel.getClassName());
        view.setTextColor(position == selectedPosition ? selectedColor : textColor);
        return view;
    }

    private TextView createRow() {
        TextView view = new TextView(context);
        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                DisplayUtils.dip2px(context, 48.0F)));
        view.setGravity(Gravity.CENTER);
        view.setSingleLine(true);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        return view;
    }
}
