package com.zaltatro.android.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zaltatro.viper.R;

/**
 * A list that shows the items of a plain adapter as a grid: each row holds numColumns items side
 * by side, so the list keeps its headers, footers and scrolling. A tap on an item reports the
 * item's position in the plain adapter.
 */
public class KGGridListView extends ListView {

    public interface OnGridItemClickListener {
        void onGridItemClick(int position);
    }

    private int numColumns = 1;
    private int horizontalSpacing;
    private int itemHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    private OnGridItemClickListener gridItemClickListener;

    public KGGridListView(Context context) {
        super(context);
    }

    public KGGridListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.KGGridListView);
        horizontalSpacing = array.getDimensionPixelSize(R.styleable.KGGridListView_kgl_horizontalSpacing, 0);
        numColumns = Math.max(1, array.getInt(R.styleable.KGGridListView_kgl_numColumns, 1));
        array.recycle();
    }

    /** name names the grid in the list's logs. */
    public void setGridAdapter(ListAdapter adapter, String name) {
        setAdapter(adapter == null ? null : new GridAdapter(adapter, name));
    }

    public int getNumColumns() {
        return numColumns;
    }

    public void setNumColumns(int numColumns) {
        this.numColumns = Math.max(1, numColumns);
        refreshGrid();
    }

    /** The height of each item: a size in pixels, or a layout size such as MATCH_PARENT. */
    public void setItemVerticalSize(int height) {
        this.itemHeight = height;
        refreshGrid();
    }

    public void setOnGridItemClickListener(OnGridItemClickListener listener) {
        this.gridItemClickListener = listener;
    }

    private void refreshGrid() {
        ListAdapter adapter = getAdapter();
        if (adapter instanceof android.widget.HeaderViewListAdapter) {
            adapter = ((android.widget.HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        if (adapter instanceof GridAdapter) {
            ((GridAdapter) adapter).notifyDataSetChanged();
        }
    }

    /** The rows of the grid, made from the items of the plain adapter. */
    public class GridAdapter extends BaseAdapter {
        private final ListAdapter inner;
        private final String name;

        private final DataSetObserver innerObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        };
        private int observerCount;

        GridAdapter(ListAdapter inner, String name) {
            this.inner = inner;
            this.name = name;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            super.registerDataSetObserver(observer);
            if (observerCount++ == 0) {
                inner.registerDataSetObserver(innerObserver);
            }
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            super.unregisterDataSetObserver(observer);
            if (--observerCount == 0) {
                inner.unregisterDataSetObserver(innerObserver);
            }
        }

        public ListAdapter getInnerAdapter() {
            return inner;
        }

        @Override
        public int getCount() {
            return (inner.getCount() + numColumns - 1) / numColumns;
        }

        @Override
        public Object getItem(int row) {
            return inner.getItem(row * numColumns);
        }

        @Override
        public long getItemId(int row) {
            return row;
        }

        @Override
        public View getView(int row, View convertView, ViewGroup parent) {
            LinearLayout rowView = convertView instanceof LinearLayout && ((LinearLayout) convertView).getChildCount() == numColumns
                    ? (LinearLayout) convertView : null;
            if (rowView == null) {
                rowView = new LinearLayout(getContext());
                rowView.setOrientation(LinearLayout.HORIZONTAL);
                for (int i = 0; i < numColumns; i++) {
                    rowView.addView(new android.widget.FrameLayout(getContext()));
                }
            }
            for (int column = 0; column < numColumns; column++) {
                android.widget.FrameLayout cell = (android.widget.FrameLayout) rowView.getChildAt(column);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, itemHeight, 1f);
                params.leftMargin = column == 0 ? 0 : horizontalSpacing;
                cell.setLayoutParams(params);
                final int position = row * numColumns + column;
                View old = cell.getChildCount() > 0 ? cell.getChildAt(0) : null;
                cell.removeAllViews();
                if (position < inner.getCount()) {
                    cell.addView(inner.getView(position, old, cell));
                    cell.setVisibility(View.VISIBLE);
                    cell.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (gridItemClickListener != null) {
                                gridItemClickListener.onGridItemClick(position);
                            }
                        }
                    });
                } else {
                    cell.setVisibility(View.INVISIBLE);
                    cell.setOnClickListener(null);
                }
            }
            return rowView;
        }

        @Override
        public String toString() {
            return "GridAdapter(" + name + ")";
        }
    }
}
