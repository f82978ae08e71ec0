/*
 * Presents a single-choice list in a bottom dialog, with a mark on the row whose index equals
 * selectedIndex. The constructor inflates the body, gets the adapter from releaseBlur, attaches it
 * and stores the starting index. This class does not react to clicks itself: the caller installs a
 * listener, and the mark moves only when setSelectedIndex stores a new index and refreshes the
 * rows.
 */
package com.zaltatro.common.dialog8.optionlist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.dialog8.BottomDialog;

public class OptionListDialog extends BottomDialog {

    protected ListView listView = null;
    protected CharSequence[] values = null;
    protected CharSequence[] items = null;
    /**
     * A value outside 0..items.length-1, such as -1, leaves every row without a mark.
     */
    protected int selectedIndex = 0;
    protected View titleLayout;
    protected TextView titleText = titleLayout.findViewById(ResourceIds.ViewIds.common_botton_dialog_titleview);
    protected BaseAdapter adapter;

    public OptionListDialog(Context context, CharSequence[] option,
            CharSequence[] value, int selidx) {
        super(context);

        View bodyLayout = getLayoutInflater().inflate(ResourceIds.Layout2.comm_bottom_list_dialog_layout, null);

        addBodyViews(new View[]{bodyLayout});
        listView = bodyLayout.findViewById(ResourceIds.ViewIds.common_dialog_list);
        this.items = option;
        this.values = value;
        // The adapter comes from an overridable factory so a subclass can supply its own. The
        // override runs during this superclass constructor, before the subclass's own fields are
        // initialized.
        adapter = releaseBlur();
        listView.setAdapter(adapter);
        // Stored after the adapter is attached, which still works because getView reads
        // selectedIndex only when rows are drawn.
        this.selectedIndex = selidx;
        ViewCompat.setOverScrollMode(listView, ViewCompat.OVER_SCROLL_NEVER);
    }

    protected BaseAdapter releaseBlur() {
        return new ItemAdapter();
    }

    @Override
    protected View initLayout() {
        titleLayout = getLayoutInflater().inflate(ResourceIds.Layout2.comm_bottom_dialog_title_layout, null);
        return titleLayout;
    }

    public void setTitleText(CharSequence text) {
        titleText.setText(text);
    }

    /**
     * The caller's listener decides what a click does; the mark moves only if it calls
     * setSelectedIndex.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener ls) {
        listView.setOnItemClickListener(ls);
    }

    /**
     * Redraws the rows so the mark follows the index: changing it from 0 to 2 hides row 0's mark
     * and shows row 2's.
     */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
        adapter.notifyDataSetChanged();
    }

    public TextView getTitleText() {
        return titleText;
    }

    private class ItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public Object getItem(int position) {
            return items[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder2 viewHolder;
            View view;
            if (convertView == null) {
                viewHolder = new ViewHolder2();
                view = getLayoutInflater().inflate(ResourceIds.Layout2.list_buttom_dialog_item, null);
                viewHolder.title = (TextView) view.findViewById(ResourceIds.ViewIds.item_title);
                viewHolder.radio = (ImageButton) view.findViewById(ResourceIds.ViewIds.item_rb);
                viewHolder.divider = view.findViewById(ResourceIds.ViewIds.kg_list_dialog_divider);
                view.setTag(viewHolder);
            } else {
                view = convertView;
                viewHolder = (ViewHolder2) view.getTag();
            }

            viewHolder.title.setText(items[position]);
            viewHolder.radio.setTag(new Integer(position)); // Tag it

            if (selectedIndex == position) {
                viewHolder.radio.setVisibility(View.VISIBLE);
            } else {
                viewHolder.radio.setVisibility(View.GONE);
            }
            // Hides the divider under the last row only.
            if (position == items.length - 1) {
                viewHolder.divider.setVisibility(View.GONE);
            } else {
                viewHolder.divider.setVisibility(View.VISIBLE);
            }

            return view;
        }

    }

    static class ViewHolder2 {
        TextView title;
        ImageButton radio;
        View divider;
    }
}
