/*
 * A list view that can show a BaseAdapter as a grid. In GRID mode setAdapterWithMode wraps the
 * adapter in GridAdapter, which reports one row per group of columns items. It builds each row as
 * a horizontal LinearLayout of cells sized from the screen width less the outer and inner margins.
 * Click and long-click listeners are kept on the view and pushed into the GridAdapter whenever it
 * exists, and it calls them with the item's index in the wrapped adapter. Margins are read each
 * time a row is filled, so they apply to rows laid out after they are set.
 */
package com.zaltatro.hw.app.fragment.record.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;

import com.zaltatro.common.datacollect.view.KgListView;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.hw.app.ui.view.ViperGridView;
import com.zaltatro.viper.R;

public class RecordTagAlbumGridView extends KgListView {
    /**
     * 一行显示的列数
     */
    private int columns = 1;
    /**
     * Kept to build the GridAdapter and to read the screen width.
     */
    private Context context;
    private ViperGridView.OnGridItemClickListener itemClickListener;
    private ViperGridView.OnGridItemLongClickListener itemLongClickListener;
    private GridAdapter gridAdapter;
    private int defaultSpacing;
    private int defaultItemWidth;
    /**
     * Pixels at the far left and far right of each grid row.
     */
    private int outMargin;
    /**
     * Pixels between neighbouring cells in a row.
     */
    private int innerMargin;

