package com.zaltatro.android.netmusic.discovery.relativelist.adapter;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaltatro.android.netmusic.discovery.relativelist.entity.RelativeListItem;
import com.zaltatro.android.netmusic.discovery.relativelist.entity.RelativeListItemInfo;
import com.zaltatro.android.netmusic.discovery.relativelist.entity.tag.RelativeTag;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;

import java.util.ArrayList;
import java.util.List;

/**
 * The tag column of a relative list page: one row for each tag header, the selected one
 * highlighted. Each row view is tagged with its {@link RelativeTag}.
 */
public class RelativeTagAdapter extends BaseAdapter {
    private List<RelativeListItem> tags = new ArrayList<>();
    private int selectedPosition;
    private int textColor;
    private int selectedColor;

    public RelativeTagAdapter() {
        updateSkin();
    }

    public void setData(ArrayList<RelativeListItem> relativeArray) {
        tags = relativeArray == null ? new ArrayList<RelativeListItem>() : relativeArray;
        selectedPosition = 0;
    }

    /** The row of the given tag header, or -1 when it is not listed. */
    public int getPositionOf(RelativeListItem item) {
        return tags.indexOf(item);
    }

    public RelativeTag getTagAt(int position) {
        return ((RelativeListItemInfo) tags.get(position)).getRelativeTag();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    public void updateSkin() {
        textColor = SkinEngine.getInstance().getColorByType(SkinColorType.PRIMARY_TEXT);
        selectedColor = SkinEngine.getInstance().getColorByType(SkinColorType.HEADLINE_TEXT);
    }

    @Override
    public int getCount() {
        return tags.size();
    }

    @Override
    public Object getItem(int position) {
        return tags.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : null;
        if (view == null) {
            view = new TextView(parent.getContext());
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                    parent.getResources().getDisplayMetrics());
            view.setPadding(padding / 2, padding, padding / 2, padding);
            view.setGravity(Gravity.CENTER);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        }
        RelativeTag tag = getTagAt(position);
        view.setText(tag == null ? "" : tag.getName());
        view.setTextColor(position == selectedPosition ? selectedColor : textColor);
        view.setTag(tag);
        return view;
    }
}
