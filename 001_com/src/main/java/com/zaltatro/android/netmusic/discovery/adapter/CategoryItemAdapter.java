package com.zaltatro.android.netmusic.discovery.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaltatro.android.mv.SpecialCategoryEntity;
import com.zaltatro.common.utils.DeviceUtils;

import java.util.ArrayList;

/**
 * The child categories of one category, one cell each; the selected one is marked selected.
 */
public class CategoryItemAdapter extends BaseAdapter {

    public interface OnCategoryClickListener {
        void onCategoryClick(int categoryId, String categoryName);
    }

    /** Height of one cell, so that the grid holding them can be given its full height. */
    public static final int ITEM_HEIGHT_DP = 36;

    private final Context context;
    private final ArrayList<SpecialCategoryEntity.Category.ChildCategory> children;
    private final int selectedCategory;
    private final OnCategoryClickListener listener;

    public CategoryItemAdapter(Context context, ArrayList<SpecialCategoryEntity.Category.ChildCategory> children,
                               int selectedCategory, OnCategoryClickListener listener) {
        this.context = context;
        this.children = children == null ? new ArrayList<SpecialCategoryEntity.Category.ChildCategory>() : children;
        this.selectedCategory = selectedCategory;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return children.size();
    }

    @Override
    public SpecialCategoryEntity.Category.ChildCategory getItem(int position) {
        return children.get(position);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                DeviceUtils.dpToPx(context, ITEM_HEIGHT_DP)));
        cell.setGravity(Gravity.CENTER);
        cell.setSingleLine(true);
        final SpecialCategoryEntity.Category.ChildCategory child = getItem(position);
        cell.setText(child.name);
        cell.setSelected(child.id == selectedCategory);
        cell.setTextColor(child.id == selectedCategory ? 0xFF1E90FF : 0xFF333333);
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCategoryClick(child.id, child.name);
                }
            }
        });
        return cell;
    }
}
