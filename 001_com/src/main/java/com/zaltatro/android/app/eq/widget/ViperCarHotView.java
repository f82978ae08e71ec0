package com.zaltatro.android.app.eq.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.eq.entity.ViperCarEntity;

import java.util.List;

/** The car effect page's "hot brands" header: a row of brand logos with their names. */
public class ViperCarHotView extends LinearLayout {

    public interface OnItemClickListener {
        /** position indexes the brands last bound. */
        void onItemClick(int position);
    }

    private OnItemClickListener listener;

    public ViperCarHotView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the brands, the one whose id is selectedId marked as selected. Returns whether there
     * is any brand to show.
     */
    public boolean bindBrands(List<ViperCarEntity.Brand> brands, int selectedId) {
        removeAllViews();
        if (brands == null || brands.isEmpty()) {
            return false;
        }
        for (int i = 0; i < brands.size(); i++) {
            ViperCarEntity.Brand brand = brands.get(i);
            LinearLayout cell = new LinearLayout(getContext());
            cell.setOrientation(VERTICAL);
            ImageView logo = new ImageView(getContext());
            cell.addView(logo, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            Glide.with(getContext()).load(brand.getLogoUrl()).into(logo);
            TextView name = new TextView(getContext());
            name.setText(brand.getName());
            cell.addView(name);
            cell.setSelected(brand.getId() == selectedId);
            final int position = i;
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(position);
                    }
                }
            });
            addView(cell, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        return true;
    }
}
