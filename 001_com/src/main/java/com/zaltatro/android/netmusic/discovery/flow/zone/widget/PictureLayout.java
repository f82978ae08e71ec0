package com.zaltatro.android.netmusic.discovery.flow.zone.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.RequestManager;
import com.zaltatro.android.app.msgchat.image.entity.ImageItem;
import com.zaltatro.android.netmusic.discovery.flow.zone.ui.ImgPreviewActivity;
import com.zaltatro.common.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures of a dynamic in a grid of three columns, at most nine. With simpleMatch a single
 * picture takes the whole width. A tap opens the preview at that picture.
 */
public class PictureLayout extends ViewGroup {

    private static final int COLUMNS = 3;
    private static final int MAX_COUNT = 9;

    private final int spacing;
    private boolean simpleMatch;
    private final List<ImageItem> pictures = new ArrayList<>();

    public PictureLayout(Context context) {
        this(context, null);
    }

    public PictureLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = DisplayUtils.dip2px(context, 3.0f);
    }

    public void setSimpleMatch(boolean simpleMatch) {
        this.simpleMatch = simpleMatch;
        requestLayout();
    }

    /**
     * Shows the pictures; local ones (a dynamic still being published) load from their file,
     * the others from their url.
     */
    public void setPictures(List<ImageItem> items, RequestManager requestManager, boolean local) {
        pictures.clear();
        if (items != null) {
            pictures.addAll(items.subList(0, Math.min(items.size(), MAX_COUNT)));
        }
        while (getChildCount() > pictures.size()) {
            removeViewAt(getChildCount() - 1);
        }
        while (getChildCount() < pictures.size()) {
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            final int index = getChildCount();
            image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImgPreviewActivity.start(getContext(), index, pictures);
                }
            });
            addView(image);
        }
        for (int i = 0; i < pictures.size(); i++) {
            ImageItem item = pictures.get(i);
            String source = local || TextUtils.isEmpty(item.url) ? item.getPath() : item.url;
            requestManager.load(source).centerCrop().into((ImageView) getChildAt(i));
        }
        requestLayout();
    }

    private boolean isSingle() {
        return simpleMatch && pictures.size() == 1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int count = getChildCount();
        int height;
        if (isSingle()) {
            ImageItem item = pictures.get(0);
            int cellHeight = item.width > 0 && item.height > 0 ? width * item.height / item.width : width;
            measureCell(getChildAt(0), width, cellHeight);
            height = cellHeight;
        } else {
            int cell = (width - spacing * (COLUMNS - 1)) / COLUMNS;
            for (int i = 0; i < count; i++) {
                measureCell(getChildAt(i), cell, cell);
            }
            int rows = (count + COLUMNS - 1) / COLUMNS;
            height = rows == 0 ? 0 : rows * cell + (rows - 1) * spacing;
        }
        setMeasuredDimension(width, height);
    }

    private void measureCell(View child, int width, int height) {
        child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            int left = (i % COLUMNS) * (w + spacing);
            int top = (i / COLUMNS) * (h + spacing);
            child.layout(left, top, left + w, top + h);
        }
    }
}