    public RecordTagAlbumGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.KGGridListView);
        // Column count from index 1 of the KGGridListView attributes, 1 if absent.
        columns = typedArray.getInt(1, columns);
        defaultSpacing = 32;
        defaultItemWidth = 192;
        // A TypedArray must be recycled once its values are read.
        typedArray.recycle();
    }


    public void setGridInnerMargin(int innerMargin) {
        this.innerMargin = innerMargin;
    }

    public void setGridOutMargin(int outMargin) {
        this.outMargin = outMargin;
    }

    public void setAdapterWithMode(BaseAdapter adapter, ViperGridView.LayoutMode mode) {
        if (mode.equals(ViperGridView.LayoutMode.GRID)) {
            gridAdapter = new GridAdapter<>(context, adapter);
            // Settings go in before super.setAdapter, so the list's first getCount already divides
            // by the column count.
            applyGridSettings();
            super.setAdapter(gridAdapter);

        } else {
            // Other modes show the adapter as a plain list, with no grouping and no grid
            // listeners.
            super.setAdapter(adapter);
        }
    }

    @Override
    public boolean removeFooterView(View v) {
        // The list wraps its adapter in HeaderViewListAdapter once headers or footers are added;
        // without that wrapper there is no footer to remove, and false is returned.
        if (this.getAdapter() instanceof HeaderViewListAdapter) {
            return super.removeFooterView(v);
        }
        return false;
    }

    public void setNumColumns(int columns) {

        // Needs GRID mode first, since gridAdapter is otherwise null; the new count shows only
        // when the list next queries the adapter.
        gridAdapter.setColumns(columns);
    }

    private void applyGridSettings() {
        gridAdapter.setColumns(columns);
        if (itemClickListener != null) {
            gridAdapter.setClickListener(itemClickListener);
        }
        if (itemLongClickListener != null) {
            gridAdapter.setLongClickListener(itemLongClickListener);
        }

    }

    public void setOnGridItemClickListener(ViperGridView.OnGridItemClickListener p) {
        this.itemClickListener = p;
        if (gridAdapter != null)
            gridAdapter.setClickListener(itemClickListener);
    }

    public void setOnGridItemLongClickListener(ViperGridView.OnGridItemLongClickListener p) {
        this.itemLongClickListener = p;
        if (gridAdapter != null)
            gridAdapter.setLongClickListener(itemLongClickListener);
    }

    /**
     * 把原 adapter 的条目按列数拼成一行一行的 item
     */
    private class GridAdapter<T extends BaseAdapter> extends BaseAdapter implements View.OnClickListener,View.OnLongClickListener {
        private T adapter = null;
        private Context context;
        private int columns = 1;
        private ViperGridView.OnGridItemClickListener clickListener;
        private ViperGridView.OnGridItemLongClickListener longClickListener;

        public GridAdapter(Context context, T adapter) {
            this.context = context;
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (columns == 1) { // if it's LIST, just return the ListView row
                View itemView = adapter.getView(position, convertView, parent);
                // Row position and item index are the same with one column, so both tags get
                // position.
                bindClickListener(itemView, position, position);
                bindLongClickListener(itemView, position, position);
                return itemView;
            } else {
                return getGridItemView(position, convertView, parent);
            }
        }

        protected View getGridItemView(int position, View convertView,
                                       ViewGroup parent) {
            ViewGroup row = null;
            if (convertView != null && convertView instanceof ViewGroup) {
                row = (ViewGroup) convertView;
            } else {
                row = createRowLayout();
                // The row itself takes no clicks or focus; its cells do.
                row.setClickable(false);
                row.setFocusable(false);
            }
            return fillRow(row, position);
        }

        /**
         * Example: 7 items in 3 columns give rows 0 to 2; row 2 fills column 0 with item 6, then
         * index 7 equals the count, so the empty columns are removed and the loop stops.
         */
        protected ViewGroup fillRow(ViewGroup row, int position) {
            int adapterIndex = 0;
            int itemsCount = adapter.getCount();
            int rowIndex = position;
            int childrenCount = row.getChildCount();

            for (int i = 0; i < columns; ++i) {
                adapterIndex = rowIndex * columns + i;

                if (adapterIndex == itemsCount) {
                    removeExtraViews(row, adapterIndex);
                    break;
                } else if (adapterIndex > itemsCount) {
                    // Reached only when position lies past getCount(), since within a valid row
                    // the equality check breaks first.
                    throw new UnknownError("unknowError");
                }

                // The cell already in this column is offered for reuse, so the wrapped adapter can
                // rebind it in place.
                View view = adapter.getView(adapterIndex,
                        row.getChildAt(i), row);
                bindClickListener(view, rowIndex, adapterIndex);
                bindLongClickListener(view, rowIndex, adapterIndex);
                // A reused row that already holds exactly columns children keeps them; otherwise
                // cells are added.
                if(childrenCount!=columns) {
                    // A partly filled reused row is cleared at its first cell, so it is rebuilt
                    // from scratch.
                    if (i == 0 && childrenCount!=0) {
                        row.removeAllViews();
                    }
                    LinearLayout.LayoutParams layoutParams;
                    // Example: 1080px wide, outMargin 40, innerMargin 20 and 3 columns give 1080 -
                    // 80 - 40 = 960 and cells of 320px; integer division drops any remainder.
                    int allItemWidth = context.getResources().getDisplayMetrics().widthPixels-outMargin*2-innerMargin*(columns-1);
                    int itemWidth = allItemWidth/columns;
                    if(i==columns-1){
                        layoutParams = new
                                LinearLayout.LayoutParams(itemWidth, LayoutParams.WRAP_CONTENT);
                        layoutParams.rightMargin = outMargin;

                    }else {
                        layoutParams = new
                                LinearLayout.LayoutParams(itemWidth, LayoutParams.WRAP_CONTENT);
                        layoutParams.rightMargin = innerMargin;

                    }
                    if (i == 0){
                        // The first cell also gets outMargin on its left, so a row reads
                        // outMargin, cell, innerMargin, ..., cell, outMargin.
                        layoutParams.leftMargin = outMargin;
                    }
                    //条目自身可点击获取焦点，内部子 view 不再获取焦点
                    view.setFocusable(true);
                    view.setClickable(true);
                    if (view instanceof ViewGroup) {
                        ((ViewGroup) view).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                    }
                    row.addView(view, layoutParams);
                }
            }

            return row;
        }
        /**
         * 移除复用行中多余的子 view，使子 view 与本行的条目一一对应
         */
        private void removeExtraViews(ViewGroup row, int rowIndex) {
            // The argument is the item count; columns - 1 - (count - 1) % columns is the number of
            // empty trailing columns: 7 items in 3 columns give 3 - 1 - 0 = 2, removing children 2
            // and 1.
            int leftColumn = columns - 1 - (rowIndex - 1) % columns;
            for (int j = 0; j < leftColumn; j++) {
                View v = row.getChildAt(columns - 1 - j);
                // A freshly built last row never had those columns, so getChildAt returns null for
                // them.
                if (v != null) {
                    row.removeView(v);
                }
            }
        }

        protected ViewGroup createRowLayout() {
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            // AbsListView params, because the row is a direct child of the list.
            layout.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT));
            return layout;
        }

        /**
         * With no listener the view is left untouched and false is returned. pos is the row and
         * realPos the wrapped item index. Both are stored under keyed tags, so the view's plain
         * tag stays free for the wrapped adapter.
         */
        private boolean bindClickListener(View v, int pos, int realPos) {
            if (clickListener == null)
                return false;

            v.setOnClickListener(this);
            v.setTag(R.id.kggrid_item_pos, pos);
            v.setTag(R.id.kggrid_item_realPos, realPos);
            return true;
        }

        private boolean bindLongClickListener(View v, int pos, int realPos) {
            if (longClickListener == null)
                return false;

            v.setOnLongClickListener(this);
            v.setTag(R.id.kggrid_item_pos, pos);
            v.setTag(R.id.kggrid_item_realPos, realPos);
            // Logs the plain tag to show that the keyed tags did not replace it.
            DebugLog.log("BLUE", "after setTag(a,b), the tagObject would be " + String.valueOf(v.getTag()));
            return true;
        }

        public void setClickListener(ViperGridView.OnGridItemClickListener l) {
            clickListener = l;
        }

        public void setLongClickListener(ViperGridView.OnGridItemLongClickListener l) {
            longClickListener = l;
        }

        @Override
        public int getCount() {
            // Rows are the item count divided by columns, rounded up: 7 items in 3 columns give 3
            // rows, and 0 items give 0.
            return (int) Math.ceil((double) adapter.getCount() / columns);
        }

        /**
         * The first wrapped item of the row is returned.
         */
        @Override
        public Object getItem(int arg0) {
            return adapter.getItem(arg0 * columns);
        }

        @Override
        public long getItemId(int arg0) {
            // The row position goes straight to the wrapped adapter, as in isEnabled and
            // getItemViewType, unlike getItem, which multiplies it by columns.
            return adapter.getItemId(arg0);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public void registerDataSetObserver(DataSetObserver arg0) {
            // Observers go on the wrapped adapter, so its notifyDataSetChanged reaches the list
            // and the row count is recomputed.
            adapter.registerDataSetObserver(arg0);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int arg0) {
            return adapter.isEnabled(arg0);
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }

        @Override
        public void onClick(View v) {
            ViperGridView.OnGridItemClickListener listener = clickListener;
            // realPos comes from the keyed tag set in bindClickListener, so the listener gets the
            // wrapped adapter index, not the row.
            int realPos = (Integer) v.getTag(R.id.kggrid_item_realPos);
            clickListener.onItemClick(realPos);
        }

        public void setColumns(int columns) {
            this.columns = columns;
        }

        @Override
        public boolean onLongClick(View v) {
            ViperGridView.OnGridItemLongClickListener listener = longClickListener;
            int realPos = (Integer)v.getTag(R.id.kggrid_item_realPos);
            longClickListener.onItemLongClick(realPos);
            // Returning true consumes the long press.
            return true;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
    }
}
