/*
 * Binds a list of Category rows, each with a name and a check icon, reusing recycled rows through
 * a ViewHolder kept in the view tag. The check drawable is tinted once in the constructor with the
 * skin's widget color. When selection display is on, the row whose shown name equals selectedName
 * gets a visible icon and widget-colored text, and every other row gets a hidden icon and primary
 * text color. The adapter holds the caller's list itself rather than a copy, so clear() empties it
 * for the caller too.
 */
package com.zaltatro.fm.allpage;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.fm.db.entity.Category;
import com.zaltatro.modulefm.R;

import java.util.ArrayList;

public class ProvinceAdapter extends BaseAdapter {
    private ArrayList<Category> categories;
    private LayoutInflater inflater;
    private boolean showSelection;
    private Drawable checkDrawable;
    private Context context;
    private String selectedName;

    public ProvinceAdapter(Context context, ArrayList<Category> categories, String selectedName) {
        inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.categories = categories;
        this.selectedName = selectedName;
        // The skin tint is computed once here, so the drawable keeps the color that was active
        // when the adapter was built.
        checkDrawable = context.getResources().getDrawable(R.drawable.fm_all_province_selected);
        int  color =  SkinEngine.getInstance().getColorByType(SkinColorType.COMMON_WIDGET);
        ColorFilter filter = SkinEngine.createTintFilter(color);
        if (checkDrawable != null) 
        {
        	checkDrawable.setColorFilter(filter);
        }

    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Object getItem(int position) {
        return getCategory(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position.
        return position;
    }

    public Category getCategory(int position) {
        return categories.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Category category = categories.get(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(
                    R.layout.fm_province_item, null);
            holder.nameText = (TextView) convertView.findViewById(R.id.fm_province_item_text);
            holder.iconView = (ImageView) convertView.findViewById(R.id.fm_province_item_image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // For a null category the recycled row keeps its earlier text and icon, and the highlight
        // check below then uses that text.
        if (category != null) {
            holder.nameText.setText(category.getName());
            holder.iconView.setImageDrawable(checkDrawable);
        }
        int CategoryNameColor;
        // Both branches set icon visibility and text color, so a recycled row never keeps the
        // previous row's highlight.
        if (showSelection && holder.nameText.getText().toString().equals(selectedName))
        {
            holder.iconView.setVisibility(View.VISIBLE);
            CategoryNameColor = SkinEngine.getInstance().getColorByType(SkinColorType.COMMON_WIDGET);
            holder.nameText.setTextColor(CategoryNameColor);
        }
        else
        {
        	holder.iconView.setVisibility(View.GONE);
        	CategoryNameColor = SkinEngine.getInstance().getColorByType(SkinColorType.PRIMARY_TEXT);
        	holder.nameText.setTextColor(CategoryNameColor);
        }
        	
        return convertView;
    }

    /**
     * Empties the shared list but does not call notifyDataSetChanged.
     */
    public void clear() {
        if (categories != null) {
            categories.clear();
        }
    }

    /**
     * Does not refresh the list; the flag is read on the next getView calls.
     */
    public void setShowSelection(boolean showSlection) {
        this.showSelection = showSlection;
    }

    static class ViewHolder {
        TextView nameText;
        ImageView iconView;
    }
}
