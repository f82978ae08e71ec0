/*
 * A ListView that can show a plain adapter as a list, or in GRID mode wrap it in GridAdapter so
 * each list row is a horizontal LinearLayout holding up to numColumns items. The column count
 * comes from the KGGridListView styled attribute, and cell widths come from the screen width and a
 * margin dimension set with setMarginRes. Click and long-click listeners are stored on the view
 * and pushed into the grid adapter whenever one exists. They report the item's position in the
 * wrapped adapter, not the row.
 */
package com.zaltatro.hw.app.ui.view;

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
import android.widget.ListView;

import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.viper.R;

public class ViperGridView extends ListView {
    private OnGridItemClickListener clickListener;
    private OnGridItemLongClickListener longClickListener;
    private GridAdapter gridAdapter;
    private int numColumns = 1;
    private int defaultSpacing;
    private int defaultWidth;
    private Context context;
    private int marginRes;

    public ViperGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.KGGridListView);
        // 列数
        numColumns = t.getInt(1, 1);
        defaultSpacing = 32;
        defaultWidth = 192;
        t.recycle();
    }

    /**
     * Must hold a valid dimension resource before grid rows are built, because fillRow resolves it
     * with getDimensionPixelOffset for every newly added cell.
     */
    public void setMarginRes(int marginRes) {
        this.marginRes = marginRes;
    }

    /**
     * GRID makes a new GridAdapter on each call and configures it before super.setAdapter, so the
     * first rows already use the column count and listeners. LIST passes the adapter through and
     * leaves gridAdapter as it was.
     */
    public void setAdapterWithMode(BaseAdapter adapter, LayoutMode layoutMode) {
        if (layoutMode.equals(LayoutMode.GRID)) {
            gridAdapter = new GridAdapter<BaseAdapter>(context, adapter);
            applyConfig();
            super.setAdapter(gridAdapter);
        } else {
            super.setAdapter(adapter);
        }
    }

    @Override
    public boolean removeFooterView(View v) {
        // Delegates only when the current adapter is a HeaderViewListAdapter, the wrapper ListView
        // uses for header and footer views. Otherwise it returns false.
        if (this.getAdapter() instanceof HeaderViewListAdapter) {
            return super.removeFooterView(v);
        }
        return false;
    }

    public void setNumColumns(int columnCount) {
        // gridAdapter exists only after setAdapterWithMode with GRID. The new count is not
        // announced to the list and takes effect when rows are next built.
        gridAdapter.setColumnCount(columnCount);
    }

    private void applyConfig() {
        gridAdapter.setColumnCount(numColumns);
        if (clickListener != null) {
            gridAdapter.setItemClickListener(clickListener);
        }
        if (longClickListener != null) {
            gridAdapter.setItemLongClickListener(longClickListener);
        }
    }

    public void setOnGridItemClickListener(OnGridItemClickListener l) {
        clickListener = l;
        // Listeners may be set before or after the adapter. They are bound only in getView, so
        // rows already on screen pick up a new one when they are next rebuilt.
        if (gridAdapter != null) {
            gridAdapter.setItemClickListener(clickListener);
        }
    }

    public void setOnGridItemLongClickListener(OnGridItemLongClickListener l) {
        longClickListener = l;
        if (gridAdapter != null) {
            gridAdapter.setItemLongClickListener(longClickListener);
        }
    }

    public enum LayoutMode {
        LIST,
        GRID
    }

    public interface OnGridItemClickListener {
        void onItemClick(int i);
    }

    public interface OnGridItemLongClickListener {
        void onItemLongClick(int i);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
    }

    /**
     * Maps a flat adapter onto rows: row r covers wrapped positions r*columnCount up to
     * r*columnCount+columnCount-1. Data-set observers register on the wrapped adapter, so its
     * notifyDataSetChanged refreshes the list directly.
     */
    private class GridAdapter<T extends BaseAdapter> extends BaseAdapter implements View.OnClickListener, View.OnLongClickListener {
        private OnGridItemClickListener clickListener;
        private OnGridItemLongClickListener longClickListener;
        private T wrappedAdapter = null;
        private int columnCount = 1;
        private Context context;

        public GridAdapter(Context context, T orialAdapter) {
            this.context = context;
            this.wrappedAdapter = orialAdapter;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            // With one column each row is the wrapped item view itself, so row and item positions
            // are equal.
            if (columnCount == 1) {
                View child = wrappedAdapter.getView(pos, convertView, parent);
                bindClickListener(child, pos, pos);
                bindLongClickListener(child, pos, pos);
                return child;
            } else {
                return getGridRowView(pos, convertView, parent);
            }
        }

        protected View getGridRowView(int pos, View convertView, ViewGroup parent) {
            ViewGroup rowView;
            // A recycled row is reused with its children, which fillRow hands back to the wrapped
            // adapter as convertViews. New rows are made non-clickable and non-focusable so clicks
            // land on the cells.
            if (convertView != null && (convertView instanceof ViewGroup)) {
                rowView = ((ViewGroup) convertView);
            } else {
                rowView = createRowLayout();
                rowView.setClickable(false);
                rowView.setFocusable(false);
            }
            return fillRow(rowView, pos);
        }

        protected ViewGroup fillRow(ViewGroup rowLayout, int rowPos) {
            final int oriCount = wrappedAdapter.getCount();
            final int initChildCount = rowLayout.getChildCount();
            int oriPos = 0;
            int childPos = 0;

            for (childPos = 0; childPos < columnCount; childPos++) {
                // Example: 7 items and 3 columns; row 2 visits positions 6, 7 and 8. At 7, which
                // equals the item count, trailing cells are removed and the row returns holding
                // one cell.
                oriPos = rowPos * columnCount + childPos;

                if (oriPos == oriCount) {
                    removeExtraViews(rowLayout, oriPos);
                    return rowLayout;
                }

                // Reached only when rowPos lies beyond getCount(), since positions step by one and
                // the equal case returns first.
                if (oriPos > oriCount) throw new UnknownError("unknowError");

                View child = wrappedAdapter.getView(oriPos, rowLayout.getChildAt(childPos), rowLayout);

                bindClickListener(child, rowPos, oriPos);
                bindLongClickListener(child, rowPos, oriPos);

                // A row already holding columnCount children keeps them in place. Otherwise (a new
                // row, or a recycled short last row) the row is cleared at the first cell and
                // every cell is added with fresh params.
                if (initChildCount != columnCount) {
                    if (childPos == 0 && initChildCount != 0) {
                        rowLayout.removeAllViews();
                    }

                    int margin = context.getResources().getDimensionPixelOffset(ViperGridView.this.marginRes);
                    int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
                    // Example: screen 1080 px, margin 24 px, 3 columns gives (1080 - 4*24) / 3 =
                    // 328 px. Each cell has a right margin and the first also a left one, so 3*328
                    // + 4*24 fills all 1080 px.
                    int width = (screenWidth - (columnCount + 1) * margin) / columnCount;
                    LinearLayout.LayoutParams lp;
                    if (childPos == (columnCount - 1)) {
                        lp = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
                        lp.rightMargin = margin;
                    } else {
                        lp = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
                        lp.rightMargin = margin;
                    }
                    if (childPos == 0) {
                        lp.leftMargin = margin;
                    }
                    // Each cell takes focus and clicks as one unit and blocks its descendants, so
                    // the listeners and tags set on the cell receive the events.
                    child.setFocusable(true);
                    child.setClickable(true);
                    if ((child instanceof ViewGroup)) {
                        ((ViewGroup) child).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                    }
                    rowLayout.addView(child, lp);

                }
            }
            return rowLayout;
        }

        //移除rowLayout里剩余的的无数据的child
        private void removeExtraViews(final ViewGroup rowLayout, int oriPos) {
            // Counts the cells past the last item in the row and removes them from the right end.
            // Example: 3 columns, oriPos 7 gives 3 - 1 - (6 % 3) = 2, so children 2 and 1 go and
            // child 0 stays.
            int idxExtraViews = (columnCount - 1 - (oriPos - 1) % columnCount);
            for (int i = 0; i < idxExtraViews; i++) {
                View toRemove = rowLayout.getChildAt(columnCount - 1 - i);
                if (toRemove != null) {
                    rowLayout.removeView(toRemove);
                }
            }
        }

        protected ViewGroup createRowLayout() {
            LinearLayout rowLayout = new LinearLayout(context);
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);
            // The row spans the list's width and wraps its height.
            rowLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            return rowLayout;
        }

        /**
         * Stores the row position and the wrapped-adapter position under separate tag keys, and
         * onClick reads only the latter. Returns false and leaves the view untouched when no
         * listener is set.
         */
        private boolean bindClickListener(View child, int lpos, int oriPos) {
            if (clickListener == null) return false;
            child.setOnClickListener(this);
            child.setTag(R.id.kggrid_item_pos, lpos);
            child.setTag(R.id.kggrid_item_realPos, oriPos);
            return true;
        }

        private boolean bindLongClickListener(View child, int lpos, int oriPos) {
            if (longClickListener == null) return false;
            child.setOnLongClickListener(this);
            child.setTag(R.id.kggrid_item_pos, lpos);
            child.setTag(R.id.kggrid_item_realPos, oriPos);
            DebugLog.log("BLUE", "after setTag(a,b), the tagObject would be " + child.getTag());
            return true;
        }

        public void setItemClickListener(OnGridItemClickListener l) {
            this.clickListener = l;
        }

        public void setItemLongClickListener(OnGridItemLongClickListener l) {
            this.longClickListener = l;
        }

        @Override
        public int getCount() {
            // Rounds up so a partial last row counts: 7 items over 3 columns gives 3 rows, and 0
            // items gives 0.
            return (int) Math.ceil((double) (wrappedAdapter.getCount()) / (double) columnCount);
        }

        @Override
        public Object getItem(int position) {
            // Returns the first item of the given row.
            return wrappedAdapter.getItem(position * columnCount);
        }

        @Override
        public long getItemId(int position) {
            return wrappedAdapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return wrappedAdapter.hasStableIds();
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            wrappedAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            wrappedAdapter.unregisterDataSetObserver(observer);
        }

        @Override
        public boolean areAllItemsEnabled() {
            return wrappedAdapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return wrappedAdapter.isEnabled(position);
        }

        @Override
        public int getItemViewType(int position) {
            return wrappedAdapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return wrappedAdapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return wrappedAdapter.isEmpty();
        }

        @Override
        public void onClick(View v) {
            // Reports the wrapped-adapter position stored by bindClickListener, so the caller can
            // index its own adapter directly.
            int realPos = (Integer) v.getTag(R.id.kggrid_item_realPos);
            clickListener.onItemClick(realPos);
        }

        public void setColumnCount(int columnCount) {
            this.columnCount = columnCount;
        }

        @Override
        public boolean onLongClick(View v) {
            int realPos = (Integer) v.getTag(R.id.kggrid_item_realPos);
            longClickListener.onItemLongClick(realPos);
            // Returning true consumes the long press.
            return true;
        }
    }
}
