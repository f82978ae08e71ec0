package com.zaltatro.android.netmusic.discovery.flow.zone.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.zaltatro.android.netmusic.discovery.flow.zone.adapter.ImageSelectAdapter;

/**
 * The composer's picture slots, four to a row, margin apart: the chosen pictures and the add slot
 * that the adapter gives. The rows are built again whenever the adapter's count changes.
 */
public class SelectImageView extends LinearLayout implements ImageSelectAdapter.OnImageCountListener {

    private static final int COLUMNS = 4;

    private ImageSelectAdapter adapter;
    private int margin;

    public SelectImageView(Context context) {
        this(context, null);
    }

    public SelectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setMargin(int margin) {
        this.margin = margin;
    }

    public void setAdapter(ImageSelectAdapter adapter) {
        this.adapter = adapter;
        adapter.setChangeListener(this);
        onCountChanged(adapter.getItemCount());
    }

    @Override
    public void onCountChanged(int count) {
        removeAllViews();
        LinearLayout row = null;
        for (int i = 0; i < count; i++) {
            if (i % COLUMNS == 0) {
                row = new LinearLayout(getContext());
                row.setOrientation(HORIZONTAL);
                LayoutParams rowParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                rowParams.topMargin = i == 0 ? 0 : margin;
                addView(row, rowParams);
            }
            View item = adapter.bindItemView(i, adapter.createItemView(adapter.getItemType(i), null, row));
            LayoutParams params = (LayoutParams) item.getLayoutParams();
            params.leftMargin = i % COLUMNS == 0 ? 0 : margin;
            row.addView(item, params);
        }
    }
}
