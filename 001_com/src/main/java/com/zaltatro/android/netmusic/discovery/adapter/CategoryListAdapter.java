package com.zaltatro.android.netmusic.discovery.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.zaltatro.android.mv.SpecialCategoryEntity;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.viper.R;

import java.util.ArrayList;

/**
 * The category panel's rows: each category's name over a grid of its child categories.
 */
public class CategoryListAdapter extends BaseAdapter {
    private static final int COLUMNS = 4;

    private final Context context;
    private ArrayList<SpecialCategoryEntity.Category> categories = new ArrayList<SpecialCategoryEntity.Category>();
    private int selectedCategory;
    private CategoryItemAdapter.OnCategoryClickListener categoryClickListener;

    public CategoryListAdapter(Context context) {
        this.context = context;
    }

    public void setData(SpecialCategoryEntity entity) {
        categories = entity == null || entity.categories == null
                ? new ArrayList<SpecialCategoryEntity.Category>() : entity.categories;
    }

    public void setSelectedCategory(int categoryId) {
        this.selectedCategory = categoryId;
    }

    public void setOnCategoryClickListener(CategoryItemAdapter.OnCategoryClickListener listener) {
        this.categoryClickListener = listener;
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public SpecialCategoryEntity.Category getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.kg_discovery_category_row, parent, false);
        }
        SpecialCategoryEntity.Category category = getItem(position);
        ((TextView) convertView.findViewById(R.id.category_name)).setText(category.name);
        GridView grid = (GridView) convertView.findViewById(R.id.kg_category_children);
        CategoryItemAdapter itemAdapter = new CategoryItemAdapter(context, category.children, selectedCategory,
                categoryClickListener);
        grid.setAdapter(itemAdapter);
        // Inside a list the grid does not scroll: it gets the height of all its rows.
        int rows = (itemAdapter.getCount() + COLUMNS - 1) / COLUMNS;
        ViewGroup.LayoutParams params = grid.getLayoutParams();
        params.height = rows * DeviceUtils.dpToPx(context, CategoryItemAdapter.ITEM_HEIGHT_DP);
        grid.setLayoutParams(params);
        return convertView;
    }
}
